/*
 * Defines a crosstab header field that serves the CTHdrDef interface from its own properties. Its
 * index comes from depth, its field name from runtimeColumnName, its order from sortOrder and its
 * sort field from orderby. isXheader decides its axis, and JetRptCTCrossTab.getArchitecture reads
 * that flag and depth to place the field in an x or y header list. It adds expand, dimension and
 * ordering properties and removes the Geometry group from its editor description.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnName;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.crosstab.CTHdrDef;
import jet.util.HashVector;

public class JetRptCTHdDBField extends JetRptCTDBField implements CTHdrDef
{
	public JetBoolean isXheader;
	public JetNumber depth;
	public JetNumber sortOrder;
	public JetColor bgColor;
	public JetColumnName orderby;
	public JetBoolean isExpandData;
	public JetString dimensionName;
	public JetBLColumnName blOrderBy;

	//for indicate drill and drag behavior of the rowheader, columnheader and aggfield in Crosstab
	public JetBoolean canExpandData;


	public JetRptCTHdDBField()
	{
        // The superclass constructor has already blocked BL changes by this point. For that reason
        // initStyle turns off BL changes for its own new properties explicitly.
        initStyle();
		initRecordFields();
	}

	public String getInstancePrefix()
	{
		return this.getDspFldName();
	}

	public String getPrefix()
	{
		return JResource.getMessage("CTDBField");
	}

	public int getIndex()
	{
		return depth.get();
	}
	public String getFldName()
	{
		return runtimeColumnName.get();
	}
	public int getOrder()
	{
		return sortOrder.get();
	}
	/**
	 * Returns true when the field is not an x header, so a y header gives true.
	 */
	public boolean inWhichHdr()
	{
		return !isXheader.get();
	}
	/**
	 * Returns the same literal as JetRptCTCrossTab.TOTAL_STRING.
	 */
	public Object getTotalDesc()
	{
		return "Total";
	}
	public String getSortFldName()
	{
		return orderby.get();
	}

	/**
	 * The indices here continue after the parent map, which already includes Scope, Abbr, Headers
	 * and Axis. For example, "isExpandData" gets the parent's size.
	 */
	private static HashMap propertyIndexMap = null;

	public HashMap getIndecialMap()
	{
		if (propertyIndexMap == null)
		{
			synchronized (getClass())
			{
				if (propertyIndexMap == null)
				{
					HashMap map = new HashMap();
					HashMap temp = super.getIndecialMap();
					map.putAll(temp);
					int i = temp.size();

					map.put("isExpandData",i++);
					map.put("BLOrderBy",i++);
					map.put("DimensionName",i++);
					map.put("IsXHeader",i++);
					map.put("Depth",i++);
					map.put("SortOrder",i++);
					map.put("FillColor",i++);
					map.put("Orderby",i++);

					propertyIndexMap = map;
				}
			}
		}
		return propertyIndexMap;
	}

    private void initStyle(){
        isExpandData = new JetBoolean(this,"isExpandData",true);
        dimensionName = new JetString(this,"DimensionName");
		blOrderBy = new JetBLColumnName(this,"BLOrderBy");
        // As in the crosstab, CTDBFIELD_STL is made the default and put first in the style list
        // when it is missing.
        this.style.setDefault(CTDBFIELD_STL);
        if(this.style.getList() == null)
        {
            Vector temp = new Vector();
            temp.add(CTDBFIELD_STL);
            this.style.setList(temp);
        }
        else if(!this.style.getList().contains(CTDBFIELD_STL))
        {
            this.style.getList().insertElementAt(CTDBFIELD_STL,0);
        }
        isExpandData.setCanChangeByBL(false);
        dimensionName.setCanChangeByBL(false);
        blOrderBy.setCanChangeByBL(false);

		// This property is registered as "ExpandData", the name listed in the Others group, while
		// the field is called canExpandData.
		canExpandData = new JetBoolean(this,"ExpandData",true);
		canExpandData.setCanChangeByBL(false);
		canExpandData.setCanChangeByOthers(false);
    }

	private void initRecordFields(){
		isXheader = new JetBoolean(this,"IsXHeader");
		depth = new JetNumber(this,"Depth");
		sortOrder = new JetNumber(this,"SortOrder");
		bgColor = new JetColor(this,"FillColor",null,true);
		orderby = new JetColumnName(this,"Orderby");
		this.align.set(new Integer(1));

		isXheader.setEditFlag(0);
		depth.setEditFlag(0);
		// orderby uses the record DB column editor.
		orderby.setEditorType(JetColumnName.RECORDDB_EDITOR);
	}

	private static HashVector propGrpsDescCache=null;

	/**
	 * Overrides the hook called by the final getPropGrpsDesc. It adds the ordering and expand
	 * properties to Others and removes Geometry, and the result is cached once for this class.
	 */
	public HashVector getPropGrpsDescDirectly() {
		if(!bEditable)
			return null;
				
		if (propGrpsDescCache != null)
			return propGrpsDescCache;
		propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
		if(propGrpsDescCache == null)
		{
			propGrpsDescCache = new HashVector();
		}
		List L = (List)propGrpsDescCache.get("Others");
		L.add("Orderby");
		L.add("isExpandData");
		L.add("ExpandData");

		propGrpsDescCache.remove("Geometry");
		
		return propGrpsDescCache;
	}
}
