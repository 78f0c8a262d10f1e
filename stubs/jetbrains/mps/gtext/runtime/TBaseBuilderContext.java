// Stand-in for the outside text-builder runtime's base builder context: named content blocks on a stack, text appended to the top one.
package jetbrains.mps.gtext.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public abstract class TBaseBuilderContext {
  public static final String ROOT = "__ROOT__";

  private Map<String, TContent> contents;
  private Stack<TContent> contentsStack;

  public TBaseBuilderContext() {
  }

  /**
   * Makes the named block (created on first use) the target of append until endContentBlock.
   */
  public void startContentBlock(String name) {
    TContent content = getContents().get(name);
    if (content == null) {
      content = new TContent(name, new TBuffer());
      getContents().put(name, content);
    }
    getContentsStack().push(content);
  }

  public void endContentBlock() {
    getContentsStack().pop();
  }

  public void append(String text) {
    getContentsStack().peek().getBuf().append(text);
  }

  protected Map<String, TContent> getContents() {
    if (contents == null) {
      contents = new LinkedHashMap<String, TContent>();
    }
    return contents;
  }

  /**
   * Starts with the ROOT block at the bottom.
   */
  protected Stack<TContent> getContentsStack() {
    if (contentsStack == null) {
      contentsStack = new Stack<TContent>();
      TContent root = new TContent(ROOT, new TBuffer());
      getContents().put(ROOT, root);
      contentsStack.push(root);
    }
    return contentsStack;
  }
}
