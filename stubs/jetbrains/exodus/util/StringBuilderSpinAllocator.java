// Stand-in for the outside database library's utilities: a per-thread pool of reusable StringBuilders.
package jetbrains.exodus.util;

import java.util.ArrayDeque;

public final class StringBuilderSpinAllocator {
  private static final int POOL_SIZE = 4;
  private static final int MAX_KEPT_CAPACITY = 8192;

  private static final ThreadLocal<ArrayDeque<StringBuilder>> POOL = new ThreadLocal<ArrayDeque<StringBuilder>>() {
    @Override
    protected ArrayDeque<StringBuilder> initialValue() {
      return new ArrayDeque<StringBuilder>(POOL_SIZE);
    }
  };

  private StringBuilderSpinAllocator() {
  }

  /**
   * An empty builder owned by the caller until dispose; nested allocations get distinct builders.
   */
  public static StringBuilder alloc() {
    StringBuilder builder = POOL.get().pollFirst();
    return builder != null ? builder : new StringBuilder();
  }

  /**
   * Takes the builder back for reuse on this thread; the caller must not touch it afterwards.
   */
  public static void dispose(StringBuilder builder) {
    if (builder == null || builder.capacity() > MAX_KEPT_CAPACITY) {
      return;
    }
    ArrayDeque<StringBuilder> pool = POOL.get();
    if (pool.size() < POOL_SIZE) {
      builder.setLength(0);
      pool.addFirst(builder);
    }
  }
}
