/*
 * Round trip: getHashPath puts -h- and eight hex digits before the extension, and getPath, given
 * that result with a leading slash, returns the original path.
 */
package jetbrains.mps.webr.runtime.uri.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HashFileNameUtilTest {

  @Test
  public void getPathUndoesGetHashPath() {
    String path = "jetbrains/mps/webr/runtime/requestProcessor/sample.json";
    String hashPath = HashFileNameUtil.getHashPath(path, false);
    assertTrue(hashPath, hashPath.matches("jetbrains/mps/webr/runtime/requestProcessor/sample-h-[0-9a-f]{8}\\.json"));
    assertEquals(path, HashFileNameUtil.getPath("/" + hashPath));
  }
}
