/*
 * Lays out an HTML table as aligned plain-text columns. The constructor converts the td and th
 * children of every row to plain text through PlainTextUtil, building a grid of TableCell objects
 * whose rows may differ in length. print sizes each column to its widest cell across all rows and
 * each row to its tallest cell, then writes every line padded to the column width, each cell
 * followed by one space and each line by a line break. Write failures are logged and skipped
 * rather than thrown.
 */
package jetbrains.mps.webr.runtime.plaintext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.tags.CompositeTag;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableHeader;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;

public  class TableRenderer {
  private final static Log log = LogFactory.getLog(TableRenderer.class);
  private static final String COLUMN_SEPARATOR = " ";
  private List<List<TableCell>> myRows;
  /**
   * Passed to String.format, so each line ends with the platform line separator.
   */
  private static final String ROW_SEPARATOR = "%n";

  public TableRenderer(TableTag tableTag, boolean links) {
    myRows = new ArrayList<List<TableCell>>();

    for (TableRow tableRow : tableTag.getRows()) {
      ArrayList<TableCell> row = new ArrayList<TableCell>();
      myRows.add(row);

      for (Node node : tableRow.getChildrenAsNodeArray()) {
        // Other children, such as whitespace text nodes, are skipped, so a cell's index counts
        // only td and th elements.
        if (node instanceof TableColumn || node instanceof TableHeader) {
          CompositeTag compositeTag = (CompositeTag) node;
          String cellContent = PlainTextUtil.toPlainText(compositeTag.getChildrenHTML(), links);
          TableCell cell =  new TableCell(cellContent != null ? cellContent : "");
          row.add(cell);
        }
      }
    }
  }

  public void print(Appendable appendable) {
    final int columnCount = getColumnCount();
    int[] widths = new int[columnCount];

    // Widths are computed once up front so every row pads to the same column widths.
    for (int column=0; column<columnCount; column++){
      widths[column] = getWidth(column);
    }
    for (List<TableCell> row : myRows) {
      int height = getHeight(row);
      // A row with no cells has height zero and prints no lines at all.
      for (int lineNumber=0; lineNumber<height; lineNumber++) {
        for (int column=0; column<columnCount; column++) {
          // Short rows are padded with blank cells. Example: rows with cell widths [3, 5] and [4]
          // give widths 4 and 5; the second row prints its cell padded to 4, a space, then five
          // spaces and a space.
          TableCell cell = column < row.size() ? row.get(column) : null;
          printLine(appendable, cell, lineNumber, widths[column]);
          printColumnSeparator(appendable);
        }
        printRowSeparator(appendable);
      }
    }
  }

  private int getWidth(int column){
    int width = 0;
    for (List<TableCell> row : myRows) {
      if (column < row.size()) {
        width = Math.max(width, row.get(column).getWidth());
      }
    }
    return width;
  }

  private int getHeight(List<TableCell> row){
    int height = 0;

    for (TableCell tableCell : row) {
      height = Math.max(height, tableCell.getHeight());
    }
    return height;
  }

  private int getColumnCount(){
    int columnCount = 0;
    for (List<TableCell> row : myRows) {
      columnCount = Math.max(columnCount, row.size());
    }
    return columnCount;
  }

  protected void printLine(Appendable appendable, TableCell tableCell, int lineNumber, final int width) {
    try {
      int lineWidth = 0;
      // Lines past a cell's own height, in a row made taller by another cell, are written as
      // padding only.
      if (tableCell != null && lineNumber < tableCell.getHeight()) {
        String line = tableCell.getLine(lineNumber);
        lineWidth = line.length();
        appendable.append(line);
      }
      // No cell line is longer than its column width, because the width is the maximum over all
      // cells in that column.
      for (int i = lineWidth; i < width; i++) {
        appendable.append(" ");
      }
    } catch (IOException e) {
      log.error("Can't append line", e);
    }
  }

  protected void printColumnSeparator(Appendable appendable) {
    try {
      appendable.append(" ");
    } catch (IOException e) {
      log.error("Can't append column separator", e);
    }
  }

  private void printRowSeparator(Appendable appendable) {
    try {
      appendable.append(String.format(ROW_SEPARATOR));
    } catch (IOException e) {
      log.error("Can't append column separator", e);
    }
  }
}
