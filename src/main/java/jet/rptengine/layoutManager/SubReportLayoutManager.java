/*
 * Lays out one subreport inside the main report's result stream and passes the subreport's return
 * values back to the main report. The caller fills the setters first: the main and sub engines,
 * the subreport definition, the record, the data containers, the report body, the body group and
 * the page counts. breaking lays out the body components through the ABS manager, adds page
 * footers when enabled, then sizes the current result. layoutPageHeaders stacks headers downward,
 * while addPageFootersToStream places footers below the content; both share pageHeaderWH,
 * pageFooterWH and oldY with the space manager. finish writes return values into main-engine
 * parameters or record cells, then sends the total page number for each stored data-stream count.
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptRectangle;
import jet.report.JetRptReportBody;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSubReturnValueContainer;
import jet.reportset.JetRptReport;
import jet.rptengine.JDSSection;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.TOCNodeCreator;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.IntVector;

/**
 * Relies on state inherited from ReportBodyLayoutManager, such as spaceManager, currentResult,
 * currentRecord, currentPagePanel and env, which must be set before breaking or the header and
 * footer methods run.
 */
public class SubReportLayoutManager extends ReportBodyLayoutManager{
	
    private JetRptSubReport subReport = null;
    private JSubReportEngine subEngine = null;
    private JReportEngine mainEngine = null;
    private JRecord record = null;
    /**
     * Fallback index that resolveReturnValue uses when the communicator cannot find the referenced
     * container.
     */
    private int subIdx = 0;
    /**
     * Flow position saved by layoutPageHeaders (the total header height) and restored by
     * applyOldSpace.
     */
    private int oldY = 0;
    /**
     * Gates page-footer layout in breaking.
     */
    private boolean showHeaderFooter = false;
    private int totalPageNum = 0;
    /**
     * Data-stream counts; putPageNumbers sends one total-page update per entry, so this must be
     * set before finish.
     */
    private IntVector vDsCount = null;
    /**
     * Set to false by layoutPageHeaders when the headers take all the available height.
     */
    private boolean layoutPageHF = true;
    /**
     * Containers counted as local to this subreport; a return value read from one of them clears
     * the main parameter instead of copying a value.
     */
    private Vector vDataContainer = null;
    private JetRptReportBody reportBody = null;
    private Group bodyGroup = null;
    /**
     * Creator passed to env.calculatePLFormulaHF when panel formulas are evaluated.
     */
    private AbstractCreator engine;
    
    public SubReportLayoutManager() {
        // The ABS manager is linked back to this manager here, and breaking links it again before
        // each layout.
        absManager = new ABSCompManager();
        absManager.setLayoutManager(this);
    }
    
    public void setCreator(AbstractCreator creator) {
    	engine = creator;
    }

	/**
	 * Walks every return-value container and every return value in it, resolves the sub-side
	 * value, and stores it in the main engine, then updates the page numbers.
	 */
	public void finish() throws JRStopEngineException {
		List vReturnValueComp = subReport
				.getSubReturnValueContainers();
		Object mainValue = null;
		Object subValue = null;
		int vcSize = vReturnValueComp.size();
		int vSize = 0;
		JetRptSubReturnValueContainer retCont;
		JetRptSubReturnValue rsv;
		List vSRV;
		for (int i = 0; i < vcSize; i++) {
			retCont = (JetRptSubReturnValueContainer) vReturnValueComp
					.get(i);
			vSRV = retCont.getReturnVlaues();
			if (vSRV != null && vSRV.size() > 0) {
				vSize = vSRV.size();
				for (int j = 0; j < vSize; j++) {
					rsv = (JetRptSubReturnValue) vSRV.get(j);
					
					// A main parameter named by mainColumn receives the value; when there is none,
					// the value goes into the current record's cell with that id.
					ParamDesc pd = mainEngine.getParameter(rsv.mainColumn.toString());

					subValue = resolveReturnValue(rsv, retCont.returnValueComponent, pd);
					// A null here means the container was local and its main parameter was already
					// cleared, or the engine returned no value.
					if (subValue == null)
						continue;

					// With no current result, the resolved value object is set to null in place
					// before it is stored, so the main side sees a null value.
					if (currentResult == null) {
						((DbValue) subValue).setNull();
					}

					if(pd != null)
					pd.set((DbValue) subValue);
					else{
						String id = rsv.mainColumn.toString();
						// The cell is set and then updated by id, so the record applies the new
						// value.
						getCurrentRecord().getCell(id).setValue((DbValue) subValue);
						getCurrentRecord().update(id);
					}

					mainValue = null;
					subValue = null;
				}
			}
		}
		// Runs only after every return value has been written.
		putPageNumbers();
	}
  
    /**
     * Sends the same total with each stored count; for example, totalPageNum 5 and vDsCount {3, 7}
     * give putTPageNumber(5, 3) and then putTPageNumber(5, 7).
     */
    private void putPageNumbers() throws JRStopEngineException {
        // reset {TOTALPAGE}
        int total = totalPageNum;
        int size = vDsCount.size();
        for (int i = 0; i < size; i++) {
            mainEngine.communicator.putTPageNumber(total, vDsCount.elementAt(i));
        }
    }
    
  
	/**
	 * Lays out the body components of the subreport and, if enabled, its
	 * page footers, then sets the size of the current result.
	 * 
	 * @exception jet.exception.UserException
	 *                User exceptions
	 * @exception jet.dataengine.api.DSException
	 *                Data source
	 * @exception jet.JRStopEngineException
	 *                Report creation is stopped
	 * @exception jet.rptservice.api.exception.JRScheduleException
	 *                Report creation is suspended
	 */
	public void breaking(boolean justFinsh) throws UserException, DSException,
			JRStopEngineException, JRScheduleException {
		// When a TOC node is bound, its properties are set on the current result from the current
		// record before any layout.
		if (currentNode != null)
			TOCNodeCreator.setTOCNodeProperties(currentResult, -1, currentNode,
					currentRecord);

		// Lay out the body components within the container.
		absManager.setAvailableWidth(spaceManager.getContainerWidth());
		absManager.setAvailableHeight(spaceManager.getContainerHeight());
		absManager.setLayoutManager(this);
		// A schedule exception from the body layout is logged and reported to the listener rather
		// than thrown, so footers and the final size are still applied.
		try {
			absManager.doLayout(justFinsh);
		} catch (JRScheduleException jse) {
			if (JRLog.isError(2))
				JRLog.error(2, jse);
			if (env.getRptListener() != null)
				env.getRptListener().noteError(Thread.currentThread(), jse,
						0, jse.getMessage());
		}

		// Lay out the page footers even in an inner subreport.
		if (showHeaderFooter && currentPagePanel != null) {
			addPageFootersToStream(currentRecord);
		}

		// Set the real height
		currentResult.setHeight(spaceManager.getContainerHeight());
		
		// In logic-page mode, the result width is taken from the widest box the space manager has
		// recorded.
		if(env.isLogicPage()){
			int[] box = spaceManager.getMaxBox();
			currentResult.setWidth(box[0]);
		}
	}

    public JReportEngine getMainEngine() {
        return mainEngine;
    }

    public void setMainEngine(JReportEngine mainEngine) {
        this.mainEngine = mainEngine;
    }

    public JRecord getRecord() {
        return record;
    }

    public void setRecord(JRecord record) {
        this.record = record;
    }

    public JetRptSubReport getRptSubReport() {
        return subReport;
    }

    public void setRptSubReport(JetRptSubReport subReport) {
        this.subReport = subReport;
    }

    public JSubReportEngine getSubEngine() {
        return subEngine;
    }

    public void setSubEngine(JSubReportEngine sEngine) {
        this.subEngine = sEngine;
    }

    public int getSubIdx() {
        return subIdx;
    }

    public void setSubIdx(int subIdx) {
        this.subIdx = subIdx;
    }

    /**
     * Only the environment is stored.
     */
    public void init(JetRptRectangle section, ExecuteEnv env) {
        this.env = env;
    }

    /**
     * Resolves a return value of the subreport, either from a parameter of
     * the subreport engine or from the engine of the referenced container.
     * Returns null after clearing the main value when the container is one
     * of the data containers of this layout manager.
     */
    private DbValue resolveReturnValue(JetRptSubReturnValue rsv,JetString containerId, ParamDesc mainValue)
            throws JRStopEngineException {
        DbValue returnObj = null;
        
        JReportEngine refEng = null;
        int subIdx = 0;
        // The sub column is upper-cased, and this form is used both for the parameter lookup and
        // for getReturnValue.
        String subCol = rsv.subColumn.toString().toUpperCase();
        
        // A sub-engine parameter with this name takes priority over any container lookup.
        ParamDesc pd = subEngine.getParameter(subCol);
        if (pd != null){
        	subIdx = 0;
        	return pd.getValue();
        }else{
            // The name is resolved in the sub engine's report, and the cast requires the named
            // object to be a data container or null.
            JetRptDataContainer container = findContainer(containerId);
            // If the container belongs to this manager's own data containers, the main parameter's
            // value, if there is a main parameter, is cloned, nulled and assigned, and null is
            // returned.
            if(getVDataContainer().contains(container)){
            	if (mainValue != null) {
            		DbValue dbValue = (DbValue) mainValue.getValue().clone();
            		dbValue.setNull();
            		mainValue.set(dbValue);
            	}
            }else{
	            // A report body stands for the whole subreport, so the subReport object is what
	            // gets looked up in the communicator.
	            if(container instanceof JetRptReportBody)
	            	container = subReport;
	        	// A result of -1 means the container is not registered; the lookup then uses the
	        	// sub engine with this manager's own subIdx.
	        	subIdx = subEngine.communicator.getSubIdx(container);
	        	if(subIdx != -1){//可以找到所引用的容器
	        		refEng = subEngine.communicator.getReportEngine(subIdx);
	        	}else{
	        		refEng = subEngine;
	        		subIdx = this.subIdx;
	        	}
	        	returnObj = refEng.getReturnValue(subCol, subIdx);
            }
        }

        return returnObj;
    }
    
	/**
	 * Looks up the data container with the given name in the report of the
	 * subreport engine.
	 */
    private JetRptDataContainer findContainer(JetString containerId) {
        Object tobject = subEngine.getReport().nameToObject(containerId.get());
        return (JetRptDataContainer)tobject;
	}

	/**
	 * Returns true when the main report shows subreport headers and footers or when the subreport
	 * is flagged embedded; otherwise it returns false.
	 */
	public boolean isEmbeded(){
    	JetRptReport report = env.getReportCreator().getReport();
    	boolean isParentCard = false;
    	boolean isParentTab = false;
        boolean shsfp = report.showSubHeaderFooter.get();
        boolean embedded = subReport.embedded.get();
        if (shsfp || embedded)
            return true;
        return false;
    }
    
    public void setOldY(int oldY) {
        this.oldY = oldY;
    }

    /**
     * Moves the flow back to the saved position and clears oldY, so a second call without a new
     * setOldY moves the flow to 0.
     */
    public void applyOldSpace() {
        spaceManager.setFlowPosition(oldY);
        oldY = 0;
    }
    
    

	/**
	 * Stacks headers from (x, y) downward and returns the region left below them. For example,
	 * y=10, headers 20 and 30 high, and maxHeight 100 give curY 60 and a return of {x, 60,
	 * maxWidth, 50}; pageHeaderWH grows by 50 and is not reset here.
	 */
	public int[] layoutPageHeaders(Vector panels,int x,int y,int maxWidth, int maxHeight)throws UserException, DSException, JRStopEngineException,JRScheduleException {
		heightForPageHeaderUnderlay = 0;

		JRecord rec = record;
		int curY = y;
		int size = panels == null ? 0 : panels.size();
		for (int i = 0; i < size; i++) {
			JetRptHeaderPanel hPanel = (JetRptHeaderPanel) panels.elementAt(i);
			// The record is reset for each panel because formula evaluation below can replace it
			// with currentRecord.
			rec = record;
			// A panel suppressed by a fixed setting, not one changed by a formula, is still
			// calculated so its values advance, but it adds no section.
			if (((!hPanel.suppressed.isChangeByOther() && hPanel.suppressed
					.get()) || (env.isNoRecord()
					&& !hPanel.suppressedIfNoRecords.isChangeByOther() && hPanel.suppressedIfNoRecords
					.get()))) {
				calculate(hPanel, rec);
				continue;
			}

			// calculate Panel Formula.
			Vector vFml = findSectionVector(hPanel);
			// After evaluation, a copy of each formula's cell is kept in the result's page-header
			// map under the formula name; this requires currentResult to be a DSSubReport.
			if (vFml != null) {
				calculateFormulas(reportBody, rec, vFml);
				rec = currentRecord;
				DSSubReport subReport = (DSSubReport)currentResult;
				int vfmlSize = vFml.size();
				for(int k=0;k<vfmlSize;k++){
					JetRptFormula f = (JetRptFormula) vFml.elementAt(k);
					String id = f.getName();
					if(subReport.pageHLevelValues == null){
						subReport.pageHLevelValues = new Hashtable<>();
					}
					subReport.pageHLevelValues.put(id,rec.getCell(id).clone());
				}
			}

			// calculate Panels
			JDSSection section = (JDSSection) JRObjectResultCreater
					.createJRObjectResult(env.engine, hPanel, rec,
							currentResult, this);
			int w = hPanel.width.getUnit();
			int h = hPanel.height.getUnit();
			// A size of -1 means the size is not set; the width falls back to the panel width and
			// then to maxWidth, while the height comes from the panel.
			if (section.getWidth() == -1) {
				if (w == -1) { // Width not specified
					w = maxWidth;
				}
				section.setWidth(w);
			}
			if (section.getHeight() == -1) {
				section.setHeight(h);
			}
			super.calculate(section, rec);
			// For each flag, a formula-driven panel property is read from the evaluated section,
			// otherwise from the panel. The section is kept only if it has children or blank
			// suppression is off, it is not suppressed, and no-record suppression does not apply.
			if ((section.getChildren().size() != 0 || (hPanel.suppressBlankSection.isChangeByOther() ? !((JetBoolean) section
					.getPropertyByName("SuppressBlankSection")).get()
					: !hPanel.suppressBlankSection.get()))
					&& (hPanel.suppressed
							.isChangeByOther() ? !((JetBoolean) section
									.getPropertyByName("Suppressed")).get()
							: !hPanel.suppressed.get())
					&& (!env.isNoRecord() || !((JetBoolean) section
							.getPropertyByName("SuppressedIfNoRecords")).get())) {

				section.setX(x);
				section.setY(curY);
				// Only visible, non-underlay headers advance curY and pageHeaderWH; underlay
				// headers overlap the content below.
				if ((hPanel.invisible.isChangeByOther() ? !((JetBoolean) section
						.getPropertyByName("Invisible")).get() : !hPanel.invisible
						.get())
						&& (hPanel.underlay
								.isChangeByOther() ? !((JetBoolean) section
								.getPropertyByName("Underlay")).get()
								: !hPanel.underlay.get())) {
					curY += section.getHeight();
					pageHeaderWH += section.getHeight();
				}
				// Tracks the lowest underlay bottom; for example, curY 40 and height 15 give 55 if
				// that exceeds the current value.
				if (hPanel.underlay.isChangeByOther() ? ((JetBoolean) section
						.getPropertyByName("Underlay")).get() : hPanel.underlay
						.get())
					heightForPageHeaderUnderlay = Math
							.max(heightForPageHeaderUnderlay, curY
									+ section.getHeight());
                // Once any header height has built up, rollback is called on the section and the
                // total is saved as oldY for applyOldSpace.
                if(pageHeaderWH > 0){
                	rollback(section);
                	setOldY(pageHeaderWH);
                }
				currentResult.add(section);
			}
		}

		// Headers that fill maxHeight or more switch off further page header/footer layout.
		if (curY - y >= maxHeight) {// the page headers use up the available height
			setLayoutPageHF(false);
		}else{
			setLayoutPageHF(true);
		}
		return new int[] { x, curY, maxWidth, maxHeight - (curY - y) };
	}

	private Vector findSectionVector(JetRptDataContainer container) {
		// Returns null when no section queue exists or when the container has no queued formulas.
		if (getSectionQ() == null)
			return null;
		return (Vector) getSectionQ().get(container);
	}

	/**
	 * Places footers below the content and returns their bottom edge, which is also written to the
	 * space manager's Y.
	 */
	public int addPageFootersToStream(JRecord pageRec) throws UserException, DSException,
			JRStopEngineException, JRScheduleException {

		int headerHeight = pageHeaderWH;
		@SuppressWarnings("unchecked")
		Vector<JRVisiableResult> children =  currentResult.getChildren();
		JRVisiableResult child = null;
		boolean noPageHeader = true;
		for (int i=0; i<children.size(); i++) {
			child = children.get(i);
			// 514: page header result
			if (child.getObjectType() == 514) {
				noPageHeader = false;
				break;
			}
		}
       
		// Header height counts toward the start position only when a page-header result is among
		// the children.
		if (noPageHeader) { 
			headerHeight = 0;
		}
		
		pageFooterWH = 0;
		int afterHeight = spaceManager.getFlowPosition();
		int widthInPlace = 0;
		int afterWidth = spaceManager.getContainerWidth();
		int[] longestBox = spaceManager.getMaxBox();
		// For example, flow position 120, max box bottom 100 and header height 30 give 130, so
		// footers start at 130.
		int heightTemp = longestBox[1] + headerHeight;
		if (heightTemp > afterHeight)
			afterHeight = heightTemp;

		// In logic-page mode, the start is the max box bottom alone, ignoring the flow position
		// and the header height.
		if (env.isLogicPage()) {
			afterHeight = spaceManager.getMaxBox()[1];
		}

		// quickRestore plus pageFooterWH equals the final afterHeight, because both add the same
		// visible footer heights.
		int quickRestore = afterHeight;

		JRecord rec = pageRec;
		JetRptPageFooterPanel fPanel = null;
		Vector panels = currentPagePanel.getFooters();
		int size = panels == null ? 0 : panels.size();
		// Lay out the footers from the last one to the first.
		for (int i = size - 1; i >= 0; i--) {

			fPanel = (JetRptPageFooterPanel) panels.elementAt(i);
			rec = pageRec;
			JetRptDataContainer DContainer = fPanel;
			// Same fixed-suppression rule as for page headers: the panel is calculated but no
			// section is added.
			if (((!fPanel.suppressed.isChangeByOther() && (fPanel.suppressed)
					.get()) || (env.isNoRecord()
					&& !fPanel.suppressedIfNoRecords.isChangeByOther() && (fPanel.suppressedIfNoRecords)
					.get()))) {
				calculate(fPanel, rec);
				continue;
			}

			// calculate PanelFooter Formulas
			Vector vFml = findSectionVector(DContainer);
			// Formula cells are copied into the page-footer map, which is created on first use, as
			// with the header map.
			if (vFml != null) {
				calculateFormulas(reportBody, rec, vFml);
				rec = currentRecord;
				DSSubReport subReport = (DSSubReport)currentResult;
				int vfmlSize = vFml.size();
				for(int k=0;k<vfmlSize;k++){
					JetRptFormula f = (JetRptFormula) vFml.elementAt(k);
					String id = f.getName();
					if(subReport.pageFLevelValues == null){
						subReport.pageFLevelValues = new Hashtable<>();
					}
					subReport.pageFLevelValues.put(id,rec.getCell(id).clone());
				}

			}
			// calculate PanelFooter Panels

			JDSSection section = (JDSSection) JRObjectResultCreater
					.createJRObjectResult(env.engine, fPanel, rec,
							currentResult, this);
			calculate(section, rec);
			// Besides the header conditions, footers also honor suppression on the last page.
			if ((section.getChildren().size() != 0 || (fPanel.suppressBlankSection.isChangeByOther() ? !((JetBoolean) section
					.getPropertyByName("SuppressBlankSection")).get()
					: !fPanel.suppressBlankSection.get()))
					&& (fPanel.suppressed.isChangeByOther()
							? !((JetBoolean) section.getPropertyByName("Suppressed")).get()
							: !fPanel.suppressed.get())
					&& (!env.isNoRecord() || !((JetBoolean) section
							.getPropertyByName("SuppressedIfNoRecords")).get())
					&& (fPanel.suppressInLastPage.isChangeByOther() ? !((JetBoolean) section
							.getPropertyByName("SuppressInLastPage")).get()
							: !fPanel.suppressInLastPage.get())) {
				if ((fPanel.invisible.isChangeByOther() ? !((JetBoolean) section
						.getPropertyByName("Invisible")).get() : !fPanel.invisible
						.get())
						&& (fPanel.underlay.isChangeByOther() ? !((JetBoolean) section
								.getPropertyByName("Underlay")).get()
								: !fPanel.underlay.get())) {
					// Outside logic-page mode, each footer is also pinned to x 0 and stretched to
					// the container width.
					if (env.isLogicPage()) {
						section.setY(afterHeight);
						afterHeight += section.getHeight();
					} else {
						section.setY(afterHeight);
						afterHeight += section.getHeight();
						section.setX(widthInPlace);
						section.setWidth(afterWidth);
					}
					pageFooterWH += section.getHeight();
				}
				// Invisible and underlay footers are still added but take no height.
				currentResult.add(section);
			}
		}
		spaceManager.setY(quickRestore + pageFooterWH);
		return afterHeight;
	}

	public void setShowHeaderFooter(boolean value) {
        this.showHeaderFooter = value;
    }
    
    public int getOldY() {
        return oldY;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public IntVector getVDsCount() {
        return vDsCount;
    }

    public void setVDsCount(IntVector dsCount) {
        vDsCount = dsCount;
    }

    public boolean isLayoutPageHF() {
        return layoutPageHF;
    }

    public void setLayoutPageHF(boolean layoutPageHF) {
        this.layoutPageHF = layoutPageHF;
    }

    public Vector getVDataContainer() {
        return vDataContainer;
    }

    public void setVDataContainer(Vector dataContainer) {
        vDataContainer = dataContainer;
    }

    public JetRptReportBody getJetRptReportBody() {
        return reportBody;
    }

    public void setJetRptReportBody(JetRptReportBody reportBody) {
        this.reportBody = reportBody;
    }
    
    private void calculateFormulas(JetRptDataContainer dc,JRecord rec,Vector vFormular)throws JRStopEngineException,
			JRScheduleException {
		// The environment evaluates the formulas for the container using the body group and the
		// creator; a non-null record replaces currentRecord, which callers then read, and a null
		// leaves it unchanged.
		JRecord newRec = env.calculatePLFormulaHF(dc, getBodyGroup(), rec,
				vFormular, engine);
		if (newRec != null)
			setCurrentRecord(newRec);
	}

	public Group getBodyGroup() {
		return bodyGroup;
	}

	public void setBodyGroup(Group bodyGroup) {
		this.bodyGroup = bodyGroup;
	}

}
