package jet.datastream;

import java.util.Hashtable;

/**
 * Gives the text of the fields of a paragraph whose value changed after the
 * paragraph was laid out (dirty fields): their text is formatted again from
 * the value they have now, once per field.
 */
public class DirtyFieldInParagraphManager {

    /**
     * Texts are cached per field. A field is formatted once, and a later change of its value is
     * not seen.
     */
    private Hashtable texts = new Hashtable();

    /**
     * whether the field is a dirty field of a paragraph.
     */
    public boolean isDirtyFInP(DSDBField field) {
        // Only dirty fields whose direct parent is a paragraph count.
        return field.isDirty() && field.getParent() instanceof DSParagraph;
    }

    /**
     * the text of the field from its current value.
     */
    public String getTrueText(DSDBField field) {
        String text = (String) texts.get(field);
        if (text == null) {
            text = DSDBField.formatValueToString(field, field.getValue());
            if (text == null)
                text = "";
            texts.put(field, text);
        }
        return text;
    }
}
