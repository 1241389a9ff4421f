package jet.rptservice.engine.accessor.cube;

import java.util.Vector;

import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;

/**
 * The cube of a data set: the dimensions and measures that the crosstabs of its report views
 * use, each once by name. The cube query of the data set is built from it.
 */
public class CubeModel
{
	private Vector dimensions = new Vector();
	private Vector measures = new Vector();

	public CubeModel()
	{
	}

	/**
	 * Adds a dimension. False when the cube has it already.
	 */
	public boolean addDimension(String name, String mappingName)
	{
		// Names are unique in the cube. The first dimension added under a name wins, and a later
		// one with another mapping name is dropped.
		for (int i = 0; i < dimensions.size(); i++)
		{
			if (((RptDimension) dimensions.elementAt(i)).getName().equals(name))
				return false;
		}
		dimensions.addElement(new RptDimension(name, mappingName));
		return true;
	}

	/**
	 * Adds a measure. False when the cube has it already.
	 */
	public boolean addMeasure(String name, String mappingName, int functionType)
	{
		// A second measure under a taken name is dropped, even when its column or function
		// differs.
		for (int i = 0; i < measures.size(); i++)
		{
			if (((RptMeasure) measures.elementAt(i)).getName().equals(name))
				return false;
		}
		measures.addElement(new RptMeasure(name, mappingName, functionType));
		return true;
	}

	public RptDimension[] getDimensions()
	{
		// Each call returns a new array in insertion order.
		return (RptDimension[]) dimensions.toArray(new RptDimension[dimensions.size()]);
	}

	public RptMeasure[] getMeasures()
	{
		return (RptMeasure[]) measures.toArray(new RptMeasure[measures.size()]);
	}

	@Override
	public String toString()
	{
		return "dimensions " + dimensions + ", measures " + measures;
	}
}
