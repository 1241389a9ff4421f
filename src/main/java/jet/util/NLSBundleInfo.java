package jet.util;

/**
 * Localization that the host of the engine supplies: when a run has it, it alone decides the
 * texts. Replacement codes: 257 texts, 258 labels, 259 parameter prompts, 260 formats, 261
 * column names.
 */
public interface NLSBundleInfo {
	/** @return the uses of the bundle; bit 0x100 set when the report's texts are replaced */
	public int getBundleUsage();

	/** @return whether there is nothing to replace */
	public boolean getIsEmptyBundle();

	/** @return the replacement of the text for the code, null if there is none */
	public String getTextReplace(int code, String text);

	/**
	 * @param size the size in inches
	 * @return {face, size in inches or "" to keep the size}, null if the face is not replaced
	 */
	public String[] getFontStyleReplace(String face, double size);

	/** @return the localized text of a data value, null if there is none */
	public String getDataMapped(String value);
}
