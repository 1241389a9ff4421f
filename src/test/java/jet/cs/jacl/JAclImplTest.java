/*
 * Checks how JAclImpl decides what a principal may do on one named resource, using the entries
 * added to it and a SecurityData of users, groups and roles. setUp puts ann in the group staff,
 * whose role clerk has the parent role reader, so an entry on reader reaches ann through group,
 * role and parent role. Tests add positive or negative entries and read the outcome through
 * checkPermission, getPermissions and getPolicyPermission. setUp builds a fresh SecurityData and
 * JAclImpl before each test, so entries never carry over.
 */
package jet.cs.jacl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Principal;
import java.security.acl.NotOwnerException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class JAclImplTest {
	private SecurityData data;
	private BaseUser ann;
	private JAclImpl acl;

	/** an entry of the test: a principal with permissions, positive or negative */
	static class Entry implements JAclEntry {
		Principal principal;
		boolean negative;
		/**
		 * permissions() enumerates this vector in the order the permissions were given.
		 */
		Vector perms = new Vector();

		Entry(Principal p, boolean negative, JPermission[] perms) {
			this.principal = p;
			this.negative = negative;
			for (int i = 0; i < perms.length; i++)
				this.perms.add(perms[i]);
		}

		public Principal getPrincipal() {
			return principal;
		}

		public boolean isNegative() {
			return negative;
		}

		public Enumeration permissions() {
			return perms.elements();
		}
	}

	@Before
	public void setUp() {
		data = new SecurityData();
		ann = new BaseUser("ann");
		// Membership is held by name: ann lists staff, staff lists clerk and clerk lists reader,
		// and each is found in data under that name.
		ann.getGroupNames().add("staff");
		BaseGroup staff = new BaseGroup("staff");
		staff.getRoleNames().add("clerk");
		BaseRole clerk = new BaseRole("clerk");
		clerk.getParentRoleNames().add("reader");
		data.addUser(ann);
		data.addGroup(staff);
		data.addRole(clerk);
		// reader is added after clerk names it, so the chain only has to be complete by the time
		// permissions are checked.
		data.addRole(new BaseRole("reader"));
		acl = new JAclImpl("reports", data);
	}

	private void add(Principal p, boolean negative, JPermission perm) throws Exception {
		// The caller passed is null, which the ownerless acl from setUp accepts; the owned acl
		// further down refuses a caller that is not its owner.
		acl.addEntry(null, new Entry(p, negative, new JPermission[] {perm}));
	}

	@Test
	public void permissionIsInheritedThroughGroupRoleAndParentRole() throws Exception {
		add(new BaseRole("reader"), false, JPermissionImpl.WRITE);
		assertTrue(acl.checkPermission(ann, JPermissionImpl.WRITE));
		// Only WRITE was granted, so SCHEDULE stays denied; grants apply per permission.
		assertFalse(acl.checkPermission(ann, JPermissionImpl.SCHEDULE));
	}

	@Test
	public void directDenialOverridesInheritedAndDirectGrants() throws Exception {
		add(new BaseRole("reader"), false, JPermissionImpl.WRITE);
		// ann now holds WRITE through reader and also directly.
		add(new BaseUser("ann"), false, JPermissionImpl.WRITE);
		// A second positive entry for ann is refused further down, but this negative one has to be
		// taken, or WRITE would still be granted. It overrides both grants and also hides WRITE
		// from getPermissions and from the policy lookup.
		add(new BaseUser("ann"), true, JPermissionImpl.WRITE);
		assertFalse(acl.checkPermission(ann, JPermissionImpl.WRITE));
		assertFalse(Collections.list(acl.getPermissions(ann)).contains(JPermissionImpl.WRITE));
		assertNull(acl.getPolicyPermission(ann, JPermissionImpl.WRITE.getName(), JPermissionImpl.WRITE.getType()));
	}

	@Test
	public void grantAndDenialOnTheSamePathCancel() throws Exception {
		add(new BaseRole("reader"), false, JPermissionImpl.WRITE);
		// The grant on reader and the denial on clerk lie on one path from ann (staff, then clerk,
		// then reader), and together they leave no permission.
		add(new BaseRole("clerk"), true, JPermissionImpl.WRITE);
		assertFalse(acl.checkPermission(ann, JPermissionImpl.WRITE));
	}

	@Test
	public void executeImpliesReadAndGrantImpliesAll() throws Exception {
		add(new BaseGroup("staff"), false, JPermissionImpl.EXECUTE);
		// EXECUTE given to staff implies READ but not WRITE; GRANT given to ann afterwards implies
		// WRITE as well.
		assertTrue(acl.checkPermission(ann, JPermissionImpl.READ));
		assertFalse(acl.checkPermission(ann, JPermissionImpl.WRITE));
		add(new BaseUser("ann"), false, JPermissionImpl.GRANT);
		assertTrue(acl.checkPermission(ann, JPermissionImpl.WRITE));
	}

	@Test
	public void unknownPrincipalKindHasNoPermission() throws Exception {
		// This principal has ann's name but is not a BaseUser, BaseGroup or BaseRole, so the name
		// alone matches nothing. It gets no permission, and its permission list is null rather
		// than empty.
		Principal other = new Principal() {
			public String getName() {
				return "ann";
			}
		};
		assertFalse(acl.checkPermission(other, JPermissionImpl.READ));
		assertNull(acl.getPermissions(other));
	}

	@Test
	public void secondEntryOfThePrincipalIsRefusedAndEntriesAreListed() throws Exception {
		Entry e = new Entry(new BaseUser("ann"), false, new JPermission[] {JPermissionImpl.READ});
		assertTrue(acl.addEntry(null, e));
		assertFalse(acl.addEntry(null, new Entry(new BaseUser("ann"), false, new JPermission[0])));
		// The lookup returns the same entry object that was added, not a copy.
		assertSame(e, acl.getJAclEntry(ann, true));
		assertEquals(1, Collections.list(acl.entries()).size());
		// Removal takes the name and an int rather than the entry, and afterwards the same lookup
		// gives null.
		acl.removeJAclEntry("ann", 1);
		assertNull(acl.getJAclEntry(ann, true));
	}

	/** in role-based mode a user's permissions come from its roles only */
	@Test
	public void roleBasedModeChecksAUserThroughItsRoles() throws Exception {
		add(new BaseRole("reader"), false, JPermissionImpl.WRITE);
		// Role-based mode is switched on after the entry exists, and the reader grant still
		// reaches ann through her group's role and its parent.
		acl.setRoleBased(true);
		assertTrue(acl.checkPermission(ann, JPermissionImpl.WRITE));
	}

	@Test
	public void onlyAnOwnerChangesAnOwnedAcl() throws Exception {
		BaseUser boss = new BaseUser("boss");
		// With boss as owner, the caller argument of addEntry now decides whether a change is
		// allowed.
		JAclImpl owned = new JAclImpl(boss, "owned", data);
		try {
			owned.addEntry(ann, new Entry(ann, false, new JPermission[] {JPermissionImpl.READ}));
			fail("ann is not an owner");
		} catch (NotOwnerException e) {
		}
		// The owner may add the same entry the non-owner was refused, and the grant then takes
		// effect.
		assertTrue(owned.addEntry(boss, new Entry(ann, false, new JPermission[] {JPermissionImpl.READ})));
		assertTrue(owned.checkPermission(ann, JPermissionImpl.READ));
	}

	@Test
	public void policiesOfAPermissionFromSeveralPathsAreJoined() throws Exception {
		final Vector joined = new Vector();
		// base records the policies it is asked to join, so the test can see what was passed into
		// it.
		JPolicy base = new JPolicy() {
			public JPolicy unionJPolicies(Enumeration others) {
				joined.addAll(Collections.list(others));
				return this;
			}
		};
		JPolicy other = new JPolicy() {
			public JPolicy unionJPolicies(Enumeration others) {
				return this;
			}
		};
		add(new BaseUser("ann"), false, new JPermissionImpl("Folder", 3, base));
		add(new BaseRole("clerk"), false, new JPermissionImpl("Folder", 3, other));
		// ann holds Folder 3 directly with base and through clerk with other. The result's policy
		// is base, and other was passed into it exactly once.
		JPermission p = acl.getPolicyPermission(ann, "Folder", 3);
		assertEquals("Folder", p.getName());
		assertSame(base, p.getPolicy());
		assertEquals(1, joined.size());
		assertSame(other, joined.get(0));
	}
}
