/*
 * Tests CommonContainer's layout handling with Swing dialogs. The first test writes a layout file
 * next to the compiled test classes so FindPanel finds it by its class name, shows the dialog,
 * then resizes it on the event thread to check that a grow="w" component widens and that the
 * dialog is held at its first width. The second test saves a dialog's location and reads it back
 * from Preferences under the panel's class name.
 */
package guitools.swing.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import guitools.api.DesignerResource;

/** a container finds its layout resource by its class name and follows resizes of its window */
public class CommonContainerTest {
	/** the container of the test, laid out by resource/layout/CommonContainerTest$FindPanel.sxml */
	static class FindPanel extends CommonContainer {
		FindPanel() {
			super(null, false);
		}
	}

	/** a container laid out by a layout given by its URL */
	static class UrlPanel extends CommonContainer {
		UrlPanel(URL layout) {
			super(null, layout);
		}
	}

	/**
	 * Three rounds of a 100 ms sleep followed by an empty invokeAndWait let the events of a show
	 * or resize be handled before the asserts read sizes.
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	@Test
	public void layoutOfTheClassNameGrowsWithTheWindowButNeverShrinksBelowIt() throws Exception {
		// The directory the test classes load from, so the layout written below is found as a
		// resource.
		File root = new File(CommonContainerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File layout = new File(root, "resource/layout/CommonContainerTest$FindPanel.sxml");
		layout.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(layout);
		out.write(("<dialog title=\"Find\" width=\"300\" height=\"100\" resizable=\"true\">"
				+ "<component name=\"text\" class=\"javax.swing.JTextField\" bounds=\"10,10,200,24\" grow=\"w\"/>"
				+ "</dialog>").getBytes("UTF-8"));
		out.close();

		FindPanel panel = new FindPanel();
		final JDialog d = panel.parseContainer.getDialog();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					d.setVisible(true);
				}
			});
			settle();
			final int w = d.getWidth(), h = d.getHeight();
			// initW must hold the width the dialog had when first shown.
			assertEquals(w, panel.initW);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Adding 40 to the width widens the grow="w" field from 200 to 240; the 30
					// added to the height leaves it at 24.
					d.setSize(w + 40, h + 30);
				}
			});
			settle();
			assertEquals(new Rectangle(10, 10, 240, 24), panel.parseContainer.getComponent("text").getBounds());
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Asking for 50 below the first width leaves the dialog at w and the field
					// back at 200.
					d.setSize(w - 50, h);
				}
			});
			settle();
			assertEquals(w, d.getWidth());
			assertEquals(new Rectangle(10, 10, 200, 24), panel.parseContainer.getComponent("text").getBounds());
		} finally {
			d.dispose();
		}
	}

	@Test
	public void aContainerOfAGivenLayoutKeepsItsBoundsUnderItsClassName() throws Exception {
		File layout = File.createTempFile("url-layout", ".sxml");
		layout.deleteOnExit();
		OutputStream out = new FileOutputStream(layout);
		out.write("<dialog title=\"Url\" width=\"300\" height=\"100\" resizable=\"true\"/>".getBytes("UTF-8"));
		out.close();

		UrlPanel panel = new UrlPanel(layout.toURI().toURL());
		JDialog d = panel.parseContainer.getDialog();
		try {
			// The location is set without showing the dialog; saveBounds stores it as is.
			d.setLocation(37, 41);
			panel.saveBounds(d);
			// Bounds are read back under UrlPanel's class name, not the URL of the layout.
			Rectangle saved = DesignerResource.getDialogBounds(UrlPanel.class.getName());
			assertEquals(37, saved.x);
			assertEquals(41, saved.y);
		} finally {
			d.dispose();
			// Removes the stored entry so later runs start without saved bounds.
			Preferences.userNodeForPackage(DesignerResource.class).node("dialogBounds").remove(UrlPanel.class.getName());
		}
	}
}
