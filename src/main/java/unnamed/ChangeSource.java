package unnamed;

/**
 * Marks an object whose changes are published to ChangeListeners.
 */
public interface ChangeSource
{
}
