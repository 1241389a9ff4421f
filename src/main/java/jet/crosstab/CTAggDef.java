package jet.crosstab;

/**
 * The definition of a summary of a crosstab.
 */
public interface CTAggDef {

	/**
	 * The place of the summary among the crosstab's summaries.
	 */
	public int getIndex();

	public boolean canBeBrowse();

	/**
	 * True when the summary of a whole is the summary of the summaries of its parts.
	 */
	public boolean isDistributive();

	/**
	 * The field summarized.
	 */
	public String getRelativeField();

	public String getBasedField();

	public void setBasedField(String field);
}
