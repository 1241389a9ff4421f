package jet.rptservice.util;

import java.util.Vector;

import jet.report.JetRptGroupPanel;

/**
 * The group break settings of one group level, read out of the template object that defines
 * it, for JGroupInitializer to set up the breaker. groupType 2 is the "specified order" group:
 * specNames names the groups, specOperators gives the operator of each, specOpNum how many of
 * the flat specOprands belong to each, and keepOthers/othersName the group for the rest.
 */
public class GroupLevelInfo {

	public int groupType;
	public Vector specNames;
	public Vector specOperators;
	public Vector specOprands;
	public Vector specOpNum;
	public boolean keepOthers;
	public String othersName;

	public GroupLevelInfo(JetRptGroupPanel panel) {
		this(panel.groupType.get(), panel.specNames.get(), panel.specOperators.get(),
				panel.specOprands.get(), panel.specOpNum.get(), panel.keepOthers.get(),
				panel.othersName.get());
	}

	public GroupLevelInfo(GroupStructionInfo info) {
		this(info.groupType.get(), info.specNames.get(), info.specOperators.get(),
				info.specOprands.get(), info.specOpNum.get(), info.keepOthers.get(),
				info.othersName.get());
	}

	public GroupLevelInfo(int groupType, Vector specNames, Vector specOperators,
			Vector specOprands, Vector specOpNum, boolean keepOthers, String othersName) {
		this.groupType = groupType;
		// Null vectors become empty ones, so every field but othersName is non-null. A vector
		// given is stored itself, so later changes to it show here. othersName may stay null.
		this.specNames = specNames == null ? new Vector() : specNames;
		this.specOperators = specOperators == null ? new Vector() : specOperators;
		this.specOprands = specOprands == null ? new Vector() : specOprands;
		this.specOpNum = specOpNum == null ? new Vector() : specOpNum;
		this.keepOthers = keepOthers;
		this.othersName = othersName;
	}
}
