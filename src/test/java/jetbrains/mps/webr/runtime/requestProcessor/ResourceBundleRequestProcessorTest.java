/*
 * Finds the two bundle URLs that the Greeting page links, fetches them and checks that each
 * answers its files joined, each followed by a newline. An unknown bundle answers 404, and a
 * bundle built with a null second argument still gets a path.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;
import jetbrains.mps.webr.runtime.resource.ResourceBundle;
import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ResourceBundleRequestProcessorTest {
  /**
   * Matches bundledJavaScript or bundledCss, a 32-digit lowercase hex part and the matching
   * extension, within quotes.
   */
  private static final Pattern BUNDLE = Pattern.compile("\"(/_resourceBundle/bundled(JavaScript|Css)-[0-9a-f]{32}\\.(js|css))\"");

  @Test
  public void pageBundlesServeTheFilesJoined() throws Exception {
    String page = RunningWebapp.get("/Greeting").body;
    Matcher bundles = BUNDLE.matcher(page);
    assertTrue(page, bundles.find());
    String css = bundles.group(1);
    assertTrue(page, bundles.find());
    String js = bundles.group(1);
    // Exactly two bundles on the page, CSS first and then JavaScript.
    assertFalse(page, bundles.find());
    // A bundle of one file is that file's text plus one newline.
    assertEquals(classpathText("example.css") + "\n", RunningWebapp.get(css).body);
    assertEquals(classpathText("META-INF/resources/webjars/jquery/3.7.1/jquery.min.js") + "\n", RunningWebapp.get(js).body);
  }

  @Test
  public void unknownBundleAnswersNotFound() throws Exception {
    // "0" does not have the 32-hex-digit form of a bundle name.
    assertEquals(404, RunningWebapp.get("/_resourceBundle/bundledJavaScript-0.js").status);
  }

  @Test
  public void bundleWithoutLocalizerHasAPath() {
    assertTrue(new ResourceBundle("text/css", null, "bundledCss", "css", Collections.<UrlGetter>emptyList()).getPath().startsWith("bundledCss-"));
  }

  private static String classpathText(String path) throws Exception {
    // Reads a classpath resource as UTF-8 text to compare with the bundle bodies.
    return IOUtils.toString(ResourceBundleRequestProcessorTest.class.getClassLoader().getResourceAsStream(path), "UTF-8");
  }
}
