/*
 * StringNullableEditor binds empty text to a null value and shows null as empty text, while other
 * text is kept as given.
 */
package jetbrains.mps.webr.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringNullableEditorTest {

  @Test
  public void emptyTextBindsNullAndNullShowsEmpty() {
    StringNullableEditor editor = new StringNullableEditor();
    editor.setAsText("");
    assertNull(editor.getValue());
    assertEquals("", editor.getAsText());
    editor.setAsText("x");
    assertEquals("x", editor.getValue());
  }
}
