package jetbrains.mps.webr.runtime.servlet;

import java.net.MalformedURLException;

import javax.servlet.ServletException;

import eu.medsea.mimeutil.MimeUtil;

import jetbrains.mps.webr.runtime.log4j.AppRepositorySelector;
import jetbrains.mps.webr.runtime.util.ApplicationManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.WebLocalClasspathXmlServiceLocator;

/**
 * The servlet the container starts: it creates the Spring context named by the init-param
 * "springConfig" (comma-separated classpath locations) and sets up logging from the webapp file
 * named by the init-param LOG4J_PATH_PARAM.
 */
public class WebrServlet extends MainServlet {
  public static final String SPRING_CONFIG_PARAM = "springConfig";

  private WebLocalClasspathXmlServiceLocator locator;

  public void init() throws ServletException {
    // startInit and endInit always pair, because endInit runs in the finally block even when init
    // fails.
    startInit();
    try {
      String log4jPath = getInitParameter(LOG4J_PATH_PARAM);
      if (log4jPath != null) {
        // Logging is set up only when the parameter is given. getResource throws
        // MalformedURLException for a badly formed path.
        AppRepositorySelector.init(getServletContext(), getServletContext().getResource(log4jPath));
      }
      MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.ExtensionMimeDetector");
      // The parameter is required. The locations are split on commas without trimming, so they
      // must not have spaces around the commas.
      locator = new WebLocalClasspathXmlServiceLocator(getInitParameter(SPRING_CONFIG_PARAM).split(","), false);
      // The locator must be registered before ApplicationManager.getManager looks it up.
      ServiceLocator.setServiceLocator(locator);
      // Refreshes the context now, while this servlet context is bound to the thread.
      ApplicationManager.getManager();
    } catch (MalformedURLException e) {
      throw new ServletException(e);
    } finally {
      endInit();
    }
  }

  public void destroy() {
    // The destroy calls are paired the same way as in init: endDestroy runs even if closing fails.
    startDestory();
    try {
      locator.closeLocal();
      AppRepositorySelector.removeCurrent();
    } finally {
      endDestroy();
    }
  }
}
