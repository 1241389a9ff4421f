package jet.universe;

/**
 * A catalog resource that can be copied.
 */
public interface JetUCloneable {
}
