/*
 * A footer panel for a report group that records the group's grouping value and number. After
 * initialization it copies groupBy from its parent, so it must sit inside a JetRptGroupPanel. The
 * constructor also makes the group-footer style its default and puts it in the style list.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.controls.JetString;

public class JetRptGroupFooterPanel extends JetRptFooterPanel
{
	
	private JetString group;
	public JetNumber groupNumber;
	 
	public JetRptGroupFooterPanel()
	{
		super();
		setObjectType(518);
		initGroupProperties();
		style.setDefault(GROUPFOOTERPANEL_STL);
		if(style.getList() == null)
		{
			Vector v = new Vector();
			v.add(GROUPFOOTERPANEL_STL);
			style.setList(v);
		}
		else
			if(!style.getList().contains(GROUPFOOTERPANEL_STL))
				style.getList().insertElementAt(GROUPFOOTERPANEL_STL,0);
	}

    public String getInstancePrefix()
    {
        return "GroupFooterPanel";
    }

    public String getPrefix()
    {
        return JResource.getMessage("GroupFooterPanel");
    }

    public void afterInit()
    {
        super.afterInit();
        // getParent must return a JetRptGroupPanel here. Otherwise the cast throws
        // ClassCastException, or NullPointerException when there is no parent.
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
					// GroupNumber and Group are numbered after the superclass entries.
					int index=sm.size();
					m.put("GroupNumber", new Integer(index++));
					m.put("Group", new Integer(index++));
					indecialMapCache=m;
				}
			}
		}
		return indecialMapCache;
	}

	 
	private void initGroupProperties()
	{
		group    = new JetString(this,"Group"); 
         
		groupNumber = new JetNumber(this,"GroupNumber");
		
	}

	 

}
