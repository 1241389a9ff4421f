package jet.dataservice.api;

import jet.formula.SpecFormulaInfo;

/**
 * A filter control: the data channels of the components it filters, the columns its values are
 * taken from, and its special formulas.
 */
public class JFilterCtrlInfo {

	private JDataChannel[] dataChannel;

	private String[] columnName;

	private SpecFormulaInfo[] specFmlInfo;

	/**
	 * The arrays are kept as given, not copied.
	 */
	public JFilterCtrlInfo(JDataChannel[] dataChannel, String[] columnName, SpecFormulaInfo[] specFmlInfo) {
		this.dataChannel = dataChannel;
		this.columnName = columnName;
		this.specFmlInfo = specFmlInfo;
	}

	public JDataChannel[] getDataChannel() {
		return dataChannel;
	}

	public String[] getColumnName() {
		return columnName;
	}

	public SpecFormulaInfo[] getSpecFmlInfo() {
		return specFmlInfo;
	}
}
