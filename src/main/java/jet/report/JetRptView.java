/*
 * Describes one view of a report: a page mode, an open or closed status, a current page index, a
 * style sheet file name and a style list. It holds as children the objects the view sets
 * properties on. Status starts open (STATUS_OPEN, 0). The page mode is an enumeration that can be
 * set by name or by index and is read back as its string.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A view of a report: its page mode, its status, its style sheet and, as children, the
 * property values (JetRptViewComponent) it sets on the objects of the report.
 */
public class JetRptView extends JetRptObject implements JetContainable {

    public static final String LOGIC_PAGE = "LogicPage";
    public static final String PHYSICAL_PAGE = "PhysicalPage";

    public static final int STATUS_OPEN = 0;
    public static final int STATUS_CLOSE = 1;

    Vector children = new Vector(2);

    public JetEnumeration pageMode;
    public JetNumber status;
    public JetNumber currentPageIndex;
    public JetString cssFileName;
    public JetVector styleList;

    public JetRptView() {
        pageMode = new JetEnumeration(this, "pageMode", 73);
        status = new JetNumber(this, "status", STATUS_OPEN);
        currentPageIndex = new JetNumber(this, "currentPageIndex");
        cssFileName = new JetString(this, "CSSFileName");
        styleList = new JetVector(this, "StyleList");
    }

    public String getInstancePrefix() {
        return "View";
    }

    public String getPageMode() {
        return pageMode.toString();
    }

    public void setPageMode(String mode) {
        pageMode.set(mode);
    }

    public void setPageMode(int mode) {
        pageMode.set(mode);
    }

    public int getStatus() {
        return status.get();
    }

    public void setStatus(int value) {
        status.set(value);
    }

    public String getCSSFileName() {
        return cssFileName.get();
    }

    /**
     * setCSS and getCSSFileName write and read the same CSSFileName property.
     */
    public void setCSS(String fileName) {
        cssFileName.set(fileName);
    }

    /**
     * A child already here is left as it is. Otherwise it is first removed from its old parent, so
     * an object belongs to one view at a time.
     */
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

    /**
     * broadcast is empty, so nothing is passed on to the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
