/*
 * Static tests that read a template's position, display or float code, or its suppressed flag, and
 * compare it with fixed values. As used here, position 1 is relative and 2 absolute; display 0 is
 * block, 1 inline and 2 none; float 0 is left and 2 none.
 */
package jet.rptengine.layoutManager;

import jet.report.JRObjectTemplate;

public class FlowPropertyProcessor
{
	private static final int Float = 1;

	public static boolean isAbsolute(JRObjectTemplate jrObject)
	{
		int positionValue = jrObject.position.intValue();
		int absoluteValue = 2;
		return (positionValue == absoluteValue);
	}

	public static boolean isDisplayNone(JRObjectTemplate jrObject)
	{
		int displayValue = jrObject.display.intValue();
		int noneValue = 2;
		return (displayValue == noneValue);
	}

	/**
	 * Any float code other than 2, left included, counts as floating.
	 */
	public static boolean isFloat(JRObjectTemplate jrObject)
	{
		int floatValue = jrObject.Float.intValue();
		int noneValue = 2;
		return (floatValue != noneValue);
	}

	public static boolean isBlock(JRObjectTemplate jrObject)
	{
		int displayValue = jrObject.display.intValue();
		int blockValue = 0;
		return (displayValue == blockValue);
	}

	public static boolean isInline(JRObjectTemplate jrObject)
	{
		int displayValue = jrObject.display.intValue();

		int inlineValue = 1;
		return (displayValue == inlineValue);
	}

	public static boolean isRelative(JRObjectTemplate jrObject)
	{
		int positionValue = (jrObject).position.intValue();
		int relativeValue = 1;
		return (positionValue == relativeValue);
	}

	public static boolean isFloatLeft(JRObjectTemplate jrObject)
	{
		int floatValue = (jrObject).Float.intValue();
		int leftValue = 0;
		return (floatValue == leftValue);
	}

	public static boolean isSuppressed(JRObjectTemplate jrObject)
	{
		return jrObject.suppressed.get();
	}
}
