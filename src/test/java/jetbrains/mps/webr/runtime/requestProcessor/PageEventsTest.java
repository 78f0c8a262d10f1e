/*
 * Opens the Greeting page to read its window id from a hidden input, then posts form-encoded
 * events to /_events marked as XMLHttpRequest and checks the command responses. The tests cover
 * re-rendering in the same window, a message from a logic exception, the heart beat, an unknown
 * window, a failing handler and the internal error page. They also cover controller actions, an
 * entity removed during render or enter, and how session expiry changes the session and window
 * counts. The window id ties each event to the page's action controller, which WindowManager keeps
 * in the session.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException;
import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.mps.webr.runtime.session.WebrSessionListenerImpl;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import org.junit.Test;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.textBuilder.TBuilderContext;

/**
 * The example page /Greeting, its events and the example action, through the running webapp.
 */
public class PageEventsTest {

  private static String openPage() throws Exception {
    RunningWebapp.Response page = RunningWebapp.get("/Greeting");
    assertEquals(200, page.status);
    // The window id is the digits of the hidden window_id input; the page body becomes the failure
    // message when it is missing.
    Matcher matcher = Pattern.compile("name=\"window_id\" value=\"(\\d+)\"").matcher(page.body);
    assertTrue(page.body, matcher.find());
    return matcher.group(1);
  }

  private static RunningWebapp.Response event(String windowId, String event, String name) throws Exception {
    // The input value is URL-encoded as UTF-8, so characters such as '<' and '"' reach the handler
    // unchanged.
    String body = "window_id=" + windowId + "&event_=" + event + "&event_source=Greeting&Greeting.name=" + URLEncoder.encode(name, "UTF-8");
    // The trailing name and value pair adds the X-Requested-With header.
    return RunningWebapp.send("POST", "/_events", "application/x-www-form-urlencoded", body.getBytes("UTF-8"), "X-Requested-With", "XMLHttpRequest");
  }

  @Test
  public void pageIsRenderedAgainInItsWindow() throws Exception {
    String windowId = openPage();
    // The response is ignored; the event is sent only so the window keeps "Ann" as the input value
    // for the re-render below.
    event(windowId, "check", "Ann");
    RunningWebapp.Response again = RunningWebapp.get("/Greeting?window_id=" + windowId);
    assertEquals(200, again.status);
    assertTrue(again.body, again.body.contains("value=\"" + windowId + "\""));
    assertTrue(again.body, again.body.contains("<input type=\"text\" name=\"Greeting.name\" value=\"Ann\"/>"));
  }

  @Test
  public void eventAnswersCommandWithTheInputValue() throws Exception {
    RunningWebapp.Response response = event(openPage(), "greet", "Ann <\"x\">");
    assertEquals(200, response.status);
    assertTrue(response.body, response.body.startsWith("<commands>"));
    assertTrue(response.body, response.body.contains("SYSTEM.show(\"Hello, Ann \\u003c\\\"x\\\"\\u003e!\")"));
  }

  @Test
  public void logicExceptionBecomesErrorMessage() throws Exception {
    RunningWebapp.Response response = event(openPage(), "check", "");
    // An empty name on check gives a message command that clears earlier messages.
    assertTrue(response.body, response.body.contains("<command type=\"message\" clear=\"true\">"));
    assertTrue(response.body, response.body.contains("message: \"Please enter a name\""));
  }

  @Test
  public void heartBeatUnknownWindowAndFailingHandler() throws Exception {
    String windowId = openPage();
    assertTrue(event(windowId, "_heart_beat", "").body.contains("\"JetBrains rulez\";"));
    // "1" is used as a window id the page did not hand out.
    assertTrue(event("1", "greet", "").body.contains("Connection Restored."));
    // The failing handler answers with a redirect to the internal error page, which then answers
    // 500 with the failure text.
    assertTrue(event(windowId, "fail", "").body.contains("Webr.Event.redirect(\"/_InternalErrorThrow\");"));
    RunningWebapp.Response error = RunningWebapp.get("/_InternalErrorThrow");
    assertEquals(500, error.status);
    assertTrue(error.body, error.body.contains("Greeting failed"));
  }

  @Test
  public void actionRedirectsToThePageAndUnknownActionIsNotFound() throws Exception {
    RunningWebapp.Response redirect = RunningWebapp.get("/home/greeting");
    assertEquals(302, redirect.status);
    assertTrue(redirect.header("Location"), redirect.header("Location").endsWith("/Greeting"));
    RunningWebapp.Response unknown = RunningWebapp.get("/home/x");
    assertEquals(404, unknown.status);
    // The apostrophe in the 404 text is HTML-escaped.
    assertTrue(unknown.body, unknown.body.contains("Action [x] wasn&apos;t found in controller [home]"));
  }

  @Test
  public void removedOnRenderPageUsesItsTemplateName() throws Exception {
    RunningWebapp.Response page = RunningWebapp.get("/RemovedOnRender");
    assertEquals(200, page.status);
    assertTrue(page.body, page.body.contains("Something we were going to show you on this page was removed. Please <a cn=\"RemovedOnRender.return\" tp=\"RemovedOnRender\" id=\"id_RemovedOnRender.return\" href=\"javascript:history.back()\">try again</a>"));
  }

  /**
   * The timeout turns a second enterAction that never returns into a test failure.
   */
  @Test(timeout = 10000)
  public void removedEntityOnEnterReleasesTheController() throws Exception {
    RunningWebapp.url("/");
    // Controller whose component creation always throws EntityRemovedInDatabaseException, so every
    // enterAction runs into a removed entity.
    TemplateActionController controller = new TemplateActionController("Removed", "1", null, false) {
      public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
        throw new EntityRemovedInDatabaseException("removed");
      }
    };
    // Servlet with no behaviour and a null context, needed only to start and finish request
    // processing.
    GenericServlet servlet = new GenericServlet() {
      public void service(ServletRequest request, ServletResponse response) {
      }

      public ServletContext getServletContext() {
        return null;
      }
    };
    // The proxy request answers "XMLHttpRequest" for every header, "" for other String methods and
    // null otherwise. This makes the enter calls below answer with JavaScript commands.
    BaseApplication.startRequestProcessing((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getHeader") ? "XMLHttpRequest" : method.getReturnType() == String.class ? "" : null),
        null, servlet);
    try {
      // The second enter waits for the first one's turn to end.
      for (int i = 0; i < 2; i++) {
        // Each enter must answer a JsCommandResponse instead of throwing; a controller that stayed
        // held would leave the second call stuck until the timeout.
        assertTrue(controller.enterAction() instanceof JsCommandResponse);
      }
    } finally {
      // In finally, so the processing started above is finished even when an assertion fails.
      BaseApplication.finishRequestProcessing(servlet);
    }
  }

  @Test
  public void expiredSessionTakesItsWindowsAlong() throws Exception {
    // Two opens leave the client's session with at least two windows, which the loop below
    // searches for.
    openPage();
    openPage();
    WebrSessionListenerImpl listener = WebrSessionListenerImpl.getInstance();
    int sessions = listener.getSessionsCount();
    int windows = listener.getWindowsCount();
    javax.servlet.http.HttpSession session = null;
    for (javax.servlet.http.HttpSession candidate : listener.getCopiedSessions()) {
      // Keeps the last session in the copy that holds two or more action controllers.
      if (WindowManager.getWindowManager(candidate) != null && WindowManager.getWindowManager(candidate).getActionControllersCount() >= 2) {
        session = candidate;
      }
    }
    // Read before invalidate, because the session's windows are gone afterwards.
    int sessionWindows = WindowManager.getWindowManager(session).getActionControllersCount();
    session.invalidate();
    assertEquals(sessions - 1, listener.getSessionsCount());
    // Expiry lowers the session count by one and the window count by this session's windows.
    assertEquals(windows - sessionWindows, listener.getWindowsCount());
  }
}
