/*
 * Each check binds a proxy request that answers only the User-Agent header, then reads browser,
 * version, OS, CSS class and mobile flag from UserAgentUtil. Binding and unbinding happen within
 * each check, with the unbind in finally, so between checks no request is bound. With no request
 * bound the results are unknown. Any other request call throws, so a lookup beyond that header
 * fails the test.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import webr.framework.controller.BaseApplication;

public class UserAgentUtilTest {

  @Test
  public void desktopAndMobileAgents() {
    check("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0",
        UserBrowser.FIREFOX, "121", UserOS.WINDOWS, "firefox", false);
    check("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)",
        UserBrowser.INTERNET_EXPLORER, "8", UserOS.WINDOWS, "msie8", false);
    check("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
        UserBrowser.CHROME, "120", UserOS.MACINTOSH, "chrome", false);
    // The iPhone agent counts as Safari on MACINTOSH and mobile; its version 604 comes from
    // Safari/604.1, not from Version/17.0.
    check("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1",
        UserBrowser.SAFARI, "604", UserOS.MACINTOSH, "safari", true);
  }

  @Test
  public void noRequestGivesUnknown() {
    // Runs with no request bound; it depends on every other test unbinding in finally.
    assertEquals(UserBrowser.UNKNOWN, UserAgentUtil.getUserBrowser());
    assertEquals(null, UserAgentUtil.getKnownBrowserShortName());
    assertEquals(null, UserAgentUtil.getKnownBrowserVersion());
    assertEquals(UserOS.UNKNOWN, UserAgentUtil.getUserOS());
    assertEquals("", UserAgentUtil.getBrowserSpecificCssClass());
    assertFalse(UserAgentUtil.isMobileBrowser());
  }

  @Test
  public void ignoredAgentsAndBareNamesGiveNoKnownBrowser() {
    // MSIE 6, and a Firefox token next to Thunderbird, are recognised as browsers but give no
    // known version and no CSS class.
    check("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)", UserBrowser.INTERNET_EXPLORER, null, UserOS.WINDOWS, "", false);
    check("Mozilla/5.0 (X11; Linux x86_64) Firefox/3.0 Thunderbird/3.0", UserBrowser.FIREFOX, null, UserOS.LINUX, "", false);
    // A bare name with no version still gives the browser and its class, but no version and an
    // unknown OS.
    check("Firefox", UserBrowser.FIREFOX, null, UserOS.UNKNOWN, "firefox", false);
    bind("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; chromeframe/11.0)");
    try {
      assertTrue(UserAgentUtil.isChromeFrame());
    } finally {
      BaseApplication.finishRequestProcessing(SERVLET);
    }
  }

  /**
   * The agent is the message of each assertion, so a failure shows which string broke.
   */
  private static void check(String agent, UserBrowser browser, String version, UserOS os, String css, boolean mobile) {
    bind(agent);
    try {
      assertEquals(agent, browser, UserAgentUtil.getUserBrowser());
      assertEquals(agent, version, UserAgentUtil.getKnownBrowserVersion());
      assertEquals(agent, os, UserAgentUtil.getUserOS());
      assertEquals(agent, css, UserAgentUtil.getBrowserSpecificCssClass());
      assertEquals(agent, mobile, UserAgentUtil.isMobileBrowser());
    } finally {
      BaseApplication.finishRequestProcessing(SERVLET);
    }
  }

  /**
   * One shared servlet, passed both to startRequestProcessing in bind and to
   * finishRequestProcessing.
   */
  private static final GenericServlet SERVLET = new GenericServlet() {
    public void service(ServletRequest request, ServletResponse response) {
    }

    public ServletContext getServletContext() {
      return null;
    }
  };

  private static void bind(final String agent) {
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
          if (method.getName().equals("getHeader") && "User-Agent".equals(args[0])) {
            return agent;
          }
          throw new UnsupportedOperationException(method.getName());
        });
    BaseApplication.startRequestProcessing(request, null, SERVLET);
  }
}
