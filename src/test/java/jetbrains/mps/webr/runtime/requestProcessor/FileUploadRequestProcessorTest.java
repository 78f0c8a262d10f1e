/*
 * Posts multipart bodies built by hand to /rest/upload and checks what the example handler writes
 * back: the form field, the file name and its size. When the file is over the size limit, the
 * answer is 400 with an error message and no fields at all. The limit lives on the shared
 * fileUploadParams bean, so the second test restores it in finally.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.junit.Test;

public class FileUploadRequestProcessorTest {
  private static final String BOUNDARY = "b0undary";

  @Test
  public void uploadedFieldAndFileReachTheRestHandler() throws Exception {
    // "twelve bytes" is 12 ASCII characters, hence size 12. The non-ASCII title checks that the
    // field is decoded as UTF-8.
    RunningWebapp.Response response = upload("Übersicht", "notes.txt", "twelve bytes");
    assertEquals(200, response.status);
    assertEquals("title: Übersicht\nfile: notes.txt\nsize: 12\n", response.body);
  }

  @Test
  public void uploadOverTheLimitGivesAnErrorMessageAndNoFields() throws Exception {
    RunningWebapp.url("/");
    FileUploadParams params = (FileUploadParams) ServiceLocator.getBean("fileUploadParams");
    long limit = params.getMaxFileUploadSize();
    params.setMaxFileUploadSize(100);
    try {
      // 200 NUL characters, each replaced by 'x', give 200 bytes against the limit of 100.
      RunningWebapp.Response response = upload("Big", "big.txt", new String(new char[200]).replace('\0', 'x'));
      assertEquals(400, response.status);
      // Over the limit, the title field is lost too: the handler sees neither field nor file.
      assertTrue(response.body, response.body.startsWith("title: null\nno file\n"));
      assertTrue(response.body, response.body.contains("exceeds the configured maximum (100)"));
    } finally {
      params.setMaxFileUploadSize(limit);
    }
  }

  private static RunningWebapp.Response upload(String title, String fileName, String content) throws Exception {
    // Each part starts with "--" and the boundary, then its headers, a blank line, the content and
    // CRLF. The closing boundary ends with "--".
    String body = "--" + BOUNDARY + "\r\n"
        + "Content-Disposition: form-data; name=\"title\"\r\n\r\n" + title + "\r\n"
        + "--" + BOUNDARY + "\r\n"
        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
        + "Content-Type: text/plain\r\n\r\n" + content + "\r\n"
        + "--" + BOUNDARY + "--\r\n";
    return RunningWebapp.send("POST", "/rest/upload", "multipart/form-data; boundary=" + BOUNDARY, body.getBytes(StandardCharsets.UTF_8));
  }
}
