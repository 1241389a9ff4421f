/*
 * Maps the properties of one chart fill to and from a chart fill pattern. The constructors create
 * the properties under a name stem and record which kinds are offered. getChartFillPattern builds
 * a pattern from the current values, and setChartFillPattern writes a pattern's values back.
 * Gradient points and the image rectangle are flipped between percent from the bottom in the
 * properties and a fraction from the top in the pattern, so a value written and read back stays
 * the same up to rounding.
 */
package jet.report.chart;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartTexturePattern;

import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The properties of a fill of a chart ("<prefix>PatternType", "<prefix>PatternColor" ...): no
 * fill, a color, a texture, a gradient or an image, with a transparency in percent. Gradient
 * points and the image rectangle are in percent of the filled bounds, y counted from the
 * bottom. An image file without a drive or root is taken from the image property's path.
 */
public class JetChartFillPattern extends JetChartPropertyGroup {

	/**
	 * The index of each name is the value the type property holds and the switch in
	 * getChartFillPattern tests, as the constants below spell out.
	 */
	public static final String[] TYPES = {"None", "Color", "Texture", "Gradient", "Image"};
	public static final int NONE = 0, COLOR = 1, TEXTURE = 2, GRADIENT = 3, IMAGE = 4;

	public JetEnumeration type;
	public JetColor color;
	public JetNumber transparency;
	public JetEnumeration textureStyle;
	public JetColor textureForeColor;
	public JetColor textureBackColor;
	public JetEnumeration gradientStyle;
	public JetColor gradientStartColor;
	public JetColor gradientEndColor;
	public JetNumber gradientStartX, gradientStartY, gradientEndX, gradientEndY;
	public JetImgProperty imageFile;
	public JetNumber imageX, imageY, imageWidth, imageHeight;
	public JetEnumeration imageLayout;

	/** The kinds offered besides no fill; an image is offered only when all are. */
	private boolean withColor = true, withTexture = true, withGradient = true;

	public JetChartFillPattern(JetObject owner, String prefix) {
		// The stem "<prefix>Pattern" names the properties, texture and image properties are both
		// created, and every kind is offered.
		this(owner, prefix, prefix + "Pattern", true, true);
	}

	/**
	 * p is the stem of every property name, while prefix goes to the group. Texture and image
	 * properties are created only when asked for, so otherwise their fields stay null, which the
	 * getter and setter test.
	 */
	private JetChartFillPattern(JetObject owner, String prefix, String p, boolean withTexture, boolean withImage) {
		super(owner, prefix);
		type = (JetEnumeration) add(new JetEnumeration(owner, p + "Type", TYPES));
		color = (JetColor) add(new JetColor(owner, p + "Color", Color.white));
		transparency = (JetNumber) add(new JetNumber(owner, p + "Transparency", 0));
		if (withTexture) {
			textureStyle = (JetEnumeration) add(new JetEnumeration(owner, p + "TextureStyle", 96));
			textureForeColor = (JetColor) add(new JetColor(owner, p + "TextureForeColor", Color.black));
			textureBackColor = (JetColor) add(new JetColor(owner, p + "TextureBackColor", Color.white));
		}
		gradientStyle = (JetEnumeration) add(new JetEnumeration(owner, p + "GradientStyle", 43));
		gradientStartColor = (JetColor) add(new JetColor(owner, p + "GradientStartColor", Color.white));
		gradientEndColor = (JetColor) add(new JetColor(owner, p + "GradientEndColor", Color.black));
		gradientStartX = (JetNumber) add(new JetNumber(owner, p + "GradientStartX", 0));
		// Y is in percent from the bottom, so the default start (0, 100) becomes the point (0, 0)
		// and the default end (100, 0) becomes the point (1, 1) in the pattern.
		gradientStartY = (JetNumber) add(new JetNumber(owner, p + "GradientStartY", 100));
		gradientEndX = (JetNumber) add(new JetNumber(owner, p + "GradientEndX", 100));
		gradientEndY = (JetNumber) add(new JetNumber(owner, p + "GradientEndY", 0));
		if (!withImage)
			return;
		imageFile = (JetImgProperty) add(new JetImgProperty(owner, p + "ImageFile"));
		imageX = (JetNumber) add(new JetNumber(owner, p + "ImageX", 0));
		imageY = (JetNumber) add(new JetNumber(owner, p + "ImageY", 100));
		imageWidth = (JetNumber) add(new JetNumber(owner, p + "ImageWidth", 100));
		imageHeight = (JetNumber) add(new JetNumber(owner, p + "ImageHeight", 100));
		imageLayout = (JetEnumeration) add(new JetEnumeration(owner, p + "ImageLayout", 49));
	}

	/** A fill offering only the kinds given, besides no fill, and no image. */
	public JetChartFillPattern(JetObject owner, String prefix, boolean withColor, boolean withTexture,
			boolean withGradient) {
		// Texture properties are always created here, so the flags only decide which properties
		// addToGroupExceptImage shows; no image properties exist.
		this(owner, prefix, prefix + "Pattern", true, false);
		this.withColor = withColor;
		this.withTexture = withTexture;
		this.withGradient = withGradient;
	}

	/**
	 * A gauge fill ("<prefix>Type", "<prefix>Color", "<prefix>Gradient..." as the paper's index
	 * names them) offering the kinds given, besides no fill, with no texture and no image.
	 */
	public JetChartFillPattern(JetObject owner, String prefix, boolean withColor, boolean withGradient) {
		// The stem is the prefix itself, and neither texture nor image properties exist, so a
		// texture or image type gives no fill.
		this(owner, prefix, prefix, false, false);
		this.withColor = withColor;
		this.withGradient = withGradient;
	}

	private boolean isImageProperty(Object p) {
		return p == imageFile || p == imageX || p == imageY || p == imageWidth || p == imageHeight || p == imageLayout;
	}

	/** Shows the offered properties but those of an image. */
	public void addToGroupExceptImage(String group) {
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.elementAt(i);
			// Both checks compare by identity with the fields, so a property is shown unless it
			// belongs to the image or to a kind that is not offered.
			if (!isImageProperty(p) && offeredProperty(p))
				owner.addPropertyToGroup(((JetProperty) p).getName(), group);
		}
	}

	private boolean offeredProperty(Object p) {
		if (p == color)
			return withColor;
		if (p == textureStyle || p == textureForeColor || p == textureBackColor)
			return withTexture;
		if (p == gradientStyle || p == gradientStartColor || p == gradientEndColor || p == gradientStartX
				|| p == gradientStartY || p == gradientEndX || p == gradientEndY)
			return withGradient;
		// Type and transparency are shown for every fill.
		return true;
	}

	private static ChartColorPattern colorOf(JetColor c) {
		return new ChartColorPattern(c.get());
	}

	/** The fill the properties describe; null for no fill or an image without a file. */
	public ChartFillPattern getChartFillPattern() {
		ChartFillPattern f = null;
		// Values outside 1 to 4, including NONE, reach the default and give no fill.
		switch (type.intValue()) {
			case COLOR:
				f = colorOf(color);
				break;
			case TEXTURE:
				// Null when no texture properties were created.
				if (textureStyle == null)
					return null;
				f = new ChartTexturePattern(textureStyle.intValue(), colorOf(textureForeColor), colorOf(textureBackColor));
				break;
			case GRADIENT:
				ChartGradientPattern g = new ChartGradientPattern(gradientStyle.intValue());
				g.setStartColor(colorOf(gradientStartColor));
				g.setEndColor(colorOf(gradientEndColor));
				// Each value is divided by 100 and y is flipped: a start of (20, 75) gives the
				// point (0.2, 0.25).
				g.setStartPoint(new Point2D.Float(gradientStartX.intValue() / 100f, 1 - gradientStartY.intValue() / 100f));
				g.setEndPoint(new Point2D.Float(gradientEndX.intValue() / 100f, 1 - gradientEndY.intValue() / 100f));
				f = g;
				break;
			case IMAGE:
				String file = imageFile == null ? null : imageFile.get();
				if (file == null || file.length() == 0)
					return null;
				// A name that holds no colon and does not start with the separator is joined to
				// the property's path: "logo.png" with path "img" becomes "img/logo.png" where the
				// separator is "/".
				if (file.indexOf(':') < 0 && !file.startsWith(File.separator) && imageFile.getPath() != null)
					file = imageFile.getPath() + File.separator + file;
				float l = imageX.intValue() / 100f;
				float t = 1 - imageY.intValue() / 100f;
				Rectangle2D.Float r = new Rectangle2D.Float(l, t, imageWidth.intValue() / 100f, imageHeight.intValue() / 100f);
				// The image pattern takes its transparency in its constructor and returns here,
				// skipping the setAlpha below.
				return new ChartCustomizedPattern(file, r, imageLayout.intValue(), transparency.intValue() / 100f);
			default:
				return null;
		}
		// Transparency 30 becomes alpha 0.3; this applies to color, texture and gradient fills.
		f.setAlpha(transparency.intValue() / 100f);
		return f;
	}

	/** Takes the settings of the fill; null is no fill. */
	public void setChartFillPattern(ChartFillPattern f) {
		if (f == null) {
			type.set(NONE);
			return;
		}
		// Alpha is taken before the kind is tested, so it is kept even when the pattern's kind has
		// no properties here; alpha 0.25 becomes 25.
		transparency.set(Math.round(f.getAlpha() * 100));
		if (f instanceof ChartColorPattern) {
			ChartColorPattern c = (ChartColorPattern) f;
			// A color pattern marked as no fill, or holding no color, sets the type to NONE, and
			// any color it has is still kept.
			type.set(c.getNoFill() || c.getColor() == null ? NONE : COLOR);
			if (c.getColor() != null)
				color.set(c.getColor());
		} else if (f instanceof ChartTexturePattern && textureStyle != null) {
			ChartTexturePattern t = (ChartTexturePattern) f;
			type.set(TEXTURE);
			textureStyle.set(t.getPattern());
			if (t.getForeground() != null)
				textureForeColor.set(t.getForeground().getColor());
			if (t.getBackground() != null)
				textureBackColor.set(t.getBackground().getColor());
		} else if (f instanceof ChartGradientPattern) {
			ChartGradientPattern g = (ChartGradientPattern) f;
			type.set(GRADIENT);
			gradientStyle.set(g.getPattern());
			gradientStartColor.set(g.getStartColor().getColor());
			gradientEndColor.set(g.getEndColor().getColor());
			gradientStartX.set((int) Math.round(g.getStartPoint().getX() * 100));
			// The inverse of the flip in the getter: a point y of 0.25 becomes 75.
			gradientStartY.set((int) Math.round((1 - g.getStartPoint().getY()) * 100));
			gradientEndX.set((int) Math.round(g.getEndPoint().getX() * 100));
			gradientEndY.set((int) Math.round((1 - g.getEndPoint().getY()) * 100));
		} else if (f instanceof ChartCustomizedPattern && imageFile != null) {
			ChartCustomizedPattern c = (ChartCustomizedPattern) f;
			type.set(IMAGE);
			File img = new File(c.getFileName());
			String dir = img.getParent();
			// Only the file name is stored when the file has no directory or lies in the
			// property's path, which the getter joins back; any other name is stored as given.
			imageFile.set(dir == null || dir.equals(imageFile.getPath()) ? img.getName() : c.getFileName());
			Rectangle2D r = c.getRect();
			// Without a rectangle, the image position and size keep their values.
			if (r != null) {
				imageX.set((int) Math.round(r.getX() * 100));
				imageY.set((int) Math.round((1 - r.getY()) * 100));
				imageWidth.set((int) Math.round(r.getWidth() * 100));
				imageHeight.set((int) Math.round(r.getHeight() * 100));
			}
			imageLayout.set(c.getLayout());
		}
	}
}
