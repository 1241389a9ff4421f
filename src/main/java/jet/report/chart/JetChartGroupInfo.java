/*
 * Maps the grouping properties of a chart to and from a group info of the report engine.
 * getGroupInfo builds either an advance option for ordered groups or a range option for group type
 * 2, plus the sort fields, and setGroupInfo splits a group info back into the same properties.
 * Ranges are kept in four parallel vectors. The operands of all ranges are flattened into one
 * vector, with each range's count stored as a string, so both methods must walk them in the same
 * order.
 */
package jet.report.chart;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;

/**
 * How a chart groups its categories, series or motion values ("<prefix>GroupOrder",
 * "<prefix>SortBy" ...), as a group panel does: the group order, or the fields to sort the
 * groups by (group type 1), or named ranges (group type 2: each name with its operator and
 * its count of operands); which groups to keep (select type, N, start) and whether the rest
 * make one group of others under a name.
 */
public class JetChartGroupInfo extends JetChartPropertyGroup {

	public JetString groupOrder;
	public JetNumber groupType;
	public JetBoolean keepOthers;
	public JetString othersName;
	public JetNumber selectType;
	public JetNumber selectN;
	public JetNumber selectStartPosition;
	public JetVector sortBy;
	public JetVector sortOrder;
	public JetVector specNames;
	public JetVector specOperators;
	public JetVector specOperands;
	public JetVector specOpNum;

	public JetChartGroupInfo(JetObject owner, String prefix) {
		super(owner, prefix);
		groupOrder = (JetString) add(new JetString(owner, prefix + "GroupOrder",
				GroupConstant.getStringForOrder(GroupConstant.ASCENDING)));
		groupType = (JetNumber) add(new JetNumber(owner, prefix + "GroupType", 0));
		keepOthers = (JetBoolean) add(new JetBoolean(owner, prefix + "KeepOthers", false));
		othersName = (JetString) add(new JetString(owner, prefix + "OthersName", "Others"));
		selectType = (JetNumber) add(new JetNumber(owner, prefix + "SelectType", 0));
		selectN = (JetNumber) add(new JetNumber(owner, prefix + "SelectN", 0));
		selectStartPosition = (JetNumber) add(new JetNumber(owner, prefix + "SelectStartPosition", 0));
		sortBy = (JetVector) add(new JetVector(owner, prefix + "SortBy"));
		sortOrder = (JetVector) add(new JetVector(owner, prefix + "SortOrder"));
		specNames = (JetVector) add(new JetVector(owner, prefix + "SpecialNames"));
		specOperators = (JetVector) add(new JetVector(owner, prefix + "SpecialOperators"));
		specOperands = (JetVector) add(new JetVector(owner, prefix + "SpecialOperands"));
		specOpNum = (JetVector) add(new JetVector(owner, prefix + "SpecialOpNum"));
	}

	private static int size(JetVector v) {
		// A vector property with no value counts as empty, so the checks and loops below work
		// before anything is set.
		return v.get() == null ? 0 : v.get().size();
	}

	/** Whether grouping is set otherwise than ascending groups of all values. */
	public boolean hasGroupInfo() {
		// False only when the type and select type are 0, there are no sort fields or range names,
		// and the order is ascending.
		return groupType.get() != 0 || selectType.get() != 0 || size(sortBy) > 0 || size(specNames) > 0
				|| GroupConstant.getOrderForString(groupOrder.get()) != GroupConstant.ASCENDING;
	}

	/** The grouping as a group info, without group field (the chart names it). */
	public GroupInfo getGroupInfo() {
		int type = groupType.get();
		// Range groups take -1 as their sort, and the test on -1 below chooses the range option
		// over the advance option.
		int sort = type == 2 ? -1 : GroupConstant.getOrderForString(groupOrder.get());
		GroupInfo gi = new GroupInfo(null, null, sort);
		gi.setGroupType(type);
		if (sort != -1) {
			AdvanceOption o = new AdvanceOption();
			o.setKeepOthers(keepOthers.get());
			// The others name is passed on only when other values are kept.
			if (keepOthers.get())
				o.setOtherName(othersName.get());
			o.setSelectType(selectType.get());
			o.setSelectStartPosition(selectStartPosition.get());
			o.setSelectN(selectN.get());
			gi.setAdvOption(o);
		} else {
			SpecifieldOption o = new SpecifieldOption(keepOthers.get() ? othersName.get() : null);
			o.setKeepOthers(keepOthers.get());
			Vector descs = new Vector();
			int next = 0;
			for (int i = 0; i < size(specNames); i++) {
				// next walks the flattened operands: counts "1" and "2" over operands a, b, c give
				// the first range [a] and the second [b, c]. Each count must be a number, and the
				// operators, counts and operands must hold enough entries for the names, or the
				// parsing or the sublist throws.
				int n = Integer.parseInt((String) specOpNum.get().get(i));
				Vector operands = new Vector(specOperands.get().subList(next, next + n));
				next += n;
				descs.add(new SpecifieldDesc((String) specNames.get().get(i),
						RangGroupBreaker.getOperatorByName((String) specOperators.get().get(i)), operands));
			}
			o.setSpecifieldDescs(descs);
			gi.setSpecOption(o);
		}
		Vector sorts = new Vector();
		// sortOrder is read at the same index as sortBy, so it needs at least as many entries.
		for (int i = 0; i < size(sortBy); i++)
			sorts.add(new SortInfo((String) sortBy.get().get(i),
					GroupConstant.getOrderForString((String) sortOrder.get().get(i))));
		gi.setSortInfos(sorts);
		return gi;
	}

	/** Takes the grouping of the group info. */
	public void setGroupInfo(GroupInfo gi) {
		groupType.set(gi.getGroupType());
		Vector by = new Vector();
		Vector order = new Vector();
		Vector sorts = gi.getSortInfos();
		// The sort fields are replaced in every case; a null list clears them.
		for (int i = 0; sorts != null && i < sorts.size(); i++) {
			SortInfo s = (SortInfo) sorts.get(i);
			by.add(s.getFieldName());
			order.add(GroupConstant.getStringForOrder(s.getSortType()));
		}
		sortBy.set(by);
		sortOrder.set(order);
		if (gi.getGroupType() == 2) {
			SpecifieldOption o = gi.getSpecOption();
			Vector names = new Vector(), opers = new Vector(), operands = new Vector(), nums = new Vector();
			// With no range option the range vectors are still set empty, while keep others and
			// its name keep their values.
			if (o != null) {
				keepOthers.set(o.isKeepOthers());
				if (o.getOtherName() != null)
					othersName.set(o.getOtherName());
				Vector descs = o.getSpecifieldDescs();
				for (int i = 0; descs != null && i < descs.size(); i++) {
					SpecifieldDesc d = (SpecifieldDesc) descs.get(i);
					names.add(d.getGroupName());
					opers.add(RangGroupBreaker.getPresentationName(d.getOperator()));
					// Counts are stored as strings, the form that getGroupInfo parses.
					nums.add(String.valueOf(d.getOperands().size()));
					operands.addAll(d.getOperands());
				}
			}
			specNames.set(names);
			specOperators.set(opers);
			specOperands.set(operands);
			specOpNum.set(nums);
		} else {
			// Type 1 groups are ordered by the sort fields, so for them the group order property
			// keeps its value.
			if (gi.getGroupType() != 1)
				groupOrder.set(GroupConstant.getStringForOrder(gi.getSortType()));
			AdvanceOption o = gi.getAdvOption();
			if (o != null) {
				keepOthers.set(o.isKeepOthers());
				if (o.getOtherName() != null)
					othersName.set(o.getOtherName());
				// A null select type leaves the property as it was.
				if (o.getSelectType() != null)
					selectType.set(o.getSelectType().intValue());
				selectStartPosition.set(o.getSelectStartPosition());
				selectN.set(o.getSelectN());
			}
		}
	}
}
