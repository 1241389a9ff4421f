package jet.datastream;

import jet.util.Propertiable;

/**
 * A property whose type (the kind of value it holds) can be set again
 * when a copy of it is made for a value given at run time.
 */
public interface PropertyValue extends Propertiable {

    public void resetPropertyType(int type);
}
