package jet.dataservice.impl.adapter;

import jet.dataservice.api.adapter.AdapterInfo;
import jet.dataservice.api.adapter.JDataAdapter;

/**
 * Makes the adapter an AdapterInfo names, by its class name.
 */
public class AdapterFactory {

	/**
	 * The named class needs a public no-argument constructor and must implement JDataAdapter, or
	 * this throws.
	 */
	public static JDataAdapter createAdapter(AdapterInfo info) throws Exception {
		return (JDataAdapter) Class.forName(info.getAdapterClassName())
				.getDeclaredConstructor().newInstance();
	}
}
