package jet.util;

/** A value of a data column. */
public interface DbValueable {
	public int getSqlType();

	public boolean isNull();

	public Object getObject();
}
