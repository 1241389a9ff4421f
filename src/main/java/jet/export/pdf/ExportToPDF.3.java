package jet.export.pdf;

import com.mirevo.util.JRLog;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.IntHashtable;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSNavigateControl;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSlider;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderHidden;
import jet.export.AbstractExporter;
import jet.export.relayout.table.ContainerInfo;
import jet.export.relayout.table.ContentCell;
import jet.export.relayout.table.DrawingTable;
import jet.export.relayout.table.RectCell;
import jet.export.relayout.table.Row;
import jet.export.util.CCUtil;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.export.util.FillPatternAdapter;
import jet.export.util.ImageEngine;
import jet.export.util.ImageTool;

/**
 * Export to chinese aware pdf
 */
public class ExportToPDF extends AbstractExporter implements PDFConstants {
    private String baseName = null;
    private CommEnumeration objectEnumeration;
    private Vector extraObjects;
    private Hashtable cellNames;
    private Vector addedObjects;
    private boolean elementFlag;
    private Stack offsetStack;
    private Vector rectangleList;
    private Vector backgroundList;
    private Rectangle bgRect;
    private int xOffset;
    private int yOffset;
    private int position;
    private int pageNumber;
    private boolean streamChecked;
    private int stopCount;

    private int clearIndex = -1;
    private float fixedWidth = -1.0f;
    private boolean closed;

    private boolean inchPixelFlag;
    private IntHashtable objectIds;

    private PDFWriter pdfWriter;
    private PdfExt pdfExt;
    private int childCount;
    private String imagePath;
    private int signatureIndex;
    private final PDFParameter pdfParameter;
    private ImageEngine imageEngine;
    private boolean fileLinkEnabled = false;
    private HashMap imageMap = new HashMap();
    private HashMap linkMap = new HashMap();
    private ExportCache exportCache = new ExportCache(null , "pdf");
    private ImageTool imageTool;
    // expanded content cells, drawn after the table rows
    private Hashtable roundRectMap;
    // merged cells, drawn after the table rows
    private Hashtable stringMap;

    /**
     * Draws one report object at its place under the current top of offsetStack. Objects whose
     * "Invisible" property is true are skipped, except while clearIndex is set (not -1), when they
     * are drawn anyway.
     */
    private void drawObject(JRObjectResult jrobjectresult, int i, int j) throws IOException, DocumentException, JRStopEngineException {
        if (!CCUtil.getBooleanPropertyByName(jrobjectresult, "Invisible") || clearIndex != -1) {
            int k = jrobjectresult.getObjectType();
            // The first matching branch wins. If an object matches more than one of these tests,
            // reordering the branches changes which exporter handles it.
            if (jrobjectresult instanceof DSField) {
                String s1 = getBaseFont((DSField) jrobjectresult);
                exportField((DSField) jrobjectresult, i, j, s1);
            } else if (jrobjectresult instanceof DSSubReport) {
                drawSubReport((DSSubReport) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSBody) {
                appendBody((DSBody) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTabular) {
                appendTabular((DSTabular) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTabularCell) {
                appendTabularCell((DSTabularCell) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParagraph) {
                drawParagraph((DSParagraph) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParagraphText) {
                drawParagraphText((DSParagraphText) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSCrossTab) {
                drawCrossTab((DSCrossTab) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTextObj) {
                drawTextObject((DSTextObj) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSChartPlatform) {
                drawChart((DSChartPlatform) jrobjectresult, j);
            } else if (jrobjectresult instanceof DSTableObject) {
                drawTableObject((DSTableObject) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTableRow) {
                appendTableRow((DSTableRow) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTableCell) {
                appendTableCell((DSTableCell) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSTextBox) {
                appendTextBox((DSTextBox) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSMultiValueContainer) {
                if (CCUtil.getBooleanPropertyByName(jrobjectresult, "ExportToPDF"))
                    drawMultiValueContainer((DSMultiValueContainer) jrobjectresult, i, j);
            } else if ((k & 0x80) == 128) {
                if (k == 128)
                    drawPicture((DSPicture) jrobjectresult, i, j);
                else if (k == 129)
                    fillArc((DSPicture) jrobjectresult, i, j);
            } else if (k == 4096)
                fillColor((JRVisiableResult) jrobjectresult, i);
            else if (jrobjectresult instanceof DSMap)
                drawMap((DSMap) jrobjectresult, i, j);
            else  if(jrobjectresult instanceof DSFilterControl) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSNavigateButton) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSSlider) {
                drawControl((JRVisiableResult) jrobjectresult, i, j);
            } else if (jrobjectresult instanceof DSParameterForm){
                drawParameterForm((DSParameterForm)jrobjectresult, i, j);
            } else if(jrobjectresult instanceof DSNavigateControl){
                appendNavigate((DSNavigateControl)jrobjectresult, i, j);
            }  else if(jrobjectresult instanceof DSGMap) {
            	drawGMap((DSGMap)jrobjectresult, i, j);
            } else if (JRLog.isTrace(3)) {
                JRLog.trace(3, 3401001, jrobjectresult);
            }
        }
    }

    /**
     * Filter controls, navigate buttons and sliders share this path. The state is saved before
     * clipping so the clip is dropped at restoreState; the two calls must stay paired.
     */
    private void drawControl(JRVisiableResult jrvisiableresult, int i, int j) throws IOException, DocumentException {
        pdfWriter.saveState();
        ExportRectangle exportrectangle = objectRectangle(jrvisiableresult, i, j);
        pdfWriter.clipRect(exportrectangle.box.x, exportrectangle.box.y,exportrectangle.box.width,exportrectangle.box.height);
        drawRectangle(exportrectangle);

        Render render = null;
        if(jrvisiableresult instanceof DSFilterControl){
          render = ((DSFilterControl)jrvisiableresult).getRender();
        }  else if(jrvisiableresult instanceof DSNavigateButton){
            render = ((DSNavigateButton)jrvisiableresult).getRender();
        } else if(jrvisiableresult instanceof DSSlider){
            render = ((DSSlider)jrvisiableresult).getRender();
        }

        if(render != null){
            // The render draws relative to the control's own origin, so a child offset is pushed
            // for the call and popped right after.
            Offset offset = new Offset((Offset)offsetStack.peek(), jrvisiableresult.getX(), this.getY(jrvisiableresult,j));
            this.offsetStack.push(offset);
            drawRender(render,i,null);
            offsetStack.pop();
        }

        finishRectangle(exportrectangle);
        pdfWriter.restoreState();
    }

    private void appendNavigate(DSNavigateControl dsNavigateControl, int startX, int startY) throws JRStopEngineException, IOException, DocumentException {
      appendContainer(dsNavigateControl, startX, startY);
    }

    /**
     * Children are drawn before the title, so the title background and text paint over them.
     */
    private void drawParameterForm(DSParameterForm dsParameterForm, int startX, int startY) throws JRStopEngineException, IOException, DocumentException {
         pdfWriter.saveState();
         ExportRectangle exportrectangle = objectRectangle(dsParameterForm, startX, startY);
         pdfWriter.clipRect(exportrectangle.box.x, exportrectangle.box.y,exportrectangle.box.width,exportrectangle.box.height);
         drawRectangle(exportrectangle);

        drawContainer(dsParameterForm, startX, startY);

        // The early return must still finish the rectangle and restore state, or the clip and
        // graphics state would leak to later objects.
        if(!CCUtil.getBooleanPropertyByName(dsParameterForm, "IsShowTitle")){
            finishRectangle(exportrectangle);
            pdfWriter.restoreState();
            return;
        }
        Offset offset = (Offset)offsetStack.peek();
        
        Rectangle titleRec = dsParameterForm.getTitleRec();
        int[] titleXY = dsParameterForm.getTitleXY();
        
        Color bgCol = CCUtil.getColorPropertyByName(dsParameterForm, "TitleBackground");
        //title element
        if(titleRec != null){
          // The title rectangle is relative to the form, so the form position and start offsets
          // are added. The offset itself is applied by toBox.
          int bgX = dsParameterForm.getX() + startX + titleRec.x;
          int bgY = this.getY(dsParameterForm, startY) + titleRec.y;
          
          Box bgBox = this.toBox(offset, bgX, bgY, titleRec.width, titleRec.height);
          if(bgCol != null){
              pdfWriter.fillRect(bgBox.x, bgBox.y, bgBox.width, bgBox.height, bgCol);
          }

          //titleText
          Color textColor = CCUtil.getColorPropertyByName(dsParameterForm, "TitleForeground");
          boolean underlineFlag = CCUtil.getBooleanPropertyByName(dsParameterForm, "TitleUnderline");
          String fontName = CCUtil.getStringPropertyByName(dsParameterForm, "TitleFontFace");
          boolean chineseFlag = isAsianFont(fontName);
          float fontsize = scaleFontSize(CCUtil.getIntPropertyByName(dsParameterForm, "TitleFontSize"));

          int style = getFontStyle(dsParameterForm, fontName);

          PDFFont pdfFont = new PDFFont(fontName, style, fontsize);
          Font awtFont = pdfFont.getAwtFont();
          FontMetrics fontmetrics = PDFWriter.getFontMetrics(awtFont);
          int ascent = fontmetrics.getAscent();
          ExportTextStyle textStyle = new ExportTextStyle(textColor, pdfFont, chineseFlag);
          textStyle.setUnderline(underlineFlag, 1, textColor);
          textStyle.setAscent(ascent);
          
          String titleTxt = CCUtil.getStringPropertyByName(dsParameterForm, "TitleText");
          // The text position is converted here by hand, so offset.dx/dy and the page offsets are
          // added explicitly, unlike the box above.
          float tx = convertUnitToPoint(bgX + titleXY[0] + offset.dx) + xOffset;
          float ty = convertUnitToPoint(bgY + titleXY[1] + offset.dy) + yOffset;
          
          ExportText titleText = new ExportText(titleTxt, tx, ty, textStyle);
          drawText(titleText);
        }

        finishRectangle(exportrectangle);
        pdfWriter.restoreState();
    }

    private void appendTableRow(DSTableRow dstablerow, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstablerow, i, j);
    }

    private void appendTextBox(DSTextBox dstextbox, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstextbox, i, j);
    }

    private void appendTableCell(DSTableCell dstablecell, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstablecell, i, j);
    }

    /**
     * The table is laid out by DrawingTable into rows, cells and content cells. Merged and
     * expanded cells are deferred and drawn after every row, so they paint over the normal cells.
     */
    private void drawTableObject(DSTableObject dstableobject, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        pdfWriter.saveState();
        ExportRectangle exportrectangle = objectRectangle(dstableobject, i, j);
        pdfWriter.clipRect(exportrectangle.box.x, exportrectangle.box.y, exportrectangle.box.width,
                exportrectangle.box.height);
        drawRectangle(exportrectangle);        
        Offset offset = new Offset((Offset) offsetStack.peek(),
                dstableobject.getX(), getY(dstableobject, j));
        offsetStack.push(offset);

        int k = dstableobject.getStartYPos();
        DrawingTable drawingtable = DrawingTable.getInstance(dstableobject, exportCache, (byte) 0);
        // These four collections are recreated for each table. Nested tables would replace the
        // outer table's collections.
        roundRectMap = new Hashtable();
        stringMap = new Hashtable();
        rectangleList = new Vector();
        backgroundList = new Vector();
        while (drawingtable.hasMoreChild()) {
            Row row = drawingtable.nextChild();
            Box box = toBox((Offset) offsetStack.peek(), row.getX(),
                    row.getY(), row.getWidth(), row.getHeight());
            ExportRectangle exportrectangle1 = containerRectangle(row, box);

            // Each row rectangle is stored twice. The copy without top and bottom borders goes to
            // rectangleList, and the copy without left and right borders goes to backgroundList.
            ExportRectangle exportrectangle2 = new ExportRectangle(exportrectangle1);
            exportrectangle2.setTopBorder(null);
            exportrectangle2.setBottomBorder(null);
            rectangleList.add(exportrectangle2);

            exportrectangle2 = new ExportRectangle(exportrectangle1);
            exportrectangle2.setLeftBorder(null);
            exportrectangle2.setRightBorder(null);
            backgroundList.add(exportrectangle2);

            drawRectangle(exportrectangle1);
                        
        	// Cells of this row are positioned relative to the row origin.
        	Offset offset2 = new Offset((Offset)offsetStack.peek(), row.getX(), row.getY());
            while(row.hasMoreChild()){
              RectCell rectcell = row.nextChild();
              // Merged cells are kept with their row offset and drawn later by drawMergedCells.
              if(rectcell.isMerged()){
                  stringMap.put(rectcell, offset2);
                  continue;
              }    
              drawRectCell(rectcell, offset2, i, k);
            }
        }

        // checkStop comes before the deferred drawing, so a stop request skips the merged and
        // expanded cells.
        checkStop();
        drawMergedCells(i, k);
        drawExpandedCells(i, k);
        // clear runs before the table's offset is popped and its clip restored.
        clear();
        offsetStack.pop();

        finishRectangle(exportrectangle);
        pdfWriter.restoreState();
    }

    private void appendTabularCell(DSTabularCell dstabularcell, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstabularcell, i, j);
    }

    private void appendTabular(DSTabular dstabular, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dstabular, i, j);
    }

    /**
     * The x start i is added to the section x. The y start is handled by getY.
     */
    private ExportRectangle sectionRectangle(DSSection dssection, int i, int j) {
        int k = dssection.getX();
        int l = getY(dssection, j);
        k += i;
        int i1 = dssection.getWidth();
        int j1 = dssection.getHeight();
        Box box = toBox((Offset) offsetStack.peek(), k, l, i1, j1);
        return toExportRectangle(dssection, box);
    }

    /**
     * Draws a section whose rectangle was already computed. Its children are drawn with the x
     * start raised by one.
     */
    private void drawSection(DSSection dssection, ExportRectangle exportrectangle, int i)
            throws IOException, DocumentException, JRStopEngineException {
        if (pdfParameter.hasDrill()) {
            // The last four characters of baseName are dropped, e.g. "rep.pdf" gives "rep". This
            // needs a non-null baseName of length 4 or more whenever drill is on.
            createDrillDown(dssection, baseName.substring(0,
                    baseName.length() - 4));
        }

        // A default 1pt black bottom line is added only when no bottom border exists. With
        // fixedWidth set (not -1), the box is widened to that width first.
        if (CCUtil.getBooleanPropertyByName(dssection, "ShowBottomLine") && (null == exportrectangle.bottomBorder)) {
            if (fixedWidth != -1)
                exportrectangle.box.width = fixedWidth;

            exportrectangle.setBottomBorder(new ExportLineStyle(1.0f, 1, Color.BLACK));
        }

        Offset offset = (Offset) offsetStack.peek();
        // This turns the box's y, already in points, back into report units at 72 per inch and
        // removes the parent dy. The children's offset then starts at the section top.
        int j = (int) Unit.convertPixelToUnit(exportrectangle.box.y - yOffset,
                72) - offset.dy;

        pdfWriter.saveState();
        pdfWriter.clipRect(exportrectangle.box.x, exportrectangle.box.y,
                exportrectangle.box.width, exportrectangle.box.height);
        int k = -1;
        // clearIndex is reset to -1 while the children are drawn, so invisible children are
        // skipped inside the section. The old value is restored afterwards.
        if (clearIndex != -1) {
            k = clearIndex;
            clearIndex = -1;
        }
        i++;

        int l = dssection.getStartYPos();
        offset = new Offset((Offset) offsetStack.peek(), dssection.getX(), j);
        offsetStack.push(offset);
        List list = dssection.getChildren();
        if (list != null) {
            // Children are drawn from last to first. Later list entries are painted first and end
            // up underneath.
            for (int i1 = list.size(); --i1 >= 0;) {
                JRObjectResult jrobjectresult = resolveObject((JRObjectResult) list.get(i1));
                drawObject(jrobjectresult, i, l);
            }
        }

        if (k != -1)
            clearIndex = k;

        offsetStack.pop();

        finishRectangle(exportrectangle);
        pdfWriter.restoreState();
    }

    private void appendBody(DSBody dsbody, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        appendContainer(dsbody, i, j);
    }

    private void drawParagraph(DSParagraph dsparagraph, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        drawContainer(dsparagraph, i, j);
    }

    /**
     * This wraps drawContainer with the container's own clip, background and border. Plain
     * drawContainer, as used by paragraphs, adds none of these.
     */
    private void appendContainer(DSContainer dscontainer, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        pdfWriter.saveState();
        ExportRectangle exportrectangle = objectRectangle(dscontainer, i, j);
        pdfWriter.clipRect(exportrectangle.box.x, exportrectangle.box.y,
                exportrectangle.box.width, exportrectangle.box.height);
        drawRectangle(exportrectangle);

        drawContainer(dscontainer, i, j);

        finishRectangle(exportrectangle);
        pdfWriter.restoreState();
    }

    /**
     * Children are placed relative to the container origin. Each one uses the container's start y
     * position, not the caller's j.
     */
    private void drawContainer(DSContainer dscontainer, int i, int j)
            throws IOException, DocumentException, JRStopEngineException {
        Offset offset = new Offset((Offset) offsetStack.peek(),
                dscontainer.getX(), getY(dscontainer, j));
        offsetStack.push(offset);
        int k = dscontainer.getStartYPos();
        List list = ExportUtil.getContainerChildren(dscontainer);
        if (list != null) {
            // Reverse order, the same as for sections.
            for (int l = list.size(); --l >= 0;) {
                JRObjectResult jrobjectresult = resolveObject((JRObjectResult) list.get(l));
                drawObject(jrobjectresult, i, k);
            }
        }

        offsetStack.pop();
    }

    /**
     * Each cell rectangle is added to rectangleList and drawn before its contents. Content is
     * clipped to the cell box.
     */
    private void drawRectCell(RectCell rectcell, Offset offset, int i, int j)
            throws JRStopEngineException, IOException, DocumentException {
        Box box = toBox(offset, rectcell.getX(), rectcell.getY(), rectcell.getWidth(), rectcell.getHeight());
        ExportRectangle exportrectangle = containerRectangle(rectcell, box);
        rectangleList.add(exportrectangle);
        drawRectangle(exportrectangle);

        Offset offset1 = new Offset(offset, rectcell.getX(), rectcell.getY());
        Box box1 = toBox(offset1, 0, 0, rectcell.getWidth(), rectcell.getHeight());

        pdfWriter.saveState();
        pdfWriter.clipRect(box1.x, box1.y, box1.width, box1.height);

        while (rectcell.hasMoreChild()) {
            ContentCell contentcell = rectcell.nextChild();

            Offset offset2 = new Offset(offset1, contentcell.getX(), contentcell.getY());
            // Expanded content is not clipped to this cell. It is kept for drawExpandedCells,
            // which draws it after all rows.
            if(contentcell.isExpand()){
              roundRectMap.put(contentcell, offset2);
              continue;
            }
            drawCell(contentcell, offset2, i, j);
        }

        pdfWriter.restoreState();
    }
    
    /**
     * Border widths are converted from report units to points. Shadow uses a single flag for all
     * four sides. Fill patterns apply only to rows.
     */
    private ExportRectangle containerRectangle(ContainerInfo info, Box box) {
        Color bgColor = info.getBackground();
        ExportRectangle rect = new ExportRectangle(box, bgColor);

        if (info.hasTopBorder()) {
            rect.setTopBorder(new ExportLineStyle(convertUnitToPoint(info.getTopBorderWidth()), convertLineStyle(info
                    .getTopBorderStyle()), info.getTopBorderColor()));
        }
        if (info.hasBottomBorder()) {
            rect.setBottomBorder(new ExportLineStyle(convertUnitToPoint(info.getBottomBorderWidth()),
                    convertLineStyle(info.getBottomBorderStyle()), info.getBottomBorderColor()));
        }
        if (info.hasLeftBorder()) {
            rect.setLeftBorder(new ExportLineStyle(convertUnitToPoint(info.getLeftBorderWidth()), convertLineStyle(info
                    .getLeftBorderStyle()), info.getLeftBorderColor()));
        }
        if (info.hasRightBorder()) {
            rect.setRightBorder(new ExportLineStyle(convertUnitToPoint(info.getRightBorderWidth()),
                    convertLineStyle(info.getRightBorderStyle()), info.getRightBorderColor()));
        }

        boolean shdw = info.hasShadow();
        rect.setShadow(shdw, shdw, shdw, shdw, info.getShadowColor(), shadow);

        if (info instanceof Row) {
            Row row  = (Row) info;
            int[] props = FillPatternAdapter.ConvertProperties(row.getDSRow());
            rect.setFillPatternProperties(props);
        }
        return rect;
    }

    /**
     * The content offset is pushed before saveState. Every exit path must pop it and restore
     * state, including the early return for empty fields.
     */
    private void drawCell(ContentCell contentcell, Offset offset, int i, int j) throws JRStopEngineException,
            IOException, DocumentException {
        JRObjectResult jrobjectresult = contentcell.getSimpleObject();

         this.offsetStack.push(new Offset(offset , contentcell.getContentX(),contentcell.getContentY()));

        Box box = toBox(offset, 0, 0, contentcell.getWidth(), contentcell.getHeight());
        pdfWriter.saveState();
        pdfWriter.clipRect(box.x, box.y, box.width, box.height);
        if (jrobjectresult instanceof DSField) {
            // Fields with zero or negative width or height are not drawn at all.
            if (box.width <= 0 || box.height <= 0) {
                offsetStack.pop();
                pdfWriter.restoreState();
                return;
            }
            drawField((DSField) jrobjectresult, box, i, j);
        } else if (jrobjectresult instanceof DSParagraph) {
            // Paragraph children are drawn directly inside this cell's clip, without their own
            // container offset.
            List list = ExportUtil.getContainerChildren((DSParagraph) jrobjectresult);
            if (list != null) {
                for (int k = list.size(); --k >= 0;) {
                    JRObjectResult jrobjectresult1 = resolveObject((JRObjectResult) list.get(k));
                    drawObject(jrobjectresult1, i, j);
                }
            }
        } else {
            drawObject(resolveObject(jrobjectresult), i, j);
        }

        offsetStack.pop();
        pdfWriter.restoreState();
    }

    private void drawField(DSField dsfield, Box box, int i, int j) throws JRStopEngineException, IOException,
            DocumentException {
        // Fields whose render is RenderHidden draw nothing, not even borders.
        Render render = exportCache.getRender(dsfield);
        if(render instanceof RenderHidden){
            render = null;
            return;
        }
        
        int k = dsfield.getRenderType();
        boolean isText = true;
        // Render types 4 to 11 are drawn only when the field's "ExportToPDF" property is true. All
        // other types are always drawn.
        if (((k != 4 && k != 5 && k != 6 && k != 7 && k != 8 && k != 9 && k != 10 && k != 11) || CCUtil.getBooleanPropertyByName(dsfield,
                "ExportToPDF"))) {
            ExportRectFromV7 exportrectfromv7 = createFieldRect(dsfield);
            Object obj[] = { exportrectfromv7, box };
            // A pair of field rectangle and box is stored here, so rectangleList holds both
            // ExportRectangle entries and Object[] entries.
            rectangleList.add(obj);
            drawFileLink(exportrectfromv7.color, exportrectfromv7.fileLink, box);

            drawImage(dsfield, exportrectfromv7, box);
            // The render box uses the offset pushed by drawCell, so it starts at the content
            // origin.
            drawRender(render, i, toBox((Offset)offsetStack.peek(), 0, 0, dsfield.getWidth(), dsfield.getHeight()));
            // The render's cached output is released after the field is drawn.
            render.clearCacheRender();
            render = null;

            if (exportrectfromv7.hasBottomBorder)
                drawBottomBorder(dsfield, box);
        }
    }

    /**
     * Draws the expanded content cells collected during the table pass. Hashtable enumeration
     * order is unspecified, so overlapping expanded cells may stack in any order.
     */
    private void drawExpandedCells(int i, int j) throws JRStopEngineException, IOException, DocumentException {
        if (roundRectMap.size() <= 0)
            return;
        Enumeration enumeration = roundRectMap.keys();
        while (enumeration.hasMoreElements()) {
            ContentCell contentcell = (ContentCell) enumeration.nextElement();
            Offset offset = (Offset) roundRectMap.get(contentcell);
            drawCell(contentcell, offset, i, j);
        }
    }
}
