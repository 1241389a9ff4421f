/*
 * Round-cornered box shape that adds a CornerFactor length, defaulting to 20 pixels in the current
 * unit. It registers its own default style at the front of the style list. In the editor it
 * replaces the inherited BoxProperty group with a RoundBoxProperty group that holds the corner
 * factor and three border settings. The index map and the groups are each built once into static
 * caches.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetUnitNumber;
import jet.util.HashVector;

public class JetRptRoundBoxShape extends JetRptGTBox
{
	public JetUnitNumber cornerFactor;
	public JetRptRoundBoxShape()
	{
		initCornerFactor();

		// The object type is set after the corner factor exists and before the style list is
		// adjusted.
		setObjectType(20);

		style.setDefault(ROUNDBOXSHAPE_STL);

		if(style.getList() == null)
		{
			Vector vList = new Vector();
			vList.add(ROUNDBOXSHAPE_STL);
			style.setList(vList);
		}
		else if(!style.getList().contains(ROUNDBOXSHAPE_STL))
		{
			style.getList().insertElementAt(ROUNDBOXSHAPE_STL, 0);
		}
		closeAllPropertyChangeByOfGeometryObject();


	}

	public String getInstancePrefix()
	{
		return "RoundBoxShape";
	}

	public String getPrefix()
	{
		return JResource.getMessage("RoundBoxShape");
	}

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if(indecialMapCache == null)
		{
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap ret = new HashMap();
					HashMap map = super.getIndecialMap();

					ret.putAll(map);
					// CornerFactor is numbered after all parent keys. With 40 parent entries it
					// gets 40.
					int i  = map.size();

					ret.put("CornerFactor", i++);

					indecialMapCache = ret;
				}
			}
		}

		return indecialMapCache;
	}

	private void initCornerFactor()
	{
		cornerFactor = new JetUnitNumber(this, "CornerFactor");
		// The default is stored as a unit value, so its number depends on the pixel-to-unit
		// conversion in effect.
		cornerFactor.setUnitValue(Unit.convertPixelToUnit(20));
	}

	private static HashVector propGrpsCache = null;

	/**
	 * Returns null when not editable. Otherwise it returns the shared copy made on the first
	 * editable call.
	 */
	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				 return propGrpsCache ;

			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();

			String strBoxPro = "BoxProperty";
			propGrpsCache.remove(strBoxPro);

			String strBox = "RoundBoxProperty";
			List listProps = new Vector(4);
			listProps.add("CornerFactor");
			listProps.add("BorderColor");
			listProps.add("BorderStyle");
			listProps.add("BorderWidth");
			propGrpsCache.put(strBox,listProps);

			String strAcc = "Accessibility";
			// Accessibility is taken out and put back after RoundBoxProperty has been added. A
			// missing Accessibility group puts a null list under that key.
			List listAccProps = (List)propGrpsCache.get(strAcc);
			propGrpsCache.remove(strAcc);
			propGrpsCache.put(strAcc,listAccProps);

			return propGrpsCache;
		}
		return null;
	}
}
