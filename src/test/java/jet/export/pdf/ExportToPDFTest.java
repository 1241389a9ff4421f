/*
 * Exports small laid-out reports to PDF through ExportEngine and reads the files back with the
 * com.lowagie PdfReader. The checks cover page count, text, encryption, bookmarks, signatures,
 * file splitting, images, fonts, a right-to-left locale and error codes. LaidOutReport.of gives
 * one report page per string, and each page's first object is a section container. Some tests
 * change that container or its first child before exporting. Each export returns the list of file
 * paths it wrote, and the first entry is read back.
 */
package jet.export.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.awt.image.BufferedImage;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import jet.bean.PDFParameter;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPicture;
import jet.datastream.DSTOC;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.datastream.TOCNode;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptPicture;
import jet.report.JetRptTextField;

import org.junit.Test;

public class ExportToPDFTest {
	/**
	 * Four one-line pages, so page n carries FOUR[n-1]; the range and split tests rely on this to
	 * tell which pages ended up where.
	 */
	private static final String[] FOUR = {"Orders", "Total", "Sum", "Notes"};

	/**
	 * Extracts the text of one page, counting pages from 1.
	 */
	private static String text(PdfReader pdf, int page) throws Exception {
		return new PdfTextExtractor(pdf).getTextFromPage(page);
	}

	private static File dir() throws Exception {
		return Files.createTempDirectory("pdf").toFile();
	}

	@Test
	public void eachReportPageBecomesAPdfPageWithItsText() throws Exception {
		List files = ExportEngine.exportToPDFFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir(), "orders.pdf").getPath(), new PDFParameter(), null);

		PdfReader pdf = new PdfReader((String) files.get(0));
		assertEquals(2, pdf.getNumberOfPages());
		assertTrue(text(pdf, 1).indexOf("Orders") >= 0);
		assertTrue(text(pdf, 2).indexOf("Total") >= 0);
	}

	/** the pages of a result an evaluation copy made carry the evaluation mark, as in the viewer and the RTF export */
	@Test
	public void anEvaluationCopysResultIsMarked() throws Exception {
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		// Setting the flag on the header must make the data stream's ie answer 1. It is checked
		// before exporting, so a failure here points at the setup rather than at the export.
		report.getHeaderInfo(0).setEvaluationFlag(1);
		assertEquals(1, ((DataStream) report.getDataStream(0)).ie());

		List files = ExportEngine.exportToPDFFile(report, new File(dir(), "evaluation.pdf").getPath(), new PDFParameter(), null);

		assertTrue(text(new PdfReader((String) files.get(0)), 1).indexOf("Evaluation Copy") >= 0);
	}

	/** the pages listed and those in the ranges (both ends in) are written, encrypted, with the outline of the report */
	@Test
	public void chosenPagesAreWrittenEncryptedWithTheOutline() throws Exception {
		TOCNode root = new TOCNode();
		TOCNode entry = new TOCNode();
		entry.setNodeDisplayValue("Totals");
		entry.setPage(2);
		root.add(entry);
		DSTOC toc = new DSTOC();
		toc.setTOCNode(root);
		PDFParameter para = new PDFParameter();
		// The listed page 4 and the range 2 to 2 select pages 2 and 4, which become output pages 1
		// and 2: Total and Notes.
		para.setExportPages(new int[] {4});
		para.setExportPageRange(new int[][] {{2, 2}});
		para.setToc(true);
		para.setEncryption(true);

		// The path has no .pdf suffix; the export adds it, as the next check shows.
		List files = ExportEngine.exportToPDFFile(LaidOutReport.of(FOUR, toc), new File(dir(), "orders").getPath(), para, null);

		assertTrue(((String) files.get(0)).endsWith("orders.pdf"));
		PdfReader pdf = new PdfReader((String) files.get(0));
		assertTrue(pdf.isEncrypted());
		assertEquals(2, pdf.getNumberOfPages());
		assertTrue(text(pdf, 1).indexOf("Total") >= 0);
		assertTrue(text(pdf, 2).indexOf("Notes") >= 0);
		// The single TOC entry must become the first bookmark, titled by its display value.
		assertEquals("Totals", ((HashMap) SimpleBookmark.getBookmark(pdf).get(0)).get("Title"));
	}

	/** a PKCS#12 digital ID made here with keytool */
	private static byte[] digitalId(File dir) throws Exception {
		File store = new File(dir, "id.p12");
		// Runs the JDK's own keytool to create an RSA key pair and self-signed certificate in a
		// PKCS12 store under dir, with store and key password secret. The test fails if keytool
		// exits with a non-zero code.
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
				"-sigalg", "SHA1withRSA", "-dname", "CN=Report Signer", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, p.waitFor());
		return Files.readAllBytes(store.toPath());
	}

	@Test
	public void theExportIsSignedWithTheDigitalId() throws Exception {
		// Registers BouncyCastle as a security provider before the signed export runs.
		Security.addProvider(new BouncyCastleProvider());
		File dir = dir();
		PDFParameter para = new PDFParameter();
		para.setSignature(true);
		para.setDigitalIDFileStream(new ByteArrayInputStream(digitalId(dir)));
		para.setDigitalIDFilePassword("secret");
		para.setSigningReason("approved");

		List files = ExportEngine.exportToPDFFile(LaidOutReport.of(FOUR), new File(dir, "signed.pdf").getPath(), para, null);

		AcroFields fields = new PdfReader((String) files.get(0)).getAcroFields();
		String sig = (String) fields.getSignatureNames().get(0);
		// The signature must verify against the signed bytes and carry the reason set on the
		// parameter.
		assertTrue(fields.verifySignature(sig).verify());
		assertEquals("approved", fields.verifySignature(sig).getReason());

		// a wrong password for the ID fails the export
		para.setDigitalIDFileStream(new ByteArrayInputStream(digitalId(dir())));
		// A new ID read with the wrong password must make the export throw ExpException 401002.
		para.setDigitalIDFilePassword("wrong");
		try {
			ExportEngine.exportToPDFFile(LaidOutReport.of(FOUR), new File(dir, "bad.pdf").getPath(), para, null);
			throw new AssertionError("no error");
		} catch (ExpException e) {
			assertEquals(401002, e.getMsgId());
		}
	}

	/** a page or size limit splits the document into parts named with their number and count */
	@Test
	public void pageAndSizeLimitsSplitTheDocument() throws Exception {
		PDFParameter para = new PDFParameter();
		// At most three pages per file: four pages give parts of 3 and 1 pages, named with _1of2
		// and _2of2 before the extension.
		para.setMaxPageOfOneFile(3);

		List files = ExportEngine.exportToPDFFile(LaidOutReport.of(FOUR), new File(dir(), "orders.pdf").getPath(), para, null);

		assertEquals(2, files.size());
		assertTrue((String) files.get(0), ((String) files.get(0)).endsWith("orders_1of2.pdf"));
		PdfReader second = new PdfReader((String) files.get(1));
		assertEquals(1, second.getNumberOfPages());
		assertTrue(text(second, 1).indexOf("Notes") >= 0);
		assertEquals(3, new PdfReader((String) files.get(0)).getNumberOfPages());

		// a size limit (in thousands of bytes) keeps each part under it, or at one page
		para = new PDFParameter();
		// Each part must stay within 2000 bytes unless it holds a single page, and must be named
		// sized_<i>of<count>.pdf. All the parts together must add up to the four pages.
		para.setMaxSizeOfOneFile(2);
		files = ExportEngine.exportToPDFFile(LaidOutReport.of(FOUR), new File(dir(), "sized.pdf").getPath(), para, null);
		assertTrue(files.size() > 1);
		int pages = 0;
		for (int i = 0; i < files.size(); i++) {
			File part = new File((String) files.get(i));
			int n = new PdfReader(part.getPath()).getNumberOfPages();
			assertTrue(part.length() <= 2000 || n == 1);
			assertTrue(part.getName(), part.getName().equals("sized_" + (i + 1) + "of" + files.size() + ".pdf"));
			pages += n;
		}
		assertEquals(4, pages);
	}

	/**
	 * Places a 1440 by 1440 picture at x 2880 and the given y, with a fresh picture template whose
	 * image the caller sets.
	 */
	private static DSPicture picture(int y) {
		DSPicture pic = new DSPicture();
		pic.setTemplate(new JetRptPicture());
		pic.setX(2880);
		pic.setY(y);
		pic.setWidth(1440);
		pic.setHeight(1440);
		return pic;
	}

	/** a picture's image is drawn whether it is embedded in the template or a linked file */
	@Test
	public void embeddedAndLinkedPicturesAreDrawn() throws Exception {
		File dir = dir();
		BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		File png = new File(dir, "red.png");
		ImageIO.write(red, "png", png);
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		// The embedded picture's template holds the image itself, under a name.
		DSPicture embedded = picture(4320);
		((JetRptPicture) embedded.getTemplate()).pictureName.setImage("red.png", red);
		DSPicture linked = picture(5760);
		((JetRptPicture) linked.getTemplate()).pictureName.set(png.getPath());
		section.add(embedded);
		section.add(linked);

		List files = ExportEngine.exportToPDFFile(report, new File(dir, "pictures.pdf").getPath(), new PDFParameter(), null);

		PdfReader pdf = new PdfReader((String) files.get(0));
		PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// Both pictures must appear as image XObjects in page 1's resources.
		assertEquals(2, images.size());
	}

	/** a field's font face and style choose the PDF font it is written in */
	@Test
	public void theFieldsFontChoosesThePdfFont() throws Exception {
		Communicator report = LaidOutReport.of(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		JRObjectTemplate field = (JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate();
		// The Serif face with Bold set must map to the standard Times-Bold font.
		field.getPropertyByName("FontFace").set("Serif");
		field.getPropertyByName("Bold").setObject(Boolean.TRUE);

		List files = ExportEngine.exportToPDFFile(report, new File(dir(), "fonts.pdf").getPath(), new PDFParameter(), null);

		PdfReader pdf = new PdfReader((String) files.get(0));
		PdfDictionary fonts = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		// The first font key in page 1's resources is taken as the field's font.
		PdfName key = (PdfName) fonts.getKeys().iterator().next();
		assertEquals("/Times-Bold", fonts.getAsDict(key).getAsName(PdfName.BASEFONT).toString());
	}

	/** a report in a right-to-left locale is written, its brackets mirrored */
	@Test
	public void aHebrewReportIsWritten() throws Exception {
		// Hebrew text with parentheses. The proxy forwards every call to the laid-out report
		// except getLocale, which answers the iw language code.
		final Communicator report = LaidOutReport.of(new String[] {"\u05e9\u05dc\u05d5\u05dd (1)"});
		Communicator hebrew = (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(), new Class[] {Communicator.class},
				(proxy, m, args) -> m.getName().equals("getLocale") ? new Locale("iw") : m.invoke(report, args));

		List files = ExportEngine.exportToPDFFile(hebrew, new File(dir(), "hebrew.pdf").getPath(), new PDFParameter(), null);

		// The check is only that the export completes with one page.
		assertEquals(1, new PdfReader((String) files.get(0)).getNumberOfPages());
	}

	/** a page that fails while drawn ends the export with 401001, though its saved states are left open */
	@Test
	public void aFailingPageGivesTheCallerTheExportError() throws Exception {
		Communicator report = LaidOutReport.of(FOUR);
		// A field whose getText throws, added to page 2 with a text field template so that drawing
		// it reaches the failure.
		DSField broken = new DSField() {
			public String getText() {
				throw new IllegalStateException("broken field");
			}
		};
		broken.setTemplate(new JetRptTextField());
		broken.setStartLine(0);
		broken.setWidth(1440);
		broken.setHeight(1440);
		((DSContainer) report.getPage(2).getObject(0)).add(broken);
		try {
			ExportEngine.exportToPDFFile(report, new File(dir(), "broken.pdf").getPath(), new PDFParameter(), null);
			throw new AssertionError("no error");
		} catch (ExpException e) {
			assertEquals(401001, e.getMsgId());
			// The field's exception must be kept as the cause of ExpException 401001.
			assertEquals("broken field", e.getCause().getMessage());
		}
	}
}
