package jet.dataengine.api.schema.olap.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of dimension members, by their values as text, in the order they were added; a member
 * is kept once.
 */
public class JMemberList {
	private List members = new ArrayList();

	public void addMember(String member) {
		if (!members.contains(member))
			members.add(member);
	}

	/**
	 * The list itself, not a copy, so adding through it skips the once-only check of addMember.
	 */
	public List getMembers() {
		return members;
	}

	public boolean contains(String member) {
		return members.contains(member);
	}

	public int size() {
		return members.size();
	}
}
