package jet.universe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jet.log.JRLogger;

/**
 * Reads a stream of a process to its end on a thread of its own, so the process does not block
 * on a full pipe; each line goes to the log, as an error for the error stream.
 */
public class StreamGobbler extends Thread {
    /**
     * Static, so all gobblers share one logger.
     */
    private static JRLogger LOG = JRLogger.getLogger(StreamGobbler.class.getName());

    private InputStream input;
    private boolean error;

    public StreamGobbler(InputStream input, boolean error) {
        this.input = input;
        this.error = error;
        // Daemon, so a gobbler still reading never keeps the virtual machine from exiting.
        setDaemon(true);
    }

    public void run() {
        try {
            // Decodes with the platform's default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            // Reads until the process closes its end of the stream.
            while ((line = reader.readLine()) != null) {
                if (error) {
                    if (LOG.isErrorEnabled())
                        LOG.error(line);
                } else if (LOG.isDebugEnabled())
                    LOG.debug(line);
            }
            reader.close();
        } catch (IOException e) {
            // A broken stream ends the thread quietly, logged only at debug level.
            if (LOG.isDebugEnabled())
                LOG.debug("", e);
        }
    }
}
