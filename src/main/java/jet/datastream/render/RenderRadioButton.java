package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics2D;

import jet.datastream.JRVisiableResult;

/**
 * Shows a field's value as a radio button, set for a true value (as the
 * check box).
 */
public class RenderRadioButton extends Render {

    public RenderRadioButton(JRVisiableResult parent) {
        super(parent);
    }

    public boolean isChecked() {
        // The same rule as the check box, by a check box render on the same parent.
        return new RenderCheckBox(parent).isChecked();
    }

    @Override
    public void paint(Graphics2D g) {
        super.paint(g);
        int size = Math.min(pixel(getWidth()), pixel(getHeight())) - 1;
        g.setColor(Color.black);
        g.drawOval(0, 0, size, size);
        if (isChecked())
            g.fillOval(size / 4, size / 4, size / 2 + 1, size / 2 + 1);
    }
}
