package jetbrains.mps.webr.javascript.runtime.jsDependencies;

/**
 * A resource URL and the classpath path it is computed from.
 */
public interface UrlGetter {
  String getUrl();

  String getResourcePath();

  /**
   * True for resource paths served after preprocessing.
   */
  boolean isNeedPreprocessing();
}
