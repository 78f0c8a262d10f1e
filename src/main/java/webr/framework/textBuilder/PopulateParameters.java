/*
 * Records the request's parameter names in a sorted map to answer exact-name and prefix lookups.
 */
package webr.framework.textBuilder;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import jetbrains.exodus.util.StringInterner;

public class PopulateParameters {
  private final SortedMap<String, String> myRequestParameters = new TreeMap<String, String>();

  public PopulateParameters(HttpServletRequest request) {
    for (Object key : request.getParameterMap().keySet()) {
      // Each name is interned and stored as both key and value; only the keys are ever queried.
      final String parameterName = StringInterner.intern((String) key);
      myRequestParameters.put(parameterName, parameterName);
    }
  }

  @SuppressWarnings({"SimplifiableIfStatement"})
  public boolean hasParameter(String exactParameterName) {
    return myRequestParameters.containsKey(exactParameterName);
  }

  public boolean hasParameters(String parameterNamePrefix) {
    final String toKey = parameterNamePrefix + (char) 0xffff;
    return !myRequestParameters.subMap(parameterNamePrefix, toKey).isEmpty();
  }
}
