package jet.universe;

/**
 * Told when the reference tracking of a catalog has changed.
 */
public interface IReferenceListener {

    /**
     * No details are passed; a listener reads whatever state it needs again itself.
     */
    public void refRefresh();
}
