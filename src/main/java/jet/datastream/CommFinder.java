/*
 * Searches report pages for text and builds drill-down pages from grouped report sections.
 * findNext walks each page's objects in tree order and keeps a per-pattern cursor in findCache, so
 * repeated calls step from one hit to the next. The getDrillDownPage overloads first locate a
 * starting section, either directly by record index and template index or through searchForward
 * and searchBackward matching group values. A header-led builder (appendMatches, scanPrevious) or
 * a footer-led builder (scanAfter, scanBeforeGroup) then collects that group's sections across
 * pages into a new DSPage. getSiblings decides whether a page's children or a subreport's children
 * are scanned, a Switcher carries state from one page's scan to the next, and fitPageArea finally
 * stacks the collected sections and resizes the page.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.util.CharBinaryFormat;
import jet.util.Containable;
import jet.util.JRInterruptedException;
import jet.util.TreeIterater;

/**
 * Its only state is findCache. Every drill-down method works on its arguments alone, so drill-down
 * calls on one instance do not affect each other.
 */
public class CommFinder
{
	/**
	 * Maps each pattern string to the FindResult of its last hit, so the next findNext call for
	 * that pattern resumes after it. isEntire and isMatch are not part of the key, so one pattern
	 * shares a single cursor across all flag combinations. Entries are only added, with get and
	 * put.
	 */
	Hashtable findCache = new Hashtable(5);

	/**
	 * isEntire compares the whole string, otherwise a substring is searched for; isMatch makes the
	 * test case-sensitive, otherwise both sides are lowercased. For example, pattern "ab" against
	 * "xAbc" with both flags false lowercases to "xabc", which contains "ab", so the result is
	 * true; with isMatch true, "xAbc" has no "ab" and the result is false.
	 */
	public static final boolean compareString(String pattern, String str,
		boolean isEntire, boolean isMatch)
	{ 
    	boolean result;
    	if(isEntire)
    		if(isMatch)
  				result = str.equals(pattern);
  			else
  				result = str.equalsIgnoreCase(pattern);
  		else if(isMatch)
  			result = str.indexOf(pattern) != -1;
		else
			result = str.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
    	return result;
	}

	/**
	 * Walks pages from the cached page to the last one and stops at the first textual object past
	 * the cached position whose text passes compareString. The returned FindResult is the cached
	 * object itself, updated in place with the page number, the number of sections met before the
	 * hit on that page, the hit's template index and its 1-based position. If no hit is found, the
	 * page is set to -1.
	 */
	public FindResult findNext(Communicator comm, String pattern, int startPage,
		boolean isEntire, boolean isMatch)
		throws JRStopEngineException
	{
		DSPage page = null;
		DataStream ds = (DataStream)comm.getDataStream(0);
		// Looking the cursor up by pattern means a second call with the same text continues from
		// the previous hit instead of starting over.
		FindResult res = (FindResult) findCache.get(pattern);
		JRObjectResult object = null;
		int pageCount;
		int i;
		TreeIterater ti = new TreeIterater();
		if(res == null)
		{
			res = new FindResult();
			findCache.put(pattern, res);
		}
		try
		{
			pageCount = comm.getPageNum();
			pages:
			for(i = res.page; i <= pageCount; i++)
			{
				page = ds.getPage(i);
				ti.reset(page, false, false);
				int count = 0, countSections = 0;
				// count numbers every object the iterator returns on this page, sections included,
				// so res.currentPos is a position in that whole sequence and not among textual
				// objects only.
				while(((object = (JRObjectResult)ti.next()) != null))
				{
				    count++;
				    // sections are counted, textual objects are compared
				    if((object.getObjectType() & 0x200) == 512)
				    {
				    	countSections++;
				    } else
				    if(count > res.currentPos &&
				       (object.getObjectType() & 0x100) == 256 &&
				       compareString(pattern, object.toString(), isEntire, isMatch))
				    {
				    	// The first hit ends the search over all pages.
				    	res.page = page.getPageNum();
				    	// Sections seen before the hit on this page; for example, a hit after two
				    	// section objects stores section 2.
				    	res.section = countSections;
				    	res.object = object.getTemplateIndex();
				    	// Storing count makes the next call skip this object and every earlier
				    	// one. With a hit at position 7 on page 3, the next search starts on page
				    	// 3 and accepts only objects numbered 8 or more, then later pages from
				    	// their first object.
				    	res.currentPos = count;
				    	break pages;
				    }
				}
				// the next page is searched from its first object
				res.currentPos = 0;
		    }
		    //if can't find anything, reset page
		    if(object == null)
		    	res.page = -1;
	
		}catch(JRInterruptedException jrie)
		{
			// An interruption is logged and rethrown so a stopped engine ends the search. It is
			// handled ahead of the general handler below, which would otherwise turn it into a
			// plain miss.
			if(JRLog.isError(2))
				JRLog.error(2, "get JRInterruptedException ", jrie);
			throw jrie;
		}
		catch(Exception jre)
		{
			// Any other failure is logged and reported like a miss, with page -1, instead of
			// propagating to the caller.
			if(JRLog.isError(2))
				JRLog.error(2, jre);
			res.page = -1;
	
		}
	
		return res;
	}

	//TODO unimpleted
	public FindResult findPrev(Communicator comm, String pattern, int startPage,
		boolean isEntire, boolean isMatch)
	{
		throw new RuntimeException("Unimpleted method");
	}

	// builds the drill down page of the group matching groupName, searching
	// forwards for headers and backwards for footers
	public DSPage getDrillDownPage(Communicator comm, int column,
		int pageNum, int row, short objectTemplateIndex, int branchIdx,
		int type, String groupValue, String groupName)
		throws JRStopEngineException
	{
		DSPage masterPage = null;
		// Only the six listed type codes start a search. For any other type, masterPage stays
		// null, fitPageArea returns at once and null is returned. This overload passes a null
		// source, so getSiblings scans whole pages' children.
		switch(type)
		{
			// report header, group header
			case 513:
			case 515:
			case 2561:
				masterPage = searchForward(comm,
					pageNum, row,
					objectTemplateIndex,
					branchIdx, groupValue, groupName, null);
				break;

			// report footer, group footer
			case 516:
			case 518:
			case 2562:
				masterPage = searchBackward(comm,
					pageNum, row,
					objectTemplateIndex,
					branchIdx, groupValue, groupName, null);
				break;
		}
		// Resizing failures are logged, not thrown, so a page that was built is still returned to
		// the caller.
		try
		{
			fitPageArea(comm, pageNum, masterPage);
		}catch(JRStopEngineException jrsee)
		{
			if(JRLog.isError(2))
				JRLog.error(2, jrsee);
		}catch(IOException ioe)
		{
			if(JRLog.isError(2))
				JRLog.error(2, ioe);
		}
		return masterPage;
	}

	// builds the drill down page of the group matching groupName, searching
	// forwards for headers and backwards for footers
	public DSPage getDrillDownPage(Communicator comm, int column,
		int pageNum, int row, short objectTemplateIndex, int branchIdx,
		int type, String groupValue, String groupName,
		JRObjectResult source)
		throws JRStopEngineException
	{
		DSPage masterPage = null;
		// Same dispatch as the overload without source, but source is passed on. When source sits
		// inside a subreport, its siblings within that subreport are scanned instead of whole
		// pages.
		switch(type)
		{
			// report header, group header
			case 513:
			case 515:
			case 2561:
				masterPage = searchForward(comm,
					pageNum, row,
					objectTemplateIndex,
					branchIdx, groupValue, groupName, source);
				break;

			// report footer, group footer
			case 516:
			case 518:
			case 2562:
				masterPage = searchBackward(comm,
					pageNum, row,
					objectTemplateIndex,
					branchIdx, groupValue, groupName, source);
				break;
		}
		try
		{
			fitPageArea(comm, pageNum, masterPage);
		}catch(JRStopEngineException jrsee)
		{
			if(JRLog.isError(2))
				JRLog.error(2, jrsee);
		}catch(IOException ioe)
		{
			if(JRLog.isError(2))
				JRLog.error(2, ioe);
		}
		return masterPage;
	}

	/**
	 * Scans pages from pageNum to the last in three phases, tracked by checkMaster and writeAble.
	 * First it looks for the master section with record index row and template index
	 * objectTemplateIndex. Then it looks for a later section whose shown group value equals
	 * groupValue. Finally it looks for one whose value equals groupName on branch branchIdx. That
	 * last section starts the drill-down page, built from its group header or footer. Returns null
	 * when the pages run out before the third phase matches.
	 */
	private DSPage searchForward(Communicator comm,
		int pageNum, int row,
		short objectTemplateIndex,
		int branchIdx, String groupValue,
		String groupName, JRObjectResult source)
		throws JRStopEngineException
	{
		DataStream ds = (DataStream)comm.getDataStream(0);
		DSPage masterPage = new DSPage(ds);
		DSSection currentScaner = null;
		JRObjectResult object = null;

		Vector result = null;

		int size = 0;
		int i = 0, j = 0;
		int totalPage = comm.getPageNum();

		int groupNumber;

		// The new page copies the page and printable areas of the starting page; getDrillDownPage
		// later recomputes them with fitPageArea from that page's margins.
		DSPage pPage = comm.getPage(pageNum);
		masterPage.setPageArea(pPage.getPageArea());
		masterPage.setPrintableArea(pPage.getPrintableArea());;
		// replaced by the chart's group value format once the source section is met
		String groupValuePattern = "XXXXXXXXX...";

		// the master section is searched first, then the group of groupValue,
		// then the group of groupName
		boolean checkMaster = true;
		boolean writeAble= false;
		for(i = pageNum; i <= totalPage; i++)
		{
			// On the starting page, isPrePage is true, so a source inside a subreport scans its
			// own subreport's children. On later pages, isMatched true makes getSiblings use the
			// subreport that page.searchFirstSubReport returns for the source subreport's template
			// index and sub index.
			result = getSiblings(source,
								comm.getPage(i),
								null, pageNum,
								i == pageNum, true);

			size = result.size();
			for(j = 0; j < size; j++)
			{
				object = (JRObjectResult) result.elementAt(j);
				if(object instanceof DSSection)
				{
					currentScaner = (DSSection)object;
					// When the source section itself is met, the GroupValueFormat of its first
					// DSChartPlatform child replaces the default pattern. Character group values
					// met after that point are formatted with it before they are compared.
					if(currentScaner.equals(source))
					{
						Vector children = currentScaner.getChildren();
						int count = children.size();
						for(int k = 0; k < count; k++)
						{
							Object child = children.elementAt(k);
							if(child instanceof DSChartPlatform)
							{
								groupValuePattern = (String)((DSChartPlatform)child)
									.getPropertyByName("GroupValueFormat").getObject();
								break;
							}
						}
					}
					// The phases are tested as writeAble, then !checkMaster, then the master test,
					// in one if/else chain. Each section is therefore tested by one phase only,
					// and the section that completes a phase is never also tested by the next one.
					if(writeAble)
					{
						DbValue cValue = currentScaner.groupValue;
						String currentValue;

						// A missing group value compares as the text NULL. Since the comparison
						// ignores case, a groupName or groupValue of "null" also matches it.
						if(cValue == null)
							currentValue = "NULL";
						else
						{
							if(cValue instanceof DbChar)
								cValue = formatValue(cValue, groupValuePattern);
							currentValue = cValue.toString();
						}
						// BranchIdx is read from the section's template, not from the section, and
						// must equal branchIdx for the third phase to match.
						int currentBranchIdx = ((Integer)object.getTemplate()
							.getPropertyByName("BranchIdx").getObject()).intValue();
						if(currentValue.equalsIgnoreCase(groupName) &&
							object.getPropertyByName("GroupNumber") != null &&
							(currentBranchIdx) == branchIdx)
						{
							// GroupNumber is the group level that bounds collection. A group
							// header (515) builds downward through appendMatches, and any other
							// type is handled as a footer through scanAfter. Both get pageNum as
							// the page where the search began and i as the page of the match,
							// which choose the subreport used on each page.
							groupNumber = ((Integer)object.getPropertyByName("GroupNumber")
								.getObject()).intValue();
							// group header
							if(object.getObjectType() == 515)
							{
								appendMatches(ds, pageNum, i, j,
									cValue, groupNumber, totalPage,
									masterPage, branchIdx, source);
							}else
								scanAfter(ds, pageNum, i, j, cValue,
									groupNumber, totalPage, masterPage,
									branchIdx, source);
							return masterPage;
						}
					}else if(!checkMaster)
					{
						DbValue cValue = currentScaner.groupValue;
						String currentValue;

						if(cValue == null)
							currentValue = "NULL";
						else
						{
							if(cValue instanceof DbChar)
								cValue = formatValue(cValue, groupValuePattern);
							currentValue = cValue.toString();
						}

						// In phase two, only a section carrying GroupNumber whose value matches
						// groupValue counts; it turns on phase three for the sections after it.
						if(currentValue.equalsIgnoreCase(groupValue) &&
							object.getPropertyByName("GroupNumber") != null)
						{
							writeAble = true;
						}
					}else
					{
						// Phase one identifies the master section by record index and template
						// index together. When groupValue is null, phase two is skipped and phase
						// three starts with the next section.
						int rowField = ((DSSection)object).getRecordIndex();
						short columnField = object.getTemplateIndex();
						if(rowField == row && columnField == objectTemplateIndex)
						{
							checkMaster = false;
							if(groupValue == null)
								// no need skip unuseable group level
								writeAble = true;
						}
					}
				}
			}
		}// end of for pageNum
		// Reaching this point means no section matched groupName on any page after the start; the
		// note is printed only when JRLog.isAd() allows it.
		if(JRLog.isAd())
			JRLog.print("Drilldown info\n" +
			"+Maybe surpress group header/footer");
		return null;
	}

	/**
	 * Mirror of searchForward that walks from pageNum down to page 1 and reads each page's
	 * siblings from last to first, using the same three phases. The matched section is still
	 * handed to appendMatches or scanAfter, which collect in both directions from it.
	 */
	private DSPage searchBackward(Communicator comm, int pageNum,
		int row, short objectTemplateIndex,
		int branchIdx, String groupValue, String groupName,
		JRObjectResult source)
		throws JRStopEngineException
	{
		DataStream ds = (DataStream)comm.getDataStream(0);
		DSPage masterPage = new DSPage(ds);

		DSSection currentScaner = null;
		JRObjectResult object = null;
		int i = 0, j = 0;
		int totalPage = comm.getPageNum();

		int groupNumber;
		// replaced by the chart's group value format once the source section is met
		String groupValuePattern = "XXXXXXXXX...";

		masterPage.setPageArea(comm.getPage(pageNum).getPageArea());
		masterPage.setPrintableArea(comm.getPage(pageNum).getPrintableArea());;

		Vector result = null;
		boolean writeAble = false, checkMaster = true;
		for(i = pageNum; i > 0; i--)
		{
			// On earlier pages, isMatched is false, so inside a subreport the section list comes
			// from page.searchLastSubReport instead of searchFirstSubReport.
			result = getSiblings(source, comm.getPage(i), null, pageNum, i == pageNum, false);
			for(j = result.size() - 1; j >= 0; j--)
			{
				object = (JRObjectResult) result.elementAt(j);
				if(object instanceof DSSection)
				{
					currentScaner = (DSSection)object;
					if(currentScaner.equals(source))
					{
						Vector children = currentScaner.getChildren();
						int count = children.size();
						for(int k = 0; k < count; k++)
						{
							Object child = children.elementAt(k);
							if(child instanceof DSChartPlatform)
							{
								groupValuePattern = (String)((DSChartPlatform)child)
									.getPropertyByName("GroupValueFormat").getObject();
								break;
							}
						}
					}
					if(writeAble)
					{
						DbValue cValue = currentScaner.groupValue;
						String currentValue;

						if(cValue == null)
							currentValue = "NULL";
						else
						{
							if(cValue instanceof DbChar)
								cValue = formatValue(cValue, groupValuePattern);
							currentValue = cValue.toString();
						}
						int currentBranchIdx = ((Integer)object.getTemplate()
							.getPropertyByName("BranchIdx").getObject()).intValue();
						if(currentValue.equalsIgnoreCase(groupName) &&
							object.getPropertyByName("GroupNumber") != null &&
							(currentBranchIdx) == branchIdx)
						{
							groupNumber = ((Integer)object.getPropertyByName("GroupNumber")
								.getObject()).intValue();
							// group header
							if(object.getObjectType() == 515)
							{
								appendMatches(ds, pageNum, i, j,
									cValue, groupNumber, totalPage,
									masterPage, branchIdx, source);
							}else
								scanAfter(ds, pageNum, i, j, cValue,
								groupNumber, totalPage, masterPage,
								branchIdx, source);
							return masterPage;
						}
					}else if(!checkMaster)
					{
						DbValue cValue = currentScaner.groupValue;
						String currentValue;

						if(cValue == null)
							currentValue = "NULL";
						else
						{
							if(cValue instanceof DbChar)
								cValue = formatValue(cValue, groupValuePattern);
							currentValue = cValue.toString();
						}

						if(currentValue.equalsIgnoreCase(groupValue) &&
							object.getPropertyByName("GroupNumber") != null)
						{
							writeAble = true;
						}

					}else
					{
						int rowField = ((DSSection)object).getRecordIndex();
						short columnField = object.getTemplateIndex();
						if(rowField == row && columnField == objectTemplateIndex)
						{
							checkMaster = false;
							if(groupValue == null)
								// no need skip unuseable group level
								writeAble = true;
						}
					}
				}
			}
		}
		if(JRLog.isAd())
			JRLog.print("Drilldown info\nMaybe surpress group header/footer");
		return null;
	}


	// builds the drill down page around the section at row
	public DSPage getDrillDownPage(Communicator comm, int column,
		int pageNum, int row, short objectTemplateIndex, int branchIdx,
		JRObjectResult source) throws JRStopEngineException
	{
		DataStream ds = (DataStream)comm.getDataStream(0);
		DSPage masterPage = new DSPage(ds);

		int groupNumber;

		//get reportPage info
		{
			DSPage curPage = null;
			// pageNum -1 means no page number is known. In that case the page enclosing source
			// supplies the page areas, and later the page number for fitPageArea.
			if(pageNum == -1)
				curPage = findEnclosingPage(source);
			else
				curPage = comm.getPage(pageNum);

			//copy page area
			masterPage.setPageArea(curPage.getPageArea());
			masterPage.setPrintableArea(curPage.getPrintableArea());;

		}

		//find section
		DSSection fDSSection = findSection(ds, pageNum,
			row, objectTemplateIndex, source);
		// the section's group value, null if no section was found
		DbValue fSectionGroupValue;
		// A null fDSSection makes the field read throw, and the handler yields null instead. When
		// no section is found, masterPage stays empty and only its areas are refit.
		try
		{
			fSectionGroupValue = fDSSection.groupValue;
		}catch(NullPointerException npre)
		{
			fSectionGroupValue = null;
		}

		int fSectionIndex;
		if(fDSSection != null)
		{
			// fSectionIndex is a position in the same sibling list that findSection searched. That
			// is also the list collectAbove and collectForward use on the starting page, because
			// prePageNum equals pageNum there.
			fSectionIndex = indexOfSection(ds, pageNum,
				fDSSection, source);
			// The found section must carry a GroupNumber property for this read to succeed; the
			// section's type then chooses between the header-led and footer-led builders.
			groupNumber = ((Integer)fDSSection.getPropertyByName("GroupNumber").getObject()).intValue();
			// group header
			if(fDSSection.getObjectType() == 515)
				appendMatches(ds, pageNum, pageNum, fSectionIndex,
					fSectionGroupValue, groupNumber, comm.getPageNum(),
					masterPage, branchIdx, source);
			else
				scanAfter(ds, pageNum, pageNum, fSectionIndex,
					fSectionGroupValue, groupNumber, comm.getPageNum(),
					masterPage, branchIdx, source);
		}
		try
		{
			// With pageNum -1, the enclosing page's number is used, so the margins come from the
			// page that holds source.
			fitPageArea(comm, pageNum == -1 ? findEnclosingPage(source).getPageNum() : pageNum, masterPage);
		}catch(JRStopEngineException jrsee)
		{
			if(JRLog.isError(2))
				JRLog.error(2, jrsee);
		}catch(IOException ioe)
		{
			if(JRLog.isError(2))
				JRLog.error(2, ioe);
		}
		return masterPage;
	}

	/**
	 * Climbs parents from source until a DSPage is reached; every parent on the way must be a
	 * JRObjectResult for the casts to hold.
	 */
	private DSPage findEnclosingPage(JRObjectResult source)
	{
		Containable c = source.getParent();
		while(!(c instanceof DSPage))
			c = ((JRObjectResult)c).getParent();
		return (DSPage)c;
	}

	// builds the drill down page around the section at row of the given page
	public DSPage getDrillDownPage(Communicator comm, int column,
		int pageNum, int row, short objectTemplateIndex, int branchIdx)
		throws JRStopEngineException
	{
		DataStream ds = (DataStream)comm.getDataStream(0);
		DSPage masterPage = new DSPage(ds);

		int groupNumber;

		//get reportPage info
		{
			// This overload works on whole-page children only, with no source or subreport
			// handling. Unlike the others, it never calls fitPageArea, so the returned page keeps
			// the areas copied here.
			DSPage curPage = comm.getPage(pageNum);

			//copy page area
			masterPage.setPageArea(curPage.getPageArea());
			masterPage.setPrintableArea(curPage.getPrintableArea());;

		}

		//find section
		DSSection fDSSection = findSectionInPage(ds, pageNum,row, objectTemplateIndex);
		// the section's group value, null if no section was found
		DbValue fSectionGroupValue;
		try
		{
			fSectionGroupValue = fDSSection.groupValue;
		}catch(NullPointerException npre)
		{
			fSectionGroupValue = null;
		}

		int fSectionIndex;
		if(fDSSection != null)
		{
			fSectionIndex = indexOfSectionInPage(ds, pageNum, fDSSection);
			// A group header is built through scanPrevious and any other type through
			// scanBeforeGroup; both start at the section's own page and index.
			groupNumber = ((Integer)fDSSection.getPropertyByName("GroupNumber").getObject()).intValue();
			// group header
			if(fDSSection.getObjectType() == 515)
				scanPrevious(ds, pageNum, fSectionIndex,
					fSectionGroupValue, groupNumber, comm.getPageNum(),
					masterPage, branchIdx);
			else
				scanBeforeGroup(ds, pageNum, fSectionIndex,
					fSectionGroupValue, groupNumber, comm.getPageNum(),
					masterPage, branchIdx);
		}
		return masterPage;
	}

	/*
	 * 1. collect the group headers of the same group number before currIndx
	 * 2. collect the sections after currIndx while the group value matches
	 */
	private void appendMatches(DataStream ds,
		int prePageNum, int pageNum, int currIndx,
		DbValue currentGroupValue, int currentGroupLogic,
		int totalPage, DSPage masterPage,
		int branchIdx, JRObjectResult source)
		throws JRStopEngineException
	{
		// Results go into the vector from masterPage.getChildren() in report order: collectAbove
		// inserts at the front and scanForward appends. prePageNum is where the search began and
		// pageNum is where the section lies. isPre true uses source's own subreport, and
		// prePageNum < pageNum makes the section's page use the first matching subreport rather
		// than the last.
		Vector vChildren = masterPage.getChildren();
		DSPage page = null;
		Communicator c = ds.getCommunicator();
		if(pageNum == -1)
			page = findEnclosingPage(source);
		else
		    page = c.getPage(pageNum);

		// traverse from currIndx in page to reach 0
		boolean isPre = prePageNum == pageNum;
		// collectAbove starts at currIndx itself, so the found header is collected first. A false
		// result means the top of the page was reached without a boundary, so earlier pages are
		// scanned from their last sibling until one reports a boundary. Page 1 and pageNum -1 have
		// no earlier page to try.
		if(!collectAbove(currIndx, page, vChildren,
			currentGroupLogic, source, isPre, prePageNum < pageNum))
		{
			if(pageNum != -1 && pageNum != 1)
			{
				for(int i = pageNum - 1; i > 0; i--)
					if(collectAbove(-1, c.getPage(i), vChildren,
						currentGroupLogic, source, false, false))
						break;
			}
		}

		//traverse from currIndx to the end
		Switcher switcher = new Switcher(false);
		// Later pages are scanned while no boundary has been met, or while the switcher is on,
		// meaning the group's footer has passed and the section that ends it is still being looked
		// for. One Switcher is shared by every page of this scan, so that state carries over.
		if(!scanForward(currIndx + 1, currentGroupValue, currentGroupLogic,
			page, vChildren, switcher, branchIdx,
			source, isPre, prePageNum < pageNum) ||
			switcher.isOn())
		{
			if(pageNum != -1)
			{
				for(int j = pageNum + 1; j <= totalPage; j++)
				{
					if(scanForward(0, currentGroupValue, currentGroupLogic,
						c.getPage(j), vChildren, switcher, branchIdx,
						source, false, true) && !switcher.isOn())
						break;
				}
			}
		}
	}

	// same as appendMatches on the page children only
	private void scanPrevious(DataStream ds,
		int prePageNum, int currIndx,
		DbValue cv, int currentGroupLogic,
		int totalPage, DSPage masterPage,
		int branchIdx)
		throws JRStopEngineException
	{
		// Same two-way collection as appendMatches over whole-page children, using scanChildrenUp
		// and scanChildrenDown; prePageNum is both the start page and the section's page.
		Vector vChildren = masterPage.getChildren();
		DSPage page = null;
		Communicator c = ds.getCommunicator();
		page = c.getPage(prePageNum);
		// traverse from currIndx in page to reach 0
		if(!scanChildrenUp(currIndx, page, vChildren,
			currentGroupLogic))
		{
			if(prePageNum != 1)
			{
				for(int i = prePageNum - 1; i > 0; i--)
					if(scanChildrenUp(-1, c.getPage(i), vChildren,
						currentGroupLogic))
						break;
			}
		}
		//traverse from currIndx to the end
		Switcher switcher = new Switcher(false);
		if(!scanChildrenDown(currIndx + 1, cv, currentGroupLogic,
			page, vChildren, switcher, branchIdx) ||
			switcher.isOn())
		{
			for(int j = prePageNum + 1; j <= totalPage; j++)
			{
				if(scanChildrenDown(0, cv, currentGroupLogic,
					c.getPage(j), vChildren, switcher, branchIdx) && !switcher.isOn())
					break;
			}
		}
	}

	//scan from the currIndx backwards
	private boolean collectAbove(int currIndx, DSPage page, Vector vector,
		int currentGroupLogic,
		JRObjectResult source, boolean isPrePage, boolean isMatched)
		throws JRStopEngineException
	{
		// Walks backward and returns true at the first boundary: a 2561 or 2562 section, a group
		// header of another group number, or any other section type not skipped. For example,
		// siblings H(group 1), H(group 2), H(group 2) with currIndx 2 and group 2 collect indices
		// 2 and 1, then stop on the group 1 header. False means the start of the list was reached
		// without a boundary.
		Vector result = getSiblings(source, page, null, -1, isPrePage, isMatched);
		JRObjectResult jroo = null;
		int i;
		// if return true, break the continue
		boolean flag = false;
		// currIndx -1 means start from the last sibling, which is how callers continue on an
		// earlier page.
		if(currIndx == -1)
			currIndx = result.size() - 1;
		for(i = currIndx; i >= 0; i--)
		{
			jroo = (JRObjectResult) result.elementAt(i);
			int type = jroo.getObjectType();
			// sections only, page header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 2563) continue;
			if(type == 2561 || type == 2562)
				return true;
			// group header
			if(type == 515)
			{
				if(((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue() !=
					currentGroupLogic)
					return true;
			}else if(type != 2563)
				return true;
			vector.insertElementAt(jroo, 0);
		}
		return flag;
	}

	//traverse from currIndx backwards
	private boolean scanChildrenUp(int currIndx, DSPage page, Vector vector,
		int currentGroupLogic)
	{
		// Same as collectAbove over the page's own children, except that report header and footer
		// are skipped as well. 2561 and 2562 have no separate test here; like any other non-header
		// section, they end the scan.
		Vector vChildren = page.getChildren();
		JRObjectResult jroo = null;
		boolean flag = false;
		if(currIndx == -1)
			currIndx = vChildren.size() - 1;
		for(int j = currIndx; j >= 0; j--)
		{
			jroo = (JRObjectResult) vChildren.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page and report header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 513
			    || type == 516) continue;
			// group header
			if(type == 515)
			{
				if(((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue() ==
					currentGroupLogic)
					vector.insertElementAt(jroo, 0);
				else
					return true;
			}else
				return true;
		}
		return flag; 
	}

	//scan from the currIndx to the end forwards
	private boolean scanForward(int currIndx,
		DbValue groupValue,
		int groupNumber, DSPage page, Vector vector,
		Switcher switcher, int branchIdx, JRObjectResult source,
		boolean isPrePage, boolean isMatched) throws JRStopEngineException
	{
		// Collects sections forward from currIndx, adding each one whose template BranchIdx equals
		// branchIdx, until a boundary is met. Sections of deeper groups (GroupNumber above
		// groupNumber) and non-group sections pass through. A header at groupNumber or an outer
		// level continues the scan only if it repeats the same group value while the switcher is
		// off; otherwise the scan ends and the header is taken back out. Returns true once a
		// boundary or a same-level footer has been met.
		JRObjectResult jroo = null;
		Vector result = getSiblings(source, page, null, -1, isPrePage, isMatched);
		int j, size = result.size();
		// if return true, break the continue
		boolean flag = false;
		for(j = currIndx; j < size; j++)
		{
			boolean AddFlags = false;
			jroo = (JRObjectResult) result.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 2564)
				continue;
			// 2561 and 2562 end the scan and clear the switcher; they are not collected.
			if(type == 2561 || type == 2562)
			{
				flag = true;
				switcher.setOn(false);
				break;
			}
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			if(branchIndex == branchIdx)
			{
				//defoult it in
				vector.addElement(jroo);
				AddFlags = true;
			}else
				AddFlags = false;
			// group header or group footer
			if(type == 515 ||
			   type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				// For example, with groupNumber 2, a group 3 footer passes through and the group 2
				// footer turns the switcher on. A following group 1 footer, or any group 1 or 2
				// header, then ends the scan and is removed.
				if(sectionGroup <= groupNumber)
				{
					flag = true;
					if(type == 515)
					{
						// A null value on either side never counts as equal, so a null groupValue
						// ends the scan at the first such header.
						DbValue sectionGroupValue = ((DSSection)jroo).groupValue;
						//same group value: equal, and of the same SQL type when both types are known
						if(groupValue != null && sectionGroupValue != null &&
						   ((groupValue.desc != null && sectionGroupValue.desc != null &&
						     groupValue.desc.getSqlType() == sectionGroupValue.desc.getSqlType()) ||
						     groupValue.desc == null || sectionGroupValue.desc == null) &&
							groupValue.equals(sectionGroupValue) &&
							!switcher.isOn())
						{
							// Clearing the flag tells the caller that no boundary has been met
							// yet, unless a later section sets it again, so the next page will
							// also be scanned.
							flag = false;
							continue;
						}
						else{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}else
					{
						if(sectionGroup == groupNumber)
						{
							if(!switcher.isOn())
								switcher.setOn(true);
						}
						else
						{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}
				}//end if sectionGroup <= groupNumber
			}
		}// end for j < size
		return flag;
	}

	//traverse from currIndx to the end
	private boolean scanChildrenDown(int currIndx,
		DbValue groupValue, int groupNumber, DSPage page, Vector vector,
		Switcher switcher, int branchIdx)
	{
		// scanForward over the page's own children, with no source. Report header and footer are
		// skipped, while 2561, 2562 and 2564 pass through as ordinary sections.
		JRObjectResult jroo = null;
		Vector vChildren = page.getChildren();
		int j, size = vChildren.size();
		// if return true, break the continue
		boolean flag = false;
		for(j = currIndx; j < size; j++)
		{
			boolean AddFlags = false;
			jroo = (JRObjectResult) vChildren.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page and report header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 513 ||
			   type == 516) continue;
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			if(branchIndex == branchIdx)
			{
				//defoult it in
				vector.addElement(jroo);
				AddFlags = true;
			}else
				AddFlags = false;
			// group header or group footer
			if(type == 515 ||
			   type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				if(sectionGroup <= groupNumber)
				{
					flag = true;
					if(type == 515)
					{
						DbValue sectionGroupValue = ((DSSection)jroo).groupValue;
						//same group value: equal, and of the same SQL type when both types are known
						if(groupValue != null && sectionGroupValue != null &&
						   ((groupValue.desc != null && sectionGroupValue.desc != null &&
						     groupValue.desc.getSqlType() == sectionGroupValue.desc.getSqlType()) ||
						     groupValue.desc == null || sectionGroupValue.desc == null) &&
							groupValue.equals(sectionGroupValue) &&
							!switcher.isOn())
						{
							flag = false;
							continue;
						}
						else{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}else
					{
						if(sectionGroup == groupNumber)
						{
							if(!switcher.isOn())
								switcher.setOn(true);
						}
						else
						{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);

							break;
						}
					}
				}//end if sectionGroup <= groupNumber
			}
		}// end for j < size
		return flag;
	}

	//get comm elements after this point, then the matched ones before it
	private void scanAfter(DataStream ds,
		int prePageNum, int currPage, int currIndx,
		DbValue cv, int currentGroupLogic,
		int totalPage, DSPage masterPage,
		int branchIdx, JRObjectResult source)
		throws JRStopEngineException
	{
		// Footer-led builder. collectForward first appends the run of same-level footers from
		// currIndx on, the found footer included. Then scanUp walks backward from the section
		// before it, inserting at the front, to gather the group back to its header. prePageNum
		// and currPage choose the subreport as they do in appendMatches.
		Vector vChildren = masterPage.getChildren();
		DSPage currentPage = null;
		Communicator c = ds.getCommunicator();
		if(currPage == -1)
			currentPage = findEnclosingPage(source);
		else
			currentPage = c.getPage(currPage);
		// traverse from currIndx in page to reach the end
		if(!collectForward(currIndx, currentPage, vChildren,
			currentGroupLogic, branchIdx, source, prePageNum == currPage, prePageNum < currPage))
		{
			// Later pages are tried from their first sibling until one reports a boundary;
			// currPage -1 has no later page to try.
			for(int i = currPage + 1; currPage != -1 && i <= totalPage; i++)
			{
				if(collectForward(0, c.getPage(i), vChildren,
					currentGroupLogic, branchIdx, source, false, true))
					break;
			}
		}

		//traverse from currIndx backwards
		Switcher switcher = new Switcher(false);
		// The backward scan starts just before the section. With currIndx 0 nothing lies before it
		// on this page, so only earlier pages are scanned.
		if(currIndx == 0 || !scanUp(currIndx - 1, cv, currentGroupLogic,
			currentPage, vChildren, switcher, branchIdx, source, prePageNum == currPage, prePageNum < currPage)
			|| switcher.isOn())
		{
			// Earlier pages are scanned from their last sibling, with isMatched false, until a
			// page ends in a boundary with the switcher off.
			for(int j = currPage - 1; j > 0; j--)
			{
				if(scanUp(-1, cv, currentGroupLogic,
					c.getPage(j), vChildren, switcher, branchIdx, source, false, false) && !switcher.isOn())
					break;
			}
		}
	}


	//same as scanAfter on the page children only
	private void scanBeforeGroup(DataStream ds,
		int startPage, int startIndx,
		DbValue cv, int currentGroupLogic,
		int pageTop, DSPage masterPage,
		int branchIdx)
		throws JRStopEngineException
	{
		// Same two-way collection as scanAfter over whole-page children, using collectChildren and
		// scanDown; pageTop is the last page tried going forward.
		Vector vChildren = masterPage.getChildren();
		DSPage currentPage = null;
		Communicator c = ds.getCommunicator();
		currentPage = c.getPage(startPage);
		// traverse from currIndx in page to reach the end
		if(!collectChildren(startIndx, currentPage, vChildren,
			currentGroupLogic, branchIdx))
		{
			for(int i = startPage + 1; i <= pageTop; i++)
			{
				if(collectChildren(0, c.getPage(i), vChildren,
					currentGroupLogic, branchIdx))
					break;
			}
		}

		//traverse from currIndx backwards
		Switcher switcher = new Switcher(false);
		// With startIndx 0, nothing lies before the section on its page, so only earlier pages are
		// scanned.
		if(startIndx == 0 || !scanDown(startIndx - 1, cv, currentGroupLogic,
			currentPage, vChildren, switcher, branchIdx) || switcher.isOn())
		{
			for(int j = startPage - 1; j > 0; j--)
			{
				if(scanDown(-1, cv, currentGroupLogic,
					c.getPage(j), vChildren, switcher, branchIdx) && !switcher.isOn())
					break;
			}
		}
	}

	/**
	 * Appends consecutive group footers of group number currentGroupLogic, skipping non-sections
	 * and page header and footer. A matching footer on another branch is stepped over without
	 * being added. Any other section, a footer of another group, or a 2561 or 2562 section ends
	 * the run with true. False means the end of the list was reached and the caller continues on
	 * the next page.
	 */
	private boolean collectForward(int currIndx, DSPage page, Vector vector,
		int currentGroupLogic, int branchIdx,
		JRObjectResult source, boolean isPrePage, boolean isMatched)
		throws JRStopEngineException
	{
		Vector result = getSiblings(source, page, null, -1, isPrePage, isMatched);
		JRObjectResult jroo = null;
		int j, size;
		// if return true, break the continue
		boolean flag = false;
		//traverse from currIndx in page to reach end
		for(j = currIndx, size = result.size(); j < size; j++)
		{
			jroo = (JRObjectResult) result.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517) continue;
			if(type == 2561 || type == 2562)
				return true;
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			// group footer
			if(type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				if(sectionGroup == currentGroupLogic)
				{
					if(branchIndex == branchIdx)
					{
						vector.addElement(jroo);
					}

				}else return true;
			}else
				return true;
		}// end for j < size
		return flag;
	}



	//collect elements only with group number and branch number
	private boolean collectChildren(int currIndx, DSPage page, Vector vector,
		int currentGroupLogic, int branchIdx)
	{
		// Same run of same-group footers over page children, with report header and footer also
		// skipped; 2561 and 2562 end the run only as any other non-footer section does.
		Vector vChildren = page.getChildren();
		JRObjectResult jroo = null;
		int j, size;
		// if return true, break the continue
		boolean flag = false;
		//traverse from currIndx in page to reach end
		for(j = currIndx, size = vChildren.size(); j < size; j++)
		{
			jroo = (JRObjectResult) vChildren.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page and report header/footer skipped
			if((type & 0x200) != 512 ||
				type == 514 ||
			   type == 517 || type == 513 ||
			   type == 516) continue;
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			// group footer
			if(type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				if(sectionGroup == currentGroupLogic)
				{
					if(branchIndex == branchIdx)
					{
						vector.addElement(jroo);
					}
				}else
					return true;
			}else
				return true;
		}// end for j < size
		return flag;
	}


	//traverse from currIndx backwards
	private boolean scanUp(int currIndx, DbValue groupValue,
		int groupNumber, DSPage page, Vector vector,
		Switcher switcher, int branchIdx, JRObjectResult source,
		boolean isPrePage, boolean isMatched)
		throws JRStopEngineException
	{
		// Backward counterpart of scanForward with the header and footer roles swapped. A footer
		// at the group level or above whose value equals groupValue continues while the switcher
		// is off. The same-level header turns the switcher on. Any other header or footer at that
		// level or above ends the scan and is removed. The value test here is equals alone,
		// without the SQL type check the forward scans use.
		Vector result = getSiblings(source, page, null, -1, isPrePage, isMatched);
		JRObjectResult jroo = null;
		int j;
		// if return true, break the continue
		boolean flag = false;
		if(currIndx == -1)
			currIndx = result.size() - 1;
		for(j = currIndx; j >= 0; j--)
		{
			boolean AddFlags = false;
			jroo = (JRObjectResult) result.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 2563 || type == 2564) continue;
			if(type == 2561 || type == 2562)
			{
				flag = true;
				switcher.setOn(false);
				break;
			}
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			if(branchIndex == branchIdx)
			{
				vector.insertElementAt(jroo, 0);
				AddFlags = true;
			}
			// group header or group footer
			if(type == 515 || type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				// For example, walking back with groupNumber 2 over detail, H(group 3) and H(group
				// 2): the details and the group 3 header are kept, and the group 2 header turns
				// the switcher on. A group 1 header before it then ends the scan and is removed.
				if(sectionGroup <= groupNumber)
				{
					flag = true;
					// group footer
					if(type == 518)
					{
						// Null on either side never matches, so with a null groupValue the first
						// footer at or above the group level ends the scan.
						DbValue sectionGroupValue = ((DSSection)jroo).groupValue;
						if(groupValue != null && sectionGroupValue != null &&
							groupValue.equals(sectionGroupValue) && !switcher.isOn())
						{
							flag = false;
							continue;
						}
						else{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}else// group header
					{
						if(sectionGroup == groupNumber)
						{
							if(!switcher.isOn())
								switcher.setOn(true);
						}
						else
						{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}
				}//end if sectionGroup <= groupNumber
			}
		}// ed for j < size
		return flag;
	}


	//traverse from currIndx backwards
	private boolean scanDown(int currIndx, DbValue groupValue,
		int groupNumber, DSPage page, Vector vector,
		Switcher switcher, int branchIdx)
	{
		// scanUp over the page's own children: report header and footer are skipped, and 2561 to
		// 2564 pass through as ordinary sections.
		Vector vChildren = page.getChildren();
		JRObjectResult jroo = null;
		int j;
		// if return true, break the continue
		boolean flag = false;
		if(currIndx == -1)
			currIndx = vChildren.size() - 1;
		for(j = currIndx; j >= 0; j--)
		{
			boolean AddFlags = false;
			jroo = (JRObjectResult) vChildren.elementAt(j);
			int type = jroo.getObjectType();
			// sections only, page and report header/footer skipped
			if((type & 0x200) != 512 || type == 514 ||
			   type == 517 || type == 513 ||
			   type == 516) continue;
			int branchIndex = ((Integer)jroo.getTemplate().getPropertyByName("BranchIdx").getObject()).intValue();
			if(branchIndex == branchIdx)
			{
				vector.insertElementAt(jroo, 0);
				AddFlags = true;
			}
			// group header or group footer
			if(type == 515 ||
			   type == 518)
			{
				int sectionGroup = ((Integer)jroo.getPropertyByName("GroupNumber").getObject()).intValue();
				if(sectionGroup <= groupNumber)
				{
					flag = true;
					// group footer
					if(type == 518)
					{
						DbValue sectionGroupValue = ((DSSection)jroo).groupValue;
						if(groupValue != null && sectionGroupValue != null &&
							groupValue.equals(sectionGroupValue) && !switcher.isOn())
						{
							flag = false;
							continue;
						}
						else{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}else
					{
						if(sectionGroup == groupNumber)
						{
							if(!switcher.isOn())
								switcher.setOn(true);
						}
						else
						{
							switcher.setOn(false);
							if(AddFlags) //remove the element which add accident
								vector.removeElement(jroo);
							break;
						}
					}
				}//end if sectionGroup <= groupNumber
			}
		}// end for j < size
		return flag;
	}


	/**
	 * Checks every sibling and keeps the last section whose record index equals row and whose
	 * template index equals childIndex, or returns null if none does. With no source, or a source
	 * directly on a page, the siblings are the children of page pageNum looked up through ds.
	 */
	private DSSection findSection(DataStream ds,
		int pageNum,
		int row, short childIndex, JRObjectResult source)
		throws JRStopEngineException
	{

		DSSection currentScaner = null;
		JRObjectResult object = null;
		Vector result = getSiblings(source, null, ds, pageNum, true, false);
		int i = 0, size = result.size();
		for(i = 0; i < size; i++)
		{
			object = (JRObjectResult) result.elementAt(i);
			if(object instanceof DSSection)
			{
				int rowField = ((DSSection)object).getRecordIndex();
				short columnField = object.getTemplateIndex();
				if(rowField == row && columnField == childIndex)
				{
					currentScaner = (DSSection)object;
				}
			}
		}
		return currentScaner;
	}


	private DSSection findSectionInPage (DataStream ds,
		int pageNum,
		int row, short childIndex)
		throws JRStopEngineException
	{

		// Same search over the direct children of page pageNum, without source or subreport
		// handling; the last match wins.
		DSSection currentScaner = null;
		Communicator c = ds.getCommunicator();
		JRObjectResult object = null;
		DSPage tmpPage = c.getPage(pageNum);
		Vector result = tmpPage.getChildren();
		int i = 0, size = result.size();
		for(i = 0; i < size; i++)
		{
			object = (JRObjectResult) result.elementAt(i);
			if(object instanceof DSSection)
			{
				int rowField = ((DSSection)object).getRecordIndex();
				short columnField = object.getTemplateIndex();
				if(rowField == row && columnField == childIndex)
				{
					currentScaner = (DSSection)object;
				}
			}
		}
		return currentScaner;
	}

	// get the index of the section among its siblings
	private int indexOfSection(DataStream ds,
		int pageNum, DSSection section, JRObjectResult source)
		throws JRStopEngineException
	{

		// Returns the first index whose element equals section, in the same list findSection
		// searched, or -1 if there is none.
		Vector result = getSiblings(source, null, ds, pageNum, true, false);
		JRObjectResult object = null;
		for(int i = 0, size = result.size(); i < size; i++)
		{
			object = (JRObjectResult) result.elementAt(i);
			if(object instanceof DSSection &&
				section.equals((DSSection) object))
			{
				return i;
			}
		}
		return -1;
	}

	private int indexOfSectionInPage(DataStream ds,
		int pageNum, DSSection section)
		throws JRStopEngineException
	{
		// Returns the position of section among the direct children of page pageNum, or -1 if it
		// is not there.
		JRObjectResult object = null;
		Communicator c = ds.getCommunicator();
		DSPage curPage = c.getPage(pageNum);
		Vector result = curPage.getChildren();

		for(int i = 0, size = result.size(); i < size; i++)
		{
			object = (JRObjectResult) result.elementAt(i);
			if(object instanceof DSSection &&
				section.equals((DSSection) object))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Chooses the list a scan runs over. With no source, or a source whose parent is a page, it is
	 * the children of page, or of page pageNum from ds when page is null. A source inside a
	 * subreport (type 45) uses that subreport's children when isPrePage is true. Otherwise,
	 * isMatched picks searchFirstSubReport or searchLastSubReport on page, with an empty vector
	 * when neither returns a subreport. Any other parent leaves the result null.
	 */
	private Vector getSiblings(JRObjectResult source, DSPage page, DataStream ds, int pageNum, boolean isPrePage, boolean isMatched)
		throws JRStopEngineException
	{
		Vector result = null;
		Communicator c;
		DSPage curPage;
		Containable parent = source == null ? null : source.getParent();
		if(source == null || parent instanceof DSPage)
		{
			curPage = page;
			if(curPage == null)
			{
				c = ds.getCommunicator();
				curPage = c.getPage(pageNum);
			}
			result = curPage.getChildren();
		}else
		{
			JRObjectResult master = (JRObjectResult) parent;
			DSSubReport subReport = null;
			// subreport
			if(master.getObjectType() == 45)
			{
				subReport = (DSSubReport) master;
 				if(!isPrePage)
 				{
 					// find the matching subreport on the given page
 					if(isMatched)
						subReport = page.searchFirstSubReport(subReport.getTemplateIndex(),
 							subReport.getSubIdx());
 					else
 						subReport = page.searchLastSubReport(subReport.getTemplateIndex(),
 							subReport.getSubIdx());
				}
				if(subReport != null)
 					result = subReport.getChildren();
 				else
 					result = new Vector();
			}
		}
		return result;
		}


	/**
	 * Looks in comparator for a subreport built from the same template object as fromDest.
	 */
	private DSSubReport findSubReport(DSPage comparator, DSSubReport fromDest)
	{
		return this.findSubReportIn(comparator, fromDest.getTemplate(), fromDest.getTemplateIndex());
	}
	/**
	 * Depth-first over children. In each container, the first type 45 subreport decides the
	 * result: it is returned when its template is the same object as toSub, and null is returned
	 * for that container otherwise. Nested containers are searched in order, and the first hit
	 * returns at once.
	 */
	private DSSubReport findSubReportIn(DSContainable c, DSTemplatible toSub,
		int subIdx)
	{
		DSSubReport dest = null;
		Vector children = c.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			JRObjectResult jro = (JRObjectResult) children.get(i);
			if(jro instanceof DSSubReport &&
				jro.getObjectType() == 45)
			{
				if(jro.getTemplate() == toSub)
				{
					dest = (DSSubReport) jro;
				}
				// stops at the first subreport
				break;
			}else if(jro instanceof DSContainable)
			{
				dest = findSubReportIn((DSContainable) jro,
					toSub, subIdx);
				if(dest != null) return dest;
			}
		}
		return dest;
	}


	/**
	 * Maps a section type code to a readable label, and any other code to "error type:" followed
	 * by the number; for example, 999 gives "error type:999".
	 */
	private String describeType(int type)
	{
		String desc = null;
		switch(type)
		{
			case 513: desc = "report header panel"; break;
			case 514: desc = "page header panel"; break;
			case 515: desc = "group header panel"; break;
			case 516: desc = "report footer panel"; break;
			case 517: desc = "page footer panel"; break;
			case 518: desc = "group footer panel"; break;
			case 519: desc = "detail panel"; break;
			default: desc = "error type:" + type;
		}
		return desc;
	}


	/**
	 * Formats the text of oldValue with a CharBinaryFormat built from pattern and wraps the result
	 * in a new DbChar, so the value returned is a DbChar whatever oldValue was.
	 */
	DbValue formatValue(Object oldValue, String pattern)
	{
		CharBinaryFormat cbf = new CharBinaryFormat(pattern);
		DbValue newValue = null;
		// The value is compared by its formatted text, so two values that format alike compare
		// equal as group names.
		DbChar dc = new DbChar(cbf.format(oldValue.toString()));
		newValue = (DbValue) dc;
		dc = null;
		return newValue;
	}

	/**
	 * Keeps the margins of page viewingPos, lays copies of the children one after another and
	 * sets the printable height to the sum of their heights. The width is the widest child, but never less than the original printable width.
	 * For example, with page 600x800, printable 500x700 and children 100 and 150 high, the new
	 * page is 600x350 and the printable area is 500x250.
	 */
	private void fitPageArea(Communicator comm, int viewingPos, DSPage page)
		throws JRStopEngineException, IOException
	{
		// The search overloads pass null when no group matched; then nothing is resized.
		if(page == null) return;

		int dh, dw, w, h;
		int i, size;
		Rectangle pageArea = null, printArea = null;
		DSPage dsPage = comm.getPage(viewingPos);
		Vector children = null;
		pageArea = dsPage.getPageArea();
		printArea = dsPage.getPrintableArea();
		// dh and dw are the margins of the viewed page, which are kept around the new printable
		// area.
		dh = pageArea.height - printArea.height;
		dw = pageArea.width - printArea.width;
		children = page.getChildren();
		h = 0;
		w = printArea.width;
		size = children.size();
		for(i = 0; i < size; i++)
		{
			// a copy laid below the ones before it; the source page keeps its own section
			JRVisiableResult child = (JRVisiableResult) ((JRVisiableResult) children.get(i)).clone();
			child.setY(h);
			// The clone replaces the entry in page's list, so anything reading page's children
			// afterwards sees the repositioned copies.
			children.set(i, child);
			h += child.getHeight();
			w = Math.max(child.getWidth(), w);
		}
		page.setPageArea(new Rectangle(pageArea.x, pageArea.y, w + dw,
			h + dh));
		page.setPrintableArea(new Rectangle(printArea.x, printArea.y,
			w, h));
	}

}
