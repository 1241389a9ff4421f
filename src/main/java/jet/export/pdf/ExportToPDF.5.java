package jet.export.pdf;
import com.lowagie.text.DocumentException;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.CommEnumeration;
import jet.datastream.DSCTField;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSField;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;
import jet.export.util.ImageTool;

public class ExportToPDF extends AbstractExporter implements PDFConstants {
    private CommEnumeration commEnumeration;
    private Stack offsetStack;
    
    private int originX;
    private int originY;
    
    private int pageWidth;

    private int pageHeight;

    private ArabicShaping arabicShaping;

    private PDFWriter writer;
    private PdfExt pdfExt;
    private int resolution;
    final private boolean paintDirectly;
    private ImageEngine imageEngine;
    
    private boolean drawFileLink=false;
    private HashMap imageCache=new HashMap();
    private HashMap textStyleCache=new HashMap();
    private HashMap boxStyleCache=new HashMap();
    private ExportCache exportCache=new ExportCache(null,"pdf");
    private ImageTool imageTool;
    private Hashtable roundRectCache;

    private Hashtable stringCache;
    private int urlLinkCount=0;
    /**
     * The pattern is inset by the border widths so that it does not paint over the lines. For
     * example, a border width of 1 with a style 5 top line gives a top inset of 3.
     */
    void drawPattern(DSField dsObj, ExportRectFromV7 border, Box rect) {
        int[] dlines=border.borderStyle;
        float bwidth=border.borderWidth;
        if(border.patternStyle!=0){
            float x=rect.x,y=rect.y,width=rect.width,height=rect.height;
            float x1,y1,h1,w1;
            x1=y1=h1=w1=bwidth;
            if(border.borderCount>0){
                // a border line of style 5 takes three times the border width
                if(dlines[0]==5) x1=3*x1;
                if(dlines[1]==5) y1= 3*y1;
                if(dlines[2]==5) h1= 3*h1;
                if(dlines[3]==5) w1= 3*w1;
                // The swap is intended: x1 is the top inset from dlines[0] and y1 is the left
                // inset from dlines[1], so x moves by y1 and y moves by x1.
                x=x+y1;
                y=y+x1;
                width=width-(y1+w1);
                height=height-(x1+h1);

            }
            // The shadow strip on the right and bottom is left out of the fill.
            if(border.hasShadow){
                width=width-shadow;
                height=height-shadow;

            }

            Color co= CCUtil.getColorPropertyByName(dsObj,"PatternColor");

            fillPattern(new Box( x, y , width , height),co, border.patternStyle);
        }

    }

    void drawLines(ExportRectFromV7 border, Box rect) {
        boolean topShadow,bottomShadow,leftShadow,rightShadow;
        topShadow=bottomShadow=rightShadow=leftShadow=border.hasShadow;

		drawBorder(rect, null, border.borderColor, border.borderWidth,
				border.borderStyle, leftShadow, topShadow, rightShadow, bottomShadow,
				border.shadowColor, shadow);
    }

    private ExportRectFromV7 getBoxStyle(DSField dsobj) {
        DSTemplatible dsTempable = dsobj.getTemplate();
        
        // Styles are cached per template, so every field sharing a template reuses the same border
        // settings. Only properties flagged by addBoxChanges are read again for each field.
        Object rb = boxStyleCache.get(dsTempable);
        
        if(rb!=null){
            // The cached entry is copied before the per-field values are written into it, so one
            // field's formula results never leak into the template's cached style.
            ExportRectFromV7 border = new ExportRectFromV7((ExportRectFromV7) rb);
            
            Vector vc=border.getPropsChangedBy();
            if(vc!=null){
                int size=vc.size();
                if(size>0){
                    int[] borders;
                    for(int i=0;i<size;i++){
                        // The case numbers must match the codes assigned in addBoxChanges. Pattern
                        // style has no code, so a formula on it is ignored once the template is
                        // cached.
                        switch((Integer)vc.get(i)){
                        case 1:
                            borders=new int[4];
                            int bcount=0;
                            // Walking from index 3 down to 0 fills the same slots as the loop in
                            // the uncached branch below; the order does not change the sum.
                            for (int i1 = 3; i1 >= 0; i1--) {
                                borders[i1]= CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i1]);
                                bcount += borders[i1];
                            }
                            border.setBorderCount(bcount);
                            border.setBorderStyle(borders);
                            break;
                        case 2:
                            boolean hasShahow = CCUtil.getBooleanPropertyByName(dsobj,"Shadow");
                            border.setHasShadow(hasShahow);
                            break;
                        case 3:
                            Color shadowColor= CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
                            border.setShadowColor(shadowColor);
                            break;
                        case 4:
                            Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
                            border.setBorderColor(borderColor);
                            break;
                        case 5:
                            float lineWidth = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
                            border.setBorderWidth(convertUnitToPoint(lineWidth));
                            break;
                        case 6:
                            Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
                            border.setBackground(bgColor);
                            break;
                        case 7:
                            boolean enablelink=CCUtil.getBooleanPropertyByName(dsobj, "EnableHyperlinkOnPDF");
                            border.setEnablelink(enablelink);
                        
                        }
                    }
                }
                
                
            }
            return border;
        }

        int[] borders=new int[4];
        int bcount=0;
        for (int i = 3; i >= 0; i--) {
            borders[i]= CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i]);
            bcount += borders[i];

        }


        boolean hasShahow = CCUtil.getBooleanPropertyByName(dsobj,"Shadow");
        Color shadowColor= CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
        Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
        float lineWidth = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
        float width_default=convertUnitToPoint(lineWidth);
        Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
        int patternStyle= CCUtil.getIntPropertyByName(dsobj, "PatternStyle");
        boolean enablelink=CCUtil.getBooleanPropertyByName(dsobj, "EnableHyperlinkOnPDF");
        ExportRectFromV7 border= new ExportRectFromV7(bgColor,width_default,borders,borderColor,bcount,patternStyle);
        border.setShadow(hasShahow, shadowColor);
        border.setEnablelink(enablelink);
        // The change codes are recorded before the style is cached, so every later field with this
        // template re-reads exactly those properties.
        addBoxChanges(dsobj, border);
        boxStyleCache.put(dsTempable, border);
        return border;

    }
    
    /**
     * The codes used here (1 lines, 2 shadow, 3 shadow colour, 4 border colour, 5 width, 6
     * background, 7 link) are the switch cases in getBoxStyle; change both together.
     */
    private void addBoxChanges(DSField dsobj, ExportRectFromV7 temp) {
        if(CCUtil.isChangeByFormularProperty(dsobj, "TopLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "LeftLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "BottomLine")||
                CCUtil.isChangeByFormularProperty(dsobj, "RightLine")
                ){
            temp.addPropsChangedBy(1);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "Shadow")){
            temp.addPropsChangedBy(2);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "ShadowColor")){
            temp.addPropsChangedBy(3);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "BorderColor")){
            temp.addPropsChangedBy(4);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "BorderWidth")){
            temp.addPropsChangedBy(5);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "Background")){
            temp.addPropsChangedBy(6);
        }
        if(CCUtil.isChangeByFormularProperty(dsobj, "EnableHyperlinkOnPDF")){
            temp.addPropsChangedBy(7);
        }
        
    }

    private void drawRender(Render render, int level, Box rect)
            throws IOException, DocumentException {

        if (render instanceof RenderText) {
            drawText((RenderText)render, rect);
        } else if (render instanceof RenderImage) {
            drawImageRender(render, level);
        } else if (render instanceof RenderBarCode) {
            drawBarCode((RenderBarCode)render, level);
        } else {
            drawRenderShape(render, level);
        }
    }

    private void drawRenderShape(Render render, int level) {
        Offset offset = (Offset) offsetStack.peek();
        Box r = getRenderBox(render, (Offset) offset, level);
        // The shape is shrunk by 0.75 horizontally and 0.5 vertically, so its left and top edges
        // move in while its right and bottom edges stay in place.
        r.x = (float) (r.x + 0.75);
        r.y = (float) (r.y + 0.5);
        r.width = (float) (r.width - 0.75);
        r.height = (float) (r.height - 0.5);
        if (!paintDirectly) {
            ImageInfo imageinfo = imageEngine.getImage(drawFileLink,true,render);
            if (imageinfo != null) {               
                Image img = imageinfo.getImage();
                if (img == null) {
                    return;
                }
                // Image buttons and rank renders carry their own image offset and a size in the
                // engine's resolution. The size is converted to 72 dpi, then to pixels, before
                // drawing.
                if (render instanceof RenderImageButton || render instanceof RenderRank) {
                    int x = Unit.convertUnitToPixel(imageinfo.getX(),72);
                    int y = Unit.convertUnitToPixel(imageinfo.getY(),72);
                    int width = Unit.convertTwoRes(imageinfo.getWidth(),resolution,72);
                    int height = Unit.convertTwoRes(imageinfo.getHeight(),resolution,72);
                    drawResultImage(render.getParent(),img, r.x + x, r.y + y,
                        Unit.convertUnitToPixel(width), Unit.convertUnitToPixel(height));
                } else {
                    drawResultImage(render.getParent(),img, r.x, r.y, r.width, r.height);
                }
            }
        } else {

            Rectangle rectFromRender = new Rectangle(Unit.convertUnitToPixel(render.getWidth()), Unit.convertUnitToPixel(render.getHeight()));
            render.setPaintCalledByField(false);
            // The graphics surface is at least the page size, and larger when the render is
            // bigger, so that the painting is not cut off.
            Graphics2D g = writer.getGraphics(pageWidth>rectFromRender.width?pageWidth:rectFromRender.width, pageHeight>rectFromRender.height?pageHeight:rectFromRender.height);
            AffineTransform af=new AffineTransform();
            // The transform maps from screen resolution to PDF points. The translation is given in
            // device units, so the point origin r.x is scaled by resolution/72 first; for example,
            // at 96 dpi a value of 72pt becomes 96.
            af.scale( 72.0F/Unit.getResolution(), 72.0F/Unit.getResolution());
            af.translate(Unit.getResolution()*r.x/72,Unit.getResolution()*r.y/72);
            g.setTransform(af);
            render.paint(g);
            g.dispose();
        }

    }
    private void drawBarCode(RenderBarCode barcode, int level) {
        
        drawRenderShape(barcode, level);
    }
    private void drawImageRender(Render render, int level) {
        Offset offset = (Offset) offsetStack.peek();
        Box r = getRenderBox(render, (Offset) offset, level);
        ImageInfo imageinfo = imageEngine.getImage(drawFileLink,true,render);
        Image img = null;
        if (imageinfo != null) {
            img = imageinfo.getImage();
            int x = Unit.convertUnitToPixel(imageinfo.getX(),72);
            int y = Unit.convertUnitToPixel(imageinfo.getY(),72);
            int width = Unit.convertUnitToPixel(imageinfo.getWidth(),72);
            int height =  Unit.convertUnitToPixel(imageinfo.getHeight(),72);
            // The clip limits the image to the render box when the image offset or size overflows
            // it.
            writer.beginClip();

            writer.clipRect(r.x, r.y, r.width, r.height);

            if (img != null) {
                drawResultImage(render.getParent(), img, r.x + x, r.y + y,
            width, height);
            }
        }
        // endClip runs even when imageinfo is null, although beginClip was not called in that
        // case.
        writer.endClip();
    }

    /**
     * This converts pixel dimensions at the screen resolution to 72 dpi points. For example, a 96
     * px width at 96 dpi gives 72.
     */
    private Dimension imageSize(Image img) {
        int x = Unit.convertTwoRes(img.getWidth(null), Unit.getResolution(), 72);
        int y = Unit.convertTwoRes(img.getHeight(null), Unit.getResolution(), 72);
        return new Dimension(x, y);
    }

    private Image loadRenderImage(Render render) {
        Image img = null;
        if (render instanceof RenderImage || render instanceof RenderImageButton|| render instanceof RenderRank) {
            ImageInfo imageinfo = imageEngine.getImage(drawFileLink,true,render);
            img = imageinfo.getImage();
        } else {
            img = render.getImage();
        }
        // This waits until the image is fully loaded before its size is read.
        ExportUtil.waitImage(img);
        return img;
    }

    private void drawText(RenderText render, Box rect) throws IOException, DocumentException {

        Offset offset = (Offset) offsetStack.peek();
        DSField dsField = render.getParent();
        ExportTextStyle temp=getTextStyle(dsField);
        Vector vec = render.getVLines();
        int[][] lineEveryPos = render.getEveryLinePos();
        // When the text has no line data at all, nothing is drawn.
        if (vec == null || lineEveryPos == null)
            return;
        int vecSize = vec.size();
        for (int i = 0; i < vecSize; i++) {

            String tmp = (String) vec.get(i);
            String str = convertText(tmp);
            // Each line position is relative to the enclosing container, so the current offset is
            // added before converting to points and adding the page origin.
            float xf = convertUnitToPoint(lineEveryPos[i][0] + offset.dx)+originX;
            
            float yf = convertUnitToPoint(lineEveryPos[i][1] + offset.dy)+originY;
            ExportText t = new ExportText(str, xf, yf, temp);
            drawExportText(t,rect);
        }

    }

    private ExportTextStyle getTextStyle(DSField dsField) {
        DSTemplatible dsTempable = dsField.getTemplate();
        Object cacheStyle=textStyleCache.get(dsTempable);
        if(cacheStyle!=null){
            // The same copy-then-override approach as in getBoxStyle. The case codes match those
            // in addTextStyleChanges.
            ExportTextStyle temp=new ExportTextStyle((ExportTextStyle)cacheStyle);
            Vector vc=temp.getPropsChangedBy();
            if(vc!=null){
                int size=vc.size();
                if(size>0){
                    for(int i=0;i<size;i++){
                        switch((Integer)vc.get(i)){
                        case 1:
                            temp.setStrikethrough(CCUtil.getBooleanPropertyByName(dsField, "StrikeOut"),1,temp.foreColor);
                            break;
                        case 2:
                            temp.setUnderline(CCUtil.getBooleanPropertyByName(dsField, "Underline"),1,temp.foreColor);
                            break;                   
                        case 3:
                            Color color = CCUtil.getColorPropertyByName(dsField, "Foreground");
                            temp.setUnderlineColor(color);
                            temp.setStrikethroughColor(color);
                            temp.setForeColor(color);
                            // The font is rebuilt with the new colour because the colour is stored
                            // together with the font.
                            temp.setFont(color, temp.font, temp.fontFlag);
                            break;
                        case 4:
                            String fontName = CCUtil.getStringPropertyByName(dsField, "FontFace");                
                            float fontSize = convertFontSize(CCUtil.getIntPropertyByName(dsField, "FontSize"));
                            boolean flag=getFontFlag(fontName);
                            int fontStyle = getFontStyle(dsField, fontName);
                            PDFFont font = new PDFFont(fontName, fontStyle, fontSize);
                            
                            // The ascent is recalculated because a formula may change the face,
                            // size or style.
                            int ascent_height=PDFWriter.getFontMetrics(font.getAwtFont()).getAscent();
                            temp.setFont(temp.foreColor, font, flag);
                            temp.setAscent(ascent_height);
                            break;
                        }
                    }
                }
                
                
            }
            return temp;
        }
        
        boolean strichoutFlag = CCUtil.getBooleanPropertyByName(dsField, "StrikeOut");
        boolean underlineFlag = CCUtil.getBooleanPropertyByName(dsField, "Underline");
        Color color = CCUtil.getColorPropertyByName(dsField, "Foreground");
        String fontName = CCUtil.getStringPropertyByName(dsField, "FontFace");
        boolean flag=getFontFlag(fontName);
        float fontSize = convertFontSize(CCUtil.getIntPropertyByName(dsField, "FontSize"));

        int fontStyle = getFontStyle(dsField, fontName);
        PDFFont font = new PDFFont(fontName, fontStyle, fontSize);
        int ascent_height=PDFWriter.getFontMetrics(font.getAwtFont()).getAscent();
        int align = CCUtil.getIntPropertyByName(dsField, "HorizontalAlignment");
        
        ExportTextStyle temp=new ExportTextStyle(color,font,flag);
        temp.setUnderline(underlineFlag,1,color);
        temp.setStrikethrough(strichoutFlag,1,color);
        temp.setAlignment(align);
        temp.setAscent(ascent_height);        
        
        // A right padding is applied only to right-aligned text (align 1) in a non-J font, and
        // only when the position is 2 or the field is a DSCTField. Alignment and padding are not
        // in the change codes, so they stay as first cached.
        if(align==1&&!font.isJFont()){
            int position=CCUtil.getIntPropertyByName(dsField, "position");
            if(position==2||dsField instanceof DSCTField){
                int padding=CCUtil.getIntPropertyByName(dsField, "padding-right");
                temp.setRightPadding(convertUnitToPoint(padding));
            }
        }
        addTextStyleChanges(dsField,temp);
        textStyleCache.put(dsTempable, temp);
        
        
        return temp;
    }

    private void addTextStyleChanges(DSField dsField,ExportTextStyle temp) {
        if(CCUtil.isChangeByFormularProperty(dsField, "Foreground")){
            temp.addPropsChangedBy(3);
        }
        if(CCUtil.isChangeByFormularProperty(dsField, "StrikeOut")){
            temp.addPropsChangedBy(1);
        }  
        if(CCUtil.isChangeByFormularProperty(dsField, "Underline")){
            temp.addPropsChangedBy(2);
        }  
        // Face, italic, bold and size all share code 4, because any one of them requires the whole
        // font to be rebuilt.
        if(CCUtil.isChangeByFormularProperty(dsField, "FontFace")||
                CCUtil.isChangeByFormularProperty(dsField, "Italic")||
                CCUtil.isChangeByFormularProperty(dsField, "Bold")||
                CCUtil.isChangeByFormularProperty(dsField, "FontSize")){
            temp.addPropsChangedBy(4);
        }  
    }

    
    void drawChart(DSChartPlatform cp, int level) {
        Offset offset = (Offset) offsetStack.peek();
        Box r = getResultBox(cp, offset, 0, level);
        Rectangle bound = cp.getBounds();
        if (!paintDirectly) {
            // The chart is painted onto a white opaque RGB image, so no transparent background
            // reaches the PDF.
            Image img = new BufferedImage(bound.width, bound.height, BufferedImage.TYPE_INT_RGB);
            Graphics g2d = img.getGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, bound.width, bound.height);
            cp.paint(g2d);
            drawResultImage(cp, img, r.x, r.y, r.width, r.height);
            
            
        } else {
            // The same direct-painting approach as drawRenderShape, sized to at least the page.
            Graphics2D g = writer.getGraphics(pageWidth>bound.width?pageWidth:bound.width, pageHeight>bound.height?pageHeight:bound.height);
            AffineTransform af=new AffineTransform();
            af.scale( 72.0F/Unit.getResolution(), 72.0F/Unit.getResolution());
            af.translate(Unit.getResolution()*r.x/72,Unit.getResolution()*r.y/72);
            g.setTransform(af);
            cp.paint(g);
            g.dispose();
   
            

        }


    }

    void drawTextObj(DSTextObj dsobj, int level,int SumYPos) throws IOException, DocumentException,JRStopEngineException {
    	boolean hasShadow;
        
        level++;
        // The offset on top of the stack belongs to the enclosing container; it is read before
        // this object's own offset is pushed so that children see coordinates relative to this
        // text object.
        Offset offset = (Offset) offsetStack.peek();
       
        float x=(float) dsobj.getX();
        float y= getY(dsobj,SumYPos);
        float width=(float) dsobj.getWidth();
        float height=(float) dsobj.getHeight();
        // Pushed here and popped at the end of the method; an exception thrown while drawing the
        // children leaves this entry on the stack.
        offsetStack.push(new Offset(offset,(int)x,(int)y));
        
        
        // The nesting level is added to x in report units before conversion, so each deeper level
        // shifts the box one unit to the right.
        float xf = convertUnitToPoint(x + offset.dx + level)+originX;
        float yf = convertUnitToPoint(y + offset.dy)+originY;

    
        width= convertUnitToPoint(width);
        height=convertUnitToPoint(height);
        
		int deltaYPos = dsobj.getStartYPos();
 
		hasShadow = CCUtil.getBooleanPropertyByName(dsobj, "Shadow");
		Color bgColor = CCUtil.getColorPropertyByName(dsobj, "Background");
		if (bgColor != null) {
			if (hasShadow) {
				writer.fillRect(xf, yf, width - shadow, height - shadow, bgColor);
			} else {
				writer.fillRect(xf, yf, width, height, bgColor);
			}
		}

		// Children are drawn last to first, so the first child in the vector is painted last and
		// ends up on top.
		Vector children = dsobj.getChildren();
		int j = children.size();
		while (--j >= 0) {
			JRObjectResult result = (JRObjectResult) children.elementAt(j);
			drawResult(result, level, deltaYPos);
		}

		int[] borders = new int[4];
		int bcount = 0;
		for (int i = 3; i >= 0; i--) {
			borders[i] = CCUtil.getIntPropertyByName(dsobj, BORDERLINENAME[i]);
			bcount += borders[i];
		}
		float width_default;
		Box r = new Box(xf, yf, width, height);
		// The border is drawn after the children so that it lies over their edges; bcount is the
		// sum of the four line styles, so zero means no side has a line.
		if (bcount > 0) {
			width_default = CCUtil.getIntPropertyByName(dsobj, "BorderWidth");
			width_default = convertUnitToPoint(width_default);
			Color borderColor = CCUtil.getColorPropertyByName(dsobj, "BorderColor");
			if (hasShadow) {
				Color shadowColor = CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
				drawBorder(r, bgColor, borderColor, width_default, borders, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
			} else {
				drawBorder(r, bgColor, borderColor, width_default, borders, false, false, false, false, null, shadow);
			}
		} else if (hasShadow) {
			Color shadowColor = CCUtil.getColorPropertyByName(dsobj, "ShadowColor");
			// With no border line, drawBorder still runs so that the shadow alone is painted,
			// using a zero width and no style array.
			drawBorder(r, bgColor, null, 0, null, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
		} else {
			drawBorder(r, bgColor, null, 0, null, false, false, false, false, null, shadow);
		}

		offsetStack.pop();
	}

}
