// Stand-in for the outside tuples runtime: only the factory this tree calls.
package jetbrains.mps.baseLanguage.tuples.runtime;

public final class MultiTuple {
  private MultiTuple() {
  }

  public static <A, B> Tuples._2<A, B> from(A a, B b) {
    return new Tuples._2<A, B>(a, b);
  }
}
