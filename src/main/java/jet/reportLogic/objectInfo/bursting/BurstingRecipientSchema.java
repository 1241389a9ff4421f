package jet.reportLogic.objectInfo.bursting;

/**
 * The columns of a bursting data set that name the receivers of each part.
 */
public class BurstingRecipientSchema {

	private RecipientMappingIdentifier[] recipientMappingIdentifiers;

	/**
	 * The array is kept as passed and handed out as it is, so changes to it show here.
	 */
	public BurstingRecipientSchema(RecipientMappingIdentifier[] recipientMappingIdentifiers) {
		this.recipientMappingIdentifiers = recipientMappingIdentifiers;
	}

	public RecipientMappingIdentifier[] getRecipientMappingIdentifiers() {
		return recipientMappingIdentifiers;
	}
}
