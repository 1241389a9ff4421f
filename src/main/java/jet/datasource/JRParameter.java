package jet.datasource;

import jet.formula.ParamDesc;

/**
 * The value of a catalog parameter handed to an enhanced user data source.
 */
public class JRParameter {
    private String name;
    private String type;
    private Object value;

    public JRParameter(ParamDesc paramDesc) {
        name = paramDesc.getName();
        type = paramDesc.getType();
        // A ParamDesc with no value gives null rather than failing on getObject. The value is
        // taken once, here, and is not read again.
        value = paramDesc.getValue() == null ? null : paramDesc.getValue().getObject();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The value as a Java object (String, Number, Date...), or null.
     */
    public Object getValue() {
        return value;
    }
}
