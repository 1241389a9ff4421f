package jet.jetc.util;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.util.EnginePerformance;

/**
 * Keeps loaded catalogs and reports so that a file loaded again is not read again. An entry is
 * found by the file, its last modified time and, for localized loads, the locale and encoding;
 * a file changed on disk is read again. Each kind has its own size, and the least recently used
 * entry goes first when a cache is full. Caching of each kind is off until turned on.
 */
public class JetCManager implements EnginePerformance {

    private int catCacheSize = 0;
    private int rptCacheSize = 0;
    private boolean cacheCatalogs = false;
    private boolean cacheReports = false;

    /**
     * The third argument true gives access order, so a get moves an entry to the end. The first
     * key in iteration is then the least recently used, and trim drops it first.
     */
    private final LinkedHashMap catalogs = new LinkedHashMap(16, 0.75f, true);
    private final LinkedHashMap reports = new LinkedHashMap(16, 0.75f, true);

    public JetCManager() {
    }

    public synchronized void setCatCacheSize(int size) {
        this.catCacheSize = size;
        trim(catalogs, catCacheSize);
    }

    public synchronized void setRptCacheSize(int size) {
        this.rptCacheSize = size;
        trim(reports, rptCacheSize);
    }

    public synchronized void cacheLoadedCatalogs(boolean b) {
        this.cacheCatalogs = b;
        if (!b) {
            catalogs.clear();
        }
    }

    public synchronized void cacheLoadedReports(boolean b) {
        this.cacheReports = b;
        if (!b) {
            reports.clear();
        }
    }

    public JetObject loadObject(File file, InputStream fin, boolean init) throws ReadFailureException {
        return load(file, fin, init, null, null, false);
    }

    public JetObject loadObject(File file, InputStream fin, boolean init, Locale loc) throws ReadFailureException {
        // Passes an empty encoding, so the key ends in "|". It can not match a key built with a
        // null encoding, which ends in "|null".
        return load(file, fin, init, loc, "", true);
    }

    public JetObject loadObject(File file, InputStream fin, boolean init, Locale loc, String encoding)
            throws ReadFailureException {
        return load(file, fin, init, loc, encoding, true);
    }

    /** Forgets every cached catalog and report. */
    public synchronized void clearMem() {
        catalogs.clear();
        reports.clear();
    }

    private JetObject load(File file, InputStream fin, boolean init, Locale loc, String encoding,
            boolean localized) throws ReadFailureException {
        boolean catalog = isCatalog(file);
        LinkedHashMap cache = catalog ? catalogs : reports;
        // Localized and plain loads never share an entry, because only localized keys carry the
        // locale and encoding. For example "/r/a.cls|42|true|en_US|". A changed file gets a new
        // time, so its old entry is never hit again and ages out by size.
        String key = file.getAbsolutePath() + '|' + file.lastModified() + '|' + init
                + (localized ? "|" + loc + '|' + encoding : "");
        // The lock is not held while the file is read, so other loads are not blocked. Two threads
        // may both read the same file, and the later put replaces the earlier entry.
        synchronized (this) {
            boolean on = catalog ? cacheCatalogs : cacheReports;
            if (on) {
                JetObject cached = (JetObject) cache.get(key);
                if (cached != null) {
                    // refer() is called on every cache hit, but not on an object just loaded.
                    if (cached instanceof JetRootable) {
                        ((JetRootable) cached).refer();
                    }
                    return cached;
                }
            }
        }

        LoaderNoCache loader = new LoaderNoCache(file.getPath());
        JetObject obj = localized ? loader.loadObject(fin, init, loc, encoding) : loader.loadObject(fin, init);

        synchronized (this) {
            // Read again, since caching or size may have changed while the file was loaded.
            boolean on = catalog ? cacheCatalogs : cacheReports;
            int size = catalog ? catCacheSize : rptCacheSize;
            // A size of 0 or less stores nothing, even with caching turned on.
            if (on && obj != null && size > 0) {
                cache.put(key, obj);
                trim(cache, size);
            }
        }
        return obj;
    }

    /**
     * The test ignores case; every file not ending in .cat or .cat.xml goes to the report cache.
     */
    private static boolean isCatalog(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".cat") || name.endsWith(".cat.xml");
    }

    private static void trim(Map cache, int size) {
        Iterator it = cache.keySet().iterator();
        // A negative size counts as 0 and empties the map. Removal goes through the iterator, so
        // it does not break the iteration.
        while (cache.size() > Math.max(size, 0) && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
