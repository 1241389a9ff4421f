package jet.datastream;


/**
 * An input control of a result page.
 */
public class DSInputControlObject extends JRVisiableResult {


    @Override
    public Object clone() {
        // This class adds no fields, so the copy holds only what JRVisiableResult.dup copies.
        DSInputControlObject c = new DSInputControlObject();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
