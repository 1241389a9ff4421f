/*
 * Makes each data service as a new DataServiceImpl built from the given configuration, one per
 * call.
 */
package jet.dataservice.api;

import jet.dataengine.api.DSException;
import jet.dataservice.impl.DataServiceImpl;

/**
 * Makes data services.
 */
public class DataServiceFactory {

	public static JDataService createDataSerivce(DataServiceConfig config) throws DSException {
		return new DataServiceImpl(config);
	}
}
