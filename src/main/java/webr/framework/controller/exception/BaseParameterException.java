/*
 * Unchecked base exception that carries the name, type and string form of the parameter value that
 * caused it. Its four constructors mirror RuntimeException's message and cause variants. Each one
 * passes message and cause up and stores the three parameter fields, which are then exposed
 * read-only through getters.
 */
package webr.framework.controller.exception;

public abstract class BaseParameterException extends RuntimeException {
  private String myParameterName;
  private String myParameterType;
  private String myValueAsString;

  protected BaseParameterException(String parameterName, String parameterType, String valueAsString) {
    super();
    myParameterName = parameterName;
    myParameterType = parameterType;
    myValueAsString = valueAsString;
  }

  protected BaseParameterException(String message, String parameterName, String parameterType, String valueAsString) {
    super(message);
    myParameterName = parameterName;
    myParameterType = parameterType;
    myValueAsString = valueAsString;
  }

  protected BaseParameterException(String message, Throwable cause, String parameterName, String parameterType, String valueAsString) {
    super(message, cause);
    myParameterName = parameterName;
    myParameterType = parameterType;
    myValueAsString = valueAsString;
  }

  protected BaseParameterException(Throwable cause, String parameterName, String parameterType, String valueAsString) {
    super(cause);
    myParameterName = parameterName;
    myParameterType = parameterType;
    myValueAsString = valueAsString;
  }

  public String getParameterName() {
    return myParameterName;
  }

  public String getParameterType() {
    return myParameterType;
  }

  /**
   * Holds the raw text exactly as the subclass passed it; the constructors neither check it nor
   * convert it.
   */
  public String getValueAsString() {
    return myValueAsString;
  }

}
