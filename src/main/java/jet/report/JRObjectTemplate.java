package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContextList;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.UDOObject;
import jet.controls.VisualRectangle;
import jet.datastream.DSTemplatible;
import jet.datastream.PropertyMapTable;
import jet.datastream.RecordLocation;
import jet.log.JRLogger;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.report.mode.JetRptMode;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.util.HashVector;
import jet.util.Propertiable;

/**
 * JRObjectTemplate is the class wich inherits all objects in a report template.
 */
public abstract class JRObjectTemplate extends JetRptObject implements DSTemplatible,
		RecordLocation, ConditionalFormatable, VisualRectangle, UDOObject {
	private transient int templateIndex = 0;
	/**
	 * This is one eighth of an inch, expressed in units.
	 */
	protected static final int DEFAULT_FONTSIZE = Unit.convertInchToUnit(1 / 8.0);

	public static final int FLOW_POSITION_STATIC = 0;
	public static final int FLOW_POSITION_RELATIVE = 1;
	public static final int FLOW_POSITION_ABSOLUTE = 2;
	public static final int FLOW_DISPLAY_BLOCK = 0;
	public static final int FLOW_DISPLAY_INLINE = 1;
	public static final int FLOW_DISPLAY_NONE = 2;
	public static final int FLOW_FLOAT_LEFT = 0;
	public static final int FLOW_FLOAT_RIGHT = 1;
	public static final int FLOW_FLOAT_NONE = 2;
	public static final int FLOW_CLEAR_LEFT = 0;
	public static final int FLOW_CLEAR_RIGHT = 1;
	public static final int FLOW_CLEAR_BOTH = 2;
	public static final int FLOW_CLEAR_NONE = 3;
	public static final int FLOW_DIRECTION_LTR = 0;
	public static final int FLOW_DIRECTION_RTL = 1;
	public static final int FLOW_DIRECTION_TTB = 2;
	public static final int FLOW_DIRECTION_BTT = 3;

	/**
	 * A report template object can be converted to an UDO before.
	 * <p>
	 * @return object type
	 */
	@Override
	public int getObjectType() {
		return objectType;
	}

	protected void setObjectType(int objType) {
		// Calling this with the current type changes nothing, and the transient flags keep their
		// state.
		if (objectType != objType) {
			this.objectType = objType;
			// Only type 4096, the initial value of objectType, keeps the three UDO name properties
			// non-transient.
			if (objectType != 4096) {
				udoName.setTransient(true);
				udoResultName.setTransient(true);
				udoRenderName.setTransient(true);
			} else {
				udoName.setTransient(false);
				udoResultName.setTransient(false);
				udoRenderName.setTransient(false);
			}
		}

	}

	@Override
	public String getInstName() {
		// The instName property is kept equal to the inherited name every time the name is read.
		String str = super.getInstName();
		instName.set(str);
		return str;
	}

	/** 
	 * Constructs the object.
	 */
	public JRObjectTemplate() {
		// The property fields stay null until these calls run. That is why the set methods check
		// each field for null before using it.
		initStyleProperties();
		initBoxProperties();
	}

	/**
	 * Sets the object UDO name.
	 * <p>
	 * @param obj the object UDO name
	 */
	public final void setUDOName(String obj) {
		udoName.set(obj);
	}

	/**
	 * Gets the object UDO name.
	 * <p>
	 * @return object UDO name
	 */
	@Override
	public final String getUDOName() {
		return udoName.get();
	}

	/**
	 * Check the object if it is visible.
	 * <p>
	 * @return true if object is visible, false otherwise
	 */
	@Override
	public boolean isViewableObject() {
		return true;
	}

	/**
	 * Gets object's location.
	 * <p>
	 * @return location
	 */
	public Point getLocation() {
		// A new Point is built on each call, so changing it does not move the object.
		return new Point(x.get(), y.get());
	}

	/**
	 * Gets the object's border rectangle
	 * <p>
	 * @return bounding rectangle
	 */
	public Rectangle getBound() {
		return new Rectangle(x.get(), y.get(), width.get(), height.get());
	}

	/**
	 * Gets the object's border rectangle unit. 
	 * <p>
	 * @return Unit bounding rectangle
	 */
	public Rectangle getUnitBound() {
		// This uses the getUnit() values of the four properties instead of get().
		return new Rectangle(x.getUnit(), y.getUnit(), width.getUnit(),
				height.getUnit());
	}

	/**
	 * Gets the size of JRObjectTemplate.
	 * <p>
	 * @return size of the object in deviceunit
	 */
	public Dimension size() {
		return new Dimension(width.get(), height.get());
	}

	/**
	 * Moves the object location to a new location.
	 * <p>
	 * @param newX the new x value
	 * <p>
	 * @param newY the new y value
	 */
	public void move(int newX, int newY) {
		// Moves and resizes go through reshape, so a subclass that overrides reshape sees every
		// geometry change.
		this.reshape(newX, newY, width.get(), height.get());
	}

	/**
	 * Resize the object.
	 * <p>
	 * @param d the Dimension of the new size
	 */
	public void resize(Dimension d) {
		this.resize(d.width, d.height);
	}

	/**
	 * Resize the object with specified width and height.
	 * <p>
	 * @param newWidth the value of new width
	 * <p>
	 * @param newHeight the value of new height
	 */
	public void resize(int newWidth, int newHeight) {
		this.reshape(x.get(), y.get(), newWidth, newHeight);
	}

	/**
	 * Reshape the object to a new location and dimension.
	 * <p>
	 * @param newX the new x value
	 * <p>
	 * @param newY the new y value
	 * @param newWidth the value of new width
	 * <p>
	 * @param newHeight the value of new height
	 */
	public void reshape(int newX, int newY, int newWidth, int newHeight) {
		x.set(newX);
		y.set(newY);
		width.set(newWidth);
		height.set(newHeight);
	}

	/**
	 * Set the border rectangle of JRObjectTemplate.
	 * <p>
	 * @param r for the new border rectangle
	 */
	public void setBound(Rectangle r) {
		// A null rectangle leaves the bounds unchanged.
		if (r != null) {
			this.reshape(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Sets the background color of the JRObjectTemplate.
	 * <p>
	 * @param c given color
	 */
	public void setBackground(Color c) {
		backColor.set(c);
	}

	public JetProperty getProperty(String str) {
		return nameToProperty(str);
	}

	public JRObjectTemplate getOwner() {
		return this;
	}

	private int objectType = 4096;

	@Override
	public Propertiable getProperty(short index) {
		// The short index is first mapped to a property name, then looked up by that name.
		return getPropertyByName(PropertyMapTable.getPropertyName(index));
	}

	@Override
	public Propertiable getPropertyByName(String strName) {
		return nameToProperty(strName);
	}

	public boolean isGroupListener() {
		return false;
	}

	/**
	 *  Whether the preferred size is taken directly from the render.
	 **/
	public boolean isGetPreferredSizeFromRender() {
		return false;
	}

	/**
	 *  The isLinkable method means the report object 
	 *  can link with other report objects
	 * */
	@Override
	public boolean isLinkable() {
		return false;
	}

	public JetProperty getLinkProperty() {
		return null;
	}

	final public void setTemplateIndex(int index) {
		templateIndex = index;
	}

	final public int getTemplateIndex() {
		return templateIndex;
	}

	private static int defaultResolution = 96;

	/**
	 * The resolution is static, so changing it affects conversions for every template from then
	 * on.
	 */
	public static void setDefaultResolution(int resolution) {
		defaultResolution = resolution;
	}

	public static int getDefaultResolution() {
		return defaultResolution;
	}

	public static int convertSize(int size) {
		// Converts a pixel count to units at the default resolution. At 96, a size of 96 pixels
		// converts to the unit value of one inch.
		return Unit.convertPixelToUnit(size, defaultResolution);
	}

	/**
	 * Finds all the children of the report object.
	 * By default, return null
	 */
	@Override
	public Vector getChildren() {
		// Callers must handle null, because no empty vector is returned.
		return null;
	}
	
	public void set(String propName,int intValue)
	{
		// Names of the built-in properties are matched regardless of case. Any other name is
		// looked up in getProperties() as given.
		if(propName.equalsIgnoreCase("x"))
		{
			if(x != null)
				x.set(intValue);
		}
		else if(propName.equalsIgnoreCase("y"))
		{
			if(y != null)
				y.set(intValue);
		}
		else if(propName.equalsIgnoreCase("width"))
		{
			if(width != null)
				width.set(intValue);
		}
		else if(propName.equalsIgnoreCase("height"))
		{
			if(height != null)
				height.set(intValue);
		}
		else if(propName.equalsIgnoreCase("invisible"))
		{
			if(invisible != null)
				invisible.set(intValue != 0);
		}
		else if(propName.equalsIgnoreCase("suppressed"))
		{
			if(suppressed != null)
				suppressed.set(intValue != 0);
		}
		else if(propName.equalsIgnoreCase("suppressedIfNoRecords"))
		{
			if(suppressedIfNoRecords != null)
				suppressedIfNoRecords.set(intValue != 0);
		}
		else if(propName.equalsIgnoreCase("exportToCSV"))
		{
			if(exportToCSV != null)
				exportToCSV.set(intValue != 0);
		}
		else if(propName.equalsIgnoreCase("exportToXLS"))
		{
			if(exportToXLS != null)
				exportToXLS.set(intValue != 0);
		}
		else
		{
			// A name with no matching property is ignored without error.
			JetProperty prop = (JetProperty)getProperties().get(propName);
			if(prop != null)
			{
				if(prop instanceof JetBoolean)
					((JetBoolean)prop).set(intValue != 0);
				else
					prop.set(intValue+"");
			}	
		}			
	}
	/**
	 * The string is applied as a unit value, except for backColor, which takes it through a plain
	 * set. Unknown names are ignored.
	 */
	public void set(String propName,String unit)
	{
		if(propName.equalsIgnoreCase("backColor"))
		{
			if(backColor != null)
				backColor.set(unit);
		}
		else
		{		
			JetProperty prop = (JetProperty)getProperties().get(propName);
			if(prop != null)
				prop.setUnitValue(unit);
		}
	}
	public void set(String propName,java.awt.Color color)
	{
		if(propName.equalsIgnoreCase("backColor"))
		{
			if(backColor != null)
				backColor.set(color);
		}
		else
		{	
			JetProperty prop = (JetProperty)getProperties().get(propName);
			// Properties that are not colors are ignored.
			if((prop != null) && (prop instanceof JetColor))
				((JetColor)prop).set(color);
		}
	}

	public JetRptMode getJetRptMode() {
		// The cast fails if the reference holds something other than a JetRptMode.
		return (JetRptMode) refMode.getObject();
	}

	private static JRLogger logger = JRLogger.getLogger(JRObjectTemplate.class
			.getName());

	public static String CTTEXTFIELD_STL = "CTTextField";

	public static String CTAGGFIELD_STL = "CTAggField";

	public static String CTDBFIELD_STL = "CTDBField";

	public static String DATAOBJHEADERPANEL_STL = "DataObjectHeaderPanel";

	public static String RPTHEADERPANEL_STL = "ReportHeaderPanel";

	public static String DATAOBJFOOTERPANEL_STL = "DataObjectFooterPanel";

	public static String RPTFOOTERPANEL_STL = "ReportFooterPanel";

	public static String DATAOBJGRPHEADERPANEL_STL = "DataObjectGroupHeaderPanel";

	public static String GROUPHEADERPANEL_STL = "GroupHeaderPanel";

	public static String DATAOBJGRPFOOTERPANEL_STL = "DataObjectGroupFooterPanel";

	public static String GROUPFOOTERPANEL_STL = "GroupFooterPanel";

	public static String DATAOBJDETAILPANEL_STL = "DataObjectDetailPanel";

	public static String DETAILPANEL_STL = "DetailPanel";

	public static String ARCSHAPE_STL = "ArcShape";

	public static String BOX_STL = "Box";

	public static String LINE_STL = "Line";

	public static String OVALSHAPE_STL = "OvalShape";

	public static String ROUNDBOXSHAPE_STL = "RoundBoxShape";

	public static String LABEL_STL = "Label";

	public static String DBFIELD_STL = "DBField";

	public static String MEDIAFIELD_STL = "MediaField";

	public static String IMAGE_STL = "Image";

	public static String TEXT_STL = "Text"; 

	public static String CHARTPLATFORM_STL = "ChartPlatform";

	public static String DATAOBJECT_STL = "DataObject";

	public static String SUBREPORT_STL = "Subreport";

	public static String CTCROSSTAB_STL = "CTCrossTab";

	/** A Parameter Object */
	public static String PARAMETERFIELD_STL = "ParameterField";

	/** A Special Object */
	public static String SPECIALFIELD_STL = "SpecialField";

	/** A Table Object */
	public static String TABLE_STL = "Table";

	public static String COLUMN_STL = "Column";

	/** A Map Object */
	public static String MAP_STL = "Map";

	public static String MAPDBFIELD_STL = "MapDBField";

	public static String MAPLABEL_STL = "MapTextField";

	public static String PAGEHEADERPANEL_STL = "PageHeaderPanel";

	public static String PAGEFOOTERPANEL_STL = "PageFooterPanel";

	public static String SECTIONHEADER_STL = "BandedHeader";

	public static String SECTIONFOOTER_STL = "BandedFooter";

	public static String SECTIONPAGEHEADER_STL = "BandedPageHeader";

	public static String SECTIONPAGEFOOTER_STL = "BandedPageFooter";

	public JetUnitNumber x;

	public JetUnitNumber y;

	public JetUnitNumber width;

	public JetUnitNumber height;

	public JetBoolean invisible;

	public JetBoolean suppressed;

	public JetBoolean suppressedIfNoRecords;

	public JetColor backColor;

	public JetBoolean exportToCSV;

	public JetBoolean exportToXLS;

	public JetEnumeration location;

	public JetStringList style; // css style for this object

	public JetNumber rtfId;

	private JetString udoName;

	private JetString udoResultName;

	private JetString udoRenderName;

	protected JetString instName;

	public JetNumber columnIndex;

	public JetNumber rowIndex;

	public JetString wstyleGrp;

	public JetString wstyleName;

	public JetNumber objectIndex;

	public JetQualifyReference refMode;

	public JetEnumeration position;

	public JetEnumeration display;

	public JetEnumeration Float;

	public JetEnumeration clear;

	public JetNumber zOrder;

	public JetContextList id;

	public JetContextList Class;

	public JetString externalCSSClassValue;

	public JetBoolean exportToDHTML;

	protected JetString lang;

	protected JetString externalStyle;

	protected JetString externalID;

	private void initStyleProperties() {
		style = new JetStringList(this, "Style", "None");
		rtfId = new JetNumber(this, "RTFID");
		udoName = new JetString(this, "UDOName");
		udoResultName = new JetString(this, "UDOResultName");
		udoRenderName = new JetString(this, "UDORenderName");
		instName = new JetString(this, "Name_");
		columnIndex = new JetNumber(this, "ColumnIndex", -1);
		rowIndex = new JetNumber(this, "RowIndex", -1);
		wstyleGrp = new JetString(this, "WebStyleGroup");
		wstyleName = new JetString(this, "WebStyleName");
		objectIndex = new JetNumber(this, "ObjectIndex", -1);
		refMode = new JetQualifyReference(this, "refMode");
		position = new JetEnumeration(this, "position", 80);
		display = new JetEnumeration(this, "display", 33);
		Float = new JetEnumeration(this, "float", 36);
		clear = new JetEnumeration(this, "clear", 30);
		zOrder = new JetNumber(this, "z-order");
		id = new JetContextList(this, "id");
		Class = new JetContextList(this, "class");
		externalCSSClassValue = new JetString(this, "ExternalCSSClassValue");

		// The style and the four geometry properties cannot be changed by other objects.
		style.setCanChangeByOthers(false);
		style.setTransient(true);
		rtfId.setTransient(true);
		columnIndex.setCanChangeByOthers(false);
		rowIndex.setCanChangeByOthers(false);

		exportToDHTML = new JetBoolean(this, "ExportToDHTML", true);

		lang = new JetString(this, "Lang");
		externalStyle = new JetString(this, "ExternalStyle");
		externalID = new JetString(this, "ExternalID");

		// These defaults match the FLOW constants: position ABSOLUTE (2), display BLOCK (0), float
		// NONE (2) and clear NONE (3).
		position.set(new Integer(2));
		display.set(new Integer(0));
		Float.set(new Integer(2));
		clear.set(new Integer(3));

		exportToDHTML.setCanChangeByOthers(false);

		conditionalFormatList = new JetQualifyReference(this, "ConditionalFormatList");
	}

	private void initBoxProperties() {
		x = new JetUnitNumber(this, "X");
		y = new JetUnitNumber(this, "Y");
		width = new JetUnitNumber(this, "Width");
		height = new JetUnitNumber(this, "Height");
		invisible = new JetBoolean(this, "Invisible", false);
		suppressed = new JetBoolean(this, "Suppressed", false);
		suppressedIfNoRecords = new JetBoolean(this, "SuppressedIfNoRecords", false);
		backColor = new JetColor(this, "Background", null, true);
		exportToCSV = new JetBoolean(this, "ExportToCSV", true);
		exportToXLS = new JetBoolean(this, "ExportToXLS", true);
		location = new JetEnumeration(this, "RecordLocation", 85);
		location.set(new Integer(0));
		location.setEditorType(JetProperty.CHOICE_EDITOR);

		x.setCanChangeByOthers(false);
		y.setCanChangeByOthers(false);
		width.setCanChangeByOthers(false);
		height.setCanChangeByOthers(false);

		// The edit flag is set on X and Y only, not on Width and Height.
		x.setEditFlag(1);
		y.setEditFlag(1);

		// Suppressed is marked transient, while Invisible is not.
		suppressed.setTransient(true);
	}

	private static HashVector propGrpsDesc = null;

	/**
	 * Returns the property groups of the object while it is editable,
	 * null otherwise.
	 */
	@Override
	public HashVector getPropGrpsDesc() {
		// The description is cached in a static field on first use, so every instance and subclass
		// shares it. Later changes to the inherited description are not picked up. Objects that
		// are not editable always get null.
		if (bEditable) {
			if (propGrpsDesc != null) {
				return propGrpsDesc;
			} else {
				propGrpsDesc = duplicatePropGrpsDesc(super.getPropGrpsDesc());

				// An empty description from the super class still yields the groups added below.
				if (propGrpsDesc == null)
				{
					propGrpsDesc = new HashVector();
				}

				String propGrpName = null;

				Vector propGrpPropList = null;

				propGrpName = "Geometry";

				propGrpPropList = new Vector(4);

				propGrpPropList.add("X");
				propGrpPropList.add("Y");
				propGrpPropList.add("Width");
				propGrpPropList.add("Height");

				propGrpsDesc.put(propGrpName, propGrpPropList);

				propGrpName = "Color";

				propGrpPropList = new Vector(1);

				propGrpPropList.add("Background");

				propGrpsDesc.put(propGrpName, propGrpPropList);

				propGrpName = "CSS";

				propGrpPropList = new Vector(2);

				propGrpPropList.add("Style");
				propGrpPropList.add("class");

				propGrpsDesc.put(propGrpName, propGrpPropList);

				propGrpName = "Others";

				propGrpPropList = new Vector(8);
				propGrpPropList.add("position");
				propGrpPropList.add("ExportToDHTML");

				propGrpPropList.add("Invisible");
				propGrpPropList.add("Suppressed");
				propGrpPropList.add("SuppressedIfNoRecords");
				propGrpPropList.add("RecordLocation");
				propGrpPropList.add("ExportToCSV");
				propGrpPropList.add("ExportToXLS");

				propGrpsDesc.put(propGrpName, propGrpPropList);

				// -----------For Excel Row-Column Index
				propGrpName = "Excel";

				propGrpPropList = new Vector(2);

				propGrpPropList.add("ColumnIndex");
				propGrpPropList.add("RowIndex");

				propGrpsDesc.put(propGrpName, propGrpPropList);
				// ------------------------------------

				// ----------------------- Accessibility
				propGrpName = "Accessibility";

				propGrpPropList = new Vector(4);

				propGrpPropList.add("ExternalCSSClassValue");
				propGrpPropList.add("ExternalID");
				propGrpPropList.add("ExternalStyle");
				propGrpPropList.add("Lang");
				propGrpsDesc.put(propGrpName, propGrpPropList);

				// ----------------------- Accessibility End

				return propGrpsDesc;
			}
		}

		return null;

	}

	/*
	 * Private Style ConditinalFormat
	 */
	@Override
	public HashMap getIndecialMapForCF() {
		// A new map is returned on each call, with indices 0 to 10 in insertion order: Underline
		// is 0 and FontSize is 10.
		HashMap hashMap = new HashMap(11);
		int i = 0;
		hashMap.put("Underline", new Integer(i++));
		hashMap.put("RightLine", new Integer(i++));
		hashMap.put("BottomLine", new Integer(i++));
		hashMap.put("Italic", new Integer(i++));
		hashMap.put("Background", new Integer(i++));
		hashMap.put("Bold", new Integer(i++));
		hashMap.put("LeftLine", new Integer(i++));
		hashMap.put("Foreground", new Integer(i++));
		hashMap.put("TopLine", new Integer(i++));
		hashMap.put("FontFace", new Integer(i++));
		hashMap.put("FontSize", new Integer(i++));
		return hashMap;
	}
	/**
	 * End for Private Style ConditinalFormat
	 */

	private static java.util.HashMap indecialMap = null;

	/**
	 * Return a HashMap, which storing the private int
	 * for the property subscript. The map is built once and cached.
	 **/
	@Override
	public java.util.HashMap getIndecialMap() {
		if (indecialMap == null) {
			// The map is built once and cached in a static field shared by this class and all
			// subclasses. Each entry is a positional index, so inserting or reordering a name
			// shifts every later index. The lock is taken on the runtime class of the first
			// caller.
			synchronized (getClass()) {
				if (indecialMap == null) {
					HashMap map = new HashMap();
					/**Call getIndecialMap() of jetrptobject*/
					HashMap superMap = super.getIndecialMap();

					map.putAll(superMap);
					// Indices continue after the inherited entries so they never collide with
					// them. For example, if the inherited map holds 10 entries, "Style" gets 10,
					// "RTFID" 11 and "Name_" 15.
					int i = superMap.size();

					map.put("Style", i++);
					map.put("RTFID", i++);
					map.put("UDOName", i++);

					map.put("UDOResultName", i++);

					map.put("UDORenderName", i++);

					map.put("Name_", i++);

					//--------------- Add Excel Column-Row Index
					map.put("ColumnIndex", i++);
					map.put("RowIndex", i++);

					//--------------- Add Web Style
					map.put("WebStyleGroup", i++);
					map.put("WebStyleName", i++);

					//--------------- Add ObjectIndex, refMode
					map.put("ObjectIndex", i++);
					map.put("refMode", i++);

					map.put("position", i++); //add position
					map.put("display", i++); //add display
					map.put("float", i++); //add float
					map.put("clear", i++); //add clear
					map.put("z-order", i++); //add z-order
					map.put("id", i++); //add id
					map.put("class", i++); //add class

					map.put("ExternalCSSClassValue", i++);
					map.put("ExportToDHTML", i++);
					map.put("Lang", i++);
					map.put("ExternalStyle", i++);
					map.put("ExternalID", i++);

					//--------------- Add Object Properties
					map.put("ConditionalFormatList", i++);

					//-- Add JRObjectTemplate Properties
					map.put("X", i++);
					map.put("Y", i++);
					map.put("Width", i++);
					map.put("Height", i++);
					map.put("Invisible", i++);
					map.put("Suppressed", i++);
					map.put("SuppressedIfNoRecords", i++);
					map.put("Background", i++);
					map.put("ExportToCSV", i++);
					map.put("ExportToXLS", i++);
					map.put("RecordLocation", i++);
					indecialMap = map;
				}
			}
		}
		return indecialMap;
	}

	private JetQualifyReference conditionalFormatList;

	private JetRptConditionalFormatList temporaryConditionalFormatList;

	/**
	 * Get the jet report parent.
	 */
	@Override
	public JetRptReport getRptReport() {
		return JetRptReport.getReport(this);
	}

	/**
	 * Gets the data set used by the data container the object is bound to.
	 */
	@Override
	public JetRptDataSet getDataSet() {
		JetRptDataContainer container = ObjectLogicFactory.getDataContainerLogic()
				.getBindDataContainer(this);
		// The cast fails if the used data set is not a JetRptDataSet.
		return (JetRptDataSet) ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(container);
	}

	@Override
	public void saveTemporaryConditionalFormatList(JetRptConditionalFormatList temporary) {
		this.temporaryConditionalFormatList = temporary; 
	}

	@Override
	public JetRptConditionalFormatList getSavedTemporaryConditionalFormatList() {
		return this.temporaryConditionalFormatList;
	}

	@Override
	public JetProperty getPropertyByCFControlName(String controlName) {
		JetProperty prop = nameToProperty(controlName);
		if (prop == null) {
			// This is an Error rather than an Exception, so ordinary catch blocks for Exception do
			// not stop it.
			throw new Error(getClass().getName()
					+ " should override getPropertyByCFControlName method for returning the JetProperty '" + controlName + "'");
		}
		return prop;
	}

	/**
	 * This starts as an empty vector, but the setter may later store null.
	 */
	private Vector crosstabConditionalFormatInfo = new Vector(0);

	@Override
	public void tempSaveConditionalFormatInfoVectorForCrosstab(Vector info) {
		this.crosstabConditionalFormatInfo = info;
	}

	@Override
	public Vector getTempSaveConditionalFormatInfoVectorForCrosstab() {
		return crosstabConditionalFormatInfo;
	}

	/**
	 * Judging if this object has conditional format or not
	 * @return
	 */
	@Override
	public boolean hasConditionalFormat() {
		// This is true whenever the reference holds a value, even if that list has no entries.
		return conditionalFormatList.getValue() != null;
	}

	/**
	 * Sets the conditional format list of this object, first clearing the
	 * format marks of the properties that conditional formats can change.
	 * @param conditionalFormatList  conditional format list
	 */
	@Override
	public void setConditionalFormatList(JetRptConditionalFormatList conditionalFormatList) {
		// Each key of the conditional-format index map must resolve to a property. Otherwise
		// getPropertyByCFControlName throws an Error before any list is stored.
		HashMap localHashMap = this.getIndecialMapForCF();
		Set set = localHashMap.keySet();
		// The format marks on every property a conditional format can touch are cleared before the
		// new list is attached, so marks from the old list never survive.
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			String folderText = (String) iterator.next();
			getPropertyByCFControlName(folderText).setChangeByFmtt((String) null);
		}
		// A null list clears the reference, so hasConditionalFormat then returns false.
		if (conditionalFormatList == null) {
			this.conditionalFormatList.set((String) null);
		} else {
			// The incoming list's reference vector is emptied before the reference is stored.
			Vector vector = conditionalFormatList.getRefObjects();
			if (vector != null)
			{
				vector.clear();
			}
			this.conditionalFormatList.setReference(conditionalFormatList);
		}
	}

	@Override
	public boolean canDoConditionalFormatting() {
		return true;
	}

	@Override
	public void fillContextList(JetContextList list) {
		// Only the id and class lists are filled. Any other list is left as is.
		if (list == id || list == Class) {
			ObjectLogicFactory.getViewLogic().fillCssIdClassConditionList(this);
		}
	}

	/**
	 * Gets ConditionalFormatList of the object.
	 * <p>
	 * @return ConditionalFormat List
	 */
	@Override
	public JetRptConditionalFormatList getConditionalFormatList() {
		return (JetRptConditionalFormatList) (conditionalFormatList.getValue());
	}

	@Override
	public short getTopLineChangeByType() {
		return -1;
	}

	@Override
	public short getBottomLineChangeByType() {
		return -1;
	}

	@Override
	public short getLeftLineChangeByType() {
		return -1;
	}

	@Override
	public short getRightLineChangeByType() {
		return -1;
	}

	@Override
	public short getFontFaceChangeByType() {
		return -1;
	}

	@Override
	public short getFontSizeChangeByType() {
		return -1;
	}

	@Override
	public short getBoldChangeByType() {
		return -1;
	}

	@Override
	public short getItalicChangeByType() {
		return -1;
	}

	@Override
	public short getUnderlineChangeByType() {
		return -1;
	}

	@Override
	public short getForegroundChangeByType() {
		return -1;
	}

	/**
	 * Get If the background of the text rectangle changed by others
	 * */
	@Override
	public short getBackgroundByType() {
		// -1 is returned only when there is no background property.
		if (backColor == null) {
			return -1;
		}
		// The result is a bit mask: 1 means changed by others, 2 means changed by a conditional
		// format, and 4 means changed by BL. For example, changed by others and by a format gives
		// 3.
		short result = 0;
		if (backColor.isChangeByOther()) {
			result = 1;
		}
		if (backColor.isChagneByFmtt()) {
			result |= 2;
		}
		if (backColor.isChangeByBL()) {
			result |= 4;
		}
		return result;
	}

	@Override
	public jet.datastream.DSTemplatible getBasedArea() {
		return null;
	}

	@Override
	public jet.datastream.DSTemplatible getBasedMapDBField() {
		return null;
	}

	@Override
	public jet.datastream.DSTemplatible getBasedMapTextField() {
		return null;
	}

	/**
	 * Get the predefined properties related to this visual object
	 * */
	@Override
	public java.util.Hashtable getDefaultProperties() {
		return null;
	}

	/**
	 * Gets the title text field of the object; none by default.
	 * @see JRObjectTemplate#setTitleObject(JetRptTitleTextField)
	 * @see JRObjectTemplate#clearTitleObject()
	 */
	public JetRptTitleTextField getTitleObject() {
		return null;
	}

	/**
	 * Sets the title text field of the object; does nothing by default.
	 * @see JRObjectTemplate#getTitleObject()
	 * @see JRObjectTemplate#clearTitleObject()
	 */
	public void setTitleObject(JetRptTitleTextField textField) {

	}

	/**
	 * Clears the title text field of the object; does nothing by default.
	 * @see JRObjectTemplate#getTitleObject()
	 * @see JRObjectTemplate#setTitleObject(JetRptTitleTextField)
	 */
	public void clearTitleObject() {

	}

	/**
	 * Duplicates the object without copying its properties.
	 */
	@Override
	public JRObjectTemplate deepDupWithoutCopyProperties(Hashtable hashDup, Hashtable hashDupForStyle,
			boolean duplicateDataSet, boolean newDataSet) {
		JRObjectTemplate template = (JRObjectTemplate) super.deepDupWithoutCopyProperties(hashDup,
				hashDupForStyle, duplicateDataSet, newDataSet);

		//Only JetRptTitleTextField as deep duplicate style object
		JetRptTitleTextField textField = getTitleObject();
		if (textField != null) {
			// A title field that is already in the duplicate table is reused, so a shared title is
			// copied only once and stays shared in the copy.
			JetRptTitleTextField dupTextField = (JetRptTitleTextField) hashDup.get(textField);
			if (dupTextField == null) {
				dupTextField = (JetRptTitleTextField) textField.deepDupWithoutCopyProperties(
						hashDup, hashDupForStyle, duplicateDataSet, newDataSet);
			}
			template.setTitleObject(dupTextField);
			// The copied title points back to the new template, not to this one.
			dupTextField.setBelongTo(template);
		}
		return template;
	}

	@Override
	public JRObjectTemplate dup() {
		JRObjectTemplate template = (JRObjectTemplate) super.dup();
		JetRptTitleTextField textField = getTitleObject();
		if (textField != null) {
			// Without a duplicate table, each dup makes its own copy of the title field.
			JetRptTitleTextField dupTextField = textField.dup();
			template.setTitleObject(dupTextField);
			dupTextField.setBelongTo(template);
		}
		return template;
	}

	@Override
	public JRObjectTemplate deepDup(boolean duplicateDataSet, boolean newDataSet) {
		//to keep the mapping of the object and the cloned one in the hash table
		Hashtable hashDup = new Hashtable();
		Hashtable hashDupForStyle = new Hashtable();
		// The structure is duplicated first so that hashDup holds every original-to-copy pair. The
		// property copies below depend on those pairs being present.
		JRObjectTemplate template = deepDupWithoutCopyProperties(hashDup,
				hashDupForStyle, duplicateDataSet, newDataSet);
		//First copy all styles of this.
		copyProperties(this, hashDup, hashDupForStyle, newDataSet);
		//Only JetRptTitleTextField as deep duplicate style object
		JetRptTitleTextField textField = getTitleObject();
		if (textField != null) {
			// The title field is not reached by copying this object's properties, so its
			// properties are copied separately.
			copyProperties(textField, hashDup, hashDupForStyle, newDataSet);
		}
		return template; //return new deeped object 
	}

	@Override
	public JetUnitNumber getX() {
		return x;
	}

	@Override
	public JetUnitNumber getY() {
		return y;
	}

	@Override
	public JetEnumeration getDisplay() {
		return display;
	}

	@Override
	public JetEnumeration getPosition() {
		return position;
	}

	@Override
	public JetEnumeration getFloat() {
		return Float;
	}

	@Override
	public JetEnumeration getClear() {
		return clear;
	}

	@Override
	public JetUnitNumber getWidth() {
		return width;
	}

	@Override
	public JetUnitNumber getHeight() {
		return height;
	}

	@Override
	public JetBoolean getSuppressed() {
		return suppressed;
	}

	@Override
	public JetColor getBackground() {
		return backColor;
	}

	@Override
	public JetBoolean getInvisible() {
		return invisible;
	}

	@Override
	public int getVisualObjType() {
		return 18;
	}
}
