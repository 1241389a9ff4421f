/*
 * Builds a JetAcl in setUp with column security on, one administrator and tab-separated entries
 * (USER, user name, GRANT or DENY, COLUMN or POLICY, value). The tests then check what a
 * PermissionManager derives for one user: the denied columns, the all-columns flags, the row-level
 * policy, administrator lookups and the refusal of a malformed entry.
 */
package jet.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import jet.util.RLSTools;

import org.junit.Before;
import org.junit.Test;

public class PermissionManagerTest {
	private JetAcl acl;

	@Before
	public void setUp() {
		acl = new JetAcl();
		acl.columnSecurity.set(true);
		acl.administrators.addElement("Admin");
		acl.entries.addElement("USER\tann\tGRANT\tCOLUMN\tname");
		acl.entries.addElement("USER\tann\tGRANT\tCOLUMN\tregion");
		// DENY of REGION outweighs the GRANT of region above, and the test expects "Region" among
		// the denied columns, so names match without regard to case.
		acl.entries.addElement("USER\tann\tDENY\tCOLUMN\tREGION");
		acl.entries.addElement("USER\tann\tGRANT\tPOLICY\t@REGION = 'East' and @\"Sales Rep\" = @pRep");
		// "*" grants carl every column, so isAllowAllColumns is true and no column is denied.
		acl.entries.addElement("USER\tcarl\tGRANT\tCOLUMN\t*");
	}

	@Test
	public void aUserSeesTheColumnsGrantedAndNotDenied() throws Exception {
		PermissionManager pm = new PermissionManager(acl, "ann");
		assertFalse(pm.isAllowAllColumns());
		assertFalse(pm.isDenyAllColumns());
		assertEquals(Arrays.asList(new String[] {"Region", "SALARY"}),
				pm.getDeniedColumns(new Vector(Arrays.asList(new String[] {"Name", "Region", "SALARY"}))));

		PermissionManager carl = new PermissionManager(acl, "carl");
		assertTrue(carl.isAllowAllColumns());
		assertTrue(carl.getDeniedColumns(new Vector(Arrays.asList(new String[] {"SALARY"}))).isEmpty());
		// bob has no entries at all, so every column is denied to him.
		assertTrue(new PermissionManager(acl, "bob").isDenyAllColumns());
	}

	@Test
	public void theRowPolicyOfAUserNamesWhatItReads() throws Exception {
		PermissionManager pm = new PermissionManager(acl, "ann");
		assertTrue(pm.isValidRLS());
		// The expected parameters come upper-cased and in the order they appear; the quoted name
		// keeps its space.
		assertEquals(Arrays.asList(new String[] {"REGION", "SALES REP", "PREP"}), RLSTools.getParamsInPolicy(null, "q", pm.getRLSPolicy()));
		PermissionManager carl = new PermissionManager(acl, "carl");
		assertFalse(carl.isValidRLS());
		assertNull(carl.getRLSPolicy());
	}

	@Test
	public void administratorsAndTheSwitchAreKnown() {
		// "admin" matches the stored "Admin", so the administrator lookup ignores case.
		assertTrue(acl.isAdminUser("admin"));
		assertFalse(acl.isAdminUser("ann"));
		assertTrue(acl.isValidCLS());
		acl.columnSecurity.set(false);
		assertFalse(acl.isValidCLS());
	}

	@Test(expected = ACLException.class)
	public void aMalformedEntryIsRefused() throws Exception {
		// MAYBE is neither GRANT nor DENY, so building the manager must fail.
		acl.entries.addElement("USER\tann\tMAYBE\tCOLUMN\tname");
		new PermissionManager(acl, "ann");
	}
}
