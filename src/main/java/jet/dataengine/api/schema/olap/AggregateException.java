package jet.dataengine.api.schema.olap;

import jet.dataengine.api.DSException;

/**
 * Raised when a measure cannot be aggregated, such as a function the value type does not support.
 */
public class AggregateException extends DSException {
	/**
	 * Passes the message key and its parameters straight to DSException.
	 */
	public AggregateException(int partMessKey, Object[] params) {
		super(partMessKey, params);
	}
}
