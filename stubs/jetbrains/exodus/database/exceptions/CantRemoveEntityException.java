// Plain in-memory stand-in for the host's database: an entity that cannot be deleted because others refer to it.
package jetbrains.exodus.database.exceptions;

import java.util.Collection;

public class CantRemoveEntityException extends DataIntegrityViolationException {
  private final String entityPresentation;
  private final Collection<Collection<String>> causes;

  /**
   * Each cause is the lines that describe one reference to the entity.
   */
  public CantRemoveEntityException(String entityPresentation, Collection<Collection<String>> causes) {
    super("Could not delete " + entityPresentation + " because it is referenced", null);
    this.entityPresentation = entityPresentation;
    this.causes = causes;
  }

  public String getEntityPresentation() {
    return entityPresentation;
  }

  public Collection<Collection<String>> getCauses() {
    return causes;
  }
}
