package jet.export.excel.imp.xlsx;

import java.awt.Color;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.imp.xls.ColorFillImp;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xlsx.shapeprops.TwoCellAnchor;

/**
 * A shape of an xlsx drawing: its type as the shapes of the BIFF writer number them (1 line, 2
 * rectangle, 3 oval, 4 arc, 0x1E round box), its line, its fill colour and the corner of a round
 * box (inches, -1 when unset).
 */
class SimpleShape implements ExcelShapeInfo {
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";

	private int type;
	private LineStyle line;
	private FillInfo fill;
	private double corner = -1;

	SimpleShape(int type, LineStyle line) {
		this.type = type;
		this.line = line;
	}

	public void setFill(FillInfo fill) {
		this.fill = fill;
	}

	public void setRoundBoxCorner(double corner) {
		this.corner = corner;
	}

	private String preset() {
		switch (type) {
			case 1:
				return "line";
			case 3:
				return "ellipse";
			case 4:
				return "arc";
			case 0x1E:
				return "roundRect";
			default:
				return "rect";
		}
	}

	/** writes the shape (sp) numbered id */
	void write(XMLStreamWriter w, int id) throws XMLStreamException {
		String x = TwoCellAnchor.XDR;
		w.writeStartElement(x, "sp");
		w.writeStartElement(x, "nvSpPr");
		w.writeEmptyElement(x, "cNvPr");
		w.writeAttribute("id", String.valueOf(id));
		w.writeAttribute("name", "Shape " + id);
		w.writeEmptyElement(x, "cNvSpPr");
		w.writeEndElement();
		w.writeStartElement(x, "spPr");
		w.writeStartElement(A, "prstGeom");
		w.writeAttribute("prst", preset());
		w.writeStartElement(A, "avLst");
		if (type == 0x1E && corner >= 0) {
			// the corner as a share of the shorter side in 1/100000, taken for an inch box
			w.writeEmptyElement(A, "gd");
			w.writeAttribute("name", "adj");
			// For example a corner of 0.25 gives 12500; 1 or more is capped at 50000, half the
			// shorter side.
			w.writeAttribute("fmla", "val " + (int) Math.min(50000, corner * 50000));
		}
		w.writeEndElement();
		w.writeEndElement();
		// Lines and arcs never get a fill; a shape gets a solid fill only from a ColorFillImp that
		// has a fill.
		if (type == 1 || type == 4 || fill == null || !(fill instanceof ColorFillImp) || ((ColorFillImp) fill).isNoFill())
			w.writeEmptyElement(A, "noFill");
		else
			writeSolid(w, ((ColorFillImp) fill).getColor());
		writeLine(w, line);
		w.writeEndElement();
		w.writeEndElement();
	}

	static void writeSolid(XMLStreamWriter w, Color c) throws XMLStreamException {
		w.writeStartElement(A, "solidFill");
		w.writeEmptyElement(A, "srgbClr");
		// The alpha is dropped and the high bit pads to six digits, so blue (0x0000FF) gives
		// "0000FF", not "FF".
		w.writeAttribute("val", Integer.toHexString(0x1000000 | (c.getRGB() & 0xffffff)).substring(1).toUpperCase());
		w.writeEndElement();
	}

	/** writes the line (ln) of a shape or picture: no line without a colour */
	static void writeLine(XMLStreamWriter w, LineStyle line) throws XMLStreamException {
		// Anything other than a LineStyleImp, null included, writes no ln element, leaving the
		// default line.
		if (!(line instanceof LineStyleImp))
			return;
		LineStyleImp l = (LineStyleImp) line;
		w.writeStartElement(A, "ln");
		// points to English metric units
		w.writeAttribute("w", String.valueOf((long) (l.getWidth() * 12700)));
		if (l.getColor() == null)
			w.writeEmptyElement(A, "noFill");
		else {
			writeSolid(w, l.getColor());
			w.writeEmptyElement(A, "prstDash");
			w.writeAttribute("val", dash(l.getStyle()));
		}
		w.writeEndElement();
	}

	/** the DrawingML dash of a BIFF dash style (0 solid, 2 dot, 6 dash, 8 long dash) */
	private static String dash(int style) {
		switch (style) {
			case 2:
				return "sysDot";
			case 6:
				return "dash";
			case 8:
				return "lgDash";
			default:
				// Any other style is drawn solid.
				return "solid";
		}
	}
}
