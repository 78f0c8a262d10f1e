/*
 * Holds the settings for multipart file uploads: the largest allowed request size, the folder for
 * uploaded files written to disk, and the size above which an upload goes to disk rather than
 * staying in memory. The upload processor reads these settings and calls initTempFolder before
 * each parse, so a missing folder falls back to the JVM temp directory.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUploadParams {

  protected static Log log = LogFactory.getLog(FileUploadParams.class);
  
  /**
   * Read from a system property when it is set; otherwise the default is 10 * 1024 * 1024 =
   * 10485760 bytes.
   */
  private long maxFileUploadSize = Long.getLong("jetbrains.webr.maxUploadFileSize", 10 * 1024 * 1024);
  
  /**
   * Folder where uploaded files will be placed.
   */
  private File tempFolder;

  /**
   * The default threshold used to distinguish between files are kept in memory and files are written to disk.
   */
  private int thresholdSize = 1024 * 1024;

  public long getMaxFileUploadSize() {
    return maxFileUploadSize;
  }

  public void setMaxFileUploadSize(long maxFileUploadSize) {
    this.maxFileUploadSize = maxFileUploadSize;
  }

  public File getTempFolder() {
    return tempFolder;
  }

  public void setTempFolder(File tempFolder) {
    this.tempFolder = tempFolder;
  }

  public int getThresholdSize() {
    return thresholdSize;
  }

  public void setThresholdSize(int thresholdSize) {
    this.thresholdSize = thresholdSize;
  }

  /**
   * Does nothing once a folder has been set, so a configured folder is never overwritten.
   */
  void initTempFolder() {
    if (tempFolder == null) {
      tempFolder = new File(System.getProperty("java.io.tmpdir"));
      if (log.isDebugEnabled()) {
        log.debug("Uploaded files will be put to [" + tempFolder.getAbsolutePath() + "]");
      }
    }
  }
}
