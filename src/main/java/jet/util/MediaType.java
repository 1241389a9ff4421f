package jet.util;

/** The kinds of picture data, as the MediaType property of media fields numbers them. */
public interface MediaType {
	/**
	 * These numbers are the values of the property, so renumbering one changes what stored fields
	 * mean.
	 */
	public static final int JPEG = 0;
	public static final int BMP = 1;
	/** the kind is found from the leading bytes of the data */
	public static final int AUTO = 2;
	public static final int PNG = 3;
	public static final int GIF = 4;
	/** no picture */
	public static final int UNKNOWN = -100;
}
