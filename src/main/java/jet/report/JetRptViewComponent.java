package jet.report;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.controls.JetVector;

/**
 * The property values one view sets on one object of the report. Each property name has a
 * list of values: slot 0 the value of the view, slot 1 a value supplied beside it. They are
 * saved as "name=value" entries, in order.
 */
public class JetRptViewComponent extends JetRptObject {

    public JetQualifyReference refObject;
    public JetVector propertyMappings;

    /** The view the component was in when it was detached, to put it back later. */
    public String viewName = null;

    public JetRptViewComponent() {
        refObject = new JetQualifyReference(this, "RefObject");
        propertyMappings = new JetVector(this, "PropertyMappings");
    }

    public JetRptViewComponent(JetRptObject referTo) {
        this();
        refObject.setObject(referTo);
    }

    public String getInstancePrefix() {
        return "ViewComponent";
    }

    public JetObject getReferToObject() {
        return (JetObject) refObject.getObject();
    }

    /**
     * The text before the first '='. An entry with no '=' is all name.
     */
    private static String nameOf(Object entry) {
        String s = (String) entry;
        int i = s.indexOf('=');
        return i < 0 ? s : s.substring(0, i);
    }

    /**
     * The text after the first '=', so a value may itself hold '=': "Color=a=b" gives name Color
     * and value "a=b". Returns null when there is no '='.
     */
    private static String valueOf(Object entry) {
        String s = (String) entry;
        int i = s.indexOf('=');
        return i < 0 ? null : s.substring(i + 1);
    }

    /** Property name to the list of its values, in the order they were added. */
    public Map getPropertyMappingHash() {
        // A linked map keeps names in first-seen order. The values of one name keep their entry
        // order, so index 0 of a list is slot 0.
        Map map = new LinkedHashMap();
        Vector entries = propertyMappings.get();
        for (int i = 0; i < entries.size(); i++) {
            String name = nameOf(entries.elementAt(i));
            List list = (List) map.get(name);
            if (list == null) {
                list = new Vector();
                map.put(name, list);
            }
            list.add(valueOf(entries.elementAt(i)));
        }
        return map;
    }

    public void addPropertyMappingValue(String name, String value) {
        // A null value is saved as an empty one and read back as "", not null.
        propertyMappings.get().addElement(name + "=" + (value == null ? "" : value));
    }

    /** Sets the value in the given slot of the property, adding slots up to it as needed. */
    public void setPropertyMappingValue(String name, String value, int slot) {
        Vector entries = propertyMappings.get();
        // n counts the entries of this name seen so far, which is the slot of the current entry.
        int n = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (name.equals(nameOf(entries.elementAt(i)))) {
                if (n == slot) {
                    entries.setElementAt(name + "=" + (value == null ? "" : value), i);
                    return;
                }
                n++;
            }
        }
        // Missing slots up to the asked one are all filled with this value: slot 1 of a name with
        // no entries adds two equal entries.
        for (; n <= slot; n++)
            addPropertyMappingValue(name, value);
    }

    /** Removes all values of the property; false when it had none. */
    public boolean deletePropertyMapping(String name) {
        Vector entries = propertyMappings.get();
        boolean deleted = false;
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        for (int i = entries.size(); --i >= 0;) {
            if (name.equals(nameOf(entries.elementAt(i)))) {
                entries.removeElementAt(i);
                deleted = true;
            }
        }
        return deleted;
    }

    public boolean isPropertyMappingEmpty() {
        return propertyMappings.get().size() == 0;
    }
}
