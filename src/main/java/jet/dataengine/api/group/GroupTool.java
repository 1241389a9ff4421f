package jet.dataengine.api.group;

import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.util.JRLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroup;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine.util.DSLog;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.util.IntVector;

/**
 * This class contains useful tool methods to operate group.
 * 
 */
public class GroupTool
{
	private static DSLog log = DSLog.getDSLog(GroupTool.class.getName());

	/**
	 * <p>
	 * Find a group which has group values specified by the second parameter. If
	 * the group is not existed in current group tree by filter function, null
	 * will return.
	 * </p>
	 * 
	 * <p>
	 * &nbsp; NOTE: This method only finds group in current group tree filtered
	 * by filter function. For some reason, some group which is not satisfied
	 * with filter function will not show in the group tree. It will cause null
	 * return.
	 * </p>
	 * 
	 * @param branchIdx The indices of branches which have group values
	 * @param groupValues The values of group
	 * @param root The group begin to find
	 * @return The group found
	 * @throws jet.dataengine.api.DSException
	 */
	public static Group findGroupByGroupValues(int[] branchIdx, DbValue[] groupValues, Group root)
			throws DSException
	{
		// Both arrays pair up by position, so groupValues needs at least branchIdx.length entries;
		// only branchIdx bounds the walk below.
		assert branchIdx != null : " The firt parameter branchIdx is null!";
		assert groupValues != null : " The second parameter groupValues is null!";
		assert root != null : " The third parameter root is null!";

		// An empty branchIdx or groupValues is rejected with error 4132, which carries both
		// lengths.
		if ((branchIdx != null && branchIdx.length <= 0) || (groupValues != null && groupValues.length <= 0))
			throw new DSException(4132, new Object[] { new Integer(branchIdx.length),
					new Integer(groupValues.length) });

		Group curGroup = null;
		Integer tmp = new Integer(branchIdx[0]);
		// A root whose model type is 4 (the type cast to LeafGroupModel elsewhere in this class)
		// is used as the start without checking its branch index.
		if (root.getGroupModel().getType() == 4)
		{
			curGroup = root;
		}
		else if (root.getBranchIdxes().contains(tmp) || root.getBranchIdx() == branchIdx[0])
		{
			curGroup = root;
		}
		else
		{
			// When the root is not on the first branch, the start is the first sibling whose
			// branch index, or branch index set, holds branchIdx[0].
			Vector vsiblings = root.getSiblings();
			int size = (vsiblings != null) ? vsiblings.size() : 0;
			for (int v = 0; v < size; v++)
			{
				Group gTmp = (Group) vsiblings.elementAt(v);

				if (gTmp.getBranchIdx() == branchIdx[0]
						|| (gTmp.getBranchIdxes() != null && gTmp.getBranchIdxes().contains(tmp)))
				{
					curGroup = gTmp;
					break;
				}
			}
		}
		if (curGroup == null)
			throw new DSException(4130, new Object[] { tmp });

		Group returnGroup = null;
		// Descends one level per entry, looking for branchIdx[i] with groupValues[i] under the
		// previous match; the first miss ends the walk and null is returned, so a group is
		// returned only when every level matched.
		for (int i = 0; i < branchIdx.length; i++)
		{
			returnGroup = findSubgroupByValue(curGroup, branchIdx[i], groupValues[i], i);
			if (returnGroup == null)
				break;
			log.debug("findGroupByGroupValues: index is =" + i + " ; group by=" + returnGroup.getGroupByName()
					+ "; finded group value=" + returnGroup.getGroupValue());
			curGroup = returnGroup;
		}
		return returnGroup;
	}

	private static Group findSubgroupByValue(Group parent, int branchIdx, DbValue value, int index)
			throws DSException
	{
		Group foundGroup = null;
		Vector subgroups = parent.getAvailSubgroups();
		// The trailing break makes this loop run at most once; it acts as a guarded if.
		while (subgroups != null && subgroups.size() > 0)
		{
			for (int i = 0; i < subgroups.size(); i++)
			{
				Group tmpg = (Group) subgroups.elementAt(i);
				if (tmpg.getBranchIdx() == branchIdx && tmpg.getGroupValue().compareTo(value) == 0)
				{
					foundGroup = tmpg;
					break;
				}
				else
				{
					// A non-matching subgroup's available siblings are searched before the next
					// subgroup is tried; the first match wins.
					Vector siblings = tmpg.getAvailSiblings();
					int size = (siblings != null) ? siblings.size() : 0;
					for (int sib = 0; sib < size; sib++)
					{
						Group sibgroup = (Group) siblings.elementAt(sib);
						if (sibgroup.getBranchIdx() == branchIdx && sibgroup.getGroupValue().compareTo(value) == 0)
						{
							foundGroup = sibgroup;
							break;
						}
					}
					if (foundGroup != null)
					{
						break;
					}
				}
			}
			break;
		}
		// A miss is only traced at level 6; the caller turns it into a null result.
		if (foundGroup == null)
		{
			if (JRLog.isTrace(6))
			{
				JRLog
						.trace(6, new CallTrace(
								"Two reasons: 1. Invalid branch index : " + new Integer(branchIdx) + "  or group value:"
										+ value + "  in index " + new Integer(index)
										+ "  2. There is no such group node in current group tree by filter function."));
			}

		}

		return foundGroup;
	}

	/**
	 * Retrieves the original value list of one field or column name from the
	 * cells in the leafs of every branch corresponding to the elements of the
	 * first group argument, optionally ignoring the nulls.
	 * 
	 * @param root The root of the group hierarchy object which is consist of
	 *            many branches
	 * @param cellName The field or column name
	 * @param includeNull includes null values or not
	 * @return JDbBufferData
	 * @throws jet.dataengine.api.DSException
	 */
	public static JDbBufferData getOriginalValueList(Group root, String cellName, boolean includeNull) throws DSException
	{
		return getOriginalValueList(new Group[] { root }, new GroupModel[] { root.getGroupModel().getLeaf() }, cellName,
				includeNull);
	}

	/**
	 * First argument is corresponding to the second one, i.e. element-to-element
	 * <br><br> Retrieves the original value list of one field or column name for
	 * the given group array from the cells in the leafs of every branch of the
	 * first group argument. All the values of the array model are of the types
	 * of GROUPTYPE_LEAF or GROUPTYPE_PARA_LEAF,
	 *
	 * @param roots The group hierarchyobject array
	 * @param gms The groupmodel array related to the first parameters i.e. the
	 *            elements of groups array
	 * @param mappingName The field or column name
	 * @param includeNull includes null values or not
	 * @return JDbBufferData
	 * @throws jet.dataengine.api.DSException
	 */
	public static JDbBufferData getOriginalValueList(Group roots[], GroupModel[] gms, String mappingName,
			boolean includeNull) throws DSException
	{
		assert roots != null : "The first parameter roots is null ! ";
		assert gms != null : "The second parameter gms is null";
		// Each root is read with the model at the same index, and roots must be non-empty because
		// the column description comes from the record of the last model.
		assert roots.length == gms.length : " The length of first parameter roots and second parameter gms are not same!";
		assert mappingName != null : "The third parameter mappingName is null!";

		// One ascending key column; duplicates are kept by the sort and removed after it.
		Sort sort = new Sort(new boolean[] { true });
		JRecord record = null;
		for (int c = 0; c < roots.length; c++)
		{
			GroupImpl groupRoot = (GroupImpl) roots[c];
			// Error 4129 is raised for a root that is not yet broken into groups.
			if (!groupRoot.isBreak())
				throw new DSException(4129, new Integer[] { new Integer(1) });

			GroupModel gm = gms[c];
			int[] recordIndex;
			if (gm.getType() == 4)
			{
				record = ((LeafGroupModel) gm).getTempRecordForOuter();
				// allOriRecords takes every record, including those outside the filter.
				recordIndex = groupRoot.allOriRecords();
			}
			else
			{
				IntVector vAllRecords = new IntVector();
				// Walks the whole tree regardless of availability, keeping leaves of this model's
				// group index.
				vAllRecords = collectLeafRecords(groupRoot, gm.getGroupIndex(), vAllRecords);
				record = ((ParaLeafGroupModel) gm).getTempRecordForOuter();
				vAllRecords.trimToSize();
				recordIndex = vAllRecords.getAllElements();
			}

			for (int i = 0; i < recordIndex.length; i++)
			{
				record.setPosition(recordIndex[i]);
				record.refresh();
				// The shared temp record is repositioned for every index, so the value is cloned
				// before being kept as a sort key.
				DbValue value = (DbValue) record.getCell(mappingName).clone();
				if (includeNull || !value.isNull())
				{
					sort.insert(new Key(new DbValue[] { value }));
				}
			}

		}

		// Construct the DbBufferData.
		DbColDesc col = (DbColDesc) record.getCell(mappingName).getColDesc().clone();
		RecordModelInfo rmi = new RecordModelInfo(new DbColDesc[] { col });
		DbBufferDataImpl bd = new DbBufferDataImpl(rmi, 0L, 0L);
		JRecord temp = bd.createCursor().createRecord();

		DbValue tmpDbValue = null;
		DbValue value = null;
		boolean duplicate = false;
		// Blocks come out in ascending order, so equal values are adjacent and comparing with the
		// last written value is enough; for example 3,1,3,2 is written as 1,2,3. The first value
		// is always written.
		if (sort.getRoot() != null)
		{
			SortBlock block = sort.getFirstBlock();
			while (block != null)
			{
				for (int i = 0; i < block.size; i++)
				{
					Key key = block.keys[i];
					value = key.values[0];
					if (tmpDbValue != null)
					{
						duplicate = (value.compareTo(tmpDbValue) == 0);
					}
					if (!duplicate)
					{
						temp.getCell(mappingName).set(value);
						bd.addRecord(temp);
						tmpDbValue = value;
					}
					// Drops the key's reference once the value has been handled.
					key.values = null;
				}
				block = block.next;
			}
		}
		bd.finish();
		return bd;
	}

	/**
	 * Retrieves the value list of one field or column name from the cells in
	 * the leafs of every branch corresponding to the elements of the first
	 * group argument, optionally ignoring the nulls. <br><br> The difference
	 * between getOriginalValueList and getValueList is that getValueList gets
	 * value from available leaf group which has satisfied with the filter
	 * conditions. getOriginalValueList gets the original leaf group which has
	 * not filtered by any filter conditions.
	 * 
	 * @param root The root of the group hierarchy object which is consist of
	 *            many branches
	 * @param cellName The field or column name
	 * @param includeNull includes null values or not
	 * @return JDbBufferData
	 * @throws jet.dataengine.api.DSException
	 */
	public static JDbBufferData getValueList(Group root, String cellName, boolean includeNull) throws DSException
	{
		return getValueList(new Group[] { root }, new GroupModel[] { root.getGroupModel().getLeaf() }, cellName,
				includeNull);
	}

	/**
	 * <br><br> Retrieves the value list of one field or column name for the
	 * given group array from the cells in the leafs of every branch of the
	 * first group argument. All the values of the array model are of the types
	 * of GROUPTYPE_LEAF or GROUPTYPE_PARA_LEAF,
	 * 
	 * @param roots The group hierarchyobject array
	 * @param gms The groupmodel array related to the first parameters i.e. the
	 *            elements of groups array
	 * @param mappingName The field or column name
	 * @param includeNull The values of list include null or not
	 * @return JDbBufferData
	 * @throws jet.dataengine.api.DSException
	 */
	public static JDbBufferData getValueList(Group roots[], GroupModel[] gms, String mappingName, boolean includeNull)
			throws DSException
	{
		assert roots != null : "The first parameter roots is null ! ";
		assert gms != null : "The second parameter gms is null";
		assert roots.length == gms.length : " The length of first parameter roots and second parameter gms are not same!";
		assert mappingName != null : "The third parameter mappingName is null!";

		Sort sort = new Sort(new boolean[] { true });
		JRecord record = null;
		for (int c = 0; c < roots.length; c++)
		{
			GroupImpl groupRoot = (GroupImpl) roots[c];
			if (!groupRoot.isBreak())
				throw new DSException(4129, new Integer[] { new Integer(1) });

			GroupModel gm = gms[c];
			int[] recordIndex;
			if (gm.getType() == 4)
			{
				record = ((LeafGroupModel) gm).getTempRecordForOuter();
				// Unlike getOriginalValueList, allRecords and collectAvailLeafRecords read only
				// the records that passed the filter; the sorting and duplicate removal are the
				// same.
				recordIndex = groupRoot.allRecords();
			}
			else
			{
				IntVector vAllRecords = new IntVector();
				vAllRecords = collectAvailLeafRecords(groupRoot, gm.getGroupIndex(), vAllRecords);
				record = ((ParaLeafGroupModel) gm).getTempRecordForOuter();
				vAllRecords.trimToSize();
				recordIndex = vAllRecords.getAllElements();
			}

			for (int i = 0; i < recordIndex.length; i++)
			{
				record.setPosition(recordIndex[i]);
				record.refresh();
				DbValue value = (DbValue) record.getCell(mappingName).clone();
				if (includeNull || !value.isNull())
				{
					sort.insert(new Key(new DbValue[] { value }));
				}
			}

		}

		// Construct the DbBufferData.
		DbColDesc col = (DbColDesc) record.getCell(mappingName).getColDesc().clone();
		RecordModelInfo rmi = new RecordModelInfo(new DbColDesc[] { col });
		DbBufferDataImpl bd = new DbBufferDataImpl(rmi, 0L, 0L);
		JRecord temp = bd.createCursor().createRecord();

		DbValue tmpDbValue = null;
		DbValue value = null;
		boolean duplicate = false;
		if (sort.getRoot() != null)
		{
			SortBlock block = sort.getFirstBlock();
			while (block != null)
			{
				for (int i = 0; i < block.size; i++)
				{
					Key key = block.keys[i];
					value = key.values[0];
					if (tmpDbValue != null)
					{
						duplicate = (value.compareTo(tmpDbValue) == 0);
					}
					if (!duplicate)
					{
						temp.getCell(mappingName).set(value);
						bd.addRecord(temp);
						tmpDbValue = value;
					}
					key.values = null;
				}
				block = block.next;
			}
		}
		bd.finish();
		return bd;
	}

	/**
	 * To find all the record indices from the same leaf group model
	 * 
	 * @param root Group
	 * @param gIdx int
	 * @param index IntVector
	 * @return IntVector
	 */
	private static IntVector collectLeafRecords(Group root, int gIdx, IntVector index)
	{
		// Type 1 groups are treated as LeafGroup; only leaves whose model has group index gIdx add
		// records.
		if (root.getGroupType() == 1 && root.getGroupModel().getGroupIndex() == gIdx)
		{
			index.addElements(((LeafGroup) root).getRecordIndexs(), false);
		}
		// Siblings are followed as well as subgroups; repeated indexes don't change the value
		// lists, which remove duplicates after sorting.
		Vector children = new Vector();
		Vector subgroups = root.getSubgroups();
		if (subgroups != null)
		{
			children.addAll(subgroups);
		}
		Vector siblings = root.getSiblings();
		if (siblings != null)
		{
			children.addAll(siblings);
		}

		for (int i = 0; i < children.size(); i++)
		{
			index = collectLeafRecords((Group) children.elementAt(i), gIdx, index);
		}
		return index;
	}

	/**
	 * To find all the record indices from the available leaf group model
	 * 
	 * @param root Group
	 * @param gIdx int
	 * @param index IntVector
	 * @return IntVector
	 */
	private static IntVector collectAvailLeafRecords(Group root, int gIdx, IntVector index)
	{
		// Same walk as collectLeafRecords, but unavailable groups neither add records nor are
		// descended into.
		if (root.isAvail() && root.getGroupType() == 1
				&& root.getGroupModel().getGroupIndex() == gIdx)
		{
			index.addElements(((LeafGroup) root).getRecordIndexs(), false);
		}
		Vector children = new Vector();
		Vector subgroups = root.getAvailSubgroups();
		if (subgroups != null)
		{
			children.addAll(subgroups);
		}
		children.addAll(root.getAvailSiblings());
		for (int i = 0; i < children.size(); i++)
		{
			index = collectAvailLeafRecords((Group) children.elementAt(i), gIdx, index);
		}
		return index;
	}

	/**
	 * Retrieves top N distinct values for named cell from leaf group level
	 * objects. If N greater than child leaf group size, will return all the
	 * values of current leaf group.
	 * 
	 * @param cellName If the cell has not existed in the whole group tree, an
	 *            empty array will be returned.
	 * @throws jet.dataengine.api.DSException
	 */
	public static DbValue[] getTopNValues(int n, String cellName, Group root) throws DSException
	{
		// Only zero is rejected. A negative n reads no records and yields an empty array.
		if (n == 0)
			throw new DSException(4110, new Object[] { new Integer(n) });
		DbValue temArr[] = new DbValue[0];
		ArrayList list = new ArrayList();
		// Only leaves whose model has the cell are read; if none has it the result is empty.
		collectTopN(root, list, n, cellName, leafModelsWithCell(root.getGroupModel(), cellName));
		return (DbValue[]) list.toArray(temArr);
	}

	/**
	 * n is the number of records still to read and is returned to the caller; the walk is
	 * pre-order over available subgroups and siblings and stops once n reaches 0.
	 */
	private static int collectTopN(Group root, ArrayList list, int n, String cellName, IntVector gidxs)
	{

		if (root.getGroupType() == 1 && gidxs.contains(root.getGroupModel().getGroupIndex()))
		{
			// only do this when the leaf group has the cell
			n = takeTopValues((LeafGroup) root, n, cellName, list);
		}

		if (n != 0)
		{
			// go down from root using pre-order walk until collected all the
			// values;
			Vector childnodes = root.getAvailSubgroups();
			Vector children = new Vector();
			if (childnodes != null)
			{
				children.addAll(childnodes);
			}
			children.addAll(root.getAvailSiblings());
			for (int i = 0; i < children.size(); i++)
			{
				n = collectTopN((Group) children.elementAt(i), list, n, cellName, gidxs);
				if (n == 0)
					break;
			}
		}
		return n;
	}

	private static int takeTopValues(LeafGroup leaf, int n, String cellName, ArrayList list)
	{
		IntVector idxs = leaf.getRecordIndexs();
		// Reads the first n records in the leaf's own order, with no sorting, and returns how many
		// are still needed: with 2 records and n = 5, dif is -3 and 3 is returned.
		int dif = idxs.size() - n;
		int i, ret;
		JRecord tmpRec = (leaf.getGroupModel().getType() != 5) ? ((LeafGroupModel) leaf
				.getGroupModel()).getTempRecordForInner() : ((ParaLeafGroupModel) leaf.getGroupModel()).getTempRecordForInner();

		int upto = (dif >= 0) ? n : idxs.size();

		// n is spent per record read, not per distinct value added, so with n = 3 and values A, A,
		// B only A and B are returned.
		for (i = 0; i < upto; i++)
		{
			tmpRec.setPosition(idxs.elementAt(i));
			tmpRec.refresh(false);
			DbValue value = (DbValue) tmpRec.getCell(cellName).clone();
			if (!containsValue(list, value))
				list.add(value);
		}

		if (dif >= 0)
			ret = 0;
		else
			ret = Math.abs(dif);

		return ret;
	}

	/**
	 * Matches with equals, whereas the value lists compare with compareTo.
	 */
	private static boolean containsValue(ArrayList list, DbValue value)
	{
		DbValue dbValue = null;
		if (list.size() == 0)
			return false;

		for (int i = 0; i < list.size(); i++)
		{
			dbValue = (DbValue) list.get(i);
			if (dbValue.equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Returns the group indexes of every leaf model whose record model has the cell.
	 */
	private static IntVector leafModelsWithCell(GroupModel gm, String cell)
	{
		/*
		 * We should check if the cell is relative the leaf group model in the
		 * whole group tree , otherwise it always go down to search.
		 */
		ArrayList listLeafAll = gm.getAllLeafModel();
		IntVector idx = new IntVector();
		for (int i = 0; i < listLeafAll.size(); i++)
		{
			GroupModel glm = (GroupModel) listLeafAll.get(i);
			if (glm.getRecordModelInfo().indexOfCell(cell) > -1)
			{
				idx.addElement(glm.getGroupIndex());
			}
		}
		return idx;
	}

	/**
	 * Retrieves bottom N distinct values for named cell from leaf group level
	 * objects. <br>
	 * NOTE: This method collect values from current filtered leaf group data,
	 * i.e. leaf group which has satisfied with the filter condition. <br>
	 */
	public static DbValue[] getBottomNValues(int n, String cellName, Group root) throws DSException
	{
		// Only zero is rejected. A negative n never reaches 0, so the whole tree is walked but no
		// record is read and the result is empty.
		if (n == 0)
			throw new DSException(4111, new Object[] { new Integer(n) });
		DbValue temArr[] = new DbValue[0];
		ArrayList list = new ArrayList();
		collectBottomN(root, list, n, cellName, leafModelsWithCell(root.getGroupModel(), cellName));
		return (DbValue[]) list.toArray(temArr);
	}

	private static int collectBottomN(Group root, ArrayList list, int n, String cellName, IntVector gidxs)
	{

		if (root.getGroupType() == 1 && gidxs.contains(root.getGroupModel().getGroupIndex()))
		{

			/*
			 * DON'T do this when the leaf rightsibling is null . E.g. (AA,
			 * (null, A1...A4)) If (A1,A2) , (A3,A4) , the A3,A4 group has no
			 * right sibling. It is a redundant processing.
			 */
			if (root.getAvailSiblings().size() == 0)
				n = takeBottomFromLeaf((LeafGroup) root, n, cellName, list);
		}

		if (n != 0)
		{
			Vector children = new Vector();
			Vector childnodes = root.getAvailSubgroups();
			if (childnodes != null)
			{
				children.addAll(childnodes);
			}
			children.addAll(root.getAvailSiblings());
			// Children are visited last to first so values come from the end. Siblings are among
			// the children, so a leaf with siblings has those siblings read before the leaf
			// itself.
			for (int i = children.size() - 1; i >= 0; i--)
			{
				n = collectBottomN((Group) children.elementAt(i), list, n, cellName, gidxs);
				if (n == 0)
					break;

			}

			/*
			 * After visit all the children, we should again check if it is leaf
			 * group. If it is , then check the bottom group value . DO IT . But
			 * also DON'T do this when the leaf rightsibling is null . E.g. (AA,
			 * (null, A1...A4)) If (A1,A2) , (A3,A4) , the A3,A4 group has no
			 * right sibling. It is a redundant processing.
			 */
			if (root.getGroupType() == 1 && gidxs.contains(root.getGroupModel().getGroupIndex())
					&& n != 0 && root.getAvailSiblings().size() != 0)
			{
				n = takeBottomFromLeaf((LeafGroup) root, n, cellName, list);
			}

		}
		return n;
	}

	private static int takeBottomFromLeaf(LeafGroup leaf, int n, String cellName, ArrayList list)
	{
		IntVector idxs = leaf.getRecordIndexs();
		int i, ret;
		JRecord tmpRec = (leaf.getGroupModel().getType() != 5) ? ((LeafGroupModel) leaf
				.getGroupModel()).getTempRecordForInner() : ((ParaLeafGroupModel) leaf.getGroupModel()).getTempRecordForInner();

		int size = idxs.size();
		// Walks backwards from the last record and spends n per record read, so 3 records with n =
		// 5 return 2.
		for (i = size - 1; i >= 0 && n > 0; i--, n--)
		{
			tmpRec.setPosition(idxs.elementAt(i));
			tmpRec.refresh(false);
			DbValue value = (DbValue) tmpRec.getCell(cellName).clone();
			if (!containsValue(list, value))
				list.add(value);
		}
		ret = n;
		return ret;
	}

	/**
	 * This method will return the restricted data from the leaf group
	 * 
	 * @param root Group
	 * @param goInfo GoToInfo
	 * @return ResultSet
	 * @throws DSException
	 */
	public static ResultSet getDataFromGroup(Group root, GoToInfo goInfo) throws DSException
	{

		GoProcessor goProcessor = new GoProcessor();
		// Records are collected after this processing, and only available leaf groups contribute
		// them.
		goProcessor.doProcess(goInfo, root, null, false);

		IntVector vSelectedRecords = new IntVector();

		vSelectedRecords = collectRecordIndexes(root, vSelectedRecords);
		JDbBufferData jsbc = null;

		RecordModelInfo rmi = root.getGroupModel().getRecordModelInfo();

		DbColDesc[] ColDescs = rmi.getColDescs();
		ArrayList list = new ArrayList();
		// Columns with a null or blank name are left out of the result model.
		for (int i = 0; i < ColDescs.length; i++)
		{
			String name = ColDescs[i].colName;
			if (name == null || name.trim().length() <= 0)
				continue;
			list.add(ColDescs[i].clone());
		}
		ColDescs = (DbColDesc[]) list.toArray(new DbColDesc[list.size()]);

		RecordModelInfo newRmi = new RecordModelInfo(ColDescs);

		DbBufferDataFactory factory = new DbBufferDataFactory();

		jsbc = factory.createDbBufferData(newRmi);

		JRecord newRecord = jsbc.createCursor().createRecord();

		JRecord record = root.getDbBuffer().createRecord();

		// Maps each record from the full column list onto the reduced one.
		RecordConvertor converter = new RecordConvertor(rmi.getColDescs(), newRmi.getColDescs());
		for (int i = 0; i < vSelectedRecords.size(); i++)
		{
			record.setPosition(vSelectedRecords.elementAt(i));
			record.refresh(true);

			converter.convert(record, newRecord);

			jsbc.addRecord(newRecord);

		}
		jsbc.finish();
		// The cast requires the factory to have produced a DbBufferDataImpl.
		RelationPool rPool = ((DbBufferDataImpl)jsbc).getRd();
		return new ResultSetAdapterRelationData(rPool);
	}

	/**
	 * To select all the record indices from current group object
	 * 
	 * @param root Group
	 * @param index IntVector
	 * @return IntVector
	 */
	private static IntVector collectRecordIndexes(Group root, IntVector index)
	{
		// Only available subgroups are followed, not siblings, unlike the other collectors here.
		if (root.isAvail() && root.getGroupType() == 1)
			index.addElements(((LeafGroup) root).getRecordIndexs(), false);
		Vector children = new Vector();
		Vector subgroups = root.getAvailSubgroups();
		if (subgroups != null)
			children.addAll(subgroups);
		for (int i = 0; i < children.size(); i++)
			index = collectRecordIndexes((Group) children.elementAt(i), index);
		return index;
	}

}
