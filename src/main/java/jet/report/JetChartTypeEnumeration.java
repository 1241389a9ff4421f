package jet.report;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The type of a chart: the index of one of the chart type names it is given. The value is
 * an Integer; set takes a name (any case) or an index.
 */
public class JetChartTypeEnumeration extends JetProperty {

    private String[] names;

    public JetChartTypeEnumeration() {
        super();
    }

    public JetChartTypeEnumeration(JetObject owner, String name) {
        super(owner, name);
        value = defval = new Integer(0);
    }

    public void setEnumerationSet(String[] names) {
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    public Object get() {
        return value;
    }

    public void set(int i) {
        value = new Integer(i);
    }

    public void set(String s) {
        if (s == null || s.trim().length() == 0) {
            value = defval;
            return;
        }
        s = s.trim();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (s.equalsIgnoreCase(names[i])) {
                    value = new Integer(i);
                    return;
                }
            }
        }
        value = new Integer(Integer.parseInt(s));
    }

    public String toString() {
        int i = value instanceof Integer ? ((Integer) value).intValue() : 0;
        if (names != null && i >= 0 && i < names.length)
            return names[i];
        return String.valueOf(i);
    }
}
