/*
 * Evaluates per-level PLS settings over a group tree: grant, group and role values plus a cascade
 * flag, each keyed by group level index. With the security-data constructor, getGroupByValueList
 * collects the groups at the target level whose inherited value list holds the cas string
 * (grants), one of the caller's group names or one of the caller's role names. When the root
 * model's type is 4, ancestors' values sit on stacks during a depth-first walk; otherwise they sit
 * in maps keyed by ancestor group. With the one-argument constructor, apply walks down to the
 * deepest configured level, gathers each name's original record indexes and returns them as sorted
 * ranges in a PLSResultSet. A level's value reaches its descendants only when its cascade flag is
 * true, joined to theirs with '|'.
 */
package jet.dataengine.groupengine.group;

import com.mirevo.util.JRLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.pls.JGroupTreePLS;
import jet.dataengine.api.group.pls.PLSCascade;
import jet.dataengine.api.group.pls.PLSConfig;
import jet.dataengine.api.group.pls.PLSInfo;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine8.dbbuffer.DbBufferRecordRef;
import jet.dataengine8.dbbuffer.RecordFake;
import jet.security.AncestorPrinciple;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

public class PLSTool {

    private Group rootGroup = null;

	private PLSInfo[] plsInfos = null;
	/**
	 * Per-level lookups filled by init from the PLS infos, keyed by group level index; a level
	 * without a given setting has no entry, so get returns null and containsKey false.
	 */
	private IntKeyHashtable grants = new IntKeyHashtable();
	private IntKeyHashtable groupConfigs = new IntKeyHashtable();
	private IntKeyHashtable roleConfigs = new IntKeyHashtable();
	private IntKeyHashtable cascades = new IntKeyHashtable();

	/**
	 * Hold PLSValue entries for the ancestors on the current depth-first path, in rising level
	 * order; evaluateConfigByStack and collectConfigRecords both use them.
	 */
	private Stack grantStack = new Stack();
	private Stack groupStack = new Stack();
	private Stack roleStack = new Stack();

	/**
	 * Map each name token to a list of int arrays of original record indexes, one array per
	 * deepest-level group carrying that token; toSortedRanges turns each list into ranges.
	 */
	private HashMap grantResults = new HashMap();
	private HashMap groupResults = new HashMap();
	private HashMap roleResults = new HashMap();
	
	/**
	 * Highest group level index named by any PLS info; apply stops descending there and collects
	 * records at that level. Stays -1 when there are no infos.
	 */
	private int maxIndex = -1;

	private JRecord tempRecord = null;
	/**
	 * Delimiter used both to join inherited values and to split them into name tokens.
	 */
	private String separator = new String(new char[]{'|'});
	private String casString = null;
	private JDbBufferCursor cursor = null;
	private JRecord cursorRecord = null;
	
	private static final int DB_BUFFER = 1;
	
	// Used by getGroupByValueList
	private java.util.Vector roleNameList = null;
	private java.util.Vector groupNames = null;
	private java.util.Vector casList = null;
	/**
	 * Level index of the groups that getGroupByValueList returns.
	 */
	private int groupModelIndex = -1;
	private java.util.ArrayList resultGroups = null;
	/**
	 * Set once the group being checked has been added by one of the three checks, so later checks
	 * neither add it again nor test it; cleared after each group.
	 */
	private boolean nameMatched = false;
	/**
	 * Passed to the group model's isChildBranch to choose between subgroups and siblings in the
	 * map-based walk.
	 */
	private int groupValue = -1;
    /**
     * Stays true when no PLS info sits at any level from the root's level to the target level;
     * every target group is then returned without checks.
     */
    private boolean leafOnly = true;

    /**
     * Values recorded per group for grants, group names and roles in the map-based walk; a group's
     * brother, when present, is the key in its place.
     */
    private HashMap nameValues = null;
    private HashMap recordValues = null;
    private HashMap roleValues = null;

	
	/**
	 * Constructs the groups PLS manager with groups,pls information,security file,cas value.
	 * 
	 * @param jgroup		the JGroupTreePLS object
	 * @param groupValue 	the mirror group's group value
	 * @param groupModelIndex the group mode index which srouceGroupID at
	 * @param casString 	the client cas string value
	 * @param input  the whole content in securityFile
	 * @throws DSException 
	 */
	public PLSTool(JGroupTreePLS jgroup, int groupValue,int groupModelIndex,
			String casString,SecurityData input) throws DSException 
    {
		this.rootGroup = jgroup.getGroup();
		this.plsInfos = jgroup.getPLS();

        // Must be set before init, which reads it to decide leafOnly.
        this.groupModelIndex = groupModelIndex;

        init();
        
        // Supplies the caller's group and role name lists; grants are matched against the cas
        // string alone through casList.
        AncestorPrinciple ancestorPrinciple=
            new AncestorPrinciple(input,casString);
        this.groupNames = ancestorPrinciple.getGroupNameList();
        this.roleNameList=ancestorPrinciple.getRoleNameList();

        this.casString = casString;
        this.resultGroups = new java.util.ArrayList();
        this.casList = new java.util.Vector();
        this.casList.add(this.casString);

        this.groupValue = groupValue;
	}

	public PLSTool(JGroupTreePLS jgroup) throws DSException
    {
		this.rootGroup = jgroup.getGroup();
		this.plsInfos = jgroup.getPLS();

        this.tempRecord = ((LeafGroupModel)this.rootGroup.getGroupModel().
            getLeaf()).getTempRecordForOuter();

        init();
        
        // apply needs this buffer's record to translate group-local record indexes, so a missing
        // buffer raises error 4159.
        this.cursor = rootGroup.getDbBuffer();
        
        if(cursor == null) {
        	throw new DSException(4159);
        }
        
        cursorRecord = cursor.createRecord();
	}

	private void init()
	{
        int index = -1;
        PLSInfo plsIfo = null;
        IntVector vector = new IntVector();
        // For a type-4 root model, gather every level from the root's level down to the target
        // level so init can tell whether any PLS info lies on that path.
        if (this.rootGroup.getGroupModel().getType() == 4)
        {
            for (index = this.rootGroup.getGroupModel().getGroupIndex() ;
                index <= groupModelIndex; index++)
            {
                vector.addElement(index);
            }
        }

		for(int i=0; i<this.plsInfos.length; i++) {
			plsIfo = this.plsInfos[i];
			index = plsIfo.getGroupModelIdx();
			// maxIndex ends as the largest level index among all infos.
			if(index>this.maxIndex) {
				this.maxIndex = index;
			}
			if(plsIfo.getPLSGrant() != null) {
				this.grants.put(index, plsIfo.getPLSGrant());
			}

			if(plsIfo.getPLSGroup() != null) {
				this.groupConfigs.put(index, plsIfo.getPLSGroup());
			}

			if(plsIfo.getPLSRole() != null) {
				this.roleConfigs.put(index, plsIfo.getPLSRole());
			}

			// Left out when null (the table takes no null), so cascades.get returns null for
			// indexes with no cascade.
			if(plsIfo.getPLSCascade() != null) {
				this.cascades.put(index, plsIfo.getPLSCascade());
			}

            if (leafOnly && vector.contains(index))
            {
                leafOnly = false;
            }
        }
	}

    public java.util.ArrayList getGroupByValueList() throws DSException
    {
        // Blocks until the whole tree is built, since both walks read subgroups and records.
        rootGroup.waitWholeReady();

        if (this.rootGroup.getGroupModel().getType() == 4)
        {
            this.tempRecord = ((LeafGroupModel)this.rootGroup.getGroupModel().getLeaf()).
                getTempRecordForOuter();

            // No PLS setting lies on the path to the target level, so all target groups qualify.
            if (this.leafOnly)
            {
                addAllTargetGroups(this.rootGroup);
            }
            else
            {
                filterGroupsByStack(this.rootGroup);
            }
        }
        else
        {
            // New maps on each call so values from an earlier walk do not reach ancestor lookups.
            this.nameValues = new HashMap();
            this.recordValues = new HashMap();
            this.roleValues = new HashMap();

            filterGroupsByParentValues(this.rootGroup);
        }

        if (JRLog.isTrace(5))
        {
            for (int i = 0; i < this.resultGroups.size(); i++)
            {
                JRLog.trace(5, "PLSTool, get groupby value list:" +
                    ((Group)this.resultGroups.get(i)).getGroupValue());
            }
        }

        return this.resultGroups;
    }

    private void addAllTargetGroups(Group group)
    {
        // Recursion stops at the target level; deeper groups are never visited.
        if(group.getGroupModel().getGroupIndex() == this.groupModelIndex)
        {
            this.resultGroups.add(group);
        }
        else
        {
            Vector subs = group.getSubgroups();
            for(int i=0; i<subs.size(); i++)
            {
                addAllTargetGroups((Group)subs.get(i));
            }
        }
    }

    /**
     * Set when the target group being checked has an ancestor with a recorded value; cleared for
     * each target group, so every target group is judged on its own ancestors.
     */
    private boolean cascaded = false;
    private void filterGroupsByParentValues(Group group) throws DSException
    {
        int index = group.getGroupModel().getGroupIndex();

        PLSCascade cas = (PLSCascade)this.cascades.get(index);

        JRecord record = ((ParaLeafGroupModel)this.rootGroup.getGroupModel().
            getLeaf()).getTempRecordForOuter();

        boolean bcas = false;
        boolean fresh = false;
        // A formula-controlled cascade reads the group's first record and parses the named cell
        // with Boolean, so only a case-insensitive "true" cascades; fresh marks that the record
        // already holds this group's data, sparing a second peek in the checks below.
        if(cas != null) {
            if(cas.isControlByFML()) {
                group.peekFirstRecord(record);
                record.refresh(false);
                bcas = new Boolean(record.getCell(cas.getCasString().toUpperCase()).toString()).booleanValue();
                fresh = true;
            }
            else {
                bcas = cas.getCasBoolean();
            }
        }

        // execute grant PLS value
        if(this.grants.containsKey(index) || index == this.groupModelIndex) {
            fresh = evaluateConfigByParentValues(group, index, fresh, record, bcas, this.grants, this.nameValues, this.casList);
        }

        // execute group PLS value
        if(this.groupNames != null && (this.groupConfigs.containsKey(index)
            || index == this.groupModelIndex)) {
            fresh = evaluateConfigByParentValues(group, index, fresh, record, bcas, this.groupConfigs,
                this.recordValues, this.groupNames);
        }

        // execute role PLS value
        if(this.roleNameList != null && (this.roleConfigs.containsKey(index)
            || index == this.groupModelIndex)) {
            fresh = evaluateConfigByParentValues(group, index, fresh, record, bcas, this.roleConfigs,
                this.roleValues, this.roleNameList);
        }

         //add the group when the index is equeal the srouce group id index value
        if(index == this.groupModelIndex)
        {
            this.cascaded = false;
            if (!this.cascaded)
            {
                Group parent = group.getParent();
                
                while (parent != null)
                {
                    // The brother stands in for its group, matching the key under which
                    // evaluateConfigByParentValues stores values.
                    if (((GroupImpl)parent).getBrother() != null)
                    {
                        parent = ((GroupImpl)parent).getBrother();
                    }

                    if ((this.nameValues.containsKey(parent)) ||
                        (this.recordValues.containsKey(parent)) ||
                        (this.roleValues.containsKey(parent)))
                    {
                        this.cascaded = true;

                        break;
                    }

                    parent = (GroupImpl)parent.getParent();
                }
            }

            if (!this.cascaded && !this.nameMatched)
            {
                this.resultGroups.add(group);
            }
        }

        this.nameMatched = false;

        Vector children = null;
        int childNum = 0;
        // The model decides from the mirror group's value whether recursion descends into
        // subgroups or walks the sibling list, which may be null and then yields no recursion.
        if(((ParaGroupModel)group.getGroupModel()).isChildBranch(
            this.groupValue))
        {
            children = group.getSubgroups();
            childNum = children.size();
        }
        else
        {
            children = group.getSiblings();
            if(children == null)
            {
                childNum = 0;
            }
            else
            {
                childNum = children.size();
            }
        }

        for(int i=0; i<childNum; i++)
        {
            filterGroupsByParentValues((Group)children.get(i));
        }
    }

    /**
     * Builds the group's value for one setting type, prefixes the nearest recorded ancestor's
     * value when that ancestor cascades, then either matches it at the target level or records it
     * for descendants; the returned fresh flag lets the caller's later checks reuse the peeked
     * record.
     */
    private boolean evaluateConfigByParentValues(Group group, int index, boolean fresh, JRecord record,
                         boolean bcas, IntKeyHashtable configs, HashMap parentValues,
                             java.util.Vector namelist) throws DSException
    {
        String value = null;
        PLSConfig config = (PLSConfig)configs.get(index);

        if(config != null) {
            if(config.isControlByFML()) {
                if(!fresh) {
                    group.peekFirstRecord(record);
                    record.refresh(false);
                    fresh = true;
                }
                value = record.getCell(config.getValue().toUpperCase()).toString();
            }
            else {
                value = config.getValue();
            }
        }

        PLSValue plsValue = null;

        Group parent = group.getParent();

        // Only the nearest ancestor with a recorded value is used; its stored value already
        // carries the prefixes of its own cascading ancestors, so values build up level by level.
        while (parent != null)
        {
            if (((GroupImpl)parent).getBrother() != null)
            {
                parent = ((GroupImpl)parent).getBrother();
            }

            if (parentValues.containsKey(parent))
            {
                plsValue = (PLSValue)parentValues.get(parent);

                break;
            }

            parent = (GroupImpl)parent.getParent();
        }

        if (plsValue != null)
        {
            if (plsValue.isFlagged())
            {
                // Example: a cascading ancestor holding "sales|hr" and an own value "it" give
                // "sales|hr|it".
                value = plsValue.getValue() + '|' + value;
            }
        }

        // At the target level the value is split on '|' and the first token found in namelist adds
        // the group; nothing is stored in the map in that case.
        if ((index == this.groupModelIndex) && (!this.nameMatched) && (value != null))
        {
            StringTokenizer tokenizer = new StringTokenizer(value, this.separator);

            String token = null;
            while (tokenizer.hasMoreTokens())
            {
                token = tokenizer.nextToken();

                if (namelist.contains(token))
                {
                    this.resultGroups.add(group);
                    this.nameMatched = true;

                    break;
                }
            }

            return fresh;
        }

        // Reached below the target level, or at it after an earlier match or with a null value;
        // only groups with their own setting record a value, keyed by brother when present.
        if(config!=null) {
            if(((GroupImpl)group).getBrother() != null)
            {
                group = ((GroupImpl)group).getBrother();
            }
            parentValues.put(group, new PLSValue(value, bcas, index));
        }

        return fresh;
    }

	/**
	 * Same three checks as filterGroupsByParentValues, but inherited values come from the stacks,
	 * which works because groups are visited depth-first.
	 */
	private void filterGroupsByStack(Group group) throws DSException {
		int index=group.getGroupModel().getGroupIndex();
		PLSCascade cas=(PLSCascade)this.cascades.get(index);
		boolean bcas = false;
		boolean fresh=false;
		if(cas!=null)
        {
			if(cas.isControlByFML())
            {
				group.peekFirstRecord(this.tempRecord);
				this.tempRecord.refresh(false);
				bcas=new Boolean(this.tempRecord.getCell(cas.getCasString().toUpperCase()).toString()).booleanValue();
				fresh=true;
			}
			else
            {
				bcas=cas.getCasBoolean();
			}
		}

		// execute grant PLS value
		if(this.grants.containsKey(index) || index == this.groupModelIndex) {
			fresh = evaluateConfigByStack(group, index, fresh, bcas, this.grants, this.grantStack, this.casList);
		}

		// execute group PLS value
		if(this.groupNames!=null &&
				(this.groupConfigs.containsKey(index) || index == this.groupModelIndex)) {
			fresh = evaluateConfigByStack(group, index, fresh, bcas,this.groupConfigs, this.groupStack, this.groupNames);
		}

		// execute role PLS value
		if(this.roleNameList!=null && 
				(this.roleConfigs.containsKey(index) || index == this.groupModelIndex)) {
			fresh = evaluateConfigByStack(group, index, fresh, bcas, this.roleConfigs, this.roleStack, this.roleNameList);
		}

		this.nameMatched = false;

		// Descends only above the target level, so target groups are the deepest visited.
		if(index<this.groupModelIndex) {
			Vector vector=group.getSubgroups();
			for(int i=0; i<vector.size(); i++) {
				filterGroupsByStack((Group)vector.get(i));
			}
		}
	}

	private boolean evaluateConfigByStack(Group group, int index, boolean fresh, boolean bcas, IntKeyHashtable configs,
			Stack stack, java.util.Vector namelist) throws DSException {

		String value = null;
		PLSConfig config=(PLSConfig)configs.get(index);

		if(config != null) {
			if(config.isControlByFML()) {
				if(!fresh) {
					group.peekFirstRecord(this.tempRecord);
					this.tempRecord.refresh(false);
					fresh = true;
				}
				value = this.tempRecord.getCell(config.getValue().toUpperCase()).toString();
			}
			else {
				value = config.getValue();
			}
		}

		PLSValue plsValue = null;
		// Pops entries at the same or deeper levels left by earlier branches, so the top is the
		// nearest ancestor. If everything is popped, plsValue is null.
		while (!stack.isEmpty()) {
			plsValue = (PLSValue)stack.peek();
			if (plsValue==null) break;
			if(plsValue.getLevel()>=index) {
				stack.pop();
				plsValue = null;
			}
			else {
				break;
			}
		}

		if(plsValue != null) {
			if(plsValue.isFlagged()) {
				value = plsValue.getValue() + '|' + value;
			}
		}

		// Only levels above the target push, and only with their own setting; a level without one
		// leaves its ancestor's entry on top for its children.
		if(index<this.groupModelIndex) {
			if(config!=null) {
				stack.push(new PLSValue((value), bcas, index));
			}
		}
		else if(index == this.groupModelIndex) {
			if((!this.nameMatched) && (value != null)) {
				StringTokenizer tokenizer=new StringTokenizer(value, this.separator);
				String token = null;
				while(tokenizer.hasMoreTokens()) {
					token=tokenizer.nextToken();
					if(namelist.contains(token)) {
						this.resultGroups.add(group);
						this.nameMatched=true;
						break;
					}
				}
			}
		}

		return fresh;

	}

	/**
	 * Trimmed so it can equal the trimmed tokens in collectConfigRecords; the root itself is never
	 * evaluated, only its subgroups downward.
	 */
	public ResultSet apply(String casString) throws DSException {
		this.casString=casString;

		if(this.casString!=null) {
			this.casString=this.casString.trim();
		}

		rootGroup.waitWholeReady();
		Group childGroup=null;
		Vector children=rootGroup.getSubgroups();
		for(int i=0; i<children.size(); i++) {
			childGroup=(Group)children.elementAt(i);
			apply(childGroup);			
		}
		
		// Each result map becomes name to int array of ranges, as PLSResultSet takes them.
		HashMap grantRecords=toSortedRanges(this.grantResults);
		HashMap groupRecords=toSortedRanges(this.groupResults);
		HashMap roleRecords=toSortedRanges(this.roleResults);		

		return new PLSResultSet(grantRecords,groupRecords,roleRecords);
	}
	
	// Sorts the collected record indexes of each name; consecutive runs are stored as first, -1, last.
	private HashMap toSortedRanges(HashMap plsResults) {
		HashMap result = null;
		ArrayList indexList = null;
		IntVector vector = null;			
		Sort sort=null;
		
		result = new HashMap();		
		Iterator iter = plsResults.keySet().iterator();
		while(iter.hasNext()) {
		  // A new Sort for each name; the block walk below treats the keys as coming out in
		  // ascending order.
		  sort=new Sort(new boolean[]{true});
		  vector = new IntVector();					
		  String key = (String)iter.next();		  
		  indexList = (ArrayList)plsResults.get(key);
		  Iterator iterator = indexList.iterator();		  
		  while(iterator.hasNext()) {
		    int[] indexs = (int[])iterator.next();
		    for(int i=0; i<indexs.length; i++) {
				sort.insert(new Key(indexs[i]));
			}
		  }

		  // A name whose keys produce no sort root keeps an empty vector and maps to an empty
		  // array.
		  if(sort.getRoot()!=null) {
			  SortBlock block=sort.getFirst();
			  Key key_=null;
		      int indexValue=-1;
    		  int previous=-1;
		      boolean ranged=false;
			  while(block!=null) {
				  for(int i=0; i<block.size; i++) {
					  key_=block.keys[i];	
					  indexValue=key_.index;
					  // Trace for 3,4,5,8,10,11: 3 is added; 4 follows 3, so -1 opens a range; 5
					  // extends it; 8 breaks it, so 5 closes the range and 8 is added; 10 is added
					  // alone; 11 opens a range closed after the loop, giving 3,-1,5,8,10,-1,11.
					  if(previous==-1) {
						  previous=indexValue;
						  vector.addElement(previous);
					  }
					  else {
						  // A gap closes any open range with its last index, then adds the new
						  // index.
						  if(indexValue-previous!=1) {
							  if(ranged) {
								  vector.addElement(previous);
							  }
							  vector.addElement(indexValue);
							  ranged=false;
						  }
						  else if(!ranged) {
							  vector.addElement(-1);
							  ranged=true;
						  }
						  previous=indexValue;
					  }
				  }
				  block=block.next;
			  }
			  // A range still open at the end is closed with the last index.
			  if(vector.lastElement()==-1) {
				  vector.addElement(previous);
			  }
		  }
		  
		  int[] temp=new int[vector.size()];
		  vector.copyInto(temp);
		  result.put(key, temp);
		  if (JRLog.isTrace(5))	
		  {
		  	JRLog.trace(5, "After apply PLS and sort result: name =" + key + " record indexs=" + vector);
		  }
		}
		
		return result;
	}

	/**
	 * A group with no cascade entry is evaluated as not cascading; recursion goes on through every
	 * index below maxIndex.
	 */
	private void apply(Group group) throws DSException {
		int index=group.getGroupModel().getGroupIndex();
		PLSCascade cas=(PLSCascade)this.cascades.get(index);
		boolean fresh=false;
		boolean bcas=false;
		if(cas!=null) {
			if(cas.isControlByFML()) {
				// Formula cascades here read the first available record through
				// peekFirstAvailRecord.
				group.peekFirstAvailRecord(this.tempRecord);
				this.tempRecord.refresh(false);
				fresh = true;
				bcas=new Boolean(this.tempRecord.getCell(cas.getCasString().toUpperCase()).toString()).booleanValue();
			}
			else {
				bcas=cas.getCasBoolean();
			}
		}

		// execute grant PLS value
		if(this.grants.containsKey(index)) {				
			// With a cas string, only grant tokens equal to it are collected; group and role
			// tokens are all kept.
			boolean filterByCas = (this.casString!=null)?true:false;
			fresh = collectConfigRecords(group, index, fresh, bcas, this.grants, this.grantStack, this.grantResults, filterByCas);
		}

		// execute group PLS value
		if(this.groupConfigs.containsKey(index)) {
			fresh = collectConfigRecords(group, index, fresh, bcas, this.groupConfigs, this.groupStack, this.groupResults, false);
		}

		// execute role PLS value
		if(this.roleConfigs.containsKey(index)) {
			fresh = collectConfigRecords(group, index, fresh, bcas, this.roleConfigs, this.roleStack, this.roleResults, false);
		}

		// Descends while below the deepest configured level.
		if(index<this.maxIndex) {
			Vector vector=group.getSubgroups();
			for(int i=0; i<vector.size(); i++) {
				apply((Group)vector.get(i));
			}
		}
	}

	private boolean collectConfigRecords(Group group, int index, boolean fresh, boolean bcas, IntKeyHashtable configs,
			Stack stack, HashMap results, boolean filterByCas) throws DSException {
			
		String value = null;
		PLSConfig config=(PLSConfig)configs.get(index);

		// Callers invoke this only when configs has an entry for index, so config is present here.
		if(config.isControlByFML()) {
			if(!fresh) {
				group.peekFirstAvailRecord(this.tempRecord);
				this.tempRecord.refresh(false);
				fresh = true;
			}
			value = this.tempRecord.getCell(config.getValue().toUpperCase()).toString();
		}
		else {
			value = config.getValue();
		}

		PLSValue plsValue = null;
		// Same popping as in evaluateConfigByStack, leaving the nearest ancestor entry, or none,
		// on top.
		while (!stack.isEmpty()) {
			plsValue = (PLSValue)stack.peek();
			if (plsValue==null) break;
			if(plsValue.getLevel()>=index) {
				stack.pop();
				plsValue = null;
			}
			else {
				break;
			}
		}

		if(plsValue != null) {
			if(plsValue.isFlagged()) {
				value = plsValue.getValue() + '|' + value;					
			}
		}

		// Below the deepest level the value is pushed for descendants; at it, the group's records
		// are converted once and that same array is appended to the list of every token in the
		// value.
		if(index<this.maxIndex) {
			stack.push(new PLSValue(value, bcas, index));
		}
		else {								
			int[] indexs=this.toOriginalRecordIndexes(group.allRecords());
			StringTokenizer tokenizer=new StringTokenizer(value, this.separator);				
			String token=null;
			ArrayList indexList=null;
			while(tokenizer.hasMoreTokens()) {
				token=tokenizer.nextToken();
				if(token!=null) {
					token=token.trim();
				}
				// Compares with the cas string that apply trimmed.
				if(filterByCas && !this.casString.equals(token)) {
					continue;					
				}
				if(results.containsKey(token)) {
					indexList=(ArrayList)results.get(token);					
				}
				else {
					indexList=new ArrayList();
					results.put(token, indexList);					
				}
				indexList.add(indexs);				
			}		
		}
		
		return fresh;
	}
	
	//get the true index of the record on the orginal database carriage.
	private int[] toOriginalRecordIndexes(int[] indexs) throws DSException {
		// Each group-local index is translated through the buffer record; a fake record maps every
		// index to 1, and any other record type raises error 4160 with its class name.
		int[] ret=new int[indexs.length];		
		
		for(int i=0; i<indexs.length; i++) {
			if(this.cursorRecord instanceof DbBufferRecordRef) {
	      		ret[i]=((DbBufferRecordRef)this.cursorRecord).getOriginalRecordIndex(indexs[i]);
		    }    	    
		    else if(this.cursorRecord instanceof RecordFake) {
		    	ret[i]=1;
		    }
			else  {
	      		throw new DSException(4160,
									 new String[]{cursorRecord.getClass().getName()});			
			}
		}
		
		return ret;
	}

}
