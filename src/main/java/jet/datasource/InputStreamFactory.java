package jet.datasource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the stream an XML or hierarchical data source is read from, in place of the file or URI
 * named in the catalog. An application sets one per data source (or per query) on the engine.
 */
public interface InputStreamFactory {

    /**
     * A new stream positioned at the start of the data; the reader closes it.
     */
    public InputStream getInputStream() throws IOException;
}
