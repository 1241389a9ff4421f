package jet.datastream.render;

import jet.datastream.DSField;

public class RenderRadioButton extends Render {

    public RenderRadioButton(DSField parent) {
        super(parent);
    }
}
