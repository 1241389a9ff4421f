package jet.report.paragraph.com;

/**
 * A style element of a paragraph: the style (a property name) it sets, with its value as
 * text, for the nodes below it.
 */
public interface ParaStyleNode extends ParaNode {

    /**
     * The style property name this element sets for the nodes below.
     */
    public String getStyleName();

    public String getStyleStringValue();
}
