package jet.crosstab;

import java.util.Vector;

import jet.report.JetRptCTAggSpecialField;
import jet.util.DbDatasourceable;

/**
 * The definition a crosstab is built from: its row and column headers, its summaries and the
 * aggregaters that compute them.
 */
public interface CTCrossTabDef {

	public DbDatasourceable getDataSrc();

	/**
	 * The row headers, outermost first.
	 */
	public CTHdrDef[] getRowDefs();

	/**
	 * The column headers, outermost first.
	 */
	public CTHdrDef[] getColDefs();

	/**
	 * Entries may be null. Their count sizes the special value slots unless CTBuilder is given its
	 * own count.
	 */
	public CTAggDef[] getAggDefs();

	/**
	 * The special summary fields, indexed [column layer][row layer][summary index].
	 */
	public JetRptCTAggSpecialField[][][] getAggSpecFields();

	/**
	 * 0 when records are summarized as they are added, otherwise when the crosstab is finished.
	 */
	public int whenAggregate();

	/**
	 * A new aggregater for one cell.
	 */
	public CTAggregater getAggregater();

	/**
	 * What the grand total of the column header shows.
	 */
	public Object getXTotalDesc();

	/**
	 * What the grand total of the row header shows.
	 */
	public Object getYTotalDesc();

	/**
	 * The names of the measures, one a summary.
	 */
	public Vector getMeaDimNames();
}
