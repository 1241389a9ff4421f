package jet.export.rtf.api;

/**
 * The footer of an RTF page: its flow content, placed at its position (twips above the bottom
 * margin).
 */
public interface PageFooter {
	int getPosition();

	/**
	 * Flow content is written in the order it is added.
	 */
	void addFlowObject(jet.export.rtf.api.flow.FlowObj flowObj);
}
