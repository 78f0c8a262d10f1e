/*
 * Answers with an HTTP error. It stores a status code and message and passes both to sendError
 * when executed.
 */
package webr.framework.runtime.response;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ErrorResponseAction implements ResponseAction {
  private int myCode;
  private String myMessage;

  public ErrorResponseAction(int code, String message) {
    myCode = code;
    myMessage = message;
  }

  public void doAction(HttpServletResponse response) throws IOException {
    response.sendError(myCode, myMessage);
  }
}
