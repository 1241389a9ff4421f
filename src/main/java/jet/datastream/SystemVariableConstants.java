package jet.datastream;

/**
 * Shared by the system field template and its result.
 */
public interface SystemVariableConstants {
}
