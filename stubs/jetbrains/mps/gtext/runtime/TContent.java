// Stand-in for the outside text-builder runtime's named content block.
package jetbrains.mps.gtext.runtime;

public class TContent {
  private final String name;
  private final TBuffer buf;

  public TContent(String name, TBuffer buf) {
    this.name = name;
    this.buf = buf;
  }

  public String getName() {
    return name;
  }

  public TBuffer getBuf() {
    return buf;
  }
}
