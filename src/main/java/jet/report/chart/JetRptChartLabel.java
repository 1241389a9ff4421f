/*
 * Builds and edits a chart label: margins, background, styled text with alignment, an optional
 * icon and a title type, all held as named property objects bound to this component. The
 * constructor creates the properties and applies defaults. getChartLabelProperties packs the
 * current values into a ChartLabelProperties for the chart engine, and setChartLabelProperties
 * unpacks one back, turning integer codes into enumeration names through lookup maps.
 * getIndecialMap and getPropGrpsDesc each build a static table on first call and share it across
 * all instances: property-name indices and, for editable labels, the editor's property groups.
 */
package jet.report.chart;

import chart.graphics.ChartIcon;
import chart.properties.ChartLabelProperties;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetEnumeration;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.datastream.JetChartPropertyValues;
import jet.report.JRObjectTemplate;
import jet.reportset.JetRptReport;
import jet.util.HashVector;

public class JetRptChartLabel extends JetRptChartComponent
{
	/**
	 * Margins are read with intValue when exported and stored from integer casts of the chart
	 * values when loaded.
	 */
	public JetUnitNumber topMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber bottomMargin;
	/**
	 * Named with the prefix "Label", which gives the "LabelBackground..." property names listed in
	 * getIndecialMap and getPropGrpsDesc.
	 */
	public JetChartBackground background;
	public JetString text;
	public JetChartTextStyle textStyle;
	/**
	 * Uses the nine-position alignment set, assigned in the constructor; on load its integer code
	 * is resolved through ALIGNMENT_9_POSITION_INTEGERS.
	 */
	public JetEnumeration textAlignment;

	/**
	 * Enumeration index 0 is "No Icon", so every other index is one above the chart icon style;
	 * see the conversions in getChartLabelProperties and setChartLabelProperties.
	 */
	public JetEnumeration iconStyle;
	public JetUnitNumber iconWidth;
	public JetUnitNumber iconHeight;
	/**
	 * Resolved on load through the eight-position alignment map, unlike textAlignment.
	 */
	public JetEnumeration iconAlignment;
	public JetChartPenStyle iconBorderPen;
	public JetChartFillPattern iconFillPattern;
	public JetUnitNumber iconTextGap;
	public JetEnumeration titleType;
	/**
	 * Not a property object, so it is not in the index map or the editor groups. It starts null
	 * and is only set from the icon of the last ChartLabelProperties loaded;
	 * getChartLabelProperties then copies it onto each new icon.
	 */
	private String iconFileName;

	/**
	 * Binds each property to this component under its name. Icon width and height default to 10
	 * passed through JRObjectTemplate.convertSize, and the icon-to-text gap defaults to 3.
	 */
	private void initFields()
	{
		topMargin = new JetUnitNumber(this, "TopMargin", 0);
		leftMargin = new JetUnitNumber(this, "LeftMargin", 0);
		rightMargin = new JetUnitNumber(this, "RightMargin", 0);
		bottomMargin = new JetUnitNumber(this, "BottomMargin", 0);
		background = new JetChartBackground(this, "Label");
		text = new JetString(this, "Text");
		textStyle = new JetChartTextStyle(this, "Label");
		textAlignment = new JetEnumeration(this, "TextAlignment");
		iconStyle = new JetEnumeration(this, "IconStyle", 47);
		iconWidth = new JetUnitNumber(this, "IconWidth", JRObjectTemplate.convertSize(10));
		iconHeight = new JetUnitNumber(this, "IconHeight", JRObjectTemplate.convertSize(10));
		iconAlignment = new JetEnumeration(this, "IconAlignment", 45);
		iconBorderPen = new JetChartPenStyle(this, "IconBorder");
		iconFillPattern = new JetChartFillPattern(this, "IconFill");
		iconTextGap = new JetUnitNumber(this, "IconTextGap", 3);
		titleType = new JetEnumeration(this, "TitleType", 27);
	}

	/**
	 * initFields has to run first, because setDefaults and the set calls that follow dereference
	 * the fields it creates. The template index 69 is the same value getObjectType returns.
	 */
	public JetRptChartLabel()
	{
		initFields();
		iconFileName = null;

		setTemplateIndex(69);
		setDefaults();
		// The nine-position set is assigned before "CenterCenter" is set, so that name is given to
		// the enumeration only once that set is in place.
		textAlignment.setEnumerationSet(JetChartPropertyValues.ALIGNMENT_9_POSITION_ENUMERATIONS);
		textAlignment.set("CenterCenter");
		iconAlignment.set("Left-Center");
		iconStyle.set("No Icon");
		titleType.set("Default");
	}

	/**
	 * Makes the text a solid black color fill. It places the label at 15,15 with size 120 by 24,
	 * each value passed through convertSize, and hides the icon border pen. setEditable reapplies
	 * the same geometry.
	 */
	private void setDefaults()
	{
		textStyle.pattern.type.set("Color");
		textStyle.pattern.color.set(Color.black);

		x.setUnitValue(convertSize(15));
		y.setUnitValue(convertSize(15));
		width.setUnitValue(convertSize(120));
		height.setUnitValue(convertSize(24));
		iconBorderPen.style.set("Invisible");
	}

	/**
	 * Builds a new ChartLabelProperties on each call, with no shared state. Numeric properties go
	 * out as intValue and enumerations as their integer index, so textAlignment travels as its
	 * index in the nine-position set.
	 */
	public ChartLabelProperties getChartLabelProperties()
	{
		ChartLabelProperties chartLabelProperties = new ChartLabelProperties();
		chartLabelProperties.setTopMargin(topMargin.intValue());
		chartLabelProperties.setLeftMargin(leftMargin.intValue());
		chartLabelProperties.setRightMargin(rightMargin.intValue());
		chartLabelProperties.setBottomMargin(bottomMargin.intValue());
		chartLabelProperties.setBackground(background.getChartBackground());
		chartLabelProperties.setText(text.get());
		chartLabelProperties.setTextStyle(textStyle.getChartTextStyle());
		chartLabelProperties.setTextAlignment(textAlignment.intValue());
		chartLabelProperties.setIconAlignment(iconAlignment.intValue());
		chartLabelProperties.setIconTextGap(iconTextGap.intValue());
		// A fresh ChartIcon is created even when the style is "No Icon", so width, height, pen and
		// fill are still exported.
		ChartIcon icon = new ChartIcon();
		icon.setIconFileName(iconFileName);
		// enumeration index 0 is "No Icon"; the other entries are the chart icon styles shifted by one
		if (iconStyle.intValue() == 0)
			icon.setIconStyle(9);
		else
			icon.setIconStyle(iconStyle.intValue() - 1);
		icon.setIconWidth(iconWidth.intValue());
		icon.setIconHeight(iconHeight.intValue());
		icon.setPen(iconBorderPen.getChartPenStyle());
		icon.setColor(iconFillPattern.getChartFillPattern());
		chartLabelProperties.setIcon(icon);
		chartLabelProperties.setTitleType(titleType.intValue());

		return chartLabelProperties;
	}

	/**
	 * The inverse of getChartLabelProperties: it copies values in, turns integer codes back into
	 * enumeration names through the JetChartPropertyValues maps keyed by Integer, and then runs
	 * the platform view logic once everything is in place.
	 */
	public void setChartLabelProperties(ChartLabelProperties chartLabelProperties)
	{
		topMargin.set((int)chartLabelProperties.getTopMargin());
		leftMargin.set((int)chartLabelProperties.getLeftMargin());
		rightMargin.set((int)chartLabelProperties.getRightMargin());
		bottomMargin.set((int)chartLabelProperties.getBottomMargin());
		background.setChartBackground(chartLabelProperties.getBackground());
		text.set(chartLabelProperties.getText());
		textStyle.setChartTextStyle(chartLabelProperties.getTextStyle());
		iconFileName = chartLabelProperties.getIcon().getIconFileName();
		// Codes are boxed as Integer because the maps are keyed by Integer objects, and the result
		// is cast to String for the enumeration's set.
		textAlignment.set((String)JetChartPropertyValues.ALIGNMENT_9_POSITION_INTEGERS.
				get(new Integer(chartLabelProperties.getTextAlignment())));
		iconAlignment.set((String)JetChartPropertyValues.ALIGNMENT_8_POSITION_INTEGERS.
				get(new Integer(chartLabelProperties.getIconAlignment())));
		iconTextGap.set((int)chartLabelProperties.getIconTextGap());

		ChartIcon icon = chartLabelProperties.getIcon();
		// A chart style equal to ChartIcon.BUILTINICON.length, or a null icon, selects "No Icon".
		// Any other style is shifted up by one before lookup, so chart style 2 looks up key 3 in
		// ICON_STYLE_INTEGERS. This mirrors the minus-one shift in getChartLabelProperties.
		if (icon == null || icon.getIconStyle() == ChartIcon.BUILTINICON.length) {
			iconStyle.set("No Icon");
		}
		else {
			iconStyle.set((String)JetChartPropertyValues.ICON_STYLE_INTEGERS.get(new Integer(icon.getIconStyle() + 1)));
		}
		// Width, height, border pen and fill are copied from the icon even when the style became
		// "No Icon", so they survive a round trip.
		iconWidth.set(icon.getIconWidth());
		iconHeight.set(icon.getIconHeight());
		iconBorderPen.setChartPenStyle(icon.getPen());
		iconFillPattern.setChartFillPattern(icon.getColor());
		titleType.set((String)JetChartPropertyValues.LABEL_TYPE_INTEGERS.get(new Integer(chartLabelProperties.getTitleType())));
		// Runs last, so the view logic sees the fully loaded label.
		JetRptChartPlatform.applyViewLogic(this);
	}

	/**
	 * Same value the constructor passes to setTemplateIndex.
	 */
	public int getObjectType()
	{
		return 69;
	}

	/**
	 * Prefix used for names of instances of this component.
	 */
	public String getInstancePrefix()
	{
		return "ChartLabelObject";
	}

	/**
	 * Zeroes position and size and removes the icon, then styles the text by title type. Types 3
	 * and 4 get bold text rotated by -90, type 2 gets bold, and type 1 gets bold at size 18. Any
	 * other type keeps the current text style and only gets the geometry and icon reset.
	 */
	public void setChartTitleDefaults(int iTitleType)
	{
		x.set(0);
		y.set(0);
		width.set(0);
		height.set(0);
		iconStyle.set("No Icon");

		if ((iTitleType == 4) || (iTitleType == 3))
		{
			// side titles are drawn vertically
			textStyle.rotation.set(-90);
			textStyle.fontStyle.set(new Integer(Font.BOLD));
		}
		else if (iTitleType == 2) {
			textStyle.fontStyle.set(new Integer(Font.BOLD));
		}
		else if (iTitleType == 1) {
			textStyle.fontStyle.set(new Integer(Font.BOLD));
			textStyle.fontSize.set(18);
		}
	}

	/**
	 * Calls super.setEditable first, then restores the 15,15 position and 120 by 24 size from
	 * setDefaults, each passed through convertSize. Any geometry the superclass set is therefore
	 * overwritten.
	 */
	public void setEditable()
	{
		super.setEditable();
		x.setUnitValue(convertSize(15));
		y.setUnitValue(convertSize(15));
		width.setUnitValue(convertSize(120));
		height.setUnitValue(convertSize(24));
	}

	/**
	 * After base initialization, hands the owning report's resource path to the background image
	 * file property. If no report is found, the path is left unchanged.
	 */
	public void afterInit()
	{
		super.afterInit();
		JetRptReport report = JetRptReport.getReport(this);
		if (report != null) {
			String rpath = report.getResourcePath();
			background.fillPattern.imageFile.setPath(rpath);
		}
	}

	/**
	 * Static, so one map is shared by every JetRptChartLabel and built at most once per class
	 * load.
	 */
	private static HashMap cachedIndecialMap = null;

	/**
	 * Double-checked lazy build: the null check outside the lock skips locking once the map
	 * exists, and the check inside the lock keeps two threads from both building it. The result is
	 * the superclass map plus this class's property names.
	 */
	public HashMap getIndecialMap() 
	{
		if (cachedIndecialMap == null) {
			synchronized (this.getClass()) {
				if (cachedIndecialMap == null) {
					HashMap hashMap = new HashMap();
					HashMap baseHashMap = super.getIndecialMap();
					hashMap.putAll(baseHashMap);
					// New indices continue from the base map's size, so they follow the inherited
					// entries without gaps. If the base map holds 20 entries,
					// "IconBorderPenEndCaps" gets 20, the next name 21, and so on.
					int index = baseHashMap.size();

					// Each name takes the next index in the order written, so inserting, removing
					// or reordering a line shifts the index of every later name.
					hashMap.put("IconBorderPenEndCaps", index++);
					hashMap.put("LabelBackgroundFillPatternImageWidth", index++);
					hashMap.put("LabelTextPatternTextureForeColor", index++);
					hashMap.put("LabelTextPatternGradientStyle", index++);
					hashMap.put("LabelBackgroundFillPatternTextureStyle", index++);
					hashMap.put("IconWidth", index++);
					hashMap.put("IconFillPatternColor", index++);
					hashMap.put("LabelTextPatternGradientEndY", index++);
					hashMap.put("IconBorderPenColor", index++);
					hashMap.put("LabelBackgroundFillPatternImageY", index++);
					hashMap.put("IconFillPatternTextureStyle", index++);
					hashMap.put("LabelTextPatternGradientStartColor", index++);
					hashMap.put("IconFillPatternTransparency", index++);
					hashMap.put("LabelTextPenThickness", index++);
					hashMap.put("LabelTextSpecialEffect2", index++);
					hashMap.put("LabelTextPenTransparency", index++);
					hashMap.put("LabelBackgroundBorderPenEndCaps", index++);
					hashMap.put("LabelTextPenOutlined", index++);
					hashMap.put("IconFillPatternGradientStyle", index++);
					hashMap.put("LabelBackgroundBottom", index++);
					hashMap.put("LabelTextRotation", index++);
					hashMap.put("LabelTextPatternGradientEndX", index++);
					hashMap.put("TitleType", index++);
					hashMap.put("LabelBackgroundFillPatternColor", index++);
					hashMap.put("LabelBackgroundFillPatternTextureBackColor", index++);
					hashMap.put("IconBorderPenLineJoint", index++);
					hashMap.put("LabelTextPenEndCaps", index++);
					hashMap.put("IconFillPatternTextureBackColor", index++);
					hashMap.put("LabelTextFontStyle", index++);
					hashMap.put("IconFillPatternGradientStartColor", index++);
					hashMap.put("LabelTextPenStyle", index++);
					hashMap.put("IconFillPatternGradientStartX", index++);
					hashMap.put("LabelTextSpecialEffect1", index++);
					hashMap.put("LabelBackgroundLeft", index++);
					hashMap.put("LabelBackgroundFillPatternImageFile", index++);
					hashMap.put("LabelBackgroundFillPatternType", index++);
					hashMap.put("LabelBackgroundFillPatternGradientStartColor", index++);
					hashMap.put("LabelBackgroundFillPatternGradientEndY", index++);
					hashMap.put("IconFillPatternGradientEndColor", index++);
					hashMap.put("IconBorderPenThickness", index++);
					hashMap.put("IconFillPatternGradientEndX", index++);
					hashMap.put("IconFillPatternImageWidth", index++);
					hashMap.put("LabelTextPatternType", index++);
					hashMap.put("IconFillPatternGradientStartY", index++);
					hashMap.put("IconTextGap", index++);
					hashMap.put("LabelBackgroundBorderPenTransparency", index++);
					hashMap.put("LeftMargin", index++);
					hashMap.put("LabelBackgroundFillPatternImageX", index++);
					hashMap.put("LabelBackgroundBorderPenStyle", index++);
					hashMap.put("IconFillPatternTextureForeColor", index++);
					hashMap.put("LabelTextFontName", index++);
					hashMap.put("TopMargin", index++);
					hashMap.put("LabelTextPatternGradientStartY", index++);
					hashMap.put("Text", index++);
					hashMap.put("LabelBackgroundFillPatternTextureForeColor", index++);
					hashMap.put("IconFillPatternImageHeight", index++);
					hashMap.put("IconBorderPenVariabledDash", index++);
					hashMap.put("IconHeight", index++);
					hashMap.put("LabelTextPatternColor", index++);
					hashMap.put("IconAlignment", index++);
					hashMap.put("LabelBackgroundFillPatternImageHeight", index++);
					hashMap.put("IconBorderPenOutlined", index++);
					hashMap.put("LabelTextPenLineJoint", index++);
					hashMap.put("LabelTextPatternGradientEndColor", index++);
					hashMap.put("IconFillPatternGradientEndY", index++);
					hashMap.put("LabelTextPenVariabledDash", index++);
					hashMap.put("RightMargin", index++);
					hashMap.put("LabelTextWordWrap", index++);
					hashMap.put("IconBorderPenStyle", index++);
					hashMap.put("IconFillPatternType", index++);
					hashMap.put("LabelTextStrikethrough", index++);
					hashMap.put("IconStyle", index++);
					hashMap.put("LabelBackgroundFillPatternGradientEndColor", index++);
					hashMap.put("LabelTextPatternTextureStyle", index++);
					hashMap.put("LabelTextFontSize", index++);
					hashMap.put("LabelBackgroundFillPatternTransparency", index++);
					hashMap.put("LabelBackgroundFillPatternImageLayout", index++);
					hashMap.put("IconFillPatternImageX", index++);
					hashMap.put("LabelBackgroundFillPatternGradientStyle", index++);
					hashMap.put("IconBorderPenTransparency", index++);
					hashMap.put("LabelBackgroundBorderPenThickness", index++);
					hashMap.put("LabelBackgroundBorderPenVariabledDash", index++);
					hashMap.put("IconFillPatternImageY", index++);
					hashMap.put("LabelBackgroundBorderPenLineJoint", index++);
					hashMap.put("BottomMargin", index++);
					hashMap.put("LabelBackgroundBorderPenOutlined", index++);
					hashMap.put("LabelBackgroundFillPatternGradientEndX", index++);
					hashMap.put("LabelBackgroundBorderPenColor", index++);
					hashMap.put("LabelTextPenColor", index++);
					hashMap.put("LabelTextPatternTransparency", index++);
					hashMap.put("LabelTextShearing", index++);
					hashMap.put("LabelTextPatternGradientStartX", index++);
					hashMap.put("IconFillPatternImageLayout", index++);
					hashMap.put("LabelBackgroundFillPatternGradientStartX", index++);
					hashMap.put("LabelBackgroundRight", index++);
					hashMap.put("LabelBackgroundTop", index++);
					hashMap.put("LabelTextUnderline", index++);
					hashMap.put("LabelTextPatternTextureBackColor", index++);
					hashMap.put("IconFillPatternImageFile", index++);
					hashMap.put("LabelBackgroundBorderStyle", index++);
					hashMap.put("TextAlignment", index++);
					hashMap.put("LabelBackgroundFillPatternGradientStartY", index++);
					
					// Assigned only after every entry is in, so a caller that passes the outer
					// null check never receives a half-filled map.
					cachedIndecialMap = hashMap;
				}
			}
		}
		return cachedIndecialMap;
	}
	
	/**
	 * Static cache shared by all instances; the first editable call to getPropGrpsDesc fills it.
	 */
	private static HashVector cachedPropGrpsDesc = null; 
	/**
	 * Returns the editor's property groups: inherited groups minus Color, Others, Border and
	 * Excel, plus Label, Background and Icon groups. Every name listed matches a key added in
	 * getIndecialMap.
	 */
	public HashVector getPropGrpsDesc()
	{
		// A non-editable label gets null even when the cache is already built; the cache is only
		// consulted for editable labels.
		if(!bEditable) {
			return null; 
		} else { 
			if(cachedPropGrpsDesc != null){
				HashVector hashVector = cachedPropGrpsDesc;
				return hashVector;
			}			
		}
		
		 // Starts from the superclass groups as returned by duplicatePropGrpsDesc, or from an
		 // empty HashVector when that returns null.
		 HashVector hashVector = duplicatePropGrpsDesc(super.getPropGrpsDesc());
		if(hashVector == null)
			hashVector = new HashVector();
		
		// These inherited groups are dropped from the label's editor; removal runs even on an
		// empty HashVector.
		hashVector.remove("Color");
		hashVector.remove("Others");
		hashVector.remove("Border");
		hashVector.remove("Excel");
			
		String 	strPropGrp = "Label";
		// Initial capacity 37 equals the number of names added to this group below.
		List propList = new Vector(37);
		 
		propList.add("Text");
       	propList.add("LabelTextFontName"); 
       	propList.add("LabelTextFontSize"); 
       	propList.add("LabelTextFontStyle"); 
       	propList.add("LabelTextRotation"); 
       	propList.add("LabelTextShearing"); 
       	propList.add("LabelTextUnderline"); 
       	propList.add("LabelTextStrikethrough"); 
       	propList.add("LabelTextSpecialEffect1"); 
       	propList.add("LabelTextSpecialEffect2"); 
       	propList.add("LabelTextWordWrap"); 
		 
       	propList.add("LabelTextPenStyle"); 
       	propList.add("LabelTextPenColor"); 
       	propList.add("LabelTextPenTransparency"); 
       	propList.add("LabelTextPenThickness"); 
       	propList.add("LabelTextPenEndCaps"); 
       	propList.add("LabelTextPenLineJoint"); 
       	propList.add("LabelTextPenOutlined"); 
       	propList.add("LabelTextPenVariabledDash"); 

       	propList.add("LabelTextPatternType"); 
       	propList.add("LabelTextPatternTransparency"); 
       	propList.add("LabelTextPatternColor"); 

       	propList.add("LabelTextPatternTextureStyle");    
       	propList.add("LabelTextPatternTextureForeColor");  
       	propList.add("LabelTextPatternTextureBackColor");    

       	propList.add("LabelTextPatternGradientStyle");
       	propList.add("LabelTextPatternGradientStartColor"); 
       	propList.add("LabelTextPatternGradientEndColor");   
       	propList.add("LabelTextPatternGradientStartX"); 
       	propList.add("LabelTextPatternGradientStartY"); 
       	propList.add("LabelTextPatternGradientEndX");   
       	propList.add("LabelTextPatternGradientEndY");   

       	propList.add("TextAlignment");           
       	propList.add("TopMargin");
       	propList.add("LeftMargin");
       	propList.add("RightMargin");
       	propList.add("BottomMargin");
		
       	hashVector.put(strPropGrp, propList);
		
       	strPropGrp = "Background";
       	// The list is put into the map before it is filled; the map holds the same list reference,
       	// so the later adds still show up in the "Background" group. Its 32 entries match the
       	// initial capacity.
       	propList = new Vector(32);
       	hashVector.put(strPropGrp, propList);
       	 
       	propList.add("LabelBackgroundBorderStyle");
               
       	propList.add("LabelBackgroundBorderPenStyle");     
       	propList.add("LabelBackgroundBorderPenColor");     
       	propList.add("LabelBackgroundBorderPenTransparency");     
       	propList.add("LabelBackgroundBorderPenThickness");     
       	propList.add("LabelBackgroundBorderPenEndCaps");     
       	propList.add("LabelBackgroundBorderPenLineJoint");     
       	propList.add("LabelBackgroundBorderPenOutlined");     
       	propList.add("LabelBackgroundBorderPenVariabledDash");     
              
 
       	propList.add("LabelBackgroundFillPatternType");
               
       	propList.add("LabelBackgroundFillPatternTransparency");
       	propList.add("LabelBackgroundFillPatternColor");            

       	propList.add("LabelBackgroundFillPatternTextureStyle");    
       	propList.add("LabelBackgroundFillPatternTextureForeColor");  
       	propList.add("LabelBackgroundFillPatternTextureBackColor");    
                      
       	propList.add("LabelBackgroundFillPatternGradientStyle");
       	propList.add("LabelBackgroundFillPatternGradientStartColor"); 
       	propList.add("LabelBackgroundFillPatternGradientEndColor");   
       	propList.add("LabelBackgroundFillPatternGradientStartX"); 
       	propList.add("LabelBackgroundFillPatternGradientStartY"); 
       	propList.add("LabelBackgroundFillPatternGradientEndX");   
       	propList.add("LabelBackgroundFillPatternGradientEndY");  
              
       	propList.add("LabelBackgroundFillPatternImageFile");    
       	propList.add("LabelBackgroundFillPatternImageLayout");    
       	propList.add("LabelBackgroundFillPatternImageX"); 
       	propList.add("LabelBackgroundFillPatternImageY"); 
       	propList.add("LabelBackgroundFillPatternImageWidth"); 
       	propList.add("LabelBackgroundFillPatternImageHeight"); 
       	propList.add("LabelBackgroundTop");
       	propList.add("LabelBackgroundLeft");
       	propList.add("LabelBackgroundRight");
       	propList.add("LabelBackgroundBottom");
		
       	// Same pattern as Background: the group is registered first and then filled with 32 icon
       	// property names, ending with IconTextGap.
       	strPropGrp = "Icon";
		propList = new Vector(32);
       	hashVector.put(strPropGrp, propList);
		              
       	propList.add("IconStyle");     
       	propList.add("IconWidth");     
       	propList.add("IconHeight");     
       	propList.add("IconAlignment");     
       	propList.add("IconBorderPenStyle");     
       	propList.add("IconBorderPenColor");     
       	propList.add("IconBorderPenTransparency");     
       	propList.add("IconBorderPenThickness");     
       	propList.add("IconBorderPenEndCaps");     
       	propList.add("IconBorderPenLineJoint");     
       	propList.add("IconBorderPenOutlined");     
       	propList.add("IconBorderPenVariabledDash");     

       	propList.add("IconFillPatternType");
       	propList.add("IconFillPatternTransparency");
       	propList.add("IconFillPatternColor");
       
       	propList.add("IconFillPatternTextureStyle");    
       	propList.add("IconFillPatternTextureForeColor");  
       	propList.add("IconFillPatternTextureBackColor");    
       
       	propList.add("IconFillPatternGradientStyle");
       	propList.add("IconFillPatternGradientStartColor"); 
       	propList.add("IconFillPatternGradientEndColor");   
       	propList.add("IconFillPatternGradientStartX"); 
       	propList.add("IconFillPatternGradientStartY"); 
       	propList.add("IconFillPatternGradientEndX");   
       	propList.add("IconFillPatternGradientEndY");   
       
       	propList.add("IconFillPatternImageFile");    
       	propList.add("IconFillPatternImageLayout");    
       	propList.add("IconFillPatternImageX"); 
       	propList.add("IconFillPatternImageY"); 
       	propList.add("IconFillPatternImageWidth"); 
       	propList.add("IconFillPatternImageHeight"); 
               
       	propList.add("IconTextGap");
       	// Only reached on the editable path, so the cache is filled from an editable instance and
       	// later editable calls return it directly.
       	cachedPropGrpsDesc = hashVector;
		return hashVector;
	}
}
