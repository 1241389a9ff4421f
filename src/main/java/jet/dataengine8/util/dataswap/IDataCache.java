package jet.dataengine8.util.dataswap;

/**
 * The data cache of the data engine; see com.mirevo.dataservice.util.dataswap.IDataCache.
 */
public interface IDataCache extends com.mirevo.dataservice.util.dataswap.IDataCache {
}
