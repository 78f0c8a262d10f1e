/*
 * Checks the main servlet's error answers through the running webapp: an unknown path gets 404
 * with the uri escaped in the body, and an undecodable percent escape gets 400.
 */
package jetbrains.mps.webr.runtime.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainServletTest {

  @Test
  public void unknownUriAnswersNotFoundWithEscapedUri() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/a%3Cb");
    assertEquals(404, response.status);
    // The expected text shows the < from %3C escaped twice: first to &lt;, then its & to &amp;.
    assertTrue(response.body, response.body.contains("No response action for uri /a&amp;lt;b"));
  }

  @Test
  public void malformedUriAnswersBadRequest() throws Exception {
    assertEquals(400, RunningWebapp.get("/%zz").status);
  }
}
