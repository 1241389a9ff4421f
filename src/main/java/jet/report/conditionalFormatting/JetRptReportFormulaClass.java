package jet.report.conditionalFormatting;

import jet.controls.JetBytes;
import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.universe.JetUDatabase;

/**
 * A formula class compiled from the conditional formats on the data of one data source: its
 * name and its bytecode, loaded when the report runs.
 */
public class JetRptReportFormulaClass extends JetRptObject {

    public JetString className;
    public JetString dataSourceName;
    public JetBytes classBytes;

    public JetRptReportFormulaClass() {
        className = new JetString(this, "ClassName");
        dataSourceName = new JetString(this, "DataSourceName");
        classBytes = new JetBytes(this, "ClassBytes");
    }

    /** @param className the simple name of the class, compiled in the package of the formula classes */
    public JetRptReportFormulaClass(String className, String dataSourceName, byte[] bytes) {
        this();
        this.className.set(JetUDatabase.FORMULA_PACKAGE + "." + className);
        this.dataSourceName.set(dataSourceName);
        this.classBytes.setByteArray(bytes);
    }

    public String getInstancePrefix() {
        return "ReportFormulaClass";
    }

    public String getClassName() {
        return className.get();
    }

    public String getdataSourceName() {
        return dataSourceName.get();
    }

    public byte[] getClassBytes() {
        return classBytes.get();
    }
}
