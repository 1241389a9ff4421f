/*
 * Drives a PSPrinter through startDoc, two printPage calls and close, writing the PostScript to
 * memory. It then checks the header, the page count, that the Printable was called, and that no
 * error was recorded.
 */
package com.mirevo.awt.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PSPrinterTest {

	@Test
	public void writesEveryPageIntoOnePostScriptDocument() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PSPrinter printer = new PSPrinter(out, true);
		// A one-element array lets the anonymous Printable count its calls, since it can capture
		// only final locals.
		final int[] printed = new int[1];
		Printable page = new Printable() {
			public int print(Graphics g, PageFormat pf, int index) {
				// without margins the page is drawn from the corner of the paper
				assertEquals(0.0, pf.getImageableX(), 0.0);
				g.drawString("page", 72, 72);
				printed[0]++;
				return PAGE_EXISTS;
			}
		};
		printer.startDoc();
		printer.printPage(page, new PageFormat());
		printer.printPage(page, new PageFormat());
		printer.close();

		String ps = new String(out.toByteArray(), "ISO-8859-1");
		assertTrue(ps.startsWith("%!PS"));
		// Either a %%Pages trailer or two %%Page: markers counts as two pages. Splitting on the
		// marker yields one more piece than there are markers, hence the minus 1.
		assertTrue(ps.contains("%%Pages: 2") || ps.split("%%Page:").length - 1 == 2);
		assertTrue(printed[0] >= 2);
		assertEquals(null, printer.getError());
	}
}
