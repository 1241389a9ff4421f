/*
 * Converts enumerated report and chart property values between their stored integer codes and
 * display names, and back. Every lookup runs through enumPropNames, whose rows hold a property
 * name, an enumeration type name and the array of value names. findEnumerationIndex picks a row by
 * the first case-insensitive match on one column, then shifts to a neighbouring row for "Type" and
 * "BorderStyle" according to an object-category bit mask. getEnumerationValue and getInterValue
 * mostly treat the array position as the code, but chart types, value-label positions, legend
 * anchors, table types and read-only flags use explicit code tables that the two methods mirror in
 * opposite directions. Other helpers turn a category mask into a label and drop certain keys from
 * a property Hashtable.
 */
package jet.export.xml;

import chart.data.ChartTypeInfo;
import chart.data.ChartTypeInfoVersion2;

import guitools.toolkit.Unit;

import java.util.Hashtable;

import jet.controls.JetObject;
import jet.log.JRLogger;
import jet.naming.EnumerationConstant;
import jet.report.JetRptField;
import jet.report.JetRptTextObject;

public class PropertyValue {
	
	/**
	 * Seven-entry list shared by the HorizontalAlignment and VerticalAlignment rows, so both
	 * properties index the same array. Codes 0 to 3 give
	 * EnumerationConstant.ALIGNMENT_HOR_STR_NAMES at positions 2, 0, 1 and 3. Codes 4 to 6 give
	 * EnumerationConstant.ALIGNMENT_VER_STR_NAMES at positions 2, 0 and 1. For example, code 1
	 * returns the horizontal name at position 0, and getInterValue maps that name back to 1 by its
	 * place here, not by its place in EnumerationConstant.
	 */
	private static final String[] ALIGNMENT_HOR_STR_NAMES = new String[]{ 
		EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[2],
		EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0],
		EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[1],
		EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[3],
		
		EnumerationConstant.ALIGNMENT_VER_STR_NAMES[2],
		EnumerationConstant.ALIGNMENT_VER_STR_NAMES[0],
		EnumerationConstant.ALIGNMENT_VER_STR_NAMES[1],
	};

	/**
	 * Holds the same array object as EnumerationConstant.SCALING_MODE_STRNAME, not a copy, and
	 * backs the ScalingMode row. final fixes only the reference, so element writes through either
	 * name are seen by both.
	 */
	private static final String[] ALIGNMENT_SIM_STR_NAMES = EnumerationConstant.SCALING_MODE_STRNAME;

	/**
	 * Same array object as EnumerationConstant.BUTTON_TYPE_NAME. ImgBtnType codes are positions in
	 * it, resolved by the default branch of getEnumerationValue.
	 */
	private static final String[] ALIGNMENT_VER_STR_NAMES = EnumerationConstant.BUTTON_TYPE_NAME;

	/**
	 * Same array object as EnumerationConstant.PAGEMODE, backing the pageMode row. A pageMode code
	 * n returns element n when n is in range, and null otherwise.
	 */
	private static final String[] AXISLABELPOSITION_STR_NAMES = EnumerationConstant.PAGEMODE;

	/**
	 * Same array object as EnumerationConstant.POPUP_WINDOW, used by the PopUpNewWindow row. It is
	 * separate from the chart-type list POPUP_WINDOW declared further down.
	 */
	private static final String[] BUILTINTYPES = EnumerationConstant.POPUP_WINDOW;

	/**
	 * Same array object as EnumerationConstant.SELECTTYPE_STR_NAMES, backing the SelectType row.
	 * It is distinct from the local SELECTTYPE_STR_NAMES used for LabelLocation.
	 */
	private static final String[] BUTTON_TYPE_NAME = EnumerationConstant.SELECTTYPE_STR_NAMES;

	/**
	 * Same array object as EnumerationConstant.FORM_METHOD, used by the FormMethod row. The local
	 * FORM_METHOD array serves LayoutPolicy instead.
	 */
	private static final String[] CHARTBORDERSTYLE_STR_NAMES = EnumerationConstant.FORM_METHOD;

	/**
	 * Same array object as EnumerationConstant.FORM_TARGET, shared by the LinkURLTargetFrame and
	 * FormTarget rows. Both rows report the type name FormTargetType.
	 */
	private static final String[] CHARTENDCAPS_STR_NAMES = EnumerationConstant.FORM_TARGET;

	/**
	 * Same array object as EnumerationConstant.FLOW_POSITION, backing the "position" row by plain
	 * array position.
	 */
	private static final String[] CHARTGRAPHPOSITION_STR_NAMES = EnumerationConstant.FLOW_POSITION;

	/**
	 * Same array object as EnumerationConstant.FLOW_DISPLAY, backing the "display" row by plain
	 * array position.
	 */
	private static final String[] CHARTPENSTYLE_STR_NAMES = EnumerationConstant.FLOW_DISPLAY;

	/**
	 * Same array object as EnumerationConstant.FLOW_FLOAT, backing the "float" row. The local
	 * FLOW_FLOAT serves valuelabelposition instead.
	 */
	private static final String[] CHARTPLACEMENT_STR_NAMES = EnumerationConstant.FLOW_FLOAT;

	/**
	 * Same array object as EnumerationConstant.FLOW_CLEAR, backing the "clear" row by plain array
	 * position.
	 */
	private static final String[] CHARTSPECIALEFFECT1_STR_NAMES = EnumerationConstant.FLOW_CLEAR;

	/**
	 * Same array object as EnumerationConstant.FLOW_DIRECTION, backing the "direction" row by
	 * plain array position.
	 */
	private static final String[] CHARTSPECIALEFFECT2_STR_NAMES = EnumerationConstant.FLOW_DIRECTION;

	/**
	 * Same array object as EnumerationConstant.TAB_ALIGN_NAME, backing the TAB_Alignment row.
	 */
	private static final String[] CHARTSTRIKETHROUGH_STR_NAMES = EnumerationConstant.TAB_ALIGN_NAME;

	/**
	 * Same array object as EnumerationConstant.TAB_LEADER_NAME, backing the TAB_Leader row.
	 */
	private static final String[] CHARTSUBPLACEMENT_STR_NAMES = EnumerationConstant.TAB_LEADER_NAME;

	/**
	 * Same array object as EnumerationConstant.UNDERLINE_STYLE_NAME, backing the UnderlineStyle
	 * row. The local UNDERLINE_STYLE_NAME array is a different list, used by ReadOnly.
	 */
	private static final String[] CHARTTITLETYPE_STR_NAMES = EnumerationConstant.UNDERLINE_STYLE_NAME;

	/**
	 * Same array object as EnumerationConstant.STRIKETHROUGH_NAME, backing the StrikeoutStyle row.
	 * The local STRIKETHROUGH_NAME array serves the border rows.
	 */
	private static final String[] CHARTUNDERLINE_STR_NAMES = EnumerationConstant.STRIKETHROUGH_NAME;
	
	/**
	 * Same array object as EnumerationConstant.TEXTFIELD_TYPE_NAME, backing the TextFieldType row.
	 * The DataEvaluationSetting row reads EnumerationConstant.DATA_EVALUATION_SETTING_NAMES
	 * directly instead.
	 */
	private static final String[] DATA_EVALUATION_SETTING_NAMES = EnumerationConstant.TEXTFIELD_TYPE_NAME;
	
	/**
	 * Same array object as EnumerationConstant.SUPERSUBSCRIPT_NAME, backing the SupersubScript
	 * row. The local SUPERSUBSCRIPT_NAME list serves RecordLocation.
	 */
	private static final String[] FLOW_CLEAR = EnumerationConstant.SUPERSUBSCRIPT_NAME;

	private static final String[] FLOW_DIRECTION = new String[]{ 
			//3D Bar Chart
			"Clustered Bar 2-D",
			"Stacked Bar 2-D",
			"100% Stacked Bar 2-D",
			"Clustered Bar 3-D",
			"Stacked Bar 3-D",
			"100% Stacked Bar 3-D",
			"Bar 3-D",
			//3D Bench Chart
			"Clustered Bench 2-D",
			"Stacked Bench 2-D",
			"100% Stacked Bench 2-D",
			"Clustered Bench 3-D",
			"Stacked Bench 3-D",
			"100% Stacked Bench 3-D",
			"Bench 3-D",
			//3D Line Chart
			"Line 2-D",
			"Stacked Line 2-D",
			"100% Stacked Line 2-D",
			"Line 3-D",
			//3D Area Chart
			"Area 2-D",
			"Stacked Area 2-D",
			"100% Stacked Area 2-D",
			"Area 3-D",
			"Stacked Area 3-D",
			"100% Stacked Area 3-D",
			//3D Pie Chart
			"Clustered Pie",
			//Radar Chart
			"Radar 2-D",
			//Gauge Chart
			"Gauge Dial 2-D",
			"Gauge Bar 2-D",
			"Gauge Bubble 2-D",
			//Surface Chart
			"Surface 3-D",
			//Scatter Chart
			"Scatter 2-D",
			"Scatter Straight Line 2-D",
			"Scatter Curved Line 2-D",
			//Bubble Chart
			"Bubble 2-D",
			//Stock Chart
			"High-Low 2-D",
			"High-Low-Close 2-D",
			"Open-High-Low-Close 2-D",
	};

	private static final String[] FLOW_DISPLAY = new String[]{
		"Value",
		"CategoryName",
		"SeriesName"
	};

	/**
	 * Names for valuelabelposition, fifteen entries. For chart categories with both 0x40 and 0x08
	 * set, position maps to a sparse code through the switch in getEnumerationValue and the codes
	 * array in getInterValue. Both of those depend on this exact order and length. For other
	 * categories the code is the plain position.
	 */
	private static final String[] FLOW_FLOAT = new String[]{
		"None", 
		"All_AutoFit",
		"Bar_OutSideTop",
		"Bar_InSideTop",
		"Bar_InSideCenter",
		"Bar_InSideBottom",
		"Line_TopCenter",
		"Line_TopLeft",
		"Line_TopRight",
		"Line_BottomLeft",
		"Line_BottomCenter",
		"Line_BottomRight",
		"Pie_Sticker",
		"Pie_SlimLeg",
		"Pie_BestFit",
   };

	private static final String[] FLOW_POSITION = new String[]{
		"FitSize",
		"Center"	
	};
    
	/**
	 * Five-entry list for the SelectedLine row. Code 1 gives "FirstLine" and code 4 gives
	 * "NonSelected"; codes 5 and above give null.
	 */
	private static final String[] FONTSTYLE_STR_NAMES = new String[]{"","FirstLine",
		"LastLine",
		"MiddleLine",
		"NonSelected"};

	/**
	 * Five-entry list for the LayoutPolicy row, read by position. The FormMethod row uses
	 * EnumerationConstant.FORM_METHOD, not this array.
	 */
	private static final String[] FORM_METHOD = new String[]{
		"",
	    "cutRedundant",
	    "putRedundantNewLine",
	    "newLineAndCutRedundant",
		"newLineAndPutRedundantNextLine"};
	
	/**
	 * Eleven-entry list for the paraAlignment row. Codes 1, 2 and 3 give "Left", "Centered" and
	 * "Right", and code 10 gives "Justified", so "Justified" converts back to 10 in getInterValue.
	 */
	private static final String[] FORM_TARGET = new String[]{ 
		"", 
		"Left", 
		"Centered", 
		"Right",
		"" ,
		"" ,
		"" ,
		"" ,
		"" ,
		"" ,
		"Justified"};

	/**
	 * Four-entry list backing the Spacing_line row. The GaugeBarLayout row reads
	 * EnumerationConstant.GAUGEBARLAYOUT_STR_NAMES instead.
	 */
	private static final String[] GAUGEBARLAYOUT_STR_NAMES = new String[] { "",
			"Single", "Double", "Multiple" };

	/**
	 * Empty list backing the chkboxStyle row, so getEnumerationValue returns null for every code
	 * and getInterValue finds no name.
	 */
	private static final String[] GRADIENTSTYLE_STR_NAMES = new String[0];
	
	/**
	 * Four-entry list for the rankType row; codes 1 to 3 give "pentacle", "rotundity" and
	 * "square".
	 */
	private static final String[] IMAGELAYOUT_STR_NAMES = new String[]{ "",
			"pentacle", "rotundity", "square" };

	/**
	 * Empty list backing the PatternType property row (type RankPatternType), so every lookup
	 * through that row returns null.
	 */
	private static final String[] LAYOUT_STR_NAMES = new String[0];

	/**
	 * Empty list backing the radioBtnStyle row, so every code misses and is logged by the default
	 * branch.
	 */
	private static final String[] LINEJOINT_FULL_STR_NAMES = new String[0];

	/**
	 * Four-entry list for the Bar128Type row; code 3 gives "Code 128Auto".
	 */
	private static final String[] LINEJOINT_STR_NAMES = new String[] {			
			"Code 128A",
			"Code 128B",
			"Code 128C",
			"Code 128Auto" };

	/**
	 * Ten-entry list for the Symbology row, read by position. For example, code 4 gives "Code 39"
	 * and code 9 gives "Code 128C".
	 */
	private static final String[] MEDIA_TYPE_NAME = new String[]{
			"UPC A",
			"UPC E",
			"EAN 13",
			"EAN 8",
			"Code 39",
			"Code 128",
			"Codabar",
			"Code 128A",
			"Code 128B",
			"Code 128C"};

	/**
	 * Three-entry list for the ScaleMode row; codes 0 to 2 give the unit names in the order
	 * listed.
	 */
	private static final String[] PAGEMODE = new String[]{
		"Mils(0.001 inch)",
        "Metric(0.01 millimeter)",
		"Points(1/72 inch)"};
	
	/**
	 * Thirteen-entry list for the Alignment row. "CenterCenter" sits at position 5, so it converts
	 * to and from code 5.
	 */
	private static final String[] PATTERN_FILLAXISX_STR_NAMES = new String[] { "",
		"LeftTop", "CenterTop", "RightTop", "LeftCenter", "CenterCenter",
		"RightCenter", "LeftBottom", "CenterBottom", "RightBottom",
		"JustifyTop", "JustifyCenter", "JustifyBottom" };
    
    /**
     * Five-entry list for the second "BorderStyle" row (CharBorderType). findEnumerationIndex
     * reaches that row only for positive categories with bit 0x40, so only such objects see these
     * names.
     */
    private static final String[] PATTERN_FILL_STR_NAMES = new String[] { "None",
    	"Lined", "Raised", "Recess", "Shadow" };
    
    /**
     * Thirty-eight chart names in the order of ChartTypeInfo.BUILTINTYPES flattened row by row
     * (row sizes 7, 7, 4, 6, 2, 1, 3, 1, 3, 1, 3). getEnumerationValue and getInterValue rely on
     * that order for PrimaryType. Inserting a name here shifts every later mapping.
     */
    private static final String[] POPUP_WINDOW = new String[]{
		"2DBarSideBySide", "2DBarStack", "2DBarPercent", 
		"3DBarSideBySide", "3DBarStack", "3DBarPercent", "3DBarArray", 
		"2DBenchSideBySide", "2DBenchStack", "2DBenchPercent", 
		"3DBenchSideBySide", "3DBenchStack", "3DBenchPercent", "3DBenchArray",
		"2DLineArray", "2DLineStack", "2DLinePercent", "3DLineArray", 
		"2DAreaArray", "2DAreaStack", "2DAreaPercent", "3DAreaArray", 
		"3DAreaStack", "3DAreaPercent", 
		"2DPieSideBySide", "3DPieSideBySide",
		"2DRadar",
		"2DGaugeDial", "2DGaugeBar", "2DGaugeBall",
		"3DSurface",
		"2DScatterArray", "2DScatterStack", "2DScatterSideBySide",
		"2DBubble",
		"2DHigh_LowStock", "2DHigh_Low_CloseStock", "2DOpen_High_Low_CloseStock"
   };
    
	/**
	 * Forty-three names in the order of ChartTypeInfoVersion2.BUILTINTYPES flattened row by row
	 * (row sizes 7, 7, 4, 6, 2, 6, 1, 3, 2, 1, 3, 1), backing the chart-category "Type" row.
	 * Positions 26 to 35 hold the two-axis combination names, and position 42 is "2DBubble".
	 */
	private static final String[] SCALING_MODE_STRNAME = new String[]{
		"2DBarSideBySide", // 3D Bar Chart
		"2DBarStack", "2DBarPercent", 
		"3DBarSideBySide", "3DBarStack", "3DBarPercent", "3DBarArray", 
		// 3D Bench Chart
		"2DBenchSideBySide", "2DBenchStack", "2DBenchPercent", 
		"3DBenchSideBySide", "3DBenchStack", "3DBenchPercent", "3DBenchArray",
		// 3D Line Chart
		"2DLineArray", "2DLineStack", "2DLinePercent", "3DLineArray", 
		// 3D Area Chart
		"2DAreaArray", "2DAreaStack", "2DAreaPercent", "3DAreaArray", 
		"3DAreaStack", "3DAreaPercent", 
		// 3D Pie Chart
		"2DPieSideBySide", "3DPieSideBySide",  
		"2DBarSideBySide-LineArray2Y",
		"2DBarStack-LineArray2Y",
		"2DBarPercent-LineArray2Y",
		"2DBarSideBySide-LineStack2Y",
		"2DBarStack-LineStack2Y",
		"2DBarPercent-LineStack2Y",
		"2DLineArray-LineArray2Y",
		"2DBarSideBySide-AreaStack2Y",
		"2DBarStack-AreaStack2Y",
		"2DBarPercent-AreaStack2Y",
		"2DHigh_Low_CloseStock",
		"2DOpen_High_Low_CloseStock",
		"2DRadar",
		"2DScatterArray",
		"2DScatterStack",
		"2DScatterSideBySide",
		"2DBubble", 			
	};
	
	/**
	 * The first twenty-four names of POPUP_WINDOW, backing SecondType. They cover only
	 * ChartTypeInfo.BUILTINTYPES rows 0 to 3, so combination types reachable through SecondType
	 * are limited to those rows.
	 */
	private static final String[] SEDU = new String[]{
		"2DBarSideBySide", // 3D Bar Chart
		"2DBarStack","2DBarPercent", 
		"3DBarSideBySide", "3DBarStack", "3DBarPercent", "3DBarArray", 
		// 3D Bench Chart
		"2DBenchSideBySide", "2DBenchStack", "2DBenchPercent", 
		"3DBenchSideBySide", "3DBenchStack", "3DBenchPercent", "3DBenchArray",
		// 3D Line Chart
		"2DLineArray", "2DLineStack", "2DLinePercent", "3DLineArray", 
		// 3D Area Chart
		"2DAreaArray", "2DAreaStack", "2DAreaPercent", "3DAreaArray", 
		"3DAreaStack", "3DAreaPercent", 
	};
	
	/**
	 * Three names for the LabelLocation row. Besides plain positions, getEnumerationValue accepts
	 * the Strings "North", "South" and "West" for positions 0, 1 and 2, and getInterValue returns
	 * those Strings.
	 */
	private static final String[] SELECTTYPE_STR_NAMES = new String[]{
			"HeadNote",
		    "FootNote",
		    "LeftNote"};

	/**
	 * Three names for the LabelValue row. SortSeries and SortCategory read
	 * EnumerationConstant.SORT_STR_NAMES instead.
	 */
	private static final String[] SORT_STR_NAMES = new String[] { "Intact",
			"Percent", "None" };

	/**
	 * Package-visible, same array object as EnumerationConstant.SYSTEM_FIELD_TYPE, backing the
	 * FieldType row. The SpecialFeatureMeasureType row reads
	 * EnumerationConstant.SPECIAL_FEATURE_MEASURE_TYPE_NAMES directly.
	 */
	static final String[] SPECIAL_FEATURE_MEASURE_TYPE_NAMES = EnumerationConstant.SYSTEM_FIELD_TYPE;
    
	/**
	 * Ten border names shared by the border-*-style, BorderStyle (BorderType), table line and
	 * BoundaryStyle rows. border-top-style is the first row typed "BorderType", so
	 * getEnumerationValues("BorderType") returns this array.
	 */
	private static final String[] STRIKETHROUGH_NAME = new String[]{
		"None",
		"Solid",
		"Dashed",
		"Dotted",
		"Dashdot",
		"Double",
		"SolidLine",
		"DashLine",
		"DotLine",
		"DashDotLine",
	};
	
	/**
	 * Six names for the PatternStyle row. The Postfix row reads
	 * EnumerationConstant.SUBREPORT_POSTFIX_NAMES instead.
	 */
	private static final String[] SUBREPORT_POSTFIX_NAMES = new String[]{
		"None",
		"Percent50",
		"Horizontal",
		"Vertical",
		"Hatch",
		"Slash"
	};
	
	/**
	 * Three names for the RecordLocation row, read by position.
	 */
	private static final String[] SUPERSUBSCRIPT_NAME = new String[]{
		"Default",
		"Page Header",
		"Page Footer"
	};

	/**
	 * Five names for the LineStyle row; code 4 gives "DashDotLine".
	 */
	private static final String[] SYSTEM_FIELD_TYPE = new String[]{
		"",
		"SolidLine",
		"DashLine",
		"DotLine",
		"DashDotLine",
	};
	
	/**
	 * Same array object as EnumerationConstant.MEDIA_TYPE_NAME, backing the MediaType row.
	 */
	private static final String[] TAB_ALIGN_NAME = EnumerationConstant.MEDIA_TYPE_NAME;

	/**
	 * Two names for the styleStatues row: 0 gives "Fixed" and 1 gives "Increasable".
	 */
	private static final String[] TAB_LEADER_NAME = new String[]{
		"Fixed",
		"Increasable",
	};
	
	/**
	 * Four names for the attachedBorder row, codes 0 to 3 in the listed order.
	 */
	private static final String[] TEXTFIELD_TYPE_NAME = new String[]{
		"Top",
		"Bottom",
		"Left",
		"Right"
	};

	/**
	 * Eight compass names for legendAnchor. Codes are not positions here: getEnumerationValue and
	 * getInterValue map between these positions and the codes 17, 16, 18, 1, 2, 33, 32, 34 in
	 * order.
	 */
	private static final String[] TEXTURESTYLE_STR_NAMES = new String[] {
			"Northeast", "North", "Northwest", "East", "West", "Southeast",
			"South", "Southwest" };

	/**
	 * Three names for the EncodingPattern row, read by position.
	 */
	private static final String[] TICKMARKTYPE_STR_NAMES = new String[] { "Auto",
			"Yes", "No" };
	
	/**
	 * Three names for the ReadOnly row. Codes 0 and 2 both display as "Read Write", and "Read
	 * Write" converts back to 0, so position 0 is never produced when converting to a name.
	 */
	private static final String[] UNDERLINE_STYLE_NAME = new String[]{
		"Default",
		"Read Only",
		"Read Write",
	};
	
	/**
	 * Two names for the ExtraNamePattern row. The ValueLabelType row reads
	 * EnumerationConstant.VALUELABELTYPE_STR_NAMES instead.
	 */
	private static final String[] VALUELABELTYPE_STR_NAMES = new String[] {
			"Default(JDBC)", "User Defined" };
    
    /**
     * Six names whose positions equal the codes handled by the explicit TransactionIsolation
     * switches in both directions. For example, 3 gives "Read committed".
     */
    private static final String[] transactionIsolationNames = new String[]{
        "Default",
        "None",
        "Read uncommitted",
        "Read committed",
        "Repeatable read",
        "Serializable"};

    /**
     * Three names for QualifiedNamePattern, read by position: 2 gives "3Part".
     */
    private static final String[] qualifiedNamePatternNames = new String[]{
        "Unqualified",
        "2Part",
        "3Part"};

    /**
     * Four names that map to the single-bit codes 1, 2, 4 and 8 rather than to their positions;
     * both conversion methods hold that mapping.
     */
    private static final String[] tableTypeNames = new String[]{
        "Table",
        "View",
        "Alias",
        "Synonym"};
    
    /**
     * Two names for IncreaseOrientation, read by position.
     */
    private static final String[] increaseOrientationNames = new String[] {
    		"Vertical",
    		"Horizontal"
    };
    
    /**
     * Three names for the LabelPosition row, read by position.
     */
    private static final String[] labelPositionNames = new String[] {
    		"Sticker",
    		"SlimLeg",
    		"BestFit"
    };
    
    /**
     * Three names shared by the SortX and SortZ rows; 1 gives "Ascent".
     */
    private static final String[] sortNames = new String[] {
    		"None",
    		"Ascent",
    		"Descent"
    };
    
    /**
     * Ten pen names shared by many pen-style rows (grid, axis, tick mark, font, icon, hint,
     * contour). Code 9 gives "Invisible", and codes 10 and above give null.
     */
    private static final String[] penStyleNames = new String[] {
            "Solid Line",
            "Dotted",
            "Dashed",
            "Long Dashed",
            "Dash-Dotted",
            "2Dots,3Dashes",
            "Fine Dotted",
            "Line Dots",
            "2Dots,2Dashes",
            "Invisible",
			};

    /**
     * Three end-cap names shared by every EndCapsType row, read by position.
     */
    private static final String[] endCapsNames = new String[] {
            "Butt",
            "Round",
            "Square",
			};

    /**
     * Five fill names shared by every FillPatternType row; 3 gives "Gradient".
     */
    private static final String[] fillPatternNames = new String[] {
            "None",
            "Color",
            "Texture",
            "Gradient",
            "Image",
			};

    /**
     * Twelve texture names for the TextureStyleType rows. "None" is last at position 11, so it
     * converts to code 11, not 0.
     */
    private static final String[] textureStyleNames = new String[] {
            "Small Dot",
            "Big Dot",
            "Horizontal Line",
            "Vertical Line",
            "Grid",
            "Diagonal Up",
            "Diagonal Down",
            "Diamond Grid",
            "Triangle",
            "Raised Rectangle",
            "Blurred Diamond",
            "None",
			};

    /**
     * Four gradient names for the GradientStyleType rows, read by position.
     */
    private static final String[] gradientStyleNames = new String[] {
            "Linear",
            "Cyclic Linear",
            "Square Radial",
            "Round Radial",
			};
	
	/**
	 * Only the first two gradient names, used by the FloorGradientStyle row. Codes 2 and 3, valid
	 * for other gradient rows, return null here.
	 */
	private static final String[] floorGradientStyleNames = new String[] {
			"Linear",
            "Cyclic Linear",
	};

    /**
     * Three layout names backing the ImageLayout row, read by position.
     */
    private static final String[] paperNames = new String[] {
            "Tile",
            "Center",
            "Scaled",
			};

    /**
     * Two names for the Mode row: 0 gives "Rotation" and 1 gives "Resizing".
     */
    private static final String[] modeNames = new String[] {
            "Rotation",
            "Resizing",
			};
    
    /**
     * Three join names shared by every JointType row, read by position.
     */
    private static final String[] jointNames = new String[] {
			"Miter",
			"Round",
			"Bevel",
    };
    
    /**
     * Five tick-mark names in which "Outside" appears at positions 1 and 4. Code 4 displays as
     * "Outside", but getInterValue takes the first match and returns 1.
     */
    private static final String[] tickMarkTypeNames = new String[] {
            "None",
            "Outside",
            "Inside",
            "Cross",
            "Outside",
			};
    
    /**
     * Nine underline names for the FontUnderLineType rows, codes 0 to 8.
     */
    private static final String[] fontUnderlineNames = new String[] {
            "None",		// 0
            "Single",
            "Single Lower",
            "Bold Line",
            "Bold Lower",
            "Double Lines",	// 5
            "Bold Double",
            "Patterned Line",
            "Bold patterned",
    };

    /**
     * Four strikethrough names for the StrikeThroughType rows, codes 0 to 3.
     */
    private static final String[] strikeThroughNames = new String[] {
            "None",
            "Thin Line",
            "Bold Line",
            "Double Lines",
    };

    /**
     * Six effect names for the SpecialEffect1Type rows, codes 0 to 5.
     */
    private static final String[] specialEffect1Names = new String[] {
            "None",
            "Embossed",
            "Engraved",
            "Shadowed",
            "Outlined",
            "Shadowed & Outlined",
    };
    
    /**
     * Three names for the SpecialEffect2Type rows, codes 0 to 2.
     */
    private static final String[] specialEffect2Names = new String[] {
            "None",		// 0
            "Superscript",
            "Subscript",
    };
    
     /**
      * Five names for the "Layout" row. Row matching compares whole names, so "LayoutPolicy" keeps
      * its own row.
      */
     private static final String[] layoutPositionNames = new String[] {
            "Auto",	
            "Top",
            "Right",
            "Bottom",
            "Left"
    };
     
     /**
      * Same array object as EnumerationConstant.ALIGNMENT_SIM_STR_NAMES, backing the TextAlignment
      * row.
      */
     private static final String[] textAlignmentNames = EnumerationConstant.ALIGNMENT_SIM_STR_NAMES;
    
     /**
      * Eight names for IconAlignment, codes 0 to 7 in the listed order.
      */
     private static final String[] iconAlignmentNames = new String[] {
    		 "Left-Top", 
             "Left-Center",
             "Left-Bottom",
             "Bottom-Center", 
             "Bottom-Right",  
             "Right-Center",  
             "Right-Top",  
             "Top-Center"
	};
    
     /**
      * Ten icon names shared by the IconStyle and Grp2IconStyle rows, with "No Icon" at position
      * 9.
      */
     private static final String[] iconStyleNames=new String[] {  
    		 "Rectangle",
             "Diamond",
             "TriangleUp",
             "TriangleDown",
             "TriangleLeft",
             "TriangleRight",
             "Circle",
             "Cross1",
             "Cross2",
             "No Icon"
		};
	
	/**
	 * The same first nine icon names without "No Icon", for SeriesIconStyle. Code 9 returns null
	 * here while IconStyle accepts it.
	 */
	private static final String[] seriesIconStyleNames=new String[] {  
			 "Rectangle",
             "Diamond",
             "TriangleUp",
             "TriangleDown",
             "TriangleLeft",
             "TriangleRight",
             "Circle",
             "Cross1",
             "Cross2"
	}; 
		    		  
     /**
      * Four font style names. The explicit switches for the six listed FontStyle properties and
      * the default branch for rows such as HintFontStyle both give codes 0 to 3 their position.
      */
     private static final String[] fontStyleNames= new String[] {    		  
			"Plain",		    		  
   		    "Bold",		    		  
   		    "Italic",  
   		    "Bold Italic"
		};
     
     /**
      * Twelve node names shared by LineNodeStyle and MeanLineNodeStyle; "None" sits at position 9.
      */
     private static final String[] lineNodeStyleNames = new String[] {
             "Rectangle", //square
             "Diamond",
             "TriangleUp",
             "TriangleDown",
             "TriangleLeft",
             "TriangleRight",
             "Circle",
             "Cross1",
             "Cross2",
             "None",
             "Star1",
             "Star2",
		};
     
     /**
      * Two names for the AxisXPlacement, AxisYPlacement and AxisY1Placement rows. AxisY2Placement
      * and AxisZPlacement read EnumerationConstant.CHARTPLACEMENT_STR_NAMES instead.
      */
     private static final String[] axisPlacementNames = new String[] {
             "Origin",
             "Bottom",
		};
     
     /**
      * Two names for LabelFilterSource, read by position.
      */
     private static final String[] labelFilterSourceNames = new String[] {
    		 	"AxisDataFilter",
    		 	"LegendDataFilter",
     	};
     
     /**
      * Single name, so IconImageLayout accepts only code 0.
      */
     private static final String[] iconImageLayoutNames = new String[] {
    		 "Tile",
     };
     
     /**
      * Three names for RadarArrowStyle. These are equal to but separate from the gauge arrow list
      * that follows.
      */
     private static final String[] radarArrowStyleNames = new String[] {
    		 "Arrow1",
    		 "Arrow2",
    		 "Arrow3",
     };
     
     /**
      * Three names for GaugeDialLineArrowStyle, read by position.
      */
     private static final String[] gaugeDialLineArrowStyleNames = new String[] {
    		"Arrow1",
   		 	"Arrow2",
   		 	"Arrow3",
     };
     
     /**
      * Four names for MeanLineType; 1 gives "Line".
      */
     private static final String[] meanLineTypeNames = new String[] {
    		 "None",
    		 "Line",
    		 "Curve1",
    		 "Curve2",
     };
     
     /**
      * Two names for ThresholdLineStyle, read by position.
      */
     private static final String[] thresholdLineStyleNames = new String[] {
    		 "Style1",
    		 "Style2",
     };
     
     /**
      * Three names for AltContentType, read by position.
      */
     private static final String[] altContentTypeNames = new String[] {
    		 	"Name",
    		 	"Value",
    		 	"Customized",
     	};
     
     /**
      * Names for the first "Type" row (AreaType), reached when findEnumerationIndex applies no
      * offset, for example category -1 or a positive category without bit 0x40.
      */
     private static final String[] areaTypeNames = new String[] {
    		 	"Default",
    		 	"Rectangle",
    		 	"Circle",
    		 	"Polygon",
     	};
     
     /**
      * Names for the "Type" row three below AreaType, which findEnumerationIndex selects only for
      * category -2.
      */
     private static final String[] inputTypeNames = new String[] {
	     		"Text",
	     		"Password",
	     		"CheckBox",
	     		"Radio",
	     		"Hidden",
	     		"Button",
     	};
     
     /**
      * Names for the "Type" row two below AreaType, selected for category 0. Positions 1, 2 and 4
      * carry "IN", "INOUT" and "OUT", so "OUT" converts to 4.
      */
     private static final String[] procedureParameterTypeNames = new String[] {
    		 	"",
    		 	"IN",
    		 	"INOUT",
    		 	"",
    		 	"OUT",
     	};
     
     /**
      * Two names for FolderType, read by position.
      */
     private static final String[] folderTypeNames = new String[] {
     	"Table",
     	"View",
     };
     
     /**
      * Three names for GaugeDialCurveStyle, read by position.
      */
     private static final String[] gaugeDialCurveStyleNames = new String[] {
    		 "OutIn",
    		 "Middle",
    		 "None",
     };
     
     /**
      * Three names for GaugeDialLineStyle, read by position.
      */
     private static final String[] gaugeDialLineStyleNames = new String[] {
		    "Triangle",
		    "Diamond",
		    "Arrow",
     };
     
     /**
      * Three names for StaticHintType, read by position.
      */
     private static final String[] staticHintTypeNames = new String[] {
    		"Value",
    		"CategoryName",
    		"SeriesName",
     };
     
     
     // operator names
     private static final String[] operatorNames = new String [] {
     		"=",
     		">=",
     		">",
     		"<",
     		"<=",
     		"!="
     };
     
     /**
      * Three names for the Logic row; "END" converts to 2.
      */
     private static final String[] logicNames = new String[]{
     	"AND",
     	"OR",
		"END"
	};
    
     /**
      * Two names for the Order row: 0 gives "Ascending" and 1 gives "Descending".
      */
     private static final String[] orderNames = new String[] {
			"Ascending",
			"Descending",			
	 };
    

    // property name, enumeration type name, enumeration value names
    public final static Object[][] enumPropNames = new Object[][] {
            // Static Property
            {"HorizontalAlignment", "AlignmentHorVerType", ALIGNMENT_HOR_STR_NAMES },
            {"VerticalAlignment", "AlignmentHorVerType", ALIGNMENT_HOR_STR_NAMES },
            {"ScalingMode", "ScalingModeType", ALIGNMENT_SIM_STR_NAMES },
            {"ImgBtnType", "ImgBtnTypeType", ALIGNMENT_VER_STR_NAMES },
            {"pageMode", "PageModeType", AXISLABELPOSITION_STR_NAMES },
            {"PopUpNewWindow", "PopUpWindowType", BUILTINTYPES },
            {"SelectType", "SelectTypeType", BUTTON_TYPE_NAME },
            {"LinkURLTargetFrame", "FormTargetType", CHARTENDCAPS_STR_NAMES },
			{"FormMethod", "FormMethodType", CHARTBORDERSTYLE_STR_NAMES },
            {"FormTarget", "FormTargetType", CHARTENDCAPS_STR_NAMES },
            {"valuelabelposition", "ValueLabelPositionType", FLOW_FLOAT },
            {"SelectedLine", "SelectedLineType", FONTSTYLE_STR_NAMES },
            {"TextFieldType", "TextFieldTypeType", DATA_EVALUATION_SETTING_NAMES },
            {"SupersubScript", "SupersubScriptType", FLOW_CLEAR},
            {"LayoutPolicy", "LayoutPolicyType", FORM_METHOD},
            
            // Chart Text Property
            {"direction", "DirectionType", CHARTSPECIALEFFECT2_STR_NAMES },
            {"paraAlignment", "ParaAlignmentType", FORM_TARGET},
            {"Spacing_line","Spacing_lineType",GAUGEBARLAYOUT_STR_NAMES},
            {"TAB_Alignment","TAB_AlignmentType",CHARTSTRIKETHROUGH_STR_NAMES},
            {"TAB_Leader","TAB_LeaderType",CHARTSUBPLACEMENT_STR_NAMES},
            {"UnderlineStyle", "UnderlineStyleType", CHARTTITLETYPE_STR_NAMES },
            {"StrikeoutStyle", "StrikeoutStyleType", CHARTUNDERLINE_STR_NAMES },

            // Drawing Property
            {"chkboxStyle", "ChkboxStyleType", GRADIENTSTYLE_STR_NAMES },
            {"rankType", "RankType",IMAGELAYOUT_STR_NAMES},
            {"PatternType", "RankPatternType", LAYOUT_STR_NAMES },
            {"radioBtnStyle", "RadioBtnStyleType", LINEJOINT_FULL_STR_NAMES}, 

            // Special Property
            {"Bar128Type", "Bar128Type", LINEJOINT_STR_NAMES},
            {"Symbology", "SymbologyType", MEDIA_TYPE_NAME },
            {"ScaleMode", "ScaleModeType", PAGEMODE },

            // Shape/Line/Picture
            {"border-top-style", "BorderType", STRIKETHROUGH_NAME },
            {"border-bottom-style", "BorderType", STRIKETHROUGH_NAME },
            {"border-left-style", "BorderType", STRIKETHROUGH_NAME },
            {"border-right-style", "BorderType", STRIKETHROUGH_NAME},
            {"position", "PositionType", CHARTGRAPHPOSITION_STR_NAMES },
            {"display", "DisplayType", CHARTPENSTYLE_STR_NAMES },
            {"float", "FloatType", CHARTPLACEMENT_STR_NAMES },
            {"clear", "ClearType", CHARTSPECIALEFFECT1_STR_NAMES },
            {"BorderStyle", "BorderType", STRIKETHROUGH_NAME },
            {"BorderStyle", "CharBorderType", PATTERN_FILL_STR_NAMES },
            
            //Area Type
            {"Type", "AreaType", areaTypeNames},
            
            // Chart Property
            {"Type", "oldChartType", SCALING_MODE_STRNAME },	// old ChartType
            {"Type", "ProcedureParameterType", procedureParameterTypeNames },
            {"Type", "InputType", inputTypeNames },
            {"PrimaryType", "ChartType", POPUP_WINDOW },	// new ChartType
            {"SecondType", "ChartComboType", SEDU},
            {"LabelValue", "ChartLabelType", SORT_STR_NAMES },
            {"LabelPosition", "ChartLabelPositionType", labelPositionNames},
            {"LabelLocation", "LabelLocationType", SELECTTYPE_STR_NAMES },
            
            {"SortX", "ChartSortType", sortNames },
            {"SortZ", "ChartSortType", sortNames },
            
            // Paper / Chart Title
            {"Alignment", "AlignmentType", PATTERN_FILLAXISX_STR_NAMES },
            // Paper Property
            {"PageType", "PageType", Unit.getPaperNames() },
            {"Orientation", "OrientationType", Unit.getOrientNames() },
            // Field Property
            {"FieldType", "FieldType", SPECIAL_FEATURE_MEASURE_TYPE_NAMES },
            {"RecordLocation", "RecordLocationType", SUPERSUBSCRIPT_NAME },
            
            // Line
        	{"LineStyle", "LineType", SYSTEM_FIELD_TYPE},
        	// Shape
        	{"PatternStyle", "PatternType", SUBREPORT_POSTFIX_NAMES},
        	
        	//PrintProperty
        	{"MediaType", "MediaType", TAB_ALIGN_NAME},
        	
        	//SmartHeaderProperty
        	{"styleStatues", "StyleStatusType", TAB_LEADER_NAME},
        	
        	//Text Field
        	{"attachedBorder", "AttachedBorderType", TEXTFIELD_TYPE_NAME},
        	
        	 //Chart Increase
        	{"IncreaseOrientation", "IncreaseOrientationType", increaseOrientationNames},
  	
            // Table
            {"TopLine", "BorderType", STRIKETHROUGH_NAME },
            {"BottomLine", "BorderType", STRIKETHROUGH_NAME },
            {"LeftLine", "BorderType", STRIKETHROUGH_NAME },
            {"RightLine", "BorderType", STRIKETHROUGH_NAME },
            {"EncodingPattern", "EncodingType", TICKMARKTYPE_STR_NAMES },
            {"ReadOnly", "ReadOnlyType", UNDERLINE_STYLE_NAME },
            {"ExtraNamePattern", "ExtraNamePatternType", VALUELABELTYPE_STR_NAMES },
            {"TransactionIsolation", "TransactionIsolationType", transactionIsolationNames },
            {"QualifiedNamePattern", "QualifiedNamePatternType", qualifiedNamePatternNames },
            {"TableType", "TableType", tableTypeNames },
            
            // Legend Anchor Property
            {"legendAnchor", "LegendAnchorType", TEXTURESTYLE_STR_NAMES},

            // Chart Element
            {"PenStyle", "PenStyleType", penStyleNames },
            {"EndCaps", "EndCapsType", endCapsNames },
            {"FillPattern", "FillPatternType", fillPatternNames },
            {"TextureStyle", "TextureStyleType", textureStyleNames },
            {"GradientStyle", "GradientStyleType", gradientStyleNames },
            {"ImageLayout", "ImageLayoutType", paperNames },
            {"Mode", "ModeType", modeNames },
            {"LineJoint", "JointType", jointNames },
            
            {"GridXLineJoint", "JointType", jointNames },
            {"GridYLineJoint", "JointType", jointNames },
            {"GridZLineJoint", "JointType", jointNames },
            
            {"XYWallFillPattern", "FillPatternType", fillPatternNames },
            {"XYWallTextureStyle", "TextureStyleType", textureStyleNames },
            {"XYWallGradientStyle", "GradientStyleType", gradientStyleNames },
            
            {"YZWallFillPattern", "FillPatternType", fillPatternNames },
            {"YZWallTextureStyle", "TextureStyleType", textureStyleNames },
            {"YZWallGradientStyle", "GradientStyleType", gradientStyleNames },
            
            {"FloorFillPattern", "FillPatternType", fillPatternNames },
            {"FloorTextureStyle", "TextureStyleType", textureStyleNames },
            
            {"TickMarkTypeX", "TickMarkType", tickMarkTypeNames },
            {"TickMarkTypeY", "TickMarkType", tickMarkTypeNames },
            {"TickMarkTypeZ", "TickMarkType", tickMarkTypeNames },
            
            {"AxisXPenLineJoint", "JointType", jointNames },
            {"TickMarkXPenLineJoint", "JointType", jointNames },
            {"AxisXFontUnderline", "FontUnderLineType", fontUnderlineNames },
            {"AxisYFontUnderline", "FontUnderLineType", fontUnderlineNames },
            {"AxisZFontUnderline", "FontUnderLineType", fontUnderlineNames },
            {"AxisXFontStrikeThrough", "StrikeThroughType", strikeThroughNames },
            {"AxisYFontStrikeThrough", "StrikeThroughType", strikeThroughNames },
            {"AxisZFontStrikeThrough", "StrikeThroughType", strikeThroughNames },
            
            {"AxisXFontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names },
            {"AxisYFontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names },
            {"AxisZFontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names },
            
            {"AxisXFontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names },
            {"AxisYFontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names },
            {"AxisZFontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names },
            
            {"FloorGradientStyle", "FloorGradientStyleType",floorGradientStyleNames },
            {"AxisXGradientStyle", "GradientStyleType", gradientStyleNames },
            {"AxisYGradientStyle", "GradientStyleType", gradientStyleNames },
            {"AxisZGradientStyle", "GradientStyleType", gradientStyleNames },
            
            {"GridXPenStyle", "PenStyleType", penStyleNames },
            {"GridYPenStyle", "PenStyleType", penStyleNames },
            {"GridZPenStyle", "PenStyleType", penStyleNames },
            
            {"AxisXPenStyle", "PenStyleType", penStyleNames },
            {"TickMarkXPenStyle", "PenStyleType", penStyleNames },
            {"AxisXFontPenStyle", "PenStyleType", penStyleNames },
            {"AxisYPenStyle", "PenStyleType", penStyleNames },
            {"TickMarkYPenStyle", "PenStyleType", penStyleNames },
            {"AxisYFontPenStyle", "PenStyleType", penStyleNames },
            {"AxisZPenStyle", "PenStyleType", penStyleNames },
            {"TickMarkZPenStyle", "PenStyleType", penStyleNames },
            {"AxisZFontPenStyle", "PenStyleType", penStyleNames },
            
            {"AxisXFontPenEndCaps", "EndCapsType", endCapsNames },
            {"AxisXPenEndCaps", "EndCapsType", endCapsNames },
            {"AxisYFontPenEndCaps", "EndCapsType", endCapsNames },
            {"AxisYPenEndCaps", "EndCapsType", endCapsNames },
            {"AxisZFontPenEndCaps", "EndCapsType", endCapsNames },
            {"AxisZPenEndCaps", "EndCapsType", endCapsNames },
            
            {"GridXEndCaps", "EndCapsType", endCapsNames },
            {"GridYEndCaps", "EndCapsType", endCapsNames },
            {"GridZEndCaps", "EndCapsType", endCapsNames },
            
            {"TickMarkXPenEndCaps", "EndCapsType", endCapsNames },
            {"TickMarkYPenEndCaps", "EndCapsType", endCapsNames },
            {"TickMarkZPenEndCaps", "EndCapsType", endCapsNames },
            
            {"AxisXFontPenLineJoint", "JointType", jointNames },
            {"AxisYPenLineJoint", "JointType", jointNames },
            {"TickMarkYPenLineJoint", "JointType", jointNames },
            {"AxisYFontPenLineJoint", "JointType", jointNames },
            {"AxisZPenLineJoint", "JointType", jointNames },
            {"TickMarkZPenLineJoint", "JointType", jointNames },
            {"AxisZFontPenLineJoint", "JointType", jointNames },
            
            {"AxisXFillPattern", "FillPatternType", fillPatternNames },
            {"AxisYFillPattern", "FillPatternType", fillPatternNames },
            {"AxisZFillPattern", "FillPatternType", fillPatternNames },
            
            {"AxisXTextureStyle", "TextureStyleType", textureStyleNames },
            {"AxisYTextureStyle", "TextureStyleType", textureStyleNames },
            {"AxisZTextureStyle", "TextureStyleType", textureStyleNames },
            
            // Chart Legend
            
            {"Layout","LayoutType", layoutPositionNames},
            {"TextAlignment", "TextAlignmentType", textAlignmentNames },
    
            {"Grp2IconStyle", "IconStyleType", iconStyleNames },    
            {"IconStyle", "IconStyleType", iconStyleNames },    
            {"SeriesIconStyle", "SeriesIconStyleType", seriesIconStyleNames},  
            {"IconPenStyle", "PenStyleType", penStyleNames },
            {"FontPenStyle", "PenStyleType", penStyleNames },
            
            {"IconEndCaps", "EndCapsType", endCapsNames },
            {"FontPenEndCaps", "EndCapsType", endCapsNames },
            
            {"IconLineJoint", "JointType", jointNames },
            {"FontPenLineJoint", "JointType", jointNames },
    
            {"IconFillPattern", "FillPatternType", fillPatternNames },
            {"FontFillPattern", "FillPatternType", fillPatternNames },
            
            {"IconTextureStyle", "TextureStyleType", textureStyleNames },
            {"FontTextureStyle", "TextureStyleType", textureStyleNames },
            
            {"IconGradientStyle", "GradientStyleType", gradientStyleNames },
            {"FontGradientStyle", "GradientStyleType", gradientStyleNames },
    
            {"IconAlignment", "IconAlignmentType", iconAlignmentNames },
            
            {"FontUnderline", "FontUnderLineType", fontUnderlineNames },
            {"FontStrikeThrough", "StrikeThroughType", strikeThroughNames },
            
            {"FontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names },
            {"FontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names },
            {"AxisY2PenStyle", "PenStyleType", penStyleNames },
            {"AxisY2PenEndCaps", "EndCapsType", endCapsNames },
            {"AxisY2PenLineJoint", "JointType", jointNames },
            
            {"TickMarkY2PenStyle", "PenStyleType", penStyleNames },
            {"TickMarkY2PenEndCaps", "EndCapsType", endCapsNames },
            {"TickMarkY2PenLineJoint", "JointType", jointNames },
            
            {"FontStyle", "fontStyleType", fontStyleNames},
            {"AxisY2FontUnderline", "FontUnderLineType", fontUnderlineNames},
            {"AxisY1FontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names},
            {"AxisY2FontStrikeThrough", "StrikeThroughType", strikeThroughNames},
            {"AxisY2FontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names},
            {"AxisY1FontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names},
            {"AxisY2FontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names},
            {"AxisY2FontPenStyle", "PenStyleType", penStyleNames},
            {"AxisY2FontPenEndCaps", "EndCapsType", endCapsNames},
            {"AxisY2FontPenLineJoint", "JointType", jointNames},
            {"AxisY2FillPattern", "FillPatternType", fillPatternNames},
            {"AxisY2TextureStyle", "TextureStyleType", textureStyleNames},
            {"AxisY2GradientStyle", "GradientStyleType", gradientStyleNames},
            {"AxisXFontStyle", "fontStyleType", fontStyleNames},
            {"AxisY1FontStyle", "fontStyleType", fontStyleNames},
            {"AxisY2FontStyle", "fontStyleType", fontStyleNames},
            {"AxisY1FillPattern", "FillPatternType", fillPatternNames},
            {"AxisY1FontPenEndCaps", "EndCapsType", endCapsNames},
            {"AxisY1FontPenLineJoint", "JointType", jointNames},
            {"AxisY1FontPenStyle", "PenStyleType", penStyleNames},
            {"AxisY1FontStrikeThrough", "StrikeThroughType", strikeThroughNames},
            {"AxisYFontStyle", "fontStyleType", fontStyleNames},
            {"AxisZFontStyle", "fontStyleType", fontStyleNames},
            {"AxisY1FontUnderline", "FontUnderLineType", fontUnderlineNames},
            {"AxisY1GradientStyle", "GradientStyleType", gradientStyleNames},
            {"AxisY1PenEndCaps", "EndCapsType", endCapsNames},
            {"AxisY1PenLineJoint", "JointType", jointNames},
            {"AxisY1PenStyle", "PenStyleType", penStyleNames},
            {"AxisY1TextureStyle", "TextureStyleType", textureStyleNames},
            {"GridY1EndCaps", "EndCapsType", endCapsNames},
            {"GridY1LineJoint", "JointType", jointNames},
            {"GridY1PenStyle", "PenStyleType", penStyleNames},
            {"GridY2EndCaps", "EndCapsType", endCapsNames},
            {"GridY2LineJoint", "JointType", jointNames},
            {"GridY2PenStyle", "PenStyleType", penStyleNames},
            {"LineNodeStyle", "LineNodeStyleType", lineNodeStyleNames},
            {"TickMarkTypeY1", "TickMarkType", tickMarkTypeNames},
            {"TickMarkTypeY2", "TickMarkType", tickMarkTypeNames},
            {"TickMarkY1PenEndCaps", "EndCapsType", endCapsNames},
            {"TickMarkY1PenLineJoint", "JointType", jointNames},
            {"TickMarkY1PenStyle", "PenStyleType", penStyleNames},
            
            {"AxisXPlacement", "AxisXPlacementType", axisPlacementNames},
            {"LabelFilterSource", "LabelFilterSourceType", labelFilterSourceNames},
            {"IconImageLayout", "IconImageLayoutType", iconImageLayoutNames},
            {"RadarArrowStyle", "RadarArrowStyleType", radarArrowStyleNames},
            {"MeanLineType", "MeanLineTypeType", meanLineTypeNames},
            {"ThresholdLineStyle", "ThresholdLineStyleType", thresholdLineStyleNames},
            {"MeanLineNodeStyle", "LineNodeStyleType", lineNodeStyleNames},
            {"AxisYPlacement", "AxisYPlacementType", axisPlacementNames},
            {"AxisY1Placement", "AxisY1PlacementType", axisPlacementNames},
            
    		{"StaticHintType", "StaticHintType", staticHintTypeNames},
    		{"AltContentType", "AltContentType", altContentTypeNames},
    		
    		{"BoundaryStyle", "BorderType", STRIKETHROUGH_NAME },
    		
    		// Open set
    		{"FolderType", "FolderType", folderTypeNames},
    		
    		// Gauge
    		{"GaugeDialCurveStyle", "GaugeDialCurveStyle", gaugeDialCurveStyleNames},
    		{"GaugeDialLineStyle", "GaugeDialLineStyle", gaugeDialLineStyleNames},
    		{"GaugeDialLineArrowStyle", "GaugeDialLineArrowStyle", gaugeDialLineArrowStyleNames},
    		
            {"WallBoundFillPattern", "FillPatternType", fillPatternNames },
            {"HintFontPenLineJoint", "JointType", jointNames },
            {"HintFontPenEndCaps", "EndCapsType", endCapsNames },
            {"HintFontPenStyle", "PenStyleType", penStyleNames },

            {"ContourPenEndCaps", "EndCapsType", endCapsNames },
            
            {"HintFontStyle", "fontStyleType", fontStyleNames},
            {"HintFontTextureStyle", "TextureStyleType", textureStyleNames},
            {"HintFontFillPattern", "FillPatternType", fillPatternNames},
            {"HintFontGradientStyle", "GradientStyleType", gradientStyleNames},
            {"HintFontSpecialEffect1", "SpecialEffect1Type", specialEffect1Names},
    		{"HintFontSpecialEffect2", "SpecialEffect2Type", specialEffect2Names},
            {"HintFontStrikeThrough", "StrikeThroughType", strikeThroughNames},
            
            {"ContourPenStyle", "PenStyleType", penStyleNames },
            {"ContourPenLineJoint", "JointType", jointNames },
            {"WallBoundFillTextureStyle", "TextureStyleType", textureStyleNames },
            
            {"HintFontUnderline", "FontUnderLineType", fontUnderlineNames },
            
            {"WallBoundFillGradientStyle", "GradientStyleType", gradientStyleNames },
            
            //query handle
            {"Operator", "OperatorType", operatorNames},
            {"Logic", "LogicType",logicNames},
            {"Order", "OrderType",orderNames},
            {"SortSeries", "SortSeriesType", EnumerationConstant.SORT_STR_NAMES},
            
    		{"PlatformBackgroundBorderPenEndCaps", "PlatformBackgroundBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"PlatformBackgroundFillPatternGradientStyle", "PlatformBackgroundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"PlatformBackgroundBorderStyle", "PlatformBackgroundBorderStyleType",EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES},
    		{"PlatformBackgroundFillPatternTextureStyle", "PlatformBackgroundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"PlatformBackgroundFillPatternImageLayout", "PlatformBackgroundFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"PlatformBackgroundBorderPenLineJoint", "PlatformBackgroundBorderPenLineJointType",EnumerationConstant.LINEJOINT_FULL_STR_NAMES},
    		{"PlatformBackgroundFillPatternType", "PlatformBackgroundFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		
    		{"SortCategory", "SortCategoryType",EnumerationConstant.SORT_STR_NAMES},   		
    		{"PlatformBackgroundBorderPenStyle", "PlatformBackgroundBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		
    		{"AxisYLabelPosition", "AxisYLabelPositionType",EnumerationConstant.AXISLABELPOSITION_STR_NAMES},
    		{"AxisYTickMarkPenStyle", "AxisYTickMarkPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisXTickMarkPenLineJoint", "AxisXTickMarkPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"HintTextPatternType", "HintTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"AxisXLabelPosition", "AxisXLabelPositionType",EnumerationConstant.AXISLABELPOSITION_STR_NAMES},
    		{"HintTextPenLineJoint", "HintTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},   		
    		{"AxisXLabelTextPatternTextureStyle", "AxisXLabelTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		
    		{"ValueLabelType", "ValueLabelType",EnumerationConstant.VALUELABELTYPE_STR_NAMES},       		
    		{"AxisXLabelTextFontStyle", "AxisXLabelTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES},
    		{"AxisXLabelTextUnderline", "AxisXLabelTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES},
    		{"WallBoundFillPatternGradientStyle", "WallBoundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"PaperBackgroundBorderPenEndCaps", "PaperBackgroundBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"HintTextPenEndCaps", "HintTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisYLabelTextSpecialEffect2", "AxisYLabelTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"AxisYLabelTextSpecialEffect1", "AxisYLabelTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},
    		{"AxisXGridPenEndCaps", "AxisXGridPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisXTickMarkPenStyle", "AxisXTickMarkPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"WallFillPatternTextureStyle", "WallFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"AxisYGridPenLineJoint", "AxisYGridPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisXTickMarkType", "AxisXTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"AxisYTickMarkType", "AxisYTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"WallBorderPenEndCaps", "WallBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisXLabelTextStrikethrough", "AxisXLabelTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"HintTextPenStyle", "HintTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"PaperBackgroundFillPatternImageLayout", "PaperBackgroundFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"WallBoundFillPatternType", "WallBoundFillPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"HintTextPatternGradientStyle", "HintTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		
    		{"AxisYLabelTextPatternType", "AxisYLabelTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"WallFillPatternImageLayout", "WallFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"GraphPosition", "GraphPositionType",EnumerationConstant.CHARTGRAPHPOSITION_STR_NAMES},
    		{"AxisXGridPenLineJoint", "AxisXGridPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisYLabelTextPatternTextureStyle", "AxisYLabelTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"HintTextSpecialEffect2", "HintTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"HintTextSpecialEffect1", "HintTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},
    		{"HintTextFontStyle", "HintTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES},
    		{"HintTextUnderline", "HintTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES},
    		{"WallFillPatternGradientStyle", "WallFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"AxisXLabelTextPenEndCaps", "AxisXLabelTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisXLabelTextPatternGradientStyle", "AxisXLabelTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"AxisXLabelTextPenLineJoint", "AxisXLabelTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisYTickMarkPenEndCaps", "AxisYTickMarkPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"WallBoundFillPatternTextureStyle", "WallBoundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"PaperBackgroundBorderPenStyle", "PaperBackgroundBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"PaperBackgroundFillPatternTextureStyle", "PaperBackgroundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"AxisYLabelTextPenLineJoint", "AxisYLabelTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisYMinorTickMarkType", "AxisYMinorTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"AxisYTickMarkPenLineJoint", "AxisYTickMarkPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisXLabelTextPatternType", "AxisXLabelTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"AxisXGridPenStyle", "AxisXGridPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisYLabelTextStrikethrough", "AxisYLabelTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"AxisYGridPenStyle", "AxisYGridPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"PaperBackgroundFillPatternType", "PaperBackgroundFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		{"AxisXMinorTickMarkType", "AxisXMinorTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		
    		{"HintTextPatternTextureStyle", "HintTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"WallBorderPenLineJoint", "WallBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisXLabelTextSpecialEffect2", "AxisXLabelTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"AxisXLabelTextSpecialEffect1", "AxisXLabelTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},
    		{"AxisYLabelTextPatternGradientStyle", "AxisYLabelTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"HintTextStrikethrough", "HintTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"PaperBackgroundBorderStyle", "PaperBackgroundBorderStyleType",EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES},
    		{"AxisXTickMarkPenEndCaps", "AxisXTickMarkPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisYGridPenEndCaps", "AxisYGridPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},   		
    		{"AxisYLabelTextPenEndCaps", "AxisYLabelTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"WallFillPatternType", "WallFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		{"PaperBackgroundFillPatternGradientStyle", "PaperBackgroundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"AxisYLabelTextPenStyle", "AxisYLabelTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"PaperBackgroundBorderPenLineJoint", "PaperBackgroundBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisYLabelTextFontStyle", "AxisYLabelTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES},
    		{"AxisYLabelTextUnderline", "AxisYLabelTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES},
    		{"WallBorderPenStyle", "WallBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES}, 
    		{"AxisXLabelTextPenStyle", "AxisXLabelTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"LabelTextSpecialEffect2", "LabelTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"LabelTextUnderline", "LabelTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES}, 
    		{"LabelTextSpecialEffect1", "LabelTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},

    		{"LegendBackgroundFillPatternImageLayout", "LegendBackgroundFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"IconBorderPenEndCaps", "IconBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"LabelTextPenStyle", "LabelTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"LegendBackgroundBorderPenEndCaps", "LegendBackgroundBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"LegendBackgroundFillPatternTextureStyle", "LegendBackgroundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"LabelTextStrikethrough", "LabelTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"LabelTextFontStyle", "LabelTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES}, 
    		{"LegendBackgroundBorderPenLineJoint", "LegendBackgroundBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},  		
    		{"SubPlacement", "SubPlacementType",EnumerationConstant.CHARTSUBPLACEMENT_STR_NAMES},
    		{"Placement", "PlacementType",EnumerationConstant.LAYOUT_STR_NAMES},
    		{"LegendBackgroundBorderPenStyle", "LegendBackgroundBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		
    		{"LabelTextPatternTextureStyle", "LabelTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},  		
    		{"LegendBackgroundFillPatternGradientStyle", "LegendBackgroundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"LabelTextPenLineJoint", "LabelTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"IconBorderPenStyle", "IconBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"LabelTextPenEndCaps", "LabelTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES}, 		
    		{"LegendBackgroundBorderStyle", "LegendBackgroundBorderStyleType",EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES},
    		{"IconBorderPenLineJoint", "IconBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES}, 		
    		{"LegendBackgroundFillPatternType", "LegendBackgroundFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES}, 		
    		{"LabelTextPatternGradientStyle", "LabelTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES}, 	
    		{"LabelTextPatternType", "LabelTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		
    		{"CategorySelectType", "CategorySelectType",EnumerationConstant.SELECTTYPE_STR_NAMES},
    		{"SeriesSelectType", "SeriesSelectType",EnumerationConstant.SELECTTYPE_STR_NAMES},	
    		
    		{"FloorBorderPenEndCaps", "FloorBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZTickMarkPenLineJoint", "AxisZTickMarkPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},	
    		
    		{"GaugeErrorType", "GaugeErrorType",new String[]{"None", "Color", "Gradient"}},
    		
    		{"GaugeAlertType", "GaugeAlertType",new String[]{"None", "Color", "Gradient"}},	
    		{"LineNodeBorderPenStyle", "LineNodeBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"GaugeNormalType", "GaugeNormalType",new String[]{"None", "Color", "Gradient"}},
    		
    		{"FloorBorderPenLineJoint", "FloorBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisY2LabelTextPatternTextureStyle", "AxisY2LabelTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"AxisY2LabelTextSpecialEffect2", "AxisY2LabelTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"AxisY2LabelTextSpecialEffect1", "AxisY2LabelTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},
    		
    		{"AxisZLabelTextPatternTextureStyle", "AxisZLabelTextPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"LineNodeBorderPenLineJoint", "LineNodeBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"GaugeBarPenStyle", "GaugeBarPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisZLabelTextSpecialEffect2", "AxisZLabelTextSpecialEffect2Type",EnumerationConstant.CHARTSPECIALEFFECT2_STR_NAMES},
    		{"AxisZLabelTextSpecialEffect1", "AxisZLabelTextSpecialEffect1Type",EnumerationConstant.CHARTSPECIALEFFECT1_STR_NAMES},
    		{"AxisY2GridPenEndCaps", "AxisY2GridPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisY2LabelTextStrikethrough", "AxisY2LabelTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"AxisY2LabelTextPenEndCaps", "AxisY2LabelTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZLabelTextUnderline", "AxisZLabelTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES},
    		
    		{"GaugeErrorGradientStyle", "GaugeErrorGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"AxisY2LabelTextFontStyle", "AxisY2LabelTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES},
    		{"AxisY2Placement", "AxisY2PlacementType",EnumerationConstant.CHARTPLACEMENT_STR_NAMES},
    		{"AxisY2MinorTickMarkType", "AxisY2MinorTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"FloorFillPatternGradientStyle", "FloorFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"GaugeAlertGradientStyle", "GaugeAlertGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"SpecialFeatureMeasureType", "SpecialFeatureMeasureType",EnumerationConstant.SPECIAL_FEATURE_MEASURE_TYPE_NAMES},
    		{"FloorFillPatternType", "FloorFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		{"GaugeNormalGradientStyle", "GaugeNormalGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"FloorBoundFillPatternType", "FloorBoundFillPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"AxisZLabelTextPatternType", "AxisZLabelTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"AxisY2GridPenStyle", "AxisY2GridPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisY2TickMarkPenStyle", "AxisY2TickMarkPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisZTickMarkType", "AxisZTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"AxisY2GridPenLineJoint", "AxisY2GridPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisZTickMarkPenEndCaps", "AxisZTickMarkPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZLabelTextPenStyle", "AxisZLabelTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisZGridPenStyle", "AxisZGridPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"FloorBorderPenStyle", "FloorBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisZPlacement", "AxisZPlacementType",EnumerationConstant.CHARTPLACEMENT_STR_NAMES},
    		{"AxisZLabelTextPenLineJoint", "AxisZLabelTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisY2TickMarkPenLineJoint", "AxisY2TickMarkPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisY2LabelPosition", "AxisY2LabelPositionType",EnumerationConstant.AXISLABELPOSITION_STR_NAMES},
    		{"AxisY2LabelTextPatternGradientStyle", "AxisY2LabelTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"AxisY2LabelTextPenLineJoint", "AxisY2LabelTextPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisZLabelTextPenEndCaps", "AxisZLabelTextPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZLabelTextStrikethrough", "AxisZLabelTextStrikethroughType",EnumerationConstant.CHARTSTRIKETHROUGH_STR_NAMES},
    		{"GaugeBarPenEndCaps", "GaugeBarPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"GaugeBarPenLineJoint", "GaugeBarPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"AxisZGridPenEndCaps", "AxisZGridPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisY2LabelTextUnderline", "AxisY2LabelTextUnderlineType",EnumerationConstant.CHARTUNDERLINE_STR_NAMES},   		
    		{"FloorBoundFillPatternGradientStyle", "FloorBoundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"LineNodeBorderPenEndCaps", "LineNodeBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZLabelPosition", "AxisZLabelPositionType",EnumerationConstant.AXISLABELPOSITION_STR_NAMES},
    		{"AxisY2TickMarkType", "AxisY2TickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},   		
    		{"AxisZTickMarkPenStyle", "AxisZTickMarkPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"FloorFillPatternImageLayout", "FloorFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"AxisZGridPenLineJoint", "AxisZGridPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		{"FloorFillPatternTextureStyle", "FloorFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},   		
    		{"AxisZMinorTickMarkType", "AxisZMinorTickMarkType",EnumerationConstant.TICKMARKTYPE_STR_NAMES},
    		{"AxisY2TickMarkPenEndCaps", "AxisY2TickMarkPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"AxisZLabelTextFontStyle", "AxisZLabelTextFontStyleType",EnumerationConstant.FONTSTYLE_STR_NAMES},
    		{"FloorBoundFillPatternTextureStyle", "FloorBoundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},  		
    		{"GaugeBarLayout", "GaugeBarLayoutType",EnumerationConstant.GAUGEBARLAYOUT_STR_NAMES},
    		{"AxisY2LabelTextPenStyle", "AxisY2LabelTextPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"AxisY2LabelTextPatternType", "AxisY2LabelTextPatternType",EnumerationConstant.PATTERN_FILLAXISX_STR_NAMES},
    		{"AxisZLabelTextPatternGradientStyle", "AxisZLabelTextPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},  		
    		{"IconFillPatternTextureStyle", "IconFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"IconFillPatternType", "IconFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		{"IconFillPatternImageLayout", "IconFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES}, 		
    		{"IconFillPatternGradientStyle", "IconFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},  	
    		
    		{"LabelBackgroundFillPatternImageLayout", "LabelBackgroundFillPatternImageLayoutType",EnumerationConstant.IMAGELAYOUT_STR_NAMES},
    		{"LabelBackgroundBorderPenStyle", "LabelBackgroundBorderPenStyleType",EnumerationConstant.CHARTPENSTYLE_STR_NAMES},
    		{"LabelBackgroundFillPatternType", "LabelBackgroundFillPatternType",EnumerationConstant.PATTERN_FILL_STR_NAMES},
    		{"LabelBackgroundFillPatternTextureStyle", "LabelBackgroundFillPatternTextureStyleType",EnumerationConstant.TEXTURESTYLE_STR_NAMES},
    		{"TitleType", "TitleType",EnumerationConstant.CHARTTITLETYPE_STR_NAMES},
    		{"LabelBackgroundBorderStyle", "LabelBackgroundBorderStyleType",EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES},
    		{"LabelBackgroundBorderPenEndCaps", "LabelBackgroundBorderPenEndCapsType",EnumerationConstant.CHARTENDCAPS_STR_NAMES},
    		{"LabelBackgroundFillPatternGradientStyle", "LabelBackgroundFillPatternGradientStyleType",EnumerationConstant.GRADIENTSTYLE_STR_NAMES},
    		{"LabelBackgroundBorderPenLineJoint", "LabelBackgroundBorderPenLineJointType",EnumerationConstant.LINEJOINT_STR_NAMES},
    		
    		{"Postfix", "PostfixType",EnumerationConstant.SUBREPORT_POSTFIX_NAMES},
    		
    		{"DataEvaluationSetting", "DataEvaluationSettingType",EnumerationConstant.DATA_EVALUATION_SETTING_NAMES},
    		
    };

    /**
     * Logger shared by the static lookups. Its messages carry the method name, the property and
     * the value that failed.
     */
    private static JRLogger logger = JRLogger.getLogger(PropertyValue.class.getName());

    /**
     * Turns a stored property value into its name. It locates the row for propName under this
     * category, then applies one special code table or, by default, treats the int as a position
     * in the row's names array. The result is null when no row matches, when the row's array is
     * null, or when the code matches nothing. Only the default branch logs the miss.
     */
    static String getEnumerationValue(int category, String propName, Object value) {
        // Stays null unless a branch below assigns a name; callers get null for every unmatched
        // case.
        String sValue = null;
        int intValue = 0;
		// Only Integer values carry a code. Any other value, including null or a String, leaves
		// intValue at 0. For a default-branch property such as PenStyle, a non-Integer value
		// therefore yields the first name, "Solid Line".
		if (value instanceof Integer) {
			intValue = ((Integer) value).intValue();
		}
        String atomName = propName;
        // Matches on the property-name column with the category, so "Type" and "BorderStyle"
        // resolve to their category-specific rows. For example, "Type" with category 0 selects the
        // ProcedureParameterType row.
        int index = findEnumerationIndex(atomName, category, 0);
        if (index > -1) {
            // Column 2 holds the names array. For the PageType and Orientation rows it is whatever
            // Unit.getPaperNames and Unit.getOrientNames returned, hence the null check next.
            String[] values = (String[]) enumPropNames[index][2];
            if (values != null) {
                // LabelLocation stored as a String: "North", "South" and "West" map to positions
                // 0, 1 and 2 of SELECTTYPE_STR_NAMES, and any other string leaves null. An Integer
                // LabelLocation value skips this branch and reaches the default branch, since no
                // other special case names LabelLocation.
                if (value instanceof String && atomName.equals("LabelLocation")) {
                    String defaultValue = (String) value;
                    // Comparison is case-sensitive, so "north" yields null even though row lookup
                    // ignores case.
                    if (defaultValue.equals("North"))
                        sValue = SELECTTYPE_STR_NAMES[0];
                    else if (defaultValue.equals("South"))
                        sValue = SELECTTYPE_STR_NAMES[1];
                    else if (defaultValue.equals("West"))
                        sValue = SELECTTYPE_STR_NAMES[2];
                } else if (atomName.equals("Type") && category > 0
                        && (category & 0x40) == 0x40) {
                    // Chart "Type" for a positive category with bit 0x40: the code is compared
                    // against ChartTypeInfoVersion2.BUILTINTYPES cell by cell, row by row. The
                    // result is the name at the running flattened position in
                    // SCALING_MODE_STRNAME. For example, a code equal to cell [2][1] gives
                    // position 7+7+1 = 15, "2DLineStack". The first equal cell wins, and an
                    // unmatched code returns null without a log.
                    if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][0])
                        sValue = SCALING_MODE_STRNAME[0];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][1])
                        sValue = SCALING_MODE_STRNAME[1];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][2])
                        sValue = SCALING_MODE_STRNAME[2];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][3])
                        sValue = SCALING_MODE_STRNAME[3];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][4])
                        sValue = SCALING_MODE_STRNAME[4];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][5])
                        sValue = SCALING_MODE_STRNAME[5];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[0][6])
                        sValue = SCALING_MODE_STRNAME[6];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][0])
                        sValue = SCALING_MODE_STRNAME[7];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][1])
                        sValue = SCALING_MODE_STRNAME[8];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][2])
                        sValue = SCALING_MODE_STRNAME[9];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][3])
                        sValue = SCALING_MODE_STRNAME[10];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][4])
                        sValue = SCALING_MODE_STRNAME[11];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][5])
                        sValue = SCALING_MODE_STRNAME[12];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[1][6])
                        sValue = SCALING_MODE_STRNAME[13];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[2][0])
                        sValue = SCALING_MODE_STRNAME[14];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[2][1])
                        sValue = SCALING_MODE_STRNAME[15];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[2][2])
                        sValue = SCALING_MODE_STRNAME[16];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[2][3])
                        sValue = SCALING_MODE_STRNAME[17];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][0])
                        sValue = SCALING_MODE_STRNAME[18];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][1])
                        sValue = SCALING_MODE_STRNAME[19];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][2])
                        sValue = SCALING_MODE_STRNAME[20];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][3])
                        sValue = SCALING_MODE_STRNAME[21];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][4])
                        sValue = SCALING_MODE_STRNAME[22];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[3][5])
                        sValue = SCALING_MODE_STRNAME[23];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[4][0])
                        sValue = SCALING_MODE_STRNAME[24];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[4][1])
                        sValue = SCALING_MODE_STRNAME[25];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][0])
                        sValue = SCALING_MODE_STRNAME[26];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][1])
                        sValue = SCALING_MODE_STRNAME[27];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][2])
                        sValue = SCALING_MODE_STRNAME[28];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][3])
                        sValue = SCALING_MODE_STRNAME[29];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][4])
                        sValue = SCALING_MODE_STRNAME[30];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[5][5])
                        sValue = SCALING_MODE_STRNAME[31];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[6][0])
                        sValue = SCALING_MODE_STRNAME[32];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[7][0])
                        sValue = SCALING_MODE_STRNAME[33];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[7][1])
                        sValue = SCALING_MODE_STRNAME[34];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[7][2])
                        sValue = SCALING_MODE_STRNAME[35];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[8][0])
                        sValue = SCALING_MODE_STRNAME[36];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[8][1])
                        sValue = SCALING_MODE_STRNAME[37];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[9][0])
                        sValue = SCALING_MODE_STRNAME[38];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[10][0])
                        sValue = SCALING_MODE_STRNAME[39];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[10][1])
                        sValue = SCALING_MODE_STRNAME[40];
                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[10][2])
                        sValue = SCALING_MODE_STRNAME[41];

                    else if (intValue == ChartTypeInfoVersion2.BUILTINTYPES[11][0])
                        sValue = SCALING_MODE_STRNAME[42];
                } else if (atomName.equals("PrimaryType") && category > 0
                        && (category & 0x40) == 0x40) {
                    // PrimaryType for chart categories uses the same walk over
                    // ChartTypeInfo.BUILTINTYPES, with rows of 7, 7, 4, 6, 2, 1, 3, 1, 3, 1, 3
                    // cells, onto POPUP_WINDOW. For example, cell [6][1] sits at 7+7+4+6+2+1+1 =
                    // 28 and returns "2DGaugeBar".
                    if (intValue == ChartTypeInfo.BUILTINTYPES[0][0])
                        sValue = POPUP_WINDOW[0];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][1])
                        sValue = POPUP_WINDOW[1];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][2])
                        sValue=POPUP_WINDOW[2];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][3])
                        sValue = POPUP_WINDOW[3];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][4])
                        sValue = POPUP_WINDOW[4];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][5])
                        sValue = POPUP_WINDOW[5];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][6])
                        sValue = POPUP_WINDOW[6];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][0])
                        sValue = POPUP_WINDOW[7];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][1])
                        sValue = POPUP_WINDOW[8];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][2])
                        sValue = POPUP_WINDOW[9];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][3])
                        sValue = POPUP_WINDOW[10];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][4])
                        sValue = POPUP_WINDOW[11];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][5])
                        sValue = POPUP_WINDOW[12];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][6])
                        sValue = POPUP_WINDOW[13];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][0])
                        sValue = POPUP_WINDOW[14];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][1])
                        sValue = POPUP_WINDOW[15];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][2])
                        sValue = POPUP_WINDOW[16];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][3])
                        sValue = POPUP_WINDOW[17];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][0])
                        sValue = POPUP_WINDOW[18];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][1])
                        sValue = POPUP_WINDOW[19];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][2])
                        sValue = POPUP_WINDOW[20];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][3])
                        sValue = POPUP_WINDOW[21];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][4])
                        sValue = POPUP_WINDOW[22];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][5])
                        sValue = POPUP_WINDOW[23];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[4][0])
                        sValue = POPUP_WINDOW[24];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[4][1])
                        sValue = POPUP_WINDOW[25];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[5][0])
                        sValue = POPUP_WINDOW[26];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[6][0])
                        sValue = POPUP_WINDOW[27];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[6][1])
                        sValue = POPUP_WINDOW[28];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[6][2])
                        sValue = POPUP_WINDOW[29];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[7][0])
                        sValue = POPUP_WINDOW[30];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[8][0])
                        sValue = POPUP_WINDOW[31];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[8][1])
                        sValue = POPUP_WINDOW[32];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[8][2])
                        sValue = POPUP_WINDOW[33];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[9][0])
                        sValue = POPUP_WINDOW[34];
 
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[10][0])
                        sValue = POPUP_WINDOW[35];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[10][1])
                        sValue = POPUP_WINDOW[36];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[10][2])
                        sValue = POPUP_WINDOW[37];
                } else if (atomName.equals("SecondType") && category > 0
                        && (category & 0x40) == 0x40) {
                    // SecondType compares only against rows 0 to 3 of ChartTypeInfo.BUILTINTYPES
                    // (24 cells) and returns SEDU names. A code that matches only a cell in row 4
                    // or later returns null here, though PrimaryType would name it.
                    if (intValue == ChartTypeInfo.BUILTINTYPES[0][0])
                        sValue = SEDU[0];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][1])
                        sValue = SEDU[1];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][2])
                        sValue = SEDU[2];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][3])
                        sValue = SEDU[3];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][4])
                        sValue = SEDU[4];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][5])
                        sValue = SEDU[5];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[0][6])
                        sValue = SEDU[6];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][0])
                        sValue = SEDU[7];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][1])
                        sValue = SEDU[8];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][2])
                        sValue = SEDU[9];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][3])
                        sValue = SEDU[10];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][4])
                        sValue = SEDU[11];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][5])
                        sValue = SEDU[12];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[1][6])
                        sValue = SEDU[13];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][0])
                        sValue = SEDU[14];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][1])
                        sValue = SEDU[15];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][2])
                        sValue = SEDU[16];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[2][3])
                        sValue = SEDU[17];

                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][0])
                        sValue = SEDU[18];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][1])
                        sValue = SEDU[19];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][2])
                        sValue = SEDU[20];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][3])
                        sValue = SEDU[21];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][4])
                        sValue = SEDU[22];
                    else if (intValue == ChartTypeInfo.BUILTINTYPES[3][5])
                        sValue = SEDU[23];
                } else if (atomName.equals("valuelabelposition") && category > 0
						&& (category & 0x48) == 0x48) {
					// Value-label position for categories with both 0x40 and 0x08 set (for
					// instance 0x48 to 0x4b). The code is sparse, not a position: 0 and -1 are the
					// two general settings, 16 to 19 pick the Bar_ names, 32 to 37 the Line_ names
					// and 48 to 50 the Pie_ names. For example, 18 gives "Bar_InSideCenter", while
					// 20 gives null. Other categories use the default branch, where 18 would
					// simply be position 18 and out of range.
					switch (intValue) {
					// Codes -1 and 0 appear in the opposite order to the array: 0 takes position 0
					// and -1 takes position 1. getInterValue's codes array repeats this order.
					case -1:
						sValue = FLOW_FLOAT[1]; // "All_AutoFit",
						break;
					case 0:
						sValue = FLOW_FLOAT[0]; // "None",
						break;
					case 16:
						sValue = FLOW_FLOAT[2]; // "Bar_OutSideTop",
						break;
					case 17:
						sValue = FLOW_FLOAT[3]; // "Bar_InSideTop",
						break;
					case 18:
						sValue = FLOW_FLOAT[4]; // "Bar_InSideCenter",
						break;
					case 19:
						sValue = FLOW_FLOAT[5]; // "Bar_InSideBottom",
						break;
					case 32:
						sValue = FLOW_FLOAT[6]; // "Line_TopCenter",
						break;
					case 33:
						sValue = FLOW_FLOAT[7]; // "Line_TopLeft",
						break;
					case 34:
						sValue = FLOW_FLOAT[8]; // "Line_TopRight",
						break;
					case 35:
						sValue = FLOW_FLOAT[9]; // "Line_BottomLeft",
						break;
					case 36:
						sValue = FLOW_FLOAT[10]; // "Line_BottomCenter",
						break;
					case 37:
						sValue = FLOW_FLOAT[11]; // "Line_BottomRight",
						break;
					case 48:
						sValue = FLOW_FLOAT[12]; // "Pie_Sticker",
						break;
					case 49:
						sValue = FLOW_FLOAT[13]; // "Pie_SlimLeg",
						break;
					case 50:
						sValue = FLOW_FLOAT[14]; // "Pie_BestFit",
						break;

					}
                } 
            	// Legend Anchor Property
				else if (atomName.equals("legendAnchor")) {
					// Legend anchor: codes 1, 2, 16, 17, 18, 32, 33, 34 map to "East", "West",
					// "North", "Northeast", "Northwest", "South", "Southeast", "Southwest". Any
					// other code, including 0 from a non-Integer value, returns null without a
					// log. This branch does not depend on the category.
					switch (intValue) {
					case 1:
						sValue = TEXTURESTYLE_STR_NAMES[3];
						break;
					case 2:
						sValue = TEXTURESTYLE_STR_NAMES[4];
						break;
					case 16:
						sValue = TEXTURESTYLE_STR_NAMES[1];
						break;
					case 17:
						sValue = TEXTURESTYLE_STR_NAMES[0];
						break;
					case 18:
						sValue = TEXTURESTYLE_STR_NAMES[2];
						break;
					case 32:
						sValue = TEXTURESTYLE_STR_NAMES[6];
						break;
					case 33:
						sValue = TEXTURESTYLE_STR_NAMES[5];
						break;
					case 34:
						sValue = TEXTURESTYLE_STR_NAMES[7];
						break;
					}
            	}
            	else if (atomName.equals("ReadOnly")) {                        	
                    	// ReadOnly: 0 and 2 both give "Read Write" and 1 gives "Read Only", so
                    	// "Default" is never returned. This branch has no range check, so a code
                    	// below 0 or above 2 indexes past the three names and throws
                    	// ArrayIndexOutOfBoundsException.
                    	if(intValue == 0)
                    		sValue = UNDERLINE_STYLE_NAME[2];
                    	else
                    		sValue = UNDERLINE_STYLE_NAME[intValue];
            	} 
            	else if(atomName.equals("TransactionIsolation")) {
                    // Explicit identity mapping for codes 0 to 5. Any other code returns null and,
                    // unlike the default branch, writes no log entry.
                    switch (intValue) {
                		case 0:
                            sValue=transactionIsolationNames[0];
                            break;

                		case 1:
                            sValue=transactionIsolationNames[1];
                            break;

                		case 2:
                            sValue=transactionIsolationNames[2];
                            break;

                		case 3:
                            sValue=transactionIsolationNames[3];
                            break;

                		case 4:
                            sValue=transactionIsolationNames[4];
                            break;

                		case 5:
                            sValue=transactionIsolationNames[5];
                            break;
						}
				} 
				else if (atomName.equals("FontStyle")
                                || atomName.equals("AxisXFontStyle")
                                || atomName.equals("AxisYFontStyle")
                                || atomName.equals("AxisZFontStyle")
                                || atomName.equals("AxisY1FontStyle")
                                || atomName.equals("AxisY2FontStyle")
						) {
						// The six listed properties map codes 0 to 3 to the four font style names.
						// Codes 4 and above return null silently. The comparisons are
						// case-sensitive, so differently cased names take the default branch,
						// which gives the same result in range.
						switch (intValue) {

						case 0:
							sValue = fontStyleNames[0];
							break;
						case 1:
							sValue = fontStyleNames[1];
							break;
						case 2:
							sValue = fontStyleNames[2];
							break;
						case 3:
							sValue = fontStyleNames[3];
							break;
						}
                } else if (atomName.equals("TableType")) {
                    // Table types are single bits: 1, 2, 4 and 8 give "Table", "View", "Alias" and
                    // "Synonym". For example, 4 returns "Alias", while a combination such as 3, or
                    // 0, returns null.
                    switch (intValue) {
                        case 0x01:
                            sValue = tableTypeNames[0];
                            break;
                        case 0x02:
                            sValue = tableTypeNames[1];
                            break;
                        case 0x04:
                            sValue = tableTypeNames[2];
                            break;
                        case 0x08:
                            sValue = tableTypeNames[3];
                            break;
                    }
                }
				else {
                    // Default rule: the code is a position in the row's names array. For example,
                    // PenStyle 9 gives "Invisible". Rows with empty arrays, such as chkboxStyle,
                    // fail for every code, and negative codes fail the lower bound.
                    if (intValue > -1 && intValue < values.length) {
                        sValue = values[intValue];
                    } else {
                        // The message includes the raw value and the whole names list, so the
                        // expected range can be read from the log.
                        if (logger.isErrorEnabled()){
                            logger.debug("GetEnumerationValue\nFail to get the enumeration value of ["+atomName+"], [" + value + "] in " + JRLogger.ary("type:",values));
                        }
                    }
                }
            }
        }

        // Null here means no row, no array, or no match for the code.
        return sValue;
    }

    /**
     * Returns the names array for an enumeration type name, matched without regard to case against
     * column 1 with no category offsets. The first row with that type wins; for example,
     * "BorderType" returns STRIKETHROUGH_NAME from the border-top-style row. The array itself is
     * returned, so writing into it changes later lookups for every row that shares it.
     */
    static String[] getEnumerationValues(String atomName) {
        String[] values = null;
        // Column 1 is the type-name column. Category -1 plays no part, because the offsets in
        // findEnumerationIndex apply only to column 0.
        int index = findEnumerationIndex(atomName, -1, 1);
        if (index > -1) {
            values = (String[]) enumPropNames[index][2];
        }

        // Null when no row carries that type name.
        return values;
    }

    /**
     * Returns the enumeration type name for a property under a category. For example, ("Type",
     * 0x40) gives "oldChartType", ("Type", 0) gives "ProcedureParameterType", ("Type", -2) gives
     * "InputType", and ("BorderStyle", 0x41) gives "CharBorderType" because 0x41 has bit 0x40.
     */
    static String getEnumerationType(int category, String atomName) {
        String type = null;
        int index = findEnumerationIndex(atomName, category, 0);
        if (index > -1) {
            type = (String) enumPropNames[index][1];
        }
        // A missing row is logged with both the category and the property name, then null is
        // returned.
        if(type==null && logger.isErrorEnabled()){
        	logger.debug("GetEnumerationType\nFail to find [" + category + "] value in propName: "+atomName);
        }
        return type;
    }

    /**
     * Reverse of getEnumerationValue: typeName is matched against the property-name column, and
     * the position of strValue in that row's names is converted back to the stored value. The
     * result is usually an Integer, a String for LabelLocation, or null when no name matches. Each
     * special branch here mirrors the branch with the same property and category test in
     * getEnumerationValue.
     */
    public static Object getInterValue(String typeName, String strValue, int category) {
        Object value = null;
        // The property must have a row. Otherwise index is -1 and the next line throws
        // ArrayIndexOutOfBoundsException; a null names array would throw NullPointerException at
        // values.length.
        int index = findEnumerationIndex(typeName, category, 0);
        String[] values = (String[]) enumPropNames[index][2];
        int findIndex = -1;
        // Linear scan where the first match, ignoring case, wins, so duplicate names resolve to
        // the lower position. For example, "outside" in tickMarkTypeNames gives 1, not 4. strValue
        // must be non-null, since equalsIgnoreCase is called on it. Null entries are skipped with
        // a debug message.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                if (strValue.equalsIgnoreCase(values[i])) {
                    findIndex = i;
                    break;
                }
            } else {
                if (logger.isDebugEnabled()){
                    logger.debug("GetInterValue\nGet null [" + category + "] value in propName: "
                            + typeName);
                }
            }
        }
        if (findIndex > -1) {
            // LabelLocation converts back to the compass Strings "North", "South" and "West"
            // rather than Integers. For example, "HeadNote" returns "North", the same form
            // getEnumerationValue accepts.
            if (typeName.equals("LabelLocation")) {
                switch (findIndex) {
                    case 0:
                        value = "North";
                        break;
                    case 1:
                        value = "South";
                        break;
                    case 2:
                        value = "West";
                        break;
                }
            } else if (typeName.equals("Type") && category > 0
                    && (category & 0x40) == 0x40) {
                // Chart "Type": the position in SCALING_MODE_STRNAME becomes the
                // ChartTypeInfoVersion2.BUILTINTYPES cell at the same flattened position. For
                // example, "2DLineStack" at 15 returns cell [2][1]. The category test must match
                // the one in findEnumerationIndex so that the scanned row was oldChartType.
                switch (findIndex) {
                    case 0:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][0]);
                        break;
                    case 1:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][1]);
                        break;
                    case 2:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][2]);
                        break;
                    case 3:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][3]);
                        break;
                    case 4:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][4]);
                        break;
                    case 5:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][5]);
                        break;
                    case 6:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[0][6]);
                        break;

                    case 7:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][0]);
                        break;
                    case 8:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][1]);
                        break;
                    case 9:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][2]);
                        break;
                    case 10:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][3]);
                        break;
                    case 11:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][4]);
                        break;
                    case 12:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][5]);
                        break;
                    case 13:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[1][6]);
                        break;

                    case 14:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[2][0]);
                        break;
                    case 15:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[2][1]);
                        break;
                    case 16:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[2][2]);
                        break;
                    case 17:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[2][3]);
                        break;

                    case 18:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][0]);
                        break;
                    case 19:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][1]);
                        break;
                    case 20:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][2]);
                        break;
                    case 21:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][3]);
                        break;
                    case 22:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][4]);
                        break;
                    case 23:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[3][5]);
                        break;

                    case 24:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[4][0]);
                        break;
                    case 25:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[4][1]);
                        break;

                    case 26:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][0]);
                        break;
                    case 27:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][1]);
                        break;
                    case 28:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][2]);
                        break;
                    case 29:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][3]);
                        break;
                    case 30:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][4]);
                        break;
                    case 31:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[5][5]);
                        break;

                    case 32:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[6][0]);
                        break;

                    case 33:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[7][0]);
                        break;
                    case 34:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[7][1]);
                        break;
                    case 35:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[7][2]);
                        break;

                    case 36:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[8][0]);
                        break;
                    case 37:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[8][1]);
                        break;

                    case 38:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[9][0]);
                        break;

                    case 39:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[10][0]);
                        break;
                    case 40:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[10][1]);
                        break;
                    case 41:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[10][2]);
                        break;
                    case 42:
                        value = new Integer(
                                ChartTypeInfoVersion2.BUILTINTYPES[11][0]);
                        break;
                }
            } else if (typeName.equals("PrimaryType") && category > 0
                    && (category & 0x40) == 0x40) {
                // PrimaryType: the position in POPUP_WINDOW becomes the ChartTypeInfo.BUILTINTYPES
                // cell at the same flattened position. For example, "2DGaugeBar" at 28 returns
                // cell [6][1].
                switch (findIndex) {
                    case 0:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][0]);
                        break;
                    case 1:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][1]);
                        break;
                    case 2:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][2]);
                        break;
                    case 3:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][3]);
                        break;
                    case 4:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][4]);
                        break;
                    case 5:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][5]);
                        break;
                    case 6:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][6]);
                        break;

                    case 7:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][0]);
                        break;
                    case 8:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][1]);
                        break;
                    case 9:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][2]);
                        break;
                    case 10:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][3]);
                        break;
                    case 11:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][4]);
                        break;
                    case 12:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][5]);
                        break;
                    case 13:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][6]);
                        break;

                    case 14:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][0]);
                        break;
                    case 15:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][1]);
                        break;
                    case 16:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][2]);
                        break;
                    case 17:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][3]);
                        break;

                    case 18:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][0]);
                        break;
                    case 19:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][1]);
                        break;
                    case 20:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][2]);
                        break;
                    case 21:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][3]);
                        break;
                    case 22:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][4]);
                        break;
                    case 23:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][5]);
                        break;

                    case 24:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[4][0]);
                        break;
                    case 25:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[4][1]);
                        break;

                    case 26:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[5][0]);
                        break;

                    case 27:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[6][0]);
                        break;
                    case 28:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[6][1]);
                        break;
                    case 29:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[6][2]);
                        break;

                    case 30:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[7][0]);
                        break;

                    case 31:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[8][0]);
                        break;
                    case 32:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[8][1]);
                        break;
                    case 33:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[8][2]);
                        break;

                    case 34:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[9][0]);
                        break;

                    case 35:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[10][0]);
                        break;
                    case 36:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[10][1]);
                        break;
                    case 37:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[10][2]);
                        break;

                }
            } else if (typeName.equals("SecondType") && category > 0
                    && (category & 0x40) == 0x40) {
                // SecondType: positions 0 to 23 of SEDU map onto ChartTypeInfo.BUILTINTYPES rows 0
                // to 3. Because SEDU repeats the first 24 POPUP_WINDOW names, a combo name returns
                // the same code as the same primary name.
                switch (findIndex) {

                    case 0:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][0]);
                        break;
                    case 1:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][1]);
                        break;
                    case 2:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][2]);
                        break;
                    case 3:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][3]);
                        break;
                    case 4:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][4]);
                        break;
                    case 5:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][5]);
                        break;
                    case 6:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[0][6]);
                        break;

                    case 7:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][0]);
                        break;
                    case 8:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][1]);
                        break;
                    case 9:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][2]);
                        break;
                    case 10:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][3]);
                        break;
                    case 11:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][4]);
                        break;
                    case 12:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][5]);
                        break;
                    case 13:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[1][6]);
                        break;

                    case 14:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][0]);
                        break;
                    case 15:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][1]);
                        break;
                    case 16:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][2]);
                        break;
                    case 17:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[2][3]);
                        break;

                    case 18:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][0]);
                        break;
                    case 19:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][1]);
                        break;
                    case 20:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][2]);
                        break;
                    case 21:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][3]);
                        break;
                    case 22:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][4]);
                        break;
                    case 23:
                        value = new Integer(
                                ChartTypeInfo.BUILTINTYPES[3][5]);
                        break;

                }
            } else if (typeName.equals("legendAnchor")) {
				// Legend anchor inverse. For example, "Northeast" at position 0 returns 17 and
				// "South" at position 6 returns 32, matching the switch in getEnumerationValue.
				switch (findIndex) {
				case 0:
					value = new Integer(17);
					break;
				case 1:
					value = new Integer(16);
					break;
				case 2:
					value = new Integer(18);
					break;
				case 3:
					value = new Integer(1);
					break;
				case 4:
					value = new Integer(2);
					break;
				case 5:
					value = new Integer(33);
					break;
				case 6:
					value = new Integer(32);
					break;
				case 7:
					value = new Integer(34);
					break;
				}
			}
            else if(typeName.equals("ReadOnly")){
                // "Read Write" (position 2) and "Default" (position 0) both return 0, and "Read
                // Only" returns 1. A stored 2 therefore reads as "Read Write" and comes back as 0.
                if (findIndex == 2){
                    value = new Integer(0);	
                }else{
                    value = new Integer(findIndex);
                }
            }
            else if(typeName.equals("TransactionIsolation")) {                     
				// Identity mapping, kept in step with the TransactionIsolation switch in
				// getEnumerationValue.
				switch (findIndex) {
						case 0:
								value = new Integer(0);
								break;
						case 1:
								value = new Integer(1);
								break;
						case 2:
								value = new Integer(2);
								break;
						case 3:
								value = new Integer(3);
								break;
						case 4:
								value = new Integer(4);
								break;
						case 5:
								value = new Integer(5);
								break;
                }
            
            }    
            else if(typeName.equals("FontStyle")
            		||typeName.equals("AxisXFontStyle")
            		||typeName.equals("AxisYFontStyle")
            		||typeName.equals("AxisZFontStyle")
            		||typeName.equals("AxisY1FontStyle")
            		||typeName.equals("AxisY2FontStyle")) {
				// Identity mapping for the six font style properties. For example, "bold italic"
				// returns 3.
				switch (findIndex) {
				case 0:
					value = new Integer(0);
					break;
				case 1:
					value = new Integer(1);
					break;
				case 2:
					value = new Integer(2);
					break;
				case 3:
					value = new Integer(3);
					break;
				}
            } 
            else if (typeName.equals("TableType")) {
                // Returns the single-bit table type code. For example, "View" at position 1
                // returns 2.
                switch (findIndex) {
                    case 0:
                        value = new Integer(0x01);
                        break;
                    case 1:
                        value = new Integer(0x02);
                        break;
                    case 2:
                        value = new Integer(0x04);
                        break;
                    case 3:
                        value = new Integer(0x08);
                        break;
                }
            } else if (typeName.equals("valuelabelposition") && category > 0
                    && (category & 0x48) == 0x48) {
                // Inverse of the valuelabelposition switch in getEnumerationValue.
                int[] codes = {0, -1, 16, 17, 18, 19, 32, 33, 34, 35, 36, 37, 48, 49, 50};
                // The codes array is indexed by FLOW_FLOAT position and must keep its fifteen
                // entries in that order. For example, "Bar_InSideCenter" at position 4 returns 18
                // and "All_AutoFit" at position 1 returns -1.
                value = new Integer(codes[findIndex]);
            } else if (findIndex > -1 && findIndex < values.length) {
                // Default rule: the position itself is the stored value. For example, "OUT" under
                // "Type" with category 0 returns 4.
                value = new Integer(findIndex);
            }
        }
        // Any unmatched or unconvertible name is logged with the full names list before null is
        // returned.
        if (value == null) {
            if (logger.isErrorEnabled()){
                logger.debug("Get Enumeration Internal Value\nFail to get the enumeration value of ["+typeName+"] : ["+strValue+"] in " + JRLogger.ary("type:",values));
            }
        }

        return value;
    }

    /**
     * Returns the index of the first row whose column index2 equals atomName, ignoring case, or
     * -1. When searching property names (index2 0), "Type" and "BorderStyle" are shifted by
     * category. This relies on the four "Type" rows (AreaType, oldChartType,
     * ProcedureParameterType, InputType) and the two "BorderStyle" rows (BorderType,
     * CharBorderType) staying adjacent in that order.
     */
    private static int findEnumerationIndex(String atomName, int category, int index2) {
        int index = -1;
        // Scans the whole table on each call. Later rows sharing a property name are reached only
        // through the offsets below, never by direct match.
        for (int i = 0; i < enumPropNames.length; i++) {
            if (((String) enumPropNames[i][index2]).equalsIgnoreCase(atomName)) {
                // Chart categories step to the next row: "Type" gives oldChartType and
                // "BorderStyle" gives CharBorderType. The category > 0 guard keeps negative
                // markers out, because -1 has every bit set and -1 & 0x40 equals 0x40.
                if (index2 == 0 && ((atomName.equalsIgnoreCase("Type")) || (atomName.equalsIgnoreCase("BorderStyle")))
                        && category > 0 && (category & 0x40) == 0x40) {
                    // Adding a row between the adjacent "Type" or "BorderStyle" rows would make
                    // this offset land on the wrong row.
                    index = i + 1;
                } else if (index2 == 0 && category == 0
                        && atomName.equalsIgnoreCase("Type")) {
                    // Category 0 selects the ProcedureParameterType row, two below AreaType.
                    index = i + 2;
                } else if (index2 == 0 && category == -2
                        && atomName.equalsIgnoreCase("Type")) {
                    // Category -2 selects the InputType row, three below AreaType.
                    index = i + 3;
                } else {
                    // Everything else takes the matched row. This includes "Type" for category -1
                    // and for positive categories without bit 0x40 (for example 0x10), which get
                    // AreaType.
                    index = i;
                }
                break;
            }
        }
        // -1 means no row matched; getInterValue does not check for it.
        return index;
    }

    /**
     * True when any row's property name matches, ignoring case. Category -1 disables the offsets,
     * but "Type" and "BorderStyle" are found either way.
     */
    public static boolean isEnumeration(String propName) {
        return findEnumerationIndex(propName,-1,0) > -1;
    }

    /**
     * True when the java.version property begins with "1.1". For example, "1.1.8" gives true,
     * while "1.8.0" and "11.0.2" give false.
     */
    static boolean isJava11() {
        String lineSpaceStr = System.getProperty("java.version");
        if (lineSpaceStr.startsWith("1.1")) {
            return true;
        } else
            return false;
    }

    /**
     * Maps a category mask to a label by testing bits in a fixed order, so the first set bit
     * decides. For example, 0x41 gives "CHART", not "BARCHART"; 0x16 gives "SHAPE", not "LINE";
     * and 0x4001 gives "REPORT_OBJECT" because 0x01 is tested before the fallback.
     */
    static String getObjectCategory(int category) {
        String categoryStr = "";
        // 0x10 is tested before 0x40, so a mask with both, such as 0x50, is reported as "SHAPE".
        if ((category & 0x10) == 0x10) {
            categoryStr = "SHAPE";
        } else if ((category & 0x40) == 0x40) {
            categoryStr = "CHART";
        } else if ((category & 0x80) == 0x80) {
            categoryStr = "PICTURE";
        } else if ((category & 0x100) == 0x100) {
            // Field masks are named exactly by getParticularType. For example, 0x101 gives
            // "TEXTFIELD", and an unlisted value such as 0x10f gives "UNKNOW".
            categoryStr = getParticularType(category);
        } else  if ((category & 0x200) == 0x200) {
            categoryStr = getParticularType(category);
        } else if ((category & 0x20) == 0x20) {
            // Reached only when bits 0x10, 0x40, 0x80, 0x100 and 0x200 are clear. For example,
            // 0x24 gives "TEXTOBJECT".
            categoryStr = getParticularType(category);
        } else if ((category & 0x01) == 0x01) {
            categoryStr = "REPORT_OBJECT";
        } else {
            // Masks without any tested bit, such as 0x4000 or 0x1000, are named exactly, giving
            // "GRID" and "UDO".
            categoryStr = getParticularType(category);
        }
        return categoryStr;
    }

    /**
     * True for four exact codes (TEXTFIELD, DBFIELD, SYSTEMFIELD and PARAMETERFIELD in
     * getParticularType) or any mask with bit 0x200. For example, 0x103 and 0x100 give false,
     * while 0x207 and 0x300 give true.
     */
    static boolean isFieldType(int category) {
        return category == 0x102 || category == 0x101 || category == 0x104 || category == 0x105 ? true
                : (category & 0x200) == 0x200;
    }

    /**
     * Names a category by exact value, not by bits. Values absent from the switch are logged in
     * hex and return "UNKNOW".
     */
    static String getParticularType(int category) {
        String categoryStr = "";

        switch (category) {
            case 1:
                categoryStr = "REPORT_OBJECT";
                break;
            case 2:
                categoryStr = "ERROR";
                break;
            case 0x10:
                categoryStr = "SHAPE";
                break;
            case 0x12:
                categoryStr = "ARCSHAPE";
                break;
            case 0x13:
                categoryStr = "OVALSHAPE";
                break;
            case 0x14:
                categoryStr = "ROUNDBOXSHAPE";
                break;
            case 0x16:
                categoryStr = "LINE";
                break;
            case 0x17:
                categoryStr = "BOX";
                break;
            case 0x28:
                String label = "MAP";
            case 0x109:
                label = "MAPLABEL";
            case 0x10a:
                label = "MAPDBFIELD";
            case 0x29:
                label = "AREA";
            case 0x2a:
                label = "TOC";
            case 0x2b:
                label = "TOCNODE";
            case 0x2c:
                label = "TOCGRP";
            case 0x20:
                categoryStr = "CONTAINER";
                break;
            case 0x21:
            // 0x21 and 0x25 share the label "SUB_REPORT".
            case 0x25:
                categoryStr = "SUB_REPORT";
                break;
            case 0x22:
                categoryStr = "CROSS_TAB";
                break;
            case 0x24:
                categoryStr = "TEXTOBJECT";
                break;
            case 0x40:
                categoryStr = "CHART";
                break;
            case 0x41:
                categoryStr = "BARCHART";
                break;
            case 0x42:
                categoryStr = "PIECHART";
                break;
            case 0x43:
                categoryStr = "LINECHART";
                break;
            case 0x44:
                categoryStr = "AREACHART";
                break;
            case 0x45:
                categoryStr = "CHARTLABEL";
                break;
            case 0x46:
                categoryStr = "CHARTLEGEND";
                break;
            case 0x47:
                categoryStr = "CHARTPLATFORM";
                break;
            case 0x48:
                categoryStr = "CHARTCOORDINATEPAPER";
                break;
            case 0x49:
                categoryStr = "CHARTDATASOURCE";
                break;
            case 0x4a:
                categoryStr = "CHART2DCOORDINATEPAPER";
                break;
            case 0x4b:
                categoryStr = "CHART3DCOORDINATEPAPER";
                break;
            case 0x80:
                categoryStr = "PICTURE";
                break;
            case 0x81:
                categoryStr = "MEDIAFIELD";
                break;
            case 0x100:
                categoryStr = "FIELD";
                break;
            case 0x101:
                categoryStr = "TEXTFIELD";
                break;
            case 0x102:
                categoryStr = "DBFIELD";
                break;
            case 0x103:
                categoryStr = "GROUPFIELD";
                break;
            case 0x104:
                categoryStr = "SYSTEMFIELD";
                break;
            case 0x105:
                categoryStr = "PARAMETERFIELD";
                break;
            case 0x106:
                categoryStr = "OTHERFIELD";
                break;
            case 0x107:
                categoryStr = "JETRPTCTFIELD";
                break;
            case 0x200:
                categoryStr = "SECTION";
                break;
            case 0x201:
                categoryStr = "REPORT_HEADER_PANEL";
                break;
            case 0x202:
                categoryStr = "PAGE_HEADER_PANEL";
                break;
            case 0x203:
                categoryStr = "GROUP_HEADER_PANEL";
                break;
            case 0x204:
                categoryStr = "REPORT_FOOTER_PANEL";
                break;
            case 0x205:
                categoryStr = "PAGE_FOOTER_PANEL";
                break;
            case 0x206:
                categoryStr = "GROUP_FOOTER_PANEL";
                break;
            case 0x207:
                categoryStr = "DETAIL_PANEL";
                break;
            case 0x208:
                categoryStr = "SMART_HEADER";
                break;
            case 0x209:
                categoryStr = "SMART_FOOTER";
                break;
            case 0x400:
                String label2 = "GROUPFILTER";
            // Reached by every value without its own case. The hex form in the message shows the
            // raw mask; for example, 3 logs as "3".
            default:
                if (logger.isErrorEnabled())
                    logger.debug("getParticularType\nFail to Get the Type of [" + Integer.toHexString(category) + "].");

                categoryStr = "UNKNOW";
                break;

            // Cases placed after default are still selected by value. A Java switch picks the
            // matching case regardless of position, and default ends with break, so it does not
            // run into them.
            case 0x1000:
                categoryStr = "UDO";
                break;

            case 0x2000:
                categoryStr = "REFERENCE";
                break;

            case 0x4000:
                categoryStr = "GRID";
                break;
            case 0x4001:
                categoryStr = "TABLE";
                break;
            case 0x4002:
                categoryStr = "COLUMN";
                break;
        }
        return categoryStr;
    }





    /**
     * Returns the text after the last '.' of the runtime class name. For example,
     * "jet.report.JetRptField" gives "JetRptField", and nested classes keep the '$' part. A name
     * without a dot is returned whole, and a null obj throws NullPointerException.
     */
    private static String getSimpleClassName(Object obj){
    	String name = obj.getClass().getName();
    	int index = name.lastIndexOf(".");
    	if (index > -1){
    		name = name.substring(index + 1);
    	}

    	return name;
    }

    /**
     * Keys that checkProperties removes. Hashtable matches keys with equals, so case must match
     * exactly.
     */
    private static String[] hiddenPropertyNames = new String[]{
	    "QualifyName",
	    "Name_"
    	};

    /**
     * Returns a shallow clone of the table without the hidden keys. Hashtable.clone copies the
     * table structure but shares keys and values, so the caller's table keeps its entries. Missing
     * keys are ignored, and a null argument throws NullPointerException.
     */
    public static Hashtable checkProperties(Hashtable properties){
    	Hashtable result = (Hashtable) properties.clone();
    	for (int i = 0; i< hiddenPropertyNames.length; i++){
    		result.remove(hiddenPropertyNames[i]);
    	}

    	return result;
    }


    /**
     * Builds the property table for an object through one of two paths: a field inside a text
     * object loses its layout and border keys, while every other object loses the hidden keys.
     */
    static Hashtable filterProperties(JetObject object){
    	Hashtable jetProperty = object.getEditalbeJetProp();

    	// Both conditions must hold. The fourteen keys are removed from the very table that
    	// getEditalbeJetProp returned, with no clone, and in this branch "QualifyName" and "Name_"
    	// are kept.
    	if(object instanceof JetRptField && object.getParent() instanceof JetRptTextObject){
    		jetProperty.remove("AutoFit");
			jetProperty.remove("WordWrap");
			jetProperty.remove("BorderWidth");
			jetProperty.remove("TopLine");
			jetProperty.remove("BottomLine");
			jetProperty.remove("Shadow");
			jetProperty.remove("BorderColor");
			jetProperty.remove("ShadowColor");
			jetProperty.remove("LeftLine");
			jetProperty.remove("RightLine");
			jetProperty.remove("X");
			jetProperty.remove("Y");
			jetProperty.remove("Width");
			jetProperty.remove("Height");
    	}else{
    		// Other objects get a clone without the hidden keys, so the table from
    		// getEditalbeJetProp keeps its entries.
    		jetProperty = PropertyValue.checkProperties(jetProperty);
    	}

    	// Depending on the branch, this is either the table getEditalbeJetProp returned or a
    	// filtered clone of it.
    	return jetProperty;
    }
}
