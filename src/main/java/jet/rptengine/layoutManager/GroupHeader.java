/*
 * Keeps the group header panels met so far, in order, each with the last section laid out for it,
 * so repeated headers can be measured. put adds a panel or replaces the section of one already
 * held, compared by identity, and sets repeated when the section is shown and marked to repeat.
 * totalHeight and totalWidth add up the shown sections from the first panel through a given one.
 * clear drops the sections but keeps the panels and count, so emptied slots are skipped until put
 * fills them again.
 */
package jet.rptengine.layoutManager;

import jet.controls.JetBoolean;
import jet.report.JetRptGroupHeaderPanel;
import jet.rptengine.JDSSection;

/**
 * This class saves group header chain. All group headers with their section data for the group.
 *
 */
class GroupHeader
{
	boolean modified;
	boolean repeated;
	/**
	 * Number of panels held; array entries past it are unused.
	 */
	int count;
	int pendingCount;
	JDSSection[] sections;
	JetRptGroupHeaderPanel[] panels;
	/**
	 * Off while the headers are repeated on a new page, so the copies are not put again. The
	 * position (y, or x when horizontal) where the repeated headers start.
	 */
	boolean recording = true;
	int startY;
	boolean horizontal;

	/**
	 * Room for four headers at first; put doubles both arrays when full.
	 */
	GroupHeader()
	{
		sections = new JDSSection[4];
		panels = new JetRptGroupHeaderPanel[4];
	}

	public void clear()
	{
		// Sections are cleared and nulled, but panels and count are kept.
		for ( int i = 0; i < sections.length; i++ )
		{
			if ( sections[i] != null )
			{
				sections[i].clear();
				sections[i] = null;
			}
		}
	}

	void put(JetRptGroupHeaderPanel header, JDSSection section)
	{
		// While recording is off, put ignores the call.
		if ( !recording )
		{
			return;
		}
		int i = count;
		// A panel already held keeps its slot and only its section changes, so count does not
		// grow.
		while ( --i >= 0 )
		{
			if ( panels[i] == header )
			{
				if ( isVisible(header, section) )
				{
					repeated = true;
				}
				sections[i] = section;
				return;
			}
		}
		// grow the arrays when full
		if ( count == sections.length )
		{
			JDSSection[] arra = new JDSSection[count + count];
			JetRptGroupHeaderPanel[] harra = new JetRptGroupHeaderPanel[count + count];
			System.arraycopy(sections, 0, arra, 0, count);
			sections = arra;
			System.arraycopy(panels, 0, harra, 0, count);
			panels = harra;
		}
		panels[count] = header;
		sections[count++] = section;
		if ( isVisible(header, section) )
		{
			repeated = true;
		}
	}



	int totalHeight(JetRptGroupHeaderPanel thisPanel)
	{
		int result = 0;
		int revertH = 0;
		//compute height
		for ( int i = 0; i < count; i++ )
		{
			JetRptGroupHeaderPanel panel = panels[i];
			JDSSection section = sections[i];
			if ( section == null ){
				continue;
			}
			if ( isVisible(panel, section) )
			{
				int h = section.getHeight();
				// An underlaid section does not add to the running total; the result is instead
				// raised to at least the total so far plus its height, e.g. 30, underlaid 50, then
				// 20 give 50 and 80, so 80 is returned.
				if ( isUnderlaid(panel, section) )
				{
					revertH = result + h;
				}
				else
				{
					result += h;
				}
			}
			// The given panel is counted before stopping; a panel not held sums every entry.
			if ( thisPanel == panel )
			{
				break;
			}
		}
		if ( revertH > result )
		{
			result = revertH;
		}
		return result;
	}

	/**
	 * Same as totalHeight, using section widths.
	 */
	int totalWidth(JetRptGroupHeaderPanel thisPanel)
	{
		int result = 0;
		int revertH = 0;
		//compute width
		for ( int i = 0; i < count; i++ )
		{
			JetRptGroupHeaderPanel panel = panels[i];
			JDSSection section = sections[i];
			if ( section == null ){
				continue;
			}
			if ( isVisible(panel, section) )
			{
				int h = section.getWidth();
				if ( isUnderlaid(panel, section) )
				{
					revertH = result + h;
				}
				else
				{
					result += h;
				}
			}
			if ( thisPanel == panel )
			{
				break;
			}
		}
		if ( revertH > result )
		{
			result = revertH;
		}
		return result;
	}

	boolean isVisible(JetRptGroupHeaderPanel header, JDSSection section)
	{
		if(section == null){
			return false;
		}
		boolean invisible;
		// When the property is marked as changed by another, the section's runtime Invisible value
		// is read instead of the template's; invisible ends up true when the header is shown.
		if(header.invisible.isChangeByOther()){
			invisible = !((JetBoolean) section.getPropertyByName("Invisible")).get();
		}else
			invisible = !header.invisible.get();
		if(!invisible){
			return false;
		}
		boolean visibleInPrew;
		if(header.repeat.isChangeByOther()){
			visibleInPrew = ((JetBoolean)section.getPropertyByName("Repeat")).get();
		}else
			visibleInPrew = header.repeat.get();

		// True only when the header is shown and Repeat is on.
		return invisible && visibleInPrew;
	}

	void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	boolean changed = false;
	void setChanged(boolean changed){
		this.changed = changed;
	}

	boolean isUnderlaid(JetRptGroupHeaderPanel header, JDSSection section)
	{
		if(section == null){
			return false;
		}
		boolean underlayed;
		// Same template-or-section choice as isVisible, for the Underlay property.
		if(header.underlay.isChangeByOther()){
			underlayed = ((JetBoolean) section.getPropertyByName("Underlay")).get();
		}else
			underlayed = header.underlay.get();
		return underlayed;
	}
}
