/*
 * A single operation that writes a result onto a servlet response and may throw IOException.
 */
package webr.framework.runtime.response;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public interface ResponseAction {

  void doAction(HttpServletResponse response) throws IOException;

}
