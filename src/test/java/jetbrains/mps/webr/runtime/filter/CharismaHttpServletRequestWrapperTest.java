/*
 * Checks the request wrapper's own handling of the query string, the URI and the parameter map.
 * The query is decoded as UTF-8, path parameters such as ;jsessionid are cut from the URI, and
 * parsed values are merged with the container's parameters. wrap builds a proxy request that
 * answers only a few methods and throws on any other, so these tests fail if the wrapper calls a
 * request method that is not listed there. The last test makes the same URI check through the
 * running webapp.
 */
package jetbrains.mps.webr.runtime.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;

import org.junit.Test;

public class CharismaHttpServletRequestWrapperTest {

  @Test
  public void parsesQueryAsUtf8AndCutsPathParameters() {
    // %C3%BC is the UTF-8 encoding of ü. The repeated x keeps both values in order, and %zz is not
    // a valid escape, so bad maps to "".
    CharismaHttpServletRequestWrapper request = wrap("name=J%C3%BCrgen&x=1&x=2&bad=%zz", "/page;jsessionid=abc",
        Collections.<String, String[]>emptyMap());
    assertEquals("J\u00fcrgen", request.getParameter("name"));
    assertArrayEquals(new String[]{"1", "2"}, request.getParameterValues("x"));
    assertEquals("", request.getParameter("bad"));
    assertEquals("/page", request.getRequestURI());
  }

  @Test
  public void parameterMapPrefersParsedValuesWhicheverMethodComesFirst() {
    Map<String, String[]> container = new HashMap<String, String[]>();
    // The same two bytes read one character each: the container's value, which the parsed query
    // value must replace.
    container.put("name", new String[]{"J\u00c3\u00bcrgen"});
    container.put("posted", new String[]{"p"});
    // This wrapper calls getParameterNames before getParameterMap; mapOnly below goes straight to
    // getParameterMap. Both must give the same merged map.
    CharismaHttpServletRequestWrapper namesFirst = wrap("name=J%C3%BCrgen", "/", container);
    assertTrue(Collections.list(namesFirst.getParameterNames()).contains("posted"));
    CharismaHttpServletRequestWrapper mapOnly = wrap("name=J%C3%BCrgen", "/", container);
    for (CharismaHttpServletRequestWrapper request : new CharismaHttpServletRequestWrapper[]{namesFirst, mapOnly}) {
      Map<String, String[]> map = request.getParameterMap();
      assertArrayEquals(new String[]{"J\u00fcrgen"}, map.get("name"));
      assertArrayEquals(new String[]{"p"}, map.get("posted"));
    }
  }

  @Test
  public void keysWithoutValuesEmptyKeysAndUndecodableKeys() {
    Map<String, String[]> container = Collections.singletonMap("posted", new String[]{"p"});
    // Covers a key with no '=' ("a" and the last "t", both giving ""), an empty key with a value,
    // a value split only at its first '=' ("b=c"), and a key that cannot be decoded, which is
    // dropped.
    CharismaHttpServletRequestWrapper request = wrap("a&=v&k=b=c&%zz=1&t", "/", container);
    assertEquals("", request.getParameter("a"));
    assertEquals("v", request.getParameter(""));
    assertEquals("b=c", request.getParameter("k"));
    assertEquals("", request.getParameter("t"));
    assertFalse(request.getParameterMap().containsKey("%zz"));
    assertEquals("p", request.getParameter("posted"));
    // A null query string still leaves the container's parameters readable.
    assertEquals("p", wrap(null, "/", container).getParameter("posted"));
  }

  @Test
  public void runningWebappSeesUriWithoutSessionId() throws Exception {
    RunningWebapp.Response response = RunningWebapp.get("/nowhere;jsessionid=abc?x=1");
    assertEquals(404, response.status);
    // The '<' right after /nowhere shows that the URI in the message ends there, without the
    // session id or the query.
    assertTrue(response.body, response.body.contains("No response action for uri /nowhere<"));
  }

  /**
   * The wrapper over a container request that answers the query string, the URI and its own
   * parameter map, and keeps the character encoding set on it.
   */
  @SuppressWarnings("unchecked")
  private static CharismaHttpServletRequestWrapper wrap(final String query, final String uri, final Map<String, String[]> container) {
    // One-element array, so the lambda can store what setCharacterEncoding gets and return it from
    // getCharacterEncoding.
    final String[] encoding = {null};
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
        new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getQueryString": return query;
            case "getRequestURI": return uri;
            case "getParameterMap": return container;
            // Returns the container's first value for the name, or null when the container has
            // none.
            case "getParameter": return container.containsKey(args[0]) ? container.get(args[0])[0] : null;
            case "setCharacterEncoding": encoding[0] = (String) args[0]; return null;
            case "getCharacterEncoding": return encoding[0];
            // Any request method not listed above fails the test with that method's name.
            default: throw new UnsupportedOperationException(method.getName());
          }
        });
    return new CharismaHttpServletRequestWrapper(request);
  }
}
