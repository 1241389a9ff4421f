package jet.report.conditionalFormatting;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * A report object whose properties can change by conditions on its data: its conditional
 * format list says which values apply under which condition.
 */
public interface ConditionalFormatable {

    /** The names of the properties conditional formats may set, with their indexes. */
    public HashMap getIndecialMapForCF();

    /**
     * The property a conditional format control name stands for.
     */
    public JetProperty getPropertyByCFControlName(String controlName);

    public JetRptReport getRptReport();

    public JetRptDataSet getDataSet();

    /**
     * Whether the object takes conditional formats at all.
     */
    public boolean canDoConditionalFormatting();

    public boolean hasConditionalFormat();

    public JetRptConditionalFormatList getConditionalFormatList();

    /**
     * The list in force, as opposed to the temporary one saved while editing.
     */
    public void setConditionalFormatList(JetRptConditionalFormatList conditionalFormatList);

    /** Keeps a list being edited apart from the one in force. */
    public void saveTemporaryConditionalFormatList(JetRptConditionalFormatList temporary);

    public JetRptConditionalFormatList getSavedTemporaryConditionalFormatList();

    /**
     * Keeps a crosstab's conditional format information for later use through the getter below.
     */
    public void tempSaveConditionalFormatInfoVectorForCrosstab(Vector info);

    public Vector getTempSaveConditionalFormatInfoVectorForCrosstab();
}
