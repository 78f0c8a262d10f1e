// Plain in-memory stand-in for the host's database: a stored entity.
package jetbrains.exodus.entitystore;

/**
 * An empty interface in this stub, unlike the Xodus Entity, which declares getId, getType and
 * property accessors.
 */
public interface Entity {
}
