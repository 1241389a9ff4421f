package jet.dataengine.listener;

import java.util.EventObject;

/**
 * A cancel request; its source is the object (or the reason) that asked for it.
 */
public class CancelEvent extends EventObject {
	public CancelEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
