/*
 * Singleton that tracks resource bundles in two layers. Per request, a thread-local map from MIME
 * type to ResourceBundleId collects resources as the page is built; a servlet listener discards it
 * at the start and end of each request. Across threads, idToBundle and pathToBundle cache built
 * bundles under the idToBundle monitor; a bundle is built when its id is first flushed and later
 * found by its hashed path. ResourceBundleId.flushLink calls back into getResourceBundle and
 * removeThreadLocalResourceBundleId.
 */
package jetbrains.mps.webr.runtime.resource;

import eu.medsea.mimeutil.MimeUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;
import jetbrains.mps.webr.runtime.requestProcessor.MimeType;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ServletListenerAdapter;
import webr.framework.textBuilder.TBuilderContext;

public class ResourceBundleManager {
  private static ResourceBundleManager instance = new ResourceBundleManager();

  private Map<ResourceBundleId, ResourceBundle> idToBundle = new HashMap<ResourceBundleId, ResourceBundle>();
  private Map<String, ResourceBundle> pathToBundle = new HashMap<String, ResourceBundle>();
  /**
   * Holds at most one id per MIME type for the current thread.
   */
  private ThreadLocal<Map<String, ResourceBundleId>> resourceBundleIds = new ThreadLocal<Map<String, ResourceBundleId>>();

  private ResourceBundleManager() {
    BaseApplication.addListener(new ServletListenerAdapter() {
      @Override
      public void startRequestProcessing(HttpServletRequest request, HttpServletResponse response, GenericServlet servlet) {
        // Cleared at both ends so a pooled thread never carries ids from an earlier request.
        resourceBundleIds.remove();
      }

      @Override
      public void finishRequestProcessing() {
        resourceBundleIds.remove();
      }
    });
  }

  public void clear() {
    // idToBundle is the lock for both maps, so clear empties them in place and keeps that lock.
    synchronized (this.idToBundle) {
      this.idToBundle.clear();
      this.pathToBundle.clear();
    }
  }

  public ResourceBundleId insertResourceBundle(String mimeType, TBuilderContext builderContext) {
    return createResourceBundleId(mimeType, builderContext);
  }

  public void addJavascriptResource(UrlGetter getter, TBuilderContext builderContext) {
    addResource(getter, builderContext, MimeType.TEXT_JAVASCRIPT.getPresentation());
  }

  public void addCSSResource(UrlGetter getter, TBuilderContext builderContext) {
    addResource(getter, builderContext, MimeType.TEXT_CSS.getPresentation());
  }

  public void addResource(UrlGetter resourcePath, TBuilderContext builderContext) {
    // The guessed type must contain "javascript" or "css", or creating the id throws in
    // ResourceDescriptor.fromMimeType.
    addResource(resourcePath, builderContext, MimeUtil.getMostSpecificMimeType(MimeUtil.getMimeTypes(resourcePath.getResourcePath())).toString());
  }

  private void addResource(UrlGetter resourcePath, TBuilderContext builderContext, String mimeType) {
    // The first resource of a MIME type in a request creates the id and pins its output position
    // from builderContext; later ones only add paths.
    ResourceBundleId rb = getResourceBundleId(mimeType);
    if (rb == null) {
      rb = insertResourceBundle(mimeType, builderContext);
    }
    rb.add(resourcePath);
  }

  ResourceBundle getResourceBundle(ResourceBundleId id) {
    synchronized (this.idToBundle) {
      // Hashing the id here freezes its key, so no further paths can be added to it.
      ResourceBundle r = idToBundle.get(id);
      if (r == null) {
        r = new ResourceBundle(id);
        this.idToBundle.put(id, r);
        // Building the bundle loads every resource and computes the content hash that forms its
        // path.
        this.pathToBundle.put(r.getPath(), r);
      } else if (needUpdate()) {
        // The old path is read before update, because update clears the cached path and the next
        // getPath yields the new hash.
        String oldPath = r.getPath();
        if (r.update()) {
          this.pathToBundle.remove(oldPath);
          this.pathToBundle.put(r.getPath(), r);
        }
      }
      return r;
    }
  }

  private boolean needUpdate() {
    return false;
  }

  public ResourceBundle getResourceBundle(String path) {
    synchronized (this.idToBundle) {
      return pathToBundle.get(path);
    }
  }

  public void putResourceBundle(ResourceBundle r) {
    synchronized (this.idToBundle) {
      // Registers only by path, so the bundle can be served but is not found by id.
      this.pathToBundle.put(r.getPath(), r);
    }
  }

  public ResourceBundleId getJavascriptBundle() {
    return getResourceBundleId(MimeType.TEXT_JAVASCRIPT.getPresentation());
  }

  public ResourceBundleId getCSSBundle() {
    return getResourceBundleId(MimeType.TEXT_CSS.getPresentation());
  }

  public void flushLink(String mimeType) {
    ResourceBundleId rb = getResourceBundleId(mimeType);
    if (rb != null) {
      rb.flushLink();
    }
  }

  public ResourceBundleId getResourceBundleId(String mimeType) {
    // Null when no resource was added on this thread since the last reset.
    Map<String, ResourceBundleId> ids = resourceBundleIds.get();
    if (ids == null) {
      return null;
    }
    return ids.get(mimeType);
  }

  private ResourceBundleId createResourceBundleId(String mimeType, TBuilderContext builderContext) {
    Map<String, ResourceBundleId> ids = resourceBundleIds.get();
    if (ids == null) {
      ids = new HashMap<String, ResourceBundleId>();
      resourceBundleIds.set(ids);
    }
    ResourceBundleId r = ids.get(mimeType);
    if (r == null) {
      // The locale is null when no "localizer" bean exists.
      r = new ResourceBundleId(mimeType, localeOf((Localizer) ServiceLocator.getOptionalBean("localizer")), builderContext);
      ids.put(mimeType, r);
    }
    return r;

  }

  void removeThreadLocalResourceBundleId(ResourceBundleId id) {
    Map<String, ResourceBundleId> ids = resourceBundleIds.get();
    if (ids != null) {
      ids.remove(id.getMimeType());
      if (ids.isEmpty()) {
        // Dropping the empty map lets the next add start a fresh one.
        resourceBundleIds.remove();
      }
    }
  }

  public static ResourceBundleManager getInstance() {
    return instance;
  }

  private static Locale localeOf(Localizer localizer) {
    if (null != localizer) {
      return localizer.getLocale();
    }
    return null;
  }
}
