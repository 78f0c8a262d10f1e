/*
 * Supplies the starting value for a session variable through getInitialValue.
 */
package jetbrains.mps.webr.runtime.session;

public interface SessionVariableInitializer {
	Object getInitialValue();
}
