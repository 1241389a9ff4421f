package jet.export.excel.imp.xlsx;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.PerformanceConfig;

/**
 * The zip package an xlsx workbook is written into: its parts are zip entries written one after
 * the other as UTF-8 XML. It also holds what the parts share: the temporary file links and
 * merges spill to (in the working directory), the performance settings and the count of
 * drawings.
 */
class OPCPackage {
	/**
	 * The folder for the temporary file; null, or a path that is not a directory, means the
	 * system's default temporary folder.
	 */
	private String dir;
	private PerformanceConfig config;
	private ZipOutputStream zip;
	private OutputStream out;
	private File tempFile;
	private RandomAccessFile mergeLinkFile;
	private int drawingCount;
	private XMLOutputFactory xmlFactory = XMLOutputFactory.newInstance();

	OPCPackage(String dir, PerformanceConfig config) {
		this.dir = dir;
		this.config = config;
	}

	/** starts the package on the stream */
	void open(OutputStream outputStream) {
		// Must run before any part is written, since the output and XML writers go through this
		// zip.
		zip = new ZipOutputStream(outputStream);
		// the writers of the parts close what they write to; the entry must stay open
		out = new FilterOutputStream(zip) {
			public void write(byte[] b, int off, int len) throws IOException {
				zip.write(b, off, len);
			}

			// Flushes but never closes, so a part's writer closing its stream leaves the zip open
			// for the next entry.
			public void close() throws IOException {
				zip.flush();
			}
		};
	}

	ZipOutputStream getZipOutputStream() {
		return zip;
	}

	/** the stream of the entry being written */
	OutputStream getOutputStream() {
		return out;
	}

	String getEncoding() {
		return "UTF-8";
	}

	/** a writer of XML into the entry being written */
	XMLStreamWriter getXmlWriter() throws XMLStreamException {
		// A new writer for each call, so each part opens and closes its own writer over the same
		// entry stream.
		return xmlFactory.createXMLStreamWriter(out, getEncoding());
	}

	/** ends the zip; the stream under it stays open */
	void finish() throws IOException {
		zip.finish();
	}

	PerformanceConfig getPerformanceConfig() {
		return config;
	}

	RandomAccessFile getMergeLinkTempFile() throws IOException {
		// Made on first use only, so a workbook without links or merges never creates a file.
		if (mergeLinkFile == null) {
			File d = dir == null ? null : new File(dir);
			tempFile = File.createTempFile("xlsx", ".tmp", d != null && d.isDirectory() ? d : null);
			// A fallback if free is never called.
			tempFile.deleteOnExit();
			mergeLinkFile = new RandomAccessFile(tempFile, "rw");
		}
		return mergeLinkFile;
	}

	int getDrawingCount() {
		return drawingCount;
	}

	void setDrawingCount(int drawingCount) {
		this.drawingCount = drawingCount;
	}

	/** closes and deletes the temporary file */
	void free() {
		// A failed close is ignored so the file is still deleted and the fields still cleared.
		try {
			if (mergeLinkFile != null)
				mergeLinkFile.close();
		} catch (IOException e) {
		}
		mergeLinkFile = null;
		if (tempFile != null)
			tempFile.delete();
		tempFile = null;
	}
}
