package jet.universe;

/**
 * A field whose values come from a data source.
 */
public interface JetUDBField {
}
