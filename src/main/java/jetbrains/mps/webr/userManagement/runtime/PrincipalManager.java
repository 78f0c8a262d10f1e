package jetbrains.mps.webr.userManagement.runtime;

import javax.servlet.http.HttpSession;

/**
 * Keeps the signed-in principal as a session attribute.
 */
public class PrincipalManager {
  public static final String PRINCIPAL_ATTRIBUTE = "jetbrains.charisma.main.security.PRINCIPAL";

  public void unsetServerPrincipal(HttpSession session) {
    // Removing an attribute that is not set does nothing.
    session.removeAttribute(PRINCIPAL_ATTRIBUTE);
  }
}
