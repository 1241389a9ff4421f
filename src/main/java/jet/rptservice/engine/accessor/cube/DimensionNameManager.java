package jet.rptservice.engine.accessor.cube;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;

/**
 * Names the dimensions and measures of the cube of one data set, shared by all crosstabs on it:
 * a dimension or measure met again (same column, order, function...) keeps the name it got
 * first; new ones are named dim0, dim1, ... and measure0, measure1, ... in the order they come.
 */
public class DimensionNameManager
{
	private int dimIndex = 0;
	private int mdimIndex = 0;
	/** The name of each description registered. */
	private Hashtable names = new Hashtable();

	public DimensionNameManager()
	{
	}

	public int getCurDimIndex()
	{
		return dimIndex;
	}

	public void addDimIndex()
	{
		// Callers read the current index to build a name, then advance it. The counters only grow,
		// so a name is never handed out twice.
		dimIndex++;
	}

	public int getCurMdimIndex()
	{
		return mdimIndex;
	}

	public void addMdimIndex()
	{
		mdimIndex++;
	}

	public boolean containsKey(Object desc)
	{
		// Keys are description objects, matched by their equals and hashCode, so equal
		// descriptions share one name.
		return names.containsKey(desc);
	}

	public String getDimName(Object desc)
	{
		return (String) names.get(desc);
	}

	public void put(Object desc, String name)
	{
		names.put(desc, name);
	}

	/**
	 * The column a dimension or measure of the cube is based on.
	 */
	public String getMappingNameByDimName(String dimName)
	{
		for (Enumeration en = names.keys(); en.hasMoreElements();)
		{
			Object desc = en.nextElement();
			// Every entry is scanned, and any key that is not a DimensionDesc is taken for an
			// MDimensionDesc. If two descriptions share a name, hash order decides which is found.
			if (names.get(desc).equals(dimName))
				return desc instanceof DimensionDesc ? ((DimensionDesc) desc).getBasedFieldName()
						: ((MDimensionDesc) desc).getBasedFieldName();
		}
		return null;
	}

	/**
	 * The name in the cube of a dimension based on the column.
	 */
	public String getDimNameByMappingName(String mappingName)
	{
		for (Enumeration en = names.keys(); en.hasMoreElements();)
		{
			Object desc = en.nextElement();
			// Only dimensions are searched, with the column matched case-insensitively.
			// mappingName must not be null.
			if (desc instanceof DimensionDesc
					&& mappingName.equalsIgnoreCase(((DimensionDesc) desc).getBasedFieldName()))
				return (String) names.get(desc);
		}
		return null;
	}
}
