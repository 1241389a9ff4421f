package jet.report.onTheFlyFormula;

import jet.controls.JetBytes;
import jet.controls.JetString;
import jet.report.JetRptObject;

/**
 * The on-the-fly formulas of a data source compiled into one Java class: its name and its
 * class file bytes, loaded by the engine when it runs the report.
 */
public class JetRptFlyFormulaClass extends JetRptObject {

	public JetString className;
	public JetBytes classBytes;

	public JetRptFlyFormulaClass() {
		// The bytes are the class file of the class named by ClassName, so the two are set
		// together.
		className = new JetString(this, "ClassName");
		classBytes = new JetBytes(this, "ClassBytes");
	}

	public String getInstancePrefix() {
		return "FlyFormulaClass";
	}

	public String getClassName() {
		return className.get();
	}

	public byte[] getClassBytes() {
		return classBytes.get();
	}
}
