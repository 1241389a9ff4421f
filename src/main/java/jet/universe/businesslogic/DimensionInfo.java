package jet.universe.businesslogic;

/**
 * A data element that records are grouped by.
 */
public interface DimensionInfo extends DataElementInfo {
}
