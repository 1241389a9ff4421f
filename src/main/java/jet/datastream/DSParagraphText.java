/*
 * Holds one run of paragraph text, or a field's value placed in a paragraph, together with its
 * offset and script state. It paints itself with drawString at textX, textY, converted from units
 * to device pixels at the result's resolution. getWords splits the text at spaces and measures
 * where each word starts, unless setWords supplied them. setScript sets the vertical offset from
 * the font size. Only the text, flags, query ID, offsets and precision flag are streamed; the
 * fonts, value and words stay in memory.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A run of text of a paragraph, in one font; the value of a field shown in a
 * paragraph is such a run too (isField).
 */
public class DSParagraphText extends JRVisiableResult {

    /**
     * Null after reading a run written with null text; getAllText then falls back to the field
     * value.
     */
    private String text = "";
    private boolean isField;
    private int queryID = -1;
    private boolean superscript;
    private boolean subscript;
    private int textX;
    private int textY;
    /**
     * Fonts and dbValue are not streamed, so a run read from a stream has them null until set.
     */
    private java.awt.Font font;
    private java.awt.Font fontWhenScript;
    private jet.connect.DbValue dbValue;
    private boolean highPrecision;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setIsField(boolean isField) {
        this.isField = isField;
    }

    public void setQueryID(int queryID) {
        this.queryID = queryID;
    }

    private java.util.Vector words;
    private int[] wordsPosition;

    /**
     * the words of the text (split at spaces) for a paragraph that places
     * every word itself; unless set, measured in the run's font one after
     * another.
     */
    public java.util.Vector getWords() {
        // Measured lazily on first use and then cached; setWords replaces both the words and their
        // positions.
        if (words == null)
            measureWords();
        return words;
    }

    /** the x of each word of getWords from the start of the text, in units */
    public int[] getWordsPosition() {
        if (words == null)
            measureWords();
        return wordsPosition;
    }

    public void setWords(java.util.Vector words, int[] positions) {
        this.words = words;
        this.wordsPosition = positions;
    }

    private void measureWords() {
        // Runs of spaces are skipped; for "  ab cd" the words are "ab" and "cd", starting at
        // characters 2 and 5.
        words = new java.util.Vector();
        java.util.Vector starts = new java.util.Vector();
        String s = text == null ? "" : text;
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) == ' ')
                i++;
            int start = i;
            while (i < s.length() && s.charAt(i) != ' ')
                i++;
            if (i > start) {
                words.addElement(s.substring(start, i));
                starts.addElement(new Integer(start));
            }
        }
        wordsPosition = new int[words.size()];
        // Without a font set, a 10 point plain Dialog font is used for measuring.
        java.awt.Font f = font == null ? new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10) : font;
        // A 1x1 image only supplies a Graphics2D to get font metrics from.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        try {
            java.awt.FontMetrics fm = g.getFontMetrics(f);
            for (int k = 0; k < wordsPosition.length; k++) {
                // the font is sized in points, so its widths are points too
                int w = fm.stringWidth(s.substring(0, ((Integer) starts.elementAt(k)).intValue()));
                wordsPosition[k] = guitools.toolkit.Unit.convertPointToUnit(w);
            }
        } finally {
            g.dispose();
        }
    }

    public int getTextX() {
        return textX;
    }

    public int getTextY() {
        return textY;
    }

    public void setFont(java.awt.Font font) {
        this.font = font;
    }

    public java.awt.Font getFont() {
        return font;
    }

    public void setFontWhenScript(java.awt.Font fontWhenScript) {
        this.fontWhenScript = fontWhenScript;
    }

    public void setDbValue(jet.connect.DbValue dbValue) {
        this.dbValue = dbValue;
    }

    /**
     * a super- or subscript run is drawn in the smaller script font, raised
     * (superscript) or lowered (subscript) by a third of the font size.
     */
    public void setScript(boolean superscript, boolean subscript) {
        this.superscript = superscript;
        this.subscript = subscript;
        // The shift comes from the run's font, or from the script font when no font is set; with
        // neither the offset is 0.
        java.awt.Font f = font == null ? fontWhenScript : font;
        // For a 12 point font the shift is convertPointToUnit(4): up for superscript, down for
        // subscript. Superscript wins when both are set.
        int shift = f == null ? 0 : guitools.toolkit.Unit.convertPointToUnit(f.getSize2D() / 3);
        textY = superscript ? -shift : (subscript ? shift : 0);
    }

    public void isHighPrecision(boolean b) {
        highPrecision = b;
    }

    /**
     * the text of the run with the field value it stands for, if any.
     */
    public String getAllText() {
        // A non-empty text wins; otherwise the field value's string, or "" when there is none.
        if (text != null && text.length() > 0)
            return text;
        return dbValue == null ? "" : dbValue.toString();
    }

    @Override
    public void paint(java.awt.Graphics g) {
        // Script runs draw in the script font when it is set; with no font at all the graphics
        // keeps its current font.
        java.awt.Font f = (superscript || subscript) && fontWhenScript != null ? fontWhenScript : font;
        if (f != null)
            g.setFont(f);
        int res = getResolution();
        java.awt.FontMetrics fm = g.getFontMetrics();
        // Offsets are in units, turned into pixels as units × resolution / UNITS_PER_INCH with
        // integer division; y adds the ascent so that y = 0 is the top of the text.
        g.drawString(getAllText(), textX * res / guitools.toolkit.Unit.UNITS_PER_INCH,
                fm.getAscent() + textY * res / guitools.toolkit.Unit.UNITS_PER_INCH);
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The read order must match writeProperties field for field, with the parent's properties
        // last.
        text = in.readBoolean() ? in.readUTF() : null;
        isField = in.readBoolean();
        queryID = in.readInt();
        superscript = in.readBoolean();
        subscript = in.readBoolean();
        textX = in.readInt();
        textY = in.readInt();
        highPrecision = in.readBoolean();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(text != null);
        if (text != null)
            out.writeUTF(text);
        out.writeBoolean(isField);
        out.writeInt(queryID);
        out.writeBoolean(superscript);
        out.writeBoolean(subscript);
        out.writeInt(textX);
        out.writeInt(textY);
        out.writeBoolean(highPrecision);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Must match the bytes writeProperties writes: 1 + (2 + UTFLength) for the text, 1 for
        // isField, 4 for queryID, 1 and 1 for the script flags, 4 and 4 for the offsets, 1 for
        // highPrecision.
        int len = super.propLength();
        len += 1 + (text == null ? 0 : 2 + UTFLength(text));
        len += 1;
        len += 4;
        len += 1;
        len += 1;
        len += 4;
        len += 4;
        len += 1;
        return len;
    }

    @Override
    public Object clone() {
        // The cached words are not copied, so the clone measures them again when first asked.
        DSParagraphText c = new DSParagraphText();
        super.dup((JRVisiableResult) c);
        c.text = text;
        c.isField = isField;
        c.queryID = queryID;
        c.superscript = superscript;
        c.subscript = subscript;
        c.textX = textX;
        c.textY = textY;
        c.font = font;
        c.fontWhenScript = fontWhenScript;
        c.dbValue = dbValue;
        c.highPrecision = highPrecision;
        return c;
    }
}
