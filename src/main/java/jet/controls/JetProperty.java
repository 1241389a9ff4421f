package jet.controls;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import jet.convert.PropInfo;
import jet.util.Propertiable;

/**
 * A typed, named property of a JetObject. Its value is kept in value; the text form
 * (toUnitString/setUnitValue) is what the report files store. Instead of a value, a property can
 * be given by another object (a formula or field name), by a formatting rule or by a
 * business-logic column: these are kept as change-by names.
 */
public abstract class JetProperty implements Propertiable, PropInfo, Cloneable {
	/** editor types of the designer's property sheet */
	public static final int DEFAULT_EDITOR = 0;
	public static final int COMBO_EDITOR = 1;
	public static final int CHOICE_EDITOR = 2;
	public static final int DBCOL_EDITOR = 3;
	public static final int RECORDDB_EDITOR = 4;
	public static final int DATASOURCE_EDITOR = 5;
	public static final int QUERY_EDITOR = 6;
	public static final int SECURITY_EDITOR = 7;
	public static final int DETAIL_REPORT_EDITOR = 8;
	public static final int CHART_FILTER_EDITOR = 9;
	public static final int CHART_FILTER_EDITOR_NO_DATE = 10;
	public static final int CHART_PATTERN_LIST_EDITOR = 11;
	public static final int CHART_ICON_STYLE = 12;
	public static final int PARAMCOL_EDITOR = 13;

	/** separator of the parts of the full change-by text */
	public static final char CHANGEBY_DELIM = (char) 7;

	public JetObject owner;
	public String key;
	public Object value;
	protected Object defval;

	private Object changeByObject;
	private Object changeByFmtt;
	private Object changeByBL;
	private String runtimeChangeBy;

	private boolean canChangeByOthers = true;
	private boolean canChangeByFmtt = true;
	private boolean canChangeByBL = true;
	private boolean transientFlag = false;
	private boolean important = false;
	private int editFlag = 0;
	private int editorType = DEFAULT_EDITOR;
	private Vector propertyChoice;
	private transient Vector listeners;

	public JetProperty() {
	}

	/** creates the property and adds it to the owner under the name */
	public JetProperty(JetObject owner, String name) {
		// The property joins its owner while the superclass constructor runs, so a subclass
		// constructor sets its value after the property is already in the owner.
		this.key = name;
		if (owner != null)
			owner.addProperty(this);
	}

	public String getName() {
		return key;
	}

	public JetObject getOwner() {
		return owner;
	}

	/** @return the object the property belongs to */
	public JetObject getParent() {
		return owner;
	}

	public Object getObject() {
		// Only a change-by object replaces the value here. Formatting and business-logic names do
		// not; see getUnifiedObject.
		if (changeByObject != null)
			return changeByObject;
		return value;
	}

	public void setObject(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public Object getNormalObject() {
		return getValue();
	}

	public Object getUnifiedObject() {
		// Precedence is the formatting rule, then the change-by object, then business logic, then
		// the plain value.
		if (changeByFmtt != null)
			return changeByFmtt;
		if (changeByObject != null)
			return changeByObject;
		if (changeByBL != null)
			return changeByBL;
		return getNormalObject();
	}

	public Object getDefault() {
		return defval;
	}

	public boolean hasDefval() {
		return defval != null;
	}

	public void resetToDef() {
		// The default object itself becomes the value; it is not copied.
		value = defval;
	}

	public boolean isNull() {
		return value == null;
	}

	/** sets the value from its text form */
	public abstract void set(String value);

	public void setUnitValue(String value) {
		set(value);
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}

	/** @return the text form of the value, null when there is no value */
	public String toUnitString() {
		// No value saves as null rather than as an empty text, unlike toString.
		return value == null ? null : toString();
	}

	public int getPropType() {
		return 0;
	}

	/** SQL types of whole and decimal numbers */
	protected static final int[] NUMBER_SQL_TYPES = {java.sql.Types.TINYINT, java.sql.Types.SMALLINT,
			java.sql.Types.INTEGER, java.sql.Types.BIGINT, java.sql.Types.REAL, java.sql.Types.FLOAT,
			java.sql.Types.DOUBLE, java.sql.Types.DECIMAL, java.sql.Types.NUMERIC};

	/** the SQL types of every column a value can be shown from as text */
	protected static final int[] ALL_SQL_TYPES = {java.sql.Types.CHAR, java.sql.Types.VARCHAR,
			java.sql.Types.LONGVARCHAR, java.sql.Types.NCHAR, java.sql.Types.NVARCHAR, java.sql.Types.LONGNVARCHAR,
			java.sql.Types.CLOB, java.sql.Types.BIT, java.sql.Types.BOOLEAN, java.sql.Types.TINYINT,
			java.sql.Types.SMALLINT, java.sql.Types.INTEGER, java.sql.Types.BIGINT, java.sql.Types.REAL,
			java.sql.Types.FLOAT, java.sql.Types.DOUBLE, java.sql.Types.DECIMAL, java.sql.Types.NUMERIC,
			java.sql.Types.DATE, java.sql.Types.TIME, java.sql.Types.TIMESTAMP};

	/** @return the SQL types of the fields that may give the value of this property */
	public int[] getMatchingSqlType() {
		return ALL_SQL_TYPES;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean b) {
		important = b;
	}

	// -------------------------------------------------------------- change-by
	public boolean isChangeByOther() {
		return changeByObject != null;
	}

	public Object getChangeByObject() {
		return changeByObject;
	}

	/** @return the object or name the value is given by, null when it is not */
	public Object getChangeBy() {
		return changeByObject;
	}

	public String getChangeByObjectName() {
		return changeByObject == null ? null : changeByObject.toString();
	}

	public void setChangeByObject(Object name) {
		// An empty name is stored as null, so an empty text clears the change-by.
		changeByObject = empty(name) ? null : name;
	}

	public boolean isChagneByFmtt() {
		return changeByFmtt != null;
	}

	public Object getChangeByFmtt() {
		return changeByFmtt;
	}

	public String getChangeByFmttName() {
		return changeByFmtt == null ? null : changeByFmtt.toString();
	}

	public void setChangeByFmtt(Object name) {
		changeByFmtt = empty(name) ? null : name;
	}

	public boolean isChangeByBL() {
		return changeByBL != null;
	}

	public Object getChangeByBL() {
		return changeByBL;
	}

	public String getChangeByBLName() {
		return changeByBL == null ? null : changeByBL.toString();
	}

	public void setChangeByBL(Object name) {
		changeByBL = empty(name) ? null : name;
	}

	public boolean isSetRuntimeChgBy() {
		return runtimeChangeBy != null;
	}

	public String getRuntimeChangeBy() {
		return runtimeChangeBy;
	}

	public void setRuntimeChangeBy(String name) {
		runtimeChangeBy = empty(name) ? null : name;
	}

	private static boolean empty(Object o) {
		// The check uses toString, so any object whose text is empty counts as not set.
		return o == null || o.toString().length() == 0;
	}

	/**
	 * @return the change-by object, formatting and business-logic names joined by
	 *         CHANGEBY_DELIM, an empty part for a name not set
	 */
	public String saveFullChangeBy() {
		StringBuffer sb = new StringBuffer();
		// The result always has three parts and two delimiters. With only a formatting rule F, it
		// is an empty text, F and an empty text, joined by the character 7.
		sb.append(changeByObject == null ? "" : changeByObject.toString()).append(CHANGEBY_DELIM);
		sb.append(changeByFmtt == null ? "" : changeByFmtt.toString()).append(CHANGEBY_DELIM);
		sb.append(changeByBL == null ? "" : changeByBL.toString());
		return sb.toString();
	}

	/** reads the text saveFullChangeBy wrote; a text without delimiter is a change-by object */
	public void loadFullChangeBy(String full) {
		if (full == null) {
			// A null text clears all three names.
			changeByObject = changeByFmtt = changeByBL = null;
			return;
		}
		int a = full.indexOf(CHANGEBY_DELIM);
		if (a < 0) {
			// A text without a delimiter is trimmed and sets only the object. The formatting and
			// business-logic names keep their earlier values.
			setChangeByObject(full.trim());
			return;
		}
		int b = full.indexOf(CHANGEBY_DELIM, a + 1);
		// Parts are not trimmed here, so a part of only spaces is kept as a name.
		setChangeByObject(full.substring(0, a));
		if (b < 0) {
			setChangeByFmtt(full.substring(a + 1));
			// With a single delimiter the business-logic name is cleared.
			setChangeByBL(null);
		} else {
			setChangeByFmtt(full.substring(a + 1, b));
			setChangeByBL(full.substring(b + 1));
		}
	}

	public boolean canChangeByOthers() {
		return canChangeByOthers;
	}

	public void setCanChangeByOthers(boolean b) {
		canChangeByOthers = b;
	}

	public boolean canChangeByFmtt() {
		return canChangeByFmtt;
	}

	public void setCanChangeByFmtt(boolean b) {
		canChangeByFmtt = b;
	}

	public boolean canChangeByBL() {
		return canChangeByBL;
	}

	public void setCanChangeByBL(boolean b) {
		canChangeByBL = b;
	}

	/** allows or forbids every kind of change-by at once */
	public void enableAllChangeBys(boolean b) {
		canChangeByOthers = canChangeByFmtt = canChangeByBL = b;
	}

	// -------------------------------------------------------------- designer hints
	public boolean isTransient() {
		return transientFlag;
	}

	public void setTransient(boolean b) {
		transientFlag = b;
	}

	public int getEditFlag() {
		return editFlag;
	}

	/** 0 editable, 1 read only, 2 hidden */
	public void setEditFlag(int flag) {
		editFlag = flag;
	}

	public int getEditorType() {
		return editorType;
	}

	public void setEditorType(int type) {
		editorType = type;
	}

	public Vector getPropertyChoice() {
		return propertyChoice;
	}

	public void setPropertyChoice(Vector choices) {
		propertyChoice = choices;
	}

	/** the value shown in the designer's property sheet */
	public String getInspValue() {
		// When a change-by object is set, the sheet shows its name in place of the value.
		return isChangeByOther() ? getChangeByObjectName() : toUnitString();
	}

	/** @return whether the other property holds the same value and the same change-by names */
	public boolean equal(JetProperty other) {
		if (other == null)
			return false;
		// getValue is compared, so a subclass that resolves names there compares resolved objects.
		// The runtime change-by and designer hints are not compared.
		return same(getValue(), other.getValue()) && same(changeByObject, other.changeByObject)
				&& same(changeByFmtt, other.changeByFmtt) && same(changeByBL, other.changeByBL);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	// -------------------------------------------------------------- listeners
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (listeners == null)
			listeners = new Vector();
		// A listener is added at most once; adding it again does nothing.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (listeners != null)
			listeners.removeElement(l);
	}

	/** tells the listeners that the value changed from old to the current one; the event's source is this property */
	protected void firePropertyChange(Object old) {
		if (listeners == null || listeners.size() == 0)
			return;
		// The new value in the event is the value field, not getObject, so change-by objects do
		// not appear in it.
		PropertyChangeEvent e = new PropertyChangeEvent(this, key, old, value);
		// The listeners are copied to an array first, so a listener may remove itself while the
		// event is delivered.
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((PropertyChangeListener) ls[i]).propertyChange(e);
	}

	public Object clone() {
		try {
			// This is a shallow copy: value, defval, the change-by objects and the choice list are
			// shared with the original.
			JetProperty p = (JetProperty) super.clone();
			// The clone belongs to no owner and has no listeners, so the original's owner and
			// listeners are not tied to it.
			p.owner = null;
			p.listeners = null;
			return p;
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
