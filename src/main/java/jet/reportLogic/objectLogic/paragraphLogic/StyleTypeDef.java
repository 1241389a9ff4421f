package jet.reportLogic.objectLogic.paragraphLogic;

/**
 * The styles a style element of a paragraph can set on the text below it. A style type is the
 * index of its property name in TYPE_NAME; type 0 is the font face.
 */
public class StyleTypeDef {

	/** the property name of each style type */
	public static final String[] TYPE_NAME = {"FontFace", "FontSize", "Bold", "Italic", "Underline",
			"StrikeOut", "Foreground", "Background", "SupersubScript"};
}
