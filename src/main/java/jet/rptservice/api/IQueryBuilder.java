package jet.rptservice.api;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataservice.api.JQueryFactory;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Builds the queries of the data sets of a report set engine.
 */
public interface IQueryBuilder {

	/**
	 * Makes the raw data query of a data set.
	 * @param factory the query factory of the data service
	 * @param key the catalog key
	 * @param dataSetName the data set
	 * @param sortExpression sort of the records, may be null
	 * @param ifAddDataBlock whether the query gets the data block of the data set
	 */
	public JRawDataQuery buildRawQuery(JQueryFactory factory, CatalogKey key, String dataSetName,
			ISortExpression sortExpression, boolean ifAddDataBlock) throws JRScheduleException;
}
