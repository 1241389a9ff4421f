/*
 * Keeps how the nodes of one line look, as typed properties that this template owns. Each field is
 * built with this template as owner, a name and a default value. The int getters read the current
 * value: intValue for the style numbers and getUnit for the two shape sizes and the border
 * thickness. The color, flag and transparency getters return the property objects themselves, so a
 * caller that reads or sets them works on this template's live state.
 */
package jet.report.chart;

import java.awt.Color;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetNumber;
import jet.controls.JetUnitNumber;
import jet.report.JRObjectTemplate;

/**
 * How the nodes of one line of a line chart are drawn, a child of the chart paper: the node
 * shape and size, the fill of normal points and, when customized, of the lowest and highest
 * points, and the pen of the node border. Sizes and thickness are in report units;
 * transparencies in percent.
 */
public class JetRptChartLineNodePattern extends JRObjectTemplate {

	public JetNumber shapeStyle;
	public JetUnitNumber shapeWidth;
	public JetUnitNumber shapeHeight;
	public JetColor normalPointFillColor;
	public JetBoolean customizedNormalPointFillColor;
	public JetNumber normalPointFillColorTransparency;
	public JetColor lowestPointFillColor;
	public JetBoolean customizedLowestPointFillColor;
	public JetColor highestPointFillColor;
	public JetBoolean customizedHighestPointFillColor;
	public JetColor nodeBorderPenColor;
	public JetNumber nodeBorderPenColorTransparency;
	public JetNumber nodeBorderPenStyle;
	public JetUnitNumber nodeBorderPenThickness;

	/**
	 * Defaults are shape style 0, a node convertSize(6) wide and high, a black normal fill, a blue
	 * lowest fill and a red highest fill. The border is black, of pen style 0 and thickness
	 * convertSize(1). All three customized flags start false and both transparencies start at 0.
	 */
	public JetRptChartLineNodePattern() {
		shapeStyle = new JetNumber(this, "ShapeStyle", 0);
		shapeWidth = new JetUnitNumber(this, "ShapeWidth", JRObjectTemplate.convertSize(6));
		shapeHeight = new JetUnitNumber(this, "ShapeHeight", JRObjectTemplate.convertSize(6));
		normalPointFillColor = new JetColor(this, "NormalPointFillColor", Color.black);
		customizedNormalPointFillColor = new JetBoolean(this, "IsCustomizedNormalPointFillColor", false);
		normalPointFillColorTransparency = new JetNumber(this, "NormalPointFillColorTransparency", 0);
		lowestPointFillColor = new JetColor(this, "LowestPointFillColor", Color.blue);
		customizedLowestPointFillColor = new JetBoolean(this, "IsCustomizedLowestPointFillColor", false);
		highestPointFillColor = new JetColor(this, "HighestPointFillColor", Color.red);
		customizedHighestPointFillColor = new JetBoolean(this, "IsCustomizedHighestPointFillColor", false);
		nodeBorderPenColor = new JetColor(this, "NodeBorderPenColor", Color.black);
		nodeBorderPenColorTransparency = new JetNumber(this, "NodeBorderPenColorTransparency", 0);
		nodeBorderPenStyle = new JetNumber(this, "NodeBorderPenStyle", 0);
		nodeBorderPenThickness = new JetUnitNumber(this, "NodeBorderPenThickness", JRObjectTemplate.convertSize(1));
	}

	public String getInstancePrefix() {
		return "LineNodePattern";
	}

	public int getShapeStyle() {
		return shapeStyle.intValue();
	}

	/**
	 * Reads the width through getUnit, as the height and border thickness getters do.
	 */
	public int getShapeWidthInUnit() {
		return shapeWidth.getUnit();
	}

	public int getShapeHeightInUnit() {
		return shapeHeight.getUnit();
	}

	/**
	 * Returns the property object rather than its color, so an edit made through it changes this
	 * template.
	 */
	public JetColor getNormalPointFillColorProperty() {
		return normalPointFillColor;
	}

	public JetBoolean getIsCustomizedNormalPointFillColorProperty() {
		return customizedNormalPointFillColor;
	}

	public JetNumber getNormalPointFillColorTransparencyProperty() {
		return normalPointFillColorTransparency;
	}

	public JetColor getLowestPointFillColoryProperty() {
		return lowestPointFillColor;
	}

	public JetBoolean getIsCustomizedLowestPointFillColorProperty() {
		return customizedLowestPointFillColor;
	}

	public JetColor getHighestPointFillColorProperty() {
		return highestPointFillColor;
	}

	public JetBoolean getIsCustomizedHighestPointFillColorProperty() {
		return customizedHighestPointFillColor;
	}

	public JetColor getNodeBorderPenColorProperty() {
		return nodeBorderPenColor;
	}

	public JetNumber getNodeBorderPenColorTransparencyProperty() {
		return nodeBorderPenColorTransparency;
	}

	/**
	 * Reads the pen style as an int through intValue; its default is 0.
	 */
	public int getNodeBorderPenStyle() {
		return nodeBorderPenStyle.intValue();
	}

	public int getNodeBorderPenThicknessInUnit() {
		return nodeBorderPenThickness.getUnit();
	}
}
