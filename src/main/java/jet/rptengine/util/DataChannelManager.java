package jet.rptengine.util;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jet.JRStopEngineException;
import jet.report.JetRptDataContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.dataservice.api.JDataService;

/**
 * The data channels of filter controls: for each data container a filter control reads its values
 * from, the query of that container. A channel is opened on the first value list asked for and
 * kept until the container is no longer served by any control or the engine clears its memory.
 */
public class DataChannelManager {

	private JDataService dataService;
	private GTAccessor gtAccessor;
	/** data container instance name to its query id (Integer) */
	private Hashtable channels = new Hashtable();

	public DataChannelManager(JDataService dataService, GTAccessor gtAccessor) {
		this.dataService = dataService;
		this.gtAccessor = gtAccessor;
	}

	public JDataService getDataService() {
		return dataService;
	}

	/** The query id of the container's channel, opening the channel when there is none yet. */
	public synchronized int getDataChannel(JetRptDataContainer dc) throws JRScheduleException, JRStopEngineException {
		// Keyed by instance name, so containers with the same instance name share one channel.
		Integer id = (Integer) channels.get(dc.getInstName());
		if (id == null) {
			// The query id is taken once, on first request. It is kept until the channel is
			// closed, even if the container's current query changes.
			id = new Integer(gtAccessor.getCurrQueryId(dc));
			channels.put(dc.getInstName(), id);
		}
		return id.intValue();
	}

	/** The query ids of the channels of the containers, in their order. */
	public int[] getDataChannels(List dcs) throws JRScheduleException, JRStopEngineException {
		// Not synchronized as a whole: each getDataChannel call takes the lock on its own.
		int[] ids = new int[dcs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = getDataChannel((JetRptDataContainer) dcs.get(i));
		}
		return ids;
	}

	/** Forgets the channels of containers no filter control of the new mapping reads from. */
	public synchronized void closeAllUnusedDataChannels(FcWithDcManager fcWithDc) {
		for (Enumeration en = channels.keys(); en.hasMoreElements();) {
			String dcName = (String) en.nextElement();
			// A null mapping closes every channel.
			if (fcWithDc == null || !fcWithDc.isUsed(dcName)) {
				channels.remove(dcName);
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "[FilterControl] close data channel of " + dcName);
				}
			}
		}
	}

	public synchronized void closeAllDataChannels() {
		channels.clear();
	}
}
