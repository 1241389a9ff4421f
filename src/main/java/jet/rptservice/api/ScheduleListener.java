package jet.rptservice.api;

/**
 * Told of the stages of a run of a report set: 1 before the catalog is loaded, 2 before the
 * report set is loaded, and the later states the engine sends.
 */
public interface ScheduleListener {

	/**
	 * State 1 comes before 2; the other values are the ones the engine sends.
	 */
	void notifyMessage(int state);
}
