package jet.datastream;

import java.util.Vector;

import jet.connect.DbValue;

/**
 * The group ranges of a chart's data, filled by the communicator from the
 * group tree once the layout is complete (makeChartDataset): for the x axis
 * the start record followed by the record count of each x group, with the
 * name and value of each x group; for a 3D chart with z groups, the records,
 * names and values of the z groups of each x group.
 */
public class DSChartDataset {

	/**
	 * the field of the x axis (null or empty: none)
	 */
	public String x;

	/**
	 * whether the x axis (z axis) is grouped, whether the chart is 3D
	 */
	public boolean xGroup;
	public boolean zGroup;
	public boolean b3D;

	/**
	 * the group list of the chart's data (a leaf group list), the index of the
	 * chart's leaf group in it and the group level of the chart
	 */
	public Object groupList;
	public int leafIndex;
	public int groupLevel;

	/**
	 * the record the chart was laid out at
	 */
	public int recordIndex;

	/**
	 * the group index of the x and z groups (-1: not known yet)
	 */
	public int xGroupIndex = -1;
	public int zGroupIndex = -1;

	/**
	 * whether the chart is at a summary level (not a detail chart)
	 */
	private boolean sLevel;

	/**
	 * whether the chart is in a group footer
	 */
	private boolean footer;

	/**
	 * whether the x records are the records themselves (DHTML) rather than a
	 * start followed by counts
	 */
	private boolean dhtml;

	/**
	 * xValues and xGroupValues hold one entry per x group. Unless dhtml is set, xRecords holds one
	 * more entry (the start). Example: {5, 3, 2} means x groups of records 5 to 7 and 8 to 9.
	 */
	private Vector xRecords = new Vector();
	private Vector xValues = new Vector();
	private Vector xGroupValues = new Vector();

	/**
	 * per x index: a Vector of the z records, the z names and the z values
	 */
	private Vector zRecords = new Vector();
	private Vector zValues = new Vector();
	private Vector zGroupValues = new Vector();

	public DSChartDataset() {
	}

	public DSChartDataset(String x, boolean xGroup, boolean zGroup, boolean b3D, Object groupList, int leafIndex,
			int groupLevel, int recordIndex, boolean sLevel, boolean footer) {
		this.x = x;
		this.xGroup = xGroup;
		this.zGroup = zGroup;
		this.b3D = b3D;
		this.groupList = groupList;
		this.leafIndex = leafIndex;
		this.groupLevel = groupLevel;
		this.recordIndex = recordIndex;
		this.sLevel = sLevel;
		this.footer = footer;
	}

	public boolean getSLevel() {
		return sLevel;
	}

	public boolean isFooter() {
		return footer;
	}

	public boolean isDhtml() {
		return dhtml;
	}

	public void setDhtml(boolean b) {
		dhtml = b;
	}

	public void addXRecord(int r) {
		xRecords.addElement(Integer.valueOf(r));
	}

	public void addXValue(DbValue v) {
		xValues.addElement(v);
	}

	public void addXGroupValue(DbValue v) {
		xGroupValues.addElement(v);
	}

	/**
	 * zAt pads the outer Vector with empty Vectors up to xIndex, so z data can be added for any x
	 * index in any order.
	 */
	public void addZRecord(int xIndex, int r) {
		zAt(zRecords, xIndex).addElement(Integer.valueOf(r));
	}

	/**
	 * The name and the value are added together, so the z names and z values of one x index keep
	 * the same length.
	 */
	public void addZValue(int xIndex, DbValue name, DbValue value) {
		zAt(zValues, xIndex).addElement(name);
		zAt(zGroupValues, xIndex).addElement(value);
	}

	private static Vector zAt(Vector v, int xIndex) {
		while (v.size() <= xIndex)
			v.addElement(new Vector());
		return (Vector) v.elementAt(xIndex);
	}

	/**
	 * @return the x records: a start followed by counts, or the records themselves when DHTML
	 */
	public int[] getXRecords() {
		return toInts(xRecords);
	}

	/**
	 * This is the live Vector, and changes to it change the dataset.
	 */
	public Vector getXValues() {
		return xValues;
	}

	public Vector getXGroupValues() {
		return xGroupValues;
	}

	public int[] getZRecords(int xIndex) {
		// An x index without z data gives an empty array or Vector, never null.
		return xIndex < zRecords.size() ? toInts((Vector) zRecords.elementAt(xIndex)) : new int[0];
	}

	public Vector getZValues(int xIndex) {
		return xIndex < zValues.size() ? (Vector) zValues.elementAt(xIndex) : new Vector();
	}

	public Vector getZGroupValues(int xIndex) {
		return xIndex < zGroupValues.size() ? (Vector) zGroupValues.elementAt(xIndex) : new Vector();
	}

	/**
	 * The entries go into a new array, so changing the result leaves the dataset as it is.
	 */
	private static int[] toInts(Vector v) {
		int[] r = new int[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Integer) v.elementAt(i)).intValue();
		return r;
	}
}
