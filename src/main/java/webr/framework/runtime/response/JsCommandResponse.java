package webr.framework.runtime.response;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.cache.CacheControlUtil;
import jetbrains.mps.webr.runtime.requestProcessor.MimeType;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.textBuilder.WebrBuffer;
import webr.framework.textBuilder.WebrBuilderContext;

/**
 * Base for responses that send generated script as uncached UTF-8 XML. generateContent builds the
 * content once and caches it in myContentString. It uses a fresh TBuilderContext that skips script
 * includes and carries the current window id. doGenerateScript either runs the subclass's
 * generateScript or appends the cached text, which lets a composite embed prebuilt commands.
 * doAction writes the result through the writer or as UTF-8 bytes, depending on
 * WebrBuffer.USE_CHAR_SEQUENCE.
 */
public abstract class JsCommandResponse implements ResponseAction {
  /**
   * Null until generateContent runs. It then holds a CharSequence or a String, chosen by
   * WebrBuffer.USE_CHAR_SEQUENCE.
   */
  private CharSequence myContentString = null;
  private TemplateComponent myTemplateComponent = null;

  protected JsCommandResponse() {
  }

  /**
   * Stays null unless set; doGenerateScript pushes whatever value it holds.
   */
  public void setTemplateComponent(TemplateComponent templateComponent) {
    myTemplateComponent = templateComponent;
  }

  public void doAction(HttpServletResponse response) throws IOException {
    generateContent();
    response.setContentType(MimeType.TEXT_XML.getPresentation());
    response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
    CacheControlUtil.setNonCacheableHeaders(response);

    if (WebrBuffer.USE_CHAR_SEQUENCE) {
      WebrBuilderContext.writeCharSequence(myContentString, response.getWriter());
    } else {
      final byte[] bytes = generateBinaryContent();
      final OutputStream responseOutputStream = response.getOutputStream();
      responseOutputStream.write(bytes);
    }
  }

  /**
   * Builds and caches the content ahead of doAction. JsCompositeCommandResponse.addCommand with a
   * template component accepts only commands whose content was built this way or by an earlier
   * doAction.
   */
  public void prebuildContent() {
    generateContent();
  }

  boolean contentNotGenerated() {
    return myContentString == null;
  }

  void doGenerateScript(TBuilderContext builderContext) {
    if (contentNotGenerated()) {
      // The template component is pushed before generateScript runs, so generated code sees it as
      // current.
      builderContext.pushCurrentTemplateComponent(myTemplateComponent);
      generateScript(builderContext);
    } else {
      // Prebuilt text is appended as is, so a command embedded in a composite is not generated a
      // second time.
      builderContext.append(myContentString);
    }
  }

  private void generateContent() {
    if (contentNotGenerated()) {
      TBuilderContext builderContext = new TBuilderContext();
      builderContext.setSkipScriptIncludes(true);
      builderContext.setWindowId(BaseApplication.getCurrentWindowId());
      doGenerateScript(builderContext);
      // generateBinaryContent relies on the String form stored when the flag is false.
      myContentString = WebrBuffer.USE_CHAR_SEQUENCE ? builderContext.getCharSequence() : builderContext.getText();
    }
  }

  private byte[] generateBinaryContent() {
    generateContent();
    // The cast holds only because this path runs when USE_CHAR_SEQUENCE is false, where
    // generateContent stored getText()'s String.
    return ((String)myContentString).getBytes(StandardCharsets.UTF_8);
  }

  /**
   * The generated script is cached once built, so it is written only once per response.
   */
  protected abstract void generateScript(TBuilderContext builderContext);

  /**
   * Defaults to false; CommandResponseAction and the composite override it.
   */
  public boolean isRequiresRebuildTemplateParameters() {
    return false;
  }
}
