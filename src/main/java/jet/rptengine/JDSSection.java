/*
 * A report section result that can be cut into per-page pieces, either vertically (split) or
 * horizontally (hsplit). Each non-trial split call builds a new JDSSection with the children that
 * fit between the last cut and the cut plus the given size. It stores that piece in pageSections
 * at index page minus startPage and records the new cut in endYOfLastPage. Children not yet fully
 * placed wait in remainChildren, and splittable children are split recursively so that their piece
 * for the page is collected. The attached SectionPanelCreator drives further layout, reports
 * whether layout is finished and caches whether page formulas control visibility, while
 * suppression of collected objects is deferred until suppressObjs runs.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSection;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Propertiable;

public class JDSSection
  extends DSSection
  implements SplittableDSComponent
{
  public boolean hasOnNewPage = false;
  boolean calculated = false;
  /**
   * Lazily created list of results whose suppression is decided later by suppressObjs; null when
   * nothing is pending.
   */
  Vector suppressedObjs;
  /**
   * When non-null, subreport children that carry a block list are split even if they do not cross
   * the cut, and they fit only if fitsBlock accepts their block count.
   */
  Vector sectionBlocks = null;
  /**
   * When true, clearMem forwards to subreport children.
   */
  public boolean createTemp = false;
  /**
   * Block count that fitsBlock requires of a subreport's non-empty block list while sectionBlocks
   * is set.
   */
  private int blockSizeLimit = -1;
  
  private boolean suppressLastPageFooter = false;
  private boolean incFooterHeight = false;
  
  private boolean hasChild = false;
  public boolean isDHTML;
  
  /**
   * Returns false when no creator is attached.
   */
  public boolean isExistUpdateArea()
  {
    if (this.engine != null) {
      return this.engine.isExistUpdateArea();
    }
    return false;
  }
  
  /**
   * Resets the absolute layout manager's sum space to 0,0 before asking the creator to lay out
   * again; does nothing without a creator.
   */
  public void resumeDoLayout(boolean newPage)
    throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
    if (engine != null)
    {
      engine.layoutManager.absManager.updateSumSpace(0,0);
      engine.doLayout(newPage);
    }
  }
  
  public boolean isCalculated()
  {
    return calculated;
  }
  
  public void setCalculated(boolean calculated)
  {
    this.calculated = calculated;
  }
  
  public Vector maySuppressedObjs()
  {
    return suppressedObjs;
  }
  
  public void clearMaySuppressedObjs()
  {
    suppressedObjs = null;
  }
  
  public void addMaySuppressedObj(JRObjectResult obj)
  {
    if (suppressedObjs == null) {
      suppressedObjs = new Vector();
    }
    suppressedObjs.addElement(obj);
  }
  
  /**
   * Each collected object is removed from this section if its Suppressed property is true or it is
   * excluded from DHTML export, and every collected object, removed or not, is passed to
   * env.addSecRemoveChilders; the list is then dropped. Needs env from setCreator.
   */
  public void suppressObjs()
  {
    if (suppressedObjs != null)
    {
      for (int i = 0; i < suppressedObjs.size(); i++)
      {
        JRObjectResult obj = (JRObjectResult)suppressedObjs.elementAt(i);
        if ((((JetBoolean)obj.getPropertyByName("Suppressed")).get()) || (isSuppressedForExportType(obj))) {
          remove(obj);
        }
        this.env.addSecRemoveChilders(obj);
      }
      suppressedObjs.removeAllElements();
      suppressedObjs = null;
    }
  }
  
  /**
   * Answers from the creator's cached value when it is not -1 (0 gives false, anything else true);
   * otherwise it computes the answer and caches 1 or 0. The answer is true only when the
   * template's invisible or suppressed formula name matches, ignoring case, a formula listed for
   * this template in the map. Example: invisible is "F1" and the list holds a formula named "f1",
   * so 1 is cached and true returned. Without a creator nothing is cached and each call
   * recomputes.
   */
  public final boolean isControlByPage(Hashtable SuppressedObjsForFormula)
  {
    if ((this.engine != null) && (this.engine.isControlByPage() != -1)) {
      return this.engine.isControlByPage() == 0 ? false : true;
    }
    if (SuppressedObjsForFormula == null)
    {
      if (this.engine != null) {
        this.engine.setControlByPage((short)0);
      }
      return false;
    }
    JetRptSection section = (JetRptSection)getTemplate();
    Vector vctSuppressedFunc = (Vector)SuppressedObjsForFormula.get(section);
    if (vctSuppressedFunc == null)
    {
      if (this.engine != null) {
        this.engine.setControlByPage((short)0);
      }
      return false;
    }
    String visible = (String)section.invisible.getChangeByObject();
    String suppress = (String)section.suppressed.getChangeByObject();
    if ((visible == null) && (suppress == null))
    {
      if (this.engine != null) {
        this.engine.setControlByPage((short)0);
      }
      return false;
    }
    if ((visible != null) && (vctSuppressedFunc != null))
    {
      for (int i = 0; i < vctSuppressedFunc.size(); i++)
      {
        JetRptFormula func = (JetRptFormula)vctSuppressedFunc.elementAt(i);
        if (func.name.get().equalsIgnoreCase(visible))
        {
          if (this.engine != null) {
            this.engine.setControlByPage((short)1);
          }
          return true;
        }
      }
    }
    if ((suppress != null) && (vctSuppressedFunc != null))
    {
      for (int i = 0; i < vctSuppressedFunc.size(); i++)
      {
        JetRptFormula func = (JetRptFormula)vctSuppressedFunc.elementAt(i);
        if (func.name.get().equalsIgnoreCase(suppress))
        {
          if (this.engine != null) {
            this.engine.setControlByPage((short)1);
          }
          return true;
        }
      }
    }
    if (this.engine != null) {
      this.engine.setControlByPage((short)0);
    }
    return false;
  }
  
  /**
   * The same template counts as a sibling. Otherwise both templates must share a parent and differ
   * in object type; if either has type 519, the result is true only when this section's template
   * is the 519 one, so the test is not symmetric. Example: this type 519, other type 3 with the
   * same parent gives true, while the swapped call gives false.
   */
  public boolean isSibling(JDSSection sibling)
  {
    boolean bSibling = false;
    if (sibling != null)
    {
      JetRptSection thisSection = (JetRptSection)getTemplate();
      JetRptSection paraSection = (JetRptSection)sibling.getTemplate();
      if (thisSection == paraSection)
      {
        bSibling = true;
      }
      else if ((thisSection.getParent() == paraSection.getParent()) && (thisSection.getObjectType() != paraSection.getObjectType()))
      {
        if ((thisSection.getObjectType() == 519) || (paraSection.getObjectType() == 519))
        {
          if (thisSection.getObjectType() == 519) {
            bSibling = true;
          }
        }
        else {
          bSibling = true;
        }
      }
    }
    return bSibling;
  }
  
  /**
   * Walks up from this template's parent and returns true once an ancestor equals the parent of
   * the given section's template; it moves up before each comparison, so the first node compared
   * is the parent's parent. Reaching a node without a parent gives false.
   */
  public boolean isDescendant(JDSSection section)
  {
    boolean result = false;
    if (section != null)
    {
      JetRptSection thisSection = (JetRptSection)getTemplate();
      JetRptSection parentSection = (JetRptSection)section.getTemplate();
      
      JetObject objParent = (JetObject)thisSection.getParent();
      JetObject objGrandParent = (JetObject)parentSection.getParent();
      do
      {
        if (objParent.getParent() == null) {
          break;
        }
        objParent = (JetObject)objParent.getParent();
        
        result = objParent == objGrandParent;
      } while (!result);
    }
    return result;
  }
  
  /**
   * Also takes the record index from the record's position, so record must not be null.
   */
  public void setTemplate(JRObjectTemplate template, JRecord record)
  {
    super.setTemplate(template);
    setRecordIndex(record.getPosition());
  }
  
  // page on which the first split part was created, -1 while not split
  private int startPage = -1;
  /**
   * Cut reached by the last non-trial split (a y value for split, an x value for hsplit); -1 means
   * no split yet, which makes the next split set up startPage, pageSections and remainChildren.
   */
  private int endYOfLastPage = -1;
  /**
   * Per-page pieces, where index 0 belongs to startPage.
   */
  private Vector pageSections;
  /**
   * Snapshot of children that have not yet been fully placed on a page; split and hsplit shrink it
   * as children fit.
   */
  private Vector remainChildren;
  
  /**
   * Besides storing the cut, resets to 0 the cut of each remaining subreport child that has
   * pending blocks and a positive cut. It iterates a clone and needs remainChildren, which exists
   * only after a first split.
   */
  public void setEndYOfLastPage(int y)
  {
    endYOfLastPage = y;
    Vector ch = (Vector)remainChildren.clone();
    int count = ch.size();
    for (int i = 0; i < count; i++)
    {
      JRVisiableResult child = (JRVisiableResult)ch.elementAt(i);
      if ((child instanceof JDSSubReport))
      {
        Vector path = ((JDSSubReport)child).getBlockH();
        if ((path != null) && (path.size() > 0) && (((JDSSubReport)child).getEndYOfLastPage() > 0)) {
          ((JDSSubReport)child).setEndYOfLastPage(0);
        }
      }
    }
  }
  
  @Override
  public int getEndYOfLastPage()
  {
    return endYOfLastPage;
  }
  
  /**
   * Returns this when the section was never split; otherwise the piece at currentPage minus
   * startPage, e.g. startPage 3 and currentPage 5 give index 2.
   */
  @Override
  public JRVisiableResult getSplittedComponentInPage(int currentPage)
  {
    return (JRVisiableResult)(startPage == -1 ? this : pageSections.elementAt(currentPage - startPage));
  }
  
  /**
   * Like getSplittedComponentInPage, but falls back to this when no piece exists yet for that
   * page.
   */
  public JRVisiableResult getSplittedComponentInPage_C(int currentPage)
  {
    if ((startPage != -1) && (pageSections != null) && (currentPage - startPage < pageSections.size())) {
      return (JRVisiableResult)pageSections.elementAt(currentPage - startPage);
    }
    return this;
  }
  
  /**
   * After fetching the piece, clear nulls its slot so pageSections no longer holds it.
   */
  public JRVisiableResult getSplittedComponentInPage(int currentPage, boolean clear)
  {
    JRVisiableResult section = (JRVisiableResult)(startPage == -1 ? this : pageSections.elementAt(currentPage - startPage));
    if ((startPage != -1) && (pageSections != null) && (clear)) {
      pageSections.setElementAt(null, currentPage - startPage);
    }
    return section;
  }
  
  SectionPanelCreator engine = null;
  ExecuteEnv env = null;
  
  /**
   * Also takes env from the creator; suppressObjs and isSuppressedForExportType rely on it.
   */
  public void setCreator(SectionPanelCreator engine)
  {
    this.engine = engine;
    this.env = engine.env;
  }
  
  public void clear()
  {
    if (this.engine != null) {
      this.engine.clear();
    }
  }
  
  /**
   * Runs one more doLayout(false) only with a creator that has a current FLM, while layout is
   * neither finished nor stopped. It also needs either no pieces plus no current result, or a
   * piece count different from the number of pages from startPage through currentPage. Example:
   * startPage 2, currentPage 4 and 2 pieces, while 3 are expected, so layout runs.
   */
  public void layoutForCurrentpage(int currentPage)
    throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
    if ((this.engine != null) && (this.engine.getCurFLM() != null)) {
      if (this.pageSections == null)
      {
        if ((this.engine.getCurFLM().currentResult == null) && ((this.pageSections == null) || (this.pageSections.size() == 0)) && 
          (!isFinished()) && (!this.engine.isStopped())) {
          this.engine.doLayout(false);
        }
      }
      else if ((this.pageSections.size() != currentPage - this.startPage + 1) && 
        (!isFinished()) && 
        (!this.engine.isStopped()))
      {
        this.engine.doLayout(false);
      }
    }
  }
  
  /**
   * True when the creator's current FLM result has children; an FLM is expected to carry a current
   * result.
   */
  public boolean hasDSFlowAndAbs()
  {
    if ((this.engine == null) || (this.engine.getCurFLM() == null)) {
      return false;
    }
    Vector childern = this.engine.getCurFLM().currentResult.getChildren();
    return childern == null ? false : childern.size() > 0;
  }
  
  @Override
  public int split(int currentPage, int height, boolean tryOnly)
    throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
    // The piece for this page shares template, data stream, record, group values and horizontal
    // extent with this section.
    DSSection section = new JDSSection();
    section.setTemplate(getTemplate());
    section.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
    section.setDataStream(getDataStream());
    section.setRecordIndex(getRecordIndex());
    section.groupValue = this.groupValue;
    section.groupLevel = this.groupLevel;
    section.setX(getX());
    section.setWidth(getWidth());
    int ch_y = this.endYOfLastPage;
    boolean first = false;
    // The piece is marked finished when the rest below the cut fits the given height and layout is
    // finished. Example: section height 500, cut 300 and page height 250 give 200 <= 250.
    if ((getHeight() - this.endYOfLastPage <= height) && (isFinished())) {
      section.setSplitFinishStatus(true);
    } else {
      section.setSplitFinishStatus(false);
    }
    // First call: remember the start page, let the piece start at this section's y and snapshot
    // all children as still remaining.
    if (ch_y == -1)
    {
      this.startPage = currentPage;
      ch_y = 0;
      section.setY(getY());
      this.pageSections = new Vector();
      this.remainChildren = ((Vector)getChildren().clone());
      first = true;
    }
    // The page window runs from ch_y to max_y; e.g. cut 300 and height 250 give a window from 300
    // to 550.
    section.setStartYPos(ch_y);
    int max_y = ch_y + height;
    int new_Height = getHeight();
    boolean now = false;
    List toAdd = new ArrayList();
    Vector comp = null;
    // Children of the creator's current layout result come first. Suppressed ones, whether by
    // formula through the Suppressed property or statically, are removed from this section and
    // from toAdd. Every other one widens new_Height and max_y to its bottom, so the window always
    // covers it.
    if ((this.engine != null) && (this.engine.getCurFLM() != null)) {
      comp = this.engine.getCurFLM().currentResult.getChildren();
    }
    int compCount = comp == null ? 0 : comp.size();
    Rectangle rect;
    if (compCount > 0) {
      for (int index = 0; index < compCount; index++)
      {
        JRVisiableResult child = (JRVisiableResult)comp.elementAt(index);
        JRObjectTemplate template = (JRObjectTemplate)child.getTemplate();
        // Children of these three object types are skipped on the first call; on later calls they
        // are appended to remainChildren and still go through the steps below.
        if ((template.getObjectType() == 33554465) || (template.getObjectType() == 40) || (template.getObjectType() == 71))
        {
          if (first) {
            continue;
          }
          this.remainChildren.add(child);
        }
        // On the first call each such child is taken out of the snapshot so the page passes below
        // do not place it a second time.
        if (first) {
          this.remainChildren.remove(child);
        }
        if (!tryOnly)
        {
          toAdd.add(child);
          section.add(child);
        }
        if (template.suppressed.isChangeByOther())
        {
          if (((JetBoolean)child.getPropertyByName("Suppressed")).get())
          {
            remove(child);
            toAdd.remove(child);
            continue;
          }
        }
        else if (template.suppressed.get())
        {
          remove(child);
          toAdd.remove(child);
          continue;
        }
        if (!tryOnly) {
          section.remove(child);
        }
        if ((template.getObjectType() != 33554465) && (template.getObjectType() != 40) && (template.getObjectType() != 71))
        {
          rect = child.getUnitBounds();
          new_Height = Math.max(new_Height, rect.y + rect.height);
          max_y = Math.max(max_y, rect.y + rect.height);
        }
      }
    }
    int turn = 0;
    // first pass only measures, the second one collects the children of this page
    for (int i = 1; i <= 2; i++)
    {
      // A clone is iterated because pass 2 removes children from remainChildren.
      Vector elementCopy = (Vector)this.remainChildren.clone();
      int count = elementCopy.size();
      for (int j = 0; j < count; j++)
      {
        JRVisiableResult child = (JRVisiableResult)elementCopy.elementAt(j);
        rect = child.getUnitBounds();
        // A non-splittable child that ends inside the window is added in pass 2 and leaves
        // remainChildren. On a later page a child that starts above the cut is added as a
        // DSReference rather than moved.
        if ((rect.y < max_y) && (!(child instanceof SplittableDSComponent)))
        {
          if (rect.y + rect.height <= max_y)
          {
            if (i != 2) {
              continue;
            }
            if (!tryOnly)
            {
              if ((this.startPage != currentPage) && (rect.y < ch_y))
              {
                DSReference reference = new DSReference();
                reference.setRefData(child);
                toAdd.add(reference);
              }
              else
              {
                toAdd.add(child);
              }
              this.remainChildren.removeElement(child);
            }
            new_Height = Math.max(new_Height, rect.y + rect.height); continue;
          }
          // A child crossing max_y that starts below the cut pulls max_y up to its top, so it
          // moves wholly to the next page. Example: cut 300, max_y 550 and a child at y 520 with
          // height 60 give max_y 520.
          if (rect.y > ch_y)
          {
            max_y = Math.min(max_y, rect.y);
            now = true;
          }
          else
          {
            // A child crossing max_y that starts at or above the cut is added in pass 2 but kept
            // in remainChildren, so it appears on the next page too. It is added as a reference
            // unless it starts exactly at the cut or this is the start page.
            if (i == 2)
            {
              if (!tryOnly)
              {
                if ((this.startPage != currentPage) && (rect.y != ch_y))
                {
                  DSReference reference = new DSReference();
                  reference.setRefData(child);
                  toAdd.add(reference);
                }
                else
                {
                  toAdd.add(child);
                }
              }
              continue;
            }
            continue;
          }
        }
      }
      // Splittable children starting above max_y are handled here; pass 1 only measures, since the
      // child split is a trial then.
      Vector elementCopy1 = (Vector)this.remainChildren.clone();
      int count1 = elementCopy1.size();
      for (int j = 0; j < count1; j++)
      {
        JRVisiableResult child = (JRVisiableResult)elementCopy1.elementAt(j);
        boolean isSplitted = false;
        if ((child.getY() >= max_y) || (!(child instanceof SplittableDSComponent))) {
          continue;
        }
        SplittableDSComponent sp = (SplittableDSComponent)child;
        int ly = sp.getEndYOfLastPage();
        boolean sub_cross = ly != -1;
        int totalHeight = 0;
        // Splittable children are split when they cross the cut, were already split before
        // (endYOfLastPage of the child is not -1), or are subreports with pending blocks while
        // sectionBlocks is set.
        if ((child.getY() + child.getHeight() > max_y) || (sub_cross) || ((this.sectionBlocks != null) && ((child instanceof JDSSubReport)) && (((JDSSubReport)child).getBlockH() != null)))
        {
          isSplitted = true;
          try
          {
            // The height offered to the child is max_y minus its own y, or minus ch_y when it was
            // already split. totalHeight is the child's cut in this section's coordinates, with
            // negative results clamped to 0.
            totalHeight = child.getY() + Math.max(0, sp.split(currentPage, max_y - (sub_cross ? ch_y : child.getY()), (i == 1) || (tryOnly)));
          }
          catch (UserException ue)
          {
            if (JRLog.isError(2)) {
              JRLog.error(2, ue);
            }
            // startPage is reset before the error is rethrown.
            this.startPage = -1;
            throw ue;
          }
          // In pass 1 a crosstab reaching below this section's bottom grows the section by the
          // overhang. Example: crosstab at y 100 with height 600 in a section of height 500 gives
          // m_Height 200 and a new height of 700.
          if (i == 1)
          {
            int m_Height = 0;
            if ((child instanceof JDSCrossTab))
            {
              if (sub_cross) {
                m_Height = child.getHeight() - ly - (getHeight() - this.endYOfLastPage);
              } else {
                m_Height = child.getY() + child.getHeight() - getHeight();
              }
              if (m_Height > 0)
              {
                setHeight(getHeight() + m_Height);
                new_Height = getHeight();
              }
            }
          }
          // If the child still does not fit, max_y moves to the child's cut: it is raised when
          // another child already set the cut and assigned outright otherwise. For an
          // already-split child the cut is mapped as endYOfLastPage + totalHeight - y - ly.
          if ((((child instanceof JDSCrossTab)) && (child.getY() + child.getHeight() > totalHeight)) || 
            ((!(child instanceof JDSCrossTab)) && (child.getY() + child.getHeight() > max_y)) || 
            (!fitsBlock(child)))
          {
            if (now)
            {
              if (sub_cross) {
                max_y = Math.max(max_y, this.endYOfLastPage + (totalHeight - child.getY() - ly));
              } else {
                max_y = Math.max(max_y, totalHeight);
              }
            }
            else
            {
              if (sub_cross) {
                max_y = this.endYOfLastPage + (totalHeight - child.getY() - ly);
              } else {
                max_y = totalHeight;
              }
              now = true;
            }
          }
          // Pass 2 grows the content height to the child's cut, mapped the same way.
          if (i == 2) {
            new_Height = Math.max(new_Height, this.endYOfLastPage + (totalHeight - child.getY() - ly));
          }
        }
        if (i != 2) {
          continue;
        }
        // A child that fits completely is done and leaves remainChildren.
        if ((((child instanceof JDSCrossTab)) && (child.getY() + child.getHeight() <= totalHeight)) || 
          ((!(child instanceof JDSCrossTab)) && (child.getY() + child.getHeight() <= max_y) && (fitsBlock(child))))
        {
          new_Height = Math.max(new_Height, child.getY() + child.getHeight());
          if (!tryOnly) {
            this.remainChildren.removeElement(sp);
          }
        }
        // The child's piece for this page is added unless the child was split and returned a cut
        // between 1 and its own y, e.g. y 200 and totalHeight 200 add nothing.
        if (!tryOnly)
        {
          JRVisiableResult childToAdd = sp.getSplittedComponentInPage(currentPage);
          if ((!isSplitted) || (totalHeight == 0) || (totalHeight - 
          
            child.getY() > 0)) {
            toAdd.add(childToAdd);
          }
        }
      }
    }
    // The page cut is the smaller of the window end and the content bottom, e.g. max_y 520 and
    // new_Height 700 give 520.
    int tempY = Math.min(max_y, new_Height);
    // A zero-height piece after earlier pieces means the cut made no progress, so a UserException
    // with the section label and page is raised.
    if ((section.getStartYPos() == tempY) && (this.pageSections.size() > 0)) {
      throw new UserException(300012, new Object[] { getPropertyByName("Label").toString(), new Integer(currentPage) }, null);
    }
    section.setHeight(tempY - section.getStartYPos() + 1);
    moveToSection(section, toAdd);
    // A repeated call for the same page replaces that page's piece; otherwise the piece is
    // appended.
    if (this.pageSections.size() == currentPage - this.startPage + 1) {
      this.pageSections.setElementAt(section, currentPage - this.startPage);
    } else {
      this.pageSections.addElement(section);
    }
    // Trial calls leave the cut alone, so the real call starts from the same position.
    if (!tryOnly) {
      this.endYOfLastPage = tempY;
    }
    toAdd = null;
    return tempY;
  }
  
  /**
   * True without a creator or current FLM, or when the creator's state code is 0.
   */
  public boolean isFinished()
  {
    if ((this.engine == null) || (this.engine.getCurFLM() == null) || (this.engine.getStateCode() == 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * Sorts the collected children by template index, then moves each from this section into the
   * piece in that order.
   */
  private void moveToSection(DSSection s, List toAdd)
  {
    sortByTemplateIndex(toAdd, 0, toAdd.size() - 1);
    
    int count = toAdd.size();
    for (int i = 0; i < count; i++)
    {
      JRObjectResult child = (JRObjectResult)toAdd.get(i);
      remove(child);
      s.add(child);
    }
  }
  
  // quicksort of the range [left, right]
  private void sortByTemplateIndex(List toSort, int left, int right)
  {
    // Middle-element pivot with a Hoare-style partition; equal indices may swap, and each side is
    // then sorted recursively.
    if ((toSort != null) && (right > left))
    {
      int pivot = (right - left) / 2 + left;
      int l = left;int r = right;
      int pivoteIndex = ((JRObjectResult)toSort.get(pivot)).getTemplateIndex();
      while (l < r)
      {
        int leftIndex = ((JRObjectResult)toSort.get(l)).getTemplateIndex();
        while ((l < right) && (leftIndex < pivoteIndex))
        {
          l++;
          leftIndex = ((JRObjectResult)toSort.get(l)).getTemplateIndex();
        }
        int rightIndex = ((JRObjectResult)toSort.get(r)).getTemplateIndex();
        while ((r > left) && (rightIndex > pivoteIndex))
        {
          r--;
          rightIndex = ((JRObjectResult)toSort.get(r)).getTemplateIndex();
        }
        if (l <= r)
        {
          if (l != r) {
            Collections.swap(toSort, l, r);
          }
          l++;
          r--;
        }
      }
      if (left < r) {
        sortByTemplateIndex(toSort, left, r);
      }
      if (l < right) {
        sortByTemplateIndex(toSort, l, right);
      }
    }
  }
  
  /**
   * Horizontal counterpart of split using x, widths and startXPos; the x cut is kept in
   * endYOfLastPage. Splittable children are not split here: in pass 2 any remaining child starting
   * left of max_x is added whole. No crosstab growth or finish status is handled.
   */
  public int hsplit(int currentPage, int width, boolean tryOnly)
    throws UserException, DSException, JRStopEngineException, JRScheduleException
  {
    DSSection section = new JDSSection();
    section.setTemplate(getTemplate());
    section.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
    section.setDataStream(getDataStream());
    section.setRecordIndex(getRecordIndex());
    section.groupValue = this.groupValue;
    section.groupLevel = this.groupLevel;
    section.setY(getY());
    section.setHeight(getHeight());
    int ch_x = this.endYOfLastPage;
    boolean first = false;
    if (ch_x == -1)
    {
      this.startPage = currentPage;
      ch_x = 0;
      section.setX(getX());
      this.pageSections = new Vector();
      this.remainChildren = ((Vector)getChildren().clone());
      first = true;
    }
    section.setStartXPos(ch_x);
    int max_x = ch_x + width;
    int new_Width = getWidth();
    boolean now = false;
    List toAdd = new ArrayList();
    Vector comp = null;
    if ((this.engine != null) && (this.engine.getCurFLM() != null)) {
      comp = this.engine.getCurFLM().currentResult.getChildren();
    }
    int compCount = comp == null ? 0 : comp.size();
    Rectangle rect;
    if (compCount > 0) {
      for (int index = 0; index < compCount; index++)
      {
        JRVisiableResult child = (JRVisiableResult)comp.elementAt(index);
        JRObjectTemplate template = (JRObjectTemplate)child.getTemplate();
        if (first) {
          this.remainChildren.remove(child);
        }
        if (!tryOnly)
        {
          toAdd.add(child);
          section.add(child);
        }
        if (template.suppressed.isChangeByOther())
        {
          if (((JetBoolean)child.getPropertyByName("Suppressed")).get())
          {
            remove(child);
            toAdd.remove(child);
            continue;
          }
        }
        else if (template.suppressed.get())
        {
          remove(child);
          toAdd.remove(child);
          continue;
        }
        if (!tryOnly) {
          section.remove(child);
        }
        rect = child.getUnitBounds();
        new_Width = Math.max(new_Width, rect.x + rect.width);
        max_x = Math.max(max_x, rect.x + rect.width);
      }
    }
    int turn = 0;
    for (int i = 1; i <= 2; i++)
    {
      Vector elementCopy = (Vector)this.remainChildren.clone();
      int count = elementCopy.size();
      for (int j = 0; j < count; j++)
      {
        JRVisiableResult child = (JRVisiableResult)elementCopy.elementAt(j);
        rect = child.getUnitBounds();
        if ((rect.x < max_x) && (!(child instanceof SplittableDSComponent)))
        {
          if (rect.x + rect.width <= max_x)
          {
            if (i == 2)
            {
              if (!tryOnly)
              {
                // Children starting left of the current cut are added as references, on any page.
                if (rect.x >= ch_x)
                {
                  toAdd.add(child);
                }
                else
                {
                  DSReference reference = new DSReference();
                  reference.setRefData(child);
                  toAdd.add(reference);
                }
                this.remainChildren.removeElement(child);
              }
              new_Width = Math.max(new_Width, rect.x + rect.width);
            }
          }
          else if (rect.x > ch_x)
          {
            max_x = Math.min(max_x, rect.x);
            now = true;
          }
          else
          {
            if (i == 2)
            {
              if (!tryOnly)
              {
                if (rect.x == ch_x)
                {
                  toAdd.add(child);
                }
                else
                {
                  DSReference reference = new DSReference();
                  reference.setRefData(child);
                  toAdd.add(reference);
                }
              }
              continue;
            }
            continue;
          }
        }
      }
      if (i == 2)
      {
        Vector elementCopy1 = (Vector)this.remainChildren.clone();
        int count1 = elementCopy1.size();
        for (int j = 0; j < count1; j++)
        {
          JRVisiableResult child = (JRVisiableResult)elementCopy1.elementAt(j);
          if (child.getX() < max_x) {
            toAdd.add(child);
          }
        }
      }
    }
    int tempX = Math.min(max_x, new_Width);
    if ((section.getStartXPos() == tempX) && (this.pageSections.size() > 0)) {
      throw new UserException(300012, new Object[] { getPropertyByName("Label").toString(), new Integer(currentPage) }, null);
    }
    section.setWidth(tempX - section.getStartXPos());
    moveToSection(section, toAdd);
    if (this.pageSections.size() == currentPage - this.startPage + 1) {
      this.pageSections.setElementAt(section, currentPage - this.startPage);
    } else {
      this.pageSections.addElement(section);
    }
    if (!tryOnly) {
      this.endYOfLastPage = tempX;
    }
    toAdd = null;
    return tempX;
  }
  
  /**
   * Copies into a fresh section through dup.
   */
  @Override
  public Object clone()
  {
    return dup(new JDSSection());
  }
  
  /**
   * The target shares this section's suppressedObjs vector rather than getting its own list.
   */
  public JDSSection dup(JDSSection target)
  {
    super.dup(target);
    target.hasOnNewPage = this.hasOnNewPage;
    target.calculated = this.calculated;
    target.suppressedObjs = this.suppressedObjs;
    return target;
  }
  
  public void clearMem()
  {
    if (this.createTemp)
    {
      Vector ch = getChildren();
      for (int i = 0; i < ch.size(); i++)
      {
        Object obj = ch.elementAt(i);
        if ((obj instanceof JDSSubReport)) {
          ((JDSSubReport)obj).clearMem();
        }
      }
    }
  }
  
  /**
   * True for a subreport child with a block list while sectionBlocks is set, the same test that
   * triggers a split in split.
   */
  private boolean addsBlock(JRVisiableResult child)
  {
    return (this.sectionBlocks != null) && ((child instanceof JDSSubReport)) && (((JDSSubReport)child).getBlockH() != null);
  }
  
  /**
   * Only a subreport with a non-empty block list is checked while sectionBlocks is set; it fits
   * when the list size equals blockSizeLimit, e.g. limit 3 and size 2 give false.
   */
  private boolean fitsBlock(JRVisiableResult child)
  {
    if ((this.sectionBlocks == null) || 
      (!(child instanceof JDSSubReport))) {
      return true;
    }
    Vector br = ((JDSSubReport)child).getBlockH();
    return (br == null) || (br.size() == 0) || (br.size() == this.blockSizeLimit);
  }
  
  /**
   * True when the object's ExportToDHTML property, which must hold a Boolean, is false and the env
   * engine produces DHTML; needs env from setCreator.
   */
  public boolean isSuppressedForExportType(JRObjectResult obj)
  {
    Propertiable prop = obj.getPropertyByName("ExportToDHTML");
    
    return (((Boolean)prop.getObject()).booleanValue() == false) && (this.env.engine.isDHTML());
  }
  
  public boolean isSuppresslastPageFooter()
  {
    return this.suppressLastPageFooter;
  }
  
  public void setSuppresslastPageFooter(boolean suppresslastPageFooter)
  {
    this.suppressLastPageFooter = suppresslastPageFooter;
  }
  
  public boolean isIncFooterHeight()
  {
    return this.incFooterHeight;
  }
  
  public void setIncFooterHeight(boolean incFooterHeight)
  {
    this.incFooterHeight = incFooterHeight;
  }
  
  public boolean hasChild()
  {
    return this.hasChild;
  }
  
  public void setHasChild(boolean hasChild)
  {
    this.hasChild = hasChild;
  }
  
  /**
   * Drops only the creator; env stays set, and creator-dependent methods then take their
   * no-creator paths, e.g. isFinished returns true.
   */
  public void releaseReferences()
  {
    engine = null;
  }
}
