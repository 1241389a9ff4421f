package jet.datastream;


/**
 * The image that opens or closes a group of a result page.
 */
public class DSGroupControlImg extends JRVisiableResult {


    @Override
    public Object clone() {
        // This class adds no fields, so the copy holds only what JRVisiableResult.dup copies.
        DSGroupControlImg c = new DSGroupControlImg();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
