package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import jet.dataengine.listener.JGroupListener;
import jet.rptengine.JCommunicator;

/**
 * Hands the record totals of a group query to the communicator once its records are fetched,
 * for the system fields that show the total records: the records read (with key "T") and the
 * records grouped (with key "F"), as GTAccessor stores them for a shared query.
 */
class JGroupListenerImpl implements JGroupListener {

	private int queryId;
	private JCommunicator communicator;

	JGroupListenerImpl(int queryId, JCommunicator communicator) {
		this.queryId = queryId;
		this.communicator = communicator;
	}

	public void endFectchingRecords(int fetched, int counted) {
		if (JRLog.isTrace(5))
			JRLog.trace(5, "JGroupListenerImpl: query " + queryId + " fetched " + fetched
					+ " records, counted " + counted);
		if (communicator == null)
			return;
		// true stores the records fetched, false the records counted. With no communicator the
		// totals are only traced.
		communicator.storeTotalRecords(queryId, true, fetched);
		communicator.storeTotalRecords(queryId, false, counted);
	}
}
