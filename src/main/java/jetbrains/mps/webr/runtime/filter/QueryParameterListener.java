/*
 * Callback receiving each query parameter from the parser as a raw, still-encoded key and value.
 */
package jetbrains.mps.webr.runtime.filter;

public interface QueryParameterListener {
  void parameter(String key, String value);
}
