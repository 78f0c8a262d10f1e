/*
 * Unchecked exception with no message or state of its own.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class DoNothingException extends RuntimeException {
}
