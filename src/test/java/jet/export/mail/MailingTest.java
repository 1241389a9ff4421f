/*
 * Sends mails through Mailing to a GreenMail SMTP server and inspects what the server received.
 * The server is started before each test and stopped after it. Attachments come from an anonymous
 * MailFile, and the files are written here with seeded random bytes. The tests cover authenticated
 * sending to a semicolon-separated recipient list and splitting attachments over several mails
 * once they pass the threshold, with and without zipping. They also cover refusing a mail that has
 * no recipients.
 */
package jet.export.mail;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailingTest {
	/**
	 * There is one server per test, and received messages pile up across the sends within a test,
	 * so the counts below are running totals.
	 */
	private GreenMail server;

	@Before
	public void startServer() {
		server = new GreenMail(ServerSetupTest.SMTP);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static MailFile files(final Vector attachments) {
		return files(attachments, false);
	}

	/**
	 * Builds the MailFile that Mailing reads: the given attachments, no comment files or HTML
	 * images, a fixed body text, and zipping only if asked.
	 */
	private static MailFile files(final Vector attachments, final boolean zip) {
		return new MailFile() {
			public Vector getAttachFile() {
				return attachments;
			}

			public Vector getCommentFile() {
				return new Vector();
			}

			public Vector getHtmlImageExp() {
				return new Vector();
			}

			public String getComment() {
				return "The report is attached.";
			}

			public boolean compressAttachFile() {
				return zip;
			}
		};
	}

	/**
	 * Writes size random bytes to dir/name and returns its path. The seed is made from the size
	 * and the name's hash, so the same file always gets the same content.
	 */
	private static String file(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		byte[] bytes = new byte[size];
		// random bytes, which do not shrink when zipped
		new Random(size + name.hashCode()).nextBytes(bytes);
		out.write(bytes);
		out.close();
		return f.getPath();
	}

	@Test
	public void aReportIsSentToItsRecipientsWithAuthentication() throws Exception {
		server.setUser("sender@example.com", "sender", "secret");
		File dir = Files.createTempDirectory("mail").toFile();
		Vector attachments = new Vector();
		attachments.add(file(dir, "report.pdf", 1000));

		Mailing mailing = new Mailing("localhost", ServerSetupTest.SMTP.getPort(), "sender@example.com");
		mailing.setAuthenticatMessage("sender", "secret");
		// Two addresses separated by a semicolon and a space, so the server must see two messages.
		mailing.setTOAddress("boss@example.com; team@example.com");
		mailing.setSubject("Monthly report");
		mailing.send(files(attachments));

		MimeMessage[] received = server.getReceivedMessages();
		// one copy for each recipient
		assertEquals(2, received.length);
		assertEquals("Monthly report", received[0].getSubject());
	}

	@Test
	public void attachmentsOverTheThresholdAreSplitOverSeveralMails() throws Exception {
		File dir = Files.createTempDirectory("mail").toFile();
		Vector attachments = new Vector();
		for (int i = 0; i < 3; i++)
			attachments.add(file(dir, "part" + i + ".txt", 8000));

		Mailing mailing = new Mailing("localhost", ServerSetupTest.SMTP.getPort(), "sender@example.com");
		mailing.setTOAddress("boss@example.com");
		mailing.setSubject("Big report");
		// 20 KB a mail, 5 KB of it kept for the text, leaves room for one 8000-byte file
		mailing.setMailThreshold(20);
		mailing.send(files(attachments));

		// Three 8000-byte files, one per mail, give three mails.
		assertEquals(3, server.getReceivedMessages().length);

		// zipped, each mail carries one archive, and every file goes in exactly one of them
		mailing.send(files(attachments, true));
		MimeMessage[] received = server.getReceivedMessages();
		// The three mails from the first send are still counted, so the zipped send produced
		// messages 3 to 5.
		assertEquals(6, received.length);
		List entries = new ArrayList();
		for (int m = 3; m < 6; m++) {
			MimeMultipart parts = (MimeMultipart) received[m].getContent();
			for (int p = 0; p < parts.getCount(); p++) {
				BodyPart part = parts.getBodyPart(p);
				// Only parts whose file name ends in .zip are opened; the body text part and any
				// other part are skipped.
				if (part.getFileName() == null || !part.getFileName().endsWith(".zip"))
					continue;
				ZipInputStream zip = new ZipInputStream(part.getInputStream());
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
					entries.add(new File(e.getName()).getName());
			}
		}
		Collections.sort(entries);
		// Sorting makes the order of the mails irrelevant, but a file packed into two archives
		// would appear twice and fail the comparison.
		assertEquals(Arrays.asList(new String[] {"part0.txt", "part1.txt", "part2.txt"}), entries);

		// a file under the threshold but over the room the text leaves goes alone, in a mail of its own
		attachments.clear();
		attachments.add(file(dir, "big0.txt", 17000));
		attachments.add(file(dir, "big1.txt", 17000));
		mailing.send(files(attachments));
		received = server.getReceivedMessages();
		// The two big files give two more mails, 6 and 7, and each holds exactly two body parts.
		assertEquals(8, received.length);
		for (int m = 6; m < 8; m++)
			assertEquals(2, ((MimeMultipart) received[m].getContent()).getCount());
	}

	@Test
	public void aMailWithoutRecipientsIsRefused() throws Exception {
		Mailing mailing = new Mailing("localhost", ServerSetupTest.SMTP.getPort(), "sender@example.com");
		try {
			// No TO address was set and the MailFile is null, so the refusal must arrive as
			// MailException 402405 rather than as any other error.
			mailing.send(null);
		} catch (MailException e) {
			assertEquals(402405, e.getMsgId());
			return;
		}
		// Reached only when send returns normally.
		throw new AssertionError("no error");
	}
}
