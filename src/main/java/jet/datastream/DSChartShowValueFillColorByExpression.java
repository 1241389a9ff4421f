package jet.datastream;

/**
 * A fill of the items of a chart's show value: the color of the items for
 * which the expression (or range) with the given index holds, and its legend
 * label.
 */
public class DSChartShowValueFillColorByExpression {

	/**
	 * A fill with no color set keeps "No Fill". The expression index defaults to 0, and the label
	 * is empty.
	 */
	private String color = "No Fill";
	private int expressionIndex;
	private String expressionLabel = "";

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getExpressionIndex() {
		return expressionIndex;
	}

	public void setExpressionIndex(int expressionIndex) {
		this.expressionIndex = expressionIndex;
	}

	public String getExpressionLabel() {
		return expressionLabel;
	}

	public void setExpressionLabel(String expressionLabel) {
		this.expressionLabel = expressionLabel;
	}
}
