/*
 * Checks how FontSets looks up user fonts placed in a font folder, and the styles it derives from
 * face names. The first test copies a system TrueType font into a temporary folder set with
 * setFontPath, so face names with a leading star resolve to that file. That test is skipped when
 * the font is absent.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

public class FontSetsTest {
	@Test
	public void aUserFontOfTheFontFolderIsFoundByItsFaceName() throws Exception {
		File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// Assume makes the test skip rather than fail on systems without this font file.
		Assume.assumeTrue(ttf.exists());
		File dir = Files.createTempDirectory("fonts").toFile();
		Files.copy(ttf.toPath(), new File(dir, "sans.ttf").toPath());
		FontSets.setFontPath(dir.getPath());

		assertEquals(new File(dir, "sans.ttf").getPath(), FontSets.getUserFontPath(dir.getPath(), "DejaVu Sans"));
		assertTrue(FontSets.isTrueType("*DejaVu Sans"));
		Font f = FontSets.getFont("*DejaVu Sans", Font.BOLD, 12);
		assertEquals("DejaVu Sans", f.getFamily());
		assertEquals(12, f.getSize());
		assertTrue(f.isBold());
		// The star prefix marks a user font, and getUserFontName restores it from the Font object.
		assertEquals("*DejaVu Sans", FontSets.getUserFontName(f));
		assertFalse(FontSets.isTrueType("*No Such Face"));
	}

	@Test
	public void theStyleOfAFaceComesFromItsName() {
		assertEquals(Font.BOLD | Font.ITALIC, FontSets.getNameStyle("Arial Bold Oblique"));
		// Bold is already in the face name, so only italic is left to add.
		assertEquals(Font.ITALIC, FontSets.getAddedFontStyleForUser("*Arial Bold", Font.BOLD | Font.ITALIC));
		assertEquals(Font.PLAIN, FontSets.getTrueFontStyleForUser("Arial", Font.PLAIN));
		// The full-width letters and the ideographic space become their half-width forms.
		assertEquals("MS Gothic", jet.util.FontSet.fullToHalfChar("\uFF2D\uFF33\u3000Gothic"));
	}
}
