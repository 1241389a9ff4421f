package jet.udo;

import jet.connect.Record;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;

/**
 * Makes the result of a user defined object for a record.
 */
public interface JRObjectResultCreator {

	/**
	 * Makes the object's result for the given record.
	 */
	public JRObjectResult createJRObjectResult(JRObjectTemplate template, Record record);
}
