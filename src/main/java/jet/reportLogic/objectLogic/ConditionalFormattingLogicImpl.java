package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.ConditionalFormattingManager;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * The conditional formats of an object as infos: each a condition and the format it gives.
 */
class ConditionalFormattingLogicImpl implements ConditionalFormattingLogic {

	/** The conditional formats of the object in order; empty when it has none. */
	public Vector getConditionalFormatting(ConditionalFormatable formatable) throws ConditionException {
		Vector infos = new Vector();
		JetRptConditionalFormatList list = formatable.getConditionalFormatList();
		// An object with no list gives an empty vector, not null.
		if (list == null)
			return infos;
		Vector children = list.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Children that are not conditional formats are skipped, so the infos can be fewer
			// than the children.
			if (!(children.elementAt(i) instanceof JetRptConditionalFormat))
				continue;
			JetRptConditionalFormat cf = (JetRptConditionalFormat) children.elementAt(i);
			infos.addElement(new ConditionalFormatInfo(cf.getIExpression(false), cf.getTopBorder(), cf.getBottomBorder(),
					cf.getLeftBorder(), cf.getRightBorder(), cf.getFontFace(), cf.getFontSize(), cf.isBold(),
					cf.isItalic(), cf.isUnderline(), cf.getFontColor(), cf.getBgColor()));
		}
		return infos;
	}

	public void removeConditionalFormatList(ConditionalFormatable formatable) {
		// The old list is dropped from the report and its manager before the reference goes.
		// Otherwise it would stay saved and compiled with no object pointing to it.
		if (formatable.getConditionalFormatList() != null)
			register(formatable, formatable.getConditionalFormatList(), false);
		formatable.setConditionalFormatList(null);
	}

	/**
	 * Adds the list of the object to (or drops it from) the format lists of its report, which are
	 * saved with it, and its manager, which compiles their formulas for a run. The manager is got
	 * first, as on first use it is built from the lists the report holds.
	 */
	private void register(ConditionalFormatable formatable, JetRptConditionalFormatList list, boolean add) {
		JetRptReport report = formatable.getRptReport();
		// An object outside a report registers nothing, though the list is still set on it by the
		// caller.
		if (report == null)
			return;
		ConditionalFormattingManager manager = report.getConditionalFormattingManager();
		JetRptDataSet dataSet = formatable.getDataSet();
		if (add) {
			ObjectLogicFactory.getBasicComponentLogic().add(report.getConditionalFormatSet(), list);
			// Without a data set the list is saved with the report but not compiled.
			if (dataSet != null)
				manager.addCompileUnit(formatable, dataSet.getDataSourceName(), list);
		} else {
			ObjectLogicFactory.getBasicComponentLogic().remove(list);
			if (dataSet != null)
				manager.removeCompileUnit(dataSet.getDataSourceName(), list);
		}
	}

	/** Replaces the conditional formats of the object by those of the infos, in order. */
	public void setConditionalFormatting(ConditionalFormatable formatable, Vector formatting) throws ConditionException {
		// The old list goes first, so an empty or null formatting clears the object's formats.
		removeConditionalFormatList(formatable);
		if (formatting == null || formatting.isEmpty())
			return;
		JetRptConditionalFormatList list = new JetRptConditionalFormatList();
		for (int i = 0; i < formatting.size(); i++) {
			ConditionalFormatInfo info = (ConditionalFormatInfo) formatting.elementAt(i);
			JetRptConditionalFormat cf = new JetRptConditionalFormat();
			cf.setIExpression(info.getExpression());
			cf.topLine.setUnitValue(info.getTopBorder());
			cf.bottomLine.setUnitValue(info.getBottomBorder());
			cf.leftLine.setUnitValue(info.getLeftBorder());
			cf.rightLine.setUnitValue(info.getRightBorder());
			cf.fontFace.setUnitValue(info.getFontFace());
			cf.fontSize.setUnitValue(info.getFontSize());
			cf.bold.set(info.isBold());
			cf.italic.set(info.isItalic());
			cf.underline.set(info.isUnderline());
			cf.foreground.setUnitValue(info.getFontColor());
			cf.background.setUnitValue(info.getBgColor());
			// Formats keep the order of the infos.
			list.add(cf);
		}
		formatable.setConditionalFormatList(list);
		register(formatable, list, true);
	}
}
