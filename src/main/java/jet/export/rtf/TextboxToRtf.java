/*
 * Converts one report text box into a standalone RTF file: its paragraphs, text segments, fields
 * and pictures become RTF groups. publish() calls init() to reset the tables and open a temporary
 * file, then writeHeader() to start rtfBody in memory. The body is then streamed to the temporary
 * file while registerFont() and getColorIndex() grow the font and color tables on first use.
 * Because those tables must come before the body in RTF, they are appended to rtfBody only after
 * every paragraph is written. merge() then writes rtfBody followed by the temporary file into the
 * output path. Pictures go through renderPicture, scaleImage and drawImage and are embedded as
 * hex-encoded PNG.
 */
package jet.export.rtf;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageTool;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptTextBox;
import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.util.FontSets;

public class TextboxToRtf
{
    private static final String RTF_EXTENSION = ".rtf";
    private static final String TMP_EXTENSION = ".tmp";

    /**
     * Directory for the intermediate body file; read once when the object is created, so later
     * changes to Env.temporaryPath do not affect this instance.
     */
    private String temporaryPath = Env.temporaryPath;
    /**
     * outputPath always ends in ".rtf" (see the constructor); tempPath is regenerated by
     * createTempFile on every publish.
     */
    private String outputPath, tempPath;
    /**
     * Used both as the temporary file's writer encoding and to encode rtfBody in merge, so the two
     * halves of the output share one encoding; init replaces null with "Cp1252".
     */
    private String charsetName;

    /**
     * Keyed by Color and by font name; values are the Integer indices already written into
     * colorTable and fontTable, so each color or font gets exactly one table entry.
     */
    private Hashtable colorIndexMap, fontIndexMap;

    /**
     * rtfBody holds the header and later the closed tables and settings; fontTable and colorTable
     * stay open until publish closes them with "}" after the body is complete.
     */
    private StringBuffer rtfBody, fontTable, colorTable;
    private PrintWriter tempWriter;

    /**
     * Last TAB_defaultStop read by writeParagraphFormat, so with several paragraphs the final one
     * wins; publish converts it to twips and writes it as \deftab.
     */
    private int defaultTabStop;
    private int nextFontIndex;
    private int nextColorIndex;

    private JetRptTextBox textBox;

    /**
     * Font 0 is fixed as Times New Roman here and in init's fontIndexMap, so writeText can fall
     * back to \f0 for any name not found in the map.
     */
    private static final String FONT_TABLE_START = "{\\fonttbl{\\f0\\froman\\fcharset0\\fprq2 Times New Roman;}";
    /**
     * The empty entry before the first ";" is color 0 (the reader's automatic color), which is why
     * getColorIndex numbers real colors from 1.
     */
    private static final String COLOR_TABLE_START = "{\\colortbl;";

    /**
     * Combined with a suffix from getCodepage, this gives for example "\ansicpg1252" in the
     * header.
     */
    private static final String ANSI_CODEPAGE = "\\ansi";
    private static final String GBK_CODEPAGE = "cpg936";

    /**
     * Passed as the target resolution to Unit.convertUnitToPixel so report lengths come out in
     * twips, RTF's unit of 1/1440 inch.
     */
    private static final int TWIPS_PER_INCH = 1440;

    /**
     * Slots of the seven-element attrs arrays built by writeTextSegment and writeField; those
     * methods use the literal indices, which match these values, and writeText reads slots 0 to 4
     * and 6.
     */
    private static final int ATTR_BOLD = 0;
    private static final int ATTR_ITALIC = 1;
    private static final int ATTR_STRIKEOUT = 2;
    private static final int ATTR_UNDERLINE = 3;
    private static final int ATTR_FONT_SIZE = 4;
    private static final int ATTR_STRIKEOUT_STYLE = 5;
    private static final int ATTR_UNDERLINE_STYLE = 6;
    private static final int ATTR_COUNT = 7;
    /**
     * Values of the SupersubScript property as writeText interprets them: 1 emits \super, 2 emits
     * \sub, anything else neither.
     */
    private static final int SCRIPT_NONE = 0;
    private static final int SCRIPT_SUPER = 1;
    private static final int SCRIPT_SUB = 2;

    /**
     * Emitted by writeText for attribute slots 0 to 2 when the slot holds 1.
     */
    private static final String FONT_STYLE_CODES[] =
        {
            "\\b", "\\i", "\\strike", "\\ul"
        };

    private static final char HEX_DIGITS[] =
        {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
    /**
     * RTF escape that introduces one byte given as two hex digits.
     */
    private static final String HEX_ESCAPE = "\\'";

    private static final java.util.Hashtable FONT_NAME_MAP = new java.util.Hashtable();
    static
    {
        FONT_NAME_MAP.put("Default", "Arial");
        FONT_NAME_MAP.put("Dialog", "Arial");
        FONT_NAME_MAP.put("ArialMT", "Arial");
        FONT_NAME_MAP.put("ArialNarrow", "Arial Narrow");
        FONT_NAME_MAP.put("Helvetica", "Microsoft Sans Serif");
        FONT_NAME_MAP.put("SansSerif", "Microsoft Sans Serif");
        FONT_NAME_MAP.put("Serif", "Times New Roman");
        FONT_NAME_MAP.put("Monospaced", "Courier New");
        FONT_NAME_MAP.put("TimesRoman", "Times New Roman");
        FONT_NAME_MAP.put("DialogInput", "Courier New");
        FONT_NAME_MAP.put("ZapfDingbats", "WingDings");
        FONT_NAME_MAP.put("ComicSansMS", "Comic Sans MS");
    }

    /**
     * Pairs of Java charset name and RTF code page suffix, searched linearly by getCodepage;
     * several Chinese encodings share cpg936 and the traditional ones share cpg950.
     */
    private static String[][] CHARSET_CODEPAGES =
        {
            {
            "Big5", "cpg950"},
            {"Cp037", "cpg37"},
            {"Cp1006", "cpg1006"},
            {"Cp1025", "cpg1025"},
            {"Cp1026", "cpg1026"},
            {"Cp1046", "cpg1046"},
            {"Cp1097", "cpg1097"},
            {"Cp1098", "cpg1098"},
            {"Cp1112", "cpg1112"},
            {"Cp1122", "cpg1122"},
            {"Cp1123", "cpg1123"},
            {"Cp1124", "cpg1124"},
            {"Cp1250", "cpg1250"},
            {"Cp1251", "cpg1251"},
            {"Cp1252", "cpg1252"},
            {"Cp1253", "cpg1253"},
            {"Cp1254", "cpg1254"},
            {"Cp1255", "cpg1255"},
            {"Cp1256", "cpg1256"},
            {"Cp1257", "cpg1257"},
            {"Cp1258", "cpg1258"},
            {"Cp1381", "cpg1381"},
            {"Cp1383", "cpg1383"},
            {"Cp273", "cpg273"},
            {"Cp277", "cpg277"},
            {"Cp278", "cpg278"},
            {"Cp280", "cpg280"},
            {"Cp284", "cpg284"},
            {"Cp285", "cpg285"},
            {"Cp297", "cpg297"},
            {"Cp33722", "cpg33722"},
            {"Cp420", "cpg420"},
            {"Cp424", "cpg424"},
            {"Cp437", "cpg437"},
            {"Cp500", "cpg500"},
            {"Cp737", "cpg737"},
            {"Cp775", "cpg775"},
            {"Cp838", "cpg838"},
            {"Cp850", "cpg850"},
            {"Cp852", "cpg852"},
            {"Cp855", "cpg855"},
            {"Cp857", "cpg857"},
            {"Cp860", "cpg860"},
            {"Cp861", "cpg861"},
            {"Cp862", "cpg862"},
            {"Cp863", "cpg863"},
            {"Cp864", "cpg864"},
            {"Cp865", "cpg865"},
            {"Cp866", "cpg866"},
            {"Cp868", "cpg868"},
            {"Cp869", "cpg869"},
            {"Cp870", "cpg870"},
            {"Cp871", "cpg871"},
            {"Cp874", "cpg874"},
            {"Cp875", "cpg875"},
            {"Cp918", "cpg918"},
            {"Cp921", "cpg921"},
            {"Cp922", "cpg922"},
            {"Cp930", "cpg930"},
            {"Cp933", "cpg933"},
            {"Cp935", "cpg935"},
            {"Cp937", "cpg937"},
            {"Cp939", "cpg939"},
            {"Cp942", "cpg942"},
            {"Cp948", "cpg948"},
            {"Cp949", "cpg949"},
            {"Cp950", "cpg950"},
            {"Cp964", "cpg964"},
            {"Cp970", "cpg970"},
            {"EUC_CN", "cpg936"},
            {"EUC_JP", "cpg932"},
            {"EUC_KR", "cpg933"},
            {"EUC_TW", "cpg950"},
            {"GBK", "cpg936"},
            {"GB2312", "cpg936"},
            {"ISO2022CN", "cpg936"},
            {"ISO2022CN_CNS", "cpg950"},
            {"ISO2022CN_GB", "cpg936"},
            {"ISO2022JP", "cpg932"},
            {"ISO2022KR", "cpg933"},
            {"JIS0201", "cpg932"},
            {"JIS0208", "cpg932"},
            {"JIS0212", "cpg932"},
            {"KOI8_R", "cpg933"},
            {"MS874", "cpg874"},
            {"SJIS", "cpg932"},
        };

    /**
     * Matching ignores case, so "gbk" yields "cpg936"; any name not in the table, including null,
     * falls back to "cpg1252".
     */
    private String getCodepage(String charsetName)
    {
        for (int i = 0; i < CHARSET_CODEPAGES.length; i++)
        {
            if (CHARSET_CODEPAGES[i][0].equalsIgnoreCase(charsetName))
            {
                return CHARSET_CODEPAGES[i][1];
            }
        }
        return "cpg1252";
    }

    /**
     * The extension check is case-sensitive: "report" becomes "report.rtf", while "report.RTF"
     * becomes "report.RTF.rtf".
     */
    public TextboxToRtf(String path, String charsetName, JetRptTextBox textBox)
    {
        this.outputPath = path.endsWith(RTF_EXTENSION) ? path : path + RTF_EXTENSION;
        this.charsetName = charsetName;
        this.textBox = textBox;
    }

    public void publish()
    {
        try
        {
            // init must run first: it creates the maps, buffers and tempWriter that every later
            // write uses.
            init();
            writeHeader();
            // Read before the loop but applied only after it, together with the other document
            // settings.
            int verticalAlign = ((JetEnumeration) textBox.getPropertyByName("VerticalAlignment")).intValue();
            // Collects document-level control words that are placed after the font and color
            // tables in rtfBody, not in the body stream.
            StringBuffer tempBuf = new StringBuffer(64);
            tempBuf.append("{\\stylesheet").append("\\viewkind1\\viewscale100}");

            // Paper 10440 by 15120 twips is 7.25 by 10.5 inches, with 720-twip (half-inch) margins
            // on every side.
            tempBuf.append("\\paperw10440").append("\\paperh15120").append("\\margl720").append("\\margr720").append("\\margt720").append("\\margb720");

            Vector paragraphs = textBox.getChildren();

            // Children that are neither paragraphs nor multi-value containers are skipped without
            // output.
            for (int i = 0; i < paragraphs.size(); i++)
            {
                JetRptObject paragraph = (JetRptObject) paragraphs.get(i);
                if (paragraph instanceof JetRptParagraph)
                {
                    writeParagraph((JetRptParagraph) paragraph);
                }
                else if (paragraph instanceof JetRptMultiValueContainer)
                {
                    writeContainer((JetRptMultiValueContainer) paragraph);
                }
            }

            if (defaultTabStop != 0)
            {
                // Done after the loop because writeParagraphFormat overwrites defaultTabStop for
                // each paragraph; only the final value is converted.
                defaultTabStop = Unit.convertUnitToPixel(defaultTabStop, TWIPS_PER_INCH);
            }
            tempBuf.append("\\deftab").append(defaultTabStop);
            // 0 emits \vertalc and 2 emits \vertalb; 1 adds nothing and leaves the reader's
            // default top alignment.
            switch (verticalAlign)
            {
                case 0:
                    tempBuf.append("\\vertalc");
                    break;
                case 1:
                    break;
                case 2:
                    tempBuf.append("\\vertalb");
                default:
                    break;
            }
            // Closes the outer "{\rtf1" group opened in writeHeader; closing the writer flushes
            // the body to disk before merge reads it.
            tempWriter.write("}");
            tempWriter.close();

            // Order gives header, closed font table, closed color table, then the settings: the
            // tables now hold every font and color the body used.
            rtfBody.append(fontTable.append("}").toString()).append(colorTable.append("}").toString()).append(tempBuf.toString()).append("\n");

            merge(tempPath, outputPath);
        }
        catch (IOException e)
        {
            // The failure is only logged, so a caller of publish gets no exception and may find no
            // output file.
            JRLog.error(2, e);
        }
        finally
        {
            // Runs on success and failure alike; the temporary body file is always deleted once
            // merge has copied it or an error occurred.
            if (tempWriter != null)
            {
                tempWriter.close();
            }
            File tempFile = new File(tempPath);
            if (tempFile.exists())
            {
                tempFile.delete();
            }
        }
    }

    /**
     * 产生容器输出
     */
    private void writeContainer(JetRptMultiValueContainer container) throws IOException
    {
        // Children are written inline with no paragraph format or \par of their own, so they join
        // whatever paragraph is currently open in the output.
        Vector objs = container.getChildren();
        for (int k = 0; k < objs.size(); k++)
        {
            writeObject((JetRptObject) objs.elementAt(k));
        }
    }

    private void writeParagraph(JetRptParagraph paragraph) throws IOException
    {
        // Opens the paragraph with \pard\plain and its own formatting before any of its runs are
        // written.
        writeParagraphFormat(paragraph);
        Vector paragraphElements = paragraph.getAllParagraphElements();
        for (int k = 0; k < paragraphElements.size(); k++)
        {
            writeObject((JetRptObject) paragraphElements.elementAt(k));
        }
        // 段落结束时输出默认大小回车符
        int paragraphFontSize = ((JetUnitNumber) paragraph.getPropertyByName("FontSize")).get();
        // The \par sits in its own group sized by the paragraph's FontSize, so the paragraph
        // mark's height follows the paragraph rather than the last run.
        int halfPoints = toHalfPoints(paragraphFontSize);
        tempWriter.write("{\\fs" + halfPoints + "\\par}\n");
    }

    /**
     * A replace element is unwrapped to its embedded field or picture; other node types, including
     * replace elements holding anything else, produce no output.
     */
    private void writeObject(JetRptObject node) throws IOException
    {
        if (node instanceof JetRptParaReplaceElement)
        {
            JetRptObject replaceObject = ((JetRptParaReplaceElement) node).getObject();
            if (replaceObject instanceof JetRptField)
            {
                writeField((JetRptField) replaceObject);
            }
            else if (replaceObject instanceof JetRptPicture)
            {
                writePicture((JetRptPicture) replaceObject);
            }
        }
        else if (node instanceof JetRptParaTextSegment)
        {
            writeTextSegment((JetRptParaTextSegment) node);
        }
        else if (node instanceof JetRptField)
        {
            writeField((JetRptField) node);
        }
    }

    /**
     * Reads the segment's formatting properties, resolves the face to a real font, and passes
     * everything to writeText as an attrs array and a colors array.
     */
    private void writeTextSegment(JetRptParaTextSegment textSegment)
    {
        int[] attrs = new int[7]; // bold, italic, strikeout, underline, fontsize, strikeout style, underline style
        Color[] colors = new Color[2]; // strikeout color, underline color

        String text = textSegment.getText();
        Color background = ((JetColor) textSegment.getPropertyByName("Background")).get();
        Color foreground = ((JetColor) textSegment.getPropertyByName("Foreground")).get();

        boolean strikeOut = ((JetBoolean) textSegment.getPropertyByName("StrikeOut")).get();
        boolean underline = ((JetBoolean) textSegment.getPropertyByName("Underline")).get();
        String fontFace = ((JetString) textSegment.getPropertyByName("FontFace")).get();
        int fontSize = ((JetNumber) textSegment.getPropertyByName("FontSize")).get();
        boolean bold = ((JetBoolean) textSegment.getPropertyByName("Bold")).get();
        boolean italic = ((JetBoolean) textSegment.getPropertyByName("Italic")).get();

        int style = 0;
        if (bold)
        {
            style |= Font.BOLD;
        }
        if (italic)
        {
            style |= Font.ITALIC;
        }

        // FontSets picks the installed font for the face and requested style; the style it reports
        // back replaces the requested bold and italic flags, so a face without a bold variant is
        // not marked \b.
        int dpi = Unit.convertUnitToPixel(fontSize);
        Font font = FontSets.getFont(fontFace, style, dpi);
        style = FontSets.getTrueFontStyleForUser(fontFace, style);
        String fontName = font.getFamily();
        bold = (style & Font.BOLD) == Font.BOLD;
        italic = (style & Font.ITALIC) == Font.ITALIC;

        // Adds the resolved family to the font table if it is new; writeText later looks up its
        // index by this same name.
        fontName = registerFont(fontName);

        if (strikeOut)
        {
            attrs[2] = 1;
            // The StrikeoutStyle and StrikeoutlineColor values are stored, but writeText reads
            // neither slot 5 nor colors[0].
            attrs[5] = ((JetEnumeration) textSegment.getPropertyByName("StrikeoutStyle")).intValue(); // strikeout style
            colors[0] = ((JetColor) textSegment.getPropertyByName("StrikeoutlineColor")).get(); // strikeout color
        }
        if (underline)
        {
            attrs[3] = 1;
            attrs[6] = ((JetEnumeration) textSegment.getPropertyByName("UnderlineStyle")).intValue(); // underline style
            colors[1] = ((JetColor) textSegment.getPropertyByName("UnderlineColor")).get(); // underline color
        }
        if (bold)
        {
            attrs[0] = 1;
        }
        if (italic)
        {
            attrs[1] = 1;
        }
        // Font size converted from the report's units to RTF half-points for \fs.
        attrs[4] = toHalfPoints(fontSize);

        writeText(text, attrs, ((JetEnumeration) textSegment.getPropertyByName("SupersubScript")).intValue(), fontName, colors, foreground, background);
    }

    /**
     * Emits one self-contained group: size, script, underline style and color, text color, font,
     * bold, italic, strike, background shading, then the text. Because the group closes at the
     * end, none of these settings leak into the next run.
     */
    private void writeText(String text, int[] attrs, int supsubScript, String fontName, Color[] colors, Color foreground, Color background)
    {
        StringBuffer tempBuf = new StringBuffer(256);
        tempBuf.append("{\\fs").append(attrs[4]);
        switch (supsubScript)
        {
            case 1:
                tempBuf.append("\\super");
                break;
            case 2:
                tempBuf.append("\\sub");
                break;
            default:
                break;
        }
        if (attrs[3] == 1)
        {
            appendUnderlineStyle(tempBuf, attrs[6]);
        }
        // getColorIndex may add a new color to colorTable here; that is harmless because the table
        // is written into rtfBody only after the whole body is done.
        if (colors[1] != null)
        {
            tempBuf.append("\\ulc").append(getColorIndex(colors[1]));
        }
        if (foreground != null)
        {
            tempBuf.append("\\cf").append(getColorIndex(foreground));
        }
        if (fontName != null)
        {
            Integer fontIndex = (Integer) fontIndexMap.get(fontName);
            // A name missing from fontIndexMap falls back to font 0, Times New Roman.
            tempBuf.append("\\f").append(fontIndex == null ? 0 : fontIndex.intValue());

        }
        tempBuf.append(attrs[0] == 1 ? FONT_STYLE_CODES[0] : "");
        tempBuf.append(attrs[1] == 1 ? FONT_STYLE_CODES[1] : "");
        tempBuf.append(attrs[2] == 1 ? FONT_STYLE_CODES[2] : "");
        if (background != null)
        {
            // \chshdng0 with \chcbpat gives the run a background of the given color index at zero
            // shading percentage.
            tempBuf.append("\\chshdng0").append("\\chcbpat").append(getColorIndex(background));
        }
        StringBuffer strBuf = new StringBuffer(256);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            strBuf.append("\\uc2\\u").append((int) c)
                .append(HEX_ESCAPE).append(HEX_DIGITS[c >> 12 & 0xF])
                .append(HEX_DIGITS[c >> 8 & 0xF])
                .append(HEX_ESCAPE).append(HEX_DIGITS[c >> 4 & 0xF])
                .append(HEX_DIGITS[c & 0xF]);
        }
        // The space ends the last control word so the first escape is not read as part of it.
        tempBuf.append(' ').append(strBuf.toString());
        tempBuf.append("}").append("\n");
        tempWriter.write(tempBuf.toString());
    }

    private void appendUnderlineStyle(StringBuffer tempBuf, int style)
    {
        switch (style)
        {
            case 0:
            case 1:
            case 2:
                tempBuf.append("\\ul");
                break;
            case 3:
                tempBuf.append("\\uldb");
                break;
            case 4:
                tempBuf.append("\\ulth");
                break;
            case 5:
                tempBuf.append("\\uld");
                break;
            case 6:
                tempBuf.append("\\ulthd");
                break;
            case 7:
                tempBuf.append("\\uldash");
                break;
            case 8:
                tempBuf.append("\\ulthdash");
                break;
            case 9:
                tempBuf.append("\\ulldash");
                break;
            case 10:
                tempBuf.append("\\ulthldash");
                break;
            case 11:
                tempBuf.append("\\uldashd");
                break;
            case 12:
                tempBuf.append("\\ulthdashd");
                break;
            case 13:
                tempBuf.append("\\uldashdd");
                break;
            case 14:
                tempBuf.append("\\ulthdashdd");
                break;
            case 15:
                tempBuf.append("\\ulwave");
                break;
            case 16:
                tempBuf.append("\\ulhwave");
                break;
            case 17:
                tempBuf.append("\\ululdbwave");
                break;
        }
    }

    private void writePicture(JetRptPicture picture) throws IOException
    {
        // Width and Height here are report-unit sizes of the picture box; renderPicture reads them
        // again itself to scale the image.
        int width = ((JetUnitNumber) picture.getPropertyByName("Width")).getInt();
        int height = ((JetUnitNumber) picture.getPropertyByName("Height")).getInt();
        writeImage(renderPicture(true, picture), width, height);
    }

    private void writeImage(Image image, int width, int height) throws IOException
    {
        if (image != null)
        {
            // The twip sizes only decide whether to wait for the image; the embedded size comes
            // from the image's own pixel dimensions.
            int widthTwips = Unit.convertUnitToPixel(width, TWIPS_PER_INCH);
            int heightTwips = Unit.convertUnitToPixel(height, TWIPS_PER_INCH);
            waitForImage(image);
            // When the box has a size but the image still reports 0 by 0 after the first wait, it
            // is waited on up to 200 more times until either dimension becomes non-zero.
            if (widthTwips != 0 && heightTwips != 0 && image.getWidth(null) == 0 && image.getHeight(null) == 0)
            {
                int i = 0;
                while (i < 200)
                {
                    if (image.getWidth(null) != 0 || image.getHeight(null) != 0)
                    {
                        break;
                    }
                    waitForImage(image);
                    i++;
                }
            }
            StringBuffer tempBuf = new StringBuffer();
            // The picture is wrapped in \*\shppict with shape properties, written as a PNG blip at
            // 100% scale with no cropping; \picw and \pich take the image's pixel size plus fixed
            // offsets.
            tempBuf.append("{{\\*\\shppict{\\pict{\\*\\picprop")
                .append("{\\sp{\\sn shapeType}{\\sv 75}}")
                .append("{\\sp{\\sn pibFlags}{\\sv 2}}")
                .append("{\\sp{\\sn fLine}{\\sv 0}}")
                .append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}")
                .append("{\\sp{\\sn dxWrapDistLeft}{\\sv 0}}")
                .append("{\\sp{\\sn dxWrapDistRight}{\\sv 0}}")
                .append("\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0")
                .append("\\picw").append(image.getWidth(null) + 216)
                .append("\\pich").append(image.getHeight(null) + 48)
                .append("\\pngblip ");
            ImageEncoder encoder = new ImageEncoder();
            // The PNG bytes from ImageEncoder go in as a continuous lowercase hex string right
            // after \pngblip.
            tempBuf.append(toHex(encoder.renderImageToPNG(image)));
            tempBuf.append("}}}").append("\n");
            tempWriter.write(tempBuf.toString());
        }
    }

    /**
     * Each byte becomes two hex digits; masking after the shift handles negative bytes, e.g. byte
     * -1 gives 15 and 15, written as "ff". A null array yields an empty string.
     */
    private String toHex(byte[] bytes)
    {
        StringBuffer strBuf = new StringBuffer();
        if (bytes != null)
        {
            for (int i = 0; i < bytes.length; i++)
            {
                strBuf.append(HEX_DIGITS[bytes[i] >> 4 & 0xF]).append(HEX_DIGITS[bytes[i] & 0xF]);
            }
        }
        return strBuf.toString();
    }

    /**
     * A MediaTracker on a throwaway Container blocks until the image finishes loading or fails; an
     * interruption is logged and swallowed, so the method then returns with the image possibly
     * incomplete.
     */
    private void waitForImage(Image image)
    {
        MediaTracker mediaTracker = new MediaTracker(new Container());
        if (image != null)
        {
            mediaTracker.addImage(image, 0);
            try
            {
                mediaTracker.waitForID(0);
            }
            catch (InterruptedException e)
            {
                JRLog.error(2, e);
            }
        }
    }

    /**
     * Formats a field the same way as a text segment, except that strikeout and underline use
     * fixed styles in black and no superscript or subscript is applied.
     */
    private void writeField(JetRptField field)
    {
        int[] attrs = new int[7];
        Color[] colors = new Color[2];

        String text;
        // Text fields supply their literal text; every other field supplies its formatted value.
        if (field instanceof JetRptTextField)
        {
            text = ((JetRptTextField) field).text.get();
        }
        else
        {
            text = field.format.get();
        }

        // Empty or null text writes nothing at all, so no empty group or font entry is produced;
        // the font is not registered in that case either.
        if (text == null || text.length() == 0)
        {
            return;
        }

        Color background = ((JetColor) field.getPropertyByName("Background")).get();
        Color foreground = ((JetColor) field.getPropertyByName("Foreground")).get();

        boolean strikeOut = ((JetBoolean) field.getPropertyByName("StrikeOut")).get();
        boolean underline = ((JetBoolean) field.getPropertyByName("Underline")).get();
        String fontFace = ((JetString) field.getPropertyByName("FontFace")).get();
        int fontSize = ((JetNumber) field.getPropertyByName("FontSize")).get();
        boolean bold = ((JetBoolean) field.getPropertyByName("Bold")).get();
        boolean italic = ((JetBoolean) field.getPropertyByName("Italic")).get();

        int style = 0;
        if (bold)
        {
            style |= Font.BOLD;
        }
        if (italic)
        {
            style |= Font.ITALIC;
        }

        int dpi = Unit.convertUnitToPixel(fontSize);
        Font font = FontSets.getFont(fontFace, style, dpi);
        style = FontSets.getTrueFontStyleForUser(fontFace, style);
        String fontName = font.getFamily();
        bold = (style & Font.BOLD) == Font.BOLD;
        italic = (style & Font.ITALIC) == Font.ITALIC;

        fontName = registerFont(fontName);

        if (strikeOut)
        {
            attrs[2] = 1;
            attrs[5] = 1; // strikeout style
            colors[0] = Color.BLACK; // strikeout color
        }
        if (underline)
        {
            attrs[3] = 1;
            attrs[6] = 0; // underline style
            colors[1] = Color.BLACK; // underline color
        }
        if (bold)
        {
            attrs[0] = 1;
        }
        if (italic)
        {
            attrs[1] = 1;
        }
        attrs[4] = toHalfPoints(fontSize);

        writeText(text, attrs, SCRIPT_NONE, fontName, colors, foreground, background);
    }

    /**
     * Writes the control words that open a paragraph; it also stores TAB_defaultStop into the
     * shared defaultTabStop as a side effect.
     */
    private void writeParagraphFormat(JetRptParagraph paragraph)
    {
        // indentation, alignment, space, linespace, linespace type
        StringBuffer tempBuf = new StringBuffer(128);

        int indentation_line = ((JetUnitNumber) paragraph.getPropertyByName("Indentation_line")).get();
        int indentation_left = ((JetUnitNumber) paragraph.getPropertyByName("Indentation_Left")).get();
        int indentation_right = ((JetUnitNumber) paragraph.getPropertyByName("Indentation_Right")).get();
        // Spacing_line is scaled by 15 and written as \sl; with \slmult1 (Spacing_type true) RTF
        // reads it as a multiple of single spacing, where 240 means single, and with \slmult0 as
        // an absolute height in twips.
        int lineSpacing = ((JetUnitNumber) paragraph.getPropertyByName("Spacing_line")).get() * 15;
        int lineSpaceType = ((JetBoolean) paragraph.getPropertyByName("Spacing_type")).get() ? 1 : 0;
        int horizontal_align = ((JetEnumeration) paragraph.getPropertyByName("HorizontalAlignment")).intValue();
        int spacing_Before = ((JetUnitNumber) paragraph.getPropertyByName("Spacing_Before")).get();
        int spacing_After = ((JetUnitNumber) paragraph.getPropertyByName("Spacing_After")).get();
        int indentation_hang = ((JetUnitNumber) paragraph.getPropertyByName("Indentation_hang")).get();
        defaultTabStop = ((JetUnitNumber) paragraph.getPropertyByName("TAB_defaultStop")).get();

        // Indents and paragraph spacing are converted to twips; lineSpacing is not converted by
        // Unit, only scaled by 15 above.
        indentation_line = Unit.convertUnitToPixel(indentation_line, TWIPS_PER_INCH);
        indentation_hang = Unit.convertUnitToPixel(indentation_hang, TWIPS_PER_INCH);

        indentation_left = Unit.convertUnitToPixel(indentation_left, TWIPS_PER_INCH);
        indentation_right = Unit.convertUnitToPixel(indentation_right, TWIPS_PER_INCH);

        spacing_Before = Unit.convertUnitToPixel(spacing_Before, TWIPS_PER_INCH);
        spacing_After = Unit.convertUnitToPixel(spacing_After, TWIPS_PER_INCH);

        // \pard\plain resets paragraph and character formatting, so nothing carries over from the
        // previous paragraph.
        tempBuf.append("\\pard\\plain");
        // 0 to 3 give left, right, center and justified; other values add no alignment word and
        // leave the reader's default.
        switch (horizontal_align)
        {
            case 0:
                tempBuf.append("\\ql");
                break;
            case 1:
                tempBuf.append("\\qr");
                break;
            case 2:
                tempBuf.append("\\qc");
                break;
            case 3:
                tempBuf.append("\\qj");
            default:
                break;
        }
        // A hanging indent takes precedence: for example a hang of 360 twips yields \fi-360, while
        // with no hang a first-line indent of 720 yields \fi720. A negative first-line indent with
        // no hang also goes through the else branch and yields \fi0.
        if (indentation_line >= 0 && indentation_hang == 0)
        {
            tempBuf.append("\\fi").append(indentation_line);
        }
        else
        {
            tempBuf.append("\\fi").append(-indentation_hang);
        }

        tempBuf.append("\\li").append(indentation_left).append("\\ri").append(indentation_right);
        // Space before is written only when positive, while space after is always written, even as
        // \sa0.
        if (spacing_Before > 0)
        {
            tempBuf.append("\\sb").append(spacing_Before);
        }
        tempBuf.append("\\sa").append(spacing_After).append("\\widctlpar");
        tempBuf.append("\\sl").append(lineSpacing).append("\\slmult").append(lineSpaceType);

        tempBuf.append("\\nowidctlpar\\aspalpha\\aspnum").
            append("\\faauto\\adjustright").
            append("\\cgrig\\langnp1033\\langfeng2052 ");

        tempWriter.write(tempBuf.toString());
    }

    /**
     * RTF文件头
     */
    private void writeHeader()
    {
        // The suffix from getCodepage gives "\ansicpg…", so the header reads
        // "{\rtf1\ansi\ansicpgNNN".
        String codepage = ANSI_CODEPAGE + getCodepage(charsetName);

        rtfBody.append("{\\rtf1").append(ANSI_CODEPAGE);
        rtfBody.append(codepage);
        if (codepage.endsWith(GBK_CODEPAGE))
        {
            rtfBody.append("\\uc2 ");
        }
        else
        {
            rtfBody.append("\\uc1 ");
        }
        rtfBody.append("\\deff0\\deflang1033\\deflangfe1033\\jexpand");
    }

    /**
     * 初始化
     */
    private void init() throws IOException
    {
        // Everything is rebuilt here, so each publish starts with fresh tables and indices rather
        // than reusing the previous run's state.
        colorIndexMap = new Hashtable();
        fontIndexMap = new Hashtable();
        // Mirrors font 0 in FONT_TABLE_START so new fonts are numbered from nextFontIndex = 1.
        fontIndexMap.put("Times New Roman", new Integer(0));
        rtfBody = new StringBuffer();
        fontTable = new StringBuffer(FONT_TABLE_START);
        colorTable = new StringBuffer(COLOR_TABLE_START);
        defaultTabStop = 0;
        nextFontIndex = 1;
        nextColorIndex = 1;
        // A null charset becomes Cp1252 before createTempFile, which needs a non-null encoding for
        // the writer.
        charsetName = (charsetName != null ? charsetName : "Cp1252");
        createTempFile();
    }

    private void createTempFile() throws IOException
    {
        File tempFile;
        do
        {
            // The name joins the instance hash code with the current milliseconds; the loop
            // retries until it finds a name no existing file uses.
            tempPath = temporaryPath + java.io.File.separatorChar + hashCode() + System.currentTimeMillis() + TMP_EXTENSION;
            tempFile = new File(tempPath);
        }
        while (tempFile.exists());

        // Body text is encoded with charsetName so that merge can append it byte for byte after
        // the header written in the same charset.
        tempWriter = new PrintWriter(
            new OutputStreamWriter(
            new java.io.FileOutputStream(tempFile),
            charsetName));
    }

    /**
     * Null yields -1, so callers check for null before emitting a color word. A new color is
     * appended to colorTable and gets the next index, e.g. the first two distinct colors get 1 and
     * 2; repeats return their stored index. Only red, green and blue are written, while the map
     * key compares the full Color including alpha.
     */
    int getColorIndex(Color color)
    {
        if (color == null)
        {
            return -1;
        }
        if (colorIndexMap.get(color) == null)
        {
            colorIndexMap.put(color, new Integer(nextColorIndex));
            colorTable.append("\\red").append(color.getRed())
                .append("\\green").append(color.getGreen())
                .append("\\blue").append(color.getBlue())
                .append(";");
            nextColorIndex++;
            return nextColorIndex - 1;
        }
        return ((Integer) colorIndexMap.get(color)).intValue();
    }

    /**
     * Each new name is appended to fontTable with the next index; the name returned is the one
     * passed in, which writeText uses as its fontIndexMap key.
     */
    String registerFont(String font)
    {
        String fontFamily = (String) FONT_NAME_MAP.get(font);
        String fontFull = font;
        if (fontIndexMap.get(fontFull) == null)
        {
            fontIndexMap.put(fontFull, new Integer(nextFontIndex));
            fontTable.append("{\\f").append(nextFontIndex++).append("\\froman").append("\\charset0").append("\\fprq1 ").append(fontFull).append(";}");
        }
        return fontFull;
    }

    /**
     * 将字号转换为 RTF 半磅值
     */
    private int toHalfPoints(int pixel)
    {
        // Converts from the resolution Unit.getResolution() reports to 72 per inch (points) and
        // doubles the result, since \fs counts half-points: 10 points becomes \fs20.
        return Unit.convertTwoRes(pixel, Unit.getResolution(), 72) * 2;
    }

    /**
     * The destination is deleted first so that opening it in "rw" mode does not leave trailing
     * bytes from a longer older file. The header comes from memory and the body is copied from the
     * temporary file in 4096-byte chunks until read returns -1.
     */
    private void merge(String srcFile, String destFile) throws IOException
    {
        File f = new File(srcFile);
        RandomAccessFile from = null;
        RandomAccessFile to = null;
        try
        {
            from = new RandomAccessFile(f, "r");
            f = new File(destFile);
            if (f.exists())
            {
                f.delete();
            }
            to = new RandomAccessFile(destFile, "rw");
            to.write(rtfBody.toString().getBytes(charsetName));
            byte[] temp = new byte[4096];
            int numberOfRead = 0;

            while (true)
            {
                numberOfRead = from.read(temp);

                if (numberOfRead != -1)
                {
                    to.write(temp, 0, numberOfRead);
                }
                else
                {
                    break;
                }
            }
        }
        catch (IOException e)
        {
            // Rethrown unchanged so that publish logs it; the finally block still closes both
            // files.
            throw e;
        }
        finally
        {
            if (from != null)
            {
                from.close();
            }
            if (to != null)
            {
                to.close();
            }
        }
    }

    /**
     * Returns null for non-picture objects and for images with no size. The scaled size comes from
     * the scaling mode and maximum ratio, is placed inside the box according to its alignment, and
     * is passed to scaleImage; clipRect stays null on this path.
     */
    private Image renderPicture(boolean transparent, JRObjectTemplate object)
    {
        if (object instanceof JetRptPicture)
        {
            Rectangle clipRect = null;
            JetRptPicture picObj = (JetRptPicture) object;

            Image image = picObj.getImage();
            if (image == null || image.getWidth(null) <= 0
                || image.getHeight(null) <= 0)
            {
                return null;
            }

            int width = ((JetUnitNumber)
                picObj.getPropertyByName("Width")).getInt();
            int height = ((JetUnitNumber)
                picObj.getPropertyByName("Height")).getInt();
            int scalingMode = ((JetEnumeration)
                picObj.getPropertyByName("ScalingMode")).intValue();
            float maxScalingRatio = ((JetNumber)
                picObj.getPropertyByName("MaxScalingRatio")).floatValue();
            double rotation = ((JetNumber)
                picObj.getPropertyByName("Rotation")).doubleValue();
            int anchor = ((JetEnumeration)
                picObj.getPropertyByName("VerticalAlignment")).intValue();
            int align = ((JetEnumeration)
                picObj.getPropertyByName("HorizontalAlignment")).intValue();
            int alignment = ImageTool.transAlignment(anchor, align);
            Dimension rectSize = new Dimension(width, height);
            Dimension imageSize = ImageTool.getScalingSize(width, height,
                image.getWidth(null), image.getHeight(null), scalingMode, maxScalingRatio);

            Point pos = ImageTool.getAlignPosition(rectSize, imageSize, alignment);
            Rectangle destRect = new Rectangle(pos.x, pos.y, imageSize.width, imageSize.height);
            Image result = scaleImage(image, destRect, clipRect,
                imageSize, rotation, transparent);

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * destRect and scaledImageSize arrive in report units and are converted to pixels;
     * scaledImageSize is changed in place. The image is first redrawn at render size, then
     * returned directly if it is unrotated and fits, otherwise drawn onto a new canvas of the
     * scaled size, either unrotated or rotated about its center.
     */
    private Image scaleImage(Image image, Rectangle destRect, Rectangle clipRect,
        Dimension scaledImageSize, double rotation, boolean transparent)
    {
        if (image == null)
        {
            return null;
        }

        ImageTool imageTool = new ImageTool();
        int resolution = Unit.getResolution();
        float ratio = ImageTool.getResolutionRatio(resolution);
        ExportUtil.waitImage(image);

        int x = Unit.convertUnitToPixel(destRect.x, resolution);
        int y = Unit.convertUnitToPixel(destRect.y, resolution);
        int width = Unit.convertUnitToPixel(destRect.width, resolution);
        int height = Unit.convertUnitToPixel(destRect.height, resolution);
        Dimension renderSize = new Dimension(width, height);
        scaledImageSize.width = Unit.convertUnitToPixel(scaledImageSize.width, resolution);
        scaledImageSize.height = Unit.convertUnitToPixel(scaledImageSize.height, resolution);

        Image newImage = drawImage(image, renderSize, ratio, rotation, transparent, null);
        ExportUtil.waitImage(newImage);

        if (newImage == null)
        {
            return null;
        }

        boolean scale = newImage.getWidth(null) > scaledImageSize.width
            || newImage.getHeight(null) > scaledImageSize.height;

        if (rotation == 0 && !scale)
        {
            return newImage;
        }

        BufferedImage renderImage = ImageTool.creatBufferedImage(transparent, scaledImageSize.width, scaledImageSize.height);
        if (renderImage == null)
        {
            return null;
        }
        ExportUtil.waitImage(newImage);
        ExportUtil.waitImage(renderImage);
        Graphics2D g = renderImage.createGraphics();

        // drawImage returns its input unchanged when no resizing is needed; a copy from the same
        // source is drawn instead so that the flush at the end does not discard the picture
        // object's own image.
        if (newImage.equals(image))
        {
            // clone a new image to draw when render directly
            Toolkit tk = Toolkit.getDefaultToolkit();
            newImage = tk.createImage(newImage.getSource());
        }

        // An opaque canvas is filled white first so areas the image does not cover are not left
        // black.
        if (!transparent)
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, scaledImageSize.width, scaledImageSize.height);
        }
        // The rotation center is the middle of the destination rectangle in pixels; the drawing
        // start stays at its top-left corner.
        Point origin = new Point(x + (width / 2), y + (height / 2));
        Point zoomedRotatedImageStartMatrix = new Point(x, y);

        if (rotation == 0)
        {
            drawUnrotated(g, newImage, clipRect, zoomedRotatedImageStartMatrix, null);
        }
        else
        {
            drawRotated(g, newImage, clipRect, rotation, origin,
                zoomedRotatedImageStartMatrix, null);
        }

        newImage.flush();
        return renderImage;
    }

    /**
     * Returns null for a non-positive size, and returns the input itself when the size already
     * matches and there is no rotation. Otherwise a toolkit copy of the image is stretched to the
     * size with nearest-neighbour sampling; rotation is only applied later, by scaleImage.
     */
    private Image drawImage(Image image, Dimension size, float resolutionRatio,
        double rotation, boolean transparent, ImageObserver observer)
    {
        if (size.width <= 0 || size.height <= 0)
        {
            return null;
        }
        if (size.width == image.getWidth(null)
            && size.height == image.getHeight(null) && rotation == 0)
        {

            return image;
        }

        Image newImage = null;
        Image oldImage = image;

        Toolkit tk = Toolkit.getDefaultToolkit();
        newImage = tk.createImage(oldImage.getSource());
        ExportUtil.waitImage(newImage);
        BufferedImage bufferedImage = createBufferedImage(transparent, size.width, size.height);
        ExportUtil.waitImage(newImage);
        ExportUtil.waitImage(bufferedImage);

        if (bufferedImage == null)
        {
            return null;
        }

        Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
        if (!transparent)
        {
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, size.width, size.height);
        }

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2d.drawImage(newImage, 0, 0, size.width, size.height, observer);

        g2d.dispose();
        newImage.flush();

        return bufferedImage;
    }

    /**
     * Prefers an image compatible with the default screen. Where no screen device exists,
     * getDefaultScreenDevice throws HeadlessException and a plain RGB or ARGB BufferedImage is
     * made instead; non-positive sizes give null.
     */
    private BufferedImage createBufferedImage(boolean transparent, int width, int height)
    {
        if (width <= 0 || height <= 0)
        {
            return null;
        }
        BufferedImage bufferedImage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try
        {
            int alpha = Transparency.OPAQUE;
            if (transparent)
            {
                alpha = Transparency.TRANSLUCENT;
            }
            bufferedImage = ge.getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, alpha);
        }
        catch (HeadlessException e)
        {
            // no screen device; a plain BufferedImage is created below
        }

        if (bufferedImage == null)
        {
            int type = BufferedImage.TYPE_INT_RGB;
            if (transparent)
            {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bufferedImage = new BufferedImage(width, height, type);
        }
        return bufferedImage;
    }

    /**
     * The optional clip is intersected with the current clip; the image is drawn at its natural
     * size with its top-left corner at the given point.
     */
    private void drawUnrotated(Graphics2D g2d, Image image, Rectangle clipRect,
        Point zoomedRotatedImageStartMatrix, ImageObserver observer)
    {
        if (clipRect != null)
        {
            g2d.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        }
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2d.drawImage(image, zoomedRotatedImageStartMatrix.x, zoomedRotatedImageStartMatrix.y, observer);
        ExportUtil.waitImage(image);
    }

    /**
     * The angle is in degrees. Translating to the origin, rotating and translating back turns the
     * drawing about that point, clockwise for positive angles in Java 2D's y-down space. The clip
     * is set before the rotation, so it is not rotated with the image.
     */
    private void drawRotated(Graphics2D g2d, Image image, Rectangle clipRect,
        double rotateAngle,
        Point origin,
        Point zoomedRotatedImageStartMatrix,
        ImageObserver observer)
    {

        if (clipRect != null)
        {
            g2d.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        }
        double radian = Math.toRadians(rotateAngle);
        g2d.translate(origin.x, origin.y);
        g2d.rotate(radian);
        g2d.translate(-origin.x, -origin.y);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2d.drawImage(image, zoomedRotatedImageStartMatrix.x, zoomedRotatedImageStartMatrix.y, observer);
        ExportUtil.waitImage(image);
    }
}
