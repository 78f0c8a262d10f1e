package webr.framework.textBuilder;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stores strings and nested RecursiveBuffer instances in order, forming a tree that is flattened
 * only when text is requested. A nested child's text is read at getText time. A placeholder can
 * therefore point at a named block that is filled after it. getSize adds each buffer's own
 * character count to those of its nested buffers. The locked flag guards against reentrant change
 * or traversal, and append(RecursiveBuffer) rejects cycles through the parent chain.
 */
public class RecursiveBuffer extends WebrBuffer {

  private final List<Object> buffer = new ArrayList<Object>();

  private List<RecursiveBuffer> nested;
  private int ownSize = 0;
  private RecursiveBuffer parent = null;
  /**
   * Set while the entry list is being changed or traversed. A getText that reaches a buffer
   * already being traversed throws instead of recursing without end.
   */
  private boolean locked = false;

  void flushTo(OutputStream out) {
    throw new UnsupportedOperationException();
  }

  public void flushTo(Writer writer) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void append(@Nullable String text) {
    if (!locked) {
      locked = true;
      try {
        buffer.add(text);
      } finally {
        locked = false;
      }
      // ownSize counts only direct strings. Nested buffers are summed in getSize, so text added to
      // a child later is still counted.
      ownSize += text == null ? 0 : text.length();
    } else {
      throw new IllegalStateException("Can't append locked buffer!");
    }
  }

  void append(RecursiveBuffer rb) {
    // rb may be neither this buffer nor any ancestor reached through parent links. For example, if
    // A contains B, then appending A to B throws.
    if (rb == this || hasAncestor(rb)) {
      throw new IllegalArgumentException("Buffer can't has itself as ancestor");
    }
    rb.parent = this;
    if (!locked) {
      locked = true;
      try {
        buffer.add(rb);
      } finally {
        locked = false;
      }
      // Nested buffers are also kept in their own list, so getSize can sum them without scanning
      // the mixed entries.
      getNested().add(rb);
    } else {
      throw new IllegalStateException("Can't append locked buffer!");
    }
  }

  private boolean hasAncestor(RecursiveBuffer rb) {
    return parent != null && (parent == rb || parent.hasAncestor(rb));
  }

  private List<RecursiveBuffer> getNested() {
    if (nested == null) {
      nested = new ArrayList<RecursiveBuffer>();
    }
    return nested;
  }

  StringBuilder getText(@Nullable StringBuilder sb) {
    if (sb == null) {
      // Capacity comes from getSize, so one traversal fills a single StringBuilder shared by all
      // nested buffers.
      sb = new StringBuilder(getSize());
    }
    if (!locked) {
      locked = true;
      try {
        for (Object o : buffer) {
          if (o instanceof RecursiveBuffer) {
            ((RecursiveBuffer) o).getText(sb);
          } else {
            sb.append(o);
          }
        }
      } finally {
        locked = false;
      }
      return sb;
    } else {
      throw new IllegalStateException("Can't get text of locked buffer!");
    }
  }

  /**
   * Recursive: each nested buffer adds its own total, including its own children.
   */
  public int getSize() {
    int size = ownSize;
    if (nested != null) {
      for (RecursiveBuffer rb : nested) {
        size += rb.getSize();
      }
    }
    return size;
  }

  @Override
  public String getString() {
    return getText(null).toString();
  }

  @Override
  public CharSequence getCharSequence() {
    return getText(null);
  }
}
