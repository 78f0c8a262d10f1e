/*
 * A builder context that streams the root content straight to the response writer instead of
 * holding it in memory. initBuffer is suppressed, so the buffer stays unset until start(response)
 * wraps out in a PipeBuffer as the root. Named blocks collect into ListStringBuffers and are
 * written to out when their placeholder is added. A block must therefore be filled before its
 * placeholder appears.
 */
package webr.framework.textBuilder;

import java.io.IOException;

import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StreamBuilderContext extends TBuilderContext {

  protected static final Log log = LogFactory.getLog(StreamBuilderContext.class);


  protected StreamBuilderContext() {
  }

  /**
   * The no-argument form always returns a plain in-memory TBuilderContext; only create(true)
   * yields a streaming one.
   */
  public static TBuilderContext create() {
    return new TBuilderContext();
  }

  public static TBuilderContext create(boolean streamed) {
    return streamed ? new StreamBuilderContext() : new TBuilderContext();
  }

  @Override
  public void initBuffer() {
    //suppress
  }

  /**
   * Text has already gone to the writer, so null is returned instead of content.
   */
  public String getText() {
    return null;
  }

  public CharSequence getCharSequence() {
    return null;
  }

  @Override
  public void start(ServletResponse response) {
    super.start(response);
    start();
  }

  void start() {
    buffer = new PipeBuffer(out);
    WebrContent rootContent = new WebrContent(ROOT, buffer);
    getWebrContents().put(ROOT, rootContent);
    getWebrContentsStack().push(getWebrContents().get(ROOT));
  }

  @Override
  @SuppressWarnings({"SuspiciousMethodCalls"})
  public void startContentBlock(String name) {
    WebrContent c = getWebrContents().get(name);
    if (c == null) {
      c = new WebrContent(name, new ListStringBuffer());
      getWebrContents().put(name, c);
    } else if (c.isFlushed()) {
      throw new IllegalStateException("Attempt to add content to flushed placeholder [" + name + "]");
    }
    getWebrContentsStack().push(c);
    buffer = c.getBuffer();
  }

  @Override
  public void endContentBlock() {
    getWebrContentsStack().pop();
    // Returns to the enclosing block's buffer, which is the root PipeBuffer once the outermost
    // block ends.
    buffer = getWebrContentsStack().peek().getBuffer();
  }

  @SuppressWarnings({"SuspiciousMethodCalls"})
  public void addContentPlaceholder(String name) {
    WebrContent c = getWebrContents().get(name);
    if (c == null) {
      if (log.isWarnEnabled()) {
        log.warn("No content for placeholder [" + name + "]");
      }
      // A null buffer marked as flushed reserves the name. A later startContentBlock for it throws
      // rather than collecting output that could never be written.
      c = new WebrContent(name, null);
      c.setFlushed(true);
      getWebrContents().put(name, c);
    } else {
      // Hands the collected block to out at the placeholder's position in the stream.
      c.flushTo(out);
    }
  }

  @Override
  public void flush() {
    try {
      flushInternal();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void end() {
    // Closes out, then, at debug level, logs every block that no placeholder ever wrote.
    out.close();
    if (log.isDebugEnabled()) {
      for (WebrContent c : contents.values()) {
        if (!c.isFlushed()) {
          log.debug("Unflushed content [" + c.getName() + "]");
        }
      }
    }
  }

}
