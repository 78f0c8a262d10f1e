/*
 * Identifies a bundle by locale and the ordered set of resource paths collected for one MIME type
 * while a page is rendered, and remembers the output content where the bundle's link tag must go.
 * Paths are added during rendering; the first hashCode or equals call freezes the key string,
 * after which add throws. flushLink asks the manager for the matching bundle, writes the tag with
 * its hashed URL into the remembered content, and drops this id from the thread's map.
 */
package jetbrains.mps.webr.runtime.resource;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.textBuilder.WebrContent;
import webr.framework.url.UrlUtil;

public class ResourceBundleId {
  private Set<UrlGetter> resourcePaths = new LinkedHashSet<UrlGetter>();
  private StringBuilder resourcePathsStringBuilder = new StringBuilder();
  private String resourcePathString = null;
  private String mimeType = null;
  private Locale locale;
  private WebrContent bundleContent;
  private ResourceDescriptor rd;

  public ResourceBundleId(String mimetype, Locale locale, TBuilderContext builderContext) {
    this.mimeType = mimetype;
    this.locale = locale;
    // The key begins with the locale, so the same files under another locale form a different
    // bundle; a null locale appends "null".
    this.resourcePathsStringBuilder.append(this.locale);
    rd = ResourceDescriptor.fromMimeType(mimeType);
    rememberResourceBundleContent(builderContext);
  }
  
  public void rememberResourceBundleContent(TBuilderContext builderContext){
    bundleContent = builderContext.getCurrentWebrContent();
  }

  public String getMimeType() {
    return mimeType;
  }

  public Locale getLocale() {
    return this.locale;
  }

  ResourceDescriptor getResourceDescriptor() {
    return rd;
  }

  public void flushLink() {
    ResourceBundle b = ResourceBundleManager.getInstance().getResourceBundle(this);
    insertResourceBundlePath(b.getPath());
    ResourceBundleManager.getInstance().removeThreadLocalResourceBundleId(this);
  }

  private void insertResourceBundlePath(String bundlePath) {
    // Writes into the content captured at construction or by the last
    // rememberResourceBundleContent call, not into whatever is current now.
    bundleContent.getBuffer().appendIndent();
    bundleContent.getBuffer().append(rd.startHtml);
    bundleContent.getBuffer().append(HtmlStringUtil.html(getResourceBundleURL(bundlePath)));
    bundleContent.getBuffer().append(rd.endHtml);
    bundleContent.getBuffer().appendNewLine();
  }

  private String getResourceBundleURL(String bundlePath) {
    UrlUtil.Url u = new UrlUtil.Url();
    u.setIsLocal();
    // For bundle path "bundledCss-abc.css" the URL ends in "_resourceBundle/bundledCss-abc.css".
    u.addPathElements("_resourceBundle", bundlePath);
    return u.toString();
  }

  public void add(UrlGetter resourcePath) {
    if (this.resourcePathString != null) {
      throw new IllegalStateException("Can't add resource path after hashCode or equals method call.");
    }
    // Duplicates are ignored, so including the same file twice leaves the key unchanged.
    if (this.resourcePaths.add(resourcePath)) {
      this.resourcePathsStringBuilder.append(resourcePath.getResourcePath());
    }
  }

  public Set<UrlGetter> getResourcePaths() {
    return this.resourcePaths;
  }

  /**
   * The cached string is the key for hashCode and equals; once built it never changes.
   */
  private String getResourcePathString() {
    if (this.resourcePathString == null) {
      this.resourcePathString = this.resourcePathsStringBuilder.toString();
    }
    return this.resourcePathString;
  }

  @Override
  public int hashCode() {
    return getResourcePathString().hashCode();
  }

  @Override
  public boolean equals(Object o) {
    ResourceBundleId that = cast(o, ResourceBundleId.class);
    if (that == null) return false;
    // Keys are plain concatenations: locale "en" with "a.js" and "b.js" gives "ena.jsb.js". The
    // MIME type is not part of the key.
    return getResourcePathString().equals(that.getResourcePathString());
  }

  private static <T > T cast(Object o, Class<T> type) {
    return type.isInstance(o) ? (T) o : null;
  }
}
