package jet.reportLogic.objectLogic;

import java.util.Enumeration;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.mode.JetRptMode;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.mode.renderer.JetRptButtonRender;
import jet.report.mode.renderer.JetRptChkBoxRender;
import jet.report.mode.renderer.JetRptCommonRender;
import jet.report.mode.renderer.JetRptRankRender;

/**
 * The render modes of the report objects: a mode (kept in the mode container of the report and
 * referred to by the object) holds a renderer per render type, of which the current one is used.
 */
class ModeRendererLogicImpl implements ModeRendererLogic {

	/**
	 * Puts the modes the object refers to, that are in no container yet, into the mode container of
	 * its report.
	 */
	public void addModeToContainer(JetRptObject object) {
		// With no report or no mode container, nothing is done and the modes stay outside any
		// container.
		IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(object);
		JetRptModeContainer container = report == null ? null : report.getModeContainer();
		if (container == null)
			return;
		Enumeration e = object.getProperties().elements();
		while (e.hasMoreElements()) {
			Object p = e.nextElement();
			if (!(p instanceof JetQualifyReference))
				continue;
			Object mode = ((JetQualifyReference) p).getObject();
			// Only parentless modes are added, so a mode already held by a container is not added
			// a second time.
			if (mode instanceof JetRptMode && ((JetRptMode) mode).getParent() == null)
				ObjectLogicFactory.getBasicComponentLogic().add(container, (JetObject) mode);
		}
	}

	/**
	 * Makes the renderer of the type the current one of the object's mode, creating the mode or the
	 * renderer when there is none yet.
	 */
	public RptRenderer changeRenderer(JetRptObject object, int renderType) {
		if (!(object instanceof JRObjectTemplate))
			return null;
		JRObjectTemplate template = (JRObjectTemplate) object;
		JetRptMode mode = template.getJetRptMode();
		if (mode == null) {
			// The new mode already holds a renderer of the type, so its current one is returned
			// directly. The reference is set before addModeToContainer, because that method finds
			// the mode through the object's properties.
			mode = (JetRptMode) createMode(renderType);
			template.refMode.setObject(mode);
			addModeToContainer(object);
			return mode.getCurrentRender();
		}
		// Set before getCurrentRender so that the lookup is for the new type. Renderers of other
		// types stay in the mode.
		mode.currentRenderType.set(renderType);
		RptRenderer renderer = mode.getCurrentRender();
		if (renderer == null) {
			renderer = createRenderer(renderType);
			ObjectLogicFactory.getBasicComponentLogic().add(mode, (JetObject) renderer);
		}
		return renderer;
	}

	/** A new mode whose current renderer is one of the type. */
	public RptMode createMode(int renderType) {
		JetRptMode mode = new JetRptMode();
		mode.setEditable();
		mode.currentRenderType.set(renderType);
		mode.add((JetObject) createRenderer(renderType));
		return mode;
	}

	/**
	 * Types 1, 6 and 11 have renderer classes of their own; every other type gets the common
	 * renderer, which keeps the type.
	 */
	private RptRenderer createRenderer(int renderType) {
		JetObject renderer;
		switch (renderType) {
		case 1:
			renderer = new JetRptRankRender();
			break;
		case 6:
			renderer = new JetRptChkBoxRender();
			break;
		case 11:
			renderer = new JetRptButtonRender();
			break;
		default:
			renderer = new JetRptCommonRender(renderType);
		}
		renderer.setEditable();
		return (RptRenderer) renderer;
	}

	/** The current renderer of the object's mode, null when it has no mode. */
	public RptRenderer getComponentCurrentRenderer(JetRptObject object) {
		if (!(object instanceof JRObjectTemplate))
			return null;
		JetRptMode mode = ((JRObjectTemplate) object).getJetRptMode();
		return mode == null ? null : mode.getCurrentRender();
	}

	/** The message to action items of the renderer become those given; null clears them. */
	public void resetEventActionListOfRender(RptRenderer renderer, Vector actions) {
		if (renderer == null)
			return;
		// The renderer's own vector is emptied and refilled in place, so the caller's vector is
		// not held by the renderer.
		Vector events = renderer.getSupportEvents();
		events.removeAllElements();
		if (actions != null)
			events.addAll(actions);
	}
}
