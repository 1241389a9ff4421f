package jet.datastream;


/**
 * A label of a result page: its text is its "Text" property.
 */
public class DSLabel extends DSField {


    @Override
    public Object clone() {
        // This class adds no fields, so the copy holds only what DSField.dup copies.
        DSLabel c = new DSLabel();
        super.dup((DSField) c);
        return c;
    }
}
