package jet.connect;

import java.util.Hashtable;

/**
 * Decides which records of a data source a user may see (the local record security of the
 * source), once it has the values of the report's parameters.
 */
public interface RecordFilter {
	/** The parameter values by upper-case parameter name. */
	void setParameters(Hashtable parameters);

	/** True when the record passes the filter. */
	boolean accept(Record record);
}
