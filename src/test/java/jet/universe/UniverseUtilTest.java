/*
 * Checks renaming of references inside expression text: replaceName changes references marked with
 * @ and replaceParamName changes those marked with a colon.
 */
package jet.universe;

import static org.junit.Assert.*;

import org.junit.Test;

public class UniverseUtilTest {

	@Test
	public void referencesAreRenamedInTheirOwnForm() {
		// AMOUNT finds @amount, so the old name matches without regard to case, and the parameter
		// :Day is left alone.
		assertEquals("@Amount > 3 AND @\"Order Date\" = :Day",
				UniverseUtil.replaceName("@amount > 3 AND @\"Order Date\" = :Day", "AMOUNT", "Amount"));
		assertEquals("@\"Order Day\" = :Day",
				UniverseUtil.replaceName("@\"Order Date\" = :Day", "Order Date", "Order Day"));
		// a new name that is not a bare name gets quotes
		assertEquals("@\"Net Amount\"+1", UniverseUtil.replaceName("@Amount+1", "Amount", "Net Amount"));
	}

	@Test
	public void onlyReferencesWithTheRightMarkerAndWholeNameChange() {
		// Null means nothing was renamed: @Amounts is a longer name, and :Amount carries the
		// parameter marker.
		assertNull(UniverseUtil.replaceName("@Amounts + :Amount", "Amount", "Sum"));
		assertEquals("@Amounts + :Sum", UniverseUtil.replaceParamName("@Amounts + :Amount", "Amount", "Sum"));
		// Null text gives null.
		assertNull(UniverseUtil.replaceParamName(null, "a", "b"));
	}
}
