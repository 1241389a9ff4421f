package jet;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** messages, errors and images read from the bundles on the class path, as JResource reads its own */
public class ResourceTest {
	private static final String BASE = "resource/FoundationTestMessages";

	/** the bundle of this test, read as JResource reads its files */
	static class Messages extends Resource {
		static String message(String tag, Object[] args) {
			return getMessage(tag, args, BASE);
		}

		static String error(int id, Object[] args) {
			return getError(id, args, BASE);
		}

		static Image image(String tag) {
			return getImage(tag, BASE);
		}

		static String text(String tag, Locale locale) {
			return getResourceString(BASE, tag, locale);
		}
	}

	/** writes the bundle and its image beside the classes of the test, on the class path */
	@BeforeClass
	public static void writeBundle() throws Exception {
		// The root of the compiled test classes is on the class path, so the bundle written here
		// is found by its base name.
		File root = new File(ResourceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File images = new File(root, "resource/images");
		images.mkdirs();
		OutputStream out = new FileOutputStream(new File(root, BASE + ".properties"));
		// Properties files are read as ISO-8859-1, so they are written in it. Key 0000042 is error
		// 42 padded to seven digits.
		out.write("greeting=Hello {0}, you have {1} reports\n0000042=Disk {0} is full\nlogo=test-logo.png\n".getBytes("ISO-8859-1"));
		out.close();
		// The German bundle overrides only greeting and inherits the rest from the base bundle.
		out = new FileOutputStream(new File(root, BASE + "_de.properties"));
		out.write("greeting=Hallo {0}\n".getBytes("ISO-8859-1"));
		out.close();
		// the encoding of the German bundles, which a locale other than the default reads first
		out = new FileOutputStream(new File(root, "resource/JEncoding_de.properties"));
		out.write("encoding=8859_1\n".getBytes("ISO-8859-1"));
		out.close();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(images, "test-logo.png"));
	}

	@Test
	public void messagesAreFormattedAndAMissingOneGivesItsTag() {
		assertEquals("Hello Ann, you have 3 reports", Messages.message("greeting", new Object[] {"Ann", new Integer(3)}));
		assertEquals("Hello {0}, you have {1} reports", Resource.getResourceBundle(BASE).getString("greeting"));
		// A tag with no entry comes back as the tag itself, not as null or an exception.
		assertEquals("nothing", Messages.message("nothing", new Object[0]));
		// the text is read in the locale asked for, not the default one
		assertEquals("Hallo {0}", Messages.text("greeting", Locale.GERMAN));
		assertEquals("Hello {0}, you have {1} reports", Messages.text("greeting", Locale.ENGLISH));
	}

	/** a locale with no encoding entry of its own reads its text in the default encoding */
	@Test
	public void aLocaleWithoutAnEncodingEntryStillReadsItsText() {
		assertEquals("Hello {0}, you have {1} reports", Messages.text("greeting", Locale.FRENCH));
	}

	@Test
	public void errorsAreLookedUpByTheirNumberPaddedToSevenDigits() {
		assertEquals("Disk C is full", Messages.error(42, new Object[] {"C"}));
		// Error 43 has no entry, so its padded key is returned in its place.
		assertEquals("0000043", Messages.error(43, new Object[] {"C"}));
	}

	@Test
	public void imagesAreLoadedByTagAndAMissingOneIsEmpty() {
		assertEquals(3, Messages.image("logo").getWidth(null));
		// A missing image still yields an image, 16 pixels wide, never null.
		assertEquals(16, Messages.image("no-such-image").getWidth(null));
	}
}
