package jet.dataservice.api.adapter;

import java.util.Properties;

/**
 * Says which adapter turns a query's result into a data fragment (the adapter's class name) and
 * with what settings.
 */
public class AdapterInfo {

	private String adapterClassName;

	private Properties properties;

	/**
	 * The properties may be null; the class name is kept as text.
	 */
	public AdapterInfo(String adapterClassName, Properties properties) {
		this.adapterClassName = adapterClassName;
		this.properties = properties;
	}

	public String getAdapterClassName() {
		return adapterClassName;
	}

	/** The adapter's own settings; null when it has none. */
	public Properties getProperties() {
		return properties;
	}
}
