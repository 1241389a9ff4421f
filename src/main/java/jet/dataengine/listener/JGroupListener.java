package jet.dataengine.listener;

import java.util.EventListener;

/**
 * Told while a group tree is built: each time a run of records has been fetched and grouped.
 */
public interface JGroupListener extends EventListener {
	/** fetched records have been read so far, counted of them grouped into the tree. */
	void endFectchingRecords(int fetched, int counted);
}
