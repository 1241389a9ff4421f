package jet.report.filter.variable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JetFilterQueryInfoPropertyTest {

	/** The query of a filter reference is saved as text and read back part by part. */
	@Test
	public void queryInfoSurvivesItsTextForm() {
		JetReferenceExpression ref = new JetReferenceExpression();
		// The last two parts are left null.
		ref.getQueryInfoProperty().set(2, "Sales", "Orders", "OrderClass", null, null);
		JetFilterQueryInfoProperty loaded = new JetFilterQueryInfoProperty();
		loaded.set(ref.getQueryInfoProperty().toUnitString());
		assertEquals(2, loaded.getQueryType());
		assertEquals("Sales", loaded.getDSName());
		assertEquals("Orders", loaded.getQueryName());
		assertEquals("OrderClass", loaded.getBcName());
		// A part saved from null comes back as an empty string, not null.
		assertEquals("", loaded.getRcName());
	}

	/** A text with too few parts leaves the query unset. */
	@Test
	public void shortTextGivesNoQuery() {
		JetFilterQueryInfoProperty p = new JetFilterQueryInfoProperty();
		// Two parts are too few, so the type stays 0 and the name null.
		p.set("2;Sales");
		assertEquals(0, p.getQueryType());
		assertNull(p.getDSName());
	}

	/** A qualified reference names its field after the last dot. */
	@Test
	public void attributeNameDropsTheQualifier() {
		JetReferenceExpression ref = new JetReferenceExpression();
		ref.name.set("Orders.Amount");
		// getAtrributeName keeps what follows the last dot: "Orders.Amount" gives "Amount".
		assertEquals("Amount", ref.getAtrributeName());
	}
}
