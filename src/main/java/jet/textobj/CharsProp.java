package jet.textobj;

/**
 * A prop holding text, written as escaped RTF text.
 */
public class CharsProp extends Prop {

	public CharsProp(String propName) {
		// Typed CHARS, so the value is written as escaped RTF text.
		super(propName, CHARS);
	}
}
