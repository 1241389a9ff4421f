/*
 * Reorders a group tree by per-group sort settings: groups are ordered by their first sort type,
 * and the records inside leaf groups by one or more columns. doSort walks the tree once to gather
 * the groups whose model index has a SortInfo, sorts what it gathered, then drops that per-call
 * state, so only the sort-memory setting stays on the instance. Record sorting either sorts
 * SortObject arrays in memory or streams small key-plus-position records through MergerSort. Both
 * paths end by replacing the leaf's record index list.
 */
package jet.dataengine.api;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.LeafGroup;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.MidGroup;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.externalsort.MergerSort;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.dataengine8.dbbuffer.RecordTool;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

public class SortProcessor
{
    public static final int GROUP_LEVL = 0;
    public static final int DETAIL_LEVL = 1;
    private IntKeyHashtable elementSortInfos, appendSortInfos;
    private ArrayList elementGroups = null, appendGroups= null;
    private static DSLog logger = DSLog.getDSLog(SortProcessor.class.getName());
    
    //if sortMemory == -1, only the in-memory sort is used.
    private int sortMemory = -1;
    
    public SortProcessor() 
    {
    }

    /**
     * sortInfos[0] maps group index to SortInfo for ordering groups and sortInfos[1] for ordering
     * records inside leaves; both entries must be non-null. sortMem is the memory budget used by
     * sortAppendGroups, with -1 meaning in-memory only.
     */
    public void doSort(IntKeyHashtable[] sortInfos, Group group, int sortMem)
    {
    	this.sortMemory = sortMem;
    	elementSortInfos = sortInfos[0];
        appendSortInfos = sortInfos[1];
        // A list exists only when its map has entries, so later steps treat null as nothing of
        // that kind to sort.
        if(elementSortInfos.size()> 0)
            elementGroups = new ArrayList();
        if(appendSortInfos.size() > 0)
            appendGroups = new ArrayList();

        // collectGroups resets every visited group, so the tree is walked only when at least one
        // sort was requested.
        if(elementGroups != null || appendGroups != null)
        {
            //when there is a sort behaviour, set the dirty flag
            group.getGroupModel().setDataChanged(true);
            collectGroups(group);
        }
            
        if(elementGroups != null)
            sortElementGroups();
        if(appendGroups != null)
            sortAppendGroups();

        // Clearing the per-call lists and maps keeps the next doSort from seeing groups collected
        // by this one.
        clear();
    }  
    
    
    
    public void resetWholeGroup(Group group)
    {
    	this.resetGroupTree(group);
    }
    
    /**
     * Resets each group's records or subgroups depending on its type, then recurses into both
     * subgroups and siblings, so every group reachable from the start is reset.
     */
    private void resetGroupTree(Group group)
    {
    	 if (group.getGroupType() == 1)
             ((LeafGroup) group).resetRecords();
         else
             ((MidGroup) group).resetSubgroups();
         Vector subs = group.getSubgroups();
         int count = subs != null? subs.size():0;
         for(int i =0; i < count; i++)
         {
        	 Group sg = (Group) subs.elementAt(i);
        	 resetGroupTree(sg);
         }
        
         subs = group.getSiblings();
         count = subs != null? subs.size():0;
         for(int i =0; i < count; i++)
         {
        	 Group sg = (Group) subs.elementAt(i);
        	 resetGroupTree(sg);
         }
    }

    private void clear()
    {
        elementGroups = null;
        elementSortInfos = null;
        appendGroups = null;
        appendSortInfos = null;
    }

    /**
     * Does the same reset walk as resetGroupTree, but also records each available group whose
     * group index has a sort setting. Only groups reported as available are collected, though all
     * of them are reset.
     */
    private void collectGroups(Group group)
    {
        if (group.getGroupType() == 1)
            ((LeafGroup) group).resetRecords();
        else
            ((MidGroup) group).resetSubgroups();
        if (group.isAvail())
        {
            int idx = group.getGroupModel().getGroupIndex();
            // Element groups are checked for duplicates before adding. Append groups are not, so a
            // leaf reached twice would have its records sorted twice.
            if (elementGroups != null &&
                elementSortInfos.containsKey(idx) &&
                !elementGroups.contains(group))
                elementGroups.add(group);
            if (appendGroups != null &&
                appendSortInfos.containsKey(idx))
                appendGroups.add(group);
        }
		Vector subgroups = group.getSubgroups();
		int size = subgroups != null? subgroups.size():0;
        for(int i = 0; i <size; i++)
            collectGroups((Group)subgroups.elementAt(i));
        
         subgroups = group.getSiblings();
         size = subgroups != null? subgroups.size():0;
        for(int i = 0; i <size; i++)
            collectGroups((Group)subgroups.elementAt(i));
    }

    private void sortElementGroups()
    {
        // Group ordering uses only the first entry of the sort types; any further sort columns in
        // the SortInfo are ignored here.
        for (int i = 0; i < elementGroups.size(); i++)
        {
            GroupImpl group = (GroupImpl) elementGroups.get(i);
            SortInfo sortInfo = (SortInfo) elementSortInfos.get(group.
                getGroupModel().getGroupIndex());
            int[] sortTypes = sortInfo.getSortType();
            group.sortGroup(true, sortTypes[0]);
        }
    }

    private void sortAppendGroups()
    {
    	long fromb = 0, spenta = 0;
    	
        for (int i = 0; i < appendGroups.size(); i++)
        {
            LeafGroup group = (LeafGroup) appendGroups.get(i);

            IntVector records = group.getRecordIndexs();
            int recordSize = records.size();
            SortInfo sortInfo = (SortInfo) appendSortInfos.get(group.
                getGroupModel().getGroupIndex());
            
            // The leaf's model is told the sort columns and types before any records are read.
            group.getGroupModel().
                createSortGroupInLeaf(sortInfo.getSortColDesc(), 
                                      sortInfo.getSortType());
           
            JRecord record = null;
			// Model type 5 is a ParaLeafGroupModel and the rest are LeafGroupModels. Both supply a
			// reusable record that is repositioned for each row rather than allocated per row.
			if (group.getGroupModel().getType() != 5)
                record = ( (LeafGroupModel) (group.getGroupModel())).
                    getTempRecordForOuter();
            else
                record = ( (ParaLeafGroupModel) (group.getGroupModel())).
                    getTempRecordForOuter();

			SortObject[] sortObjects;
			
			/* Here we will judge which sort method we will used
			 * if sortMemory equals -1, we will use the in-memory one
			 * if sortMemory does not equal -1, we will still judge which 
			 * sort method we will use: when the records fit in the sort memory,
			 * the in-memory sort is used, otherwise the external 
			 * sort method.
			 */
			if(sortMemory == -1)
			{
				// fromb and spenta sum the sorting time across all leaves for the final trace
				// line.
				fromb = System.currentTimeMillis();
				sortObjects = buildSortObjects(group,record,sortInfo);
                // append records
                appendRecord(group,sortObjects);
                spenta += System.currentTimeMillis() - fromb;
			}
			else
			{
				fromb = System.currentTimeMillis();
				DbColDesc[] ddcs = sortInfo.getSortColDesc();
				DbColDesc[] mappinDcs = new DbColDesc[ddcs.length + 1];
				int[] sortType = sortInfo.getSortType();
				int[] encSortType = new int[sortType.length];
				// Sort type 0 becomes 1 and any other value becomes -1, the same encoding
				// buildSortObjects uses, so both paths order records alike.
				for (int j = 0; j < encSortType.length; j++)
				{
					if (sortType[j] == 0)
					{
						encSortType[j] = 1;
					}
					else
					{
						encSortType[j] = -1;
					}
					mappinDcs[j] = (DbColDesc) ddcs[j].clone();
					if (JRLog.isTrace(5))
					{
						JRLog.trace(5,"Sort Type " + j + " is:" + encSortType[j]);
						JRLog.trace(5,"DbColDesc " + j + " is:" + mappinDcs[j].toString());
					}
				}
				// An extra trailing column is added after the sort columns. sortRecords writes
				// each record's position into it as a DbInteger and updateRecordIndexs reads it
				// back after sorting.
				mappinDcs[sortType.length] = new DbColDesc(null, 4, 255, 0, 2);
				
				if (JRLog.isTrace(5))
				{
					JRLog.trace(5,"DbColDesc of record position " 
						+ (sortType.length) 
								+ " is:" 
								+ mappinDcs[sortType.length].toString());
				}
		
				RecordModelInfo index = new RecordModelInfo(mappinDcs);
				
				int recordLen = RecordTool.getRecordLen(index.getColDescs());
				
				// Budgets under 4 are raised to 4. Example: memSize 4 and recordLen 100 give
				// 4*1024*1024/100 = 41943 records. A leaf with 10000 records is sorted in memory,
				// while one with 50000 goes through MergerSort.
				int memSize = this.sortMemory < 4?4:this.sortMemory;   		
				if(memSize*1024*1024/recordLen > recordSize)
				{
					sortObjects = buildSortObjects(group,record,sortInfo);
	                // append records
	                appendRecord(group,sortObjects);
	                spenta += System.currentTimeMillis() - fromb;
				}
				else
				{
					MergerSort sort = new MergerSort(index,memSize,encSortType);
					try 
					{
						JDbBufferCursor mappingRecordBuffer = sortRecords(sort,group,record,index);
						updateRecordIndexs(group,mappingRecordBuffer);
						sort.close();
					}
					catch (DSException e)
					{
						logger.error(4152,e);
					}
					spenta += System.currentTimeMillis() - fromb;
					if (JRLog.isTrace(5))
					{
						JRLog.trace(5,"MemorySize for sort tool:"+ memSize);
					}
				}
			}

            if (JRLog.isTrace(5))
            {
                JRLog.trace(5,"Sort record counts are:"
                            + recordSize + " for leaf group(GroupValue):" +
                            group.getGroupValue());
            }
        }
        if (JRLog.isTrace(5))
        {
            JRLog.trace(5,"Sort detail action elapses:"
                        +  spenta);
        }
    }
    /**
     * Copies the sorted positions into a new list, which replaces the leaf's record order.
     */
    private void appendRecord(LeafGroup group, SortObject[] sortObjects)
    {
        IntVector records = new IntVector();
        for(int i =0; i < sortObjects.length; i++)
        	records.addElement(sortObjects[i].getPos());
        group.setRecordIndexs(records);
    }
    
    private JDbBufferCursor sortRecords(MergerSort sort,
    									LeafGroup group, 
    									JRecord record,
    									RecordModelInfo index) throws DSException 
    {
		IntVector records = group.getRecordIndexs();
		int recordSize = records.size();
		
		DbColDesc[] colDescs = index.getColDescs();

		int pos = 0;
		// set the input records
		int[] indexs = new int[colDescs.length - 1];
		for (int i =0; i<indexs.length; i++) 
		{
			// The last column is the position column added by sortAppendGroups and has no
			// counterpart in the source record, so it is excluded from the name lookup.
			indexs[i] = record.indexOfCell(colDescs[i].getColName());
		}
		RecordImpl mappingRecord = null;
		for (int i = 0; i < recordSize; i++) 
		{
			pos = records.elementAt(i);
			record.setPosition(pos);
			record.refresh(true);
			mappingRecord = new RecordImpl(index);
			for (int j = 0; j<(colDescs.length-1); j++) 
			{
				mappingRecord.getCell(j).set((DbValue)record.
											 getCell(indexs[j]).
											 clone());
			}
			((DbInteger)mappingRecord.getCell(colDescs.length-1)).set(record.getPosition());
			sort.appendRecord(mappingRecord);
		}
		return sort.finish();
	}
    
    private void updateRecordIndexs(LeafGroup group, JDbBufferCursor mappingRecordBuffer) throws DSException
    {
		// One record is reused for the whole cursor. Each step repositions it and takes the stored
		// source position from the last column, giving the leaf's new record order.
		JRecord mappingRecord = mappingRecordBuffer.createRecord();
		int index = mappingRecord.columnCount() - 1;
		IntVector records = new IntVector();
		int pos = 0;
		while (mappingRecordBuffer.next()) 
		{
			pos = mappingRecordBuffer.getPosition();
			mappingRecord.setPosition(pos);
			mappingRecord.refresh(true);
			records.addElement(((DbInteger)mappingRecord.getCell(index)).get());
		}
		group.setRecordIndexs(records);
    }
    
    private SortObject[] buildSortObjects(LeafGroup group, JRecord record, SortInfo info) 
    {
        DbColDesc[] cd = info.getSortColDesc ();
        IntVector records = group.getRecordIndexs();
        int count = records.size();
        int pos = 0;
        SortObject[] sortObjects = new SortObject[count];
        int[] sortTypes = info.getSortType();
        
        int size = sortTypes.length;
		int[] encSortType = new int[size];
		int[] indexs = new int[size];
        for (int j = 0; j < sortTypes.length; j++ ) 
        {
            if (sortTypes[j] == 0)
				encSortType[j] = 1;
			else
				encSortType[j] = -1;
            // Column indexes are looked up once by name so that the per-row loop reads cells by
            // index.
            indexs[j] = record.getCell(cd[j].getColName()).getColDesc().getColIndex();
        }
        for(int i=0;i<count;i++)
        {
            pos = records.elementAt(i);
            record.setPosition(pos);
            record.refresh(true);
            DbValue[] values = new DbValue[size];
            for(int j=0;j<values.length;j++)
            {
                // Values are cloned because the shared record is repositioned on each row, which
                // would otherwise change values that earlier SortObjects still hold.
                values[j]=(DbValue)record.getCell(indexs[j]).clone();
            }
            sortObjects[i]=new SortObject(values,encSortType,record.getPosition());
		}
		// The order comes from SortObject's comparison using the encoded types. Arrays.sort on
		// objects is stable, so records with equal keys keep their prior relative order.
		Arrays.sort(sortObjects);
        return sortObjects;
    }
}
