package jet.dataengine.api;

import java.util.Vector;

import jet.dataengine.groupengine.GroupImpl;
import jet.formula.JavaFormula;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.util.DbValueComparer;

/**
 * Restricts a group tree to the groups a viewer went to: a group whose group-by column has a
 * condition in the GoToInfo stays available only when its value meets it, and the groups below an
 * unavailable group are left as they are. With needReset every group is made available first.
 */
public class GoProcessor {

	/**
	 * @param javaFormula the Java formulas of the container; the conditions of a GoToInfo are
	 *            plain comparisons on group values, so they are not needed to test them
	 */
	public void doProcess(GoToInfo goInfo, Group root, JavaFormula javaFormula, boolean needReset) throws DSException {
		if (root == null) {
			return;
		}
		// The reset runs before the early return, so needReset clears earlier restrictions even
		// when there are no conditions.
		if (needReset) {
			resetAvail(root);
		}
		if (goInfo == null || goInfo.getConditions().size() == 0) {
			return;
		}
		// Only the subgroups are tested; the root itself always stays as it is.
		restrict(root, goInfo.getConditions());
	}

	private void resetAvail(Group group) {
		// Availability is set only on GroupImpl nodes, but every Group is walked so that GroupImpl
		// nodes deeper down are reset too.
		Vector subgroups = group.getSubgroups();
		for (int i = 0; subgroups != null && i < subgroups.size(); i++) {
			Object sub = subgroups.elementAt(i);
			if (sub instanceof GroupImpl) {
				((GroupImpl) sub).setAvail(true);
			}
			if (sub instanceof Group) {
				resetAvail((Group) sub);
			}
		}
	}

	private void restrict(Group group, Vector conditions) {
		Vector subgroups = group.getSubgroups();
		for (int i = 0; subgroups != null && i < subgroups.size(); i++) {
			Object o = subgroups.elementAt(i);
			if (!(o instanceof Group)) {
				continue;
			}
			Group sub = (Group) o;
			// A group that fails is marked unavailable and its subtree is not visited, so earlier
			// marks inside it stay.
			if (!meets(sub, conditions)) {
				if (sub instanceof GroupImpl) {
					((GroupImpl) sub).setAvail(false);
				}
			} else {
				restrict(sub, conditions);
			}
		}
	}

	/** True when every condition on the group's group-by column holds for its value. */
	private boolean meets(Group group, Vector conditions) {
		String byName = group.getGroupByName();
		for (int i = 0; i < conditions.size(); i++) {
			DbValueComparer c = (DbValueComparer) conditions.elementAt(i);
			// Conditions on other columns are passed over, and a group with no group-by name meets
			// every condition.
			if (byName != null && byName.equalsIgnoreCase(c.getColumnName()) && !c.compare(group.getGroupValue())) {
				return false;
			}
		}
		return true;
	}
}
