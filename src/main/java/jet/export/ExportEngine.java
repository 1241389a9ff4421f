/*
 * Sends each export to the exporter of its format and returns what that exporter returns. The
 * one-report overloads wrap their communicator in a one-element array and pass it to the array
 * form. A null parameter becomes a default one for text, PostScript, Excel, PDF and XML; RTF and
 * HTML get it as given. Text chooses between two writers by the parameter, and XML stores the path
 * in the parameter before exporting. The class keeps no state, so calls do not depend on each
 * other.
 */
package jet.export;

import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.bean.HtmlParameter;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.bean.XmlParameter;
import jet.datastream.Communicator;
import jet.export.excel.v7x.ExcelExporters;
import jet.export.html.HtmlTableExporter;
import jet.export.pdf.ExportToPDF;
import jet.export.ps.ExportToPS;
import jet.export.rtf.ExportToRtf;
import jet.export.text.DelimitedText;
import jet.export.text.ExportToText;
import jet.export.xml.ExportToXML;
import jet.util.EngineErrorListener;

/**
 * The front of the exports: a report's result, given by its communicator, is exported in one
 * format to a file (returning the paths written) or to a stream. The listeners, null for none,
 * are told of errors the export goes on after.
 */
public class ExportEngine {
	/**
	 * Only static methods are used, so no instance is ever made.
	 */
	private ExportEngine() {
	}

	/**
	 * Lets a one-report call go through the same code as a call for several reports.
	 */
	private static Communicator[] list(Communicator commu) {
		return new Communicator[] {commu};
	}

	/**
	 * Builds the page-layout text exporter and gives it the listeners before it is returned, so
	 * the caller only has to call exportToFile or exportToStream.
	 */
	private static AbstractExporter text(Communicator[] commus, TextParameter para, EngineErrorListener[] listeners) {
		AbstractExporter exp = new ExportToText(commus, para);
		exp.setListeners(listeners);
		return exp;
	}

	/**
	 * Text in the page layout (normal text file) or, otherwise, in the delimited form.
	 */
	public static List exportToTextFile(Communicator commu, String path, TextParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		return exportToTextFile(list(commu), path, para, listeners);
	}

	public static List exportToTextFile(Communicator[] commus, String path, TextParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// Must come before isNormalTextFile is called on the parameter; with a null parameter that
		// call would fail.
		if (para == null)
			para = new TextParameter();
		// The delimited form goes to a static writer that takes the listeners as an argument
		// instead of through setListeners.
		if (!para.isNormalTextFile())
			return DelimitedText.exportToFile(commus, para, path, listeners);
		return text(commus, para, listeners).exportToFile(path);
	}

	public static void exportToTextStream(Communicator[] commus, OutputStream out, TextParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		if (para == null)
			para = new TextParameter();
		// Makes the same choice as the file export, so a stream gets the same layout that a file
		// would get with this parameter.
		if (!para.isNormalTextFile())
			DelimitedText.exportToStream(commus, para, out, listeners);
		else
			text(commus, para, listeners).exportToStream(out);
	}

	public static List exportToPsFile(Communicator commu, String path, PSParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		return exportToPsFile(list(commu), path, para, listeners);
	}

	public static List exportToPsFile(Communicator[] commus, String path, PSParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// The listeners are set before exportToFile runs, so errors during the export can reach
		// them.
		ExportToPS exp = new ExportToPS(commus, para == null ? new PSParameter() : para);
		exp.setListeners(listeners);
		return exp.exportToFile(path);
	}

	public static void exportToPsStream(Communicator[] commus, OutputStream out, PSParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		ExportToPS exp = new ExportToPS(commus, para == null ? new PSParameter() : para);
		exp.setListeners(listeners);
		exp.exportToStream(out);
	}

	/** an Excel workbook: .xls, or .xlsx or columns as the parameter asks (see ExcelExporters) */
	public static List exportToExcelFile(Communicator commu, String path, ExcelParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		return exportToExcelFile(list(commu), path, para, listeners);
	}

	public static List exportToExcelFile(Communicator[] commus, String path, ExcelParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// The factory picks the Excel exporter from the parameter, and only AbstractExporter's
		// methods are used on it, so this code does not depend on which exporter that is.
		AbstractExporter exp = ExcelExporters.create(commus, para == null ? new ExcelParameter() : para);
		exp.setListeners(listeners);
		return exp.exportToFile(path);
	}

	public static void exportToExcelStream(Communicator[] commus, OutputStream out, ExcelParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		AbstractExporter exp = ExcelExporters.create(commus, para == null ? new ExcelParameter() : para);
		exp.setListeners(listeners);
		exp.exportToStream(out);
	}

	/** PDF; the result may be split over several files by the size and page limits of the parameter */
	public static List exportToPDFFile(Communicator commu, String path, PDFParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		return exportToPDFFile(list(commu), path, para, listeners);
	}

	public static List exportToPDFFile(Communicator[] commus, String path, PDFParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		ExportToPDF exp = new ExportToPDF(commus, para == null ? new PDFParameter() : para);
		exp.setListeners(listeners);
		return exp.exportToFile(path);
	}

	public static void exportToPDFStream(Communicator[] commus, OutputStream out, PDFParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		ExportToPDF exp = new ExportToPDF(commus, para == null ? new PDFParameter() : para);
		exp.setListeners(listeners);
		exp.exportToStream(out);
	}

	public static List exportToRtfFile(Communicator commu, String path, RtfParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		return exportToRtfFile(list(commu), path, para, listeners);
	}

	public static List exportToRtfFile(Communicator[] commus, String path, RtfParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// The parameter goes to the exporter unchanged, null included.
		return new ExportToRtf(commus, para).exportToFile(path);
	}

	public static void exportToRtfStream(Communicator[] commus, OutputStream out, RtfParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		new ExportToRtf(commus, para).exportToStream(out);
	}

	/** HTML: the pages as tables in one file */
	public static List exportToHtmlFile(Communicator commu, String path, HtmlParameter para,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// Unlike the other formats, the HTML exporter takes the single communicator itself, not an
		// array.
		HtmlTableExporter exp = new HtmlTableExporter(commu, para);
		exp.setListeners(listeners);
		return exp.exportToFile(path);
	}

	/** XML: the result pages as a document with its schema (and the pictures) beside it */
	public static List exportToXmlFile(Communicator commu, String path, XmlParameter para,
			EngineErrorListener[] listeners) throws ExpException {
		if (para == null)
			para = new XmlParameter();
		// ExportToXML.export takes only the communicator and the parameter, so the target path
		// travels inside the parameter. This changes the caller's parameter object when one was
		// passed.
		para.setXmlFileName(path);
		try {
			return ExportToXML.export(commu, para);
		} catch (java.io.IOException e) {
			// The one-argument ExpException uses the cause's toString as its message and keeps the
			// cause, so the IOException's text reaches the caller.
			throw new ExpException(e);
		}
	}
}
