/*
 * Per-request state for rendering web templates on top of the generic text builder context: the
 * response writer, the current template component and names, stashed child components looked up by
 * key, ids issued so far, and dynamically included template names. start must run before the
 * writer is used, and pushes and pops of components and of old-children maps need matching order.
 * saveBuffer and restoreBuffer capture a span of output in a temporary content block and append it
 * back escaped.
 */
package webr.framework.textBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletResponse;

import jetbrains.exodus.core.dataStructures.decorators.HashMapDecorator;
import jetbrains.exodus.core.dataStructures.decorators.HashSetDecorator;
import jetbrains.mps.gtext.runtime.TBaseBuilderContext;
import jetbrains.mps.gtext.runtime.TContent;
import jetbrains.mps.webr.runtime.debug.DebugFileUtil;
import jetbrains.mps.webr.runtime.templateComponent.LayoutComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.util.ParameterUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

import webr.framework.function.HtmlStringUtil;

public abstract class WebrBuilderContext extends TBaseBuilderContext {
  protected static final Log log = LogFactory.getLog(WebrBuilderContext.class);

  protected String myCurrentTemplateName;
  protected String myCurrentLayoutName;
  protected String myTemplateStylesheetPath;

  // to provide access to parent template component
  protected TemplateComponent myCurrentTemplateComponent;

  protected String myWindowId;

  /**
   * Created on the first push; only the top map is searched by getOldChildTemplateComponent.
   */
  protected LinkedList<Map<String, TemplateComponent>> myOldChildrenTemplateComponentsStack;

  protected boolean mySkipScriptIncludes = false;

  /**
   * Maps each id already issued to the template that first claimed it, for duplicate detection in
   * checkId.
   */
  protected Map<String, String> myIds = new HashMapDecorator<String, String>();

  protected PrintWriter out;

  protected Set<String> dynamicallyIncludedTemplates = new HashSetDecorator<String>();

  public WebrBuilderContext() {

  }

  /**
   * Must be called before getWriter, flushInternal or any output, since out stays null until then;
   * failure to get the writer is rethrown unchecked.
   */
  public void start(ServletResponse response) {
    try {
      out = response.getWriter();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  protected void flushInternal() throws IOException {
    // PrintWriter swallows IO errors, so checkError, which also flushes, is the only way to see
    // them; a true result is turned back into an IOException.
    if (out.checkError()) {
      throw new IOException("Error during flush.");
    }
  }

  public void end() {
  }

  public TemplateComponent getCurrentTemplateComponent() {
    return myCurrentTemplateComponent;
  }

  /**
   * Only replaces the current component; the matching pop goes back through the component's parent
   * link, not through a stored stack.
   */
  public void pushCurrentTemplateComponent(TemplateComponent currentTemplateComponent) {
    myCurrentTemplateComponent = currentTemplateComponent;
  }

  /**
   * Returns the component that was current and moves to its parent; with no current component it
   * returns null and changes nothing.
   */
  public TemplateComponent popCurrentTemplateComponent() {
    TemplateComponent oldTemplateComponent = myCurrentTemplateComponent;
    if (myCurrentTemplateComponent != null) {
      myCurrentTemplateComponent = myCurrentTemplateComponent.getParentTemplateComponent();
    }
    return oldTemplateComponent;
  }

  public String getCurrentTemplateName() {
    return myCurrentTemplateName;
  }

  public void setCurrentTemplateName(String currentTemplateName) {
    myCurrentTemplateName = currentTemplateName;
  }

  public String getCurrentLayoutName() {
    return myCurrentLayoutName;
  }

  public void setCurrentLayoutName(String currentLayoutName) {
    myCurrentLayoutName = currentLayoutName;
  }

  public void pushOldChildrenTemplateComponents(Map<String, TemplateComponent> oldChildrenTemplateComponents) {
    if (myOldChildrenTemplateComponentsStack == null) {
      myOldChildrenTemplateComponentsStack = new LinkedList<Map<String, TemplateComponent>>();
    }
    myOldChildrenTemplateComponentsStack.addLast(oldChildrenTemplateComponents);
  }

  /**
   * Returns null if nothing was ever pushed; once the stack exists, popping more often than
   * pushing throws from removeLast.
   */
  public Map<String, TemplateComponent> popOldChildrenTemplateComponents() {
    Map<String, TemplateComponent> last = null;
    if (myOldChildrenTemplateComponentsStack != null) {
      last = myOldChildrenTemplateComponentsStack.removeLast();
    }
    return last;
  }

  /**
   * Looks only in the most recently pushed map and removes a found entry, so each stashed
   * component is handed out once; a second lookup with the same key returns null.
   */
  public TemplateComponent getOldChildTemplateComponent(String templateComponentKey) {
    TemplateComponent templateComponent = null;
    if (myOldChildrenTemplateComponentsStack != null && myOldChildrenTemplateComponentsStack.size() > 0) {
      Map<String, TemplateComponent> map = myOldChildrenTemplateComponentsStack.getLast();
      templateComponent = map.get(templateComponentKey);
      if (templateComponent != null) {
        map.remove(templateComponentKey);
      }
    }
    return templateComponent;
  }

  /**
   * When the root of the current chain is a layout, the template nested in it is returned instead
   * of the layout; null if there is no current component.
   */
  public TemplateComponent getNonLayoutRootTemplateComponent() {
    TemplateComponent nestedTemplateComponent = null;
    if (myCurrentTemplateComponent != null) {
      TemplateComponent rootTemplateComponent = myCurrentTemplateComponent.getRootTemplateComponent();
      if (rootTemplateComponent instanceof LayoutComponent) {
        nestedTemplateComponent = rootTemplateComponent.getNestedTemplateComponent();
      } else {
        nestedTemplateComponent = rootTemplateComponent;
      }
    }
    return nestedTemplateComponent;
  }

  public void setTemplateStylesheetPath(String templateStylesheetPath) {
    myTemplateStylesheetPath = templateStylesheetPath;
  }

  public boolean hasTemplateStylesheet() {
    return myTemplateStylesheetPath != null;
  }

  public String getTemplateStylesheetPath() {
    return myTemplateStylesheetPath;
  }

  public boolean isSkipScriptIncludes() {
    return mySkipScriptIncludes;
  }

  public void setSkipScriptIncludes(boolean skipScriptIncludes) {
    mySkipScriptIncludes = skipScriptIncludes;
  }

  public String getWindowId() {
    return myWindowId;
  }

  public void setWindowId(String windowId) {
    myWindowId = windowId;
  }

  /**
   * Prefix for temporary block names; with the per-context counter, successive saves get
   * __TMP_PLACEHOLDER__0, __TMP_PLACEHOLDER__1 and so on.
   */
  private static String TMP_PLACEHOLDER = "__TMP_PLACEHOLDER__";
  private int tmp = 0;

  public void saveBuffer() {
    startContentBlock(TMP_PLACEHOLDER + tmp++);
  }

  /**
   * Must follow a matching saveBuffer: it takes the top content block's text, escapes it by kind,
   * with any other kind leaving it as is, then closes the block, drops it from the named contents
   * and appends the escaped text.
   */
  public void restoreBuffer(HtmlStringUtil.EscapeKind escapeKind) {
    TContent content = getContentsStack().peek();
    String text = content.getBuf().getText();
    String escapedText;
    switch (escapeKind) {
      case ESCAPE_HTML:
        escapedText = HtmlStringUtil.html(text);
        break;
      case ESCAPE_STRING_LITERAL:
        escapedText = HtmlStringUtil.stringLiteral(text);
        break;
      case SINGLE_LINE:
        escapedText = HtmlStringUtil.singleLine(text);
        break;
      case DOUBLE_TO_SINGLE_QUOTES:
        escapedText = HtmlStringUtil.doubleToSingleQuotes(text);
        break;
      case SINGLE_LINE_AND_DOUBLE_TO_SINGLE_QUOTES:
        escapedText = HtmlStringUtil.singleLineAnddoubleToSingleQuotes(text);
        break;
      default:
        escapedText = text;
    }
    // The block is ended before appending, so the text goes to whatever content is current once
    // the temporary one is closed.
    endContentBlock();
    getContents().remove(content.getName());
    append(escapedText);
  }

  /**
   * With parameters, the id is first built by ParameterUtil. A duplicate throws in debug mode and
   * is only logged otherwise; either way the first owner stays recorded and the id is returned, so
   * outside debug a repeated id still reaches the output.
   */
  public String checkId(String id, Object... parameters) {
    String resultId;
    if (parameters.length > 0) {
      resultId = ParameterUtil.getParameterString(id, parameters);
    } else {
      resultId = id;
    }

    TemplateComponent templateComponent = getCurrentTemplateComponent();
    String templateName = templateComponent != null ? templateComponent.getTemplateName() : "<unknown template>";
    if (this.myIds.containsKey(resultId)) {
      String message = "duplicate ids: \"" + resultId + "\" in templates [" + myIds.get(resultId) + "] and [" + templateName + "]";
      if (DebugFileUtil.isDebug()) {
        throw new RuntimeException(message);
      } else {
        log.error(message);
      }
    } else {
      myIds.put(resultId, templateName);
    }
    return resultId;
  }

  public Writer getWriter() {
    return out;
  }
  /**
   * Returns false for a name already recorded and true the first time it is added.
   */
  public boolean addDynamicallyIncludedTemplate(String name) {
    return dynamicallyIncludedTemplates.add(name);
  }

  // copies the sequence to the writer through a fixed-size char buffer
  public static void writeCharSequence(@NotNull CharSequence s, @NotNull PrintWriter writer)  {
    // Example: a 600-character sequence gives two full writes of 256 characters and a final write
    // of the remaining 88.
    char[] buffer = new char[256];
    int j = 0;
    for (int i = 0; i < s.length(); i++) {
      if (j == buffer.length) {
        writer.write(buffer);
        j = 0;
      }
      buffer[j++] = s.charAt(i);
    }

    // Writes only the filled part of the buffer; skipped for an empty sequence or a length that is
    // an exact multiple of 256.
    if (j > 0) {
      writer.write(buffer, 0, j);
    }
  }
}
