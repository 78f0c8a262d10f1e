/*
 * Writes script, stylesheet and RSS link markup into a TBuilderContext for the template being
 * rendered. Dependency names come from the templateDependencyManager and jsDependencyManager
 * beans, keyed by the root template's layout and template class names. Outside debug mode, the
 * initial scripts and every stylesheet go to ResourceBundleManager; otherwise each one becomes its
 * own tag. Script lists are recorded on the current template component, and later script calls
 * exclude that component's getJsDependencies.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.List;
import java.util.Set;

import jetbrains.mps.baseLanguage.tuples.runtime.MultiTuple;
import jetbrains.mps.baseLanguage.tuples.runtime.Tuples;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.JsDependencyManager;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;
import jetbrains.mps.webr.runtime.resource.ResourceBundleManager;
import jetbrains.mps.webr.runtime.util.ApplicationManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.url.DeferredUrl;
import webr.framework.url.UrlUtil;

public class LinkUtil {
  /**
   * Read only when DEFER_STRING is initialised; while it is false, DEFER_STRING is empty and
   * script tags carry no defer attribute.
   */
  private static boolean DEFER_ENABLED = false;
  public static String DEFER_ATTRIBUTE = "defer";
  public static String DEFER_VALUE = "defer";
  public static String DEFER_STRING = DEFER_ENABLED ? DEFER_ATTRIBUTE + "=\"" + DEFER_VALUE + "\"" : "";

  /**
   * Only caller that asks addSortedScriptDependencies to bundle when possible.
   */
  public static void addInitialScriptDependencies(TBuilderContext builderContext) {
    Tuples._2<String, String> pair = getLayoutAndRootTemplateNames(builderContext);
    Iterable<String> deps = ((TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager")).getSortedDependencies(pair._0(), pair._1());
    addSortedScriptDependencies(builderContext, deps, true);
  }

  /**
   * Every stylesheet, bundled or written as a tag, goes between startContentBlock("__CSS__") and
   * endContentBlock.
   */
  public static void addInitialCssDependencies(TBuilderContext builderContext) {
    builderContext.startContentBlock("__CSS__");
    Tuples._2<String, String> pair = getLayoutAndRootTemplateNames(builderContext);
    Iterable<String> deps = ((TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager")).getCssDependencies(pair._0(), pair._1());
    for (String dep : Sequence.<String>fromIterable(deps)) {
      addStylesheetLink(builderContext, UrlUtil.getDeferredResourceUri(dep));
    }

    builderContext.endContentBlock();
  }

  /**
   * Returns (layout class name, template class name). With a LayoutComponent root, these are the
   * layout's class and its nested component's class, so the nested component must already be set.
   * Otherwise the layout name is null and the template name is the root's class.
   */
  public static Tuples._2<String, String> getLayoutAndRootTemplateNames(TBuilderContext builderContext) {
    final String layoutName;
    final String templateName;

    TemplateComponent rootTemplate = builderContext.getCurrentTemplateComponent().getRootTemplateComponent();
    if (rootTemplate instanceof LayoutComponent) {
      layoutName = rootTemplate.getClass().getName();
      templateName = ((LayoutComponent) rootTemplate).getNestedTemplateComponent().getClass().getName();
    } else {
      layoutName = null;
      templateName = rootTemplate.getClass().getName();
    }
    return MultiTuple.<String,String>from(layoutName, templateName);
  }

  public static void addScriptDependencies(TBuilderContext builderContext, Iterable<String> dependencyNames) {
    final TemplateComponent template = builderContext.getCurrentTemplateComponent();
    // Writes nothing when no template is current or the context skips script includes.
    if (template == null || builderContext.isSkipScriptIncludes()) {
      return;
    }

    Set<String> exceptJsRoots = template.getJsDependencies();

    Iterable<String> sortedDependencies = ((JsDependencyManager) ServiceLocator.getBean("jsDependencyManager")).sortDependencies(dependencyNames, exceptJsRoots);
    addSortedScriptDependencies(builderContext, sortedDependencies, false);
  }

  public static void addDynamicTemplateScriptDependencies(TBuilderContext builderContext, String templateName) {
    final TemplateComponent template = builderContext.getCurrentTemplateComponent();
    // Because || short-circuits, addDynamicallyIncludedTemplate is called only after the first two
    // checks pass, and a false result also ends the method.
    if (template == null || builderContext.isSkipScriptIncludes() || !builderContext.addDynamicallyIncludedTemplate(templateName)) {
      return;
    }

    Tuples._2<String, String> pair = getLayoutAndRootTemplateNames(builderContext);
    Iterable<String> exceptJsRoots = template.getJsDependencies();

    // Dynamic dependencies of templateName's class within the current layout and root template,
    // minus names the current template already recorded.
    List<String> dependencyNames = Sequence.fromIterable(((TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager")).getDynamicDependencies(pair._0(), pair._1(), ((TemplateDependencyManager) ServiceLocator.getBean("templateDependencyManager")).getTemplateClassName(templateName))).subtract(Sequence.fromIterable(exceptJsRoots)).toListSequence();

    addSortedScriptDependencies(builderContext, dependencyNames, false);
  }

  /**
   * Records the names on the current template before writing. It then either bundles them inside
   * the __JAVASCRIPT__ block or writes one script tag per URL, with the URL HTML-escaped. Returns
   * whether bundling was used.
   */
  private static boolean addSortedScriptDependencies(TBuilderContext builderContext, Iterable<String> sortedDependencies, boolean bundleIfPossible) {
    final boolean bundled;
    builderContext.getCurrentTemplateComponent().addJsDependencies(sortedDependencies);
    if (bundleIfPossible && useResourceBundle()) {
      Iterable<UrlGetter> resourcePaths = ((JsDependencyManager) ServiceLocator.getBean("jsDependencyManager")).toUrlGetters(sortedDependencies);

      builderContext.startContentBlock("__JAVASCRIPT__");
      for (UrlGetter resourcePath : Sequence.<UrlGetter>fromIterable(resourcePaths)) {
        ResourceBundleManager.getInstance().addJavascriptResource(resourcePath, builderContext);
      }
      builderContext.endContentBlock();
      bundled = true;
    } else {
      Iterable<String> urls = ((JsDependencyManager) ServiceLocator.getBean("jsDependencyManager")).toUrls(sortedDependencies);
      for (String url : Sequence.fromIterable(urls)) {
        builderContext.appendIndent();
        builderContext.append("<script type=\"text/javascript\" src=\"");
        builderContext.append(HtmlStringUtil.html(url));
        builderContext.append("\"");
        builderContext.append(DEFER_STRING);
        builderContext.append("></script>");
        builderContext.appendNewLine();
      }
      bundled = false;
    }
    return bundled;
  }

  /**
   * In debug mode, writes a link tag with the HTML-escaped deferred.getUrl(); otherwise hands the
   * resource to the bundle.
   */
  public static void addStylesheetLink(TBuilderContext builderContext, DeferredUrl deferred) {
    if (useResourceBundle()) {
      ResourceBundleManager.getInstance().addCSSResource(deferred, builderContext);
    } else {
      builderContext.appendIndent();
      builderContext.append("<link type=\"text/css\" media=\"all\" rel=\"stylesheet\" href=\"");
      builderContext.append(HtmlStringUtil.html(deferred.getUrl()));
      builderContext.append("\"/>");
      builderContext.appendNewLine();
    }
  }

  public static void addRssLink(TBuilderContext builderContext, String url) {
    addRssLink(builderContext, url, null);
  }

  /**
   * Writes the title attribute only for a non-null, non-empty title; both title and url are
   * HTML-escaped.
   */
  public static void addRssLink(TBuilderContext builderContext, String url, String title) {
    builderContext.appendIndent();
    builderContext.append("<link rel=\"alternate\" type=\"application/rss+xml\"");
    if (title != null && title.length() > 0) {
      builderContext.append(" title=\"");
      builderContext.append(HtmlStringUtil.html(title));
      builderContext.append("\"");
    }
    builderContext.append(" href=\"");
    builderContext.append(HtmlStringUtil.html(url));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
  }

  /**
   * Bundling is on exactly when the application is not in debug mode; InlineClassIdMap checks it
   * too.
   */
  public static boolean useResourceBundle() {
    return !(ApplicationManager.isDebugMode());
  }

  public static void insertLinkToBundle(String mimeType) {
    if (useResourceBundle()) {
      ResourceBundleManager.getInstance().flushLink(mimeType);
    }
  }
}
