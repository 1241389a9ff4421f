package jet.rptservice.engine.infocenter;

import java.util.List;

/**
 * The view of a data set's cube a crosstab asks for: its row dimensions, its column (X header)
 * dimensions and its measures (DimensionDesc and MDimensionDesc lists), and the dimensions the
 * view of the data set adds.
 */
public class CubeViewInfo
{
	private List rowDimDescs;
	private List colDimDescs;
	private List mDimDescs;
	private List addDimDescs;

	/**
	 * The lists are stored as given, not copied, so the caller and this view share them. Nothing
	 * here rejects a null list.
	 */
	public CubeViewInfo(List rowDimDescs, List colDimDescs, List mDimDescs, List addDimDescs)
	{
		this.rowDimDescs = rowDimDescs;
		this.colDimDescs = colDimDescs;
		this.mDimDescs = mDimDescs;
		this.addDimDescs = addDimDescs;
	}

	public List getRowDimDescs()
	{
		return rowDimDescs;
	}

	public List getColDimDescs()
	{
		return colDimDescs;
	}

	public List getMDimDescs()
	{
		return mDimDescs;
	}

	public List getAddDimDescs()
	{
		return addDimDescs;
	}
}
