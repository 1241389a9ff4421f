package jet.report.mode.renderer;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.report.mode.common.RptRenderer;

/**
 * Common part of the renderers: the render properties are the properties of the object,
 * but for its own RenderType.
 */
public abstract class JetRptRender extends JetRptObject implements RptRenderer {

    public JetNumber renderType;

    /** The message to action items of the renderer. */
    protected Vector supportEvents = new Vector();

    public JetRptRender(int type) {
        renderType = new JetNumber(this, "RenderType", type);
        renderType.set(type);
    }

    public Vector getSupportEvents() {
        return supportEvents;
    }

    public int getRenderType() {
        return renderType.get();
    }

    public Hashtable getRenderProperties() {
        // The table is cloned so that removing RenderType leaves the object's own properties as
        // they are. The property objects in it are the same ones, not copies.
        Hashtable h = (Hashtable) getProperties().clone();
        h.remove(renderType.getName());
        return h;
    }

    public JetProperty getRenderPropertyByName(String name) {
        // RenderType is never a render property, so setRenderValueByProperty can never overwrite
        // it.
        if (renderType.getName().equals(name))
            return null;
        return (JetProperty) getProperties().get(name);
    }

    public void setRenderValueByProperty(JetProperty property) {
        JetProperty own = getRenderPropertyByName(property.getName());
        // A name this renderer does not have is ignored.
        if (own == null)
            return;
        // A property driven by another object passes on that link rather than its current value.
        if (property.isChangeByOther())
            own.setChangeByObject(property.getChangeByObject());
        else
            own.setUnitValue(property.toUnitString());
    }

    public void setRenderValueByProperty(String name, Object value, boolean changeBy, int index) {
        JetProperty own = getRenderPropertyByName(name);
        if (own == null)
            return;
        // Strings and null are set as unit text; any other value is set as an object.
        if (changeBy)
            own.setChangeByObject(value);
        else if (value == null || value instanceof String)
            own.setUnitValue((String) value);
        else
            own.setObject(value);
    }

    /** A value that is not a change-by object is set as its text (an NLS value as its string). */
    public void setRenderValueByProperty(String name, Object value, boolean changeBy) {
        // For example, an Integer 3 is passed on as "3" and set through setUnitValue, while a
        // change-by value is passed on unchanged.
        setRenderValueByProperty(name, changeBy || value == null ? value : value.toString(), changeBy, 0);
    }
}
