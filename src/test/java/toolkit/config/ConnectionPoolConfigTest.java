package toolkit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Properties;

import org.junit.Test;

public class ConnectionPoolConfigTest {

    /**
     * A key prefixed by the URL wins over the key for every pool; a value that is not a number
     * falls back to the default.
     */
    @Test
    public void settingsOfOneUrlOverrideTheGeneralOnes() {
        Properties p = new Properties();
        p.setProperty("MaxCount", "5");
        p.setProperty("jdbc:hsqldb:mem:a.MaxCount", "2");
        // "soon" is not a number, so IdleExpire falls back to its default, checked below as 60000.
        p.setProperty("IdleExpire", "soon");
        ConnectionPoolConfig config = new ConnectionPoolConfig();
        config.createConfig(p);
        PoolConfig a = config.getConfig("jdbc:hsqldb:mem:a");
        assertEquals(2, a.getMaxCount());
        // A URL with no prefixed key of its own takes the general MaxCount of 5.
        assertEquals(5, config.getConfig("jdbc:hsqldb:mem:b").getMaxCount());
        assertEquals(60000, a.getIdleExpire());
        assertEquals("jdbc:hsqldb:mem:a", a.getURL());
        // The config of a URL is kept, so asking again returns the same object.
        assertSame(a, config.getConfig("jdbc:hsqldb:mem:a"));
    }
}
