package jet.export.excel.imp.xls;

import java.awt.Color;

import jet.export.excel.api.ColorFillInfo;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;

/**
 * A shape for a BIFF sheet: its drawing type (1 line, 2 rectangle, 3 oval, 4 arc, 0x1E round
 * box), line colour, width (points) and dash style, fill colour, and the corner of a round
 * box (-1 when unset).
 */
public class ShapesInfo implements ExcelShapeInfo
{
	private int type;
	Color lineColor;
	Color fillColor;
	double lineWidth;
	short lineStyle;
	private double corner = -1;

	public ShapesInfo(int type, LineStyle line)
	{
		this.type = type;
		// Without a line style, the line colour stays null and the width and style stay 0.
		if (line != null) {
			// The line must be a LineStyleImp from this package; any other LineStyle throws
			// ClassCastException.
			LineStyleImp lineImp = (LineStyleImp)line;
			lineColor = lineImp.getColor();
			lineWidth = lineImp.getWidth();
			lineStyle = lineImp.getStyle();
		}
	}

	public int getType()
	{
		return type;
	}

	/** only a fill of one colour is shown; other fills leave the shape unfilled */
	public void setFill(FillInfo fill)
	{
		// A null fill also fails the instanceof test, so it clears the fill colour.
		fillColor = fill instanceof ColorFillInfo ? ((ColorFillImp)fill).getColor() : null;
	}

	public void setRoundBoxCorner(double corner)
	{
		this.corner = corner;
	}

	public double getCorner()
	{
		return corner;
	}
}
