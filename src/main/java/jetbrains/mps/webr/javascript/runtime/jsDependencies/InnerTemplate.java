package jetbrains.mps.webr.javascript.runtime.jsDependencies;

/**
 * A template included by another one, named by its class.
 */
public class InnerTemplate {
  /**
   * Null until setClassName is called.
   */
  private String className;

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }
}
