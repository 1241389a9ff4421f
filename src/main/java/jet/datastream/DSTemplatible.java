package jet.datastream;

import java.util.Hashtable;

import jet.util.Propertiable;

/**
 * The template (design object) a result object is made from: the result
 * takes its type and its properties from it.
 */
public interface DSTemplatible {

    public String getInstName();

    public int getObjectType();

    public Hashtable getProperties();

    public Propertiable getPropertyByName(String name);

    /**
     * whether results of this template carry a link (drill down, hyperlink).
     */
    public boolean isLinkable();

    public DSTemplatible getBasedMapDBField();
}
