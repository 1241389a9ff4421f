/*
 * Tests the info tree of a table. It checks the order in which getRowInfo lists header, group and
 * footer rows, the parent links set when infos are added or removed, and how a group matches a map
 * group.
 */
package jet.reportLogic.objectInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.Test;

public class TableInfoTest {

	@Test
	public void rowsComeInTableOrderWithTheGroupsRowsInside() {
		TableInfo table = new TableInfo(null, null, new Vector(), false);
		HeaderInfo tableHeader = new HeaderInfo(new Vector());
		FooterInfo tableFooter = new FooterInfo(new Vector());
		table.addHeaderInfo(tableHeader);
		table.addFooterInfo(tableFooter);

		GroupInfo group = new GroupInfo("Customer", "Customer", 0);
		DetailInfo detail = new DetailInfo(new Vector(), false, false, false);
		FooterInfo groupFooter = new FooterInfo(new Vector());
		group.addChild(detail);
		group.addChild(groupFooter);
		HeaderInfo groupHeader = new HeaderInfo(new Vector());
		Vector headers = new Vector();
		headers.add(groupHeader);
		group.setHeaderInfos(headers);
		// The group is filled before it joins the table, and the checks below show setHeaderInfos
		// gave its header the group as parent.
		table.addChild(group);

		Vector rows = table.getRowInfo();
		// Rows come as the table header, then the group's header, detail and footer, then the
		// table footer: 5 in all, with the group's rows nested inside the table's.
		assertEquals(5, rows.size());
		assertSame(tableHeader, rows.get(0));
		assertSame(groupHeader, rows.get(1));
		assertSame(detail, rows.get(2));
		assertSame(groupFooter, rows.get(3));
		assertSame(tableFooter, rows.get(4));

		assertSame(group, groupHeader.getParent());
		assertSame(table, group.getParent());
		assertEquals(1, table.getGroupInfos().size());
		assertSame(groupHeader, group.getHeaderInfo(0));
	}

	@Test
	public void aFieldTakenOutOfItsBandLosesItsParent() {
		DisplayFieldInfo field = new DisplayFieldInfo(null, "Name", "Name", null);
		Vector fields = new Vector();
		fields.add(field);
		// Building a header around a field list makes the header the parent of each field in that
		// list.
		HeaderInfo header = new HeaderInfo(fields, 100, 20);
		assertSame(header, field.getParent());
		header.removeDisplayInfo(field);
		assertEquals(0, header.getDisplayInfos().size());
		// Removal clears the parent as well as taking the field out of the list.
		assertEquals(null, field.getParent());
		// no column given
		assertEquals(-1, field.getRefClmIndex());
	}

	@Test
	public void aMapGroupMatchesAGroupOnTheSameField() {
		GroupInfo group = new GroupInfo("Country", "Customers_Country", 0);
		// A map group matches when its field equals either of the group's names, Country or
		// Customers_Country, while another field or null does not match.
		assertTrue(group.isGroupIdentEquals(new MapGroupInfo("Country", 0, new AdvanceOption())));
		assertTrue(group.isGroupIdentEquals(new MapGroupInfo("Customers_Country", new Vector())));
		assertFalse(group.isGroupIdentEquals(new MapGroupInfo("City", 0, new AdvanceOption())));
		assertFalse(group.isGroupIdentEquals(null));
	}
}
