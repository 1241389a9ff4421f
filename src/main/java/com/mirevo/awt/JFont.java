package com.mirevo.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A user font: a TrueType font read from a font file rather than one the system has. Its base
 * name is the face name in the file, and it stands for the family of that name. Fonts derived
 * from it (another size or style) are user fonts of the same file.
 */
public class JFont extends Font
{
	private static final long serialVersionUID = 1L;

	private String path;

	public JFont(Font font, String path)
	{
		// Copies the attributes of the font read from the file, so this font has its face, size
		// and style.
		super(font);
		this.path = path;
	}

	/** The font file. */
	public String getPath()
	{
		return path;
	}

	/** The face name in the font file. */
	public String getBaseName()
	{
		return getFontName();
	}

	/** The family name the font is listed under. */
	public String getMapFontName()
	{
		return getFamily();
	}

	/** The metrics of the font, measured without a screen. */
	public FontMetrics getFontMetrics()
	{
		// A 1x1 image gives a graphics context without any display, so metrics can be measured on
		// a headless system.
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		try
		{
			return g.getFontMetrics(this);
		}
		finally
		{
			// Disposed even when measuring throws, so the graphics context is released.
			g.dispose();
		}
	}

	/**
	 * Each deriveFont override wraps the result again. Without this, Font.deriveFont would return
	 * a plain Font, and fonts derived from this one would lose their font file.
	 */
	public Font deriveFont(int style, float size)
	{
		return new JFont(super.deriveFont(style, size), path);
	}

	public Font deriveFont(float size)
	{
		return new JFont(super.deriveFont(size), path);
	}

	public Font deriveFont(int style)
	{
		return new JFont(super.deriveFont(style), path);
	}

	public Font deriveFont(AffineTransform trans)
	{
		return new JFont(super.deriveFont(trans), path);
	}
}
