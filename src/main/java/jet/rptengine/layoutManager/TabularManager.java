package jet.rptengine.layoutManager;

import jet.datastream.JRVisiableResult;
import jet.rptengine.creator.ExecuteEnv;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * The layout manager of a tabular: the space of the tabular in its page and the runtime grid its
 * cells are laid out on.
 */
public class TabularManager extends BasicFlowLayoutManager
{
	private RuntimeTabular runtimeTabular;

	public void setExecuteEnv(ExecuteEnv env)
	{
		this.env = env;
	}

	public void setRuntimeTabular(RuntimeTabular runtimeTabular)
	{
		this.runtimeTabular = runtimeTabular;
	}

	public RuntimeTabular getRuntimeTabular()
	{
		return runtimeTabular;
	}

	public int[] getMaxRuntimeCellSpace(int tabularIndex, int index, int pageWidth, int pageHeight)
	{
		// runtimeTabular is used without a null check, so setRuntimeTabular must come first.
		return runtimeTabular.getMaxRuntimeCellSpace(tabularIndex, index, pageWidth, pageHeight);
	}

	/**
	 * True when one of the cells laid out reaches past the space of the tabular.
	 */
	public boolean isFull(IntKeyHashtable visibleCells)
	{
		// An empty table of cells gives false.
		IntVector keys = visibleCells.keys();
		int width = spaceManager.getContainerWidth();
		int height = spaceManager.getContainerHeight();
		for (int i = 0; i < keys.size(); i++)
		{
			JRVisiableResult cell = (JRVisiableResult) visibleCells.get(keys.elementAt(i));
			// Only the right and bottom edges are checked, against the container size. A cell
			// ending exactly on the edge still fits.
			if (cell.getX() + cell.getWidth() > width || cell.getY() + cell.getHeight() > height)
				return true;
		}
		return false;
	}
}
