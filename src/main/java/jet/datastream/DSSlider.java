package jet.datastream;


/**
 * A slider control of a result page.
 */
public class DSSlider extends JRVisiableResult {


    public jet.datastream.render.Render getRender() {
        // A new Render is made on every call. None is kept.
        return new jet.datastream.render.Render(this);
    }

    @Override
    public Object clone() {
        DSSlider c = new DSSlider();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
