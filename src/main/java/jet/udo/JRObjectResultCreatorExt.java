package jet.udo;

import jet.connect.Record;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.rptengine.EngineInfo;

/**
 * A creator that also needs the engine running the report; the engine calls this form when a
 * creator has it.
 */
public interface JRObjectResultCreatorExt extends JRObjectResultCreator {

	/**
	 * Called instead of the two-argument form, with the engine that runs the report.
	 */
	public JRObjectResult createJRObjectResult(JRObjectTemplate template, Record record, EngineInfo engineInfo);
}
