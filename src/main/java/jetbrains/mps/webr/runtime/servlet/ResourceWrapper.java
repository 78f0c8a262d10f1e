/*
 * Loads a named classpath resource and opens its stream at construction. When the resource is a
 * plain file rather than a jar entry, the File is kept, so lastModified and exists reflect the
 * file on disk. Otherwise the classloader's stream is used, with no file behind it. The caller
 * owns the open stream and releases it through close.
 */
package jetbrains.mps.webr.runtime.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helps to get input stream of jar entry and file from directory by resource name and classloader
 * That helps us to checking resource existence and last modified time.
 */
@SuppressWarnings("unused")
public class ResourceWrapper {
  private static Log log = LogFactory.getLog(ResourceWrapper.class);

  ResourceWrapper(ClassLoader classLoader, String name) throws IllegalArgumentException {
    // ClassLoader resource names are relative, so a leading slash is removed, for example
    // "/css/a.css" becomes "css/a.css".
    if (name != null && name.startsWith("/")) {
      name = name.substring(1);
    }
    final URL url = classLoader.getResource(name);

    if (url != null) {
      File file = null;
      InputStream stream = null;

      // Jar entries have no File, so only non-jar URLs are tried as files; a conversion or open
      // failure is logged and falls through to the classloader stream.
      if (!ServletUtil.isJarURL(url)) {
        try {
          file = new File(url.toURI());
          stream = new FileInputStream(file);
        }
        catch (URISyntaxException e) {
          log.warn("Can't convert to uri [" + url + "]", e);
        }
        catch (FileNotFoundException e) {
          log.warn("File note found [" + file + "]", e);
        }
      }

      if (stream != null) {
        this.file = file;
        this.stream = stream;
      }
      else {
        this.file = null;
        // The fallback leaves file null, which makes lastModified return 0 and exists return true.
        this.stream = classLoader.getResourceAsStream(name);
      }

      this.name = name;
    }
    else {
      // ServletUtil.getResourceWrapper turns this into a null result.
      throw new IllegalArgumentException("Resource for given name not found by ClassLoader: " + name);
    }
  }

  public InputStream inputStream() {
    return stream;
  }

  public long lastModified() {
    if (file == null) {
      return 0;
    }
    return file.lastModified();
  }

  public String getName() {
    return name;
  }

  public boolean exists() {
    if (file == null) {
      return true;
    }
    return file.exists();
  }

  public void close() {
    try {
      stream.close();
    }
    catch (IOException e) {
      log.error("Error on closing resource stream [" + getName() + "]");
    }
  }

  private final InputStream stream;
  private final String name;
  private final File file;

}
