package jet.jetc;

import jet.jetc.util.JetCManager;
import jet.util.EnginePerformance;

/**
 * Loader that uses the shared cache manager.
 */
public class ReportLoader extends LoaderNoCache {
    public ReportLoader() {
        super();
        this.isCacheable = true;
    }

    public ReportLoader(String filePath) {
        super(filePath);
        this.isCacheable = true;
    }

    public ReportLoader(String directory, String fileName) {
        super(directory, fileName);
        this.isCacheable = true;
    }

    /** Sets how many catalogs and reports can be cached and turns caching of both on.
     *  @param cacheSize the number of catalogs and reports to cache
     */
    public static void setCacheSize(int cacheSize) {
        // The settings go to the shared manager, which is made here when none is set yet.
        if (cacheManager == null)
            cacheManager = new JetCManager();
        EnginePerformance cm = cacheManager;

        cm.setCatCacheSize(cacheSize);
        cm.setRptCacheSize(cacheSize);

        cm.cacheLoadedCatalogs(true);
        cm.cacheLoadedReports(true);
    }

    /**
     * Static: the manager applies to every loader at once, including LoaderNoCache instances with
     * caching turned on.
     */
    public static void setJetCManager(EnginePerformance manager) {
        cacheManager = manager;
    }

    public static EnginePerformance getJetCManager() {
        return cacheManager;
    }

    public boolean isCacheable() {
        return isCacheable;
    }

    /**
     * Turning this off makes later loads read files directly and skip the shared manager.
     */
    public void setIsCacheable(boolean newIsCacheable) {
        this.isCacheable = newIsCacheable;
    }

}
