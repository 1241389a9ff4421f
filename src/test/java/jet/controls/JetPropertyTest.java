/*
 * Checks property behaviour in the controls package: JetEnumeration lookups by name and key, the
 * name sets that report objects and enumeration ids bring, change listeners on JetString, property
 * equality once a change-by object or format is set, and JetImgProperty.imageToByte for two image
 * types and null.
 */
package jet.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import jet.report.JetRptPagePanel;

import org.junit.Test;

public class JetPropertyTest {
	@Test
	public void anEnumerationMayGiveSeveralNamesOneValue() {
		JetEnumeration e = new JetEnumeration(null, "LineNodeStyle");
		e.add("Rectangle", new Integer(0));
		e.add("Cross1", new Integer(7));
		e.add("Star", new Integer(10));
		// Cross and Cross1 share key 7, so set("cross") matches Cross regardless of case, while
		// toString returns Cross1, the name added first for 7.
		e.add("Cross", new Integer(7));
		e.set("cross");
		assertEquals(7, e.getCurKey());
		assertEquals(new Integer(7), e.get());
		assertEquals("Cross1", e.toString());
		e.set("Star");
		assertEquals(10, e.getCurKey());
	}

	@Test
	public void enumerationsOfReportObjectsTakeTheNamesOfTheirIds() {
		JetRptPagePanel page = new JetRptPagePanel();
		assertEquals("A4", page.pageType.toString());
		assertEquals(3, page.pageType.getCurKey());
		page.pageOrient.set("landscape");
		assertEquals(new Integer(1), page.pageOrient.get());
		JetEnumeration align = new JetEnumeration(null, "Alignment", 0);
		align.set("LeftBottom");
		assertEquals(7, align.getCurKey());
		JetEnumeration select = new JetEnumeration(null, "SelectType", 87);
		// set with an int chooses by key; key 3 in this set is named Select.
		select.set(3);
		assertEquals("Select", select.toString());
	}

	@Test
	public void listenersHearOfChangedValuesOnly() {
		JetString s = new JetString(null, "Max", "1");
		final Vector heard = new Vector();
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				heard.addElement(evt.getOldValue() + ">" + evt.getNewValue());
			}
		};
		s.addPropertyChangeListener(l);
		// Setting the current value fires nothing, the change to 2 fires one event carrying old
		// and new values, and nothing is heard after the listener is removed.
		s.set("1");
		s.set("2");
		s.removePropertyChangeListener(l);
		s.set("3");
		assertEquals(1, heard.size());
		assertEquals("1>2", heard.elementAt(0));
	}

	@Test
	public void propertiesAreEqualByValueAndChangeBy() {
		JetString a = new JetString(null, "A", "x");
		JetString b = new JetString(null, "B", "x");
		assertTrue(a.equal(b));
		// A change-by object makes b unequal to a although both values are still x.
		b.setChangeByObject("F1");
		assertFalse(a.equal(b));
		assertEquals("F1", b.getInspValue());
		// The unified object now gives the format rule while the normal object still gives the
		// plain value.
		b.setChangeByFmtt("RULE");
		assertEquals("RULE", b.getUnifiedObject());
		assertEquals("x", b.getNormalObject());
	}

	@Test
	public void anImageIsEncodedInTheFormatOfItsType() throws Exception {
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1, 1, Color.RED.getRGB());
		// Type 3 output must read back through ImageIO with the same width and the red pixel at
		// (1, 1) unchanged.
		byte[] png = JetImgProperty.imageToByte(img, 3);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(3, back.getWidth());
		assertEquals(Color.RED.getRGB(), back.getRGB(1, 1));
		byte[] jpeg = JetImgProperty.imageToByte(img, 0);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertNull(JetImgProperty.imageToByte(null, 3));
	}
}
