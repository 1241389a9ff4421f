package jet.report.mode.common;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;

/**
 * Draws a report field in one way; its render properties are set like the properties of
 * the field.
 */
public interface RptRenderer {

    /** The kind of renderer: 1 rank, 3 image, 6 check box, 11 button ... */
    public int getRenderType();

    /** The render properties by name. */
    public Hashtable getRenderProperties();

    /** The render property of the name, or null. */
    public JetProperty getRenderPropertyByName(String name);

    /** Takes over the value of a property of the same name. */
    public void setRenderValueByProperty(JetProperty property);

    /**
     * Sets a render property: the value, or the name of what drives it when changeBy is set.
     * @param index the index of the value for a multi-valued property
     */
    public void setRenderValueByProperty(String name, Object value, boolean changeBy, int index);

    /**
     * This works like the four-argument form but with no index. It sets the value, or, when
     * changeBy is set, the name of what drives the property.
     */
    public void setRenderValueByProperty(String name, Object value, boolean changeBy);

    /** The messages (events) the renderer lets actions answer: JetRptMsgToActionItems. */
    public Vector getSupportEvents();
}
