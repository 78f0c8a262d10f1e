/*
 * Computes MD5 digests and writes bytes as lowercase two-digit hex. By default only the first four
 * digest bytes are kept, so a hash is eight hex characters.
 */
package jetbrains.mps.webr.runtime.uri.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
  private DigestUtil() {
  }

  public static MessageDigest getMessageDigest() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new UnsupportedOperationException(e);
    }
  }

  public static String getHexByteString(byte b) {
    // Maps the signed byte into 0..255, so -1 becomes 255, which is "ff"; values below 16 get a
    // leading zero, so 10 becomes "0a".
    int hashByte = b;
    if (hashByte < 0) {
      hashByte += 256;
    }

    String hexString = Integer.toHexString(hashByte);
    while (hexString.length() < 2) {
      hexString = "0" + hexString;
    }
    return hexString;
  }

  public static String getStringResult(byte[] hashBytes) {
    return getStringResult(hashBytes, 4);
  }

  public static String getStringResult(byte[] hashBytes, int len) {
    StringBuilder builder = new StringBuilder();
    // Zero or a negative len means the whole array; a len larger than the array throws
    // ArrayIndexOutOfBoundsException.
    if (len <= 0) {
      len = hashBytes.length;
    }
    for (int i = 0; i < len; i++) {
      builder.append(getHexByteString(hashBytes[i]));
    }

    return builder.toString();
  }

  static String digest(byte[] bytes) {
    MessageDigest messageDigest = getMessageDigest();
    byte[] hashBytes = messageDigest.digest(bytes);

    return getStringResult(hashBytes);
  }

  static String digest(byte[] bytes, boolean isDebug) {
    MessageDigest messageDigest = getMessageDigest();
    messageDigest.update(bytes);
    // One extra byte is fed in, 0 in debug mode and 1 otherwise, so the same content gives
    // different hashes in the two modes.
    messageDigest.update((byte) (isDebug ? 0 : 1));
    byte[] hashBytes = messageDigest.digest();

    return getStringResult(hashBytes);
  }
}
