package jetbrains.mps.webr.runtime.templateComponent;

/**
 * Thrown to send the client to another URL instead of the response being built.
 */
public class RedirectException extends RuntimeException {
  private final String url;

  public RedirectException(String url) {
    // getUrl returns the bare target. The message carries it only for logs.
    super("Redirect to " + url);
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
