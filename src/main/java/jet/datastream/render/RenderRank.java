package jet.datastream.render;

import jet.datastream.DSField;

public class RenderRank extends Render {

    public RenderRank(DSField parent) {
        super(parent);
    }
}
