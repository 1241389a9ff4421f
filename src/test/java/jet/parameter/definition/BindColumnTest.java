/*
 * Checks that a bind column's names put the value column first and only once, moving ID ahead of
 * NAME and CITY, and give just ID when no other columns are passed.
 */
package jet.parameter.definition;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class BindColumnTest {
	@Test
	public void theValueColumnComesFirstAndOnce() {
		BindColumn b = new BindColumn("Customers", "ID", new Vector(Arrays.asList(new String[] {"NAME", "ID", "CITY"})), 0);
		assertArrayEquals(new String[] {"ID", "NAME", "CITY"}, b.getAllColumnNames());
		assertArrayEquals(new String[] {"ID"}, new BindColumn("Customers", "ID", null, 0).getAllColumnNames());
	}
}
