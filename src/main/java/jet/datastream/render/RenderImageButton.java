package jet.datastream.render;

import jet.datastream.DSField;

public class RenderImageButton extends Render {

    public RenderImageButton(DSField parent) {
        super(parent);
    }
}
