/*
 * Base for security containers that keep their children in one Vector, setting a child's parent
 * when it is added and clearing it when it is removed. add skips a child already present, while
 * addChild appends without checking and is the path the deep copy uses.
 * deepDupWithoutCopyProperties builds a new instance of the runtime class, records the
 * original/copy pair in both maps, and recursively copies each child into it.
 */
package jet.rcdsecurity;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.log.JRLogger;

public abstract class JetSecuContainer extends JetObject implements JetContainable {
    private static JRLogger logger = JRLogger.getLogger(JetSecuContainer.class.getName());
    /**
     * Shared with subclasses; JetRecordSecurity reads it directly in toString.
     */
    Vector children = new Vector(1);

    public JetObject add(JetObject child) {
        if (!children.contains(child)) {
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject addChild(JetObject child) {
        children.addElement(child);
        child.setParent(this);
        return child;
    }

    public JetObject remove(JetObject child) {
        // The parent is cleared only when the child was actually in the list; otherwise null is
        // returned and the child is untouched.
        JetObject removed = children.removeElement(child) ? child : null;
        if (removed != null)
            child.setParent(null);

        return removed;
    }

    public void removeAll() {
        // Walking backwards keeps the indices still to visit valid as elements are removed, and
        // each removal goes through remove, so a subclass override such as JetRecordSecurity's
        // also clears its tables.
        for (int index = children.size() - 1; index > -1; --index)
            remove((JetObject) children.elementAt(index));

    }

    public void broadcast(JetObject object, int type) {
    }

    public Vector getChildren() {
        return children;
    }

    public boolean canBeBrowse() {
        return false;
    }

    // Overwrites an empty property; a set one is only replaced by a non-blank value.
    protected boolean setProp(JetString target, String value) {
        String current = target.get();
        boolean changed = false;
        // An empty current value is always overwritten, even by null or blank, e.g. "" with value
        // null sets null and returns true.
        if (current == null || current.trim().length() == 0) {
            target.set(value);
            changed = true;
        } else if (value != null && value.trim().length() > 0) {
            target.set(value);
            changed = true;
        }
        return changed;
    }

    public JetObject deepDupWithoutCopyProperties(Hashtable originalToCopy, Hashtable copyToOriginal, boolean copyTemplate, boolean copyInstName) {
        JetObject copy = null;
        try {
            // Needs a no-argument constructor; if creation fails, the error is logged and null is
            // returned, while a later failure returns the partly built copy.
            copy = (JetObject) getClass().newInstance();
            if (copyInstName)
                copy.setInstName(getInstName());

            if (copyTemplate)
                copy.setTemplate(getTemplate());

            // The pair is recorded before the children are copied, so both maps translate between
            // originals and copies at every level.
            originalToCopy.put(this, copy);
            copyToOriginal.put(copy, this);
            if (this instanceof JetContainable) {
                Vector childList = getChildren();
                for (int index = 0; index < childList.size(); ++index) {
                    // Copies are attached through addChild, so no contains check runs on the new
                    // children.
                    JetObject child = (JetObject) childList.elementAt(index);
                    ((JetSecuContainer) copy).addChild(child.deepDupWithoutCopyProperties(originalToCopy, copyToOriginal, copyTemplate, copyInstName));
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("", e);

        }
        return copy;
    }
}
