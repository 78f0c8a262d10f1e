// Plain in-memory stand-in for the host's database: thrown on a write in a readonly transaction.
package jetbrains.exodus.env;

public class ReadonlyTransactionException extends RuntimeException {
  public ReadonlyTransactionException(String message) {
    super(message);
  }
}
