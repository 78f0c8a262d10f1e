/*
 * Sends a REST call to /rest/echo/hello and checks that the application's handler answers with the
 * last path segment as UTF-8 plain text.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.junit.Test;

public class RestRequestProcessorTest {

  @Test
  public void restCallIsAnsweredByTheApplicationsHandler() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/rest/echo/hello");
    assertEquals(200, response.status);
    // Lowercased, so the charset matches however the container spells it.
    assertEquals("text/plain;charset=utf-8", response.header("Content-Type").toLowerCase());
    assertEquals("hello", response.body);
  }
}
