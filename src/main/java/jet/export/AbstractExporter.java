package jet.export;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.util.EngineErrorListener;

/**
 * The base of the exporters of one format: they publish the result pages of the communicators
 * either to a file (returning the paths written) or to a stream.
 */
public abstract class AbstractExporter {
	/** the reports to export, in order */
	protected Communicator[] _commuList;
	/** the report being exported */
	protected Communicator _commu;
	/** told of errors the export goes on after, null for none */
	protected EngineErrorListener[] listeners;

	public void setListeners(EngineErrorListener[] listeners) {
		this.listeners = listeners;
	}

	/**
	 * Exports to the file, adding the extension of the format when missing.
	 * @return the paths of the files written
	 */
	public abstract List exportToFile(String fileName) throws ExpException, JRStopEngineException;

	/** Exports to the stream, which is left open. */
	public abstract void exportToStream(OutputStream out) throws ExpException, JRStopEngineException;

	/**
	 * Blocks until the engine has laid out all pages of the report being exported; the wait in
	 * milliseconds is traced at level 4.
	 */
	protected void waitCommunicator() {
		long start = System.currentTimeMillis();
		// Export reads the laid-out pages, so it must not start before the engine has finished;
		// the calling thread blocks here.
		_commu.waitFinished();
		if (JRLog.isTrace(4))
			JRLog.trace(4, 4406005, new Long(System.currentTimeMillis() - start));
	}

	/** Logs that the report at the index of the list is missing, so nothing is exported for it. */
	protected void logCommunicatorNullInfo(int index) {
		if (JRLog.isError(2))
			JRLog.error(2, "The report " + index + " of the export is missing and is skipped");
	}

	/** Throws when the folder the file is to be written to does not exist. */
	protected void checkFilePathExist(String fileName) throws ExpException {
		// A relative name is resolved against the working folder. A bare file name checks that
		// folder. A null name fails like a missing folder.
		File dir = fileName == null ? null : new File(fileName).getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory()) {
			if (JRLog.isError(2))
				JRLog.error(2, 4406004, fileName);
			// The name is logged before the throw, since the exception carries only the id.
			throw new ExpException(406003);
		}
	}

	/** Throws when there is no stream to write to. */
	protected void checkOutputStream(OutputStream out) throws ExpException {
		if (out == null)
			throw new ExpException(406004);
	}

	/**
	 * Logs a failure to write and throws it as an export error: of the file when toFile is set,
	 * of the stream otherwise.
	 */
	protected void treatIOException(IOException e, String fileName, boolean toFile) throws ExpException {
		if (JRLog.isError(2))
			JRLog.error(2, toFile ? "Can not write the file " + fileName : "Can not write the stream", e);
		// Both branches throw, so a caller never goes on after this call.
		if (toFile)
			throw new ExpException(406001, new Object[] {fileName}, e);
		// The stream form carries no arguments, as there is no name to show.
		throw new ExpException(406002, null, e);
	}
}
