// Stand-in for the outside collections runtime: the action of Sequence.visitAll.
package jetbrains.mps.internal.collections.runtime;

public interface IVisitor<T> {
  void visit(T it);
}
