package com.mirevo.designer.util;

import java.net.URL;

import jet.Resource;

/** Messages, labels, images and dialog layouts of the designer. */
public class JDesgResource extends Resource {
	private static final String MESSAGE_FILE = "resource/JDesigner";
	private static final String IMAGE_FILE = "resource/JDesignerImage";

	public static String getMessage(String tag) {
		String s = getMessage(tag, MESSAGE_FILE);
		// A tag with no message comes back as itself, so a missing entry shows the tag instead of
		// null.
		return s == null ? tag : s;
	}

	public static String getMessage(String tag, Object arg) {
		// An Object[] is passed on as the argument list. Any other value, null included, becomes
		// the only argument.
		return getMessage(tag, arg instanceof Object[] ? (Object[]) arg : new Object[] {arg}, MESSAGE_FILE);
	}

	public static String getLabel(String tag) {
		String s = getLabel(tag, MESSAGE_FILE);
		// A tag with no label comes back as itself, as in getMessage.
		return s == null ? tag : s;
	}

	public static String getDlgText(String dlg, String type) {
		return getDlgText(dlg, type, MESSAGE_FILE);
	}

	public static java.awt.Image getImage(String tag) {
		return getImage(tag, IMAGE_FILE);
	}

	private static final String LAYOUT_HOME = "resource/layout/";
	private static final String LAYOUT_SUFFIX = ".sxml";

	/** @return the layout resource of the dialog, null when there is none */
	public static URL readComponent(String name) {
		return find(LAYOUT_HOME + name + LAYOUT_SUFFIX);
	}

	/** @return the layout resource of the dialog in the resource folder of the named part */
	public static URL readComponent(String resourcePath, String resName, String name) {
		// The part's own subfolder is tried first, then the folder itself. For example, ("a", "b",
		// "x") looks for a/b/x.sxml, then a/x.sxml.
		String folder = resourcePath.endsWith("/") ? resourcePath : resourcePath + "/";
		URL url = find(folder + resName + "/" + name + LAYOUT_SUFFIX);
		return url != null ? url : find(folder + name + LAYOUT_SUFFIX);
	}

	private static URL find(String path) {
		ClassLoader loader = JDesgResource.class.getClassLoader();
		// A null loader means the bootstrap loader, so the system loader is asked instead.
		return loader != null ? loader.getResource(path) : ClassLoader.getSystemResource(path);
	}
}
