package jet.reportLogic.builder;

import jet.reportLogic.action.Action;

/**
 * Builds the action of an edit: the atomic actions that carry it out, in order.
 */
public interface ActionBuilder {
	/**
	 * Returns the action with its atomic actions in the order they are to run.
	 */
	Action build();
}
