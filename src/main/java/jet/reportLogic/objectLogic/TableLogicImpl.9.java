package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableColGroup;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	/**
	 * Moves the stepCount consecutive groups starting at ztabGroup next to ztabGroup2. It
	 * renumbers the bound levels of their group columns and rebuilds the group nesting. Returns
	 * ztabGroup2, or null when the target lies inside the moved run.
	 */
	private JetRptTableGroup getDefaultRowHeight(JetRptNewTable table, JetRptTableGroup ztabGroup, int stepCount, JetRptTableGroup ztabGroup2, boolean forward, boolean flag) {
		int m = ztabGroup.getGroupLevel();
		int n = ztabGroup2.getGroupLevel();
		// A target level inside the moved run, m..m+stepCount-1, leaves nothing to move, so null
		// tells the caller no groups changed.
		for (int i = 0; i < stepCount; ++i) {
			if (m + i == n) {
				return null;
			}
		}
		Vector tabColumns = table.getTableColumns();
		Vector columns = new Vector();
		Vector gcv = new Vector();
		JetRptTableGroup ztab = ztabGroup;
		for (int i = 0; i < stepCount; ++i) {
			Vector v = table.getTableGroupColumns(ztab);
			gcv.add(v);
			columns.addAll(v);
			ztab = exportToDHTML(ztab);
		}
		Vector replacers = table.getTableGroupColumns(ztabGroup2);
		int index1 = -1;
		int index2 = -1;
		int index3 = -1;
		int moveStep = 0;
		int line = 1;
		int a = 0;
		int m1 = ztabGroup.getGroupLevel();
		int n1 = ztabGroup2.getGroupLevel();
		if (m1 < n1) {
			if (m1 + stepCount - 1 >= n1 && JRLog.isTrace(6)) {
				JRLog.trace(6, "Invaild move-groups action.");
			}
			index1 = tabColumns.indexOf(columns.elementAt(0));
			index2 = m1 + stepCount;
			if (forward) {
				index3 = n1 - 1;
				moveStep = n1 - stepCount;
				a = tabColumns.indexOf(replacers.elementAt(0)) - 1;
			} else {
				index3 = n1;
				moveStep = n1 - stepCount + 1;
				a = tabColumns.indexOf(replacers.elementAt(replacers.size() - 1));
			}
			// Lowers every level between the moved run and the target by stepCount to close the
			// gap. The moved run's own levels lie outside this range.
			getDetailColumnIndex(table, index2, index3, -stepCount);
		} else {
			line = 0;
			if (m1 <= n1 && JRLog.isTrace(6)) {
				JRLog.trace(6, "Invaild move-groups action.");
			}
			a = tabColumns.indexOf(columns.elementAt(columns.size() - 1));
			index2 = m1 - 1;
			if (forward) {
				index3 = n1;
				moveStep = n1;
				index1 = tabColumns.indexOf(replacers.elementAt(0));
			} else {
				index3 = n1 + 1;
				moveStep = n1 + 1;
				index1 = tabColumns.indexOf(replacers.elementAt(replacers.size() - 1)) + 1;
			}
			// Raises the levels from the target up to just below the moved run by stepCount.
			// Example: m1=4, n1=1, stepCount=2, forward turns 1..3 into 3..5, and the moved
			// columns then take 1 and 2.
			getDetailColumnIndex(table, index3, index2, stepCount);
		}
		// This must run after the shift above, because the moved columns take levels inside the
		// shifted range and setting them first would shift them again. Example: m1=1, stepCount=2,
		// n1=5, forward shifts levels 3..4 to 1..2, then the moved columns become 3 and 4.
		for (int i = 0; i < stepCount; ++i) {
			getDefaultVAlignment((Vector)gcv.elementAt(i), moveStep + i);
		}
		IntVector v2 = new IntVector();
		Vector v1 = new Vector();
		// Only group columns are collected, so other columns in the span keep their positions. v2
		// holds the positions and v1 the columns to place there.
		for (int i = index1; i <= a; ++i) {
			if (!(tabColumns.elementAt(i) instanceof JetRptTableGroupColumn)) {
				continue;
			}
			v2.addElement(i);
			v1.add((JetRptTableColumn)tabColumns.elementAt(i));
		}
		// reorder the affected group columns so the moved ones end up on the target side
		if (line != 0) {
			for (int i = 0; i < columns.size(); ++i) {
				JetRptTableColumn r = (JetRptTableColumn)columns.elementAt(i);
				v1.remove(r);
				v1.add(r);
			}
		} else {
			for (int k = columns.size() - 1; k >= 0; --k) {
				JetRptTableColumn r = (JetRptTableColumn)columns.elementAt(k);
				v1.remove(r);
				v1.add(0, r);
			}
		}
		getDatabase(table, v2, v1);
		JetRptObject o = null;
		if (forward) {
			o = getDispName(ztabGroup2);
		} else {
			o = ztabGroup2;
			getDisplayInfo(ztabGroup2);
		}
		Vector v = new Vector();
		Vector v3 = new Vector();
		// o advances to each new group, so every getDataResourceType call pairs a new group with
		// the one made just before it, the first with o.
		JetRptTableGroup gt = ztabGroup;
		for (int k = 0; k < stepCount; ++k) {
			ztab = clear();
			v.add(ztab);
			v3.add(getGroupFilterInfos(gt));
			getDataResourceType(o, ztab);
			JetObject.copyProperties(ztab, gt);
			o = ztab;
			gt = exportToDHTML(gt);
		}
		getGridCellNum(table, v, v3);
		o = getDispName(ztabGroup);
		int tt = 0;
		JetRptObject oo = (JetRptObject)ztabGroup;
		// Walks down at most stepCount levels of nesting, stopping early at a non-group child, to
		// reach what sits below the moved run.
		while (tt < stepCount && oo instanceof JetRptTableGroup) {
			oo = getDisplayInfo((JetRptTableGroup)oo);
			++tt;
		}
		oo.getParent().getChildren().remove((Object)oo);
		oo.setParentDirectly(null);
		// The index of ztabGroup is read while it is still in its parent; it is removed only on
		// the next line.
		o.getChildren().add(ztabGroup.getParent().getChildren().indexOf(ztabGroup), (Object)oo);
		oo.setParentDirectly((JetContainable)o);
		basicComponentLogic.remove(ztabGroup);
		// Both calls in this class pass false.
		if (flag) {
			JetRptTableGroup r;
			if (m1 < n1) {
				if (forward) {
					r = table.getTableGroup(m1);
					_access$1002(table, r, n1 - m1);
				} else {
					r = table.getTableGroup(m1);
					_access$1002(table, r, n1 - m1 + 1);
				}
			} else if (forward) {
				r = table.getTableGroup(n1);
				_access$1002(table, r, m1 + stepCount - n1);
			} else {
				r = table.getTableGroup(n1 + 1);
				_access$1002(table, r, m1 + stepCount - n1 - 1);
			}
		}
		return ztabGroup2;
	}

	private void getDefaultVAlignment(Vector colGroupColumns, int newBind) {
		for (int i = 0; i < colGroupColumns.size(); ++i) {
			((JetRptTableGroupColumn)colGroupColumns.elementAt(i)).setBindGroupLevel(newBind);
		}
	}

	/**
	 * Adds move to the bound level of each group column whose level is within index1..index2
	 * inclusive. An index2 of -1 means up to the last group column's level.
	 */
	private void getDetailColumnIndex(JetRptNewTable table, int index1, int index2, int move) {
		Vector v1 = table.getTableGroupColumns();
		if (v1.size() == 0) {
			return;
		}
		if (index2 == -1) {
			JetRptTableGroupColumn oo = (JetRptTableGroupColumn)v1.elementAt(v1.size() - 1);
			index2 = oo.getBindGroupLevel();
		}
		for (int a2 = 0; a2 < v1.size(); ++a2) {
			JetRptTableGroupColumn obj = (JetRptTableGroupColumn)v1.elementAt(a2);
			if (obj.getBindGroupLevel() < index1 || obj.getBindGroupLevel() > index2) {
				continue;
			}
			obj.setBindGroupLevel(obj.getBindGroupLevel() + move);
		}
	}

	/**
	 * Returns the nearest ancestor that is the table or a group, or null.
	 */
	private JetRptObject getDispName(JetRptTableGroup group) {
		JetRptObject disp = (JetRptObject)group.getParent();
		while (disp != null) {
			if (disp instanceof JetRptNewTable || disp instanceof JetRptTableGroup) {
				return disp;
			}
			disp = (JetRptObject)disp.getParent();
		}
		return null;
	}

	/**
	 * Returns the first child that is a detail or a group, or null.
	 */
	private JetRptObject getDisplayInfo(JetRptTableGroup group) {
		Vector children = group.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			Object obj = children.elementAt(i);
			if (obj instanceof JetRptTableDetail || obj instanceof JetRptTableGroup) {
				return (JetRptObject)obj;
			}
		}
		return null;
	}

	/**
	 * For a table, returns the index of the last header child, or -1 without one. For a group,
	 * returns minus the number of children after the last group header.
	 */
	private int getDisplayInfos(JetRptObject object) {
		Vector c = object.getChildren();
		int n = 0;
		if (object instanceof JetRptNewTable) {
			n = c.size() - 1;
			for (int i = c.size() - 1; i >= 0; --i) {
				if (c.elementAt(i) instanceof JetRptTableHeader) {
					break;
				}
				--n;
			}
		} else if (object instanceof JetRptTableGroup) {
			for (int j = c.size() - 1; j >= 0; --j) {
				if (c.elementAt(j) instanceof JetRptTableGroupHeader) {
					break;
				}
				--n;
			}
		}
		return n;
	}

	/**
	 * Swaps two groups: their bound levels, their columns at the two ends of the span (other group
	 * columns stay between), their properties and their filter infos.
	 */
	private JetRptTableGroup getDisplayName(JetRptNewTable table, JetRptTableGroup tabGroup, JetRptTableGroup replaceGroup) {
		Vector columns1 = table.getTableGroupColumns(tabGroup);
		Vector columns2 = table.getTableGroupColumns(replaceGroup);
		int m = tabGroup.getGroupLevel();
		int n = replaceGroup.getGroupLevel();
		for (int i = 0; i < columns1.size(); ++i) {
			((JetRptTableGroupColumn)columns1.elementAt(i)).setBindGroupLevel(n);
		}
		for (int i = 0; i < columns2.size(); ++i) {
			((JetRptTableGroupColumn)columns2.elementAt(i)).setBindGroupLevel(m);
		}
		Vector tabColumns = table.getTableColumns();
		int index1 = -1;
		int index2 = -1;
		if (m < n) {
			index1 = tabColumns.indexOf(columns1.elementAt(0));
			index2 = tabColumns.indexOf(columns2.elementAt(columns2.size() - 1));
		} else {
			index1 = tabColumns.indexOf(columns2.elementAt(0));
			index2 = tabColumns.indexOf(columns1.elementAt(columns1.size() - 1));
		}
		IntVector v1 = new IntVector();
		Vector v2 = new Vector();
		for (int i = index1; i <= index2; ++i) {
			JetRptTableColumn r = (JetRptTableColumn)tabColumns.elementAt(i);
			if (!(r instanceof JetRptTableGroupColumn)) {
				continue;
			}
			v1.addElement(i);
			if (columns1.contains(r) || columns2.contains(r)) {
				continue;
			}
			v2.add((JetRptTableGroupColumn)r);
		}
		Vector v = new Vector();
		if (m < n) {
			v.addAll(columns2);
			v.addAll(v2);
			v.addAll(columns1);
		} else {
			v.addAll(columns1);
			v.addAll(v2);
			v.addAll(columns2);
		}
		getDatabase(table, v1, v);
		JetRptObject o = null;
		JetRptTableGroup temp = tabGroup;
		// The duplicate must be taken before the next line overwrites tabGroup, so replaceGroup
		// can still receive tabGroup's original properties.
		temp = (JetRptTableGroup)tabGroup.deepDupWithName();
		JetObject.copyProperties(tabGroup, replaceGroup);
		JetObject.copyProperties(replaceGroup, temp);
		// Both filter lists are read before either group is updated, so each group gets the
		// other's original list.
		Vector v3 = getGroupFilterInfos(tabGroup);
		getGridCellArray(table, tabGroup, getGroupFilterInfos(replaceGroup));
		getGridCellArray(table, replaceGroup, v3);
		return replaceGroup;
	}

	@Override
	public JetRptNewTable moveColumns(JetRptNewTable table, int[] indexs, int moveCount, boolean forward) {
		int preIndex = -1;
		IntVector v = new IntVector();
		// 1: move every selected column; 0 or 2: move only the non-group columns
		switch (getFieldName(table, indexs, moveCount, forward)) {
			case 1: {
				// Splits the selection into runs of consecutive indexes and moves each run on its
				// own, which expects ascending indexes. Example: {2, 3, 5} moves {2, 3}, then {5}.
				for (int k = 0; k < indexs.length; ++k) {
					if (preIndex == -1) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					if (preIndex + 1 == indexs[k]) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					this.getElementType(table, v, moveCount, forward);
					v.removeAllElements();
					preIndex = indexs[k];
					v.addElement(indexs[k]);
				}
				this.getElementType(table, v, moveCount, forward);
				break;
			}
			case 0:
			case 2: {
				for (int k = 0; k < indexs.length; ++k) {
					// Group columns are skipped here; for result 2 they were already moved.
					if (table.getTableColumn(indexs[k]) instanceof JetRptTableGroupColumn) continue;
					if (preIndex == -1) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					if (preIndex + 1 == indexs[k]) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					this.getElementType(table, v, moveCount, forward);
					v.removeAllElements();
					preIndex = indexs[k];
					v.addElement(indexs[k]);
				}
				this.getElementType(table, v, moveCount, forward);
			}
		}
		return table;
	}

	/**
	 * The target for a run is its first index minus the distance when moving to lower indexes,
	 * otherwise its last index plus it. Example: run {4, 5} with distance 2 gives 2 or 7.
	 */
	private void getElementType(JetRptNewTable table, IntVector v, int lengthOfMovement, boolean isSerNumAtLeft) {
		if (v.size() <= 0) {
			return;
		}
		int temp = -1;
		if (isSerNumAtLeft) {
			temp = v.elementAt(0) - lengthOfMovement;
		} else {
			temp = v.elementAt(v.size() - 1) + lengthOfMovement;
		}
		this.getFieldType(table, v, temp);
	}

	/**
	 * Returns 1 when plain column moves are enough and 2 after the group columns were already
	 * moved. It returns 0 otherwise, including when the selection splits a group.
	 */
	private int getFieldName(JetRptNewTable t, int[] cols, int offset, boolean isSerNumAtLeft) {
		int index = -1;
		Vector columns = null;
		int[] indexs = new int[2];
		indexs = this.getFieldName1(t, cols);
		if (indexs == null) {
			return 0;
		}
		if (indexs[0] == -1 && indexs[1] == -1) {
			return 1;
		}
		if (isSerNumAtLeft) {
			index = cols[0] - offset;
		} else {
			index = cols[cols.length - 1] + offset;
		}
		columns = t.getTableGroupColumns();
		// getFieldName1 found at least one selected group column, so this list is not empty here.
		JetRptTableGroupColumn c = (JetRptTableGroupColumn)columns.elementAt(0);
		int tempindex1 = t.getColumnIndex(c);
		c = (JetRptTableGroupColumn)columns.elementAt(columns.size() - 1);
		int tempindex2 = t.getColumnIndex(c);
		boolean flag = true;
		JetRptTableGroupColumn tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
		int bindgroup = tc.getBindGroupLevel();
		int rightindex = -1;
		if (cols.length > 1) {
			tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
			flag = bindgroup == tc.getBindGroupLevel();
		}
		IntVector columns_ = new IntVector();
		for (int i = 0; i < columns.size(); ++i) {
			JetRptTableGroupColumn col = (JetRptTableGroupColumn)columns.elementAt(i);
			int colindex = t.getColumnIndex(col);
			columns_.addElement(colindex);
		}
		int i = -1;
		int k = -1;
		int leftindex = -1;
		int tempoffset = 0;
		tempoffset = index;
		if (isSerNumAtLeft) {
			tempoffset = index - 1;
		}
		for (i = tempoffset; i >= tempindex1; --i) {
			if (columns_.contains(i)) {
				leftindex = i;
				break;
			}
			leftindex = -1;
		}
		// When moving right, the selection's own last group column does not count as a neighbour.
		if (!isSerNumAtLeft && leftindex == indexs[1]) {
			leftindex = -1;
		}
		tempoffset = k;
		if (isSerNumAtLeft) {
			tempoffset = index;
		} else {
			tempoffset = index + 1;
		}
		for (k = tempoffset; k <= tempindex2; ++k) {
			if (columns_.contains(k)) {
				rightindex = k;
				break;
			}
			rightindex = -1;
		}
		// When moving left, the selection's own first group column does not count as a neighbour.
		if (isSerNumAtLeft && rightindex == indexs[0]) {
			rightindex = -1;
		}
		if (leftindex != rightindex) {
			// There is no group column past the target on the moving side, so plain column moves
			// suffice.
			if (isSerNumAtLeft && rightindex == -1 || !isSerNumAtLeft && leftindex == -1) {
				return 1;
			}
			JetRptTableGroup gro = null;
			if (isSerNumAtLeft) {
				tc = (JetRptTableGroupColumn)t.getTableColumn(rightindex);
				if (flag) {
					flag = bindgroup == tc.getBindGroupLevel();
				}
				// The selected group columns and the neighbour share one level, so the group
				// columns move like plain columns.
				if (flag) {
					return 1;
				}
				gro = t.getTableGroup(tc.getBindGroupLevel());
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
				int j = tc.getBindGroupLevel();
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
				// The step count spans the levels from the first to the last selected group
				// column; levels 2 and 3 give 2.
				gro = this.getDefaultRowHeight(t, t.getTableGroup(j), tc.getBindGroupLevel() - j + 1, gro, true, false);
			} else {
				tc = (JetRptTableGroupColumn)t.getTableColumn(leftindex);
				if (flag) {
					flag = bindgroup == tc.getBindGroupLevel();
				}
				if (flag) {
					return 1;
				}
				gro = t.getTableGroup(tc.getBindGroupLevel());
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
				int j = tc.getBindGroupLevel();
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
				gro = this.getDefaultRowHeight(t, t.getTableGroup(j), tc.getBindGroupLevel() - j + 1, gro, false, false);
			}
			if (gro == null) {
				return 0;
			}
			return 2;
		}
		if (leftindex == -1 && rightindex == -1) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the positions of the first and last selected group columns, or {-1, -1} when there
	 * are none. Returns null when those two bind different levels and either end group has a
	 * column outside the selection. Groups between the two ends are not checked.
	 */
	private int[] getFieldName1(JetRptNewTable table, int[] cols) {
		Vector childs = null;
		int[] results = new int[2];
		results[0] = -1;
		results[1] = -1;
		for (int i = 0; i < cols.length; ++i) {
			if (!(table.getTableColumn(cols[i]) instanceof JetRptTableGroupColumn)) continue;
			if (results[0] == -1) {
				results[0] = cols[i];
			}
			results[1] = cols[i];
		}
		if (results[0] == -1 && results[1] == -1) {
			return results;
		}
		int i = 0;
		JetRptTableGroupColumn tc = (JetRptTableGroupColumn)table.getTableColumn(results[i]);
		int j = tc.getBindGroupLevel();
		tc = (JetRptTableGroupColumn)table.getTableColumn(results[1]);
		int k = tc.getBindGroupLevel();
		if (j != k) {
			JetRptTableGroup gro = table.getTableGroup(j);
			childs = table.getTableGroupColumns(gro);
			if (childs.size() > 1) {
				for (int a = 0; a < childs.size(); ++a) {
					JetRptTableGroupColumn c = (JetRptTableGroupColumn)childs.elementAt(a);
					if (this.getFieldName2(cols, table.getColumnIndex(c))) continue;
					return null;
				}
			}
			gro = table.getTableGroup(k);
			childs = table.getTableGroupColumns(gro);
			if (childs.size() > 1) {
				for (int a = 0; a < childs.size(); ++a) {
					JetRptTableGroupColumn c = (JetRptTableGroupColumn)childs.elementAt(a);
					if (this.getFieldName2(cols, table.getColumnIndex(c))) continue;
					return null;
				}
			}
		}
		return results;
	}

	private boolean getFieldName2(int[] cols, int index) {
		for (int i = 0; i < cols.length; ++i) {
			if (cols[i] != index) continue;
			return true;
		}
		return false;
	}

	private void getFieldType(JetRptNewTable table, IntVector v, int offset) {
		int[] indexs = new int[v.size()];
		for (int i = 0; i < v.size(); ++i) {
			indexs[i] = v.elementAt(i);
		}
		this.getFilter(table, indexs, offset);
	}

	private void getFilter(JetRptNewTable table, int[] cols, int offset) {
		if (cols.length == 0) {
			return;
		}
		int rowNum = -1;
		boolean leftShift = false;
		// A target inside the run's own span, cols[0]..last, leaves the table unchanged.
		if (offset > cols[cols.length - 1]) {
			leftShift = false;
		} else {
			if (offset >= cols[0]) {
				return;
			}
			leftShift = true;
		}
		Vector rows = this.getFirstVisibleRow(table, cols);
		JetRptTableColGroup tableColGroup = table.getTableGrid().getTableColGroup();
		if (leftShift) {
			int vle2;
			IntVector groupColumns;
			int colIndex = offset;
			for (int i = 0; i < rows.size(); ++i) {
				groupColumns = (IntVector)rows.elementAt(i);
				if (groupColumns.size() == 0) {
					return;
				}
				vle2 = groupColumns.elementAt(0);
				int offset2 = vle2 - colIndex;
				this.getFooterInfo(table, groupColumns, offset2, leftShift, false);
				this.getGridWidth(table, groupColumns.elementAt(0), colIndex, leftShift, groupColumns, false);
				for (int j = 0; j < groupColumns.size(); ++j) {
					JetRptTableColumn o = table.getTableColumn(groupColumns.elementAt(j));
					this.getGroupFieldName(o, tableColGroup, colIndex++);
				}
				colIndex += groupColumns.size();
			}
		} else {
			int vle2;
			IntVector groupColumns;
			int colIndex = offset;
			for (int i = rows.size() - 1; i >= 0; --i) {
				groupColumns = (IntVector)rows.elementAt(i);
				if (groupColumns.size() == 0) {
					return;
				}
				vle2 = groupColumns.elementAt(groupColumns.size() - 1);
				int offset2 = colIndex - vle2;
				this.getFooterInfo(table, groupColumns, offset2, leftShift, false);
				this.getGridWidth(table, groupColumns.elementAt(0), colIndex, leftShift, groupColumns, false);
				for (int j = groupColumns.size() - 1; j >= 0; --j) {
					JetRptTableColumn o = table.getTableColumn(groupColumns.elementAt(j));
					this.getGroupFieldName(o, tableColGroup, colIndex--);
				}
				colIndex -= groupColumns.size();
			}
		}
		this.getJetRptFlyFormulaList(table, null);
	}

	/**
	 * Starting from the first remaining index, gathers the indexes from it up to the last column
	 * in ascending order, then those below it in descending order. Example: {5, 2, 7} gives one
	 * list [5, 7, 2].
	 */
	private Vector getFirstVisibleRow(JetRptNewTable table, int[] cols) {
		IntVector lists0 = new IntVector();
		for (int i = 0; i < cols.length; ++i) {
			lists0.addElement(cols[i]);
		}
		Vector results = new Vector();
		int columnNum = table.getColumNum();
		int length = columnNum - 1;
		while (lists0.size() > 0) {
			IntVector v = new IntVector();
			int first = lists0.elementAt(0);
			for (int i = first; i <= length; ++i) {
				if (!lists0.contains(i)) continue;
				if (!v.contains(i)) {
					v.addElement(i);
				}
				lists0.removeElement(i);
			}
			for (int i = first - 1; i >= 0; --i) {
				if (!lists0.contains(i)) continue;
				if (!v.contains(i)) {
					v.addElement(i);
				}
				lists0.removeElement(i);
			}
			results.add(v);
		}
		return results;
	}

	/**
	 * Returns true when cols1 holds every element of cols2, and so also for an empty cols2.
	 */
	private boolean getFlags(IntVector cols1, IntVector cols2) {
		for (int i = 0; i < cols2.size(); ++i) {
			if (cols1.contains(cols2.elementAt(i))) continue;
			return false;
		}
		return true;
	}

}
