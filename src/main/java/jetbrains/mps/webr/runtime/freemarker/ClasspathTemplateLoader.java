/*
 * Loads FreeMarker templates from the class loader given at construction: each template name is
 * looked up as a resource of that loader, which yields null when no such resource exists.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.cache.URLTemplateLoader;

import java.net.URL;

public class ClasspathTemplateLoader extends URLTemplateLoader {
  private ClassLoader myClassLoader = null;

  public ClasspathTemplateLoader(ClassLoader classLoader) {
    myClassLoader = classLoader;
  }

  protected URL getURL(String name) {
    return myClassLoader.getResource(name);
  }
}
