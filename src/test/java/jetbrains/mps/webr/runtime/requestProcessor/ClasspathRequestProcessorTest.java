/*
 * Serves a classpath JSON file through /_classpath only at its hashed name, with a JSON content
 * type and a one-year cache header, and answers 403 for the plain path. A missing file answers
 * 404, and the message shows the name with the hash part removed.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import org.junit.Test;

public class ClasspathRequestProcessorTest {
  private static final String JSON = "jetbrains/mps/webr/runtime/requestProcessor/sample.json";

  @Test
  public void checkedExtensionIsServedAtHashNameOnly() throws Exception {
    RunningWebapp.url("/");
    RunningWebapp.Response hashed = RunningWebapp.get("/_classpath/" + HashFileNameUtil.getHashPath(JSON, false));
    assertEquals(200, hashed.status);
    assertEquals("{\"a\":1}\n", hashed.body);
    assertEquals("application/json", hashed.header("Content-Type"));
    // 31536000 seconds is 365 days.
    assertEquals("max-age=31536000", hashed.header("Cache-Control"));
    assertEquals(403, RunningWebapp.get("/_classpath/" + JSON).status);
  }

  @Test
  public void missingFileAnswersNotFound() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/_classpath/no/such-h-0123abcd.css");
    assertEquals(404, response.status);
    // The requested no/such-h-0123abcd.css is reported as no/such.css, so the hash part is
    // stripped before the lookup.
    assertTrue(response.body, response.body.contains("Resource [no/such.css] was not found"));
  }
}
