/*
 * Holds the display names of enumerated property values as string arrays, each name at its array
 * index, and maps numeric enumeration ids to these arrays. When the class loads, the static block
 * registers 64 id and array pairs in a Hashtable. getEnumeration then looks up an id and returns
 * the registered array itself, or null. Some arrays are registered under two ids, and several
 * arrays declared here have no id.
 */
package jet.naming;

import java.util.Hashtable;

import guitools.toolkit.Unit;

/**
 * The names of the values of the enumerated properties. getEnumeration gives the list of an
 * enumeration by the id that JetEnumeration properties are created with.
 */
public class EnumerationConstant {
	/** marks a slot of a list that has no value */
	public static final String BLANK_SEPARATOR = "-";

	/**
	 * The same array is registered under both id 2 and id 3, so both ids return one shared object.
	 */
	public static final String[] ALIGNMENT_HOR_STR_NAMES = {"Left", "Center", "Right", "Justify"};
	/**
	 * Index 0 is Center here, not Top, so index 1 is Top and index 2 is Bottom.
	 */
	public static final String[] ALIGNMENT_VER_STR_NAMES = {"Center", "Top", "Bottom"};
	/**
	 * The first three horizontal names without Justify, as a separate array.
	 */
	public static final String[] ALIGNMENT_SIM_STR_NAMES = {"Left", "Center", "Right"};
	public static final String[] AXISLABELPOSITION_STR_NAMES = {"Low", "High", "Next to Axis", "None"};
	public static final String[] BORDERSTYLE_STR_NAMES = {"None", "Solid", "Dash", "Dot", "Dash Dot", "Dash Dot Dot", "Double", "Thick"};
	/**
	 * Refers to the very same array as BORDERSTYLE_STR_NAMES, not a copy, so the two lists can
	 * never differ.
	 */
	public static final String[] LINESTYLE_ALL_STR_NAMES = BORDERSTYLE_STR_NAMES;
	public static final String[] BUTTON_TYPE_NAME = {"Submit", "Reset", "Button"};
	public static final String[] CHARTBORDERSTYLE_STR_NAMES = {"None", "Solid", "Raised", "Lowered", "Shadow"};
	public static final String[] CHARTENDCAPS_STR_NAMES = {"Butt", "Round", "Square"};
	public static final String[] CHARTGRAPHPOSITION_STR_NAMES = {"Auto", "Left", "Right", "Top", "Bottom"};
	public static final String[] CHARTPENSTYLE_STR_NAMES = {"Solid", "Dash", "Dot", "Dash Dot", "Dash Dot Dot", "Null"};
	public static final String[] CHARTPLACEMENT_STR_NAMES = {"Top", "Bottom", "Left", "Right", "Custom"};
	public static final String[] CHARTSUBPLACEMENT_STR_NAMES = {"Left", "Center", "Right"};
	public static final String[] CHARTSPECIALEFFECT1_STR_NAMES = {"None", "Shadow", "Outline"};
	public static final String[] CHARTSPECIALEFFECT2_STR_NAMES = {"None", "Emboss", "Engrave"};
	public static final String[] CHARTSTRIKETHROUGH_STR_NAMES = {"None", "Single", "Double"};
	public static final String[] CHARTTITLETYPE_STR_NAMES = {"Text", "Formula"};
	public static final String[] CHARTUNDERLINE_STR_NAMES = {"None", "Single", "Double"};
	/**
	 * Twenty names with Unknown at 0; index 4 is Integer and index 13 is Date.
	 */
	public static final String[] DATATYPE_STR_NAMES = {"Unknown", "Boolean", "Byte", "Short", "Integer", "Long", "Float", "Double",
		"Decimal", "Numeric", "Char", "VarChar", "LongVarChar", "Date", "Time", "Timestamp", "Binary", "String", "Currency", "Object"};
	/**
	 * Registered as id 123, the highest id in the table.
	 */
	public static final String[] DATA_EVALUATION_SETTING_NAMES = {"Before Fetching Data", "While Fetching Data", "After Fetching Data"};
	/**
	 * The FLOW lists are lower case and match the CSS keywords of the clear, direction, display,
	 * float and position properties.
	 */
	public static final String[] FLOW_CLEAR = {"none", "left", "right", "both"};
	public static final String[] FLOW_DIRECTION = {"ltr", "rtl"};
	public static final String[] FLOW_DISPLAY = {"block", "inline", "none"};
	public static final String[] FLOW_FLOAT = {"none", "left", "right"};
	public static final String[] FLOW_POSITION = {"static", "relative", "absolute", "fixed"};
	/**
	 * Indexes 0 to 3 equal the java.awt.Font style values PLAIN, BOLD, ITALIC and BOLD|ITALIC.
	 */
	public static final String[] FONTSTYLE_STR_NAMES = {"Regular", "Bold", "Italic", "Bold Italic"};
	public static final String[] FORM_METHOD = {"get", "post"};
	/**
	 * The four reserved HTML frame target names; registered as id 65.
	 */
	public static final String[] FORM_TARGET = {"_blank", "_self", "_parent", "_top"};
	public static final String[] GAUGEBARLAYOUT_STR_NAMES = {"Horizontal", "Vertical"};
	public static final String[] GRADIENTSTYLE_STR_NAMES = {"Horizontal", "Vertical", "Diagonal Up", "Diagonal Down", "From Corner", "From Center"};
	public static final String[] IMAGELAYOUT_STR_NAMES = {"Tile", "Stretch", "Center", "Actual Size"};
	public static final String[] LAYOUT_STR_NAMES = {"Horizontal", "Vertical"};
	public static final String[] LINEJOINT_STR_NAMES = {"Miter", "Round", "Bevel"};
	/**
	 * Another name for the same array object as LINEJOINT_STR_NAMES.
	 */
	public static final String[] LINEJOINT_FULL_STR_NAMES = LINEJOINT_STR_NAMES;
	public static final String[] MEDIA_TYPE_NAME = {"Image", "Audio", "Video", "Flash", "Other"};
	/**
	 * Not the array for id 73; that id gives PAGE_MODE_NAMES below.
	 */
	public static final String[] PAGEMODE = {"Page", "Continuous"};
	public static final String[] PATTERN_FILL_STR_NAMES = {"Solid", "Pattern", "Gradient", "Texture", "Image"};
	/**
	 * PATTERN_FILL_STR_NAMES with None added in front, so each fill name sits one index higher:
	 * Solid is 1 here and 0 there.
	 */
	public static final String[] PATTERN_FILLAXISX_STR_NAMES = {"None", "Solid", "Pattern", "Gradient", "Texture", "Image"};
	public static final String[] POPUP_WINDOW = {"Current Window", "New Window", "Named Window"};
	/**
	 * Default is at 0; registered as id 85.
	 */
	public static final String[] RECORDLOCATION_STR_NAMES = {"Default", "Top", "Bottom"};
	public static final String[] SCALING_MODE_STRNAME = {"Actual Size", "Fit Image", "Fit Width", "Fit Height", "Fit Custom"};
	/** the records a group, section or chart keeps: 0 all, 1 the top N, 2 the bottom N, 3 N from a start position, 4 none */
	public static final String[] SELECTTYPE_STR_NAMES = {"All", "Top N", "Bottom N", "Select", "None"};
	/**
	 * Registered as id 88, with None at 0 before the two directions.
	 */
	public static final String[] SORT_STR_NAMES = {"None", "Ascending", "Descending"};
	public static final String[] SPECIAL_FEATURE_MEASURE_TYPE_NAMES = {"Value", "Percent"};
	public static final String[] STRIKETHROUGH_NAME = {"None", "Single", "Double"};
	/**
	 * Registered as id 120.
	 */
	public static final String[] SUBREPORT_POSTFIX_NAMES = {"None", "Page Break", "Column Break"};
	public static final String[] SUPERSUBSCRIPT_NAME = {"None", "Superscript", "Subscript"};
	/**
	 * Positions 14 and 15 hold BLANK_SEPARATOR, so Page N of M stays at 16 and the list runs to
	 * Global Page N of M at 21. Registered as id 93.
	 */
	public static final String[] SYSTEM_FIELD_TYPE = {"User Name", "Report Name", "Print Date", "Print Time",
		"Modified Date", "Modified Time", "Fetch Date", "Fetch Time", "Record Number", "Group Name",
		"Group Number", "Report Title", "Page Number", "Total Pages", BLANK_SEPARATOR, BLANK_SEPARATOR,
		"Page N of M", "Total Records", "Group Total Records", "Global Page Number", "Global Total Pages",
		"Global Page N of M"};
	public static final String[] TAB_ALIGN_NAME = {"Left", "Center", "Right", "Decimal"};
	public static final String[] TAB_LEADER_NAME = {"None", "Dot", "Dash", "Underline"};
	public static final String[] TEXTFIELD_TYPE_NAME = {"Text", "Password", "Text Area"};
	public static final String[] TEXTURESTYLE_STR_NAMES = {"Paper", "Canvas", "Denim", "Granite", "Marble", "Wood"};
	public static final String[] TICKMARKTYPE_STR_NAMES = {"None", "Inside", "Outside", "Cross"};
	public static final String[] UNDERLINE_STYLE_NAME = {"None", "Single", "Double", "Dotted", "Thick"};
	public static final String[] VALUELABELTYPE_STR_NAMES = {"None", "Value", "Percent", "Label"};

	public static final String[] PAGE_MODE_NAMES = {"LogicPage", "PhysicalPage"};

	/*
	 * The enumerations of the chart objects, with the names of the report files (the lists the
	 * XML export writes for these properties). The first name of an icon style list is no icon;
	 * the others are the chart's icon styles in order.
	 */
	public static final String[] CHART_GRAPH_POSITION_NAMES = {"FitSize", "Center"};
	public static final String[] CHART_ARROW_STYLE_NAMES = {"Arrow1", "Arrow2", "Arrow3"};
	public static final String[] CHART_MEANLINE_TYPE_NAMES = {"None", "Line", "Curve1", "Curve2"};
	public static final String[] CHART_GAUGE_DIAL_CURVESTYLE_NAMES = {"OutIn", "Middle", "None"};
	public static final String[] CHART_GAUGE_DIAL_LINESTYLE_NAMES = {"Triangle", "Diamond", "Arrow"};
	public static final String[] CHART_THRESHOLDLINE_STYLE_NAMES = {"Style1", "Style2"};
	/**
	 * Registered twice, as ids 59 and 60.
	 */
	public static final String[] CHART_LINENODE_STYLE_NAMES = {"Rectangle", "Diamond", "TriangleUp", "TriangleDown",
		"TriangleLeft", "TriangleRight", "Circle", "Cross1", "Cross2", "None", "Star1", "Star2"};
	/**
	 * After No Icon come the first nine line node names in order. So icon style i+1 and line node
	 * style i name the same shape: 3 here and 2 there are both TriangleUp.
	 */
	public static final String[] CHART_ICON_STYLE_NAMES = {"No Icon", "Rectangle", "Diamond", "TriangleUp",
		"TriangleDown", "TriangleLeft", "TriangleRight", "Circle", "Cross1", "Cross2"};
	/**
	 * Eight positions going anticlockwise round a box, from its left top to its top centre; there
	 * is no middle position.
	 */
	public static final String[] CHART_ICON_ALIGNMENT_NAMES = {"Left-Top", "Left-Center", "Left-Bottom",
		"Bottom-Center", "Bottom-Right", "Right-Center", "Right-Top", "Top-Center"};
	/**
	 * Three rows of three, top to bottom, each row left to right, so index = row * 3 + column: 4
	 * is CenterCenter and 8 is RightBottom. FIELD_ALIGNMENT_NAMES repeats these nine names one
	 * index higher.
	 */
	public static final String[] CHART_TEXT_ALIGNMENT_NAMES = {"LeftTop", "CenterTop", "RightTop", "LeftCenter",
		"CenterCenter", "RightCenter", "LeftBottom", "CenterBottom", "RightBottom"};
	public static final String[] CHART_LEGEND_PLACEMENT_NAMES = {"Auto", "Top", "Right", "Bottom", "Left"};
	public static final String[] CHART_LABEL_FILTERSOURCE_NAMES = {"AxisDataFilter", "LegendDataFilter"};
	public static final String[] CHART_AXIS_PLACEMENT_NAMES = {"Origin", "Bottom"};
	public static final String[] CHART_FONT_EFFECT1_NAMES = {"None", "Embossed", "Engraved", "Shadowed", "Outlined",
		"Shadowed & Outlined"};
	public static final String[] CHART_FONT_EFFECT2_NAMES = {"None", "Superscript", "Subscript"};
	public static final String[] CHART_STATIC_HINT_TYPE_NAMES = {"Value", "CategoryName", "SeriesName"};
	/**
	 * Four strikethrough names, registered as id 25; one more than CHARTSTRIKETHROUGH_STR_NAMES,
	 * which has no id.
	 */
	public static final String[] CHART_STRIKETHROUGH_NAMES = {"None", "Thin Line", "Bold Line", "Double Lines"};
	public static final String[] CHART_FONT_UNDERLINE_NAMES = {"None", "Single", "Single Lower", "Bold Line",
		"Bold Lower", "Double Lines", "Bold Double", "Patterned Line", "Bold patterned"};
	public static final String[] CHART_LABEL_POSITION_NAMES = {"Sticker", "SlimLeg", "BestFit"};
	public static final String[] CHART_LABEL_VALUE_NAMES = {"Intact", "Percent", "None"};
	/**
	 * Registered twice, as ids 76 and 77.
	 */
	public static final String[] CHART_FILL_PATTERN_NAMES = {"None", "Color", "Texture", "Gradient", "Image"};
	/** the last name stands for the second value of outside ticks */
	public static final String[] CHART_TICKMARK_TYPE_NAMES = {"None", "Outside", "Inside", "Cross", "Outside"};
	public static final String[] CHART_PEN_STYLE_NAMES = {"Solid Line", "Dotted", "Dashed", "Long Dashed", "Dash-Dotted",
		"2Dots,3Dashes", "Fine Dotted", "Line Dots", "2Dots,2Dashes", "Invisible"};
	/**
	 * None comes last here, at 11, rather than first as in most lists.
	 */
	public static final String[] CHART_TEXTURE_STYLE_NAMES = {"Small Dot", "Big Dot", "Horizontal Line", "Vertical Line",
		"Grid", "Diagonal Up", "Diagonal Down", "Diamond Grid", "Triangle", "Raised Rectangle", "Blurred Diamond", "None"};
	public static final String[] CHART_GRADIENT_STYLE_NAMES = {"Linear", "Cyclic Linear", "Square Radial", "Round Radial"};
	/** a label of a chart that is no title, then the titles of the chart and of its X, Y and Z axes */
	public static final String[] CHART_TITLE_TYPE_NAMES = {"Default", "Title", "XTitle", "YTitle", "ZTitle"};

	/*
	 * The enumerations of report objects, with the names the XML export writes for them. The
	 * alignment of a field or box counts from 1: left, center and right at the top, the middle and
	 * the bottom, then justified at the three heights.
	 */
	public static final String[] FIELD_ALIGNMENT_NAMES = {BLANK_SEPARATOR, "LeftTop", "CenterTop", "RightTop", "LeftCenter",
		"CenterCenter", "RightCenter", "LeftBottom", "CenterBottom", "RightBottom", "JustifyTop", "JustifyCenter", "JustifyBottom"};
	public static final String[] AREA_TYPE_NAMES = {"Default", "Rectangle", "Circle", "Polygon"};
	/**
	 * Ten symbologies. The last three, at 7 to 9, are the Code 128 sets that
	 * BARCODE_128_TYPE_NAMES holds at 0 to 2; that list adds Code 128Auto at 3.
	 */
	public static final String[] BARCODE_SYMBOLOGY_NAMES = {"UPC A", "UPC E", "EAN 13", "EAN 8", "Code 39", "Code 128", "Codabar",
		"Code 128A", "Code 128B", "Code 128C"};
	public static final String[] BARCODE_128_TYPE_NAMES = {"Code 128A", "Code 128B", "Code 128C", "Code 128Auto"};
	public static final String[] BARCODE_SCALE_MODE_NAMES = {"Mils(0.001 inch)", "Metric(0.01 millimeter)", "Points(1/72 inch)"};
	public static final String[] CHART_PAPER_MODE_NAMES = {"Rotation", "Resizing"};
	public static final String[] PATTERN_STYLE_NAMES = {"None", "Percent50", "Horizontal", "Vertical", "Hatch", "Slash"};
	/** how the tables of a connection are named: by name, owner.name, or catalog.owner.name */
	public static final String[] QUALIFIED_NAME_PATTERN_NAMES = {"Unqualified", "2Part", "3Part"};
	public static final String[] ENCODING_PATTERN_NAMES = {"Auto", "Yes", "No"};

	/**
	 * Maps an Integer id to its names array. Only the static block below fills it, so it is
	 * complete before getEnumeration can be called.
	 */
	private static final Hashtable BY_ID = new Hashtable();

	static {
		// Registers 64 ids in no numeric order. No id repeats here; since Hashtable.put replaces,
		// a repeated id would keep only its last array.
		register(2, ALIGNMENT_HOR_STR_NAMES);
		register(3, ALIGNMENT_HOR_STR_NAMES);
		register(6, ALIGNMENT_VER_STR_NAMES);
		register(14, CHARTENDCAPS_STR_NAMES);
		register(18, CHART_PEN_STYLE_NAMES);
		register(30, FLOW_CLEAR);
		register(33, FLOW_DISPLAY);
		register(36, FLOW_FLOAT);
		register(43, CHART_GRADIENT_STYLE_NAMES);
		register(49, IMAGELAYOUT_STR_NAMES);
		register(57, LINEJOINT_STR_NAMES);
		register(65, FORM_TARGET);
		register(68, MEDIA_TYPE_NAME);
		register(73, PAGE_MODE_NAMES);
		register(76, CHART_FILL_PATTERN_NAMES);
		register(79, POPUP_WINDOW);
		register(80, FLOW_POSITION);
		register(85, RECORDLOCATION_STR_NAMES);
		register(86, SCALING_MODE_STRNAME);
		register(88, SORT_STR_NAMES);
		register(93, SYSTEM_FIELD_TYPE);
		register(96, CHART_TEXTURE_STYLE_NAMES);
		register(120, SUBREPORT_POSTFIX_NAMES);
		register(123, DATA_EVALUATION_SETTING_NAMES);
		register(1, CHART_TEXT_ALIGNMENT_NAMES);
		register(9, CHART_ARROW_STYLE_NAMES);
		register(15, CHART_GRAPH_POSITION_NAMES);
		register(16, CHART_MEANLINE_TYPE_NAMES);
		register(26, CHARTSUBPLACEMENT_STR_NAMES);
		register(27, CHART_TITLE_TYPE_NAMES);
		register(41, GAUGEBARLAYOUT_STR_NAMES);
		register(42, CHART_GAUGE_DIAL_CURVESTYLE_NAMES);
		register(45, CHART_ICON_ALIGNMENT_NAMES);
		register(47, CHART_ICON_STYLE_NAMES);
		register(51, CHART_LABEL_FILTERSOURCE_NAMES);
		register(55, CHART_LEGEND_PLACEMENT_NAMES);
		register(59, CHART_LINENODE_STYLE_NAMES);
		register(62, CHART_GAUGE_DIAL_LINESTYLE_NAMES);
		register(63, CHART_THRESHOLDLINE_STYLE_NAMES);
		register(102, VALUELABELTYPE_STR_NAMES);
		register(19, CHART_AXIS_PLACEMENT_NAMES);
		register(22, CHART_FONT_EFFECT1_NAMES);
		register(23, CHART_FONT_EFFECT2_NAMES);
		register(24, CHART_STATIC_HINT_TYPE_NAMES);
		register(25, CHART_STRIKETHROUGH_NAMES);
		register(29, CHART_FONT_UNDERLINE_NAMES);
		register(53, CHART_LABEL_POSITION_NAMES);
		register(54, CHART_LABEL_VALUE_NAMES);
		register(60, CHART_LINENODE_STYLE_NAMES);
		register(77, CHART_FILL_PATTERN_NAMES);
		register(97, CHART_TICKMARK_TYPE_NAMES);
		// Id 0 is a real key that gives the field alignment names, so 0 cannot mean no
		// enumeration.
		register(0, FIELD_ALIGNMENT_NAMES);
		register(8, AREA_TYPE_NAMES);
		register(10, BARCODE_128_TYPE_NAMES);
		register(11, BARCODE_SCALE_MODE_NAMES);
		register(17, CHART_PAPER_MODE_NAMES);
		// Unit's two lists are fetched once, when this block runs, and those arrays are what ids
		// 72 and 74 return from then on.
		register(72, Unit.getOrientNames());
		register(74, Unit.getPaperNames());
		register(78, PATTERN_STYLE_NAMES);
		register(83, QUALIFIED_NAME_PATTERN_NAMES);
		register(84, ENCODING_PATTERN_NAMES);
		register(87, SELECTTYPE_STR_NAMES);
		register(92, BARCODE_SYMBOLOGY_NAMES);
		register(121, SPECIAL_FEATURE_MEASURE_TYPE_NAMES);
	}

	private static void register(int id, String[] names) {
		// Boxing the id gives a key equal to any Integer of the same value, so lookups match by
		// number, not by object.
		BY_ID.put(new Integer(id), names);
	}

	/** @return the names of the enumeration of the id, null for an id without names */
	public static String[] getEnumeration(int id) {
		// Returns the stored array itself, shared by every caller and by the public field it came
		// from, so writing into it changes the names everywhere. An id that was never registered
		// gives null.
		return (String[]) BY_ID.get(new Integer(id));
	}
}
