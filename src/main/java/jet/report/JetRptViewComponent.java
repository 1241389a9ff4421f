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
 * list of values: slot 0 the value of the view, slot 1 a value supplied beside it. The values
 * are saved as two parallel lists, a name per value.
 */
public class JetRptViewComponent extends JetRptObject {

    public JetQualifyReference refObject;
    public JetVector mappingNames;
    public JetVector mappingValues;

    /** The view the component was in when it was detached, to put it back later. */
    public String viewName = null;

    public JetRptViewComponent() {
        refObject = new JetQualifyReference(this, "RefObject");
        mappingNames = new JetVector(this, "MappingNames");
        mappingValues = new JetVector(this, "MappingValues");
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

    /** Property name to the list of its values, in the order they were added. */
    public Map getPropertyMappingHash() {
        Map map = new LinkedHashMap();
        Vector names = mappingNames.get();
        Vector values = mappingValues.get();
        for (int i = 0; i < names.size(); i++) {
            List list = (List) map.get(names.elementAt(i));
            if (list == null) {
                list = new Vector();
                map.put(names.elementAt(i), list);
            }
            list.add(i < values.size() ? values.elementAt(i) : null);
        }
        return map;
    }

    public void addPropertyMappingValue(String name, String value) {
        mappingNames.add(name);
        mappingValues.add(value);
    }

    /** Sets the value in the given slot of the property, adding slots up to it as needed. */
    public void setPropertyMappingValue(String name, String value, int slot) {
        Vector names = mappingNames.get();
        Vector values = mappingValues.get();
        int n = 0;
        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.elementAt(i))) {
                if (n == slot) {
                    values.setElementAt(value, i);
                    return;
                }
                n++;
            }
        }
        for (; n < slot; n++)
            addPropertyMappingValue(name, value);
        addPropertyMappingValue(name, value);
    }

    /** Removes all values of the property; false when it had none. */
    public boolean deletePropertyMapping(String name) {
        Vector names = mappingNames.get();
        Vector values = mappingValues.get();
        boolean deleted = false;
        for (int i = names.size(); --i >= 0;) {
            if (name.equals(names.elementAt(i))) {
                names.removeElementAt(i);
                if (i < values.size())
                    values.removeElementAt(i);
                deleted = true;
            }
        }
        return deleted;
    }

    public boolean isPropertyMappingEmpty() {
        return mappingNames.get().size() == 0;
    }
}
