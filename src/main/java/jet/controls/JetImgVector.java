package jet.controls;

import java.util.List;
import java.util.Vector;

/** A list of image names, each of which may be embedded in the report. */
public class JetImgVector extends JetVector {
	private String resourcePath;
	private Vector imageTypes = new Vector();
	/** the images loaded for the names, in step with getImgNameList; null before they are loaded */
	private List loadedImages;

	public JetImgVector() {
	}

	public JetImgVector(JetObject owner, String name) {
		super(owner, name);
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String path) {
		resourcePath = path;
	}

	/** @return whether any element is an embedded image rather than a name */
	public boolean isEmbed() {
		for (int i = 0; i < size(); i++)
			if (!(elementAt(i) instanceof String))
				return true;
		return false;
	}

	/** @return the names of the images that are not embedded */
	public Vector getImgNameList() {
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
			if (elementAt(i) instanceof String)
				v.addElement(elementAt(i));
		return v;
	}

	public Vector getImageTypeVec() {
		return imageTypes;
	}

	/**
	 * @param images the images loaded for the names, null where one could not be loaded
	 * @param types their image types, -100 where there is none
	 */
	public void setObject(List images, List types) {
		loadedImages = images;
		// The types are copied into a new Vector, so later changes to the given list do not reach
		// here. The images list is kept as given.
		imageTypes = new Vector(types);
	}

	/** @return the images loaded for the names, in step with getImgNameList (null where none is loaded) */
	public Object getObject() {
		if (isChangeByOther())
			return getChangeByObject();
		if (loadedImages != null)
			return loadedImages;
		// Before loading, the list holds one null per name, so callers stay index-aligned with
		// getImgNameList.
		Vector v = new Vector();
		for (int i = 0; i < getImgNameList().size(); i++)
			v.addElement(null);
		return v;
	}

	/** @return the text of each element: the image name, or the text form of an embedded image */
	public Vector getPropInfoList() {
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
			v.addElement(String.valueOf(elementAt(i)));
		return v;
	}
}
