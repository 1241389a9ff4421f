/*
 * Lays out the absolutely positioned components of a section. doLayout first resumes creators left
 * unfinished on an earlier page, then builds a creator for each new component that starts in this
 * section, sets its available space, lays it out, adds the result to the owning layout manager's
 * current result and records its right and bottom edges through the space manager. Creators that
 * overflow are kept in _unFinishedABSCompCreators for the next pass, and components not yet
 * reached stay in _unProcessedABSComps. On logic pages, currentTotalHeight and totalHeightTillLast
 * carry the used height from one pass to the next.
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.util.ArrayList;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.DSCrossTab;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ContainerCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.SubReportCreator;
import jet.rptservice.api.exception.JRScheduleException;
import jet.table.TableCreator;
import jet.util.JRInterruptedException;

public class SectionABSCompManager extends ABSCompManager
{
  public SectionABSCompManager()
  {
  }

  /**
   * iterate to do layout for section main_collection
   * @param flag boolean
   * @return 0 if normal, 3 if paging
   */
  public int doLayout(boolean flag) throws UserException, JRScheduleException, DSException, JRStopEngineException
  {
    //first iterate through _unFinishedABSCompCreators
    if (_unFinishedABSCompCreators.size() > 0)
    {
      // Content carried over from the previous page is placed before any new component; the
      // returned flag is not used here.
      layoutUnfinishedCreators();
    }

    //then iterate through those new objects in this section
    ArrayList al = getNewComponentInThisPage();
    // Selected components leave the unprocessed list up front, so a component whose layout throws
    // a non-fatal exception is skipped and never retried.
    _unProcessedABSComps.removeAll(al);
    for (int i = 0; i < al.size(); i++)
    {
      JRObjectTemplate template = (JRObjectTemplate) al.get(i);
      _unProcessedABSComps.remove(template);
      if (template != null && template instanceof JRObjectTemplate)
      {
        // Each template gets a fresh creator, bound to this layout manager so it shares its
        // environment and current record.
        AbstractCreator creator = CreatorFactory.getCreator(template, _layoutManager.env);
        creator.setIterateLastTime(this.isIterateLastTime());
        creator.init(_layoutManager);
        JRVisiableResult res = null;
        boolean bInvisibleFlag = false;
        // Invisibility is evaluated for the current record; invisible components are still laid
        // out but never advance the flow or the recorded extents.
        bInvisibleFlag = _layoutManager.getEnv().isInvisible(template, _layoutManager.getCurrentRecord());
        //crosstab, pagecontainer
        if (creator instanceof ContainerCreator)
        {
          int[] pos = getComponentPosition(template);
          if (bInvisibleFlag)
          {
            // An invisible container gets unlimited width and height, so it never breaks or
            // overflows.
            pos[2] = Integer.MAX_VALUE;
            pos[3] = Integer.MAX_VALUE;
          }
          // On a logic page the position is shifted down past earlier passes, e.g. pos[1]=20 with
          // totalHeightTillLast=300 gives y=320; otherwise the global offset is subtracted.
          if (isLogicPage)
          {
            creator.layoutManager.setAvailableSpace(pos[0], pos[1] + totalHeightTillLast, pos[2], pos[3]);
          }
          else
          {
            //we use the global offset here, so the container starts from the left up position of the absolute object
            creator.layoutManager.setAvailableSpace(pos[0], pos[1] -_globalOffsetY, pos[2], pos[3]);
					}
          try
          {
            // UserException, JRStopEngineException and JRInterruptedException abort the whole
            // layout; any other exception is logged and reported to the listener, and only this
            // component is skipped.
            res = creator.doLayout(flag);
          }
          catch (UserException e)
          {
            throw e;
          }
          catch (JRStopEngineException e)
          {
            throw e;
          }
          catch (JRInterruptedException e)
                  {
             if(JRLog.isError(2))JRLog.error(2, "get JRInterruptedException ", e);
             throw e;
          }
          catch (Exception e)
          {
            if (JRLog.isError(2))
              JRLog.error(2, 2300008, e);
            if (_layoutManager.env.getRptListener() != null)
              _layoutManager.env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            continue;
          }
          noteSonLaidOut(creator);
          //calculate available space
          if (res != null && !bInvisibleFlag)
          {
            // currentTotalHeight keeps the lowest bottom edge seen, e.g. y=40 and height=60 raise
            // it to at least 100.
            if (isLogicPage && res != null)
            {
              int flowEnd = res.getY() + res.getHeight();
              if (currentTotalHeight < flowEnd)
              {
                currentTotalHeight = flowEnd;
              }
            }
            _layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
          }
          // States 0 and 2 keep the result and clear the creator; state 3 keeps the partial result
          // and queues the creator for the next page.
          if (creator.getStateCode() == 0 || creator.getStateCode() == 2) //finish or chunk
          {
            _layoutManager.currentResult.add(res);
            creator.clear();
          } //overflow
          if (creator.getStateCode() == 3)
          {
            _layoutManager.currentResult.add(res);
            _unFinishedABSCompCreators.add(creator);
            if (creator instanceof SubReportCreator) {
              ((SubReportCreator) creator).removeSubReportChild();
            }
          }
          else if (creator.getStateCode() == 4)
          { //break in height
            // Break in height: each further piece starts just below the previous one with the
            // remaining height, e.g. _availableHeight=800 and a piece at y=100, height=300 give
            // y=400, height=400; crosstabs also skip their block gap.
            do
            {
              if (res != null)
              {
                _layoutManager.currentResult.add(res);
              }
              else
              {
                // A null piece ends the loop, leaving the creator's state as it is.
                break;
              }
              pos = getComponentPosition(template);
              pos[1] = res.getY() + res.getHeight();
              pos[3] = _availableHeight - (res.getHeight() + res.getY());
              if (res instanceof DSCrossTab)
              {
                pos[1] += ((DSCrossTab) res).getBlockGap();
                pos[3] -= ((DSCrossTab) res).getBlockGap();
              }
              creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
              res = creator.doLayout(false);
            }
            while (creator.getStateCode() == 4);
            // The last piece returned by the loop was not yet added, so it is added here and its
            // extents recorded.
            if (res != null)
            { //overflow to new page
              _layoutManager.currentResult.add(res);
              _layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
            }

            // If the height breaking ended in overflow, the creator resumes on the next page.
            if (creator.getStateCode() == 3)
            {
              _unFinishedABSCompCreators.add(creator);
              if (creator instanceof SubReportCreator) {
                ( (SubReportCreator) creator).removeSubReportChild();
              }
            }
          }
        }
        else //this is the most common route, for all other absolute objects
        {
          try
          {
            // Other absolute objects are laid out without preset space; their results are offset
            // afterwards the same way containers are positioned.
            res = creator.doLayout(false);
          }
          catch (JRStopEngineException e)
          {
            throw e;
          }
          catch (JRInterruptedException e)
                  {
             if(JRLog.isError(2))JRLog.error(2, "get JRInterruptedException ", e);
             throw e;
          }
          catch (Exception e)
          {
            if (_layoutManager.env.getRptListener() != null)
              _layoutManager.env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
            continue;
          }
          if (res != null && !bInvisibleFlag)
          {
            if (isLogicPage)
            {
              res.setY(res.getY() + totalHeightTillLast);
            }
            else
            {
              res.setY(res.getY() -_globalOffsetY);
            }
            _layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
          }
          // The result is added whether or not the object is invisible; invisibility only excludes
          // it from the extents and the flow height.
          _layoutManager.currentResult.add(res);
          if (isLogicPage && res != null && !bInvisibleFlag)
          {
            int flowEnd = res.getY() + res.getHeight();
            if (currentTotalHeight < flowEnd)
            {
              currentTotalHeight = flowEnd;
            }
          }
        }
      }
    }

    // Layout is complete only when nothing is unfinished and no component is left for later
    // sections.
    if (_unFinishedABSCompCreators.size() == 0 && _unProcessedABSComps.size() == 0)
    {	//all the unprocessed components is processed
      if (this.isLogicPage)
      {
        // The next logic-page pass starts below everything placed so far.
        this.totalHeightTillLast = this.currentTotalHeight;
      }
      finish();
      return 0;
    }
    else
    {
      // Return code 3 tells the caller that a page break is needed.
      breaking();
      return 3;
    }
  }

  /**
   * iterate through _unFinishedABSCompCreators, just start from where it's last layout attempt went to.
   * @throws UserException DSException
   * @return boolean
   */
  private boolean layoutUnfinishedCreators() throws UserException, JRScheduleException, DSException, JRStopEngineException
  {
    boolean layoutAgain = false;
    JRVisiableResult res = null;
    AbstractCreator creator;
    ArrayList newCreator = new ArrayList();
    for (int k = 0; k < _unFinishedABSCompCreators.size(); k++) //iterate through unfinished creator list
    {
      creator = (AbstractCreator) _unFinishedABSCompCreators.get(k);
      // Space is recalculated for the new page before the creator continues.
      int pos[] = getComponentPosition(creator.getTemplate()); //available space recalculate
      // When moving down wholly, the template keeps its own position and loses its y offset from
      // the height, e.g. 800-150=650; otherwise it restarts at 0 with the full height. Horizontal
      // tables and banded objects keep pos[1], others keep pos[0].
      int x = isMoveDownWholly() ? pos[0] : 0;
      int y = isMoveDownWholly() ? pos[1] : 0;
      int height = isMoveDownWholly() ? _availableHeight -creator.getTemplate().y.getUnit() : _availableHeight;
      if (isHorizontalTableOrBandedObject(creator.getTemplate()))
        creator.layoutManager.setAvailableSpace(x, pos[1], pos[2], height);
      else {
        creator.layoutManager.setAvailableSpace(pos[0], y, pos[2], height);
      }
      //iterate through this creators objects
      try
      {
        // A creator failing with a non-fatal exception is not added to newCreator, so it is
        // dropped from the unfinished list.
        res = creator.doLayout(false);
      }
      catch (JRStopEngineException e)
      {
        throw e;
      }
      catch (JRInterruptedException e)
              {
         if(JRLog.isError(2))JRLog.error(2, "get JRInterruptedException ", e);
         throw e;
      }
      catch (Exception e)
      {
        if (_layoutManager.env.getRptListener() != null)
          _layoutManager.env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
        continue;
      }

      if (res != null)
        _layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
      // Finished or chunked creators keep their result and are cleared, so they are not requeued.
      if (creator.getStateCode() == 0 ||
          creator.getStateCode() == 2)
      { //finished or chunked
        _layoutManager.currentResult.add(res);
        creator.clear();

      }
      else if (creator.getStateCode() == 3)
      {
        _layoutManager.currentResult.add(res);
        layoutAgain = true;
        newCreator.add(creator); //add to _unFinishedABSCompCreators again
        if (creator instanceof SubReportCreator)
        {
          ((SubReportCreator) creator).removeSubReportChild();
        }
        if (JRLog.isTrace(6))
          JRLog.trace(6, 5300050, new Boolean(layoutAgain));
      }
      else if (creator.getStateCode() == 4)
      { // overflow to next page in width
        // Breaking in width is delegated; a true result means the creator still has content and is
        // requeued.
        boolean overFlowResult = dealWithBreakInWidthCode(res , creator , _layoutManager ,this);
        if (overFlowResult)
        {
          layoutAgain = true;
          newCreator.add(creator);
        }
      }
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6, 5300051, new Boolean(layoutAgain));
    // The list is replaced by the creators still unfinished, in their original order.
    _unFinishedABSCompCreators.clear();
    _unFinishedABSCompCreators.addAll(newCreator);
    newCreator.clear();
    // True when at least one creator must continue on a later page.
    return layoutAgain;
  }

  /**
   * this function acts as a filter: returns the components that start in this section or are controllers,
   * and takes the components with a negative position out of the _unProcessedABSComps list.
   * @return components in _unProcessedABSComps that will go through layout in this section
   */
  protected ArrayList getNewComponentInThisPage()
  {
    ArrayList al = new ArrayList();
    ArrayList toRoll = new ArrayList();
    JRObjectTemplate t = null;
    for (int i = 0; i < _unProcessedABSComps.size(); i++)
    {
      t = (JRObjectTemplate) _unProcessedABSComps.get(i);
      // Components starting in this section are laid out now.
      if (this.isStartInThisPage(t))
      {
        al.add(t);
      } //we must add container type template ,regardless of its position.
      else if (t.getObjectType() == 71)
      {
        al.add(t);
      }
      else if (isNagetivePosition(t))
      {
        // Components with a negative position are collected to be removed without layout.
        toRoll.add(t);
      }
    }
    // Only the negative-position components are removed here; the selected ones are removed by
    // doLayout.
    _unProcessedABSComps.removeAll(toRoll);
    return al;
  }
}
