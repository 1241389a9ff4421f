package jet.datastream;

import com.mirevo.util.JRLog;

import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.TimeZone;

import jet.JRStopEngineException;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderRadioButton;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.thinviewer.JReportField;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.VersionControlable;

/**
 * A field of a result page: it shows a text (the "Text" property for a
 * label; its subclasses format a value) that may be broken into lines, or
 * be a piece of a text object.
 */
public class DSField extends JRVisiableResult {

    protected Locale locale;
    protected TimeZone timezone;

    protected transient JFieldValueNLSManager nlsManager;
    protected transient NLSBundleInfo nlsBundle;

    /*
     * encoding conversion of the text at run time (-1: none)
     */
    protected boolean isRuntimeConvert;
    protected int fromEncoding = -1;
    protected int toEncoding = -1;

    protected transient DSSection section;

    /*
     * the render given last by getRender
     */
    protected transient Render render;

    private String stringValue;

    /*
     * line breaking: {start, length} of each line, and the lines this piece shows
     */
    int[][] lineBreakPos;
    // a field that is not split shows its text from the first line (the exporters leave out a
    // field whose start line is -1)
    int startLine = 0;
    int endLine = -1;

    /*
     * piece of a text object: line number, first char and length in the text
     */
    int lineNum;
    short startChar;
    short charLength;
    int textObjParaFmtNO = -1;
    boolean textobjFieldable;
    int baseline;
    int strikeline;
    int strikelineWidth;
    int underlineWidth;

    int stretchHeight = -1;

    /*
     * the render type as last read from the "renderType" property
     */
    protected Integer renderType;

    protected transient java.awt.image.ImageObserver imageObserver;

    protected int formIndex = -1;

    private int version;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        // A null locale falls back to the JVM default on every call, so setting null restores the
        // default. The same holds for the time zone.
        return locale == null ? Locale.getDefault() : locale;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timezone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timezone == null ? TimeZone.getDefault() : timezone;
    }

    @Override
    public void setNLSManager(JFieldValueNLSManager nlsManager) {
        this.nlsManager = nlsManager;
    }

    /**
     * the bundle that maps the field's data text (see getDataMapped)
     */
    public void setNlsBundle(NLSBundleInfo nlsBundle) {
        this.nlsBundle = nlsBundle;
    }

    public void setRuntimeComvert(boolean b) {
        isRuntimeConvert = b;
    }

    public void setFromEncoding(int enc) {
        fromEncoding = enc;
    }

    public void setToEncoding(int enc) {
        toEncoding = enc;
    }

    public void setStringValue(String sv) {
        stringValue = sv;
    }

    /**
     * the text of the field: a text set by setStringValue, or the "Text"
     * property (its chars from startChar for a piece of a text object).
     */
    public String getText() {
        // A set string value wins even when it is empty; only null falls through to the "Text"
        // property.
        if (stringValue != null)
            return stringValue;
        // a field with no text of its own (an empty value) shows none
        Propertiable p = getPropertyByName("Text");
        Object o = p == null ? null : p.getObject();
        String s = o == null ? "" : o.toString();
        // Both ends are clamped to the text length, so a piece past the end gives "" or a shorter
        // text. Example: text "Hello world" with startChar 6 and charLength 10 gives "world".
        if (textobjFieldable)
            s = s.substring(Math.min(startChar, s.length()), Math.min(startChar + charLength, s.length()));
        return s;
    }

    /**
     * the text of the field for the given record (a field of its own text
     * ignores the record).
     */
    public String getText(jet.dataengine.api.dbbuffer.JRecord record) {
        return getText();
    }

    /**
     * the record the text is worked out from; a field of its own text keeps
     * none (the fields that do keep it override this).
     */
    public void setCacheRecord(jet.dataengine.api.dbbuffer.JRecord rec) {
    }

    /**
     * the text the field had before its last change (the current text for
     * a field that keeps no previous value).
     */
    public String getPreviousText() {
        return getText();
    }

    @Override
    public String toString() {
        return getText();
    }

    /**
     * the text with line breaks and tabs replaced by blanks and the pipes
     * doubled, as written in the pipe separated text export.
     */
    public String toStringPipe() {
        String s = toString();
        if (s == null)
            return "";
        // Example: "a|b\nc" becomes "a||b c".
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n' || c == '\t')
                sb.append(' ');
            else if (c == '|')
                sb.append("||");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * text of a field placed in a text object: line ends of all kinds become
     * '\n' and tabs become blanks.
     */
    public static String convertTextForTextObject(String text) {
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A "\r\n" pair and a lone '\r' each become one '\n'. Example: "a\r\nb\rc\td" becomes
            // "a\nb\nc d".
            if (c == '\r') {
                sb.append('\n');
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n')
                    i++;
            } else if (c == '\t') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public int getRenderType() {
        try {
            // Any failure reading the property, or a value that is not an Integer, gives render
            // type 0 (text).
            Object o = getPropertyByName("renderType").getObject();
            if (o instanceof Integer)
                return ((Integer) o).intValue();
        } catch (Exception e) {
            // no render type property: plain text
        }
        return 0;
    }

    /**
     * makes the render of the field's render type: 1 rank, 2 bar code,
     * 3 image, 6 check box, 7 radio button, 8 drop down list, 9 list,
     * 10 image button, any other type text.
     */
    protected Render createRender() {
        Render render;
        // Types 0, 4, 5 and any unknown type all fall to RenderText.
        switch (getRenderType()) {
        case 1:
            render = new RenderRank(this);
            break;
        case 2:
            render = new RenderBarCode(this);
            break;
        case 3:
            render = new RenderImage(this);
            break;
        case 6:
            render = new RenderCheckBox(this);
            break;
        case 7:
            render = new RenderRadioButton(this);
            break;
        case 8:
            render = new RenderDropDownList(this);
            break;
        case 9:
            render = new RenderList(this);
            break;
        case 10:
            render = new RenderImageButton(this);
            break;
        default:
            render = new RenderText(this);
            break;
        }
        return render;
    }

    public Render getRender() {
        // A new render is made on every call and kept in render. getRender(JReportField) leaves
        // the kept render as it is.
        render = createRender();
        return render;
    }

    /**
     * the render of the field for a viewer component.
     */
    public Render getRender(JReportField field) {
        Render r = createRender();
        r.setComponent(field);
        return r;
    }

    @Override
    public void paint(Graphics g) {
        // Paint failures are logged at error level 2 and not rethrown, so one failing field does
        // not stop the page. An interruption is rethrown so a stop request still ends painting.
        try {
            getRender().paint(g);
        } catch (jet.util.JRInterruptedException e) {
            throw e;
        } catch (Exception e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
        }
    }

    public void setLineBreakPos(int[][] pos) {
        lineBreakPos = pos;
    }

    public int[][] getLineBreakPos() {
        return lineBreakPos;
    }

    public void setStartLine(int l) {
        startLine = l;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setEndLine(int l) {
        endLine = l;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setLineNum(int n) {
        lineNum = n;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setStartChar(short c) {
        startChar = c;
    }

    public short getStartChar() {
        return startChar;
    }

    public void setCharLength(short l) {
        charLength = l;
    }

    public short getCharLength() {
        return charLength;
    }

    public void setTextObjParaFmtNO(int no) {
        textObjParaFmtNO = no;
    }

    public int getTextObjParaFmtNO() {
        return textObjParaFmtNO;
    }

    public void setTextobjFieldable(boolean b) {
        textobjFieldable = b;
    }

    public boolean isTextobjFieldable() {
        return textobjFieldable;
    }

    public void setBaseline(int b) {
        baseline = b;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setStrikeline(int s) {
        strikeline = s;
    }

    public int getStrikeline() {
        return strikeline;
    }

    public void setStrikelineWidth(int w) {
        strikelineWidth = w;
    }

    public int getStrikelineWidth() {
        return strikelineWidth;
    }

    public void setUnderlineWidth(int w) {
        underlineWidth = w;
    }

    public int getUnderlineWidth() {
        return underlineWidth;
    }

    public void setImageObserver(java.awt.image.ImageObserver o) {
        imageObserver = o;
    }

    /**
     * the component images of the field are loaded for.
     */
    public java.awt.image.ImageObserver getImageObserver() {
        return imageObserver;
    }

    /**
     * index of the form (parameter form, multi value container) the field
     * belongs to, -1 for none.
     */
    public void setFormIndex(int idx) {
        formIndex = idx;
    }

    public int getFormIndex() {
        return formIndex;
    }

    public void setStretchHeight(int h) {
        stretchHeight = h;
    }

    public int getStretchHeight() {
        return stretchHeight;
    }

    /*
     * bit 0x40 of the flag: the field has line breaks; bit 0x80: the field is a piece of a text object.
     */
    @Override
    protected void beforeWrite() {
        super.beforeWrite();
        // The flag bits are set from the current state just before writing, so readers of the
        // stream know which blocks follow.
        if (lineBreakPos != null)
            flag |= 0x40;
        else
            flag &= ~0x40;
        if (textobjFieldable)
            flag |= 0x80;
        else
            flag &= ~0x80;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        super.readProperties(in, dss);
        // The version is taken only from a versioned input; other inputs leave it as it was.
        if (in instanceof VersionControlable)
            version = ((VersionControlable) in).getVersion();
        // The locale and time zone come from the stream's communicator and replace any set before.
        // This class does not write them.
        if (dss != null && dss.getCommunicator() != null) {
            locale = dss.getCommunicator().getLocale();
            timezone = dss.getCommunicator().getTimeZone();
        }
        // The layout is startLine, endLine, the count n, then n pairs {start, length}. That is 12
        // + 8n bytes, as propLength counts.
        if ((flag & 0x40) != 0) {
            startLine = in.readInt();
            endLine = in.readInt();
            int n = in.readInt();
            lineBreakPos = new int[n][2];
            for (int i = 0; i < n; i++) {
                lineBreakPos[i][0] = in.readInt();
                lineBreakPos[i][1] = in.readInt();
            }
        }
        // The flag bit alone marks a piece, so textobjFieldable is set from it. The block is 28
        // bytes: one int, two shorts and five ints.
        if ((flag & 0x80) != 0) {
            textobjFieldable = true;
            lineNum = in.readInt();
            startChar = in.readShort();
            charLength = in.readShort();
            textObjParaFmtNO = in.readInt();
            baseline = in.readInt();
            strikeline = in.readInt();
            strikelineWidth = in.readInt();
            underlineWidth = in.readInt();
        }
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        // The flag bits decide what is written, so beforeWrite must run first. With bit 0x40 set,
        // lineBreakPos must not be null.
        if ((flag & 0x40) != 0) {
            out.writeInt(startLine);
            out.writeInt(endLine);
            out.writeInt(lineBreakPos.length);
            for (int i = 0; i < lineBreakPos.length; i++) {
                out.writeInt(lineBreakPos[i][0]);
                out.writeInt(lineBreakPos[i][1]);
            }
        }
        if ((flag & 0x80) != 0) {
            out.writeInt(lineNum);
            out.writeShort(startChar);
            out.writeShort(charLength);
            out.writeInt(textObjParaFmtNO);
            out.writeInt(baseline);
            out.writeInt(strikeline);
            out.writeInt(strikelineWidth);
            out.writeInt(underlineWidth);
        }
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // The length follows the fields, not the flag, so it matches what is written only when
        // beforeWrite set the flag from the same state.
        if (lineBreakPos != null)
            len += 12 + 8 * lineBreakPos.length;
        if (textobjFieldable)
            len += 28;
        return len;
    }

    @Override
    public Object clone() {
        // clone goes through dup, which subclasses can call with an instance of their own type.
        return dup(new DSField());
    }

    public DSField dup(DSField f) {
        // The copy shares lineBreakPos with this field. section, render, renderType, imageObserver
        // and version are not copied.
        super.dup((JRVisiableResult) f);
        f.locale = locale;
        f.timezone = timezone;
        f.nlsManager = nlsManager;
        f.nlsBundle = nlsBundle;
        f.isRuntimeConvert = isRuntimeConvert;
        f.fromEncoding = fromEncoding;
        f.toEncoding = toEncoding;
        f.stringValue = stringValue;
        f.lineBreakPos = lineBreakPos;
        f.startLine = startLine;
        f.endLine = endLine;
        f.lineNum = lineNum;
        f.startChar = startChar;
        f.charLength = charLength;
        f.textObjParaFmtNO = textObjParaFmtNO;
        f.textobjFieldable = textobjFieldable;
        f.baseline = baseline;
        f.strikeline = strikeline;
        f.strikelineWidth = strikelineWidth;
        f.underlineWidth = underlineWidth;
        f.stretchHeight = stretchHeight;
        f.formIndex = formIndex;
        return f;
    }

    @Override
    public void dump(PrintStream ps) {
        // The dump prints the class name and the current text.
        ps.println(getClass().getName() + " " + getText());
    }
}
