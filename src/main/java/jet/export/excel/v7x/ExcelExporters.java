package jet.export.excel.v7x;

import jet.bean.ExcelParameter;
import jet.datastream.Communicator;
import jet.export.AbstractExporter;
import jet.export.excel.type1.ExportToXlsLayout;

/**
 * Makes the Excel exporter that the parameter asks for: the layout of the pages with formulas
 * (ExportToXlsLayout) when the parameter asks for it; the columned export, which writes .xls or
 * .xlsx through the workbook factories, when the parameter asks for columns or for .xlsx;
 * otherwise the export of the pages cell for cell to .xls.
 */
public class ExcelExporters {
	private ExcelExporters() {
	}

	public static AbstractExporter create(Communicator[] commus, ExcelParameter para) {
		// The layout check comes first, so it wins over columns and .xlsx. Only a non-columned
		// .xls request reaches ExportToXlsBiff8.
		if (para.isExcelLayout())
			return new ExportToXlsLayout(commus, para);
		if (para.isColumned() || !para.isXlsFormat())
			return new ColumnedXls(commus, para);
		return new ExportToXlsBiff8(commus, para);
	}
}
