package com.mirevo.awt.font;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;

import org.junit.Assume;
import org.junit.Test;

import com.mirevo.awt.JFont;

public class JMFontTest {

	/** A file that is not a TrueType font gives no font. */
	@Test
	public void unreadableFileGivesNoFont() throws Exception {
		// The name ends in .ttf, so only the content makes this file unreadable as a font.
		File f = File.createTempFile("notafont", ".ttf");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("plain text");
		w.close();
		assertNull(JMFont.loadFont(f.getPath()));
	}

	/**
	 * A user font is kept once loaded, has a base name, and the fonts derived from it are
	 * user fonts too, so callers measure them with their own metrics.
	 */
	@Test
	public void userFontIsKeptAndDerivesUserFonts() {
		File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// Skips rather than fails where this font file is absent.
		Assume.assumeTrue(ttf.exists());
		JFont font = JMFont.loadFont(ttf.getPath());
		assertNotNull(font.getBaseName());
		// Loading the same path again gives the same instance, so the font is kept.
		assertSame(font, JMFont.loadFont(ttf.getPath()));
		Font derived = font.deriveFont(Font.BOLD, 12f);
		assertTrue(derived instanceof JFont);
		assertTrue(((JFont) derived).getFontMetrics().getHeight() > 0);
		// Drops the kept fonts so this load does not carry into other tests.
		JMFont.unloadAllFonts();
	}
}
