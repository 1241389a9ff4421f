/*
 * Checks how ImageLoader decodes pictures from bytes and files and reuses file images it has
 * loaded. It also checks MessageDigestMaker keys and loading through a saved change mapping. The
 * picture helper builds a 3x2 RGB image with one colored pixel at (1, 1) and encodes it with
 * ImageIO in the named format. The pixel helper reads a single pixel back with PixelGrabber.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageLoaderTest {
	private static byte[] picture(String format, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		// Only pixel (1, 1) is set and the rest stays black, so the right color there shows that
		// the pixel data survived decoding.
		img.setRGB(1, 1, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static int pixel(Image img, int x, int y) throws Exception {
		int[] p = new int[1];
		new PixelGrabber(img, x, y, 1, 1, p, 0, 1).grabPixels();
		// The mask drops the alpha byte, so the result compares with plain 0xRRGGBB values such as
		// 0x123456.
		return p[0] & 0xffffff;
	}

	@Test
	public void picturesFromBytesAreDecodedByTheirSignature() throws Exception {
		// loadImageFromBytes returns the image at index 0 and its detected media type at index 1.
		Object[] bmp = ImageLoader.loadImageFromBytes(picture("bmp", 0x123456));
		assertEquals(Integer.valueOf(MediaType.BMP), bmp[1]);
		assertEquals(3, ((Image) bmp[0]).getWidth(null));
		assertEquals(0x123456, pixel((Image) bmp[0], 1, 1));
		Object[] png = ImageLoader.loadImageFromBytes(picture("png", 0x00ff00));
		assertEquals(Integer.valueOf(MediaType.PNG), png[1]);
		// Four bytes with no known signature give AUTO.
		assertEquals(MediaType.AUTO, PictureFileFormatDetector.getPictureFileType(new byte[] {1, 2, 3, 4}));
	}

	@Test
	public void aFileImageIsKeptAndKnowsItsKind() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("img").toFile();
		java.nio.file.Files.write(new File(dir, "a.png").toPath(), picture("png", 0xff0000));
		Image first = new ImageLoader(dir.getPath(), "a.png").loadImage();
		assertNotNull(first);
		// A second loader for the same folder and name returns the very same Image object, so file
		// images are kept between loads.
		assertSame(first, new ImageLoader(dir.getPath(), "a.png").loadImage());
		assertEquals(MediaType.PNG, ImageLoader.getImageType(first));
	}

	@Test
	public void equalContentGivesEqualKeys() throws Exception {
		MessageDigestMaker m = new MessageDigestMaker();
		// Equal byte arrays give equal digests; images are keyed the same way below, where a blue
		// value of 0xfe instead of 0xff changes the key.
		assertEquals(m.generate(new byte[] {1, 2}), m.generate(new byte[] {1, 2}));
		Image a = ImageLoader.loadImage(picture("png", 0x0000ff));
		Image b = ImageLoader.loadImage(picture("png", 0x0000ff));
		Image c = ImageLoader.loadImage(picture("png", 0x0000fe));
		assertEquals(m.generate(a), m.generate(b));
		assertEquals(false, m.generate(a).equals(m.generate(c)));
	}

	@Test
	public void anImageOutsideALoadedMappingIsLoadedFromItsFile() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("img").toFile();
		java.nio.file.Files.write(new File(dir, "a.png").toPath(), picture("png", 0xff0000));
		java.nio.file.Files.write(new File(dir, "b.png").toPath(), picture("png", 0x00ff00));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only a.png goes into the mapping saved to out; loading that mapping under the name cat
		// makes it active.
		ImageLoader.saveChgByMapping(out, dir.getPath(), java.util.Arrays.asList(new String[] {"a.png"}));
		ImageLoader.loadChgByMapping(new java.io.ByteArrayInputStream(out.toByteArray()), "cat");
		try {
			// b.png is not in the mapping, yet it still loads from its file.
			assertNotNull(new ImageLoader(dir.getPath(), "b.png").loadImage());
		} finally {
			// Releasing the mapping in finally keeps it from reaching other tests.
			ImageLoader.releaseChgByMapping("cat");
		}
	}
}
