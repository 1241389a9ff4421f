package jet.udo;

import java.awt.Dimension;

import jet.util.PropertySetable;

/**
 * A component that shows a result object: it takes the object's
 * properties and draws them.
 */
public interface JRObjectRender {

    /**
     * May be called again on a reused component, with another object.
     */
    public void setProperty(PropertySetable p);

    public Dimension getPreferredSize();
}
