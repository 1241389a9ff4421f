package jet.datastream;


/**
 * A selection control of a result page.
 */
public class DSSelectControlObject extends JRVisiableResult {


    @Override
    public Object clone() {
        // Only the fields of the base result are copied, because this class adds none.
        DSSelectControlObject c = new DSSelectControlObject();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
