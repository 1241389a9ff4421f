/*
 * Exports report pages to an RTF document. output creates a temporary cache, takes the encoding
 * from the first communicator and lets the subclass build the object factory. It then walks each
 * page of each non-null communicator, builds a twip-sized DocPage from the page and printable
 * areas, and hands it to the subclass's writePage before adding it to the document. The protected
 * helpers convert report units to twips, resolve borders and fills, and draw onto the current
 * docPage, placing each shape by the top Offset of the offsets stack. docPage, currentCommunicator
 * and offsets only hold meaningful values while output runs, and its finally block frees the
 * document and the cache.
 */
package jet.export.rtf;

import com.mirevo.util.JRLog;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Rectangle;

import jet.JRStopEngineException;
import jet.JResource;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExpException;
import jet.export.relayout.table.RectCell;
import jet.export.relayout.table.Row;
import jet.export.rtf.api.DocPage;
import jet.export.rtf.api.FillInfo;
import jet.export.rtf.api.GradientInfo;
import jet.export.rtf.api.ImageInfo;
import jet.export.rtf.api.LineInfo;
import jet.export.rtf.api.ObjectFactory;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.RTFDoc;
import jet.export.util.BorderProperties;
import jet.export.util.CCUtil;
import jet.export.util.DrawBorderAdapter;
import jet.export.util.ExportUtil;
import jet.export.util.FillPatternAdapter;
import jet.export.util.FillPatternProperties;
import jet.export.util.ImageEngine;
import jet.util.Propertiable;

abstract class BaseRtfExport extends BaseTool
{
	private static final int BORDER_IS_ROUND = 20;

	/**
	 * Passing 1440 as the resolution to the Unit conversions makes their "pixel" results twips,
	 * the unit RTF measures in.
	 */
	private static final int TWIPS_PER_INCH = 1440;
	
   /*field*/

	protected ObjectFactory rtfObjfactory;

    private RTFDoc rtfDoc;

    protected DocPage docPage;

	/**
	 * The order matches the TOP, LEFT, BOTTOM, RIGHT constants (0 to 3), so arrays indexed by
	 * those constants line up with these property names.
	 */
	private static final String[] BORDER_LINE_PROPERTIES = new String[]{"TopLine",
																							 	   "LeftLine",
																							 	   "BottomLine",
																							 	   "RightLine",
																					 };

	protected static final String[] NEWBORDERWIDTH = new String[]{"border-top-width",
																					   "border-left-width", 
																					   "border-bottom-width", 
																					   "border-right-width"};
																																				  
	protected static final String[] NEWBORDERCOLOR = new String[]{"border-top-color",
																					   "border-left-color", 
																					   "border-bottom-color", 
																					   "border-right-color"};
																																				  
																																				  
	protected ImageEngine imageEngine = null;
		
	/**
	 * initalValible creates this stack; drawBackGround peeks at it, so at least one Offset must be
	 * pushed before it runs.
	 */
	protected java.util.Stack offsets;//stack of guitools.toolkit.Offset
	

  /*constant*/
  	private static final int FILL_COLOR = 4;
  	
  	protected static final int NONE_LINE = 0;
		
  	private static final int FILL_GRADIENT = 1;
  	
	private static final int FILL_IMAGE = 2;
	
  	private static final int LAYOUT_SECTION = 3;
  	
  	private static final int LAYOUT_PAGE = 4;
  	
  	private static final int LAYOUT_APPEND = 5;
  
	protected static final int TOP = 0;
	
	protected static final int LEFT = 1;
	
	protected static final int BOTTOM = 2;
	
	protected static final int RIGHT = 3;
	
	/**
	 * getBorderInfo hands out these four instances whenever canBeReuse allows, so a later call may
	 * overwrite LineInfo objects returned by an earlier one.
	 */
	private LineInfo leftLine = new LineInfo();
	
	private LineInfo topLine = new LineInfo();
	
	private LineInfo rightLine = new LineInfo();
	
	private LineInfo bottomLine = new LineInfo();
	
	protected static final int CENTER_X = 2;
	
	protected static final int CENTER_Y = 1;
		
	
	protected static final int DELTA_X = 3;
	
	protected static final int DELTA_Y = 2;
	
	protected static final int TOP_LINE = 20;
	
	protected static final int BOTTOM_LINE = 12;
		
	protected static final int LINE_SPACEING = 280;
		
	protected static final String EVAL = "JReport Evaluation Copy";
	
	protected static final String CONTACT = ( "to purchase contact " + JResource.getMessage("Sale") );
	
	protected static final String PHONE =  ( JResource.getMessage("SalePhone") + " / " + JResource.getMessage("homeURL") );
	
	protected static final String EVALFONT = "Arial Narrow";
	
	protected static java.awt.Font FT = new java.awt.Font(EVALFONT, java.awt.Font.PLAIN, 20);
	
	protected static java.awt.Font FB = new java.awt.Font(EVALFONT, java.awt.Font.PLAIN, 12);
	
	protected static final java.awt.font.FontRenderContext FTR = new java.awt.font.FontRenderContext(FT.getTransform(), false, true);
	
	protected static final java.awt.font.FontRenderContext FBR = new java.awt.font.FontRenderContext(FT.getTransform(), false, true);
	
	protected static final java.awt.Color DEF_COLOR = java.awt.Color.cyan;
	
	/**
	 * String bounds are measured with a 20-point font and multiplied by 20, the number of twips in
	 * a point (1440 / 72), so TH and TW give the banner text's height and width in twips.
	 */
	protected static final int TH = (int)(FT.getStringBounds(EVAL, FTR).getHeight() * 20);
	
	protected static final int BH = (int)(FB.getStringBounds(CONTACT, FBR).getHeight() * 20);
	
	protected static final int TW = (int)(FT.getStringBounds(EVAL, FTR).getWidth() * 20);
	
	/**
	 * The two lower banner lines add 500 twips of extra width on top of their measured text
	 * widths.
	 */
	protected static final int BW1 = (int)(FB.getStringBounds(CONTACT, FBR).getWidth() * 20) + 500;
	
	protected static final int BW2 = (int)(FB.getStringBounds(PHONE, FBR).getWidth() * 20) + 500;

	protected  static final int TEXT_RENDER = 0;
	
	protected  static final int TEXT_FIELD_RENDER = 4;	
	
	protected RtfCache cache;
	
	private Communicator[] communicators;	
		
	/**
	 * When false, the four page margins passed to PageInfo stay 0 for every page.
	 */
	private boolean keepMargins;
	
	/**
	 * The image engine is set to the same 96 resolution that output forces on each communicator
	 * while it exports.
	 */
	BaseRtfExport(final Communicator[] communicators, final boolean noMargin)
	{
		this.communicators = communicators;

		keepMargins = !noMargin;
			
		//default resolution 96
		imageEngine = new ImageEngine();
		imageEngine.setResolusion(96);
	}
	
	/**
	 * Pages are counted from 1 within each communicator; pages before firstPage are consumed and
	 * skipped, and the loop stops after page lastPage. With these initial values every page is
	 * written.
	 */
	private int firstPage = -1;
	
	private int lastPage = Integer.MAX_VALUE;

	/**
	 * Set for each page before writePage runs; getCurPageBookMark and getLinkInfo read it, so they
	 * only give meaningful results while a page is being written.
	 */
	private Communicator currentCommunicator;
	
	void output(final java.io.BufferedOutputStream outputStream, java.io.File tmpDir) throws java.io.IOException,
																		 	  				 JRStopEngineException,
																		          			 ExpException
	{													  
		// The cache must exist before any page is written, and clear in the finally block removes
		// it again.
		createCache(tmpDir);
		
		// Only the first communicator's encoding applies to the whole document; null or blank text
		// falls back to UTF-8.
		String encoding = communicators[0].getEncoding();
		
		if(encoding == null|| encoding.trim().length() == 0)
		{
			encoding = "UTF-8";
		}
		
		createObjFactory(encoding);
		
		// createObjFactory must have assigned rtfObjfactory by this point, because getDoc is
		// called on it straight away.
		rtfDoc = rtfObjfactory.getDoc();
		
		initalValible();
		
		try
		{
			for(int i = 0; i < communicators.length; i++)
			{
				final Communicator communicator = communicators[i];
				
				if(communicator == null)
				{
					logCommunicatorNullInfo(i);
					
					continue;
				}
				
				// Blocks until the communicator has finished, so that the enumeration below sees
				// all of its pages.
				awaitCommunicator(communicator);
				
				// The original resolution is saved and restored in the finally block, because
				// export forces it to 96 for the duration of the loop.
				final int resolution = communicator.getResolution();
				
				try
				{
					communicator.setResolution(96);
					// When ie() on the first data stream returns 1, writeEvaluation is called
					// after writePage on every page of this communicator.
					final boolean isNoPrintEd = ((DataStream)communicator.getDataStream(0)).ie() == 1;
					
					final CommEnumeration enumeration = new CommEnumeration(communicator);
					
					int left = 0;
					
					int top = 0;
					
					int right = 0;
					
					int bottom = 0;
					
					int count = 0;
					
					// Holds the communicators already met; when the enumeration moves to a
					// communicator that differs from the top entry, it is pushed and that page
					// gets appendPage true. The main communicator starts on the stack, so its
					// first page gets false.
					final java.util.Stack s = new java.util.Stack();
					
					s.push(communicator);
					
					// The background of header 0 becomes the page colour of every page from this
					// communicator.
					Color pageColor = communicator.getHeaderInfo(0).background;
					
					int pgControlType = 0;
																				
					while(enumeration.hasMoreElements())
					{
						
						ExportUtil.checkStop(communicator);

						count++;
						
						if(count < firstPage)
						{
							// A skipped page must still be consumed so that the enumeration
							// advances.
							enumeration.nextElement();
							
							continue;
						}
						
						currentCommunicator = enumeration.getCurrentCommunicator();

						final boolean appendPage;
						
						if(!currentCommunicator.equals(s.peek()))
						{
							s.push(currentCommunicator);
							appendPage = true;
						}
						else
						{
							appendPage = false;
						}
						
						final DSPage dsPage = (DSPage)enumeration.nextElement();
						Rectangle pageRect = dsPage.getPageArea();					
						Rectangle area = dsPage.getPrintableArea();
						
						//margins stay 0 when no margin is asked
						if(keepMargins)
						{
						
							// Margins are the gaps between the page and its printable area. For
							// example, a page width of 850 with area.x 100 and area.width 650
							// gives a right margin of 850 - 750 = 100 units before conversion.
							left = unitToTwip(area.x);
							
							top = unitToTwip(area.y);
							
							right = unitToTwip(pageRect.width - (area.x + area.width));
							
							bottom = unitToTwip(pageRect.height - (area.y + area.height));
							
						}
						
						int width = unitToTwip(pageRect.width);
						
						int height = unitToTwip(pageRect.height);
						
						PageInfo pageInfo = new PageInfo(width, height, left, top, right, bottom, pageColor);
						
						// Each page gets a new docPage, which is the drawing target for all
						// helpers during writePage and writeEvaluation.
						docPage = rtfObjfactory.createPage(pageInfo);
						
						writePage(dsPage, appendPage);	
						
						if(isNoPrintEd)
						{
							writeEvaluation();
						}
						
						rtfDoc.addPage(docPage);	
						
						// The check runs after the page is added, so page number lastPage itself
						// is still written.
						if(count == lastPage)
						{
							break;
						}

					}
				}
				finally
				{
					communicator.setResolution(resolution);
				}
			}
			
			// The document is written only once, after all communicators; an exception before this
			// point skips the write, but the finally block still frees resources.
			rtfDoc.output(outputStream);
			
			outputStream.flush();
		}
		finally
		{
			// Runs on success and on failure; nulling rtfDoc prevents a second free through this
			// field.
			if(rtfDoc != null)
			{
				rtfDoc.free();
				
				rtfDoc = null;
			}
			
			clear();
		}
	}
	
	/**
	 * Waits for the communicator to finish and, when trace level 4 is on, logs the elapsed
	 * milliseconds.
	 */
	private void awaitCommunicator(final Communicator communicator) throws ExpException
	{
		final long s = System.currentTimeMillis();
			
		communicator.waitFinished();

		final long end = System.currentTimeMillis();
			
		if(JRLog.isTrace(4))
		{
			JRLog.trace(4, 4406005, new Long(end - s));
		}
	}
	
    /**
     * Same "mark" plus hashCode form that getLinkInfo builds for a linked communicator, so the two
     * names match when they refer to the same communicator object.
     */
    protected String getCurPageBookMark()
	{
		return "mark" + currentCommunicator.hashCode();
	}
	
	/**
	 * A linkComm of -1 means the field has no linked communicator, so its link condition is
	 * resolved to link text instead. Returns null when neither gives a link.
	 */
	protected LinkInfo getLinkInfo(final DSField dsField)
	{
		LinkInfo linkInfo;
		
		final int linkComm = dsField.getLinkComm();
						 
		if(linkComm != -1)
		{
			final Communicator c = currentCommunicator.getLinkedComm(linkComm);
							 	
			linkInfo = new LinkInfo("mark" + c.hashCode(), true);
		}
		else
		{
			final String link = currentCommunicator.getLinkedInfo(dsField.getLinkCondition());
							 	
			if(link != null)
			{
				linkInfo = new LinkInfo(link, false);
			}
			else
			{
				linkInfo = null;
			}
		}
		return linkInfo;
	}
	
	/**
	 * linkReport is true when link is a bookmark name of a linked communicator, and false when
	 * link is text from getLinkedInfo.
	 */
	class LinkInfo
	{
		private String link;
		
		private boolean linkReport;
		
		public LinkInfo(final String link, final boolean isReport)
		{
			this.link = link;
			
			this.linkReport = isReport;
		}
		
		public boolean isLinkReport()
		{
			return linkReport;
		}
		
		public String getLink()
		{
			return link;
		}
	}
	
	protected abstract void writeEvaluation() throws java.io.IOException;

	/**
	 * The flag is the appendPage value from output: true on the first page taken from a
	 * communicator not on top of the tracking stack.
	 */
	protected abstract void writePage(final DSPage page, 
									  final boolean flag) throws java.io.IOException;
									
	protected abstract void createObjFactory(final String encoding);
							   
	protected void initalValible()
	{
		offsets = new java.util.Stack();
	}
	
	/**
	 * Called from output's finally block; clears the cache and drops the reference, and does
	 * nothing when no cache exists.
	 */
	protected void clear()
	{
		if(cache != null)
		{
			cache.clear();
			cache = null;
		}
		
	}
	
	/**
	 * Recursively deletes the contents of a directory, then the directory itself. A null argument
	 * or a path that does not exist is ignored, and the results of delete are not checked.
	 */
	protected void deleteFile(final java.io.File tmpDir)
	{
		if(tmpDir != null)
		{
			if(tmpDir.isFile() && tmpDir.exists()) 
			{
				tmpDir.delete();
			}
			else if(tmpDir.isDirectory()&&tmpDir.exists())
			{
				final java.io.File[] files = (tmpDir.listFiles());
				
				if(files != null)
				{
					for(int i = 0; i < files.length; i++)
					{
						deleteFile(files[i]);
					}
				}
				
				tmpDir.delete();
			}
		}
	}
	
	private void createCache(final java.io.File tmpDir)
	{
		cache = new RtfCache(tmpDir, "rtf");
	}
		
	
	protected int unitToTwip(final int value)
	{
		return Unit.convertUnitToPixel(value, TWIPS_PER_INCH);
	}
	
	protected int inchToTwip(final int value)
	{
		return Unit.convertInchToPixel(value, TWIPS_PER_INCH);
	}
	
	protected int twipToUnit(final int value)
	{
		return Unit.convertPixelToUnit(value, TWIPS_PER_INCH);
	}
	
	//////////////////////////////////////////////////////
	protected LineInfo[] getRowBorder(final Row row)
	{
		final LineInfo[] rtn = new LineInfo[4];
		
		if(row.hasLeftBorder())
		{
			rtn[LEFT] = new LineInfo();
			
			rtn[LEFT].setColor(row.getLeftBorderColor());
			
			setLineStyle(rtn[LEFT], row.getLeftBorderStyle());
			
			rtn[LEFT].setLineWidth(unitToTwip(row.getLeftBorderWidth()));
		}
		
		if(row.hasTopBorder())
		{
			rtn[TOP] = new LineInfo();
			
			rtn[TOP].setColor(row.getTopBorderColor());
			
			setLineStyle(rtn[TOP], row.getTopBorderStyle());
			
			rtn[TOP].setLineWidth(unitToTwip(row.getTopBorderWidth()));
		}
		
		if(row.hasRightBorder())
		{
			rtn[RIGHT] = new LineInfo();
			
			rtn[RIGHT].setColor(row.getRightBorderColor());
			
			setLineStyle(rtn[RIGHT], row.getRightBorderStyle());
			
			rtn[RIGHT].setLineWidth(unitToTwip(row.getRightBorderWidth()));
		}
		
		if(row.hasBottomBorder())
		{
			rtn[BOTTOM] = new LineInfo();
			
			rtn[BOTTOM].setColor(row.getBottomBorderColor());
			
			setLineStyle(rtn[BOTTOM], row.getBottomBorderStyle());
			
			rtn[BOTTOM].setLineWidth(unitToTwip(row.getBottomBorderWidth()));
		}
		
		return rtn;
	}
	
	/**
	 * Same per-side rule as getRowBorder, applied to a cell's borders.
	 */
	protected LineInfo[] getCellBorder(final RectCell cell)
	{
		final LineInfo[] rtn = new LineInfo[4];
		
		if(cell.hasLeftBorder())
		{
			rtn[LEFT] = new LineInfo();
			
			rtn[LEFT].setColor(cell.getLeftBorderColor());
			
			setLineStyle(rtn[LEFT], cell.getLeftBorderStyle());
			
			rtn[LEFT].setLineWidth(unitToTwip(cell.getLeftBorderWidth()));
		}
		
		if(cell.hasTopBorder())
		{
			rtn[TOP] = new LineInfo();
			
			rtn[TOP].setColor(cell.getTopBorderColor());
			
			setLineStyle(rtn[TOP], cell.getTopBorderStyle());
			
			rtn[TOP].setLineWidth(unitToTwip(cell.getTopBorderWidth()));
		}
		
		if(cell.hasRightBorder())
		{
			rtn[RIGHT] = new LineInfo();
			
			rtn[RIGHT].setColor(cell.getRightBorderColor());
			
			setLineStyle(rtn[RIGHT], cell.getRightBorderStyle());
			
			rtn[RIGHT].setLineWidth(unitToTwip(cell.getRightBorderWidth()));
		}
		
		if(cell.hasBottomBorder())
		{
			rtn[BOTTOM] = new LineInfo();
			
			rtn[BOTTOM].setColor(cell.getBottomBorderColor());
			
			setLineStyle(rtn[BOTTOM], cell.getBottomBorderStyle());
			
			rtn[BOTTOM].setLineWidth(unitToTwip(cell.getBottomBorderWidth()));
		}
		
		return rtn;
	}
	

	
	/**
	 * Uses the per-side new-style width and colour when border-top-width exists, otherwise the
	 * single BorderWidth and BorderColor for all sides. Only sides whose twip width is above 0 are
	 * returned; the rest are null, and a side with style 0 but positive width is still returned.
	 */
	protected LineInfo[] getBorderInfo(final JRVisiableResult result)
	{
		final int[] lineType = getBorderStyle(result);
		
		final int[] borderWidth;
		
		final Color[] borderColor;
		 
		//new-style border properties take precedence
		if(result.getPropertyByName(NEWBORDERWIDTH[TOP]) != null)
		{
			borderWidth = getBorderWidth(result, true);

			borderColor = getBorderColor(result, true);
		}
		else
		{
			borderWidth = getBorderWidth(result, false);

			borderColor = getBorderColor(result, false);
		}

		final LineInfo lLine;
		
		final LineInfo rLine;
		
		final LineInfo tLine;
		
		final LineInfo bLine;
		
		if(leftLine.canBeReuse())
		{
			lLine = leftLine;
		}
		else
		{
			lLine = new LineInfo();
		}

		if(rightLine.canBeReuse())
		{
			rLine = rightLine;
		}
		else
		{
			rLine = new LineInfo();
		}
		
		if(topLine.canBeReuse())
		{
			tLine = topLine;
		}
		else
		{
			tLine = new LineInfo();
		}
		
		if(bottomLine.canBeReuse())
		{
			bLine = bottomLine;
		}
		else
		{
			bLine = new LineInfo();
		}
		
		setLineStyle(lLine, lineType[LEFT]);
		
		setLineStyle(tLine, lineType[TOP]);
		
		setLineStyle(rLine, lineType[RIGHT]);
		
		setLineStyle(bLine, lineType[BOTTOM]);
		
		//////////////////////////////
		lLine.setColor(borderColor[LEFT]);
		
		tLine.setColor(borderColor[TOP]);
		
		rLine.setColor(borderColor[RIGHT]);
		
		bLine.setColor(borderColor[BOTTOM]);
		/////////////////////////////////////////
		
		//////////////////////////////
		lLine.setLineWidth(unitToTwip(borderWidth[LEFT]));
		
		tLine.setLineWidth(unitToTwip(borderWidth[TOP]));
		
		rLine.setLineWidth(unitToTwip(borderWidth[RIGHT]));
		
		bLine.setLineWidth(unitToTwip(borderWidth[BOTTOM]));
		/////////////////////////////////////////////
		final LineInfo[] rtnValule = new LineInfo[4];
		
		if(lLine.getLineWidth() > 0)
		{
			rtnValule[LEFT] = lLine;
		}
		
		if(tLine.getLineWidth() > 0)
		{
			rtnValule[TOP] = tLine;
		}
		
		if(rLine.getLineWidth() > 0)
		{
			rtnValule[RIGHT] = rLine;
		}
		
		if(bLine.getLineWidth() > 0)
		{
			rtnValule[BOTTOM] = bLine;
		}
		
		return rtnValule;
	}
	
	/**
	 * Reads TopLine, LeftLine, BottomLine and RightLine into the slots with the same index
	 * constants.
	 */
	protected int[] getBorderStyle(final JRVisiableResult object)//top, left, bottom, right
	{
		final int[] rtnValue = new int[4];
		
		for(int i = 0; i < 4; i++)
		{
				rtnValue[i] = getIntProperty(object, BORDER_LINE_PROPERTIES[i]);	
		}
		
		return rtnValue;
	} 
	
	
	/**
	 * True only when none of the four line-style properties is changed by a formula.
	 */
	protected boolean borderStyleCanBeStrore(final JRVisiableResult object)
	{
		for(int i = 0; i < 4; i++)
		{
			if(isChangeByFormularProperty(object, BORDER_LINE_PROPERTIES[i]))
			{
				return false;
			}
		}
		
		return true;
	}
	
	protected boolean isChangeByFormularProperty(final JRObjectResult object, final String propName)
	{
		return CCUtil.isChangeByFormularProperty(object, propName);
	}
	
	/**
	 * Checks the object's template, not the object itself; returns false when the template lacks
	 * the property.
	 */
	protected boolean isChangeByFormularNewProperty(final JRObjectResult object, final String propName)
	{
		final Propertiable prop = object.getTemplate().getPropertyByName(propName);
		
		if(prop != null && prop.isChangeByOther())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * In new-style mode each side reads its own property; otherwise the single BorderWidth value
	 * is copied to all four slots.
	 */
	protected int[] getBorderWidth(final JRVisiableResult object, final boolean isNewBord)//top, left, bottom, right
	{
		final int[] rtnValue = new int[4];
		
		if(isNewBord)
		{
			for(int i = 0; i < 4; i++)
			{
				rtnValue[i] = getNewIntProperty(object, NEWBORDERWIDTH[i]);
			}
		}
		else
		{
			final int borderWidth = getIntProperty(object, "BorderWidth");
			
			for(int i = 0; i < 4; i++)
			{
				rtnValue[i] = borderWidth;
			}
		}
		
		return rtnValue;
	} 
	
	
	/**
	 * True only when the width properties for the chosen mode are not changed by a formula: all
	 * four per-side ones in new-style mode, or the single BorderWidth otherwise.
	 */
	protected boolean borderWidthCanBeStore(final JRVisiableResult object, final boolean isNewBord)
	{
		if(isNewBord)
		{
			for(int i = 0; i < 4; i++)
			{
				if(isChangeByFormularNewProperty(object, NEWBORDERWIDTH[i]))
				{
					return false;
				}
			}
			
			return true;
		}
		else
		{
			return !isChangeByFormularProperty(object, "BorderWidth");
		}
	}
	
	/**
	 * Same two modes as getBorderWidth: four separate colour properties, or one BorderColor shared
	 * by all sides.
	 */
	protected Color[] getBorderColor(final JRVisiableResult object, final boolean isNewBord)//top, left, bottom, right
	{
		final Color[] rtnValue = new Color[4];
		
		if(isNewBord)
		{
			for(int i = 0; i < 4; i++)
			{
				rtnValue[i] = getNewColorProperty(object, NEWBORDERCOLOR[i]);	
			}
		}
		else
		{
			final Color tmp = getColorProperty(object, "BorderColor");
			
			for(int i = 0; i < 4; i++)
			{
				rtnValue[i] = tmp;
			}
		}
		return rtnValue;
	} 
	
	
	protected boolean borderColorCanBeStore(final JRVisiableResult object, final boolean isNewBord)
	{
		if(isNewBord)
		{
			for(int i = 0; i < 4; i++)
			{
				if(isChangeByFormularNewProperty(object, NEWBORDERCOLOR[i]))
				{
					return false;
				}
			}
			
			return true;
		}
		else
		{
			return !isChangeByFormularProperty(object, "BorderColor");
		}
	}
	
	
	/**
	 * Codes 1 to 5 set a style and dash byte pair. Any other code, including 0, sets style 0 but
	 * leaves the dash value untouched, so a reused LineInfo keeps any dash value set earlier.
	 */
	protected void setLineStyle(final LineInfo line, final int lineType)
	{
		switch(lineType)
		{
			case 1:
				line.setLineStyle((byte)1);
				line.setDashed((byte)6);
				break;
			case 2:
				line.setLineStyle((byte)1);
				line.setDashed((byte)9);
				break;
			case 3:
				line.setLineStyle((byte)1);
				line.setDashed((byte)8);
				break;
			case 4:
				line.setLineStyle((byte)1);
				line.setDashed((byte)10);
				break;
			case 5:
				line.setLineStyle((byte)2);
				line.setDashed((byte)6);
				break;
			default:
				line.setLineStyle((byte)0);
				break;
		}
	}

	/*
	 * offseWidth: horizontal width compensation
	*/
	protected int[] drawBackGround(final DSContainer dsContainer, final int offseWidth, final int sign) throws java.io.IOException
	{	
		final int[] info = new int[4];//left, top, width, height
		
		final Offset offset = (Offset)offsets.peek();
		
		int left = unitToTwip(dsContainer.getX() + offset.dx) + offseWidth;
		
		final int top = unitToTwip(getY(dsContainer, sign) + offset.dy);
		
		final int width = unitToTwip(dsContainer.getWidth());
		
		final int height = unitToTwip(dsContainer.getHeight());
					
		final FillInfo fill = getFillProperty(dsContainer);
		
		if( fill != null)
		{
			// Object type 45 with a round border joint gets a rounded fill; every other fill is
			// rectangular.
			if(dsContainer.getObjectType() == 45 && BorderIsRound(dsContainer))
			{
				docPage.fillRoundBoxBackGround(left, top, width, height, fill);
			}
			else
			{
				docPage.fillBackGround(left, top, width, height, fill);
			}
		}
		
		info[0] = left;
		
		info[1] = top;
		
		info[2] = width;
		
		info[3] = height;
		
		return info;
	}
	
	protected boolean BorderIsRound(final JRVisiableResult obj)
	{
		boolean bRound = false;
		
		// The border properties are converted at resolution 72, but only their joint setting is
		// examined.
		final BorderProperties borderProperties = DrawBorderAdapter.ConvertBorderProperties(obj, 72);
		
		if(borderProperties.getBorderJoint() == BorderProperties.BORDERJOINT_ROUND)
		{
			bRound = true;
		}
		
		return bRound;		
	}

	
	/**
	 * Returns null only for a colour fill without a background colour. Image fills and any
	 * unrecognised pattern type are both rendered to an image through getGroundImage.
	 */
	protected FillInfo getFillProperty(final JRVisiableResult dsContainer) throws java.io.IOException
	{
		final FillPatternProperties fillpp = FillPatternAdapter.ConvertProperties(dsContainer);
		
		final int fillPatternType;
		
		final FillInfo fillInfo = new FillInfo();
				
		fillPatternType = fillpp.getFillPatternType();
				
		if(fillPatternType == FillPatternProperties.FILL_COLOR
			&& fillpp.getBackgroundColor() == null)
		{
			return null;
		}
		
		if(fillPatternType == FillPatternProperties.FILL_COLOR)
		{
			fillInfo.setFillColor(fillpp.getBackgroundColor());
		}
		else if (fillPatternType == FillPatternProperties.FILL_IMAGE)
		{
			fillInfo.setImage(getGroundImage(dsContainer));
		}
		else if (fillPatternType == FillPatternProperties.FILL_GRADIENT)
		{
			final Color startColor = fillpp.getGradientStartColor();
			
			final Color endColor = fillpp.getGradientEndColor();
		
			final int transparency = fillpp.getTransparency();
		
			final int gradientStyle = fillpp.getGradientStyle();
			
			fillInfo.setGradient(new GradientInfo(startColor, endColor,
			                                          transparency, gradientStyle));
		}
		else
		{
			fillInfo.setImage(getGroundImage(dsContainer));
		}
		
		return fillInfo;
	}
	
	
	/**
	 * Paints the fill pattern into an ARGB image the size of the container's bounds, then reports
	 * its size in twips. BufferedImage rejects a zero width or height, so an empty bounds
	 * rectangle fails here.
	 */
	protected ImageInfo getGroundImage(final JRVisiableResult dsContainer) throws java.io.IOException
	{
		final Rectangle area = dsContainer.getBounds();
		
		final java.awt.image.BufferedImage imageBuffer = new java.awt.image.BufferedImage((int)area.getWidth(), (int)area.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
		
		final java.awt.Graphics g = imageBuffer.getGraphics();
		
		new FillPatternAdapter(dsContainer).fillPattern(g, new Rectangle(0, 0, area.width, area.height));
		
		g.dispose();
		
		final int[] result =  getImageWH(imageBuffer);

		return new ImageInfo(imageBuffer, result[0], result[1]);
	}
	
	
	/**
	 * Pixels are converted to report units and then to twips, giving the width in slot 0 and the
	 * height in slot 1.
	 */
	protected int[] getImageWH(final java.awt.Image image)
	{
		final int[] result = new int[2];
		final int imageWidth = Unit.convertPixelToUnit(image.getWidth(null));

		final int imageHeight= Unit.convertPixelToUnit(image.getHeight(null));
		
		result[0] = unitToTwip(imageWidth);
		
		result[1] = unitToTwip(imageHeight);
		
		return result;
	}
	


	
	/**
	 * A side is drawn only when its style is not NONE_LINE and its width is non-zero. Each line is
	 * shifted inward by half its twip width so the stroke stays inside the box; for example, a
	 * 30-twip top border is drawn at top + 15.
	 */
	protected void drawBorder(final DSContainer dsContainer, final int left, final int top, final int width, final int height) throws java.io.IOException
	{
		final int[] lineType = getBorderStyle(dsContainer);
		
		final int[] borderWidth;
		
		final Color[] borderColor;
		 
		//new-style border properties take precedence
		if(dsContainer.getPropertyByName(NEWBORDERWIDTH[TOP]) != null)
		{
			borderWidth = getBorderWidth(dsContainer, true);
		
			borderColor = getBorderColor(dsContainer, true);
		}
		else
		{
			borderWidth = getBorderWidth(dsContainer, false);

			borderColor = getBorderColor(dsContainer, false);
		}
		
	
		//begin draw
		LineInfo line = new LineInfo();
		
		//draw top
		if(lineType[TOP] != NONE_LINE && borderWidth[TOP] != 0)
		{
			final int topLineWidth = unitToTwip(borderWidth[TOP]);
				
			final int topLineAdjust = topLineWidth / 2;
				
			line.setLineWidth(topLineWidth);
				
			line.setColor(borderColor[TOP]);
				
			setLineStyle(line, lineType[TOP]);
			
			docPage.drawLine(left, top + topLineAdjust, left + width, top + topLineAdjust, line);
						
		}

		//left
		if(lineType[LEFT] != NONE_LINE  && borderWidth[LEFT] != 0)
		{
			final int leftLineWidth = unitToTwip(borderWidth[LEFT]);
			
			final int leftLineAdjust = leftLineWidth / 2;
		
			line.setLineWidth(leftLineWidth);
		
			line.setColor(borderColor[LEFT]);
		
			setLineStyle(line, lineType[LEFT]);
		
			docPage.drawLine(left + leftLineAdjust, top, left + leftLineAdjust, top + height, line);
		}

		//bottom
		if(lineType[BOTTOM] != NONE_LINE && borderWidth[BOTTOM] != 0)
		{
			final int bottomLineWidth = unitToTwip(borderWidth[BOTTOM]);
			
			final int bottomLineAdjust = bottomLineWidth / 2;
			
			line.setLineWidth(bottomLineWidth);
			
			line.setColor(borderColor[BOTTOM]);
			
			setLineStyle(line, lineType[BOTTOM]);

			docPage.drawLine(left, top + height - bottomLineAdjust, left + width, top + height - bottomLineAdjust, line);
		}

		//right
		if(lineType[RIGHT] != NONE_LINE && borderWidth[RIGHT] != 0)
		{
			final int rightLineWidth = unitToTwip(borderWidth[RIGHT]);
			
			final int rightLineAdjust = rightLineWidth / 2;
			
			line.setLineWidth(rightLineWidth);
			
			line.setColor(borderColor[RIGHT]);
			
			setLineStyle(line, lineType[RIGHT]);
			
			docPage.drawLine(left + width - rightLineAdjust, top, left + width - rightLineAdjust, top + height, line);
		}
		
		line = null;			
	}
	
	
	/**
	 * Draws one shape over the whole box, styled only by the top side's LineInfo. Nothing is drawn
	 * when the top border has no positive twip width.
	 */
	public void drawRoundBorder(final DSContainer dsContainer, final int left, final int top, final int width, final int height) throws java.io.IOException
	{
		final LineInfo[] lineInfo = getBorderInfo(dsContainer);

		if(lineInfo[0] != null)
		{
			docPage.drawShape(left, top, width, height, null, lineInfo[0], 2);
		}
	}
}
