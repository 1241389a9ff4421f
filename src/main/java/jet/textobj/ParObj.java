package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A paragraph: its parfmt and its runs and keywords, the last being the paragraph mark.
 */
public class ParObj extends DLLBuf {

	ParObj() {
	}

	/** The runs and keywords of the paragraph. */
	public DLLBuf getTexts() {
		return this;
	}

	/** Written as the paragraph format, then the runs. */
	public void toRTF(DataOutputStream out) throws IOException {
		// \pard resets the paragraph format, so none carries over from the paragraph before.
		out.writeBytes("\\pard ");
		writeProps(out);
		writeElements(out);
	}
}
