package jet.universe;

import java.util.Vector;

import jet.controls.JetString;

/**
 * A group of report styles, as loaded from a style file (name_stl.xsd). Its children are its
 * styles (JetUStyleNode) and, for the root group of a catalog, the style groups.
 */
public class JetUStyleGroup extends JetUTreeNode {
    public JetString groupName = new JetString(this, "GroupName");
    public JetString desc = new JetString(this, "Description");

    public JetUStyleGroup(String name, String description) {
        groupName.set(name);
        desc.set(description);
    }

    public String getName() {
        return groupName.get();
    }

    /** The name of the style file of the named group. */
    public String getFileName(String name) {
        // The group's own name is not used; "Basic" gives "Basic_stl.xsd".
        return name + "_stl.xsd";
    }

    /** The group of the name among this group and the groups below it, or null. */
    public JetUStyleGroup getGroupByName(String name) {
        if (name == null)
            return null;
        // Names compare case-sensitively; this group is checked first, then each child group depth
        // first, and the first match wins.
        if (name.equals(getName()))
            return this;
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetUStyleGroup) {
                JetUStyleGroup found = ((JetUStyleGroup) children.elementAt(i)).getGroupByName(name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Adds the names of the groups below this one, in tree order, to the vector and returns it. */
    public Vector getAllGroupNames(Vector names) {
        // Depth first and this group's own name left out: A over B (over C) and D adds B, C, D.
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetUStyleGroup) {
                JetUStyleGroup group = (JetUStyleGroup) children.elementAt(i);
                names.addElement(group.getName());
                group.getAllGroupNames(names);
            }
        }
        return names;
    }

    /** The styles of the group of the style type ("Column", ...). */
    public Vector getStyleByType(String type) {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUStyleNode
                    && type.equals(((JetUStyleNode) children.elementAt(i)).getType()))
                v.addElement(children.elementAt(i));
        return v;
    }

    public String getInstancePrefix() {
        return "StyleGroup";
    }
}
