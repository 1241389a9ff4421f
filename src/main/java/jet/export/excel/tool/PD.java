package jet.export.excel.tool;

/**
 * A span on one axis: where it starts (point) and how long it is (dimension). Spans with the same
 * point and dimension are equal.
 */
public class PD {
	private int point;
	private int dimension;

	public PD(int point, int dimension) {
		this.point = point;
		this.dimension = dimension;
	}

	public int getPoint() {
		return point;
	}

	public int getDimension() {
		return dimension;
	}

	public boolean equals(Object o) {
		return o instanceof PD && ((PD) o).point == point && ((PD) o).dimension == dimension;
	}

	public int hashCode() {
		// This agrees with equals, since equal spans hash alike; for example, point 10 and
		// dimension 5 hash to 315.
		return point * 31 + dimension;
	}

	public String toString() {
		// For example, point 10 with dimension 5 prints as 10*5.
		return point + "*" + dimension;
	}
}
