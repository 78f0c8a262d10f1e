/*
 * Front servlet that sends GET, POST, PUT, DELETE and OPTIONS through doGet. doGet counts the
 * request, decodes the URI, strips the context and servlet path and hands a RequestUri to the
 * first applicable request processor from the central manager. The resulting ResponseAction is
 * written to the response. A missing action becomes a not-found response, and a failing one is
 * stored in the session and replaced by a redirect to the internal error action. BaseApplication
 * is told when each request starts and finishes, and through protected final hooks when init and
 * destroy start and end. Each instance keeps a sampled requests-per-second average and a list of
 * ServletListeners.
 */
package jetbrains.mps.webr.runtime.servlet;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.RedirectException;
import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.mps.webr.runtime.util.ApplicationManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.CentralManager;
import webr.framework.controller.ServletListener;
import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.url.UrlUtil;

public abstract class MainServlet extends HttpServlet {
  private static final Log log = LogFactory.getLog(MainServlet.class);

  /**
   * Minimum number of milliseconds between two throughput snapshots; the reported average covers
   * the window between the last two snapshots.
   */
  private static final long REQUESTS_PER_SECOND_PERIOD = 5000L;
  public static final String LOG4J_PATH_PARAM = "jetbrains.mps.webr.log4jPath";

  /**
   * Listeners are visited in registration order by notifyListeners; removeListener drops the first
   * equal entry.
   */
  private List<ServletListener> listeners = new ArrayList<ServletListener>();

  /**
   * Immutable snapshot of the time and request count, with the rate since the previous snapshot
   * computed once at construction. For example, a previous snapshot at 0 ms with count 0 and this
   * one at 5000 ms with count 100 give 100 / 5000 * 1000 = 20 requests per second.
   */
  private static final class RequestsCountState {
    final long startTime;
    final long startCount;
    final double average;

    private RequestsCountState(long startTime, long startCount, @Nullable RequestsCountState prev) {
      this.startTime = startTime;
      this.startCount = startCount;
      average = prev == null ? 0 : (double)(startCount - prev.startCount) / (startTime - prev.startTime) * 1000;
    }
  }

  private final AtomicLong requestsCount = new AtomicLong(0L);
  /**
   * The first snapshot has no predecessor, so getRequestsThroughput reports 0 until one full
   * period has passed.
   */
  private RequestsCountState requestsCountState = new RequestsCountState(System.currentTimeMillis(), 0, null);

  /**
   * Every request increments the counter, but a new snapshot replaces the current one only on the
   * first request arriving at least one period after the last snapshot, so the average changes in
   * steps rather than continuously.
   */
  private void countRequestsPerSecond() {
    RequestsCountState prevRequestsCountState = requestsCountState;
    long currentTime = System.currentTimeMillis();
    long currentCount = requestsCount.incrementAndGet();
    if (currentTime - prevRequestsCountState.startTime >= REQUESTS_PER_SECOND_PERIOD) {
      requestsCountState = new RequestsCountState(currentTime, currentCount, prevRequestsCountState);
    }
  }

  @Deprecated
  public static double getRequestsPerSecond() {
    // Returns 0 when BaseApplication has no servlet registered.
    MainServlet servlet = (MainServlet)BaseApplication.getServlet();
    return servlet == null ? 0 : servlet.getRequestsThroughput();
  }

  /**
   * @return average performance in requests per second for the last periods (see REQUESTS_PER_SECOND_PERIOD)
   */
  public double getRequestsThroughput() {
    return requestsCountState.average;
  }

  @Deprecated
  public CentralManager getCentralManager() {
    return ApplicationManager.getManager();
  }

  public void addListener(ServletListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ServletListener listener) {
    listeners.remove(listener);
  }

  public void notifyListeners(BaseApplication.ListenerVisitor<ServletListener> visitor) {
    for (ServletListener listener : listeners) {
      visitor.visit(listener);
    }
  }

  protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

    // Counting happens before URI validation, so malformed and rejected requests are included in
    // the throughput.
    countRequestsPerSecond();

    // The encoding must be set before any parameter is read (the event_ lookup below), otherwise
    // it has no effect on decoding.
    request.setCharacterEncoding(StandardCharsets.UTF_8.toString());

    String uri = null;
    try {
      uri = UrlUtil.decode(request.getRequestURI(), StandardCharsets.UTF_8.toString());
    }
    catch (Exception e) {
      // On a decoding failure a 400 is sent and uri stays null, so the whole processing block
      // below is skipped.
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Requested uri is malformed");
    }

    if (uri != null) {
      String contextAndServletPath = BaseApplication.getFullContextPath(request);
      // A URI outside the full context path aborts with an unchecked exception before
      // BaseApplication is told that request processing has started.
      if (!uri.startsWith(contextAndServletPath)) {
        throw new RuntimeException();
      }
      // Leaves only the application-relative part, for example "/app/issues" with context path
      // "/app" becomes "/issues".
      uri = uri.substring(contextAndServletPath.length());
      RequestUri requestUri = new RequestUri(contextAndServletPath, uri);

      String debugUri = null;
      try {
        // Logging level is read once, so debugUri is only built, and the thread only renamed, when
        // info logging is on; the later log lines rely on the same check.
        boolean infoEnabled = log.isInfoEnabled();
        if (infoEnabled) {
          debugUri = uri + (request.getQueryString()!=null ? "?" + request.getQueryString() : "");
          if ("POST".equals(request.getMethod())) {
            String eventName = request.getParameter("event_");
            if (eventName != null) {
              debugUri += " [" + eventName + "]";
            }
          }
          // The thread name carries the request for log and thread-dump readability; the finally
          // block prefixes it with "last " once the request ends.
          Thread.currentThread().setName("http request: " + debugUri);
        }

        // Must precede processRequest, and it is always paired with finishRequestProcessing in the
        // finally block, even when a processor or response action throws.
        BaseApplication.startRequestProcessing(request, response, this);

        if (infoEnabled) {
          log.info("Start processing request " + debugUri);
        }
        // The start time is taken from BaseApplication after startRequestProcessing, and the
        // finish log subtracts it from the current time.
        Long startRequestProcessingTime = BaseApplication.getStartRequestProcessingTime();

        ResponseAction responseAction = processRequest(requestUri);
        if (responseAction == null) {
          // The URI is HTML-escaped before it goes into the not-found message, because that
          // message is shown in the response.
          String message = ((Localizer)ServiceLocator.getBean("localizer")).localizedMsg("jetbrains.mps.webr.runtime.servlet.MainServlet.No_response_action_for_uri_{0}", new Object[] {StringEscapeUtils.escapeHtml(uri)});
          responseAction = ResponseFactory.getInstance().getNotFoundResponse(message);
          log.error(message);
        }
        if (log.isTraceEnabled()) {
          log.trace("Response type: " + responseAction.getClass().getName());
        }
        executeResponseAction(response, responseAction);
        if (log.isInfoEnabled()) {
          log.info(String.format("Finish processing request %s in %dms", debugUri, System.currentTimeMillis() - startRequestProcessingTime));
        }
      }
      finally {
        BaseApplication.finishRequestProcessing(this);
        if (log.isInfoEnabled()) {
          Thread.currentThread().setName("last " + Thread.currentThread().getName());
        }
      }
    }
  }

  /**
   * EOF failures, direct or as a cause, are logged only at trace level and nothing more is
   * written. Any other failure is stored in the session as POSTPONED_EXCEPTION, and a redirect to
   * the internal error action is executed instead. Redirect exceptions skip the error log but
   * still take that path.
   */
  protected void executeResponseAction(HttpServletResponse response, ResponseAction responseAction) throws IOException {
    try {
      responseAction.doAction(response);
    }
    catch (Throwable e) {
      if (e instanceof EOFException || e.getCause() instanceof EOFException) {
        log.trace(e, e);
      }
      else {
        if (!(e instanceof RedirectException || e.getCause() instanceof RedirectException)) {
          log.error(e, e);
        }
        BaseApplication.setSessionField("POSTPONED_EXCEPTION", e);
        getInternalErrorResponse().doAction(response);
      }
    }
  }

  private ResponseAction getInternalErrorResponse() {
    // Redirects to the "_InternalErrorThrow" action URL; callers put the exception in the session
    // first.
    return ResponseFactory.getInstance().getRedirectResponse(UrlUtil.getActionUrl("_InternalErrorThrow"));
  }

  protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    doGet(request, response);
  }

  /**
   * Unlike doGet and doPost, these delegates are not final, so a subclass may handle PUT, DELETE
   * and OPTIONS differently.
   */
  protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

  protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

  protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

  /**
   * Default of null means requests for the root get no redirect and go to the request processors
   * like any other URI.
   */
  protected String getIndexUri() {
    return null;
  }

  /**
   * A root URI ("/" or "") is redirected to getIndexUri when one is given. Otherwise processors
   * are tried in the central manager's order, and the first applicable one returning a non-null
   * action wins. An applicable one returning null lets the search continue, and null is returned
   * if none answers. A RuntimeException from an AJAX request becomes an internal error redirect;
   * otherwise it propagates to doGet.
   */
  private ResponseAction processRequest(RequestUri requestUri) {
    ResponseAction responseAction = null;
    if ("/".equals(requestUri.getShortUri()) || "".equals(requestUri.getShortUri())) {
      String indexUri = getIndexUri();
      if (indexUri != null) {
        responseAction = ResponseFactory.getInstance().getRedirectResponse(indexUri);
      }
    }

    if (responseAction == null) {
      for (RequestProcessor requestProcessor : BaseApplication.getCentralManager().getRequestProcessors()) {
        if (requestProcessor.isApplicable(requestUri)) {
          if (log.isTraceEnabled()) {
            log.trace("Processing with " + requestProcessor);
          }
          try {
            responseAction = requestProcessor.processRequest(requestUri);
          }
          catch (RuntimeException e) {
            if (ResponseFactory.isXMLHttpRequest()) {
              log.error("Ajax error while processing request with [" + requestProcessor + "]. Redirect to blue screen.", e);
              BaseApplication.setSessionField("POSTPONED_EXCEPTION", e);
              return getInternalErrorResponse();
            }
            throw e;
          }
          if (responseAction != null) {
            if (log.isTraceEnabled()) {
              log.trace("Got response from " + requestProcessor);
            }
            return responseAction;
          }
        }
      }
    }

    return responseAction;
  }

  /**
   * startInit and endInit are meant to bracket the subclass's initialization, as startDestory and
   * endDestroy bracket its destruction.
   */
  protected final void startInit() {
    Thread.currentThread().setName("init servlet");
    BaseApplication.startServletInit(this);
  }

  protected final void endInit() {
    BaseApplication.finishServletInit(this);
  }

  protected final void startDestory() {
    Thread.currentThread().setName("destroy servlet");
    BaseApplication.startServletDestroy(this);
  }

  protected final void endDestroy() {
    BaseApplication.finishServletDestroy();
  }
}
