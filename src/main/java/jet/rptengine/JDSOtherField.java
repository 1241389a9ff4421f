package jet.rptengine;

import jet.datastream.DSOtherField;
import jet.datastream.JRVisiableResult;

/**
 * A field of another kind (special field) laid out by the engine, whose text can be cut across pages.
 */
public class JDSOtherField extends DSOtherField implements SplittableDSField
{
	/**
	 * The pieces of this field only, one per page it was cut on.
	 */
	private FieldPieces pieces = new FieldPieces();

	public void setSplitter(JDSFieldSplitter splitter)
	{
		pieces.splitter = splitter;
	}

	public int getEndYOfLastPage()
	{
		return pieces.endYOfLastPage;
	}

	public JRVisiableResult getSplittedComponentInPage(int page)
	{
		return pieces.piece(this, page);
	}

	public int split(int page, int height, boolean tryOnly)
	{
		return pieces.split(this, page, height, tryOnly);
	}

	@Override
	public Object clone()
	{
		// The copy starts with no pieces cut.
		return dup(new JDSOtherField());
	}
}
