/*
 * Resolves JavaScript modules to an ordered load list and then to URLs. sortDependencies walks
 * each root depth-first and adds a module only after all of its dependencies, so the insertion
 * order of the LinkedHashSet is a valid load order. toUrls and toUrlGetters then map each module
 * through its classpath path. Both maps are replaced whole by their setters.
 */
package jetbrains.mps.webr.javascript.runtime.jsDependencies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import webr.framework.url.UrlUtil;

/**
 * Knows the JavaScript modules: the classpath file of each and the modules it depends on.
 */
public class JsDependencyManager {
  private Map<String, String> modulePaths = new HashMap<String, String>();
  private Map<String, List<String>> moduleDependencies = new HashMap<String, List<String>>();

  public void setModulePaths(Map<String, String> modulePaths) {
    this.modulePaths = modulePaths;
  }

  public void setModuleDependencies(Map<String, List<String>> moduleDependencies) {
    this.moduleDependencies = moduleDependencies;
  }

  /**
   * The roots and every module they depend on, each after its dependencies, less the excepted
   * ones.
   */
  public Set<String> sortDependencies(Iterable<String> roots, Set<String> except) {
    Set<String> sorted = new LinkedHashSet<String>();
    for (String root : roots) {
      addSorted(root, sorted);
    }
    if (except != null) {
      // Excepted modules are removed only after sorting, so their own dependencies stay in the
      // result unless they are excepted too.
      sorted.removeAll(except);
    }
    return sorted;
  }

  private void addSorted(String module, Set<String> sorted) {
    // A module already placed is skipped, so shared dependencies appear once; e.g. if A needs B
    // and C, and B needs C, roots [A] give C, B, A.
    if (sorted.contains(module)) {
      return;
    }
    // An unknown module throws even when it is listed in except.
    if (!modulePaths.containsKey(module)) {
      throw new IllegalArgumentException("Unknown JavaScript module: " + module);
    }
    List<String> dependencies = moduleDependencies.get(module);
    // A module with no entry in the dependency map is treated as having no dependencies.
    for (String dependency : dependencies == null ? Collections.<String>emptyList() : dependencies) {
      addSorted(dependency, sorted);
    }
    sorted.add(module);
  }

  public Iterable<String> toUrls(Iterable<String> modules) {
    List<String> urls = new ArrayList<String>();
    for (String module : modules) {
      urls.add(UrlUtil.getClasspathResourceUri(modulePaths.get(module)));
    }
    return urls;
  }

  public Iterable<UrlGetter> toUrlGetters(Iterable<String> modules) {
    List<UrlGetter> getters = new ArrayList<UrlGetter>();
    for (String module : modules) {
      // Each getter builds its URL later, when getUrl is called, as a classpath URL with
      // needPreprocessing false.
      getters.add(UrlUtil.getDeferredClasspathResourceUri(modulePaths.get(module)));
    }
    return getters;
  }
}
