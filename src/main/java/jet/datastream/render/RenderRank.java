/*
 * Inherits all of its painting, background and border only, from Render.
 */
package jet.datastream.render;

import jet.datastream.JRVisiableResult;

public class RenderRank extends Render {

    public RenderRank(JRVisiableResult parent) {
        super(parent);
    }
}
