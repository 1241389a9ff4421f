/*
 * Keeps an ordered Vector of child report objects and answers structural queries over it. Headers
 * and footers are filtered from direct children by type, detail panels are gathered recursively
 * through nested break containers, and sibling and parallel-branch lookups walk the list forward
 * from a position. add and remove keep each child's parent link in step with the Vector, and they
 * tell the enclosing report panel of the change through setLevel: 1 on add once initialised, 2 on
 * removal. Orientation is stored here and pushed down to sections as width/height edit flags,
 * recursing into nested containers. When the receiver is a report panel, the branch queries read
 * the children of its first nested break container.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.exception.UserException;
import jet.log.JRLogger;

public class JetRptBreakContainer extends JetRptObject implements JetContainable {
    /**
     * Ordered child list; lookups stop at the first match and sibling searches scan forward by
     * index, so order carries meaning. getChildren hands out this same Vector, so changes made
     * through it affect the container directly.
     */
    Vector children = new Vector();
    /**
     * True for horizontal; set by setOrientation and read by add to give newly added sections
     * their width/height edit flags.
     */
    boolean orientation;

    /**
     * Returns a fresh Vector of the direct children that are header panels, in child order;
     * headers inside nested break containers are not included.
     */
    public Vector getHeaders() {
        Vector headers = new Vector();
        for (int i = 0, size = children.size(); i < size; i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptHeaderPanel) {
                headers.addElement(child);
            }
        }
        return headers;
    }

    public Vector getFooters() {
        Vector footers = new Vector();
        for (int i = 0, size = children.size(); i < size; i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptFooterPanel) {
                footers.addElement(child);
            }
        }
        return footers;
    }

    /**
     * Appends to the caller's Vector rather than returning a new one, depth-first in child order,
     * so a nested container's detail panels land where that container sits; the Vector is not
     * cleared, so reusing it accumulates duplicates.
     */
    public void getDetails(Vector details) {

        for (int i = 0, size = children.size(); i < size; i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptDetailPanel) {
                details.addElement(child);
            }
            else if (child instanceof JetRptBreakContainer) {
                ((JetRptBreakContainer) child).getDetails(details);
            }
        }
    }


    /**
     * Returns the first direct child break container only if it comes before any detail panel:
     * [header, container, detail] gives the container, while [header, detail, container] gives
     * null.
     */
    public JetRptBreakContainer nextBreakContainer() {
        JetRptBreakContainer breakContainer = null;
        for (int i = 0, size = children.size(); i < size; i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptDetailPanel) {
                break;
            }
            else if (child instanceof JetRptBreakContainer) {
                breakContainer = (JetRptBreakContainer) child;
                break;
            }
        }
        return breakContainer;

    }

    /**
     * With null, searches the parent's children after this container; with a child, searches this
     * container's own children after that child. The result is the next detail panel or break
     * container, or null when there is no parent, the start object is absent (idx stays -1), or
     * nothing qualifies.
     */
    public Object getSiblingContainer(Object container) {
        Object siblingContainer = null;
        Vector nodes = null;
        int idx = -1;
        if (container == null) {
            JetContainable pnt = getParent();
            if (pnt != null) {
                // The parent is cast to JetRptBreakContainer, so a parent of another
                // JetContainable type throws ClassCastException here.
                nodes = ((JetRptBreakContainer) pnt).getChildren();
                idx = nodes.indexOf(this);
            }
        }
        else {
            nodes = children;
            idx = children.indexOf(container);
        }
        if (idx >= 0) {
            for (int i = idx + 1, size = nodes.size(); i < size; i++) {
                Object node = nodes.elementAt(i);
                if (node instanceof JetRptDetailPanel || node instanceof JetRptBreakContainer) {
                    siblingContainer = node;
                    break;
                }
            }
        }
        return siblingContainer;
    }

    /**
     * Collects distinct branch names, in first-seen order, from parallel group panels and from
     * parallel detail panels that hold at least one section field.
     */
    public Vector getParallelNodes() {//for grouppanel
        Vector nodes = new Vector();
        Vector children = this.children;
        if (this instanceof JetRptReportPanel) {
            // A report panel reads the children of its first nested break container instead of its
            // own; nextBreakContainer returns null when a detail panel comes first or no container
            // exists, and then its own children are read.
            JetRptBreakContainer next = nextBreakContainer();
            if (next != null) {
                children = next.getChildren();
            }
        }
        for (int i = 0, sz = children.size(); i < sz; i++) {
            Object obj = children.elementAt(i);
            if (obj instanceof JetRptParallelDetailPanel) {
                JetRptSection section = (JetRptSection) obj;
                // An empty parallel detail panel contributes no branch name, so its branch is
                // listed only if some other panel carries that name.
                if (section.getSectionFields().size() > 0) {//not empty panel
                    String branchName = ((JetRptParallelDetailPanel) obj).branchName.get();
                    if (!nodes.contains(branchName)) {
                        nodes.add(branchName);
                    }
                }
            }
            else if (obj instanceof JetRptParallelGroupPanel) {
                String branchName = ((JetRptParallelGroupPanel) obj).branchName.get();
                if (!nodes.contains(branchName)) {
                    nodes.add(branchName);
                }
            }
        }
        return nodes;
    }

    /**
     * branchIndex counts from 1: the counter rises on each parallel detail or group panel before
     * the comparison, so 1 returns the first such panel and 2 the second.
     */
    public Object getNSiblingContainer(int branchIndex) {//The container of the group panel
        Vector children = this.children;
        if (this instanceof JetRptReportPanel) {
            // Needs nextBreakContainer to find a container here; unlike getParallelNodes there is
            // no null check before getChildren.
            children = nextBreakContainer().getChildren();
        }
        int index = 0;
        for (int i = 0, sz = children.size(); i < sz; i++) {
            Object obj = children.elementAt(i);
            if (obj instanceof JetRptParallelDetailPanel || obj instanceof JetRptParallelGroupPanel) {
                index++;
            }
            if (index == branchIndex) {
                return obj;
            }
        }
        return null;
    }

    public Vector getChildren() {
        return children;
    }

    public void broadcast(JetObject root, int e) {
    }

    /**
     * index -1 appends and any other value inserts at that position. The child is first detached
     * from any previous parent, which runs that parent's remove side effects (beforeRemoved,
     * setLevel 2).
     */
    public JetObject add(JetObject child, int index) {

        if (child instanceof JetRptSection) {
            // Matches the exact class name, so subclasses of the section page panel still receive
            // edit flags; horizontal gives width flag 2 and height 0, vertical the reverse.
            if (!this.getClass().getName().equals("jet.report.JetRptSectionPagePanel") &&
                !(this instanceof JetRptGroupPanel)) {
                ((JetRptSection) child).width.setEditFlag(orientation ? 2 : 0);
                ((JetRptSection) child).height.setEditFlag(orientation ? 0 : 2);
            }

        }
        if (this.isAfterInit()) {
            try {
                // A failure to find the report panel is only logged, so the child is still added.
                JetRptReportPanel.getReportPanel(this).setLevel(1);
            } catch (UserException ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }
        }
        JetContainable parent = child.getParent();
        if (parent != null) {
            // If the previous parent is this container, the child is taken out first, so index
            // then refers to positions after that removal.
            parent.remove(child); //remove from previous parent to new parent
        }
        if (index == -1) {
            children.addElement(child);
        }
        else {
            children.insertElementAt(child, index);
        }
        // The parent link is set only after the Vector insert, so the child never points at a
        // container that does not hold it.
        child.setParent(this);

        return child;
    }

    public JetObject add(JetObject child) {
        return add(child, -1);
    }

    /**
     * Acts only on a direct child; for anything else it returns the argument with no side effects.
     * beforeRemoved runs while the parent link is still set, then the link is cleared and the
     * report panel gets level 2.
     */
    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            try {
                JetRptReportPanel.getReportPanel(this).setLevel(2);
            } catch (UserException ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("", ex);
                }
            }

        }
        return child;
    }

    /**
     * Propagates to every direct child; grandchildren are reached when a child is itself a
     * container and runs this same override.
     */
    public void beforeRemoved() {
        super.beforeRemoved();
        for (int i = 0, size = children.size(); i < size; i++) {
            JetObject child = (JetObject) children.elementAt(i);
            child.beforeRemoved();
        }
    }

    /**
     * Stores the flag for later adds, then updates children from last to first, recursing into
     * nested containers. Unlike add, sections are flagged here even when this is a section page
     * panel or group panel.
     */
    public void setOrientation(boolean horizontal) {
        orientation = horizontal;
        for (int i = children.size(); --i >= 0; ) {
            JetObject f = (JetObject) children.elementAt(i);
            if (f instanceof JetRptSection) {
                ((JetRptSection) f).width.setEditFlag(horizontal ? 2 : 0);
                ((JetRptSection) f).height.setEditFlag(horizontal ? 0 : 2);
            }
            else if (f instanceof JetRptBreakContainer) {
                ((JetRptBreakContainer) f).setOrientation(horizontal);
            }
        }
    }


    /**
     * Only group panels produce a result; any other container returns an empty Vector. It returns
     * the first parallel panel of each branch name found from the position after child onward,
     * skipping names already seen before that position. For [A:p1, B:p2, C:p1, D:p3], child B
     * gives index 2: p1 and p2 are pre-branches, so the result is [D]. With child null, or a child
     * not found (indexOf -1 plus 1 is 0), the result is [A, B, D].
     */
    public Vector getDetails_Groups(Object child) { //for grouppanel
        Vector nodes = new Vector();
        Vector groupNames = new Vector();
        if (this instanceof JetRptGroupPanel) {
            Vector children = getChildren();
            if (this instanceof JetRptReportPanel) {
                // As in getNSiblingContainer, this reads the first nested container's children
                // with no null check.
                children = nextBreakContainer().getChildren();
            }
            int index = 0;
            if (child != null) {
                index = children.indexOf(child) + 1;
            }
            Vector preBranches = new Vector();
            for (int i = 0; i < children.size(); i++) {
                Object obj = children.elementAt(i);
                if (obj instanceof JetRptParallelDetailPanel || obj instanceof JetRptParallelGroupPanel) {
                    String branchName;
                    if (obj instanceof JetRptParallelDetailPanel) {
                        branchName = ((JetRptParallelDetailPanel) obj).branchName.get();
                    }else{
                        branchName = ((JetRptParallelGroupPanel) obj).branchName.get();
                    }
                    if (i < index) {
                        if (!preBranches.contains(branchName)) {
                            preBranches.addElement(branchName);
                        }
                    }
                    else {
                        if (!preBranches.contains(branchName) &&
                            !groupNames.contains(branchName)) {
                            groupNames.addElement(branchName);
                            nodes.addElement(obj);
                        }
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * Returns the branch name of the first parallel detail or group panel. Unlike
     * getParallelNodes, it does not skip empty detail panels. The result is null for non-group
     * panels or when no such panel exists.
     */
    public String getFirstBranchName() {
        if (this instanceof JetRptGroupPanel) {
            Vector children = getChildren();
            if (this instanceof JetRptReportPanel) {
                children = nextBreakContainer().getChildren();
            }
            for (int i = 0; i < children.size(); i++) {
                Object obj = children.elementAt(i);
                if (obj instanceof JetRptParallelDetailPanel) {
                    return ((JetRptParallelDetailPanel) obj).branchName.get();
                }else if(obj instanceof JetRptParallelGroupPanel) {
                    return ((JetRptParallelGroupPanel) obj).branchName.get();
                }
            }
        }
        return null;
    }

    /**
     * Shared by add and remove to log setLevel failures.
     */
    private static JRLogger logger=JRLogger.getLogger(JetRptBreakContainer.class.getName());
    
}
