package jet.report.conditionalFormatting;

import jet.controls.JetBytes;
import jet.controls.JetString;
import jet.report.JetRptObject;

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

    public JetRptReportFormulaClass(String className, String dataSourceName, byte[] bytes) {
        // This creates the three properties first, so the sets below have objects to write to.
        this();
        this.className.set(className);
        this.dataSourceName.set(dataSourceName);
        // The bytes are kept as given. Nothing here checks that they form a class named className.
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
