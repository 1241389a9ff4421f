package jet.rptservice.engine.accessor.cube;

import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;
import jet.rptservice.engine.accessor.cube.subject.RptMeasureView;

/**
 * The view of a cube a crosstab reads: the dimensions of its rows and of its columns, in the
 * order of their levels, and its measures.
 */
public class CubeViewModel
{
	private RptDimensionView[] rowDimensions;
	private RptDimensionView[] colDimensions;
	private RptMeasureView[] measures;

	public CubeViewModel(RptDimensionView[] rowDimensions, RptDimensionView[] colDimensions,
			RptMeasureView[] measures)
	{
		// The arrays are kept and returned as given, so a caller's later changes show here.
		// CursorBuilder reads them without null checks, so they must not be null.
		this.rowDimensions = rowDimensions;
		this.colDimensions = colDimensions;
		this.measures = measures;
	}

	public RptDimensionView[] getRowDimensions()
	{
		return rowDimensions;
	}

	public RptDimensionView[] getColDimensions()
	{
		return colDimensions;
	}

	public RptMeasureView[] getMeasures()
	{
		return measures;
	}
}
