package jet.universe;

/**
 * A field whose values come from a data source.
 */
public interface JetUDBField {

    /** The name of the column in the data source. */
    public String getFldName();
}
