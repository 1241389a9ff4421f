/*
 * Pairs a buffer cursor with a record; both are set once by the package-private constructor and
 * kept private.
 */
package jet.rptservice.design.masterdetail;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

public class SearchInfoForDetail
{
	private JDbBufferCursor cursor;
	private JRecord record;
	SearchInfoForDetail(JDbBufferCursor cus, JRecord rec)
	{
		cursor = cus;
		record = rec;
	}
}
