package jet.dataengine8.core.queryengine.atapter;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.RawDataQueryOption;

/**
 * Makes the engine's query option from the option a raw data query was sent with. The row limit
 * is not part of it: it comes from the catalog's query.
 */
public class QueryOptionAtapter {

	public static QueryOption getOption(RawDataQueryOption option) throws DSException {
		QueryOption result = new QueryOption();
		// A null option gives the defaults: no limits and every switch off.
		if (option == null)
			return result;
		// A plain cast would wrap large values: 5,000,000,000 would become 705,032,704. Clamping
		// makes it 2,147,483,647 instead. Negative values such as -1 pass through unchanged.
		long maxRecords = option.getMaxRecords();
		result.setMaxRecords(maxRecords > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxRecords);
		result.setMaxDuration(option.getMaxDuration());
		result.setNoRecord(option.isNoRecord());
		result.setFastPass(option.isFastPass());
		result.setDistinct(option.isDistinct());
		return result;
	}
}
