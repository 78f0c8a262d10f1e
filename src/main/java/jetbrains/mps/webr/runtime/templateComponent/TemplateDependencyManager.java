/*
 * Indexes template dependency descriptors by class name and keeps two-way maps between template
 * names and class names. It answers JavaScript and CSS dependency queries by walking each
 * template's inner templates depth-first. Results are cached per root template, or per root and
 * dynamic template pair, in maps guarded by their own locks. Template factories are created lazily
 * by reflection and kept in a concurrent map. setTemplateDependencies must run before any lookup,
 * and it does not clear the dependency caches.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jetbrains.mps.internal.collections.runtime.IVisitor;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.SetSequence;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.InnerTemplate;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.JsDependencyManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.jetbrains.annotations.Nullable;

public class TemplateDependencyManager {
  /**
   * Descriptors keyed by template class name; the collect methods and getTemplateJsDependency look
   * names up here.
   */
  private Map<String, TemplateDependency> templateDependencies;
  private Map<String, String> templateNameToClass;
  private Map<String, ITemplateFactory> templateNameToFactory;
  private Map<String, String> templateClassToName;

  private Map<String, Set<String>> cachedTemplateJsDependencies = MapSequence.fromMap(new HashMap<String, Set<String>>());
  private Map<String, Set<String>> cachedCssDependencies = MapSequence.fromMap(new HashMap<String, Set<String>>());
  private Map<String, Set<String>> cachedDynamicTemplateJsDependencies = MapSequence.fromMap(new HashMap<String, Set<String>>());

  /**
   * Replaces all index maps, including the factory cache. When two descriptors share a name or
   * class name, the one later in the list overwrites the earlier entry.
   */
  public void setTemplateDependencies(List<TemplateDependency> templateDependencies) {
    this.templateDependencies = MapSequence.fromMap(new HashMap<String, TemplateDependency>());
    this.templateNameToClass = MapSequence.fromMap(new HashMap<String, String>());
    this.templateClassToName = MapSequence.fromMap(new HashMap<String, String>());
    this.templateNameToFactory = new ConcurrentHashMap<String, ITemplateFactory>();

    ListSequence.fromList(templateDependencies).visitAll(new IVisitor<TemplateDependency>() {
      public void visit(TemplateDependency it) {
        MapSequence.fromMap(TemplateDependencyManager.this.templateDependencies).put(it.getClassName(), it);
        MapSequence.fromMap(TemplateDependencyManager.this.templateNameToClass).put(it.getName(), it.getClassName());
        MapSequence.fromMap(TemplateDependencyManager.this.templateClassToName).put(it.getClassName(), it.getName());
      }
    });
  }

  public TemplateDependency getTemplateJsDependency(String templateClassName) {
    return MapSequence.fromMap(this.templateDependencies).get(templateClassName);
  }

  public String getTemplateClassName(String templateName) {
    return MapSequence.fromMap(this.templateNameToClass).get(templateName);
  }

  /**
   * Checks the concurrent map without locking first. On a miss it resolves name to class to
   * descriptor under the instance lock, then loads the factory class through the context class
   * loader and instantiates it with its no-argument constructor. Returns null when the
   * descriptor's factory class name is null or empty, and wraps any loading or instantiation
   * failure in a RuntimeException.
   */
  @Nullable()
  public ITemplateFactory getTemplateFactory(String templateName) {
    ITemplateFactory factory = this.templateNameToFactory.get(templateName);
    if (factory == null) {
      synchronized (this) {
        String templateClass = MapSequence.fromMap(this.templateNameToClass).get(templateName);
        String factoryClassName = MapSequence.fromMap(this.templateDependencies).get(templateClass).getFactoryClassName();
        if (factoryClassName != null && factoryClassName.length() > 0) {
          try {
            Class templateFactoryClazz = Thread.currentThread().getContextClassLoader().loadClass(factoryClassName);
            factory = (ITemplateFactory) templateFactoryClazz.newInstance();
            this.templateNameToFactory.put(templateName, factory);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return factory;
  }

  public String getTemplateName(String templateClassName) {
    return MapSequence.fromMap(this.templateClassToName).get(templateClassName);
  }

  public String getTemplateName(TemplateComponent templateComponent) {
    return MapSequence.fromMap(this.templateClassToName).get(templateComponent.getClass().getName());
  }

  /**
   * The cache key is the root template name alone, so the layout passed on the first call for a
   * root fixes the cached set. The insertion-ordered set lists the layout's stylesheets before the
   * root's, and keeps each duplicate at its first position.
   */
  public Iterable<String> getCssDependencies(String layoutName, String rootTemplateName) {
    Set<String> css;
    synchronized (cachedCssDependencies) {
      css = MapSequence.fromMap(cachedCssDependencies).get(rootTemplateName);

      if (css == null) {
        css = SetSequence.fromSet(new LinkedHashSet<String>());
        Set<String> visitedTemplates = SetSequence.fromSet(new HashSet<String>());

        // One visited set is shared by both walks, so a template reachable from both the layout
        // and the root is collected only once.
        collectTemplateCssDependencies(layoutName, visitedTemplates, css);
        collectTemplateCssDependencies(rootTemplateName, visitedTemplates, css);

        MapSequence.fromMap(cachedCssDependencies).put(rootTemplateName, css);
      }
    }
    return css;
  }

  /**
   * Collects script roots into an unordered set, then has the jsDependencyManager bean sort them
   * with no exclusions. The sorted set is cached and the same instance is returned to every caller
   * for that root.
   */
  public Set<String> getSortedDependencies(String layoutName, String rootTemplateName) {
    Set<String> jsRoots;

    synchronized (cachedTemplateJsDependencies) {
      jsRoots = MapSequence.fromMap(cachedTemplateJsDependencies).get(rootTemplateName);
      if (jsRoots == null) {
        jsRoots = new jetbrains.exodus.core.dataStructures.hash.HashSet<String>();
        Set<String> visitedTemplates = new jetbrains.exodus.core.dataStructures.hash.HashSet<String>();

        collectTemplateDependencies(layoutName, visitedTemplates, jsRoots);
        collectTemplateDependencies(rootTemplateName, visitedTemplates, jsRoots);

        jsRoots = ((JsDependencyManager) ServiceLocator.getBean("jsDependencyManager")).sortDependencies(jsRoots, null);

        MapSequence.fromMap(cachedTemplateJsDependencies).put(rootTemplateName, jsRoots);
      }
    }
    return jsRoots;
  }

  /**
   * The cache key is the root name concatenated with the dynamic template name. The page's own
   * sorted set is computed first and passed as exclusions, so scripts the page already loads are
   * left out of the dynamic set.
   */
  public Iterable<String> getDynamicDependencies(String layoutName, String rootTemplateName, String dynamicTemplateName) {
    Set<String> jsRoots;

    synchronized (cachedDynamicTemplateJsDependencies) {
      jsRoots = MapSequence.fromMap(cachedDynamicTemplateJsDependencies).get(rootTemplateName + dynamicTemplateName);
      if (jsRoots == null) {
        jsRoots = SetSequence.fromSet(new HashSet<String>());

        // This call takes the cachedTemplateJsDependencies lock while the dynamic-cache lock is
        // held, so these two locks are always taken in that order.
        Set<String> exceptDependencies = getSortedDependencies(layoutName, rootTemplateName);

        Set<String> visitedTemplates = SetSequence.fromSet(new HashSet<String>());

        collectTemplateDependencies(dynamicTemplateName, visitedTemplates, jsRoots);
        jsRoots = ((JsDependencyManager) ServiceLocator.getBean("jsDependencyManager")).sortDependencies(jsRoots, exceptDependencies);

        MapSequence.fromMap(cachedDynamicTemplateJsDependencies).put(rootTemplateName + dynamicTemplateName, jsRoots);
      }
    }
    return jsRoots;
  }

  /**
   * Null, empty and already-visited names are skipped, which ends recursion on cyclic inner
   * templates. Names without a descriptor contribute nothing, and inner templates are followed by
   * their class names.
   */
  private void collectTemplateCssDependencies(String dependencyName, Set<String> visitedTemplates, Set<String> css) {
    if (dependencyName != null && dependencyName.length() > 0 && !(SetSequence.fromSet(visitedTemplates).contains(dependencyName))) {
      SetSequence.fromSet(visitedTemplates).addElement(dependencyName);
      TemplateDependency dependency = MapSequence.fromMap(this.templateDependencies).get(dependencyName);
      if (dependency != null) {
        SetSequence.fromSet(css).addSequence(ListSequence.fromList(dependency.getCssDependencies()));
        for (InnerTemplate innerTemplate : ListSequence.fromList(dependency.getInnerTemplates())) {
          collectTemplateCssDependencies(innerTemplate.getClassName(), visitedTemplates, css);
        }
      }
    }
  }

  /**
   * Same depth-first walk as the CSS version, but it gathers each descriptor's script dependencies
   * instead of its stylesheets.
   */
  private void collectTemplateDependencies(String dependencyName, Set<String> visitedTemplates, Set<String> jsRoots) {
    if (dependencyName != null && dependencyName.length() > 0 && !(SetSequence.fromSet(visitedTemplates).contains(dependencyName))) {
      SetSequence.fromSet(visitedTemplates).addElement(dependencyName);
      TemplateDependency dependency = MapSequence.fromMap(this.templateDependencies).get(dependencyName);
      if (dependency != null) {
        SetSequence.fromSet(jsRoots).addSequence(ListSequence.fromList(dependency.getDependencies()));
        for (InnerTemplate innerTemplate : ListSequence.fromList(dependency.getInnerTemplates())) {
          collectTemplateDependencies(innerTemplate.getClassName(), visitedTemplates, jsRoots);
        }
      }
    }
  }
}
