package jet.export.excel;

import jet.datastream.DSPage;
import jet.datastream.DSSubReport;

/**
 * An optional tool of the columned exports, loaded by name when present: it is told of each
 * subreport met and of each page where the export passes to a linked report.
 */
public interface ExportColumnedTool {
	/**
	 * Implementations are loaded by name, so these signatures must not change.
	 */
	public void setSubCor(DSSubReport subReport);

	public void setLinkRpCor(DSPage page);
}
