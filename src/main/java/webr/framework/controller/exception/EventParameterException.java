/*
 * Concrete parameter exception whose four constructors forward their arguments unchanged to the
 * matching constructors of BaseParameterException, so it adds no state or behaviour of its own
 * beyond the exception type itself.
 */
package webr.framework.controller.exception;

public class EventParameterException extends BaseParameterException {
  public EventParameterException(String parameterName, String parameterType, String valueAsString) {
    super(parameterName, parameterType, valueAsString);
  }

  public EventParameterException(String message, String parameterName, String parameterType, String valueAsString) {
    super(message, parameterName, parameterType, valueAsString);
  }

  public EventParameterException(String message, Throwable cause, String parameterName, String parameterType, String valueAsString) {
    super(message, cause, parameterName, parameterType, valueAsString);
  }

  public EventParameterException(Throwable cause, String parameterName, String parameterType, String valueAsString) {
    super(cause, parameterName, parameterType, valueAsString);
  }

}
