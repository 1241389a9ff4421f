package toolkit.config;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The settings of the connection pools, read from ConnectionPoolConfig.properties.
 * The keys MaxCount, Share, Attempt, Interval, IdleExpire and Expire give the
 * settings of every pool; a key prefixed with a URL and a dot
 * ("jdbc:hsqldb:mem:db.MaxCount") gives the setting of that URL's pool only.
 * Times are in milliseconds.
 */
public class ConnectionPoolConfig {
    /**
     * KEYS and DEFAULTS are read by the same index, in the order of the PoolConfig constructor's
     * arguments, so all three must change together.
     */
    private static final String[] KEYS = { "MaxCount", "Share", "Attempt", "Interval", "IdleExpire", "Expire" };
    private static final int[] DEFAULTS = { 0, 1, 3, 500, 60000, 0 };

    private Properties prop = new Properties();
    private Hashtable configs = new Hashtable();

    public ConnectionPoolConfig() {
    }

    public synchronized void createConfig(Properties prop) {
        this.prop = prop;
        // Cached settings are dropped so that the next getConfig reads the new properties.
        configs.clear();
    }

    /**
     * The settings of the pool of a URL; the same object is given for the
     * same URL.
     */
    public synchronized PoolConfig getConfig(String url) {
        PoolConfig config = (PoolConfig) configs.get(url);
        if (config == null) {
            int[] v = new int[KEYS.length];
            for (int i = 0; i < KEYS.length; i++)
                v[i] = value(url, i);
            config = new PoolConfig(url, v[0], v[1], v[2], v[3], v[4], v[5]);
            configs.put(url, config);
        }
        return config;
    }

    private int value(String url, int index) {
        // The URL's own key wins over the common one. For example, "jdbc:x.Share=2" beats
        // "Share=5". A missing or non-numeric value falls back to the default.
        String s = prop.getProperty(url + "." + KEYS[index]);
        if (s == null)
            s = prop.getProperty(KEYS[index]);
        if (s == null)
            return DEFAULTS[index];
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return DEFAULTS[index];
        }
    }

    public synchronized void dispose() {
        configs.clear();
    }
}
