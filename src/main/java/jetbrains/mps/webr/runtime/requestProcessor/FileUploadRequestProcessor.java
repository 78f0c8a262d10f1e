/*
 * Parses multipart requests into form fields and uploaded files. It uses the settings from the
 * shared "fileUploadParams" bean. Form fields are merged into a request wrapper, and the wrapper
 * replaces the current request, so later code reads them as ordinary parameters. Uploaded files
 * are grouped by field name and stored as a request attribute. The static getters read that
 * attribute back later in the same request. The setters here do not keep their own state: they
 * write into the shared bean, so they change every later upload.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jetbrains.mps.webr.runtime.url.RequestUri;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ErrorMessageManager;
import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class FileUploadRequestProcessor implements RequestProcessor {

  /**
   * Request attribute key under which the field-name-to-files map is stored.
   */
  private static String FILE_ITEM_STREAMS = "FILE_ITEM_STREAMS";
  protected static Log log = LogFactory.getLog(FileUploadRequestProcessor.class);

  /**
   * Only stored and returned here; it has no effect on upload handling.
   */
  private Map<RequestProcessor, String> dependentRequestProcessors;

  public boolean isApplicable(RequestUri requestUri) {
    requestUri.getElement(0);
    HttpServletRequest request = BaseApplication.getRequest();
    // Check that we have a file upload request
    boolean isMultipart = ServletFileUpload.isMultipartContent(request);
    return isMultipart;
  }

  public Map<RequestProcessor, String> getDependentRequestProcessors() {
    return dependentRequestProcessors;
  }

  public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
    this.dependentRequestProcessors = dependentRequestProcessors;
  }

  public ResponseAction processRequest(RequestUri requestUri) {
    ResponseAction responseAction = null;
    if (log.isDebugEnabled()) {
      log.debug("Request is multipart. Upload files.");
    }

    HttpServletRequest request = BaseApplication.getRequest();
    // The bean is looked up on each request, so changes made through the setters below apply to
    // the next upload.
    FileUploadParams params = (FileUploadParams) ServiceLocator.getBean("fileUploadParams");
    params.initTempFolder();

    // Create a factory for disk-based file items
    FileItemFactory factory = new DiskFileItemFactory(params.getThresholdSize(), params.getTempFolder());
    // Create a new file upload handler
    ServletFileUpload upload = new ServletFileUpload(factory);
    // Decodes part headers, and so uploaded file names, as UTF-8.
    upload.setHeaderEncoding(StandardCharsets.UTF_8.toString());
    // Set overall request size constraint
    upload.setSizeMax(params.getMaxFileUploadSize());

    Map<String, List<String>> parameters = new HashMap<String, List<String>>();
    Map<String, List<DiskFileItem>> files = new HashMap<String, List<DiskFileItem>>();
    try {
      // Parse the request
      List<FileItem> items = upload.parseRequest(request);
      for (FileItem item : items) {
        String fieldName = item.getFieldName();
        if (item.isFormField()) {
          try {
            // Field values are decoded as UTF-8. If decoding fails for one field, that field is
            // logged and left out, and the other items are still processed.
            String fieldValue = item.getString(StandardCharsets.UTF_8.toString());
            if (log.isDebugEnabled()) {
              log.debug("Found form field: " + fieldName);
            }
            addParameterValue(parameters, fieldName, fieldValue);
          } catch (UnsupportedEncodingException e) {
            if (log.isErrorEnabled()) {
              log.error("Can't get value of form field", e);
            }
          }
        } else {
          String fileName = item.getName();
          // File inputs left empty arrive with no name; they are skipped, so they never show up in
          // the files map.
          if (fileName == null || fileName.length() == 0) {
            if (log.isDebugEnabled()) {
              log.debug("Skip file with enpty name. Form field: " + fieldName);
            }
            continue;
          }
          if (log.isDebugEnabled()) {
            log.debug("Upload file: " + fileName + "=" + item.getContentType());
          }
          // The factory above is a DiskFileItemFactory, so every file item it produces is a
          // DiskFileItem and the cast holds.
          addFileValue(files, fieldName, (DiskFileItem) item);
        }
      }
    } catch (FileUploadException e) {
      if (log.isErrorEnabled()) {
        log.error("Error while uploading file", e);
      }
      ErrorMessageManager.addMessage(e.getLocalizedMessage(), ErrorMessageManager.Severity.ERROR, null);
    }
    // Stored on the unwrapped request. The wrapper delegates attribute lookups to it, so
    // getFileItemsMap can still find the map after the swap below.
    request.setAttribute(FILE_ITEM_STREAMS, files);
    // From this point BaseApplication.getRequest() returns the wrapper, and the multipart form
    // fields appear as request parameters.
    BaseApplication.setRequest(new MultipartRequestWrapper(request, parameters));
    // responseAction is never assigned, so this always returns null.
    return responseAction;
  }

  /**
   * Throws IllegalArgumentException if the path is not an existing directory; a path that does not
   * exist also fails the isDirectory check.
   */
  public void setTempFolder(String tempFolder) {
    File file = new File(tempFolder);
    if (!file.isDirectory()) {
      throw new IllegalArgumentException("[" + tempFolder + "] should be directory.");
    }
    ((FileUploadParams) ServiceLocator.getBean("fileUploadParams")).setTempFolder(file);
  }

  public void setThresholdSize(int thresholdSize) {
    ((FileUploadParams) ServiceLocator.getBean("fileUploadParams")).setThresholdSize(thresholdSize);
  }

  public void setFileSizeMax(long fileSizeMax) {
    ((FileUploadParams) ServiceLocator.getBean("fileUploadParams")).setMaxFileUploadSize(fileSizeMax);
  }

  /**
   * Returns null when the current request was not processed as a multipart upload.
   */
  public static Map<String, List<DiskFileItem>> getFileItemsMap() {
    return (Map<String, List<DiskFileItem>>) BaseApplication.getRequest().getAttribute(FILE_ITEM_STREAMS);
  }

  /**
   * Returns the first file uploaded under the field name. It returns null if there is no map, no
   * entry for the name, or an empty list.
   */
  public static DiskFileItem getFileItem(String name) {
    Map<String, List<DiskFileItem>> fileItemsMap = getFileItemsMap();
    List<DiskFileItem> values = fileItemsMap == null ? null : fileItemsMap.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  /**
   * Files of one field keep their request order, but the fields themselves come in HashMap order.
   * Returns an empty list when there is no map.
   */
  public static Iterable<DiskFileItem> getFileItems() {
    List<DiskFileItem> values = new ArrayList<DiskFileItem>();
    Map<String, List<DiskFileItem>> fileItemsMap = getFileItemsMap();
    if (fileItemsMap != null) {
      for (List<DiskFileItem> l : fileItemsMap.values()) {
        values.addAll(l);
      }
    }
    return values;
  }

  /**
   * Collects repeated field names into one list in arrival order; for example, two "tag" fields
   * give ["a", "b"].
   */
  private static void addParameterValue(Map<String, List<String>> parameters, String fieldName, String fieldValue) {
    List<String> values = parameters.get(fieldName);
    if (values == null) {
      values = new ArrayList<String>();
      parameters.put(fieldName, values);
    }
    values.add(fieldValue);
  }

  private static void addFileValue(Map<String, List<DiskFileItem>> files, String fieldName, DiskFileItem value) {
    List<DiskFileItem> values = files.get(fieldName);
    if (values == null) {
      values = new ArrayList<DiskFileItem>();
      files.put(fieldName, values);
    }
    values.add(value);
  }

  /**
   * Parameter view built from the original request parameters plus the multipart fields. A name
   * present in both keeps only the multipart values, because those are put in last.
   */
  private static class MultipartRequestWrapper extends HttpServletRequestWrapper {

    private Map<String, String[]> parameters = new HashMap<String, String[]>();

    public MultipartRequestWrapper(HttpServletRequest request, Map<String, List<String>> parameters) {
      super(request);
      this.parameters.putAll(super.getParameterMap());
      for (String fieldName : parameters.keySet()) {
        List<String> values = parameters.get(fieldName);
        this.parameters.put(fieldName, values.toArray(new String[0]));
      }
    }

    @Override
    public String getParameter(String name) {
      String[] values = parameters.get(name);
      // Returns the first value, or null for an unknown name or an empty array, which matches the
      // usual servlet behaviour.
      return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Map getParameterMap() {
      return parameters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration getParameterNames() {
      return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
      // Returns null for unknown names.
      return parameters.get(name);
    }
  }
}
