package jet.controls;

import java.awt.Image;

/**
 * An image property: the image file name (relative to path, or a URL), or an image embedded in
 * the report with its type.
 */
public class JetImgProperty extends JetProperty {
	private String path;
	private String url;
	private String resourceID;
	private Object embedImage;
	private int embedImageType = -1;

	public JetImgProperty() {
	}

	public JetImgProperty(JetObject owner, String name) {
		super(owner, name);
	}

	/** @return the image name */
	public String get() {
		return value instanceof String ? (String) value : null;
	}

	public void set(String s) {
		value = (s == null || s.length() == 0) ? null : s;
	}

	/** @return the embedded image when there is one, else the image name */
	public Object getObject() {
		if (isChangeByOther())
			return getChangeByObject();
		return embedImage instanceof Image ? embedImage : value;
	}

	public void setImage(Image img) {
		embedImage = img;
	}

	public void setImage(String name, Image img) {
		value = name;
		embedImage = img;
	}

	public boolean isImageEmbed() {
		return embedImage != null;
	}

	/** @param image an Image or the bytes of the image file */
	public void setEmbedImage(Object image) {
		embedImage = image;
	}

	public Object getEmbedImage() {
		return embedImage;
	}

	public void setEmbedImageType(int type) {
		embedImageType = type;
	}

	public void setEmbedImageType(Integer type) {
		embedImageType = type == null ? -1 : type.intValue();
	}

	public int getImageType() {
		return embedImageType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String id) {
		resourceID = id;
	}

	public int getPropType() {
		return 7;
	}
}
