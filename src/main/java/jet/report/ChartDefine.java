package jet.report;

/**
 * What an old style chart plots: the column of its x axis, of its y axis and, for a 3D chart,
 * of its z axis. Its text form is "x;y;z;3D" with 3D "true" or "false".
 */
public class ChartDefine {

	public String x;
	public String y;
	public String z;
	public boolean b3D;

	public ChartDefine() {
	}

	/**
	 * Splits into at most four parts: "a;b" gives x "a", y "b", z null and b3D false. The fourth
	 * part counts only as "true" in any case. A null text throws NullPointerException.
	 */
	public ChartDefine(String text) {
		String[] parts = text.split(";", 4);
		x = parts[0];
		y = parts.length > 1 ? parts[1] : null;
		z = parts.length > 2 ? parts[2] : null;
		b3D = parts.length > 3 && "true".equalsIgnoreCase(parts[3]);
	}

	/**
	 * Nulls are written as empty parts, so reading the text back gives "" instead of null.
	 */
	public String toString() {
		return (x == null ? "" : x) + ";" + (y == null ? "" : y) + ";" + (z == null ? "" : z) + ";" + b3D;
	}
}
