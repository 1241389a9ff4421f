package jet.dataservice.api;

import com.mirevo.dataservice.relational.IRelationData;

/**
 * What a filter control lists its values from: relations, each holding the control's columns.
 */
public interface JFilterCtrlObj {

	/**
	 * Each relation holds the columns named by getColumnNames.
	 */
	IRelationData[] getRelationData();

	/** The names of the columns the values are taken from. */
	String[] getColumnNames();
}
