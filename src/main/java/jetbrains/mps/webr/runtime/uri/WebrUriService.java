/*
 * Implements IUriService by passing classpath and plain resource paths to the matching UrlUtil
 * methods unchanged.
 */
package jetbrains.mps.webr.runtime.uri;

import jetbrains.mps.webr.uri.runtime.IUriService;

import webr.framework.url.UrlUtil;

public class WebrUriService implements IUriService {
  public String getClasspathResourceUri(String path) {
    return UrlUtil.getClasspathResourceUri(path);
  }

  public String getResourceUri(String path) {
    return UrlUtil.getResourceUri(path);
  }
}
