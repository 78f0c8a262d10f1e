/*
 * Maps resource paths to names carrying a content hash, such as "js/app.js" to
 * "js/app-h-<hash>.js", and maps them back. getHashPath reads and hashes a file only when it
 * exists and its modification time differs from the one cached for that path. Results are kept in
 * a static concurrent map shared by all callers, and getPath removes the "-h-" suffix to recover
 * the plain path.
 */
package jetbrains.mps.webr.runtime.uri.hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jetbrains.mps.webr.runtime.debug.DebugFileUtil;
import jetbrains.mps.webr.runtime.servlet.FileUtil;
import jetbrains.mps.webr.runtime.servlet.ResourceWrapper;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;
import jetbrains.mps.webr.runtime.uri.Path;

import org.apache.commons.io.IOUtils;

public final class HashFileNameUtil {
  private static final Map<String, CacheEntry> CACHE_ENTRY_MAP = new ConcurrentHashMap<String, CacheEntry>();
  private static final String HASH_PREFIX = "-h-";

  private HashFileNameUtil() {
  }

  private static String getHash(ResourceWrapper wrapper, boolean shouldCheckIsDebug) {
    // here we also consider isDebug flag
    String hash = "";
    try {
      InputStream inputStream = wrapper.inputStream();
      byte[] bytes = IOUtils.toByteArray(inputStream);

      if (shouldCheckIsDebug) {
        hash = DigestUtil.digest(bytes, DebugFileUtil.isDebug());
      } else {
        hash = DigestUtil.digest(bytes);
      }
    } catch (IOException ignore) {
      // return empty hash
    }
    return hash;
  }

  public static String getHashPath(String path, boolean shouldCheckIsDebug) {
    String result = path;
    File file = ServletUtil.getFile(path);
    // A missing file gives 0; the exists check below then returns the path unchanged and caches
    // nothing.
    long lastModified = file != null ? file.lastModified() : 0;
    if (FileUtil.exists(file)) {
      CacheEntry cacheEntry = CACHE_ENTRY_MAP.get(path);
      // The cache is keyed by path alone, so a cached entry is reused whatever shouldCheckIsDebug
      // is, until the file's modification time changes.
      if (cacheEntry == null || lastModified != cacheEntry.getLastModified()) {
        ResourceWrapper wrapper = null;
        try {
          wrapper = ServletUtil.getResourceWrapper(path);
          result = getHashPath(path, getHash(wrapper, shouldCheckIsDebug));
          CACHE_ENTRY_MAP.put(path, new CacheEntry(lastModified, result));
        } finally {
          if (wrapper != null) {
            wrapper.close();
          }
        }
      } else result = cacheEntry.getHashPath();
    }
    return result;
  }

  public static String getPath(String hashPath) {
    // One leading slash is dropped, so "/js/app-h-1a2b3c4d.js" becomes "js/app.js" with no leading
    // slash. The name is cut at the first "-h-", so anything after it, hash or not, is removed.
    if (hashPath != null && hashPath.startsWith("/")) hashPath = hashPath.substring(1);
    Path path = Path.newPath(hashPath);
    String shortName = path.getShortName();
    int index = shortName.indexOf(HASH_PREFIX);
    if (index >= 0) {
      shortName = shortName.substring(0, index);
      path.setShortName(shortName);
    }
    return path.toPathStr();
  }

  /**
   * Inserts "-h-" and the hash between the short name and the extension; the path must contain a
   * dot, or Path.newPath throws.
   */
  private static String getHashPath(String pathStr, String hash) {
    Path path = Path.newPath(pathStr);
    path.appendToShortName(HASH_PREFIX + hash);
    return path.toPathStr();
  }
}
