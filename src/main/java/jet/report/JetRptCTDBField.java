/*
 * Describes a crosstab data field that adds the accessibility properties Scope, Abbr, Headers and
 * Axis and turns autoFit off. It then blocks changes from the BL source on every property
 * registered by the end of its constructor. Its property group description drops several layout,
 * TOC and Excel entries and lists the accessibility properties under Accessibility.
 */
package jet.report;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.util.HashVector;

public class JetRptCTDBField extends JetRptDBField
{
	public JetStringList scope;
	public JetString abbr;
	public JetString headers;
	public JetString axis;
	public JetRptCTDBField()
	{
		// initProperties runs before disableBlChanges, so the four new properties and the
		// inherited ones are covered. Properties created later by subclass constructors are not
		// covered and must block BL changes themselves.
		initProperties();
		setObjectType(263);
		disableBlChanges();
	}

	private void disableBlChanges(){
		Collection allProperties = this.getProperties().values();
		for(Iterator it=allProperties.iterator();it.hasNext();)
		{
			JetProperty property = (JetProperty)it.next();
			property.setCanChangeByBL(false);
		}
	}

	/**
	 * Static per-class cache, built once under a lock; "Scope" gets the index equal to the parent
	 * map's size, and the other three follow in order.
	 */
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if (indecialMapCache == null)
		{
			synchronized (getClass())
			{
				if (indecialMapCache == null)
				{
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					int i = superMap.size();
					map.put("Scope",i++);
					map.put("Abbr",i++);
					map.put("Headers",i++);
					map.put("Axis",i++);
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

	private void initProperties(){
		scope = new JetStringList(this,"Scope");
		abbr = new JetString(this,"Abbr");
		headers = new JetString(this,"Headers");
		axis = new JetString(this,"Axis");

		Vector temp = new Vector();
		temp.add("None");
		temp.add("Column");
		temp.add("Row");
		// Scope offers the choices None, Column and Row, with None as the default.
		scope.setList(temp);
		scope.setEditorType(JetStringList.CHOICE_EDITOR);
		scope.setDefault("None");
		scope.setCanChangeByOthers(false);
		autoFit.set(false);

		autoFit.setCanChangeByBL(false);
		autoFit.setCanChangeByFmtt(false);
		autoFit.setCanChangeByOthers(false);
	}

	private static HashVector propGrpsDescCache = null;

	/**
	 * Final, so subclasses customize the description by overriding getPropGrpsDescDirectly
	 * instead.
	 */
	public final HashVector getPropGrpsDesc() {
		return getPropGrpsDescDirectly();
	}

	public HashVector getPropGrpsDescDirectly() {
		if(!bEditable)
			return null;
				
		if (propGrpsDescCache != null)
			return propGrpsDescCache;

		propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
		if(propGrpsDescCache == null)
			propGrpsDescCache = new HashVector();
		
		List othersList = (List)propGrpsDescCache.get("Others");		
		othersList.remove("Invisible");
		othersList.remove("direction");
		othersList.remove("position");
		othersList.remove("display");
		othersList.remove("float");
		othersList.remove("clear");
		othersList.remove("DetailReport");
		othersList.remove("LogicColumn");
		
		List textFormatList = (List)propGrpsDescCache.get("TextFormat");		
		// The TOC and Excel groups are removed entirely.
		propGrpsDescCache.remove("TOC");
		propGrpsDescCache.remove("Excel");
		
		//add table header properties to Accessibility
		String accName="Accessibility";
		List list=(List)propGrpsDescCache.get(accName);
		list.add("Abbr");
		list.add("Axis");
		list.add("Headers");
		list.add("Scope");
		// Re-registers the Accessibility list under its key after extending it in place.
		propGrpsDescCache.remove(accName);
		propGrpsDescCache.put(accName,list);

		return propGrpsDescCache;
	}
}
