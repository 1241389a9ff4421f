package jet.datastream;

/**
 * A fill of the items of a chart's show value whose value lies in a range:
 * its bounds (a bound of type 0 is the value given), the color and the legend
 * label.
 */
public class DSChartShowValueFillColorByRange {

	/**
	 * The bounds are null until set, so they must be checked before unboxing. The bound types have
	 * no setters here and stay 0.
	 */
	private Float startV;
	private Float endV;
	private int startVType;
	private int endVType;
	/**
	 * A range with no color set keeps "No Fill" and an empty label.
	 */
	private String color = "No Fill";
	private String showLabel = "";

	public Float getStartV() {
		return startV;
	}

	public void setStartV(Float startV) {
		this.startV = startV;
	}

	public Float getEndV() {
		return endV;
	}

	public void setEndV(Float endV) {
		this.endV = endV;
	}

	public int getStartVType() {
		return startVType;
	}

	public int getEndVType() {
		return endVType;
	}

	public String getColor() {
		return color;
	}

	public void setFillColor(String color) {
		this.color = color;
	}

	public String getShowLabel() {
		return showLabel;
	}

	public void setShowLabel(String showLabel) {
		this.showLabel = showLabel;
	}
}
