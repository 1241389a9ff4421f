package jet.export.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jet.datastream.Communicator;

/**
 * What the writers and readers of XML documents share: the schema (read from a file or a
 * stream, or a new schema built while writing), the document's tags and builder, the file the
 * document goes to (folder, name, extension, encoding) with the schema's extension, the
 * document's version and serial, and the paths written.
 */
public abstract class OutputControl
{
	/** the report whose results are written, none for objects */
	public Communicator communicator;
	public String exportPath;
	public String outputPath;
	public Stack tempFiles = new Stack();

	/** the kind of document, the notation of a new schema */
	protected String converterName;
	protected String encoding = "UTF-8";
	protected String fileExt = ".xml";
	protected String schemaExt = ".xsd";
	/** the folder the document goes to, with a separator at its end */
	protected String outputDir;
	protected String fileName;
	protected String version;
	protected int serial;

	protected XSSerializer serializer;
	/** the tags and builder of the document being written */
	protected OutputReport xmlTags;
	/** the tags of the document being read */
	protected OutputReport outputReport;

	/** the paths of the files written, in order */
	protected Stack outputFiles = new Stack();
	/**
	 * The same stack as outputFiles, so getOutputs also shows paths pushed after it was called.
	 */
	protected Stack writtenPaths = outputFiles;

	/**
	 * Reads the schema of the file.
	 * @return whether there is such a file
	 */
	protected boolean setExistXSFile(String path) throws LoadXSDException
	{
		try
		{
			// Replaces any schema read before; with no file at path the serializer becomes null.
			serializer = XSSerializer.setExistXSFile(path, false);
		}
		catch (IOException e)
		{
			throw new LoadXSDException(200020, new String[] {path}, e);
		}
		return serializer != null;
	}

	/** reads the schema of the stream */
	protected void setExistXSInputStream(InputStream in) throws LoadXSDException
	{
		try
		{
			serializer = XSSerializer.setExistXSInputStream(in, false);
			// A null stream also gives error 200070, the same as a stream that can not be read.
			if (serializer == null)
				throw new LoadXSDException(200070);
		}
		catch (IOException e)
		{
			throw new LoadXSDException(200070, e);
		}
		finally
		{
			// The stream is always closed here, even on failure; a failure to close is ignored.
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Makes the tags and an empty document to write into, with a new schema of the kind of
	 * document when none was read.
	 */
	protected void init()
	{
		// A schema already read is kept; only without one is a new schema of the converter's kind
		// made.
		if (serializer == null)
			serializer = new XSSerializer(converterName);
		xmlTags = new OutputReport(this);
		xmlTags.setSchema(serializer);
		try
		{
			xmlTags.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		}
		catch (ParserConfigurationException e)
		{
			// A builder failure is a setup fault, turned unchecked so init declares no exception.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** the document goes to the path: its folder and file name */
	protected void setOutputFile(String path)
	{
		File f = new File(path).getAbsoluteFile();
		String dir = f.getParent();
		// A separator is added only when it is missing. For "/tmp/a/r.xml" this gives "/tmp/a/"
		// and "r.xml"; a parent of "/" is not doubled.
		outputDir = dir == null ? "" : dir.endsWith(File.separator) ? dir : dir + File.separator;
		fileName = f.getName();
	}

	/**
	 * Writes the new schema next to the document, named after it.
	 * @return the path of the schema file
	 */
	protected String writeSchemaFile() throws IOException
	{
		// Uses fileName as it stands, so ExportToXML drops the document's extension first.
		File f = new File(outputDir, fileName + schemaExt);
		OutputStream out = new FileOutputStream(f);
		try
		{
			serializer.write(out, encoding);
		}
		finally
		{
			// Closed even when serializing fails.
			out.close();
		}
		return f.getAbsolutePath();
	}

	/** the paths of the files written */
	public Vector getOutputs()
	{
		return writtenPaths;
	}
}
