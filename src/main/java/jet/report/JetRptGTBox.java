/*
 * A box geometry object with border color, width and style properties, defaulting to the box
 * style, a border style of 1 and a black border. Its index map and editable property groups extend
 * the superclass ones with the three border properties.
 */
package jet.report;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetColor;
import jet.util.HashVector;

public class JetRptGTBox extends JetRptGeometryObject
{
	public JetRptLineStyle borderStyle;
	public JetRptLineWidth borderWidth;
	public JetColor borderColor;
	public JetRptGTBox() 
	{
		super();
		setObjectType(23);
		initBorderProperties();
		// Sets BOX_STL as the default and makes sure the style list contains it. A one-element
		// list is created when there is none; otherwise BOX_STL is inserted at the front if
		// missing.
		style.setDefault(BOX_STL);
		if(style.getList() == null)
		{
			Vector v = new Vector(); 
			v.add(BOX_STL);
			style.setList(v);
		}
		else
			if(!style.getList().contains(BOX_STL))
				style.getList().insertElementAt(BOX_STL,0);
        // Runs last in the constructor, after the border properties have been created.
        closeAllPropertyChangeByOfGeometryObject();
	}
    public String getInstancePrefix()
    {
        return "Box";
    }
	
    public String getPrefix()
    {
        return JResource.getMessage("Box");
    }
	
    private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap()
	{
		if (indecialMapCache==null)
		{
			synchronized (getClass())
			{
				if (indecialMapCache==null)
				{
					HashMap m=new HashMap();
					HashMap sm=super.getIndecialMap();
					m.putAll(sm);
					// The border entries are numbered after the superclass entries, starting at
					// the superclass map size.
					int index=sm.size();
					m.put("BorderColor", new Integer(index++));
					m.put("BorderWidth", new Integer(index++));
			     	m.put("BorderStyle", new Integer(index++));
					indecialMapCache=m;
				}
			}
		}
		return indecialMapCache;
	}

	private void initBorderProperties()
	{
		borderStyle=new JetRptLineStyle(this,"BorderStyle",61);
		borderWidth=new JetRptLineWidth(this,"BorderWidth");
		borderColor=new JetColor(this,"BorderColor");
		borderStyle.set(new Integer(1));
		borderColor.set(Color.black);
	}
	
	private static HashVector propGrpsCache = null;
	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				return propGrpsCache;
			
			// The groups are built once into a static cache from a copy of the superclass groups.
			// A new BoxProperty group then lists the three border properties. Null is returned
			// when the object is not editable.
			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();

            //Add BoxProperty group
            String gName = "BoxProperty";
            List gGen = new Vector(3);
            gGen.add("BorderColor");
            gGen.add("BorderStyle");
            gGen.add("BorderWidth");
            
            propGrpsCache.put(gName, gGen);
            
			
    		String strAccessibility = "Accessibility";
    		List lstAccessibility = (List)propGrpsCache.get(strAccessibility);
    		propGrpsCache.remove(strAccessibility);
    		propGrpsCache.put(strAccessibility, lstAccessibility);
    		
			return propGrpsCache;
		}

		return null;
	}
}
