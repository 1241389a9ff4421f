/*
 * Sends mail over SMTP, either as one message or as a series of messages when the attached files
 * would make one message too large. Setters fill in the recipients, subject, encoding, size
 * threshold and credentials. send then takes the body text, body files and attachment paths from a
 * MailFile, and it needs at least one TO, CC or BCC address. sendMessages opens one transport and
 * calls splitAttachments, which sorts the attachment paths into groups sized against the
 * threshold, zipping them when compression is on. sendSegments then sends one message per group
 * through sendOne and closes the transport. Split failures are collected in errorMessage so that
 * groups already formed still go out, and the collected text is thrown as a MailException at the
 * end.
 */
package jet.export.mail;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Holds each run's state in fields (attachments, textFiles, attachmentGroups, errorMessage,
 * session, transport), so two sends overlapping on one instance would overwrite each other's
 * state.
 */
public final class Mailing {
    private String host;
    private String username;
    private String password;
    private String senderName;
    /**
     * Taken from the MailFile on each send. When true, attachments are zipped, either into one
     * archive or into one archive per group.
     */
    private boolean compressAttachments;
    private String subject = "";
    private String body = "";
    private String zipFileName;
    private String encoding;
    /**
     * Nothing in this class sets it to false, so groups formed before a split error are still
     * sent.
     */
    private boolean splitSending = true;
    /**
     * Collects error text from splitting and sending during one run, and becomes the message of
     * the MailException thrown at the end.
     */
    private String errorMessage = "";
    /**
     * Used for the body and subject when encoding is not set.
     */
    private String charset = "UTF-8";
    private String htmlSuffix = ".html";
    private String htmSuffix = ".htm";
    /**
     * Per-message size limit in bytes. The initial -1, like any value not above zero, leaves
     * splitting off. setMailThreshold stores kilobytes times 1024.
     */
    private long threshold = -1;
    /**
     * Bytes kept free for text and headers when the body files have no size, and for every message
     * after the first group closes.
     */
    private static int defaultSize = 5120; // 5K

    /**
     * Paths of attachment files. During sending it is replaced by each group in turn, so after a
     * send it holds the last group.
     */
    private Vector attachments;
    /**
     * Paths of the files that form the body of the first message. It is nulled after the first
     * message, so later messages carry only the body text.
     */
    private Vector textFiles;
    /**
     * List of Vectors of file paths, one Vector per message. splitAttachments and addZipParts
     * build it, and sendSegments uses it in order.
     */
    private ArrayList attachmentGroups;
    /**
     * File endings that, when an HTML attachment is present and the threshold is exceeded, place a
     * file in the same list as the HTML files.
     */
    private Vector inlineSuffixes;
    private Vector bccAddresses = new Vector();
    private Vector ccAddresses = new Vector();
    private Vector toAddresses = new Vector();
    private Properties mailProperties = new Properties();
    private Authenticator authenticator;
    private Transport transport;
    private Session session;

    /**
     * The port is stored as a string property. The host is also kept for the explicit connect in
     * openTransport. A null or empty sender becomes the literal name default, which sendOne passes
     * to InternetAddress like any other sender.
     */
    public Mailing(String host, int port, String senderName) {
        this.host = host;
        mailProperties.put("mail.smtp.host", host);
        mailProperties.put("mail.smtp.port", String.valueOf(port));
        if (senderName == null || senderName.length() == 0) {
            senderName = "default";
        }
        this.senderName = senderName;
    }

    public void setMailThreshold(long threshold) {
        // Zero or negative values are ignored and the earlier limit stays. Example: 100 becomes
        // 102400 bytes.
        if (threshold > 0) {
            this.threshold = threshold * 1024;
        }
    }

    public void setTOAddress(String toAddrs) {
        // A non-empty string replaces the whole list with the parsed addresses. Null or empty
        // input empties the current list instead of replacing it.
        if (toAddrs != null && toAddrs.length() > 0) {
            toAddresses = mailtools.parseAddress(toAddrs);
        } else {
            toAddresses.removeAllElements();
        }
    }

    public void setCCAddress(String ccAddrs) {
        // Same rule as setTOAddress, for the CC list.
        if (ccAddrs != null && ccAddrs.length() > 0) {
            ccAddresses = mailtools.parseAddress(ccAddrs);
        } else {
            ccAddresses.removeAllElements();
        }
    }

    public void setBCCAddress(String bccAddrs) {
        // Same rule as setTOAddress, for the BCC list.
        if (bccAddrs != null && bccAddrs.length() > 0) {
            bccAddresses = mailtools.parseAddress(bccAddrs);
        } else {
            bccAddresses.removeAllElements();
        }
    }

    public void setSubject(String subject) {
        // Null becomes empty, so sendOne always has a subject to set.
        if (subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Empties the three lists but keeps the Vector objects, unlike clear, which sets them to null.
     */
    public void clearAllAddress() {
        if (toAddresses != null) {
            toAddresses.clear();
        }
        if (ccAddresses != null) {
            ccAddresses.clear();
        }
        if (bccAddresses != null) {
            bccAddresses.clear();
        }
    }

    /**
     * Turns on SMTP authentication. The user and password go into the authenticator given to the
     * Session, and are also kept for the explicit connect call in openTransport.
     */
    public void setAuthenticatMessage(String user, String pswd) {
        authenticator = new MailAuthenticator(user, pswd);
        mailProperties.put("mail.smtp.auth", "true");
        username = user;
        password = pswd;
    }

    public void send(MailFile resourcesFile) throws MessagingException, MailException {
        // A null MailFile still sends: attachments become empty, while textFiles, body and
        // compressAttachments keep their values from the previous send or their initial values.
        if (resourcesFile != null) {
            attachments = resourcesFile.getAttachFile();
            textFiles = resourcesFile.getCommentFile();
            inlineSuffixes = resourcesFile.getHtmlImageExp();
            body = resourcesFile.getComment();
            compressAttachments = resourcesFile.compressAttachFile();
        } else {
            attachments = new Vector();
        }

        // At least one of the three lists must hold an address. Otherwise nothing is connected and
        // a MailException is thrown.
        if ((toAddresses != null && toAddresses.size() != 0) || (ccAddresses != null && ccAddresses.size() != 0) ||
            (bccAddresses != null && bccAddresses.size() != 0)) {
            sendMessages();
        } else {
            throw new MailException(402405);
        }
    }

    /**
     * Releases all lists, the properties and the mail objects. Afterwards the address vectors and
     * mailProperties are null.
     */
    public void clear() {
        if (attachments != null) {
            attachments.clear();
            attachments = null;
        }
        if (textFiles != null) {
            textFiles.clear();
            textFiles = null;
        }
        if (inlineSuffixes != null) {
            inlineSuffixes.clear();
            inlineSuffixes = null;
        }

        clearAllAddress();

        toAddresses = null;
        ccAddresses = null;
        bccAddresses = null;
        mailProperties = null;

        if (attachmentGroups != null) {
            attachmentGroups.clear();
            attachmentGroups = null;
        }
        authenticator = null;
        transport = null;
        session = null;
    }

    /**
     * Builds a part whose data is read from the file at pathName and whose file name is the last
     * element of that path.
     */
    private MimeBodyPart createAttachmentPart(String pathName, boolean isID) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        FileDataSource source = new FileDataSource(pathName);
        part.setDataHandler(new DataHandler(source));
        String dataName = fileNameOf(pathName);
        byte[] nameBytes;

        try {
            byte[] ibytes = new byte[512];
            if (encoding != null && encoding.length() > 0) {
                nameBytes = dataName.getBytes(encoding);
            } else {
                nameBytes = dataName.getBytes("UTF-8");
            }
            // Each byte of the encoded name becomes one ISO8859-1 character, so the name's raw
            // bytes in the chosen encoding go into the header unchanged. Example: a UTF-8 letter
            // taking two bytes becomes two characters here.
            dataName = new String(nameBytes, "ISO8859-1");
            dataName = dataName.trim();
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            try {
                nameBytes = dataName.getBytes("UTF-8");
                dataName = new String(nameBytes, "ISO8859-1");
                dataName = dataName.trim();
            } catch (UnsupportedEncodingException _ex) {
            }
        }
        part.setFileName(dataName);
        // Only the extra body files of a related multipart ask for a Content-ID, which the main
        // body part can refer to. Plain attachments get none.
        if (isID) {
            part.addHeader("Content-ID", dataName + ".mail@reports.example");
        }
        return part;
    }

    /**
     * Any exception from splitting or sending is logged and appended to errorMessage. Because
     * errorMessage is reset at the start of each run, a failed run's text does not carry over into
     * the next send on this instance.
     */
    private void sendMessages() throws MessagingException, MailException {
        errorMessage = "";
        // One connection serves every message of the run. sendSegments closes it after the last
        // group.
        openTransport();
        String newline = System.getProperty("line.separator");
        try {
            splitAttachments();
            // Non-empty error text here means splitAttachments stopped on a file that could not
            // fit. The groups it had already queued are still sent.
            if (errorMessage != null && errorMessage.length() != 0) {
                if (splitSending) {
                    sendSegments(newline);
                } else {
                    transport.close();
                }
            } else {
                sendSegments(newline);
            }
        } catch (Exception exception) {
            if (JRLog.isError(2)) {
                JRLog.error(2, exception);
            }
            // Appended after any split errors, so the final exception carries both.
            errorMessage = errorMessage + exception.getMessage();
        }

        if (errorMessage.length() > 0) {
            throw new MailException(402404, errorMessage);
        }
        errorMessage = "";
    }

    private void sendSegments(String s) throws MessagingException {
        // Sends one message per group, in attachmentGroups order. Example with three groups: the
        // first message has the body and the text files, and the second and third have the body
        // plus a line ending in Continue....... 1 and 2, with no text files.
        String text = body;
        if (attachmentGroups != null) {
            int i = attachmentGroups.size();
            for (int j = 0; j < i; j++) {
                if (j != 0) {
                    text = body + s + " Continue....... " + j; //$NON-NLS-1$ //$NON-NLS-2$
                    textFiles = null;
                }
                // Each group becomes attachments, which sendOne reads.
                attachments = (Vector) attachmentGroups.get(j);
                sendOne(text);
                // Pauses 50 ms between messages by busy-waiting.
                waitMillis(50);
            }
        }
        transport.close();
    }

    /**
     * Builds and sends one MIME message from the sender, the three lists, the subject, textFiles,
     * attachments and the text s.
     */
    private void sendOne(String s) throws MessagingException {
        MimeMessage mimemessage = new MimeMessage(session);
        InternetAddress internetaddress = null;
        // senderName is first parsed as an address. If that fails, it becomes the display name of
        // an address with an empty address part, encoded first in the platform default charset and
        // then in UTF-8.
        try {
            internetaddress = new InternetAddress(senderName);
        } catch (AddressException _ex) {
            try {
                internetaddress = new InternetAddress("", senderName);
            } catch (UnsupportedEncodingException _ex2) {
                try {
                    internetaddress = new InternetAddress("", senderName, "UTF-8");
                } catch (UnsupportedEncodingException _ex3) {
                }
            }
        }

        mimemessage.setFrom(internetaddress);
        mimemessage.setSentDate(new Date());

        InternetAddress ainternetaddress[] = new InternetAddress[toAddresses.size()];
        for (int x = 0; x < ainternetaddress.length; x++) {
            // Each string is parsed as an address. A malformed one throws AddressException, which
            // is a MessagingException, and sendMessages reports it in its MailException.
            ainternetaddress[x] = new InternetAddress((String) toAddresses.elementAt(x));
        }
        mimemessage.setRecipients(javax.mail.Message.RecipientType.TO, ainternetaddress);
        if (ccAddresses != null && ccAddresses.size() != 0) {
            InternetAddress ainternetaddress1[] = new InternetAddress[ccAddresses.size()];
            for (int x = 0; x < ainternetaddress1.length; x++) {
                ainternetaddress1[x] = new InternetAddress((String) ccAddresses.elementAt(x));
            }
            mimemessage.setRecipients(javax.mail.Message.RecipientType.CC, ainternetaddress1);
        }
        if (bccAddresses != null && bccAddresses.size() != 0) {
            InternetAddress ainternetaddress2[] = new InternetAddress[bccAddresses.size()];
            for (int x = 0; x < ainternetaddress2.length; x++) {
                ainternetaddress2[x] = new InternetAddress((String) bccAddresses.elementAt(x));
            }
            mimemessage.setRecipients(javax.mail.Message.RecipientType.BCC, ainternetaddress2);
        }
        if (subject != null) {
            String charset2;
            // Uses encoding when it is set; otherwise uses charset.
            if (encoding != null) {
                charset2 = encoding;
            } else {
                charset2 = charset;
            }
            mimemessage.setSubject(subject, charset2);
        }
        Multipart multipart = new MimeMultipart("mixed");
        // With no body files and no attachments, the message is a single text/plain part rather
        // than a multipart.
        if (textFiles == null && attachments.size() == 0) {
            if (encoding != null && encoding.length() > 0) {
                mimemessage.setContent(s, "text/plain; charset=" + encoding);
            } else {
                mimemessage.setContent(s, "text/plain; charset=" + charset);
            }
        } else {
            MimeBodyPart part = new MimeBodyPart();
            String encode;
            if (textFiles != null && textFiles.size() != 0) {
                // Only the first body file's ending picks the form. A .txt file is read into the
                // text part; any other ending makes the body a file part.
                if (!((String) textFiles.get(0)).endsWith(".txt")) {
                    if (encoding != null && encoding.length() > 0) {
                        encode = "text/plain; charset=" + encoding;
                        part.setContent(s, encode);
                    } else {
                        encode = "text/plain; charset=" + charset;
                        part.setContent(s, encode);
                    }
                    int i = textFiles.size();

                    if (i > 1) {
                        // More than one body file turns the container into multipart/related.
                        multipart = new MimeMultipart("related");
                    }

                    int m = 0;
                    FileDataSource source1 = null;
                    // The first file ending in .html or .htm becomes the main body part. If there
                    // is none, m stays 0 and the first file is used. Example: logo.png,
                    // report.html, chart.png picks index 1.
                    for (int n = 0; n < i; n++) {
                        String fileName = (String) textFiles.get(n);
                        if (fileName.endsWith(htmlSuffix) || fileName.endsWith(htmSuffix)) {
                            m = n;
                            break;
                        }
                    }
                    source1 = new FileDataSource((String) textFiles.get(m));
                    part.setDataHandler(new DataHandler(source1));
                    if (i > 1) {
                        // The other body files become parts with a Content-ID in the same
                        // multipart. They end up after the main part once it is inserted at index
                        // 0.
                        for (int n = 0; n < i; n++) {
                            if (n != m) {
                                MimeBodyPart part1 = createAttachmentPart((String) textFiles.get(n), true);
                                multipart.addBodyPart(part1);
                            }
                        }
                    }
                } else {
                    try {
                        // Reads the whole first .txt body file in one call, with the buffer sized
                        // by available(), and decodes it as UTF-8. Other body files are not sent
                        // on this path.
                        File file = new File((String) textFiles.get(0));
                        FileInputStream inStream = new FileInputStream(file);
                        byte[] buf = new byte[inStream.available()];
                        inStream.read(buf);
                        inStream.close();
                        String st1 = new String(buf, "UTF-8"); //$NON-NLS-1$
                        // The body text s comes first, then a line separator, then the file text.
                        if (s != null) {
                            StringBuffer buffer = new StringBuffer(s);
                            buffer.append(System.getProperty("line.separator"));
                            buffer.append(st1);
                            st1 = buffer.toString();
                        }
                        part.setContent(st1, "text/plain; charset=UTF-8"); //$NON-NLS-1$
                    } catch (IOException e) {
                        throw new MessagingException("Produce IO exception when send the text file:" + e.getMessage());
                    }
                }
            } else {
                // No body files: the body text alone forms the text part.
                if (encoding != null && encoding.length() > 0) {
                    encode = "text/plain; charset=" + encoding;
                    part.setContent(s, encode);
                } else {
                    encode = "text/plain; charset=" + charset;
                    part.setContent(s, encode);
                }
            }
            // After the first message textFiles is null, so a later group with no files takes the
            // plain-text branch above.
            textFiles = null;
            if (attachments.size() != 0) {
                for (int j = 0; j < attachments.size(); j++) {
                    MimeBodyPart part2 = createAttachmentPart((String) attachments.elementAt(j), false);
                    multipart.addBodyPart(part2);
                }
            }
            // The text part is inserted at index 0, ahead of the related and attachment parts
            // added earlier.
            multipart.addBodyPart(part, 0);
            mimemessage.setContent(multipart);
        }
        // getAllRecipients joins the TO, CC and BCC lists, so the transport delivers to all three.
        transport.sendMessage(mimemessage, mimemessage.getAllRecipients());
    }

    private void openTransport() throws MessagingException {
        // Makes a new session from mailProperties on each run. username and password stay null
        // unless setAuthenticatMessage was called.
        session = Session.getInstance(mailProperties, authenticator);
        transport = session.getTransport("smtp");
        transport.connect(host, username, password);
    }

    // busy-waits for the given number of milliseconds
    private void waitMillis(long millis) {
        long start = System.currentTimeMillis();
        long now;
        for (now = start; now - start < millis; now = System.currentTimeMillis()) {
            ;
        }
    }

    /**
     * Fills attachmentGroups with one Vector of paths per message. Under the threshold, or with no
     * threshold, all files form one group, zipped into a single archive when compression succeeds.
     * Over it, files are sorted by size and passed to addZipParts, and HTML files with their
     * inline resources get groups of their own when their total alone exceeds the threshold.
     */
    private void splitAttachments() {
        attachmentGroups = new ArrayList();
        // Body file bytes count toward the first message's size and are passed on as that
        // message's overhead.
        long textTotal = textSize();
        boolean hasHTML = false;

        // With no attachments, one empty group still yields one message carrying the body.
        if (attachments == null || attachments.size() == 0) {
            attachmentGroups.add(new Vector());
            return;
        }

        int fileCount = attachments.size();
        String names[] = new String[fileCount];
        long[] sizes = new long[fileCount];
        File file = null;

        long filesTotal = 0L;
        long filesSize[] = new long[fileCount];
        String outPath;
        if (zipFileName != null && zipFileName.length() != 0) {
            outPath = zipFileName + ".zip";
        } else {
            outPath = "attachFile.zip";
        }
        // The single archive is written next to the first attachment, named after zipFileName or
        // attachFile.zip.
        String outDir = directoryOf((String) attachments.get(0));
        File outFile = new File(outDir, outPath);

        if (compressAttachments) {
            if (outFile.exists()) {
                outFile.delete();
            }

            try {
                zipFiles(attachments, outFile);
                // filesTotal becomes the archive size, so the threshold test compares the
                // compressed size. On this path names, filesSize and hasHTML stay unset until the
                // over-threshold branch fills them.
                filesTotal = outFile.length();
            } catch (Exception e) {
                // If zipping fails, the partial archive is removed and the raw file sizes are used
                // for the threshold test.
                outFile.delete();
                for (int n = 0; n < fileCount; n++) {
                    String path = (String) attachments.get(n);
                    file = new File(path);
                    names[n] = path;
                    filesSize[n] = file.length();
                    filesTotal += file.length();
                    if (!hasHTML && (path.endsWith(htmlSuffix) || path.endsWith(htmSuffix))) {
                        hasHTML = true;
                    }
                }
                file = null;
            }

        } else {
            for (int n = 0; n < fileCount; n++) {
                String path = (String) attachments.get(n);
                file = new File(path);
                names[n] = path;
                filesSize[n] = file.length();
                filesTotal += file.length();
                if (!hasHTML && (path.endsWith(htmlSuffix) || path.endsWith(htmSuffix))) {
                    hasHTML = true;
                }
            }
            file = null;
        }

        // Example: with threshold 102400, body files of 2000 bytes and attachments of 150000 bytes
        // give 152000, which is over the threshold, so the files are split.
        if (threshold > 0 && (filesTotal + textTotal) > threshold) {
            // Splitting works on the original files, so the whole archive is dropped and the
            // per-file sizes and hasHTML are gathered.
            if (compressAttachments && outFile.exists()) {
                outFile.delete();
                for (int n = 0; n < fileCount; n++) {
                    String path = (String) attachments.get(n);
                    file = new File(path);
                    names[n] = path;
                    filesSize[n] = file.length();
                    if (!hasHTML && (path.endsWith(htmlSuffix) || path.endsWith(htmSuffix))) {
                        hasHTML = true;
                    }
                }
                file = null;
            }

            int htmlCount = 0;
            String[] htmlNames = null;
            long[] htmlSizes = null;
            long htmlTotal = 0;

            if (hasHTML) {
                htmlNames = new String[fileCount];
                htmlSizes = new long[fileCount];
                int count = 0;
                String[] tmpNames = new String[fileCount];
                long[] tmpSizes = new long[fileCount];

                // Splits the attachments into two lists: HTML files plus inline resources, and all
                // other files.
                for (int n = 0; n < fileCount; n++) {
                    String path = names[n];

                    if (path.endsWith(htmlSuffix) || path.endsWith(htmSuffix)) {
                        htmlNames[htmlCount] = path;
                        htmlSizes[htmlCount] = filesSize[n];
                        htmlTotal += filesSize[n];
                        htmlCount++;
                    } else {
                        int inlineCount = 0;
                        if (inlineSuffixes != null) {
                            inlineCount = inlineSuffixes.size();
                        }
                        int i = 0;
                        while (i < inlineCount) {
                            // A non-HTML file whose ending matches one of inlineSuffixes joins the
                            // HTML list. The loop ends with i equal to inlineCount only when
                            // nothing matched.
                            if (path.endsWith((String) inlineSuffixes.get(i))) {
                                htmlNames[htmlCount] = path;
                                htmlSizes[htmlCount] = filesSize[n];
                                htmlTotal += filesSize[n];
                                htmlCount++;
                                break;
                            }
                            i++;
                        }
                        if (i == inlineCount) {
                            tmpNames[count] = path;
                            tmpSizes[count] = filesSize[n];
                            count++;
                        }
                    }
                }

                // Trims the other files to exactly count entries.
                names = new String[count];
                sizes = new long[count];
                for (int n = 0; n < count; n++) {
                    names[n] = tmpNames[n];
                    sizes[n] = tmpSizes[n];
                }
                tmpNames = null;
                tmpSizes = null;
            } else {
                for (int n = 0; n < fileCount; n++) {
                    sizes[n] = filesSize[n];
                    names[n] = attachments.get(n) + "";
                }
            }
            // Sorted by ascending size, so groups fill with the smallest files first.
            sort(names, sizes);

            String normalNames[] = names;
            long normalSizes[] = sizes;
            names = null;
            sizes = null;

            // When the HTML list alone is over the threshold, it is split into its own groups
            // first and takes the text overhead. textTotal is then zeroed, so the other files'
            // groups use defaultSize.
            if (htmlTotal > threshold) { // html is big
                String tmpNames[] = new String[htmlCount];
                long[] tmpSizes = new long[htmlCount];
                for (int i = 0; i < htmlCount; i++) {
                    tmpNames[i] = htmlNames[i];
                    tmpSizes[i] = htmlSizes[i];
                }
                sort(tmpNames, tmpSizes);
                try {
                    addZipParts(tmpNames, tmpSizes, textTotal, outDir);
                } catch (MailException e) {
                    errorMessage += e.getMessage();
                }
                textTotal = 0;
                tmpNames = null;
                tmpSizes = null;
            } else if (htmlCount > 0) {
                // Otherwise the HTML files are appended after the other files and all are split
                // together. fileCount slots suffice because the two lists divide the attachments
                // between them.
                long allSizes[] = new long[fileCount];
                String allNames[] = new String[fileCount];
                int normalLength = normalNames.length;
                for (int n = 0; n < normalLength; n++) {
                    allNames[n] = normalNames[n];
                    allSizes[n] = normalSizes[n];
                }
                for (int n = 0; n < htmlCount; n++) {
                    allNames[n + normalLength] = htmlNames[n];
                    allSizes[n + normalLength] = htmlSizes[n];
                }
                normalNames = allNames;
                normalSizes = allSizes;
                allSizes = null;
                allNames = null;
                htmlNames = null;
                htmlSizes = null;
            }
            try {
                sort(normalNames, normalSizes);
                // Errors from addZipParts go into errorMessage instead of being thrown, so groups
                // queued before the failing file stay in attachmentGroups.
                addZipParts(normalNames, normalSizes, textTotal, outDir);
            } catch (MailException e) {
                errorMessage += e.getMessage();
            }
        } else { // send all attachments in one mail
            // Under the threshold, a successful archive replaces all attachment paths, so the
            // single message carries only the archive.
            if (compressAttachments && outFile.exists()) {
                attachments.removeAllElements();
                attachments.addElement(outFile.getPath());
            }
            attachmentGroups.add(attachments);
            names = null;
            sizes = null;
        }

    }

    /**
     * Appends groups to attachmentGroups by walking the size-sorted files and closing a group when
     * the running total passes the budget. mailOverhead is the room kept for the first message's
     * text, and it becomes defaultSize after each closed group.
     */
    private void addZipParts(String[] fileNames, long filesSize[], long mailOverhead, String dirPath) throws MailException {
        int startIndex = 0;
        int endIndex = 0;
        long sumLength = 0;
        long tailSpace = 0;
        int bindex = 0;
        int bytestoread = 2048;
        int filesCount = fileNames.length;

        // Zero or negative overhead, meaning no body file bytes, falls back to 5120 bytes.
        if (mailOverhead <= 0) {
            mailOverhead = defaultSize;
        }

        File dirFile = null;
        // With compression, each file is zipped alone into a temporary archive to measure it, and
        // the budget is threshold minus overhead minus 2048. Example: threshold 102400 with
        // overhead 5120 gives 95232 bytes.
        if (compressAttachments) {
            long compressSize = 0;
            Vector zipFiles = null;
            for (int n = 0; n < filesCount; n++) {
                String suffix = randomSuffix() + ".zip";
                dirFile = new File(dirPath, suffix);
                while (dirFile.exists()) {
                    suffix = randomSuffix();
                    dirFile = new File(dirPath, suffix);
                }
                zipFile(fileNames[n], dirFile);
                compressSize = dirFile.length();
                // A file whose own archive is over the budget cannot fit in any message, so
                // splitting stops here.
                if (compressSize > (threshold - mailOverhead - bytestoread)) {
                    dirFile.delete();
                    zipFiles = null;
                    // Before failing, the files of the open group before this one are still zipped
                    // into one archive and queued as a group, so the earlier part of the batch can
                    // still be sent.
                    for (int k = startIndex; k < n; k++) {
                        if (zipFiles == null) {
                            zipFiles = new Vector();
                        }
                        zipFiles.add(fileNames[k]);
                    }
                    if (zipFiles != null) {
                        dirFile = new File(dirPath, "attachedFile" + attachmentGroups.size() + ".zip");
                        zipFiles(zipFiles, dirFile);
                        zipFiles.clear();
                        zipFiles.add(dirFile.getPath());
                        attachmentGroups.add(zipFiles);
                    }

                    if (JRLog.isError(2)) {
                        JRLog.error(2, 2402402,
                                fileNames[n] + " Compress size is : " + compressSize);
                    }
                    throw new MailException(402402, new Object[]{fileNames[n], new Long(compressSize)},
                            null);
                }
                // The temporary archive is only used for measuring and is removed at once.
                dirFile.delete();
                sumLength += compressSize;
                endIndex = n;
                // When the compressed running total passes the budget, files from startIndex up to
                // n are zipped together into one group, and file n opens the next group. Example
                // with budget 95232 and compressed sizes 50000, 40000 and 30000: the third file
                // brings the sum to 120000, so the first two become html0.zip when no group exists
                // yet, and the sum restarts at 30000.
                if (sumLength > (threshold - mailOverhead - bytestoread)) {
                    zipFiles = new Vector();
                    for (int k = startIndex; k < endIndex; k++) {
                        zipFiles.add(fileNames[k]);
                    }
                    dirFile = new File(dirPath, "html" + attachmentGroups.size() + ".zip");
                    zipFiles(zipFiles, dirFile);
                    zipFiles.clear();
                    zipFiles.add(dirFile.getPath());
                    attachmentGroups.add(zipFiles);
                    startIndex = endIndex;
                    sumLength = compressSize;
                    mailOverhead = defaultSize;
                }
            }
            zipFiles = null;
            // The tail archive holds the last open range, startIndex through endIndex.
            for (int n = startIndex; n <= endIndex; n++) {
                if (zipFiles == null) {
                    zipFiles = new Vector();
                }
                zipFiles.add(fileNames[n]);
            }
            if (zipFiles != null) {
                dirFile = new File(dirPath, "attachedFile" + attachmentGroups.size() + ".zip");
                zipFiles(zipFiles, dirFile);
                zipFiles.clear();
                zipFiles.add(dirFile.getPath());
                attachmentGroups.add(zipFiles);
            }
        } else {
            // Without compression, raw file sizes are compared with the threshold directly.
            for (int n = 0; n < filesCount; n++) {
                long curr = filesSize[n];
                // A single file over the threshold minus 256 bytes (102144 for a 102400 limit)
                // ends the split with a MailException naming it. Groups already queued stay in
                // attachmentGroups.
                if (curr > (threshold - 256)) {
                    String errName = fileNames[n];
                    if (bindex == 0) {
                        JRLog.error(2, 2402403, errName);
                        throw new MailException(402403, errName);
                    }
                    Vector zipFiles = new Vector(1);
                    String tmpName = randomSuffix() + ".zip";
                    dirFile = new File(dirPath, tmpName);
                    while (dirFile.exists()) {
                        tmpName = randomSuffix();
                        dirFile = new File(dirPath, tmpName);
                    }
                    zipFile(errName, dirFile);
                    if (dirFile.length() > (threshold - mailOverhead)) {
                        dirFile.delete();
                        zipFiles = null;
                        for (int i3 = startIndex; i3 <= endIndex; i3++) {
                            if (zipFiles == null) {
                                zipFiles = new Vector();
                            }
                            zipFiles.add(fileNames[i3]);
                        }
                        if (zipFiles != null) {
                            attachmentGroups.add(zipFiles);
                        }
                        zipFiles = null;
                        if (JRLog.isError(2))
                            JRLog.error(2, 2402403, errName);
                        throw new MailException(402403, errName);
                    }
                    if (dirFile.exists()) {
                        zipFiles.add(dirFile.getPath());
                    }
                    attachmentGroups.add(zipFiles);
                    zipFiles = null;
                    mailOverhead = defaultSize;
                } else {
                    sumLength += curr;
                    endIndex = n;
                    // Same grouping rule as the compressed path: the current file opens the next
                    // group. Example: threshold 100 KB (102400 bytes), default overhead 5120
                    // bytes, files of 40000, 40000 and 30000 bytes. After the third file the total
                    // is 110000, which is over the 97280-byte budget, so the first two files form
                    // one group and the third starts a new one. A first file over the budget
                    // alone has no files before it and goes in a group of its own.
                    if (sumLength > (threshold - mailOverhead) && startIndex < endIndex) {
                        Vector zipFiles = new Vector();
                        for (int k = startIndex; k < endIndex; k++) {
                            zipFiles.add(fileNames[k]);
                        }
                        attachmentGroups.add(zipFiles);
                        zipFiles = null;
                        startIndex = endIndex;
                        sumLength = curr;
                        mailOverhead = defaultSize;
                    }
                }
            }
            // The files from startIndex through endIndex that were never closed into a group form
            // the last group.
            Vector zipFiles = null;
            for (int k = startIndex; k <= endIndex; k++) {
                if (zipFiles == null) {
                    zipFiles = new Vector();
                }
                zipFiles.add(fileNames[k]);
            }
            if (zipFiles != null) {
                attachmentGroups.add(zipFiles);
            }
            zipFiles = null;
        }
    }

    /**
     * Sorts both arrays in place by ascending size, moving each name with its size. For each slot
     * x, any smaller size later in the array is swapped into x, so x ends up holding the smallest
     * of the rest. Example: sizes 30, 10, 20 become 10, 20, 30.
     */
    private void sort(String[] names, long[] sizes) {
        int fileCount = names.length;
        for (int x = 0; x < fileCount; x++) {
            long currSize = sizes[x];
            String currName = names[x];
            for (int y = x + 1; y < fileCount; y++) {
                if (currSize > sizes[y]) {
                    long temp = sizes[y];
                    String name = names[y];

                    sizes[y] = currSize;
                    names[y] = currName;

                    sizes[x] = temp;
                    names[x] = name;

                    currSize = temp;
                    currName = name;
                }
            }
        }
    }

    /**
     * Sums the on-disk lengths of the body files. A missing file counts as 0, because File.length
     * returns 0 for it.
     */
    private long textSize() {
        long length = 0;
        if (textFiles != null) {
            int size = textFiles.size();

            File file = null;
            for (int m = 0; m < size; m++) {
                file = new File((String) textFiles.get(m));
                length += file.length();
            }
            file = null;
        }
        return length;
    }

    /**
     * Returns the last element of the path, or null for null or empty input.
     */
    private String fileNameOf(String fullPath) {
        String name = "";

        if (fullPath != null && fullPath.length() != 0) {
            File file = new File(fullPath);
            name = file.getName();
        } else {
            name = null;
        }
        return name;
    }

    /**
     * Returns the parent directory with a trailing separator, so a name can be appended; null or
     * empty input gives null. Example: /tmp/a/report.pdf gives /tmp/a/ followed by the separator.
     */
    private String directoryOf(String fullPath) {
        String directory = "";

        if (fullPath != null && fullPath.length() != 0) {
            File file = new File(fullPath);
            directory = file.getParent() + File.separator;
        } else {
            directory = null;
        }

        return directory;
    }

    /**
     * Writes an archive with one entry named after the source file's base name. The data is copied
     * through a buffer the size of the file, capped at 1048576 bytes. Example: a 3 MB file is read
     * in about three 1 MB chunks, while an empty file gives a zero-length buffer and no writes.
     */
    private void zipFile(String sourceFile, File zipFile) throws MailException {
        try {
            FileOutputStream stream = new FileOutputStream(zipFile);
            ZipOutputStream toZip = new ZipOutputStream(stream);

            File inFile = new File(sourceFile);
            ZipEntry zipEntry = new ZipEntry(inFile.getName());
            long fileLength = inFile.length();
            // The declared size must match the bytes written. If the file changes size in between,
            // closeEntry throws a ZipException, which is reported as a MailException.
            zipEntry.setSize(fileLength);
            zipEntry.setComment(inFile.getName());
            toZip.putNextEntry(zipEntry);

            if (fileLength > 1048576) {
                fileLength = 1048576;
            }
            byte[] buff = new byte[(int) fileLength];
            FileInputStream fileIn = new FileInputStream(inFile);
            long currLength = fileIn.read(buff);
            while (currLength > 0) {
                toZip.write(buff, 0, (int) currLength);
                currLength = fileIn.read(buff);
            }
            toZip.closeEntry();
            fileIn.close();
            toZip.close();
            stream.close();
        } catch (IOException ie) {
            throw new MailException(402401, ie);
        }
    }

    /**
     * Returns a decimal number from 0 to 100000000, used to name temporary archives. Callers draw
     * again while the name exists.
     */
    private String randomSuffix() {
        int bits = (int) Math.round(1E08 * Math.random());
        return String.valueOf(bits);
    }

    /**
     * Writes each path in sourceFiles, in Vector order, as one entry of a single archive, using
     * the same chunked copy as zipFile. Two paths with the same base name give duplicate entry
     * names, which ZipOutputStream rejects with a ZipException that is turned into a
     * MailException.
     */
    private void zipFiles(Vector sourceFiles, File zipFile) throws MailException {
        try {
            FileOutputStream stream = new FileOutputStream(zipFile);
            ZipOutputStream toZip = new ZipOutputStream(stream);

            for (int n = 0; n < sourceFiles.size(); n++) {
                String sourceFile = (String) sourceFiles.elementAt(n);
                File inFile = new File(sourceFile);
                ZipEntry zipEntry = new ZipEntry(inFile.getName());
                long fileLength = inFile.length();
                zipEntry.setSize(fileLength);
                zipEntry.setComment(inFile.getName());
                toZip.putNextEntry(zipEntry);

                if (fileLength > 1048576) {
                    fileLength = 1048576;
                }
                byte[] buff = new byte[(int) fileLength];
                FileInputStream fileIn = new FileInputStream(inFile);
                long currLength = fileIn.read(buff);
                while (currLength > 0) {
                    toZip.write(buff, 0, (int) currLength);
                    currLength = fileIn.read(buff);
                }
                toZip.closeEntry();
                fileIn.close();

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, 5402412,
                            inFile.getName() + " length:" + currLength);
                }
            }
            toZip.close();
            stream.close();
        } catch (IOException ie) {
            throw new MailException(402401, ie);
        }
    }
}
