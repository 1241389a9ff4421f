/*
 * Declares how a report object's render mode and current renderer are made, switched and read.
 * ObjectLogicFactory.getModeRendererLogic hands out the one implementation.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.JetRptObject;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;

/**
 * Logic of the render modes of report objects.
 */
public interface ModeRendererLogic {

	void addModeToContainer(JetRptObject object);

	RptRenderer changeRenderer(JetRptObject object, int renderType);

	RptMode createMode(int renderType);

	RptRenderer getComponentCurrentRenderer(JetRptObject object);

	void resetEventActionListOfRender(RptRenderer renderer, Vector actions);
}
