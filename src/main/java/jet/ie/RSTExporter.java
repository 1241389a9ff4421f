package jet.ie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.ie.io.PJFDataOutput;
import jet.ie.io.RAStreamInput;
import jet.util.RandomInputable;

/**
 * Saves a finished report result to a result (.rst) file: a header naming the catalog, the
 * report and the locale, the report and attachment infos as text, then the result content of
 * the communicator as it is. Zipped, the same bytes are the one entry of a zip file.
 */
public class RSTExporter
{
	static final String VERSION = "RST1";

	private boolean zipped;
	private String catalog;
	private String report;
	private Locale locale;
	private Communicator communicator;
	private Vector reportInfos;
	private Vector attachInfos;
	private String fileName;

	public void zipRST(boolean b)
	{
		zipped = b;
	}

	public void setCommunicators(String catalog, String report, Communicator comm)
	{
		this.catalog = catalog;
		this.report = report;
		this.communicator = comm;
	}

	public void setNLSManager(String catalog, String report, Locale locale)
	{
		this.catalog = catalog;
		this.report = report;
		this.locale = locale;
	}

	public void setReportInfos(Vector infos)
	{
		reportInfos = infos;
	}

	public void setReportAttachInfos(Vector infos)
	{
		attachInfos = infos;
	}

	public void setFileName(String name)
	{
		fileName = name;
	}

	/**
	 * @throws VersionException when the communicator holds no result content to save
	 * @throws JRStopEngineException when the file can not be written
	 */
	public void saveRSTFile() throws JRStopEngineException, VersionException
	{
		if (communicator == null)
			throw new VersionException("No report result to save");
		communicator.waitFinished();
		RandomInputable content;
		try
		{
			content = communicator.getContent();
		}
		catch (RuntimeException local)
		{
			// a local communicator keeps its pages, not a content: the pages are written out
			content = localContent();
		}
		if (content == null)
			throw new VersionException("The report result has no content to save");

		OutputStream file = null;
		try
		{
			file = new FileOutputStream(fileName);
			OutputStream out = file;
			if (zipped)
			{
				ZipOutputStream zip = new ZipOutputStream(file);
				String entry = new java.io.File(fileName).getName();
				zip.putNextEntry(new ZipEntry(entry));
				out = zip;
			}
			PJFDataOutput data = new PJFDataOutput(out, PJFDataOutput.RESULTFILE);
			data.writeUTF(VERSION);
			data.writeUTF(catalog == null ? "" : catalog);
			data.writeUTF(report == null ? "" : report);
			data.writeUTF(locale == null ? "" : locale.toString());
			writeInfos(data, reportInfos);
			writeInfos(data, attachInfos);
			long length = content.length();
			data.writeLong(length);
			content.seek(0);
			byte[] buf = new byte[8192];
			long left = length;
			while (left > 0)
			{
				int n = content.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0)
					break;
				data.write(buf, 0, n);
				left -= n;
			}
			data.flush();
			if (out instanceof ZipOutputStream)
				((ZipOutputStream) out).finish();
		}
		catch (IOException e)
		{
			throw new JRStopEngineException("Can not write the file " + fileName + ": " + e.getMessage());
		}
		finally
		{
			if (file != null)
				try { file.close(); } catch (IOException e) {}
		}
	}

	/** The content of a result of a running engine, as PJFCommunicator.writeContent writes it. */
	private RandomInputable localContent() throws JRStopEngineException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			PJFDataOutput data = new PJFDataOutput(bytes, PJFDataOutput.RESULTFILE);
			PJFCommunicator.writeContent(communicator, data);
			data.flush();
			return new RAStreamInput(new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
		}
		catch (IOException e)
		{
			throw new JRStopEngineException("Can not write the pages of the result: " + e.getMessage());
		}
	}

	private void writeInfos(PJFDataOutput data, Vector infos) throws IOException
	{
		int n = infos == null ? 0 : infos.size();
		data.writeInt(n);
		for (int i = 0; i < n; i++)
			data.writeUTF(String.valueOf(infos.get(i)));
	}
}
