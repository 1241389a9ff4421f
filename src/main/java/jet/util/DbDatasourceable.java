package jet.util;

/** A source of the records of a data object. */
public interface DbDatasourceable {
}
