package jet.dataservice.impl;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataservice.api.JFilterCtrlObj;

/**
 * The relations and columns a filter control takes its values from.
 */
class FilterCtrlObj implements JFilterCtrlObj {

	private IRelationData[] relationData;

	private String[] columnNames;

	FilterCtrlObj(IRelationData[] relationData, String[] columnNames) {
		this.relationData = relationData;
		this.columnNames = columnNames;
	}

	public IRelationData[] getRelationData() {
		return relationData;
	}

	public String[] getColumnNames() {
		return columnNames;
	}
}
