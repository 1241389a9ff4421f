/*
 * Tests how the attribute container merges the tables named by a query with those found by
 * parsing, and how it finds plain fields. It also checks how it groups alias field mappings by
 * their table alias.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.*;

import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import org.junit.Test;

/**
 * The container's rules for the tables and aliased fields a query's SQL is built from.
 */
public class AttributeContainerTest {

	@Test
	public void parsedTablesJoinTheQueryTablesAndAliasedFieldsAreGroupedByTable() {
		AttributeContainer c = new AttributeContainer();
		RdbRelationModel orders = new RdbRelationModel("ORDERS");
		RdbRelationModel customers = new RdbRelationModel("CUSTOMERS");
		// ORDERS is added from both the query and the parse and CUSTOMERS only from the parse.
		// After checkRelationModels the query side has 2 models: ORDERS is counted once and
		// CUSTOMERS joins it.
		c.addRelationModelFromQuery("ORDERS", orders);
		c.addRelationModelFromParse("ORDERS", orders);
		c.addRelationModelFromParse("CUSTOMERS", customers);
		c.checkRelationModels();
		assertEquals(2, c.getAllRelationModelsFromQuery().length);

		RdbDataField id = new RdbDataField("ID");
		id.setRelationModel(orders);
		c.add(id);
		// A plain field is found under "table.field" written in lower case, and by name ignoring
		// case, but not as an alias.
		assertSame(id, c.getElementByNameInDsName("orders.id"));
		assertTrue(c.isContainsIgnoreCase("id"));
		assertNull(c.getElementByAliasName("id"));

		// Three mappings, two under alias B and one under S. The groups come in the order B, S,
		// and within B in insertion order, so BILL_NAME is second.
		c.add(new AliasFieldMapping("ID", id, "BILL_ID", "B"));
		c.add(new AliasFieldMapping("ID", id, "SHIP_ID", "S"));
		c.add(new AliasFieldMapping("NAME", id, "BILL_NAME", "B"));
		AliasFieldMapping[][] groups = c.getAllAliasFieldMappingDispenseRelationModels();
		assertEquals(2, groups.length);
		assertEquals(2, groups[0].length);
		assertEquals("BILL_NAME", groups[0][1].getAliasName());
		assertEquals("S", groups[1][0].getRelationModelName());
		// Only the plain ID counts as a database field; the three alias mappings do not add to it.
		assertEquals(1, c.getAllDBFields().length);
	}
}
