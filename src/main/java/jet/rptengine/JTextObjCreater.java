/*
 * Measures and lays out a rich-text report object for one data record and turns its laid-out text
 * into positioned report fields. getDynTemplates must run first: it loads the object's RTF,
 * version-converts it, and maps each character run, field destination, picture and one keyword to
 * a report template in the shared templates map. createJRObjectResult then builds the result
 * object, and measureHeight swaps evaluated field values into the RTF field destinations, lays the
 * document out in pixels, records paragraph formats and walks the layout. During that walk each
 * text run, tab leader and picture becomes a child field with unit coordinates. Adjacent runs with
 * the same format merge into one field, and justified runs split at spaces. The original field
 * destinations are restored afterwards.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import guitools.PainterConstants;
import guitools.toolkit.PDFUnit;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSSystemField;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.TextobjFieldable;
import jet.exception.UserException;
import jet.log.JRLogger;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptPicture;
import jet.report.JetRptTextField;
import jet.report.JetRptTextObject;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.textobj.CharsHolder;
import jet.textobj.ChrObj;
import jet.textobj.ChrSpaceHolder;
import jet.textobj.ChrTabHolder;
import jet.textobj.DocObj;
import jet.textobj.Field;
import jet.textobj.FieldDest;
import jet.textobj.Holder;
import jet.textobj.KwdObj;
import jet.textobj.LineHolder;
import jet.textobj.NormalField;
import jet.textobj.Obj;
import jet.textobj.PageHolder;
import jet.textobj.ParObj;
import jet.textobj.ParaHolder;
import jet.textobj.PictDest;
import jet.textobj.PictHolder;
import jet.textobj.RtfDest;
import jet.textobj.SecObj;
import jet.textobj.TabHolder;
import jet.textobj.TextHolder;
import jet.util.CharBuf;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.HashVector;
import jet.util.JRInterruptedException;
import jet.util.ReportFormat;
import jet.util.TextBreaker;

/**
 * Per-evaluation state (textObject, record, mgr, result, expandTotal) lives in instance fields, so
 * one instance serves one evaluation at a time. The synchronized blocks lock the text object
 * template, not this creator.
 */
class JTextObjCreater implements ObjectCreater {    
    final int DEFAULT_SHADOW_WIDTH = 72;
    /**
     * Multiplies a pixel font size before Holder.twipToScreen when estimating how much wider a run
     * prints than the layout showed.
     */
    final int TWIPS_FACTOR = 20;

    /**
     * Set only by getDynTemplates; measureHeight and its helpers read and temporarily modify its
     * field destinations.
     */
    RtfDest rtf;         //RTF file
    /**
     * Field destinations taken from the converted RTF; buildFieldMap pairs them by index with
     * rtf.getFldDests().
     */
    Vector fieldDestList; //to store the info about field substitute
    /**
     * Maps RTF objects (field destinations, character objects, keyword objects) to the report
     * templates created for them. Layout holders find their template through the holder's chr.
     */
    HashVector templates = new HashVector();
    // Text each merge head had before any run was appended to it.
    private Hashtable baseTexts = new Hashtable();

    JReportEngine engine;
    JetRptTextObject textObject;
    JRecord record;
    LayoutManager mgr;
    JDSTextObj result = null;
    private static JRLogger logger = JRLogger.getLogger(JTextObjCreater.class.getName());
    /**
     * Read once when the class loads; every pixel/unit conversion in layout uses it, and
     * measureHeight sets the RTF to the same value.
     */
    private static int resolution = Unit.getResolution();
    /**
     * Shadow width in pixels, subtracted from both content width and height when the text object
     * draws a shadow.
     */
    public static final int iShadowWidth = Unit.convertUnitToPixel(PainterConstants.DEFAULT_SHADOW_WIDTH);
    /**
     * Extra justification width collected for the run currently being turned into a field. It is
     * reset for every run, grown by expandRun, and when nonzero makes layoutHeight split the field
     * at spaces.
     */
    int expandTotal;

    /**
     * Takes a recycled result object for the template's type and sets its template and parent.
     * Unless the object is suppressed, it measures the text and, with AutoFit on, grows the height
     * to fit. The height never shrinks.
     */
    public final JRObjectResult createJRObjectResult(JReportEngine engine,
            JetRptTextObject textObject, JRecord dataRecord, DSContainable parent, LayoutManager mgr) {

        this.textObject = textObject;
        this.mgr = mgr;
        this.engine = engine;
        this.record = dataRecord;
        // The recycler is keyed by the template's object type and its object is cast to
        // JDSTextObj, so text object templates must map to that class.
        this.result = (JDSTextObj) engine.getRecycler().recycleADSObject(textObject.getObjectType());
        result.setTemplate(textObject);
        result.setParent(parent);
        JetBoolean suppressed = (JetBoolean) result.getPropertyByName("Suppressed", dataRecord);
        if (!suppressed.get()) {
            // Besides the height, this call adds every child field and picture to result as a side
            // effect, even when AutoFit is off.
            int textHeight = measureHeight(result);
            JetBoolean autoFit = (JetBoolean) result.getPropertyByName("AutoFit", dataRecord);
            if (autoFit.get()) {
                // measureHeight returns -1 when layout failed or was not ok, and max then keeps
                // the current height.
                result.setHeight(Math.max(result.getHeight(), textHeight));
            }
        }
        return result;
    }

    /**
     * Returns the laid-out text height in units, or -1 when layout fails or reports not ok. The
     * RTF's field destinations are replaced with this record's values for the duration of the
     * layout and put back afterwards.
     */
    private int measureHeight(DSContainer anchor) {
        int textHeight = -1;
        // The RTF and its field destinations belong to the shared template, so substituting values
        // and restoring them must not interleave with another evaluation of the same object.
        synchronized (textObject) {
            Hashtable backMap = new Hashtable();
            try {
                // Fills backMap with substitute field to original field, which both restoreFields
                // calls rely on.
                buildFieldMap(backMap);

                PageHolder mainHolder = new PageHolder();
                // Layout runs at the resolution every pixel value below is converted back with.
                rtf.setResolution(resolution);
                mainHolder.setRtf(rtf);
                int borderWidth = PDFUnit.convertUnitToPixel(textObject.borderWidth.getUnit(), resolution);
                // Full object bounds in pixels; the content area below is inset from it by borders
                // and shadow.
                Rectangle bounds = unitBoundsInPixels(anchor);
                Rectangle contentBound = insetBounds(borderWidth, bounds);
                // Layout happens here; mainHolder.layoutOk and the holder tree read below come
                // from this call.
                drawShadow(mainHolder, bounds, contentBound);

                // Paragraph formats are added before the walk so that the paragraph numbers
                // layoutHeight stores on fields can index them.
                applyFormats((DSTextObj) anchor, rtf);
                if (mainHolder.layoutOk) {
                    textHeight = layoutHeight(anchor, mainHolder, borderWidth);
                }
                restoreFields(backMap);
                mainHolder.removeAll();
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) JRLog.error(2, "get JRInterruptedException ",e); //NOI18N
            	throw e;
            } catch (Exception e) {
                if (JRLog.isError(2)) JRLog.error(2, e);
            }

            try {
                // Runs again outside the try so the RTF gets its original fields back even when an
                // exception left the first try before its restore.
                restoreFields(backMap);
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) JRLog.error(2, "get JRInterruptedException ",e); //NOI18N
            	throw e;
            } catch (Exception e) {
                if (JRLog.isError(2)) JRLog.error(2, e);
            }
        }
        return textHeight;
    }

    /**
     * Converts the laid-out holder tree into child fields of anchor and returns content height
     * plus both borders in units. The walk goes paragraph, line, tab stop, then text holder.
     * xTable maps a line's pixel y to the extra x already added on that line, so later fields on
     * the line shift right by the widening of earlier ones.
     */
    private int layoutHeight(DSContainer anchor, PageHolder mainHolder,
            int borderWidth) throws UserException, DSException,
            JRStopEngineException, JRScheduleException {
        // Example: 120 pixels of content with a 2-pixel border gives 124 pixels, converted to
        // units at the layout resolution.
        int textHeight = mainHolder.getContentSize().height + borderWidth * 2;
        textHeight = PDFUnit.convertPixelToUnit(textHeight, resolution);
        Hashtable xTable = new Hashtable();
        DSField prev = null;                     //previous field
        // Right edge, in pixels, of the last field on an earlier line; lines whose final field
        // ends within 3 pixels of it are snapped to it.
        int rightBound = -1;  //right border of last text
        int currentLineNo = -1;
        // Absolute baseline (y plus baseline) of the previous field; a change starts a new line
        // number, so runs on one visual line share a number.
        int preBaseline = -1;
        // Descends to the first text holder, which assumes the layout has at least one paragraph,
        // line and tab stop.
        ParaHolder parHolder = (ParaHolder) mainHolder.getHead();
        LineHolder lineHolder = (LineHolder) parHolder.getHead();
        TabHolder tabHolder = (TabHolder) lineHolder.getHead();
        TextHolder textHolder = (TextHolder) tabHolder.getHead();

        // Counts paragraph holders from 0, in the order applyFormats added paragraph formats; each
        // field stores it as its paragraph format index.
        int currentParaFmtNo = 0;

        while (textHolder != null) {
            if (textHolder instanceof CharsHolder || textHolder instanceof ChrSpaceHolder || textHolder instanceof ChrTabHolder) {
                TextHolder lastCharHolder = textHolder;
                Obj chr = textHolder.chr;
                // Only character objects become text fields here; a tab-like object falls to the
                // branch below, and other objects in these holders produce nothing.
                if (chr instanceof ChrObj) {//only ChrObj will add
                    JRObjectTemplate temp = templateFor(chr);
                    DSField jsField = (DSField) JRObjectResultCreater.createJRObjectResult(engine, temp, record, anchor, mgr);
                    if (jsField != null) {
                        // x includes the widening already accumulated on this line.
                        applyHolder(lastCharHolder, temp, jsField, offsetFor(xTable,lastCharHolder));

                        TextHolder endCharHolder = null;
                        // Both branches set expandTotal to this holder's own expand width (0 or
                        // its value) before expandRun adds the widths of merged runs.
                        if (lastCharHolder instanceof CharsHolder) {   //the last is CharsHolder
                            int expandWidth = ((CharsHolder) lastCharHolder).getExpandWidth();
                            if (expandWidth == 0) {
                                expandTotal = 0;
                                if (temp instanceof JetRptTextField) { //only JTextField can be merged
                                    endCharHolder = expandRun(temp, jsField, endCharHolder, lastCharHolder, tabHolder);
                                }
                            } else {
                                expandTotal = ((CharsHolder) lastCharHolder).getExpandWidth();
                                if (temp instanceof JetRptTextField) { //only JTextField can be merged
                                    endCharHolder = expandRun(temp, jsField, endCharHolder, lastCharHolder, tabHolder);
                                }
                            }
                        } else { //the last is not CharsHolder
                            expandTotal = 0;
                            if (temp instanceof JetRptTextField) { //only JTextField can be merged
                                endCharHolder = expandRun(temp, jsField, endCharHolder, lastCharHolder, tabHolder);
                            }
                        }

                        // Estimated extra print width of this run. It is added to the line's
                        // xTable entry so that later fields on the same line move right by it.
                        int fontWidthDelta = fontWidthDelta(chr, lastCharHolder);
                        if (fontWidthDelta != 0) {
                            int lg = fontWidthDelta;
                            accumulateOffset(xTable, new Integer(lastCharHolder.getBounds().y), (Integer) xTable.get(new Integer(lastCharHolder.getBounds().y)), offsetFor(xTable,lastCharHolder), lg);
                        }
                        // Width comes from measuring the field's full text in its font, not from
                        // the holder's width, so a merged run gets the width of all its text.
                        applyMetrics(jsField, lastCharHolder.getBounds(), fontWidthDelta, lastCharHolder);

                        // A line number is only assigned when the first field on a new baseline
                        // appears, so lines without fields do not consume numbers.
                        if (preBaseline != (lastCharHolder.getBounds().y + lastCharHolder.getBaseline())) { // not same line
                            preBaseline = lastCharHolder.getBounds().y + lastCharHolder.getBaseline();
                            currentLineNo++;
                        }
                        jsField.setLineNum(currentLineNo);
                        prev = jsField;
                        // Without justification the field is added whole; with extra width it is
                        // replaced by one field per space-separated segment, each carrying the
                        // paragraph number.
                        if (expandTotal==0) {
                            anchor.add(jsField);
                            jsField.setTextObjParaFmtNO(currentParaFmtNo);
                        }else{
                            jsField.setTextObjParaFmtNO(currentParaFmtNo);
                            
                            DSField res[] = splitField(jsField, expandTotal);
                            for (int s = 0; s < res.length; s++) {
                                anchor.add(res[s]);
                                res[s].setTextObjParaFmtNO(currentParaFmtNo);
                            }
                        }

                        // expandRun consumed holders up to endCharHolder, so the walk resumes
                        // after it, and the tab holder is re-found because the merge may have
                        // crossed tab stops.
                        if (endCharHolder != null) {
                            textHolder = endCharHolder;
                            tabHolder = tabHolderOf(tabHolder, endCharHolder);
                        }
                    }
                } else if (Obj.isTab(textHolder.chr)) {
                    JRObjectTemplate temp = (JRObjectTemplate) templates.get(textHolder.chr);
                    DSField jsField = (DSField) JRObjectResultCreater.createJRObjectResult(engine, temp, record, anchor, mgr);
                    if (jsField != null) {
                        jsField.setTemplate(temp);
                        ((JetRptTextField) templates.get(textHolder.chr)).text.set(((ChrTabHolder) textHolder).getLeaderString());
                        String prtText = ((ChrTabHolder) textHolder).getPrintText();
                        jsField.setTextobjFieldable(true);
                        jsField.setStartChar((short) 0);
                        // Character length is the printed text's length, while the start is always
                        // 0.
                        jsField.setCharLength((short) prtText.length());

                        //for set bounds
                        Rectangle bounds = textHolder.getBounds();
                        Integer currentLineHT = new Integer(bounds.y);
                        Integer tempLineHT = (Integer) xTable.get(currentLineHT);
                        int lineHT = 0;
                        if (tempLineHT != null) {
                            lineHT = tempLineHT;
                        }
                        jsField.setX(PDFUnit.convertPixelToUnit(bounds.x + lineHT, resolution));
                        jsField.setY(PDFUnit.convertPixelToUnit(bounds.y, resolution));
                        int deltaWidth = 0;
                        if (temp instanceof JetRptField) {
                            int fontSize = ((JetUnitNumber) ((JetRptField) temp).getPropertyByName("FontSize")).getUnit();
                            int fontSizeInPixel = Unit.convertUnitToPixel(fontSize, Unit.getResolution());
                            
                            // Same widening estimate as estimateFontWidth, except that it
                            // truncates instead of rounding and is kept only when positive.
                            double trueLineHeightInScreen = (double) fontSize * resolution / 5760;
                            int lineHeightUseShow = Holder.twipToScreen(fontSizeInPixel * TWIPS_FACTOR);
                            int deltaFontHeightHT = (int) (((double) bounds.width * (trueLineHeightInScreen - (double) lineHeightUseShow)) / trueLineHeightInScreen);
                            if (deltaFontHeightHT < 0) {
                                deltaFontHeightHT = 0;
                            } else {
                                deltaWidth = deltaFontHeightHT;
                            }
                        }
                        jsField.setWidth(PDFUnit.convertPixelToUnit(bounds.width + deltaWidth, resolution));
                        jsField.setHeight(PDFUnit.convertPixelToUnit(bounds.height, resolution));
                        // The widening is added to the line's running x offset so later fields on
                        // this line move right.
                        if (deltaWidth != 0) {
                            if (tempLineHT != null) {
                                xTable.put(currentLineHT, new Integer(deltaWidth + lineHT));
                            } else {
                                xTable.put(currentLineHT, new Integer(deltaWidth));
                            }
                        }
                        jsField.setBaseline(PDFUnit.convertPixelToUnit(textHolder.getBaseline(), resolution));
                        jsField.setUnderlineWidth(PDFUnit.convertPixelToUnit(textHolder.getUnderlineWidth(), resolution));
                        jsField.setStrikeline(PDFUnit.convertPixelToUnit(textHolder.getStrikeline(), resolution));
                        jsField.setStrikelineWidth(PDFUnit.convertPixelToUnit(textHolder.getStrikelineWidth(), resolution));

                        if (preBaseline != (bounds.y + textHolder.getBaseline())) { // not same line
                            preBaseline = bounds.y + textHolder.getBaseline();
                            currentLineNo++;
                        }
                        jsField.setLineNum(currentLineNo);
                        anchor.add(jsField);
                        jsField.setTextObjParaFmtNO(currentParaFmtNo);
                    }

                    // Tabs never take part in end-of-line right-edge snapping.
                    prev = null;
                }
            } else if (textHolder instanceof PictHolder) {
                JRObjectTemplate temp = (JRObjectTemplate) templates.get(textHolder.chr);
                JDSPicture picture = (JDSPicture) JRObjectResultCreater.createJRObjectResult(engine, temp, record, anchor, mgr);
                picture.setTemplate(temp);
                Rectangle bounds = textHolder.getBounds();
                picture.setX(PDFUnit.convertPixelToUnit(bounds.x, resolution));
                picture.setY(PDFUnit.convertPixelToUnit(bounds.y, resolution));
                picture.setWidth(PDFUnit.convertPixelToUnit(bounds.width, resolution));
                picture.setHeight(PDFUnit.convertPixelToUnit(bounds.height, resolution));
                // Unlike the other bounds, the stretch height is passed in pixels, unconverted.
                picture.setStretchHeight(bounds.height);
                anchor.add(picture);
                picture.setTextObjParaFmtNO(currentParaFmtNo);

                prev = null;
            }

            // Last holder handled on the line; its bounds give the line's right edge when the line
            // ends.
            TextHolder prev1 = textHolder;
            textHolder = (TextHolder) textHolder.getNext();
            if (textHolder == null) {
                tabHolder = (TabHolder) tabHolder.getNext();
                if (tabHolder != null) {
                    textHolder = (TextHolder) tabHolder.getHead();

                } else {                                 //means a line over
                    // At the end of a line whose last item was a text field, right edges are
                    // compared with the stored rightBound. Example: rightBound 500, this edge 502,
                    // so tempPixel is 2 and the field moves 2 pixels left. An edge of 510 differs
                    // by 10, so 510 becomes the new rightBound and nothing moves.
                    if (prev != null) {               //if there is a previous field
                        Rectangle bounds = prev1.getBounds();
                        Integer currentLineHT = new Integer(bounds.y);
                        Integer currentLineHTInTable = (Integer) xTable.get(currentLineHT);
                        int currentLineHTWidth = (currentLineHTInTable == null) ? 0 : currentLineHTInTable.intValue();
                        // rightBound starts at -1, so the first such line only records its edge.
                        if (rightBound > 0) { //adjust the x pos of the last field
                            int tempPixel = (bounds.x + bounds.width + currentLineHTWidth) - rightBound;
                            if (Math.abs(tempPixel) <= 3) {
                                if (tempPixel != 0) {
                                    prev.setX(prev.getX() - PDFUnit.convertPixelToUnit(tempPixel, resolution));
                                }
                            } else {
                                rightBound = bounds.x + bounds.width + currentLineHTWidth;  //different line
                            }

                        } else {                  //can not calculate

                            rightBound = bounds.x + bounds.width + currentLineHTWidth;
                        }

                        prev = null;
                    }

                    lineHolder = (LineHolder) lineHolder.getNext();
                    if (lineHolder != null) {
                        tabHolder = (TabHolder) lineHolder.getHead();
                        textHolder = (TextHolder) tabHolder.getHead();
                    } else {
                        // A new paragraph advances the paragraph format index; the walk stops
                        // after the last paragraph.
                        parHolder = (ParaHolder) parHolder.getNext();
                        if (parHolder != null) {
                            currentParaFmtNo++;
                            lineHolder = (LineHolder) parHolder.getHead();
                            tabHolder = (TabHolder) lineHolder.getHead();
                            textHolder = (TextHolder) tabHolder.getHead();
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return textHeight;
    }

    /**
     * Splits a justified field into segments at spaces and spreads expandWidth pixels over its
     * spaces, excluding a single trailing space. Each segment is a clone with its own start char,
     * length, x and width. Every segment after the first begins with the space or spaces before
     * its word, because charLen restarts at the space. Example: "ab cd" yields "ab" (start 0,
     * length 2) and " cd" (start 2, length 3).
     */
    private DSField[] splitField(DSField originalField, int expandWidth) 
    {
        // One slot per counted space; distributeExtra fills these round-robin.
        int spaceCount = countSpaces(originalField.toString());
        int spaceWidth[] = new int[spaceCount];
        distributeExtra(spaceWidth, expandWidth);
        ArrayList list = new ArrayList(spaceCount+1);
        String text = originalField.toString();
        // Dropping one trailing space keeps the space indexes aligned with countSpaces, which also
        // ignores it.
        if (text.charAt(text.length()-1) == ' ') 
        {
            text = text.substring(0, text.length()-1);
        }
        short startChar = 0;
        short charLen = 0;
        int x = originalField.getX();
        boolean hadText = false;
        // A segment ends at the first space after some text; further spaces in a row only lengthen
        // the next segment.
        for (short i = 0; i < text.length(); i++) 
        {
            char chr = text.charAt(i);
            if (chr == ' ') 
            {
                if (hadText) 
                {
                    DSField newField = (DSField) originalField.clone();
                    newField.setStartChar(new Integer(newField.getStartChar() + startChar).shortValue());
                    newField.setCharLength(charLen);
                    // Segment x is the running x plus the extra assigned to spaces inside this
                    // segment; the width adds the same extra to the measured text.
                    newField.setX(x + PDFUnit.convertPixelToUnit(spaceOffset(originalField, text, startChar, charLen, spaceWidth), resolution));
                    int width = PDFUnit.convertPixelToUnit(measureSegment(originalField, text, startChar, charLen, spaceWidth), resolution);
                    newField.setWidth(width);
                    // The running x advances by each emitted segment's width, in units.
                    x += width;
                    startChar += charLen;
                    charLen = 0;
                    list.add(newField);
                    hadText = false;
                }
            }
            else
            {
                hadText = true;
            }
            charLen++;
        }
        // Whatever is left after the last split point, including a text without spaces, becomes
        // the final segment.
        DSField newField = (DSField) originalField.clone();
        newField.setStartChar(new Integer(newField.getStartChar() + startChar).shortValue());
        newField.setCharLength(charLen);
        newField.setX(x + PDFUnit.convertPixelToUnit(spaceOffset(originalField, text, startChar, charLen, spaceWidth), resolution));
        newField.setWidth(PDFUnit.convertPixelToUnit(measureSegment(originalField, text, startChar, charLen, spaceWidth), resolution));
        list.add(newField);
        
        DSField newFields[] = new DSField[list.size()];
        for (int i = 0; i < list.size(); i++) 
        {
            newFields[i] = (DSField)list.get(i);
        }
        return newFields;
    }

    /**
     * Pixel width of text[offset, offset+segmentLen) in the field's face, bold, italic and pixel
     * font size, plus the justification extra of the spaces in that range.
     */
    private int measureSegment(DSField originalField, String text, short offset, short segmentLen, int spaceWidth[]) 
    {
        String fontName = (String)originalField.getPropertyByName("FontFace").getObject();
        boolean bold = ((Boolean)originalField.getPropertyByName("Bold").getObject()).booleanValue();
        boolean italic = ((Boolean)originalField.getPropertyByName("Italic").getObject()).booleanValue();
        int fontSize = ((Integer)originalField.getPropertyByName("FontSize").getObject()).intValue();
        int style = (bold?Font.BOLD:Font.PLAIN) | (italic?Font.ITALIC:Font.PLAIN);
        fontSize = toPixels(fontSize);
        Font font = FontSets.getFont(fontName, style, fontSize);
        int width = TextBreaker.charsWidth(text.substring(offset, offset+segmentLen), font, Unit.getResolution());
        return width + spaceOffset(originalField, text, offset, segmentLen, spaceWidth);
    }
    
    /**
     * Pixel width of the field's whole text in its font; used for unsplit field widths.
     */
    private int measureText(DSField originalField) 
    {
        String fontName = (String)originalField.getPropertyByName("FontFace").getObject();
        boolean bold = ((Boolean)originalField.getPropertyByName("Bold").getObject()).booleanValue();
        boolean italic = ((Boolean)originalField.getPropertyByName("Italic").getObject()).booleanValue();
        int fontSize = ((Integer)originalField.getPropertyByName("FontSize").getObject()).intValue();
        int style = (bold?Font.BOLD:Font.PLAIN) | (italic?Font.ITALIC:Font.PLAIN);
        fontSize = toPixels(fontSize);
        Font font = FontSets.getFont(fontName, style, fontSize);
        return TextBreaker.charsWidth(originalField.toString(), font, Unit.getResolution());        
    }    

    /**
     * Sums the extra widths of the spaces inside the segment. Spaces before offset are counted
     * first to find the index of the segment's first space in spaceWidth. Example: widths [3,2,2],
     * offset after two spaces and a segment holding one space: j becomes 2 and the result is 2.
     */
    private int spaceOffset(DSField originalField, String text, short offset, short segmentLen, int spaceWidth[]) 
    {
        int result = 0;
        int j = 0;
        for (short i= 0; i < offset; i++) 
        {
            char chr = text.charAt(i);
            if (chr == ' ') 
            {
                j++;
            }
        }
        for (short i= offset; i < offset + segmentLen; i++) 
        {
            char chr = text.charAt(i);
            if (chr == ' ') 
            {
                result += spaceWidth[j];
                j++;
            }
        }
        return result;
    }

    /**
     * Converts a unit font size to pixels at the layout resolution.
     */
    private int toPixels(int fontSize) 
    {
        return PDFUnit.convertUnitToPixel(fontSize, resolution);
    }

    /**
     * Debug text of the form "Total=7 Count=3 NO0=3 NO1=2 NO2=2" for the widths [3,2,2].
     */
    private String describeRuns(int spaceWidth[]) 
    {
        String text = "";
        int total = 0;
        for (int i = 0; i < spaceWidth.length; i++) 
        {
            total += spaceWidth[i];
            text += " NO" + i + "=" + spaceWidth[i];
        }
        text = "Total=" + total + " Count=" + spaceWidth.length + text;
        return text;
    }
    
    /**
     * Same format as describeRuns, reporting the length of each string.
     */
    private String describeLengths(String lens[]) 
    {
        String text = "";
        int total = 0;
        for (int i = 0; i < lens.length; i++) 
        {
            total += lens[i].length();
            text += " NO" + i + "=" + lens[i].length();
        }
        text = "Total=" + total + " Count=" + lens.length + text;
        return text;
    }

    /**
     * Appends one space to each string in turn, wrapping round, count times. Example: three
     * strings and count 4 give the first two spaces and the others one.
     */
    private void padRuns(String lens[], int count) 
    {
        int cursor = 0;
        while (count > 0) 
        {
            lens[cursor]+=" ";
            count--;
            cursor++;
            if (cursor == lens.length) 
            {
                cursor = 0;
            }
        }
    }

    /**
     * Hands out extra one pixel at a time round-robin. Example: 7 over three slots gives 3,2,2.
     * With no slots the extra is dropped.
     */
    private void distributeExtra(int spaceWidth[], int extra) 
    {
        int cursor = 0;
        while (extra > 0) 
        {
            if (spaceWidth.length > 0) 
            {
                spaceWidth[cursor]++;
                extra--;
                cursor++;
                if (cursor == spaceWidth.length) 
                {
                    cursor = 0;
                }
            }
            else
            {
                extra = 0;
            }
        }
    }

    /**
     * Counts spaces, not counting one trailing space. Example: "a b " gives 1. The last-character
     * check needs a non-empty text.
     */
    private int countSpaces(String text) 
    {
        int count = 0;
        for (int i = 0; i < text.length(); i++) 
        {
            char chr = text.charAt(i);
            if (chr == ' ') 
            {
                count++;
            }
        }
        if (text.charAt(text.length()-1) == ' ') 
        {
            count--;
        }
        return count;
    }
    
    /**
     * Nonzero only for JetRptField templates; other templates add no widening.
     */
    private int fontWidthDelta(Obj chr, TextHolder lastCharHolder) 
    {
        int fontWidthDelta = 0;
        JRObjectTemplate template = templateFor(chr);
        if (template instanceof JetRptField) {
            fontWidthDelta = estimateFontWidth( templateFor(chr) , lastCharHolder.getBounds());
        }
        return fontWidthDelta;
    }

    /**
     * Current x offset of the holder's line from xTable, or 0 when nothing has widened that line
     * yet.
     */
    private int offsetFor(Hashtable xTable, TextHolder lastCharHolder) 
    {
        int lineHT = 0;
        if ((Integer) xTable.get(new Integer(lastCharHolder.getBounds().y)) != null) {
            lineHT = (Integer) xTable.get(new Integer(lastCharHolder.getBounds().y));
        }
        return lineHT;
    }

    /**
     * Width is remeasured from the text; height, baseline, underline and strike positions come
     * from the holder, all converted to units.
     */
    private void applyMetrics(DSField field, Rectangle bounds, int fontWidthDelta, TextHolder holder) 
    {
        field.setWidth(PDFUnit.convertPixelToUnit(measureText(field), resolution));
        field.setHeight(PDFUnit.convertPixelToUnit(bounds.height, resolution));
        field.setBaseline(PDFUnit.convertPixelToUnit(holder.getBaseline(), resolution));
        field.setUnderlineWidth(PDFUnit.convertPixelToUnit(holder.getUnderlineWidth(), resolution));
        field.setStrikeline(PDFUnit.convertPixelToUnit(holder.getSelfStrikeline(), resolution));
        field.setStrikelineWidth(PDFUnit.convertPixelToUnit(holder.getStrikelineWidth(), resolution));
    }

    /**
     * Adds fontWidthDelta to the line's running offset, or starts it when the line has none.
     * Example: 3 already stored plus 2 stores 5.
     */
    private void accumulateOffset(Hashtable xTable, Integer currentLineHT, Integer tempLineHT, int lineHT, int fontWidthDelta) 
    {
        if (tempLineHT != null) {
            xTable.put(currentLineHT, new Integer(fontWidthDelta + lineHT));
        } else {
            xTable.put(currentLineHT, new Integer(fontWidthDelta));
        }
    }

    /**
     * Estimates the extra pixels a run of this width prints beyond what layout showed. It scales
     * the width by the relative gap between the exact line height and the twip-rounded one used on
     * screen. Negative results become 0.
     */
    private int estimateFontWidth(JRObjectTemplate temp, Rectangle bounds) {
        int result = 0;
        int fontSize = ((JetUnitNumber) ((JetRptField) temp).getPropertyByName("FontSize")).getUnit();
        int fontSizeInPixel = Unit.convertUnitToPixel(fontSize, Unit.getResolution());
        
        double trueLineHeightInScreen = (double) fontSize * resolution / 5760;

        int lineHeightUseShow = Holder.twipToScreen(fontSizeInPixel * TWIPS_FACTOR);
        // Example: width 100, exact height 12.5, shown 12: 100 × 0.5 / 12.5 = 4 pixels.
        double _result = (double) bounds.width * (trueLineHeightInScreen - (double) lineHeightUseShow) / trueLineHeightInScreen;
        
        result = (int)Math.round(_result);
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Merges the following character holders that have the same format into the field started at
     * lastCharHolder. It appends their text to the template, widens lastCharHolder, adds their
     * expand width to expandTotal and grows the field's char length. It returns the last merged
     * holder, or null when nothing merged. Merging may cross tab stops but not lines.
     */
    private TextHolder expandRun(JRObjectTemplate temp, DSField jsField, TextHolder endCharHolder, TextHolder lastCharHolder, TabHolder tabHolder) {
        TextHolder nextHolder = null;

        if (!(temp instanceof JetRptTextField)) {
            return null;
        } else {
            nextHolder = (TextHolder) lastCharHolder.getNext();
            JetRptTextField rtfield = (JetRptTextField) temp;
            // The first call stores the template's unmerged text; later calls reset to it, so
            // repeated evaluations do not keep appending runs.
            String base = (String) baseTexts.get(rtfield);
            if (base == null) {
                baseTexts.put(rtfield, rtfield.text.get());
            } else {
                rtfield.text.set(base);
            }
            // Stops at the first holder that is not a CharsHolder or at the end of the line;
            // CharsHolders whose object is neither character nor tab are skipped, not treated as
            // stops.
            while (nextHolder != null && nextHolder instanceof CharsHolder) {
                Obj mychrSec = nextHolder.chr;
                if (isCharOrTab(mychrSec)) {
                    int mychrSecLength = textLength(nextHolder, mychrSec);
                    JRObjectTemplate tempSec = copyTxtPropsToJet(nextHolder, mychrSec);
                    // A run with a different format, or with a non-text template, ends the merge
                    // at the last merged holder.
                    if (!(tempSec instanceof JetRptTextField) || !sameFormat((JetRptField) temp, (JetRptField) tempSec)) {
                        return endCharHolder; //has no same format
                    }
                    appendText(rtfield, tempSec);
                    
                    // Widening the head holder makes later bounds reads, including the end-of-line
                    // right edge, cover the merged text.
                    mergeBounds(lastCharHolder, nextHolder);
                    if (nextHolder instanceof CharsHolder) {
                        expandTotal += ((CharsHolder)nextHolder).getExpandWidth();  
                    }
                    else if (nextHolder instanceof ChrSpaceHolder) 
                    {
                        expandTotal += ((ChrSpaceHolder)nextHolder).getExpandWidth();                                    
                    }                                
                    // Called before endCharHolder is updated, so the first merge sets the length
                    // from the head's size and later ones add to the current length.
                    adjustCharLength(lastCharHolder, jsField, endCharHolder, mychrSecLength);

                    endCharHolder = nextHolder;
                }
                // The local tabHolder moves to the next tab stop so merging can continue there;
                // the caller recovers the matching tab stop with tabHolderOf.
                nextHolder = (TextHolder) nextHolder.getNext();
                if (nextHolder == null) {
                    tabHolder = (TabHolder) tabHolder.getNext();
                    if (tabHolder != null) {
                        nextHolder = (TextHolder) tabHolder.getHead();

                    }
                }
            }
        }
        return endCharHolder;
    }

    /**
     * Finds the tab stop containing holder by scanning from tabHolder to the end of the line,
     * falling back to tabHolder when not found.
     */
    private TabHolder tabHolderOf(TabHolder tabHolder, TextHolder holder) {
        for (TabHolder th = tabHolder; th != null; th = (TabHolder) th.getNext()) {
            for (TextHolder t = (TextHolder) th.getHead(); t != null; t = (TextHolder) t.getNext()) {
                if (t == holder) {
                    return th;
                }
            }
        }
        return tabHolder;
    }

    /**
     * Adds the merged holder's width to the head holder's width and writes the bounds back.
     */
    private void mergeBounds(TextHolder lastCharHolder, TextHolder nextHolder) {
        Rectangle bds = lastCharHolder.getBounds();
        bds.width += nextHolder.getBounds().width;
        lastCharHolder.setBounds(bds);
    }

    /**
     * Appends the next run's base text when one was recorded for it, otherwise its current text,
     * so earlier merges into that run do not get copied twice. A run whose template is the head
     * itself adds nothing.
     */
    private void appendText(JetRptTextField rtfield, JRObjectTemplate tempSec) {
        if (rtfield != tempSec) {
            String secBase = (String) baseTexts.get(tempSec);
            rtfield.text.set(rtfield.text.get() + (secBase != null ? secBase : ((JetRptTextField) tempSec).text.get()));
        }
    }

    /**
     * Example: head of 5 chars plus 3 gives 8, then a further 4 gives 12.
     */
    private void adjustCharLength(TextHolder lastCharHolder, DSField jsField, TextHolder endCharHolder, int mychrSecLength) {
        if (endCharHolder == null) {
            jsField.setCharLength((short) (lastCharHolder.chrSize + mychrSecLength));
        } else {
            jsField.setCharLength((short) (jsField.getCharLength() + mychrSecLength));
        }
    }

    /**
     * Characters count their holder size, tabs their printed text length, anything else 0.
     */
    private int textLength(TextHolder nextHolder, Obj mychrSec) {
        int mychrSecLength = 0;
        if (mychrSec instanceof ChrObj) {
            mychrSecLength = nextHolder.chrSize;
        } else if (Obj.isTab(mychrSec)) {
            mychrSecLength = ((ChrTabHolder) nextHolder).getPrintText().length();
        }
        return mychrSecLength;
    }

    /**
     * True for character objects and tab objects; these are the only ones expandRun merges.
     */
    private boolean isCharOrTab(Obj mychrSec) {
        boolean result = false;
        if (mychrSec instanceof ChrObj || Obj.isTab(mychrSec)) {

            result = true;
        }
        return result;
    }

    /**
     * Finds the template for a merged run, owner first as in templateFor. For a tab it also sets
     * the shared template's text to the printed tab text.
     */
    private JRObjectTemplate copyTxtPropsToJet(TextHolder nextHolder, Obj mychrSec) {
        JRObjectTemplate tempSec = null;
        if (mychrSec instanceof ChrObj) {
            if (mychrSec.getFldOwner() != null) {
                tempSec = (JRObjectTemplate) templates.get(mychrSec.getFldOwner());
            } else {
                tempSec = (JRObjectTemplate) templates.get(mychrSec);
            }
        } else if (Obj.isTab(mychrSec)) {
            tempSec = (JRObjectTemplate) templates.get(mychrSec);
            ((JetRptTextField) tempSec).text.set(((ChrTabHolder) nextHolder).getPrintText());
        }
        return tempSec;
    }

    /**
     * Copies holder start, length and position into the field; x is shifted by the line's
     * accumulated offset lineHT.
     */
    private void applyHolder(TextHolder lastCharHolder, JRObjectTemplate temp, DSField jsField, int lineHT) {

        jsField.setTemplate(temp);
        jsField.setTextobjFieldable(true);
        jsField.setStartChar((short) lastCharHolder.startPos);
        jsField.setCharLength((short) lastCharHolder.chrSize);
        jsField.setX(PDFUnit.convertPixelToUnit(lastCharHolder.getBounds().x + lineHT, resolution));
        jsField.setY(PDFUnit.convertPixelToUnit(lastCharHolder.getBounds().y, resolution));
    }

    /**
     * Characters inside a field destination share the destination's template, so every character
     * of one field resolves to the same template.
     */
    private JRObjectTemplate templateFor(Obj chr) {
        FieldDest owner = chr.getFldOwner();
        JRObjectTemplate temp = null;
        if (owner != null) {
            temp = (JRObjectTemplate) templates.get(owner);
        } else {
            temp = (JRObjectTemplate) templates.get(chr);
        }
        return temp;
    }

    /**
     * Lays out within the content width with unlimited height, so the text is never cut vertically
     * and its full height can be read afterwards.
     */
    private void drawShadow(PageHolder mainHolder, Rectangle bounds, Rectangle contentBound) {
        mainHolder.setBounds(contentBound.x, contentBound.y, contentBound.width, Integer.MAX_VALUE);
        mainHolder.outerBounds = bounds;
        mainHolder.offx = 0;
        mainHolder.offy = 0;
        mainHolder.mtrcTmpl = rtf.chrMtrcTmpl;
        mainHolder.doLayout();
    }

    /**
     * Converts the anchor's unit bounds to pixels in place on the rectangle getUnitBounds
     * returned.
     */
    private Rectangle unitBoundsInPixels(DSContainer anchor) {
        Rectangle bounds = anchor.getUnitBounds();

        bounds.x = PDFUnit.convertUnitToPixel(bounds.x, resolution);
        bounds.y = PDFUnit.convertUnitToPixel(bounds.y, resolution);
        bounds.width = PDFUnit.convertUnitToPixel(bounds.width, resolution);
        bounds.height = PDFUnit.convertUnitToPixel(bounds.height, resolution);
        return bounds;
    }

    /**
     * Insets the content area by borders and shadow. A side value of 5 reserves three border
     * widths and any other nonzero value one. x and y stay 0 for sides without a border. Example:
     * width 200, border 2, left 5, right 1, no shadow: x is 6 and width 200 − 6 − 2 = 192.
     */
    private Rectangle insetBounds(int borderWidth, Rectangle bounds) {
        Rectangle contentBound = new Rectangle();
        contentBound.width = bounds.width;
        contentBound.height = bounds.height;

        int left = textObject.left.intValue();
        int top = textObject.top.intValue();
        int right = textObject.right.intValue();
        int bottom = textObject.bottom.intValue();
        boolean drawShadow = textObject.drawShadow.booleanValue();

        if (left != 0) {
            contentBound.x = (((left == 5) ? 3 : 1) * borderWidth);
        }
        if (top != 0) {
            contentBound.y = (((top == 5) ? 3 : 1) * borderWidth);
        }
        // Width loses the left inset and the shadow; the right border is taken off below.
        contentBound.width -= contentBound.x + (drawShadow ? iShadowWidth : 0);
        if (right != 0) {
            contentBound.width -= ((right == 5) ? 3 : 1) * borderWidth;
        }
        contentBound.height -= contentBound.y + (drawShadow ? iShadowWidth : 0);
        if (bottom != 0) {
            contentBound.height -= ((bottom == 5) ? 3 : 1) * borderWidth;
        }
        return contentBound;
    }

    /**
     * Returns true when both colors are null or equal.
     */
    private boolean sameColor(Color obj1, Color obj2) {
        boolean result = false;
        if (obj1 == null) {
            result = (obj2 == null);
        } else {
            result = (obj2 != null) && (obj1.equals(obj2));
        }
        return result;
    }

    /**
     * Runs merge only when size, face, font and back colors, underline, strikeout, italic and bold
     * all match.
     */
    private boolean sameFormat(JetRptField temp0, JetRptField temp1) {
        if (temp0.fontSize.get() != temp1.fontSize.get()) {
            return false;
        }
        if (!temp0.fontName.get().equals(temp1.fontName.get())) {
            return false;
        }
        if (!sameColor(temp0.fontColor.get(), temp1.fontColor.get())) {
            return false;
        }
        if (!sameColor(temp0.backColor.get(), temp1.backColor.get())) {
            return false;
        }
        if (temp0.underline.get() != temp1.underline.get()) {
            return false;
        }
        if (temp0.strikeout.get() != temp1.strikeout.get()) {
            return false;
        }
        if (temp0.italic.get() != temp1.italic.get()) {
            return false;
        }
        if (temp0.bold.get() != temp1.bold.get()) {
            return false;
        }
        return true;
    }

    /**
     * Puts back every original field whose substitute is still installed in a destination.
     * Destinations holding other fields are left alone, and an empty backMap does nothing.
     */
    private void restoreFields(Hashtable backMap) {
        Vector vFieldDest = rtf.getFldDests();
        if (vFieldDest != null && backMap.size() > 0) {
            for (int i = 0; i < vFieldDest.size(); i++) {
                FieldDest fd = (FieldDest) vFieldDest.elementAt(i);
                Field field = (Field) backMap.get(fd.getField());
                if (field != null) {
                    fd.setField(field, false);
                }
            }
        }
    }

    /**
     * Evaluates every child template for this record and keeps the unsuppressed results. It then
     * installs into each field destination a new field whose result text is that value. Each
     * substitute is recorded with its original in backMap for restoreFields.
     */
    private void buildFieldMap(Hashtable backMap) {
        Vector dsFields = new Vector();
        Vector vFieldDest = rtf.getFldDests();
        Vector fields = textObject.getChildren();
        for (int i = 0; i < fields.size(); i++) {
            Object field = fields.elementAt(i);
            if (field instanceof JRObjectTemplate) {
                try {
                    // Results are parented to the text object being built, so property evaluation
                    // sees that context.
                    JRObjectResult result = JRObjectResultCreater.createJRObjectResult(engine, (JRObjectTemplate)field, record, this.result);
                    if (result != null) {
                        JetBoolean suppressed = (JetBoolean)result.getPropertyByName("Suppressed", record);
                        if (!suppressed.get()) {
                            dsFields.addElement(result);
                        }
                    }
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) JRLog.error(2, "get JRInterruptedException ",e); //NOI18N
                	throw e;
                } catch (Exception e) {
                    if (JRLog.isError(2)) JRLog.error(2, e);
                }
            }
        }
        
        // Destinations are paired by position between fieldDestList and the RTF's list, so both
        // must list the same fields in the same order.
        if (fieldDestList != null) {
            for (int i = 0; i < fieldDestList.size(); i++) {
                FieldDest fd = (FieldDest) vFieldDest.elementAt(i); //field map
                FieldDest fdTmp = (FieldDest) fieldDestList.elementAt(i); //field map
                JetRptField field = (JetRptField) fdTmp.getField();
                // A blank is used when the template produced no unsuppressed result, so suppressed
                // fields lay out as a single space.
                String value = " ";
                for (int j = 0; j < dsFields.size(); j++) {
                    DSField dsField = (DSField) dsFields.elementAt(j);
                    if (dsField.getTemplate() == field) {
                        value = displayText(dsField);
                        break;
                    }
                }
                // The substitute keeps the destination's instruction and result character formats,
                // so the value lays out in the field's formatting.
                NormalField field1 = new NormalField(ChrObj.newChrObj(fdTmp.getInst().getObjValue("chrfmt"), new CharBuf("/*inst")),
                        ChrObj.newChrObj(fdTmp.getRslt().getObjValue("chrfmt"), new CharBuf(value)), rtf);
                backMap.put(field1, field); //backup and restore
                fd.setField(field1, false);
            }
        }

    }

    /**
     * Text used when laying out a field's value: text fields give their text, column and database
     * fields give their formatted value, and null values give the DisplayNull text. An empty
     * result becomes one space before conversion for the text object.
     */
    private final String displayText(DSField field) {
        int fldType = field.getObjectType();

        String dataString = null;
        // Type 257 is a text field per the inline comment; the other type numbers are handled as
        // they stand.
        if (fldType == 257) {//text
            dataString = (String) field.getPropertyByName("Text").getObject();
        } else {
            DbValue value = null;
            if (fldType == 258) {
                String column = (String) field.getPropertyByName("RuntimeColumnName").getObject();
                value = record.getCell(column);
                // For a groupable column the current group must be complete before the value is
                // final, so the record is refreshed and re-read.
                if (value.getColDesc().isGroupable())
                {
                    engine.getCurrentGroup().waitWholeReady();
                    record.refresh(false);  //refresh record
                    value = record.getCell(column);
                }
            } else if (field instanceof DSDBField) {
                value = ((DSDBField) field).getValue();
                if (field instanceof DSSystemField
                        && ((Integer) ((DSSystemField) field).getPropertyByName("FieldType").getObject()).intValue() == 13) {
                    try {
                        int int_result = ((DbInteger)value).intValue();
                        // Small values are left-padded: 7 becomes six spaces then "7", 42 four
                        // spaces then "42", 365 two spaces then "365". Values of 1000 or more fall
                        // through to the normal formatting.
                        if(int_result<10)
                            return "      "+int_result;
                        else if (int_result<100) 
                            return "    "+int_result;
                        else if (int_result<1000) 
                            return "  "+int_result;
                    } catch (JRInterruptedException e) {
                        if (JRLog.isError(2)) JRLog.error(2, "get JRInterruptedException ",e); //NOI18N
                    	throw e;
                    } catch (Exception e) {
                        if (JRLog.isError(2)) JRLog.error(2, e);
                    }
                }
            }

            // Without a usable format, or when ReportFormat has none for the SQL type, the value's
            // own string form is used.
            if (value != null && !value.isNull()) {
                String format = (String) field.getPropertyByName("Format").getObject();

                if (format == null || format.equals("") || format.equalsIgnoreCase("null")) {//default
                    dataString = value.toString();
                } else {
                    DbValueFormat dbFormat = ReportFormat.getOneFormat(value.getSqlType(), format);
                    if (dbFormat != null) {
                        dataString = dbFormat.format(value);
                    } else {
                        dataString = value.toString();
                    }
                }

            } else {

                // "NULL" stays only if reading DisplayNull throws a non-interrupt exception.
                dataString = "NULL";

                try {
                    dataString = field.getPropertyByName("DisplayNull").toString();
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) JRLog.error(2, "get JRInterruptedException ",e); //NOI18N
                	throw e;
                } catch (Exception e) {
                    if (JRLog.isError(2)) JRLog.error(2, e);
                }

                // For type 260 the null text is replaced by "M" characters, as many as the longer
                // of the null text and the format string.
                if (fldType == 260) {
                    String format = (String) field.getPropertyByName("Format").getObject();
                    int maxLength = Math.max(dataString.length(), format == null ? 0 : format.length());
                    dataString = "";
                    for (int i = 0; i < maxLength; i++) {
                        dataString += "M";
                    }
                }

            }

        }
        if (dataString == null || dataString.length() == 0) {
            return " ";
        }
        return DSField.convertTextForTextObject(dataString);
    }

    /**
     * Loads and version-converts the RTF and walks every leaf object of the first paragraph and
     * its followers, registering one template per run. The map returned accumulates across calls
     * until clearMem.
     */
    public HashVector getDynTemplates() {
        synchronized (textObject) {
            // rtf and fieldDestList are set here and are read later by measureHeight, so this call
            // must come first.
            RtfDest rtfVersConverted = textObject.rtfProp.get();
            Holder.versionConvert(rtfVersConverted);
            this.fieldDestList = rtfVersConverted.getFldDests();
            this.rtf = rtfVersConverted;
            DocObj docObj = (DocObj) rtf.getHead();
            SecObj secObj = (SecObj) docObj.getHead();
            ParObj pObj = (ParObj) secObj.getHead();
            Obj obj = (Obj) pObj.getHead();
            // getNextLeaf moves through the whole document from the first leaf, not just the first
            // paragraph.
            while (obj != null) {               //for Normal field
                JetObject temp = null;
                if (obj instanceof ChrObj) {
                    FieldDest owner = obj.getFldOwner();
                    // Every character of a field registers the destination's own field template
                    // under the destination.
                    if (owner != null) {
                        temp = (JetObject) owner.getField();
                        templates.put(owner, temp);
                    } else {
                        // A character run holding a picture becomes a picture template with the
                        // picture's bounds and its image, named from the image hash code.
                        if (((ChrObj) obj).getHead() instanceof PictDest) {
                            temp = new JetRptPicture();
                            Image img = ((PictDest) ((ChrObj) obj).getHead()).getImg();
                            Rectangle rct = ((PictDest) ((ChrObj) obj).getHead()).getBounds();
                            ((JetRptPicture) temp).x.set(rct.x);
                            ((JetRptPicture) temp).y.set(rct.y);
                            ((JetRptPicture) temp).width.set(rct.width);
                            ((JetRptPicture) temp).height.set(rct.height);
                            ((JetRptPicture) temp).pictureName.setImage("img" + img.hashCode(), img);
                            templates.put(obj, temp);
                        } else {
                            temp = new JetRptTextField();
                            String text = obj.getText().toString();
                            // Runs formatted in caps get their text uppercased here, since the
                            // template's text is what gets printed.
                            if (obj.hasValue("chrfmt.caps") && obj.getBooleanValue("chrfmt.caps")) {
                                text = text.toUpperCase();
                            }
                            ((JetRptTextField) temp).text.set(text);
                            JetRptField.copyTxtPropsToJet(obj, temp, rtf);
                            templates.put(obj, temp);
                        }
                    }
                } else {
                    // Every non-character leaf is cast to KwdObj; only keyword 895 gets a
                    // template, with the properties copied from the object.
                    if (((KwdObj) obj).isKwd(895)) {

                        temp = new JetRptTextField();
                        JetRptField.copyTxtPropsToJet(obj, temp, rtf);

                        templates.put(obj, temp);

                    }
                }

                // New templates get this text object as parent, left-bottom alignment and no word
                // wrap, since layout already decided line breaks.
                if (temp != null) { //only process while temp is not null

                    temp.setParent(textObject);
                    if (temp instanceof JetRptField) {
                        ((JetRptField) temp).align.set("LeftBottom");
                        ((JetRptField) temp).wordWrap.set(false);
                    }
                    if (temp instanceof TextobjFieldable) {
                        ((TextobjFieldable) temp).setTextobjFieldable(true);
                    }
                }
                obj = obj.getNextLeaf();
            }
        }
        return templates;
    }

    /**
     * Drops all references; templates becomes null, so getDynTemplates cannot be called on this
     * instance afterwards.
     */
    public void clearMem() {
        this.rtf = null;
        this.fieldDestList = null;
        this.templates.clear();
        this.templates = null;
        this.engine = null;
        this.textObject = null;
        this.record = null;
        this.mgr = null;
        this.result = null;
    }

    /**
     * Stores the document format on the result and appends one format per paragraph of the first
     * section, in order, with default face and size added.
     */
    private void applyFormats(DSTextObj jtextObj, RtfDest rtfDest) {
        JDSTextObj jts = (JDSTextObj) jtextObj;
        DocObj doc = (DocObj) rtfDest.getHead();

        HashVector docFormat = doc.getObjValue("docfmt").getTextObjProps();
        jts.setDocFormat(docFormat);
        SecObj sec = (SecObj) doc.getHead();
        ParObj par = (ParObj) sec.getHead();
        // The list index of each appended format is the paragraph number that layoutHeight stores
        // on fields.
        while (par != null) {
            HashVector parFormat = par.getObjValue("parfmt").getTextObjProps();
            putDefaults(parFormat, par);
            jts.addParaFormat(parFormat);
            par = (ParObj) par.getNext();
        }
    }

    /**
     * Uses the first text of the paragraph for the default font. A missing face becomes 0.
     */
    private void putDefaults(HashVector parFormat, ParObj par) {
        // Requires each paragraph to have at least one text object; the size gets no fallback and
        // is stored as found.
        Obj text = par.getTexts().objAt(0);
        Obj chrTmpl = text.getObjValue(text.getProp("chrfmt"));

        Integer face = (Integer) chrTmpl.getPropValue("f");
        Integer size = (Integer) chrTmpl.getPropValue("fs");

        if (face == null) {
            face = new Integer(0);
        }

        parFormat.put("DefaultParaFontFace", face);
        parFormat.put("DefaultParaFontSize", size);
    }
}
