package jet.datastream.render;

import jet.datastream.DSField;

public class RenderList extends Render {

    public RenderList(DSField parent) {
        super(parent);
    }
}
