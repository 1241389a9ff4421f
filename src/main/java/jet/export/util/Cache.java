package jet.export.util;

import jet.datastream.DSField;
import jet.datastream.render.Render;

/**
 * Keeps the renders of the fields of an export, so a field's render is made once.
 */
public interface Cache {

	/** the render of the field, made on the first call */
	Render getRender(DSField field);

	/** whether the field is plain text, drawn from its string without a render of its own */
	boolean isTextField(DSField field);

	/**
	 * a new empty temporary file of the export, in its temporary folder; the files are deleted
	 * when the export's cache is cleared or the program ends
	 */
	java.io.File getNextTemporaryFile() throws java.io.IOException;
}
