/*
 * Takes all its drawing from Render: the field's background and border.
 */
package jet.datastream.render;

import jet.datastream.JRVisiableResult;

public class RenderImage extends Render {

    public RenderImage(JRVisiableResult parent) {
        super(parent);
    }
}
