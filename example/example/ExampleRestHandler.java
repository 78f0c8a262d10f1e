/*
 * Answers two REST calls as plain UTF-8 text. The call name comes from the second element of the
 * request URI and its argument from the third. Every branch ends in answer, which writes the
 * status and body to the thread's current response and returns that status to the caller.
 */
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.requestProcessor.FileUploadRequestProcessor;
import jetbrains.mps.webr.runtime.requestProcessor.RestHandler;
import jetbrains.mps.webr.runtime.url.RequestUri;

import org.apache.commons.fileupload.disk.DiskFileItem;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ErrorMessageManager;

/**
 * The bean restRequestHandler: /rest/echo/<word> answers the word, a multipart POST to
 * /rest/upload answers its field "title" and the name and size of its file "file".
 */
public class ExampleRestHandler implements RestHandler {

  public int handle(RequestUri requestUri) {
    HttpServletRequest request = BaseApplication.getRequest();
    String operation = requestUri.getElement(1);
    // "echo" with no third element falls through to the 404 answer; /rest/echo/hi answers 200 with
    // the body "hi" and no trailing newline.
    if ("echo".equals(operation) && requestUri.getElement(2) != null) {
      return answer(200, requestUri.getElement(2));
    }
    if ("upload".equals(operation)) {
      // A request without the field gives the line "title: null".
      String title = "title: " + request.getParameter("title") + "\n";
      DiskFileItem file = FileUploadRequestProcessor.getFileItem("file");
      if (file == null) {
        // No file: the upload was refused (e.g. over the size limit) or sent none.
        StringBuilder text = new StringBuilder(title).append("no file");
        for (ErrorMessageManager.Message message : ErrorMessageManager.getMessages()) {
          text.append('\n').append(message.getMessage());
        }
        // The messages are cleared only after they have been copied into the body.
        ErrorMessageManager.clearMessages();
        return answer(400, text + "\n");
      }
      return answer(200, title + "file: " + file.getName() + "\nsize: " + file.getSize() + "\n");
    }
    return answer(404, "Unknown REST call " + requestUri.getShortUri() + "\n");
  }

  private static int answer(int status, String text) {
    HttpServletResponse response = BaseApplication.getResponse();
    // Status and content type are set before the body is written, because headers can no longer
    // change once the response is committed.
    response.setStatus(status);
    response.setContentType("text/plain;charset=UTF-8");
    try {
      response.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      // The IOException is wrapped unchecked because handle declares no checked exceptions.
      throw new RuntimeException(e);
    }
    return status;
  }
}
