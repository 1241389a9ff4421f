package jet.crosstab;

import java.util.Hashtable;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * What a crosstab formula runs against: the record of the crosstab, the cell (header cell or body
 * cell with its two nodes) being made, its value, and the values of the formulas run.
 */
public class CrosstabData {
	private JRecord record;
	private DbValue middleValue;
	private CTHdrCell ctHdCell;
	private CTGroup ctGroup;
	private CTNode xNode, yNode;
	/**
	 * Keys are upper case, so names are matched without regard to case. Writing the same name
	 * again replaces the earlier value.
	 */
	private Hashtable formulaValues = new Hashtable();

	public void setRecord(JRecord record) {
		this.record = record;
	}

	public JRecord getRecord() {
		return record;
	}

	/**
	 * The value of the cell being made.
	 */
	public void setMiddleValue(DbValue value) {
		this.middleValue = value;
	}

	public DbValue getMiddleValue() {
		return middleValue;
	}

	public void setCtHdCell(CTHdrCell cell) {
		this.ctHdCell = cell;
	}

	public CTHdrCell getCtHdCell() {
		return ctHdCell;
	}

	public void setCtGroup(CTGroup group) {
		this.ctGroup = group;
	}

	public CTGroup getCtGroup() {
		return ctGroup;
	}

	public void setXNode(CTNode node) {
		this.xNode = node;
	}

	public CTNode getXNode() {
		return xNode;
	}

	public void setYNode(CTNode node) {
		this.yNode = node;
	}

	public CTNode getYNode() {
		return yNode;
	}

	/**
	 * The value a formula of the name writes its result to.
	 */
	public void setFormulaValue(String name, DbValue value) {
		// name and value must not be null: toUpperCase needs a name, and Hashtable rejects null
		// values.
		formulaValues.put(name.toUpperCase(), value);
	}

	/**
	 * The value of the formula of the name, or null.
	 */
	public DbValue getFormulaValue(String name) {
		// A null name gives null instead of an exception.
		return name == null ? null : (DbValue) formulaValues.get(name.toUpperCase());
	}
}
