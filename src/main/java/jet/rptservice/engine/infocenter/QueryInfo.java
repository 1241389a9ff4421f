package jet.rptservice.engine.infocenter;

import java.util.List;
import java.util.Vector;

import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * What a report set center keeps for one query of a data source of the catalog: the names of
 * the parameters the query uses, once collected, and the fields groups can be made on.
 */
public class QueryInfo
{
	private String dataSourceName;
	private String queryName;
	private boolean hasInitParams = false;
	/**
	 * Names are kept in the order added; addUsedParameter does not check for duplicates, so test
	 * with containsUsedParameter first when a name should appear once.
	 */
	private Vector usedParameter = new Vector();
	/**
	 * Null until getAvlGroupFields first runs; nothing here resets it, so the universe passed on
	 * that first call decides the list.
	 */
	private Vector avlGroupFields;

	public QueryInfo(String dataSourceName, String queryName)
	{
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	public String getQueryName()
	{
		return queryName;
	}

	public boolean hasInitParams()
	{
		return hasInitParams;
	}

	public void setHasInitParams(boolean hasInitParams)
	{
		this.hasInitParams = hasInitParams;
	}

	/**
	 * Forgets the parameters used, so they are collected again (after the parameters changed).
	 */
	public void resetInitUsedParameter()
	{
		hasInitParams = false;
		usedParameter.removeAllElements();
	}

	public List getUsedParameter()
	{
		// This is the live list, not a copy, so changes made through it show in this object.
		return usedParameter;
	}

	public void addUsedParameter(String name)
	{
		usedParameter.addElement(name);
	}

	public boolean containsUsedParameter(String name)
	{
		return usedParameter.contains(name);
	}

	/**
	 * The fields of the query groups can be made on: its DB fields, its query formula fields and
	 * the formulas that can be summarized. Found once in the catalog, then kept.
	 */
	public Vector getAvlGroupFields(JetUUniverse universe)
	{
		if (avlGroupFields == null)
		{
			Vector fields = new Vector();
			Vector entities = universe.getAvailableResourceEntitys(dataSourceName, queryName);
			// A null entity list from the catalog gives an empty list, which is still cached.
			for (int i = 0; entities != null && i < entities.size(); i++)
			{
				JetUResourceEntity field = (JetUResourceEntity) entities.elementAt(i);
				// Formulas count only when they can be summarized; other resource kinds are never
				// listed.
				if (field instanceof JetUDBField || field instanceof JetUFmlQueryField
						|| (field instanceof JetUFormula && ((JetUFormula) field).canSummary()))
					fields.addElement(field.getResourceName());
			}
			avlGroupFields = fields;
		}
		return avlGroupFields;
	}
}
