/*
 * A header panel for a report group with repeat, repeat-in-detail and remove-blank-row flags, plus
 * the group's grouping value and number. Like the group footer, afterInit copies groupBy from the
 * parent JetRptGroupPanel into Group, and the constructor makes the group-header style its
 * default. The editable groups place the new flags in Others.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptGroupHeaderPanel extends JetRptHeaderPanel
{
    public JetBoolean repeat;
    public JetBoolean repeatInDetail;
    public JetBoolean removeBlankRow;
    private JetString group;
    public JetNumber groupNumber;
	public JetRptGroupHeaderPanel()
	{
		super();
        setObjectType(515);
        initPanelProperties();
        initGroupFields();
	}

    public String getInstancePrefix()
    {
        return "GroupHeaderPanel";
    }

    public String getPrefix()
    {
        return JResource.getMessage("GroupHeaderPanel");
    }

    public void afterInit()
    {
        super.afterInit();
        // The parent must be a JetRptGroupPanel. Any other parent throws ClassCastException, and
        // no parent throws NullPointerException.
        group.set( ((JetRptGroupPanel)getParent()).groupBy.get() );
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
					m.put("Repeat", new Integer(index++));
					m.put("RepeatInDetailPanel", new Integer(index++));
					m.put("GroupNumber", new Integer(index++));
					m.put("RemoveBlankRow", new Integer(index++));
					m.put("Group", new Integer(index++));
					indecialMapCache=m;
				}
			}
		}
		return indecialMapCache;
	}
	
    private void initPanelProperties()
	{
    	repeatInDetail = new JetBoolean(this, "RepeatInDetailPanel", false);
    	removeBlankRow = new JetBoolean(this, "RemoveBlankRow", false);
    	
    	style.setDefault(GROUPHEADERPANEL_STL);
		// A one-element style list is created when there is none; otherwise the header style is
		// inserted at the front if missing.
		if(style.getList() == null)
		{
			Vector v = new Vector();
			v.add(GROUPHEADERPANEL_STL);
			style.setList(v);
		}
		else
			if(!style.getList().contains(GROUPHEADERPANEL_STL))
				style.getList().insertElementAt(GROUPHEADERPANEL_STL,0);
    }

    private void initGroupFields()
    {
        group       = new JetString(this,"Group"); 

        groupNumber = new JetNumber(this,"GroupNumber"); 
        repeat      = new JetBoolean(this, "Repeat");
      
    }
    
	private static HashVector propGrpsCache = null;
	public HashVector getPropGrpsDesc() 
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				return propGrpsCache;
			
			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();
			
			List gOth = (List)propGrpsCache.get("Others");
			// RepeatInDetailPanel and RemoveBlankRow go right after MergeToNextPanel, in that
			// order. If MergeToNextPanel is absent, indexOf returns -1 and they land at positions
			// 0 and 1. Repeat is appended at the end.
			int index = gOth.indexOf("MergeToNextPanel");
			gOth.add(index+1,"RepeatInDetailPanel");
			
			gOth.add(index+2, "RemoveBlankRow");
			
			gOth.add("Repeat");
			
			
			return propGrpsCache;
		}
		return null;	 
	}

}
