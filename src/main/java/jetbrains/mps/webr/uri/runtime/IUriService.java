package jetbrains.mps.webr.uri.runtime;

/**
 * Builds the URIs of classpath files and of FreeMarker resources.
 */
public interface IUriService {
  String getClasspathResourceUri(String path);

  /**
   * Builds the URI of a FreeMarker resource, which is served differently from a classpath file.
   */
  String getResourceUri(String path);
}
