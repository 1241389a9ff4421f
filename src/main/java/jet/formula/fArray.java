package jet.formula;

import java.sql.ResultSet;
import java.sql.SQLException;

import jet.connect.DbColDesc;
import jet.connect.DbValue;

/**
 * An array value of formulas and multiple-value parameters: the element values, all of one
 * formula type. The ALL array stands for every value a parameter can take.
 */
public class fArray extends DbValue {
	/** the elements, null when there are none */
	public DbValue[] value;
	/** the formula type of the array (element type plus 11) */
	private int type;
	/**
	 * Set only by setIsAll and by set(DbValue); toString then gives "ALL" whatever the elements
	 * are.
	 */
	private boolean all = false;

	public fArray() {
		this(null);
	}

	public fArray(DbColDesc desc) {
		super(desc);
	}

	/**
	 * @param type the formula type of the array or of its elements
	 * @param desc the description of the elements
	 */
	public static fArray getInstance(int type, DbColDesc desc) {
		fArray a = new fArray(desc);
		// Either an element type or an array type can be passed. An element type gets ARRAY_OFFSET
		// added, and an array type stays as it is.
		a.type = DataTypeDef.isArray(type) ? type : type + DataTypeDef.ARRAY_OFFSET;
		return a;
	}

	public int getType() {
		return type;
	}

	public boolean isAll() {
		return all;
	}

	public void setIsAll(boolean all) {
		this.all = all;
	}

	/** takes the elements; the array is then not null */
	public void set(DbValue[] values) {
		// The caller's array is held, not copied, so later changes to it show here.
		value = values;
		bNull = false;
	}

	/**
	 * v must be an fArray. Both then share one element array.
	 */
	public void set(DbValue v) {
		fArray a = (fArray) v;
		value = a.value;
		all = a.all;
		bNull = a.bNull;
	}

	/** reads an element from the column */
	public void set(ResultSet rs, int col) throws SQLException {
		// One row gives a one-element array, replacing any earlier elements.
		DbValue v = DbValue.makeDbValue(desc);
		v.set(rs, col);
		set(new DbValue[] {v});
	}

	/** parses the elements from text separated by commas */
	public void setValue(String text) {
		if (text == null || text.trim().length() == 0) {
			value = null;
			bNull = true;
			return;
		}
		// No quoting: a comma always splits. Trailing empty items are dropped by split ("a,b,"
		// gives two), and a leading one is kept as an empty text.
		String[] items = text.split(",");
		DbValue[] values = new DbValue[items.length];
		for (int i = 0; i < items.length; i++) {
			values[i] = DbValue.makeDbValue(desc);
			values[i].setValue(items[i].trim());
		}
		set(values);
	}

	public Object getObject() {
		return bNull ? null : value;
	}

	/** compares element by element; a shorter array that matches so far comes first */
	protected int compareValue(DbValue v) {
		DbValue[] other = ((fArray) v).value;
		// A null array compares as empty. Example: {1,2} against {1,2,3} gives -1.
		int n = value == null ? 0 : value.length;
		int m = other == null ? 0 : other.length;
		for (int i = 0; i < n && i < m; i++) {
			int c = value[i].compareTo(other[i]);
			if (c != 0)
				return c;
		}
		return n - m;
	}

	public int hashCode() {
		// The all flag does not enter the hash. A null array hashes to 0.
		return java.util.Arrays.hashCode(value);
	}

	public String toString() {
		if (all)
			return "ALL";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; value != null && i < value.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(value[i]);
		}
		return sb.toString();
	}
}
