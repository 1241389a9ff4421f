package jet.dataengine8;

/**
 * The environment of a running data service: its files live under the temporary path it is
 * configured with.
 */
public class DataServiceEnvironmentProperties extends EnvironmentProperties {
	public DataServiceEnvironmentProperties(String temporaryPath) {
		// The temporary path becomes the home path, and so also the resource path.
		super(temporaryPath);
	}
}
