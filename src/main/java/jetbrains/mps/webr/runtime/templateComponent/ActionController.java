/*
 * Holds the state of one action for one window. The state is the action's name, its last access
 * time and a lazily created map of request parameters. enterAction saves the parameters and then
 * renders through doEnterAction if the factory grants access; refreshAction checks access and
 * renders without saving parameters. Both methods lock on the instance, so calls on one controller
 * run one at a time. Expiry is judged from the timestamp set by touch, and destroy clears the
 * window's session variables.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jetbrains.mps.baseLanguage.dates.runtime.CompareType;
import jetbrains.mps.baseLanguage.dates.runtime.DateTimeOperations;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.util.ApplicationManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTimeFieldType;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.TBuilderContext;

public abstract class ActionController implements Serializable {
    /**
     * Shared by all controllers for trace logging of enter and session cleanup.
     */
    protected static Log log = LogFactory.getLog(ActionController.class);

    private final String actionName;
    private final String windowId;
    /**
     * Epoch milliseconds, set by touch; read only by isReadyToDie.
     */
    private Long lastAccess;
    private ActionFactory actionFactory;
    private Map<String, String> actionParameters;
    private IdParameter myIdParameter;

    protected ActionController(String actionName, String windowId, ActionFactory actionFactory) {
        this.actionName = actionName;
        this.windowId = windowId;
        this.actionFactory = actionFactory;
        // Sets the first access time; without it, isReadyToDie would unbox a null lastAccess and
        // throw.
        touch();
    }

    protected void touch() {
        this.lastAccess = System.currentTimeMillis();
    }

    /**
     * Subclasses list the request parameter names to copy into the action parameters on enter; the
     * default copies none.
     */
    protected String[] getActionParameterNames() {
        return new String[0];
    }

    public boolean isReadyToDie() {
        // an action dies after one minute without access
        Long deathTime = this.lastAccess + 60000L;
        // Example: with last access at 1,000,000 ms the death time is 1,060,000, so from 1,060,001
        // ms onward the LT comparison holds and the controller is ready to die.
        return DateTimeOperations.compare(deathTime, CompareType.LT, System.currentTimeMillis(),
                DateTimeFieldType.millisOfSecond());
    }

    public boolean isStreamedOutput() {
        return ApplicationManager.getManager().isStreamedBuilderContext();
    }

    ResponseAction getForbiddenResponse() {
        return ResponseFactory.getInstance().getForbiddenResponse("No access to [" + actionName + "]");
    }

    /**
     * Must run during a request, since it reads the current request from BaseApplication.
     */
    private void saveActionParameters() {
        HttpServletRequest request = BaseApplication.getRequest();
        Map<String, String> actionParameters = getActionParameters();

        for (String actionParameterName : getActionParameterNames()) {
            // Absent request parameters are stored as null and overwrite any earlier value under
            // that name.
            actionParameters.put(actionParameterName, request.getParameter(actionParameterName));
        }

        IdParameter idParameter = getIdParameter();
        if (idParameter != null) {
            String value = idParameter.getValue();
            // The id value is stored only when non-empty, so an empty id leaves a previously saved
            // value in place.
            if (value != null && value.length() > 0) {
                actionParameters.put(idParameter.getName(), value);
            }
        }
    }


    public ResponseAction enterAction() {
        synchronized (this) {
            if (log.isTraceEnabled()) {
                log.trace("Enter to action: " + this.actionName);
            }

            // Parameters are saved before the access check, so they are recorded even when the
            // response is forbidden.
            saveActionParameters();
            return securedRefreshResponse();
        }
    }

    public boolean checkAccess() {
        // Without a factory, access is always allowed.
        return actionFactory == null || actionFactory.hasAccess();
    }

    protected abstract ResponseAction doEnterAction();

    public ResponseAction refreshAction() {
        synchronized (this) {
            return checkAccess() ? doRefreshAction() : getForbiddenResponse();
        }
    }

    /**
     * By default a refresh runs the same rendering as enter, but it skips saving parameters.
     */
    protected ResponseAction doRefreshAction() {
        return doEnterAction();
    }

    public void destroy() {
        exitActionSafe();
    }

    public void exitActionSafe() {
        exitAction();
    }

    private void exitAction() {
        clearSessionVariables(BaseApplication.getSessionFieldMap());
    }

    protected final void clearSessionVariables(Map<String, Serializable> sessionBean) {
        if (log.isTraceEnabled()) {
            log.trace("Clear session variables for windows id [" + getWindowId() + "]");
        }
        BaseApplication.cleanSessionBean(getWindowId(), sessionBean);
    }

    public Map<String, String> getActionParameters() {
        if (actionParameters == null) {
            actionParameters = new HashMap<String, String>();
        }
        return actionParameters;
    }

    @Deprecated
    protected TemplateComponent wrapWithLayoutComponent(TemplateComponent nestedTemplateComponent, TBuilderContext builderContext, Map<String, Object> rootMap) {
        // Returns the nested component unchanged and ignores the context and map.
        return nestedTemplateComponent;
    }

    public String getWindowId() {
        return windowId;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isConcurrentAction() {
        return false;
    }

    public boolean isSame(ActionController that) {
        if (that == null) {
            return false;
        }

        // Compares factories by identity, not equals, and throws if this controller's action name
        // is null.
        return getActionName().equals(that.getActionName()) && actionFactory == that.actionFactory;
    }

    protected ResponseAction securedRefreshResponse() {
        if (checkAccess()) {
            return doEnterAction();
        }
        return getForbiddenResponse();
    }

    protected IdParameter getIdParameter() {
        return myIdParameter;
    }

    protected void setIdParameter(IdParameter value) {
        this.myIdParameter = value;
    }
}
