/*
 * Returns the given bean itself; no alias object is created.
 */
package jetbrains.mps.webr.runtime.util;

public class AliasFactory {
  public static <T> T aliasFor(T bean) {
    return bean;
  }
}
