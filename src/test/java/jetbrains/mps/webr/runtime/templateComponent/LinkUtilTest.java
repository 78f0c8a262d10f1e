/*
 * Switches the shared central manager into debug mode, requests the Greeting page and checks that
 * the head holds exactly one script tag, for the jquery webjar served from the classpath. The
 * finally block then puts back the mode that was set before.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import static org.junit.Assert.assertEquals;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.junit.Test;

import webr.framework.controller.CentralManager;

public class LinkUtilTest {

  @Test
  public void debugModeWritesOneScriptTagPerModule() throws Exception {
    RunningWebapp.url("/");
    CentralManager manager = (CentralManager) ServiceLocator.getBean("centralManager");
    boolean debugMode = manager.isAppDebugMode();
    manager.setDebugMode("true");
    try {
      String page = RunningWebapp.get("/Greeting").body;
      // Takes the text from the first script tag up to the end of the head, so anything between
      // the tags, here the trailing newline, is part of the comparison.
      String head = page.substring(page.indexOf("<script"), page.indexOf("</head>"));
      assertEquals("<script type=\"text/javascript\" src=\"/_classpath/META-INF/resources/webjars/jquery/3.7.1/jquery.min.js\"></script>\n", head);
    } finally {
      manager.setDebugMode(String.valueOf(debugMode));
    }
  }
}
