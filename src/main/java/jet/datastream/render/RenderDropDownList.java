package jet.datastream.render;

import jet.datastream.DSField;

public class RenderDropDownList extends Render {

    public RenderDropDownList(DSField parent) {
        super(parent);
    }
}
