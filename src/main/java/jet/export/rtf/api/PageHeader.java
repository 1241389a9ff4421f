package jet.export.rtf.api;

/**
 * The header of an RTF page: its flow content, placed at its position (twips below the top
 * margin).
 */
public interface PageHeader {
	int getPosition();

	/**
	 * Flow content is written in the order it is added.
	 */
	void addFlowObject(jet.export.rtf.api.flow.FlowObj flowObj);
}
