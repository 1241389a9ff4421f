package jet.rptservice.api;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataservice.api.JQueryFactory;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Makes the raw data query of a data set with a query factory, for the catalog given by its
 * key, sorted by the sorter (may be null).
 */
public interface RawDataQueryCreator {

	/**
	 * No data set name is passed: the query is for the data set this creator is made for.
	 */
	public JRawDataQuery createRawDataQuery(JQueryFactory queryFactory, CatalogKey catKey,
			ISortExpression sorter) throws JRScheduleException;
}
