package chart.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a text of a chart is drawn and how much room it takes: its font (name, style, size,
 * underline, strike through, superscript or subscript), its effects (embossed, engraved,
 * shadowed, outlined), its rotation in radians, its shearing, the pen of its outline and the
 * fill of its letters. With word wrap on and a wrap width set, a text is broken into lines no
 * wider than that width.
 */
public class ChartTextStyle implements Cloneable
{
	/**
	 * One shared context with no transform, with antialiasing and fractional metrics, so measured
	 * sizes stay the same whatever device later draws the text.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private String fontName = "Dialog";

	private int fontStyle = Font.PLAIN;

	private int fontSize = 10;

	private int underline;

	private int strikethrough;

	private float shearing;

	private double rotation;

	private boolean embossed;

	private boolean engraved;

	private boolean shadowed;

	private boolean outlined;

	private boolean superscript;

	private boolean subscript;

	private ChartPenStyle fontPen = new ChartPenStyle();

	private ChartFillPattern fontColor = new ChartColorPattern(Color.black);

	private boolean wordWrapper;

	private float wordWrap;

	public String getFontName()
	{
		return fontName;
	}

	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}

	public int getFontStyle()
	{
		return fontStyle;
	}

	public void setFontStyle(int fontStyle)
	{
		this.fontStyle = fontStyle;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public int getUnderline()
	{
		return underline;
	}

	public void setUnderline(int underline)
	{
		this.underline = underline;
	}

	public int getStrikethrough()
	{
		return strikethrough;
	}

	public void setStrikethrough(int strikethrough)
	{
		this.strikethrough = strikethrough;
	}

	public float getShearing()
	{
		return shearing;
	}

	public void setShearing(float shearing)
	{
		this.shearing = shearing;
	}

	public double getRotation()
	{
		return rotation;
	}

	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	public boolean isEmbossed()
	{
		return embossed;
	}

	public void toggleEmbossed()
	{
		embossed = !embossed;
	}

	public boolean isEngraved()
	{
		return engraved;
	}

	public void toggleEngraved()
	{
		engraved = !engraved;
	}

	public boolean isShadowed()
	{
		return shadowed;
	}

	public void toggleShadowed()
	{
		shadowed = !shadowed;
	}

	public boolean isOutlined()
	{
		return outlined;
	}

	public void toggleOutlined()
	{
		outlined = !outlined;
	}

	public boolean isSuperscript()
	{
		return superscript;
	}

	/** Superscript and subscript exclude each other. */
	public void toggleSuperscript()
	{
		superscript = !superscript;
		if (superscript)
			subscript = false;
	}

	public boolean isSubscript()
	{
		return subscript;
	}

	public void toggleSubscript()
	{
		subscript = !subscript;
		if (subscript)
			superscript = false;
	}

	public ChartPenStyle getFontPen()
	{
		return fontPen;
	}

	public void setFontPen(ChartPenStyle fontPen)
	{
		this.fontPen = fontPen;
	}

	public ChartFillPattern getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(ChartFillPattern fontColor)
	{
		this.fontColor = fontColor;
	}

	public boolean getWordWrapper()
	{
		return wordWrapper;
	}

	public void setWordWrapper(boolean wordWrapper)
	{
		this.wordWrapper = wordWrapper;
	}

	public float getWordWrap()
	{
		return wordWrap;
	}

	/** The width lines are broken at when word wrap is on. */
	public void setWordWrap(float wordWrap)
	{
		this.wordWrap = wordWrap;
	}

	/** The font with the style's size, underline, strike through, script and shearing. */
	public Font getFont()
	{
		Map attributes = new HashMap();
		// A null name falls back to Dialog, and a size of zero or less becomes 1, so a font can
		// always be built.
		attributes.put(TextAttribute.FAMILY, fontName == null ? "Dialog" : fontName);
		attributes.put(TextAttribute.SIZE, new Float(fontSize > 0 ? fontSize : 1));
		// The style is read as a bit set of Font.BOLD and Font.ITALIC; italic is given as an
		// oblique posture.
		if ((fontStyle & Font.BOLD) != 0)
			attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		if ((fontStyle & Font.ITALIC) != 0)
			attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		if (underline != 0)
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		if (strikethrough != 0)
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		// Superscript wins if both flags are set; the toggles keep them from being set together.
		if (superscript)
			attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
		else if (subscript)
			attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
		Font font = new Font(attributes);
		if (shearing != 0)
			font = font.deriveFont(AffineTransform.getShearInstance(-shearing, 0));
		return font;
	}

	/** The lines the text is drawn in: one per line break, more when word wrap breaks them. */
	public List getLines(String text)
	{
		List lines = new ArrayList();
		if (text == null || text.length() == 0)
			return lines;
		Font font = getFont();
		// The limit of -1 keeps trailing empty strings, so "a\n" gives two lines, and a trailing
		// break still takes a line's height.
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++)
		{
			String p = paragraphs[i];
			// TextLayout rejects an empty string, so an empty line is laid out as one space to
			// keep its height.
			if (p.length() == 0)
			{
				lines.add(new TextLayout(" ", font, FRC));
				continue;
			}
			AttributedString as = new AttributedString(p);
			as.addAttribute(TextAttribute.FONT, font);
			// Wrapping needs both the flag and a positive width. Each call takes at least one
			// character, so the loop ends, and a word wider than the width is broken inside.
			if (wordWrapper && wordWrap > 0)
			{
				LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), FRC);
				while (m.getPosition() < p.length())
					lines.add(m.nextLayout(wordWrap));
			}
			else
			{
				lines.add(new TextLayout(as.getIterator(), FRC));
			}
		}
		return lines;
	}

	/** The height of one line of the style's font. */
	public double getWordWrapFristLineHeight()
	{
		// This is the same sum that each line adds to the height in getZeroRotationDimension,
		// measured on one letter.
		TextLayout l = new TextLayout("X", getFont(), FRC);
		return l.getAscent() + l.getDescent() + l.getLeading();
	}

	/** The room the text takes when it is not rotated, at the origin. */
	public Rectangle2D getZeroRotationDimension(String text)
	{
		List lines = getLines(text);
		float width = 0;
		float height = 0;
		for (int i = 0; i < lines.size(); i++)
		{
			TextLayout l = (TextLayout) lines.get(i);
			width = Math.max(width, l.getAdvance());
			height += l.getAscent() + l.getDescent() + l.getLeading();
		}
		// Adds one pixel each way, however many of the four effects are on.
		if (outlined || shadowed || embossed || engraved)
		{
			width += 1;
			height += 1;
		}
		return new Rectangle2D.Float(0, 0, width, height);
	}

	/** The room the text takes, rotated by the style's rotation around the origin. */
	public Rectangle2D getDimension(String text)
	{
		Rectangle2D r = getZeroRotationDimension(text);
		if (rotation == 0)
			return r;
		// Rotating by minus the rotation and taking the bounds can give a negative origin: 40 by
		// 10 at a rotation of π/2 gives x 0, y -40, 10 wide and 40 high.
		Rectangle2D b = AffineTransform.getRotateInstance(-rotation).createTransformedShape(r).getBounds2D();
		return new Rectangle2D.Float((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b.getHeight());
	}

	public Object clone()
	{
		try
		{
			ChartTextStyle s = (ChartTextStyle) super.clone();
			// The copy gets its own pen and fill objects instead of sharing these.
			if (fontPen != null)
				s.fontPen = (ChartPenStyle) fontPen.clone();
			if (fontColor != null)
				s.fontColor = (ChartFillPattern) fontColor.clone();
			return s;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
