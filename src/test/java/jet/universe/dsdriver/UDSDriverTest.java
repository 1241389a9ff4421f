/*
 * Checks how UDSDriver splits a driver string into a scheme before the colon and parameters
 * separated by semicolons. Also checks how UDSDriverManager finds registered strings by scheme.
 */
package jet.universe.dsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UDSDriverTest {

    @Test
    public void parametersFollowTheScheme() throws Exception {
        UDSDriver d = new UDSDriver("cached:Sales;Orders;C:\\tmp\\orders.rst");
        assertEquals("cached", d.getScheme());
        String[] p = d.getParams();
        assertEquals(3, p.length);
        // The backslashes of the path are kept as they stand.
        assertEquals("C:\\tmp\\orders.rst", p[p.length - 1]);
        // A backslash before a semicolon escapes it, so a;b stays one parameter.
        assertEquals("a;b", new UDSDriver("x:a\\;b").getParams()[0]);
    }

    @Test
    public void urlWithoutSchemeOrParametersIsRefused() {
        // Each case lacks a part: null, no colon, an empty scheme or empty parameters. Each must
        // raise UDSDriverFormatException.
        String[] bad = { null, "noscheme", ":a", "x:" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new UDSDriver(bad[i]);
                fail(bad[i]);
            } catch (UDSDriverFormatException e) {
                // expected
            }
        }
    }

    @Test
    public void driversAreFoundByScheme() throws Exception {
        UDSDriverManager.registerDriver("cached:a.rst");
        UDSDriverManager.registerDriver("CACHED:b.rst");
        UDSDriverManager.registerDriver("other:c");
        // The scheme matches without regard to case, so cached and CACHED both count and other
        // does not.
        assertEquals(2, UDSDriverManager.getDriverStringsByScheme("cached").size());
        // The manager is reached through static calls, so the registrations are removed again to
        // leave it as it was.
        UDSDriverManager.deregisterDriver("cached:a.rst");
        UDSDriverManager.deregisterDriver("CACHED:b.rst");
        UDSDriverManager.deregisterDriver("other:c");
    }
}
