/*
 * Builds the runtime result for a hyperlink object from its template and the current record, then
 * may resize it. The engine-aware createJRObjectResult stores the template, the record and the
 * precision flag in fields and creates the result. It then runs autoFit and then wordWrap, and
 * both helpers read those fields, so the fields must be set first. autoFit sizes the result to the
 * single-line text width, capped by the space left in the container. wordWrap grows the height to
 * fit the wrapped text. The overload without engine info returns null.
 */
package jet.udos;

import com.mirevo.awt.JFont;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jet.connect.Record;
import jet.controls.JetContainable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.report.JRObjectTemplate;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.rptengine.EngineInfo;
import jet.rptengine.JReportEngine;
import jet.udo.JRObjectResultCreatorExt;
import jet.util.FontSets;
import jet.util.TextBreaker;

public class JHyperLinkCrtr implements JRObjectResultCreatorExt {
    private Record m_record;
    private JRObjectTemplate m_template;
    private JRVisiableResult m_result;
    /**
     * Read from the engine's communicator and passed to TextBreaker when measuring the single-line
     * text width.
     */
    private boolean m_highPrecision;

    @Override
    public JRObjectResult createJRObjectResult(JRObjectTemplate template,
            Record rs, EngineInfo engineInfo) {
        m_template = template;
        m_record = rs;
        // The cast needs engineInfo to be a JReportEngine; any other EngineInfo throws
        // ClassCastException.
        m_highPrecision = ((JReportEngine) engineInfo).getCommunicator()
                .isHighPrecision();
        m_result = new JHyperLinkRslt();
        m_result.setTemplate(template);
        // The order matters: wordWrap reads the size autoFit may have stored on the result, and
        // only ever keeps or grows it.
        autoFit();
        wordWrap();
        return m_result;
    }

    /**
     * Template height converted from units to pixels; both resizing helpers use it as the minimum
     * height.
     */
    private int heightInPixels() {
        int heightInPixel = 0;
        int height = m_template.height.getUnit();
        heightInPixel = Unit.convertUnitToPixel(height);
        return heightInPixel;
    }

    private int widthInPixels() {
        return Unit.convertUnitToPixel(m_template.width.getUnit());
    }

    /**
     * The style bits follow java.awt.Font, where bold is 1 and italic is 2, so bold italic gives
     * 3. The size is stored in units and converted to pixels before the font lookup.
     */
    private Font createFont() {// get font attributes and return new Font
        String fontFamily = (String)m_result.getPropertyByName("fontFace", m_record).getObject();
        int fontModifiers = 0;
        if (((Boolean)m_result.getPropertyByName("fontBold", m_record).getObject()).booleanValue()) {
          fontModifiers |= 1;
        }
        if (((Boolean)m_result.getPropertyByName("fontItalic",m_record).getObject()).booleanValue()) {
          fontModifiers |= 2;
        }
        int fontSize = ((Integer)m_result.getPropertyByName("fontSize").getObject()).intValue();
        fontSize = Unit.convertUnitToPixel(fontSize);
        return FontSets.getFont(fontFamily, fontModifiers, fontSize);
    }

    private Font htmlStyledFont() {
        String htmlStyle = (String)m_result.getPropertyByName("HtmlStyle",m_record).getObject();
        if(htmlStyle == null || htmlStyle.length() == 0){
          return createFont();
        }
        Map table = new Hashtable();
        Font font = createFont();
        String fontFamily = font.getFamily();
        int fontModifiers = font.getStyle();
        int fontSize = font.getSize();

        String[] styles = htmlStyle.split(";");
        for (int i = 0; i < styles.length; i++) {
          if (!styles[i].matches("[^:]+:[^:]+")) {
            continue;
          }
          String[] keyValuePair = styles[i].trim().split(":");
          if (keyValuePair[0].equals("font-family")) {
            fontFamily = keyValuePair[1].trim();
            continue;
          }
          if (keyValuePair[0].equals("font-weight")) {
            fontModifiers = Font.PLAIN;
            if (keyValuePair[1].indexOf("bold") != -1) { // bold
              fontModifiers |= Font.BOLD;
            }
            if (keyValuePair[1].indexOf("italic") != -1) { // italic
              fontModifiers |= Font.ITALIC;
            }
            continue;
          }
          if (keyValuePair[0].endsWith("font-size")) {
            keyValuePair[1] = keyValuePair[1].trim();
            if (!keyValuePair[1].matches("[0-9]+px|[0-9]+pt")) {
              continue;
            }
            if (keyValuePair[1].indexOf("px") != -1) { // pixel
              fontSize = Integer.parseInt(keyValuePair[1].substring(0,
                      keyValuePair[1].indexOf("px")));
            } else {// point
              fontSize = Unit.convertInchToPixel(Integer
                      .parseInt(keyValuePair[1].substring(0, keyValuePair[1]
                              .indexOf("pt"))) / 72D, m_result.getResolution());
            }
          }
        }
        return new Font(fontFamily, fontModifiers, fontSize);
    }

    /**
     * Returns without change unless wordWrap is true. The wrap width is the larger of the template
     * width and the current result width. The text is laid out into that width, and the height
     * becomes the largest of the template height, the current result height and the layout height.
     * For example, a minimum of 20 px and a layout of 45 px gives 45 px.
     */
    private void wordWrap() {
        // check wordWrap, if wordWrap is false, return
        if (!((Boolean) m_result.getPropertyByName("wordWrap", m_record)
                .getObject()).booleanValue()) {
            return;
        }
        String text = (String) m_result.getPropertyByName(
                "displayValue", m_record).getObject();
        // If the preferred width is less than minimum
        // width, use minimum width.
        int minWidth = widthInPixels();
        int width = Unit.convertUnitToPixel(m_result.getWidth());
        width = width > minWidth ? width : minWidth;
        // If the preferred height is less than
        // minimum height, use minimum height.
        int minHeight = heightInPixels();
        int height = Unit.convertUnitToPixel(m_result.getHeight());
        height = height > minHeight ? height : minHeight;

        Font font = createFont();
        int preferredHeight = Painter.layoutText(new Vector(), text, width,
                font).height;

        height = Math.max(preferredHeight, height);

        // Pixels are converted back to units before they are stored on the result.
        m_result.setWidth(Unit.convertPixelToUnit(width));
        m_result.setHeight(Unit.convertPixelToUnit(height));

    }

    /**
     * Returns without change unless autoFit is true. The width becomes the one-line text width,
     * raised to at least the template width and then capped by maxWidthInPixels. For example, text
     * of 150 px, a template of 80 px and 120 px left in the container gives 120 px. The height
     * becomes at least one font line.
     */
    private void autoFit() {
        // check autoFit, if autoFit is false, return
        if (!((Boolean) m_result.getPropertyByName("autoFit",
                m_record).getObject()).booleanValue()) {
            return;
        }
        // init need, get fonts,text,width,height
        String text = (String) m_result.getPropertyByName(
                "displayValue", m_record).getObject();
        Font font = createFont();
        int width = widthInPixels();
        int height = heightInPixels();

        int preferredWidth = TextBreaker.charsWidth(text, font,
                m_highPrecision);
        preferredWidth = Math.max(preferredWidth, width);
        // The cap is applied last, so when the container leaves less room than the template width,
        // the result ends up narrower than the template.
        preferredWidth = Math.min(preferredWidth, maxWidthInPixels());

        // update the height and width with preferred height and width
        FontMetrics metrics = null;
        // A JFont supplies its own metrics; any other font is measured through the default AWT
        // toolkit.
        if (font instanceof JFont) {
            metrics = ((JFont) font).getFontMetrics();
        } else {
            metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        }
        int preferredHeight = Math.max(height, metrics.getHeight());
        m_result.setWidth(Unit.convertPixelToUnit(preferredWidth));
        m_result.setHeight(Unit.convertPixelToUnit(preferredHeight));
    }

    /**
     * Pixels from this object's x to the right edge of its container. Inside a paragraph, the
     * width comes from the paragraph's parent; otherwise it comes from the direct parent. For
     * example, a container of 300 px with x at 40 px gives 260. A replace element that is not
     * under a JetRptParagraph yields 0.
     */
    private int maxWidthInPixels() {
        int maxWidthInPix = 0;
        JetContainable parent = m_template.getParent();
        if (parent instanceof JetRptParaReplaceElement) { // rchtxt's super
            if (((JetRptParaReplaceElement) parent).getParent() instanceof JetRptParagraph) { // rchtext
                int overlayinWidth = ((JRObjectTemplate) ((JRObjectTemplate) ((JRObjectTemplate) parent)
                        .getParent()).getParent()).width.getUnit();
                int rchX = m_template.x.getUnit();

                overlayinWidth = Unit.convertUnitToPixel(overlayinWidth);
                rchX = Unit.convertUnitToPixel(rchX);

                maxWidthInPix = overlayinWidth - rchX;
            }
        } else {// overlay's super
            // Any parent that is not a replace element is cast to JRObjectTemplate; any other type
            // throws ClassCastException.
            int parentWidth = ((JRObjectTemplate) parent).width.getUnit();
            int x = m_template.x.getUnit();

            parentWidth = Unit.convertUnitToPixel(parentWidth);
            x = Unit.convertUnitToPixel(x);

            maxWidthInPix = parentWidth - x;
        }
        return maxWidthInPix;
    }

    @Override
    public JRObjectResult createJRObjectResult(JRObjectTemplate template,
            Record rs) {
        return null;
    }

}
