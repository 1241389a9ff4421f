package jet.datastream;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * A parameter form of a result page: a title bar above its fields.
 */
public class DSParameterForm extends DSContainer {

    /**
     * the font of the title, from the "TitleFontFace", "TitleFontSize",
     * "TitleBold" and "TitleItalic" properties.
     */
    public Font getTitleFont() {
        String face = "Dialog";
        int size = 10;
        int style = Font.PLAIN;
        // A runtime exception stops the reading: properties read before it are kept, and the rest
        // keep their defaults.
        try {
            Object o = getPropertyByName("TitleFontFace").getObject();
            if (o != null)
                face = o.toString();
            o = getPropertyByName("TitleFontSize").getObject();
            if (o instanceof Integer)
                size = ((Integer) o).intValue();
            o = getPropertyByName("TitleBold").getObject();
            if (o instanceof Boolean && ((Boolean) o).booleanValue())
                style |= Font.BOLD;
            o = getPropertyByName("TitleItalic").getObject();
            if (o instanceof Boolean && ((Boolean) o).booleanValue())
                style |= Font.ITALIC;
        } catch (RuntimeException e) {
            // a form without title properties has the default font
        }
        return new Font(face, style, size);
    }

    /**
     * the height of the title bar in units: the title font's size and a
     * quarter of it above and below.
     */
    public int getTitleHeight() {
        // A 12-point title gives an 18-point bar.
        return Unit.convertPointToUnit(getTitleFont().getSize() * 1.5);
    }

    /**
     * the title bar, at the top of the form over its whole width.
     */
    public Rectangle getTitleRec() {
        return new Rectangle(0, 0, getWidth(), getTitleHeight());
    }

    /**
     * where the title text starts in the form, in units: a quarter of the
     * title font's size in from the left and down from the top.
     */
    public int[] getTitleXY() {
        // A 12-point title starts 3 points in from the left and down from the top.
        int inset = Unit.convertPointToUnit(getTitleFont().getSize() * 0.25);
        return new int[] {inset, inset};
    }

    @Override
    public Object clone() {
        return dup(new DSParameterForm());
    }
}
