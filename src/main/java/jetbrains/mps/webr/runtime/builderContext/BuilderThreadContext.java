/*
 * Tracks which builder context is current on each thread with a thread-local stack. Creating an
 * instance pushes it onto the calling thread's stack, close pops the top one, and
 * getBuilderThreadContext reads the top without popping, so contexts nest. Once the stack empties
 * the thread-local is removed, so each init should be matched by one close on the same thread.
 */
package jetbrains.mps.webr.runtime.builderContext;

import java.util.Stack;

public final class BuilderThreadContext {
  private static final ThreadLocal<Stack<BuilderThreadContext>> BUILDER_THREAD_CONTEXT = new ThreadLocal<Stack<BuilderThreadContext>>();

  private final boolean myHasLocalLinks;

  private BuilderThreadContext(boolean hasLocalLinks) {
    myHasLocalLinks = hasLocalLinks;

    // push this
    Stack<BuilderThreadContext> context = BUILDER_THREAD_CONTEXT.get();
    if (context == null) {
      context = new Stack<BuilderThreadContext>();
      BUILDER_THREAD_CONTEXT.set(context);
    }
    context.push(this);
  }

  public static void initNonLocalBuilderThreadContext() {
    new BuilderThreadContext(false);
  }

  public static void close() {
    Stack<BuilderThreadContext> context = BUILDER_THREAD_CONTEXT.get();
    if (context != null) {
      if (context.isEmpty()) {
        // illegal state clean ThreadLocal & set null
        BUILDER_THREAD_CONTEXT.remove();
      } else {
        // NORMAL CASE
        context.pop();
        if (context.isEmpty()) {
          BUILDER_THREAD_CONTEXT.remove();
        }
      }
    }
  }

  public static BuilderThreadContext getBuilderThreadContext() {
    Stack<BuilderThreadContext> context = BUILDER_THREAD_CONTEXT.get();
    BuilderThreadContext result;
    if (context == null) {
      // A thread that never opened a context, or closed all of them, gets null here rather than an
      // exception.
      result = null;
    } else {
      result = context.peek();
    }
    return result;
  }

  public boolean hasLocalLinks() {
    return myHasLocalLinks;
  }
}
