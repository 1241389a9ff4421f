package jet.reportLogic.objectInfo.bursting;

/**
 * How a report is burst: the data sets whose records cut it into parts, and how the receivers of
 * each part are found from the records.
 */
public class BurstingSchema {

	private String[] burstingDataSetNames;
	private BurstingRecipientSchema burstingRecipientSchema;

	/**
	 * Both the name array and the recipient schema are kept as passed. Null is not checked, and
	 * later changes to the array show here.
	 */
	public BurstingSchema(String[] burstingDataSetNames, BurstingRecipientSchema burstingRecipientSchema) {
		this.burstingDataSetNames = burstingDataSetNames;
		this.burstingRecipientSchema = burstingRecipientSchema;
	}

	public String[] getBurstingDataSetNames() {
		return burstingDataSetNames;
	}

	public BurstingRecipientSchema getBurstingRecipientSchema() {
		return burstingRecipientSchema;
	}
}
