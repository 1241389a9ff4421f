package jet.export.text;

import java.io.OutputStream;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.util.EngineErrorListener;

/**
 * The export of reports to the delimited (columned CSV) text form: the values of each band as
 * lines of delimited values, written by SimpleSDFText.
 */
public class DelimitedText {
	/**
	 * No instances: the class holds only static entry points.
	 */
	private DelimitedText() {
	}

	/**
	 * Exports to the file, adding ".txt" when the name has no extension of its own.
	 * @return the path written
	 */
	public static List exportToFile(Communicator[] commus, TextParameter para, String filePath,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		// Each call makes a new exporter, so no options or state pass between exports.
		SimpleSDFText sdf = new SimpleSDFText(commus, para);
		// Listeners are set before publishing so that they hear this export's errors.
		sdf.setListeners(listeners);
		return sdf.publishToFile(filePath);
	}

	/** Exports to the stream, which is left open. */
	public static void exportToStream(Communicator[] commus, TextParameter para, OutputStream out,
			EngineErrorListener[] listeners) throws ExpException, JRStopEngineException {
		SimpleSDFText sdf = new SimpleSDFText(commus, para);
		sdf.setListeners(listeners);
		sdf.publishToStream(out);
	}
}
