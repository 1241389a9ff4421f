package jet.rptengine;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.JRObjectResult;
import jet.report.JetRptTextObject;
import jet.rptengine.layoutManager.LayoutManager;

/**
 * Makes the result of a text object for a record, the results of its runs made under the layout
 * manager that places the text object; the communicator keeps one for each text object of the
 * report.
 */
public interface ObjectCreater
{
	/**
	 * Called for one record. The runs of textObject are laid out under mgr, the layout manager
	 * that places the text object, and the result goes into parent.
	 */
	JRObjectResult createJRObjectResult(JReportEngine engine, JetRptTextObject textObject,
			JRecord record, DSContainable parent, LayoutManager mgr);
}
