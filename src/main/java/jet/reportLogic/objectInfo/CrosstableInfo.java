/*
 * Snapshots a crosstab for reading and rebuilding. getCrosstableInfo builds one structure state,
 * which supplies the row, column and summary field lists and the single-total tables. It takes the
 * filter and data set through the data container logic and copies the layout flags. It then scans
 * the children for the grand totals. The public constructor alone builds infos from given parts,
 * and only the three field lists, the boundary and the layout direction can be changed afterwards.
 */
package jet.reportLogic.objectInfo;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableStructureState;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;

/**
 * The info of a crosstab: its data set and filter, its row, column and summary fields, and its
 * layout.
 */
public class CrosstableInfo {

	private DataSet dataSet;
	private IExpression filter;
	private Vector rowFldInfos;
	private Vector columnFldInfos;
	private Vector smrFldInfos;
	private boolean inheritDataSet;
	private int boundary;
	private boolean tableStyle;
	private int hGap;
	private int vGap;
	private boolean columnTotalOnLeft;
	private boolean rowTotalOnTop;
	private boolean outSetTitle;
	private boolean repeatColumnHeader;
	private boolean repeatAgg;
	private boolean horizontal;
	private int position;
	private String style;
	private boolean styleInherit;
	private boolean suppressXHeaderGroundTotal;
	private boolean suppressYHeaderGroundTotal;
	private Hashtable rowSingleTotalProperties = new Hashtable();
	private Hashtable columnSingleTotalProperties = new Hashtable();

	public CrosstableInfo(DataSet dataSet, IExpression filter, Vector rowFldInfos, Vector columnFldInfos,
			Vector smrFldInfos) {
		this.dataSet = dataSet;
		this.filter = filter;
		// Null lists become empty so the getters return a list after construction; the setters
		// below store whatever they are given, null included.
		this.rowFldInfos = rowFldInfos == null ? new Vector() : rowFldInfos;
		this.columnFldInfos = columnFldInfos == null ? new Vector() : columnFldInfos;
		this.smrFldInfos = smrFldInfos == null ? new Vector() : smrFldInfos;
	}

	/**
	 * Reads the crosstab: its fields through its structure state, and its settings.
	 */
	public static CrosstableInfo getCrosstableInfo(JetRptCTCrossTab crosstab) {
		// One state serves both the three field lists and the two single-total tables, so they
		// describe the same reading of the crosstab.
		CrosstableStructureState state = new CrosstableStructureState(crosstab);
		IExpression filter = null;
		// A filter that cannot be read is logged, and the info is still built, with a null filter.
		try {
			filter = ObjectLogicFactory.getDataContainerLogic().getIExpression(crosstab);
		} catch (ConditionException e) {
			JRLog.error(3, e);
		}
		CrosstableInfo info = new CrosstableInfo(ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(crosstab),
				filter, new Vector(state.vecRow), new Vector(state.vecCol), new Vector(state.vecSum));
		info.inheritDataSet = crosstab.dataInherit.get();
		info.boundary = crosstab.boundaryValue.get();
		info.tableStyle = crosstab.isTableStyle.get();
		info.hGap = crosstab.hGap.getUnit();
		info.vGap = crosstab.vGap.getUnit();
		info.columnTotalOnLeft = crosstab.columnTotalOnLeft.get();
		info.rowTotalOnTop = crosstab.rowTotalOnTop.get();
		info.outSetTitle = crosstab.isOutSideAggTitle.get();
		info.repeatColumnHeader = crosstab.repeatRowHeader.get();
		info.repeatAgg = crosstab.repeatAgg.get();
		// Inverted: a crosstab with vertical layout gives false.
		info.horizontal = !crosstab.verticalLayout.get();
		info.position = crosstab.position.getInt();
		info.style = crosstab.styleFile.get();
		info.styleInherit = crosstab.styleInherit.get();
		// These replace the empty tables the fields start with; infos made through the constructor
		// keep those empty tables.
		info.rowSingleTotalProperties = state.getRowSingleTotalProperties();
		info.columnSingleTotalProperties = state.getColumnSingleTotalProperties();
		// The grand totals are the depth 0 total fields of each axis.
		Vector children = crosstab.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			// An exact class match, so instances of subclasses are passed over. If no field
			// matches, both suppress flags stay false; if several match on one axis, the last in
			// child order decides.
			if (child.getClass() == JetRptCTHdTextField.class && ((JetRptCTHdTextField) child).depth.get() == 0) {
				JetRptCTHdTextField total = (JetRptCTHdTextField) child;
				// A total with isXheader set gives the X flag, any other gives the Y flag.
				if (total.isXheader.get()) {
					info.suppressXHeaderGroundTotal = total.suppressAggreate.get();
				} else {
					info.suppressYHeaderGroundTotal = total.suppressAggreate.get();
				}
			}
		}
		return info;
	}

	/** The data set of the crosstab (every data set of a report is a JetRptDataSet). */
	public JetRptDataSet getDataSet() {
		// A null data set is returned as null.
		return (JetRptDataSet) dataSet;
	}

	public IExpression getFilter() {
		return filter;
	}

	public Vector getRowFldInfos() {
		return rowFldInfos;
	}

	public void setRowFldInfos(Vector rowFldInfos) {
		this.rowFldInfos = rowFldInfos;
	}

	public Vector getColumnFldInfos() {
		return columnFldInfos;
	}

	public void setColumnFldInfos(Vector columnFldInfos) {
		this.columnFldInfos = columnFldInfos;
	}

	public Vector getSummaryFldInfos() {
		return smrFldInfos;
	}

	public CTSumFldInfo getSummaryFldInfo(int index) {
		// The index must lie within the summary list, and the element there must be a
		// CTSumFldInfo, or the call throws.
		return (CTSumFldInfo) smrFldInfos.get(index);
	}

	/**
	 * Replaces the list the info holds rather than copying it, so later changes by the caller to
	 * that Vector show here.
	 */
	public void setsmrFldInfos(Vector smrFldInfos) {
		this.smrFldInfos = smrFldInfos;
	}

	public boolean isInheritDataSet() {
		return inheritDataSet;
	}

	/**
	 * How many summaries at most go in one row or column before the next.
	 */
	public int getBoundary() {
		return boundary;
	}

	public void setBoundary(int boundary) {
		this.boundary = boundary;
	}

	public boolean isTableStyle() {
		return tableStyle;
	}

	public int getHGap() {
		return hGap;
	}

	public int getVGap() {
		return vGap;
	}

	public boolean isColumnTotalOnLeft() {
		return columnTotalOnLeft;
	}

	public boolean isRowTotalOnTop() {
		return rowTotalOnTop;
	}

	public boolean isOutSetTitle() {
		return outSetTitle;
	}

	public boolean isRepeatColumnHeader() {
		return repeatColumnHeader;
	}

	public boolean isRepeatAgg() {
		return repeatAgg;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public int getPosition() {
		return position;
	}

	public String getStyle() {
		return style;
	}

	public boolean isStyleInherit() {
		return styleInherit;
	}

	public boolean isSuppressXHeaderGroundTotal() {
		return suppressXHeaderGroundTotal;
	}

	public boolean isSuppressYHeaderGroundTotal() {
		return suppressYHeaderGroundTotal;
	}

	public Hashtable getRowSingleTotalProperties() {
		return rowSingleTotalProperties;
	}

	public Hashtable getColumnSingleTotalProperties() {
		return columnSingleTotalProperties;
	}
}
