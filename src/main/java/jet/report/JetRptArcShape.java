/*
 * Defines an arc report shape with start-angle and arc-angle number properties, which default to 0
 * and 180. It extends the parent's property index map and property-group layout with the two angle
 * properties. Both results are built once and kept in static caches shared by every instance.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.util.HashVector;

public class JetRptArcShape extends JetRptGTBox {
	public JetNumber startAngle;	
	public JetNumber arcAngle;

	public JetRptArcShape(){
		initProperties();
		setObjectType(18);
		// ARCSHAPE_STL becomes the default style and is placed first in the style list, which is
		// created if absent; it is not added a second time.
		style.setDefault(ARCSHAPE_STL);
		if (style.getList() == null)
		{
			Vector v = new Vector();
			v.add(ARCSHAPE_STL);
			style.setList(v);
		}
		else if (!style.getList().contains(ARCSHAPE_STL))
			style.getList().insertElementAt(ARCSHAPE_STL, 0);
		
		closeAllPropertyChangeByOfGeometryObject();
	}
	public String getInstancePrefix()
	{	return "ArcShape";}
	public String getPrefix()
	{	return JResource.getMessage("ArcShape");}
	
	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap() {
		if (indecialMapCache == null)
		{
			// The cache is checked again inside the lock so only one thread builds it, and it is
			// assigned only after it is filled.
			synchronized (getClass())
			{
				if (indecialMapCache == null)
				{
					HashMap indecialMap = new HashMap();
					HashMap parent = super.getIndecialMap();
					indecialMap.putAll(parent);
					// New indices continue after the parent's, so with 30 inherited entries
					// StartAngle gets 30 and ArcAngle gets 31.
					int indecial = parent.size();
					indecialMap.put("StartAngle",new Integer(indecial++));
					indecialMap.put("ArcAngle",new Integer(indecial++));
					
					indecialMapCache = indecialMap;
				}
			}
		}
		
		return indecialMapCache;
	}
	
	private void initProperties(){
		startAngle = new JetNumber(this,"StartAngle");
		arcAngle = new JetNumber(this,"ArcAngle");

		startAngle.set(0);
		arcAngle.set(180);
	}
	
	private static HashVector propGroupsCache = null;
	public HashVector getPropGrpsDesc() {
		// Shapes that are not editable get no property groups. For editable ones, the layout is
		// built on the first call and reused afterwards.
		if (bEditable)
		{
			if (propGroupsCache != null)
				return propGroupsCache;
			else
			{
				HashVector parentCache = super.getPropGrpsDesc();
				propGroupsCache = duplicatePropGrpsDesc(parentCache);
				if (null == propGroupsCache)
					propGroupsCache = new HashVector();
				// Drops the box and Excel groups and the ExportToXLS entry, then adds an
				// ArcProperty group listing the two angles and the border settings.
				propGroupsCache.remove("BoxProperty");
				((List)propGroupsCache.get("Others")).remove("ExportToXLS");
				propGroupsCache.remove("Excel");
				
				String groupName = "ArcProperty";
				List v = new Vector(5);
				propGroupsCache.put(groupName, v);
				
				v.add("StartAngle");
				v.add("ArcAngle");
				v.add("BorderColor");
				v.add("BorderStyle");
				v.add("BorderWidth");
				
				// move the accessibility group to the end
				String accessibilityName = "Accessibility";
				List accessibility = ((List)propGroupsCache.get(accessibilityName));
				propGroupsCache.remove(accessibilityName);
				propGroupsCache.put(accessibilityName, accessibility);
				
				return propGroupsCache;
			}
		}
		else
			return null;
	}
	
}
