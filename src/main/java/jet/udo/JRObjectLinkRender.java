package jet.udo;

import jet.util.PropertySetable;

/**
 * A render whose object may carry a link (the viewer follows it on a
 * click).
 */
public interface JRObjectLinkRender extends JRObjectRender {

    /**
     * the object shown.
     */
    public PropertySetable getProperties();
}
