package jet.export.pdf;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;
import com.lowagie.text.DocumentException;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.connect.DbBinary;
import jet.datastream.CTGridInfo;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.DSShape;
import jet.datastream.DSTOC;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.DSShapeRegion;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEngine;
import jet.udo.HtmlGeneratable;
import jet.udo.JRObjectRender;
import jet.udos.JHyperLinkRslt;
import jet.udos.JHyperlinkLineInfo;
import jet.util.BitmapReader;

public class ExportToPDF extends AbstractExporter implements PDFConstants
{
	public final int maxSizeofPDF;
	private Vector geoBdrInfos;				//shape border infos
	private Hashtable pages;
	private Vector pageNames;
	private boolean addingElements;
    private Stack offsets;
    // offset of the jrobject when it is inside of another jrobject.
	private int offsetX;
	private int offsetY;
    private int pageWidth;
    private int pageHeight;
    private int renderState = -1;	

	private PDFWriter writer;
	private PdfExt pdfExt;
	private final boolean useDirectGraphics;
    private final PDFParameter parameter;
    private ImageEngine imageEngine;

    private HashMap styleCache = new HashMap();
	
	/**
	 *	Render a cross tab 
	 *	@param iLevel	depth of the tree
	 *	@param iIndex	index in the current node
	 */
	void drawCrossTab(DSCrossTab oCrossTab, int iLevel, int iIndex) 
        throws IOException, DocumentException, JRStopEngineException
	{		
		layoutBox(oCrossTab, iLevel, iIndex);
		iLevel ++ ;	
		
		// The offset nests on the parent's offset, so grid cells and child fields are placed
		// relative to the cross tab; it is popped at the end, and an exception thrown before the
		// pop leaves it on the stack.
		Offset offset = new Offset((Offset)offsets.peek(), oCrossTab.getX(), getY(oCrossTab, iIndex));
		offsets.push(offset);
		boolean needDrawBorder = CCUtil.getBooleanPropertyByName(oCrossTab, "Hasborder");
		Color borderColor = CCUtil.getColorPropertyByName(oCrossTab, "BorderColor");
		
		//get proper offsets
		int yoff = oCrossTab.getStartYPos();
		GridBoxes crossbox = new GridBoxes();
		Vector vVector2D = oCrossTab.getGridInfos();
		for (int i = vVector2D.size(); --i >= 0;) 
		{
			Vector vTemp = (Vector)vVector2D.elementAt(i);
			for (int j = vTemp.size(); --j >= 0;) 
			{
				CTGridInfo ct = (CTGridInfo)vTemp.elementAt(j);
				// The top-left cell with no children is the empty corner placeholder and is never
				// drawn.
				if(i == 0 && j ==0 && ct.getChildren().size() == 0){
					continue;//this one is for dummy gridinfo on the corner
				}
				Rectangle rect = ct.bgRect;
				float fX = convertUnitToPoint(rect.x + offset.dx);
				float fY = convertUnitToPoint(rect.y - yoff + offset.dy);
				// Width and height are taken as the difference of two converted edges rather than
				// by converting the width alone, so rounding in the conversion cannot leave gaps
				// between adjacent cells.
				float fWidth = convertUnitToPoint(rect.x + offset.dx + rect.width)- fX;
				float fHeight = convertUnitToPoint(rect.y - yoff + offset.dy + rect.height)- fY;
				
				// With no border and no fill there is nothing to paint, so the cell is not added.
				if(!needDrawBorder && ct.fillColor == null){
					continue;
				}
				// offsetX and offsetY are added after conversion because they are already in
				// points.
				crossbox.add(new GridBox(fX + offsetX, fY + offsetY, fWidth, fHeight, ct.fillColor));
			}
		}
		
		// All fills and borders are drawn before any child field, so cell text is painted on top
		// of the backgrounds.
		for (Enumeration enumera = crossbox.rows.elements(); enumera.hasMoreElements();) 
		{
			Vector row = (Vector)enumera.nextElement();
			for (int j = row.size(); --j >= 0;) 
			{
				GridBox ct = (GridBox)row.elementAt(j);
				int old_width = 1;
				if(ct.color != null){
					writer.fillRect(ct.x, old_width/2F + ct.y, ct.width , ct.height, ct.color );
				}
				// A border in the same color as the fill would not be visible, so it is skipped.
				if(needDrawBorder&& borderColor != null && !borderColor.equals(ct.color)){
					//old_width/2F to fix the userSpace
					writer.drawRect(ct.x, old_width/2F + ct.y, ct.width , ct.height - old_width/2F, old_width, 1, borderColor);
				}
			}
		}
		
		Vector vChild = oCrossTab.getChildren();
		for (int i = vChild.size(); --i >= 0;) 
		{
			JRObjectResult jrElement = (JRObjectResult)vChild.elementAt(i);
			drawField((DSField)jrElement, iLevel, yoff, null);
		}
		offsets.pop();
	}

	
	void drawPicture(DSPicture oPicture, int iLevel, int iIndex)
	{		
		iLevel ++;
		
		Box hyperlinkbox = getBox(oPicture, (Offset)offsets.peek(), iLevel, iIndex);
		Box box = new Box(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
		// The border width is converted to pixels at 72 DPI, which makes it a point value matching
		// the PDF user space.
		int old_width = Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(oPicture, "BorderWidth"), 72);
		boolean hasShadow = CCUtil.getBooleanPropertyByName(oPicture, "Shadow");

		//Border properties
		int borderWidth[] = new int[4];
		int borderSum = 0;
		// borderSum is only used as a test for any border at all; when it is positive, the image
		// is inset by the border width on every side.
		for (int i = 4;--i >= 0;) 
		{
			borderWidth[i] = CCUtil.getIntPropertyByName(oPicture, BORDERLINENAME[i]);
			borderSum += borderWidth[i];
		}
		
		DbBinary oDbBinary = CCUtil.getDbBinaryPropertyByName(oPicture, "ColumnName");
		if(!oDbBinary.isNull())
		{
			byte abBuf[] = oDbBinary.get();	
			// Media type 2 marks data whose format must be found from its leading bytes; after the
			// check, 1 is treated as BMP, 0 as JPEG and 4 as GIF.
			int iMediaType = (Integer)oPicture.getPropertyByName("MediaType").getObject(); 
			if(abBuf != null)
			{ 
				// Adjust the media type by the leading bytes of the data
		        if(iMediaType == 2)
		        {
                    // These compare against the standard file signatures: "BM" for BMP, "GIF" for
                    // GIF and the JPEG start-of-image marker with a JFIF segment. Data shorter
                    // than four bytes can throw an index exception here.
                    if (abBuf[0] == 66 && abBuf[1] == 77)
                        iMediaType = 1;//BMP                   
                    else if(abBuf[0] == 71 && abBuf[1] == 73 && abBuf[2] == 70)
                    	iMediaType = 4;//GIF
                    else if(abBuf[0] == -1 && abBuf[1] == -40 && abBuf[2] == -1 && abBuf[3] == -32 )
                    	iMediaType = 0;//JPEG	                    			            	
		        }
				
                // JPEG and GIF bytes are handed to the writer as they are; BMP is decoded through
                // BitmapReader first.
                if(iMediaType == 4 || iMediaType == 0) 
                {
					Image image = PDFWriter.instance.createImage(abBuf);

					if(borderSum>0)
					{
						hyperlinkbox.x += old_width;
						hyperlinkbox.y +=old_width;
						// The width and height shrink by twice the border width, so a 2-point
						// border makes a 100-point wide box 96 points wide starting 2 points in.
						hyperlinkbox.width -= (old_width << 1);
						hyperlinkbox.height -= (old_width << 1);
					}
					// With a shadow, the image gives up the shadow's width on the right and bottom
					// so the shadow stays visible.
					drawImage(oPicture, image, hyperlinkbox.x, hyperlinkbox.y, hasShadow ? hyperlinkbox.width - shadow: hyperlinkbox.width, hasShadow ? hyperlinkbox.height - shadow: hyperlinkbox.height);
                }
				else if(iMediaType == 1)
				{
			        ByteArrayInputStream baos = new ByteArrayInputStream(abBuf);
					BitmapReader bitmap = BitmapReader.loadFromBMP(new DataInputStream(baos));					
					if(bitmap != null)
					{
						Image image = PDFWriter.instance.createImage(bitmap.getMemImgSrc());						
						// The image comes from a memory image source, so it is waited on until it
						// is fully loaded before it is drawn.
						ExportUtil.waitImage(image);
						
						if(borderSum>0)
						{
							hyperlinkbox.x += old_width;
							hyperlinkbox.y +=old_width;
							hyperlinkbox.width -= (old_width << 1);
							hyperlinkbox.height -= (old_width << 1);
						}
					
						drawImage(oPicture, image, hyperlinkbox.x, hyperlinkbox.y, hasShadow ? hyperlinkbox.width - shadow: hyperlinkbox.width, hasShadow ? hyperlinkbox.height - shadow: hyperlinkbox.height);
					}
				}
			}
		}
		
		// The border and shadow are drawn against the original box, not the inset one, so they
		// keep the full bounds of the picture.
		if(borderSum>0)
		{							
			Color borderColor = CCUtil.getColorPropertyByName(oPicture, "BorderColor");
			if(hasShadow)
			{
				Color shadowColor = CCUtil.getColorPropertyByName(oPicture, "ShadowColor");
				drawBorder(box, null, borderColor, old_width, borderWidth, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
			} 
			else
				drawBorder(box, null, borderColor, old_width, borderWidth, false, false, false, false, null, shadow);
		} 
		else if(hasShadow)
		{ 
			Color shadowColor = CCUtil.getColorPropertyByName(oPicture, "ShadowColor");
			drawBorder(box, null, null, 0, null, hasShadow, hasShadow, hasShadow, hasShadow, shadowColor, shadow);
		} 
		else
		{
			drawBorder(box, null, null, 0 , null, false, false, false, false, null, shadow);
		}
	}

	/**
	 * Render textfields or other UDO/Component/etc.
	 * @param jrosfa		JRObject Result. 
	 * @param iIndex		index in the current node
	 */
	void drawResult(JRVisiableResult jrosfa, int iIndex) throws IOException, DocumentException 
	{
		Box hyperlinkbox = getBox(jrosfa, (Offset)offsets.peek(), iIndex, 0);

		// The clip is kept between saveState and restoreState so it only limits this result. The
		// restore at the end is skipped if a runtime exception escapes.
		writer.saveState();
		writer.clip(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);

		try
		{
			JRObjectRender oRndr = (JRObjectRender)DynamicClassManager.getInstance()
					.getClass((String)jrosfa.getPropertyByName("UDORenderName").getObject()).newInstance();
			if(oRndr != null)
			{
				oRndr.setProperty(jrosfa);
				// Hyperlink results are drawn directly as underlined text or as their display
				// image, followed by a link annotation over the whole box. Every other UDO is
				// painted as an AWT component.
				if(jrosfa instanceof JHyperLinkRslt){
					Image displayImage = (Image)jrosfa.getPropertyByName("displayImage").getObject();

					if(displayImage == null){

						ExportTextStyle textstyle = getTextStyle(jrosfa);
						// The cached style object is changed here, so the underline also applies
						// to later results that share the same template.
						textstyle.setUnderline(true, 1, textstyle.color);
						Box box = new Box(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
						Color background = (Color)jrosfa.getPropertyByName("background").getObject();
						if(background != null){
							writer.fillRect(hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height, background);
						}
						List lines = ((JHyperLinkRslt)jrosfa).getLines();
						for(int i = 0; i< lines.size(); i++){
							float x = box.x + convertUnitToPoint(((JHyperlinkLineInfo)lines.get(i)).getX());
							float y = box.y + convertUnitToPoint(((JHyperlinkLineInfo)lines.get(i)).getY());
							String content = ((JHyperlinkLineInfo)lines.get(i)).getLine();
							ExportText etxt = new ExportText(content, x, y, textstyle);
							drawText(etxt);
						}

					}else if(displayImage != null){
						
						drawImage(jrosfa, displayImage, hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
					}
					
					// A failure to add the link is logged and does not stop the text or image that
					// has already been drawn. The link is on unless EnableHyperlinkOnPDF exists
					// and is false.
					try {
						boolean hyperlinkOn = true;
						if (jrosfa.getPropertyByName("EnableHyperlinkOnPDF") != null) {
							hyperlinkOn = CCUtil.getBooleanPropertyByName(jrosfa, "EnableHyperlinkOnPDF");
						}
						if(hyperlinkOn) {
							writer.drawURLLink(((HtmlGeneratable)jrosfa).getHyperLinks()[0], hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
						}
					} catch (Exception e) {
						if(JRLog.isError(2)){
		        			JRLog.error(2, 2401005, e);
						}
					}

				}			
				else
				{				
					Rectangle oBds = jrosfa.getBounds();					
					((Component)oRndr).setBounds(oBds);
					
					if(!useDirectGraphics)
					{	
						// The component is rasterized on a white RGB image, so it comes out opaque
						// in the PDF.
						Image img = new BufferedImage(oBds.width, oBds.height, BufferedImage.TYPE_INT_RGB);
						Graphics g = img.getGraphics();
						g.setColor(Color.WHITE);
						g.fillRect(0, 0, oBds.width, oBds.height);
						g.setClip(0 , 0, oBds.width, oBds.height);

						((Component)oRndr).paint(g);
						g.dispose();
						drawImage(jrosfa, img, hyperlinkbox.x, hyperlinkbox.y, hyperlinkbox.width, hyperlinkbox.height);
					}
					else //use direct graphics
					{						
						// The graphics must be at least as large as both the page and the
						// component, so painting is never cut off by its bounds; the clip below
						// does the limiting.
						Graphics2D g2d = 
							writer.getGraphics(
										 pageWidth > oBds.width ? (float)pageWidth : oBds.width,
										 pageHeight > oBds.height ? (float)pageHeight : oBds.height
							); //ensure this graphic can cover the whole page
			
						AffineTransform affineTransform = new AffineTransform();
						// The component paints in the unit resolution, so it is scaled to points.
						// The translation is divided back into those units because the scale
						// applies to it too. At 96 units per inch the scale is 0.75, and a box at
						// x=72 points translates by 96 units.
						affineTransform.scale(72F/ Unit.getResolution(), 72F/ Unit.getResolution());
						affineTransform.translate(hyperlinkbox.x * Unit.getResolution()/72F , hyperlinkbox.y * Unit.getResolution()/72F );						 				
						g2d.setTransform(affineTransform);								
						g2d.setClip(0, 0, oBds.width, oBds.height);
						
						((Component)oRndr).paint(g2d);
						g2d.dispose();
					}
				}
			}
		}
		catch(ClassNotFoundException e){}
		catch(InstantiationException e){}
		catch(IllegalAccessException e){}
	
		writer.restoreState();	
	}
	
	private ExportTextStyle getTextStyle(JRVisiableResult jrosfa){

		DSTemplatible template = jrosfa.getTemplate();
		// Styles are cached per template, and only when no font or color property comes from a
		// formula, because formula values can differ from one record to the next under the same
		// template.
		Object cached = styleCache.get(template);
		if(cached!=null){
			return (ExportTextStyle)cached;
		}
		
		ExportTextStyle textstyle;
		int fontStyle = 0;
		float oripixfontsize = ((Integer)jrosfa.getPropertyByName("fontSize").getObject()).intValue();
		float pixfontsize = scaleFontSize(oripixfontsize);
		String fontname = (String)jrosfa.getPropertyByName("fontFace").getObject();
		int fontsize = 0;

		if(((Boolean)jrosfa.getPropertyByName("fontBold").getObject()).booleanValue())			
			fontStyle |= 1; 

		if(((Boolean)jrosfa.getPropertyByName("fontItalic").getObject()).booleanValue())
			fontStyle |= 2;
		
		Color color = (Color)jrosfa.getPropertyByName("foreground").getObject();

		PDFFont font = new PDFFont(fontname, fontStyle, pixfontsize);
		boolean isBidi = isBidiFont(fontname);
		textstyle = new ExportTextStyle(color, font,isBidi);
		
		boolean iscacheable = !(CCUtil.isChangeByFormularProperty(jrosfa, "foreground")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontFace")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontItalic")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontBold")
				||CCUtil.isChangeByFormularProperty(jrosfa, "fontSize")
				);
		if(iscacheable){
			styleCache.put(template, textstyle);
		}
		return textstyle;
	}
	
	void drawShape(DSShape oShape, int iLevel) 
	{
		DSShapeRegion shp=	new DSShapeRegion(oShape,false);
		Rectangle r = shp.getShapeRegion();	
		if(r != null)
		{
			// Shapes are always placed from the outermost offset, not the top of the stack.
			Offset off = (Offset)offsets.elementAt(0);
			// iLevel is added to x in report units before conversion, which nudges nested shapes
			// slightly to the right.
			float x = convertUnitToPoint(r.x + off.dx + iLevel) + offsetX;
			float y = convertUnitToPoint(r.y + off.dy) + offsetY;
			float w = convertUnitToPoint(r.width);
			float h = convertUnitToPoint(r.height);		
			Color lcBorder = null;
			Color lcBkClr = null;
			int start = 0;
			int lnStyle = 0 ;
			float lnWidth = 0;
			int nObjType = oShape.getObjectType();

			if(nObjType == 22)
			{
				lcBorder = CCUtil.getColorPropertyByName(oShape, "LineColor");
				lnWidth = convertUnitToPoint(CCUtil.getFloatPropertyByName(oShape, "LineWidth"));
				start = CCUtil.getIntPropertyByName(oShape, "LineStyle");
			} 
			else
			{
				lcBorder = CCUtil.getColorPropertyByName(oShape, "BorderColor");
				lcBkClr = CCUtil.getColorPropertyByName(oShape, "Background");
				start = CCUtil.getIntPropertyByName(oShape, "BorderStyle");
				// For type 22, LineWidth is converted as a unit length. For other shapes,
				// BorderWidth is converted to pixels at 72 DPI, which yields points.
				lnWidth = Unit.convertUnitToPixel(CCUtil.getFloatPropertyByName(oShape, "BorderWidth"), 72);
				// With a visible border and a fill, the fill area shrinks by the line width so the
				// stroke fits inside the bounds. A 4-point border moves x and y by 2 and shrinks w
				// and h by 4.
				if(lnWidth > 0 && start != 0 && lcBkClr!= null){
					//need deduce the line widths
					x += (int)lnWidth>>1;
					y += (int)lnWidth>>1;
					w -= lnWidth;
					h -= lnWidth;
				}

			}

			switch(nObjType)
			{
				case 22: // line
					// Lines store their end point, not a size. Borders are not stroked here; they
					// are collected in geoBdrInfos so they can be drawn after the fills.
					geoBdrInfos.addElement(new GeoBdrInfo(x, y, x + w, h + y,
							nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					break;
				case 23: // rectangle
					if(lcBkClr != null)
						writer.fillRect(x,y,w,h, lcBkClr);
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{
						geoBdrInfos.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					}
					break;
				case 20: // round rectangle
						int cornerRad = Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(oShape, "CornerFactor"));
					if(lcBkClr != null)
						writer.fillRoundRect(x,y,w,h, cornerRad, cornerRad, lcBkClr);
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{						
						geoBdrInfos.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, cornerRad, -1, -1));
					}
					break;
				case 19: // oval
					if(lcBkClr != null)
						writer.fillOval(x,y,w,h,lcBkClr);
					
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{
						geoBdrInfos.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, -1, -1));
					}
					break;
				case 18: // arc
					int start1 = CCUtil.getIntPropertyByName(oShape, "StartAngle");
					int end = CCUtil.getIntPropertyByName(oShape, "ArcAngle");
					if(lcBkClr != null)
						writer.fillArc(x,y,w,h,start1,end,lcBkClr);
					if(start != 0 && lcBorder != null && !lcBorder.equals(lcBkClr))
					{						
						geoBdrInfos.addElement(new GeoBdrInfo(x, y, w, h, nObjType, lcBorder, lnWidth, start, -1, start1, end));
					}
					break;
					
			}						
		}				
	}

	private void renderDrillPages(Stack drillfiles, Color oldBorderColor) throws IOException, DocumentException, JRStopEngineException{
        // Drill pages are only written as separate files for a single report with drill enabled
        // and pages collected.
        if(!(parameter.hasDrill() && pageNames.size() >0 && _commuList.length == 1))
            return;
        addingElements = false;
        for(int i=0; i< pageNames.size(); i++)
        {    
            // renderState is 0 only while a drill page is being rendered and is set back to -1
            // afterwards.
            renderState = 0;
            String pageToken = (String)pageNames.elementAt(i);
            DSPage sfPage = (DSPage)pages.get(pageToken);
            initPage(sfPage);
			createWriter(pageToken);
            
            writer.open(new Dimension(pageWidth, pageHeight), oldBorderColor);
			
            renderPage(sfPage);			
   		
            writer.dispose();	
        	// The names of the files written are pushed so the caller can tell which drill files
        	// exist.
        	drillfiles.push(pageToken);
            renderState = -1;
        }
    }

	private void finishWriter() throws NumberFormatException
	{
	    // The outline is only added for a single report that is not split by size. The version
	    // test reads the first three characters of java.version, so a version string that does not
	    // start with a number like "1.8" throws NumberFormatException.
	    if(parameter.hasToc() && _commuList.length == 1 && maxSizeofPDF == -1){
	    	float javaversion = Float.valueOf(System.getProperty("java.version").substring(0, 3)).floatValue();
	    	if(javaversion > 1.29F){
	        	DSTOC toc = _commu.getDSTOC();
	        	if(toc != null){
	        		writer.addOutline(toc.getTOCNode());
	        	}	    		
	    	}else{
	    		if(JRLog.isTrace(3))
	    			JRLog.trace(3, 3401003);
	    	}	
	    }
		if(writer != null)
			writer.dispose();
	}

	String withPdfExtension(String fileName)
    {
    	if(!fileName.endsWith(".pdf")){
			fileName += ".pdf";
		}
		return fileName;
    }
    
	String sanitizeFileName(String fileName)
	{	
    	int length = fileName.length();    		
    	for(int i = 0; i < length; i ++) 
    	{
    		char ch = fileName.charAt(i);
    		// Characters that are not allowed in file names on common file systems, plus
    		// parentheses, become '-'. Each character found is replaced everywhere in the name at
    		// once.
    		if("\\/:*?\"<>|()".indexOf(ch) != -1)
    			fileName = fileName.replace(ch, '-');
    	}
    	return fileName;
	}
		
	private void createWriter(String path) throws IOException, DocumentException 
	{
		this.pdfExt = new PdfExt();
		this.writer = new PDFWriter(this.pdfExt, path, parameter);
		this.writer.setEncoding(this._commu.getEncoding());
	}
    
    static String replaceExtension(String path, String str){
    	// The last four characters are assumed to be ".pdf"; str is inserted before a new ".pdf".
    	String s1 = path.substring(0, path.length()-4);
    	return s1 + str +".pdf";
    }
}
