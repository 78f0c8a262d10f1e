/*
 * Wraps a servlet request so that its query-string parameters are URL-decoded as UTF-8 by this
 * class. The constructor sets the encoding, then runs QueryParametersParser over the query string
 * with the wrapper as listener. Each parameter callback decodes the pair and appends the value to
 * a per-key list. Lookups prefer these parsed values and fall back to the wrapped request. The
 * request URI is cached with everything from the first ';' removed.
 */
package jetbrains.mps.webr.runtime.filter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.SetSequence;

public class CharismaHttpServletRequestWrapper extends HttpServletRequestWrapper implements QueryParameterListener {

  /**
   * Parsed values per key, in query order. The map is created by the first parameter callback, so
   * it stays null when no parameter arrives.
   */
  private Map<String, List<String>> parameters;
  /**
   * Merged view built lazily: the container's parameters, overlaid by the parsed ones.
   */
  private Map<String, String[]> fixedParameters;
  private String uri;

  public CharismaHttpServletRequestWrapper(HttpServletRequest request) {
    super(request);
    try {
      // The encoding must be set before parseParameters, because parameter() decodes with
      // getCharacterEncoding(). The checked exception is rethrown unchecked.
      setCharacterEncoding(StandardCharsets.UTF_8.toString());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    parseParameters();
  }

  @Override
  public String getParameter(String key) {
    if (MapSequence.fromMap(parameters).containsKey(key)) {
      // A repeated key yields its first value in query order; for example "a=1&a=2" gives "1".
      return ListSequence.fromList(MapSequence.fromMap(parameters).get(key)).first();
    } else {
      return super.getParameter(key);
    }
  }

  @Override
  public Enumeration getParameterNames() {
    // Builds the same cached map as getParameterMap: container values first, parsed values win.
    if (fixedParameters == null) {
      fixedParameters = MapSequence.fromMap(new HashMap<String, String[]>());
      MapSequence.fromMap(fixedParameters).putAll(super.getParameterMap());
      for (String key : SetSequence.fromSet(MapSequence.fromMap(parameters).keySet())) {
        MapSequence.fromMap(fixedParameters).put(key, ListSequence.fromList(MapSequence.fromMap(parameters).get(key)).<String>toGenericArray(String.class));
      }
    }
    return Collections.enumeration(MapSequence.fromMap(fixedParameters).keySet());
  }

  @Override
  public Map getParameterMap() {
    // Built once and then reused. A key present both in the container's map and in the parsed map
    // takes the parsed array; for example, parsed "a" → ["1"] replaces the container's entry for
    // "a".
    if (fixedParameters == null) {
      fixedParameters = MapSequence.fromMap(new HashMap<String, String[]>());

      MapSequence.fromMap(fixedParameters).putAll(super.getParameterMap());
      for (String key : SetSequence.fromSet(MapSequence.fromMap(parameters).keySet())) {
        MapSequence.fromMap(fixedParameters).put(key, ListSequence.fromList(MapSequence.fromMap(parameters).get(key)).<String>toGenericArray(String.class));
      }
    }

    return fixedParameters;
  }

  @Override
  public String[] getParameterValues(String key) {

    if (MapSequence.fromMap(parameters).containsKey(key)) {
      return ListSequence.fromList(MapSequence.fromMap(parameters).get(key)).<String>toGenericArray(String.class);
    } else {
      return super.getParameterValues(key);
    }
  }

  private void parseParameters() {
    final String queryString = getQueryString();
    if (queryString == null) {
      return;
    }

    final QueryParametersParser parametersParser = new QueryParametersParser(queryString, this);
    parametersParser.parse();
  }

  @Override
  public void parameter(String key, String value) {
    // A null key marks the parser's end signal and carries no pair.
    if (key == null) { // pushEnd
      return;
    }

    try {
      try {
        // A key with a malformed escape drops the whole pair, while a malformed value is kept as
        // an empty string.
        key = URLDecoder.decode(key, getCharacterEncoding());
      } catch (IllegalArgumentException ex) {
        // Invalid sequence %HH
        return;
      }
      try {
        value = URLDecoder.decode(value, getCharacterEncoding());
      } catch (IllegalArgumentException ex) {
        value = "";
      }
    } catch (UnsupportedEncodingException exception) {
      throw new RuntimeException();
    }

    if (parameters == null) {
      parameters = MapSequence.fromMap(new HashMap<String, List<String>>());
    }
    if (!MapSequence.fromMap(parameters).containsKey(key)) {
      MapSequence.fromMap(parameters).put(key, ListSequence.fromList(new ArrayList<String>()));
    }

    // Duplicate keys append rather than replace, so every value is kept in query order.
    ListSequence.fromList(MapSequence.fromMap(parameters).get(key)).addElement(value);
  }

  public String getRequestURI() {
    if(this.uri == null) {
      String uri = super.getRequestURI();

      // For example, "/a/b;jsessionid=X" becomes "/a/b". The result is computed once per wrapper.
      int index = uri.indexOf(";");
      this.uri = index < 0 ? uri : uri.substring(0, index);
    }

    return this.uri;
  }
}
