package jet.dataservice.api.adapter;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;

/**
 * Turns a query's result (crosstab, group tree, relations or a value list) into a data fragment.
 */
public interface JDataAdapter {

	/**
	 * One overload per kind of result; the same adapter info goes to each.
	 */
	DataFragment extract(CrosstabDataModel model, AdapterInfo info) throws Exception;

	DataFragment extract(Group group, AdapterInfo info) throws Exception;

	DataFragment extract(IRelationData[] relations, AdapterInfo info) throws Exception;

	DataFragment extract(JDbBufferData data, AdapterInfo info) throws Exception;
}
