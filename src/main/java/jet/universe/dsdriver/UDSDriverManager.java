package jet.universe.dsdriver;

import java.util.Vector;

/**
 * The data drivers (UDSDriver URLs) known to the engine, registered by whoever sets them up,
 * and looked up by their scheme.
 */
public class UDSDriverManager {
    /**
     * Holds URL strings as registered. Each one passed UDSDriver first, so each has a ':' after a
     * nonempty scheme.
     */
    private static final Vector drivers = new Vector();

    private UDSDriverManager() {
    }

    /**
     * Registers the driver URL, once.
     *
     * @throws UDSDriverFormatException when it is not a driver URL
     */
    public static synchronized void registerDriver(String url) throws UDSDriverFormatException {
        // Parsed only so that a malformed URL throws before it is stored; the object is dropped.
        new UDSDriver(url);
        // Duplicates are found by exact string, so URLs that differ only in case or spacing are
        // both kept.
        if (!drivers.contains(url))
            drivers.addElement(url);
    }

    public static synchronized void deregisterDriver(String url) {
        drivers.removeElement(url);
    }

    /** The registered driver URLs of the scheme (compared without case), in the order registered. */
    public static synchronized Vector getDriverStringsByScheme(String scheme) {
        Vector v = new Vector();
        for (int i = 0; i < drivers.size(); i++) {
            String url = (String) drivers.elementAt(i);
            int colon = url.indexOf(':');
            // A null scheme matches nothing. The substring relies on the ':' that registerDriver
            // ensures every stored URL has.
            if (scheme != null && url.substring(0, colon).trim().equalsIgnoreCase(scheme.trim()))
                v.addElement(url);
        }
        return v;
    }
}
