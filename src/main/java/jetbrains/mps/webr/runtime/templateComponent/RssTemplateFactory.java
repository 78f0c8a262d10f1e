/*
 * Base for factories that serve RSS feeds under a template name. Their RSSAction subclasses build
 * an RssTemplate and hand it to ResponseFactory as an XML render response with an empty root map.
 * RssTemplate renders by pushing a placeholder template component, checking hasAccess, calling
 * renderChanel and popping the component.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;

import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.textBuilder.TextBuilder;

public abstract class RssTemplateFactory extends ActionFactory {
  private String myTemplateName;

  public RssTemplateFactory(String templateName) {
    super(null);
    setTemplateName(templateName);
  }

  public abstract ActionController createAction(String actionName, String windowId);

  public String getTemplateName() {
    return myTemplateName;
  }

  private void setTemplateName(String value) {
    myTemplateName = value;
  }

  public abstract class RSSAction extends SimpleActionController {
    public RSSAction(String actionName, String windowId) {
      // As an inner class, each action is tied to its enclosing factory, which it passes on as its
      // ActionFactory.
      super(actionName, windowId, RssTemplateFactory.this);
    }

    protected ResponseAction processSimpleAction() {
      RssTemplate rssTemplate = createRssTemplate();
      // Starts empty; RssTemplate hands it to the placeholder component as its template
      // parameters.
      Map<String, Object> rootMap = MapSequence.fromMap(new HashMap<String, Object>());
      return ResponseFactory.getInstance().getXmlRenderResponseAction(rssTemplate, rootMap);
    }

    public boolean requiresBasicAuth() {
      return false;
    }

    protected String getBasicAuthRealm() {
      return "webr";
    }

    void init() {
    }

    public abstract RssTemplate createRssTemplate();
  }

  public abstract static class RssTemplate extends TextBuilder {
    protected void doGenerateText(Map<String, Object> rootMap, TBuilderContext builderContext) {
      // The placeholder gives code such as LinkUtil a current template component while the channel
      // renders; it cannot render itself, so renderTemplate throws.
      builderContext.pushCurrentTemplateComponent(new TemplateComponent(null, null, null, rootMap) {
        protected void renderTemplate(Map<String, Object> templateParameters, TBuilderContext builderContext) {
          throw new UnsupportedOperationException();
        }
      });
      // If hasAccess is overridden to return false, SecurityException is thrown before
      // renderChanel runs.
      if (!(hasAccess(builderContext))) {
        throw new SecurityException();
      }
      renderChanel(builderContext);
      builderContext.popCurrentTemplateComponent();
    }

    public boolean hasAccess(TBuilderContext builderContext) {
      return true;
    }

    public abstract void renderChanel(TBuilderContext builderContext);
  }
}
