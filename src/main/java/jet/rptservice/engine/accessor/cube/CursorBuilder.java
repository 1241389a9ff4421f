package jet.rptservice.engine.accessor.cube;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.rptservice.engine.accessor.cube.subject.RptDimensionView;

/**
 * Builds the cursor of a cube view. A view whose edges were not yet laid out (no drill filter was
 * applied) gets them from the model first, as CursorManager.applyFilter lays them out: the first
 * edge takes the column dimensions and then the measures, the second the row dimensions.
 */
class CursorBuilder
{
	static CubeCursor builder(CubeView cubeView, CubeViewModel cubeViewModel) throws DSException
	{
		// Edges already present are left as they are, so a view laid out by a drill filter keeps
		// its layout.
		if (cubeView.getOrdinateEdges() == null || cubeView.getOrdinateEdges().isEmpty())
		{
			// Creation order decides which edge is which: the column edge first, then the row
			// edge.
			EdgeView cEdge = cubeView.createOrdinateEdge();
			EdgeView rEdge = cubeView.createOrdinateEdge();
			
			RptDimensionView[] cView = cubeViewModel.getColDimensions();
			for (int i = 0; i < cView.length; i++)
			{
				cEdge.addDimensionView(cEdge.createDimensionView(cView[i].getName()));
			}
			RptDimensionView[] rView = cubeViewModel.getRowDimensions();
			for (int i = 0; i < rView.length; i++)
			{
				rEdge.addDimensionView(rEdge.createDimensionView(rView[i].getName()));
			}
			// Measures go last on the column edge, after every column dimension.
			cEdge.addDimensionView(cEdge.createMeasreView());
		}
		return cubeView.createCursor();
	}
}
