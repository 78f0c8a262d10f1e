/*
 * Static helpers that locate resources for the web runtime. Classpath lookups go through
 * BaseApplication's context class loader, either as a ResourceWrapper or as a File decoded from
 * the resource URL. HTML files are resolved under a server data directory, taken from a system
 * property or else from the servlet context root. Jar-entry URLs are told apart from plain files
 * by their protocol, which ResourceWrapper uses to decide whether a File can back a resource.
 */
package jetbrains.mps.webr.runtime.servlet;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;

@SuppressWarnings({"SameParameterValue", "squid:UnusedPrivateMethod"})
public final class ServletUtil {

  private static final Log log = LogFactory.getLog(ServletUtil.class);

  public static final String URL_PROTOCOL_JAR = "jar";
  public static final String URL_PROTOCOL_ZIP = "zip";
  public static final String URL_PROTOCOL_VFSZIP = "vfszip";
  public static final String URL_PROTOCOL_WSJAR = "wsjar";
  public static final String URL_PROTOCOL_CODE_SOURCE = "code-source";
  public static final String JAR_URL_SEPARATOR = "!/";
  public static final String SERVER_DATA_DIR = "serverDataDir";

  private ServletUtil() {
  }

  // Any failure, including a resource the class loader cannot find, yields null rather than an
  // exception.
  public static ResourceWrapper getResourceWrapper(String name) {
    final ClassLoader classLoader = BaseApplication.getContextClassLoader();
    try {
      return new ResourceWrapper(classLoader, name);
    }
    catch (Exception ex) {
      return null;
    }
  }

  public static File getFile(String name) {
    final ClassLoader classLoader = BaseApplication.getContextClassLoader();
    return getFile(classLoader, name);
  }

  // Returns null when the resource is not found or its URL path cannot be decoded; the File is not
  // checked for existence.
  private static File getFile(ClassLoader classLoader, String name) {
    String fileName;
    try {
      final URL url = classLoader.getResource(name);

      if (url == null) {
        return null;
      }

      // Decodes percent-escapes such as %20 in the URL path so the result is a usable file path; a
      // plus sign stays a plus sign.
      fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");

    }
    catch (Exception e) {
      return null;
    }

    return new File(fileName);
  }

  // Returns null unless the file exists under the html data directory.
  public static File getHtmlFile(String name) {
    final String path = getHtmlServerDataDir();

    final File parent = new File(path);
    File file = new File(parent, name);
    if (!file.exists()) {
      file = null;
    }

    return file;
  }

  public static String getHtmlServerDataDir() {

    // The serverDataDir system property takes precedence; for example, "/srv/data" gives
    // "/srv/data/html".
    String dataDir = System.getProperty(SERVER_DATA_DIR);
    if (dataDir == null) {
      final ServletContext servletContext = BaseApplication.getServletContext();
      dataDir = servletContext.getRealPath("/");
    }

    return dataDir + "/html";
  }

  /**
   * Tells whether or not the URL refers to a JAR file entry.
   */
  public static boolean isJarURL(URL url) {
    String protocol = url.getProtocol();
    return
        URL_PROTOCOL_JAR.equals(protocol) ||
            URL_PROTOCOL_ZIP.equals(protocol) ||
            URL_PROTOCOL_VFSZIP.equals(protocol) ||
            URL_PROTOCOL_WSJAR.equals(protocol) ||
            (URL_PROTOCOL_CODE_SOURCE.equals(protocol) && url.getPath().indexOf(JAR_URL_SEPARATOR) != -1);
  }
}
