/*
 * Tests that the hyperlink creator sizes an auto-fit link between its own width and the width of
 * the box that holds it, and that the renderer takes its URL and text either from the result or
 * from a record it is given. The link helper builds a template inside a text box whose width sets
 * the room the link may use. Engine supplies a proxy communicator so that createJRObjectResult
 * runs without a real data stream. Widths are stored in units, so each assertion converts them
 * back to pixels before comparing.
 */
package jet.udos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import guitools.toolkit.Unit;
import jet.connect.DbChar;
import jet.connect.Record;
import jet.datastream.Communicator;
import jet.report.JetRptTextBox;
import jet.rptengine.JReportEngine;
import org.junit.Test;

public class JHyperLinkCrtrTest {

	/** An engine of normal precision, at the point where the engine has passed its checks. */
	static class Engine extends JReportEngine {
		/**
		 * The proxy answers each call that returns boolean with false and every other call with
		 * null, so the engine gets a communicator that reports nothing.
		 */
		public Communicator getCommunicator() {
			return (Communicator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Communicator.class },
					(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		}
	}

	/**
	 * The link sits at x zero with width as its starting width, and roomWidth, the width of its
	 * parent box, caps how far auto-fit may grow; the font is fixed to Dialog at 12 pixels so the
	 * measured width depends on the text alone.
	 */
	static JHyperLinkTmpl link(String text, int width, int roomWidth) {
		JetRptTextBox box = new JetRptTextBox();
		box.width.setUnitValue(roomWidth);
		JHyperLinkTmpl link = new JHyperLinkTmpl();
		link.displayValue.set(text);
		link.fontFace.set("Dialog");
		link.fontSize.setUnitValue(Unit.convertPixelToUnit(12));
		link.width.setUnitValue(width);
		link.x.setUnitValue(0);
		box.add(link);
		return link;
	}

	@Test
	public void autoFitGrowsToTheTextButNotPastTheRoomOfTheContainer() {
		String text = "a rather long hyperlink text";
		// With 2000 pixels of room the 10-pixel link grows to the measured width of the text,
		// which must fall strictly between the two.
		JHyperLinkTmpl link = link(text, Unit.convertPixelToUnit(10), Unit.convertPixelToUnit(2000));
		link.autoFit.set(true);
		JHyperLinkRslt result = (JHyperLinkRslt) new JHyperLinkCrtr().createJRObjectResult(link, null, new Engine());
		int grown = Unit.convertUnitToPixel(result.getWidth());
		assertTrue(String.valueOf(grown), grown > 10 && grown < 2000);

		// Here only 40 pixels of room remain, less than the text needs, so the width stops at
		// exactly 40.
		link = link(text, Unit.convertPixelToUnit(10), Unit.convertPixelToUnit(40));
		link.autoFit.set(true);
		result = (JHyperLinkRslt) new JHyperLinkCrtr().createJRObjectResult(link, null, new Engine());
		assertEquals(40, Unit.convertUnitToPixel(result.getWidth()));

		// the renderer takes the result's link and lines
		link.url.set("http://localhost/x");
		// The URL was set on the template after the result was made, and the assertion expects the
		// renderer to report it anyway.
		JHyperLinkRndr renderer = new JHyperLinkRndr();
		renderer.setProperty(result);
		assertEquals("http://localhost/x", renderer.getURL());
		renderer.setBounds(0, 0, 40, 20);
		// Painting into a 40 by 20 image only checks that the lines laid out for the narrowed
		// width draw without an exception; no pixels are checked.
		renderer.paint(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	/** The renderer reads the link and text that depend on a field from the record it is given. */
	@Test
	public void theRendererReadsFieldDrivenPropertiesFromTheRecordItIsGiven() {
		JHyperLinkTmpl link = link("x", Unit.convertPixelToUnit(40), Unit.convertPixelToUnit(200));
		link.url.set("http://localhost/template");
		// setRuntimeChangeBy ties the URL to column LINK and the text to column TITLE, so the
		// renderer should read them from the row and not from the template.
		link.url.setRuntimeChangeBy("LINK");
		link.displayValue.setRuntimeChangeBy("TITLE");
		JHyperLinkRslt result = (JHyperLinkRslt) new JHyperLinkCrtr().createJRObjectResult(link, null, new Engine());
		final java.util.Map cells = new java.util.HashMap();
		cells.put("LINK", new DbChar("http://localhost/row7"));
		cells.put("TITLE", new DbChar("Row 7"));
		// Each call on the record proxy looks up its first argument in the map, so a lookup by
		// column name returns the DbChar stored under it.
		Record row = (Record) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Record.class },
				(p, m, a) -> cells.get(a[0]));
		JHyperLinkRndr renderer = new JHyperLinkRndr();
		// Because the row is passed along with the result, the assertions below expect the row's
		// values in place of the template's.
		renderer.setProperty(result, row);
		assertEquals("http://localhost/row7", renderer.getURL());
		assertEquals("Row 7", renderer.getDisplayValue());
	}
}
