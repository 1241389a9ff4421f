/*
 * A field reference that also gives access to a QueryInfo object.
 */
package jet.dataengine.api.expression.variable;

import jet.universe.tools.QueryInfo;
public interface IQueryInfoReference extends IReference {
	QueryInfo getQueryInfo();
}
