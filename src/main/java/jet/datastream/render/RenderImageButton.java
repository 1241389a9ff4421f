/*
 * Adds nothing to Render, which draws the field's background and border.
 */
package jet.datastream.render;

import jet.datastream.JRVisiableResult;

public class RenderImageButton extends Render {

    public RenderImageButton(JRVisiableResult parent) {
        super(parent);
    }
}
