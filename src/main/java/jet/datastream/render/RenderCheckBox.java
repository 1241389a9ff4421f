package jet.datastream.render;

import jet.datastream.DSField;

public class RenderCheckBox extends Render {

    public RenderCheckBox(DSField parent) {
        super(parent);
    }
}
