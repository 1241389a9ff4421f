package jet.datastream;

/**
 * A field that can be placed in a text object.
 */
public interface TextobjFieldable {

    /**
     * value: whether the field is placed in a text object.
     */
    public void setTextobjFieldable(boolean value);
}
