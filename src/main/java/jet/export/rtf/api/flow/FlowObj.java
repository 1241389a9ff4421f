package jet.export.rtf.api.flow;

/**
 * Content that flows in the text of an RTF page (rather than being placed at a point).
 */
public interface FlowObj {
	/** the RTF text of the content */
	String getContents();
}
