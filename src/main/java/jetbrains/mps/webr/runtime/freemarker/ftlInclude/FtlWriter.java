package jetbrains.mps.webr.runtime.freemarker.ftlInclude;

import java.io.Writer;

import webr.framework.textBuilder.TBuilderContext;

/**
 * Appends what FreeMarker writes to a builder context; closing it leaves the context open.
 */
public class FtlWriter extends Writer {
  private final TBuilderContext builderContext;

  public FtlWriter(TBuilderContext builderContext) {
    this.builderContext = builderContext;
  }

  public void write(char[] chars, int offset, int length) {
    // Each write appends exactly the chars from offset to offset + length.
    builderContext.append(new String(chars, offset, length));
  }

  /**
   * Nothing is buffered here, so there is nothing to flush.
   */
  public void flush() {
  }

  public void close() {
  }
}
