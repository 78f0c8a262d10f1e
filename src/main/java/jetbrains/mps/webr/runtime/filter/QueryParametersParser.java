/*
 * Splits a query string into key/value pairs with a small state machine and reports each pair,
 * undecoded, to a listener. parse walks the characters once, sending '&' to end, '=' to equals and
 * anything else to character, then calls eol to flush the last segment. The index fields record
 * the bounds of the current key and value between transitions. A second parse call reports
 * nothing, because neither the position nor the state is reset.
 */
package jetbrains.mps.webr.runtime.filter;

public class QueryParametersParser {
  private static final String EMPTY_STRING = "";

  private String inputString;

  /**
   * Index of the character being handled. The enter and exit hooks read it to set the key and
   * value bounds.
   */
  private int current;

  /**
   * keyStart to keyEnd is the key as a half-open range; valueStart is the index just after '='.
   */
  private int keyStart;
  private int keyEnd;
  private int valueStart;

  private QueryParameterListener parameterListener;

  /**
   * PARSING groups START, READ_KEY and READ_VALUE for isInState. The state becomes FINISH only
   * through eol.
   */
  public enum State {
    PARSING,
    START,
    READ_KEY,
    READ_VALUE,
    FINISH
  }

  private State state;

  public QueryParametersParser(String inputString, QueryParameterListener parameterListener) {
    this.inputString = inputString;
    this.parameterListener = parameterListener;
    current = 0;
    this.state = State.START;
  }

  /**
   * Trace of "a=1&b": 'a' opens a key at 0, and '=' closes it at 1 and sets valueStart to 2. '&'
   * at 3 reports ("a", "1"), and 'b' opens a key at 4. Then eol closes the key at 5 and reports
   * ("b", "").
   */
  public void parse() {
    if (isNotEmpty(this.inputString)) {
      while (current < this.inputString.length()) {
        switch (this.inputString.charAt(current)) {
          case '&':
            end();
            break;
          case '=':
            equals();
            break;
          default:
            character();
            break;
        }
        current++;
      }
    }

    eol();
  }

  private void pushKey(String key) {
    parameterListener.parameter(key, EMPTY_STRING);
  }

  private void pushParameter(String key, String value) {
    parameterListener.parameter(key, value);
  }

  private void pushEnd() {
    parameterListener.parameter(null, null);
  }

  /**
   * Only the first ordinary character after START opens a key. Later characters need no handling,
   * because the key's end is taken from current at the next '=' or '&'.
   */
  public void character() {
    switch (this.state) {
      case START:
        this.state = State.READ_KEY;
        PARSING_READ_KEY_enter();
        break;
      default:
        break;
    }
  }

  /**
   * A '=' with no key before it, as in "=x", sets keyStart equal to keyEnd, so the pair is
   * reported with an empty key. A '=' while a value is being read is ignored, so "a==b" yields key
   * "a" with value "=b".
   */
  public void equals() {
    switch (this.state) {
      case START:
        keyStart = keyEnd;
        this.state = State.READ_VALUE;
        PARSING_READ_VALUE_enter();
        break;
      case READ_KEY:
        PARSING_READ_KEY_exit();
        this.state = State.READ_VALUE;
        PARSING_READ_VALUE_enter();
        break;
      default:
        break;
    }
  }

  /**
   * A '&' in START does nothing, so a leading '&' or "&&" produces no parameter. A key without '='
   * is reported with an empty value.
   */
  public void end() {
    switch (this.state) {
      case READ_KEY:
        PARSING_READ_KEY_exit();
        pushKey(inputString.substring(keyStart, keyEnd));
        this.state = State.START;
        break;
      case READ_VALUE:
        PARSING_READ_VALUE_exit();
        this.state = State.START;
        break;
      default:
        break;
    }
  }

  /**
   * Flushes the final segment. Here current equals the string length, so the key or value runs to
   * the end of the input.
   */
  public void eol() {
    switch (this.state) {
      case PARSING:
        this.state = State.FINISH;
        break;
      case START:
        this.state = State.FINISH;
        break;
      case READ_KEY:
        PARSING_READ_KEY_exit();
        if (keyStart != keyEnd) {
          pushKey(inputString.substring(keyStart, keyEnd));
        }
        this.state = State.FINISH;
        break;
      case READ_VALUE:
        PARSING_READ_VALUE_exit();
        this.state = State.FINISH;
        break;
      default:
        break;
    }
  }

  /**
   * PARSING counts as matched while in any of the three working states. Every other state matches
   * only itself.
   */
  public boolean isInState(State state) {
    if (this.state == state) {
      return true;
    }
    switch (state) {
      case PARSING:
        switch (this.state) {
          case START:
            return true;
          case READ_KEY:
            return true;
          case READ_VALUE:
            return true;
          default:
            return false;
        }
    }
    return false;
  }

  public State _state() {
    return this.state;
  }

  private void PARSING_READ_KEY_enter() {
    keyStart = current;
  }

  private void PARSING_READ_KEY_exit() {
    keyEnd = current;
  }

  private void PARSING_READ_VALUE_enter() {
    valueStart = current + 1;
  }

  /**
   * The value runs from valueStart up to current, exclusive, so "a=" gives an empty value. Equal
   * key bounds mean an empty key.
   */
  private void PARSING_READ_VALUE_exit() {
    if (keyStart != keyEnd) {
      pushParameter(inputString.substring(keyStart, keyEnd), inputString.substring(valueStart, current));
    } else {
      pushParameter(EMPTY_STRING, inputString.substring(valueStart, current));
    }
  }

  public static boolean isNotEmpty(String str) {
    return str != null && str.length() > 0;
  }
}
