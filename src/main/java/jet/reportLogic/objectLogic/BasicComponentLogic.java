/*
 * Contract for editing and searching a report's object tree. BasicComponentLogicImpl takes a child
 * from its old parent before adding it, and names it in the naming table when the tree is part of
 * a report set.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptField;
import jet.report.JetRptSection;

/**
 * Adds, removes and finds the components of a report's object tree.
 */
public interface BasicComponentLogic {

	JetObject add(JetContainable parent, JetObject child);

	/**
	 * An index of -1, or one past the end, leaves the child appended.
	 */
	JetObject add(JetContainable parent, JetObject child, int index);

	JetObject add(JetContainable parent, JetObject child, int index, boolean flag);

	JetObject remove(JetObject child);

	IReport getIReportOf(JetObject object);

	void getAllPosterityComponentByClass(JetObject root, Class clazz, List result);

	JetObject getAncestorComponentByClass(JetObject object, String className);

	JetObject getRelatedComponentOf(JetContainable parent, JetRptField field);

	boolean isSibling(JetRptSection one, JetRptSection other);
}
