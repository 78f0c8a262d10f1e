/*
 * Immutable cache record pairing a file's modification time with the hashed path computed from
 * that version.
 */
package jetbrains.mps.webr.runtime.uri.hash;

final class CacheEntry {
  private final long myLastModified;
  private final String myHashPath;

  CacheEntry(long lastModified, String hashPath) {
    myLastModified = lastModified;
    myHashPath = hashPath;
  }

  long getLastModified() {
    return myLastModified;
  }

  String getHashPath() {
    return myHashPath;
  }
}
