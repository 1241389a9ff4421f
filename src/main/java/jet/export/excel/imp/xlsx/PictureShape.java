/*
 * Holds one picture of a drawing and renders it two ways: toPNG turns the image into PNG bytes
 * that the drawing stores as an image part of its own, and write emits the pic element that points
 * at that part through a relationship id. The link and border are only kept here. The drawing
 * turns the link into a relationship id before calling write, and the border goes through the line
 * writer of the simple shapes.
 */
package jet.export.excel.imp.xlsx;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LineStyle;
import jet.export.excel.imp.xlsx.shapeprops.TwoCellAnchor;

/**
 * A picture of an xlsx drawing: the image (stored as PNG), its link and its border.
 */
class PictureShape implements ExcelImageInfo {
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	private Image image;
	private HyperLink link;
	private LineStyle border;

	PictureShape(Image image) {
		this.image = image;
	}

	public void setLink(HyperLink link) {
		this.link = link;
	}

	HyperLink getLink() {
		return link;
	}

	public void setBorderStyle(LineStyle lineStyle) {
		border = lineStyle;
	}

	/** the image as PNG */
	byte[] toPNG() throws IOException {
		BufferedImage b;
		if (image instanceof BufferedImage)
			b = (BufferedImage) image;
		else {
			// getWidth and getHeight with no observer give -1 while the size is not known, so each
			// side is kept at least 1 to give a valid buffer.
			int w = Math.max(1, image.getWidth(null));
			int h = Math.max(1, image.getHeight(null));
			b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			try {
				g.drawImage(image, 0, 0, null);
			} finally {
				g.dispose();
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(b, "png", out);
		return out.toByteArray();
	}

	/**
	 * writes the picture (pic) numbered id, its image at the relationship imageId and its link,
	 * if any, at linkId
	 */
	void write(XMLStreamWriter w, int id, String imageId, String linkId) throws XMLStreamException {
		String x = TwoCellAnchor.XDR;
		w.writeStartElement(x, "pic");
		w.writeStartElement(x, "nvPicPr");
		// cNvPr is opened rather than written empty so that the link's hlinkClick can sit inside
		// it; without a link it is closed with no children.
		w.writeStartElement(x, "cNvPr");
		w.writeAttribute("id", String.valueOf(id));
		w.writeAttribute("name", "Picture " + id);
		if (linkId != null) {
			w.writeEmptyElement(A, "hlinkClick");
			w.writeAttribute("r", R, "id", linkId);
		}
		w.writeEndElement();
		w.writeEmptyElement(x, "cNvPicPr");
		w.writeEndElement();
		w.writeStartElement(x, "blipFill");
		w.writeEmptyElement(A, "blip");
		w.writeAttribute("r", R, "embed", imageId);
		// stretch with fillRect makes the image fill the whole anchor.
		w.writeStartElement(A, "stretch");
		w.writeEmptyElement(A, "fillRect");
		w.writeEndElement();
		w.writeEndElement();
		w.writeStartElement(x, "spPr");
		w.writeStartElement(A, "prstGeom");
		w.writeAttribute("prst", "rect");
		w.writeEmptyElement(A, "avLst");
		w.writeEndElement();
		// Writes nothing when the border is not a LineStyleImp, so such a picture gets no ln
		// element.
		SimpleShape.writeLine(w, border);
		w.writeEndElement();
		w.writeEndElement();
	}
}
