/*
 * Maps a script or stylesheet path to its "-debug" or "-min" variant when that variant exists as a
 * servlet resource, then turns the chosen path into a hashed path. The public getDebugFile picks
 * the suffix from the application's debug mode and hands off to the private overload, which probes
 * the resource.
 */
package jetbrains.mps.webr.runtime.debug;

import jetbrains.mps.webr.runtime.servlet.FileUtil;
import jetbrains.mps.webr.runtime.servlet.ResourceWrapper;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;
import jetbrains.mps.webr.runtime.uri.Path;
import jetbrains.mps.webr.runtime.uri.hash.HashFileNameUtil;

import webr.framework.controller.BaseApplication;

public final class DebugFileUtil {

  private DebugFileUtil() {
  }

  /**
   * Falls back to the unchanged resourcePath when the suffixed resource does not exist, and closes
   * any resource wrapper it obtained in either case.
   */
  private static String getDebugFile(final String resourcePath, final String suffix) {
    final Path path = Path.newPath(resourcePath);
    path.appendToShortName("-" + suffix);
    final String pathStr = path.toPathStr();
    final ResourceWrapper resource = ServletUtil.getResourceWrapper(pathStr);
    final String result = FileUtil.exists(resource) ? pathStr : resourcePath;
    if (resource != null) {
      resource.close();
    }
    return result;
  }

  /**
   * Other paths skip the variant lookup and are only hashed.
   */
  public static String getDebugFile(final String resourcePath) {
    String fileName = resourcePath;
    if (resourcePath.endsWith(".js") || resourcePath.endsWith(".css")) {
      final String suffix = isDebug() ? "debug" : "min";
      fileName = getDebugFile(resourcePath, suffix);
    }

    return HashFileNameUtil.getHashPath(fileName, false);
  }

  public static boolean isDebug() {
    return BaseApplication.getCentralManager().isAppDebugMode();
  }
}
