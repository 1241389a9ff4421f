package jet.report;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupModel;
import jet.datastream.DSTemplatible;
import jet.datastream.PropertyMapTable;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFuncImpl.SpecialFunctionFactory;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.HashVector;
import jet.util.Propertiable;

/**
 * JetRptGroupPanel.
 */
@SuppressWarnings("serial")
public class JetRptGroupPanel extends JetRptBreakContainer implements
		DSTemplatible {
	/** section Type, normal section or porcketbook. */
	public static final int NORMAL = 0;
	public static final int ADVANCEDSORT = 1;
	public static final int SPECIFIEDORDER = 2;
	/*
	 * SelectStart
	 */
	public static final int SELECTE_TYPE_All = 0;

	public static final int SELECTE_TYPE_NONE = 4;

	public static final int SELECTE_TYPE_TOP_N = 1;

	public static final int SELECTE_TYPE_BOTTOM_N = 2;

	public static final int SELECTE_TYPE_SELECT = 3;

	/*
	 * SelectEnd
	 */
	private int objectType = 44;

	/**
	 * Not serialized. It holds only the position assigned through setTemplateIndex.
	 */
	private transient int templateIndex = 0;

	/** sort by  fields. */
	public JetVector sortBy;

	/** sort order. */
	public JetVector sortOrder;

	/** Property : Branch. */
	public JetVector branch;

	/**
	 * Property : SpecialNames.
	 * <pre>
	 *   	specNames add/remove/modify
	 *      the same to operators and operands
	 * </pre>
	 */
	public JetVector specNames;

	/**
	 * Property : SpecialOperators.
	 * @see JetRptGroupPanel#specNames
	 */
	public JetVector specOperators;

	/**
	 * Property : SpecialOperands.
	 * @see JetRptGroupPanel#specNames
	 */
	public JetVector specOprands;

	/**
	 * Property : SpecialOpNum.
	 * <pre>
	 *  Use this to show group specialfun dialog
	 *  but not to create All of the specfun instance
	 *  </pre>
	 */
	public JetVector specOpNum;

	/** only startPage Panel can do this. */
	public JetBoolean begin;

	/** only endPage Panel can do this. */
	public JetBoolean end;

	/** GroupType. */
	public JetNumber groupType;

	/** group by expression. */
	public JetString groupBy;

	/** group order. */
	public JetString groupOrder;

	/** specialFunc. */
	public JetNumber specFunc;

	/**
	 * indicate if user need topN expand.
	 */
	public JetBoolean needTopN;

	/** topN value, valid value is bigger than 1. */
	public JetNumber topN;

	/** keepOthers property. */
	public JetBoolean keepOthers;

	/** OthersName property. */
	public JetString othersName;

	public JetString grant;

	/** Security Cascade . */
	public JetBoolean cascade; // cascade is true;

	public JetBoolean keepGroupTogether; // conditional_together

	public JetBoolean repeatWhileGF; // group header repeat

	/** grouping mask. */
	public JetString groupMask;

	/**  haveUnderline flag. */
	public JetBoolean haveUnderline;

	protected JetString instName;

	public JetBLColumnName blColumnName;

	public JetNumber currentBlockIndex;

	public JetNumber itemsPerBlock;

	public JetBoolean isExpandData; //if can expand directly;

	public JetBoolean shrinkFooter; //whether shrink footer if not enoght width

	public JetEnumeration selectType; //select type

	public JetNumber selectN;//select N

	public JetNumber selectStartPosition;//Select start position

	/** BLSortBy property. */
	public JetBLColumnVector blSortBy;

	/** Security groups. */
	private JetString groups;

	/** Security roles. */
	private JetString roles;

	/**
	 * get the group header.
	 * @return JetRptGroupHeader.
	 */
	public JetRptGroupHeaderPanel getHeader() {
		// Returns the first header child found, or null when the panel has no header.
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupHeaderPanel)
				return (JetRptGroupHeaderPanel) children.elementAt(i);
		}

		return null;
	}

	/**
	 * get the group footer.
	 * @return JetRptGroupFooterPanel.
	 */
	public JetRptGroupFooterPanel getFooter() {
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupFooterPanel)
				return (JetRptGroupFooterPanel) children.elementAt(i);
		}

		return null;
	}

	/**
	 * get special function.
	 * @return SpecialFunction
	 */
	public SpecialFunction getSpecialFunction() {
		// Returns the first child that is a SpecialFunction, or null. setSpecialFunction keeps at
		// most one such child in place.
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof SpecialFunction) {
				return (SpecialFunction) children.elementAt(i);
			}
		}
		return null;
	}

	/** set the special function. 
	* @param obj SpecialFunction to be set.
	* @return the previous SepcialFunction.
	*/
	public SpecialFunction setSpecialFunction(SpecialFunction obj) {
		// Detaches the current function first so the panel never holds two of them. The detached
		// one is returned to the caller.
		SpecialFunction specialfun = getSpecialFunction();
		if (specialfun != null) {
			ObjectLogicFactory.getBasicComponentLogic().remove(
					(JetObject) specialfun);
		}
		if (obj != null) {
			// Removes obj from wherever it is now attached before adding it here, so it never sits
			// under two parents. Passing null only clears the current function.
			ObjectLogicFactory.getBasicComponentLogic().remove(
					(JetObject) obj);
			ObjectLogicFactory.getBasicComponentLogic().add(this,
					(JetObject) obj);
		}
		return specialfun;
	}

	public JetRptGroupPanel() {
		initFields();
		initGroupProperties();
		// Sets the default order again after the property exists, using order code 0 from
		// GroupModel.
		groupOrder.set(GroupModel.getStringForOrder(0));
		specFunc.set(-1);
		
		// These two layout flags keep their own value and cannot be changed by other objects.
		this.keepGroupTogether.setCanChangeByOthers(false);
		this.repeatWhileGF.setCanChangeByOthers(false);
	}

	/**
	 * get inst name.
	 * @return instance name.
	 */
	public String getInstName() {
		// Copies the name into the Name_ property so the persisted value matches the live instance
		// name.
		String name = super.getInstName();
		instName.set(name);
		return name;
	}

	/**
	 * if hasParallelNodes: whether the parallel children belong to more than one branch.
	 */
	public boolean hasParallelNodes() {
		// The report panel delegates to the children of its next break container instead of its
		// own.
		Vector children = this.children;
		if (this instanceof JetRptReportPanel) {			
			children = ((JetRptReportPanel) this).nextBreakContainer()
					.getChildren();			
		}
		boolean multipleBranches = false;
		// Null marks that no branch has been seen yet. The first parallel node's branch becomes
		// the reference even if that branch is an empty string.
		String firstBranchName = null; // should not be "" in order the first node can be compared.
		Object parallel;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			parallel = children.elementAt(i);
			if (parallel instanceof JetRptParallelDetailPanel) {
				/* ParallelDetail node */
				String tmpBranchName = ((JetRptParallelDetailPanel) parallel).branchName.get();
				if (firstBranchName == null) {
					firstBranchName = tmpBranchName;
 				} else if (!firstBranchName.equals(tmpBranchName)) {
 					// A second, different branch name is enough. Example: branches "A", "A", "B"
 					// give true; all "A", or no parallel nodes at all, give false.
 					multipleBranches = true;
					break;
 				}
			} else if (parallel instanceof JetRptParallelGroupPanel) {
				/* ParallelGroup node */
				String tmpBranchName = ((JetRptParallelGroupPanel) parallel).branchName.get();
				if (firstBranchName == null) {
					firstBranchName = tmpBranchName;
 				} else if (!firstBranchName.equals(tmpBranchName)) {
					multipleBranches = true;
					break;
 				}
			}
		}
		return multipleBranches;
	}	

	/**
	 * get Parallel detial name.
	 * @return String.
	 */
	public String getParallelDetailName() {
		for (int i = 0, size = children.size(); i < size; i++) {
			Object ob_ = children.elementAt(i);
			if (ob_ instanceof JetRptParallelDetailPanel) {

				// Returns only the branch of the first parallel detail. An empty string means
				// there is none.
				return ((JetRptParallelDetailPanel) ob_).branchName.get();

			}
		}
		return "";
	}

	/** get instance Prefix.
	 * @return String.
	 */
	public String getInstancePrefix() {
		return "GroupPanel";
	}

	/** To override so that can use the local language. */
	public String getPrefix() {
		return JResource.getMessage("GroupPanel");
	}

	/**
	 * get Security flag.
	 * @return whether grant is set.
	 */
	private boolean isGrantSet() {
		// && binds tighter than ||. Grant counts as set if another object drives it, or if it
		// holds a non-empty string.
		return grant.isChangeByOther()
				|| !grant.isNull() && grant.get().length() > 0;
	}

	/** if is Security. 
	 * @return boolean*/
	public boolean isSecurity() {
		// Security is on if any of groups, roles or grant is driven by another object or holds a
		// non-empty value.
		boolean b = groups.isChangeByOther()
				|| !groups.isNull() && groups.get().length() > 0;
		b = b || roles.isChangeByOther() || !roles.isNull()
				&& roles.get().length() > 0;
		b = b || isGrantSet();

		return b;
	}

	/**
	 * Duplicates this panel with its direct children except detail and
	 * group panels, followed by copies of the body objects attached to
	 * those children. The first item is the panel copy.
	 */
	public Vector dupWithoutSub() {
		// Body objects are taken from the enclosing report panel, because attached geometry lives
		// there rather than under this group.
		JetRptReportPanel rootPanel = JetRptReportPanel
				.getReportPanel(this);
		JetRptGroupPanel grpPanel = null;
		JetRptGeometryObject lastGeomObj = null;
		// Maps each original child to its copy, so attachments can be moved from the originals to
		// the copies.
		Hashtable clonedMap = new Hashtable();

		Vector retV = new Vector(1);
		grpPanel = (JetRptGroupPanel) dup();
		// The copies keep the original instance names instead of getting new ones.
		grpPanel.setInstName(getInstName());
		retV.addElement(grpPanel);
		// first copy all sub 
		Object subObj;
		for (int i = 0, n = children.size(); i < n; i++) {
			subObj = children.elementAt(i);
			// only normal sub-objects get copied, 
			// skip all detail and group panels.
			if (subObj instanceof JetRptDetailPanel
					|| subObj instanceof JetRptGroupPanel) {
				// Nested detail and group panels are left out, so the copy covers only this level.
				continue;
			}
			JetObject childObj = (JetObject) subObj;
			JetObject childCopy = childObj.deepDup();
			childCopy.setInstName(childObj.getInstName());
			grpPanel.add(childCopy);
			clonedMap.put(childObj, childCopy);
		}

		// now copy geometry objects in body
		Vector objs = rootPanel.getBodyObjects();

		int size = objs.size();
		JetRptGeometryObject topAttchObj = null, bottomAttachObj = null;
		JetObject obj, topAttchObjPartner, bottomAttachObjPartner;
		for (int i = 0; i < size; i++) {
			obj = (JetObject) objs.elementAt(i);
			topAttchObjPartner = (JetObject) clonedMap
					.get(((JetRptGeometryObject) obj).topAttach.getObject());
			bottomAttachObjPartner = (JetObject) clonedMap
					.get(((JetRptGeometryObject) obj).bottomAttach
							.getObject());
			// A body object is copied only when both its top and bottom attachments are children
			// copied above. Objects attached to skipped panels or outside this group are dropped.
			if (topAttchObjPartner != null && bottomAttachObjPartner != null) {
				lastGeomObj = (JetRptGeometryObject) obj.deepDup();
				lastGeomObj.setInstName(obj.getInstName());
				lastGeomObj.topAttach
						.setObject(topAttchObjPartner);
				lastGeomObj.bottomAttach
						.setObject(bottomAttachObjPartner);
				/* add now */
				retV.addElement(lastGeomObj);
			}
		}

		return retV;
	}

	/**
	 * get Group Filters.
	 * @return Vector.
	 */
	public Vector getGroupFilters() {
		Vector dets = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupFilter)
				dets.add(children.elementAt(i));
		}
		return dets;
	}

	/**
	 * get deep copies of the Group Filters.
	 * @return Vector.
	 */
	public Vector getGrpFltBack() {
		// Each filter is deep-copied, so changing the result does not touch the live filters.
		Vector dets = new Vector();
		Vector children = getChildren();
		JetObject jo = null;
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupFilter)
				dets.add(((JetRptGroupFilter) children.elementAt(i))
						.deepDup());
		}
		return dets;
	}

	/** clear group filters. */
	public void clearGrpFlts() {
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptGroupFilter)
				remove((JetObject) children.elementAt(i));
		}
	}

	public int getObjectType() {
		return objectType;
	}

	public boolean isLinkable() {
		return false;
	}

	/**
	 * get Cur Groups.
	 * @return Vector.
	 */
	public Vector getCurGroups() {
		Vector dets = new Vector();
		Vector children = getChildren();
		JetObject o = null;
		for (int i = 0; i < children.size(); i++) {
			o = ((JetObject) children.elementAt(i));
			if (o instanceof JetRptGroupPanel)
				dets.add(o);
		}
		return dets;
	}

	/**
	 * get Cur Details.
	 * @return Vector.
	 */
	public Vector getCurDetails() {
		Vector children = getChildren();

		Vector dets = new Vector();
		JetObject o = null;
		for (int i = 0; i < children.size(); i++) {
			o = ((JetObject) children.elementAt(i));
			if (o instanceof JetRptDetailPanel)
				dets.add(o);
		}
		return dets;
	}

	/**
	 * get property by its index in the property map table.
	 * @return Propertiable.
	 */
	public Propertiable getProperty(short index) {
		// Converts the index to a name through PropertyMapTable, then looks the property up by
		// that name.
		return getPropertyByName(PropertyMapTable.getPropertyName(index));
	}

	/**
	 * get property by name.
	 * @return Propertiable.
	 */
	public Propertiable getPropertyByName(String name) {
		return nameToProperty(name);
	}

	private void initFields() {
		sortBy = new JetColumnVector(this, "SortBy");
		sortOrder = new JetVector(this, "SortOrder");
		branch = new JetVector(this, "Branch");
		specNames = new JetVector(this, "SpecialNames");
		specOperators = new JetVector(this, "SpecialOperators");
		specOprands = new JetVector(this, "SpecialOperands");
		specOpNum = new JetVector(this, "SpecialOpNum");

		begin = new JetBoolean(this, "TOCBegin");
		end = new JetBoolean(this, "TOCEnd");
		instName = new JetString(this, "Name_");
		blColumnName = new JetBLColumnName(this, "BLColumnName", null);
		currentBlockIndex = new JetNumber(this, "currentBlockIndex", 0);
		itemsPerBlock = new JetNumber(this, "itemsPerBlock", -1);
		isExpandData = new JetBoolean(this, "isExpandData", true);
		shrinkFooter = new JetBoolean(this, "ShrinkFooter", true);
		// The enumeration type id is passed as the library expects it. The selection starts at
		// type 0, which is SELECTE_TYPE_All.
		selectType = new JetEnumeration(this, "SelectType",
				87);
		selectN = new JetNumber(this, "SelectN", -1);// select N
		selectStartPosition = new JetNumber(this, "SelectStartPosition",
				1);//Select start position
		blSortBy = new JetBLColumnVector(this, "BLSortBy");

		// Group panels are TOC anchors by default, with TOC begin on and TOC end off.
		anchor.set(true);
		begin.set(true);
		end.set(false);
		selectType.set(new Integer(0));
		groups = new JetString(this, "Groups");
		roles = new JetString(this, "Roles");
		// Created here because indentX is declared below but read by getIndentX and setIndentX.
		indentX = new JetUnitNumber(this, "IndentX", 0);
	}

	private void initGroupProperties() {
		groupType = new JetNumber(this, "GroupType", 0);
		groupBy = new JetColumnName(this, "GroupBy");
		groupOrder = new JetString(this, "GroupOrder", GroupModel
				.getStringForOrder(0));
		specFunc = new JetNumber(this, "SpecialFunc", -1);
		needTopN = new JetBoolean(this, "NeedTopN", false);
		topN = new JetNumber(this, "TopN", -1);
		keepOthers = new JetBoolean(this, "KeepOthers", false);
		othersName = new JetString(this, "OthersName", "Others");
		grant = new JetString(this, "Grant");
		cascade = new JetBoolean(this, "Cascade", true);
		keepGroupTogether = new JetBoolean(this, "KeepGroupTogether", false);
		repeatWhileGF = new JetBoolean(this, "RepeatWhileGF", false);
		/** grouping mask */
		groupMask = new JetString(this, "GroupMask");
		haveUnderline = new JetBoolean(this, "Underline", false);
	}

	/**
	 * property groups description.
	 */
	private static final HashVector propGrpsDesc;
	static {
		// Built once and shared by all instances. Callers must not change the returned table.
		propGrpsDesc = new HashVector(4);

		String grpStr = "Others";
		Vector v = new Vector(4);
		v.add("isExpandData");
		v.add("ShrinkFooter");
		v.add("currentBlockIndex");
		v.add("itemsPerBlock");
		propGrpsDesc.put(grpStr, v);

		// group layout:
		grpStr = "GroupLayout";
		v = new Vector(2);
		v.add("KeepGroupTogether");
		v.add("RepeatWhileGF");
		propGrpsDesc.put(grpStr, v);

		// TOC
		grpStr = "TOC";
		v = new Vector(2);
		v.add("TOCAnchor");
		v.add("AnchorDispValue");
		propGrpsDesc.put(grpStr, v);

		// group - secuirity
		grpStr = "Security";
		v = new Vector(5);
		v.add("Grant");
		v.add("Cascade");
		v.add("Groups");
		v.add("Roles");
		propGrpsDesc.put(grpStr, v);
	}

	/**
	 * get prop Grps Desc.
	 * @return HashVector.
	 */
	public HashVector getPropGrpsDesc() {
		// Property groups are offered only for editable panels. Otherwise the method returns null.
		if (bEditable)
			return propGrpsDesc;
		else
			return null;
	}

	/**
	 * get Top Line Change By Type.
	 * @return SHORT.
	 */
	public short getTopLineChangeByType() {
		return -1;
	}

	/**
	 * get Bottom Line Change By Type.
	 * @return SHORT.
	 */
	public short getBottomLineChangeByType() {
		return -1;
	}

	/**
	 * get Left Line Change By Type.
	 * @return SHORT.
	 */
	public short getLeftLineChangeByType() {
		return -1;
	}

	/**
	 * get Right Line Change By Type.
	 * @return SHORT.
	 */
	public short getRightLineChangeByType() {
		return -1;
	}

	public short getFontFaceChangeByType() {
		return -1;
	}

	public short getFontSizeChangeByType() {
		return -1;
	}

	public short getBoldChangeByType() {
		return -1;
	}

	public short getItalicChangeByType() {
		return -1;
	}

	public short getUnderlineChangeByType() {
		return -1;
	}

	public short getForegroundChangeByType() {
		return -1;
	}

	public short getBackgroundByType() {

		return -1;
	}

	public DSTemplatible getBasedArea() {
		return null;
	}

	public DSTemplatible getBasedMapDBField() {
		return null;
	}

	public DSTemplatible getBasedMapTextField() {
		return null;
	}

	public final void setTemplateIndex(int tmpIndex) {
		templateIndex = tmpIndex;

	}

	public final int getTemplateIndex() {
		return  templateIndex;
	}

	public Hashtable getDefaultProperties() {
		return null;
	}

	/** indentX. */
	private JetUnitNumber indentX;

	/** get indentX value. */
	public int getIndentX() {
		return indentX.getUnit();
	}

	public void setIndentX(int indent) {
		indentX.setUnitValue(indent);
	}

	/* converts a set SpecialFunc property into a date interval group-by function */
	public void afterInit() {
		super.afterInit();
		// Converts a SpecialFunc loaded from a saved report into a date-interval group-by child.
		// -1 means nothing to convert.
		if (specFunc != null && specFunc.get() != -1) {
			int groupColumnType = -1;
			switch (specFunc.get()) {
			case 0:// Hour
				groupColumnType = 13;
				break;
			case 1:// Minute
				groupColumnType = 12;
				break;
			case 2:// Second
				groupColumnType = 10;
				break;
			case 10:
				groupColumnType = 5;
				break;
			case 11:// month of quarter
				groupColumnType = 24;
				break;
			case 12:// quarter of year
				groupColumnType = 21;
				break;
			case 13:
				groupColumnType = 2;
				break;
			case 14:// week of month
				groupColumnType = 22;
				break;
			case 15:// week of year
				groupColumnType = 20;
				break;
			case 16:// Day
				groupColumnType = 1;
				break;
			case 17:// day of month
				groupColumnType = 23;
				break;
			default:
				// Unknown codes leave specFunc unchanged, and no function is added.
				return;
			}
			// Resetting to -1 before adding means a second afterInit call does not add a second
			// function.
			this.specFunc.set(-1);
			SpecialFunction fun = SpecialFunctionFactory
					.createDateIntervalGrpBy(0, 1, groupColumnType,
							false, "", 1, 0);
			ObjectLogicFactory.getBasicComponentLogic().add(this,
					(JetObject) fun);
		}

	}

	/**
	 * Shared by every instance of this exact class. It is built lazily with double-checked locking
	 * on the class object.
	 */
	private static HashMap indecialMapCache = null;

	/**
	 * Property indexes continue after the parent's. Example: if the parent map has 40 entries,
	 * KeepOthers gets 40 and IndentX gets 75. The insertion order fixes each index, so new entries
	 * belong only at the end.
	 */
	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap tmp = new HashMap();
					// The parent map must be complete before its size is used as the starting
					// index.
					HashMap superMap = super.getIndecialMap();
					tmp.putAll(superMap);
					int tmpIndex = superMap.size();
					tmp.put("KeepOthers", new Integer(tmpIndex++));//0
					tmp.put("Branch", new Integer(tmpIndex++));//1
					tmp.put("Grant", new Integer(tmpIndex++));//2
					tmp.put("ShrinkFooter", new Integer(tmpIndex++));//3
					tmp.put("SpecialNames", new Integer(tmpIndex++));//4
					tmp.put("TOCBegin", new Integer(tmpIndex++));//5
					tmp.put("SelectType", new Integer(tmpIndex++));//6
					tmp.put("SpecialFunc", new Integer(tmpIndex++));//7
					tmp.put("isExpandData", new Integer(tmpIndex++));//8
					tmp.put("itemsPerBlock", new Integer(tmpIndex++));//9

					tmp.put("SortBy", new Integer(tmpIndex++));//10
					tmp.put("GroupType", new Integer(tmpIndex++));//11
					tmp.put("SelectN", new Integer(tmpIndex++));//12
					tmp.put("Underline", new Integer(tmpIndex++));//13
					tmp.put("KeepGroupTogether", new Integer(tmpIndex++));//14
					tmp.put("OthersName", new Integer(tmpIndex++));//15
					tmp.put("RepeatWhileGF", new Integer(tmpIndex++));//16
					tmp.put("Name_", new Integer(tmpIndex++));//17
					tmp.put("Cascade", new Integer(tmpIndex++));//18
					tmp.put("SelectStartPosition", new Integer(tmpIndex++));//19

					tmp.put("GroupMask", new Integer(tmpIndex++));//20

					tmp.put("Roles", new Integer(tmpIndex++));//21
					tmp.put("TOCEnd", new Integer(tmpIndex++));//22
					tmp.put("GroupOrder", new Integer(tmpIndex++));//23

					tmp.put("SpecialOpNum", new Integer(tmpIndex++));//24
					tmp.put("SpecialOperands", new Integer(tmpIndex++));//25
					tmp.put("SpecialOperators", new Integer(tmpIndex++));//26
					tmp.put("SortOrder", new Integer(tmpIndex++));//27
					tmp.put("BLColumnName", new Integer(tmpIndex++));//28
					tmp.put("Groups", new Integer(tmpIndex++));//29
					tmp.put("TopN", new Integer(tmpIndex++));//30
					tmp.put("currentBlockIndex", new Integer(tmpIndex++));//31
					tmp.put("BLSortBy", new Integer(tmpIndex++));//32

					tmp.put("GroupBy", new Integer(tmpIndex++));//33
					tmp.put("NeedTopN", new Integer(tmpIndex++));//34
					// Appended last, after the numbered entries.
					tmp.put("IndentX", new Integer(tmpIndex++));

					indecialMapCache = tmp;
				}
			}
		}

		return indecialMapCache;
	}

}
