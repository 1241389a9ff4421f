package jet.report.mode;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;

/**
 * The mode of a report field, kept in the mode container of the report and referred to by
 * the field: its renderers (children), of which the one of CurrentRenderType is in use;
 * type 0 means plain text.
 */
public class JetRptMode extends JetRptObject implements RptMode, JetContainable {

    Vector children = new Vector(1);

    public JetNumber currentRenderType;

    public JetRptMode() {
        // The type starts at 0, plain text, until a renderer is chosen.
        currentRenderType = new JetNumber(this, "CurrentRenderType", 0);
    }

    public String getInstancePrefix() {
        return "Mode";
    }

    public RptRenderer getCurrentRender() {
        // The first renderer child whose type equals CurrentRenderType wins. Children that are not
        // renderers are skipped.
        int type = currentRenderType.get();
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (o instanceof RptRenderer && ((RptRenderer) o).getRenderType() == type)
                return (RptRenderer) o;
        }
        // This is null when no renderer matches, so type 0 with no type-0 renderer leaves the
        // field as plain text.
        return null;
    }

    public JetObject add(JetObject child) {
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            if (parent != null)
                parent.remove(child);
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
