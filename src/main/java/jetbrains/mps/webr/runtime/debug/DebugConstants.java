/*
 * Holds one compile-time debug flag, fixed at true, in a class that cannot be instantiated.
 */
package jetbrains.mps.webr.runtime.debug;

final class DebugConstants {
  static final boolean IS_DEBUG = true;

  private DebugConstants() {
  }
}
