/*
 * Collects appended strings in a list and writes them out in order on flushTo, then empties
 * itself. size is the total length of the appended strings. Null entries count as zero and are
 * skipped when writing.
 */
package webr.framework.textBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ListStringBuffer extends WebrBuffer {

  private final List<String> buffer = new ArrayList<String>();
  private int size = 0;

  public ListStringBuffer() {
  }

  public ListStringBuffer(String encoding) {

    super(encoding);
  }

  public void flushTo(Writer out) {
    for (String s : buffer) {
      if (s != null) {
        try {
          out.write(s);
        } catch (IOException e) {
          // A write failure is rethrown unchecked before clear runs, so the buffer keeps its
          // contents.
          throw new RuntimeException(e);
        }
      }
    }
    clear();
  }

  private void clear() {
    buffer.clear();
    size = 0;
  }

  public void append(String text) {
    buffer.add(text);
    size += text == null ? 0 : text.length();
  }

  public int getSize() {
    return size;
  }
}
