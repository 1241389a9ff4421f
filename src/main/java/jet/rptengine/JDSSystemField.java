package jet.rptengine;

import jet.connect.DbValue;
import jet.datastream.DSSystemField;
import jet.datastream.JRVisiableResult;

/**
 * A system field (page number, date, ...) laid out by the engine, whose text can be cut across pages.
 */
public class JDSSystemField extends DSSystemField implements SplittableDSField
{
	/**
	 * The pieces of this field only, one per page it was cut on.
	 */
	private FieldPieces pieces = new FieldPieces();

	public JDSSystemField()
	{
	}

	public JDSSystemField(DbValue value)
	{
		super(value);
	}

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
		// The copy is made with the no-argument constructor and starts with no pieces cut.
		return dup(new JDSSystemField());
	}
}
