// Stand-in for the outside text-builder runtime's text buffer.
package jetbrains.mps.gtext.runtime;

public class TBuffer {
  private final StringBuilder text = new StringBuilder();

  public void append(String s) {
    text.append(s);
  }

  public String getText() {
    return text.toString();
  }
}
