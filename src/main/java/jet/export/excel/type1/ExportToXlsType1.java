package jet.export.excel.type1;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSContainer;
import jet.datastream.DSSubReport;
import jet.export.AbstractExporter;
import jet.export.excel.api.DocumentException;
import jet.util.EngineErrorListener;

/**
 * The base of the Excel exporter of the first type, as its formulas (ExcelFomular) reach it: the
 * page being exported, the locale of the numbers, the error listeners, the places of linked
 * reports in the workbook, and the export of split subreports band by band, which the concrete
 * exporter does.
 */
public abstract class ExportToXlsType1 extends AbstractExporter
{
	/** the locale of the numbers, the report's when none is set */
	protected Locale locale;
	/** the page being exported */
	protected int currentPageNum;
	/** link string of a linked report to {sheet name, Integer x position} */
	protected Hashtable linkedReportPositions = new Hashtable();

	public Locale getLocale()
	{
		// With no locale set this falls back to the communicator's locale; with neither, it
		// returns null.
		if (locale == null && _commu != null)
			return _commu.getLocale();
		return locale;
	}

	public EngineErrorListener[] getListeners()
	{
		return listeners;
	}

	public int getCurrentPageNum()
	{
		return currentPageNum;
	}

	/**
	 * @return {sheet name, Integer x position} of the linked report in the workbook, null when
	 *         it is not in it
	 */
	public Object getLinkedReportPosition(String link)
	{
		// Checked first because Hashtable.get(null) throws NullPointerException; a null link is
		// simply not in the workbook.
		if (link == null)
			return null;
		return linkedReportPositions.get(link);
	}

	/** the bands of a split container: its children */
	public int getBandCount(DSContainer container)
	{
		Vector children = container.getChildren();
		// A container with no child vector counts as having no bands, so exportSplit gets 0.
		return children == null ? 0 : children.size();
	}

	/** Starts the export of a container split over the sheet. */
	public abstract void beginSplit(DSContainer container) throws IOException, JRStopEngineException, DocumentException;

	/** Exports the bands 0 to bandCount-1 of the split subreport, its top at y. */
	public abstract void exportSplit(DSSubReport report, int y, int bandCount) throws IOException, JRStopEngineException, DocumentException;
}
