/*
 * Drives PDFWriter directly. open sets the first page size and background, and each page is drawn
 * between beginPage and endPage. newPage sets the size of the next page, and dispose finishes the
 * document in the output stream. The output is parsed with PdfReader to check page sizes, where
 * the text sits, and the path of a filled arc. It also checks signing plus encryption through
 * signAndEncrypt, using a key store built in memory.
 */
package jet.export.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import jet.bean.PDFParameter;

public class PDFWriterTest {

	/**
	 * Writes two pages and returns the PDF bytes. The first is 300 by 200 with text, a red
	 * rectangle, a blue line and a link to page 2. The second is 200 by 300 with one more string.
	 */
	private static byte[] twoPages(PDFParameter para) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFWriter w = new PDFWriter(new PdfExt(), out, para);
		w.open(new Dimension(300, 200), Color.white);
		w.beginPage();
		w.setFont(new PDFFont("SansSerif", java.awt.Font.PLAIN, 12f), false);
		w.drawString("first page", 10, 10, Color.black);
		w.fillRect(10, 50, 100, 20, Color.red);
		w.drawLine(10, 80, 200, 80, 1f, 2, Color.blue);
		w.drawLocalLink(2, 10, 10, 80, 14);
		w.endPage();
		w.newPage(new Dimension(200, 300), null);
		w.beginPage();
		w.drawString("second page", 10, 10, Color.black);
		w.endPage();
		w.dispose();
		return out.toByteArray();
	}

	@Test
	public void writesPagesOfTheirOwnSizeWithTextAtTheTop() throws Exception {
		PdfReader r = new PdfReader(twoPages(new PDFParameter()));
		assertEquals(2, r.getNumberOfPages());
		// Page 1 is 300 wide and page 2 is 300 high, so each page kept its own Dimension.
		assertEquals(300f, r.getPageSize(1).getWidth(), 0.01);
		assertEquals(300f, r.getPageSize(2).getHeight(), 0.01);
		assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("first page"));
		// the text is drawn from the top of the page: its baseline lies in the upper part
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		// The text matrix must put the string at x 10, and the pattern accepts a y from 170 up to
		// below 190 on the 200-high page. That places the baseline in the upper part, as the
		// comment above says.
		assertTrue(content, content.matches("(?s).*1 0 0 1 10 1[78]\\d(\\.\\d+)? Tm.*"));
	}

	/** a filled arc is a pie wedge: its path runs back to the centre of the oval */
	@Test
	public void aFilledArcReachesTheCentre() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFWriter w = new PDFWriter(new PdfExt(), out, new PDFParameter());
		w.open(new Dimension(300, 200), Color.white);
		w.beginPage();
		// A quarter arc from 0 to 90 in the 100 by 100 box at 100, 50. Its centre is 150, 100,
		// which is the same whether y counts from the top or the bottom of the 200-high page.
		w.fillArc(100, 50, 100, 100, 0, 90, Color.red);
		w.endPage();
		w.dispose();
		String content = new String(new PdfReader(out.toByteArray()).getPageContent(1), "ISO-8859-1");
		// A line drawn to the centre shows that the wedge path passes through it.
		assertTrue(content, content.contains("150 100 l"));
	}

	@Test
	public void signsAndEncryptsWithAStoreMadeHere() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		// A 1024-bit RSA key and a self-signed X.509 v1 certificate, valid from a minute ago for
		// an hour. Both are stored under the alias signer in an in-memory PKCS12 store with key
		// password secret.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
		X500Principal name = new X500Principal("CN=Test Signer");
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(name);
		gen.setSubjectDN(name);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA1withRSA");
		X509Certificate cert = gen.generate(kp.getPrivate(), "BC");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", kp.getPrivate(), "secret".toCharArray(), new Certificate[] {cert});

		PDFParameter para = new PDFParameter();
		para.setSignature(true);
		para.setEncryption(true);
		para.setDigitalIDFilePassword("secret");
		para.setSigningReason("approved");
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		// A signature stamper over the unsigned two-page bytes. signAndEncrypt applies the
		// signature and encryption asked for in the parameter, and closing the stamper writes the
		// result.
		PdfStamper stp = PdfStamper.createSignature(new PdfReader(twoPages(para)), signed, '\0');
		PDFWriter.signAndEncrypt(ks, stp, para);
		stp.close();

		PdfReader r = new PdfReader(signed.toByteArray());
		assertTrue(r.isEncrypted());
		AcroFields fields = r.getAcroFields();
		assertEquals(1, fields.getSignatureNames().size());
		String sig = (String) fields.getSignatureNames().get(0);
		assertTrue(fields.verifySignature(sig).verify());
		assertEquals("approved", fields.verifySignature(sig).getReason());
		// The signed, encrypted copy must still have both pages.
		assertFalse(r.getNumberOfPages() != 2);
	}
}
