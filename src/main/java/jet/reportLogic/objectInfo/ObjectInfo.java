package jet.reportLogic.objectInfo;

import java.util.Hashtable;

import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;

/**
 * What the infos of report objects share: the object's properties by name, the marks and flags
 * kept for some of them, the instance name, the size, and the info that holds this one.
 * <p>
 * A mark tells that a property was changed by a format; its flag tells where the value backed up
 * for it belongs (0 the object, 2 the business logic).
 */
public abstract class ObjectInfo {

	private Hashtable properties = new Hashtable();
	private Hashtable marks = new Hashtable();
	private Hashtable flags = new Hashtable();
	private String instName;
	private int width;
	private int height;
	private Object parent;

	public Hashtable getProperties() {
		return properties;
	}

	/**
	 * A null table leaves the info with no properties.
	 */
	public void setProperties(Hashtable properties) {
		// The table given is kept, not copied, so the caller's later changes show here.
		this.properties = properties == null ? new Hashtable() : properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public void setProperty(String name, String value) {
		// The cast picks the Object overload. Without it this method would call itself.
		setProperty(name, (Object) value);
	}

	public Hashtable getMarks() {
		return marks;
	}

	public void setMarks(Hashtable marks) {
		this.marks = marks == null ? new Hashtable() : marks;
	}

	public void setMark(String name, boolean mark) {
		marks.put(name, Boolean.valueOf(mark));
	}

	public Hashtable getFlags() {
		return flags;
	}

	public void setFlag(String name, int flag) {
		flags.put(name, Integer.valueOf(flag));
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The info that holds this one, or null.
	 */
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * True when the data set of the banded object or table this info is part of offers the name:
	 * a field of its query or a resource of its data source, or for a data set on a business logic
	 * or view the element of the business name. No name is bound to no data and matches.
	 */
	boolean isInDataSet(String name, String blName) {
		Object info = this;
		// Climbs parents until a banded object, a table, or a parent that is not an ObjectInfo,
		// such as null.
		while (info instanceof ObjectInfo && !(info instanceof SectionObjectInfo) && !(info instanceof TableInfo))
			info = ((ObjectInfo) info).getParent();
		// ds stays null when no banded object or table holds this info.
		JetRptDataSet ds = info instanceof SectionObjectInfo ? ((SectionObjectInfo) info).getDataSet()
				: info instanceof TableInfo ? ((TableInfo) info).getDataSet() : null;
		DataSetLogic logic = ObjectLogicFactory.getDataSetLogic();
		// A resource type other than 0 marks a data set on a business logic or view, where the
		// business name is looked up instead of the field name.
		if (ds != null && ds.getDataResourceType() != 0)
			return blName == null || logic.getRefDataElement(ds, blName) != null;
		return name == null || logic.getResourceByName(ds, name) != null;
	}
}
