/*
 * Builds ResponseAction objects, which are deferred writers that set the status, headers and body
 * on an HttpServletResponse when doAction runs. It covers UTF-8 text, rendered HTML templates,
 * XML, hashed static resources, file downloads, redirects, Basic-auth challenges and plain error
 * statuses. Arguments are captured when an action is created and used only when it runs, and the
 * action closes any stream or resource wrapper it holds. getInstance returns one shared plain
 * instance, or a shared JsResponseFactory when the current request is an XMLHttpRequest. Static
 * sets decide which resource extensions skip the hash-URL check and which MIME types are sent as
 * attachments.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import eu.medsea.mimeutil.MimeUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.builderContext.BuilderThreadContext;
import jetbrains.mps.webr.runtime.cache.CacheControlUtil;
import jetbrains.mps.webr.runtime.servlet.ResourceWrapper;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ErrorResponseAction;
import webr.framework.runtime.response.ResponseAction;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.textBuilder.TextBuilder;
import webr.framework.textBuilder.WebrBuffer;
import webr.framework.textBuilder.WebrBuilderContext;

public class ResponseFactory {
  private static ResponseFactory instance;
  private static JsResponseFactory jsInstance;
  /**
   * Extensions served even when the requested URL matches neither computed hash path; it is filled
   * only in the static block.
   */
  private static Set<String> UNCHECKED_RESOURCES = new HashSet<String>();
  /**
   * Regex patterns matched against the lowercased MIME type to decide on "attachment"; a
   * concurrent set so patterns can be added or removed while downloads iterate it.
   */
  private static Set<String> DISPOSITION_ATTACHMENT_MIMES = new ConcurrentSkipListSet<String>();
  /**
   * Global switch; when false no download gets the "attachment" prefix, whatever the patterns say.
   */
  private static boolean contentDispositionAttachment = true;
  protected static Log log = LogFactory.getLog(ResponseFactory.class);


  static {
    // Entries are lowercase and HashSet.contains is case-sensitive, so a resource ending in ".PNG"
    // is still hash-checked.
    UNCHECKED_RESOURCES.add("css");
    UNCHECKED_RESOURCES.add("js");
    UNCHECKED_RESOURCES.add("html");
    UNCHECKED_RESOURCES.add("htm");

    UNCHECKED_RESOURCES.add("gif");
    UNCHECKED_RESOURCES.add("png");
    UNCHECKED_RESOURCES.add("jpeg");
    UNCHECKED_RESOURCES.add("jpg");
    UNCHECKED_RESOURCES.add("ico");

    UNCHECKED_RESOURCES.add("jar");
    UNCHECKED_RESOURCES.add("zip");

    UNCHECKED_RESOURCES.add("jnlp");
    UNCHECKED_RESOURCES.add("swf");

    UNCHECKED_RESOURCES.add("htc");

    UNCHECKED_RESOURCES.add("woff");
    UNCHECKED_RESOURCES.add("ttf");
    UNCHECKED_RESOURCES.add("eot");
    UNCHECKED_RESOURCES.add("eot");
    UNCHECKED_RESOURCES.add("svg");

    DISPOSITION_ATTACHMENT_MIMES.add("text/.*");
  }

  /**
   * Protected so instances come from getInstance or from subclasses such as JsResponseFactory.
   */
  protected ResponseFactory() {
  }

  /**
   * Always answers 200 with no-cache headers and the content as UTF-8 bytes of the given MIME
   * type.
   */
  public ResponseAction getTextContentResponse(final MimeType mimeType, String content) {
    // Encoded eagerly, so content must not be null and the bytes are reused on every doAction
    // call.
    final byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
    ResponseAction action = new ResponseAction() {
      @Override
      public void doAction(HttpServletResponse response) throws IOException {
        response.setContentType(mimeType.getPresentation());
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        CacheControlUtil.setNonCacheableHeaders(response);
        response.getOutputStream().write(bytes);
      }
    };
    return action;
  }

  /**
   * Returns null for a null component; otherwise the action renders the template into the builder
   * context and writes its text as UTF-8 HTML.
   */
  public ResponseAction getHtmlRenderResponseAction(final TemplateComponent tc, final TBuilderContext bc, final _FunctionTypes._void_P0_E0 onFinish) {
    if (tc == null) return null;
    ResponseAction action = new ResponseAction() {
      @Override
      public void doAction(HttpServletResponse response) throws IOException {
        try {
          // The status is set only when it is not 200, so the container default stays in place
          // otherwise.
          int code = tc.getResponseStatusCode();
          if (code != HttpServletResponse.SC_OK) {
            response.setStatus(code);
          }
          response.setContentType(MimeType.TEXT_HTML.getPresentation());
          response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
          CacheControlUtil.setNonCacheableHeaders(response);

          // Headers are set before the builder starts writing, because they cannot change once the
          // body is committed.
          bc.start(response);
          tc.render(bc);

          // A global flag picks between streaming a CharSequence and writing one String; a null
          // result writes no body.
          if (WebrBuffer.USE_CHAR_SEQUENCE) {
            CharSequence content = bc.getCharSequence();
            if (content != null) {
              WebrBuilderContext.writeCharSequence(content, response.getWriter());
            }
          } else {
            String content = bc.getText();
            if (content != null) {
              response.getWriter().write(content);
            }
          }
          bc.end();
        } finally {
          // onFinish runs even when rendering throws, so the caller's cleanup always happens; it
          // must not be null.
          onFinish.invoke();
        }
      }
    };
    return action;
  }

  /**
   * Returns null when no builder is given; otherwise it renders the text now, not at action time,
   * and wraps it as a text/xml response.
   */
  public ResponseAction getXmlRenderResponseAction(TextBuilder textBuilder, final Map<String, Object> rootMap) {
    TBuilderContext builderContext = new TBuilderContext();
    ResponseAction responseAction = null;
    if (textBuilder != null) {
      String text = null;
      // The builder thread context is opened for the render and closed in finally, even if getText
      // throws.
      BuilderThreadContext.initNonLocalBuilderThreadContext();
      try {
        text = textBuilder.getText(rootMap, builderContext);
      } finally {
        BuilderThreadContext.close();
      }
      responseAction = getTextContentResponse(MimeType.TEXT_XML, text);
    }
    return responseAction;
  }


  /**
   * Maps a hashed URL back to a resource path and checks that the URL equals one of the two
   * expected hash paths, with or without the debug flag, unless the extension is in
   * UNCHECKED_RESOURCES. A mismatch gives 403. A missing resource or an IllegalArgumentException
   * from path decoding gives 404. Otherwise the action streams the resource with cacheable
   * headers.
   */
  public ResponseAction getResourceResponse(String hashPath) {
    ResponseAction responseAction = null;
    final Wrappers._T<String> resourcePath = new Wrappers._T<String>(null);
    try {
      resourcePath.value = HashFileNameUtil.getPath(hashPath);
      // The hash paths computed below have no leading slash; the URL is compared without it.
      hashPath = StringUtils.removeStart(hashPath, "/");
      String hashPathWithoutDebugFlag = HashFileNameUtil.getHashPath(resourcePath.value, false);
      String hashPathWithDebugFlag = HashFileNameUtil.getHashPath(resourcePath.value, true);

      final ResourceWrapper rw = ServletUtil.getResourceWrapper(resourcePath.value);
      if (rw != null && rw.exists()) {
        final String ext = FilenameUtils.getExtension(resourcePath.value);
        if (!UNCHECKED_RESOURCES.contains(ext) && isDifferent(hashPathWithoutDebugFlag, hashPath) && isDifferent(hashPathWithDebugFlag, hashPath)) {
          // The wrapper is closed here because no action exists that would close it later.
          rw.close();
          responseAction = getForbiddenResponse("No access to resource [" + resourcePath.value + "] by url [" + hashPath + "]");
          //todo: log
        } else {
          responseAction = new ResponseAction() {
            @Override
            public void doAction(HttpServletResponse response) throws IOException {
              try {
                ServletContext servletContext = BaseApplication.getServletContext();
                // The container's MIME mapping is used; when it has none, no content type is set.
                String mimeType = servletContext.getMimeType(resourcePath.value);
                if (mimeType != null && mimeType.length() > 0) {
                  response.setContentType(mimeType);
                }
                CacheControlUtil.setHeaders(response, true);
                IOUtils.copy(rw.inputStream(), response.getOutputStream());
              } finally {
                rw.close();
              }
            }
          };
        }
      }
    } catch (IllegalArgumentException e) {
      if (log.isWarnEnabled()) {
        log.warn("Error accessing resource " + hashPath + ": " + e.getMessage());
      }
    }
    if (responseAction == null) {
      // The message names the decoded path when decoding got that far, otherwise the raw URL.
      responseAction = getNotFoundResponse("Resource [" + (resourcePath.value == null ? hashPath : resourcePath.value) + "] was not found");
    }
    return responseAction;
  }

  public ResponseAction getNotFoundResponse(String message) {
    return new ErrorResponseAction(HttpServletResponse.SC_NOT_FOUND, message);
  }

  public ResponseAction getNotFoundResponse() {
    return new ErrorResponseAction(HttpServletResponse.SC_NOT_FOUND, null);
  }

  public ResponseAction getBadRequest(String message) {
    return new ErrorResponseAction(HttpServletResponse.SC_BAD_REQUEST, message);
  }

  public ResponseAction getForbiddenResponse(String message) {
    return new ErrorResponseAction(HttpServletResponse.SC_FORBIDDEN, message);
  }

  /**
   * The only error factory that also logs, so every redirect-back, redirect-self and do-nothing
   * fallback below is logged at error level.
   */
  public ResponseAction getInternalServerErrorResponse(String message) {
    if (log.isErrorEnabled()) {
      log.error(message);
    }
    return new ErrorResponseAction(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
  }

  public ResponseAction getNotImplementedServerErrorResponse(String message) {
    return new ErrorResponseAction(HttpServletResponse.SC_NOT_IMPLEMENTED, message);
  }

  /**
   * Sends no Content-Length (size -1) and treats the file as untrusted.
   */
  public ResponseAction getSendFileResponse(String mimeType, final String fileName, @NotNull final InputStream is, final boolean cache) {
    return this.getSendFileResponse(mimeType, fileName, is, cache, -1, false);
  }

  /**
   * The holder lets the anonymous action rewrite the captured MIME type. Text types go out as the
   * unknown type, and the stream is always closed after copying.
   */
  public ResponseAction getSendFileResponse(String mimeType, final String fileName, @NotNull final InputStream is, final boolean cache, final long size, final boolean trusted) {
    final Wrappers._T<String> mimeTypeRef = new Wrappers._T<String>(mimeType);

    ResponseAction action = new ResponseAction() {
      @Override
      public void doAction(HttpServletResponse response) throws IOException {
        try {
          if (mimeTypeRef.value != null && mimeTypeRef.value.length() > 0) {
            // Keeps only the first space-separated token, e.g. "application/pdf x" becomes
            // "application/pdf".
            mimeTypeRef.value = mimeTypeRef.value.split(" ")[0];
            response.setContentType(mimeTypeRef.value.startsWith("text/") ? MimeUtil2.UNKNOWN_MIME_TYPE.toString() : mimeTypeRef.value);
          } else {
            response.setContentType(MimeUtil2.UNKNOWN_MIME_TYPE.toString());
          }
          // "attachment; " is added only when a pattern matches and the caller did not pass
          // trusted; otherwise the header starts with the file name part.
          StringBuilder contentDisposition = new StringBuilder(isContentDispositionAttachment(mimeTypeRef.value) && !trusted ? "attachment; " : "");
          CharsetEncoder enc = StandardCharsets.US_ASCII.newEncoder();
          // Pure-ASCII names are quoted as they are; other names get an ASCII fallback and, when
          // the URI can be built, a UTF-8 percent-encoded filename* value as well.
          boolean canEncode = enc.canEncode(fileName);
          if (canEncode) {
            contentDisposition.append("fileName=").append('"').append(fileName).append('"');
          } else {
            String encodedFilename = encodeFileName(fileName, enc);
            if (encodedFilename != null && encodedFilename.length() > 0) {
              contentDisposition.append("filename=").append('"').append(encodedFilename).append('"');
            }
            //write just in case browser supports it
            URI uri = getURIEncodedFileName(fileName);
            // The path-only URI percent-encodes non-ASCII characters as UTF-8 bytes, e.g. "é"
            // becomes "%C3%A9".
            if (uri != null) {
              // Commas are legal in a URI path and so are left unescaped by toASCIIString; they
              // are escaped here by hand.
              String asciiEncodedFileNameWithoutCommas = uri.toASCIIString().replaceAll(",", "%2C");
              contentDisposition.append("; filename*=UTF-8''").append(asciiEncodedFileNameWithoutCommas);
            }
          }
          response.setHeader("Content-Disposition", contentDisposition.toString());
          if (size > 0) {
            // Sizes of zero or below leave Content-Length unset; the value is narrowed to int.
            response.setContentLength((int) size);
          }
          CacheControlUtil.setHeaders(response, cache);
          IOUtils.copyLarge(is, response.getOutputStream());
        } finally {
          try {
            // A failure to close is ignored, so it cannot hide an exception from the copy.
            is.close();
          } catch (IOException e) {
          }
        }
      }
    };
    return action;
  }

  /**
   * Returns true only when the global switch is on, the type is non-empty and some pattern fully
   * matches it; both sides are lowercased, e.g. "Text/Plain" matches "text/.*".
   */
  private boolean isContentDispositionAttachment(String mimeType) {
    if (contentDispositionAttachment && mimeType != null && mimeType.length() > 0) {
      for (String pattern : DISPOSITION_ATTACHMENT_MIMES) {
        if (mimeType.toLowerCase().matches(pattern.toLowerCase())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds a URI with only a path component and returns null when construction fails with
   * URISyntaxException.
   */
  @Nullable
  public URI getURIEncodedFileName(String fileName) {
    try {
      return new URI(null, null, fileName, null);
    } catch (URISyntaxException e) {
    }
    return null;
  }

  /**
   * Produces an ASCII approximation of the name. NFKD splits accented letters into a base letter
   * plus a combining mark, and the mark is replaced with the encoder's replacement byte, so "café"
   * becomes "cafe?". This changes the error actions of the encoder passed in.
   */
  public String encodeFileName(String fileName, CharsetEncoder enc) {
    enc.onMalformedInput(CodingErrorAction.REPLACE);
    enc.onUnmappableCharacter(CodingErrorAction.REPLACE);
    String normalizedFilename = Normalizer.normalize(fileName, Normalizer.Form.NFKD);
    CharBuffer cbuf = CharBuffer.wrap(normalizedFilename);
    ByteBuffer bbuf;
    try {
      bbuf = enc.encode(cbuf);
    } catch (CharacterCodingException e) {
      // On a coding failure the result is an empty string, which the caller then skips.
      bbuf = ByteBuffer.allocate(0);
    }
    return new String(bbuf.array(), bbuf.position(), bbuf.limit(), StandardCharsets.US_ASCII);
  }

  public ResponseAction getRedirectResponse(final String url) {
    ResponseAction action = new ResponseAction() {
      @Override
      public void doAction(HttpServletResponse response) throws IOException {
        response.sendRedirect(url);
      }
    };
    return action;
  }

  /**
   * Both redirect-back and redirect-self are unsupported here and answer 500; a subclass can
   * override them.
   */
  public ResponseAction getRedirectBackResponse() {
    return getInternalServerErrorResponse("Can't redirect back");
  }

  public ResponseAction getRedirectSelfResponse() {
    return getInternalServerErrorResponse("Can't redirect self");
  }


  /**
   * The default delegates to redirect-self, so without an override it is a logged 500.
   */
  public ResponseAction getDefaultResponse() {
    return getRedirectSelfResponse();
  }

  public ResponseAction getDoNothingResponse() {
    return getInternalServerErrorResponse("Can't do nothing");
  }

  /**
   * Answers 401 with a Basic challenge; the realm is placed inside the quotes as given.
   */
  public ResponseAction getAuthRequiredResponse(final String realm) {
    ResponseAction action = new ResponseAction() {
      @Override
      public void doAction(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED, "Authorization required");
        response.setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
      }
    };
    return action;
  }

  /**
   * The choice depends on the current request, so the result can differ between calls. The plain
   * instance is created lazily on first use.
   */
  public static ResponseFactory getInstance() {
    if (!isXMLHttpRequest()) {
      if (instance == null) {
        instance = new ResponseFactory();
      }
      return instance;
    } else {
      return getJsResponseFactory();
    }
  }

  public static JsResponseFactory getJsResponseFactory() {
    if (jsInstance == null) {
      jsInstance = new JsResponseFactory();
    }
    return jsInstance;
  }

  /**
   * Returns false when there is no current request. The header value is compared
   * case-insensitively.
   */
  public static boolean isXMLHttpRequest() {
    // todo: use RequestProcessor factory
    // todo: maybe check components, such as (fileupload,js,etc. instead of requested with)

    HttpServletRequest request = BaseApplication.getRequest();
    boolean xmlHttpRequest = false;
    if (request != null) {
      String requestedWith = request.getHeader("X-Requested-With");
      xmlHttpRequest = "XMLHttpRequest".equalsIgnoreCase(requestedWith);
      // Multipart requests are also checked for the marker as a request parameter when the header
      // is absent.
      if (!xmlHttpRequest && ServletFileUpload.isMultipartContent(request)) {
        requestedWith = request.getParameter("X-Requested-With");
        xmlHttpRequest = "XMLHttpRequest".equalsIgnoreCase(requestedWith);
      }
    }
    return xmlHttpRequest;
  }

  /**
   * Changes the behaviour of every later download in the JVM, since the flag is static.
   */
  public static void setContentDispositionAttachment(boolean contentDispositionAttachment) {
    ResponseFactory.contentDispositionAttachment = contentDispositionAttachment;
  }

  /**
   * The argument is a regex, not a literal type; the same string must be passed to remove it.
   */
  public static void setMimeForContentDispositionAttachment(String mime) {
    DISPOSITION_ATTACHMENT_MIMES.add(mime);
  }

  public static void removeMimeForContentDispositionAttachment(String mime) {
    DISPOSITION_ATTACHMENT_MIMES.remove(mime);
  }

  /**
   * Null-aware inequality: true when exactly one side is null or equals returns false; two nulls
   * count as equal.
   */
  private static <A, B> boolean isDifferent(A a, B b) {
    return a != null ? !a.equals(b) : a != b;
  }
}
