/*
 * Models a crosstab report component and the editor-facing description of its properties. The
 * constructor creates every property bound to this object and then sets object type 34.
 * getArchitecture sorts the children into header, header-text, aggregate-info and aggregate-field
 * collections, placing each by its own depth or index value, and returns them as a
 * CrosstabArchitecture. getIndecialMap and getPropGrpsDesc extend the parent's property index map
 * and property group description. Each result is cached in a static field, so it is built once and
 * then shared by every instance of this class. The lookup helpers scan the children in order and
 * return the first match or null.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.util.HashVector;

public class JetRptCTCrossTab extends JetRptDataContainer
{
	public static final String TOTAL_STRING = "Total";

	//common property
	public JetUnitNumber hGap;
	public JetUnitNumber vGap;
	public JetBoolean hasborder;
	public JetBoolean verticalLayout;
	public JetNumber boundaryValue;
	public JetBoolean rowTotalOnTop;
	public JetBoolean columnTotalOnLeft;
	public JetBoolean repeatRowHeader;
	public JetBoolean avoidOrphanHeader;
	public JetBoolean suppressRowHeader;
	public JetBoolean suppressColumnHeader;
	public JetUnitNumber bGap;
	public JetNumber currentRowBlockIndex;
	public JetNumber currentColBlockIndex;
	public JetNumber itemsPerRowBlock;
	public JetNumber itemsPerColBlock;
	public JetBoolean isTableStyle;
	public JetBoolean repeatAgg;
	public JetBoolean canExpandData;
	public JetBoolean cache;
	public JetBoolean isOutSideAggTitle;
	public JetBoolean suppressEmpty;
	public JetString styleFile; //external CSS file relative url
	public JetBoolean styleInherit; //whether use the CSS property changes in the parent
	public JetVector styleList; //extern css list

	//summary property
	private JetString summary;

	//TitleText's instance name
	private JetQualifyReference titleReference;
	//CDN properties
	private JetBoolean cdnUsed;
    private JetUnitNumber cdnWidth;
    private JetUnitNumber cdnHeight;

	//alternative line color
	public JetBoolean enableAlternativeLineColor;
	public JetVector alternativeLineColorPatternList;
	public JetNumber alternativeLineColorDirection;
	/**
	 * The two direction constants are the only choices offered for alternativeLineColorDirection,
	 * and horizontal is its default.
	 */
	public static int ALTERNATIVE_LINE_COLOR_DIRECTION_HORIZONTAL = 0;
	public static int ALTERNATIVE_LINE_COLOR_DIRECTION_VERTICAL = 1;

	private JetBoolean runInFlash;


	public JetRptCTCrossTab()
	{
		// Common fields are created before layout fields, and both run after the superclass
		// constructor, so inherited properties such as style, width and height already exist when
		// they are adjusted here.
		initCommonFields();
		initLayoutFields();
		setObjectType(34);
	}

	public String getInstancePrefix()
	{
		return "CTCrossTab";
	}

	public String getPrefix()
	{
		return JResource.getMessage("CTCrossTab");
	}

	public boolean isGroupListener()
	{
		return true;
	}

	/**
	 * Each child is slotted with Vector.add(index, element), which throws
	 * ArrayIndexOutOfBoundsException when the index exceeds the current size. Children of one
	 * group must therefore appear with each index no larger than the number already collected. For
	 * x headers at depths 0 then 1 this works, but depths 1 then 0 fail on the first insert. A
	 * repeated index inserts at that position and shifts the earlier entry up by one.
	 */
	public CrosstabArchitecture getArchitecture()
	{
		Vector xhds = new Vector();
		Vector xtds = new Vector();
		Vector yhds = new Vector();
		Vector ytds = new Vector();
		Vector aggs = new Vector();
		// Maps an "xdepth,ydepth" key to the aggregate fields of that header cell, with each list
		// ordered by the field's own index.
		Hashtable lostPos = new Hashtable();

		Vector children = getChildren();

		for(int i=0; i < children.size() ; i++)
		{
			Object ai = children.elementAt(i);

			if(ai instanceof JetRptCTHdDBField)
			{
				JetRptCTHdDBField hdf = (JetRptCTHdDBField)ai;
				boolean ish = hdf.isXheader.get();
				int depth = hdf.depth.get();
				if (ish)
					xhds.add(depth,hdf);
				else
					yhds.add(depth,hdf);
			}
			else if(ai instanceof JetRptCTAggInfo)
			{
				JetRptCTAggInfo aggField = (JetRptCTAggInfo)ai;
				aggs.add(aggField.index.get(), aggField);
			}
			else if(ai instanceof JetRptCTHdTextField)
			{
				JetRptCTHdTextField htf = (JetRptCTHdTextField)ai;
				boolean ish = htf.isXheader.get();
				int depth = htf.depth.get();
				if (ish)
					xtds.add(depth,htf);
				else
					ytds.add(depth,htf);
			}
			else
			{
				JetRptCTAggField aff = (JetRptCTAggField)ai;
				// For example, xdepth 1 and ydepth 0 produce the key "1,0", so all aggregate
				// fields at that crossing share one list.
				String key = aff.xdepth.get() + "," + aff.ydepth.get();
				Vector pos = (Vector)lostPos.get(key);
				if (pos == null)
				{
					pos = new Vector();
					lostPos.put(key,pos);
				}
				pos.add(aff.index.get(),aff);
			}
		}
		return new CrosstabArchitecture(xhds,xtds,yhds,ytds,aggs,lostPos);
	}

	/**
	 *
	 * @param ish boolean, true for xheader, false for yheader.
	 * @param depth int, index of the xheader or yheader.
	 * @return JetRptCTHdDBField, specified jetCTHdDBField.
	 */
	public JetRptCTHdDBField getCTHdDBField(boolean ish, int depth)
	{
		// Returns the first header field whose axis flag and depth both match, or null if none
		// does; header text fields are not considered.
		Vector children = this.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			if(children.elementAt(i) instanceof JetRptCTHdDBField)
			{
				JetRptCTHdDBField hdfi = (JetRptCTHdDBField)children.elementAt(i);
				if(hdfi.isXheader.get() == ish && hdfi.depth.get() == depth)
					return hdfi;
			}
		}
		return null;
	}

	/**
	 * find the field with specified instance name.
	 * @param name The instance name.
	 * @return JetRptObject If found, return the JetRptObject, otherwise return null.
	 */
	public JetRptObject getChildByInstName(String name)
	{
		Vector children = getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			// Every child is cast to JetObject to read its name, and the match is then returned
			// cast to JetRptObject.
			String instanceName=((JetObject)children.elementAt(i)).getInstName();
			// Children without an instance name are skipped, so a null name argument never matches
			// and the result is null.
			if(instanceName==null)continue;
			if(instanceName.equals(name))
				return (JetRptObject)children.elementAt(i);
		}
		return null;
	}
	/**
	 * returns the runInFlash.
	 */
	public boolean isRunInFlash()
	{
		return this.runInFlash.booleanValue();
	}


	 public void setRunInFlash(boolean b)
	{
		this.runInFlash.set(b);
	}

	public JetRptTitleTextField getTitleObject()
	{
		// The object held by the reference is cast to JetRptTitleTextField, so the reference must
		// point at a title text field.
		return (JetRptTitleTextField)titleReference.getObject();
	}

	public void setTitleObject(JetRptTitleTextField titleField)
	{
		this.titleReference.setObject(titleField);
	}

	public void clearTitleObject()
	{
		// Clears the title through the String setter with null, while setTitleObject sets it from
		// the object itself.
		this.titleReference.set((String)null);
	}

	/**
	 * Static, so one map serves every instance of this class; it is filled lazily, and the null
	 * check is repeated inside the lock so that only one thread builds it.
	 */
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap(){
		if (indecialMapCache == null)
		{
			synchronized (getClass())
			{
				if (indecialMapCache == null)
				{
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					// New indices continue from the parent map's size. If the parent has N
					// entries, "Summary" gets N, "repeatAgg" gets N+1, and so on, so the order of
					// these puts fixes every index.
					int i = superMap.size();

					map.put("Summary",i++);
					map.put("repeatAgg",i++);
					map.put("StyleInherit",i++);
					map.put("SuppressColumnHeader",i++);
					map.put("StyleFile",i++);
					map.put("isOutSideAggTitle",i++);
					map.put("itemsPerRowBlock",i++);
					map.put("StyleList",i++);
					map.put("AvoidOrphanHeader",i++);
					map.put("currentRowBlockIndex",i++);
					map.put("Cache",i++);
					map.put("isTableStyle",i++);
					map.put("RepeatRowHeader",i++);
					map.put("ColumnTotalOnLeft",i++);
					map.put("RowTotalOnTop",i++);
					map.put("Hasborder",i++);
					map.put("currentColBlockIndex",i++);
					map.put("itemsPerColBlock",i++);
					map.put("HorizontalGap",i++);
					map.put("VerticalGap",i++);
					map.put("canExpandData",i++);
					map.put("BlockGap",i++);
					map.put("SuppressEmpty",i++);
					map.put("BoundaryValue",i++);
					map.put("SuppressRowHeader",i++);
					map.put("VerticalLayout",i++);

					map.put("TitleObject",i++);
					map.put("CDNUsed",i++);
					map.put("CDNHeight",i++);
					map.put("CDNWidth",i++);

					//alternative line color
					map.put("EnableAlternativeLineColor", new Integer(i++));
					map.put("AlternativeLineColorDirection", new Integer(i++));
					map.put("AlternativeLineColorPatternList", new Integer(i++));

					map.put("RunInFlash", new Integer(i++));

					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

	private void initCommonFields(){
		suppressRowHeader = new JetBoolean(this,"SuppressRowHeader");
		suppressColumnHeader = new JetBoolean(this,"SuppressColumnHeader");
		// The block gap defaults to four grid units, while the horizontal and vertical gaps
		// default to one.
		bGap = new JetUnitNumber(this,"BlockGap",(4*Unit.GRID));
		currentRowBlockIndex = new JetNumber(this,"currentRowBlockIndex",0);
		currentColBlockIndex = new JetNumber(this,"currentColBlockIndex",0);
		// Both items-per-block counts default to -1, and both block indices start at 0.
		itemsPerRowBlock = new JetNumber(this,"itemsPerRowBlock",-1);
		itemsPerColBlock = new JetNumber(this,"itemsPerColBlock",-1);
		isTableStyle = new JetBoolean(this,"isTableStyle",false);
		repeatAgg = new JetBoolean(this,"repeatAgg",false);
		canExpandData = new JetBoolean(this,"canExpandData",false);
		cache = new JetBoolean(this,"Cache",true);
		isOutSideAggTitle = new JetBoolean(this,"isOutSideAggTitle",false);
		suppressEmpty = new JetBoolean(this,"SuppressEmpty",false);
		styleFile = new JetString(this,"StyleFile");
		styleInherit = new JetBoolean(this, "StyleInherit", true);
		styleList = new JetVector(this,"StyleList");
		summary = new JetString(this,"Summary");

		suppressRowHeader.setCanChangeByOthers(false);
		suppressColumnHeader.setCanChangeByOthers(false);
		// Makes CTCROSSTAB_STL the default style and ensures it is in the style list. A missing
		// list is created holding only it, and a list that lacks it gets it inserted first. If it
		// is already present, it stays where it is.
		style.setDefault(CTCROSSTAB_STL);
		if(style.getList()==null)
		{
			Vector temp = new Vector();
			temp.add(CTCROSSTAB_STL);
			style.setList(temp);
		}else if(!style.getList().contains(CTCROSSTAB_STL))
		{
			style.getList().insertElementAt(CTCROSSTAB_STL,0);
		}
		styleFile.setCanChangeByOthers(false);
		cache.setCanChangeByOthers(false);
		titleReference = new JetQualifyReference(this, "TitleObject");
		cdnUsed = new JetBoolean(this,"CDNUsed",true);
		// The CDN size properties get the default -5760, and all change sources are turned off for
		// them.
		cdnHeight = new JetUnitNumber(this,"CDNHeight",-5760);
		cdnWidth = new JetUnitNumber(this,"CDNWidth",-5760);
		cdnUsed.enableAllChangeBys(false);
		cdnHeight.enableAllChangeBys(false);
		cdnWidth.enableAllChangeBys(false);

		// alternative line color properties
		enableAlternativeLineColor = new JetBoolean(this,"EnableAlternativeLineColor",true);
		alternativeLineColorDirection = new JetNumber(this, "AlternativeLineColorDirection",ALTERNATIVE_LINE_COLOR_DIRECTION_HORIZONTAL);
		alternativeLineColorPatternList = new JetVector(this,"AlternativeLineColorPatternList");
		// Seeds the pattern list with two default entries.
		alternativeLineColorPatternList.add("c0xffffff000");
		alternativeLineColorPatternList.add("c0xffffcc000");

		enableAlternativeLineColor.setCanChangeByOthers(false);
		enableAlternativeLineColor.setCanChangeByFmtt(false);
		alternativeLineColorDirection.setCanChangeByOthers(false);
		alternativeLineColorDirection.setCanChangeByFmtt(false);
		alternativeLineColorPatternList.setCanChangeByOthers(false);
		alternativeLineColorPatternList.setCanChangeByFmtt(false);

		// Restricts the direction property to the two direction constants.
		Vector colorComboBoxItems = new Vector(2);
		colorComboBoxItems.add(new Integer(ALTERNATIVE_LINE_COLOR_DIRECTION_HORIZONTAL));
		colorComboBoxItems.add(new Integer(ALTERNATIVE_LINE_COLOR_DIRECTION_VERTICAL));
		alternativeLineColorDirection.setPropertyChoice(colorComboBoxItems);

		runInFlash = new JetBoolean(this,"RunInFlash",false);
		runInFlash.enableAllChangeBys(false);
	}

	private void initLayoutFields(){
		hGap = new JetUnitNumber(this,"HorizontalGap",(Unit.GRID));
		vGap = new JetUnitNumber(this,"VerticalGap",(Unit.GRID));
		hasborder = new JetBoolean(this,"Hasborder",true);
		verticalLayout = new JetBoolean(this,"VerticalLayout",true);
		boundaryValue = new JetNumber(this,"BoundaryValue",-1);
		rowTotalOnTop = new JetBoolean(this,"RowTotalOnTop",false);
		columnTotalOnLeft = new JetBoolean(this,"ColumnTotalOnLeft",false);
		repeatRowHeader = new JetBoolean(this,"RepeatRowHeader",false);
		avoidOrphanHeader = new JetBoolean(this,"AvoidOrphanHeader",false);

		// Width, height and verticalLayout get edit flag 0.
		width.setEditFlag(0);
		height.setEditFlag(0);
		verticalLayout.setEditFlag(0);

		// These layout properties are kept from being changed by the "others" source.
		verticalLayout.setCanChangeByOthers(false);
		boundaryValue.setCanChangeByOthers(false);
		rowTotalOnTop.setCanChangeByOthers(false);
		columnTotalOnLeft.setCanChangeByOthers(false);
		repeatRowHeader.setCanChangeByOthers(false);
		avoidOrphanHeader.setCanChangeByOthers(false);
	}

	private static HashVector propGrpsDescCache = null;
	/**
	 * Returns null when the object is not editable, which happens before the cache is consulted.
	 * Otherwise the description is built once from the parent's version through
	 * duplicatePropGrpsDesc and then shared by all instances.
	 */
	public HashVector getPropGrpsDesc() {
		if(!bEditable)
			return null;
				
		if (propGrpsDescCache != null)
			return propGrpsDescCache;
		propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
		if(propGrpsDescCache == null)
			propGrpsDescCache = new HashVector();
		// delete the property not use of UI
		List borderList = (List)propGrpsDescCache.get("Border");
		// Hasborder is added to the Border group, and the per-side line, width and shadow entries
		// are removed from it.
		borderList.add("Hasborder");
		borderList.remove("TopLine");
		borderList.remove("LeftLine");
		borderList.remove("RightLine");
		borderList.remove("BottomLine");
		borderList.remove("BorderWidth");
		borderList.remove("Shadow");
		borderList.remove("ShadowColor");

		//add properties to the Others category
		List OthersList = (List)propGrpsDescCache.get("Others");
		OthersList.add("currentRowBlockIndex");
		OthersList.add("currentColBlockIndex");
		OthersList.add("itemsPerRowBlock");
		OthersList.add("itemsPerColBlock");
		OthersList.add("Cache");
		OthersList.add("SuppressEmpty");
		OthersList.add("CDNUsed");
		OthersList.add("CDNHeight");
		OthersList.add("CDNWidth");


		String stringKey = "CrossTabProperty";
		// Holds the fifteen crosstab layout and behaviour properties listed below, matching the
		// capacity given.
		List list = new Vector(15);
		propGrpsDescCache.put(stringKey,list);
		list.add("HorizontalGap");
		list.add("VerticalGap");
		list.add("VerticalLayout");
		list.add("BoundaryValue");
		list.add("RowTotalOnTop");
		list.add("ColumnTotalOnLeft");
		list.add("RepeatRowHeader");
		list.add("AvoidOrphanHeader");
		list.add("BlockGap");
		list.add("SuppressRowHeader");
		list.add("SuppressColumnHeader");
		list.add("isTableStyle");
		list.add("repeatAgg");
		list.add("canExpandData");
		list.add("isOutSideAggTitle");


		/*
		 * add TOC property
		 */
		stringKey = "TOC";
		List listTOC = new Vector();
		propGrpsDescCache.put(stringKey,listTOC);
		listTOC.add("TOCAnchor");
		listTOC.add("AnchorDispValue");
		//add Summary property to Accessibility
		String accName="Accessibility";
		list=(List)propGrpsDescCache.get(accName);
		list.add("ExternalID");
		list.add("ExternalStyle");
		list.add("Lang");
		list.add("Summary");
		// Re-registers the same list under its key after it has been extended in place above.
		propGrpsDescCache.remove(accName);
		propGrpsDescCache.put(accName,list);

		String alternativePropertyName = "Alternating Line Color";
		List alternativeList = new Vector(3);
		alternativeList.add("EnableAlternativeLineColor");
		alternativeList.add("AlternativeLineColorDirection");
		alternativeList.add("AlternativeLineColorPatternList");

		// Inserts the alternating-line-color group at the position currently held by the CSS
		// group.
		propGrpsDescCache.putAt(alternativePropertyName, alternativeList, propGrpsDescCache.indexOf("CSS"));

		return propGrpsDescCache;
	}
}
