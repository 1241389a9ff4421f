package jet.universe;

/**
 * A field that belongs to a queriable resource.
 */
public interface JetUQueriableField {
}
