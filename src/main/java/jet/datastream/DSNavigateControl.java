package jet.datastream;


/**
 * A navigation bar of a result page, holding its buttons.
 */
public class DSNavigateControl extends DSContainer {


    /**
     * The copy takes the container state through dup.
     */
    @Override
    public Object clone() {
        DSNavigateControl c = new DSNavigateControl();
        super.dup((DSContainer) c);
        return c;
    }
}
