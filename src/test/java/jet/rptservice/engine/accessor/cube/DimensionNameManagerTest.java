/*
 * Checks that DimensionNameManager gives each distinct dimension one name and returns that name
 * whenever the dimension comes back. The helper registers dimensions step by step. The tests check
 * reuse, lookup in both directions, a lower-case mapping name finding its dimension, and measures
 * counting apart from dimensions.
 */
package jet.rptservice.engine.accessor.cube;

import static org.junit.Assert.*;

import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;

import org.junit.Test;

public class DimensionNameManagerTest {

	/** Registers a dimension the way the engine does: a new one takes the next name. */
	private String name(DimensionNameManager m, String column, int order, int level) {
		// The candidate name comes from the current index before the check. A dimension already
		// known throws that name away and leaves the index unchanged. Only a new dimension moves
		// the index on, through addDimIndex.
		DimensionDesc d = new DimensionDesc("dim" + m.getCurDimIndex(), column, order, level);
		if (m.containsKey(d))
			return m.getDimName(d);
		m.addDimIndex();
		m.put(d, d.getDimensionName());
		return d.getDimensionName();
	}

	@Test
	public void aDimensionMetAgainKeepsItsFirstName() {
		DimensionNameManager m = new DimensionNameManager();
		assertEquals("dim0", name(m, "REGION", 0, 0));
		assertEquals("dim1", name(m, "CITY", 0, 1));
		assertEquals("dim0", name(m, "REGION", 0, 0));
		// The column and level are the same, but order 1 instead of 0 makes a different key, so
		// the next name, dim2, is used.
		assertEquals("another order is another dimension", "dim2", name(m, "REGION", 1, 0));
		assertEquals("REGION", m.getMappingNameByDimName("dim0"));
		assertEquals("dim1", m.getDimNameByMappingName("city"));
		assertNull(m.getMappingNameByDimName("dim9"));
	}

	@Test
	public void measuresAreNamedApartFromDimensions() {
		DimensionNameManager m = new DimensionNameManager();
		int sum = ((Integer) MDimensionDesc.FunTypeMap.get("Sum")).intValue();
		MDimensionDesc d = new MDimensionDesc("measure" + m.getCurMdimIndex(), "AMOUNT", sum, 0);
		m.addMdimIndex();
		m.put(d, "measure0");
		// This one has another name but the same column, function and last argument, and it still
		// counts as contained. The name is therefore not part of the key.
		assertTrue(m.containsKey(new MDimensionDesc("measure7", "AMOUNT", sum, 0)));
		// Only the function differs here (sum + 1), and that is enough for it not to match.
		assertFalse(m.containsKey(new MDimensionDesc("measure1", "AMOUNT", sum + 1, 0)));
		// Registering a measure leaves the dimension index at 0.
		assertEquals(0, m.getCurDimIndex());
		assertEquals("AMOUNT", m.getMappingNameByDimName("measure0"));
	}
}
