package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.Collections;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdLabelField;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportset.DataSet;

public class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic {

	/**
	 * Reverses removeAggregation2 using its returned vector. An empty vector means nothing was
	 * removed. If element 0 is a CTSumFldInfo, the last aggregation was blanked, and pairs of
	 * (formatable, conditions) follow. Otherwise element 0 holds the surviving old indices in new
	 * order and element 1 holds pairs of (removed object, conditions).
	 */
	public void undoRemoveAggregation2(JetRptCTCrossTab crosstab, Vector info) {
		if (info.size() == 0) return;
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory
				.getConditionalFormattingLogic();
		Object trace = info.get(0);
		Vector children = crosstab.getChildren();
		// retrieve infos from aggInfo
		if (trace instanceof CTSumFldInfo) {
			CTSumFldInfo fldInfo = (CTSumFldInfo) trace;
			// retrieve aggrInfo
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					// Only the first aggregation info child is restored, matching the
					// single-aggregation case that recorded it.
					aggInfo.aggFunc.set(fldInfo.get_aggFunc());
					aggInfo.field.set(fldInfo.get_relativeField());
					aggInfo.blColumnName.set(fldInfo.get_blColumnName());
					aggInfo.mDMName.set(fldInfo.get_MDMName());
					break;
				}
			}
			// Pairs of (formatable, conditions) start after the CTSumFldInfo at element 0.
			for (int i = 1; i < info.size(); i+=2) {
				ConditionalFormatable cf = (ConditionalFormatable) info.get(i);
				Vector conds = (Vector) info.get(i +1);
				try {
					cfLogic.setConditionalFormatting(cf, conds);
				} catch (ConditionException ex) {
					if(JRLog.isError(2)){
						JRLog.error(2,ex);
					}
				}
			}
			return;
		}
		// restore index values
		Vector changeIndex = (Vector) info.get(0);
		Vector addedFlds = (Vector) info.get(1);
		// Runs from the highest position down. Each stored value is at least its position, so a
		// field moved up here is never matched again by a later, lower oldIndex. Example: stored
		// [0,2,3] moves 2 to 3, then 1 to 2, and leaves 0.
		for (int i = changeIndex.size() - 1; i >= 0; i--) {
			int newIndex = ((Integer) changeIndex.get(i)).intValue();
			int oldIndex = i;
			if (oldIndex != newIndex) {
				for (int j = 0; j < children.size(); j++) {
					Object obj = children.get(j);
					if (obj instanceof JetRptCTAggField) {
						JetRptCTAggField aggField = (JetRptCTAggField) obj;
						if (aggField.index.get() == oldIndex) {
							aggField.index.set(newIndex);
						}
						if (aggField instanceof JetRptCTAggSpecialField) {
							JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
							if (spField.referIndex.get() == oldIndex)
								spField.referIndex.set(newIndex);
						}
					} else if (obj instanceof JetRptCTAggInfo) {
						JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
						if (aggInfo.index.get() == oldIndex) {
							aggInfo.index.set(newIndex);
						}
					} else if (obj instanceof JetRptCTHdLabelField) {
						JetRptCTHdLabelField hdLField = (JetRptCTHdLabelField) obj;
						if (hdLField.index.get() == oldIndex) {
							hdLField.index.set(newIndex);
						}
					}
				}
			}
		}
		// add deleted fields back
		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Deleted fields are added back only after renumbering. They still carry their original
		// indices, which the loop above would otherwise have shifted.
		for (int i = 0; i < addedFlds.size(); i += 2) {
			JetObject jobject = (JetObject) addedFlds.get(i);
			basicLogic.add(crosstab, jobject);
			if (jobject instanceof ConditionalFormatable) {
				ConditionalFormatable cf = (ConditionalFormatable) jobject;
				Vector conds = (Vector) addedFlds.get(i + 1);
				// Aggregation info and header labels were stored with an empty list, so nothing is
				// applied for them.
				if (conds.size() > 0)
					try {
						cfLogic.setConditionalFormatting(cf, conds);
					} catch (ConditionException ex) {
						if(JRLog.isError(2)){
							JRLog.error(2,ex);
						}
					}
			}

		}
		// Same closing sequence as removeAggregation2 and insertAggregation2. It runs only after
		// indices and children are final.
		add(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.containsKey(crosstab, _model);
	}

	/**
	 * Returns the data needed to undo the removal.
	 */
	public Vector removeAggregation2(JetRptCTCrossTab crosstab, int index) {
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory
				.getConditionalFormattingLogic();
		Vector removedCondFields = new Vector(0);
		Vector children = crosstab.getChildren();
		// should update children info , then call remove
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		int beDelIndex = index;
		// The last remaining aggregation is never deleted. Its aggregation info is blanked and its
		// conditional formatting is dropped, so the crosstab keeps one empty placeholder. An
		// already blank one gives an empty result.
		if (beDelIndex == 0 && aggFldInfos.size() == 1) {
			CTSumFldInfo aggFldInfo = (CTSumFldInfo) aggFldInfos.get(0);
			if (aggFldInfo.get_aggFunc().equals(""))
				return removedCondFields;
			// retrieve aggrInfo
			removedCondFields.add(aggFldInfo);
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					aggInfo.aggFunc.set("");
					aggInfo.field.set("");
					aggInfo.blColumnName.set("");
					aggInfo.mDMName.set("");
				} else if (obj instanceof JetRptCTAggField) {
					ConditionalFormatable cf = (ConditionalFormatable) obj;
					if (cf.hasConditionalFormat()) {
						try {
							Vector conds = new Vector(0);
							conds = cfLogic.getConditionalFormatting(cf);
							removedCondFields.add(cf);
							removedCondFields.add(conds);
						} catch (ConditionException e) {
							if(JRLog.isError(2)){
								JRLog.error(2,e);
							}
						}

						cfLogic.removeConditionalFormatList(cf);
					}

				}
			}
			return removedCondFields;
		}

		Vector delIndices = new Vector();
		Vector indicesValue = new Vector();
		delIndices.add(new Integer(beDelIndex));
		// record the index needed be delete
		for (int i = 0; i < aggFldInfos.size(); i++) {
			CTSumFldInfo aggFldInfo = (CTSumFldInfo) aggFldInfos.get(i);
			if (aggFldInfo instanceof CTSpecialFldInfo) {
				CTSpecialFldInfo speInfo = (CTSpecialFldInfo) aggFldInfo;
				// Special fields that refer to the deleted aggregation are deleted with it and are
				// not kept in indicesValue.
				if (speInfo.get_referIndex() == beDelIndex) {
					// delete it, relative field deleted
					delIndices.add(new Integer(i));
					continue;
				}
			}
			if (i == beDelIndex)
				continue;
			indicesValue.add(new Integer(i));
		}
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof JetRptCTAggField) {
				JetRptCTAggField aggField = (JetRptCTAggField) obj;
				if (delIndices.contains(new Integer(aggField.index.get()))) {
					try {
						Vector conds = new Vector(0);
						conds = cfLogic.getConditionalFormatting(aggField);
						removedCondFields.add(aggField);
						removedCondFields.add(conds);
					} catch (ConditionException e) {
						if(JRLog.isError(2)){
							JRLog.error(2,e);
						}
					}

				}
			} else if (obj instanceof JetRptCTAggInfo) {
				JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
				if (delIndices.contains(new Integer(aggInfo.index.get()))) {
					removedCondFields.add(aggInfo);
					removedCondFields.add(new Vector(0));
				}
			} else if (obj instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
				if (delIndices.contains(new Integer(hdLabelField.index.get()))) {
					removedCondFields.add(hdLabelField);
					removedCondFields.add(new Vector(0));
				}
			}
		}
		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Removal is kept out of the scan over children and walks only the object slots of the
		// pairs.
		for (int i = 0; i < removedCondFields.size(); i += 2) {
			basicLogic.remove((JetObject) removedCondFields.get(i));
		}

		// Renumbering relies on ascending order. Each old index is at least its new position, so a
		// child renumbered down is never matched by a later old index. Example: four aggregations,
		// delete 1: [0,2,3] gives 2 to 1 and 3 to 2.
		Collections.sort(indicesValue);
		for (int i = 0; i < indicesValue.size(); i++) {
			int oldIndex = ((Integer) indicesValue.get(i)).intValue();
			int newIndex = i;
			if (oldIndex != newIndex) {
				for (int j = 0; j < children.size(); j++) {
					Object obj = children.get(j);
					if (obj instanceof JetRptCTAggField) {
						JetRptCTAggField aggField = (JetRptCTAggField) obj;
						if (aggField.index.get() == oldIndex) {
							aggField.index.set(newIndex);
						}
						if (aggField instanceof JetRptCTAggSpecialField) {
							JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
							if (spField.referIndex.get() == oldIndex)
								spField.referIndex.set(newIndex);
						}
					} else if (obj instanceof JetRptCTAggInfo) {
						JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
						if (aggInfo.index.get() == oldIndex) {
							aggInfo.index.set(newIndex);
						}
					} else if (obj instanceof JetRptCTHdLabelField) {
						JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
						if (hdLabelField.index.get() == oldIndex) {
							hdLabelField.index.set(newIndex);
						}
					}
				}
			}
		}
		add(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.containsKey(crosstab, _model);
		// Element 0 is the old index now held at each position. Element 1 holds pairs of (removed
		// object, its conditions).
		Vector result = new Vector(2);
		result.add(indicesValue);
		result.add(removedCondFields);
		return result;
	}

	public void undoInsertAggregation2(JetRptCTCrossTab crosstab, int index) {
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		int position = index;
		// With a single aggregation there is no position 1, so it is mapped to 0. That sends
		// removeAggregation2 down its single-aggregation path, which blanks the aggregation
		// instead of deleting it. The undo data it returns is discarded.
		if (aggFldInfos.size() == 1) {
			if (aggFldInfos.size() == 1 && index == 1)
				position = 0;
		}
		removeAggregation2(crosstab, position);
	}

	/**
	 * True only for exactly one summary whose function and column name are both null or empty,
	 * which is the placeholder state.
	 */
	private boolean equals(Vector aggFldInfos) {
		boolean isEqual = false;
		CTSumFldInfo aggInfo = null;
		if (aggFldInfos.size() == 1) {
			aggInfo = (CTSumFldInfo) aggFldInfos.get(0);
			String func = aggInfo.get_aggFunc();
			if (func == null || func.length() == 0) {
				String field = aggInfo.get_blColumnName();
				if (field == null || field.length() == 0) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	public void insertAggregation2(JetRptCTCrossTab crosstab, CTSumFldInfo newInfo,
			int index) {
		Vector children = crosstab.getChildren();
		JetRptCTAggInfo newAggInfo;
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		// Filling the placeholder left by removing the last aggregation. The existing children are
		// updated in place, and no fields are created or renumbered.
		if (equals(aggFldInfos)) {
			DataSet _ds = getUsedDataSet(crosstab);
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					aggInfo.aggFunc.set(newInfo.get_aggFunc());
					aggInfo.field.set(newInfo.get_relativeField());
					aggInfo.blColumnName.set(newInfo.get_blColumnName());
					aggInfo.mDMName.set(newInfo.get_MDMName());
				} else if (obj instanceof JetRptCTAggField) {
					JetRptCTAggField aggField = (JetRptCTAggField) obj;
					clearIExpression(aggField, _ds, newInfo, crosstab);
				}
			}
			return;
		}
		// Appending at the end needs no shift. Otherwise every index and referIndex at or above
		// index moves up by one to open the slot. Example: inserting at 1 into 0,1,2 gives 0,2,3.
		if (aggFldInfos.size() != index) {
			// increment index values
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggField) {
					JetRptCTAggField aggField = (JetRptCTAggField) obj;
					if (aggField.index.get() >= index)
						aggField.index.set(aggField.index.get() + 1);
					if (aggField instanceof JetRptCTAggSpecialField) {
						JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
						if (spField.referIndex.get() >= index)
							spField.referIndex.set(spField.referIndex.get() + 1);
					}
				} else if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					if (aggInfo.index.get() >= index)
						aggInfo.index.set(aggInfo.index.get() + 1);
				} else if (obj instanceof JetRptCTHdLabelField) {
					JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
					if (hdLabelField.index.get() >= index)
						hdLabelField.index.set(hdLabelField.index.get() + 1);
				}
			}
		}

		Vector aggFieldToInsert = new Vector();
		boolean needDrillDown = false;
		boolean columnTotalOnLeft = columnTotalOnLeft(crosstableInfo);
		// Non-short-circuit | always evaluates all three calls.
		needDrillDown = contains(crosstableInfo) | compile(crosstableInfo)
				| columnTotalOnLeft;
		Vector columnFldInfos = crosstableInfo.getColumnFldInfos();
		Vector rowFldInfos = crosstableInfo.getRowFldInfos();

		DataSet ds = getUsedDataSet(crosstab);
		newAggInfo = clearDrillIExpression(index, newInfo);
		aggFieldToInsert.add(newAggInfo);

		if (needDrillDown) {
			int lastDepth;
			if (crosstableInfo.isHorizontal()) {
				// One header label per column level plus one. It takes the height of the first
				// existing label at the same depth, or 1037 if none exists. The width is always
				// 4800.
				for (int i = 0; i < columnFldInfos.size() + 1; i++) {
					JetRptCTHdLabelField jFilter = clearDrillJetFilterExpression(
							i, true, index, newInfo.get_label());
					lastDepth = 1037;
					for (int j = 0; j < children.size(); j++) {
						Object child = children.get(j);
						if (!(child instanceof JetRptCTHdLabelField))
							continue;
						JetRptCTHdLabelField hdLableField = (JetRptCTHdLabelField) child;

						if (hdLableField.depth.get() == i) {
							lastDepth = hdLableField.height.getUnit();
							break;
						}
					}
					jFilter.height.setUnitValue(lastDepth);
					jFilter.width.setUnitValue(4800);
					aggFieldToInsert.add(jFilter);
				}
			} else {
				// Vertical layout mirrors this. It takes the width of the first label at the same
				// depth, or 4800. The height is always 1037.
				for (int i = 0; i < rowFldInfos.size() + 1; i++) {
					JetRptCTHdLabelField jFilter = clearDrillJetFilterExpression(
							i, false, index, newInfo.get_label()); // horizental =
																	// false
					lastDepth = 4800;
					for (int j = 0; j < children.size(); j++) {
						Object child = children.get(j);
						if (!(child instanceof JetRptCTHdLabelField))
							continue;
						JetRptCTHdLabelField hdLableField = (JetRptCTHdLabelField) child;
						if (hdLableField.depth.get() == i) {
							lastDepth = hdLableField.width.getUnit();
							break;
						}
					}
					jFilter.height.setUnitValue(1037);
					jFilter.width.setUnitValue(lastDepth);
					aggFieldToInsert.add(jFilter);
				}
			}
		}
		// One new field per cell of (column levels + 1) x (row levels + 1). Example: two column
		// fields and one row field give 3 x 2 = 6 fields.
		for (int i = 0; i < columnFldInfos.size() + 1; i++) {
			for (int j = 0; j < rowFldInfos.size() + 1; j++) {
				JetRptCTAggField aggFld = clone(i, j, index, newInfo, ds);

				int sfDepth = 4800;
				int lastDepth = 1037;
				// Horizontal layout copies only the height, and vertical layout copies only the
				// width. The other dimension keeps its default.
				if (crosstableInfo.isHorizontal()) {
					// take the height of an existing field in the same row depth
					for (int k = 0; k < children.size(); k++) {
						Object child = children.get(k);
						if (!(child instanceof JetRptCTAggField))
							continue;
						JetRptCTAggField fld = (JetRptCTAggField) child;
						if (fld.ydepth.get() == j) {
							lastDepth = fld.height.getUnit();
							break;
						}
					}
				} else {
					for (int k = 0; k < children.size(); k++) {
						Object child = children.get(k);
						if (!(child instanceof JetRptCTAggField))
							continue;
						JetRptCTAggField fld = (JetRptCTAggField) child;
						if (fld.xdepth.get() == i) {
							sfDepth = fld.width.getUnit();
							break;
						}
					}
				}
				aggFld.height.setUnitValue(lastDepth);
				aggFld.width.setUnitValue(sfDepth);
				clearIExpression(aggFld, ds, newInfo, crosstab);
				aggFieldToInsert.add(aggFld);
			}
		}

		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Every new object is added before cloneExpression runs over the same list.
		for (int i = 0; i < aggFieldToInsert.size(); i++) {
			basicLogic.add(crosstab, (JetObject) aggFieldToInsert.get(i));
		}
		cloneExpression(crosstab, aggFieldToInsert, crosstab.styleList.get());
		add(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.containsKey(crosstab, _model);
	}

}
