package jet.util;

/** What the export of a report result tells of itself: the page it has come to. */
public class ExportEngineInfo {
	private int exportPageNumber;

	public int getExportPageNumber() {
		return exportPageNumber;
	}

	public void setExportPageNumber(int page) {
		exportPageNumber = page;
	}
}
