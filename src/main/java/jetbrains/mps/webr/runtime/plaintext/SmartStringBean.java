/*
 * Extends htmlparser's StringBean text extraction with list numbering, inline link targets and
 * column-aligned tables. A stack of open lists tracks nesting: each OL or UL start tag pushes an
 * entry, its end tag pops one, and each bullet prints an indent and a marker taken from the
 * innermost entry. A table tag is handed whole to TableRenderer, and the flag it sets stops the
 * parser from walking the table's children a second time.
 */
package jetbrains.mps.webr.runtime.plaintext;

import java.util.LinkedList;

import org.htmlparser.Tag;
import org.htmlparser.beans.StringBean;
import org.htmlparser.tags.Bullet;
import org.htmlparser.tags.BulletList;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.TableTag;

public class SmartStringBean extends StringBean {

  private enum ListType {UL, OL};

  private static class ListItem {
    ListType myType;
    int myItemNumber = 1;

    public ListItem(ListType type) {
      myType = type;
    }
  }

  /**
   * The innermost open list is last; the number of entries minus one gives the indentation depth
   * of a bullet.
   */
  private LinkedList<ListItem> myListItems = new LinkedList<ListItem>();
  private boolean myRenderingTable = false;

  public void visitTag(Tag tag) {
    {
      // Reset on every tag so the flag covers only the children of the table just rendered; the
      // parser asks shouldRecurseChildren right after visitTag.
      myRenderingTable = false;
      if (tag instanceof BulletList) {
        String name = tag.getTagName();

        if ("OL".equalsIgnoreCase(name)) {
          push(ListType.OL);
        } else if ("UL".equalsIgnoreCase(name)) {
          push(ListType.UL);
        }

      } else if (tag instanceof TableTag) {
        carriageReturn();
        // TableRenderer converts each cell with its own SmartStringBean through PlainTextUtil, so
        // markup inside cells is rendered separately from this buffer.
        TableRenderer tableRenderer = new TableRenderer((TableTag) tag, getLinks());
        tableRenderer.print(mBuffer);
        myRenderingTable = true;
      } else if (tag instanceof Bullet) {
        printBullet();
      } else if (tag instanceof LinkTag) {
        if (getLinks()) {
          mBuffer.append("< ");
          mBuffer.append(((LinkTag) tag).getLink());
          mBuffer.append(" >");
        }
      } else {
        super.visitTag(tag);
      }
    }
  }

  public void visitEndTag(Tag tag) {
    {
      myRenderingTable = false;
      if ("OL".equalsIgnoreCase(tag.getTagName())) {
        pop();
      } else if ("UL".equalsIgnoreCase(tag.getTagName())) {
        pop();
      } else {
        super.visitEndTag(tag);
      }
    }
  }

  public boolean shouldRecurseChildren() {
    return !myRenderingTable;
  }

  protected void push(ListType type) {
    myListItems.addLast(new ListItem(type));
  }

  protected void pop() {
    // An end tag without a matching start tag is ignored instead of failing on an empty stack.
    if (!myListItems.isEmpty()) {
      myListItems.removeLast();
    }
  }

  protected void printBullet(){
    carriageReturn();
    // Example: inside an OL nested in a UL the stack holds two entries, so one two-space indent is
    // written, followed by "1. " for the first item.
    for (int i=0; i < myListItems.size()-1; i++){
      mBuffer.append("  ");
    }
    // A list item outside any list gets only the line break, with no marker or number.
    if (!myListItems.isEmpty()){
      ListItem lastItem = myListItems.getLast();
      switch (lastItem.myType){
        case OL: mBuffer.append(lastItem.myItemNumber).append(". "); break;
        case UL: mBuffer.append("* "); break;
      }
      lastItem.myItemNumber++;
    }
  }
}
