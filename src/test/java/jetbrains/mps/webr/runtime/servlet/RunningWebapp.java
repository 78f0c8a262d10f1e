/*
 * The first url call starts the webapp, and every test class in the JVM then shares one Jetty
 * server and port. get and send open a new connection for each request. Redirects are turned off
 * so tests see 3xx answers as they are. For status 400 and above the error stream is read instead
 * of the input stream.
 */
package jetbrains.mps.webr.runtime.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp, started once per test JVM on a free local port, and a small HTTP
 * client for it that keeps the session cookie.
 */
public final class RunningWebapp {
  /**
   * Both stay unset until the first url call, and they are only written inside the synchronized
   * url method.
   */
  private static Server server;
  private static int port;

  public static class Response {
    public final int status;
    public final String body;
    public final HttpURLConnection connection;

    Response(int status, String body, HttpURLConnection connection) {
      this.status = status;
      this.body = body;
      this.connection = connection;
    }

    /**
     * Reads the header from the already answered connection, giving null when the header is
     * absent.
     */
    public String header(String name) {
      return connection.getHeaderField(name);
    }
  }

  public static synchronized String url(String path) throws Exception {
    if (server == null) {
      // Installed before the first request, so every HttpURLConnection in the JVM keeps and
      // resends the session cookie.
      CookieHandler.setDefault(new CookieManager());
      // Port 0 lets the system pick a free port; the real port is read back from the connector
      // after start.
      server = new Server(new InetSocketAddress("127.0.0.1", 0));
      WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
      // Parent-first loading takes classes from the test classpath, so tests and webapp see the
      // same static state, such as the beans that ServiceLocator returns.
      webapp.setParentLoaderPriority(true);
      server.setHandler(webapp);
      server.start();
      port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
    return "http://127.0.0.1:" + port + path;
  }

  public static Response get(String path, String... headers) throws Exception {
    return send("GET", path, null, null, headers);
  }

  /**
   * Sends the body with the given content type; headers come as name, value pairs.
   */
  public static Response send(String method, String path, String contentType, byte[] body, String... headers) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
    connection.setInstanceFollowRedirects(false);
    connection.setRequestMethod(method);
    // Headers must come in pairs; an odd count throws ArrayIndexOutOfBoundsException when the last
    // name is read.
    for (int i = 0; i < headers.length; i += 2) {
      connection.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", contentType);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
    }
    // getResponseCode sends the request. For 400 and above getInputStream would throw, so the
    // error stream is used; it may be null when there is no body, which gives "".
    int status = connection.getResponseCode();
    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
    return new Response(status, in == null ? "" : read(in), connection);
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    // read returns -1 at end of stream; the loop also stops on 0, which a blocking read into a
    // non-empty buffer does not return.
    for (int n; (n = in.read(buffer)) > 0; ) {
      bytes.write(buffer, 0, n);
    }
    in.close();
    // Always decoded as UTF-8, whatever charset the response declares.
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
