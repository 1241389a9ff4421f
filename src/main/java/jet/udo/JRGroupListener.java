package jet.udo;

import jet.connect.Record;
import jet.report.JRObjectTemplate;

/**
 * Follows the records of a group as the engine fetches them: told before the first, given each
 * record, and told after the last.
 */
public interface JRGroupListener {

	public void setTemplate(JRObjectTemplate template);

	public void prepareFetchRecords();

	/**
	 * Called once for each record, between prepareFetchRecords and finishFetchRecords.
	 */
	public void fetchNewRecord(Record record);

	public void finishFetchRecords();
}
