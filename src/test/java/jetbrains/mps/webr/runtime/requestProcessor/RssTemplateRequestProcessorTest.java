/*
 * Fetches the example RSS feed from /_rss/news and checks that its channel and items carry
 * absolute links built from the webapp's base URL, in template order. An unknown feed name answers
 * 404.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.junit.Test;

public class RssTemplateRequestProcessorTest {

  @Test
  public void feedAnswersTheChannelItsTemplateRenders() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/_rss/news");
    assertEquals(200, response.status);
    assertTrue(response.header("Content-Type"), response.header("Content-Type").startsWith("text/xml"));
    // The base URL without a trailing slash, used to build the absolute links expected in the
    // feed.
    String base = RunningWebapp.url("");
    assertTrue(response.body, response.body.contains("<channel><title>webr example news</title><link>" + base + "/</link>"));
    // The items must appear in this order, Echo before Upload, right up to the closing tags.
    assertTrue(response.body, response.body.contains("<item><title>Echo</title><link>" + base + "/rest/echo/hello</link></item>"
        + "<item><title>Upload</title><link>" + base + "/rest/upload</link></item></channel></rss>"));
  }

  @Test
  public void unknownFeedIsNotFound() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/_rss/none");
    assertEquals(404, response.status);
    // The 404 message names the unknown feed.
    assertTrue(response.body, response.body.contains("Cannot find rss template: none"));
  }
}
