package jet.reportLogic.objectInfo.bursting;

/**
 * One column whose value in a record names a receiver of the part the record belongs to.
 */
public class RecipientMappingIdentifier {

	private String burstingKeyColumn;

	/**
	 * The column name is kept as passed, and null is not checked.
	 */
	public RecipientMappingIdentifier(String burstingKeyColumn) {
		this.burstingKeyColumn = burstingKeyColumn;
	}

	public String getBurstingKeyColumn() {
		return burstingKeyColumn;
	}
}
