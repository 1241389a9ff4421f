package jet.export.excel;

import java.io.IOException;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSDBField;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.v7x.xlsAffix.Cell;

/**
 * Turns the summaries of a report into formulas of the workbook: the first pass registers the
 * summaries of every page, the second writes formula cells over the ranges their values
 * were written to.
 */
public interface ExcelFormular {

	void setIsColumned(boolean columned);

	void setCurrentPageNumber(int number);

	void resetCommunicator(Communicator communicator);

	/**
	 * Called for every page in the first pass, before any formula cell is written.
	 */
	void registerFormular(DSPage page);

	/** keeps what was registered for the report at the index, for resumeInfo in the second pass */
	void storeInfo(int index);

	/**
	 * Brings back what storeInfo kept for the same index, before that report's formulas are
	 * written in the second pass.
	 */
	void resumeInfo(int index);

	boolean hasSummary();

	boolean hasSubSummary(JRObjectResult parent);

	void getSummary(JRObjectResult field, int index) throws IOException;

	void getSubRSum(JRObjectResult cell);

	void getNotColumnedSubSum(JRObjectResult field);

	boolean treatSubSummary(JRObjectResult value, int row, int col, int index, String sheetName)
			throws JRStopEngineException;

	ExcelCell treadSummary(DSDBField field, ExcelCell cell, int row, int col, int index, String sheetName);

	boolean treatNotColumnedFormular(Cell field, int row, int col, int index, String sheetName)
			throws JRStopEngineException;

	void addSummary(DSDBField field, boolean inTable, Cell cell);

	/** the formulas registered */
	Hashtable getFormulars();

	void free();
}
