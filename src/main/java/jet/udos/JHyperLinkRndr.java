/*
 * Paints a hyperlink object from a JHyperLinkRslt. setProperty copies the precomputed lines and
 * resolution from the result. It then loads the URL, colors, font, export flags, image, text and
 * an optional click handler from the result's properties for a record. paint draws the display
 * image scaled to the bounds when one is set. Otherwise it fills the background and draws each
 * line with an underline beneath it.
 */
package jet.udos;

import com.mirevo.util.loader.DynamicClassManager;

import guitools.Painter;
import guitools.toolkit.HyperLinkExecutable;
import guitools.toolkit.HyperLinkField;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

import jet.connect.Record;
import jet.datastream.render.RenderGraphicsToolkit;
import jet.udo.JRObjectRender;
import jet.util.FontSets;
import jet.util.JRInterruptedException;
import jet.util.PropertySetable;

public class JHyperLinkRndr extends HyperLinkField implements JRObjectRender {

    @Override
    public void setProperty(PropertySetable p) {
        JHyperLinkRslt result = (JHyperLinkRslt) p;
        lines = result.getLines();
        resolution = result.getResolution();
        try {
            // The record depends on the calling thread: a thread whose name contains "paging"
            // reads getSynRecord, and any other thread reads getRecord.
            if (Thread.currentThread().getName().indexOf("paging") != -1) {
                setProperty(p, result.getSynRecord());
            } else {
                setProperty(p, result.getRecord());
            }
        } catch (JRInterruptedException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Line layout taken from the result; drawText reads each entry as a JHyperlinkLineInfo whose
     * position is in units.
     */
    private List lines = null;
    private int resolution = 0;
    /**
     * Kept here so paint can fill it; when it is null, no fill is drawn.
     */
    private Color background;

    @Override
    public void paint(Graphics g) {
        Rectangle bounds = getBounds();
        // Moved to the origin because painting uses this component's own coordinates.
        bounds.y = 0;
        bounds.x = 0;
        if (getDisplayImage() != null) {
            g.drawImage(getDisplayImage(), bounds.x, bounds.y, bounds.width,
                    bounds.height, this);
        } else {
            if (background != null) {
                g.setColor(background);
                g.fillRect(0, 0, bounds.width, bounds.height);
            }
            drawText(g);
        }
    }

    /**
     * Each line's x and y are converted from units to pixels at the stored resolution, and the
     * ascent is added to y so the baseline sits below the line's top. The underline starts 2 px
     * below the baseline and is as wide as the rendered line. Its thickness is (size, plus 2 if
     * bold) / 10, at least 1; for example, 14 px bold gives 16/10 = 1 and 24 px plain gives 2.
     */
    private void drawText(Graphics g) {
        // lines must already have been set by setProperty; an empty list draws nothing.
        if (lines.size() == 0) {
            return;
        }
        g.setFont(this.getFont());
        final int fontWidth = 0;
        g.setColor(this.getForeground());
        FontMetrics metrics = g.getFontMetrics();
        int height = metrics.getAscent();
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            int x = Unit.convertUnitToPixel(
                    ((JHyperlinkLineInfo) lines.get(i)).getX(), resolution)
                    + fontWidth;
            int y = Unit.convertUnitToPixel(
                    ((JHyperlinkLineInfo) lines.get(i)).getY(), resolution)
                    + height;
            Painter.drawText(g, ((JHyperlinkLineInfo) lines.get(i)).getLine(),
                    x, y);
            int thick = Math.max((getFont().getSize() + (getFont().isBold() ? 2
                    : 0)) / 10, 1);
            g
                    .fillRect(x, y + 2, (int) RenderGraphicsToolkit.getBounds(
                            ((JHyperlinkLineInfo) lines.get(i)).getLine(),
                            this.getFont()).getWidth(), thick);
        }
    }

    public void setProperty(PropertySetable aCrt, Record rs) {
        JHyperLinkRslt result = (JHyperLinkRslt) aCrt;
        this.setURL((String) result.getPropertyByName("URL", rs).getObject());
        this.setEnabled(((Boolean) result.getPropertyByName("enabled", rs)
                .getObject()).booleanValue());
        this.setForeground((Color) result.getPropertyByName("foreground", rs)
                .getObject());
        background = (java.awt.Color) result.getPropertyByName("background", rs)
                .getObject();
        this.setBackground(background);

        String fontFace;
        // Same style bits as java.awt.Font: bold is 1 and italic is 2.
        int modifier = 0;
        int size;
        fontFace = (String) result.getPropertyByName("fontFace", rs).getObject();
        if (((Boolean) result.getPropertyByName("fontBold", rs).getObject())
                .booleanValue()) {
            modifier |= 1;
        }
        if (((Boolean) result.getPropertyByName("fontItalic", rs).getObject())
                .booleanValue()) {
            modifier |= 2;
        }
        size = ((Integer) result.getPropertyByName("fontSize", rs).getObject())
                .intValue();
        // Uses the result's resolution, so the font size matches the line positions that drawText
        // converts with that same resolution.
        size = Unit.convertUnitToPixel(size, result.getResolution());
        this.setFont(FontSets.getFont(fontFace, modifier, size));

        this.setEnableHyperlinkOnPDF(((Boolean) result.getPropertyByName(
                "EnableHyperlinkOnPDF", rs).getObject()).booleanValue());

        this.setEnableHyperlinkOnExcel(((Boolean) result.getPropertyByName(
                "EnableHyperlinkOnExcel", rs).getObject()).booleanValue());

        this.setEnableHyperlinkOnHTML(((Boolean) result.getPropertyByName(
                "EnableHyperlinkOnHTML", rs).getObject()).booleanValue());

        this.setDisplayImage((Image) result.getPropertyByName("displayImage", rs)
                .getObject());

        this.setName((String) result.getPropertyByName("name", rs).getObject());

        this.setToolTipText((String) result.getPropertyByName("toolTipText", rs)
                .getObject());

        this.setDisplayValue((String) result.getPropertyByName("displayValue", rs)
                .getObject());
        // ExecClassName names a HyperLinkExecutable class, loaded through DynamicClassManager and
        // created with its no-argument constructor. If lookup or creation fails, the current
        // handler is not replaced.
        try {
            String className = ((String) result
                    .getPropertyByName("ExecClassName", rs)
                    .getObject());
            this
                    .setHyperLinkExecutable((HyperLinkExecutable) DynamicClassManager
                            .getInstance().getClass(className).newInstance());
        } catch (JRInterruptedException e) {
            throw e;
        } catch (Exception e) {
        }
    }

}
