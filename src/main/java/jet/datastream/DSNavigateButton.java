/*
 * A navigation bar button that copies itself through the visible result copy and renders with the
 * plain Render.
 */
package jet.datastream;


/**
 * A button of a navigation bar.
 */
public class DSNavigateButton extends JRVisiableResult {


    public jet.datastream.render.Render getRender() {
        return new jet.datastream.render.Render(this);
    }

    @Override
    public Object clone() {
        DSNavigateButton c = new DSNavigateButton();
        super.dup((JRVisiableResult) c);
        return c;
    }
}
