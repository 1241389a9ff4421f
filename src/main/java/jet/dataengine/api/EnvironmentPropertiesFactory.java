package jet.dataengine.api;

import jet.dataengine8.EnvironmentProperties;

/**
 * Holds the environment the data engine runs in; the data service sets it when it starts, and
 * until then the default environment is used.
 */
public class EnvironmentPropertiesFactory {
	/**
	 * Null until set or first read.
	 */
	private static EnvironmentProperties properties;

	private EnvironmentPropertiesFactory() {
	}

	/**
	 * Passing null makes the next get create a fresh default environment.
	 */
	public static synchronized void setEnviromentPropertiesClass(EnvironmentProperties props) {
		properties = props;
	}

	/**
	 * Synchronized so that concurrent first reads share one default instance.
	 */
	public static synchronized EnvironmentProperties getEnviromentProperties() {
		if (properties == null)
			properties = new EnvironmentProperties();
		return properties;
	}
}
