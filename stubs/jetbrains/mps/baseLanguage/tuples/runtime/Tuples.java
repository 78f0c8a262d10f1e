// Stand-in for the outside tuples runtime: only the pair type this tree uses.
package jetbrains.mps.baseLanguage.tuples.runtime;

public final class Tuples {
  private Tuples() {
  }

  public static class _2<A, B> {
    private final A first;
    private final B second;

    public _2(A first, B second) {
      this.first = first;
      this.second = second;
    }

    public A _0() {
      return first;
    }

    public B _1() {
      return second;
    }
  }
}
