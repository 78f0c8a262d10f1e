/*
 * Holds one value of type T, fixed at construction; the no-argument form holds null.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class InputValue<T> {
  private T value;

  public InputValue(T value) {
    this.value = value;
  }

  public InputValue() {
    this(null);
  }

  public T get() {
    return value;
  }
}
