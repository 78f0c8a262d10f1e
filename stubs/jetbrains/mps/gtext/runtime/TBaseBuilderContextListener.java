// Stand-in for the outside text-builder runtime's builder context listener type.
package jetbrains.mps.gtext.runtime;

public interface TBaseBuilderContextListener {
}
