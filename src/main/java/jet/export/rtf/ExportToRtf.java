/*
 * Writes reports as an RTF document. exportToFile checks the target folder, opens the file and
 * passes it to exportToStream, which makes a temporary folder and calls the inherited output.
 * writePage walks a page's children with writeObject, which recurses into containers. The offsets
 * stack is shared by these methods and holds the summed place of the enclosing containers; each
 * push is matched by a pop in a finally block. Places and sizes are turned into twips with
 * unitToTwip before they reach the page.
 */
package jet.export.rtf;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.bean.RtfParameter;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExpException;
import jet.export.rtf.api.LineInfo;
import jet.export.rtf.imp.RtfObjectFactory;
import jet.export.rtf.imp.RtfTextBox;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.ImageInfo;

/**
 * The export of reports to RTF: every page becomes a section of the document on paper of the
 * page's size, its containers their fills and borders, its fields and paragraph texts text boxes
 * at their places, its pictures pictures and its charts pictures of them.
 */
public class ExportToRtf extends BaseRtfExport {
	public static final String EXP = ".rtf";

	private RtfParameter parameter;

	public ExportToRtf(Communicator[] communicators, RtfParameter parameter) {
		super(communicators, parameter != null && parameter.isNoMargin());
		// A null parameter gives a default RtfParameter and passes false for no margin to the
		// superclass.
		this.parameter = parameter == null ? new RtfParameter() : parameter;
	}

	/** @return the path written, with ".rtf" added when missing */
	public List exportToFile(String path) throws ExpException, JRStopEngineException {
		// The path is made absolute so that a bare name such as "out" has the working folder as
		// its parent instead of null; that folder must already exist.
		File dir = new File(path).getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory())
			throw new ExpException(406003);
		// The check ignores case, so "A.RTF" is kept while "a.doc" becomes "a.doc.rtf", and that
		// final path is the one returned.
		if (!path.toLowerCase().endsWith(EXP))
			path += EXP;
		OutputStream out;
		try {
			out = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			throw new ExpException(406001, new Object[] {path}, e);
		}
		try {
			exportToStream(out);
		} finally {
			// An error on closing is dropped so that it cannot hide an exception from the export
			// itself.
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		List list = new ArrayList(1);
		list.add(path);
		return list;
	}

	/** Exports to the stream, which is left open. */
	public void exportToStream(OutputStream out) throws ExpException, JRStopEngineException {
		if (out == null)
			throw new ExpException(406004);
		// The folder name joins the time with the identity hash of this export, so exports started
		// in the same millisecond get different names unless their hashes match.
		File tmpDir = new File(ReportEnv.temporaryPath == null ? System.getProperty("java.io.tmpdir") : ReportEnv.temporaryPath,
				"rtf" + System.currentTimeMillis() + "_" + System.identityHashCode(this));
		tmpDir.mkdirs();
		try {
			// An IOException from writing is logged and rethrown as ExpException 406002, and the
			// caller's stream is not closed.
			output(new BufferedOutputStream(out), tmpDir);
		} catch (IOException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "Can not write the RTF document", e);
			throw new ExpException(406002, null, e);
		}
	}

	protected void createObjFactory(String encoding) {
		rtfObjfactory = new RtfObjectFactory(cache, encoding);
	}

	protected void writeEvaluation() throws IOException {
		// The box is 4320 by 360 twips at the page origin, which is 3 by 0.25 inches at 1440 twips
		// per inch.
		docPage.addTextBox(new RtfTextBox(rtfObjfactory.getDoc().getGlobalDoc(), 0, 0, 4320, 360,
				"Evaluation copy", new Font("Dialog", Font.BOLD, 12), Color.gray, 0));
	}

	protected void writePage(DSPage page, boolean flag) throws IOException {
		// A zero offset lets top-level objects keep their own coordinates.
		offsets.push(new Offset(0, 0));
		try {
			writeChildren(page.getChildren(), 0);
		} finally {
			offsets.pop();
		}
	}

	private void writeChildren(List children, int startYPos) throws IOException {
		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) children.get(i));
			// Skipping an invisible object also skips all of its children.
			if (!(obj instanceof JRVisiableResult) || CCUtil.getBooleanPropertyByName(obj, "Invisible"))
				continue;
			writeObject((JRVisiableResult) obj, startYPos);
		}
	}

	private void writeObject(JRVisiableResult obj, int startYPos) throws IOException {
		// For example, with y 300, startYPos 200 and an offset dy of 50, the top is 150 before
		// conversion to twips.
		Offset offset = (Offset) offsets.peek();
		int left = unitToTwip(obj.getX() + offset.dx);
		int top = unitToTwip(obj.getY() - startYPos + offset.dy);
		int width = unitToTwip(obj.getWidth());
		int height = unitToTwip(obj.getHeight());
		if (obj instanceof DSChartPlatform) {
			// the chart painted on white into an image of its size, as the PDF export paints it
			Rectangle bound = obj.getBounds();
			// The image is filled white first, so areas the chart does not paint come out white
			// instead of black.
			BufferedImage img = new BufferedImage(bound.width, bound.height, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, bound.width, bound.height);
			obj.paint(g);
			g.dispose();
			docPage.writeImage(left, top, left + width, top + height, new jet.export.rtf.api.ImageInfo(img, width, height));
			return;
		}
		if (obj instanceof DSContainer) {
			DSContainer c = (DSContainer) obj;
			// The background is drawn before the children so they are painted over it; the
			// returned box is used for the border afterwards.
			int[] box = drawBackGround(c, 0, startYPos);
			Vector kids = c.getChildren();
			// The children are placed relative to this container, and their y is measured from its
			// start position.
			offsets.push(new Offset(offset, c.getX(), getY(c, startYPos)));
			try {
				writeChildren(kids, c.getStartYPos());
			} finally {
				offsets.pop();
			}
			// The border is drawn after the children so that it lies on top of them.
			if (BorderIsRound(c))
				drawRoundBorder(c, box[0], box[1], box[2], box[3]);
			else
				drawBorder(c, box[0], box[1], box[2], box[3]);
			return;
		}
		if (obj instanceof DSPicture) {
			ImageInfo ii = imageEngine.getImage(true, true, (DSPicture) obj);
			if (ii != null && ii.getImage() != null) {
				jet.export.rtf.api.ImageInfo image = new jet.export.rtf.api.ImageInfo(ii.getImage(), unitToTwip(ii.getWidth()),
						unitToTwip(ii.getHeight()));
				// The image engine gives the place and size of the picture inside the object's
				// box, so these are added to the object's corner.
				int x = left + unitToTwip(ii.getX());
				int y = top + unitToTwip(ii.getY());
				docPage.writeImage(x, y, x + image.getWidth(), y + image.getHeight(), image);
			}
			return;
		}
		String text = null;
		// Only fields and paragraph texts produce text; any other visible result reaching this
		// point writes nothing.
		if (obj instanceof DSField)
			text = ((DSField) obj).toStringPipe();
		else if (obj instanceof DSParagraphText)
			text = ((DSParagraphText) obj).getText();
		if (text != null) {
			docPage.addTextBox(new RtfTextBox(rtfObjfactory.getDoc().getGlobalDoc(), left, top, width, height, text,
					fontOf(obj), CCUtil.getColorPropertyByName(obj, "Foreground"),
					CCUtil.getIntPropertyByName(obj, "HorizontalAlignment")));
			// Borders are drawn only for text objects, one line for each side that is set.
			LineInfo[] lines = getBorderInfo(obj);
			if (lines != null) {
				if (lines[TOP] != null)
					docPage.drawLine(left, top, left + width, top, lines[TOP]);
				if (lines[BOTTOM] != null)
					docPage.drawLine(left, top + height, left + width, top + height, lines[BOTTOM]);
				if (lines[LEFT] != null)
					docPage.drawLine(left, top, left, top + height, lines[LEFT]);
				if (lines[RIGHT] != null)
					docPage.drawLine(left + width, top, left + width, top + height, lines[RIGHT]);
			}
		}
	}

	/** the font of the object in points, from "FontFace", "FontSize" (report units), "Bold" and "Italic" */
	private Font fontOf(JRVisiableResult obj) {
		String face = CCUtil.getStringPropertyByName(obj, "FontFace");
		// The size is converted at 72 per inch, giving points; a size of zero or less falls back
		// to 10.
		int size = Unit.convertUnitToPixel(CCUtil.getIntPropertyByName(obj, "FontSize"), 72);
		int style = (CCUtil.getBooleanPropertyByName(obj, "Bold") ? Font.BOLD : 0)
				| (CCUtil.getBooleanPropertyByName(obj, "Italic") ? Font.ITALIC : 0);
		return new Font(face == null || face.equals("default") ? "Dialog" : face, style, size > 0 ? size : 10);
	}
}
