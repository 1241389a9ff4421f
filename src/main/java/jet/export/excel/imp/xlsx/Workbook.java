/*
 * Builds an XLSX package as a graph of parts. The constructor creates the package, a root
 * relationships part and the workbook part, and links the workbook part from the root. Sheets are
 * created and added through the workbook part. output opens the package on a stream and walks the
 * graph from rootRels, writing each part once as a zip entry and recording its content type; it
 * then writes the content types and finishes the package. free walks the same graph to release the
 * parts, and the core properties part is created only when a metadata setter first needs it.
 */
package jet.export.excel.imp.xlsx;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import javax.xml.stream.XMLStreamException;

import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.PerformanceConfig;

public class Workbook implements ExcelWorkBook {

	/**
	 * A null perfConfig is replaced by defaults. file is used only when it is an existing
	 * directory; any other value, null included, falls back to the user.dir system property as the
	 * directory given to OPCPackage.
	 */
	public Workbook(File file, PerformanceConfig perfConfig) {
		if (perfConfig == null)
			perfConfig = new PerformanceConfig();
		String dir = null;
		if (file != null && file.isDirectory())
			dir = file.getAbsolutePath();
		else
			dir = System.getProperty("user.dir");
		pack = new OPCPackage(dir, perfConfig);
		rootRels = new RelsPart(pack, null);
		workbookPart = new WorkbookPart(pack);
		// Linking the workbook part from rootRels is what lets writePart and freePart reach it,
		// since both start their walk at rootRels.
		rootRels.addNoneRelsPart(workbookPart);
	}

	public Worksheet createSheet(String name) {
		Worksheet sheet = workbookPart.createSheetPart();
		sheet.setSheetName(name);
		return sheet;
	}

	public void setSheetOrder(String name, int num) {
		workbookPart.setSheetOrder(name, num);
	}
	
	@Override
	public Worksheet getSheet(String name) {
		return workbookPart.getSheetPart(name);
	}

	@Override
	public void output(OutputStream outputStream) throws XlsxDocumentException {
		long startTime = 0;
		if(JRLog.isTrace(6))
		{
			startTime = System.currentTimeMillis();
			JRLog.trace(6,"Xlsx API" +
					": Start writing the entire workbook.");
		}
		// A workbook with no sheets still gets one sheet, named Sheet1, before writing.
		if (workbookPart.getSheetCount() == 0)
			addSheet(createSheet("Sheet1"));
		try {
			pack.open(outputStream);
			// finish runs even when write throws, and the IOException or XMLStreamException is
			// then wrapped in XlsxDocumentException.
			try {
				write();
			} finally {
				pack.finish();
			}
		} catch (IOException e) {
			throw new XlsxDocumentException(e);
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		} 
		if(JRLog.isTrace(6)){
			JRLog.trace(6,"Xlsx API" +
					": Finish writing the entire workbook.");
			JRLog.trace(6,"Xlsx API" +
					": The total time cost to write the entire workbook is " + (System.currentTimeMillis() - startTime) + " ms.");
		}
	}
	
	void write() throws IOException, XlsxDocumentException, XMLStreamException {
		// Content types are collected while parts are written, so ct.write has to come after the
		// walk.
		ContentTypes ct = new ContentTypes();
		writePart(rootRels, ct);
		ct.write(pack);
		pack.getOutputStream().flush();
	}
	
	// Writes a part as a zip entry, then recursively the parts it refers to.
	private void writePart(Part part, ContentTypes ct) throws IOException, XlsxDocumentException, XMLStreamException {
		// The flag makes each part be written once even when more than one relationship leads to
		// it.
		if (part.getIsWriten())
			return;
		ct.addContentType(part);
		// The entry is opened before part.write so the part's output goes into this zip item.
		pack.getZipOutputStream().putNextEntry(new ZipEntry(part.getZipItemName()));
		part.write();
		pack.getOutputStream().flush();
		part.setIsWriten(true);
		// A relationships part leads on to the parts it lists. A content part leads on to its own
		// relationships part, and getRelsPart(false) can return null when it has none. That lookup
		// runs only after part.write, so a rels part created during a part's own write is still
		// picked up.
		if (part instanceof RelsPart) {
			@SuppressWarnings("rawtypes")
			Enumeration enu = ((RelsPart)part).getNoneRelsParts().elements();
			while (enu.hasMoreElements()) 
				writePart((NoneRelsPart)enu.nextElement(), ct);
		} else if (part instanceof NoneRelsPart) {
			RelsPart rels = ((NoneRelsPart)part).getRelsPart(false);
			if (rels != null)
				writePart(rels, ct);
		}
	}

	@Override
	public void free() throws XlsxDocumentException {
		// pack is null afterwards, so output must not be called after free.
		freePart(rootRels);
		pack.free();
		pack = null;
	}
	
	private void freePart(Part part) {
		// Mirrors writePart: the freed flag releases each part once, following the same links.
		if (part.getIsFreed())
			return;
		part.release();
		part.setIsFreed(true);
		if (part instanceof RelsPart) {
			@SuppressWarnings("rawtypes")
			Enumeration enu = ((RelsPart)part).getNoneRelsParts().elements();
			while (enu.hasMoreElements()) 
				freePart((NoneRelsPart)enu.nextElement());
		} else if (part instanceof NoneRelsPart) {
			RelsPart rels = ((NoneRelsPart)part).getRelsPart(false);
			if (rels != null)
				freePart(rels);
		}
	}
	
	private CorePropertiesPart getCoreProperties() {
		// Created and linked from rootRels only on first use.
		if (coreProperties == null) {
			coreProperties = new CorePropertiesPart(pack);
			rootRels.addNoneRelsPart(coreProperties);
		}
		return coreProperties;
	}
	
	public void setCreator(String creator) {
		getCoreProperties().setCreator(creator);
	}

	public void setTitle(String title) {
		getCoreProperties().setTitle(title);
	}
	
	public void setSubject(String subject) {
		getCoreProperties().setSubject(subject);
	}

	public void setDescription(String description) {
		getCoreProperties().setDescription(description);
	}
		
	private OPCPackage pack;
	private RelsPart rootRels;
	private CorePropertiesPart coreProperties;
	private WorkbookPart workbookPart;

	@Override
	public int getSheetSize() {
		return workbookPart.getSheetCount();
	}

	@Override
	public void registerColor(Color color) {
	}

	@Override
	public ExcelWorkSheet getSheet(int i) {
		return workbookPart.getSheet(i);
	}

	@Override
	public void addSheet(ExcelWorkSheet sheet) throws XlsxDocumentException {
		workbookPart.addSheetPart((Worksheet) sheet);
	}

	@Override
	public void registerFinished() {
	}
}
