package jet.util.nls;

import java.util.Properties;

/**
 * The fonts a site shows faces with, whatever the report: the Font entries of site properties
 * (see NLSBundle).
 */
public class NLSFontMap {
	private NLSBundle fonts;

	public NLSFontMap(Properties props) {
		// No locale is given, so every font gets priority 3, below the fonts of any locale.
		fonts = new NLSBundle(null);
		fonts.addProperties(props);
	}

	/** @return the font of the face at the size (points), an empty value if there is none */
	public NLSFontValue getFont(String name, double size) {
		return fonts.getFont(name, size);
	}

	public boolean isEmpty() {
		// Only fonts count; text entries of the properties are stored but ignored here.
		return fonts.fonts.isEmpty();
	}
}
