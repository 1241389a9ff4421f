package jet.dataengine.api.datasource.xml;

import java.io.IOException;
import java.io.InputStream;

import jet.datasource.InputStreamFactory;

/**
 * An instance read from a stream the application gives, in place of the instance URI.
 */
public class InstanceStreamInfo {
	private InputStreamFactory factory;

	public InstanceStreamInfo(InputStreamFactory factory) {
		this.factory = factory;
	}

	public InputStreamFactory getFactory() {
		return factory;
	}

	/** A new stream at the start of the instance. */
	public InputStream getInputStream() throws IOException {
		// Every call goes to the factory, so the instance can be read more than once only when the
		// factory gives a fresh stream each time.
		return factory.getInputStream();
	}
}
