package jet.dataengine.api;

/**
 * What the buffers of one query hold in memory, as the data engine reports it.
 */
public class DataCacheInfo {
	private int usedMemory;

	/**
	 * The figure is fixed when the object is made; nothing here updates it.
	 */
	public DataCacheInfo(int usedMemory) {
		this.usedMemory = usedMemory;
	}

	/** The memory the query's buffers use, in the engine's buffer size units. */
	public int getUsedMemory() {
		return usedMemory;
	}
}
