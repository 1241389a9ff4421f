/*
 * Carries a data channel's id together with the component query ids, filters, columns and
 * on-screen filter it is given; the setters store the arrays and expressions as passed, and
 * deepDup gives a copy whose arrays and expressions are separate from this channel's. The id is
 * fixed at construction, and every other field stays null until set.
 */
package jet.dataservice.impl;

import jet.dataengine.api.expression.IExpression;
import jet.dataservice.api.JDataChannel;

/**
 * A data channel with the id the data service gave it.
 */
public class DataChannelImpl implements JDataChannel {

	private int channelId;

	private int[] componetQueryIds;

	private IExpression[] dhtmlFilters;

	private String[] colums;

	private IExpression onScreenFlt;

	public DataChannelImpl(int channelId) {
		this.channelId = channelId;
	}

	public int getChannelId() {
		return channelId;
	}

	public int[] getComponetQueryIds() {
		return componetQueryIds;
	}

	/**
	 * The array itself is kept, not a copy, so later changes to the caller's array show through
	 * this channel.
	 */
	public void setComponetQueryIds(int[] componetQueryIds) {
		this.componetQueryIds = componetQueryIds;
	}

	public IExpression[] getDhtmlFilters() {
		return dhtmlFilters;
	}

	public void setDhtmlFilters(IExpression[] dhtmlFilters) {
		this.dhtmlFilters = dhtmlFilters;
	}

	public String[] getColums() {
		return colums;
	}

	public void setColums(String[] colums) {
		this.colums = colums;
	}

	public IExpression getOnScreenFlt() {
		return onScreenFlt;
	}

	public void setOnScreenFlt(IExpression onScreenFlt) {
		this.onScreenFlt = onScreenFlt;
	}

	/**
	 * The copy keeps the same channel id, gets its own clones of both arrays, and gets a clone of
	 * each non-null filter expression; null fields and null entries stay null, so the copy can be
	 * changed without touching this channel.
	 */
	public JDataChannel deepDup() {
		DataChannelImpl copy = new DataChannelImpl(channelId);
		copy.componetQueryIds = componetQueryIds == null ? null : componetQueryIds.clone();
		copy.colums = colums == null ? null : colums.clone();
		if (dhtmlFilters != null) {
			copy.dhtmlFilters = new IExpression[dhtmlFilters.length];
			for (int i = 0; i < dhtmlFilters.length; i++)
				copy.dhtmlFilters[i] = dhtmlFilters[i] == null ? null : (IExpression) dhtmlFilters[i].clone();
		}
		copy.onScreenFlt = onScreenFlt == null ? null : (IExpression) onScreenFlt.clone();
		return copy;
	}

	public String toString() {
		return "DataChannel " + channelId;
	}
}
