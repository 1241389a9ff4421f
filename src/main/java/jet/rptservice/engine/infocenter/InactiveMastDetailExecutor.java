package jet.rptservice.engine.infocenter;

/**
 * Set on the view of a master report whose detail runs while the master view is not the active
 * one; the view keeps it for the run of the pair. No member is asked of it in this tree.
 */
public interface InactiveMastDetailExecutor {
}
