/*
 * Reads a layout file of absolute bounds with a grow flag on each component, and checks that
 * resizing the panel stretches or moves each component by the change in size.
 */
package guitools.swing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ParseSimpleContainerTest {
	@Test
	public void layoutResourceGivesComponentsThatFollowAResize() throws Exception {
		File f = File.createTempFile("Find", ".sxml");
		FileWriter w = new FileWriter(f);
		w.write("<panel width=\"300\" height=\"100\" resizable=\"true\">"
				+ "<component name=\"text\" class=\"javax.swing.JTextField\" bounds=\"10,10,200,24\" grow=\"w\"/>"
				+ "<component name=\"ok\" class=\"javax.swing.JButton\" text=\"OK\" bounds=\"220,60,70,24\" grow=\"xy\"/>"
				+ "</panel>");
		w.close();
		ParseSimpleContainer p = new ParseSimpleContainer(f.toURI().toURL(), false);
		assertNull(p.getDialog());
		assertEquals(300, p.getContainer().getWidth());
		// Growing by 50 by 20 widens text from 200 to 250 because its flag is only w, while the xy
		// flag moves ok from 220,60 to 270,80 and keeps its size.
		p.resize(50, 20);
		Component text = p.getComponent("text");
		assertEquals(new Rectangle(10, 10, 250, 24), text.getBounds());
		assertEquals(new Rectangle(270, 80, 70, 24), p.getComponent("ok").getBounds());
		assertEquals("OK", ((javax.swing.JButton) p.getComponent("ok")).getText());
	}
}
