package jet.export.relayout.table.exp;

import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelFormular;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.util.Cache;

/**
 * Makes the table layouts of the exports that write tables as grids.
 */
public class ExportLayoutFactory {
	/**
	 * Only static factory methods, no instances.
	 */
	private ExportLayoutFactory() {
	}

	/** the layout of the tables of a delimited text export, for one export */
	public static CsvTable getInstance(Cache cache) {
		// Every call makes a new layout with no columns, so exports never share column state.
		return new CsvTable(cache);
	}

	/** the layout of the tables of a columned Excel export, for one export */
	public static ExcelTable getInstance(ExcelFormular formular, ExcelWorkBook workBook, ChartFactory chartFactory,
			boolean exportShape, ExcelCache cache) {
		// Every call makes a new layout with no columns or colours registered yet.
		return new ExcelTable(formular, workBook, chartFactory, exportShape, cache);
	}
}
