package jet.rptengine.layoutManager;

import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.rptengine.JDSSection;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.TOCNodeCreator;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Lays out the page headers and page footers around the body flow. It keeps the height they use in
 * pageHeaderWH and pageFooterWH so the body space can be worked out from them.
 */
public class ReportBodyLayoutManager extends BasicFlowLayoutManager
{
  private Group groupTree;
  Hashtable headerLevelValues = null;
  private Hashtable footerLevelValues = null;
  private Hashtable sectionQueue = null;
  /**
   * Reset on every layoutPageHeaders call. It counts only headers that are visible and not
   * underlay, because only those push the body down.
   */
  protected int pageHeaderWH = 0;
  /**
   * Unlike pageHeaderWH, this is never reset here. It grows with each footer that takes space, and
   * shrinks only through reducePageFooterWH.
   */
  protected int pageFooterWH = 0;
  private int state = 0;
  /**
   * Bottom edge of the lowest underlay header, measured from the page top. Underlay headers do not
   * advance y, so a 30-unit underlay placed at y=40 gives 70.
   */
  protected int heightForPageHeaderUnderlay;
  private AbstractCreator creator;	//creator used to calculate the formulas.

  public ReportBodyLayoutManager()	//the constructor of ReportBodyLayoutManager.
  {
  }

  /**
   * constructor.
   * @param env the ExecuteEnv.
   */
  public ReportBodyLayoutManager(ExecuteEnv env)
  {
    this.env = env;
  }

  /**
   * store the creator used to calculate the formulas.
   * @param creator the AbstractCreator.
   */
  public void setCreator(AbstractCreator creator) {
      this.creator = creator;
  }

  /**
   * A banded object in the report body lays out its own page headers and footers.
   */
  public boolean isEmbeded()
  {
    return true;
  }/**
     * set the report containers formulas.
     * @param sectionQueue - Hashtable
     */
  public void setSectionQ(Hashtable sectionQueue){
    this.sectionQueue = sectionQueue;
  }

  /**
   * set the group tree.
   * @param tree
   */

  public void set_groupTree(Group tree)
  {
    this.groupTree = tree;
  }

  /**
   * add the current record to the desination page.
   * need to generate page footer(if any), then finish current paging.
   *
   * @param isFinished if this is called at the end of document
   * @throws UserException
   */
  public void breaking(JetRptDataContainer dataContainer, boolean isFinished) throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
  // TOC properties are set from the current result and record before super.breaking closes the
  // page, while both still belong to the page being finished.
  if (currentNode != null) {
      TOCNodeCreator.setTOCNodeProperties(currentResult, -1, currentNode,
                                          currentRecord);
  }
    super.breaking(isFinished);
    // Footers are added only when a page panel is present. Without one, the page is closed with no
    // footers.
    if(this.currentPagePanel != null)
      layoutPageFooters(dataContainer, this.currentRecord);
  }

  /**
   * Removes the page footers that are suppressed on the last page.
   *
   * @throws JRStopEngineException
   */
  public void finish() throws JRStopEngineException
  {
    DSPage page = env.engine.communicator.getCurPage();
    Vector v = page.getChildren();
    int size = v.size();
    JDSSection lastFooter = null;
    // Only the current page is scanned. Footers on pages already sent are not touched.
    for (int i = 0; i < size; i++)
        {
        JRObjectResult obj=(JRObjectResult) v.get(i);
        // Only children with object type 517 are cast to JDSSection. Any other type would fail the
        // cast.
        if (obj.getObjectType() == 517)
            {
            lastFooter = (JDSSection) obj;
            if (lastFooter.isSuppresslastPageFooter())
                {
                page.remove(obj);
                // Height is given back only for footers that were counted in pageFooterWH, which
                // is marked by IncFooterHeight. This keeps the total equal to the footers that
                // remain.
                if (lastFooter.isIncFooterHeight())
                    this.reducePageFooterWH(lastFooter.getHeight());
                }
            }
    }
  }

  public boolean isUpdateable(JRObjectTemplate paramter1)
  {
    // Page header and footer layout never reports updateable templates.
    return false;
  }

  public Group getGroupTree()
  {
    return groupTree;
  }

  private Vector getFormulas(JetRptDataContainer dataContainer)	//get the formulas from the JetRptDataContainer.
  {
	  // A null result means the section has no formulas. Callers then lay it out on the current
	  // record.
	  if (sectionQueue == null)
	      return null;
	  return (Vector) sectionQueue.get(dataContainer);

  }

  /**
   * @param x the poisition x.
   * @param y the poisition y.
   * @param width the width of the layoutspace.
   * @param height the height of the layoutspace.
   */
  public int[] layoutPageHeaders(JetRptDataContainer dataContainer, Vector headers, int x, int y, int width, int height) throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
  JetRptHeaderPanel header;
  JRecord header_record;
  Vector formulas;
  JDSSection section;
  int sectionWidth;
  int sectionHeight;
	heightForPageHeaderUnderlay = 0;

    pageHeaderWH = 0;
    int size = (headers == null ? 0 : headers.size());
    for (int i = 0; i < size; i++) {
          header = (JetRptHeaderPanel) headers.elementAt(i);
          header_record = this.currentRecord;

          // Statically suppressed headers, or headers suppressed when there are no records, only
          // get calculated. No section is created and no height is used.
          if (
              (!header.suppressed.isChangeByOther() && header.suppressed.get())
              ||
              (env.isNoRecord() && !header.suppressedIfNoRecords.isChangeByOther() &&
              header.suppressedIfNoRecords.get())
              )
          { //suppressed ,not calculate formula, but suppress it.
              calculate(header, header_record);
          }
          else
          {
              formulas = getFormulas(header);	//get formulas from the header panel

              if (formulas != null)
              {
                  calculateFormulas(dataContainer, header_record, formulas); //calculate formulas
                  // calculateFormulas may move currentRecord to a new record. If the calculation
                  // was aborted, currentRecord is left unchanged and the old record is used.
                  header_record = this.currentRecord; //this.currentRecord is set in calculateFormulas(..)
                  DSPage curPage = env.engine.communicator.getCurPage();
                  for (int j = 0, sz = formulas.size(); j < sz; j++)
                  {
                      String cname = ( (JetRptFormula) formulas.elementAt(j)).
                              getName();
                      // Each formula result is stored on the current page under the formula's name
                      // as a header-level value.
                      curPage.addHLevelValue(cname,
                                             (DbValue) header_record.getCell(cname).
                                             clone());
                  }
              }

              section = (JDSSection) JRObjectResultCreater.createJRObjectResult(env.engine,
                      (JRObjectTemplate) header, header_record,
                      env.engine.communicator.getCurPage(), this);

              // The record index is always 1 for page headers.
              section.setRecordIndex(1);

              sectionWidth = header.width.getUnit();
              sectionHeight = header.height.getUnit();
              // A size of -1 means the created section has no size of its own, so the template's
              // width and height in units are used.
              if (section.getWidth() == -1)
                  section.setWidth(sectionWidth);
              if (section.getHeight() == -1)
                  section.setHeight(sectionHeight);

              calculate(section, header_record);
              // The header is placed only when it is non-blank or blank sections are not
              // suppressed, it is not suppressed, and it is not suppressed for lack of records.
              // Properties set by formula are read from the section; all others come from the
              // template.
              if (
                          (section.getChildren().size() != 0 ||
                             (header.suppressBlankSection.isChangeByOther() ?
                              !((JetBoolean)section.getPropertyByName("SuppressBlankSection")).get():
                              !header.suppressBlankSection.get()

                             ))

                          &&
                          (
                             header.suppressed.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Suppressed")).get()):
                             (!header.suppressed.get())
                          )

                          &&
                          (
                            !env.isNoRecord() ||  //has records, or not suppressed when there are none
                             (env.isNoRecord() && !((JetBoolean)section.getPropertyByName("SuppressedIfNoRecords")).get())

                          )

                     ) {

                  section.setY(y);
                  rollback(section);
                  if (
                          (
                             header.invisible.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Invisible")).get()):
                             (!header.invisible.get())
                          )
                          &&
                          (
                             header.underlay.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Underlay")).get()):
                             (!header.underlay.get())
                          )
                     )
                  {
                      // Invisible or underlay headers are still appended, but they take no
                      // vertical space.
                      y += section.getHeight();
                      pageHeaderWH += section.getHeight();
                  }

                  if (
                      header.underlay.isChangeByOther() ?
                      ((JetBoolean)section.getPropertyByName("Underlay")).get() :
                      header.underlay.get()
                     )
	                {
	                heightForPageHeaderUnderlay = java.lang.Math.max(
	                heightForPageHeaderUnderlay, y + section.getHeight() );

	                }//end if
                  // References are released before the section is handed to the communicator.
                  section.releaseReferences();
                  env.engine.communicator.append(section);
              }

            }
          }
          // Headers that reach or pass the available height leave no body area, so layout stops
          // with a UserException.
          if (y >= height) //the page headers leave no space on the page
              throw new UserException(300021);

          // Returns the remaining box below the headers. With x=10, y=0, width=500, height=800 and
          // headers 120 high, it returns {10,120,500,680}.
          return new int[]
              {x, y, width, height - y};
      }
    /**
     * calculate the formulas and move to the resulting record.
     * @param container the JetRptDataContainer to be process.
     * @param r the current record.
     * @param formulas the formulas to calculate.
     */
    private void calculateFormulas(JetRptDataContainer container, JRecord r, Vector formulas) throws
            JRStopEngineException, JRScheduleException
    {
        JRecord nextRecord = env.calculatePLFormulaHF(container, groupTree, r, formulas,
                                                creator);
        // On null, currentRecord stays as it was, so callers re-reading it get the previous
        // record.
        if (nextRecord != null) { //null when the calculation was aborted
            setCurrentRecord(nextRecord);
        }
    }


     /**
      * method for control the first container's availabel space, different from pagehead.
      * @param template the JRObjectTemplate to be process.
      * @param isPartialPrcocssed boolean
      * @return int[] the int[0],int[1],int[2],int[3],which represente new x,y, width, height.
      */
     public int[] getContainerPosition(JRObjectTemplate template, boolean isPartialPrcocssed ) throws UserException
     {
         // isPartialPrcocssed has no effect. The call is the same as
         // getContainerPosition(template).
         return getContainerPosition(template);
     }


     /**
      * calculate the section's value
      * update the section's value and set the boolean property of calculated.
      * @param section The JDSSection to be process.
      * @param r the current record of JetRptDataContainer.
      */
     protected final void calculate(JDSSection section, JRecord r)
     {
   // The section is marked calculated and its objects suppressed only when the template
   // calculation returns true.
   if(calculate((JetRptSection) section.getTemplate(), r)) {
       section.setCalculated(true);
       section.suppressObjs();
   }
     }


     public final boolean calculate(JetRptSection truthSection, JRecord r)
     {
      return false; }
    /**
     * When arrive page end, draw the page footers.
     * @param dataContainer the JetRptDataContainer to be process.
     * @param r the current record.
     * @return the y position below the last page footer.
     * @exception UserException
     * @exception DSException.
     */

    private int layoutPageFooters(JetRptDataContainer dataContainer, JRecord r) throws
            UserException, DSException, JRStopEngineException, JRScheduleException
 {
   // Footers start right after the body. That is the container height, or the y of the max box on
   // a logic page, plus the page header height. For example, a body of 600 plus headers of 100
   // puts the first footer at 700.
   int incy = spaceManager.getContainerHeight(), idx = -1;
   JetRptPageFooterPanel footer;
   JRecord footer_record;
   JDSSection section;
   Vector formulas;
   if (env.isLogicPage())
     incy = spaceManager.getMaxBox()[1];
   incy += pageHeaderWH;

   Vector footers = currentPagePanel.getFooters();
   int size = (footers == null ? 0 : footers.size());
   // Footers are read from last to first. Each one is placed below the previous, so the last
   // footer in the list ends up highest.
   for (int i = size - 1; i >= 0; i--) {
         footer = (JetRptPageFooterPanel) footers.elementAt(i);
         idx = footer.getBranchIdx();
         footer_record = r;
         if (
               (!footer.suppressed.isChangeByOther() && footer.suppressed.get())
               ||
               (env.isNoRecord() && !footer.suppressedIfNoRecords.isChangeByOther() &&
               footer.suppressedIfNoRecords.get())
                 )

         { //the section is suppressed it
             calculate(footer, footer_record);

         }
         else
         {
             formulas = getFormulas(footer);	//get formulas from the footer panel
             if (formulas != null)
             {
                 // Footer formulas are calculated the same way as header formulas, but the results
                 // are stored as footer-level values.
                 calculateFormulas(dataContainer, footer_record, formulas); //calculate formulas
                 footer_record = this.currentRecord; //this.currentRecord is set in calculateFormulas(..)
                 DSPage curPage = env.engine.communicator.getCurPage();
                 for (int j = 0, sz = formulas.size(); j < sz; j++)
                 {
                     String cname = ( (JetRptFormula) formulas.elementAt(j)).
                             getName();
                     curPage.addFLevelValue(cname,
                                            (DbValue) footer_record.getCell(cname).
                                            clone());
                 }
             }
             section = (JDSSection) JRObjectResultCreater.createJRObjectResult(env.
                     engine, footer, footer_record,
                     env.engine.communicator.getCurPage(), this);

             // Unlike headers, the footer section is calculated before its record index is set.
             // Its width and height are left as created.
             calculate(section, footer_record);
             section.setRecordIndex(1);
             if (
                         (section.getChildren().size() != 0 ||
                             (footer.suppressBlankSection.isChangeByOther() ?
                              !((JetBoolean)section.getPropertyByName("SuppressBlankSection")).get():
                              !footer.suppressBlankSection.get()

                             ))

                          &&
                          (
                             footer.suppressed.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Suppressed")).get()):
                             (!footer.suppressed.get())
                          )

                          &&
                          (
                            !env.isNoRecord() || //has records, or not suppressed when there are none
                             (env.isNoRecord() && !((JetBoolean)section.getPropertyByName("SuppressedIfNoRecords")).get())
                          )

                     ) {

                  // SuppressInLastPage only marks the section. Whether this is the last page is
                  // not known yet, so finish() removes marked footers later.
                  if (footer.suppressInLastPage.isChangeByOther() ?
                      ((JetBoolean)section.getPropertyByName("SuppressInLastPage")).get():
                      footer.suppressInLastPage.get() )
                      section.setSuppresslastPageFooter(true);
                  if (
                          (
                             footer.invisible.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Invisible")).get()):
                             (!footer.invisible.get())
                          )
                          &&
                          (
                             footer.underlay.isChangeByOther() ?
                             (!((JetBoolean)section.getPropertyByName("Underlay")).get()):
                             (!footer.underlay.get())
                          )
                     )
                  {
                      if (env.isLogicPage() ) {
                          section.setY(incy);
                          incy += section.getHeight();
                      }
                      else
                      {
                          section.setY(incy);
                          incy += section.getHeight();
                      }
                      this.pageFooterWH += section.getHeight();
                      // This flag tells finish() that the height was added to pageFooterWH.
                      // Without it, finish would subtract height that was never counted.
                      section.setIncFooterHeight(true);

                  }
                  section.releaseReferences();
                  // Footers are added straight to the current page rather than appended through
                  // the communicator as headers are.
                  env.engine.communicator.getCurPage().add(section);
              } /*end if*/

         }
      } /*end for*/

  // The y position below the last footer that took space.
  return incy;
  }
  /**
   * return
   * @return int
   */
  public int getPageFooterWH()
  {
    return pageFooterWH;
  }
  /**
   * @param incY the height to reduce by
   */
  public void reducePageFooterWH(int incY)
  {
    // No lower bound is applied. Repeated reductions can drive the value below zero.
    pageFooterWH -= incY;
  }
  /**
   * return the Int number.
   * @return int
   */
  public int getPageHeaderWH()
  {
	    return pageHeaderWH;
	  }
	    /* (non-Javadoc)
     * @see jet.rptengine.layoutManager.BasicFlowLayoutManager#getContainerPosition(jet.datastream.JRObjectResult)
     */
    public int[] getContainerPosition(JRObjectResult absRes) throws
            UserException, DSException
    {
    // absRes must be a JDSSection whose template is a JetRptSection. Anything else fails the cast.
    JDSSection section = (JDSSection) absRes;
    int[] containerPos = new int[4];
    JetRptSection truthSection = (JetRptSection) section.getTemplate();
    containerPos[0] = spaceManager.getX();
    containerPos[1] = spaceManager.getFlowPosition();
    containerPos[2] = spaceManager.getContainerWidth();
    boolean isInvisible = truthSection.invisible.isChangeByOther();
    // calculate a section whose visibility is controlled by a page formula.
    if (isInvisible && !section.isCalculated()) {
        FormulaQueue formulaQueue = env.engine.getFormulaQueue(truthSection);
        if (formulaQueue != null) {
            Hashtable enableFormulas = formulaQueue.getSectionQueue();
            if (section.isControlByPage(enableFormulas)) {
                calculate( section, this.currentRecord);
            }
        }
    }
    /* invisible sections and page header/footer sections get an unlimited height */
    if (
            (
               isInvisible ?
               (!((JetBoolean)section.getPropertyByName("Invisible")).get()):
               (!truthSection.invisible.get())
            )
    && !(truthSection instanceof JetRptSectionPageHeader)
    && !(truthSection instanceof JetRptSectionPageFooter)
    && !(truthSection instanceof JetRptPageFooterPanel)
    && !(truthSection instanceof JetRptPageHeaderPanel)
    )
      containerPos[3] = getContainerPosition(truthSection)[3];
    else
      containerPos[3] = Integer.MAX_VALUE;

  return containerPos;
    }

    public Hashtable getSectionQ()
    {
        return sectionQueue;
    }


}
