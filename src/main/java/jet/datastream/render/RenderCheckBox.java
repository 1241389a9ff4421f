package jet.datastream.render;

import java.awt.Color;
import java.awt.Graphics2D;

import jet.datastream.JRVisiableResult;

/**
 * Shows a field's value as a check box, checked for a true value
 * ("true", "yes", "y", "t" or a number other than 0).
 */
public class RenderCheckBox extends Render {

    public RenderCheckBox(JRVisiableResult parent) {
        super(parent);
    }

    /**
     * Trimmed, with case ignored. "1.5" is true; "0", "0.0", "no" and any other text that is not a
     * number are false.
     */
    public boolean isChecked() {
        String s = getText().trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("t"))
            return true;
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void paint(Graphics2D g) {
        super.paint(g);
        // A square of the shorter side at the top left; the tick is inset 2 pixels and runs from
        // the left middle down, then up to the top right.
        int size = Math.min(pixel(getWidth()), pixel(getHeight())) - 1;
        g.setColor(Color.black);
        g.drawRect(0, 0, size, size);
        if (isChecked()) {
            g.drawLine(2, size / 2, size / 2, size - 2);
            g.drawLine(size / 2, size - 2, size - 2, 2);
        }
    }
}
