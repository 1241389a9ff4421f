/*
 * Checks that ParameterInfo equality ignores case in both the name and the type name, but fails
 * when the types differ or the other object is not a ParameterInfo.
 */
package toolkit.db.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParameterInfoTest {

    @Test
    public void equalityIgnoresCase() {
        ParameterInfo p = new ParameterInfo("Year", ParameterInfo.TYPE_INTEGER, "2020");
        assertEquals(p, new ParameterInfo("year", "integer", "2020"));
        assertFalse(p.equals(new ParameterInfo("Year", ParameterInfo.TYPE_STRING, "2020")));
        assertFalse(p.equals("Year"));
    }
}
