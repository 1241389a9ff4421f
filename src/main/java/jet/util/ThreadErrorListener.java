package jet.util;

/** Is told of the error that ended the work of a thread. */
public interface ThreadErrorListener {
	public void threadError(Thread thread, Throwable e);
}
