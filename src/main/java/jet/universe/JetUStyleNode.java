package jet.universe;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A report style of a style group: an object whose properties are the style's, under the
 * style's name, with the type of report object it is for.
 */
public class JetUStyleNode extends JetObject {
    public JetString styleName = new JetString(this, "StyleName");
    public JetString styleType = new JetString(this, "StyleType");
    public JetString desc = new JetString(this, "Description");
    /**
     * Held as a plain field, not as a JetString property of the node; getStyle returns this same
     * object.
     */
    private JetObject style;

    public JetUStyleNode(JetObject style, String name, String type, String description) {
        this.style = style;
        styleName.set(name);
        styleType.set(type);
        desc.set(description);
    }

    /** The object that holds the properties of the style. */
    public JetObject getStyle() {
        return style;
    }

    public String getName() {
        return styleName.get();
    }

    public String getType() {
        return styleType.get();
    }

    public String getInstancePrefix() {
        return "StyleNode";
    }
}
