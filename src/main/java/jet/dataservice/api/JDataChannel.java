package jet.dataservice.api;

import jet.dataengine.api.expression.IExpression;

/**
 * A data channel: the queries of the components that share on-screen filters, the filters each
 * applies, the columns the channel gives and the on-screen filter of the channel itself.
 */
public interface JDataChannel {
	/**
	 * The id the data service gave the channel.
	 */
	int getChannelId();

	/** The ids of the component queries, one per component. */
	int[] getComponetQueryIds();

	/** The filter of each component, in the order of the query ids; an entry may be null. */
	IExpression[] getDhtmlFilters();

	/** The mapping names of the columns the channel gives. */
	String[] getColums();

	/** The filter applied on the channel's data. */
	IExpression getOnScreenFlt();

	/** A copy whose arrays can be changed without changing this channel. */
	JDataChannel deepDup();
}
