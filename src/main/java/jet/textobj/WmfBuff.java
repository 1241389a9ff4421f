package jet.textobj;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The pixels of a picture read from the data of a picture dest, to make an image of.
 */
public class WmfBuff {
	int width, height;
	int[] pixels = new int[0];

	/** Reads the picture; an unreadable one has no pixels. */
	public WmfBuff(InputStream in) throws IOException {
		// ImageIO.read gives null when no reader knows the format. Size and pixels then stay zero
		// and empty.
		BufferedImage img = ImageIO.read(in);
		if (img != null) {
			width = img.getWidth();
			height = img.getHeight();
			pixels = img.getRGB(0, 0, width, height, null, 0, width);
		}
	}

	public ImageProducer getMemImgSrc() {
		// The scan size is at least 1, so a picture with no pixels still makes a source.
		return new MemoryImageSource(width, height, pixels, 0, Math.max(1, width));
	}
}
