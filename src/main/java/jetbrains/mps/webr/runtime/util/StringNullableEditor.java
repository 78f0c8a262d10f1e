/*
 * Bean property editor that maps empty or null text to a null value, and a null value back to
 * empty text, so blank input clears the property.
 */
package jetbrains.mps.webr.runtime.util;

import java.beans.PropertyEditorSupport;

public class StringNullableEditor extends PropertyEditorSupport {

  @Override
  public void setAsText(String text) throws IllegalArgumentException {
    if (text == null || text.length() == 0) {
      setValue(null);
    } else {
      setValue(text);
    }
  }

  @Override
  public String getAsText() {
    Object value = getValue();
    if (value == null) {
      return "";
    }
    return (String) value;
  }
}
