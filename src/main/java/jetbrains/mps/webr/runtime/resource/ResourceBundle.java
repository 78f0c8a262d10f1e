/*
 * Joins the contents of several resources of one MIME type into a single body addressed by a
 * content-derived file name. Resources stay in insertion order in a LinkedHashSet, which fixes
 * both the write order and the hash input. The path is computed lazily and cached, and update
 * clears it when any resource reloads, so the next getPath reflects the new content.
 */
package jetbrains.mps.webr.runtime.resource;

import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;
import jetbrains.mps.webr.runtime.uri.hash.DigestUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceBundle {
  protected static Log log = LogFactory.getLog(ResourceBundle.class);
  private String path = null;
  private String mimeType = null;
  private Locale locale;
  private String filePrefix;
  private String fileExt;
  private Set<Resource> resources = new LinkedHashSet<Resource>();

  public ResourceBundle(ResourceBundleId id) {
    this(id.getMimeType(), id.getLocale(), id.getResourceDescriptor().filePrefix, id.getResourceDescriptor().fileExt, id.getResourcePaths());
  }

  public ResourceBundle(String mimeType, Locale locale, String filePrefix, String fileExt, Iterable<UrlGetter> resources) {
    if (log.isDebugEnabled()) {
      log.debug("Create new resource budle [" + mimeType + "]");
    }
    this.mimeType = mimeType;
    this.locale = locale;
    this.filePrefix = filePrefix;
    this.fileExt = fileExt;
    for (UrlGetter urlGetter : Sequence.fromIterable(resources)) {
      this.resources.add(new Resource(urlGetter));
    }
  }

  public void writeTo(Writer output) {
    try {
      if (log.isDebugEnabled()) {
        log.debug("Write to output resource bundle [" + getPath() + "]");
      }
      for (Resource r : this.resources) {
        r.writeTo(output);
        // A newline separates resources so the end of one file never runs into the start of the
        // next.
        output.write("\n");
      }
      if (log.isDebugEnabled()) {
        log.debug("End writing to output resource bundle [" + getPath() + "]");
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean update() {
    boolean reload = false;
    for (Resource r : this.resources) {
      // update is called before the OR so every resource is checked even after an earlier one has
      // already reloaded.
      reload = r.update() || reload;
    }
    if (reload) {
      this.path = null;
    }
    return reload;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public String getPath() {
    if (this.path == null) {
      // For example, prefix "bundledJavaScript" and extension "js" give
      // "bundledJavaScript-<hash>.js".
      this.path = filePrefix + "-" + calculateHash() + "." + fileExt;
    }
    return this.path;
  }

  private String calculateHash() {
    MessageDigest md = DigestUtil.getMessageDigest();
    // locale is mapped to path
    md.update(String.valueOf(this.locale).getBytes());
    for (Resource r : this.resources) {
      md.update(r.getContent().getBytes());
    }
    return DigestUtil.getStringResult(md.digest(), 0);
  }
}
