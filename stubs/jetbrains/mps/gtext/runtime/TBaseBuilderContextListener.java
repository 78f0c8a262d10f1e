// Stand-in for the MPS gtext runtime's builder context listener type.
package jetbrains.mps.gtext.runtime;

public interface TBaseBuilderContextListener {
}
