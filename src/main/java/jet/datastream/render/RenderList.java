package jet.datastream.render;

import java.awt.Font;
import java.util.Vector;

import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParameterField;
import jet.datastream.JRVisiableResult;

/**
 * Shows the texts of a parameter field or a multi value container as a
 * list, its selected values marked.
 */
public class RenderList extends Render {

    public RenderList(JRVisiableResult parent) {
        super(parent);
    }

    /**
     * Only parameter fields and multi value containers have texts; any other parent gives a new
     * empty Vector.
     */
    public Vector getTexts() {
        if (parent instanceof DSParameterField)
            return ((DSParameterField) parent).getTexts();
        if (parent instanceof DSMultiValueContainer)
            return ((DSMultiValueContainer) parent).getTexts();
        return new Vector();
    }

    public Vector getValues() {
        if (parent instanceof DSParameterField)
            return ((DSParameterField) parent).getValues();
        if (parent instanceof DSMultiValueContainer)
            return ((DSMultiValueContainer) parent).getValues();
        return new Vector();
    }

    /**
     * the texts of the selected values (a value is shown by the text at
     * its index).
     */
    public Vector getSelectedText() {
        Vector selected = new Vector();
        // Only a parameter field has a selection; for any other parent the result is empty.
        Vector sel = parent instanceof DSParameterField ? ((DSParameterField) parent).getSelectedValues() : null;
        if (sel == null)
            return selected;
        Vector values = getValues();
        Vector texts = getTexts();
        for (int i = 0; i < sel.size(); i++) {
            // Matched by equals. A value with no text at its index is shown as the value itself.
            // For example, values [1, 2], texts [One, Two] and selected [2, 3] give [Two, 3].
            int idx = values.indexOf(sel.elementAt(i));
            if (idx >= 0 && idx < texts.size())
                selected.addElement(texts.elementAt(idx));
            else
                selected.addElement(sel.elementAt(i));
        }
        return selected;
    }

    @Override
    public Font getFont() {
        return super.getFont();
    }
}
