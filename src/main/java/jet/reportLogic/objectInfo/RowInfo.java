package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * The info of a band of fields: a header, a footer or a detail, holding the infos of its fields in
 * order.
 */
public abstract class RowInfo extends ObjectInfo {

	private Vector displayInfos = new Vector();

	protected RowInfo(Vector displayInfos) {
		setDisplayInfos(displayInfos);
	}

	protected RowInfo(Vector displayInfos, int width, int height) {
		this(displayInfos);
		setWidth(width);
		setHeight(height);
	}

	public Vector getDisplayInfos() {
		return displayInfos;
	}

	/**
	 * The fields of the vector become this band's fields, in a vector of the band's own; a null
	 * vector leaves it empty.
	 */
	public void setDisplayInfos(Vector displayInfos) {
		// Copying means later changes to the caller's vector do not alter the band.
		this.displayInfos = displayInfos == null ? new Vector() : new Vector(displayInfos);
		for (int i = 0; i < this.displayInfos.size(); i++) {
			Object o = this.displayInfos.elementAt(i);
			// Elements that are not ObjectInfo are kept, but they get no parent.
			if (o instanceof ObjectInfo) {
				((ObjectInfo) o).setParent(this);
			}
		}
	}

	public DisplayFieldInfo getDisplayInfo(int index) {
		return (DisplayFieldInfo) displayInfos.elementAt(index);
	}

	public void addDisplayInfo(DisplayFieldInfo info) {
		displayInfos.addElement(info);
		info.setParent(this);
	}

	public void addDisplayInfo(int index, DisplayFieldInfo info) {
		// index must be 0 to size, or ArrayIndexOutOfBoundsException is thrown.
		displayInfos.insertElementAt(info, index);
		info.setParent(this);
	}

	/**
	 * Takes the field out of this band; a field that is not here is left alone.
	 */
	public void removeDisplayInfo(DisplayFieldInfo info) {
		// The parent is cleared only when the field was here and still points at this band.
		if (displayInfos.removeElement(info) && info.getParent() == this) {
			info.setParent(null);
		}
	}
}
