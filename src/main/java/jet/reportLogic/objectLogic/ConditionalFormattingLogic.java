package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.conditionalFormatting.ConditionalFormatable;

/**
 * Logic of the conditional formats of report objects.
 */
public interface ConditionalFormattingLogic {

	Vector getConditionalFormatting(ConditionalFormatable formatable);

	void removeConditionalFormatList(ConditionalFormatable formatable);

	void setConditionalFormatting(ConditionalFormatable formatable, Vector formatting);
}
