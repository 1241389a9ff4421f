package jet.export.relayout.table.exp;

import jet.export.util.Cache;

/**
 * Makes the table layouts of the exports that write tables as grids.
 */
public class ExportLayoutFactory {
	private ExportLayoutFactory() {
	}

	/** the layout of the tables of a delimited text export, for one export */
	public static CsvTable getInstance(Cache cache) {
		return new CsvTable(cache);
	}
}
