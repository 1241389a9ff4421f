package jet.rptengine;

import java.util.Vector;

import jet.datastream.DSField;
import jet.datastream.JRVisiableResult;

/**
 * The pieces a field was cut into, one per page from the first page it was split on, for the
 * SplittableDSField results.
 */
class FieldPieces
{
	JDSFieldSplitter splitter;
	/** y inside the field where the last piece ended; -1 before any split. */
	int endYOfLastPage = -1;
	private int firstSplitPage = -1;
	private Vector pieces;

	/**
	 * Cuts the piece of page from where the last piece ended, at most height high. peek only
	 * measures it. Returns the y where the piece ends.
	 */
	int split(DSField field, int page, int height, boolean peek)
	{
		if (splitter == null)
			splitter = JDSFieldSplitter.create(field);
		int startY = endYOfLastPage;
		if (startY == -1)
		{
			// A peek leaves the field uncut, so the first real cut starts the pieces afresh.
			if (!peek)
				firstSplitPage = page;
			startY = 0;
			pieces = new Vector();
		}
		DSField piece = splitter.split(startY, height, peek);
		int endY = startY + piece.getHeight();
		if (!peek)
		{
			endYOfLastPage = endY;
			// Cutting the same page again replaces its piece.
			int index = page - firstSplitPage;
			if (index < pieces.size())
				pieces.setElementAt(piece, index);
			else
				pieces.addElement(piece);
		}
		return endY;
	}

	JRVisiableResult piece(DSField field, int page)
	{
		// Until a real cut, the field itself stands on every page.
		if (firstSplitPage == -1)
			return field;
		// Pieces count from the first cut page: first cut on page 3, page 5 is piece 2.
		return (JRVisiableResult) pieces.elementAt(page - firstSplitPage);
	}
}
