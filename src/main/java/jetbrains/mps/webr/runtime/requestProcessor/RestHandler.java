/*
 * Callback that receives a REST request URI and returns an int.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import jetbrains.mps.webr.runtime.url.RequestUri;

public interface RestHandler {
  int handle(RequestUri requestUri);

}
