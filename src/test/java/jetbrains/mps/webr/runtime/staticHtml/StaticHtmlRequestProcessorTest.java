/*
 * Builds a temporary server data directory holding an html folder, points the running webapp at it
 * through a system property and turns static HTML on in the central manager. Pages ending in .html
 * come back wrapped in default_layout.html, other files come back unchanged, and unknown pages get
 * the no-action message. The finally block restores the manager flag, clears the property and
 * deletes the directory, so later tests see the default webapp.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import webr.framework.controller.CentralManager;

public class StaticHtmlRequestProcessorTest {

  @Test
  public void servesPagesInLayoutAndOtherFilesAsBytes() throws Exception {
    File html = new File(Files.createTempDirectory("serverData").toFile(), "html");
    html.mkdir();
    // The include of nested marks where each page's text goes, so about.html becomes
    // <body><p>About</p></body>.
    write(new File(html, "default_layout.html"), "<body><#include nested></body>");
    write(new File(html, "about.html"), "<p>About</p>");
    write(new File(html, "note.txt"), "plain");
    // Starts the webapp first, so its Spring beans exist before ServiceLocator is asked for the
    // manager.
    RunningWebapp.url("/");
    CentralManager manager = (CentralManager) ServiceLocator.getBean("centralManager");
    // The property names the parent of html, that is the data directory, not the html folder
    // itself.
    System.setProperty(ServletUtil.SERVER_DATA_DIR, html.getParent());
    manager.setUsingStaticHtml(true);
    try {
      assertEquals("<body><p>About</p></body>", RunningWebapp.get("/about.html").body);
      assertEquals("plain", RunningWebapp.get("/note.txt").body);
      assertTrue(RunningWebapp.get("/missing.html").body.contains("No response action for uri /missing.html"));
    } finally {
      manager.setUsingStaticHtml(false);
      System.clearProperty(ServletUtil.SERVER_DATA_DIR);
      FileUtils.deleteDirectory(html.getParentFile());
    }
  }

  private static void write(File file, String text) throws Exception {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
