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

    /**
     * The template's properties; getPropertyByName looks one up by name.
     */
    public Hashtable getProperties();

    public Propertiable getPropertyByName(String name);

    /**
     * whether results of this template carry a link (drill down, hyperlink).
     */
    public boolean isLinkable();

    public DSTemplatible getBasedMapDBField();

    /**
     * the property at an index of the template's property map.
     */
    public Propertiable getProperty(short index);

    /**
     * the type of the object that changes each of these properties.
     */
    public short getTopLineChangeByType();

    /**
     * Each of these gives the same kind of type as getTopLineChangeByType, for the attribute in
     * its name.
     */
    public short getBottomLineChangeByType();

    public short getLeftLineChangeByType();

    public short getRightLineChangeByType();

    public short getFontFaceChangeByType();

    public short getFontSizeChangeByType();

    public short getBoldChangeByType();

    public short getItalicChangeByType();

    public short getUnderlineChangeByType();

    public short getForegroundChangeByType();

    public short getBackgroundByType();

    public DSTemplatible getBasedArea();

    public DSTemplatible getBasedMapTextField();

    public Hashtable getDefaultProperties();
}
