/*
 * Splits a slash-separated file path into directory elements, a short name and an extension. The
 * short name can be replaced or extended, and toPathStr joins the parts back into a string.
 */
package jetbrains.mps.webr.runtime.uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class Path {
  private final List<String> myPathElements;
  private final String myExtension;

  /**
   * The only mutable part; the directory elements and the extension stay fixed after parsing.
   */
  private String myShortName;

  private Path(List<String> pathElements, String shortName, String extension) {
    myPathElements = pathElements;
    myShortName = shortName;
    myExtension = extension;
  }

  public String getShortName() {
    return myShortName;
  }

  public void setShortName(String shortName) {
    myShortName = shortName;
  }

  public void appendToShortName(String shortNameSuffix) {
    myShortName = myShortName + shortNameSuffix;
  }

  /**
   * Writes each directory followed by "/", then shortName, ".", extension; elements [css], short
   * name "main-h-ab" and extension "css" give "css/main-h-ab.css".
   */
  public String toPathStr() {
    StringBuilder stringBuilder = new StringBuilder();
    for (String pathElement : myPathElements) {
      stringBuilder.append(pathElement);
      stringBuilder.append("/");
    }
    stringBuilder.append(myShortName);
    stringBuilder.append(".");
    stringBuilder.append(myExtension);
    return stringBuilder.toString();
  }

  /**
   * A null input becomes an empty string, which has no dot and so throws. Every piece but the last
   * is a directory, and the file name is cut at its last dot: "a/b.min.js" gives [a], "b.min",
   * "js". A leading slash leaves an empty first element, and a trailing slash leaves a last piece
   * without a dot, so it throws.
   */
  public static Path newPath(String pathStr) {
    pathStr = StringUtils.defaultString(pathStr);
    String[] strings = pathStr.split("/");
    List<String> pathElements = new ArrayList<String>();
    int len = strings.length;
    for (int i = 0; i < len - 1; i++) {
      pathElements.add(strings[i]);
    }

    String fileName = strings[len - 1];
    int index = fileName.lastIndexOf('.');
    if (index < 0) {
      throw new IllegalArgumentException("Can't create path from string [" + pathStr + "]");
    }
    String shortName = fileName.substring(0, index);
    String extension = fileName.substring(index + 1);

    return new Path(pathElements, shortName, extension);
  }
}
