/*
 * Contract for building and editing crosstabs: creating them, reshaping their rows, columns and
 * aggregations, sizing their cells, suppressing totals, and drilling. The first group of edits
 * returns a JetRptCTCrossTab. The methods ending in 2 come in do and undo pairs, and several of
 * the do calls return a Vector whose type matches a Vector parameter of the matching undo call.
 * Because it extends DataContainerLogic, the interface also carries the data-set queries asked of
 * any data container.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetProperty;
import jet.ireport.IReport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.TransferCTInfo;
import jet.reportset.DataSet;
import jet.universe.JetUUniverse;

/**
 * Logic of the crosstab: create, format, rows, columns, aggregations, pivot, rotate, totals and drill.
 */
public interface CrosstabLogic extends DataContainerLogic {

	/**
	 * Each move method takes a from index and a to index within one list: aggregations, columns or
	 * rows.
	 */
	JetRptCTCrossTab moveAggregation(JetRptCTCrossTab ct, int fromIndex, int toIndex);

	JetRptCTCrossTab moveColumn(JetRptCTCrossTab ct, int fromIndex, int toIndex);

	JetRptCTCrossTab moveRow(JetRptCTCrossTab ct, int fromIndex, int toIndex);

	/**
	 * Takes the boolean src along with the two indexes; pivotHeader2 and undoPivotHeader2 below
	 * form its do and undo pair.
	 */
	JetRptCTCrossTab pivotHeader(JetRptCTCrossTab ct, boolean src, int fromIndex, int toIndex);

	/**
	 * Each reset method takes the info for one slot and that slot's index idx. Rows and columns
	 * share CTHdFldInfo, aggregations use CTSumFldInfo, and special aggregations use
	 * CTSpecialFldInfo.
	 */
	JetRptCTCrossTab resetAggregation(JetRptCTCrossTab ct, CTSumFldInfo sFldInfo, int idx);

	JetRptCTCrossTab resetColumn(JetRptCTCrossTab ct, CTHdFldInfo hFldInfo, int idx);

	JetRptCTCrossTab resetRow(JetRptCTCrossTab ct, CTHdFldInfo hFldInfo, int idx);

	JetRptCTCrossTab resetSpecialAggregation(JetRptCTCrossTab ct, CTSpecialFldInfo sFldInfo, int idx);

	JetRptCTCrossTab rotateCrosstab(JetRptCTCrossTab ct);

	JetRptCTCrossTab setVerticalLayout(JetRptCTCrossTab ct, boolean isVertical);

	/**
	 * Inserts take the info and the index it goes at, while removes take only the index. These
	 * forms return a JetRptCTCrossTab; the 2 forms below return a Vector or nothing.
	 */
	JetRptCTCrossTab insertRow(JetRptCTCrossTab ct, CTHdFldInfo rowFldInfo, int index);

	JetRptCTCrossTab removeRow(JetRptCTCrossTab ct, int index);

	JetRptCTCrossTab insertColumn(JetRptCTCrossTab ct, CTHdFldInfo columnFldInfo, int index);

	JetRptCTCrossTab removeColumn(JetRptCTCrossTab ct, int index);

	JetRptCTCrossTab insertAggregation(JetRptCTCrossTab ct, CTSumFldInfo aggregation, int index);

	JetRptCTCrossTab removeAggregation(JetRptCTCrossTab ct, int index);

	/**
	 * One of two ways to build a crosstab. The other overload below builds it from vectors of row,
	 * column and aggregation expressions, with a direction flag and an int mergeNulls.
	 */
	JetRptCTCrossTab createCrossTable(CrosstableInfo cti);

	/**
	 * Applies a CrosstableInfo to an existing crosstab instead of building a new one.
	 */
	JetRptCTCrossTab formatCrosstab(JetRptCTCrossTab crosstab, CrosstableInfo crosstableInfo);

	/**
	 * Has the same signature as the DataContainerLogic method that ControlObjectLogicImpl calls to
	 * find a container's data set, so declaring it here adds no new method.
	 */
	DataSet getUsedDataSet(JetRptDataContainer container);

	/**
	 * In the suppress setters and getters, direction is a boolean; in the width and height setters
	 * below it is an int.
	 */
	JetRptCTCrossTab setSuppressAllSubTotal(JetRptCTCrossTab ct, boolean direction, boolean isSub);

	JetRptCTCrossTab setSuppressGroundTotal(JetRptCTCrossTab ct, boolean direction, boolean isGround);

	boolean IsCubeableCrosstab(JetRptCTCrossTab jctCrosstab);

	JetRptCTCrossTab createCrossTable(java.util.Vector rowExpressions, java.util.Vector colExpressions, java.util.Vector aggregations, boolean crosstabDirection, int mergeNulls);

	int getCrosstabHeight(JetRptCTCrossTab crosstabObject);

	int getCrosstabWidth(JetRptCTCrossTab crosstabObject);

	/**
	 * Both lookups search a Hashtable that the caller passes in. The measure lookup also takes the
	 * aggregation function.
	 */
	String getDimensionNameByMappingName(String mappingName, java.util.Hashtable nameHas2DimeansionTable);

	String getMDMNameByMappingName(String mappingName, String aggFunc, java.util.Hashtable nameHas2MDMNameTable);

	boolean isBlankDimension(JetRptCTCrossTab jctCrosstab);

	boolean isBlankMeasure(JetRptCTCrossTab jctCrosstab);

	boolean isBlankStructureCrosstab(JetRptCTCrossTab jctCrosstab);

	boolean isSuppressAllSubTotal(JetRptCTCrossTab ct, boolean direction);

	boolean isSuppressGroundTotal(JetRptCTCrossTab ct, boolean direction);

	JetRptCTCrossTab setCrosstabHeight(JetRptCTCrossTab crosstabObject, int newValue);

	JetRptCTCrossTab setCrosstabWidth(JetRptCTCrossTab crosstabObject, int newValue);

	JetRptCTCrossTab setHeightOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className);

	JetRptCTCrossTab setHeightOfAggTitle(JetRptCTCrossTab crosstabObject, int index, int height);

	JetRptCTCrossTab setHeightOfColumnDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue);

	JetRptCTCrossTab setRepeatAggregation(JetRptCTCrossTab crosstabObject, boolean repeatAgg);

	JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className);

	/**
	 * The second form puts className before an Object aBinder, which takes the place of the int
	 * new value.
	 */
	JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int className, Object aBinder);

	JetProperty getWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int className);

	JetRptCTCrossTab setWidthOfAggTitle(JetRptCTCrossTab crosstabObject, int direction, int newValue);

	JetRptCTCrossTab setWidthOfRowDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue);

	/**
	 * Both take the field and whether it is a summary field, and return a List.
	 */
	List getAvailableRscListForConditionFM(JetRptField field, boolean isSummaryField);

	List getAvailableRscListForLink(JetRptField field, boolean isSummaryField);

	/**
	 * undoDrill2 takes the same five arguments as doDrill2, plus a Vector that matches the one
	 * doDrill2 returns.
	 */
	Vector doDrill2(JetRptCTCrossTab crossTab, boolean isXheader, String blColumnName, String format, int headerDepth);

	void undoDrill2(JetRptCTCrossTab crossTab, boolean isXheader, String blColumnName, String format, int headerDepth, Vector oldFormats);

	/**
	 * removeAggregation2 returns a Vector that its undo takes back. undoInsertAggregation2 needs
	 * only the index.
	 */
	void undoRemoveAggregation2(JetRptCTCrossTab crosstab, Vector info);

	Vector removeAggregation2(JetRptCTCrossTab crosstab, int index);

	void undoInsertAggregation2(JetRptCTCrossTab crosstab, int index);

	void insertAggregation2(JetRptCTCrossTab crosstab, CTSumFldInfo newInfo, int index);

	/**
	 * The row and column removes return a Vector; their undos take the same mdx and that Vector.
	 */
	Vector removeRow2(JetRptCTCrossTab crosstab, int mdx);

	void undoRemoveRow2(JetRptCTCrossTab crosstab, int mdx, Vector vcRow);

	Vector removeColumn2(JetRptCTCrossTab crosstab, int mdx);

	void undoRemoveColumn2(JetRptCTCrossTab crosstab, int mdx, Vector vcRow);

	void insertRow2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index);

	void undoInsertRow2(JetRptCTCrossTab crosstab, int index);

	void insertColumn2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index);

	void undoInsertColumn2(JetRptCTCrossTab crosstab, int index);

	/**
	 * pivotHeader2, moveRow2 and moveColumn2 each return a Vector, and their undo calls take it as
	 * oldValues.
	 */
	Vector pivotHeader2(JetRptCTCrossTab crosstab, boolean isColumn, int header, int destHeader);

	void undoPivotHeader2(JetRptCTCrossTab crosstab, Vector oldValues);

	Vector moveRow2(JetRptCTCrossTab crosstab, int header, int destHeader);

	Vector moveColumn2(JetRptCTCrossTab crosstab, int header, int destHeader);

	void undoMoveRow2(JetRptCTCrossTab crosstab, Vector oldValues);

	void undoMoveColumn2(JetRptCTCrossTab crosstab, Vector oldValues);

	/**
	 * Returns a Vector that undoRotateCrosstab2 takes as oldValues.
	 */
	Vector rotateCrosstab2(JetRptCTCrossTab crosstab);

	void undoRotateCrosstab2(JetRptCTCrossTab crosstab, Vector oldValues);

	int getAggFieldSqlType(JetUUniverse u, JetRptCTAggField aggFld,IReport ireport,String id);

	DisplayFieldInfo getComponentTitleInfo(JetRptCTCrossTab crosstab);

	CrosstableInfo getCrosstableInfo(JetRptCTCrossTab crosstab);

	/**
	 * Returns a TransferCTInfo, which pairs a CrosstableInfo with a title DisplayFieldInfo: the
	 * same two kinds that getCrosstableInfo and getComponentTitleInfo return.
	 */
	TransferCTInfo getTranferedCrosstabInfo(JetRptCTCrossTab crosstab);
}

