package jet.util;

import java.awt.Image;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps the images last used, by their folder and file, up to a memory size (four bytes a
 * pixel); the image used longest ago goes first. A file changed since it was loaded is loaded
 * again.
 */
public class ImageCacherImpl implements ImageCacher {
	private boolean enable;
	private int cacheSize;
	/**
	 * The sum of the size field of the kept entries. Every put and remove keeps it in step.
	 */
	private long usedSize;
	/** key: folder and file; value: {Image, Integer kind, Long modified time, Long size} */
	private LinkedHashMap images = new LinkedHashMap(16, 0.75f, true);

	public void setEnableStatus(boolean enable) {
		this.enable = enable;
		if (!enable)
			removeAllImages();
	}

	public boolean isEnable() {
		return enable;
	}

	public synchronized void setCacheSize(int size) {
		cacheSize = size;
		shrink();
	}

	public synchronized int getCachedImageType(Image image) {
		for (Iterator it = images.values().iterator(); it.hasNext();) {
			Object[] entry = (Object[]) it.next();
			// Images match by identity, not by equals.
			if (entry[0] == image)
				return ((Integer) entry[1]).intValue();
		}
		return MediaType.UNKNOWN;
	}

	public Object[] loadAnImage(String dir, File file) {
		// The folder is part of the key, so one file used from two catalogs is kept twice.
		String key = dir + File.pathSeparator + file.getAbsolutePath();
		long modified = file.lastModified();
		synchronized (this) {
			Object[] entry = (Object[]) images.get(key);
			if (entry != null) {
				if (((Long) entry[2]).longValue() == modified)
					return new Object[] {entry[0], entry[1]};
				remove(key);
			}
		}
		// Loaded outside the lock, so other threads are not held up. Two threads may load the same
		// file.
		ImageLoader.ImageLoadResult res = ImageLoader.loadImageFromFile(file, true);
		Object[] ret = new Object[] {res.image, Integer.valueOf(res.imageType)};
		if (res.image != null) {
			int w = res.image.getWidth(null);
			int h = res.image.getHeight(null);
			// Four bytes a pixel: 100 x 50 gives 20000. An unknown width or height counts as 0.
			long size = w > 0 && h > 0 ? 4L * w * h : 0;
			// An image bigger than the whole cache is still returned, only not kept.
			if (size <= cacheSize) {
				synchronized (this) {
					// Drops an entry another thread put meanwhile, so usedSize does not count the
					// key twice.
					remove(key);
					images.put(key, new Object[] {res.image, ret[1], Long.valueOf(modified), Long.valueOf(size)});
					usedSize += size;
					shrink();
				}
			}
		}
		return ret;
	}

	public synchronized void removeAllImages() {
		images.clear();
		usedSize = 0;
	}

	private void remove(Object key) {
		Object[] entry = (Object[]) images.remove(key);
		if (entry != null)
			usedSize -= ((Long) entry[3]).longValue();
	}

	private void shrink() {
		// The map is in access order, so iteration starts with the image used longest ago.
		Iterator it = images.values().iterator();
		while (usedSize > cacheSize && it.hasNext()) {
			Object[] entry = (Object[]) it.next();
			it.remove();
			usedSize -= ((Long) entry[3]).longValue();
		}
	}
}
