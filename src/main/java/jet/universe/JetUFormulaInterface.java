package jet.universe;

/**
 * A formula of the catalog.
 */
public interface JetUFormulaInterface {
}
