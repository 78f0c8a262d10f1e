/*
 * Lazily resolves one CentralManager and caches it for static access. The first call prefers the
 * "centralManager" bean when ServiceLocator is inited. Once a manager is cached it is never looked
 * up again, so a fallback created before initialization stays in use.
 */
package jetbrains.mps.webr.runtime.util;

import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.CentralManager;

public class ApplicationManager {
  private static CentralManager MANAGER = null;

  public static boolean isDebugMode() {
    return getManager().isAppDebugMode();
  }

  /**
   * Returns the Spring-configured manager if available, otherwise a fallback manager in debug mode.
   */
  public static CentralManager getManager() {
    if (MANAGER == null) {
      if (ServiceLocator.isInited()) {
        MANAGER = (CentralManager) ServiceLocator.getOptionalBean("centralManager");
      }

      if (MANAGER == null) {
        MANAGER = new CentralManager();
        MANAGER.setDebugMode("true");
      }
    }

    return MANAGER;
  }

}
