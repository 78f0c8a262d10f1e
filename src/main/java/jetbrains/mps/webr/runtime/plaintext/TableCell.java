/*
 * Holds one table cell's text split into lines, with its width computed lazily as the longest line
 * length and cached.
 */
package jetbrains.mps.webr.runtime.plaintext;

import java.util.regex.Pattern;

public class TableCell {
  /**
   * Runs of CR and LF count as one break, so blank lines inside a cell disappear; an empty text
   * still yields one empty line.
   */
  private static final Pattern LINE_END = Pattern.compile("[\\n\\r]+");
  private String[] myLines;
  private int myWidth = -1;

  public TableCell(String multilineText) {
    myLines = LINE_END.split(multilineText);
  }

  public int getWidth() {
    if (myWidth == -1) {
      myWidth = 0;
      for (String line : myLines) {
        myWidth = Math.max(myWidth, line.length());
      }
    }
    return myWidth;
  }

  public int getHeight() {
    return myLines.length;
  }

  public String getLine(int line) {
    return myLines[line];
  }
}
