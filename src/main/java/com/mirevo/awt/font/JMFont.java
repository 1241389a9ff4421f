package com.mirevo.awt.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import com.mirevo.awt.JFont;

/**
 * Reads user fonts from TrueType font files. A loaded font is kept, by its file, until all
 * fonts are unloaded; a font read only for its name is not kept. A file that is not a readable
 * TrueType font gives null.
 */
public class JMFont
{
	private static Hashtable loaded = new Hashtable();

	private JMFont()
	{
	}

	public static synchronized JFont loadFont(String path)
	{
		// Synchronized with the other methods, so two threads loading one path read the file once.
		JFont font = (JFont) loaded.get(path);
		if (font == null)
		{
			font = read(path);
			// A failed read is not stored, so each call reads the file again. A null path throws
			// at the table lookup.
			if (font != null)
				loaded.put(path, font);
		}
		return font;
	}

	/** The font of the file, read for its names only. */
	public static synchronized JFont prepareName(String path)
	{
		JFont font = (JFont) loaded.get(path);
		// A font read here is not kept, so it is read again each time it is asked for.
		return font != null ? font : read(path);
	}

	public static synchronized void unloadAllFonts()
	{
		loaded.clear();
	}

	private static JFont read(String path)
	{
		try
		{
			return new JFont(Font.createFont(Font.TRUETYPE_FONT, new File(path)), path);
		}
		catch (FontFormatException e)
		{
			// A file that is missing or unreadable is treated like one of a wrong format: both
			// give null.
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
