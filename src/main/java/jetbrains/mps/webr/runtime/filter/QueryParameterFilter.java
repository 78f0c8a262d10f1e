/*
 * Servlet filter that hands each request down the chain wrapped in
 * CharismaHttpServletRequestWrapper. Later filters and servlets therefore see the wrapper's
 * decoded query parameters. Its init and destroy do nothing.
 */
package jetbrains.mps.webr.runtime.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class QueryParameterFilter implements Filter {
  @Override
  public void destroy() {
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
    // The cast requires an HTTP request; any other request type fails with ClassCastException.
    filterChain.doFilter(new CharismaHttpServletRequestWrapper((HttpServletRequest) request), response);
  }
}
