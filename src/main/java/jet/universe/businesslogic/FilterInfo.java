package jet.universe.businesslogic;

import java.util.Vector;

/**
 * A filter of a business logic, with the catalog resources and the data elements its condition
 * refers to.
 */
public interface FilterInfo {

	/**
	 * What the filter's condition names: catalog resources here, data elements below.
	 */
	public Vector getReferredResourceEntities();

	public Vector getReferredDataElements();
}
