package jet.textobj;

/**
 * The description of one prop of a text obj template: its data type and where an obj keeps its
 * value (see Obj). Data types: 1 toggle, 2 flag, 4 value, 8 sub obj, 16 chars.
 */
public abstract class Prop {
	public static final int TOGGLE = 1, FLAG = 2, VALUE = 4, OBJ = 8, CHARS = 16;

	// inspector types of value props
	public static final int FONT = 1002, COLOR = 1003, NONE = 1004, LINESPACING = 7873;

	int dataType;
	// the int of Obj.bits holding the prop's bits, and the first bit
	short bitSlot;
	byte bitPos;
	// toggle: unused; flag: number of value bits; value: index in Obj.values;
	// obj: index in Obj.objValues; chars: index in Obj.charsValues
	short index;
	// flag: index in Obj.values of the flag parameter
	short flagIndex = -1;
	Object defval;
	String propName;
	/**
	 * The name unless a subclass sets another key.
	 */
	Object key;
	int inspType;
	// see setType()
	int type;

	Prop(String propName, int dataType) {
		this.propName = propName;
		this.dataType = dataType;
		this.key = propName;
	}

	public final String getName() {
		return propName;
	}

	/** Set by the inspector on a prop it shows: 2 when the obj has it, 0 when not. */
	public void setType(int type) {
		this.type = type;
	}

	public final int getDataType() {
		return dataType;
	}

	public final boolean hasDefval() {
		return defval != null;
	}

	public final Object getDefval() {
		return defval;
	}

	public final int getInspType() {
		return inspType;
	}

	/**
	 * The int the displayed value stands for, -1 when it stands for none.
	 */
	public int getOrgValue(String value) {
		// The base prop maps no displayed value; subclasses may.
		return -1;
	}

	public String toString() {
		return propName;
	}
}
