/*
 * Writes each appended string straight to the writer given at construction. flushTo therefore has
 * nothing to do, and getSize has no total to report.
 */
package webr.framework.textBuilder;

import java.io.IOException;
import java.io.Writer;

public class PipeBuffer extends WebrBuffer {

  private Writer out;

  public PipeBuffer(Writer out) {
    this.out = out;
  }

  public void flushTo(Writer out) {
    //do nothing
  }

  public int getSize() {
    throw new UnsupportedOperationException();
  }

  public void append(String text) {
    try {
      out.write(text);
    } catch (IOException e) {
      // A write failure surfaces as an unchecked exception.
      throw new RuntimeException(e);
    }
  }
}
