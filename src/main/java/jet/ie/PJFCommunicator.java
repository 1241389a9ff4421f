package jet.ie;

import jet.datastream.Communicator;

/**
 * The communicator of a result read back from a result file (PJF) rather
 * than from a running engine. The viewer skips its toolkit check for it and
 * the XML output exports its pages as the file holds them.
 *
 * The reader of the result file is not in this tree yet: the type is the
 * base such a reader extends, so no instance of it exists until then.
 */
public abstract class PJFCommunicator implements Communicator {
}
