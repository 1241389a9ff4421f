package jet.export.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

import jet.bean.XmlParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.xml.XMLWriter;

import org.w3c.dom.Element;

/**
 * Writes the result pages of a report as an XML document (its header, then an element for each
 * page with the objects on it), with a new schema of the document next to it and the pictures of
 * the pages as files in the same folder.
 */
public class ExportToXML extends OutputControl
{
	/** the notation of the schemas of result documents */
	public static final String NOTATION = "ResultToXML";

	private ExportToXML(Communicator communicator, String fileName) throws IOException
	{
		this.communicator = communicator;
		this.converterName = NOTATION;
		this.version = "1.0";
		// The extension check ignores case. "Report.XML" is kept as it is, while "Report" becomes
		// "Report.xml".
		setOutputFile(fileName.toLowerCase().endsWith(fileExt) ? fileName : fileName + fileExt);
		// the base name without the extension names the schema
		fileName = this.fileName.substring(0, this.fileName.length() - fileExt.length());
		this.fileName = fileName;
		exportPath = outputDir;
		outputPath = outputDir;
		init();
		// The header names the schema file that writeSchemaFile writes next to the document.
		Element root = xmlTags.createHeaderElement(fileName + schemaExt);
		xmlTags.document.appendChild(root);
		CommEnumeration pages = new CommEnumeration(communicator);
		int index = 1;
		while (pages.hasMoreElements())
		{
			Element page = xmlTags.createPageElement((DSPage) pages.nextElement(), index++);
			// attached through the tags, so the schema declares the pages in the report
			xmlTags.attachElement(root, page, true);
		}
		File f = new File(outputDir, fileName + fileExt);
		// The writer is closed in the finally block, even when writing the nodes fails.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), encoding);
		try
		{
			XMLWriter writer = new XMLWriter();
			writer.setOutput(w);
			writer.setCanonical(true);
			writer.writeNode(xmlTags.document);
		}
		finally
		{
			w.close();
		}
		// The order of paths is the document, then the schema, then the pictures kept in
		// tempFiles.
		outputFiles.push(f.getAbsolutePath());
		outputFiles.push(writeSchemaFile());
		outputFiles.addAll(tempFiles);
	}

	/**
	 * Writes the report's results to the file the parameter names.
	 * @return the paths of the files written: the document, its schema and its pictures
	 */
	public static List export(Communicator communicator, XmlParameter parameter) throws IOException
	{
		return new Vector(new ExportToXML(communicator, parameter.getXmlFileName()).outputFiles);
	}
}
