package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A section of a document, a list of paragraphs.
 */
public class SecObj extends DLLBuf {

	SecObj() {
	}

	public void toRTF(DataOutputStream out) throws IOException {
		out.writeBytes("\\sectd ");
		writeProps(out);
		writeElements(out);
		// \sect separates sections, so it is left out after the last one.
		if (getNext() != null)
			out.writeBytes("\\sect ");
	}
}
