package webr.framework.textBuilder;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import jetbrains.mps.gtext.runtime.TBaseBuilderContextListener;
import jetbrains.mps.gtext.runtime.TBuffer;
import jetbrains.mps.gtext.runtime.TContent;

import webr.framework.function.HtmlStringUtil;

/**
 * An in-memory builder context that assembles generated text in a tree of RecursiveBuffers. Named
 * content blocks live in a sorted map and in a stack of open blocks; the buffer of the top block
 * receives every append. The root block, created in the constructor by initBuffer, stays at the
 * bottom of the stack. A placeholder nests the named block's buffer at the current position, so
 * the block may be filled before or after it. saveBuffer and restoreBuffer capture a stretch of
 * output into a temporary block, escape it and append the result to the enclosing buffer. Several
 * base-context operations are unsupported and throw UnsupportedOperationException.
 */
public class TBuilderContext extends WebrBuilderContext {

  /**
   * Blocks by name; initBuffer registers ROOT, and getWebrContent adds others on demand.
   */
  protected Map<String, WebrContent> contents;
  protected Stack<WebrContent> contentsStack;
  /**
   * The buffer of the block on top of contentsStack. Starting and ending a block switches it.
   */
  protected WebrBuffer buffer;

  /**
   * Prefix for the names of saveBuffer's temporary blocks. tmp makes each name unique:
   * __TMP_PLACEHOLDER__0, then __TMP_PLACEHOLDER__1.
   */
  protected static String TMP_PLACEHOLDER = "__TMP_PLACEHOLDER__";
  protected int tmp = 0;

  private long initTime = System.nanoTime();

  public TBuilderContext() {
    // buffer has no initializer, so it is always null here and initBuffer always runs. Subclasses
    // override initBuffer to replace or suppress the root setup.
    if (buffer == null) {
      initBuffer();
    }
  }

  public void render(TextBuilder textBuilder, Map<String, Object> rootMap) {
    textBuilder.generateText(rootMap, this);
  }

  public void initBuffer() {
    buffer = new RecursiveBuffer();
    WebrContent rootContent = new WebrContent(ROOT, buffer);
    getWebrContents().put(ROOT, rootContent);
    getWebrContentsStack().push(getWebrContents().get(ROOT));
  }

  public void initBuffer(TBuffer buffer) {
    throw new UnsupportedOperationException();
  }

  public void flush() {
  }

  public void suspendRenderingUnless(boolean b) {
    throw new UnsupportedOperationException();
  }

  public void resumeRendering() {
    throw new UnsupportedOperationException();
  }

  protected int getCurrentPosition() {
    throw new UnsupportedOperationException();
  }

  public void addListener(TBaseBuilderContextListener tBaseBuilderContextListener) {
    throw new UnsupportedOperationException();
  }

  public void removeListener(TBaseBuilderContextListener tBaseBuilderContextListener) {
    throw new UnsupportedOperationException();
  }

  protected Map<String, TContent> getContents() {
    throw new UnsupportedOperationException();
  }

  protected Stack<TContent> getContentsStack() {
    throw new UnsupportedOperationException();
  }

  public TContent getCurrentContent() {
    throw new UnsupportedOperationException();
  }

  public void increaseIndent() {
    buffer.increaseIndent();
  }

  public void decreaseIndent() {
    buffer.decreaseIndent();
  }

  /**
   * A null object appends nothing, while append(String) passes null on to the buffer.
   */
  public void append(Object o) {
    if (o != null) {
      append(o.toString());
    }
  }

  public void append(int i) {
    append(Integer.toString(i));
  }

  public void append(String text) {
    buffer.append(text);
  }

  public void appendIndent() {
    buffer.appendIndent();
  }

  public void appendNewLine() {
    buffer.appendNewLine();
  }

  private WebrContent getWebrContent(String name) {
    WebrContent c = getWebrContents().get(name);
    if (c == null) {
      // An unknown name gets an empty RecursiveBuffer. A placeholder may therefore refer to a
      // block that is filled later.
      c = new WebrContent(name, new RecursiveBuffer());
      getWebrContents().put(name, c);
    }
    return c;
  }

  @Override
  public void startContentBlock(String name) {
    WebrContent c = getWebrContent(name);
    getWebrContentsStack().push(c);
    buffer = c.getBuffer();
  }

  @Override
  public void endContentBlock() {
    getWebrContentsStack().pop();
    // Relies on the root remaining at the bottom. Ending more blocks than were started empties the
    // stack, and peek then throws EmptyStackException.
    buffer = getWebrContentsStack().peek().getBuffer();
  }

  @SuppressWarnings({"SuspiciousMethodCalls"})
  public void addContentPlaceholder(String name) {
    WebrContent c = getWebrContent(name);
    // The current buffer must be a RecursiveBuffer, as initBuffer and getWebrContent create. A
    // placeholder that would make a block contain itself is logged and skipped. An example is
    // adding placeholder "a" while inside block "a".
    try {
      ((RecursiveBuffer) buffer).append((RecursiveBuffer) c.getBuffer());
    } catch (IllegalArgumentException e) {
      log.error("Found cycle for content placeholder [" + name + "]");
    }
  }

  public String getText() {
    // Flattens the whole tree from the root block, including every nested placeholder block.
    return getWebrContent(ROOT).getBuffer().getString();
  }

  public CharSequence getCharSequence() {
    return getWebrContent(ROOT).getBuffer().getCharSequence();
  }

  @Override
  public void saveBuffer() {
    // Opens a fresh temporary block. The matching restoreBuffer must close it while it is still on
    // top of the stack.
    startContentBlock(TMP_PLACEHOLDER + (tmp++));
  }

  @SuppressWarnings({"SuspiciousMethodCalls"})
  @Override
  public void restoreBuffer(HtmlStringUtil.EscapeKind escapeKind) {
    // The top block is assumed to be the one saveBuffer opened. Its text is read, escaped by kind,
    // then closed and removed from the map.
    WebrContent content = getWebrContentsStack().peek();
    String text = content.getBuffer().getString();
    String escapedText;
    // For example, SINGLE_LINE turns "a\nb" into "a b", and DOUBLE_TO_SINGLE_QUOTES turns say "hi"
    // into say 'hi'.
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
      // Each current kind has its own case, so this branch only keeps the text unchanged. A null
      // escapeKind throws NullPointerException at the switch.
      default:
        escapedText = text;
        break;
    }
    endContentBlock();
    getWebrContents().remove(content.getName());
    // endContentBlock has already switched buffer, so the escaped text lands in the enclosing
    // block.
    append(escapedText);
  }

  /**
   * Created lazily as a TreeMap, so blocks iterate in name order.
   */
  protected Map<String, WebrContent> getWebrContents() {
    if (contents == null) {
      contents = new TreeMap<String, WebrContent>();
    }
    return contents;
  }

  protected Stack<WebrContent> getWebrContentsStack() {
    if (contentsStack == null) {
      contentsStack = new Stack<WebrContent>();
    }
    return contentsStack;
  }

  public WebrContent getCurrentWebrContent() {
    return getWebrContentsStack().peek();
  }

  /**
   * A System.nanoTime reading taken at construction; it is meaningful only as a difference from
   * another nanoTime reading.
   */
  public long getInitTime() {
    return initTime;
  }
}
