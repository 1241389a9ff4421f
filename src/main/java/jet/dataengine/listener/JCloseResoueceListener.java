package jet.dataengine.listener;

import java.util.EventListener;

/**
 * Told to release its resources (result sets, files) when their owner is closed.
 */
public interface JCloseResoueceListener extends EventListener {
	void closeResource();
}
