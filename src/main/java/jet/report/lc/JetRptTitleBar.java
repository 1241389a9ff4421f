/*
 * Holds the look of a title bar as report properties: title text, background, height, font,
 * alignment, and four-sided border styles, colors, widths, margins and paddings. The no-argument
 * constructor creates each property with a default and disables change-bys on most of them. The
 * LCTitleBar constructor calls it, then setEditable, then copies each value through the setters.
 * Array getters return new arrays in top, right, bottom, left order, and array setters repeat
 * shorter input cyclically. getIndecialMap adds this class's property names to the parent's index
 * map, builds the result once and caches it in a static field.
 */
package jet.report.lc;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.lc.LCTitleBar;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBorderStyle;
import jet.report.JetRptLineWidth;

/**
 * 用来描述标题栏
 */
public class JetRptTitleBar extends JRObjectTemplate {
    /**
     * 标题栏的标题
     */
    private JetString titleText;

    /**
     * 标题栏边框样式
     */
    private JetRptBorderStyle borderStyleFields[] = new JetRptBorderStyle[4];

    /**
     * 标题栏边框颜色
     */
    private JetColor borderColorFields[] = new JetColor[4];

    /**
     * 标题栏边框宽度
     */
    private JetRptLineWidth borderWidthFields[] = new JetRptLineWidth[4];

    /**
     * Margin properties named margin-top, margin-right, margin-bottom and margin-left, held at
     * indexes 0 to 3 in that order like the other four-sided arrays.
     */
    private JetUnitNumber marginFields[] = new JetUnitNumber[4];

    /**
     * Padding properties in the same top, right, bottom, left order, each starting at
     * Unit.convertInchToUnit(0.05).
     */
    private JetUnitNumber paddingFields[] = new JetUnitNumber[4];

    /**
     * Text color property named "Foreground".
     */
    private JetColor foregroundColor;

    /**
     * Only boldFlag and italicFlag feed getFontStyle; strike-out and underline have their own
     * accessors.
     */
    private JetBoolean boldFlag, italicFlag, underlineFlag, strikeOutFlag;

    private JetFont fontFaceField;

    /**
     * Font size kept in units through getUnit and setUnitValue.
     */
    private JetUnitNumber fontSizeField;

    /**
     * Alignment enumerations read and written as plain ints by the alignment accessors.
     */
    private JetEnumeration horizontalAlignmentField, verticalAlignmentField;

    /**
     * Each property is created with this as owner and a name that getIndecialMap also lists; the
     * border styles and both alignments are the properties whose change-bys are left as they are
     * here.
     */
    public JetRptTitleBar() {
        // 以下是选取了标题栏所有的属性
        // 默认情况下标题栏的大部分属性都不可以被改变
        this.titleText = new JetString(this, "Title");
        this.titleText.enableAllChangeBys(false);
        this.height.enableAllChangeBys(false);
        this.backColor.enableAllChangeBys(false);
        // 而后对属性成员进行初始化
        this.backColor.set(new java.awt.Color(0xeeeeee));
        this.borderStyleFields[0] = new JetRptBorderStyle(this, "TopLine");
        this.borderStyleFields[1] = new JetRptBorderStyle(this, "RightLine");
        this.borderStyleFields[2] = new JetRptBorderStyle(this, "BottomLine");
        this.borderStyleFields[3] = new JetRptBorderStyle(this, "LeftLine");

        // 设置边线颜色
        this.borderColorFields[0] = new JetColor(this, "border-top-color", new java.awt.Color(0xeeeeee));
        this.borderColorFields[1] = new JetColor(this, "border-right-color", new java.awt.Color(0xeeeeee));
        this.borderColorFields[2] = new JetColor(this, "border-bottom-color", new java.awt.Color(0xeeeeee));
        this.borderColorFields[3] = new JetColor(this, "border-left-color", new java.awt.Color(0xeeeeee));
        // 设置边线宽度
        this.borderWidthFields[0] = new JetRptLineWidth(this, "border-top-width", Unit.convertInchToUnit(0.01));
        this.borderWidthFields[1] = new JetRptLineWidth(this, "border-right-width", Unit.convertInchToUnit(0.01));
        this.borderWidthFields[2] = new JetRptLineWidth(this, "border-bottom-width", Unit.convertInchToUnit(0.01));
        this.borderWidthFields[3] = new JetRptLineWidth(this, "border-left-width", Unit.convertInchToUnit(0.01));
        // All four sides start with border style 1.
        this.borderStyleFields[0].set(new Integer(1));
        this.borderStyleFields[1].set(new Integer(1));
        this.borderStyleFields[2].set(new Integer(1));
        this.borderStyleFields[3].set(new Integer(1));
        // 设置边线的外边距
        this.marginFields[0] = new JetUnitNumber(this, "margin-top");
        this.marginFields[1] = new JetUnitNumber(this, "margin-right");
        this.marginFields[2] = new JetUnitNumber(this, "margin-bottom");
        this.marginFields[3] = new JetUnitNumber(this, "margin-left");
        // 设置边线的内边距
        this.paddingFields[0] = new JetUnitNumber(this, "padding-top", Unit.convertInchToUnit(0.05));
        this.paddingFields[1] = new JetUnitNumber(this, "padding-right", Unit.convertInchToUnit(0.05));
        this.paddingFields[2] = new JetUnitNumber(this, "padding-bottom", Unit.convertInchToUnit(0.05));
        this.paddingFields[3] = new JetUnitNumber(this, "padding-left", Unit.convertInchToUnit(0.05));
        // 设置为标题栏不可编辑
        for (int c1 = 0; c1 < 4; c1++) {
            this.borderColorFields[c1].enableAllChangeBys(false);
            this.borderWidthFields[c1].enableAllChangeBys(false);
            this.marginFields[c1].enableAllChangeBys(false);
            this.paddingFields[c1].enableAllChangeBys(false);
        }
        // 前景色默认为深灰色
        this.foregroundColor = new JetColor(this, "Foreground", new java.awt.Color(0x666666));
        this.foregroundColor.enableAllChangeBys(false);
        // 初始化字体设置
        this.fontFaceField = new JetFont(this, "FontFace", "Arial");
        this.fontFaceField.enableAllChangeBys(false);
        this.fontSizeField = new JetUnitNumber(this, "FontSize", Unit.convertInchToUnit(0.1111111119389534));
        this.fontSizeField.enableAllChangeBys(false);
        this.boldFlag = new JetBoolean(this, "Bold", true);
        this.boldFlag.enableAllChangeBys(false);
        this.italicFlag = new JetBoolean(this, "Italic", false);
        this.italicFlag.enableAllChangeBys(false);
        this.strikeOutFlag = new JetBoolean(this, "StrikeOut", false);
        this.strikeOutFlag.enableAllChangeBys(false);
        this.underlineFlag = new JetBoolean(this, "Underline", false);
        this.underlineFlag.enableAllChangeBys(false);
        // 设置默认的对齐方式
        this.horizontalAlignmentField = new JetEnumeration(this, "HorizontalAlignment", 2);
        this.verticalAlignmentField = new JetEnumeration(this, "VerticalAlignment", 6);
        this.horizontalAlignmentField.set(new Integer(0));
        this.verticalAlignmentField.set(new Integer(1));
    }

    /**
     * The array setters called here throw IllegalAccessError if titleBar returns an empty array,
     * and stop partway through the copy.
     */
    public JetRptTitleBar(LCTitleBar titleBar, String title) {
        this();
        setEditable();
        this.setTitleText(title);
        this.setBackground(titleBar.getBackground());
        this.setBarHeightInUnit(titleBar.getBarHeightInUnit());
        this.setBorderColors(titleBar.getBorderColors());
        this.setBorderStyles(titleBar.getBorderStyles());
        this.setBorderWidthInUnit(titleBar.getBorderWidthsInUnit());
        this.setFontFace(titleBar.getFontFace());
        this.setFontSize(titleBar.getFontSize());
        // Only the bold and italic bits are copied here; strikethrough and underline are set
        // separately below.
        this.setFontStyle(titleBar.getFontStyle());
        this.setForeground(titleBar.getForeground());
        this.setHorizontalAlignment(titleBar.getHorizontalAlignment());
        this.setMarginsInUnit(titleBar.getMarginsInUnit());
        this.setPaddingsInUnit(titleBar.getPaddingsInUnit());
        this.setStrikethrough(titleBar.isStrikethrough());
        this.setUnderLine(titleBar.isUnderLine());
        this.setVerticalAlignment(titleBar.getVerticalAlignment());
    }

    /**
     * 获取标题栏的高度, 该值是以UNIT为单位的值
     */
    public int getBarHeightInUnit() {
        // Height is the inherited height property, read in units.
        return this.height.getUnit();
    }

    /**
     * 设置标题栏的高度, 该值是以UNIT为单位的值
     */
    public void setBarHeightInUnit(int barHeight) {
        this.height.setUnitValue(barHeight);
    }

    /**
     * 获取边框样式数据
     */
    public int[] getBorderStyles() {
        // A new array is built on each call, so writing into it does not change the properties.
        return new int[] {this.borderStyleFields[0].intValue(),     // top
                this.borderStyleFields[1].intValue(),     // right
                this.borderStyleFields[2].intValue(),     // bottom
                this.borderStyleFields[3].intValue()      //left
        };
    }

    /**
     * 设置边框样式数据
     */
    public void setBorderStyles(int[] styles) {
        // Index c1 % length repeats short input: {2} sets all four sides to 2, {1,2} gives top 1,
        // right 2, bottom 1, left 2, and {1,2,3} gives left 1. Entries past the fourth are
        // ignored, and an empty array throws IllegalAccessError.
        int length = styles.length;
        if (length == 0) {
            throw new IllegalAccessError();
        } else {
            for (int c1 = 0; c1 < 4; c1++) {
                this.borderStyleFields[c1].set(new Integer(styles[c1 % length]));
            }
        }
    }

    /**
     * 获得边框线的宽度
     */
    public int[] getBorderWidthsInUnit() {
        return new int[] {this.borderWidthFields[0].getUnit(),      //top
                this.borderWidthFields[1].getUnit(),      //right
                this.borderWidthFields[2].getUnit(),      //bottom
                this.borderWidthFields[3].getUnit()       //left
        };
    }

    /**
     * 设置边框线的宽度
     */
    public void setBorderWidthInUnit(int[] borderWidthInUnit) {
        // Same cyclic rule as setBorderStyles: {5} sets all four widths to 5 units, and an empty
        // array throws IllegalAccessError.
        int length = borderWidthInUnit.length;
        if (length == 0) {
            throw new IllegalAccessError();
        } else {
            for (int c1 = 0; c1 < 4; c1++) {
                this.borderWidthFields[c1].setUnitValue(borderWidthInUnit[c1 % length]);
            }
        }
    }

    /**
     * 获得边框线颜色
     */
    public Color[] getBorderColors() {
        return new Color[] {
                this.borderColorFields[0].get(), this.borderColorFields[1].get(),
                this.borderColorFields[2].get(), this.borderColorFields[3].get()
        };
    }

    /**
     * 设置边框线颜色
     */
    public void setBorderColors(Color[] borderColors) {
        // Same cyclic rule as setBorderStyles; each entry is passed straight to the color
        // property, null included.
        int length = borderColors.length;
        if (length == 0) {
            throw new IllegalAccessError();
        } else {
            for (int c1 = 0; c1 < 4; c1++) {
                this.borderColorFields[c1].set(borderColors[c1 % length]);
            }
        }
    }

    /**
     * 获得边框的外边距
     */
    public int[] getMarginsInUnit() {
        return new int[] {this.marginFields[0].getUnit(), this.marginFields[1].getUnit(),
                this.marginFields[2].getUnit(), this.marginFields[3].getUnit()};
    }

    /**
     * 设置边框的外边距
     */
    public void setMarginsInUnit(int[] margins) {
        // Same cyclic rule as setBorderStyles; for example, {0,4} gives zero top and bottom
        // margins and 4-unit right and left margins.
        int length = margins.length;
        if (length == 0) {
            throw new IllegalAccessError();
        } else {
            for (int c1 = 0; c1 < 4; c1++) {
                this.marginFields[c1].setUnitValue(margins[c1 % length]);
            }
        }
    }

    /**
     * 获得边框的内边距
     */
    public int[] getPaddingsInUnit() {
        return new int[] {this.paddingFields[0].getUnit(), this.paddingFields[1].getUnit(),
                this.paddingFields[2].getUnit(), this.paddingFields[3].getUnit()
        };
    }

    /**
     * 设置边框的内边距
     */
    public void setPaddingsInUnit(int[] paddings) {
        // Same cyclic rule as setBorderStyles, applied to the four padding properties.
        int length = paddings.length;
        if (length == 0) {
            throw new IllegalAccessError();
        } else {
            for (int c1 = 0; c1 < 4; c1++) {
                this.paddingFields[c1].setUnitValue(paddings[c1 % length]);
            }
        }
    }

    /*-------------------------------- 字体样式相关设置 -----------------------------------*/

    /**
     * 获得字体前景色
     */
    public Color getForeground() {
        return this.foregroundColor.get();
    }

    /**
     * 设置背景颜色
     */
    public void setBackground(Color background) {
        this.backColor.set(background);
    }

    /**
     * 设置前景颜色
     */
    public void setForeground(Color foreground) {
        this.foregroundColor.set(foreground);
    }

    /**
     * 获得字体
     */
    public String getFontFace() {
        return this.fontFaceField.get();
    }

    /**
     * 设置字体
     */
    public void setFontFace(String fontFace) {
        this.fontFaceField.set(fontFace);
    }

    /**
     * 获得字号大小
     */
    public int getFontSize() {
        return this.fontSizeField.getUnit();
    }

    /**
     * 设置字号大小
     */
    public void setFontSize(int fontSize) {
        this.fontSizeField.setUnitValue(fontSize);
    }

    /**
     * 获得字体样式
     */
    public int getFontStyle() {
        // Bold adds 1 and italic adds 2, so both set gives 3 and neither gives 0, which is the
        // form setFontStyle reads back.
        int fontStyle = 0;
        if (this.boldFlag.booleanValue() == true) {
            fontStyle += 1;
        }
        if (this.italicFlag.booleanValue() == true) {
            fontStyle += 2;
        }
        return fontStyle;
    }

    /**
     * 设置字体样式
     */
    public void setFontStyle(int fontStyle) {
        // Only bits 1 and 2 are read: 3 sets both flags, 2 sets italic only, and 4 clears both.
        this.boldFlag.set((fontStyle & 1) == 1);
        this.italicFlag.set((fontStyle & 2) == 2);
    }

    /**
     * 是否具有删除线
     */
    public boolean isStrikethrough() {
        return this.strikeOutFlag.booleanValue();
    }

    /**
     * 设置或者取消删除线
     */
    public void setStrikethrough(boolean strikethrough) {
        this.strikeOutFlag.set(strikethrough);
    }

    /**
     * 是否具有下划线
     */
    public boolean isUnderLine() {
        return this.underlineFlag.booleanValue();
    }

    /**
     * 设置或者取消下划线
     */
    public void setUnderLine(boolean underLine) {
        this.underlineFlag.set(underLine);
    }

    /**
     * 获取水平对齐方式
     */
    public int getHorizontalAlignment() {
        return this.horizontalAlignmentField.intValue();
    }

    /**
     * 获取竖直对齐方式
     */
    public int getVerticalAlignment() {
        return this.verticalAlignmentField.intValue();
    }

    /**
     * 设置水平对齐方式
     */
    public void setHorizontalAlignment(int horizontalAlignment) {
        // The int is stored as an Integer with no range check here.
        this.horizontalAlignmentField.set(new Integer(horizontalAlignment));
    }

    /**
     * 设置竖直对齐方式
     */
    public void setVerticalAlignment(int verticalAlignment) {
        // Stored the same way as the horizontal alignment, as an Integer with no range check here.
        this.verticalAlignmentField.set(new Integer(verticalAlignment));
    }

    /**
     * 获取标题栏的标题文字
     */
    public String getTitleText() {
        return this.titleText.get();
    }

    /**
     * 设置标题栏的标题文字
     */
    public void setTitleText(String titleText) {
        this.titleText.set(titleText);
    }

    /*--------------------------------- 从JRObjectTemplate继承的方法 --------------------------*/
    public int getObjectType() {
        // Fixed type code that this template returns.
        return 65545;
    }

    /*--------------------------------- 属性索引 --------------------------*/
    private static HashMap indecialMapCache = null;

    /**
     * The map is static, so every instance shares one copy; the first caller builds it while
     * holding the lock on the class object. If the parent map has n entries, "Title" gets n and
     * "padding-left" gets n+29, which adds 30 names.
     */
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            //同步代码块
            synchronized (this.getClass()) {
                // The second check inside the lock means a thread that waited finds the map
                // already built and skips rebuilding it.
                if (indecialMapCache == null) {
                    HashMap indecialMap = new HashMap();
                    HashMap parentIndecialMap = super.getIndecialMap();
                    indecialMap.putAll(parentIndecialMap);
                    // Numbering starts at the parent map's size, so the new indexes follow
                    // directly after the parent's count.
                    int c1 = parentIndecialMap.size();
                    indecialMap.put("Title", c1 ++);
                    indecialMap.put("Foreground", c1 ++);
                    indecialMap.put("FontFace", c1 ++);
                    indecialMap.put("FontSize", c1 ++);
                    indecialMap.put("Bold", c1 ++);
                    indecialMap.put("Italic", c1 ++);
                    indecialMap.put("StrikeOut", c1 ++);
                    indecialMap.put("Underline", c1 ++);
                    indecialMap.put("HorizontalAlignment", c1 ++);
                    indecialMap.put("VerticalAlignment", c1 ++);
                    indecialMap.put("TopLine", c1 ++);
                    indecialMap.put("RightLine", c1 ++);
                    indecialMap.put("BottomLine", c1 ++);
                    indecialMap.put("LeftLine", c1 ++);
                    indecialMap.put("border-top-color", c1 ++);
                    indecialMap.put("border-right-color", c1 ++);
                    indecialMap.put("border-bottom-color", c1 ++);
                    indecialMap.put("border-left-color", c1 ++);
                    indecialMap.put("border-top-width", c1 ++);
                    indecialMap.put("border-right-width", c1 ++);
                    indecialMap.put("border-bottom-width", c1 ++);
                    indecialMap.put("border-left-width", c1 ++);
                    indecialMap.put("margin-top", c1 ++);
                    indecialMap.put("margin-right", c1 ++);
                    indecialMap.put("margin-bottom", c1 ++);
                    indecialMap.put("margin-left", c1 ++);
                    indecialMap.put("padding-top", c1 ++);
                    indecialMap.put("padding-right", c1 ++);
                    indecialMap.put("padding-bottom", c1 ++);
                    // The last entry takes c1 without incrementing it, because no further names
                    // follow.
                    indecialMap.put("padding-left", c1);
                    // The cache is assigned only after all 30 names have been added to the local
                    // map.
                    indecialMapCache = indecialMap;
                }
            }
        }
        return indecialMapCache;
    }
}
