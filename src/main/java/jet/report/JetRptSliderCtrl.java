/*
 * Filter control shown as a slider. It sets a default size given in inches and hides the title. It
 * adds a SliderType choice between 0 and 1 and a unit increment defaulting to 0.01, and others may
 * change neither. The start and end values are the first and last entries of the custom value
 * list. In the editor it drops the Border, Title and TextFormat groups and puts a Slider group
 * first.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.util.HashVector;
import jet.util.ValueToUnit;

public class JetRptSliderCtrl extends JetRptFilterControl
{
	private JetNumber sliderType;

	private JetNumber sliderUnitIncrement;

	public JetRptSliderCtrl()
	{
		// A default of 5.21 by 0.805 inches, converted to the current unit.
		width.setUnitValue(ValueToUnit.convertInchToUnit(5.21));
		height.setUnitValue(ValueToUnit.convertInchToUnit(0.805));

		sliderType = new JetNumber(this, "SliderType",0);
		sliderType.setEditorType(JetNumber.CHOICE_EDITOR);

		// The choices are stored as the strings "0" and "1".
		Vector vPropertyChoice =new Vector();
		vPropertyChoice.add(String.valueOf(0));
		vPropertyChoice.add(String.valueOf(1));
		sliderType.setPropertyChoice(vPropertyChoice);
		sliderType.enableAllChangeBys(false);

		sliderUnitIncrement = new JetNumber(this, "NumberSliderUnitIncrement");
		sliderUnitIncrement.set(0.01f);
		sliderUnitIncrement.enableAllChangeBys(false);

		this.getIsShowTitleProperty().set(false);
	}

	public void setSliderType(int value)
	{		
		sliderType.set(value);		
	}

	public int getSliderType()
	{
		return sliderType.intValue() ;
	}

	/**
	 * Returns the stored increment whatever the slider type is.
	 */
	public float getSliderUnitIncrementIfNumType()
	{
		return sliderUnitIncrement.floatValue();
	}

	public void setSliderUnitIncrementIfNumType(float value)
	{
		sliderUnitIncrement.set(value);
	}

	
	/**
	 * For the list ["1", "5", "10"] this returns "10" and getCustomStartValue returns "1". A null
	 * or empty list throws IllegalAccessError, which is an Error and so escapes catch (Exception).
	 * Each entry is cast to String.
	 */
	public String getCustomEndValue()
	{
		List value = getCustomValueList();	
		if(value==null ||value.size()==0)
		{
			throw new IllegalAccessError("didn't use Custom Value List");
		}
		return (String)value.get(value.size()-1);
		
	}
	
	public String getCustomStartValue()
	{
		List value = getCustomValueList();
		if(value==null ||value.size()==0)
		{
			throw new IllegalAccessError("didn't use Custom Value List");
		}
		return (String)value.get(0);
	}
	/**
	 * The type is fixed by overriding this method rather than by calling setObjectType.
	 */
	public int getObjectType()
	{
		return 65542;
	}

	public String getInstancePrefix()
	{
		return "SliderControl";
	}
	
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if(indecialMapCache == null)
		{
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap ret = new HashMap();

					HashMap map = super.getIndecialMap();
					ret.putAll(map);

					// SliderType takes the parent map's size and NumberSliderUnitIncrement the
					// next number.
					int i = map.size();

					ret.put("SliderType", new Integer(i++));
					ret.put("NumberSliderUnitIncrement", new Integer(i++));

					indecialMapCache = ret;
				}
			}
		}
		return indecialMapCache;
	}

	private static HashVector propGrpsCache = null;

	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				 return propGrpsCache ;

			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();

			String strBorder = "Border";
			propGrpsCache.remove(strBorder);

			String strTitle = "Title";
			propGrpsCache.remove(strTitle);

			String strFormat = "TextFormat";
			propGrpsCache.remove(strFormat);

			String strSlider = "Slider";
			List lstSlider = new Vector(6);
			lstSlider.add("FontFace");
			lstSlider.add("FontSize");
			lstSlider.add("Format");
			lstSlider.add("NumberSliderUnitIncrement");
			// putAt with position 0 places the Slider group ahead of every remaining group.
			propGrpsCache.putAt(strSlider, lstSlider, 0);
			
			String strOther = "Others";
			List others =  (List) propGrpsCache.get(strOther);
			// RunInFlash is appended to the inherited Others group, which must exist.
			others.add("RunInFlash");

			String strAcc = "Accessibility";
			List listAccProps = (List)propGrpsCache.get(strAcc);
			propGrpsCache.remove(strAcc);
			propGrpsCache.put(strAcc,listAccProps);

			return propGrpsCache;
		}
		return null;
	}
}
