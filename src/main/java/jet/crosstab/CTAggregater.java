package jet.crosstab;

import jet.util.DbRecordable;
import jet.util.DbValueable;

/**
 * Computes the summaries of one crosstab cell, one result per summary definition.
 */
public interface CTAggregater {

	/**
	 * Adds one record to the summaries.
	 */
	public void aggregate(DbRecordable record);

	/**
	 * Adds the results of a part (another cell's summaries) to the summaries; used when every
	 * summary is distributive.
	 */
	public void aggregate(DbValueable[] values);

	/**
	 * The current summaries, one value per summary definition.
	 */
	public DbValueable[] getResults();

	/**
	 * Clears the summaries, so the aggregater can be used for another cell.
	 */
	public void reset();
}
