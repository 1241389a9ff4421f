/*
 * Contract for reading and replacing an object's conditional formats as vectors of
 * ConditionalFormatInfo. The implementation's setter drops the old list before registering the new
 * one with the report.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.report.conditionalFormatting.ConditionalFormatable;

/**
 * Logic of the conditional formats of report objects.
 */
public interface ConditionalFormattingLogic {

	Vector getConditionalFormatting(ConditionalFormatable formatable) throws ConditionException;

	void removeConditionalFormatList(ConditionalFormatable formatable);

	void setConditionalFormatting(ConditionalFormatable formatable, Vector formatting) throws ConditionException;
}
