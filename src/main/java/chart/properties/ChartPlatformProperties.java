/*
 * Holds the platform settings as plain fields with unchecked getter and setter pairs, and the
 * getters return the stored arrays, maps, vectors and objects themselves rather than copies. Two
 * flags, autoLayout and showLegend, start true, and the two binding maps start as empty
 * Hashtables. The background starts as a fresh ChartBackground, while patterns, valueMessage and
 * chartValProperties are null until set.
 */
package chart.properties;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import chart.graphics.ChartBackground;
import chart.graphics.ChartFillPattern;
import chart.properties.control.ChartValProperties;

/**
 * The settings of the platform of a chart, which holds its paper, labels and legend: margins and
 * background, automatic layout, whether the legend is shown, the fills of the series, the fills
 * and line styles bound to given values (value to ChartFillPattern, value to ChartLineStyle),
 * anti-aliasing, the messages of the values and the show-value settings.
 */
public class ChartPlatformProperties
{
	/**
	 * Margins are ints here, while the legend and label margins are floats.
	 */
	private int topMargin;

	private int leftMargin;

	private int rightMargin;

	private int bottomMargin;

	private ChartBackground background = new ChartBackground();

	private boolean autoLayout = true;

	private boolean showLegend = true;

	/**
	 * Null by default; the array is kept by reference, not copied.
	 */
	private ChartFillPattern[] patterns;

	private boolean antiAliasing;

	/**
	 * A Hashtable rejects null keys and values with a NullPointerException, so a value bound to
	 * null cannot be stored in the default map; setBindedPatterns may swap in any Map, whose own
	 * null rules then apply.
	 */
	private Map bindedPatterns = new Hashtable();

	private Map bindedLineStyles = new Hashtable();

	/**
	 * Raw Vector, null until set; this class does not fix its element type.
	 */
	private Vector valueMessage;

	/**
	 * Null until set, and its get method returns null for a value without settings, so a lookup
	 * through here can meet null at either step.
	 */
	private ChartValProperties chartValProperties;

	public int getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
	}

	public int getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public boolean isAutoLayout()
	{
		return autoLayout;
	}

	public void setAutoLayout(boolean autoLayout)
	{
		this.autoLayout = autoLayout;
	}

	public boolean isShowLegend()
	{
		return showLegend;
	}

	public void setShowLegend(boolean showLegend)
	{
		this.showLegend = showLegend;
	}

	public ChartFillPattern[] getPatterns()
	{
		return patterns;
	}

	public void setPatterns(ChartFillPattern[] patterns)
	{
		this.patterns = patterns;
	}

	public boolean isAntiAliasing()
	{
		return antiAliasing;
	}

	public void setAntiAliasing(boolean antiAliasing)
	{
		this.antiAliasing = antiAliasing;
	}

	public Map getBindedPatterns()
	{
		return bindedPatterns;
	}

	public void setBindedPatterns(Map bindedPatterns)
	{
		this.bindedPatterns = bindedPatterns;
	}

	public Map getBindedLineStyles()
	{
		return bindedLineStyles;
	}

	public void setBindedLineStyles(Map bindedLineStyles)
	{
		this.bindedLineStyles = bindedLineStyles;
	}

	public Vector getValueMessage()
	{
		return valueMessage;
	}

	public void setValueMessage(Vector valueMessage)
	{
		this.valueMessage = valueMessage;
	}

	public ChartValProperties getChartValProperties()
	{
		return chartValProperties;
	}

	public void setChartValProperties(ChartValProperties chartValProperties)
	{
		this.chartValProperties = chartValProperties;
	}
}
