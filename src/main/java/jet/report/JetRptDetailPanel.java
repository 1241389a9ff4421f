/*
 * A detail section of a report that carries data-source, tiling, caching, blank-row and
 * block-paging properties, and answers queries about the database-field children placed in it. The
 * constructor builds these properties, and their names are the ones getIndecialMap numbers and
 * getPropGrpsDesc lists for editing. dupWithShape copies the panel together with the body objects
 * bound to it. The DB-field queries scan getChildren for children of object type 258, either by
 * requested name, as unlinked fields, or as one prev/next chain.
 */
package jet.report;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetVector;
import jet.util.HashVector;

public class JetRptDetailPanel extends JetRptSection
{
	
	public JetBoolean tileDetail;
	public JetBoolean tileHorizontal;
	public JetBoolean cache;
    public JetRptDataSourceProperty dataSource;
    /**
     * currentBlockIndex starts at 0 and itemsPerBlock at -1; both are created in
     * initDataProperties.
     */
    public JetNumber currentBlockIndex;
    public JetNumber itemsPerBlock;
	public JetVector bindingBackgroundColor;
	public JetBoolean removeBlankRow;
    /**
     * Whether the panel can be recycled.
    */
   private boolean recycled;

   /**
    * Whether the panel has been refreshed.
    */
   private boolean refreshed;
   
	public JetRptDetailPanel()
	{
        initDataProperties();
        initTileProperties();
		setObjectType(519);
	}
	
    public String getInstancePrefix()
    {
        return "DetailPanel";
    }

    public String getPrefix()
    {
        return JResource.getMessage("DetailPanel");
    }

    /**
     * Duplicates this panel together with the body objects attached to it at
     * both top and bottom.
     */
    public Vector dupWithShape()
    {
        // Element 0 of the result is the copy of this panel. The copied body objects follow it in
        // reverse of their order in the report panel's body list, because the loop counts down.
        Vector vDups = new Vector();

        JetRptReportPanel rp = JetRptReportPanel.getReportPanel(this);

        JetRptDetailPanel p1 = (JetRptDetailPanel) this.deepDup();
        p1.setInstName(this.getInstName());
        vDups.addElement(p1);

        Vector vHeads = rp.getBodyObjects();
        int sz = vHeads.size();
        Object p0 = null, p2 = null;
        JetObject o = null;
        JetObject copy;
        for( ; --sz>=0; )
        {
        	o = (JetObject) vHeads.elementAt(sz);
            p0 = ((JetRptGeometryObject) o).topAttach.getObject();
            p2 = ((JetRptGeometryObject) o).bottomAttach.getObject();

            // Only objects whose top and bottom attachments both point at this panel are copied;
            // an object attached by one edge alone, or to another section, is skipped.
            if ( (p0!= this) || (p2!= this) ) continue;

            copy = o.deepDup();
            // Each copy keeps the original instance name, and both of its attachments are
            // repointed at p1, so the copies refer to the panel copy rather than to this panel.
            copy.setInstName( o.getInstName() );
            ((JetRptGeometryObject) copy).topAttach.setObject(p1);
            ((JetRptGeometryObject) copy).bottomAttach.setObject(p1);
            vDups.addElement(copy);
        }

        return vDups;
    }

    public void setRecycled(boolean recycled)
    {
        this.recycled = recycled;
    }

    public boolean canBeRecycled()
    {
        return this.recycled;
    }

    /**
	 * @param refreshed The refreshed to set.
	 */
	public void setRefreshed(boolean refreshed)
	{
		this.refreshed = refreshed;
	}
	/**
	 * @return Returns the refreshed.
	 */
	public boolean isRefreshed()
	{
		return refreshed;
	}

	
	
    public JetRptDBField[] getDBFields(String[] names)
    {
    	// Returns null when names is null. Otherwise it returns, in the order of names, each child
    	// field found, with unmatched names skipped: for names {"a","b","c"} where only children a
    	// and c exist, the result is [a, c].
    	JetRptDBField[] rtn = null;
    	if (names!= null)
    	{
    		int sz = names.length;
    		Vector vs = getChildren();
    		Vector vRtn = new Vector();
    		Hashtable dbTables = new Hashtable();
			int iSz = vs.size();
			JetObject o;
			// Children are scanned from last to first. sz counts down on each match, so the scan
			// stops once as many matches as names have been found. If two reached children share a
			// name, the later put wins, which is the one nearer the front of the child list.
			while(--iSz >= 0 && sz > 0)
			{
				o = (JetObject)vs.elementAt(iSz);
				if (o instanceof JRObjectTemplate)
				{
					if (((JRObjectTemplate)o).getObjectType() == 258)
					{
						// Every name is searched; the first matching name wins.
						for(int i = names.length; --i >= 0;)
						{
							if (o.getInstName().equals(names[i]))
							{
								dbTables.put(names[i], o);
								sz--;
								break;
							}
						}
					}
				}
			}
			// This second pass restores the order of the names array, because the scan meets
			// fields in reverse child order.
			for(int i=0; i<names.length; i++)
			{
				o = (JetObject)dbTables.get(names[i]);
				if(o != null)
					vRtn.addElement(o);
			}
			rtn = new JetRptDBField[vRtn.size()];
			vRtn.copyInto(rtn);
    	}
    	return rtn;
    }

    /**
     * Gets the DB Fields not in a relative group.
     * @return a Vector of DB Field names.
     */
    public Vector getMessyDBFields()
    {
        Vector vs = getChildren();
        Vector vRtn = new Vector();

        for(int i=0; i<vs.size(); i++)
        {
            JetObject o = (JetObject)vs.elementAt(i);
            if ( (o instanceof JRObjectTemplate) &&
                    (((JRObjectTemplate)o).getObjectType() == 258) )
            {
                JetRptDBField dbField = (JetRptDBField) o;

                // A field counts only when it is neither summary nor formula and has no prev or
                // next link, so any field that belongs to a chain is left out.
                if( !dbField.beSummary() && !dbField.beFormula() &&
                        dbField.prev.getObject() == null &&
                        dbField.next.getObject() == null )
                {
                    vRtn.addElement( dbField.getInstName() );
                }
            }
        }

        return vRtn;
    }

    /**
     * Gets the DB Fields in a relative group.
     * @return a Vector of DB Field names.
     */
    public Vector getRelativeDBFields()
    {
        Vector vs = getChildren();
        Vector vRtn = new Vector();

        JetRptDBField dbField = null;

        for(int i=0; i<vs.size(); i++)
        {
            JetObject o = (JetObject)vs.elementAt(i);
            if ( (o instanceof JRObjectTemplate) &&
                    (((JRObjectTemplate)o).getObjectType() == 258) )
            {
                dbField = (JetRptDBField) o;

                // The first non-summary, non-formula field with a prev or next link becomes the
                // seed. dbField is reset to null after every type-258 child that fails, so it is
                // null after the loop when none matched.
                if( !dbField.beSummary() && !dbField.beFormula() &&
                    ( dbField.prev.getObject() != null ||
                      dbField.next.getObject() != null ) )
                {
                    //get one and break
                    break;
                }

                dbField = null;
            }
        } // end for(i)

        // With no linked field, the vector is returned empty. Otherwise the seed is walked back to
        // the chain head and then forward. A chain x-y-z seeded at y gives [x, y, z], and only the
        // seed's chain is returned.
        if(dbField == null) return vRtn;

        //find the start field
        while( dbField.prev.getObject() != null )
            dbField = (JetRptDBField) dbField.prev.getObject();

        do // while(dbField != null)
        {
            vRtn.addElement( dbField.getInstName() );
            dbField = (JetRptDBField) dbField.next.getObject();
        }
        while( dbField != null );

        return vRtn;
    }

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		// The map is created once, under a lock on the runtime class. It holds every superclass
		// entry and numbers this class's names from the superclass size upward: with a 10-entry
		// superclass map, DataSource gets 10 and BindingBackgroundColor gets 17.
		if (indecialMapCache == null)
		{
			synchronized (getClass())
			{
				if (indecialMapCache == null)
				{
					HashMap m = new HashMap();
					HashMap sm = super.getIndecialMap();
					m.putAll(sm);
					int index = sm.size();
					m.put("DataSource",new Integer(index++));
					m.put("TileDetailSection",new Integer(index++));
					m.put("CacheSection",new Integer(index++));
					m.put("currentBlockIndex",new Integer(index++));
					m.put("RemoveBlankRow",new Integer(index++));
					m.put("TileHorizontal",new Integer(index++));
					m.put("itemsPerBlock",new Integer(index++));
					m.put("BindingBackgroundColor",new Integer(index++));
					indecialMapCache = m;
				}
			}
		}
		return indecialMapCache;
	}

    private void initDataProperties()
    {
        dataSource = new JetRptDataSourceProperty(this, "DataSource");
        currentBlockIndex = new JetNumber(this, "currentBlockIndex", 0);
        itemsPerBlock = new JetNumber(this, "itemsPerBlock", -1);
        bindingBackgroundColor = new JetVector(this, "BindingBackgroundColor");
        removeBlankRow = new JetBoolean(this, "RemoveBlankRow",false);
        // The data source is marked transient, as are the three tile flags in initTileProperties.
        dataSource.setTransient(true);
    }

    private void initTileProperties()
	{
    	tileDetail = new JetBoolean(this,"TileDetailSection",false);
    	tileHorizontal = new JetBoolean(this,"TileHorizontal",true);
    	cache = new JetBoolean(this,"CacheSection",false);
        tileDetail.setCanChangeByOthers(false);
        tileDetail.setEditFlag(1);
        tileHorizontal.setCanChangeByOthers(false);
        tileHorizontal.setEditFlag(0);
        cache.setCanChangeByOthers(false);

        height.setUnitValue(convertSize(60));
		
		tileDetail.setTransient(true);
		tileHorizontal.setTransient(true);
		cache.setTransient(true);
	}		
	/**
	 * Because the cache is static, the first editable call builds the groups for every detail
	 * panel. When bEditable is false, null is returned and nothing is cached.
	 */
	private static HashVector propGrpsCache = null;
	public HashVector getPropGrpsDesc()
	{
		if (bEditable)
		{
			if (propGrpsCache != null)
				return propGrpsCache;

			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if (propGrpsCache == null)
				propGrpsCache = new HashVector();
			
			List gGen;

			gGen = (List) propGrpsCache.get("Others");
			gGen.add("TileDetailSection");
			gGen.add("TileHorizontal");
			gGen.add("CacheSection");
			// RemoveBlankRow is inserted right after ExportToXLS. If ExportToXLS is absent,
			// indexOf gives -1 and RemoveBlankRow goes to the front of Others.
			gGen.add(gGen.indexOf("ExportToXLS")+1, "RemoveBlankRow");
			gGen.add("currentBlockIndex");
			gGen.add("itemsPerBlock");

            // MergeToNextPanel is dropped from Others if present; remove does nothing otherwise.
            gGen.remove("MergeToNextPanel");
			return propGrpsCache;
        }
        return null;
    }
}
