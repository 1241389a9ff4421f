/*
 * Builds one sheet's drawing from pictures, shapes and charts, each placed at a two cell anchor,
 * and writes them as the drawing document. Each add call appends to four vectors kept index for
 * index: the object, its anchor, the relationship id of its image or chart part (null for a shape)
 * and the relationship id of its link. Images and charts become parts of their own, related from
 * this drawing's relationships. Link targets are collected in a URLs object that the same
 * relationships part writes as external entries. write then walks the objects in the order added.
 */
package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.HyperLink;
import jet.export.excel.imp.xlsx.chart.ChartArea;
import jet.export.excel.imp.xlsx.shapeprops.TwoCellAnchor;

/**
 * The drawing of a sheet (xl/drawings/drawingN.xml): its pictures, shapes and charts, each at a
 * two cell anchor. The images and charts are parts of their own in the drawing's relationships;
 * the links of pictures are external addresses there ("#" and the place for a place in the
 * workbook).
 */
class WorksheetDrawingPart extends NoneRelsPart {
	private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";

	private int id;
	private Vector objects = new Vector();
	private Vector anchors = new Vector();
	/** relationship id of each object's image or chart, null for a shape */
	private Vector relIds = new Vector();
	/** relationship id of each object's link, null without */
	private Vector linkIds = new Vector();
	private URLs urls = new URLs();
	private int imageCount, chartCount;

	WorksheetDrawingPart(OPCPackage pack, int id) {
		super(pack, "drawing" + id + ".xml");
		this.id = id;
	}

	void addPicture(PictureShape picture, TwoCellAnchor anchor) throws IOException {
		// The image is turned into PNG bytes now, and its name carries the drawing id and a
		// running count, e.g. the second picture of drawing 3 is image3_2.png, so images of
		// drawings with different ids get different names.
		ImagePart image = new ImagePart(pack, "image" + id + "_" + (++imageCount) + ".png", picture.toPNG());
		add(picture, anchor, getRelsPart(true).addNoneRelsPart(image), linkId(picture.getLink()));
	}

	void addShape(SimpleShape shape, TwoCellAnchor anchor) throws IOException {
		add(shape, anchor, null, null);
	}

	void addChart(ChartArea chart, TwoCellAnchor anchor) throws IOException {
		// Charts are named the same way as images, e.g. chart3_1.xml; a chart carries no link.
		ChartPart part = new ChartPart(pack, "chart" + id + "_" + (++chartCount) + ".xml", chart);
		add(chart, anchor, getRelsPart(true).addNoneRelsPart(part), null);
	}

	private void add(Object obj, TwoCellAnchor anchor, String relId, String linkId) {
		objects.addElement(obj);
		anchors.addElement(anchor);
		relIds.addElement(relId);
		linkIds.addElement(linkId);
	}

	private String linkId(HyperLink link) {
		if (link == null || link.getLinkString() == null)
			return null;
		// A link of type 8 gets "#" before its text, which makes it a place in the workbook; other
		// types go as given.
		String target = link.getType() == 8 ? "#" + link.getLinkString() : link.getLinkString();
		// The URLs are handed to the relationships part only once a link exists, and one URLs
		// object serves every link of this drawing, so pictures with the same target share one
		// rId.
		getRelsPart(true).setURLs(urls);
		return urls.add(target);
	}

	void write() throws XlsxDocumentException {
		String x = TwoCellAnchor.XDR;
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				w.setPrefix("xdr", x);
				w.setPrefix("a", A);
				w.setPrefix("r", R);
				w.writeStartElement(x, "wsDr");
				w.writeNamespace("xdr", x);
				w.writeNamespace("a", A);
				w.writeNamespace("r", R);
				for (int i = 0; i < objects.size(); i++) {
					Object obj = objects.elementAt(i);
					w.writeStartElement(x, "twoCellAnchor");
					((TwoCellAnchor) anchors.elementAt(i)).writeCorners(w);
					// Shape ids follow the object's position from 2: the first object gets 2, the
					// third 4.
					int shapeId = i + 2;
					if (obj instanceof PictureShape)
						((PictureShape) obj).write(w, shapeId, (String) relIds.elementAt(i), (String) linkIds.elementAt(i));
					else if (obj instanceof SimpleShape)
						((SimpleShape) obj).write(w, shapeId);
					else
						writeChartFrame(w, shapeId, (String) relIds.elementAt(i));
					// Every anchor ends with clientData after its object.
					w.writeEmptyElement(x, "clientData");
					w.writeEndElement();
				}
				w.writeEndElement();
				w.writeEndDocument();
			} finally {
				w.close();
			}
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		}
	}

	private void writeChartFrame(XMLStreamWriter w, int shapeId, String relId) throws XMLStreamException {
		String x = TwoCellAnchor.XDR;
		w.writeStartElement(x, "graphicFrame");
		w.writeAttribute("macro", "");
		w.writeStartElement(x, "nvGraphicFramePr");
		w.writeEmptyElement(x, "cNvPr");
		w.writeAttribute("id", String.valueOf(shapeId));
		w.writeAttribute("name", "Chart " + shapeId);
		w.writeEmptyElement(x, "cNvGraphicFramePr");
		w.writeEndElement();
		w.writeStartElement(x, "xfrm");
		// The frame's offset and size are left at zero; the anchor written before it gives the
		// placement.
		w.writeEmptyElement(A, "off");
		w.writeAttribute("x", "0");
		w.writeAttribute("y", "0");
		w.writeEmptyElement(A, "ext");
		w.writeAttribute("cx", "0");
		w.writeAttribute("cy", "0");
		w.writeEndElement();
		w.writeStartElement(A, "graphic");
		w.writeStartElement(A, "graphicData");
		w.writeAttribute("uri", ChartArea.C);
		// The c prefix is bound before the chart element is started so the element takes it, and
		// the namespace is then declared on that element.
		w.setPrefix("c", ChartArea.C);
		w.writeEmptyElement(ChartArea.C, "chart");
		w.writeNamespace("c", ChartArea.C);
		// relId is the chart part's id in this drawing's relationships, given by addChart.
		w.writeAttribute("r", R, "id", relId);
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
	}

	void release() {
		objects.removeAllElements();
		anchors.removeAllElements();
		relIds.removeAllElements();
		linkIds.removeAllElements();
	}

	public String getTargetName() {
		// Targets are taken relative to the folder of the relating part, so "../drawings/" from a
		// part one folder below xl reaches xl/drawings, where getZipItemName puts this part.
		return "../drawings/" + partNameSuffix;
	}

	public String getTargetType() {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";
	}

	public boolean isExternal() {
		return false;
	}

	String getPartName() {
		return "/xl/drawings/" + partNameSuffix;
	}

	String getZipItemName() {
		return "xl/drawings/" + partNameSuffix;
	}

	String getExtension() {
		return "xml";
	}

	String getContentType() {
		return "application/vnd.openxmlformats-officedocument.drawing+xml";
	}

	/** a PNG image of the drawing (xl/media) */
	static class ImagePart extends NoneRelsPart {
		private byte[] png;

		ImagePart(OPCPackage pack, String name, byte[] png) {
			super(pack, name);
			this.png = png;
		}

		void write() throws XlsxDocumentException {
			try {
				// The image bytes go as they are into the package's current entry, with no XML
				// writer.
				pack.getOutputStream().write(png);
			} catch (IOException e) {
				throw new XlsxDocumentException(e);
			}
		}

		void release() {
			// Dropping the bytes lets the image memory go; write needs them, so release must come
			// after it.
			png = null;
		}

		public String getTargetName() {
			return "../media/" + partNameSuffix;
		}

		public String getTargetType() {
			return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
		}

		public boolean isExternal() {
			return false;
		}

		String getPartName() {
			return "/xl/media/" + partNameSuffix;
		}

		String getZipItemName() {
			return "xl/media/" + partNameSuffix;
		}

		String getExtension() {
			return "png";
		}

		String getContentType() {
			return "image/png";
		}
	}

	/** a chart of the drawing (xl/charts) */
	static class ChartPart extends NoneRelsPart {
		private ChartArea chart;

		ChartPart(OPCPackage pack, String name, ChartArea chart) {
			super(pack, name);
			this.chart = chart;
		}

		void write() throws XlsxDocumentException {
			try {
				XMLStreamWriter w = pack.getXmlWriter();
				try {
					w.writeStartDocument(pack.getEncoding(), "1.0");
					// The chart writes its own root element; this part only supplies the document
					// start and end.
					chart.write(w);
					w.writeEndDocument();
				} finally {
					w.close();
				}
			} catch (XMLStreamException e) {
				throw new XlsxDocumentException(e);
			}
		}

		void release() {
			chart = null;
		}

		public String getTargetName() {
			return "../charts/" + partNameSuffix;
		}

		public String getTargetType() {
			return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
		}

		public boolean isExternal() {
			return false;
		}

		String getPartName() {
			return "/xl/charts/" + partNameSuffix;
		}

		String getZipItemName() {
			return "xl/charts/" + partNameSuffix;
		}

		String getExtension() {
			return "xml";
		}

		String getContentType() {
			return "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
		}
	}
}
