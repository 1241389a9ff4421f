package jet.universe.businesslogic;

/**
 * A data element shown as it is, in the detail records.
 */
public interface DetailInformation extends DataElementInfo {
}
