/*
 * Action factory bound to a root template name, with an allowAnonymous flag that starts false and
 * is changed only through setAllowAnonymous.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public abstract class RootTemplateController extends ActionFactory {
  private String templateName;
  private boolean allowAnonymous;

  protected RootTemplateController(String templateName) {
    // Passes null to ActionFactory, as RssTemplateFactory does.
    super(null);
    this.templateName = templateName;
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setAllowAnonymous(boolean allowAnonymous) {
    this.allowAnonymous = allowAnonymous;
  }

  public boolean getAllowAnonymous() {
    return allowAnonymous;
  }
}
