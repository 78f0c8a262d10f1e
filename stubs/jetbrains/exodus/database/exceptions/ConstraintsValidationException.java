// Plain in-memory stand-in for the host's database: the constraint violations found at a flush.
package jetbrains.exodus.database.exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConstraintsValidationException extends RuntimeException {
  private final List<DataIntegrityViolationException> causes;

  public ConstraintsValidationException(Collection<? extends DataIntegrityViolationException> causes) {
    super("Constraints validation failed: " + causes.size() + " violation(s)");
    this.causes = new ArrayList<DataIntegrityViolationException>(causes);
  }

  public Iterable<DataIntegrityViolationException> getCauses() {
    return causes;
  }
}
