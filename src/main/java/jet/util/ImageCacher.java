package jet.util;

import java.awt.Image;
import java.io.File;

/** Keeps images loaded from files, so a file used again is not read again. */
public interface ImageCacher {
	public void setEnableStatus(boolean enable);

	public boolean isEnable();

	/** the most memory, in bytes, the kept images take */
	public void setCacheSize(int size);

	/** @return the kind of a kept image (see MediaType), MediaType.UNKNOWN if it is not kept */
	public int getCachedImageType(Image image);

	/**
	 * @param dir the catalog or folder the image belongs to
	 * @return the image (null if it can not be loaded) and its kind as an Integer
	 */
	public Object[] loadAnImage(String dir, File file);

	public void removeAllImages();
}
