package jet.datastream;

import jet.naming.PropertyNameConstant;

/**
 * Maps the short property index kept in result streams to the property's
 * name, by the property ids of PropertyNameConstant.
 */
public class PropertyMapTable {

    public static String getPropertyName(short index) {
        // Any short is passed on unchecked, negative ones included.
        return PropertyNameConstant.getNameByID(index);
    }
}
