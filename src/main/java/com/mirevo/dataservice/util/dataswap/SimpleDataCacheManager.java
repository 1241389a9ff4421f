package com.mirevo.dataservice.util.dataswap;

import jet.dataengine8.util.dataswap.DataCacheManagerImpl;

/**
 * Gives out data caches; each call makes a new cache of its own.
 */
public class SimpleDataCacheManager {

    private static final SimpleDataCacheManager manager = new SimpleDataCacheManager();

    public static SimpleDataCacheManager getDataCacheManager() {
        return manager;
    }

    /**
     * Makes a new cache on each call through the engine's cache manager. The caller holds that
     * cache until it calls close.
     */
    public IDataCache getDataCache() {
        return DataCacheManagerImpl.getInstance().getDataCache();
    }
}
