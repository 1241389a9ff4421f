/*
 * Base for report objects that hold data. It adds properties for child style, data inheritance, a
 * data-set reference, a run-time instance name and a column-attributes reference, and gives them
 * indexes after the parent's. It also scans its children for message-to-action items: either the
 * one that matches an id and a name, or all of them in child order.
 */
package jet.report;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;

public abstract class JetRptDataContainer extends JetRptRectangle{
	
	public JetString childStyle;
	public JetBoolean dataInherit;
	public JetQualifyReference dataSet;
	public JetString runTimeInstName;
	private volatile JetQualifyReference columnAttrsRef;
	
	public JetRptDataContainer(){
		initFields();
	}	
	
	
	private static HashMap indexMap = null;
	/**
	 * Indexes follow the parent's entries in put order. With a parent map of size n, ChildStyle
	 * gets n and ColumnAttrs gets n+4. The map is built once under a class lock.
	 */
	public HashMap getIndecialMap() {
		
		if (indexMap == null) {
			synchronized (getClass()) {
				if (indexMap == null) {
					HashMap tmp = new HashMap();
					HashMap pMap = super.getIndecialMap();
					
					tmp.putAll(pMap);
					
					int start = pMap.size();
					tmp.put("ChildStyle",new Integer(start++));
					tmp.put("dataInherit",new Integer(start++));
					tmp.put("dataSet",new Integer(start++));
					tmp.put("RunTimeInstName", new Integer(start++));
					tmp.put("ColumnAttrs", new Integer(start++));
					indexMap = tmp;
				}
			}
		}
		return indexMap;
	}	
	
	
	private void initFields(){
		childStyle = new JetString(this,"ChildStyle","None");
		dataInherit = new JetBoolean(this,"dataInherit",true);
		dataSet = new JetQualifyReference(this, "dataSet");
		runTimeInstName = new JetString(this, "RunTimeInstName");
		this.columnAttrsRef = new JetQualifyReference(this, "ColumnAttrs");
		childStyle.setTransient(true);
	}

	/**
	 * Stores a JetRptExdColumns, which getColumnAttrs casts back to JetRptColumns when it is read.
	 */
	public void setColumnAttrs(JetRptExdColumns jetRptExdCols)
	{
		this.columnAttrsRef.setObject(jetRptExdCols);
	}

	public JetRptColumns getColumnAttrs()
	{
		// Null when no column attributes have been set.
		return (this.columnAttrsRef.getObject() == null) ? null :
			(JetRptColumns)this.columnAttrsRef.getObject();
	}

	/**
	 * Returns the first child whose message id and name both match, or null. The item's name is
	 * compared with equals on the item's side, so it must not be null.
	 */
	public JetRptMsgToActionItem getMessageToActionItem(int msgId, String msgName)
	{
		for(Iterator it = getChildren().iterator(); it.hasNext(); )
		{
			JetObject obj  =(JetObject)it.next();
			if(obj instanceof JetRptMsgToActionItem)
			{
				JetRptMsgToActionItem ai=(JetRptMsgToActionItem)obj;
				if(ai.getMessageId() == msgId && ai.getMessageName().equals(msgName) )
					return ai;
			}
		}
		return null;
	}

	/**
	 * Collects matching children into a new Vector in child order. With no matches it returns an
	 * empty list, not null.
	 */
	public List getAllMessageToItemList()
	{
		List items=new Vector();
		for(Iterator it = getChildren().iterator(); it.hasNext(); )
		{
			JetObject obj  =(JetObject)it.next();
			if(obj instanceof JetRptMsgToActionItem)
			{
				JetRptMsgToActionItem ai=(JetRptMsgToActionItem)obj;
				items.add(ai);
			}
		}
		return items;
	}

	
	
}
