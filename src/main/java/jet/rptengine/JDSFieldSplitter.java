/*
 * Cuts a report text field into per-page pieces. create reads the field's font, border and shadow
 * properties. It lays the text out into lines at the field's width less the side borders, then
 * keeps the lines, font, alignment and vertical padding. Each split call builds a new field of the
 * same object type for the lines that fit in the height left on the page; computeSplitLines works
 * in pixels and split converts its result back to units. The carryLine field links successive
 * calls: a non-peek call records where it stopped so the next call continues from there.
 */
package jet.rptengine;

import com.mirevo.awt.JFont;

import guitools.Painter;
import guitools.PainterConstants;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetUnitNumber;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSParameterField;
import jet.datastream.DSSystemField;
import jet.datastream.render.RenderUtil;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.util.FontSets;
import jet.util.TextBreaker;

/**
 * JDSTextField分割信作，分割也包括剪裁引起的分割
 */
class JDSFieldSplitter implements PainterConstants
{
    /**
     * 要分割的field
     */
    DSField sourceField;
    /**
     * 按新字体排编好的行
     */
    private Vector lines;
    /**
     * 新字体
     */
    private Font font;
    /**
     * 对齐方式
     */
    private int alignment;
    /**
     * 上下pad
     */
    private int topSpace;
    /**
     * Pixels reserved below the text for the bottom border and shadow; added only to the piece
     * that reaches the last line, and only if it still fits.
     */
    private int bottomSpace;
    /**
     * 精度标志
     */
    private boolean highPrecision = false;

    /**
     * 构造函数,请直接用create创建
     *
     * @param field       要分割的field
     * @param lines       按新字体排编好的行
     * @param font        新字体
     * @param alignment   对齐方式
     * @param topSpace    上pad
     * @param bottomSpace 下pad
     */
    JDSFieldSplitter(DSField field, Vector lines, Font font, int alignment, int topSpace, int bottomSpace)
    {
        sourceField = field;
        this.lines = lines;
        this.font = font;
        this.alignment = alignment;
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
    }

    /**
     * 用分割方法特定的field创建JDSFieldSplitter,
     * JDSFieldSplilter不是通用的。
     *
     * @param field 要分割的field
     * @return 包含JDSFieldSplilter的field
     */
    static JDSFieldSplitter create(DSField field)
    {
        //取得创建新field所需对象的创建方法
        int style = 0;
        // Bold and italic are bit flags, so a field with both gets Font.BOLD | Font.ITALIC.
        if (((JetBoolean) field.getPropertyByName("Bold")).get())
            style |= Font.BOLD;
        if (((JetBoolean) field.getPropertyByName("Italic")).get())
            style |= Font.ITALIC;
        int fontSizeUnit = ((JetUnitNumber) field.getPropertyByName("FontSize")).getUnit();
        Font font = FontSets.getFont((String) field.getPropertyByName("FontFace").getObject(),
                style, Unit.convertUnitToPixel(fontSizeUnit));
        JetRptField template = (JetRptField) field.getTemplate();
        int borderPixels = Unit.convertUnitToPixel(((JetUnitNumber) field.getPropertyByName(template.borderWidth.getName())).getUnit());
        int itop = ((JetEnumeration) field.getPropertyByName(template.top.getName())).intValue();
        int ibottom = ((JetEnumeration) field.getPropertyByName(template.bottom.getName())).intValue();
        int ileft = ((JetEnumeration) field.getPropertyByName(template.left.getName())).intValue();
        int iright = ((JetEnumeration) field.getPropertyByName(template.right.getName())).intValue();
        final int shadowWidth = 3;
        int topSpace = 0, bottomSpace = 0, lrSpace = 0;
        // 线型0表示无边线，5表示粗线(三倍宽)
        if (ileft != 0) lrSpace += (ileft == 5 ? 3 : 1) * borderPixels;
        if (iright != 0) lrSpace += (iright == 5 ? 3 : 1) * borderPixels;
        if (itop != 0) topSpace += (itop == 5 ? 3 : 1) * borderPixels;
        if (ibottom != 0) bottomSpace += (ibottom == 5 ? 3 : 1) * borderPixels;
        // The shadow widens only the horizontal and bottom reserves, never the top.
        if (((JetBoolean) field.getPropertyByName(template.drawShadow.getName())).get())
        {
            lrSpace += shadowWidth;
            bottomSpace += shadowWidth;
        }

        Vector lines = new Vector();
        Rectangle unitBounds = field.getUnitBounds();
        Unit.convertUnitToPixel(unitBounds);
        //设备无关
        int fontUnit = Unit.convertPixelToUnit(font.getSize());

        int width = unitBounds.width;
        // If the font obtained is smaller than the requested size, the layout width shrinks in the
        // same ratio so the text wraps at about the same places; e.g. width 200, 12 units
        // requested and 10 obtained gives 200*10/12 = 166.
        if (fontUnit < fontSizeUnit)
            width = unitBounds.width * fontUnit / fontSizeUnit;

        // 类型260且字段类型14时按逗号分行
        if ((field.getObjectType() == 260) &&
                ((Integer) field.getPropertyByName("FieldType").getObject()).intValue() == 14)
        {
            Painter.layoutText(lines, field.getText(), width - lrSpace, font, ',');
        }
        else
        {
            Painter.layoutText(lines, field.getText(), width - lrSpace, font);
        }

        // Horizontal and vertical alignment are merged into one code, which computeSplitLines and
        // split switch on.
        int alignmebt = RenderUtil.parseAlignment(((JetEnumeration) field.getPropertyByName(template.HAlignment.getName())).intValue(),
                ((JetEnumeration) field.getPropertyByName(template.VAlignment.getName())).intValue());

        return new JDSFieldSplitter(field, lines, font, alignmebt, topSpace, bottomSpace);
    }

    /**
     * 分解字段
     *
     * @param startY       分Page时本段位置的开始坐标
     * @param leftedHeight 这一页除去前面的字段剩下的高度
     * @param peek         为true时不记录分割状态
     * @return 分解后的DSField
     */
    public DSField split(int startY, int leftedHeight, boolean peek)
    {
    	DSField newField = null;
	
    	int lastHeight = 0;
        FontMetrics fm = TextBreaker.getDefaultToolkit().getFontMetrics(font);
        int fontHeight = Unit.convertPixelToUnit(fm.getHeight());
	    // Captured before computeSplitLines overwrites carryLine, because the line-break
	    // adjustments below depend on where the previous call ended.
	    int prevLine = carryLine;

        // The piece matches the source's object type; system fields take the source value, and
        // parameter fields take a clone of the source value.
        switch (sourceField.getObjectType()) {
        case 257:
    		newField = new JDSField();
    		break;
        case 258:
    		newField = new JDSDBField();
    		break;
        case 260:
        	newField = new JDSSystemField(((DSSystemField)sourceField).getValue());
        	break;
        case 261:
        	newField = new JDSParameterField();
        	((DSParameterField)newField).setValue((DbValue)((DSParameterField)sourceField).getValue().clone());
			break;
        default:
        	break;
        }

        //field基本属性赋值
        newField.setLocale(sourceField.getLocale());
        newField.setTimeZone(sourceField.getTimeZone());
        newField.setTemplate(sourceField.getTemplate());
        newField.setStretchHeight(sourceField.getStretchHeight());
        newField.setStartYPos(startY);

        //link属性赋值
        newField.setLink(sourceField.getLinkComm(), sourceField.getLinkPage(), sourceField.getLinkCondition());

		// Returns the piece height in pixels, the last line index output before this piece, and
		// the last line index in this piece.
		int[] rst = computeSplitLines(lines, font, alignment, topSpace, bottomSpace, 
									  Unit.convertUnitToPixel(startY), 
									  Unit.convertUnitToPixel(sourceField.getHeight()),
									  Unit.convertUnitToPixel(leftedHeight), peek);

        //计算Height，调整startLine，endLine

		boolean bAlignCenter = false;

        //对下标进行调整
        int[][] lineBreak = sourceField.getLineBreakPos();
		// With no recorded breaks, the whole adjusted text is treated as one span.
		if(lineBreak == null)
		{
			lineBreak = new int[1][2];
			lineBreak[0][0] = 0;
			lineBreak[0][1] = Painter.adjustString(sourceField.toString()).length();
		}
		if(lineBreak.length == 1)  //如果这段文字只有一行，LineBreakPos与lines是对应的
		{
			// Same start offset but zero length, so a piece using it draws no text.
			int[][] emptyLineBreak = new int[1][2];
			emptyLineBreak[0][0] = lineBreak[0][0];
			emptyLineBreak[0][1] = 0;
			// Alignments 1, 2, 3 and 10 are the ones computeSplitLines keeps at the top, with the
			// spare height as padding below.
			switch(alignment)
			{
				case 1:
				case 2:
				case 3:
				case 10:
					bAlignCenter = true;
					break;
			}		
	        
			if(prevLine == -1)			
	        {
				// For other alignments, a single line with no more than one font height left is
				// moved to a later piece. When not peeking, carryLine 2 marks this, replacing the
				// value computeSplitLines stored.
				if(!bAlignCenter && leftedHeight <= fontHeight)
				{
					//空间不足一行时本段不输出文字
					lineBreak = emptyLineBreak;
					if(!peek) carryLine = 2;
				}
	        }
			else if(prevLine == 2)
	        {
	        	// The call after that marker outputs the full line and clears the split state.
	        	carryLine = -1;
	        }
	        else
	        {
				// Any other earlier stop means the single line was already output, so this piece
				// stays empty.
				lineBreak = emptyLineBreak;
	        }
		} 
		else
		{
			// The breaks are copied before the length at the new carryLine index is zeroed, so the
			// array read from the source field is left unchanged.
			if(prevLine == lineBreak.length - 1)  //因为调用算法中LineBreakPos不是LazyIndexOf中的指针,在上一行会将
			{                                               //其清空，在这里需重新分配
		        int[][] tempLinebreak = new int[lineBreak.length][2];	
	            for(int i = 0;i < tempLinebreak.length;i++)
	            {
	                tempLinebreak[i][0] = lineBreak[i][0];
	                tempLinebreak[i][1] = lineBreak[i][1];
	            }
			    lineBreak = tempLinebreak;
			    lineBreak[carryLine][1] = 0;
			}
		}
		
        // Only the height changes per piece; the width stays the source's.
        newField.setHeight(Unit.convertPixelToUnit(rst[0]));
        newField.setWidth(sourceField.getWidth());

        //LineBreakPos
        newField.setLineBreakPos(lineBreak);
        
        //StartLine
        int startLine = rst[1];
        // rst[1] is the last line of the previous piece, so the piece starts one after it when any
        // line fits; e.g. rst[1] 2 and rst[2] 4 give startLine 3. The result is capped at the last
        // break index.
        if(rst[2] >= 0) startLine++;
	     if(startLine >= lineBreak.length)
	        	startLine = lineBreak.length - 1;
        newField.setStartLine(startLine);
        
        
        //EndLine
        newField.setEndLine(rst[2]);

        // A database field that may save its value passes that value on to each piece.
        if(sourceField.getObjectType() == 258)
			if(((DSDBField)sourceField).isCanBeSaveDbValue())
			{
				((DSDBField)newField).setCanBeSaveDbValue(true);
				((DSDBField)newField).setValue(((DSDBField)sourceField).getValue());
			}
		newField.setTemplateIndex((short)(((JRObjectTemplate)sourceField.getTemplate()).getTemplateIndex()));
        newField.getHeight();
        // A negative computed height is clamped to zero.
        if(newField.getHeight() < 0) newField.setHeight(0);
        if(newField.getStartLine() > 0 && rst[2]-rst[1] > 0)  //对分开的两部分并且有超过一行则统一高度
        	newField.setHeight(Math.max(newField.getHeight(),fontHeight * (rst[2] - rst[1])));
	return newField;
    }

	private int carryLine = -1;  //上次分割结束的行，-1表示尚未分割

	/**
	 * computeSplitLines
	 *
	 * @param lines Vector
	 * @param font Font
	 * @param alignment int
	 * @param topSpace int
	 * @param bottomSpace int
	 * @param startYPos int
	 * @param height int
	 * @param leftHeight int
	 * @return int[] 高度、开始行、结束行
	 */
	private int[] computeSplitLines(Vector lines, Font font, int alignment,
									int topSpace, int bottomSpace, int startYPos,
									int height, int leftHeight, boolean peek)
	{
		int lineCount = lines.size();
		// Height in pixels, last line index before this piece (-1 for none), and last line index
		// in this piece (-1 when none fits).
		int[] vals = {0, -1, -1};
		boolean isSplited = carryLine < 0 ? false : true;


		float y1 = 0;
		int textY1 = 0;
		int lineHeight1 = 0;
		// A JFont supplies its own metrics; any other font is measured by the AWT toolkit.
		FontMetrics fm = (font instanceof JFont) ?
		 ((JFont) font).getFontMetrics() :
		 Toolkit.getDefaultToolkit().getFontMetrics(font);
		int ascent = fm.getMaxAscent();
		float lineHeight = fm.getHeight();
		float textHeight = lineCount * lineHeight - fm.getLeading(); //有些字体有Leading(Tahoma,Verdana),有些字体没有Leaing(Times New Roman)

		// y is the top of the text inside the field, starting under the top border.
		int y = topSpace;
		int pad = 0;
		//调整位置
		switch (alignment)
		{
			// Text stays at the top, and all spare height becomes padding below it.
			case 1:
			case 2:
			case 3:
			case 10:
				pad = Math.max(0,
					   height - topSpace - bottomSpace - (int) textHeight);
				break;
			// Spare height is split in half: one half above the text and the other half as padding
			// below.
			case 4:
			case 5:
			case 6:
			case 11:
				y += Math.max(0,
						  (height - topSpace - bottomSpace -
						   (int) textHeight) / 2);
				pad = Math.max(0,
					   (height - topSpace - bottomSpace - (int) textHeight) / 2);
				break;
			// All spare height goes above the text, so no padding remains below.
			case 7:
			case 8:
			case 9:
			case 12:
				y += Math.max(0,
						  height - topSpace - bottomSpace - (int) textHeight);
				pad = 0;
				break;
		}

		// The text starts below the space left on this page, so the piece takes all that space and
		// holds no line.
		if(y >= startYPos + leftHeight)
		{
			vals[0] = leftHeight;
		}
		else if(y + ascent >= startYPos + leftHeight)
		{
			if(y < 0) y = 0;
			if(lineCount == 0)
				vals[0] = leftHeight;
			else
				vals[0] = y;
		}
		else
		{
			vals[0] = y;

			vals[1] = this.carryLine;
			
		    int line = 0, startLine = 0, endLine = 0;
		    // On the first piece the top offset y is taken from the space before counting lines.
		    // E.g. lineHeight 15, y 2, five lines, 50 left: (50-2)/15 = 3 lines, height 47, end
		    // index 2. With 100 left on the next page: min(6, 5-1-2) = 2 lines, height 30, end
		    // index 4, the last line, so the bottom padding is added.
		    if(startYPos > 0)
		    	line = (int)(leftHeight / lineHeight);
		    else
			{	
			    	line = (int)((leftHeight - y) / lineHeight);
			}   	
		    
			if(isSplited)
			{
	            // After a split, only the lines past carryLine remain.
	            startLine = Math.min(line, lineCount - 1 - this.carryLine);
			}	
			else
			{
			    startLine = Math.min(line, lineCount);
			}	
			vals[0] += lineHeight * startLine;
			// Later pieces measure only their own lines, because the top offset was already spent
			// on the first piece.
			if(isSplited)            
    	        vals[0] -= y;  //还是在原来基准点计算

			// On the first piece the line count becomes the index of the last line that fits.
			if(!isSplited) startLine--;
			vals[2] = startLine;
			// The end index is made absolute by adding the previous piece's end.
			if(vals[1] > 0 && !peek)  //第二页之后记录开始页和结束页之间的字的行，为LastPage线而用
				vals[2] += vals[1];
            // The piece reaching the last line also takes the bottom reserve and padding when they
            // fit. It is then capped by the field's remaining height and the page's remaining
            // height.
            if((vals[1] + startLine) == (lineCount - 1)
            		|| startLine == lineCount - 1)
			{
	        	if(vals[0] + bottomSpace < startYPos + leftHeight)
					vals[0] += bottomSpace;
				if(vals[0] + pad < startYPos + leftHeight)
					vals[0] += pad;
				vals[0] = Math.min(vals[0], height - startYPos);
				vals[0] = Math.min(vals[0], leftHeight);
			}
		}
		// A peek leaves the split position unchanged, so the same slice can be measured again.
		if(!peek) this.carryLine = vals[2];

		return vals;
	}

    /**
     * 设置精度
     *
     * @param b
     */
    public void setHighPrecision(boolean b)
    {
        this.highPrecision = b;
    }
}
