package jet.universe;

/**
 * Told of what happens to the catalogs: a catalog opened, switched, renamed or closed, and an
 * object of it changed; and asked whether an object is in use before it is removed.
 */
public interface UUniverseListener {

    /**
     * Called after an object of the catalog changed, with the kind of change as type.
     */
    public void objectChanged(JetUUniverse universe, JetUTreeNode obj, int type);

    /**
     * Whether the object is in use; a listener that uses it may tell why in the reply.
     */
    public boolean isInUse(JetUUniverse universe, JetUTreeNode obj, StringBuffer reply);

    public void UniverseClosing(JetUUniverse universe);

    /**
     * The open catalog switched from oldUniverse to newUniverse.
     */
    public void UniverseChanged(JetUUniverse oldUniverse, JetUUniverse newUniverse);

    public void UniverseNameChanged();
}
