/*
 * Maps a data container instance name to its cube view, its cursor, a status and an in-use flag
 * for CursorManager. A name is stored once: put ignores a name that is already present. Lookups of
 * an absent name return null, STATUS_NOTEXIST or false instead of throwing, and setInUse on an
 * absent name does nothing.
 */
package jet.rptservice.engine.accessor.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;

public class CubeWorkingTable 
{
	/**
	 * The status starts as STATUS_EXIST, and resetStatus, the only other writer, sets the same
	 * value. inUse starts false.
	 */
	private class Value
	{
		private CubeView view;
		private CubeCursor cursor;
		private int status;
		boolean inUse;
		
		Value(CubeView view, CubeCursor cursor)
		{
			this.view = view;
			this.cursor = cursor;
			this.status = CursorManager.STATUS_EXIST;
			inUse = false;
		}
	}
	private Value find(String dcInsName)
	{
		return (Value)table.get(dcInsName);
	}
	
	private HashMap table = new HashMap();
	CubeWorkingTable(){}
	
	/**
	 * To replace an entry, the caller must remove it first, as CursorManager.closeCursor does.
	 */
	void put(String dcInsName, CubeView view, CubeCursor cursor)
	{
		if (!table.containsKey(dcInsName)) 
			table.put(dcInsName, new Value(view, cursor));
	}
	
	CubeCursor getCursor(String dcInsName)
	{
		Value value = find(dcInsName);
		if (value != null) return value.cursor;
		else return null;
	}

	
	void remove(String dcInsName)
	{
		table.remove(dcInsName);
	}

	/**
	 * Sets every entry's status back to STATUS_EXIST. The cursors and in-use flags are left as
	 * they are.
	 */
	void resetStatus()
	{
		Iterator iter = table.keySet().iterator();
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			Value value = find(key);
			value.status = CursorManager.STATUS_EXIST;
		}
	}
	
	/**
	 * Returns a separate list, so callers can remove entries from the table while they walk the
	 * names, as closeAllCursors does.
	 */
	List keys()
	{
		Set keySet = table.keySet();
		List list = new ArrayList(); 
		
		{
			Iterator iter = keySet.iterator();
			while (iter.hasNext())
			{
				list.add(iter.next());
			}
		}
		return list;
	}


	/**
	 * The STATUS_NOTEXIST result is what makes CubeCursorAccessor build and register a new cursor.
	 */
	int getStatus(String dcInsName)
	{
		Value value = find(dcInsName);
		if (value == null) return CursorManager.STATUS_NOTEXIST;		
		else                    
		{
			return value.status;
		}
	}
	
	boolean contains(String dcInsName)
	{
		return table.containsKey(dcInsName);
	}

	boolean isInUse(String dcInsName)
	{
		Value value = find(dcInsName);
		if (value != null) return value.inUse ;		
		else                    
		{
			return false;
		}
	}

	void setInUse(String dcInsName, boolean inuse)
	{
		Value value = find(dcInsName);
		if (value != null) value.inUse = inuse;		
		
	}


	void clear() { table.clear();} 
	
	
}
