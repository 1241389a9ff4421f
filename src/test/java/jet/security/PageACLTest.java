/*
 * Tests page access lists over a small realm: ann is in sales, sales is under staff, staff holds
 * reader, and reader is under guest. AncestorPrinciple collects a user's groups and roles through
 * those parents. PageACL then merges the pages of the user, its groups, its roles and the
 * anonymous entry.
 */
package jet.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jet.cs.jacl.BaseGroup;
import jet.cs.jacl.BaseRole;
import jet.cs.jacl.BaseUser;
import jet.cs.jacl.SecurityData;

import org.junit.Test;

public class PageACLTest {
	private static SecurityData realm() {
		SecurityData d = new SecurityData();
		BaseUser ann = new BaseUser("ann");
		ann.getGroupNames().addElement("sales");
		d.addUser(ann);
		BaseGroup sales = new BaseGroup("sales");
		sales.getParentGroupNames().addElement("staff");
		d.addGroup(sales);
		BaseGroup staff = new BaseGroup("staff");
		staff.getRoleNames().addElement("reader");
		d.addGroup(staff);
		BaseRole reader = new BaseRole("reader");
		reader.getParentRoleNames().addElement("guest");
		d.addRole(reader);
		return d;
	}

	@Test
	public void inheritedGroupsAndRolesAreFollowed() {
		AncestorPrinciple ap = new AncestorPrinciple(realm(), "ann");
		// The list starts with the direct group, then its parent. The roles come from the groups
		// and are followed up through their parent roles.
		assertEquals("[sales, staff]", ap.getGroupNameList().toString());
		assertEquals("[reader, guest]", ap.getRoleNameList().toString());
	}

	@Test
	public void aUserSeesThePagesOfItsGroupsRolesAndTheAnonymousOnes() {
		PageACL acl = new PageACL();
		acl.put(AncestorPrinciple.groupPrefix + "staff", new int[] {3, 1});
		acl.put(AncestorPrinciple.rolePrefix + "guest", new int[] {5});
		acl.put("bob", new int[] {2});
		acl.put(PageACL.ANONYMOUS, new int[] {1, 4});
		// ann gets staff's 3 and 1, guest's 5, and the anonymous 1 and 4, merged into sorted
		// distinct pages 1, 3, 4, 5. bob's 2 is not among them.
		assertArrayEquals(new int[] {1, 3, 4, 5}, acl.get("ann", realm()));
		// An unknown user gets only the anonymous pages.
		assertArrayEquals(new int[] {1, 4}, acl.get("nobody", realm()));
		// An empty ACL gives null, not an empty array.
		assertNull(new PageACL().get("ann", realm()));
	}
}
