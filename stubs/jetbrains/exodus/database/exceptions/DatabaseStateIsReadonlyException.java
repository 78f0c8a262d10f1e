// Plain in-memory stand-in for the host's database: the whole database is readonly (maintenance).
package jetbrains.exodus.database.exceptions;

public class DatabaseStateIsReadonlyException extends RuntimeException {
  public DatabaseStateIsReadonlyException(String message) {
    super(message);
  }
}
