/*
 * Takes all its drawing from Render, which paints only background and border.
 */
package jet.datastream.render;

import jet.datastream.JRVisiableResult;

public class RenderBarCode extends Render {

    public RenderBarCode(JRVisiableResult parent) {
        super(parent);
    }
}
