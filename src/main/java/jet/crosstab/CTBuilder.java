package jet.crosstab;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.exception.UserException;
import jet.report.JetRptCTAggSpecialField;
import jet.util.DbRecordable;
import jet.util.DbValueable;

/**
 * Builds a crosstab: records are put into the two header trees and the leaf cells, then the totals
 * are aggregated and the header grids and body of the crosstab are made.
 */
public class CTBuilder {
	private CTCrossTab crossTab;
	private CTCrossTabDef def;
	private CTRoot xRoot, yRoot;
	private Hashtable groups;

	private boolean emptyCrosstab;
	private boolean fakeRecord;
	private boolean measureTitleFirst;
	private boolean verticalLayout;
	/**
	 * When false, build leaves every special summary value null.
	 */
	private boolean needCalSpFuc;
	private boolean rowTotalOnTop;
	private boolean colTotalOnLeft;
	private int measureNum;
	/**
	 * 0 or less means one special value slot per summary definition.
	 */
	private int aggNum;
	/**
	 * Stays true until addRecord takes a record. init sets it back.
	 */
	private boolean noRecord = true;

	// the data set and report engine of a cube view
	private Object dataSet;
	private Object engine;
	private CubeCursor cubeCursor;

	/**
	 * Nothing exists until init, so getXRoot and getYRoot return null before it.
	 */
	public CTBuilder(CTCrossTab crossTab) {
		this.crossTab = crossTab;
		this.def = crossTab.getCTDef();
	}

	/**
	 * Makes the empty header trees and group table; the bindings of the roots are set after this.
	 */
	public void init() {
		xRoot = new CTRoot(def.getColDefs(), true);
		yRoot = new CTRoot(def.getRowDefs(), false);
		groups = new Hashtable();
		// The crosstab shares these trees and this table, so records added later show in it
		// without a copy.
		crossTab.xRoot = xRoot;
		crossTab.yRoot = yRoot;
		crossTab.groups = groups;
		noRecord = true;
	}

	final public CTRoot getXRoot() {
		return xRoot;
	}

	final public CTRoot getYRoot() {
		return yRoot;
	}

	public void setEmptyCrosstab(boolean emptyCrosstab) {
		this.emptyCrosstab = emptyCrosstab;
	}

	/**
	 * A fake record only gives the structure: records are not added.
	 */
	public void setFakeRecord(boolean fakeRecord) {
		this.fakeRecord = fakeRecord;
	}

	public void setMeasureNum(int measureNum) {
		this.measureNum = measureNum;
	}

	/**
	 * With the measure titles first, the columns are repeated once a measure.
	 */
	public void setMeasureTitleFirst(boolean measureTitleFirst) {
		this.measureTitleFirst = measureTitleFirst;
	}

	public void setVerticalLayout(boolean verticalLayout) {
		this.verticalLayout = verticalLayout;
	}

	public boolean isVerticalLayout() {
		return verticalLayout;
	}

	public void setNeedCalSpFuc(boolean needCalSpFuc) {
		this.needCalSpFuc = needCalSpFuc;
	}

	/**
	 * Where the totals go: above their rows, and left of their columns.
	 */
	public void setLayout(boolean rowTotalOnTop, boolean colTotalOnLeft) {
		this.rowTotalOnTop = rowTotalOnTop;
		this.colTotalOnLeft = colTotalOnLeft;
	}

	public void setAggNum(int aggNum) {
		this.aggNum = aggNum;
	}

	public void setDataSet(Object dataSet) {
		this.dataSet = dataSet;
	}

	public void setEngine(Object engine) {
		this.engine = engine;
	}

	public boolean isNoRecord() {
		return noRecord;
	}

	/**
	 * Adds a record: its header values find (or make) a leaf of each tree, and the record is kept
	 * in the cell of the two leaves. The record is copied, since the caller reuses it.
	 */
	public void addRecord(Record rec) {
		// Empty and fake-record crosstabs keep only their structure, and noRecord stays true for
		// them.
		if (rec == null || emptyCrosstab || fakeRecord)
			return;
		noRecord = false;
		CTNode x = xRoot.addPath(rec);
		CTNode y = yRoot.addPath(rec);
		DbRecordable r = new CTRecord(rec);
		// With whenAggregate 0 each record is summarized now. Otherwise aggregate() replays the
		// kept records in finish.
		boolean aggNow = def.whenAggregate() == 0;
		CTGroup group = CTCrossTab.findGroup(groups, x, y);
		if (group == null) {
			group = new CTGroup(x, y, groups, def.getAggregater());
			group.addRec(r);
			if (aggNow)
				group.getAggregater().aggregate(r);
		} else {
			group.addRec(r, aggNow);
		}
	}

	/**
	 * Reads the cube view of the cursor. The cursor gives the edges and dimensions of the view; a
	 * cursor of a cube with no record adds nothing.
	 */
	public void fetchDataFromCube(CubeCursor cursor) throws UserException {
		cubeCursor = cursor;
		readCube();
	}

	/**
	 * Reads again the cube view of the cursor given last.
	 */
	public void fetchDataFromCube() {
		try {
			readCube();
		} catch (UserException e) {
			// Wrapped so this overload needs no throws clause. Only the message is carried over.
			throw new RuntimeException(e.getMessage());
		}
	}

	private void readCube() throws UserException {
		// With no cursor yet, or an empty crosstab, nothing is read.
		if (cubeCursor == null || emptyCrosstab)
			return;
		try {
			if (cubeCursor.isNoRecord())
				return;
			List edges = cubeCursor.getOrdinateEdge();
			// Every dimension cursor of every edge is moved before its first position. A null list
			// counts as empty.
			for (int i = 0; edges != null && i < edges.size(); i++) {
				List dims = ((EdgeCursor) edges.get(i)).getDimensionCursor();
				for (int j = 0; dims != null && j < dims.size(); j++) {
					((DimensionCursor) dims.get(j)).beforeFirst();
				}
			}
		} catch (DSException e) {
			throw new UserException(e.getMessage());
		}
	}

	/**
	 * Ends the fetching: orders the headers, aggregates every cell and builds the crosstab.
	 */
	public void finish() {
		// finish without init still builds, from fresh empty trees.
		if (xRoot == null)
			init();
		// Sorting comes first, so the cells and header grids follow the sorted order.
		xRoot.sort();
		yRoot.sort();
		aggregate();
		build();
	}

	/**
	 * Aggregates the cells, parts before wholes: a cell of two leaves takes the results of its own
	 * aggregater, a total cell takes the sum of its parts when every summary is distributive and
	 * otherwise the summary of all records under it.
	 */
	private void aggregate() {
		boolean distributive = true;
		CTAggDef[] aggDefs = def.getAggDefs();
		for (int i = 0; i < aggDefs.length; i++) {
			// A null definition does not count. A single non-distributive definition makes every
			// total cell use step 3 (from records) instead of step 2 (from parts).
			if (aggDefs[i] != null && !aggDefs[i].isDistributive())
				distributive = false;
		}
		boolean aggNow = def.whenAggregate() == 0;

		// Pushed bottom up so that CTNode.traverse reads from the top: flag, walking order 1, on
		// the x axis, the group table, yRoot as the other node, and step 1. A fresh aggregater
		// lies below them.
		Stack argStack = new Stack();
		argStack.push(def.getAggregater());
		argStack.push(new Integer(1));
		argStack.push(yRoot);
		argStack.push(groups);
		argStack.push(Boolean.TRUE);
		argStack.push(new Integer(1));
		argStack.push(Boolean.TRUE);

		Vector xs = new Vector();
		// Mode 1 lists each node after its descendants. Since both loops follow this order, every
		// part cell is aggregated before the total over it.
		xRoot.collect(1, false, xs);
		Vector ys = new Vector();
		yRoot.collect(1, false, ys);
		for (int i = 0, n = xs.size(); i < n; i++) {
			CTNode x = (CTNode) xs.elementAt(i);
			for (int j = 0, m = ys.size(); j < m; j++) {
				CTNode y = (CTNode) ys.elementAt(j);
				CTGroup group = CTCrossTab.findGroup(groups, x, y);
				// Leaf pairs hold the records. With deferred aggregation the kept records are
				// summarized here first, then the cell aggregates itself with step 1.
				if (x.isLeaf() && y.isLeaf()) {
					if (group != null) {
						if (!aggNow) {
							Vector recs = group.getRecs();
							for (int k = 0, size = recs.size(); k < size; k++)
								group.getAggregater().aggregate((DbRecordable) recs.elementAt(k));
						}
						group.aggregateNode(1, argStack);
					}
					continue;
				}
				// A total cell is made only when a part holds a cell, so totals over no records
				// stay absent and read as null in the body.
				if (group == null) {
					if (!hasPart(x, y))
						continue;
					group = new CTGroup(x, y, groups, (CTAggregater) null);
				}
				group.aggregateNode(distributive ? 2 : 3, argStack);
			}
		}
	}

	/**
	 * True when a part of the total cell of the two nodes holds a cell.
	 */
	private boolean hasPart(CTNode x, CTNode y) {
		// Checking one axis is enough. Every x child was handled in an earlier pass, so its total
		// cell with y already exists whenever it has any part.
		if (!x.isLeaf()) {
			for (int i = 0, n = x.getChildrenSize(); i < n; i++) {
				if (CTCrossTab.findGroup(groups, x.childAt(i), y) != null)
					return true;
			}
		} else {
			for (int i = 0, n = y.getChildrenSize(); i < n; i++) {
				if (CTCrossTab.findGroup(groups, x, y.childAt(i)) != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Makes the header grids, the body and the special summary values of the crosstab from the
	 * trees and cells.
	 */
	public void build() {
		// With the measure titles first, the column node list repeats once per measure.
		xRoot.setRepeat(measureTitleFirst ? measureNum : 1);
		Vector xNodes = xRoot.getNodeList(colTotalOnLeft);
		Vector yNodes = yRoot.getNodeList(rowTotalOnTop);
		int repeat = measureTitleFirst && measureNum > 1 ? measureNum : 1;

		// Each repetition of the column list forms its own block of the header grid. For example,
		// 12 nodes and 3 measures give blocks of 4.
		crossTab.xHdr = buildHeader(xRoot, xNodes, xNodes.size() / repeat, def.getXTotalDesc());
		crossTab.yHdr = buildHeader(yRoot, yNodes, yNodes.size(), def.getYTotalDesc());

		// body is indexed [column][row]. A pair with no cell holds null.
		CTGroup[][] body = new CTGroup[xNodes.size()][yNodes.size()];
		for (int j = 0; j < body.length; j++) {
			CTNode x = (CTNode) xNodes.elementAt(j);
			for (int i = 0; i < body[j].length; i++) {
				body[j][i] = CTCrossTab.findGroup(groups, x, (CTNode) yNodes.elementAt(i));
			}
		}
		crossTab.body = body;

		// An aggNum above 0 overrides the count of summary definitions for the special value
		// slots.
		int aggCount = aggNum > 0 ? aggNum : def.getAggDefs().length;
		DbValue[][][] specValues = new DbValue[body.length][yNodes.size()][aggCount];
		if (needCalSpFuc)
			calcSpecialValues(specValues, xNodes, yNodes);
		crossTab.aggSpecFldValues = specValues;
	}

	/**
	 * The header grid of a tree, [level][column]. The value cell of a node stands at the level of
	 * its layer less one, in the first column of the node only (the following columns of the node
	 * hold null); the total column of a node has the total text at the level of the node's layer
	 * and null below it.
	 *
	 * @param blockSize columns a repetition of the node list, each repetition starting anew
	 */
	private CTHdrCell[][] buildHeader(CTRoot root, Vector nodes, int blockSize, Object grandTotalDesc) {
		int depth = root.getDepth();
		// A tree with no header levels still gets one grid row, for the grand total.
		int levels = Math.max(depth, 1);
		CTHdrDef[] defs = root.getDefs();
		CTHdrCell[][] hdr = new CTHdrCell[levels][nodes.size()];
		CTNode[] last = new CTNode[levels];
		for (int j = 0, n = nodes.size(); j < n; j++) {
			// last holds, per level, the node whose value cell was written last, so a node
			// spanning several columns shows its value only in its first. Each block starts
			// afresh.
			if (blockSize > 0 && j % blockSize == 0)
				Arrays.fill(last, null);
			CTNode node = (CTNode) nodes.elementAt(j);
			int layer = node.getLayer();
			// The root (layer 0) has no value cell. A node of layer n writes at level n-1.
			for (CTNode a = node; a != null && a.getLayer() > 0; a = a.getParent()) {
				int level = a.getLayer() - 1;
				if (last[level] != a) {
					hdr[level][j] = new CTHdrCell(a, true, a.getValue());
					last[level] = a;
				}
			}
			// A node above the deepest layer is a total column. defs[layer] is the header whose
			// values it gathers. The grand total, or a missing definition, shows grandTotalDesc.
			if (layer < depth || depth == 0) {
				Object desc = layer == 0 || defs[layer] == null ? grandTotalDesc : defs[layer].getTotalDesc();
				hdr[layer][j] = new CTHdrCell(node, false, desc);
				// Clearing from this level down makes the next column write its value cells again.
				// For example, with depth 2, a layer-1 total holds its value at level 0 and its
				// text at level 1.
				for (int l = layer; l < levels; l++)
					last[l] = null;
			}
		}
		return hdr;
	}

	/**
	 * Computes the special summaries of the body cells: the summary referred to of the cell
	 * against the same summary of the total the type chooses (the grand total, the row total or the
	 * column total), as a percentage, a permillage or a difference.
	 */
	private void calcSpecialValues(DbValue[][][] specValues, Vector xNodes, Vector yNodes) {
		JetRptCTAggSpecialField[][][] specs = def.getAggSpecFields();
		if (specs == null)
			return;
		for (int j = 0; j < specValues.length; j++) {
			CTNode x = (CTNode) xNodes.elementAt(j);
			for (int i = 0; i < specValues[j].length; i++) {
				CTNode y = (CTNode) yNodes.elementAt(i);
				CTGroup group = crossTab.body[j][i];
				// specs is indexed [x layer][y layer]. Cells outside it, and pairs with no cell,
				// get no special value.
				if (group == null || x.getLayer() >= specs.length || y.getLayer() >= specs[x.getLayer()].length)
					continue;
				JetRptCTAggSpecialField[] fields = specs[x.getLayer()][y.getLayer()];
				for (int k = 0; k < fields.length && k < specValues[j][i].length; k++) {
					JetRptCTAggSpecialField fld = fields[k];
					if (fld == null)
						continue;
					int refer = fld.referIndex.get();
					CTGroup base;
					// ROW compares with (xRoot, y), the total over all columns. COL compares with
					// (x, yRoot), the total over all rows. Any other type compares with the grand
					// total.
					switch (fld.type.get()) {
					case JetRptCTAggSpecialField.ROW:
						base = CTCrossTab.findGroup(groups, xRoot, y);
						break;
					case JetRptCTAggSpecialField.COL:
						base = CTCrossTab.findGroup(groups, x, yRoot);
						break;
					default:
						base = CTCrossTab.findGroup(groups, xRoot, yRoot);
					}
					Double v = numberAt(group, refer);
					Double b = numberAt(base, refer);
					DbDouble rv = new DbDouble(new DbColDesc(null, java.sql.Types.DOUBLE, 15, 0, 2));
					// A missing or null summary on either side, or a zero base for a ratio, gives
					// null. For example, 25 against 200 gives 12.5 as a percentage and 125 as a
					// permillage.
					if (v == null || b == null) {
						rv.setNull();
					} else {
						switch (fld.function.get()) {
						case JetRptCTAggSpecialField.DIFFERENCE:
							rv.set(v.doubleValue() - b.doubleValue());
							break;
						case JetRptCTAggSpecialField.PERMILLAGE:
							if (b.doubleValue() == 0)
								rv.setNull();
							else
								rv.set(v.doubleValue() * 1000 / b.doubleValue());
							break;
						default:
							if (b.doubleValue() == 0)
								rv.setNull();
							else
								rv.set(v.doubleValue() * 100 / b.doubleValue());
						}
					}
					specValues[j][i][k] = rv;
				}
			}
		}
	}

	private static Double numberAt(CTGroup group, int index) {
		// A missing cell or values, an out-of-range index, or a null or non-numeric value all give
		// null.
		if (group == null || group.getValues() == null || index < 0 || index >= group.getValues().length)
			return null;
		DbValueable v = group.valAt(index);
		if (v instanceof DbNumber && !v.isNull())
			return new Double(((DbNumber) v).doubleValue());
		return null;
	}

	/**
	 * A copy of the values of a record, kept in a cell after the record moved on.
	 */
	static class CTRecord implements DbRecordable {
		private DbValue[] values;
		private int recordIndex;
		private JRecordModel model;
		private Record source;
		private DbValue[] sourceValues;

		CTRecord(Record rec) {
			DbValue[] src = rec.getValueArray();
			values = new DbValue[src.length];
			for (int i = 0; i < src.length; i++)
				values[i] = src[i] == null ? null : (DbValue) src[i].clone();
			recordIndex = rec.getRecordIndex();
			// For a JRecord the model maps names to indexes. Any other record is kept to resolve
			// names, matched by reference against the array taken here.
			if (rec instanceof JRecord) {
				model = ((JRecord) rec).getRecordModel();
			} else {
				source = rec;
				sourceValues = src;
			}
		}

		public DbValue getCell(int index) {
			return values[index];
		}

		public DbValue getCell(String colName) {
			int index = -1;
			if (model != null) {
				index = model.indexOfCell(colName);
			} else {
				// The index is found only while the source still returns the same value objects it
				// held at copy time.
				DbValue cell = source.getCell(colName);
				for (int i = 0; cell != null && i < sourceValues.length; i++) {
					if (sourceValues[i] == cell) {
						index = i;
						break;
					}
				}
			}
			// An unknown name gives null instead of throwing.
			return index < 0 || index >= values.length ? null : values[index];
		}

		public DbValue[] getValueArray() {
			return values;
		}

		public int size() {
			return values.length;
		}

		public void setRecordIndex(int index) {
			recordIndex = index;
		}

		public int getRecordIndex() {
			return recordIndex;
		}

		public void refresh(boolean isJoinLeft) {
		}

		/** The values are the copy's own, so a value set into a cell is already kept. */
		public void update(DbColDesc desc) {
		}
	}
}
