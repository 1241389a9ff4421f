/*
 * Declares the edits on a tabular grid object. In TabularLogicImpl, each edit parses the tabular's
 * grid, changes it, and writes the rows, columns and cells back. Several int arguments named after
 * a row or column are actually cell ids: deleteColumn, deleteRow, insertColumn and insertRow each
 * take a cell id and act on every grid line that cell covers.
 */
package jet.reportLogic.objectLogic;

import jet.report.tabular.JetRptColumnGroup;
import jet.report.tabular.JetRptRowGroup;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectInfo.TabularInfo;
import jet.util.IntVector;

/**
 * Logic of the tabular object: its grid rows and columns, cells, borders and sizes.
 */
public interface TabularLogic extends DataContainerLogic {

	void appendColumn(JetRptTabular tabular);

	void appendRow(JetRptTabular tabular);

	/**
	 * Example: with grid rows of 20 and 20 and a cell whose bottom row is the first, delta 5 with
	 * keepTotal gives 25 and 15. Without keepTotal the tabular grows by 5, and no size drops below
	 * 0.
	 */
	void changeTabularCellHeight(JetRptTabular tabular, int cell, int delta, boolean keepTotal);

	void changeTabularCellWidth(JetRptTabular tabular, int cell, int delta, boolean keepTotal);

	void changeTotalHeight(JetRptTabular tabular, int delta);

	void changeTotalWidth(JetRptTabular tabular, int delta);

	JetRptTabular createTabular(int columns, int rows);

	JetRptTabular createTabular(TabularInfo info);

	void deleteColumn(JetRptTabular tabular, int column);

	void deleteColumnGroup(JetRptTabular tabular, IntVector columns);

	void deleteRow(JetRptTabular tabular, int row);

	void deleteRowGroup(JetRptTabular tabular, IntVector rows);

	void insertColumn(JetRptTabular tabular, int column, boolean before, boolean group);

	void insertRow(JetRptTabular tabular, int row, boolean before, boolean group);

	/**
	 * Nothing changes unless the grid reports the given cells as mergeable.
	 */
	void merge(JetRptTabular tabular, IntVector cells, boolean keepContents);

	void moveColumnGroup(JetRptTabular tabular, JetRptColumnGroup from, JetRptColumnGroup to);

	void moveRowGroup(JetRptTabular tabular, JetRptRowGroup from, JetRptRowGroup to);

	void setColumnGridWidth(JetRptTabular tabular, int column, int width);

	void setRowGridHeight(JetRptTabular tabular, int row, int height);

	void setTabularBorder(JetRptTabular tabular, int width, int side);

	void setTabularBorderSpacing(JetRptTabular tabular, int horizontal, int vertical);

	void split(JetRptTabular tabular, int cell, double[] columnRatios, double[] rowRatios);

	void split(JetRptTabular tabular, int cell, int columns, int rows);
}
