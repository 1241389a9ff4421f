package jet.export.mail;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailingTest {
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
				return false;
			}
		};
	}

	private static String file(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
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

		assertEquals(3, server.getReceivedMessages().length);
	}

	@Test
	public void aMailWithoutRecipientsIsRefused() throws Exception {
		Mailing mailing = new Mailing("localhost", ServerSetupTest.SMTP.getPort(), "sender@example.com");
		try {
			mailing.send(null);
		} catch (MailException e) {
			assertEquals(402405, e.getMsgId());
			return;
		}
		throw new AssertionError("no error");
	}
}
