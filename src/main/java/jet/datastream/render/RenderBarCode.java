package jet.datastream.render;

import jet.datastream.DSField;

public class RenderBarCode extends Render {

    public RenderBarCode(DSField parent) {
        super(parent);
    }
}
