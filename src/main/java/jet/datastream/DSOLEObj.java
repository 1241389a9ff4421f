package jet.datastream;


/**
 * An embedded (OLE) object of a result page.
 */
public class DSOLEObj extends JRVisiableResult {


    /**
     * The copy takes the inherited result state through dup.
     */
    @Override
    public Object clone() {
        DSOLEObj c = new DSOLEObj();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
