/*
 * Renders a FreeMarker template named by a resource path as the HTTP response. The constructor
 * resolves the path through HashFileNameUtil once. doAction loads the template from the central
 * manager's FreeMarker configuration, sets the content type, UTF-8 encoding and cache headers, and
 * then processes the template. It processes against one shared root map, built when the class
 * loads, which holds the listed FreemarkerMethod objects under their own names plus the CSS URL
 * directive.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.cache.CacheControlUtil;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ResponseAction;

public final class FreemarkerResponse implements ResponseAction {

  /**
   * Shared by every response and every thread, so request-specific data is fetched by the methods
   * themselves when they are called.
   */
  public static final Object ROOT_MAP = getRootMap();

  private final String myResourcePath;

  public FreemarkerResponse(String resourcePath) {
    myResourcePath = HashFileNameUtil.getPath(resourcePath);
  }

  public final void doAction(HttpServletResponse response) throws IOException {
    try {
      Template template = BaseApplication.getCentralManager().getFreemarkerConfiguration().getTemplate(myResourcePath);
      // The MIME type comes from the servlet container's mapping for the path's file name, so a
      // .css template is sent with a CSS type.
      response.setContentType(BaseApplication.getServletContext().getMimeType(myResourcePath));
      response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
      CacheControlUtil.setHeaders(response, true);
      // The writer encodes in UTF-8 to match the declared character encoding, and the flush pushes
      // any buffered output into the response stream.
      OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
      template.process(ROOT_MAP, writer);
      writer.flush();
    } catch (FileNotFoundException e) {
      // A FileNotFoundException is answered with a 404 naming the resolved path instead of being
      // propagated.
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "Resource [" + myResourcePath + "] was not found");
    } catch (TemplateException e) {
      // Template errors are wrapped in an unchecked exception because doAction may only throw
      // IOException.
      throw new RuntimeException(e);
    }
  }

  private static Object getRootMap() {
    Map rootMap = new HashMap();

    FreemarkerMethod[] freemarkerMethods = new FreemarkerMethod[]{
      new GetClasspathUriMethod(),
      new GetDeferredClasspathUriMethod(),
      new GetStylesheetUriMethod(),
      new GetDeferredStylesheetUriMethod(),
      new GetJsProgramUriMethod(),
      new ImportCssMethod(),
      new UseResouceBundleMethod(),
      new GetRequestParameter(),
      new GetBaseUrl(),
      new GetPrincipalCookie(),
      new GetInlineClassIdMethod(),
      new LocalizeMessage()
    };

    for (FreemarkerMethod freemarkerMethod : freemarkerMethods) {
      // Keys come from getMethodName, so if two methods returned the same name only the later one
      // would remain in the map.
      rootMap.put(freemarkerMethod.getMethodName(), freemarkerMethod);
    }

    // The directive is added by hand because it is not a FreemarkerMethod and has no
    // getMethodName.
    rootMap.put("preprocessCssUrls", new PreprocessCssUrlsDirective());
    return rootMap;
  }
}
