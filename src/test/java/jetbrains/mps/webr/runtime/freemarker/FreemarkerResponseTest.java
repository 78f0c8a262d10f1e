/*
 * Fetches a CSS Freemarker template through /_resources at its hashed name and checks the rendered
 * text: two localized arguments, a relative url rewritten to /_classpath, absolute and data urls
 * left as they are, and the base URL. A missing template answers 404.
 */
package jetbrains.mps.webr.runtime.freemarker;

import static org.junit.Assert.assertEquals;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import org.junit.Test;

public class FreemarkerResponseTest {

  @Test
  public void rendersTemplateWithTwoL10nArgumentsCssUrlsAndBaseUrl() throws Exception {
    RunningWebapp.url("/");
    RunningWebapp.Response response = RunningWebapp.get("/_resources/" + HashFileNameUtil.getHashPath("jetbrains/mps/webr/runtime/freemarker/sample.css", true));
    assertEquals(200, response.status);
    // The header is lowercased and its spaces are removed, so "text/css; charset=UTF-8" and
    // similar forms all match.
    assertEquals("text/css;charset=utf-8", response.header("Content-Type").toLowerCase().replace(" ", ""));
    assertEquals("/* A and B */\na { background: url('/_classpath/css/i.png') }\n"
        + "b { background: url('http://cdn.test/b.png'), url('data:image/gif;base64,R0lG') }\nbase=http://localhost:8080\n", response.body);
  }

  @Test
  public void missingTemplateAnswersNotFound() throws Exception {
    // The name has the hashed form "-h-" plus eight hex digits, but no such template exists.
    assertEquals(404, RunningWebapp.get("/_resources/no/such-h-0123abcd.css").status);
  }
}
