package jet.datastream.render;

import java.awt.Font;
import java.util.Vector;

import jet.datastream.JRVisiableResult;

/**
 * Shows the texts of a parameter field or a multi value container as a
 * drop down list showing the selected one.
 */
public class RenderDropDownList extends Render {

    /**
     * The texts, values and selection come from a list render on the same parent.
     */
    private RenderList list;

    public RenderDropDownList(JRVisiableResult parent) {
        super(parent);
        list = new RenderList(parent);
    }

    public Vector getTexts() {
        return list.getTexts();
    }

    public Vector getValues() {
        return list.getValues();
    }

    /**
     * the text of the selected value (the last one when several are
     * selected), or "" when none is.
     */
    public String getSelectedTexts() {
        Vector v = list.getSelectedText();
        // For example, selected texts [A, B] give "B"; String.valueOf turns a null element into
        // "null".
        return v.size() == 0 ? "" : String.valueOf(v.lastElement());
    }

    @Override
    public Font getFont() {
        return super.getFont();
    }
}
