/*
 * Base for text buffers that collect appended strings and later flush them to a Writer, adding
 * debug-only indentation and newlines on top of the subclass's append, flushTo and getSize.
 */
package webr.framework.textBuilder;

import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import jetbrains.mps.webr.runtime.util.ApplicationManager;

import org.apache.commons.lang.StringUtils;

public abstract class WebrBuffer {
  /**
   * <p>use CharSequence instead of String</p>
   */
  public final static boolean USE_CHAR_SEQUENCE = !System.getProperty("java.version").startsWith("9") && ! "false".equals(System.getProperty("webr.framework.textBuilder.useCharSequence"));
  /**
   * Entry i holds i repetitions of two spaces, for i from 0 to 127; appendIndent indexes it by
   * indent, which must stay in that range.
   */
  protected static String[] SPACES;

  static {
    int max = 128;
    SPACES = new String[max];
    for (int i = 0; i < max; i++) {
      SPACES[i] = StringUtils.repeat("  ", i);
    }
  }

  protected static final String NL = "\n";

  protected byte indent;

  protected String encoding = StandardCharsets.UTF_8.toString();

  public WebrBuffer() {
  }

  public WebrBuffer(String encoding) {
    this.encoding = encoding;
  }

  public abstract void flushTo(Writer out);

  public abstract void append(String seq);

  public abstract int getSize();

  void increaseIndent() {
    indent++;
  }

  void decreaseIndent() {
    indent--;
  }

  public void appendIndent() {
    // Indentation is written only in debug mode; otherwise lines carry no leading spaces.
    if (ApplicationManager.isDebugMode()) {
      append(SPACES[indent]);
    }
  }

  public void appendNewLine() {
    append(NL);
  }

  public String getString() {
    // The writer's starting capacity comes from getSize, so a correct size avoids regrowth while
    // flushing.
    StringWriter sw = new StringWriter(getSize());
    flushTo(sw);
    return sw.toString();
  }

  /**
   * <p>copies collected text to a new buffer</p>
   */
  public CharSequence getCharSequence() {
    return getString();
  }
}
