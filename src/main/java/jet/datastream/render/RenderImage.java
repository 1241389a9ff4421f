package jet.datastream.render;

import jet.datastream.DSField;

public class RenderImage extends Render {

    public RenderImage(DSField parent) {
        super(parent);
    }
}
