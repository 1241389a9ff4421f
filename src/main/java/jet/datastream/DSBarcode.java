package jet.datastream;

/**
 * A bar code of a result page: it shows the bar code of its value.
 */
public class DSBarcode extends DSOtherField {

    @Override
    public int getRenderType() {
        return 2;
    }

    @Override
    public Object clone() {
        // dup copies the field's state into a new DSBarcode so the copy keeps its class.
        return dup(new DSBarcode());
    }
}
