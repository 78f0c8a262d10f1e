/*
 * Wraps a ConvertException for a labeled input, taking the message, type name and string value
 * from it and using the input's label as the parameter name.
 */
package webr.framework.controller.exception;

import jetbrains.mps.webr.runtime.converter.ConvertException;

import org.jetbrains.annotations.NotNull;

public class LabeledInputException extends BaseParameterException {
  public LabeledInputException(ConvertException exception, String labeledInputName) {
    super(exception.getMessage(),
        exception,
        labeledInputName,
        exception.getTypeName(),
        exception.getStringValue());
  }
  public ConvertException getConvertException() {
    // The cast holds because the only constructor passes the ConvertException as the cause.
    return (ConvertException) getCause();
  }

  public boolean relatesTo(@NotNull String labeledInputName) {
    // Exact, case-sensitive comparison with the stored name.
    return labeledInputName.equals(getParameterName());
  }
}
