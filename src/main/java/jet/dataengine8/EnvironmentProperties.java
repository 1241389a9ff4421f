package jet.dataengine8;

import java.io.File;

/**
 * Where the data engine keeps its files: the home folder (the reporthome system property, or the
 * current folder when it is not set), under which the database resource files live.
 */
public class EnvironmentProperties {
	private String homePath;

	public EnvironmentProperties() {
		String home = System.getProperty("reporthome");
		// A blank property counts as unset. new File("").getAbsolutePath() gives the folder the
		// JVM runs in.
		homePath = home != null && home.trim().length() > 0 ? home : new File("").getAbsolutePath();
	}

	protected EnvironmentProperties(String homePath) {
		this.homePath = homePath;
	}

	public String getHomePath() {
		return homePath;
	}

	/** The folder the database capability resources are read from. */
	public String getRdbCapabilityResourcePath() {
		return homePath;
	}
}
