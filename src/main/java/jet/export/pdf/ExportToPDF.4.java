package jet.export.pdf;

import com.mirevo.util.JRLog;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.IntHashtable;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.PDFParameter;
import jet.datastream.DSArea;
import jet.datastream.DSBody;
import jet.datastream.DSColumn;
import jet.datastream.DSField;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderHidden;
import jet.export.AbstractExporter;
import jet.export.relayout.table.RectCell;
import jet.export.util.BorderProperties;
import jet.export.util.CCUtil;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.export.util.FillPatternAdapter;
import jet.export.util.FillPatternProperties;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;
import jet.export.util.ImageTool;
import jet.naming.PropertyNameConstant;
import jet.thinviewer.JReportGoogleMap;
import jet.thinviewer.JReportMap;

public class ExportToPDF extends AbstractExporter implements PDFConstants {
	private Vector geoBorders;
	// stack of the offsets of the containers being drawn
	private Stack offsets;
	// holds ExportRectangle objects and {ExportRectFromV7, Box} pairs whose borders are drawn later
	private Vector pendingBorders;
	private Vector backgroundRects;
	private Rectangle pageBounds;
	private int pageWidth;
	private int pageHeight;
	private boolean outputOpened;
	private int stopCount;
	private int lastPageIndex = -1;
	private float lastPageHeight = -1.0F;
	private boolean closed;
	private boolean inchToPixel;
	private IntHashtable idTable;
	private ArabicShaping arabicShaping;
	private PDFWriter writer;
	private PdfExt pdfExt;
	private int pageCount;
	private String outputName;
	private int signatureCount;
	// when set, maps are painted through a Graphics2D instead of as an image
	private final boolean indent;
	/**
	 * Pages are counted from 1.
	 */
	private int currentPage = 1;
	private final PDFParameter pdfParameter;
	private ImageEngine imageEngine;
	private boolean fileLink = false;
	// template -> image id, so a picture shared by a template is embedded once
	private HashMap imageIds = new HashMap<>();
	private HashMap lineMap = new HashMap<>();
	private HashMap localLinks = new HashMap<>();
	private ExportCache renderCache = new ExportCache(null, "pdf");
	private ImageTool imageTool;
	private Hashtable cellOffsets;

	private void drawCells(int offsetX, int offsetY) throws JRStopEngineException, IOException, DocumentException {
		if (cellOffsets.size() <= 0) {
			return;
		}
		Enumeration enumeration = cellOffsets.keys();
		while (enumeration.hasMoreElements()) {
			RectCell cell = (RectCell) enumeration.nextElement();
			drawCell(cell, (Offset) cellOffsets.get(cell), offsetX, offsetY);
		}
	}

	private void flushBackgroundBorders() {
		for (int i = 0; i < backgroundRects.size(); i++) {
			Object o = backgroundRects.get(i);
			if (o instanceof ExportRectangle) {
				drawBorders((ExportRectangle) o);
			}
		}
	}

	private void flushPendingBorders() {
		for (int i = 0; i < pendingBorders.size(); i++) {
			Object o = pendingBorders.get(i);
			if (o instanceof ExportRectangle) {
				drawBorders((ExportRectangle) o);
			} else if (o instanceof Object[]) {
				Object[] pair = (Object[]) (Object[]) o;
				drawFieldBorders((ExportRectFromV7) pair[0], (Box) pair[1]);
			}
		}
	}

	/**
	 * Boxes are placed relative to the innermost offset on the stack, so the stack must be
	 * non-empty when this is called.
	 */
	private ExportRectangle createRectangle(JRVisiableResult result, int offsetX, int offsetY) {
		return buildRectangle(result, getBox(result, (Offset) offsets.peek(), offsetX, offsetY));
	}

	private ExportRectangle buildRectangle(JRVisiableResult result, Box box) {
		Color background = CCUtil.getColorPropertyByName(result, "Background");
		ExportRectangle rectangle = new ExportRectangle(box, background);
		// Only results of object type 45 read a border joint and a round joint radius; for any
		// other type these two values are left as they are.
		if (result.getObjectType() == 45) {
			int borderJoint = CCUtil.getIntPropertyByName(result, "BorderJoint");
			float radius = convertUnitToPoint(CCUtil.getFloatPropertyByName(result, "RoundJointRadius"));
			rectangle.setBorderJoint(borderJoint);
			rectangle.setRoundJointRadius(radius);
		}
		int[] lineStyles = new int[4];
		float[] widths = new float[4];
		Color[] colors = new Color[4];
		// The border properties are read by index: 0 is top, 1 is left, 2 is bottom and 3 is
		// right, which is the mapping the setters below use.
		int i = 4;
		while (--i >= 0) {
			lineStyles[i] = toLineStyle(CCUtil.getIntPropertyByName(result, BORDERLINENAME[i]));
			widths[i] = convertUnitToPoint(CCUtil.getIntPropertyByName(result, NEWBORDERWIDTH[i]));
			colors[i] = CCUtil.getColorPropertyByName(result, NEWBORDERCOLOR[i]);
		}
		Object o = null;
		// A side gets a border only when its style is not none, its color is set and its width is
		// above zero; if any of these fails, the side is left without a border.
		if (lineStyles[1] != 0 && colors[1] != null && widths[1] > 0.0F) {
			rectangle.setLeftBorder(new ExportLineStyle(widths[1], lineStyles[1], colors[1]));
		}
		if (lineStyles[0] != 0 && colors[0] != null && widths[0] > 0.0F) {
			rectangle.setTopBorder(new ExportLineStyle(widths[0], lineStyles[0], colors[0]));
		}
		if (lineStyles[3] != 0 && colors[3] != null && widths[3] > 0.0F) {
			rectangle.setRightBorder(new ExportLineStyle(widths[3], lineStyles[3], colors[3]));
		}
		if (lineStyles[2] != 0 && colors[2] != null && widths[2] > 0.0F) {
			rectangle.setBottomBorder(new ExportLineStyle(widths[2], lineStyles[2], colors[2]));
		}
		boolean shadowed = CCUtil.getBooleanPropertyByName(result, "Shadow");
		rectangle.setShadow(shadowed, shadowed, shadowed, shadowed,
				CCUtil.getColorPropertyByName(result, "ShadowColor"), shadow);
		// Fill patterns are only taken for sections, table rows and bodies, and a plain color fill
		// is skipped because the background color already covers it.
		if (result instanceof DSSection || result instanceof DSTableRow || result instanceof DSBody) {
			FillPatternProperties properties = FillPatternAdapter.ConvertProperties(result);
			if (properties.getFillPatternType() != FillPatternProperties.FILL_COLOR) {
				rectangle.setFillPatternProperties(properties);
			}
		}
		return rectangle;
	}

	// unknown line styles are traced and treated as no line
	private int toLineStyle(int style) {
		// Styles 0 to 5 pass through unchanged.
		switch (style) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			default:
				if (JRLog.isTrace(3)) {
					JRLog.trace(3, 3401002, new Integer(style));
				}
				return 0;
		}
	}

	private void drawSubReport(DSSubReport report, int offsetX, int offsetY) throws IOException, DocumentException,
			JRStopEngineException {
		// The start position is read before the visibility test, but an invisible subreport still
		// draws nothing at all, not even its background or borders.
		boolean subReportInvisible = CCUtil.getSubReportInvisible(report, "Invisible");
		int startYPos = report.getStartYPos();
		if (subReportInvisible) {
			return;
		}
		// The save here pairs with the restore at the end, so the clip set for the subreport does
		// not reach the objects drawn after it.
		writer.saveState();
		ExportRectangle rectangle = createRectangle(report, offsetX, offsetY);
		if (rectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND) {
			writer.clipRoundRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height,
					rectangle.roundJointRadius);
		} else {
			writer.clipRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height);
		}
		drawBackground(rectangle);
		// Children are placed relative to the subreport, so its offset is pushed for the children
		// and popped before the borders are drawn in the outer frame.
		offsets.push(new Offset((Offset) offsets.peek(), report.getX(), getY(report, offsetY)));
		// The subreport's own start position takes the place of offsetY for its children.
		drawChildren(ExportUtil.getContainerChildren(report), offsetX, startYPos);
		offsets.pop();
		// Borders are drawn after the children so that child backgrounds cannot cover them.
		drawBorders(rectangle);
		writer.restoreState();
	}

	Box drawTableBackground(DSTable table, int offsetX, int offsetY, Offset offset) {
		Box box = getBox(table, offset, offsetX, offsetY);
		Color background = CCUtil.getColorPropertyByName(table, "Background");
		if (background != null) {
			writer.fillRect(box.x, box.y, box.width, box.height, background);
		}
		if (CCUtil.getBooleanPropertyByName(table, "ShowBorder")) {
			// The table border is not drawn here; it is queued in geoBorders and drawn later as a
			// thin black line.
			geoBorders.addElement(new GeoBdrInfo(box.x, box.y, box.width, box.height, 23, Color.black,
					1.0F, 1, -1, -1, -1));
		}
		return box;
	}

	void drawColumns(Vector columns, int offsetX, Box box) {
		Object o = null;
		Object p = null;
		// Columns take the outermost offset, not the current one, so they are placed relative to
		// the page rather than to the innermost container.
		Offset offset = (Offset) offsets.elementAt(0);
		float y = box.y;
		float height = box.height;
		// backgrounds first, so that no column background covers a border line
		for (int k = 0; k < columns.size(); k++) {
			DSColumn column = (DSColumn) columns.elementAt(k);
			float x = convertUnitToPoint(column.getX() + offset.dx + offsetX) + box.x;
			float width = convertUnitToPoint(column.getWidth());
			Color background = CCUtil.getColorPropertyByName(column, "Background");
			if (background != null) {
				writer.fillRect(x, y, width, height, background);
			}
		}
		for (int k = 0; k < columns.size(); k++) {
			DSColumn column = (DSColumn) columns.elementAt(k);
			float x = convertUnitToPoint(column.getX() + offset.dx + offsetX) + box.x;
			float width = convertUnitToPoint(column.getWidth());
			// Only the right edge of a column is drawn, so the left edge of the first column comes
			// only from the table border.
			if (CCUtil.getBooleanPropertyByName(column, "ShowBorder")) {
				writer.drawLine(x + width, y, x + width, y + height, 1.0F, 1,
						Color.black);
			}
		}
	}

	private void drawMultiValueContainer(DSMultiValueContainer container, int offsetX, int offsetY) throws IOException,
			DocumentException {
		writer.saveState();
		ExportRectangle rectangle = createRectangle(container, offsetX, offsetY);
		writer.clipRect(rectangle.box.x, rectangle.box.y, rectangle.box.width, rectangle.box.height);
		drawBackground(rectangle);
		offsets.push(new Offset((Offset) offsets.peek(), container.getX(), getY(container, offsetY)));
		drawRender(container.getRender(), offsetX, null);
		offsets.pop();
		drawBorders(rectangle);
		writer.restoreState();
	}

	private void drawMap(DSMap map, int offsetX, int offsetY) throws JRStopEngineException {
		writer.saveState();
		Box box = getBox(map, (Offset) offsets.peek(), offsetX, offsetY);
		writer.clipRect(box.x, box.y, box.width, box.height);
		JReportMap reportMap = new JReportMap();
		if (!indent) {
			Image mapImage = reportMap.getMapImage(map);
			if (mapImage != null) {
				drawResultImage(map, mapImage, box.x, box.y, box.width, box.height);
			}
		} else {
			reportMap.setProperty(map);
			reportMap.setBounds(map.getBounds());
			reportMap.createChildren(map);
			// The graphics area must cover both the page and the map box, so the larger of the two
			// is used for each side.
			Graphics2D graphics = writer.getGraphics(pageWidth > box.width ? pageWidth : box.width,
					pageHeight > box.height ? pageHeight : box.height);
			// map painting works in screen resolution, the page in points
			AffineTransform transform = new AffineTransform();
			// The box position is in points, so it is scaled back to pixels before translating;
			// the scale then maps it onto the box position again. For example, at 96 dpi an x of
			// 72 points becomes a translation of 96 pixels, and 96 × 72/96 gives 72 points.
			transform.scale(72.0F / Unit.getResolution(), 72.0F / Unit.getResolution());
			transform.translate(box.x * Unit.getResolution() / 72.0F,
					box.y * Unit.getResolution() / 72.0F);
			graphics.setTransform(transform);
			reportMap.paint(graphics);
			graphics.dispose();
		}
		offsets.push(new Offset((Offset) offsets.peek(), map.getX(), map.getY()));
		List containerChildren = ExportUtil.getContainerChildren(map);
		if (containerChildren != null) {
			int size = containerChildren.size();
			// Children are walked from last to first; only fields inside areas get link regions,
			// and nothing is drawn for them.
			while (--size >= 0) {
				JRObjectResult child = resolveResult((JRObjectResult) containerChildren.get(size));
				if (child instanceof DSArea) {
					List areaChildren = ExportUtil.getContainerChildren((DSArea) child);
					// Each area is assumed to have a children list; a null list here would throw.
					int areaSize = areaChildren.size();
					while (--areaSize >= 0) {
						JRObjectResult areaChild = resolveResult((JRObjectResult) areaChildren.get(areaSize));
						if (areaChild instanceof DSField) {
							DSField field = (DSField) areaChild;
							drawLinks(field, getBox(field, (Offset) offsets.peek(), offsetX, offsetY));
						}
					}
				}
			}
		}
		offsets.pop();
		writer.restoreState();
	}

	private void drawGoogleMap(DSGMap map, int offsetX, int offsetY) {
		writer.saveState();
		Box box = getBox(map, (Offset) offsets.peek(), offsetX, offsetY);
		writer.clipRect(box.x, box.y, box.width, box.height);
		Image mapImage = new JReportGoogleMap().getMapImage(map);
		if (mapImage != null) {
			drawResultImage(map, mapImage, box.x, box.y, box.width, box.height);
		}
		writer.restoreState();
	}

	void drawPicture(DSPicture picture, int offsetX, int offsetY) throws JRStopEngineException {
		Box box = getBox(picture, (Offset) offsets.peek(), offsetX, offsetY);
		ImageInfo image = imageEngine.getImage(fileLink, true, picture);
		if (image != null) {
			Image awtImage = image.getImage();
			int width = image.getWidth();
			int height = image.getHeight();
			// The image offset and size are converted using a resolution of 72, which matches PDF
			// points.
			int imageX = Unit.convertUnitToPixel(image.getX(), 72);
			int imageY = Unit.convertUnitToPixel(image.getY(), 72);
			int imageWidth = Unit.convertUnitToPixel(width, 72);
			int imageHeight = Unit.convertUnitToPixel(height, 72);
			// The save and clip happen only when an image was found, but the restore below always
			// runs; with no image, that restore has no save to pair with.
			this.writer.saveState();
			this.writer.clipRect(box.x, box.y, box.width, box.height);
			if (awtImage != null) {
				drawResultImage(picture, awtImage, box.x + imageX, box.y + imageY,
						imageWidth, imageHeight);
			}
		}
		drawLinks(picture, box);
		this.writer.restoreState();
	}

	void drawResultImage(JRVisiableResult result, Image image, float x, float y, float width, float height) {
		String imageId = null;
		ExportUtil.waitImage(image);
		if (result instanceof DSPicture) {
			imageId = getImageId(result, image);
		}
		writer.drawImage(image, x, y, width, height, imageId);
	}

	private String getImageId(JRVisiableResult result, Image image) {
		DSTemplatible template = result.getTemplate();
		// Images are keyed by template, so every result of the same template reuses the first
		// embedded image.
		Object o = imageIds.get(template);
		if (o != null) {
			return o.toString();
		}
		String imgID = writer.getImgID(image);
		// a picture name set by a formula may differ per record, so it is not shared
		if (!CCUtil.isChangeByFormularProperty(result, "PictureName")) {
			imageIds.put(template, imgID);
		}
		return imgID;
	}

	void drawParagraphText(DSParagraphText text, int offsetX, int offsetY) throws IOException, DocumentException {
		String content = text.getText();
		if (content != null) {
			Box box = getBox(text, (Offset) offsets.peek(), offsetX, offsetY);
			Color background = CCUtil.getColorPropertyByName(text, "Background");
			if (background != null) {
				writer.fillRect(box.x, box.y, box.width, box.height, background);
			}
			if (content.trim().length() > 0) {
				Color foreground = CCUtil.getColorPropertyByName(text, "Foreground");
				String fontFace = CCUtil.getStringPropertyByName(text, "FontFace");
				boolean unicodeFont = isUnicodeFont(fontFace);
				// Any non-zero superscript or subscript value is treated the same way, and the
				// font is shrunk to two thirds; for example, a size of 12 becomes 8.
				int superSub = CCUtil.getIntPropertyByName(text, "SupersubScript") == 0 ? 0 : 1;
				float size = CCUtil.getIntPropertyByName(text, "FontSize");
				if (superSub != 0) {
					size = size * 2.0F / 3.0F;
				}
				float fontSize = scaleFontSize(size);
				int fontStyle = getFontStyle(text, fontFace);
				PDFFont font = new PDFFont(fontFace, fontStyle, fontSize);
				boolean strikeOut = CCUtil.getBooleanPropertyByName(text, "StrikeOut");
				int strikeoutStyle = 0;
				Color strikeoutColor = null;
				if (strikeOut) {
					strikeoutStyle = CCUtil.getIntPropertyByName(text, "StrikeoutStyle");
					// Strikeout style 0 maps to line style 1 and style 1 maps to line style 5; any
					// other value is kept as it is.
					if (strikeoutStyle == 0) {
						strikeoutStyle = 1;
					} else if (strikeoutStyle == 1) {
						strikeoutStyle = 5;
					}
					strikeoutColor = CCUtil.getColorPropertyByName(text, "StrikeoutlineColor");
				}
				boolean underline = CCUtil.getBooleanPropertyByName(text, "Underline");
				int underlineStyle = 0;
				Color underlineColor = null;
				if (underline) {
					underlineStyle = toUnderlineStyle(text, CCUtil.getIntPropertyByName(text, "UnderlineStyle"));
					underlineColor = CCUtil.getColorPropertyByName(text, "UnderlineColor");
				}
				ExportTextStyle style = new ExportTextStyle(foreground, font, unicodeFont);
				style.setUnderline(underline, underlineStyle, underlineColor);
				style.setStrikethrough(strikeOut, strikeoutStyle, strikeoutColor);
				// this paragraph alignment places every word at its own position
				if (CCUtil.getIntPropertyByName((DSParagraph) text.getParent(), PropertyNameConstant.getNameByID(979))
						== 3) {
					int wordCount = text.getWords().size();
					// If there are no words, the text falls through and is drawn as a single
					// string.
					if (wordCount > 0) {
						for (int k = 0; k < wordCount; k++) {
							String word = prepareText((String) text.getWords().elementAt(k));
							float x = box.x + convertUnitToPoint(text.getWordsPosition()[k] + text.getTextX());
							float y = box.y + convertUnitToPoint(text.getTextY());
							drawText(new ExportText(word, x, y, style));
						}
						return;
					}
				}
				String s = prepareText(content);
				float x = box.x + convertUnitToPoint(text.getTextX());
				float y = box.y + convertUnitToPoint(text.getTextY());
				drawText(new ExportText(s, x, y, style));
			}
		}
	}

	void drawField(DSField field, int offsetX, int offsetY, String s) throws IOException, DocumentException, JRStopEngineException {
		Render render = renderCache.getRender(field);
		if (render instanceof RenderHidden) {
			Object o = null;
			return;
		}
		int renderType = field.getRenderType();
		int k = 1;
		// render types 4 to 13 are only drawn when exporting to PDF is enabled on the field
		if (renderType != 4 && renderType != 5 && renderType != 6 && renderType != 7 && renderType != 8
				&& renderType != 9 && renderType != 10 && renderType != 11 && renderType != 12 && renderType != 13
				|| CCUtil.getBooleanPropertyByName(field, "ExportToPDF")) {
			Box box = getBox(field, (Offset) offsets.peek(), offsetX, offsetY);
			// A box with zero or negative width or height is skipped before any state is saved, so
			// no save is left without its restore.
			if (!(box.width <= 0.0F) && !(box.height <= 0.0F)) {
				writer.saveState();
				writer.clipRect(box.x, box.y, box.width, box.height);
				ExportRectFromV7 v = createFieldRect(field);
				// The drawing order is background, image, render, borders, then links, so borders
				// sit above the content and link areas above everything.
				fillBackground(v.backgroundColor, v.shadowed, box);
				drawFieldImage(field, v, box);
				offsets.push(new Offset((Offset) offsets.peek(), field.getX(), getY(field, offsetY)));
				drawRender(render, offsetX, box);
				// The render is cleared after drawing to free its cached content, since it has
				// been fetched from the render cache.
				render.clearCacheRender();
				Object o = null;
				offsets.pop();
				drawFieldBorders(v, box);
				if (v.hasLinks) {
					drawLinks(field, box);
				}
				if (s != null) {
					// Only the last backslash-separated part of the path is kept as the link name;
					// a path that uses forward slashes is passed through whole.
					if (s.lastIndexOf("\\") != -1) {
						s = s.substring(s.lastIndexOf("\\") + 1, s.length());
					}
					writer.drawFileLink(s, box.x, box.y, box.width, box.height);
				}
				writer.restoreState();
				return;
			}
			return;
		}
	}

	void fillBackground(Color color, boolean shadowed, Box box) {
		if (color != null) {
			// leave room for the shadow
			if (shadowed) {
				// The fill is shrunk by the shadow size on the right and bottom so that the shadow
				// drawn there is not painted over.
				writer.fillRect(box.x, box.y, box.width - shadow, box.height - shadow, color);
			} else {
				writer.fillRect(box.x, box.y, box.width, box.height, color);
			}
		}
	}
}
