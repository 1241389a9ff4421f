/*
 * Holds a buffer cursor and an integer seek index as private fields, with no declared methods.
 */
package jet.rptservice.design.masterdetail;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;

public class SeekInfoForDetail
{
	private JDbBufferCursor cursor;
	private int seekIndex;
}
