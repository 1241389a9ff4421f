package jet.rptservice.api.design;

import java.util.List;

import jet.dataengine.api.group.GroupInfo;

/**
 * A field a user action (filter, sort, drill) can be taken on with the values it shows: the
 * values available where the field sits and the chain of groups it is in.
 */
public interface ActionWithValueInfo {

	/** The values the field can take in its section, table row or crosstab. */
	public List getAvailableValues();

	/** The groups the field is in, outermost first. */
	public GroupInfo[] getGroupInfoChain();
}
