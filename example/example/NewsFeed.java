/*
 * Builds the RSS 2.0 document of the feed "news" by writing XML text straight into the builder
 * context. Each createAction call returns an action whose template is a new NewsTemplate. Links
 * are absolute and derived from the current request, so they follow the host and port the client
 * used.
 */
package example;

import javax.servlet.http.HttpServletRequest;

import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.RssTemplateFactory;

import org.apache.commons.lang.StringEscapeUtils;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

/**
 * The feed /_rss/news: two items linking to the example's REST calls on the requested host.
 */
public class NewsFeed extends RssTemplateFactory {

  public NewsFeed() {
    super("news");
  }

  public ActionController createAction(String actionName, String windowId) {
    return new RSSAction(actionName, windowId) {
      public RssTemplate createRssTemplate() {
        return new NewsTemplate();
      }
    };
  }

  private static class NewsTemplate extends RssTemplate {
    public void renderChanel(TBuilderContext context) {
      HttpServletRequest request = BaseApplication.getRequest();
      String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + BaseApplication.getFullContextPath();
      context.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
      context.append("<title>webr example news</title><link>" + xml(base + "/") + "</link>");
      context.append("<description>News of " + xml(request.getServerName()) + "</description>");
      item(context, "Echo", base + "/rest/echo/hello");
      item(context, "Upload", base + "/rest/upload");
      context.append("</channel></rss>\n");
    }

    private static void item(TBuilderContext context, String title, String link) {
      context.append("<item><title>" + xml(title) + "</title><link>" + xml(link) + "</link></item>");
    }

    private static String xml(String text) {
      // Escapes markup characters, e.g. "a&b" becomes "a&amp;b", so titles and links cannot break
      // the XML.
      return StringEscapeUtils.escapeXml(text);
    }
  }
}
