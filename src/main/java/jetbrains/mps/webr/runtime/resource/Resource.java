/*
 * Loads one static resource, preferring a minified sibling, and keeps its text as an interned
 * string for bundling. The constructor resolves the file through getWrapper, records its
 * modification time and MIME type, then fills content either by reading the file as UTF-8 or by
 * running it as a FreeMarker template. update repeats the lookup and reloads only when the
 * modification time differs. Every opened wrapper is closed in a finally block.
 */
package jetbrains.mps.webr.runtime.resource;

import eu.medsea.mimeutil.MimeUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import jetbrains.exodus.util.StringInterner;
import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;
import jetbrains.mps.webr.runtime.freemarker.FreemarkerResponse;
import jetbrains.mps.webr.runtime.servlet.ResourceWrapper;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;

public class Resource {
  /**
   * Tried in order, so "name-min.ext" wins over "name.min.ext" when both exist.
   */
  private static final String[] MIN_SUFFIXES = {"-min.", ".min."};
  /**
   * Shared interner for content, so identical resource texts across bundles end up as one String
   * instance.
   */
  private static final StringInterner CONTENT_INTERNER = StringInterner.newInterner(1563);

  protected static Log log = LogFactory.getLog(Resource.class);
  private long lastModified;
  private String content;
  private String mimeType;
  /**
   * Full path for resource
   */
  private String resourcePath;

  private boolean needPreprocessing;

  public Resource(UrlGetter urlGetter) {
    if (log.isDebugEnabled()) {
      log.debug("Create new resource [" + urlGetter.getResourcePath() + "]");
    }
    ResourceWrapper wrapper = null;
    try {
      // Must be set before getWrapper, which reads this field and may replace it.
      this.resourcePath = StringInterner.intern(urlGetter.getResourcePath());
      wrapper = getWrapper();
      if (wrapper == null) {
        throw new IllegalArgumentException("Can't find resource [" + urlGetter.getResourcePath() + "]");
      }
      this.lastModified = wrapper.lastModified();
      // The MIME type is guessed from the requested path, not from the minified path getWrapper
      // may have chosen.
      this.mimeType = StringInterner.intern(MimeUtil.getMostSpecificMimeType(MimeUtil.getMimeTypes(urlGetter.getResourcePath())).toString());
      this.needPreprocessing = urlGetter.isNeedPreprocessing();
      load(wrapper);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (wrapper != null) {
        wrapper.close();
      }
    }
  }

  void writeTo(Writer output) throws IOException {
    if (log.isDebugEnabled()) {
      log.debug("Write resource to output [" + this.resourcePath + "]");
    }
    output.write(this.content);
  }

  private void load(ResourceWrapper wrapper) throws IOException {
    // Preprocessed content is fetched by the template engine through resourcePath, so the wrapper
    // is only read for plain resources.
    content = CONTENT_INTERNER.doIntern(needPreprocessing ? preprocess() : loadResource(wrapper));
  }

  /**
   * Returns true when the content was reloaded. A resource that can no longer be found keeps its
   * content.
   */
  boolean update() {
    ResourceWrapper wrapper = getWrapper();
    try {
      // Any difference in modification time triggers a reload, so a file whose time moves
      // backwards is reloaded too.
      if (wrapper == null || wrapper.lastModified() == lastModified) {
        return false;
      }
      try {
        load(wrapper);
        return true;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    } finally {
      if (wrapper != null) {
        wrapper.close();
      }
    }
  }

  /**
   * Builds candidate paths from directory, base name and extension: for "js/app.js" it tries
   * "js/app-min.js", then "js/app.min.js", and falls back to "js/app.js". When a minified file is
   * found, resourcePath is overwritten with its path, so later updates and template processing use
   * that file.
   */
  private ResourceWrapper getWrapper() {
    String fullPath = FilenameUtils.getFullPath(this.resourcePath);
    String baseName = FilenameUtils.getBaseName(this.resourcePath);
    String ext = FilenameUtils.getExtension(this.resourcePath);
    String pathAndName = fullPath + baseName;

    ResourceWrapper wrapper = null;
    String minFilePath = this.resourcePath;
    for (String suffix : MIN_SUFFIXES) {
      minFilePath = pathAndName + suffix + ext;
      wrapper = ServletUtil.getResourceWrapper(minFilePath);
      if (wrapper != null) break;
    }
    if (wrapper != null) {
      this.resourcePath = minFilePath;
    } else {
      wrapper = ServletUtil.getResourceWrapper(this.resourcePath);
    }
    return wrapper;
  }

  String getContent() {
    return this.content;
  }

  String getMimeType() {
    return this.mimeType;
  }

  private String preprocess() {
    try {
      Configuration c = BaseApplication.getCentralManager().getFreemarkerConfiguration();
      Template t = c.getTemplate(this.resourcePath);
      StringWriter sw = new StringWriter();
      t.process(FreemarkerResponse.ROOT_MAP, sw);
      return sw.toString();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private String loadResource(ResourceWrapper wrapper) throws IOException {
    // Decodes the stream as UTF-8 whatever encoding the file itself declares.
    return IOUtils.toString(wrapper.inputStream(), StandardCharsets.UTF_8.toString());
  }
}
