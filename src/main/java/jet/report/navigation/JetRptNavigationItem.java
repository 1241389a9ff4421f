/*
 * Defines a report navigation item whose settings are all named property objects, one each for the
 * item type, the borders, the text format, the padding, the pattern and PDF export. The
 * constructor creates these properties, registers each with this item and sets their defaults. The
 * getters return either those property objects or their int values; the border and padding getters
 * return new four-element arrays in top, right, bottom, left order. getIndecialMap and
 * getPropGrpsDesc each build a static cache on their first call by adding to what the superclass
 * returns, and later calls reuse that cache. The renderer is looked up through the report mode,
 * which may be absent.
 */
package jet.report.navigation;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBorderStyle;
import jet.report.JetRptLineWidth;
import jet.report.Renderable;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.util.HashVector;
import jet.util.ValueToUnit;

/**
 * Supports rendering by declaring its render types and taking its renderer from the report mode;
 * it inherits width, height, bEditable and the base property map and groups from JRObjectTemplate.
 */
public class JetRptNavigationItem extends JRObjectTemplate implements NavigationConstant, Renderable
{
	
	/** 数组值的索引号	上、右、下和左 */
	public static final int IDX_TOP = 0, IDX_RIGHT = 1, IDX_BOTTOM = 2, IDX_LEFT = 3; //顺时针顺序
	/** NavigationItem类型 */
	private JetNumber navItemType;
	/** 边框样式 */
	private JetRptBorderStyle topBorderStyle, bottomBorderStyle, leftBorderStyle, rightBorderStyle;
	/** 边框颜色 */
	private JetColor borderColor, shadowColor;
	/** 边框粗细*/
	private JetRptLineWidth borderWidth;
	/** 是阴影边框*/
	private JetBoolean drawShadow;
	/** css使用边框颜色属性 *///顺时针顺序
	private JetColor[] borderColors = new JetColor[4];
	/** css使用边框粗细样式属性 *///顺时针顺序
	private JetRptLineWidth[] borderWidths = new JetRptLineWidth[4];
	
	/** 文本 */
	private JetString text;
	/** 前景色 */
	private JetColor foregroundColor;
	/** 是否使用加粗方式显示 */
	private JetBoolean bold;
	/** 是否使用斜体方式显示 */
	private JetBoolean italic;
	/** 是否使用删除线方式显示 */
	private JetBoolean strikeOut;
	/** 是否使用下划线方式显示 */
	private JetBoolean underline;
	/** 是否自适应navigationItem的大小 */
	private JetBoolean autoFit;
	/** 是否使用自动折行 */
	private JetBoolean wordWrap;
	/** 字体名称 */
	private JetFont fontFace;
	/** 字体大小 */
	private JetUnitNumber fontSize;
	/** 文本的水平对齐方式 */
	private JetEnumeration horizontalAlignment;
	/** 文本的垂直对齐方式 */
	private JetEnumeration verticalAlignment;
	
	/** 上边框到文本的边距 */
	private JetUnitNumber paddingTop;
	/** 右边框到文本的边距 */
	private JetUnitNumber paddingRight;
	/** 下边框到文本的边距 */
	private JetUnitNumber paddingBottom;
	/** 左边框到文本的边距 */
	private JetUnitNumber paddingLeft;
	/** 图案样式 */
	private JetEnumeration patternStyle;
	/** 图案颜色 */
	private JetColor patternColor;
	
	/** 设计项是否输出到pdf */
	private JetBoolean exportToPdf;
	
	
	/**
	 * Each property is given this item as its owner plus a name; the same names are keys in
	 * getIndecialMap and getPropGrpsDesc, so renaming one here means changing it there too.
	 */
	public JetRptNavigationItem()
	{
		this.setObjectType(65541);
		//=====添加一部分属性==========
		navItemType = new JetNumber(this, "NavItemType", 5);
		//========边框属性================
		borderColor = new JetColor(this, PropertyNameConstant.getNameByID(522), Color.black);
		// This single width property fills all four slots returned by getBorderWidthProperties, so
		// one value applies to every side.
		borderWidth  = new JetRptLineWidth(this, PropertyNameConstant.getNameByID(525));
		topBorderStyle = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1718));
		bottomBorderStyle = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(532));
		leftBorderStyle = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1198));
		rightBorderStyle = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1461));
		drawShadow = new JetBoolean(this, PropertyNameConstant.getNameByID(1522));
		shadowColor = new JetColor(this, PropertyNameConstant.getNameByID(1523), Color.black);
		//-------css边框属性-----
		borderColors[0] = new JetColor(this, "border-top-color", Color.GRAY);
		borderColors[1] = new JetColor(this, "border-right-color", Color.GRAY);
		borderColors[2] = new JetColor(this, "border-bottom-color", Color.GRAY);
		borderColors[3] = new JetColor(this, "border-left-color", Color.GRAY);
		borderWidths[0] = new JetRptLineWidth(this, "border-top-width");
		borderWidths[1] = new JetRptLineWidth(this, "border-right-width");
		borderWidths[2] = new JetRptLineWidth(this, "border-bottom-width");
		borderWidths[3] = new JetRptLineWidth(this, "border-left-width");
		//==========文本格式属性=========
		text = new JetString(this, "Text");
		bold = new JetBoolean(this, "Bold");
		italic = new JetBoolean(this, "Italic");
		fontFace = new JetFont(this, "FontFace");
		fontSize = new JetUnitNumber(this, "FontSize");
		foregroundColor = new JetColor(this, "Foreground", Color.BLACK);
		horizontalAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(979), 2);
		verticalAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(1760), 6);
		strikeOut = new JetBoolean(this, "StrikeOut");
		underline = new JetBoolean(this, "Underline");
		autoFit = new JetBoolean(this, "AutoFit");
		wordWrap = new JetBoolean(this, "WordWrap");
		paddingTop = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1963));
		paddingBottom = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1960));
		paddingLeft = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1961));
		paddingRight = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1962));
		
		patternStyle = new JetEnumeration(this, "PatternStyle", 78);
		
		patternColor=new JetColor(this,"PatternColor", Color.BLACK,false);
		
		// The item type is locked against changes from other objects and from format templates;
		// the constructor that takes a type assigns it directly with setValue.
		navItemType.setCanChangeByOthers(false);
		navItemType.setCanChangeByFmtt(false);
		navItemType.setCanChangeByFmtt(false);

		// These set() calls give the starting values once the properties exist; verticalAlignment
		// ends up at 0 whatever its constructor argument was.
		horizontalAlignment.set(new Integer(2));
		verticalAlignment.set(new Integer(0));
		topBorderStyle.set(new Integer(0));
		bottomBorderStyle.set(new Integer(0));
		leftBorderStyle.set(new Integer(0));
		rightBorderStyle.set(new Integer(0));
		patternStyle.set(new Integer(0));
		fontSize.setUnitValue(DEFAULT_FONTSIZE);
		// The default size of 0.8 by 0.2 inch is converted into the report's unit before it is
		// stored in the inherited width and height.
		width.setUnitValue(ValueToUnit.convertInchToUnit(0.8));
		height.setUnitValue(ValueToUnit.convertInchToUnit(0.2));

		// PDF export starts enabled, and enableAllChangeBys(false) stops outside sources from
		// changing the setting.
		exportToPdf=new JetBoolean(this,"ExportToPDF", true);//导航项是否可以输出到pdf
		exportToPdf.enableAllChangeBys(false);
	}
	
	
	public JetRptNavigationItem(int navItemType)
	{
		// Calls the no-argument constructor first so that navItemType and every other property
		// exist before the type is assigned.
		this();
		this.navItemType.setValue(navItemType);
	}
	
	/**
	 * 获得Item类型
	 */
	public int getNavigationItemType()
	{
		return navItemType.intValue();
	}
	
	/** 获得前景色属性 */
	public JetColor getForegroundProperty()
	{
		return this.foregroundColor;
	}
	
	/** 获得是否使用加粗方式显示属性 */
	public JetBoolean getIsBoldProperty()
	{
		return this.bold;
	}
	
	/** 获得是否使用斜体方式显示属性 */
	public JetBoolean getIsItalicProperty()
	{
		return this.italic;
	}
	
	/** 获得文本属性 */
	public JetString getTextProperty()
	{
		return this.text;
	}
	
	/** 获得字体名称属性 */
	public JetFont getFontFaceProperty()
	{
		return this.fontFace;
	}
	
	/** 获得字体大小属性 */
	public JetUnitNumber getFontSizeProperty()
	{
		return this.fontSize;
	}

	/** 获得是否使用下划线方式显示属性 */
	public JetBoolean getIsUnderLineProperty(){
		return underline;
	}
	
	/** 获得是否使用删除线方式显示属性 */
	public JetBoolean getIsStrikeOutProperty()
	{
		return strikeOut;
	}
	
	/** 获得文字水平对齐方式 */
	public int getHorizontalAlignment()
	{
		return this.horizontalAlignment.intValue();
	}
	
	/** 获得文字垂直对齐方式 */
	public int getVerticalAlignment()
	{
		return this.verticalAlignment.intValue();
	}
	
	/** 获得自适应大小属性 */
	public JetBoolean getAutoFitProperty()
	{
		return this.autoFit;
	}
	
	/** 获得自动折行属性 */
	public JetBoolean getWordWrapProperty()
	{
		return this.wordWrap;
	}
	
	/**
	 * 获得边框样式属性组.<br>
	 * @return 顺时针顺序 - JetRptBorderStyle[IDX_TOP,  IDX_RIGHT, IDX_BOTTOM, IDX_LEFT] 上、右、下和左
	 */
	public JetRptBorderStyle[] getBorderStyleProperties()
	{
		// A new array is built on each call, but its elements are this item's live property
		// objects, so changing an element changes the item.
		return new JetRptBorderStyle[]{ 
			this.topBorderStyle, this.rightBorderStyle, 
			this.bottomBorderStyle, this.leftBorderStyle };
	}
	
	/**
	 * 获得边框颜色属性组
	 * @return 四个方向都使用同一个边框颜色属性
	 */
	public JetColor[] getBorderColorProperties()
	{
		// The array holds the same object four times, so a change made through any slot applies to
		// all sides.
		return new JetColor[]{this.borderColor, this.borderColor, this.borderColor, this.borderColor};
	}
	
	/** 获得边框粗细属性组, 四个方向都使用同一个边框粗细属性 */
	public JetRptLineWidth[] getBorderWidthProperties()
	{
		return new JetRptLineWidth[]{this.borderWidth, this.borderWidth, this.borderWidth, this.borderWidth};
	}
	
	/**
	 * 获得CellPadding属性组
	 * @return 顺时针顺序 - JetUnitNumber[IDX_TOP,  IDX_RIGHT, IDX_BOTTOM, IDX_LEFT] 上、右、下和左
	 */
	public JetUnitNumber[] getPaddingProperties()
	{
		// The order follows IDX_TOP through IDX_LEFT, so getPaddingProperties()[IDX_LEFT] is
		// paddingLeft.
		return new JetUnitNumber[]{this.paddingTop, this.paddingRight, this.paddingBottom, this.paddingLeft};
	}
	
	/**
	 * 获得阴影颜色属性
	 */
	public JetColor getShadowColorProperty()
	{
		return this.shadowColor;
	}

	/** 获得是否阴影边框属性 */
	public JetBoolean getIsDrawShadowProperty(){
		return drawShadow;
	}
	
	/** 获得图案颜色属性 */
	public JetColor getPatternColorProperty(){
		return this.patternColor;
	}
	
	/** 获得图案样式 */
	public int getPatternStyle()
	{
		return this.patternStyle.intValue();
	}

	@Override
	public int[] getCanUsedRenderTypes()
	{
		return new int[]{11, 10};
	}

	@Override
	public RptRenderer getCurrentUsedRenderer()
	{
		// Returns null while the item has no report mode; otherwise it returns that mode's current
		// renderer.
		JetRptMode jrm = this.getJetRptMode();
		if(jrm == null) return null;
		else return jrm.getCurrentRender();
	}
	
	@Override
	public String getInstancePrefix()
	{
		return "NavigationItem";
	}
	
	/**索引*/
	private static HashMap indexMapCache = null;
	/**
	 * Copies the superclass map, then numbers this class's property names from the superclass size
	 * onward in the order listed; inserting a name in the middle shifts every index after it.
	 */
	@Override
	public HashMap getIndecialMap()
	{
		// The check is repeated inside the lock so that only the first caller builds the map and
		// later callers get the cached one.
		if(indexMapCache == null)
		{
			synchronized (this.getClass()) 
			{
				if(indexMapCache==null)
				{
					HashMap map = new HashMap();
					// putAll copies the superclass entries into a new map, so this class's entries
					// are added to the copy and not to the map the superclass returned.
					HashMap map1 = super.getIndecialMap(); 
					map.putAll(map1);
					// For example, if the superclass map has 20 entries, NavItemType gets 20, Text
					// gets 37 and ExportToPDF gets 55.
					int count = map1.size();
					map.put("NavItemType", 	new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(522), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(525), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1718), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(532), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1198), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1461), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1522), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1523), new Integer(count++));
					// The CSS widths and colours are numbered in top, bottom, left, right order,
					// which is not the clockwise IDX order of the arrays.
					map.put("border-top-width", new Integer(count++));
					map.put("border-bottom-width", new Integer(count++));
					map.put("border-left-width", new Integer(count++));
					map.put("border-right-width", new Integer(count++));
					map.put("border-top-color", new Integer(count++));
					map.put("border-bottom-color", new Integer(count++));
					map.put("border-left-color", new Integer(count++));
					map.put("border-right-color", new Integer(count++));
					map.put("Text", new Integer(count++));
					map.put("Bold", new Integer(count++));
					map.put("Italic", new Integer(count++));
					map.put("FontFace", new Integer(count++));
					map.put("FontSize", new Integer(count++));
					map.put("Foreground", new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(979), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1760), new Integer(count++));
					map.put("StrikeOut", new Integer(count++));
					map.put("Underline", new Integer(count++));
					map.put("AutoFit", new Integer(count++));
					map.put("WordWrap", new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1963), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1960), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1961), new Integer(count++));
					map.put(PropertyNameConstant.getNameByID(1962), new Integer(count++));
					map.put("PatternStyle", new Integer(count++));
					map.put("PatternColor", new Integer(count++));
					
					map.put("ExportToPDF", new Integer(count++));
					
					indexMapCache = map;
				}
			}
		}
		return indexMapCache;
	}
	
	/**
	 * A single static cache serves every instance, so the groups are built once and the same
	 * HashVector is returned after that.
	 */
	private static HashVector propertyGroupsCache = null;
	@Override
	public HashVector getPropGrpsDesc()
	{
		// Items that are not editable get null and never build or read the cache.
		if(bEditable == false) return null;
		if(propertyGroupsCache != null) return propertyGroupsCache;
		// Builds on the result of duplicatePropGrpsDesc rather than the superclass value itself,
		// and falls back to an empty HashVector when that result is null.
		propertyGroupsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
		if(propertyGroupsCache == null) propertyGroupsCache = new HashVector();
		List items = null, ssItems = null;
		//去除JRObjectTemplate的一些属性
		//增加颜色中	ForeGround属性
		((List)propertyGroupsCache.get("Color")).add("Foreground");
		// Format
		items = new Vector(11);
		// putAt places TextFormat at position 0, so it comes before the inherited groups; the
		// groups added later with put are not given a position.
		propertyGroupsCache.putAt("TextFormat", items, 0);
		items.add("AutoFit");
		items.add("Bold");
		items.add("Italic");
		items.add("FontFace");
		items.add("FontSize");
		items.add("Underline");
		items.add("Text");
		items.add("StrikeOut");
		items.add("WordWrap");
		items.add(PropertyNameConstant.getNameByID(979));
		items.add(PropertyNameConstant.getNameByID(1760));
		
		//Padding
		items = new Vector(4);
		propertyGroupsCache.put("Padding", items);
		items.add(PropertyNameConstant.getNameByID(1963));
		items.add(PropertyNameConstant.getNameByID(1960));
		items.add(PropertyNameConstant.getNameByID(1961));
		items.add(PropertyNameConstant.getNameByID(1962));
		//Border
		items = new Vector(6);
		propertyGroupsCache.put("Border", items);
		items.add(PropertyNameConstant.getNameByID(522));
		items.add(PropertyNameConstant.getNameByID(525));
		items.add(PropertyNameConstant.getNameByID(1718));
		items.add(PropertyNameConstant.getNameByID(532));
		items.add(PropertyNameConstant.getNameByID(1198));
		items.add(PropertyNameConstant.getNameByID(1461));
		items.add(PropertyNameConstant.getNameByID(1522));
		items.add(PropertyNameConstant.getNameByID(1523));
		//Pattern
		items = new Vector(2);
		propertyGroupsCache.put("Pattern", items);
		items.add("PatternStyle");
		items.add("PatternColor");
		
		// Removes inherited groups the item does not show; any group name that is not present is
		// simply left out.
		propertyGroupsCache.remove("Geometry");//去除父类的Geometry属性
		
		propertyGroupsCache.remove("Excel");
		
		propertyGroupsCache.remove("CSS");//去除--CSS属性
		propertyGroupsCache.remove("Others");//去除--Others属性
		
		propertyGroupsCache.remove("Accessibility");
		
		return propertyGroupsCache;
	}
}
