package jet.textobj;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import jet.util.CharBuf;

/**
 * A picture in a run: its data as hex digits (the bytes of a PNG, GIF or JPEG image) and its size
 * in twips (picwgoal, pichgoal).
 */
public class PictDest extends Obj {
	private transient Image img;

	PictDest() {
	}

	/** The image of the data, null when there is none. */
	public Image getImg() {
		if (img == null && hasValue("data")) {
			CharBuf data = getCharsValue("data");
			byte[] bytes = new byte[data.size() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt("" + data.charAt(2 * i) + data.charAt(2 * i + 1), 16);
			img = Toolkit.getDefaultToolkit().createImage(bytes);
		}
		return img;
	}

	/** The size of the picture in pixels, at the origin. */
	public Rectangle getBounds() {
		int w = hasValue("picwgoal") ? Holder.twipToScreen(getIntValue("picwgoal")) : 0;
		int h = hasValue("pichgoal") ? Holder.twipToScreen(getIntValue("pichgoal")) : 0;
		return new Rectangle(0, 0, w, h);
	}

	public int getTextSize() {
		return 1;
	}
}
