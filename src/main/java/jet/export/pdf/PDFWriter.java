package jet.export.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import jet.bean.PDFParameter;
import jet.datastream.TOCNode;
import jet.export.util.ImageEncoder;

/**
 * Draws the pages of a PDF document through iText. Places are given in points from the top left
 * corner of the page, as the export lays pages out; the writer turns them to PDF's bottom left
 * origin. Line types: 1 solid, 2 dashed, 3 dotted, 4 dash-dot (5, double, is drawn by the caller
 * as two lines).
 */
class PDFWriter {
	/** makes AWT images from bytes and image producers */
	static final Toolkit instance = Toolkit.getDefaultToolkit();

	/**
	 * A one-pixel image gives font metrics without a screen; each call makes its own graphics and
	 * disposes it.
	 */
	private static final BufferedImage MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	Document document;
	private PdfWriter pdf;
	private PdfContentByte cb;
	private PdfExt ext;
	private PDFParameter parameter;
	private OutputStream out;
	private boolean ownStream;
	private float pageHeight;
	private String encoding;
	private PDFFont font;
	private boolean fontEmbedded;
	private Hashtable images = new Hashtable();
	private int imageCount = 0;

	PDFWriter(PdfExt ext, OutputStream out, PDFParameter parameter) {
		this.ext = ext;
		this.out = out;
		// A null parameter is replaced by a default one, so later calls need no null check.
		this.parameter = parameter == null ? new PDFParameter() : parameter;
	}

	PDFWriter(PdfExt ext, String path, PDFParameter parameter) throws IOException {
		this(ext, new BufferedOutputStream(new FileOutputStream(path)), parameter);
		// Only a stream the writer opened itself is closed by dispose.
		ownStream = true;
	}

	static FontMetrics getFontMetrics(java.awt.Font font) {
		Graphics2D g = MEASURE.createGraphics();
		try {
			return g.getFontMetrics(font);
		} finally {
			g.dispose();
		}
	}

	void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	String getEncoding() {
		return encoding;
	}

	/** starts the document with its first page of the size (points) and background */
	void open(Dimension size, Color background) throws DocumentException {
		document = new Document(new Rectangle(size.width, size.height), 0, 0, 0, 0);
		pdf = PdfWriter.getInstance(document, out);
		// When a signature is asked, encryption is left to signAndEncrypt, which sets it on the
		// stamper together with the signature.
		if (parameter.hasEncryption() && !parameter.hasSignature())
			pdf.setEncryption(null, null, parameter.getPermissions(),
					parameter.isStrength128Bits() ? PdfWriter.STANDARD_ENCRYPTION_128 : PdfWriter.STANDARD_ENCRYPTION_40);
		document.open();
		// The direct content exists only once the document is open, so the first page is started
		// after open.
		cb = pdf.getDirectContent();
		startPage(size, background);
	}

	void newPage(Dimension size, Color background) {
		// The size has to be set before newPage, because iText gives the new page the size set at
		// that moment.
		document.setPageSize(new Rectangle(size.width, size.height));
		document.newPage();
		startPage(size, background);
	}

	private void startPage(Dimension size, Color background) {
		// py flips with this height, so every later coordinate depends on the current page's size.
		pageHeight = size.height;
		// an empty page is not written by iText without some content
		pdf.setPageEmpty(false);
		if (background != null)
			fillRect(0, 0, size.width, size.height, background);
	}

	void beginPage() {
		cb.saveState();
	}

	void endPage() {
		cb.restoreState();
	}

	/** clips what the page shows to its printable area */
	void setPageBounds(float x, float y, float width, float height) {
		clipRect(x, y, width, height);
	}

	/** ends the document and closes a file the writer opened */
	void dispose() {
		try {
			if (document != null && document.isOpen())
				document.close();
		} finally {
			document = null;
			if (ownStream && out != null) {
				try {
					// Errors closing the stream are ignored so that dispose always finishes.
					out.close();
				} catch (IOException e) {
				}
				out = null;
			}
		}
	}

	private float py(float y) {
		// On a 792 point page, y 100 from the top is 692 from the bottom.
		return pageHeight - y;
	}

	/** a width of 0 is the thinnest line; its dashes are those of a one point line */
	private void setStroke(float width, int type, Color color) {
		cb.setLineWidth(width);
		// A 2 point dashed line draws 6 on and 4 off; a 0 width line dashes as if it were 1 point,
		// 3 on and 2 off.
		float dash = width > 0 ? width : 1;
		switch (type) {
			case 2:
				cb.setLineDash(3 * dash, 2 * dash, 0);
				break;
			case 3:
				cb.setLineDash(dash, dash, 0);
				break;
			case 4:
				cb.setLineDash(new float[] {3 * dash, dash, dash, dash}, 0);
				break;
			default:
				// Type 1, and any type not listed, draws solid.
				cb.setLineDash(0);
		}
		// A null color keeps the stroke color already in the graphics state.
		if (color != null)
			cb.setColorStroke(color);
	}

	void saveState() {
		cb.saveState();
	}

	void restoreState() {
		cb.restoreState();
	}

	void beginClip() {
		// A clip can only be undone by restoring the state, so each clip belongs between beginClip
		// and endClip.
		cb.saveState();
	}

	void endClip() {
		cb.restoreState();
	}

	void clipRect(float x, float y, float width, float height) {
		// The PDF corner is the bottom of the box, y + height flipped.
		cb.rectangle(x, py(y + height), width, height);
		cb.clip();
		// The path ends without painting, and the clip takes effect at that point.
		cb.newPath();
	}

	void clip(float x, float y, float width, float height) {
		clipRect(x, y, width, height);
	}

	void clipRoundRect(float x, float y, float width, float height, float radius) {
		cb.roundRectangle(x, py(y + height), width, height, radius);
		cb.clip();
		cb.newPath();
	}

	void drawLine(float x1, float y1, float x2, float y2, float width, int type, Color color) {
		// Type 0 draws nothing, and neither does a negative width; a width of 0 still draws the
		// thinnest line.
		if (type == 0 || width < 0)
			return;
		// The dash, width and color are kept inside save and restore, so they don't leak into
		// later drawing.
		cb.saveState();
		setStroke(width, type, color);
		cb.moveTo(x1, py(y1));
		cb.lineTo(x2, py(y2));
		cb.stroke();
		cb.restoreState();
	}

	void fillRect(float x, float y, float width, float height, Color color) {
		if (color == null)
			return;
		cb.saveState();
		cb.setColorFill(color);
		cb.rectangle(x, py(y + height), width, height);
		cb.fill();
		cb.restoreState();
	}

	void drawRect(float x, float y, float width, float height, float lineWidth, int type, Color color) {
		if (type == 0 || lineWidth < 0)
			return;
		cb.saveState();
		setStroke(lineWidth, type, color);
		cb.rectangle(x, py(y + height), width, height);
		cb.stroke();
		cb.restoreState();
	}

	void fillRoundRect(float x, float y, float width, float height, float arcWidth, float arcHeight, Color color) {
		if (color == null)
			return;
		cb.saveState();
		cb.setColorFill(color);
		// A PDF round rectangle has one radius, half the smaller arc; arcs of 20 and 10 give a
		// radius of 5.
		cb.roundRectangle(x, py(y + height), width, height, Math.min(arcWidth, arcHeight) / 2);
		cb.fill();
		cb.restoreState();
	}

	void drawRoundRect(float x, float y, float width, float height, float arcWidth, float arcHeight, float lineWidth,
			int type, Color color) {
		if (type == 0 || lineWidth < 0)
			return;
		cb.saveState();
		setStroke(lineWidth, type, color);
		cb.roundRectangle(x, py(y + height), width, height, Math.min(arcWidth, arcHeight) / 2);
		cb.stroke();
		cb.restoreState();
	}

	void fillOval(float x, float y, float width, float height, Color color) {
		if (color == null)
			return;
		cb.saveState();
		cb.setColorFill(color);
		// ellipse takes two opposite corners of the box, both flipped to the bottom left origin.
		cb.ellipse(x, py(y + height), x + width, py(y));
		cb.fill();
		cb.restoreState();
	}

	void drawOval(float x, float y, float width, float height, float lineWidth, int type, Color color) {
		if (type == 0 || lineWidth < 0)
			return;
		cb.saveState();
		setStroke(lineWidth, type, color);
		cb.ellipse(x, py(y + height), x + width, py(y));
		cb.stroke();
		cb.restoreState();
	}

	/** a pie of the oval from the start angle over the extent, in degrees counter-clockwise */
	void fillArc(float x, float y, float width, float height, float start, float extent, Color color) {
		if (color == null)
			return;
		cb.saveState();
		cb.setColorFill(color);
		cb.arc(x, py(y + height), x + width, py(y), start, extent);
		// Closing the path through the center makes a pie rather than a chord.
		cb.lineTo(x + width / 2, py(y + height / 2));
		cb.closePath();
		cb.fill();
		cb.restoreState();
	}

	void drawArc(float x, float y, float width, float height, float start, float extent, float lineWidth, int type,
			Color color) {
		if (type == 0 || lineWidth < 0)
			return;
		cb.saveState();
		setStroke(lineWidth, type, color);
		cb.arc(x, py(y + height), x + width, py(y), start, extent);
		cb.stroke();
		cb.restoreState();
	}

	/** the font of drawString(String, float, float, Color) */
	void setFont(PDFFont font, boolean embedded) {
		this.font = font;
		this.fontEmbedded = embedded;
	}

	/** draws the text in the font set, with its top at y */
	void drawString(String s, float x, float y, Color color) {
		if (font == null || s == null)
			return;
		BaseFont bf = ext.getBaseFont(s, font, fontEmbedded, font.isJFont());
		// y is the top of the text; adding the whole-point ascent of the AWT font gives the
		// baseline.
		int ascent = getFontMetrics(font.getAwtFont()).getAscent();
		drawString(s, bf, font.getSize(), x, y + ascent, color);
	}

	/** draws the text with its baseline at y */
	void drawString(String s, BaseFont bf, float size, float x, float y, Color color) {
		drawString(s, bf, 0, size, x, y, color);
	}

	/**
	 * draws the text with its baseline at y, simulating the style bits the font has not: bold by
	 * stroking the glyphs too, italic by slanting them
	 */
	void drawString(String s, BaseFont bf, int simulatedStyle, float size, float x, float y, Color color) {
		if (s == null || s.length() == 0 || bf == null)
			return;
		cb.saveState();
		cb.beginText();
		cb.setFontAndSize(bf, size);
		if (color != null) {
			cb.setColorFill(color);
			cb.setColorStroke(color);
		}
		if ((simulatedStyle & java.awt.Font.BOLD) != 0) {
			cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE);
			// The outline adds one thirtieth of the size, 0.4 point for 12 point text.
			cb.setLineWidth(size / 30f);
		}
		// A shear of 0.21 slants the glyphs about 12 degrees.
		float skew = (simulatedStyle & java.awt.Font.ITALIC) != 0 ? 0.21f : 0f;
		// One matrix gives both the slant and the flipped baseline position.
		cb.setTextMatrix(1, 0, skew, 1, x, py(y));
		cb.showText(s);
		cb.endText();
		cb.restoreState();
	}

	/** a new id for an image that is to be embedded once and drawn where the id is given */
	String getImgID(Image image) {
		// Ids count up from 1 for each writer, so an id is never reused within one document; the
		// image itself does not enter the id.
		return "img" + (++imageCount);
	}

	/**
	 * draws the image in the box; an image with an id is embedded once for the document. With an
	 * image compress ratio (0 to 100, -1 for none) the image is stored as a JPEG of as much less
	 * quality, on white. An image whose pixels can't be read is left out of the page.
	 */
	void drawImage(Image image, float x, float y, float width, float height, String imageId) {
		if (image == null || width <= 0 || height <= 0)
			return;
		try {
			// An image without an id is converted again at every call.
			com.lowagie.text.Image img = imageId == null ? null : (com.lowagie.text.Image) images.get(imageId);
			if (img == null) {
				if (parameter.getImageCompressRatio() == -1)
					img = com.lowagie.text.Image.getInstance(image, null);
				else
					img = com.lowagie.text.Image.getInstance(new ImageEncoder().renderImageToJpeg(image,
							1 - parameter.getImageCompressRatio() / 100f));
				if (imageId != null)
					images.put(imageId, img);
			}
			// The matrix scales the image to the box, with its lower left at the box's bottom.
			cb.addImage(img, width, 0, 0, height, x, py(y + height));
		} catch (IOException e) {
			// A failed conversion leaves the box empty and the page goes on.
			return;
		} catch (DocumentException e) {
			return;
		}
	}

	/** a Graphics2D drawing on the page, its origin at the top left of the page */
	Graphics2D getGraphics(float width, float height) {
		Graphics2D g = cb.createGraphics(width, height);
		// createGraphics puts its origin at the top of a box this high above the page bottom.
		// Shifting by height - pageHeight moves it to the page top: a 200 high box on a 792 page
		// shifts by -592.
		if (height != pageHeight)
			g.translate(0, height - pageHeight);
		return g;
	}

	void drawURLLink(String url, float x, float y, float width, float height) {
		if (url == null)
			return;
		cb.setAction(new PdfAction(url), x, py(y + height), x + width, py(y));
	}

	/** a link to the page of the document (from 1) */
	void drawLocalLink(int page, float x, float y, float width, float height) {
		// FIT shows the whole target page.
		cb.setAction(PdfAction.gotoLocalPage(page, new PdfDestination(PdfDestination.FIT), pdf), x, py(y + height),
				x + width, py(y));
	}

	/** a link that opens the file */
	void drawFileLink(String file, float x, float y, float width, float height) {
		if (file == null)
			return;
		cb.setAction(new PdfAction(file, null, null, null), x, py(y + height), x + width, py(y));
	}

	/** the bookmarks of the document, from the nodes of the table of contents under the root */
	void addOutline(TOCNode root) {
		if (root == null)
			return;
		addOutline(cb.getRootOutline(), root);
	}

	private void addOutline(PdfOutline parent, TOCNode node) {
		for (int i = 0; i < node.getNodeCount(); i++) {
			TOCNode child = (TOCNode) node.getNode(i);
			// A page number below 1 links to page 1.
			int page = Math.max(1, child.getPage());
			String title = child.getNodeDisplayValue();
			if (title == null)
				title = child.getName();
			PdfOutline o = new PdfOutline(parent, PdfAction.gotoLocalPage(page, new PdfDestination(PdfDestination.FIT), pdf),
					title == null ? "" : title, false);
			addOutline(o, child);
		}
	}

	/**
	 * Signs the document of the stamper with the first key of the store (when a signature is
	 * asked) and encrypts it (when encryption is asked), with the permissions and key length of
	 * the parameter.
	 */
	static void signAndEncrypt(KeyStore keyStore, PdfStamper stp, PDFParameter para) throws Exception {
		// Unlike open, this encrypts even when a signature is asked.
		if (para.hasEncryption())
			stp.setEncryption(null, null, para.getPermissions(),
					para.isStrength128Bits() ? PdfWriter.STANDARD_ENCRYPTION_128 : PdfWriter.STANDARD_ENCRYPTION_40);
		if (para.hasSignature() && keyStore != null) {
			String alias = null;
			// The first alias with a key is used, in the store's own order.
			for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
				String a = (String) e.nextElement();
				if (keyStore.isKeyEntry(a)) {
					alias = a;
					break;
				}
			}
			if (alias == null)
				throw new IllegalArgumentException("no key in the digital ID");
			// A missing password is tried as an empty one.
			char[] pw = para.getDigitalIDFilePassword() == null ? new char[0] : para.getDigitalIDFilePassword().toCharArray();
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, pw);
			Certificate[] chain = keyStore.getCertificateChain(alias);
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setCrypto(key, chain, null, signFilter(para.getSignatureMethod()));
			if (para.getSigningReason() != null)
				sap.setReason(para.getSigningReason());
			if (para.getSigningLocation() != null)
				sap.setLocation(para.getSigningLocation());
			if (para.getSigningContact() != null)
				sap.setContact(para.getSigningContact());
		}
	}

	/** signature method 1 is the Windows certificate handler, 2 VeriSign's, others self-signed */
	private static com.lowagie.text.pdf.PdfName signFilter(int method) {
		switch (method) {
			case 1:
				return PdfSignatureAppearance.WINCER_SIGNED;
			case 2:
				return PdfSignatureAppearance.VERISIGN_SIGNED;
			default:
				return PdfSignatureAppearance.SELF_SIGNED;
		}
	}
}
