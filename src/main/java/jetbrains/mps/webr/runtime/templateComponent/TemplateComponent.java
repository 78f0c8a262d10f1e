/*
 * Implements the base of a tree of server-side page components that render markup into a
 * TBuilderContext and keep named child components, widgets, event and action handlers, bound input
 * values and queued JavaScript commands. Rendering detaches the current children, lets the
 * subclass render (which may add children again), then destroys every component in the detached
 * map. Handling a request first fills bound values from request parameters, then looks for an
 * action handler depth-first with children before parents, and runs plain event handlers over the
 * whole subtree only if no action produced a response. Commands queued by addCommandResponse stay
 * pending until prebuildCompositeCommandsContent drains them into the request's composite command.
 * Template, reference and event paths, and the shared set of JavaScript dependencies, are all
 * derived by walking the parent chain.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import jetbrains.exodus.core.dataStructures.hash.HashMap;
import jetbrains.exodus.core.dataStructures.hash.HashSet;
import jetbrains.exodus.core.dataStructures.hash.LinkedHashSet;
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException;
import jetbrains.exodus.util.StringBuilderSpinAllocator;
import jetbrains.exodus.util.StringHashMap;
import jetbrains.exodus.util.StringInterner;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.IMapping;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.builderContext.BuilderThreadContext;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.uri.QueryParameter;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.PopulateParameters;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.url.UrlUtil;

public abstract class TemplateComponent implements Serializable, ITemplateComponent {
  /**
   * Read once when the class loads; when the system property is "true", newParamsMap returns a
   * generic HashMap instead of a StringHashMap.
   */
  private static final boolean DO_NOT_USE_PARAMS_STRING_MAP = Boolean.getBoolean("jetbrains.mps.webr.runtime.doNotUseParamsStringMap");

  protected static Log log = LogFactory.getLog(TemplateComponent.class);

  protected String templateName;
  protected String refName;
  protected Object callParam;
  protected TemplateComponent parentTemplateComponent;
  /**
   * Final, so the controller is fixed at construction; both constructors take the parent's
   * controller when null is passed and a parent exists.
   */
  protected final TemplateActionController templateActionController;
  private String refreshElementId;
  private Map<String, TemplateComponent> childrenTemplateComponents;
  private Map<String, Object> templateParameters;
  private Set<String> jsDependencies;

  /**
   * Transient, so after deserialization it is null and is rebuilt lazily by getEventHandlers;
   * readObject also calls initEventHandlers directly.
   */
  private transient Map<String, List<TemplateEventHandler>> eventHandlers;
  /**
   * Invoked at the start of every render, before doBeforeRender and before the children are
   * detached.
   */
  protected transient _FunctionTypes._void_P1_E0<? super TBuilderContext> beforeRenderHandler;

  private Map<String, Widget> widgets;

  /**
   * Volatile because addCommandResponse creates it with double-checked locking; the concurrent
   * queue lets commands be added while prebuildCompositeCommandsContent polls it.
   */
  private volatile ConcurrentLinkedQueue<JsCommandResponse> deferredCommands;

  /**
   * Reset to null at the start of every render and refilled by registerInputValue, so it holds
   * only the values registered by the latest render.
   */
  private List<BoundValue> boundValues;

  protected IWrapper wrapper;
  /**
   * Three states: null means not yet decided, true means the wrapper rendered a placeholder
   * instead of the content, false means the content was rendered directly; getRefreshContent
   * resets it to null for descendants.
   */
  private Boolean templateNotLoaded = null;

  /**
   * Starts at HTTP 200 and is only exposed through the getter and setter below.
   */
  private int statusCode = 200;

  /**
   * Runs init, then the initTemplateParameters hook (null by default, so getTemplateParameters
   * throws until setTemplateParameters is called), then onEnter. Because onEnter runs inside the
   * superclass constructor, subclass field initializers have not run yet when it executes.
   */
  protected TemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName) {
    if (templateActionController == null && parentTemplateComponent != null) {
      this.templateActionController = parentTemplateComponent.templateActionController;
    } else {
      this.templateActionController = templateActionController;
    }
    init(parentTemplateComponent, templateName);
    templateParameters = initTemplateParameters();
    onEnter();
  }

  /**
   * A non-null map is stored by reference, so later merges through setTemplateParameters also
   * change the caller's map; a null map falls back to initTemplateParameters. Unlike the other
   * constructor, this one also calls initTemplateProperties before onEnter.
   */
  protected TemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    if (templateActionController == null && parentTemplateComponent != null) {
      this.templateActionController = parentTemplateComponent.templateActionController;
    } else {
      this.templateActionController = templateActionController;
    }
    init(parentTemplateComponent, templateName);

    if (templateParameters == null) {
      this.templateParameters = initTemplateParameters();
    } else {
      this.templateParameters = templateParameters;
    }

    initTemplateProperties();
    onEnter();
  }

  protected final void init(TemplateComponent parentTemplateComponent, String templateName) {
    this.parentTemplateComponent = parentTemplateComponent;
    // Interning makes repeated names across many component instances share one String object.
    this.templateName = StringInterner.intern(templateName);
  }

  void setWrapper(IWrapper wrapper) {
    this.wrapper = wrapper;
  }

  /**
   * Hook for subclasses; the null default makes getTemplateParameters throw until parameters are
   * supplied.
   */
  protected Map<String, Object> initTemplateParameters() {
    return null;
  }

  @Deprecated
  protected void createExecutor() {
    throw new UnsupportedOperationException("Executors are not supported anymore");
  }

  public void setRefName(String shortName) {
    refName = StringInterner.intern(shortName);
  }

  public String getRefName() {
    return refName;
  }

  public Object getCallParam() {
    return callParam;
  }

  public int getResponseStatusCode() {
    return statusCode;
  }

  public void setResponseStatusCode(int code) {
    statusCode = code;
  }

  public void setCallParam(Object callParam) {
    // Only String parameters are interned; any other object is stored unchanged.
    this.callParam = (callParam instanceof String ? StringInterner.intern((String) callParam) : callParam);
  }

  protected void initEventHandlers() {
  }

  protected void onEnter() {
  }

  protected void onDestroy() {
  }

  public final Map<String, Widget> getWidgets() {
    // Created on first access, so components that never use widgets carry no map.
    if (widgets == null) {
      widgets = new StringHashMap<Widget>();
    }
    return widgets;
  }

  /**
   * Creates and caches a Widget on first request for an id, so the instance method never returns
   * null.
   */
  public Widget getWidget(String widgetId) {
    Map<String, Widget> widgets = getWidgets();
    Widget w = widgets.get(widgetId);
    if (w == null) {
      w = new Widget(this, widgetId);
      widgets.put(widgetId, w);
    }
    return w;
  }

  /**
   * Null commands are ignored. Adding is refused with IllegalStateException while the controller
   * of the window currently being processed is prebuilding deferred commands, since that drain
   * works from a snapshot of the queue.
   */
  public void addCommandResponse(JsCommandResponse cr) {
    if (cr != null) {
      if (deferredCommands == null) {
        synchronized (this) {
          if (deferredCommands == null) {
            deferredCommands = new ConcurrentLinkedQueue<JsCommandResponse>();
          }
        }
      }
      if (BaseApplication.isInsideRequestProcessing() && equal(BaseApplication.getCurrentWindowId(), templateActionController.getWindowId()) && templateActionController.isDeferredCommandsPrebuilding()) {
        throw new IllegalStateException("Can't add deferred command while prebuilding them.");
      }
      deferredCommands.add(cr);
    }
  }

  /**
   * The map is assigned before initEventHandlers runs, so addEventHandler calls made from that
   * hook see the map and do not re-enter initialization.
   */
  private Map<String, List<TemplateEventHandler>> getEventHandlers() {
    if (eventHandlers == null) {
      eventHandlers = new StringHashMap<List<TemplateEventHandler>>();
      initEventHandlers();
    }
    return eventHandlers;
  }

  /**
   * Returns null when nothing is registered under the name; otherwise a filtered view that leaves
   * out TemplateActionHandler instances.
   */
  private Iterable<TemplateEventHandler> getEventHandlers(String eventName) {
    List<TemplateEventHandler> res = getEventHandlers().get(eventName);
    return res == null ? null : ListSequence.fromList(res).where(new IWhereFilter<TemplateEventHandler>() {
      public boolean accept(TemplateEventHandler it) {
        return !(it instanceof TemplateActionHandler);
      }
    });
  }

  /**
   * Mirror of the event lookup: returns null when nothing is registered, otherwise only the
   * TemplateActionHandler instances for the name.
   */
  private Iterable<TemplateEventHandler> getTemplateActionHandlers(String actionName) {
    List<TemplateEventHandler> list = getEventHandlers().get(actionName);
    return list == null ? null : ListSequence.fromList(list).where(new IWhereFilter<TemplateEventHandler>() {
      public boolean accept(TemplateEventHandler it) {
        return it instanceof TemplateActionHandler;
      }
    });
  }

  /**
   * Event and action handlers share one map keyed by event name. The first handler for a name is
   * stored as an immutable singleton list, and a second one upgrades it to an ArrayList: adding A
   * gives [A] as a singleton, adding B copies A into a new ArrayList and gives [A, B], and adding
   * C appends to it. Handlers keep their registration order.
   */
  protected void addEventHandler(TemplateEventHandler eventHandler) {
    Map<String, List<TemplateEventHandler>> handlers = getEventHandlers();
    String eventName = eventHandler.getEventName();
    List<TemplateEventHandler> list = handlers.get(eventName);
    if (list == null) {
      list = Collections.<TemplateEventHandler>singletonList(eventHandler);
      handlers.put(eventName, list);

    } else {
      if (!(list instanceof ArrayList)) {
        TemplateEventHandler firstHandler = list.get(0);
        list = new ArrayList<TemplateEventHandler>(2);
        list.add(firstHandler);
        handlers.put(eventName, list);
      }
      list.add(eventHandler);
    }
  }

  /**
   * Only BoundValue inputs are recorded, using the same singleton-then-ArrayList growth as the
   * handler lists, so populateBindingsNew can later fill them from request parameters. The value
   * returned is the input's current value, or null when inputValue is null.
   */
  public <T> T registerInputValue(InputValue<T> inputValue, String parameterName, boolean commaSeparated) {
    if (inputValue instanceof BoundValue) {
      BoundValue boundValue = (BoundValue) inputValue;
      boundValue.setParameterName(parameterName);
      boundValue.setCommaSeparated(commaSeparated);
      if (boundValues == null) {
        boundValues = Collections.<BoundValue>singletonList(boundValue);

      } else {
        if (!(boundValues instanceof ArrayList)) {
          BoundValue firstValue = boundValues.get(0);
          boundValues = new ArrayList<BoundValue>(2);
          boundValues.add(firstValue);
        }
        boundValues.add(boundValue);
      }
    }

    T value = null;

    if (inputValue != null) {
      value = inputValue.get();
    }
    return value;
  }

  public String getTemplateName() {
    return templateName;
  }

  /**
   * Climbs to the parent only while this component's controller is null; the constructors usually
   * copy the parent's controller already.
   */
  public TemplateActionController getTemplateActionController() {
    return (templateActionController == null && getParentTemplateComponent() != null)
        ? getParentTemplateComponent().getTemplateActionController()
        : templateActionController;
  }

  public String getTemplatePath() {
    // The builder comes from a pooled allocator and must be handed back in finally even when path
    // building throws; the other path builders below follow the same pattern.
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      getTemplatePath(builder);
      return builder.toString();

    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  /**
   * Builds the path from the root downward by recursing first: a root named "Page" with child
   * "List" and grandchild "Row" yields "Page.List.Row".
   */
  private void getTemplatePath(StringBuilder builder) {
    TemplateComponent parent = parentTemplateComponent;
    if (parent == null) {
      builder.append(templateName);

    } else {
      parent.getTemplatePath(builder);
      builder.append('.').append(templateName);
    }
  }

  public String getRefPath() {
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      getRefPath(builder);
      return builder.toString();

    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  /**
   * Same recursion as the template path but over refName; a null refName is appended as the text
   * "null".
   */
  public void getRefPath(StringBuilder builder) {
    TemplateComponent parent = parentTemplateComponent;
    if (parent == null) {
      builder.append(refName);

    } else {
      parent.getRefPath(builder);
      builder.append('.').append(refName);
    }
  }

  /**
   * Appends the event after a colon, e.g. "Page.List:click" for a click event on the child List of
   * Page.
   */
  public String getEventPath(String eventName) {
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      getTemplatePath(builder);
      builder.append(':').append(eventName);
      return builder.toString();

    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  public String getRefPath(String componentShortName) {
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      getRefPath(builder);
      builder.append('.').append(componentShortName);
      return builder.toString();

    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  public String getFullLabeledInputName(String shortLabeledInputName) {
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      return getFullLabeledInputName(builder, shortLabeledInputName);

    } finally {
      StringBuilderSpinAllocator.dispose(builder);
    }
  }

  /**
   * Uses the template path, not the ref path, so a component's labeled inputs are named after the
   * template chain, e.g. "Page.List.title".
   */
  protected String getFullLabeledInputName(StringBuilder builder, String shortLabeledInputName) {
    getTemplatePath(builder);
    builder.append('.').append(shortLabeledInputName);
    return builder.toString();
  }

  public TemplateComponent getRootTemplateComponent() {
    TemplateComponent currentTemplateComponent = this;
    while (currentTemplateComponent.getParentTemplateComponent() != null) {
      currentTemplateComponent = currentTemplateComponent.getParentTemplateComponent();
    }
    return currentTemplateComponent;
  }

  /**
   * A component counts as a root when it has no parent or its parent is a LayoutComponent;
   * renderTemplate uses this to decide whether a removed-entity error becomes a redirect or is
   * rethrown.
   */
  protected boolean isRootComponent() {
    if (parentTemplateComponent == null) {
      return true;
    }
    if (parentTemplateComponent instanceof LayoutComponent) {
      return true;
    }
    return false;
  }

  public TemplateComponent getParentTemplateComponent() {
    return parentTemplateComponent;
  }

  private void setParentTemplateComponent(TemplateComponent parentTemplateComponent) {
    this.parentTemplateComponent = parentTemplateComponent;
  }

  /**
   * A child already stored under the same name is replaced without being destroyed. The new child
   * is reparented to this component, which affects all of its path computations.
   */
  public void addChildTemplateComponent(String templateName, TemplateComponent childTemplateComponent) {
    if (childrenTemplateComponents == null) {
      childrenTemplateComponents = new StringHashMap<TemplateComponent>();
    }
    childrenTemplateComponents.put(templateName, childTemplateComponent);
    childTemplateComponent.setParentTemplateComponent(this);
  }

  @NotNull
  public Map<String, TemplateComponent> getChildrenTemplateComponents() {
    // The empty map returned when there are no children is immutable.
    return childrenTemplateComponents != null ? childrenTemplateComponents : Collections.<String, TemplateComponent>emptyMap();
  }

  public Map<String, Object> getTemplateParameters() {
    if (templateParameters == null) {
      throw new RuntimeException("No template parameters passed to child. Try to regenerate " + parentTemplateComponent);
    }
    return templateParameters;
  }

  /**
   * The first call stores the given map itself; later calls merge into the existing map, so
   * entries with the same key are overwritten.
   */
  public void setTemplateParameters(Map<String, Object> newTemplateParameters) {
    if (templateParameters == null) {
      templateParameters = newTemplateParameters;
    } else {
      templateParameters.putAll(newTemplateParameters);
    }
  }

  public void render(TBuilderContext builderContext) {
    renderTemplate(builderContext);
  }

  /**
   * Renders into a fresh context outside any request builder state; the non-local builder thread
   * context is opened just for this render and closed in finally.
   */
  public String asString() {
    TBuilderContext builderContext = new TBuilderContext();
    builderContext.pushCurrentTemplateComponent(this);
    builderContext.setCurrentLayoutName(null);
    builderContext.setCurrentTemplateName(getTemplateName());
    BuilderThreadContext.initNonLocalBuilderThreadContext();
    String content = null;

    try {
      render(builderContext);
      content = builderContext.getText();

    } finally {
      BuilderThreadContext.close();
    }
    builderContext.popCurrentTemplateComponent();
    return content;
  }

  /**
   * Clears the cached not-loaded flags of all descendants so tryRenderHidden asks their wrappers
   * again, then renders. It then appends template paths, response-time script and the jQuery
   * dependency, and a deferred script block whose document-ready body is the
   * __JAVASCRIPT_CONTENT__ placeholder for content filled in later. A controller must be
   * reachable, since the window id is read from it.
   */
  public String getRefreshContent() {
    clearNotLoadedProperties();
    TBuilderContext builderContext = new TBuilderContext();
    builderContext.setSkipScriptIncludes(false);
    builderContext.setWindowId(this.getTemplateActionController().getWindowId());
    render(builderContext);
    HtmlComponentUtil.addTemplatePaths(builderContext, this);
    HtmlComponentUtil.addResponseTimeJs(builderContext);
    LinkUtil.addScriptDependencies(builderContext, ListSequence.fromListAndArray(new ArrayList<String>(), "jetbrains.mps.webr.jquery.jquery"));
    builderContext.appendIndent();
    builderContext.append("<script type=\"text/javascript\"");
    builderContext.append(LinkUtil.DEFER_STRING);
    builderContext.append(">");
    builderContext.appendIndent();
    LinkUtil.addScriptDependencies(builderContext, ListSequence.fromListAndArray(new ArrayList<String>(), "jetbrains.mps.webr.jquery.jquery"));
    builderContext.appendIndent();
    builderContext.append("$(document).ready(function () {");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.addContentPlaceholder("__JAVASCRIPT_CONTENT__");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("});");
    builderContext.appendNewLine();
    builderContext.appendNewLine();
    builderContext.append("</script>");
    builderContext.appendNewLine();
    return builderContext.getText();
  }

  /**
   * Resets only descendants; this component's own flag is left unchanged.
   */
  private void clearNotLoadedProperties() {
    if (childrenTemplateComponents != null) {
      for (TemplateComponent child : childrenTemplateComponents.values()) {
        child.templateNotLoaded = null;
        child.clearNotLoadedProperties();
      }
    }
  }

  private void renderTemplate(final TBuilderContext builderContext) {
    // Only this component's fields are reset here; dependencies added through addJsDependencies
    // are stored on the root.
    jsDependencies = null;
    boundValues = null;

    builderContext.pushCurrentTemplateComponent(this);

    try {
      // Forces the handler map, and with it initEventHandlers, to exist before any rendering code
      // runs.
      getEventHandlers();

      if (beforeRenderHandler != null) {
        beforeRenderHandler.invoke(builderContext);
      }

      doBeforeRender(builderContext);

      // The live child map is detached and pushed onto the builder context, so children added
      // during this render go into a fresh map.
      final Map<String, TemplateComponent> oldChildrenTemplateComponents = clearOldChildrenTemplateComponents();
      builderContext.pushOldChildrenTemplateComponents(oldChildrenTemplateComponents);

      try {
        renderTemplate(templateParameters, builderContext);

        // Each component in the detached map is destroyed after a successful render; if the render
        // throws, no destroy happens but the map is still popped.
        for (TemplateComponent component : oldChildrenTemplateComponents.values()) {
          component.destroy();
        }
      } finally {
        builderContext.popOldChildrenTemplateComponents();
      }
    } catch (EntityRemovedInDatabaseException e) {
      if (isRootComponent()) {
        Widget.addCommandResponseSafe(builderContext.getCurrentTemplateComponent(), redirectToRemovedOnRender(e, templateParameters, templateActionController));
        return;
      } else {
        throw e;
      }
    } finally {
      builderContext.popCurrentTemplateComponent();
    }
  }

  protected void doBeforeRender(final TBuilderContext builderContext) {
  }

  protected void initTemplateProperties() {
  }

  protected abstract void renderTemplate(Map<String, Object> templateParameters, final TBuilderContext builderContext);

  /**
   * Rebuilds the component tree starting at the root with a fresh context, through
   * doBuildComponentTree, which does nothing unless a subclass overrides it.
   */
  void rebuildRootComponent() {
    TBuilderContext builderContext = new TBuilderContext();
    getRootTemplateComponent().buildComponentTree(builderContext);
  }

  /**
   * Uses the same detach-and-push of old children as rendering, but calls doBuildComponentTree
   * instead of producing text; getTemplateParameters throws when this component has no parameters.
   */
  private void buildComponentTree(final TBuilderContext builderContext) {
    builderContext.pushCurrentTemplateComponent(this);

    Map<String, TemplateComponent> oldChildrenTemplateComponents = clearOldChildrenTemplateComponents();
    builderContext.pushOldChildrenTemplateComponents(oldChildrenTemplateComponents);

    doBuildComponentTree(getTemplateParameters(), builderContext);

    builderContext.popOldChildrenTemplateComponents();

    builderContext.popCurrentTemplateComponent();
  }

  protected void doBuildComponentTree(final Map<String, Object> templateParameters, final TBuilderContext builderContext) {

  }

  /**
   * Descends only when the request has parameters under this component's template path, so a
   * subtree whose root path has none is skipped entirely. Children are filled before this
   * component's own bound values.
   */
  private void populateBindingsNew(PopulateParameters populateParameters) {
    if (populateParameters.hasParameters(getTemplatePath())) {
      for (TemplateComponent child : getChildrenTemplateComponents().values()) {
        child.populateBindingsNew(populateParameters);
      }
      if (boundValues != null) {
        TemplateComponentProvider templateComponentProvider = new TemplateComponentProvider(this);
        for(BoundValue boundValue : boundValues) {
          boundValue.populate(populateParameters, templateComponentProvider);
        }
      }
    }
  }

  /**
   * Drains children first, then this component. Only as many commands as the queue held at entry
   * are polled, so commands added during the drain stay queued; the LinkedHashSet drops equal
   * duplicates while keeping the queue order. Any command needing fresh template parameters may
   * trigger a root rebuild before its content is prebuilt and added to the composite command.
   */
  protected void prebuildCompositeCommandsContent(TemplateActionController actionController) {
    for (TemplateComponent child : getChildrenTemplateComponents().values()) {
      child.prebuildCompositeCommandsContent(actionController);
    }
    if (deferredCommands != null) {
      int maxSize = deferredCommands.size();
      Set<JsCommandResponse> set = new LinkedHashSet<JsCommandResponse>(6, 2);
      for (int i = 0; i < maxSize; i++) {
        JsCommandResponse command = deferredCommands.poll();
        if (command == null) {
          break;
        }
        set.add(command);
      }
      for (JsCommandResponse command : set) {
        if (command.isRequiresRebuildTemplateParameters()) {
          actionController.rebuildRootIfNeeded();
        }
        command.prebuildContent();
        BaseApplication.getCompositeCommand().addCommand(command, this);
      }
    }
  }

  /**
   * When an action handler returns a response, plain event handlers are not run; when none does,
   * every event handler for the name in the subtree runs and null is returned. A
   * DoNothingException from any step also yields null.
   */
  public ResponseAction newHandleEvent(String eventName, PopulateParameters populateParameters) {
    try {
      populateBindingsNew(populateParameters);
      ResponseAction ra = newHandleByActionHandlers(eventName);
      if (ra == null){
        newHandleByEventHandlers(eventName);
      }
      return ra;
    } catch (DoNothingException e) {
      return null;
    }
  }

  /**
   * Post-order: all children, recursively, run their handlers before this component.
   */
  private void newHandleByEventHandlers(String eventName) {
    for (TemplateComponent child : getChildrenTemplateComponents().values()) {
      child.newHandleByEventHandlers(eventName);
    }
    doNewHandleEvent(eventName);
  }

  /**
   * The first non-null response wins; children are searched in map order before this component's
   * own action handlers.
   */
  private ResponseAction newHandleByActionHandlers(String actionName) {
    for (TemplateComponent child : getChildrenTemplateComponents().values()) {
      ResponseAction ra = child.newHandleByActionHandlers(actionName);
      if (ra != null) {
        return ra;
      }
    }
    return doNewHandleAction(actionName);
  }

  /**
   * Runs each matching event handler in registration order; a handler's exception stops the
   * remaining ones.
   */
  private void doNewHandleEvent(String eventName) {
    Iterable<TemplateEventHandler> handlers = getEventHandlers(eventName);
    if (handlers != null && Sequence.fromIterable(handlers).isNotEmpty()) {
      for (TemplateEventHandler handler : Sequence.fromIterable(handlers)) {
        if (handler instanceof TemplateActionHandler) {
          throw new IllegalArgumentException("Template action handler among event handlers for event: " + eventName);
        }
        handler.handle();
      }
    }
  }

  /**
   * Children are destroyed before this component. An exception from onDestroy is logged and
   * swallowed, so parents and siblings are still destroyed.
   */
  public void destroy() {
    for (TemplateComponent child : getChildrenTemplateComponents().values()) {
      child.destroy();
    }
    try {
      onDestroy();
    } catch (Exception e) {
      if (log.isWarnEnabled()) {
        log.warn("Exception while destroying template", e);
      }
    }
  }

  /**
   * Handlers run in registration order and the loop stops at the first one whose response is
   * non-null; handlers before it have already run even if they returned nothing.
   */
  private ResponseAction doNewHandleAction(String actionName) {
    Iterable<TemplateEventHandler> handlers = getTemplateActionHandlers(actionName);
    if (handlers != null && Sequence.fromIterable(handlers).isNotEmpty()) {
      for (TemplateEventHandler handler : handlers) {
        if (!(handler instanceof TemplateActionHandler)) {
          throw new IllegalArgumentException("Template event handler among action handlers for action: " + actionName);
        }
        handler.handle();
        if (((TemplateActionHandler) handler).getResponseAction() != null) {
          return ((TemplateActionHandler) handler).getResponseAction();
        }
      }
    }
    return null;
  }


  public void fillTemplateParameters(Map<String, Object> templateParameters, TBuilderContext builderContext) {
    fillLayoutParameters(templateParameters, builderContext);
  }

  /**
   * Without a controller this does nothing and the map is left unchanged.
   */
  public void fillLayoutParameters(Map<String, Object> templateParameters, TBuilderContext builderContext) {
    if (templateActionController != null) {
      templateActionController.fillParameters(templateParameters, builderContext);
      return;
    }
  }

  public boolean hasAccess(TBuilderContext builderContext) {
    return doHasAccess(builderContext);
  }

  /**
   * Access is granted whenever there is no controller; otherwise the controller decides using this
   * component's template parameters.
   */
  public boolean doHasAccess(TBuilderContext builderContext) {
    if (templateActionController != null) {
      return templateActionController.hasAccess(templateParameters, builderContext);
    }
    return true;
  }

  /**
   * Returns the live map (or an immutable empty map) and nulls the field, so
   * addChildTemplateComponent starts a new map during the render that follows.
   */
  protected Map<String, TemplateComponent> clearOldChildrenTemplateComponents() {
    Map<String, TemplateComponent> oldChildrenTemplateComponents = getChildrenTemplateComponents();
    childrenTemplateComponents = null;
    return oldChildrenTemplateComponents;
  }

  /**
   * Dependencies are kept only on the root, so every component in one tree sees the same set.
   */
  public Set<String> getJsDependencies() {
    TemplateComponent root = getRootTemplateComponent();
    return root.jsDependencies != null ? root.jsDependencies : Collections.<String>emptySet();
  }

  /**
   * The iterable is traversed twice (once to size a new set, once to add), so it must be
   * re-iterable; the size only matters on the first call, which creates the set.
   */
  public void addJsDependencies(Iterable<String> dependencies) {
    TemplateComponent root = getRootTemplateComponent();
    if (root.jsDependencies == null) {
      root.jsDependencies = new HashSet<String>(Sequence.fromIterable(dependencies).count(), 3);
    }
    for (String dep : dependencies) {
      root.jsDependencies.add(StringInterner.intern(dep));
    }
  }

  public ResponseAction getDefaultResponse() {
    return ResponseFactory.getInstance().getDefaultResponse();
  }

  public String getRefreshElementId() {
    // Returns the empty string when unset, so callers never receive null.
    return refreshElementId != null ? refreshElementId : "";
  }

  public void setRefreshElementId(String refreshElementId) {
    this.refreshElementId = StringInterner.intern(refreshElementId);
  }

  public TemplateComponent getChild(String name) {
    return childrenTemplateComponents == null ? null : childrenTemplateComponents.get(name);
  }

  /**
   * The wrapper's decision is cached in templateNotLoaded. On the first call this component is
   * popped so the wrapper sees the enclosing component as current, then pushed back in finally.
   * When the wrapper says not to render unwrapped, it renders a placeholder and true tells the
   * caller to skip the normal content. With no wrapper the flag becomes false.
   */
  protected boolean tryRenderHidden(final Map<String, Object> rootMap, final TBuilderContext builderContext, String id) {
    Boolean isNotLoadedInitially = templateNotLoaded;
    final IWrapper wrapper = this.wrapper;

    if (wrapper != null) {
      if (isNotLoadedInitially == null) {
        try {
          builderContext.popCurrentTemplateComponent();
          isNotLoadedInitially = !wrapper.shouldRenderUnWrapped(builderContext);

        } finally {
          builderContext.pushCurrentTemplateComponent(this);
          templateNotLoaded = isNotLoadedInitially;
        }
      }
      if (isNotLoadedInitially) {
        wrapper.renderTemplate(rootMap, builderContext, id);
        return true;
      }
      return false;

    } else {
      templateNotLoaded = false;
      return false;
    }
  }

  public Boolean isTemplateNotLoaded() {
    return this.templateNotLoaded;
  }

  public void setTemplateNotLoaded(Boolean value) {
    this.templateNotLoaded = value;
  }

  /**
   * The base version only recurses toward the root and returns null there, so a non-null result
   * needs an ancestor whose class overrides this method.
   */
  public TemplateComponent getNestedTemplateComponent() {
    TemplateComponent result = null;
    TemplateComponent parentTemplateComponent = getParentTemplateComponent();
    if(parentTemplateComponent != null) {
      result = parentTemplateComponent.getNestedTemplateComponent();
    }
    return result;
  }

  @Deprecated
  public void setExecutor(Object executor) {
    throw new UnsupportedOperationException("Executors are not supported. Please, regenerate your code.");
  }

  /**
   * Acts only when ExceptionHandlingUtil.handleException returns true: for transactional handling
   * it aborts the current transient session, then rethrows, wrapping checked exceptions in
   * RuntimeException. Otherwise the exception is swallowed.
   */
  protected void handleEventException(Throwable e, boolean transactional) {
    if (ExceptionHandlingUtil.handleException(e) ) {
      if (transactional) {
        TransientStoreUtil.abort(DnqUtils.getCurrentTransientSession());
      }
      if (e instanceof RuntimeException) {
        throw (RuntimeException)e;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * Restores the serialized fields, then registers handlers again, since the transient handler map
   * was not serialized.
   */
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    initEventHandlers();
  }

  /**
   * Null-safe static helpers: a null instance gives an empty map, a null child or a null widget
   * instead of throwing.
   */
  public static Map<String, TemplateComponent> getChildrenTemplateComponents(TemplateComponent instance) {
    if (instance == null) {
      return Collections.<String, TemplateComponent>emptyMap();
    }
    return instance.childrenTemplateComponents != null ? instance.childrenTemplateComponents : Collections.<String, TemplateComponent>emptyMap();
  }

  public static TemplateComponent getChildTemplateComponent(TemplateComponent instance, String name) {
    return instance == null ? null : instance.getChild(name);
  }

  public static Widget getWidget(TemplateComponent instance, String widgetName) {
    return instance == null ? null : instance.getWidget(widgetName);
  }

  /**
   * No null check, so a null instance throws NullPointerException.
   */
  protected static void buildComponentTree(TemplateComponent instance, TBuilderContext builderContext) {
    instance.buildComponentTree(builderContext);
  }

  public static void buildTemplateComponent(TemplateComponent instance, TBuilderContext builderContext) {
    instance.renderTemplate(builderContext);
  }

  public static Map<String, Object> newParamsMap() {
    // StringHashMap is the default; the system property switches to a plain hash map.
    return DO_NOT_USE_PARAMS_STRING_MAP ? new HashMap<String, Object>() : new StringHashMap<Object>();
  }

  /**
   * A registered factory takes precedence; otherwise the class named by the dependency manager is
   * loaded through the thread context class loader and built with its no-argument constructor.
   * InstantiationException is rethrown wrapping its cause, which may be null.
   */
  public static TemplateComponent create(String templateName) {
    TemplateDependencyManager manager = (TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager");
    ITemplateFactory templateFactory = manager.getTemplateFactory(templateName);
    if (templateFactory != null) {
      return templateFactory.create();
    }
    try {
      Class templateClazz = Thread.currentThread().getContextClassLoader().loadClass(manager.getTemplateClassName(templateName));
      return (TemplateComponent) templateClazz.newInstance();

    } catch (InstantiationException e) {
      throw new RuntimeException(e.getCause());

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Without a factory the class must declare a public (TemplateComponent, String, Map)
   * constructor. A constructor exception arrives as InvocationTargetException and its cause is
   * rethrown unchanged when it is a RuntimeException, otherwise wrapped.
   */
  public static TemplateComponent create(String templateName, TemplateComponent parentTemplateComponent, String refTemplateName, Map<String, Object> templateParameters) {
    TemplateDependencyManager manager = (TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager");
    ITemplateFactory templateFactory = manager.getTemplateFactory(templateName);

    if (templateFactory != null) {
      return templateFactory.create(parentTemplateComponent, refTemplateName, templateParameters);
    }

    try {
      Class templateClazz = Thread.currentThread().getContextClassLoader().loadClass(((TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager")).getTemplateClassName(templateName));
      return (TemplateComponent) templateClazz.getConstructor(TemplateComponent.class, String.class, Map.class).newInstance(parentTemplateComponent, refTemplateName, templateParameters);

    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      throw (cause instanceof RuntimeException ? (RuntimeException)cause : new RuntimeException(cause));

    } catch (InstantiationException e) {
      throw new RuntimeException(e.getCause());

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Logs the error and converts each template parameter into a QueryParameter using the
   * typeConvertManager bean, then returns a redirect to the RemovedOnRender template without
   * parameters.
   */
  static JsCommandResponse redirectToRemovedOnRender(EntityRemovedInDatabaseException e, Map<String, ?> templateParams, TemplateActionController actionController) {
    if (log.isWarnEnabled()) {
      log.warn("Exception on showing something removed.", e);
    }
    QueryParameter[] parameters = new QueryParameter[MapSequence.fromMap(templateParams).count()];
    int i = 0;
    for (IMapping<String, ?> parameter : MapSequence.fromMap(templateParams).mappingsSet()) {
      parameters[i++] = new QueryParameter(parameter.key(), parameter.value(), (TypeConvertManager)ServiceLocator.getBean("typeConvertManager"));
    }
    UrlUtil.getHtmlTemplateUri(actionController.getActionName(), "", parameters);

    // A throwaway component with no controller, parent or name, built only to carry the redirect;
    // its constructor still runs init, initTemplateParameters and onEnter.
    TemplateComponent fakeComponent = new TemplateComponent(null, null, null) {
      @Override
      protected void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext) {
      }
    };
    return HtmlTemplate.redirect(fakeComponent,
            UrlUtil.getHtmlTemplateUri("RemovedOnRender", ""));
  }

  /**
   * Null-safe equality: two nulls are equal, and a null compared with a non-null value is not.
   */
  private static boolean equal(Object a, Object b) {
    return a != null ? a.equals(b) : a == b;
  }
}
