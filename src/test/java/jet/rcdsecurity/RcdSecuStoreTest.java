package jet.rcdsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RcdSecuStoreTest {

	/**
	 * Listed users share the row's filter and take email and title by position, the last entry or
	 * the single value for the rest; a user without role or filter is an admin; a user keeps his
	 * own filters after a role with filters adds to what he sees.
	 */
	@Test
	public void rowsBecomeUsersAndRoles() {
		RcdSecuStore store = new RcdSecuStore();
		JetSecuFilterInfo east = new JetSecuFilterInfo("REGION", "=", "East");
		// Emails go by position: a gets x@a, b gets y@b, and c takes the last entry, y@b; the
		// single title applies to all three.
		store.add(new SecuRowInfo("a|b|c", "", east, "x@a|y@b", "Clerk"));
		// A user with neither role nor filter becomes an admin.
		store.add(new SecuRowInfo("root", "", null, null, null));
		store.add(new SecuRowInfo("", "sales", new JetSecuFilterInfo("AMOUNT > 10"), null, null));
		// amy has no filter of her own, so she gets the sales role's where clause.
		store.add(new SecuRowInfo("amy", "sales", null, null, null));
		JetRecordSecurity sec = store.convert();

		assertEquals("y@b", sec.getUserInfo("c").getEmail());
		assertEquals("x@a", sec.getUserInfo("a").getEmail());
		assertEquals("Clerk", sec.getUserInfo("c").getTitle());
		assertEquals(1, sec.getSecuByUser("b").size());
		assertTrue(sec.isAdmin("root"));
		assertEquals("AMOUNT > 10", ((JetSecuFilterInfo) sec.getSecuByUser("amy").get(0)).getWhereClause());
		// The list handed out is not the stored one: clearing it leaves a's own filter in place.
		sec.getSecuByUser("a").clear();
		assertEquals("own filters kept", 1, sec.getSecuByUser("a").size());
	}
}
