/*
 * FreeMarker directive that renders its body to a string, rewrites each CSS url(...) reference in
 * it and writes the result to the template output. Relative references are resolved against the
 * directory of the path parameter and prefixed with the full context path and _classpath. Absolute
 * paths and URLs with a scheme pass through unchanged. Every match is written back as url('...')
 * with single quotes.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webr.framework.controller.BaseApplication;

public class PreprocessCssUrlsDirective implements TemplateDirectiveModel {

  // url(anything but a closing parenthesis)
  public static Pattern CSS_URL = Pattern.compile("url\\s*\\(\\s*([^)]*)\\s*\\)");

  public void execute(Environment env,
                      Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
    throws TemplateException, IOException {
    // The path parameter is required: without it, get returns null and toString throws.
    String path = params.get("path").toString();
    StringWriter sw = new StringWriter();
    // The body is rendered into a buffer first so the whole CSS text can be scanned before
    // anything is written.
    body.render(sw);
    env.getOut().write(preprocessCssUrls(sw.toString(), path));
  }

  private String preprocessCssUrls(String input, String path) throws IOException {
    StringBuilder res = new StringBuilder();

    Matcher m = CSS_URL.matcher(input);

    int prev = 0;
    while (m.find()) {
      res.append(input.substring(prev, m.start()));
      // Example: with path /css/site.css, url(img/a.png) becomes url('<full context
      // path>/_classpath/css/img/a.png').
      res.append("url('").append(getAbsoluteUrl(m.group(1), path)).append("')");
      prev = m.end();
    }
    // Copies the text after the last match, or the whole input when nothing matched.
    res.append(input.substring(prev));

    return res.toString();
  }

  private String getAbsoluteUrl(String cssUrl, String path) {
    cssUrl = cssUrl.trim();
    if (cssUrl.startsWith("\'") || cssUrl.startsWith("\"")) {
      // Strips one character from each end, assuming the value ends with its closing quote.
      cssUrl = cssUrl.substring(1, cssUrl.length() - 1).trim();
    }
    // Absolute paths and URLs with a scheme (http:, data:) are kept as they are.
    if (cssUrl.startsWith("/") || cssUrl.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
      return cssUrl;
    }

    return BaseApplication.getFullContextPath() + "/" + "_classpath" + getResourceDirectory(path) + "/" + cssUrl;
  }

  public String getResourceDirectory(String path) {
    // Keeps everything before the last slash, so /css/site.css gives /css; a path without a slash
    // makes lastIndexOf return -1 and substring throw.
    return path.substring(0, path.lastIndexOf("/"));
  }
}
