package jet.rptengine;

import com.mirevo.util.JRLog;

import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.report.JetRptFilterControl;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.ReportCreator;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.JRInterruptedException;
import jet.util.StreamEngineInfo;

/**
 * Lays out the report of a report engine into the pages of its communicator: a ReportCreator
 * runs the creators of the report from its body, in a thread of its own unless the engine runs
 * in a single thread. Readers wait for the layout with waitFinished; in on demand mode the
 * layout goes only as far as the page or the filter value list asked for.
 */
public class StreamEngine implements Runnable
{
	public JReportEngine reportEngine;
	private JCommunicator communicator;
	private EngineErrorListener rptListener;
	private Vector listeners;
	private CPUToken token;
	private int threadPriority = Thread.NORM_PRIORITY;
	private ExecuteEnv env;
	private ReportCreator reportCreator;
	private Thread thread;
	private volatile boolean paused = false;
	private volatile boolean started = false;
	private volatile boolean finished = false;

	public StreamEngine(JCommunicator communicator, JReportEngine reportEngine,
			EngineErrorListener rptListener)
	{
		this.communicator = communicator;
		this.reportEngine = reportEngine;
		this.rptListener = rptListener;
		// The communicator knows this engine from construction on, before runStream is called.
		communicator.setStreamEngine(this);
	}

	public EngineErrorListener getRptListener()
	{
		return rptListener;
	}

	public void setListeners(Vector listeners)
	{
		this.listeners = listeners;
	}

	public void removeAllListeners()
	{
		listeners = null;
	}

	public void setToken(CPUToken token)
	{
		this.token = token;
		// Once the layout has started, the running creator gets the new token too. Before that,
		// runStream hands it over.
		if (reportCreator != null)
			reportCreator.setToken(token);
	}

	public void setThreadPriority(int priority)
	{
		this.threadPriority = priority;
		// A local copy, because clearMem may set thread to null meanwhile. A priority set before
		// start is applied in runStream.
		Thread t = thread;
		if (t != null && t.isAlive())
			t.setPriority(priority);
	}

	/**
	 * Set while the layout waits for a page or value list to be asked for.
	 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Starts the layout: in the caller's thread when the engine runs in a single thread, else in
	 * a new thread.
	 */
	public void runStream()
	{
		synchronized (this)
		{
			// Only the first call starts a layout. started is never reset, so a finished or
			// cleared engine does not run again.
			if (started)
				return;
			started = true;
			finished = false;
			// The environment and creator are built under the lock, so concurrent calls cannot
			// make two creators.
			env = new ExecuteEnv(reportEngine);
			env.setRptListener(rptListener);
			reportCreator = new ReportCreator(reportEngine.getReport());
			reportCreator.setEnv(env);
			reportCreator.setStreamEngine(this);
			reportCreator.setToken(token);
			env.setReportCreator(reportCreator);
		}
		if (reportEngine.singleThread)
		{
			// Single thread: this returns only after the whole layout. thread stays null, so
			// getAllThreads is empty and setThreadPriority changes nothing.
			run();
		}
		else
		{
			thread = new Thread(this, "layout " + reportEngine.name());
			thread.setPriority(threadPriority);
			thread.start();
		}
	}

	/**
	 * Lays out all pages, then finishes the communicator and ends the engine's work; a failure is
	 * noted to the listener and the communicator is finished as failed, so no reader waits
	 * forever.
	 */
	public void run()
	{
		try
		{
			reportCreator.doLayout(false);
			// A layout that ended because a stop was asked for counts as failed, not finished.
			if (env.beSotpping())
				communicator.fault();
			else
				communicator.finish();
		}
		catch (JRStopEngineException e)
		{
			if (JRLog.isTrace(5))
				JRLog.trace(5, reportEngine.name() + " layout stopped");
			communicator.fault();
		}
		catch (JRInterruptedException e)
		{
			communicator.fault(e);
			// Rethrown after the communicator is failed, so readers are released and the thread
			// still ends with the interruption. finally runs either way.
			throw e;
		}
		catch (Exception e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
			if (rptListener != null)
				rptListener.noteError(Thread.currentThread(), e, 1, e.getMessage());
			communicator.fault(e);
		}
		finally
		{
			// the engine submits its accessors and sets its end flag, which its waitFinished
			// waits for after the layout
			reportEngine.endWork();
			synchronized (this)
			{
				finished = true;
				notifyAll();
			}
		}
	}

	/**
	 * Waits until the layout is over; returns at once when it never started.
	 */
	public synchronized void waitFinished()
	{
		while (started && !finished)
		{
			try
			{
				// Wakes every 300 ms to check the flags again, even without a notify.
				wait(300);
			}
			catch (InterruptedException e)
			{
				if (JRLog.isError(2))
					JRLog.error(2, e);
				// On interrupt it returns before the layout is over, and the caller cannot tell
				// the difference.
				return;
			}
		}
	}

	public boolean isEngineFinished()
	{
		return finished;
	}

	/**
	 * Asks the layout to go on up to page num (-1: to the end).
	 */
	public void runToPage(int num)
	{
		// Before runStream there is no environment, and the request is dropped.
		if (env == null)
			return;
		env.setDemandPageNumber(num);
		wakeUp();
	}

	/**
	 * Asks the layout to go on until the containers that the filter control named recordName of
	 * engine applies to are laid out, so its value list can be made.
	 */
	public void continueRunForFilterControl(JReportEngine engine, String recordName)
			throws JRStopEngineException
	{
		if (env == null)
			return;
		List containers = new Vector();
		List controls = engine.getAllFilterControl();
		for (int i = 0; controls != null && i < controls.size(); i++)
		{
			JetRptFilterControl control = (JetRptFilterControl) controls.get(i);
			// Case is ignored. Every control with that name adds the containers it applies to.
			if (control.getInstName().equalsIgnoreCase(recordName))
				containers.addAll(ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterAppliedTo(
						control, engine.getReport(), true));
		}
		env.setFilterInspect(communicator.subIndex(engine), containers);
		wakeUp();
	}

	private void wakeUp()
	{
		ReportCreator creator = reportCreator;
		if (creator != null)
		{
			// The creator waits on its own monitor, so notifyAll must hold that monitor.
			synchronized (creator)
			{
				creator.notifyAll();
			}
		}
	}

	/**
	 * Stops the layout; waitFinished returns once the creators have left.
	 */
	public void stop()
	{
		// Before runStream there is no environment, and the stop has no effect there.
		if (env != null)
			env.stop();
		wakeUp();
	}

	/**
	 * Lets go of the layout once it is over.
	 */
	public void clearMem()
	{
		// Does not wait for the layout to leave. After this, runToPage,
		// continueRunForFilterControl and stop do nothing, since env is null.
		stop();
		reportCreator = null;
		env = null;
		thread = null;
		listeners = null;
	}

	public Thread[] getAllThreads()
	{
		Thread t = thread;
		// Empty when single-threaded, not started or cleared.
		return t == null ? new Thread[0] : new Thread[] { t };
	}

	public void getStreamEngineInfo(StreamEngineInfo info)
	{
		info.setAllThreads(getAllThreads());
	}
}
