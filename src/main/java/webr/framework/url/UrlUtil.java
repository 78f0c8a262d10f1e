/*
 * Builds the URLs of actions, templates and resources by prefixing the current request's context
 * path plus servlet path, so each method needs a request bound to the thread by BaseApplication.
 * Resource URLs can also be deferred: ResourceUrl keeps the path and builds the URL each time
 * getUrl is called, under whichever request is current at that moment.
 */
package webr.framework.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jetbrains.mps.webr.runtime.debug.DebugFileUtil;
import jetbrains.mps.webr.runtime.uri.QueryParameter;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import org.apache.commons.lang.StringUtils;

import webr.framework.controller.BaseApplication;

/**
 * Builds the URLs the request processors answer, under the current request's context path.
 */
public class UrlUtil {

  /**
   * Percent-decoding that throws IllegalArgumentException on a malformed escape; "+" stays "+".
   */
  public static String decode(String uri, String enc) throws UnsupportedEncodingException {
    // Replacing "+" with "%2B" first keeps a literal plus: "a+b%20c" decodes to "a+b c" instead of
    // "a b c".
    return URLDecoder.decode(uri.replace("+", "%2B"), enc);
  }

  public static String getActionUrl(String controller) {
    return BaseApplication.getFullContextPath() + "/" + controller;
  }

  public static String getDispatchActionUrl(String controller, String action) {
    String url = getActionUrl(controller);
    // A null or empty action adds nothing: controller "Greeting" with action "" gives
    // "<context>/Greeting".
    return action == null || action.length() == 0 ? url : url + "/" + action;
  }

  public static String getRootURI() {
    return BaseApplication.getFullContextPath() + "/";
  }

  public static String getHtmlTemplateUri(String template, String id, QueryParameter... parameters) {
    StringBuilder url = new StringBuilder(getDispatchActionUrl(template, id));
    // The first parameter follows "?" and later ones follow "&": a=1 followed by the encoded value
    // "x y" for b gives "?a=1&b=x+y"; a null value writes "a=".
    char separator = '?';
    for (QueryParameter parameter : parameters) {
      Object value = parameter.getValue();
      String text = value == null ? "" : value.toString();
      url.append(separator).append(parameter.getName()).append('=').append(parameter.isEncoded() ? encode(text) : text);
      separator = '&';
    }
    return url.toString();
  }

  public static String getClasspathResourceUri(String path) {
    // removeStart drops one leading "/", so no double slash follows "_classpath".
    return BaseApplication.getFullContextPath() + "/_classpath/" + StringUtils.removeStart(DebugFileUtil.getDebugFile(path), "/");
  }

  public static String getResourceUri(String path) {
    return BaseApplication.getFullContextPath() + "/_resources/" + StringUtils.removeStart(HashFileNameUtil.getHashPath(path, true), "/");
  }

  public static DeferredUrl getDeferredResourceUri(String path) {
    return new ResourceUrl(path, true);
  }

  public static DeferredUrl getDeferredClasspathResourceUri(String path) {
    return new ResourceUrl(path, false);
  }

  private static String encode(String text) {
    try {
      // UTF-8 is always supported by Java, so the checked exception is only rethrown unchecked.
      return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * A resource URL computed when asked for: "_resources" ones are FreeMarker templates that need
   * preprocessing, "_classpath" ones are served as they are.
   */
  private static class ResourceUrl implements DeferredUrl {
    private final String path;
    private final boolean needPreprocessing;

    private ResourceUrl(String path, boolean needPreprocessing) {
      this.path = path;
      this.needPreprocessing = needPreprocessing;
    }

    public String getUrl() {
      // Evaluated on each call, so the URL reflects the request bound at that moment rather than
      // at construction.
      return needPreprocessing ? getResourceUri(path) : getClasspathResourceUri(path);
    }

    public String getResourcePath() {
      return path;
    }

    public boolean isNeedPreprocessing() {
      return needPreprocessing;
    }

    public String toString() {
      return getUrl();
    }

    public boolean equals(Object o) {
      // Equality and hashCode use only the path and the flag; e.g. a path whose hash is 5, with
      // preprocessing, hashes to 11.
      return o instanceof ResourceUrl && ((ResourceUrl) o).path.equals(path) && ((ResourceUrl) o).needPreprocessing == needPreprocessing;
    }

    public int hashCode() {
      return path.hashCode() * 2 + (needPreprocessing ? 1 : 0);
    }
  }

  /**
   * A URL under the context path, built from path elements.
   */
  public static class Url {
    private final StringBuilder path = new StringBuilder();
    private boolean local;

    public void setIsLocal() {
      local = true;
    }

    public void addPathElements(String... elements) {
      for (String element : elements) {
        // Each element gets a leading "/", so "a" and "b" append "/a/b"; elements are not encoded.
        path.append('/').append(element);
      }
    }

    public String toString() {
      // Only a URL marked local gets the context path prefix.
      return (local ? BaseApplication.getFullContextPath() : "") + path;
    }
  }
}
