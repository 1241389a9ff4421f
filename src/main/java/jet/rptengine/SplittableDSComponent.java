package jet.rptengine;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * A result that can be cut across pages (section, picture, subreport, crosstab): each call to
 * split gives the piece that fits in the height left of a page.
 */
public interface SplittableDSComponent
{
	/**
	 * The y, inside the result, where the piece of the last page ended; -1 when it was never
	 * split.
	 */
	int getEndYOfLastPage();

	/**
	 * The piece made for a page, or the result itself when it was never split.
	 */
	JRVisiableResult getSplittedComponentInPage(int page) throws JRStopEngineException;

	/**
	 * Makes the piece of a page from the end of the last piece, at most height high. With
	 * tryOnly the split is only measured and the next piece starts at the same place. Returns the
	 * y where the piece ends.
	 */
	int split(int page, int height, boolean tryOnly) throws UserException, DSException,
			JRStopEngineException, JRScheduleException;
}
