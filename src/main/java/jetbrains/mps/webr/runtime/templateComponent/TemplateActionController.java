/*
 * Runs one template-based page action through three paths: rendering on enter or refresh, handling
 * events, and teardown. Each path is wrapped in beginResponse and endResponse. beginResponse
 * queues the thread in the thread sorter and, when transactional, replaces any transient session
 * on the thread with a fresh one. endResponse commits unless a failure was flagged, aborts the
 * session and releases the sorter slot. Rendering creates the root component only on entry. It
 * hands endResponse to the render response as a callback, so the session and slot stay held until
 * rendering ends. destroy keeps retrying on the timer's job processor until it gets a sorter slot.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jetbrains.exodus.core.execution.Job;
import jetbrains.exodus.database.TransientStoreSession;
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.userManagement.runtime.SecurityNavigator;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.txn._Txn;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ControllerOperations;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.PopulateParameters;
import webr.framework.textBuilder.StreamBuilderContext;
import webr.framework.textBuilder.TBuilderContext;

public abstract class TemplateActionController extends ActionController {
  private static final boolean fakeThreadSorter = Boolean.getBoolean("jetbrains.webr.fakeThreadSorter");
  private static final boolean fairThreadSorter = Boolean.getBoolean("jetbrains.webr.fairThreadSorter");
  private final IThreadSorter threadSorter;

  private static final int destroyControllerRetryTimeout = 1000;
  /**
   * Per-thread flag set when event handling or ajax prebuilding fails, telling endResponse to skip
   * the commit; it is reset by beginResponse when transactional and by tryExitSafeWithTimeout.
   */
  private static final ThreadLocal<Boolean> wasTransactionException = new ThreadLocal<Boolean>();
  protected static Log log = LogFactory.getLog(TemplateActionController.class);

  protected TemplateComponent rootTemplateComponent;

  /**
   * Set only while prebuildCompositeCommandsContent runs, so a nested processAjaxCommand call is
   * rejected instead of prebuilding twice.
   */
  private boolean deferredCommandsPrebuilding;
  /**
   * Cleared at the start of each processAjaxCommand so rebuildRootIfNeeded rebuilds the root at
   * most once per ajax pass.
   */
  private boolean rootWasRebuilt;

  /**
   * When false, no transient session is begun, flushed, committed or aborted, but the thread
   * sorter is still used.
   */
  private boolean transactional = true;
  /**
   * Takes effect only for calls that pass canWrite false (render and exitActionSafe); event
   * handling always opens a writable session.
   */
  private boolean readonly = false;

  public TemplateActionController(String actionName, String windowId, ActionFactory actionFactory) {
    super(actionName, windowId, actionFactory);
    // The system property jetbrains.webr.fakeThreadSorter wins over
    // jetbrains.webr.fairThreadSorter; with neither set, the semaphore-based sorter is used.
    threadSorter = fakeThreadSorter ? new ThreadSorterFake() : fairThreadSorter ? new ThreadSorterFair() : new ThreadSorterFairSemaphore();
  }

  public TemplateActionController(String actionName, String windowId, ActionFactory actionFactory, boolean transactional) {
    this(actionName, windowId, actionFactory);
    this.transactional = transactional;
  }

  @Override
  protected ResponseAction doEnterAction() {
    return getRootTemplateRenderResponseAction(true);
  }

  @Override
  protected ResponseAction doRefreshAction() {
    return getRootTemplateRenderResponseAction(false);
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

  @Deprecated
  public boolean hasAccess(Map<String, Object> rootMap, TBuilderContext builderContext) {
    return true;
  }

  @Deprecated
  public void fillParameters(Map<String, Object> templateParameters, TBuilderContext builderContext) {
  }

  /**
   * firstRendering true builds a new root component, while false reuses the existing one. On
   * success endResponse is not called here but runs later as the render callback. Every early
   * return and every RuntimeException ends the response first, so the sorter slot is never left
   * held.
   */
  private ResponseAction getRootTemplateRenderResponseAction(boolean firstRendering) {
    beginResponse(false);
    try {
      TBuilderContext builderContext = StreamBuilderContext.create(isStreamedOutput());
      builderContext.setWindowId(getWindowId());

      if (firstRendering) {
        try {
          this.rootTemplateComponent = createTemplateComponent(builderContext);
        } catch (EntityRemovedInDatabaseException e) {
          // A plain request's redirect is thrown and ends the response in the catch below.
          ResponseAction redirect = TemplateComponent.redirectToRemovedOnRender(e, getActionParameters(), this);
          // The redirect path returns without rendering, so the response must be ended here rather
          // than by the render callback.
          endResponse();
          return redirect;
        }

        // A null component from createTemplateComponent is treated as no access and answered with
        // the forbidden response.
        if (this.rootTemplateComponent == null) {
          endResponse();
          return getForbiddenResponse();
        }
      }

      // todo simplify template name extraction
      String currentLayoutName, currentTemplateName;
      // A layout root reports its own name as the layout and its nested component's name as the
      // template; for example, layout L wrapping template T gives layout L and template T, while a
      // plain root gives a null layout name.
      if (this.rootTemplateComponent instanceof LayoutComponent) {
        LayoutComponent layoutComponent = (LayoutComponent) this.rootTemplateComponent;
        currentLayoutName = layoutComponent.getTemplateName(); // layout name
        currentTemplateName = layoutComponent.getNestedTemplateComponent().getTemplateName(); // nested template name
      } else {
        currentLayoutName = null;
        currentTemplateName = this.rootTemplateComponent.getTemplateName(); // template name
      }
      builderContext.setCurrentTemplateName(currentTemplateName);
      builderContext.setCurrentLayoutName(currentLayoutName);

      // endResponse is passed as the completion callback so the session is committed and the
      // sorter released only after the HTML has been produced.
      return ResponseFactory.getInstance().getHtmlRenderResponseAction(this.rootTemplateComponent, builderContext, new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          endResponse();
        }
      });
    } catch (RuntimeException e) {
      endResponse();
      throw e;
    }
  }

  /**
   * Returning null makes the enter action answer with the forbidden response; an
   * EntityRemovedInDatabaseException leads to a redirect instead.
   */
  public abstract TemplateComponent createTemplateComponent(TBuilderContext builderContext);

  public boolean allowAnonymous() {
    return false;
  }

  public ResponseAction handleEvent(String eventSource, String eventName) {
    // canWrite true opens a writable session even for a read-only controller, and endResponse in
    // the finally block commits unless handling flagged a failure.
    beginResponse(true);
    try {
      return handleEventImpl(eventSource, eventName);
    } finally {
      endResponse();
    }
  }

  /**
   * The root component gets the event first, and doHandleEvent runs only if it returns no
   * response. Pending changes are then flushed. Failures set the thread flag so endResponse will
   * not commit, and are passed to the nested template's handler. Ajax commands are still processed
   * after a failure.
   */
  protected ResponseAction handleEventImpl(String eventSource, String eventName) {
    if (log.isTraceEnabled()) {
      log.trace("Handle event [" + eventName + "] in action [" + getActionName() + "]");
    }

    HttpServletRequest request = BaseApplication.getRequest();
    HttpSession originalSession = request.getSession();

    ResponseAction responseAction = null;

    try {
      responseAction = this.rootTemplateComponent.newHandleEvent(eventName, new PopulateParameters(request));
      if (responseAction == null) {
        responseAction = doHandleEvent(eventSource, eventName);
      }
      if (transactional) {
        TransientStoreSession tran = DnqUtils.getCurrentTransientSession();
        if (tran != null && tran.isOpened() && !tran.isReadonly()) {
          tran.flush();
        }
      }

      // A different session object after handling means the session was replaced during the event,
      // and the user is answered with the logout response.
      if (request.getSession() != originalSession) {
        return ((SecurityNavigator) ServiceLocator.getBean("securityNavigator")).getLogoutResponseAction();
      }
    } catch (Throwable e) {
      wasTransactionException.set(true);
      handleEventException(e);
    }

    try {
      processAjaxCommand();
    } catch (Throwable e) {
      wasTransactionException.set(true);
      handleEventException(e);
    }

    // The default response is used only when neither a response action nor any queued composite
    // command was produced.
    if (responseAction == null && BaseApplication.getCompositeCommand().isEmpty()) {
      responseAction = ControllerOperations.getDefaultResponseAction();
    }

    return responseAction;
  }

  /**
   * For a layout root, the exception goes to the nested template component rather than to the
   * layout.
   */
  protected void handleEventException(Throwable e) {
    if (rootTemplateComponent instanceof LayoutComponent) {
      ((LayoutComponent) rootTemplateComponent).getNestedTemplateComponent().handleEventException(e, transactional);
    } else {
      rootTemplateComponent.handleEventException(e, transactional);
    }
  }

  /**
   * Throws IllegalStateException when called while a prebuild is already running; the finally
   * block clears the flag even if prebuilding throws.
   */
  protected void processAjaxCommand() {
    rootWasRebuilt = false;
    if (!deferredCommandsPrebuilding) {
      try {
        deferredCommandsPrebuilding = true;
        rootTemplateComponent.prebuildCompositeCommandsContent(this);
      } finally {
        deferredCommandsPrebuilding = false;
      }
    } else {
      throw new IllegalStateException("Flag for deferredCommands prebuild was already set.");
    }
  }

  protected boolean isDeferredCommandsPrebuilding() {
    return deferredCommandsPrebuilding;
  }

  /**
   * The rebuild targets the unwrapped root. The flag is set in finally even if the rebuild throws,
   * so it is not retried within the same ajax pass.
   */
  public void rebuildRootIfNeeded() {
    if (!rootWasRebuilt) {
      try {
        getRootTemplateComponent(true).rebuildRootComponent();
      } finally {
        rootWasRebuilt = true;
      }
    }
  }

  /**
   * The "_heart_beat" event only touches the controller and returns the default JavaScript
   * response; any other name returns null so the caller falls back to the default response.
   */
  protected ResponseAction doHandleEvent(String eventSource, String eventName) {
    if ("_heart_beat".equals(eventName)) {
      touch();
      return ResponseFactory.getJsResponseFactory().getDefaultResponse();
    }
    return null;
  }

  public TemplateComponent getRootTemplateComponent(boolean unwrapLayout) {
    TemplateComponent result = rootTemplateComponent;
    if (unwrapLayout && result instanceof LayoutComponent) {
      LayoutComponent layout = (LayoutComponent) result;
      result = layout.getNestedTemplateComponent();
    }
    return result;
  }

  // todo: strange function
  @Override
  public void destroy() {
    // The first attempt runs on the calling thread. If it cannot get a sorter slot within 1000 ms,
    // a job is queued on the timer after 10 ms, and the job requeues itself every 1000 ms until an
    // attempt succeeds. The session field map is captured now because the job runs later, off the
    // request thread.
    final Map<String, Serializable> sessionBean = BaseApplication.getSessionFieldMap();
    if (!tryExitSafeWithTimeout(destroyControllerRetryTimeout, sessionBean)) {
      TemplateActionControllerTimer.getInstance().queueIn(new Job() {
        @Override
        protected void execute() throws Throwable {
          try {
            if (!tryExitSafeWithTimeout(destroyControllerRetryTimeout, sessionBean)) {
              TemplateActionControllerTimer.getInstance().queueIn(this, destroyControllerRetryTimeout);
            }
          } catch (Exception e) {
            if (log.isWarnEnabled()) {
              log.warn("Exception while while exitActionSafe.", e);
            }
          }
        }

        public String getName() {
          return "Destroy template action controller";
        }
      }, 10);
    }
  }

  @Override
  public void exitActionSafe() {
    // canWrite false opens a read-only session when the controller is read-only.
    beginResponse(false);
    try {
      doExitActionSafe(BaseApplication.getSessionFieldMap());
    } finally {
      endResponse();
    }
  }

  /**
   * Synchronizing on the controller stops two exit paths from destroying the root component at the
   * same time; session variables are cleared after the lock is released.
   */
  private void doExitActionSafe(final Map<String, Serializable> sessionBean) throws IllegalStateException {
    synchronized (this) {
      if (rootTemplateComponent != null) {
        rootTemplateComponent.destroy();
      }
    }
    clearSessionVariables(sessionBean);
  }

  /**
   * Returns false when no sorter slot is obtained within the timeout, or when an
   * IllegalStateException is thrown, so the caller retries. Otherwise the exit runs inside a new
   * transaction, and endResponse releases the slot in finally.
   */
  private boolean tryExitSafeWithTimeout(int timeout, final Map<String, Serializable> sessionBean) {
    try {
      if (!beginResponseNoTransaction(timeout)) {
        return false;
      }
      // Resets the flag so a failure left over from earlier work on this thread does not stop the
      // commit in endResponse.
      wasTransactionException.set(false);
      return _Txn.evalNew(new _FunctionTypes._return_P0_E0<Boolean>() {
        public Boolean invoke() {
          try {
            doExitActionSafe(sessionBean);
            return true;
          } finally {
            endResponse();
          }
        }
      });
    } catch (IllegalStateException e) {
      if (log.isWarnEnabled()) {
        log.warn("Timeout while trying to perform exitActionSafe(). Retry to exit later", e);
      }
    }
    return false;
  }

  /**
   * Unlike beginResponse, this only waits for the sorter slot, up to timeout milliseconds, and
   * opens no transient session.
   */
  private boolean beginResponseNoTransaction(long timeout) {
    return threadSorter.tryStartCurrentThreadSorted(timeout);
  }

  /**
   * Any session still open on this thread is aborted before a new one begins, so state from an
   * earlier request is never reused.
   */
  private void beginResponse(boolean canWrite) {
    threadSorter.startCurrentThreadSorted();
    if (transactional) {
      wasTransactionException.set(false);
      TransientStoreSession session = DnqUtils.getCurrentTransientSession();
      if (session != null) {
        TransientStoreUtil.abort(session);
      }

      // begin new session
      if (isReadonly() && !canWrite) {
        DnqUtils.beginReadonlyTransientSession();
      } else {
        DnqUtils.beginTransientSession();
      }
    }
  }

  /**
   * The session is committed only when no failure was flagged and it is writable, and it is
   * aborted afterwards in every case. The sorter slot is released in the outer finally even if the
   * commit throws.
   */
  private void endResponse() {
    try {
      if (transactional) {
        TransientStoreSession session = DnqUtils.getCurrentTransientSession();
        if (session != null && session.isOpened()) {
          try {
            if (!wasTransactionException.get() && !session.isReadonly()) {
              session.commit();
            }
          } finally {
            TransientStoreUtil.abort(session);
          }
        }
      }
    } finally {
      threadSorter.finishCurrentThread();
    }
  }
}
