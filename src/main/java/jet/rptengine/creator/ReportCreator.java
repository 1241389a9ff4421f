/*
 * Lays out a report page by page and records which pages each security name may see. On the first
 * doLayout call, init builds creators for the report body and config panel and keeps the title
 * bar; the loop then lays out one body page at a time, appends it to the communicator and breaks
 * the page, until the body's state code is 0. In on-demand multithreaded mode the loop pauses the
 * stream engine while the current page is past the demanded page. Each page is bracketed by CPU
 * token checks. Other creators report pages through updateSecurity, and makePageACL turns the
 * gathered data into a PageACL once layout ends. setEnv and setStreamEngine must be called before
 * doLayout.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSBody;
import jet.datastream.DSTextBox;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportBody;
import jet.report.lc.JetRptConfig;
import jet.report.lc.JetRptTitleBar;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.StreamEngine;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.security.DHTMLPageACL;
import jet.security.PageACL;
import jet.table.TableCreator;
import jet.util.CPUToken;
import jet.util.Propertiable;

public class ReportCreator extends AbstractCreator {

	/**
	 * Constructor for ReportCreator.
	 */
	public ReportCreator() {
		super();
	}

	/**
	 * Constructor for ReportCreator.
	 * @param report the report to lay out
	 */
	public ReportCreator(JetRptReport report) {
		super();
		this.report = report;
	}

	JetRptReport report;

	/**
	 * Maps each non-public creator to a Hashtable of AUL string to SecurityInfo; filled by
	 * addSecurity and read by makePageACL.
	 */
	private Hashtable creatorSecurity = new Hashtable();

	/**
	 * Pages visible to everyone: pages of public creators, pages reported with a null key that are
	 * already at or below the communicator's page number, and leftover temp pages once makePageACL
	 * runs.
	 */
	private SecurityInfo publicSecurity = new SecurityInfo("public");
	
	/**
	 * Pages reported with a null key beyond the communicator's page number; a non-public creator
	 * claiming the page removes it, otherwise makePageACL moves it to publicSecurity.
	 */
	private SecurityInfo tempSecurity = new SecurityInfo("temp");

	/**
	 * Cleared at the start of every page; while it is set, addSecurity throws UserException 300006
	 * for any non-public creator.
	 */
	private AbstractCreator exclusiveCreator = null;
	
	/**
	 * Subtracted from elapsed time in endTokenPeriod, so data I/O time is not charged to the CPU
	 * token.
	 */
	private long totalDataIOTime = 0;
	
	private StreamEngine streamEngine = null;
	
	private ReportBodyCreator bodyCreator = null;
	
	/**
	 * Holds the layout of the LC_Config panel.
	 */
	private TextBoxCreator configCreator = null;

	/**
	 * CPUToken which controls cpu period for layout thread.
	 */
	private CPUToken token = null;
	/**
	 * Set in startTokenPeriod and read in endTokenPeriod to measure one page's layout time.
	 */
	private long tokenStartTime;
	/**
	 * Milliseconds for each wait in the on-demand loop, so the conditions are checked again even
	 * without a notify.
	 */
	private static final long WAIT_INTERVAL = 300;
	
	private JetRptTitleBar titleBar;//used to hold the title bar(save) which needed in LC model.

	/**
	 * @see jet.rptengine.creator.AbstractCreator#doLayout(boolean)
	 */
	@Override
	public JRVisiableResult doLayout(boolean needFitInPage1) throws UserException,
		JRScheduleException, DSException , jet.JRStopEngineException {

		// Drops to 0 after the first waiting trace, so a wait is logged only once, and the
		// "finished waiting" trace prints only after a logged wait.
		int preLogMark = 1;
		JRLog.indent("report creator");
		
		// first times, init the reportcreators;
		if(bodyCreator == null){
			// bodyCreator is null only before the first call, so later calls skip setup and resume
			// layout where the body creator stopped.
			init();
			// Uses bodyWidth, which init sets only for layout type 2; otherwise the config panel
			// gets width -1.
			layoutConfig();
			applyTitleBar();
		}

		while(true) {

			if(env.isOnDemand() && (!env.engine.singleThread)) {
		
				// if current number of pages less than the page user needed.
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, 
						"layout in onDemandPage mode, in method of doLayout() in ReportCreator, StreamEngine will " +
						"layout current page number is:" + env.engine.communicator.getCurPageNum() +
						" ; this.env.getDemandPageNumber() is: " + this.env.getDemandPageNumber() + 
						"; filterSubIdx is: " + this.env.getFilterSubIdx() + 
						"; containerList which apply" + " this filter control is: " + env.getInspectContainerList() +
						"; SteamEngine is:" + streamEngine + "; env is:" + this.env);
				}
				
				synchronized(this) {
					// Waits while not stopping, a demand page is set (-1 means none), the value
					// list is ready and the current page is past the demanded page; e.g. demand 3
					// with current page 5 waits until the demand rises to 5 or more, or becomes
					// -1. wait releases this object's monitor between checks.
					while(!env.beSotpping() && this.env.getDemandPageNumber() != -1 && env.engine.communicator.getCurPage().getPageNum() > this.env.getDemandPageNumber() && env.isValueListReady()) {
					
						if(JRLog.isTrace(6) && preLogMark == 1) {
							JRLog.trace(6, 
								"in method of doLayout() in ReportCreator, waiting for onDemandPage, " +
								"this.env.getDemandPageNumber() is: " + this.env.getDemandPageNumber() + 
								"; filterSubIdx is: " + this.env.getFilterSubIdx() + 
								"; containerList which apply" + " this filter control is: " + env.getInspectContainerList() +
								"; SteamEngine is:" + streamEngine + "; env is:" + this.env);
							preLogMark = 0;
						}

						// The stream engine stays paused for the whole wait.
						streamEngine.setPaused(true);
						try {
							wait(WAIT_INTERVAL);
						} catch(InterruptedException e) {
							if(JRLog.isError(2)) {
								JRLog.error(2, e);
							}
						}
					}//end while()
					// A stop request ends the wait; the engine is unpaused before the stop
					// exception is thrown.
					if(env.beSotpping()) {
						streamEngine.setPaused(false);
						throw (new jet.JRStopEngineException());
					}
				}
				if(preLogMark == 0) {
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"in method of doLayout() in ReportCreator, finished " +
										"waiting for onDemandPage, continue layout, " +
										"this.env.getDemandPageNumber() is: "
										+ this.env.getDemandPageNumber() + "; filterSubIdx is: "
										+ this.env.getFilterSubIdx()
										+ "; containerList which apply"
										+ " this filter control is: " + env.getInspectContainerList()
										+ "; SteamEngine is:" + streamEngine + "; env is:"
										+ this.env);
					}
					preLogMark = 1;
				}
			}
			
			// Unpaused on every pass, including single-thread and non-on-demand runs.
			streamEngine.setPaused(false);

			startTokenPeriod();
			// Checked after the token period starts, so a stop raised while waiting for the token
			// still aborts the run before any layout.
			if(env.beSotpping()) {
				env.stop();
				env.engine.communicator.fault();
				return null;
			}
			
			if(JRLog.isTrace(6)) {
				JRLog.trace(6, 6300003, bodyCreator);
			}

			// limitation: layout reportBody won't fit in Page1, whatever needFitInPage1 is true or not
			JRVisiableResult bodyOut = bodyCreator.doLayout(false);
			
			boolean isListMode = false;
			// update AllCompLevelValue for the layouted DSBody
			if(bodyOut != null){
				// Snapshot of the current record for the page: each cell is cloned and keyed by
				// column name, a null name is keyed "null", and when two columns share a name the
				// later column wins.
				JRecord jRecord = bodyCreator.layoutManager.getCurrentRecord();
				int colCount = jRecord.columnCount();
				Hashtable lvHash = new Hashtable();
				for(int i=0; i<colCount; i++) {
					DbValue dbValue = jRecord.getCell(i);
					String colName = dbValue.getColDesc().getColName();
					if(colName == null)
						colName = "null";
					lvHash.put(colName, dbValue.clone());
				}
				bodyOut.setAllCompLevelValues(lvHash);

				// an empty body on a later page is dropped as a blank page
				if(env.engine.communicator.getLayoutType()!=2
					&&(0 == ((DSBody)bodyOut).getChildren().size())
					&&env.getPageNumOnCurrentPP()>1)	{
					isListMode = true;
				}

				// Only pages that are not blank are appended; in layout type 2 an empty body is
				// always appended.
				if(!isListMode) {
					((JCommunicator)env.engine.getCommunicator()).append(bodyOut);
				}
			}

			if(JRLog.isTrace(6)) {
				JRLog.trace(6, 6300004, bodyOut);
			}

			// A blank page's children are cleared instead of breaking the page, so the page count
			// on the current PP does not grow.
			if(isListMode){
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, "remove one blank page!");
				}
				((JCommunicator)env.engine.getCommunicator()).removeAllChildrenInPage();
			}
			else
			{
				((JCommunicator)env.engine.getCommunicator()).breakPage();
				env.incPageNumOnCurrentPP();
			}

			endTokenPeriod();
			
			// Layout type 2 lays out a single page and stops; the LC flag reports whether the body
			// finished, meaning state code 0.
			if(env.engine.communicator.getLayoutType() == 2) {
				
				if(JRLog.isTrace(4)) {
					JRLog.trace(4, "ReportCreator finish layout in LC content preview layout.");
				}
				
				((JCommunicator)env.engine.getCommunicator()).setFinishLayoutInLC(bodyCreator.getStateCode() == 0);
				break;
			}
			
			// to start a new context when the body complete layout a page:
			if(env.getPageContextSize() > 0)
				env.startANewPageContext();

			if(JRLog.isTrace(6)) {
				JRLog.trace(6, 5300001, new Integer(bodyCreator.getStateCode()));
			}
			
			// A nonzero state code means the body has more content, so the loop lays out another
			// page; 0 ends layout.
			if(bodyCreator.getStateCode() != 0)
				continue;

			break;
		} //end while(true)

		if(JRLog.isAd()) {
			JRLog.print("layout engine get Grouptree times :" + getGroupTreeTimes());
		}

		// The ACL is built once, after all pages; makePageACL returns null when no restricted
		// creator recorded pages, and that null is still passed on.
		if (!env.isLogicPage()) {
			PageACL pageACL = makePageACL();
			env.engine.setPageACL(pageACL);
			env.engine.communicator.setPageACL(pageACL);
		}

		if(JRLog.isTrace(4)) {
			JRLog.trace(4, 4300001);
		}
		
		JRLog.deIndent("report creator");

		bodyCreator.layoutManager.currentResult = null;
		
		// Always null; pages reach the output through the communicator.
		return null;

	}

	/**
	 * a titleBar contains some common button and controls.
	 * so, add it to Communicator .
	 */
	private void applyTitleBar() {
		if(null!=this.titleBar)
		{
			((JCommunicator)env.engine.getCommunicator()).addLC_TitleBar(titleBar);
		}
		
	}

	/**
	 * get layout of the LC_Config panel as a DSTextBox.
	 *
	 */
	private void layoutConfig() throws UserException, JRScheduleException, DSException , jet.JRStopEngineException{
		// layout the config panel for the first layout sequence.
		DSTextBox configBox = null;
		if (null != this.configCreator){
			// Area for the config panel: origin 0,0, the body's width, and the height of the
			// config template in units.
			int[] contexts = new int[4];
			contexts[0] = 0;
			contexts[1] = 0;
			contexts[2] = this.bodyWidth;
			contexts[3] = this.configCreator.getTemplate().getHeight().getUnit();
			this.configCreator.layoutManager.setAvailableSpace(contexts[0], contexts[1], contexts[2], contexts[3]);
			configBox = (DSTextBox)configCreator.doLayout(false);
			((JCommunicator)env.engine.getCommunicator()).addLC_Config(configBox);
		}

	}

	private void startTokenPeriod() throws jet.JRStopEngineException {
		exclusiveCreator = null;
		if(token != null) {
			token.checkToken(getStreamEngine(), 0, true);
			tokenStartTime = System.currentTimeMillis();
		}

	}
	
	private void endTokenPeriod() throws jet.JRStopEngineException {
		if(token != null) {
			long cur = System.currentTimeMillis();
			long period = (cur - tokenStartTime) - totalDataIOTime;
			token.checkToken(getStreamEngine(), period, false);
		}

	}

	/**
	 * Returns the env.
	 * @return ExecuteEnv
	 */
	public ExecuteEnv getEnv() {
		return env;
	}

	/**
	 * Sets the env.
	 * @param env The env to set
	 */
	public void setEnv(ExecuteEnv env) {
		this.env = env;
	}

	private int bodyWidth = -1;
	
	/**
	 * Creates the creators for the report body, the LC config panel and keeps the title bar.
	 */
	public void init() throws UserException, jet.JRStopEngineException, JRScheduleException {
		if(JRLog.isTrace(4)) {
			JRLog.trace(4, 4300002, report.getChildren());
		}
		
		//first,we should set the nationnal language support according to prop 'nationalLanguageSupport'
		Propertiable prop = report.getPropertyByName("nationalLanguageSupport");
		if (prop != null)
			env.setNeedNLS(((JetBoolean)prop).get());

		Object n;
		int count = report.getChildren().size();
		// Every report body child gets a creator, so when there are several, the last one becomes
		// bodyCreator and the root creator.
		for(int i = 0; i < count; i++) {
			n = report.getChildren().get(i);
			if(n instanceof JetRptReportBody) {
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, 5300002);
				}				

				JetRptReportBody rptBody = (JetRptReportBody) n;
				bodyCreator = (ReportBodyCreator)CreatorFactory.getCreator(rptBody, env);
				// Registered as root creator before its init runs.
				env.setRootCreator(bodyCreator);
				bodyCreator.init();
				if(env.engine.communicator.getLayoutType() == 2) {
					this.bodyWidth = rptBody.getWidth().getUnit();
				}
			}
			//if it is a config panel in LC , prepare for it ,it will be added to the LC work space.
			else if ( n instanceof JetRptConfig ) {
				// Marked as an LC report even when the config panel is empty and gets no creator.
				env.engine.communicator.setRptFromLC(true);
				JetRptConfig config = (JetRptConfig)n;
				if(! config.isEmpty()) {
					this.configCreator = (TextBoxCreator)CreatorFactory.getCreator(config, env);
					this.configCreator.init();
				} else {
					if (JRLog.isTrace(4)) {
						JRLog.trace(4,
							"LC ConfigPanel is empty(no any children or only with OK/Cancel button in it), so it will not layout and show!");
					}
				}
			}
			else if(n instanceof JetRptTitleBar) {
			   this.titleBar = (JetRptTitleBar)n;
			}
		}
	}

	@Override
	public JRObjectTemplate getTemplate() {
		return null;
	}

	/**
	 * Returns null when no non-public creator recorded pages. Otherwise temp pages become public,
	 * each SecurityInfo is merged with the public pages, and its AUL is split on "|" into trimmed
	 * names. Each name's pages are merged in sorted order with any entry it already has. Example:
	 * AUL "a|b" with pages [2,5] and public [1] gives a and b [1,2,5]; if a already held [3] it
	 * becomes [1,2,3,5]. In DHTML mode group values are merged the same way.
	 */
	public PageACL makePageACL() {
		if (!this.creatorSecurity.isEmpty()) {
			Enumeration e = this.creatorSecurity.elements();
			Hashtable groups = null;
			
			boolean isDHTML = env.engine.isDHTML();		
			PageACL pageACL = isDHTML ? new DHTMLPageACL() : new PageACL();

			// pages still held as temporary are moved to publicSecurity.
			int count = this.tempSecurity.count;
			// Copies temp pages from last to first, then empties temp by resetting its count; the
			// array itself is kept.
			while(--count >= 0) {
				this.publicSecurity.add(this.tempSecurity.pages[count]);
			}            
			this.tempSecurity.count = 0;
			
			
			while (e.hasMoreElements()) {
				Hashtable hash = (Hashtable) e.nextElement();
				Enumeration en = hash.elements();
				while (en.hasMoreElements()) {
					SecurityInfo si = (SecurityInfo) en.nextElement();
					// merge adds the public pages into si itself, so si keeps them after this
					// call.
					si.merge(publicSecurity);
					int[] pages = si.getPages();
					StringTokenizer st = new StringTokenizer(si.name, "|");
					
					if(isDHTML)
						groups = si.getGroups();

					while (st.hasMoreTokens()) {
						int[] tPages = pages;
						// Per-name copies, so the merged result for one name does not carry over
						// to the next name in the same AUL.
						Hashtable tGroups = groups;
						String name = st.nextToken().trim();
						int[] pagesOld = pageACL.get(name);
						if (pagesOld != null) {
							tPages = merge(tPages, pagesOld);
						}
						
						// gets old groups before put into the new security pageACL
						if(isDHTML) {
							Hashtable tOldGroups = ((DHTMLPageACL)pageACL).getGroups(name);
							if(tOldGroups != null)
								tGroups = merge(tGroups, tOldGroups);
						}
						
						pageACL.put(name, tPages);
						if(isDHTML) {
							((DHTMLPageACL)pageACL).addGroups(name, tGroups);
						}
					}
				}
			}
			addAnonymousPages(pageACL);
			return pageACL;
		}
		return null;
	}

	private void addAnonymousPages(PageACL pageACL) {
		// Public pages are stored under a fixed anonymous key, added after all named entries.
		pageACL.put("$$Anonymouse$$", this.publicSecurity.getPages());
	}

	/**
	 * Records the current global page for key, using the key's own AUL.
	 */
	public void updateSecurity(AbstractCreator key) throws UserException {
		this.addSecurity(key, null);
	}

	/**
	 * Pages already claimed through a non-null key; a public creator skips these, so a page
	 * claimed by a restricted creator is not made public too.
	 */
	private ArrayList layoutedPages = new ArrayList();
	
	private void addSecurity(AbstractCreator key, String envAUL) throws UserException {

		int currentPage = this.env.getGolbalPageNum(); 

		JRLog.trace(6, 6300002, new Object[]{new Integer(currentPage), new Boolean(key != null && key.isPublic())});
		
		if (key != null) {
			if (!key.isPublic()) {
				if (exclusiveCreator != null)
					throw new UserException(300006, new Object[] { exclusiveCreator, key }, null);
				Hashtable hash = (Hashtable) this.creatorSecurity.get(key);
				if (hash == null) {
					hash = new Hashtable();
					this.creatorSecurity.put(key, hash);
				}

				this.tempSecurity.remove(currentPage);

				if (hash != null) {
					// updateSecurity passes null, so the AUL comes from the creator itself.
					String aul = envAUL == null ? key.getAUL() : envAUL;
					if (JRLog.isTrace(6)) {
						JRLog.trace(6, 5300003, new Object[]{key, new String(aul)});
					}
					SecurityInfo si = (SecurityInfo) hash.get(aul);
					if (si == null) {
						// A new AUL entry starts with a copy of the pages and groups that are
						// public at this moment, so earlier public pages appear in its list.
						si = new SecurityInfo(aul, this.publicSecurity);
						hash.put(aul, si);
					}
					si.add(currentPage);
				}
			} else {
				if(layoutedPages.contains(new Integer(currentPage)))
					return;

				this.publicSecurity.add(currentPage); 
			}
			layoutedPages.add(new Integer(currentPage));
		}
		else {
			// if currentPage <= communicator.getPageNum(), it is taken as a public page;
			if(currentPage <= this.env.engine.communicator.getPageNum())
				this.publicSecurity.add(currentPage);
			else
				this.tempSecurity.add(currentPage);
		}

	}

	/**
	 * Merges two arrays assumed to be sorted ascending into one sorted array; equal heads are
	 * written once, but repeats inside a single input are kept. Example: [1,3,5] and [3,4] take 1,
	 * then 3 from both, then 4, then copy the tail 5, giving [1,3,4,5].
	 */
	private int[] merge(int[] elementData1, int[] elementData2) {
		int[] temp = new int[elementData1.length + elementData2.length];
		int i = 0;
		int j = 0;
		int k = 0;
		while (i < elementData1.length && j < elementData2.length) {
			if (elementData1[i] == elementData2[j]) {
				temp[k++] = elementData1[i++];
				j++;
			} else {
				temp[k++] = elementData1[i] < elementData2[j] ? elementData1[i++] : elementData2[j++];
			}
		}
		int[] result = null;
		// Copies the tail of the array that is not used up, then trims the result to the k merged
		// entries plus that tail.
		if (i < elementData1.length) {
			System.arraycopy(elementData1, i, temp, k, elementData1.length - i);
			result = new int[k + elementData1.length - i];
		}
		else {
			System.arraycopy(elementData2, j, temp, k, elementData2.length - j);
			result = new int[k + elementData2.length - j];
		}
		System.arraycopy(temp, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Returns whichever table is non-null when one is null. Otherwise adds groups2 into groups1 in
	 * place: a new key takes groups2's Vector itself, not a copy, and an existing key gains only
	 * values it lacks. Keys are cast to JetRptGroupPanel.
	 */
	private Hashtable merge(Hashtable groups1, Hashtable groups2) {
		if (groups2 == null || groups1 == null) {
			if(groups1 != null)
				return groups1;
			else
				return groups2;
		}
		Object key = null;
		Vector vector1 = null;
		Vector vector2 = null;
		Object payload = null;

		Enumeration en = groups2.keys();
		while (en.hasMoreElements()) {
			key = (JetRptGroupPanel) en.nextElement();
			vector2 = (Vector) groups2.get(key);
			vector1 = (Vector) groups1.get(key);
			if (vector1 == null) {
				groups1.put(key, vector2);
			} else {
				for (int i = 0; i < vector2.size(); i++) {
					payload = vector2.elementAt(i);
					if (!vector1.contains(payload)) {
						vector1.addElement(payload);
					}
				}
			}
		}
		return groups1;
	}

	/**
	 * No-op; this creator sets itself up through init() instead.
	 */
	@Override
	public void init(LayoutManager parenatLayoutManager) throws JRScheduleException {
		return;
	}

	public long getTotalDataIOTime() {
		return totalDataIOTime;
	}

	public void setTotalDataIOTime(int i) {
		totalDataIOTime = i;
	}

	public void addDataIOTime(long time) {
		totalDataIOTime += time;
	}

	public StreamEngine getStreamEngine() {
		return streamEngine;
	}

	public void setStreamEngine(StreamEngine streamEngine) {
		this.streamEngine = streamEngine;
	}

	public void setToken(CPUToken token) {
		this.token = token;
	}

	public CPUToken getToken() {
		return token;
	}

	private int getGroupTreeTimes(){

		// Sum of static group-tree counters, printed at the end of doLayout when JRLog.isAd()
		// holds.
		return ExecuteEnv.getGTNum() + TableCreator.getGTNum()
			+ JDSSectionObjectCreator.getGTNum();
	}
	
	public JetRptReport getReport() {
		return report;
	}

	public void setReport(JetRptReport report) {
		this.report = report;
	}

	//get "public" page information: there is no aul() pages.
	public int[] getPublicPages(){
		return this.publicSecurity.getPages();
	}
}
