/*
 * Lists the text content types used for responses. Each type has a primary/sub presentation string
 * built once, when the constant is created, and a file extension.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

public enum MimeType {
  TEXT_PLAIN("text", "plain", "txt"),
  TEXT_XML("text", "xml", "xml"),
  TEXT_HTML("text", "html", "html"),
  TEXT_CSS("text", "css", "css"),
  TEXT_JAVASCRIPT("text", "javascript", "js");

  private String primaryType;
  private String subType;
  private String presentation;
  private String extension;

  MimeType(String primary, String sub, String extension) {
    primaryType = primary;
    subType = sub;
    // For example, TEXT_CSS gives "text/css".
    presentation = primaryType + "/" + subType;
    this.extension = extension;
  }

  public String getPresentation() {
    return presentation;
  }

  public String getExtension() {
    return extension;
  }
}
