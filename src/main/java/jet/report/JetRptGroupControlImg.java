/*
 * A small clickable image control whose click handler is fixed to a groupFlex call, with value,
 * checked, access-key, alt, source and image-map properties. The constructor creates these
 * properties and then sizes the control to 9 by 9. The index map and the editable groups extend
 * the superclass ones with these properties.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptGroupControlImg extends JetRptControl
{
	public JetString value;
	public JetBoolean checked;
	public JetString accesskey;
	public JetString alt;
	public JetString src;
	public JetString usemap;
	
	public JetRptGroupControlImg() {
		super();
		initFields();
		initSize();
		setObjectType(65539);
	}

	public String getInstancePrefix()
    {
        return "GroupControlImg";
    }
 
    public String getPrefix()
    {
        return "GroupControlImg";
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
					int index=sm.size();
					m.put("Accesskey", new Integer(index++));
					m.put("Value", new Integer(index++));
					m.put("Usemap", new Integer(index++));
			     	m.put("Src", new Integer(index++));
					m.put("Alt", new Integer(index++));
					m.put("Checked", new Integer(index++));
					indecialMapCache=m;
				}
			}
		}
		return indecialMapCache;
	}
	
	private void initFields() {
		value = new JetString(this,"Value");
		checked = new JetBoolean(this,"Checked");
		accesskey = new JetString(this,"Accesskey");
		alt = new JetString(this,"Alt");
		src = new JetString(this,"Src");
		usemap = new JetString(this,"Usemap");
		// Src, onclick and disabled get edit flag 0, and onclick is preset to call groupFlex with
		// the element itself.
		src.setEditFlag(0);
		onclick.set("groupFlex(this)");
		onclick.setEditFlag(0);
		disabled.setEditFlag(0);
	}
	
	private void initSize() {
		width.set(9);
		height.set(9);
		// Width and height are set so that other properties may change them.
		width.setCanChangeByOthers(true);
		height.setCanChangeByOthers(true);
	}

	private static HashVector propGrpsCache = null;
	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				return propGrpsCache;
			
			// Built once in a static cache: five of the new properties join Attribute, Lang leaves
			// it, and the TextFormat group is removed.
			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();
			
			List lstAtri =(List)propGrpsCache.get("Attribute");
			lstAtri.add("Value");
			lstAtri.add("Checked");
			lstAtri.add("Accesskey");
			lstAtri.add("Alt");
			lstAtri.add("Src");
			lstAtri.remove("Lang");
			
			propGrpsCache.remove("TextFormat");
			return propGrpsCache;
		}
		return null;
	}

}
