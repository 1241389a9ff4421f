/*
 * Keeps a JDataChannel and an OnScreenFilter for each channel in two tables keyed by the same
 * integer id, which nextChannelId hands out in increasing order starting at 0.
 */
package jet.dataservice.impl;

import com.mirevo.util.JRLog;

import jet.dataengine8.core.OnScreenFilter;
import jet.dataservice.api.JDataChannel;
import jet.util.IntKeyHashtable;

public class DataChannelManager {
	private IntKeyHashtable channels = new IntKeyHashtable();
	private IntKeyHashtable filters = new IntKeyHashtable();
	private int channelIdCounter = 0;

	synchronized int nextChannelId() {
		return channelIdCounter++;
	}

	JDataChannel getChannel(int channelId) {
		return (JDataChannel) channels.get(channelId);
	}

	void putChannel(int channelId, JDataChannel channel) {
		channels.put(channelId, channel);
	}

	OnScreenFilter getFilter(int channelId) {
		return (OnScreenFilter) filters.get(channelId);
	}

	void putFilter(int channelId, OnScreenFilter filter) {
		filters.put(channelId, filter);
	}

	/**
	 * Drops the id from both tables together; nextChannelId is the only synchronized member.
	 */
	void removeChannel(int channelId) {
		channels.remove(channelId);
		filters.remove(channelId);
		if (JRLog.isTrace(5))
			JRLog.trace(5, " data channle manager destroy channel id:" + channelId);
	}
}
