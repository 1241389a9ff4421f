package com.mirevo.awt.ps;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;

import com.mirevo.util.JRLog;

/**
 * Prints pages into one PostScript document written to a file or a stream. Pages are taken
 * between startDoc and close, each with its own page format; close writes the document through
 * the platform's PostScript stream print service and closes a file it opened. Without margins
 * each page's imageable area is its whole paper.
 */
public class PSPrinter {
	private static final String POSTSCRIPT = "application/postscript";

	private OutputStream out;
	private boolean ownStream;
	private boolean noMargin;
	private Vector printables = new Vector();
	private Vector formats = new Vector();
	private boolean started = false;
	private IOException error;

	public PSPrinter(File file, boolean noMargin) throws IOException {
		this(new BufferedOutputStream(new FileOutputStream(file)), noMargin);
		// Only a file this printer opened is closed by close. A stream given to the other
		// constructor stays open for the caller.
		ownStream = true;
	}

	public PSPrinter(OutputStream os, boolean noMargin) {
		this.out = os;
		this.noMargin = noMargin;
	}

	public void startDoc() {
		// Pages added before startDoc are dropped.
		printables.clear();
		formats.clear();
		started = true;
	}

	/** adds a page to the document */
	public void printPage(Printable page, PageFormat format) {
		// Adding a page without startDoc starts the document implicitly.
		if (!started)
			startDoc();
		if (noMargin) {
			// The format is cloned, so the caller's PageFormat keeps its margins. setPaper is
			// needed because getPaper hands out a copy.
			format = (PageFormat) format.clone();
			Paper paper = format.getPaper();
			paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
			format.setPaper(paper);
		}
		printables.addElement(page);
		formats.addElement(format);
	}

	public int getPageCount() {
		return printables.size();
	}

	/**
	 * Writes the pages as one PostScript document. @throws IOException when the platform has no
	 * PostScript service or printing fails
	 */
	public void endDoc() throws IOException {
		if (!started)
			return;
		// Cleared before printing, so a failed print is not retried by close and a second endDoc
		// does nothing.
		started = false;
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, POSTSCRIPT);
		if (factories.length == 0)
			throw new IOException("no PostScript print service");
		// The first PostScript service found is used, writing into out.
		StreamPrintService service = factories[0].getPrintService(out);
		DocPrintJob job = service.createPrintJob();
		Pageable pages = new Pageable() {
			public int getNumberOfPages() {
				return printables.size();
			}

			public PageFormat getPageFormat(int i) {
				return (PageFormat) formats.elementAt(i);
			}

			public Printable getPrintable(int i) {
				return (Printable) printables.elementAt(i);
			}
		};
		try {
			// A document started with no pages is still printed, as zero pages.
			job.print(new SimpleDoc(pages, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null), new HashPrintRequestAttributeSet());
		} catch (PrintException e) {
			// The PrintException is kept as the cause of the IOException thrown.
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} finally {
			// The service is released whether or not printing succeeded.
			service.dispose();
		}
		// Only reached when printing succeeded.
		out.flush();
	}

	/** @return the error of writing the document at close, null if there was none */
	public IOException getError() {
		return error;
	}

	/**
	 * Ends the document if it was not ended and closes a file the printer opened; an error is
	 * logged and kept for getError.
	 */
	public void close() {
		try {
			endDoc();
		} catch (IOException e) {
			error = e;
			// The error is logged at level 2 only when that level is enabled; getError returns it
			// either way.
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
		printables.clear();
		formats.clear();
		if (ownStream && out != null) {
			try {
				// A failure to close the file is ignored and not reported by getError.
				out.close();
			} catch (IOException e) {
			}
			// Cleared so a second close does not close the file again.
			out = null;
		}
	}
}
