package jet.export.rtf.api;

/**
 * A field of an RTF page: text (type 0) or a picture (any other type).
 */
public interface Field {
	int TEXT = 0;
	int IMAGE = 1;

	/**
	 * Compare with TEXT. Any other value is treated as a picture.
	 */
	int getFieldType();
}
