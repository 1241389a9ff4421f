package jet.datastream;

/**
 * Marks the objects whose values are taken from a record chosen by their
 * "RecordLocation" property (0: the own section, 1: the first page header,
 * 2: the last page footer, see JRObjectResult.validateDSSection).
 */
public interface RecordLocation {
}
