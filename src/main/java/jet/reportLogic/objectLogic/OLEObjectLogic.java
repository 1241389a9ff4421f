/*
 * Declares reading and setting an OLE object's parameters, served by
 * ObjectLogicFactory.getOleObjectLogic.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import jet.report.ole.JetRptOLEObject;

/**
 * Logic of the embedded OLE objects.
 */
public interface OLEObjectLogic {

	Hashtable getOLEObjectParameters(JetRptOLEObject object);

	void setOLEObjectParameter(JetRptOLEObject object, String name, Object value, boolean changeByOther);
}
