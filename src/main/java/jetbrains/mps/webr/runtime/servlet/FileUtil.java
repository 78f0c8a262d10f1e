/*
 * Null-tolerant existence checks, returning false for a null file or resource wrapper.
 */
package jetbrains.mps.webr.runtime.servlet;

import java.io.File;

public final class FileUtil {
  private FileUtil() {
  }

  public static boolean exists(File file){
    return file != null && file.exists();
  }

  public static boolean exists(ResourceWrapper wrapper){
    return wrapper != null && wrapper.exists();
  }
}
