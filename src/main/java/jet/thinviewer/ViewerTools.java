package jet.thinviewer;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import guitools.swing.dialog.ShowMessageDialog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import jet.JResource;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSColumn;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.udo.JRObjectRender;

/**
 * Helpers of the viewer: the component that shows each kind of result object, the conversion of
 * report units to pixels, frame painting and error reporting.
 */
public class ViewerTools {
	/** The object type of a line shape; the other shapes are boxes (arc, oval, round rectangle, rectangle). */
	private static final int LINE_TYPE = 22;

	/**
	 * The component that shows the result object, null for an object the viewer does not show
	 * this way. Unless forceNew is set, a recycled component of the right class is reused.
	 */
	public static JRObjectRender createViewObject(JRObjectResult r, boolean forceNew) {
		Class type;
		// The first matching test wins. DSContainer, tested last among the result types, only
		// catches containers no earlier test took.
		if (r instanceof DSBody)
			type = JReportBody.class;
		else if (r instanceof DSSection)
			type = JReportSection.class;
		else if (r instanceof DSTable)
			type = JReportTable.class;
		else if (r instanceof DSColumn)
			type = JReportColumn.class;
		else if (r instanceof DSMultiValueContainer)
			type = JReportMultiValueContainer.class;
		else if (r instanceof DSShape)
			type = r.getObjectType() == LINE_TYPE ? JReportLine.class : JReportGTBox.class;
		else if (r instanceof DSField)
			type = JReportField.class;
		else if (r instanceof DSPicture)
			type = JReportPicture.class;
		else if (r instanceof DSChartPlatform)
			type = JReportChart.class;
		else if (r instanceof DSContainer)
			type = JReportNewContainer.class;
		else if ((r.getObjectType() & 4096) != 0) {
			// a user-defined object is shown by its own render class
			try {
				type = DynamicClassManager.getInstance().getClass((String) r.getPropertyByName("UDORenderName").getObject());
			} catch (ClassNotFoundException e) {
				JRLog.error(2, "Cannot make the viewer component of " + r, e);
				return null;
			}
		} else
			return null;
		// With forceNew set, a new instance is always made. Otherwise a recycled one still holds
		// the last object's settings until setProperty is called.
		if (!forceNew) {
			Component c = ViewerRecycler.getObject(type);
			if (c != null)
				return (JRObjectRender) c;
		}
		try {
			return (JRObjectRender) type.newInstance();
		} catch (Exception e) {
			JRLog.error(2, "Cannot make the viewer component " + type.getName(), e);
			return null;
		}
	}

	/** The component of a shape, with its properties and bounds set. */
	public static JRObjectRender getShapeViewObject(DSShape shape, int res) {
		JRObjectRender view = createViewObject(shape, false);
		if (view != null) {
			view.setProperty(shape);
			((Component) view).setBounds(shape.getBounds());
		}
		return view;
	}

	/**
	 * The rectangle in report units as pixels at the resolution. The far edges are converted and
	 * the near ones subtracted, so that adjacent rectangles meet without gaps.
	 */
	public static Rectangle scaleRect(Rectangle r, int res) {
		int x = Unit.convertUnitToPixel(r.x, res);
		int y = Unit.convertUnitToPixel(r.y, res);
		// Each edge is rounded on its own. If x converts to 10 and x + width to 23, the width is
		// 13, and a neighbour starting at the same far edge starts at 23 too.
		int w = Unit.convertUnitToPixel(r.x + r.width, res) - x;
		int h = Unit.convertUnitToPixel(r.y + r.height, res) - y;
		return new Rectangle(x, y, w, h);
	}

	/** Paints a child component at its place in the parent's graphics. */
	public static void paintComponent(Component comp, Graphics g) {
		if (comp == null || !comp.isVisible())
			return;
		Rectangle b = comp.getBounds();
		// The created graphics is moved to the component's place and clipped to its bounds, so the
		// child paints in its own coordinates.
		Graphics cg = g.create(b.x, b.y, b.width, b.height);
		try {
			comp.paint(cg);
		} finally {
			// Disposed even when the child's paint throws.
			cg.dispose();
		}
	}

	/**
	 * Paints a frame over an area of the size: the shadow (right and bottom), the background when
	 * one is given, and each side whose style is not 0 (5 is a double line, three times as thick).
	 * Mode 1 draws the frame with rounded corners.
	 */
	public static void paintFrame(Graphics g, Dimension size, Color background, Color frameColor, int thickness,
			int mode, int topStyle, int leftStyle, int bottomStyle, int rightStyle, boolean shadow, int shadowWidth) {
		// A shadow that is on is at least one pixel wide.
		int sw = shadow ? Math.max(1, shadowWidth) : 0;
		// The frame takes the size less the shadow. For example, 100x50 with shadow 3 gives a
		// 97x47 frame, with the grey strips below it from x 3 and right of it from y 3.
		int w = size.width - sw;
		int h = size.height - sw;
		if (shadow) {
			g.setColor(Color.gray);
			g.fillRect(sw, h, w, sw);
			g.fillRect(w, sw, sw, h);
		}
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(frameColor == null ? Color.black : frameColor);
		int t = Math.max(1, thickness);
		if (mode == 1) {
			// The corner arc is a fifth of the shorter side: 100x50 gives 10.
			int arc = Math.min(w, h) / 5;
			for (int i = 0; i < t; i++)
				g.drawRoundRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i, arc, arc);
			return;
		}
		if (topStyle != 0)
			g.fillRect(0, 0, w, lineWidth(topStyle, t));
		if (bottomStyle != 0)
			g.fillRect(0, h - lineWidth(bottomStyle, t), w, lineWidth(bottomStyle, t));
		if (leftStyle != 0)
			g.fillRect(0, 0, lineWidth(leftStyle, t), h);
		if (rightStyle != 0)
			g.fillRect(w - lineWidth(rightStyle, t), 0, lineWidth(rightStyle, t), h);
	}

	private static int lineWidth(int style, int thickness) {
		// Style 5 is three times the thickness: thickness 2 gives 6.
		return style == 5 ? 3 * thickness : thickness;
	}

	/** Logs an error of the viewer with its message number; the viewer goes on. */
	public static void reportError(int id, Exception e) {
		JRLog.error(2, id, e);
	}

	/** Logs an exception met while showing an object, with its message number. */
	public static void handleException(int id, Exception e) {
		// The exception's message is the argument of the numbered message.
		JRLog.error(2, id, new Object[] { e.getMessage() }, e);
	}

	/** Tells the user the message of the number in a dialog. */
	public static void showMessage(int id) {
		String text = JResource.getError(id, null);
		// Falls back to the number itself when the message has no text.
		ShowMessageDialog.showMessageDialog(null, text == null ? String.valueOf(id) : text);
	}
}
