package jet.datastream.render;

import java.awt.Graphics;
import java.awt.Graphics2D;

import jet.datastream.JRVisiableResult;

/**
 * The render of a field that is not shown: it draws nothing, neither background nor border nor
 * content, and exports leave the field out.
 */
public class RenderHidden extends Render {
	public RenderHidden(JRVisiableResult parent) {
		super(parent);
	}

	/**
	 * The Graphics2D overloads of the base forward to these, so they draw nothing either.
	 */
	public void paintFieldBackground(Graphics g) {
	}

	public void paintFieldBorder(Graphics g) {
	}

	/**
	 * paint(Graphics) forwards here, so it draws nothing as well.
	 */
	public void paint(Graphics2D g) {
	}
}
