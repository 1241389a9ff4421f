package jet.rptengine;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.bean.JREngine;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.CommFinder;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartDataset;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGroupModel;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTOC;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextBox;
import jet.datastream.DataStream;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.datastream.chartConditionFC.cache.ConditionalExportTimeInfo;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.report.JRObjectTemplate;
import jet.report.JReportNLSSupport;
import jet.report.JetLink;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportFooterPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptTextObject;
import jet.report.OnScreenFilter;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.FormCreator;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.util.RunTimeTools;
import jet.rptengine.util.TargetDbValueComparer;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.util.ReportTools;
import jet.security.PageACL;
import jet.util.Containable;
import jet.util.DbValueComparer;
import jet.util.ExportEngineInfo;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.NLSBundleInfo;
import jet.util.RandomInputable;
import jet.util.RuntimeInfo;
import jet.util.TreeIterater;

import timer.Clocker;

/**
 * Implements Communicator for engines in this process. The methods for record blocks, index
 * columns, index pages, blobs, single group branches and raw content throw RuntimeException here,
 * so callers must go through the page, buffer and group methods instead.
 */
public class JCommunicator implements Communicator
{
	/**
	 * One more than the number of stored pages. It starts at 1, each breakPage adds one, and
	 * getPageNum reports totalPages - 1. A page number p can be fetched once totalPages > p, which
	 * is the test getPage and getFastPassPage wait on.
	 */
	private int totalPages = 1;
	/** True if the data engine had finish generating its layout. */
	private boolean dataFinished;
	private boolean elementAdded;
	/** True if page methods are called after the last page. */
	private boolean lastPageFlag;
	/**
	 * The main stream. It is null until setDbBuffer, initDataStream or fault creates it and
	 * appends it to dataStreams. Readers wait for it to become non-null, and clear,
	 * clearForReusing and clearMem drop it again.
	 */
	JDataStream dataStream;
	/** The current page be generated. */
	private DSPage currentPage;
	/**
	 * Template-to-index map of the report whose header was registered when the stream was created.
	 * The release methods clear it.
	 */
	private Hashtable subRootTable;
	/** Creater for text objects. */
	private Hashtable objectCreaters = new Hashtable(3);
	/**
	 * Maps an instance name to the IntVector of page numbers it was marked dirty on. dirtyPages is
	 * the reverse map, from page number to the names dirty there, and addDirtyInfo and
	 * removeDirtyInfo keep the two in step.
	 */
	private Hashtable dirtyIntVectors = new Hashtable(3);
	private Hashtable recordMap = new Hashtable(3);
	/**
	 * Group trees handed in through addGroupTree. clearMem calls clearMem on each of them.
	 */
	private Vector groupTrees = new Vector();
	/**
	 * Keyed by page number. An entry exists only while at least one component is still dirty on
	 * that page.
	 */
	private IntKeyHashtable dirtyPages = new IntKeyHashtable();
	/**
	 * Numbers of pages that were broken while dirty with listeners on. finish replays each of them
	 * to the refresh listeners, and isDirtyPage treats them as dirty.
	 */
	private IntVector afterNewTreePages = new IntVector();
	/**
	 * Shared by every collectTemplates call. The release methods reset it to null.
	 */
	private TreeIterater treeIterator = new TreeIterater();
	/**
	 * Communicators that findCommunicator searches for link targets. addReportEngine appends this
	 * communicator on each call, and clearLink removes it.
	 */
	Vector allocatedComms = null;

	Locale locale;
	String encoding;
	TimeZone timeZone;
	boolean singleThread;
	/**
	 * The listener vectors are read only when notifyListeners is set. refreshListeners receive
	 * refresh and fault calls, and finishedListeners receive finished from finish and fault.
	 */
	public Vector listeners;
	Vector finishedListeners;
	Vector refreshListeners;
	/**
	 * Data buffers created by createWriteCursor for copied cursors. clearMem and clearForReusing
	 * close them.
	 */
	Vector dataBuffers = new Vector();
	/**
	 * Gates dirty-page tracking, the ignore flag set in breakPage and every listener callback.
	 */
	boolean notifyListeners;
	/**
	 * Set by finish and fault; the page-waiting loops stop waiting once it is true. isFinish reads
	 * this flag, while isEngineFinished asks the stream engine's report engine instead.
	 */
	boolean engineFinished;
	boolean adHoc;
	private StreamEngine streamEngine;
	/**
	 * Set by setBeStopping and clearMem. It is volatile because the wait loops read it between
	 * their 300 ms waits. Once it is set, requests for pages that are not yet counted throw
	 * JRStopEngineException.
	 */
	private volatile boolean beStopping = false;
	/**
	 * Record totals under keys of the form <sub index><T|F>. The map is created by the first
	 * storeTotalRecords call.
	 */
	private Hashtable totalRecordsMap = null;
	/**
	 * Null until the first addPicName. clear, clearForReusing and clearMem set it back to null.
	 */
	private Vector picNames = null;

	/**
	 * Maps a group panel, found by findGroupPanel, to the list returned by listenersFor. Each list
	 * is created on first use.
	 */
	public Hashtable dataSourceListeners = new Hashtable(3);


	/**
	 * Returns null before any picture name has been added.
	 */
	public Vector getListOfPicName()
	{
		return picNames;
	}
	public void addPicName(String picName)
	{
		if (picNames == null)
			picNames = new Vector();
		picNames.addElement(picName);
	}

	/**
	 * Starts at -1, so the first getParameterKey(true) hands out 0. The value -1 itself is the
	 * no-group key.
	 */
	private int parameterKeySeq = -1;
	/**
	 * Maps a parameter key to the Properties registered by addParameterGroup. It stays null until
	 * the first registration.
	 */
	private Hashtable parameterGroups = null;

	/**
	 * Each call with next true hands out the following key: 0, 1, 2 and so on. With next false it
	 * returns -1, which getParameterInfoProperties reads as no group.
	 */
	public int getParameterKey(boolean next)
	{
		if (next)
		{
			parameterKeySeq++;
			return parameterKeySeq;
		}
		return -1;
	}

	/**
	 * A later call with the same key replaces the earlier Properties.
	 */
	public void addParameterGroup(int key, Properties properties)
	{
		if (parameterGroups == null)
			parameterGroups = new Hashtable();
		parameterGroups.put(new Integer(key), properties);
	}

	/**
	 * Walks up from the result's parent. The first ancestor whose object type is 16385 (read as a
	 * DSTableObject) or 33 (read as a DSSubReport) decides, and its parameter key selects the
	 * group; key -1 gives null. Null also comes back when no such ancestor exists, or when any
	 * exception other than JRInterruptedException occurs, for example before any group has been
	 * registered.
	 */
	public Properties getParameterInfoProperties(JRObjectResult result)
	{
		try
		{
			DSContainer parent = (DSContainer) result.getParent();
			for (; parent != null; parent = (DSContainer) parent.getParent())
			{
				if (parent.getObjectType() == 16385)
				{
					int parameterKey = ((DSTableObject) parent).getParameterKey();
					return -1 == parameterKey ? null : (Properties) parameterGroups.get(new Integer(parameterKey));
				}
				if (parent.getObjectType() == 33)
				{
					int parameterKey = ((DSSubReport) parent).getParameterKey();
					return -1 == parameterKey ? null : (Properties) parameterGroups.get(new Integer(parameterKey));
				}
			}
			return null;
		}
		catch (jet.util.JRInterruptedException jee)
		{
			// Interruption is logged and rethrown so that it still stops the caller. The same
			// catch pattern recurs throughout this class.
			if (JRLog.isError(2))
			{
				JRLog.error(2, "get JRInterruptedException ", jee);
			}
			throw jee;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Sum of the times reported through addSubIOTime. It is kept until retSubIOTime or
	 * getSubIOTimeReset sets it back to zero.
	 */
	private long subIoTime = 0L;

	public void addSubIOTime(long time)
	{
		this.subIoTime += time;
	}

	public void retSubIOTime()
	{
		this.subIoTime = 0L;
	}

	/**
	 * Returns the sum so far and restarts it at zero, so each call sees only the time added since
	 * the previous reset.
	 */
	public long getSubIOTimeReset()
	{
		long value = subIoTime;
		subIoTime = 0L;
		return value;
	}

	/**
	 * Id given to every data stream and sub engine created here.
	 */
	int reportId;
	long startTime;
	DSTOC toc;
	/**
	 * When true, pages go through addFastPassPage and getFastPassPage. buildRecordModelInfo then
	 * keeps the original cursor for reports without temp files unless formulas need extra columns.
	 */
	boolean fastPass = false;
	/**
	 * Reported through isPreDefinedCol. initReportHeader separately copies the report's columned
	 * flag into each header.
	 */
	boolean preDefinedCol = false;
	/**
	 * Monitor guarding creation of dataStream. getPage, getFastPassPage and getOnDemandPage wait
	 * on it until the stream exists, and setDbBuffer notifies it after creating the stream.
	 */
	private final Object lock = new Object();
	Hashtable subReports;

	/**
	 * Number of parallel buffer groups registered through setDbBuffer.
	 */
	private int parallelCount = 0;
	/**
	 * One slot per parallel group, in registration order. parallelLength holds how many cursors
	 * the group added and parallelPos the cursor slot of its first one; -1 marks an unused slot.
	 * isMain reads slot 0.
	 */
	int[] parallelLength = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	int[] parallelPos = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Subreports handed in through setErrSubReport. clearForReusing empties the vector.
	 */
	private Vector errSubReports = new Vector();
	/**
	 * Passed to each JDataStream created here through setCacheZip.
	 */
	private boolean cacheZip = false;
	/**
	 * @return Returns the fastPass.
	 */
	@Override
	public boolean isFastPass()
	{
		return fastPass;
	}
	/**
	 * @param fastPass
	 *            The fastPass to set.
	 */
	public void setFastPass(boolean fastPass)
	{
		this.fastPass = fastPass;
	}

	/**
	 * @return Returns the preDefinedCol.
	 */
	@Override
	public boolean isPreDefinedCol()
	{
		return preDefinedCol;
	}
	/**
	 * @param preDefinedCol
	 *            The preDefinedCol to set.
	 */
	@Override
	public void setPreDefinedCol(boolean preDefinedCol)
	{
		this.preDefinedCol = preDefinedCol;
	}

	/**
	 * Registers an engine at the next sub index. engines and subCount grow together, so the engine
	 * appended here sits at index subCount - 1 as long as the other registrations keep both in
	 * step. This communicator is appended to allocatedComms on every call, and singleThread
	 * follows the engine added last.
	 */
	public void addReportEngine(JReportEngine eng)
	{
		if (allocatedComms == null)
			allocatedComms = new Vector();
		allocatedComms.addElement(this);
		engines.addElement(eng);
		subCount++;
		singleThread = eng.singleThread;
	}

	/**
	 * Searches from the last engine down to index 1 and compares hash codes, not identity. Index 0
	 * is never compared and is also the answer when nothing matches, so the main engine and an
	 * unknown engine both give 0.
	 */
	public int getEngineIndex(JReportEngine eng)
	{
		int len = engines.size();
		for (int i = len - 1; i > 0; i--)
		{

			if (eng.hashCode() == ((JReportEngine) engines.elementAt(i)).hashCode())
			{
				return i;
			}
		}

		return 0;
	}

	/**
	 * Maps a template slot to the slot whose template maps it reuses. It is filled for extra
	 * parallel buffers and for section-object engines registered by initSectionObject.
	 */
	Hashtable tplIndexMap = new Hashtable();

	/**
	 * Returns -1 when the slot owns its own templates.
	 */
	public int getTplIndex(int idx)
	{
		Integer result = (Integer) tplIndexMap.get(new Integer(idx));
		if (result != null)
		{
			return result.intValue();
		}
		return -1;

	}

	/**
	 * Returns the report of the engine at idx. getReportPanel(0) is the main report, used for
	 * headers and stream creation.
	 */
	public JetRptReport getReportPanel(int idx)
	{
		return ((JReportEngine) engines.elementAt(idx)).getReport();
	}

	public JReportEngine getReportEngine(int idx)
	{
		return (JReportEngine) engines.elementAt(idx);
	}

	/**
	 * Maps the record model of each copied cursor to the model of the cursor it was copied from.
	 */
	private Hashtable originalRecordModels = new Hashtable();
	public JRecordModel getOriginalRM(JRecordModel rmd)
	{
		return (JRecordModel) originalRecordModels.get(rmd);
	}

	/**
	 * Keeps the first column unconditionally and each later column only if it has a non-empty
	 * name, cloning each one. Later kept columns are renumbered 1, 2, and so on, while the first
	 * keeps the index it was copied with. For names [A, '', B, null, C] the result is A, then B at
	 * index 1 and C at index 2. The array must not be empty.
	 */
	private Vector buildColDescList(DbColDesc[] colDescs)
	{
		Vector returnList = new Vector();
		DbColDesc clone = null;
		clone = new DbColDesc(colDescs[0]);
		returnList.addElement(clone);
		int i = 1;
		for (int j = 1; j < colDescs.length; j++)
		{
			String colName = colDescs[j].getColName();
			if (colName != null && colName.length() > 0)
			{
				clone = new DbColDesc(colDescs[j]);
				clone.setColIndex(i++);
				returnList.addElement(clone);
			}
		}
		return returnList;
	}

	/**
	 * Clones every descriptor without renumbering, so the copy has the same columns and indexes as
	 * the source.
	 */
	private DbColDesc[] copyColDescs(DbColDesc[] colDescs)
	{
		DbColDesc[] ret = new DbColDesc[colDescs.length];
		for (int i = 0; i < colDescs.length; i++)
		{
			ret[i] = new DbColDesc(colDescs[i]);
		}
		return ret;
	}

	/**
	 * Decides the column layout of a copied cursor for one engine. Sub engines that are not
	 * computing engines get null at once. When the engine's formula queue holds section or
	 * container formulas, the result is the named columns of oldRm followed by one column per
	 * distinct formula name. Otherwise a plain copy of the named columns is made only under the
	 * conditions tested below. Null tells setDbBuffer to register the original cursor instead of a
	 * copy.
	 */
	private RecordModelInfo buildRecordModelInfo(JReportEngine engine,
			JetRptReport report, JetRptDataContainer container, JRecordModel oldRm, boolean translatePKeyColValues, int layouttype )
	{
		RecordModelInfo rM = null;
		Hashtable cellTable = null;
		FormulaQueue formulaQueue = null;
		JSubReportEngine subEngine = null;
		if (engine instanceof JSubReportEngine)
		{
			subEngine = (JSubReportEngine) engine;
			if (!subEngine.isCompEngine())
			{
				return null;
			}
			formulaQueue = subEngine.getFormulaQueue();
		}

		Vector containerList = null;

		if (formulaQueue != null)
		{
			cellTable = formulaQueue.getSectionQueue();
			containerList = formulaQueue.getContainerQueue();
		}
		// Maps a formula name to its column. A formula queued for several sections or containers
		// adds one column only, and the descriptor first seen for a name is the one kept.
		Hashtable formulaTable = new Hashtable();
		if ((cellTable != null && cellTable.size() > 0)
				|| (containerList != null && containerList.size() > 0))
		{
			if (cellTable != null)
			{
				Enumeration sections = cellTable.keys();
				while (sections.hasMoreElements())
				{
					Object key = sections.nextElement();
					Vector formulaList = (Vector) cellTable.get(key);
					if (formulaList != null)
					{
						for (int i = 0; i < formulaList.size(); i++)
						{
							JetRptFormula result = (JetRptFormula) formulaList
									.elementAt(i);
							String colName = result.getName();
							DbColDesc colDesc = (DbColDesc) formulaTable
									.get(colName);
							if (colDesc == null)
							{
								colDesc = result.getColDesc();
								// The name is written into the formula's own descriptor, which
								// then becomes a column of the copy.
								colDesc.setColName(colName);
								formulaTable.put(colName, colDesc);
							}
						}
					}
				}
			}
			if (containerList != null)
			{
				for (int i = 0; i < containerList.size(); i++)
				{
					JetRptFormula result = (JetRptFormula) containerList
							.elementAt(i);
					String colName = result.getName();
					DbColDesc colDesc = (DbColDesc) formulaTable.get(colName);
					if (colDesc == null)
					{
						colDesc = result.getColDesc();
						colDesc.setColName(colName);
						formulaTable.put(colName, colDesc);
					}
				}
			}
			// The normal columns come from buildColDescList, so unnamed columns after the first
			// are dropped before the formula columns are appended.
			Vector nomalCols = buildColDescList(oldRm.getColDescs());
			int curIndex = nomalCols.size();
			DbColDesc[] colDescs = new DbColDesc[curIndex + formulaTable.size()];
			for (int i = 0; i < curIndex; i++)
			{
				colDescs[i] = (DbColDesc) nomalCols.elementAt(i);
			}
			// Formula columns are numbered after the normal ones: with 3 kept columns and formulas
			// F and G, they get indexes 3 and 4. Their order follows Hashtable key enumeration,
			// not queue order.
			Enumeration formulaCols = formulaTable.keys();
			while (formulaCols.hasMoreElements())
			{
				String colName = (String) formulaCols.nextElement();
				colDescs[curIndex] = (DbColDesc) formulaTable.get(colName);
				colDescs[curIndex].setColIndex(curIndex++);
			}
			rM = new RecordModelInfo(colDescs);
		}
		else if (!fastPass || !report.noTempFile.get())
		{
			// The plain copy is skipped, leaving null, in two cases. The first is when the
			// container's parent is the report body, the engine is a sub engine whose main engine
			// resolves to index 0, and translatePKeyColValues is true. The second is when no
			// cursor is registered yet and translatePKeyColValues is true.
			if ((container == null
					|| !(container.getParent() instanceof JetRptReportBody)
					|| subEngine == null
					|| getEngineIndex(subEngine.getMainEngine()) != 0 || !translatePKeyColValues)
					&& !(cursors.size() == 0 && translatePKeyColValues))
			{

				Vector nomalCols = buildColDescList(oldRm.getColDescs());
				int curIndex = nomalCols.size();
				DbColDesc[] colDescs = new DbColDesc[curIndex];
				for (int i = 0; i < curIndex; i++)
				{
					colDescs[i] = (DbColDesc) nomalCols.elementAt(i);
				}
				rM = new RecordModelInfo(colDescs);
			}
		}
		if (JRLog.isAd())
		{
			JRLog.print(" ret ===========" + rM);
		}

		return rM;
	}

	/**
	 * Adds each name upper-cased unless it is already present, so names acts as a case-insensitive
	 * set in insertion order. A null column list adds nothing.
	 */
	private void addUpperCaseNames(Vector names, Vector column)
	{
		if (column != null)
		{
			for (int i = 0; i < column.size(); i++)
			{
				String name = ((String) column.elementAt(i)).toUpperCase();
				if (!names.contains(name))
				{
					names.add(name);
				}
			}
		}
	}

	/**
	 * Adds the descriptor only when its upper-cased name is among the wanted names and not already
	 * taken, so the first descriptor per name wins.
	 */
	private void addFastPassColumn(DbColDesc oldColDesc, Vector lowCaseNames,
			Vector colNames, Vector colDescs)
	{
		String name = oldColDesc.getColName().toUpperCase();
		if (lowCaseNames.contains(name) && !colNames.contains(name))
		{
			colDescs.add(oldColDesc);
			colNames.add(name);
		}
	}

	/**
	 * Maps the cursor slot of each extra parallel buffer to the slot of the first buffer in its
	 * group.
	 */
	Hashtable refDbBufferMap = new Hashtable();

	/**
	 * Returns -1 for slots that are not extra parallel buffers.
	 */
	public int getRefDatabufferIndex(int tplIndex)
	{
		Integer result = (Integer) refDbBufferMap.get(new Integer(tplIndex));
		if (result != null)
		{
			return result.intValue();
		}
		return -1;
	}

	/**
	 * The shorter overloads all end in the five-argument form.
	 */
	public void setDbBuffer(JDbBufferCursor buffer, boolean branch)
	{
		setDbBuffer(buffer, branch, null, null);
	}

	public void setDbBuffer(JDbBufferCursor buffer, boolean branch,
			JParallelDbBuffer parallelDBbuffer)
	{
		setDbBuffer(buffer, branch, parallelDBbuffer, null);
	}

	/**
	 * Forwards null as the container and -1 as the layout type, so the five-argument form takes
	 * its engine from lastReportEngine.
	 */
	public void setDbBuffer(JDbBufferCursor buffer, boolean branch,
			JParallelDbBuffer parallelDBbuffer, JetRptDataContainer container)
	{
		setDbBuffer(buffer, branch, parallelDBbuffer, null, -1);
	}

	/**
	 * Cursors registered as handed in, without a copy. clearMem and clearForReusing close the
	 * other cursors but leave these open.
	 */
	private Vector writableCursors = new Vector(3);

	/**
	 * Registers the cursor, or the parallel cursors, of one engine, and creates the main stream on
	 * the first call. While the engine has no cursor yet, its cursor is either registered directly
	 * or copied into a writable cursor built from buildRecordModelInfo. A parallel buffer
	 * registers one copy per member and widens the engine, template and stream vectors to match.
	 * Every call ends by making sure a group-root entry exists for the engine's index.
	 */
	public void setDbBuffer(JDbBufferCursor buffer, boolean branch,
			JParallelDbBuffer parallelDBbuffer, JetRptDataContainer container,
			int layylouttype)
	{
		JDbBufferCursor[] bufferArray = null;
		int[] indexes = null;
		JReportEngine engine;
		int idx;
		// With a container, the engine is found through the container's run-time instance name;
		// otherwise the most recently registered engine is used.
		if (container != null)
		{
			idx = getSubIdx(container);
			engine = (JReportEngine) engines.elementAt(idx);
		}
		else
		{
			engine = lastReportEngine();
			idx = engines.indexOf(engine);
		}
		JetRptReport rptPanel = getReportPanel(0);

		JetRptDataContainer dbcont = container;
		// Only computing sub engines pass their container on; for other engines
		// buildRecordModelInfo sees null.
		if (!(engine instanceof JSubReportEngine)
				|| !((JSubReportEngine) engine).isCompEngine())
		{

			dbcont = null;

		}

		// True while fewer cursors than engines are registered, meaning the engine being served
		// has no cursor yet. When false, nothing new is registered and only the parallel copies
		// get their original models recorded.
		boolean isSingle = cursors.size() < subCount ? true : false;
		// Index of the newest engine; the extra streams for parallel members are numbered from it.
		int refDbIndex = subCount - 1;
		boolean parallel = false;
		if (parallelDBbuffer != null)
			parallel = true;
		if (isSingle)
		{
			if (buffer != null)
			{
				// Chart platforms always keep the cursor they were given.
				if (!(dbcont instanceof JetRptChartPlatform))
				{

					JRecordModel oldRm = buffer.getRecordModel();
					RecordModelInfo rmInfo = buildRecordModelInfo(engine,
							rptPanel, dbcont, oldRm, branch, layylouttype );
					if (rmInfo != null)
					{
						// The group structure is cloned into the copy only when other cursors
						// already exist, so the first registered copy carries no group list.
						if (cursors.size() != 0)
						{
							LeafGroupList groupable = (LeafGroupList) oldRm
									.getGroupable();
							if (groupable != null)
							{
								rmInfo.setGroupable((LeafGroupList) groupable
										.clone());
							}
						}
						JDbBufferCursor newBuffer = createWriteCursor(
								rmInfo, buffer);
						buffer = newBuffer;

						originalRecordModels.put(newBuffer.getRecordModel(),
								oldRm);
					}
					else
					{
						// No copy is needed: the given cursor is registered and remembered as one
						// not to close.
						writableCursors.addElement(buffer);
					}
				}
				else
				{
					writableCursors.addElement(buffer);
				}
				cursors.addElement(buffer);
				if (JRLog.isTrace(6))
				{
					JRLog
							.trace(
									6,
									" add buffer to dbbuffers from method of setDBbuffer(..),The current buffer arrary in Jcommunicator is:"
											+ cursors
											+ ", the added cursor is:"
											+ buffer);
				}
			}
			else
			{
				// A null cursor means the parallel buffer supplies the cursors instead.
				parallelCount++;
				try
				{
					indexes = parallelDBbuffer.getAllIndex();
					bufferArray = parallelDBbuffer.getBuffers();
				}
				catch (DSException e)
				{
					if (JRLog.isError(1))
					{
						JRLog.error(1, e);
					}
					fault(e);
				}

				// Each member is copied with all its columns, without renumbering, together with a
				// clone of its group list.
				JDbBufferCursor[] wCursors = new JDbBufferCursor[bufferArray.length];
				for (int i = 0; i < bufferArray.length; i++)
				{
					JRecordModel oldRm = bufferArray[i].getRecordModel();
					RecordModelInfo rmInfo = new RecordModelInfo(
							copyColDescs(oldRm.getColDescs()));
					rmInfo.setGroupable((LeafGroupList) ((LeafGroupList) oldRm
							.getGroupable()).clone());
					wCursors[i] = createWriteCursor(rmInfo, buffer);
					originalRecordModels.put(wCursors[i].getRecordModel(),
							oldRm);
				}
				int size = wCursors.length;
				int cursize = cursors.size();

				// grow the parallel size and position arrays when full
				if (parallelCount > parallelLength.length)
				{
					// Only the old part is copied into the larger arrays, so the new slots start
					// at 0 rather than -1.
					int[] larNode = new int[parallelLength.length + 10];
					int[] larNode1 = new int[larNode.length];
					System
							.arraycopy(parallelLength, 0, larNode, 0,
									parallelLength.length);
					System.arraycopy(parallelPos, 0, larNode1, 0,
							parallelPos.length);
					parallelLength = larNode;
					parallelPos = larNode1;
				}

				// Example: with 2 cursors registered and a 3-member buffer, this group records
				// length 3 at position 2, and the copies take slots 2, 3 and 4. Slots 3 and 4 map
				// to 2 in tplIndexMap and refDbBufferMap, and subCount grows by 2 because the
				// engine was already counted once.
				parallelLength[parallelCount - 1] = size;
				parallelPos[parallelCount - 1] = cursize;
				for (int i = 0; i < size; i++)
				{
					// The key is <buffer index>.<engine hash code>, later read by getDbBuffer(int,
					// JReportEngine) and getCurDataStreamNoLock.
					subNameIndex
							.put(indexes[i] + "." + engine.hashCode(),
									new Integer(subCount + i - 1));

					cursors.addElement(wCursors[i]);

					if (i > 0)
					{
						tplIndexMap.put(new Integer(cursize + i), new Integer(
								cursize));
						refDbBufferMap.put(new Integer(cursize + i),
								new Integer(cursize));

					}
				}

				subCount += size - 1;
			}

		}
		else
		{
			if (parallel)
			{
				try
				{
					indexes = parallelDBbuffer.getAllIndex();
					bufferArray = parallelDBbuffer.getBuffers();
				}
				catch (DSException e)
				{
					if (JRLog.isError(1))
					{
						JRLog.error(1, e);
					}
					fault(e);
				}
				// The buffers are already registered: their copies are found through subNameIndex
				// and their original models are refreshed.
				for (int i = 0; i < bufferArray.length; i++)
				{
					getDbBuffer(indexes[i], engine);
					originalRecordModels.put(getDbBuffer(indexes[i], engine)
							.getRecordModel(), bufferArray[i].getRecordModel());
				}
			}

		}
		// For the first buffer ever, the header and templates are registered before the stream is
		// assigned, so they already exist when waiters on lock see the stream. notifyAll on lock
		// wakes the page requests, and notifyAll on this wakes getDataStream when several threads
		// run.
		if (dataStream == null)
		{
			initReportHeader(rptPanel);
			synchronized (lock)
			{
				dataStream = new JDataStream(this, reportId, rptPanel
						.resultBufferSize.get());
				dataStream.setCacheZip(cacheZip);
				lock.notifyAll();
			}

			dataStream.setID(reportId);
			dataStreams.addElement(dataStream);
			// The first page takes sequence number 1, and pageSeq moves to 2.
			currentPage = new DSPage(dataStream, pageSeq++);
			// Points at the template index map that initReportHeader has just appended.
			subRootTable = (Hashtable) templateIndexes.lastElement();
			if (!singleThread)
			{
				synchronized (this)
				{
					try
					{
						notifyAll();
					}
					catch (jet.util.JRInterruptedException jee)
					{
						if (JRLog.isError(2))
						{
							JRLog
									.error(2,
											"get JRInterruptedException ", jee);
						}
						throw jee;
					}
					catch (Exception e)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2, e);
						}
					}
				}
			}

		}
		else if (isSingle)
		{
			// A later engine with a cursor of its own gets a JSubStream at its engine index.
			dataStreams.addElement(new JSubStream(this, idx));
		}
		// For each extra parallel member, the engine and its template maps are appended again and
		// a JSubStream is added. This keeps engines, templateMaps, templateIndexes and dataStreams
		// aligned with the cursor slots.
		if (parallel && isSingle && bufferArray != null)
		{
			int length = bufferArray.length;
			for (int i = 1; i < length; i++)
			{
				engines.addElement(engine);
				templateMaps.addElement(templateMaps.lastElement());
				templateIndexes.addElement(templateIndexes.lastElement());
				JSubStream sub = new JSubStream(this, refDbIndex + i);
				dataStreams.addElement(sub);
			}
		}

		// Pads subRoots so that the engine's index has a group-root vector, without adding a root.
		addSubRoot(idx, null);
		return;
	}

	/**
	 * Performs the same registration and first-stream creation as setDbBuffer, for a fake cursor.
	 * Unlike setDbBuffer it does not notify lock and wakes only one thread waiting on this, so
	 * other waiters notice the stream at their next 300 ms poll.
	 */
	public void initDataStream(FakeRecordModel rt, FakeDbBufferCursor buffer)
	{
		JetRptReport rptPanel;
		boolean isSingle = cursors.size() < subCount ? true : false;

		rptPanel = lastReportEngine().getReport();

		if (isSingle)
		{
			cursors.addElement(buffer);
			if (JRLog.isTrace(6))
			{
				JRLog
						.trace(
								6,
								"Add fake buffer to dbbuffers from method of initDataStream(...),The added fake dbbuffer"
										+ buffer);
			}

		}
		if (dataStream == null)
		{
			initReportHeader(rptPanel);
			synchronized (lock)
			{
				dataStream = new JDataStream(this, reportId, rptPanel
						.resultBufferSize.get());
				dataStream.setCacheZip(cacheZip);
			}
			dataStream.setID(reportId);
			dataStreams.addElement(dataStream);
			currentPage = new DSPage(dataStream, pageSeq++);
			subRootTable = (Hashtable) templateIndexes.lastElement();
			if (!singleThread)
			{
				synchronized (this)
				{
					try
					{
						notify();
					}
					catch (jet.util.JRInterruptedException jee)
					{
						if (JRLog.isError(2))
						{
							JRLog
									.error(2,
											"get JRInterruptedException ", jee);
						}
						throw jee;
					}
					catch (Exception e)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2, e);
						}
					}
				}
			}
		}
		else if (isSingle)
		{
			dataStreams
					.addElement(new JSubStream(this, engines.size() - 1));
		}
	}

	/**
	 * Looks up the stream registered under <idx>.<engine hash code>. That key must have been
	 * registered by the parallel branch of setDbBuffer.
	 */
	public DSDataStreamable getCurDataStreamNoLock(int idx, JReportEngine eng)
	{
		int index = ((Integer) subNameIndex.get(idx + "." + eng.hashCode()))
				.intValue();
		return (DSDataStreamable) dataStreams.elementAt(index);
	}

	/**
	 * getSubIdx gives 0 for objects that are not data containers and -1 for unregistered names; -1
	 * falls back to the main stream.
	 */
	public DSDataStreamable getCurDataStreamNoLockTmp(DSTemplatible object)
	{
		int idx = getSubIdx(object);
		if (idx != -1)
			return (DSDataStreamable) dataStreams.elementAt(idx);
		return dataStream;
	}

	/**
	 * Uses the same key scheme as getCurDataStreamNoLock, returning the cursor instead of the
	 * stream.
	 */
	public JDbBufferCursor getDbBuffer(int idx, JReportEngine engine)
	{
		int index = ((Integer) subNameIndex.get(idx + "." + engine.hashCode()))
				.intValue();
		return (JDbBufferCursor) cursors.elementAt(index);
	}

	/**
	 * Maps a stream sub index to a map from record index to the first page where a section or
	 * table row of that record appeared. recordContainerIndex fills it and resolveLinkedPage reads
	 * it.
	 */
	Hashtable pageIndexMaps = new Hashtable();
	/**
	 * Maps <report alias>__<instance name> to the first page a crosstab or chart appeared on. It
	 * is used when a link target has no cursor of its own.
	 */
	Hashtable dataSetMap = new Hashtable();

	/**
	 * Resolves a link target to a page number, or -1 when there is none. A comparer with a column
	 * but no value never matches. The target cursor is scanned from the start: without a column,
	 * the first record that reached a page wins; with a column, the first record that matches the
	 * comparer and reached a page wins. Found pages are cached in linkPageCache.
	 */
	private Integer resolveLinkedPage(TargetDbValueComparer compare)
			throws JRStopEngineException
	{
		if (compare.getValue() == null && compare.getColumnName() != null)
		{
			return new Integer(-1);
		}
		String name = compare.targetInstName;
		int TargetDS = -1;
		// Only comparers registered by addLinkTarget have a cache entry. A cached page other than
		// -1 is returned without scanning.
		if ((Integer) linkPageCache.get(compare) != -1)
		{
			return (Integer) linkPageCache.get(compare);
		}
		else
		{
			if (cursors != null)
			{
				// No target instance name means the main cursor, slot 0.
				if (name == null)
				{
					TargetDS = 0;
				}
				else
				{
					String dataSetName = getReportPanel(0).getRuntimeReportAlias()
							+ "__" + name;
					Object obj = subNameIndex.get(dataSetName);
					// The name is not a registered cursor, so the method falls back to the first
					// page recorded for a chart or crosstab of that name.
					if (obj == null)
					{
						if (dataSetMap.containsKey(dataSetName))
						{
							return (Integer) dataSetMap.get(dataSetName);
						}
						else
						{
							return new Integer(-1);
						}
					}
					else
					{
						TargetDS = ((Integer) obj).intValue();
					}
				}
				if (TargetDS > -1)
				{
					Hashtable datastreammap = (Hashtable) pageIndexMaps
							.get(new Integer(TargetDS));
					if (datastreammap != null)
					{
						JDbBufferCursor buffer = (JDbBufferCursor) cursors
								.get(TargetDS);
						try
						{
							// When isNoRecord() returns 2, the scan is skipped and the result is
							// -1.
							if (buffer.isNoRecord() != 2)
							{
								JRecord currentRecord = null;
								currentRecord = buffer.createRecord();
								buffer.beforeFirst();

								Integer pageNum = null;

								if (compare.getColumnName() == null)
								{
									while (buffer.next())
									{
										currentRecord.setRecordIndex(buffer
												.getPosition());
										currentRecord.refresh(false);
										pageNum = (Integer) datastreammap
												.get(new Integer(currentRecord
														.getPosition()));
										if (pageNum != null)
										{
											linkPageCache.put(compare, pageNum);
											return pageNum;
										}
									}

								}
								else
								{
									// The comparer's column is translated through
									// linkSubColNameMap for the target instance, and the
									// translated name is written back into the comparer.
									Hashtable maps = (Hashtable) getLinkSubColNameMap()
											.get(compare.targetInstName);
									if (maps != null)
									{
										String tmpColName = (String) maps
												.get(compare.getColumnName());
										if (tmpColName != null)
										{
											compare.columnName = tmpColName;
										}
									}

									while (buffer.next())
									{
										currentRecord.setRecordIndex(buffer
												.getPosition());
										currentRecord.refresh(false);

										if (compare
												.compare(currentRecord))
										{
											pageNum = (Integer) datastreammap
													.get(new Integer(
															currentRecord
																	.getPosition()));
											if (pageNum != null)
											{

												linkPageCache.put(compare,
														pageNum);
												return pageNum;
											}
										}

									}
								}

							}
						}
						catch (DSException dsE)
						{
							if (JRLog.isError(2))
							{
								JRLog.error(2, dsE);
							}
						}
						catch (SQLException dsE)
						{
							if (JRLog.isError(2))
							{
								JRLog.error(2, dsE);
							}
						}
					}

				}
			}

			return new Integer(-1);
		}
	}

	/**
	 * Returns 0 when the main engine reports no record or any exception occurs; otherwise it
	 * returns the size of the first registered cursor.
	 */
	public int getRecNum()
	{
		try
		{
			if (getReportEngine(0).isNoRecord())
			{
				return 0;
			}
			else
			{
				JDbBufferCursor dbCursor = (JDbBufferCursor) cursors
						.firstElement();
				return dbCursor.size();
			}
		}
		catch (Exception e)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, e);
			}
			return 0;
		}

	}

	/**
	 * Adds the result to the current page. When branchLinked is set by setLinkComm, sections and
	 * results of type 262177 have the containers nested in them recorded against the current page;
	 * the appended object itself is not recorded.
	 */
	public void append(JRObjectResult obj)
	{
		currentPage.getChildren().addElement(obj);
		obj.setParent(currentPage);

		if (branchLinked)
		{
			if (obj instanceof DSSection)
			{
				addSubContainers((DSContainer) obj);
			}
			else if (obj.getObjectType() == 262177)
			{
				addSubContainers((DSContainer) obj);
			}
		}

	}

	public void removeAllChildrenInPage()
	{
		if (currentPage != null)
			currentPage.removeAll();
	}

	/**
	 * Records the current page for one container. Sections and table rows store record index to
	 * page under their stream's sub index, and crosstabs and charts store <alias>__<instance name>
	 * to page. Only the first page is kept, so a record spread over several pages maps to the page
	 * where it started. Other containers are ignored.
	 */
	private void recordContainerIndex(DSContainer child)
	{
		int indx = -1;
		JRecord rcd = null;
		if (child instanceof DSSection)
		{
			DSSection section = (DSSection) child;
			rcd = (JRecord) section.getSynRecord();
			indx = section.getDataStream().getSubIndex();
		}
		else if (child instanceof DSTableRow)
		{
			DSTableRow tableRow = (DSTableRow) child;
			rcd = (JRecord) tableRow.getSynRecord();
			indx = tableRow.getDataStream().getSubIndex();

		}
		else if (child instanceof DSCrossTab || child instanceof DSChartPlatform)
		{
			String propertyStr = getReportPanel(0).getRuntimeReportAlias()
					+ "__" + child.getJetObjInstName();

			if (!dataSetMap.containsKey(propertyStr))
			{
				dataSetMap.put(propertyStr, new Integer(currentPage
						.getPageNum()));
			}

			return;
		}
		else
		{
			return;
		}
		Integer objindx = new Integer(indx);
		Hashtable datastreammap = (Hashtable) pageIndexMaps.get(objindx);
		if (datastreammap == null)
		{
			datastreammap = new Hashtable();
			pageIndexMaps.put(objindx, datastreammap);
		}
		Integer pageNumindx = new Integer(rcd.getRecordIndex());
		if (datastreammap.get(pageNumindx) == null)
		{
			datastreammap.put(pageNumindx, new Integer(currentPage.getPageNum()));
		}

	}

	/**
	 * Depth-first over nested containers; children that are not containers are skipped.
	 */
	private void addSubContainers(DSContainer conatiner)
	{
		Vector child = conatiner.getChildren();
		for (int i = 0; i < child.size(); i++)
		{
			JRObjectResult obj = (JRObjectResult) child.get(i);
			if (obj instanceof DSContainer)
			{
				recordContainerIndex((DSContainer) obj);
				addSubContainers((DSContainer) obj);
			}

		}

	}

	/**
	 * Pushes the report footers on the current page down to the bottom. Children are walked from
	 * last to first: page footers are passed over, each report footer is stacked upward from h,
	 * and the walk stops at the given section or at the first other section. Example: with h 1000,
	 * a last footer 100 high at y 700 moves to 900, and a footer before it, 50 high at y 600,
	 * moves to 850.
	 */
	public void RFToBottom(int h, JetRptSection section)
	{
		int rFHeight = h;
		Vector children = currentPage.getChildren();
		for (int i = children.size() - 1; i >= 0; i--)
		{
			JRObjectResult obj = (JRObjectResult) children.elementAt(i);
			if (obj instanceof DSSection)
			{
				JetRptSection templet = (JetRptSection) ((DSSection) obj)
						.getTemplate();
				if (templet instanceof JetRptPageFooterPanel)
				{
					;
				}
				else if (templet instanceof JetRptReportFooterPanel)
				{
					// Invisible and underlay footers take up no height, but they are still moved
					// down if they sit above the running bottom.
					if (!((JetBoolean) obj.getPropertyByName("Invisible")).get()
							&& !((JetBoolean) obj.getPropertyByName("Underlay"))
									.get())
					{
						rFHeight -= ((DSSection) obj).getHeight();
					}
					if (rFHeight > ((DSSection) obj).getY())
					{
						((DSSection) obj).setY(rFHeight);
					}
					if (templet == section)
					{
						return;
					}
				}
				else
				{
					return;
				}

			}
		}
	}

	/**
	 * Drops page footers marked suppress-in-last-page from the current page and returns their
	 * total visible height. The flag is read from the result's property when the template says it
	 * was changed by another source, and from the template otherwise. A kept footer after a
	 * dropped one moves down by the height dropped so far: with a dropped 40-high footer before a
	 * kept one at y 900, the kept one moves to 940 and 40 is returned.
	 */
	public int checkSuppLastPage()
	{
		int footH = 0;
		Vector children = currentPage.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JRObjectResult result = (JRObjectResult) children.elementAt(i);
			if (result instanceof DSSection)
			{
				JetRptSection templet = (JetRptSection) ((DSSection) result)
						.getTemplate();
				if (templet instanceof JetRptPageFooterPanel)
				{
					boolean b = ((JetRptPageFooterPanel) templet).suppressInLastPage
							.isChangeByOther() ? ((JetBoolean) result
							.getPropertyByName("SuppressInLastPage")).get()
							: ((JetRptPageFooterPanel) templet).suppressInLastPage
									.get();
					if (b)
					{
						if (!((JetBoolean) result.getPropertyByName("Invisible"))
								.get()
								&& !((JetBoolean) result
										.getPropertyByName("Underlay")).get())
						{
							footH += ((DSSection) result).getHeight();
						}
						// Removing the child shifts the next one into this index, so i is stepped
						// back to visit it.
						children.removeElement(result);
						i--;

					}
					else
					{
						if (footH > 0)
						{
							((DSSection) result)
									.setY(footH + ((DSSection) result).getY());
						}
					}

				}
			}
		}
		return footH;
	}

	/**
	 * Sequence number for the next DSPage. isCurEngineFinished sets it to -1 once it has fixed
	 * totalPages.
	 */
	private int pageSeq = 1;

	/** Time millis to wait for any potential incoming info. */
	private static final long WAIT_MS = 300;
	/**
	 * Reflects the latest collectTemplates call: true when a detail panel of a non-sub report
	 * collected there can be recycled.
	 */
	private boolean cacheSection;

	private void incrementPageCount()
	{
		++totalPages;
	}

	/**
	 * Closes the current page: it is stored as a fast-pass or normal page, counted, and replaced
	 * by a new page with the next sequence number. The method is synchronized and ends in
	 * notifyAll, so getPage waiters recheck totalPages at once. A dirty page with listeners on is
	 * marked ignored and its number is kept for finish.
	 */
	public synchronized void breakPage()
	{
		if (!fastPass)
		{
			dataStream.addPage(currentPage);
		}
		else
		{
			dataStream.addFastPassPage(currentPage);
		}
		incrementPageCount();
		if (notifyListeners && currentPage.isDirty())
		{
			currentPage.setIgnore(true);
			afterNewTreePages.addElement(getCurPageNum());
		}

		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, 5300060, new Object[] {
					new Integer(totalPages), this });
		}

		currentPage = new DSPage(dataStream, pageSeq++);
		notifyAll();
	}

	/**
	 * Stores and counts a page built elsewhere; the current page is left unchanged.
	 */
	public synchronized void breakPage(DSPage page)
	{
		if (!fastPass)
		{
			dataStream.addPage(page);
		}
		else
		{
			dataStream.addFastPassPage(page);
		}
		incrementPageCount();
		if (notifyListeners && page.isDirty())
		{
			page.setIgnore(true);
			afterNewTreePages.addElement(page.getPageNum());
		}
		notifyAll();

	}

	/**
	 * After this call, getCurPageNum reports 1 until a new page is created.
	 */
	public void removeBlankPage()
	{
		if (currentPage != null)
		{
			currentPage.removeAll();
		}
		currentPage = null;
	}

	/**
	 * Ends layout. Pages kept by breakPage are replayed to each refresh listener, from the last
	 * kept page to the first, and removed from the list. Data is then marked finished, and the
	 * writable cursors and the stream are finished. engineFinished is set before notifyAll so
	 * woken waiters leave their loops, and the finished listeners run last.
	 */
	public synchronized void finish()
	{
		if (notifyListeners)
		{
			afterNewTreePages.trimToSize();
			if (refreshListeners != null && afterNewTreePages.size() > 0)
			{
				int[] intElements = afterNewTreePages.getAllElements();
				int i1 = intElements.length;
				while (--i1 >= 0)
				{
					Enumeration e = refreshListeners.elements();
					while (e.hasMoreElements())
					{
						EngineRefreshListener l = (EngineRefreshListener) e
								.nextElement();
						l.refresh(intElements[i1]);
						afterNewTreePages.removeElement(intElements[i1]);
					}
				}
			}
		}
		currentPage = null;
		dataFinished = true;
		int size = cursors.size();
		for (int i = 0; i < size; i++)
		{
			JDbBufferCursor cursor = (JDbBufferCursor) cursors.elementAt(i);
			if (cursor instanceof JDbBufferWriteAbleCursor)
			{
				((JDbBufferWriteAbleCursor) cursor).finish();
			}

		}
		dataStream.finish();
		engineFinished = true;

		notifyAll();
		if (notifyListeners && finishedListeners != null)
		{
			Enumeration e = finishedListeners.elements();
			while (e.hasMoreElements())
			{
				FinishedListener l = (FinishedListener) e.nextElement();
				l.finished();
			}
		}

		if (JRLog.isAd())
		{
			JRLog.print("Record engine finish!");
		}
	}

	/**
	 * Blocks until the report engine of each linked communicator has finished.
	 */
	protected void waitLinkedRptEnginesFinished()
	{
		int count;
		if (linkComms != null)
		{
			count = linkComms.size();
			for (int i = 0; i < count; i++)
			{
				((JCommunicator) linkComms.elementAt(i)).waitFinished();
			}
		}

	}

	/**
	 * Delegates to the report engine of the stream engine. When either is missing, the method only
	 * logs and returns at once.
	 */
	@Override
	public void waitFinished()
	{
		if (streamEngine != null)
		{
			JReportEngine reportEngine = streamEngine.reportEngine;
			if (reportEngine != null)
			{
				reportEngine.waitFinished();
			}
			else
			{
				if (JRLog.isError(2))
				{
					JRLog
							.error(2,
									"reportEngine is null, can not invoke it's waitFinished() method!");
				}
			}

		}
		else
		{
			if (JRLog.isError(2))
			{
				JRLog
						.error(2,
								"StreamEngine is null, so can not find reportEngine by it!");
			}
		}
	}

	/**
	 * Resets to the main report only. Sub engines, streams, headers and template registrations are
	 * dropped, the main engine is registered again (subCount back to 1) with a fresh header,
	 * stream and first page, and only the first cursor stays registered. dataStream must exist
	 * when this is called.
	 */
	synchronized void clear()
	{
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5,
					"invoking clear(), this communicator is:" + this);
		}
		// Linked communicators are released first, which also removes this communicator from
		// allocatedComms; addReportEngine below appends it again.
		clearLink();
		picNames = null;
		summaryCollected = false;
		dataStream.clearMem();
		dataStream = null;
		totalPages = 1;
		pageSeq = 1;
		dataFinished = false;
		lastPageFlag = false;
		// The main engine is saved before the vectors are emptied, and registered again below.
		JReportEngine savingEngine = getReportEngine(0);
		dataStreams.removeAllElements();
		engines.removeAllElements();
		subRoots.removeAllElements();
		subNameIndex.clear();
		subCount = 0;
		headerInfos.removeAllElements();
		templateMaps.removeAllElements();
		templateIndexes.removeAllElements();
		pageAcl = null;
		if (notifyListeners)
		{
			dirtyIntVectors.clear();
			dirtyPages.clear();
			afterNewTreePages.removeAllElements();
		}
		addReportEngine(savingEngine);
		initReportHeader(savingEngine.getReport());
		dataStream = new JDataStream(this, reportId, savingEngine.getReport()
				.resultBufferSize.get());
		dataStream.setCacheZip(cacheZip);
		dataStream.setID(reportId);
		dataStreams.addElement(dataStream);
		currentPage = new DSPage(dataStream, pageSeq++);
		int sizeTmp = cursors.size();
		for (int i = 1; i < sizeTmp; i++)
		{
			JDbBufferCursor cursor = (JDbBufferCursor) cursors.elementAt(i);
		}
		cursors.setSize(1);

		layoutFinished = false;
	}

	/**
	 * Records page geometry (and that the report has a page panel) and export settings of the
	 * report, and registers its templates. A header and its template tables are added for each
	 * call, so headers stay indexed like engines.
	 */
	private void initReportHeader(JetRptReport report)
	{
		// One header is built per call from the report's properties. The evaluation flag is set
		// when the environment is an evaluation or the report's key has changed.
		ReportHeaderInfo rhi = new ReportHeaderInfo();
		if (ReportEnv.isEvaluation() || report.isKeyChanged())
		{
			rhi.setEvaluationFlag(1);
		}
		rhi.background = report.background.get();
		rhi.setEmbFonts(report.fontNamess.toString());
		// Only the first page panel sets the paper and printable areas, and it also marks this
		// communicator as having a page. Without a page panel the areas stay unset and an error is
		// logged.
		Vector panels = ObjectLogicFactory.getPageLogic().getPagePanels(report);
		if (panels != null && panels.size() > 0)
		{
			JetRptPagePanel page = (JetRptPagePanel) panels.get(0);
			setWithPage(true);
			rhi.setPaperArea(page.getUnitBounds());
			rhi.setPrintableArea(page.getUnitClientBounds());
		}
		else
		{
			if (JRLog.isError(6))
				JRLog.error(6, 6300072);
		}
		
		rhi.setExcelBufSize(report.excelBufferSize.get());
		rhi.setRowsPerSheet(report.rowsPerSheet.get());
		rhi.setRootLabel(report.rootLabel.get());
		rhi.setColWidthList(report.colWidthList.get());
		rhi.setPreDefinedCol(report.columned.get());
		if (report.sheetName != null)
		{
			rhi.setExcelSheetName(report.sheetName.get());
		}
		// The header and the template maps from registerTemplates are appended together, so the
		// header, template map and template index slots advance in step.
		headerInfos.addElement(rhi);
		registerTemplates(report);
		// The table of contents is attached only when the main engine runs in DHTML mode.
		if (getReportEngine(0).isDHTML())
		{
			rhi.setTOC(toc);
		}

	}

	private void registerTemplates(JetRptReportPanel report)
	{
		collectTemplates(report, false);
	}

	/**
	 * Numbers the templates of one report in tree order and appends one template map (index to
	 * object) and one index map (object to index) per call. Templates and group panels share one
	 * short counter, and a text object's dynamic templates take the numbers right after it,
	 * skipping any already numbered. Group headers and footers get their group panel's ordinal.
	 * Example: a group panel, then a text object with two dynamic templates, then another template
	 * get 0, 1, 2, 3 and 4.
	 */
	private void collectTemplates(JetRptReportPanel report, boolean isSub)
	{
		treeIterator.reset(report, false);
		short idx = 0;
		Hashtable map = new Hashtable();
		Hashtable mapidx = new Hashtable();
		JetObject object;
		int i = 0;
		// Reset on each call, so it reflects the latest report collected.
		cacheSection = false;
		while ((object = (JetObject) treeIterator.next()) != null)
		{
			// The report panel itself is not numbered.
			if ((object instanceof DSTemplatible)
					&& !(object instanceof JetRptReportPanel))
			{
				if (object instanceof JRObjectTemplate)
				{
					((JRObjectTemplate) object).setTemplateIndex(idx);
					Short key = new Short(idx++);
					map.put(key, object);
					mapidx.put(object, key);
					// a text object is laid out by its own creator, whose run templates are
					// indexed after it
					if (object instanceof JetRptTextObject)
					{
						// The creator is kept in objectCreaters and later returned by
						// getTextObjCreater for the same text object.
						JTextObjCreater creater = new JTextObjCreater();
						creater.textObject = (JetRptTextObject) object;
						Enumeration dyn = creater.getDynTemplates().Elements();
						while (dyn.hasMoreElements())
						{
							Object tpl = dyn.nextElement();
							if (tpl instanceof JRObjectTemplate && !mapidx.containsKey(tpl))
							{
								((JRObjectTemplate) tpl).setTemplateIndex(idx);
								key = new Short(idx++);
								map.put(key, tpl);
								mapidx.put(tpl, key);
							}
						}
						objectCreaters.put(object, creater);
					}
				}
				else if (object instanceof JetRptGroupPanel)
				{
					((JetRptGroupPanel) object).setTemplateIndex(idx);
					Short key = new Short(idx++);
					map.put(key, object);
					mapidx.put(object, key);
					// number the group headers and footers
					Vector vec = ((JetRptGroupPanel) object).getChildren();
					for (int j = 0; j < vec.size(); j++)
					{
						Object rpt = vec.elementAt(j);
						if (rpt instanceof JetRptGroupHeaderPanel)
						{
							((JetRptGroupHeaderPanel) rpt).groupNumber.set(i);
						}
						else if (rpt instanceof JetRptGroupFooterPanel)
						{
							((JetRptGroupFooterPanel) rpt).groupNumber.set(i);
						}
					}
					i++;
				}

				//支持details 循环利用.
				if (object instanceof JetRptDetailPanel && !isSub)
				{
					// Detail panels of a main report get their recycle status computed once,
					// guarded by the refreshed flag. Any recyclable panel sets cacheSection.
					JetRptDetailPanel tmpDetailPanel = (JetRptDetailPanel) object;
					if (!tmpDetailPanel.isRefreshed())
					{
						DSObjectRecycler.setRecycleStatus(tmpDetailPanel);
						tmpDetailPanel.setRefreshed(true);
					}
					if (tmpDetailPanel.canBeRecycled())
					{
						cacheSection = true;
					}
				}

			}
		}
		templateMaps.addElement(map);
		templateIndexes.addElement(mapidx);
	}

	public boolean getCacheSection()
	{
		return cacheSection;
	}

	/**
	 * headerInfos grows once per initReportHeader call and cursors once per registered cursor.
	 * templateMaps and templateIndexes grow once per collectTemplates call or shared-slot copy.
	 */
	private Vector headerInfos = new Vector(3);
	private Vector cursors = new Vector(3);
	private Vector templateMaps = new Vector(3);
	private Vector templateIndexes = new Vector(3);

	/**
	 * Starts at the resolution reported by Unit; setResolution replaces it.
	 */
	private int resolution = Unit.getResolution();

	@Override
	public ReportHeaderInfo getHeaderInfo(int idx)
	{
		return (ReportHeaderInfo) headerInfos.elementAt(idx);
	}

	/**
	 * Any failure, such as an index past the end, yields an empty table.
	 */
	@Override
	public Hashtable getTemplates(int idx)
	{
		try
		{
			return (Hashtable) templateMaps.elementAt(idx);
		}
		catch (Exception e)
		{
			return new Hashtable();
		}
	}

	/**
	 * Returns null before the main stream exists; it does not wait.
	 */
	public DSDataStreamable getDataStreamNoLock(int idx)
	{
		if (dataStream == null)
		{
			return null;
		}
		return (DSDataStreamable) dataStreams.elementAt(idx);
	}

	public DSDataStreamable getMainDataStream()
	{
		return dataStream;
	}

	/**
	 * Resolves the index relative to the ancestor's position in dataStreams. An ancestor that is
	 * not in the vector counts as position -1.
	 */
	@Override
	public DSDataStreamable getDataStream(DSDataStreamable ancestorRt, int idx)
	{
		int index = dataStreams.indexOf(ancestorRt);
		return (DSDataStreamable) dataStreams.elementAt(index + idx);
	}

	/**
	 * Waits in 300 ms steps on this object until the main stream exists or the engine has
	 * finished. notifyAll in setDbBuffer, breakPage, finish and fault ends a wait early, and a
	 * stop request turns the wait into JRStopEngineException.
	 */
	@Override
	public synchronized DSDataStreamable getDataStream(int idx)
			throws JRStopEngineException
	{
		while (dataStream == null && !engineFinished)
		{
			if (beStopping)
			{
				throw new JRStopEngineException();
			}
			try
			{
				wait(WAIT_MS);
			}
			catch (jet.util.JRInterruptedException jee)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, "get JRInterruptedException ",
							jee);
				}
				throw jee;
			}
			catch (Exception e)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, e);
				}
			}
		}
		return (DSDataStreamable) dataStreams.elementAt(idx);
	}

	/**
	 * Returns page pageNum, blocking until it is counted. The first loop waits on lock until the
	 * stream exists; the second waits on this until totalPages > pageNum or the engine finishes.
	 * After a stop, only pages already counted can still be read, and other requests throw. An
	 * unreadable page triggers fault and an empty page is returned, while a number past the end
	 * gives null. The number is kept as exportPageNumber.
	 */
	@Override
	public synchronized DSPage getPage(int pageNum) throws JRStopEngineException
	{
		exportPageNumber = pageNum;
		DSPage page = null;
		synchronized (lock)
		{
			while (dataStream == null && !beStopping)
			{

				try
				{
					lock.wait(WAIT_MS);
				}
				catch (InterruptedException ie)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, ie);
					}
				}
			}
		}
		if (beStopping)
		{
			if (totalPages <= pageNum)
			{
				throw new JRStopEngineException();
			}
		}

		while (!engineFinished && totalPages <= pageNum && !beStopping)
		{
			try
			{
				wait(WAIT_MS);
			}
			catch (InterruptedException ie)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, ie);
				}
			}
		}
		if (beStopping)
		{
			if (totalPages <= pageNum)
			{
				throw new JRStopEngineException();
			}
		}

		if (totalPages > pageNum)
		{
			try
			{
				page = dataStream.getPage(pageNum);
			}
			catch (IOException e)
			{
				if (JRLog.isError(2))
				{
					JRLog.trace(5,
							"appear IO error in get page(" + pageNum
									+ "), details check exception stack!");
					JRLog.error(2, e);

				}
				fault(e);
				page = new DSPage(dataStream, pageNum);
			}

		}
		else
		{
			JRLog.trace(6, "   Request an invalid page: "
					+ pageNum + ". total page number to be: " + totalPages);
		}
		// With listeners on, the page's dirty flag is refreshed from isDirtyPage.
		if (notifyListeners && page != null)
		{
			page.setBeDirty(isDirtyPage(page.getPageNum()));
		}
		return page;
	}

	/**
	 * Fast-pass counterpart of getPage. A stop throws even for counted pages, the range is not
	 * checked here, and notifyAll afterwards wakes the threads waiting on this.
	 */
	@Override
	public synchronized DSPage getFastPassPage(int pageNum)
			throws JRStopEngineException
	{
		exportPageNumber = pageNum;
		DSPage page = null;
		synchronized (lock)
		{
			while (dataStream == null && !beStopping)
			{
				try
				{
					lock.wait(WAIT_MS);
				}
				catch (InterruptedException ie)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, ie);
					}
				}
			}
		}
		if (beStopping)
			throw new JRStopEngineException();

		while (!engineFinished && totalPages <= pageNum && !beStopping)
		{
			try
			{
				wait(WAIT_MS);
			}
			catch (InterruptedException ie)
			{
				JRLog.trace(2, ie);
			}
		}
		if (beStopping)
			throw new JRStopEngineException();
		page = dataStream.getFastPassPage(pageNum);
		notifyAll();
		return page;
	}

	/**
	 * True for the page under construction, or for one the stream holds in memory.
	 */
	public boolean isInMemory(int pageNum)
	{
		return pageNum == currentPage.getPageNum()
				|| dataStream.isInMemory(pageNum);
	}

	public void update(DSPage page) throws IOException
	{
		dataStream.update(page);
	}

	public void lastPage()
	{
		lastPageFlag = true;
	}

	/**
	 * A page is last when it is at or past the last counted page, and either lastPage() was called
	 * or the engine finished. With totalPages 5, meaning four pages, page 4 qualifies.
	 */
	public boolean isLastPage(int pageNum)
	{
		if (pageNum >= totalPages - 1 && (lastPageFlag || engineFinished))
			return true;
		return false;
	}

	@Override
	public InputStream getRecordBlock(int blockSize, int blockIndex)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	@Override
	public InputStream getIndexColumn(DbColDesc colDesc)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	@Override
	public InputStream getIndexColumn(int grpLeafIdx)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	@Override
	public InputStream getIndexPages(DbValue colValue)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	/**
	 * Number of pages stored by breakPage, since totalPages starts at 1.
	 */
	@Override
	public int getPageNum()
	{
		if (JRLog.isTrace(6))
			JRLog.trace(6,
					"in getPageNum() of JCommunicator, iTotalPage is: "
							+ totalPages);
		return totalPages - 1;
	}

	/**
	 * Asks the report engine behind the stream engine, and returns false with a log entry when
	 * either is missing. isFinish reads this communicator's own flag instead.
	 */
	@Override
	public boolean isEngineFinished()
	{
		if (streamEngine != null)
		{
			JReportEngine reportEngine = streamEngine.reportEngine;
			if (reportEngine != null)
			{
				return reportEngine.isEngineFinished();
			}
			else
			{
				if (JRLog.isError(2))
				{
					JRLog
							.error(2,
									"reportEngine is null, can not invoke it's isEngineFinished() method!");
				}
			}
		}
		else
		{
			if (JRLog.isError(2))
			{
				JRLog
						.error(
								2,
								"StreamEngine is null, so can not find reportEngine by it and invoke it's isEngineFinished()!");
			}
		}
		return false;
	}

	/**
	 * Once data is finished and totalPages has caught up with pageSeq - 1, totalPages is fixed to
	 * pageSeq - 1 and pageSeq is set to -1, so the fix runs only once. After three breaks
	 * totalPages is 4 and pageSeq is 5, so totalPages stays 4. With pageSeq at -1 the first test
	 * always passes, and the result is simply dataFinished.
	 */
	public boolean isCurEngineFinished()
	{
		if (totalPages >= pageSeq - 1)
		{
			if (dataFinished && pageSeq != -1)
			{
				totalPages = pageSeq - 1;
				pageSeq = -1;
			}
			return dataFinished;
		}
		return false;
	}

	@Override
	public JDbBufferCursor getDbBuffer(int index)
	{
		if (JRLog.isTrace(6))
			JRLog
					.trace(6,
							"in getdbbuffer(), The current buffer arrary in Jcommunicator is:"
									+ cursors);
		return (JDbBufferCursor) cursors.elementAt(index);
	}

	public JDbBufferCursor getDbBuffer(DSTemplatible tmpt)
	{
		return getDbBuffer(getSubIdx(tmpt));
	}

	/**
	 * Data containers resolve through their RunTimeInstName property, giving -1 when the name is
	 * unregistered. Any other object gives 0, the main report.
	 */
	@Override
	public int getSubIdx(DSTemplatible object)
	{
		if (object instanceof JetRptDataContainer)
		{
			return subIndex(((String) ((JetRptDataContainer) object).getPropertyByName(
					"RunTimeInstName").getObject()));
		}
		return 0;
	}

	@Override
	public DSLeafGroup getGroupBranch(int subIndex, int iLeaf)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");

	}

	/**
	 * Filled once, by getLeafGroupIndexes or getAllGroupBranch, whichever runs first, and then
	 * returned for any index.
	 */
	private Vector leafIndexes;

	/**
	 * Walks the group models of the latest root group of the given sub index and collects the
	 * group index of each leaf model, in model order.
	 */
	@Override
	public Vector getLeafGroupIndexes(int index)
	{
		if (leafIndexes != null)
		{
			return leafIndexes;
		}
		else
		{
			leafIndexes = new Vector();
		}
		Group group = null;
		if (subRoots.get(index) != null && subRoots.get(index) instanceof Vector)
		{
			Vector changed = ((Vector) subRoots.get(index));
			group = (Group) changed.get(changed.size() - 1);
		}

		GroupModel model = group.getGroupModel();
		do
		{
			if (model instanceof LeafGroupModel)
			{
				Integer idx = new Integer(model.getGroupIndex());
				leafIndexes.addElement(idx);
			}
		}
		while ((model = model.nextToMe()) != null);
		return leafIndexes;
	}

	/**
	 * Built once on the first call and then returned for any sub index.
	 */
	private DSLeafGroup[][] groupBranches;

	/**
	 * Builds, for each group model, the array of DSLeafGroup objects for the groups of that model.
	 * Models are listed through nextToMe, and each becomes a DSGroupModel carrying the preprocess
	 * column's index and name, or -1 and null. Groups are gathered by walking the tree from the
	 * latest root: each iterator run collects a subtree and pushes the available siblings, and the
	 * walk resumes from popped siblings until none remain.
	 */
	@Override
	public DSLeafGroup[][] getAllGroupBranch(int subindx)
	{
		if (groupBranches == null)
		{

			Vector models = new Vector(5);
			Group group = null;
			if (subRoots.get(subindx) != null
					&& subRoots.get(subindx) instanceof Vector)
			{
				Vector changed = ((Vector) subRoots.get(subindx));
				group = (Group) changed.get(changed.size() - 1);
			}

			GroupModel model = group.getGroupModel();
			// Leaf indexes are collected here too when getLeafGroupIndexes has not run yet.
			boolean hasLeafType = leafIndexes == null;
			if (hasLeafType)
			{
				leafIndexes = new Vector();
			}
			do
			{
				if (hasLeafType && model instanceof LeafGroupModel)
				{
					Integer idx = new Integer(model.getGroupIndex());
					leafIndexes.addElement(idx);
				}

				DbColDesc desc = model.getPreprocess();
				DSGroupModel dsModel = new DSGroupModel(new int[0], desc != null ? desc
						.getColIndex() : -1);
				dsModel.setGroupBy( desc != null ? desc.getColName() : null);
				models.addElement(dsModel);
			}
			while ((model = model.nextToMe()) != null);
			int size = models.size();
			Vector branches[] = new Vector[size];
			for (int i = 0; i < size; i++)
			{
				branches[i] = new Vector();
			}
			TreeIterater iterater = new TreeIterater();
			iterater.reset(group, false);
			Group subGroup1;
			Stack seqStack = new Stack();
			Vector availSiblings;
			int siblingCount;
			while (true)
			{
				subGroup1 = (Group) iterater.next();
				if (subGroup1 != null)
				{
					int gIdx = subGroup1.getGroupModel().getGroupIndex();
					branches[gIdx].addElement(subGroup1);
					availSiblings = subGroup1.getAvailSiblings();
					siblingCount = availSiblings == null ? 0 : availSiblings
							.size();
					for (int i = 0; i < siblingCount; i++)
					{
						seqStack.push(availSiblings.elementAt(i));
					}
				}
				else if (seqStack.size() != 0)
				{
					subGroup1 = (Group) seqStack.pop();
					iterater.reset(subGroup1, false);
					subGroup1.getGroupModel().getGroupIndex();
				}
				if (subGroup1 == null)
				{
					break;
				}
			}
			// Parents are linked through map, so a parent is found only if its model index is
			// lower than the child's; otherwise map yields null and no parent is set.
			Hashtable map = new Hashtable();
			groupBranches = new DSLeafGroup[size][];
			for (int i = 0; i < size; i++)
			{
				DSGroupModel dsModel = (DSGroupModel) models.elementAt(i);
				Vector branch = branches[i];
				int branchCount = branch.size();
				groupBranches[i] = new DSLeafGroup[branchCount];
				for (int j = 0; j < branchCount; j++)
				{
					Group exgroup = (Group) branch.elementAt(j);
					DSLeafGroup temp = new DSLeafGroup(0, dsModel, exgroup
							.getGroupName());
					if (exgroup.getParent() != null)
						temp.setParent((DSLeafGroup) map
								.get(exgroup.getParent()));
					map.put(exgroup, temp);
					groupBranches[i][j] = temp;
				}
			}
		}
		return groupBranches;
	}

	/**
	 * Each drill-down form delegates to the shared CommFinder, passing this communicator.
	 */
	@Override
	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg,
			short objectTemplateIndex, int subP, JRObjectResult currentResult)
			throws JRStopEngineException
	{
		return finder.getDrillDownPage(this, subIndex, recordId, pagebeg, objectTemplateIndex,
				subP, currentResult);
	}

	@Override
	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg,
			short objectTemplateIndex, int subP) throws JRStopEngineException
	{
		return finder.getDrillDownPage(this, subIndex, recordId, pagebeg, objectTemplateIndex,
				subP);
	}

	@Override
	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg,
			short objectTemplateIndex, int subP, int groupPath, String leafPath, String exPath)
			throws JRStopEngineException
	{
		return finder.getDrillDownPage(this, subIndex, recordId, pagebeg, objectTemplateIndex,
				subP, groupPath, leafPath, exPath);
	}

	@Override
	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg,
			short objectTemplateIndex, int subP, int groupPath, String leafPath, String exPath,
			JRObjectResult currentResult) throws JRStopEngineException
	{
		return finder.getDrillDownPage(this, subIndex, recordId, pagebeg, objectTemplateIndex,
				subP, groupPath, leafPath, exPath, currentResult);
	}

	@Override
	public InputStream getBlob(int subIdx, int fieldIndex, long id)
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	/**
	 * Replaced by prepareForReusing and set to null by clearForReusing, so prepareForReusing must
	 * run before drill-down or search after a reuse reset.
	 */
	CommFinder finder = new CommFinder();

	@Override
	public FindResult findNext(String pattern, int startIdx, boolean aloneSub,
			boolean orderRst) throws JRStopEngineException
	{
		return finder.findNext(this, pattern, startIdx, aloneSub, orderRst);
	}

	@Override
	public FindResult findPrev(String pattern, int startIdx, boolean aloneSub,
			boolean orderRst)
	{
		return finder.findPrev(this, pattern, startIdx, aloneSub, orderRst);
	}

	@Override
	public RandomInputable getContent()
	{
		throw new RuntimeException(
				"Can not access this method on local commuicator.");
	}

	@Override
	public void setResolution(int resolution)
	{
		this.resolution = resolution;
	}

	@Override
	public int getResolution()
	{
		return resolution;

	}


	/**
	 * Record count of the latest root group registered for the client's sub index.
	 */
	@Override
	public int sizeOfRecord(int clientID)
	{
		Group group = null;
		if (subRoots.get(clientID) != null
				&& subRoots.get(clientID) instanceof Vector)
		{
			Vector changed = ((Vector) subRoots.get(clientID));
			group = (Group) changed.get(changed.size() - 1);
		}
		return group.sizeOfRecords();
	}

	public int sizeOfRecord(int clientID, int leafIdx)
	{
		Group group = null;
		if (subRoots.get(clientID) != null
				&& subRoots.get(clientID) instanceof Vector)
		{
			Vector changed = ((Vector) subRoots.get(clientID));
			group = (Group) changed.get(changed.size() - 1);
		}
		return group.sizeOfRecords(leafIdx);
	}

	/**
	 * Fills a chart dataset's record ranges from the group tree, and does nothing until
	 * isCurEngineFinished reports the data finished. The first branch handles charts whose
	 * getSLevel() is false with a non-empty x, and charts without x grouping. The remaining charts
	 * only get their record index and x group index.
	 */
	@Override
	public void makeChartDataset(int idx, DSChartDataset chart)
	{
		if (!isCurEngineFinished())
		{
			return;
		}
		if ((!chart.getSLevel() && chart.x != null && chart.x.length() >= 1)
				|| !chart.xGroup)
		{
			// The chart's leaf group is found by leafIndex and its depth is counted up to the
			// root. The group at chart.groupLevel is then reached by climbing level - groupLevel
			// parents; a negative difference climbs none.
			Group group = (Group) ((LeafGroupList) chart.groupList)
					.getLeafGroups().elementAt(chart.leafIndex);
			int bid = group.getBranchIdx();
			int level = 0;
			Group current = group;
			while (current.getParent() != null)
			{
				current = current.getParent();
				level++;
			}

			Group subGroup = group;
			int depth = level - chart.groupLevel;
			for (int i = 0; i < depth; i++)
			{
				subGroup = subGroup.getParent();
			}
			int recIdx = chart.recordIndex;
			// A footer chart sits on the group's last record, so the start is moved back to the
			// first record: record 19 in a 10-record group gives 10. bid is the parallel branch,
			// -1 when there is none, and it selects branch-specific counts.
			if (chart.isFooter())
			{
				if (bid != -1)
				{
					recIdx = recIdx - subGroup.sizeOfRecords(bid) + 1;
				}
				else
				{
					recIdx = recIdx - subGroup.sizeOfRecords() + 1;
				}
			}
			// For x grouping, the group's start record is added, then each subgroup's name, value
			// and record count. The count is added as the next x record for every subgroup except
			// the last, and subgroups not in branch bid are skipped. With start 10 and subgroups
			// of 3, 4 and 5 records, the x records are 10, 3 and 4, and match runs 10, 13, 17, 22.
			if (chart.xGroup)
			{
				Vector siblings = subGroup.getAvailSubgroups();
				chart.addXRecord(recIdx);
				int match = recIdx;
				int size = siblings == null ? 0 : siblings.size();
				int skipped = 0;
				for (int i = 0; i < size; i++)
				{
					Group child = (Group) siblings.elementAt(i);
					if (bid != -1)
					{
						child = child.get(bid);
						if (!((ParaGroupModel) child.getGroupModel())
								.isChildBranch(bid))
						{
							skipped++;
							continue;
						}
					}
					if (chart.xGroupIndex == -1)
					{
						chart.xGroupIndex = child.getGroupModel().getGroupIndex();
					}
					chart.addXValue(child.getGroupName());
					chart.addXGroupValue(child.getGroupValue());
					int count;
					if (bid != -1)
					{
						count = child.sizeOfRecords(bid);
					}
					else
					{
						count = child.sizeOfRecords();
					}
					// For 3D with z grouping, row i - skipped starts at match - 1 and gets the
					// name, value and count of each z subgroup except the last; the last z
					// subgroup adds only its name and value. Without z grouping, the row gets its
					// start and the x subgroup's count.
					if (chart.b3D)
					{
						if (chart.zGroup)
						{
							Vector zGroups = child.getAvailSubgroups();
							int zCount = zGroups == null ? 0 : zGroups.size();
							chart.addZRecord(i - skipped, match - 1);
							for (int m = 0; m < zCount - 1; m++)
							{
								Group zGroup = (Group) zGroups.elementAt(m);
								if (bid != -1)
								{
									zGroup = zGroup.get(bid);
								}
								chart.addZValue(i - skipped, zGroup
										.getGroupName(), zGroup.getGroupValue());
								if (bid != -1)
								{
									chart.addZRecord(i - skipped,
											zGroup.sizeOfRecords(bid));
								}
								else
								{
									chart.addZRecord(i - skipped,
											zGroup.sizeOfRecords());
								}
							}
							// With no z subgroups, the x subgroup itself supplies the final z
							// value.
							Group lastGroup = zGroups == null ? child : (Group) zGroups.lastElement();
							if (bid != -1)
							{
								lastGroup = lastGroup.get(bid);
							}
							if (chart.zGroupIndex == -1)
							{
								chart.zGroupIndex = lastGroup.getGroupModel()
										.getGroupIndex();
							}
							chart.addZValue(i - skipped, lastGroup
									.getGroupName(), lastGroup.getGroupValue());
						}
						else
						{
							chart.addZRecord(i - skipped, match - 1);
							chart.addZRecord(i - skipped, count);
						}
					}

					match += count;
					if (i != size - 1)
					{
						chart.addXRecord(count);
					}
				}
			}
			else if (!getReportEngine(0).isDHTML())
			{
				// Without x grouping and outside DHTML, the start record is followed by the
				// group's record count, or by 1 when the chart level is deeper than the leaf.
				chart.addXRecord(recIdx);
				if (depth < 0)
				{
					chart.addXRecord(1);
				}
				else
				{
					if (bid != -1)
					{
						chart.addXRecord(subGroup.sizeOfRecords(bid));
					}
					else
					{
						chart.addXRecord(subGroup.sizeOfRecords());
					}
				}
			}
			else
			{
				// In DHTML, the start record is followed by every record of the group, or by none
				// when the chart level is deeper than the leaf.
				chart.addXRecord(recIdx);
				chart.setDhtml(true);
				if (depth >= 0)
				{
					int[] subRecords;
					if (bid != -1)
					{
						subRecords = subGroup.allRecords(bid);
					}
					else
					{
						subRecords = subGroup.allRecords();
					}
					for (int i = 0; i < subRecords.length; i++)
					{
						chart.addXRecord(subRecords[i]);
					}
				}
			}
			return;
		}
		// Remaining charts get their own record index and, if still unset, the x group index of
		// the group at the chart level.
		chart.addXRecord(chart.recordIndex);
		Group group = (Group) ((LeafGroupList) chart.groupList).getLeafGroups()
				.elementAt(chart.leafIndex);
		group.getBranchIdx();
		int level = 0;
		Group current = group;
		while (current.getParent() != null)
		{
			current = current.getParent();
			level++;
		}
		Group subGroup = group;
		int depth = level - chart.groupLevel;
		for (int i = 0; i < depth; i++)
		{
			subGroup = subGroup.getParent();
		}
		if (chart.xGroupIndex == -1)
		{
			chart.xGroupIndex = subGroup.getGroupModel().getGroupIndex();
		}
	}

	/**
	 * Latest registered engine, or null when none is registered.
	 */
	private JReportEngine lastReportEngine()
	{
		for (int i = engines.size() - 1; i >= 0; i--)
		{
			if (engines.elementAt(i) instanceof JReportEngine)
				return (JReportEngine) engines.elementAt(i);
		}
		return null;
	}

	/**
	 * dataStreams is indexed by stream slot, engines by sub index, and subRoots by sub index, each
	 * subRoots entry being a Vector of root groups or null.
	 */
	private Vector dataStreams = new Vector(3);
	private Vector engines = new Vector(3);
	private Vector subRoots = new Vector(3);
	/**
	 * Maps names to sub indexes. The keys used are subreport file names from getSubReport,
	 * <instance name>.cls from initSubReport, section-object instance names, and <buffer
	 * index>.<engine hash code> for parallel members.
	 */
	private Hashtable subNameIndex = new Hashtable(10);
	/**
	 * Number of registered sub indexes; the next registration takes this value.
	 */
	private int subCount = 0;

	/**
	 * Returns the subreport for a file name, loading and registering it on the first request.
	 * DHTML runs and reruns reuse panels cached in subReports; other runs load through
	 * ReportLoader with the locale. A new subreport gets NLS processing when enabled, the main
	 * universe, and its own JSubReportEngine with this communicator's id, start time, locale, time
	 * zone and encoding. It then takes the next sub index. Later requests return the report of the
	 * engine at the stored index.
	 */
	public JetRptReportPanel getSubReport(String subName)
			throws ReadFailureException
	{
		JetRptReportPanel subReport;
		Integer index = (Integer) subNameIndex.get(subName);
		if (index == null)
		{
			JReportEngine lastReport = lastReportEngine();

			Clocker clocker = new Clocker();
			File file = new File(lastReport.getRptPath(), subName);
			if (lastReport.isDHTML || getReportEngine(0).isReRun())
			{

				if (subReports != null)
				{
					subReport = (JetRptReportPanel) subReports.get(subName);
				}
				else
				{
					subReport = null;
				}
				if (subReport == null)
				{
					LoaderNoCache loader = new LoaderNoCache(file.getParent(),
							file.getName());
					subReport = (JetRptReportPanel) loader.loadNoInit();
					subReport.setPath(loader.getFilePath());
					if (subReports == null)
					{
						subReports = new Hashtable();
					}
					subReports.put(subName, subReport);
				}
			}
			else
			{

				ReportLoader loader = new ReportLoader(file.getParent(), file
						.getName());
				subReport = (JetRptReportPanel) loader.loadNoInit(locale);
				subReport.setPath(loader.getFilePath());
			}

			if (((JetBoolean) subReport.nameToProperty("nationalLanguageSupport"))
					.get())
			{
				try
				{
					JReportNLSSupport.doProcessNLS(subReport, lastReport
							.getRptPath()
							+ subName, locale, null);
				}
				catch (IOException e)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, e);
					}
				}
			}

			subReport.getDataSource().setUniverse(lastReport.universe);
			JetRptReportPanel.afterNewTree(subReport);
			clocker.output("Load subreport : " + file);
			JSubReportEngine subEngine = new JSubReportEngine(lastReport.universe,
					subReport, this, singleThread);
			subEngine.setID(reportId);
			subEngine.setStart(startTime);
			subEngine.setLocale(locale);
			subEngine.setTimeZone(timeZone);
			subEngine.setEncoding(encoding);
			engines.addElement(subEngine);
			subEngine.setExternalQueryRunner(getReportEngine(0)
					.getExternalQueryRunner());
			subNameIndex.put(subName, new Integer(subCount++));
			// Collected as a sub report, so its detail panels are not prepared for recycling.
			collectTemplates(subReport, true);
		}
		else
		{
			subReport = ((JReportEngine) engines.elementAt(index.intValue()))
					.getReport();
		}
		return subReport;
	}

	/**
	 * Registers an already loaded subreport under <instance name>.cls the first time; a second
	 * call with the same name does nothing. Its templates go through registerTemplates, which
	 * treats it like a main report for detail recycling.
	 */
	public void initSubReport(JetRptReportPanel subReport)
			throws ReadFailureException
	{
		String subReportName = subReport.getInstName() + ".cls";
		Integer index = (Integer) subNameIndex.get(subReportName);
		if (index == null)
		{
			JReportEngine lastReport = lastReportEngine();
			if (((JetBoolean) subReport.nameToProperty("nationalLanguageSupport"))
					.get())
			{
				try
				{
					JReportNLSSupport.doProcessNLS(subReport, lastReport
							.getRptPath()
							+ subReportName, locale, null);
				}
				catch (IOException e)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, e);
					}
				}
			}
			JetRptReportPanel.afterNewTree(subReport);
			JSubReportEngine subEngine = new JSubReportEngine(lastReport.universe,
					subReport, this, singleThread);
			subEngine.setID(reportId);
			subEngine.setStart(startTime);
			subEngine.setLocale(locale);
			subEngine.setTimeZone(timeZone);
			subEngine.setEncoding(encoding);
			engines.addElement(subEngine);
			subEngine.setExternalQueryRunner(getReportEngine(0)
					.getExternalQueryRunner());
			subNameIndex.put(subReportName, new Integer(subCount++));
			registerTemplates(subReport);

		}

	}

	/**
	 * Registers a sub engine built by the caller under the given name the first time. It then
	 * records the objects that engine's on-screen filters apply to, under its new index.
	 */
	public void initSubReport(JSubReportEngine subEngine,
			JetRptReportPanel subReport, String subReportName)
			throws ReadFailureException
	{
		Integer index = (Integer) subNameIndex.get(subReportName);
		if (index == null)
		{
			JetRptReportPanel.afterNewTree(subReport);
			JSubReportEngine subEng = subEngine;
			subEng.setID(reportId);
			subEng.setStart(startTime);
			subEng.setLocale(locale);
			subEng.setTimeZone(timeZone);
			subEng.setEncoding(encoding);
			engines.addElement(subEng);
			subEng.setExternalQueryRunner(getReportEngine(0)
					.getExternalQueryRunner());
			subNameIndex.put(subReportName, new Integer(subCount++));
			registerTemplates(subReport);
			preDealFilterControl(subEng, subCount - 1);
		}
	}

	/**
	 * Maps a section-object sub index to the index of the engine whose templates it shares.
	 * mapSubIndex uses it to key summary info.
	 */
	private Hashtable antitheses = null;

	/**
	 * Returns the engine for a section object, creating it on the first request with the main
	 * engine's settings, security context and DHTML mode. It is registered only when the main
	 * engine can run a group query for the container. Otherwise it is returned unregistered, and a
	 * later call with the same name creates another engine.
	 */
	public JReportEngine initSectionObject(JReportEngine engine,
			JetRptDataContainer container, String instName)
	{
		Integer index = (Integer) subNameIndex.get(instName);
		if (index == null)
		{
			JSubReportEngine subEngine = new JSubReportEngine(engine, container,
					singleThread);
			subEngine.setID(reportId);
			subEngine.setStart(startTime);
			subEngine.setLocale(locale);
			subEngine.setTimeZone(timeZone);
			subEngine.setEncoding(encoding);
			subEngine.setFetchSupportInfo(engine.getFetchSupportInfo());
			subEngine.getSystemVariable().setModifiedDate(
					engine.getSystemVariable().getModifiedDate());
			subEngine.setUserName(engine.getSystemVariable().getUserName());
			subEngine.setSecurityContext(engine.secCxt);
			subEngine.isDHTML = engine.isDHTML;
			boolean canQuery = engine.canGetGroupQuery(container);
			if (JRLog.isTrace(5))
			{
				JRLog
						.trace(5, " canQuery=" + canQuery
								+ " secobj =" + container + " maineng="
								+ engine);
			}
			if (canQuery)
			{

				engines.addElement(subEngine);
				subEngine.setExternalQueryRunner(getReportEngine(0)
						.getExternalQueryRunner());
				subNameIndex.put(instName, new Integer(subCount++));
				if (JRLog.isTrace(5))
				{
					JRLog.trace(5, " templates.size()="
							+ templateMaps.size() + " pidx =" + index);
				}

				// The owning engine is found by climbing main engines until a registered one is
				// reached. The new slot reuses that engine's template maps, and tplIndexMap and
				// antitheses record the link.
				int pidx = engines.indexOf(engine);
				JReportEngine mainengine = engine;
				while (pidx == -1)
				{
					mainengine = ((JSubReportEngine) mainengine)
							.getMainEngine();
					pidx = engines.indexOf(mainengine);
				}
				tplIndexMap.put(new Integer(templateMaps.size()), new Integer(
						pidx));
				templateMaps.addElement(templateMaps.elementAt(pidx));
				templateIndexes.addElement(templateIndexes.elementAt(pidx));
				if (antitheses == null)
				{
					antitheses = new Hashtable();
				}
				antitheses.put(new Short((short) (subCount - 1)), new Short(
						(short) pidx));

			}
			return subEngine;
		}
		else
		{
			return getReportEngine(index.intValue());
		}
	}

	public JetRptReportPanel getSubReport(int index)
	{
		return ((JReportEngine) engines.elementAt(index)).getReport();
	}

	/**
	 * Returns -1 when the name is not registered.
	 */
	public int subIndex(String name)
	{
		Integer idx = (Integer) subNameIndex.get(name);
		if (idx != null)
		{
			return idx.intValue();
		}
		return -1;
	}

	public Hashtable getSubNameIndex()
	{
		return subNameIndex;
	}

	public int reportCount()
	{
		return engines.size();
	}

	/**
	 * Ensures subRoots has an entry at idx. Missing positions below idx are padded with null, and
	 * a new Vector is created when idx is the next position: with size 1 and idx 3, positions 1
	 * and 2 get null and position 3 a Vector. A non-null root is then appended.
	 */
	public void addSubRoot(int idx, Object root)
	{
		int size = idx - subRoots.size();
		for (int i = 0; i < size; i++)
		{
			subRoots.addElement(null);
		}
		if (subRoots.size() == idx)
		{
			subRoots.addElement(new Vector(10));
		}
		if (root != null)
		{
			((Vector) subRoots.elementAt(idx)).addElement(root);
		}
	}

	/**
	 * Returns the root group at position index for the container's sub index, or null when the
	 * container's run-time name is not registered.
	 */
	public Group getGroup(JetRptDataContainer datacontainer, int index)
	{
		int temp = subIndex(datacontainer.runTimeInstName.get());
		if (-1 == temp)
		{
			return null;
		}
		return (Group) ((Vector) subRoots.elementAt(temp)).elementAt(index);
	}

	/**
	 * True unless some sub index has a latest root group that is not at a break. Null or empty
	 * entries count as broken.
	 */
	public boolean isTouchGroupsBreak()
	{
		boolean isTouch = true;
		int len = subRoots.size();
		for (int i = 0; len > i; i++)
		{
			Vector datas = (Vector) subRoots.elementAt(i);
			if (datas != null)
			{
				Group temp = null;
				if (datas.size() != 0)
					temp = (Group) datas.lastElement();
				if (temp != null && !temp.isBreak())
				{
					return false;
				}
			}
		}
		return isTouch;
	}

	/**
	 * Pads like addSubRoot, then appends the root and returns its position in that sub index's
	 * vector.
	 */
	public int addSubGroupRoot(int idx, Object groupRoot)
	{
		int size = idx - subRoots.size();
		for (int i = 0; i < size; i++)
		{
			subRoots.addElement(null);
		}
		if (subRoots.size() == idx)
		{
			subRoots.addElement(new Vector(10));
		}
		Vector datas = (Vector) subRoots.elementAt(idx);
		datas.addElement(groupRoot);
		return datas.size() - 1;
	}

	public Vector getSubRoots(int i)
	{
		return (Vector) subRoots.elementAt(i);
	}

	@Override
	public void initFonts() throws IOException
	{
		// nothing to initialize on the local communicator
	}

	/**
	 * Blocks on the stream engine; without one, only a trace is written.
	 */
	public void waitStreamEngineFinished()
	{
		if (streamEngine != null)
			streamEngine.waitFinished();
		else
		{
			if (JRLog.isTrace(5))
			{
				JRLog
						.trace(5,
								"error! streamEngine is null, can not invoke waitStreamEngineFinished()! ");
			}
		}
	}
	/*
	 * @see jet.datastream.Communicator#clearMem()
	 */
	@Override
	public void clearMem()
	{
		// Final release. The method waits for the engine if needed, then sets the stop flag before
		// anything is freed, so threads blocked in page requests leave with JRStopEngineException.
		// Cursors outside writableCursors, data buffers, groups, computing sub engines and
		// template maps are released, and most collections are set to null. A failure inside the
		// release is logged and skips the rest of it, but runtime and export info are still
		// cleared.
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5,
					"invoking clearMem(), this communicator is:" + this);
		}
		if (!engineFinished)
		{
			waitFinished();
		}
		setBeStopping(true);
		picNames = null;
		summaryCollected = false;
		if (streamEngine != null)
		{
			streamEngine.clearMem();
			streamEngine = null;
		}

		try
		{
			if (dataStream != null)
			{
				dataStream.clearMem();
				dataStream = null;
			}
			currentPage = null;

			treeIterator.reset(null, false);
			headerInfos.removeAllElements();

			if (cursors != null)
			{
				for (int i = 0; i < cursors.size(); i++)
				{
					JDbBufferCursor cursor;
					// Cursors registered as given are left open; the rest, including copies, are
					// closed.
					if (!writableCursors
							.contains(cursor = (JDbBufferCursor) cursors
									.elementAt(i)))
					{
						cursor.close();
					}

				}
				cursors.removeAllElements();
				writableCursors.removeAllElements();
				cursors = null;
				writableCursors = null;
			}

			//清除动态buffer
			if (dataBuffers != null)
			{
				int sizex = dataBuffers.size();
				if (sizex != 0)
				{
					for (int i = 0; i < sizex; i++)
					{
						JDbBufferData buffer = (JDbBufferData) dataBuffers
								.elementAt(i);
						buffer.close();
					}
					dataBuffers.removeAllElements();
				}
				dataBuffers = null;
			}

			//清除groups
			if (subRoots != null)
			{
				int sizex = subRoots.size();
				if (sizex != 0)
				{
					for (int i = 0; i < sizex; i++)
					{
						Object ob = subRoots.elementAt(i);
						if (ob != null)
						{
							Vector grpvec = (Vector) ob;
							int sizei = grpvec.size();
							if (sizei != 0)
							{
								for (int j = 0; j < sizei; j++)
								{
									Group grp = (Group) grpvec.elementAt(j);
									grp.clearMem();
								}
								grpvec.removeAllElements();
							}
						}
					}
					subRoots.removeAllElements();
				}
				subRoots = null;
			}

			//清除group root
			if (groupTrees != null)
			{
				int sizey = groupTrees.size();
				if (sizey != 0)
				{
					for (int z = 0; z < sizey; z++)
					{
						((Group) groupTrees.elementAt(z)).clearMem();
					}
					groupTrees.removeAllElements();
				}
				groupTrees = null;
			}

			if (engines != null)
			{
				for (int i = 0; i < engines.size(); i++)
				{
					JReportEngine engine = (JReportEngine) engines
							.elementAt(i);
					// Only computing sub engines are released here.
					if (engine instanceof JSubReportEngine
							&& ((JSubReportEngine) engine).isCompEngine())
					{
						engine.clearMem();
					}
				}
				engines.removeAllElements();
				engines = null;
			}

			if (templateMaps != null)
			{
				int sizey = templateMaps.size();
				while (--sizey >= 0)
				{
					Object ttobj = templateMaps.elementAt(sizey);
					if (ttobj instanceof Hashtable)
					{
						((Hashtable) ttobj).clear();
					}
				}
				templateMaps.removeAllElements();
			}

			if (templateIndexes != null)
			{
				int sizey = templateIndexes.size();
				while (--sizey >= 0)
				{
					Object ttobj = templateIndexes.elementAt(sizey);
					if (ttobj instanceof Hashtable)
					{
						((Hashtable) ttobj).clear();
					}
				}
				templateIndexes.removeAllElements();
			}

			if (objectCreaters != null)
			{
				Enumeration eo = objectCreaters.elements();
				while (eo.hasMoreElements())
				{
					eo.nextElement();
				}
				objectCreaters.clear();
			}
			formCreator = null;
			pageAcl = null;

			if (dataSourceListeners != null)
			{
				dataSourceListeners.clear();
			}

			if (subRootTable != null)
				subRootTable.clear();

			if (subNameIndex != null)
			{
				subNameIndex.clear();
			}

			clearLink();
			if (dataStreams != null)
			{
				dataStreams.removeAllElements();
			}

			if (subRoots != null)
			{
				subRoots.removeAllElements();
			}

			if (notifyListeners)
			{
				if (dirtyIntVectors != null)
				{
					dirtyIntVectors.clear();
				}
				if (dirtyPages != null)
				{
					dirtyPages.clear();
				}
				if (afterNewTreePages != null)
				{
					afterNewTreePages.removeAllElements();
				}

				dirtyIntVectors = null;
				dirtyPages = null;
				afterNewTreePages = null;
			}

			templateMaps = null;
			templateIndexes = null;
			objectCreaters = null;
			dataSourceListeners = null;
			subRootTable = null;
			subNameIndex = null;
			dataStreams = null;
			subRoots = null;
		}
		catch (jet.util.JRInterruptedException jee)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, "get JRInterruptedException ", jee);
			}
			throw jee;
		}
		catch (Throwable e)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, e);
			}
		}
		
		if (runTimeInfo != null)
		{
			runTimeInfo.cleanInfo();
			runTimeInfo = null;
		}
		
		layoutFinished = false;				
		if( null != exportTimeInfo )
		{
			exportTimeInfo.clear();
			exportTimeInfo = null;
		}
	}

	/**
	 * Closes every registered cursor, writable ones included, logging failures, then drops the
	 * cursor vector.
	 */
	public void closeBufferCursors()
	{
		if (cursors != null)
		{
			int sizey = cursors.size();
			for (int i = 0; i < sizey; i++)
			{
				JDbBufferCursor cursor = (JDbBufferCursor) cursors
						.elementAt(i);
				try
				{
					cursor.close();
				}
				catch (DSException e)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, e);
					}
				}
			}
			cursors.removeAllElements();
			cursors = null;
		}
	}

	public void stopSubRptEngines()
	{
		stopAll();
	}

	/**
	 * Stops the main engine and the report-set engine of each linked communicator.
	 */
	public void stopLinkRptEngines()
	{
		if (linkComms != null)
		{
			JReportEngine engine = null;
			for (int i = 0; i < linkComms.size(); i++)
			{
				engine = ((JCommunicator) linkComms.elementAt(i))
						.getReportEngine(0);
				engine.stop();
				engine.getRptSetEngine().stop();
			}
		}
	}

	/**
	 * Collects the threads of each linked report-set engine, in link order.
	 */
	public Vector getAllThreadsInLinkEngines()
	{
		Vector threadList = new Vector();
		if (linkComms != null)
		{
			Thread[] threadArray = null;
			for (int i = 0, size = linkComms.size(); i < size; i++)
			{
				threadArray = ((JCommunicator) linkComms.elementAt(i))
						.getReportEngine(0).getRptSetEngine().getAllThreads();
				for (int j = 0; j < threadArray.length; j++)
				{
					threadList.addElement(threadArray[j]);
				}
			}
		}
		return threadList;
	}

	/**
	 * Cleared by fault and set back only by clearForReusing.
	 */
	private boolean success = true;
	/**
	 * Report set per link key, <report reference><0 for filtered, 1 for unfiltered>. An entry
	 * means the link was already set up.
	 */
	private Hashtable linkReportSets;
	/**
	 * Communicators of linked engines started by getLinkedReport, which returns n for element n-1.
	 */
	private Vector linkComms;
	/**
	 * Communicators, already allocated elsewhere, that a link points back to; getLinkedReport
	 * returns -n-2 for element n-1.
	 */
	private Vector linkAncestors;

	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * Stops every engine from index 1 upward, leaving the main engine at index 0 running. Failures
	 * other than interruption are logged and the loop continues.
	 */
	public void stopAll()
	{
		if (engines != null && engines.size() != 0)
		{
			for (int i = 1; i < engines.size(); i++)
			{
				Object obj = engines.elementAt(i);
				try
				{
					((JReportEngine) obj).stop();
				}
				catch (jet.util.JRInterruptedException jee)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2,
								"get JRInterruptedException ", jee);
					}
					throw jee;
				}
				catch (Exception e)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, e);
					}
				}

			}
		}

		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, "Record engine stop");
		}
	}

	public void fault()
	{
		fault(null);
	}

	/**
	 * Ends layout after a failure; refresh listeners hear the cause only when one is given. If no
	 * stream exists, a JNullStream is created and registered. Otherwise an empty first page is
	 * stored when none was broken, and the stream is finished. Another header is then appended for
	 * the latest engine. Whatever happens in that part, the finally block marks data, last page
	 * and engine as finished and wakes the waiters.
	 */
	public void fault(Throwable e)
	{
		if (JRLog.isTrace(5))
			JRLog.trace(5,
					"invoke fault() dealing in JCommunicator, iTotalPage is: "
							+ totalPages);
		if (notifyListeners && refreshListeners != null && e != null)
		{
			Enumeration enu = refreshListeners.elements();
			while (enu.hasMoreElements())
			{
				EngineRefreshListener l = (EngineRefreshListener) enu
						.nextElement();
				l.fault(e);
			}
		}

		try
		{
			success = false;
			if (dataStream == null)
			{
				dataStream = new JNullStream(this);
				dataStreams.addElement(dataStream);
			}
			else
			{
				// No page was broken yet, so page 1 is stored empty; totalPages is not changed
				// here.
				if (totalPages == 1)
				{
					if (!fastPass)
					{
						dataStream.addPage(new DSPage(dataStream, 1));
					}
					else
					{
						dataStream.addFastPassPage(new DSPage(dataStream, 1));
					}
				}
				dataStream.finish();
			}
			int size = cursors.size();
			for (int i = 0; i < size; i++)
			{
				JDbBufferCursor cursor = (JDbBufferCursor) cursors
						.elementAt(i);
				if (cursor instanceof JDbBufferWriteAbleCursor)
				{
					((JDbBufferWriteAbleCursor) cursor).finish();
				}
			}
			JetRptReport report = lastReportEngine().getReport();
			initReportHeader(report);
			subRootTable = (Hashtable) templateIndexes.lastElement();
			int tlen = engines.size();
			for (int i = 0; i < tlen; i++)
			{
			}
		}
		catch (jet.util.JRInterruptedException jee)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, "get JRInterruptedException ", jee);
			}
			throw jee;
		}
		catch (Throwable th)
		{

		}
		finally
		{
			synchronized (this)
			{
				dataFinished = true;
				lastPageFlag = true;
				engineFinished = true;
				notifyAll();
				if (notifyListeners && finishedListeners != null)
				{
					Enumeration enu = finishedListeners.elements();
					while (enu.hasMoreElements())
					{
						FinishedListener l = (FinishedListener) enu
								.nextElement();
						l.finished();
					}
				}
			}
		}
	}

	/**
	 * Creators come from collectTemplates for text objects and from setObjectCreater for others.
	 */
	JTextObjCreater getTextObjCreater(JetRptTextObject textObject)
	{
		return (JTextObjCreater) objectCreaters.get(textObject);
	}

	public Object getObjectCreater(JRObjectTemplate tplObject)
	{
		return objectCreaters.get(tplObject);
	}

	public void setObjectCreater(JRObjectTemplate tplObject,
			AbstractCreator creater)
	{
		objectCreaters.put(tplObject, creater);
	}

	/**
	 * Returns 1 while no page is being built.
	 */
	public int getCurPageNum()
	{
		return currentPage == null ? 1 : currentPage.getPageNum();
	}

	/**
	 * Nearest ancestor that is a group panel, or null when the root is reached without one.
	 */
	static JetContainable findGroupPanel(JRObjectTemplate object)
	{
		JetContainable container = null;
		JetObject oj = object;
		while ((container = oj.getParent()) != null
				&& !(container instanceof JetRptGroupPanel))
		{
			oj = (JetObject) container;
		}
		return container;
	}

	/**
	 * List of data-source listeners for the group panel enclosing the template, created on first
	 * use.
	 */
	private Vector listenersFor(JRObjectTemplate template)
	{
		JetContainable container = JCommunicator.findGroupPanel(template);
		Vector dsList = (Vector) dataSourceListeners.get(container);
		if (dsList == null)
		{
			dsList = new Vector(3);
			dataSourceListeners.put(container, dsList);
		}
		return dsList;
	}

	public DSPage getCurPage()
	{
		return currentPage;
	}

	/**
	 * Maps a comparer to its resolved page. addLinkTarget seeds -1, and resolveLinkedPage replaces
	 * it once a page is found.
	 */
	private Hashtable linkPageCache = new Hashtable();
	/**
	 * Maps a link number to its target: a URL String from setLinkedInfo, a TargetDbValueComparer
	 * from addLinkTarget, or the String null when no comparer was given. Numbers run 0, 1, 2 and
	 * so on, because each entry takes the current size as its key.
	 */
	private Hashtable linkTargets = new Hashtable();

	/**
	 * Matches a communicator's main engine against a report set, report and view,
	 * case-insensitively. An empty or null report name means the set's current report, and an
	 * empty view means that report's current view, both taken from the communicator's own report
	 * set. The view is checked only after the report matches.
	 */
	private boolean matchesReport(JCommunicator comm, String rptSetNameRo,
			String rptName, String rptViewName)
	{
		boolean ret = false;
		if (rptSetNameRo.equalsIgnoreCase(comm.getReportEngine(0)
				.getRptSetName()))
		{
			if (rptName == null || rptName.equals(""))
			{
				rptName = comm.getReportEngine(0).getRptSetEngine()
						.getReportSet().getCurReportId();
			}
			if (ret = rptName.equalsIgnoreCase(comm.getReportEngine(0)
					.getRptName()))
			{
				if (rptViewName == null || rptViewName.equals(""))
				{
					rptViewName = comm.getReportEngine(0).getRptSetEngine()
							.getReportSet().getReport(rptName)
							.getCurViewName();
				}
				ret = rptViewName.equalsIgnoreCase(comm.getReportEngine(0)
						.getRptViewName());
			}
		}
		return ret;
	}

	/**
	 * Takes the first allocated communicator that matches the reference. It is returned only if
	 * its link-filtered flag equals the one requested; a match with the other flag ends the search
	 * with null.
	 */
	private JCommunicator findCommunicator(String rptRefStr, boolean filtered)
	{
		JCommunicator comm = this;
		String[] rptRefs = JetRptField.parseRptName(rptRefStr);
		String rptSetNameRo = rptRefs[0];
		String rptName = rptRefs[1];
		String rptViewName = rptRefs[2];
		JCommunicator linkCommunicator = null;
		JCommunicator communicator;
		for (int i = 0, size = allocatedComms.size(); i < size; i++)
		{
			communicator = (JCommunicator) allocatedComms.elementAt(i);
			if (matchesReport(communicator, rptSetNameRo, rptName, rptViewName))
			{
				if (communicator.isLinkFiltered() != filtered)
				{
					communicator = null;
				}
				else
				{
					linkCommunicator = communicator;
				}
				break;
			}
		}

		return linkCommunicator;
	}

	/**
	 * Runs the same search over linkComms, which must already exist.
	 */
	private JCommunicator findLinkedCommunicator(String rptRefStr,
			boolean filtered)
	{
		JCommunicator comm = this;
		String[] rptRefs = JetRptField.parseRptName(rptRefStr);
		String rptSetNameRo = rptRefs[0];
		String rptName = rptRefs[1];
		String rptViewName = rptRefs[2];
		JCommunicator linkCommunicator = null;
		JCommunicator communicator;
		for (int i = 0, size = linkComms.size(); i < size; i++)
		{
			communicator = (JCommunicator) linkComms.elementAt(i);
			if (matchesReport(communicator, rptSetNameRo, rptName, rptViewName))
			{
				if (communicator.isLinkFiltered() != filtered)
				{
					communicator = null;
				}
				else
				{
					linkCommunicator = communicator;
				}
				break;
			}
		}

		return linkCommunicator;
	}

	/**
	 * Loads the set from the latest engine's report path, with that engine's universe. The third
	 * argument is the negation of the engine's DHTML mode.
	 */
	private JetRptReportSet loadReportSet(String rptSetNameRo)
			throws ReadFailureException
	{
		JReportEngine currHolder = lastReportEngine();
		JetRptReportSet rptSet = ReportTools.loadReportSet(currHolder
				.getRptPath() + rptSetNameRo, null, !currHolder.isDHTML(),
				currHolder.getUniverse());
		rptSet.setUniverse(currHolder.getUniverse());
		return rptSet;
	}

	/**
	 * Sets every detail panel of a filtered link target to fill the whole page.
	 */
	private void markDetailPanels(JetRptReport rpt)
	{
		TreeIterater iter = new TreeIterater(rpt, true);
		Object obj;
		while ((obj = iter.next()) != null)
		{
			if (obj instanceof JetRptDetailPanel)
			{
				((JetRptDetailPanel) obj).fillWholePage.set(true);
			}
		}
	}

	/**
	 * Creates a linked engine for the set through EngineManager, with this communicator's runtime
	 * info. It returns the engine for the requested report and view, defaulting to the set's
	 * current report and that report's current view.
	 */
	private JReportEngine createLinkEngine(JetRptReportSet rptSet,
			JReportEngine sampleEng, String propertyValue, String rptName,
			String rptViewName)
	{
		JReportEngine eng = null;
		JREngine subEngine = EngineManager.createLinkedReportEngine(rptSet,
				sampleEng, propertyValue, runtimeInfo);
		JRptSetEngine sEng = subEngine.getRptSetEngine();
		if (rptName == null || rptName.equals(""))
		{
			rptName = rptSet.getCurReportId();
		}
		if (rptViewName == null || rptViewName.equals(""))
		{
			rptViewName = rptSet.getReport(rptName).getCurViewName();
		}
		eng = sEng.getReportViewEngine(rptName, rptViewName);
		return eng;
	}

	/**
	 * 返回值: true=没子分支 false=有子分支
	 */
	private boolean hasNoSubBranch(JCommunicator currComm)
			throws JRStopEngineException
	{
		// Blocks in getPage(1) until the linked engine has counted its first page, finished or
		// stopped. A missing page or child list counts as no branch, and any top-level child of
		// type 262177 counts as a branch.
		DSPage dPage = currComm.getPage(1);
		if (dPage == null || dPage.getChildren() == null)
		{
			return true;
		}
		Vector children = dPage.getChildren();
		JRObjectResult object;
		for (int i = 0, size = children.size(); i < size; i++)
		{
			if ((object = (JRObjectResult) children.get(i)).getObjectType() == 262177)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps an instance name to a map from column name to the name used in the main data source. It
	 * is read for data sets whose resource type is not 0.
	 */
	private Hashtable linkMainColNameMap = new Hashtable();

	public Hashtable getLinkMainColNameMap()
	{
		return linkMainColNameMap;
	}

	public void setLinkMainColNameMap(Hashtable _linkMainColNameMap)
	{
		linkMainColNameMap = _linkMainColNameMap;
	}

	/**
	 * Maps a target instance name to a map from link column to the target cursor's column name.
	 * resolveLinkedPage translates comparer columns through it.
	 */
	private Hashtable linkSubColNameMap = new Hashtable();

	public Hashtable getLinkSubColNameMap()
	{
		return linkSubColNameMap;
	}

	public void setLinkSubColNameMap(Hashtable _linkSubColNameMap)
	{
		linkSubColNameMap = _linkSubColNameMap;
	}

	/**
	 * Walks up to the nearest data container that does not inherit data, and returns null when
	 * there is none.
	 */
	private JetRptDataContainer findDataContainer(JetRptObject dataSrcObj)
	{
		JetContainable parent = null;
		parent = dataSrcObj.getParent();
		while (parent != null)
		{
			if (parent instanceof JetRptDataContainer)
			{
				if (!((JetRptDataContainer) parent).dataInherit.booleanValue())
					break;
			}
			parent = ((JetRptObject) parent).getParent();
		}
		return (JetRptDataContainer) parent;
	}

	public int getLinkedReport(JRObjectTemplate tplObject, JRecord tmpRcd,
			JReportEngine sampleEng, int[] pageM) throws ReadFailureException,
			EngingPreinitException, InvalidParameterException,
			JRStopEngineException
	{
		return getLinkedReport(tplObject, tmpRcd, sampleEng, pageM, null);
	}

	/**
	 * Gathers the link, target components, parameter links and default target component from the
	 * template, and finds the data container that supplies values. The data counts as self-style
	 * unless the container's data set has a non-zero resource type; in that case main columns are
	 * looked up through linkMainColNameMap.
	 */
	public int getLinkedReport(JRObjectTemplate tplObject, JRecord tmpRcd,
			JReportEngine sampleEng, int[] pageM, Vector vRcds ) throws ReadFailureException,
			EngingPreinitException, InvalidParameterException,
			JRStopEngineException	
	{
	
		JetLink link = RunTimeTools.getLinkProperty(tplObject);
		Vector targetComs = RunTimeTools.getLinkTargetComponent(tplObject);
		String targetInstName = RunTimeTools.getLinkTemplateInstName(tplObject);
		List subLinks = RunTimeTools.getParameterLinks(tplObject);
		String targetComSubInstName = RunTimeTools.getDefaultTargetComponent(tplObject);
		Vector targetComSubLinks = null;
		// An empty default target component name means no page target is registered below.
		if (!targetComSubInstName.equals(""))
		{

			targetComSubLinks = RunTimeTools.getDefaultTargetComSubLinks(
					tplObject, targetComSubInstName);
		}
		JetRptDataContainer dataSrcObj = findDataContainer(tplObject);

		String sampleName = "";
		boolean isSelfStyle = true;
		if (dataSrcObj != null)
		{
			sampleName = dataSrcObj.getInstName();
			JetRptDataSet dataSet = (JetRptDataSet) dataSrcObj.dataSet
					.getObject();
			if (dataSet != null && dataSet.getDataResourceType() != 0)
			{
				isSelfStyle = false;
			}
		}
		
		return getLinkedReport(	link, targetComs, targetInstName, subLinks, 
								targetComSubInstName, targetComSubLinks, tmpRcd, 
								sampleEng, pageM, vRcds, isSelfStyle, sampleName	);
	}

	/**
	 * Starts or finds the engine of a linked report and returns which communicator holds it: -1
	 * for none, n for linkComms element n-1, and -n-2 for linkAncestors element n-1, as decoded by
	 * getLinkedComm. pageM[0] receives the link target number on that communicator, or -1.
	 * Example: a link back to the second ancestor returns -4, and getLinkedComm(-4) gives
	 * linkAncestors[1].
	 */
	public int getLinkedReport(JetLink link, Vector targetComs,
			String targetInstName, List subLinks,
			String targetComSubInstName, List targetComSubLinks, JRecord tmpRcd,
			JReportEngine sampleEng, int[] pageM, Vector vRcds, boolean isSelfStyle, String sampleInstName)
	throws ReadFailureException, EngingPreinitException,
	InvalidParameterException, JRStopEngineException
	{
		String rptRefStr = link.getReportName();
		boolean filtered = link.isFiltered();
		
		if (linkReportSets == null)
		{
			linkReportSets = new Hashtable(5);
		}
		// This suffix keeps filtered and unfiltered links to the same report apart.
		String fltSmb = filtered ? "0" : "1";
		
		String[] rptRefs = JetRptField.parseRptName(rptRefStr);
		String rptSetNameRo = rptRefs[0];
		String rptName = rptRefs[1];
		String rptViewName = rptRefs[2];

		// A link to this communicator's own report yields -1.
		if (matchesReport(this, rptSetNameRo, rptName, rptViewName))
		{
			pageM[0] = -1;
			return -1;
		}
		JCommunicator currComm = null;
		boolean invokeLocal = false;
		int returnValue = -1;
		boolean linkAncestorLoop = false;
		boolean noSubBranch = false;
		boolean hasParams = false;
		JetRptReportSet rptSet = null;
		String mainField = "";
		JReportEngine initRptEng = null;
		
		// On the first use of this key, the set of a matching allocated communicator is reused;
		// otherwise the set is loaded (invokeLocal), which skips refer() below. On later uses, the
		// engine is looked for among allocated and then linked communicators.
		rptSet = (JetRptReportSet) linkReportSets.get(rptRefStr + fltSmb);
		
		if (rptSet == null)
		{
			currComm = findCommunicator(rptRefStr, filtered);
			if (currComm != null)
			{
				initRptEng = currComm.getReportEngine(0);
				rptSet = initRptEng.getReportSetCenter().getRptSet();
			}
			else
			{
				rptSet = loadReportSet(rptSetNameRo);
				invokeLocal = true;
			}
		}
		else
		{
			currComm = findCommunicator( rptRefStr, filtered );
			if( currComm != null )
			{
				initRptEng = currComm.getReportEngine(0);
			}
			else
			{
				currComm = findLinkedCommunicator( rptRefStr, filtered );
				if( currComm != null)
				{
					initRptEng = currComm.getReportEngine(0);		
				}				
			}
		}
		JReportEngine holder = lastReportEngine();
		// Parameters are needed when any link maps a main column to a differently named sub
		// column, compared case-insensitively. Otherwise the linked engine takes the sample
		// engine's parameters as they are.
		if (subLinks != null)
		{
			//test the link column is similar with param name
			for (int j = 0; j < subLinks.size(); j++)
			{
				JetRptSubLink subLink = (JetRptSubLink) subLinks.get(j);
				String subCol = subLink.subColumn.get().toUpperCase();
				String mainCol;
				if (isSelfStyle)
				{
					mainCol = subLink.mainColumn.get().toUpperCase();
				}
				else
				{
					mainCol = subLink.blMainColumn.get().toUpperCase();					
				}
				if (!subCol.equalsIgnoreCase(mainCol))
				{
					hasParams = true;
					break;
				}
					
			}
		}
		// With parameters, a new engine is started on every call, with values taken from the
		// current record or from parameters. It stays in linkComms only if its first page has a
		// branch.
		if (hasParams)
		{
			if (!invokeLocal)
				rptSet.refer();
			JReportEngine linkEngine = createLinkEngine(rptSet, sampleEng, targetInstName, rptName, rptViewName);
			JetRptReport linkRpt = linkEngine.getReport();
			linkEngine.setParamsForLinkRptView(true);
			if (filtered)
				markDetailPanels(linkRpt);
			JetRptReport.afterNewTree(linkRpt);
			linkReportSets.put(rptRefStr + fltSmb, rptSet);
			if (linkComms == null)
			{
				linkComms = new Vector();
			}
			Hashtable paramHashTable = new Hashtable();
			try
			{
				if (subLinks != null)
				{
					DbValue paramValue;
					String fieldName;
					for (int j = 0; j < subLinks.size(); j++)
					{
						JetRptSubLink subLink = (JetRptSubLink) subLinks.get(j);
						fieldName = subLink.subColumn.get().toUpperCase();
						if (isSelfStyle)
						{
							// Only non-null values are passed on. A main column missing from the
							// map leaves mainField at its previous value.
							paramValue = linkParamValue(subLink.mainColumn.toString(), tmpRcd, sampleEng, linkEngine, fieldName, vRcds);
						}
						else
						{
							//对多数据源处理
							String blMainField = subLink.blMainColumn.get().toUpperCase();				
							Hashtable colMaps = (Hashtable)getLinkMainColNameMap().get( sampleInstName );
							if( colMaps != null )
							{
								mainField = (String)colMaps.get( blMainField ) ;									
							}
							paramValue = linkParamValue(mainField, tmpRcd, sampleEng, linkEngine, fieldName, vRcds);	
						}
						
						if (paramValue != null)
						{
							paramHashTable.put(fieldName, paramValue);
						}
					}
					linkEngine.initParamsWithValues(paramHashTable, holder
							.getLocale());
				}
			}
			catch (jet.util.JRInterruptedException jee)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2,
							"get JRInterruptedException ", jee);
				}
				throw jee;
			}
			catch (Exception ex)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, ex);
				}
			}
			linkEngine.setLinkedRpt(true);
			// The linked engine's communicator field is set to the sample engine's before start.
			// The communicator read back after start is the one that gets registered.
			linkEngine.communicator = sampleEng.communicator;
			linkEngine.start();

			linkComms.addElement(linkEngine.getCommunicator());
			currComm = (JCommunicator) linkEngine.getCommunicator();
			currComm.setLinkFiltered(filtered);
			// A first page without a branch gives -1, and the communicator is removed again.
			returnValue = hasNoSubBranch(currComm) ? -1 : linkComms.size();
			if (returnValue == -1)
			{
				noSubBranch = true;
				linkComms.removeElement(currComm);
			}
			if (linkEngine.isError())
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2,
								"JReportengine.isError() is true!!!");
				}
				pageM[0] = -1;
				return -1;
			}
		}
		else
		{
			// Without parameters, an engine is set up once per key. A matching allocated
			// communicator makes this an ancestor link; otherwise a linked engine is created if
			// none was found, given the sample engine's parameters, and started.
			JetRptReportSet getRs1 = (JetRptReportSet) linkReportSets
					.get(rptRefStr + fltSmb);
			if (getRs1 == null)
			{
				currComm = findCommunicator(rptRefStr, filtered);
				if (currComm != null)
				{
					if (linkAncestors == null)
					{
						linkAncestors = new Vector();
					}
					linkAncestors.addElement(currComm);
					linkReportSets.put(rptRefStr + fltSmb, rptSet);
					linkAncestorLoop = true;
					returnValue = linkAncestors.size();
				}
				else
				{
					if (initRptEng == null)
					{
						initRptEng = createLinkEngine(rptSet, sampleEng,
								targetInstName, rptName, rptViewName);
					}					
					JetRptReport linkRpt = initRptEng.getReport();
					if (filtered)
					{
						markDetailPanels(linkRpt);
					}
					JetRptReport.afterNewTree(linkRpt);
					linkReportSets.put(rptRefStr + fltSmb, rptSet);
					try
					{
						initRptEng.initParamsWithDesc(sampleEng.getParameters(), 
										holder.getLocale());
					}
					catch (jet.util.JRInterruptedException jee)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2,
									"get JRInterruptedException ", jee);
						}
						throw jee;
					}
					catch (Exception ex)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2, ex);
						}
					}
					initRptEng.setLinkedRpt(true);
					initRptEng.communicator = sampleEng.communicator;
					initRptEng.start();
					currComm = (JCommunicator) initRptEng.getCommunicator();
					if (linkComms == null)
					{
						linkComms = new Vector();
					}
					linkComms.addElement(currComm);
					returnValue = linkComms.size();

					if (initRptEng.isError())
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2,
									"JReportengine.isError() is true!!!");
						}
						pageM[0] = -1;
						return -1;
					}
				}
			}
			else
			{
				// The key was seen before, so linkComms is searched first, then linkAncestors, and
				// returnValue becomes the 1-based position of the first match. linkAncestorLoop
				// ends true when the match is in linkAncestors or when nothing matched, and a
				// returnValue of -1 still encodes as -1.
				linkAncestorLoop = false;
				for (int loopa = 0; loopa < 2; loopa++)
				{
					Vector theComms = loopa == 0 ? linkComms : linkAncestors;
					returnValue = -1;
					if (theComms != null)
					{
						for (int m = 0; m < theComms.size(); m++)
						{
							currComm = (JCommunicator) theComms
									.elementAt(m);
							if (matchesReport(currComm, rptSetNameRo, rptName,
									rptViewName))
							{
								returnValue = m + 1; //comm index
								break;
							}
						}
						if (returnValue != -1)
						{
							break;
						}
					}
					linkAncestorLoop = true;
				}
			}
		}
		pageM[0] = -1;
    // With a default target component, comparers locating the target record are built and
    // registered on the target communicator, and the resulting number goes to pageM[0]. A link
    // without a branch registers nothing.
    if ( !targetComSubInstName.equals("") )
    {
      if ( targetComSubLinks != null )
      {
        //对多数据源处理
        Vector tmp = new Vector(targetComSubLinks.size());
        for (int m = 0; m < targetComSubLinks.size(); m++)
        {
          JetRptSubLink targetComSubLink = (JetRptSubLink)targetComSubLinks.get(m) ; 
          TargetDbValueComparer compare = new TargetDbValueComparer() ;
          // Without preset comparers, each sub link gives one comparer. Its column is the sub
          // column (self-style) or the mapped sub column, its value comes from a parameter or the
          // record cell of the main column, and its operator comes from the link.
          if( vRcds == null )
          {
          	
          	if( isSelfStyle )
          	{
          	
	            compare.targetInstName = targetComSubInstName ;
	            compare.columnName = targetComSubLink.subColumn.get().toUpperCase() ;
	            compare.value = paramOrCellValue( targetComSubLink.mainColumn.toString(), tmpRcd,
	                                        sampleEng );
	            compare.operator = DbValueComparer.getOperatorForName(
	                targetComSubLink.operator.toString());
          	}
          	else
          	{
	            compare.targetInstName = targetComSubInstName ;
	            compare.columnName = targetComSubLink.blSubColumn.get().toUpperCase() ;
	            String blMainField = targetComSubLink.blMainColumn.get().toUpperCase();
	            Hashtable maps = (Hashtable)getLinkMainColNameMap().get( sampleInstName );
		          // Without a column map the value is null, and resolveLinkedPage then gives -1
		          // for this target.
		          compare.value = maps == null ? null : paramOrCellValue( (String)maps.get( blMainField ), tmpRcd,sampleEng );
	            compare.operator = DbValueComparer.getOperatorForName(
	                                targetComSubLink.operator.toString());          	          		
          	}
          }
          else
          {
            // Preset comparers in vRcds are matched to sub links by position.
            TargetDbValueComparer targetCompare = (TargetDbValueComparer) vRcds.get(m) ;
            compare.targetInstName = targetComSubInstName ;
            compare.columnName = targetCompare.getColumnName() ;
            compare.value = targetCompare.getValue() ;
            compare.operator = targetCompare.operator ;
          }
          tmp.addElement( compare ) ;
        }
        if( currComm != null && !noSubBranch )
        {
          pageM[0] = currComm.addLinkTarget( tmp ) ;
        }

      }
      else
      {
        // With no sub links, the comparer has neither column nor value, so it resolves to the
        // first target record that reached a page.
        TargetDbValueComparer compare = new TargetDbValueComparer() ;
        Vector tmp = new Vector( 1 ) ;
        compare.targetInstName = targetComSubInstName ;
        compare.columnName = null ;
        compare.value = null ;
        tmp.addElement( compare ) ;
        if( currComm != null && !noSubBranch )
        {
          pageM[0] = currComm.addLinkTarget( tmp ) ;
        }
      }
    }
		// Ancestor results are encoded as -returnValue - 2.
		return linkAncestorLoop ? -returnValue - 2 : returnValue;
	}

	void setLinkFiltered(boolean filtered)
	{
		linkFiltered = filtered;
	}

	boolean isLinkFiltered()
	{
		return linkFiltered;
	}

	private boolean linkFiltered;
	private boolean branchLinked = false;

	/**
	 * Turns on the record-to-page bookkeeping in append that resolveLinkedPage depends on.
	 */
	protected void setLinkComm()
	{
		branchLinked = true;
	}

	/**
	 * Registers the first comparer under the next link number, with its page marked unresolved. An
	 * empty vector stores the String null instead, which getLinkedPage turns into page 1.
	 */
	private int addLinkTarget(Vector compares)
	{
		int pageNum = linkTargets.size();
		try
		{
			TargetDbValueComparer compare = (TargetDbValueComparer) compares
					.firstElement();
			linkPageCache.put(compare, new Integer(-1));
			linkTargets.put(new Integer(pageNum), compare);
		}
		catch (NoSuchElementException nsE)
		{
			linkTargets.put(new Integer(pageNum), "null");
		}
		return pageNum;
	}

	/**
	 * Resolves a link number to a page. -1 gives 1, an unknown number gives -1, a String entry
	 * gives 1 through the ClassCastException, and a comparer gives its resolved page.
	 */
	@Override
	public int getLinkedPage(int num) throws JRStopEngineException
	{
		if (num == -1)
			return 1;
		try
		{
			TargetDbValueComparer compare = (TargetDbValueComparer) linkTargets
					.get(new Integer(num));
			if (compare == null)
				return -1;
			return resolveLinkedPage(compare).intValue();
		}
		catch (ClassCastException e)
		{
			return 1;
		}
	}

	/**
	 * Registers a URL link. mailto: is prepended for link type 3, and the prefix, column value and
	 * postfix are joined, so prefix a, value 42 and postfix b give a42b. The column value comes
	 * from a parameter of that name or from the record cell. Returns the new link number.
	 */
	public int setLinkedInfo(JetLink link, JRecord record,
			JReportEngine currEngine)
	{
		String lik = "";
		String col = link.getColumnName();
		if (link.getLinkType() == 3)
		{
			lik = "mailto:";
		}
		if (col != null && !col.equals(""))
		{
			DbValue value = paramOrCellValue(col, record, currEngine);
			lik += link.getURLPrefix() + value.toString()
					+ link.getURLPostfix();
		}
		else
		{
			lik += link.getURLPrefix() + link.getURLPostfix();
		}
		int size = linkTargets.size();
		linkTargets.put(new Integer(size), lik);
		return size;
	}

	/**
	 * Works like the overload above, except that the value comes from a parameter or from the
	 * first target comparer for the column.
	 */
	public int setLinkedInfo(JetLink link, Vector targets, JReportEngine holder)
	{
		String lik = "";
		String col = link.getColumnName();
		if (link.getLinkType() == 3)
		{
			lik = "mailto:";
		}
		if (col != null && !col.equals(""))
		{
			DbValue value = linkValue(col, targets, holder);
			lik += link.getURLPrefix() + value.toString()
					+ link.getURLPostfix();
		}
		else
		{
			lik += link.getURLPrefix() + link.getURLPostfix();
		}
		int size = linkTargets.size();
		linkTargets.put(new Integer(size), lik);
		return size;
	}

	/**
	 * Entries registered by addLinkTarget are not Strings, so only numbers from setLinkedInfo, or
	 * the null marker, may be passed here.
	 */
	@Override
	public String getLinkedInfo(int num)
	{
		return (String) linkTargets.get(new Integer(num));
	}

	/**
	 * Position recorded by setLinkReportsEntry; it is only stored and returned here.
	 */
	long linkReportsEntry = 0;

	private NLSBundleInfo nlsBundle;

	public void setLinkReportsEntry(long pos)
	{
		linkReportsEntry = pos;
	}

	public long getLinkReportsEntry()
	{
		return linkReportsEntry;
	}

	/**
	 * Serializes each link target in number order as String:<text> or Integer:<page>. Resolving
	 * each comparer may scan its target cursor.
	 */
	public String[] getLinkTargets() throws JRStopEngineException
	{
		int size = linkTargets.size();
		String links[] = new String[size];
		Object object;
		for (int i = 0; i < size; i++)
		{
			object = linkTargets.get(new Integer(i));
			if (object instanceof String)
			{
				links[i] = "String:" + (String) object;

			}
			else
			{
				int value = resolveLinkedPage((TargetDbValueComparer) object)
						.intValue();
				links[i] = "Integer:" + Integer.toString(value);
			}
		}
		return links;
	}

	/**
	 * @return Returns the linkAncestors.
	 */
	public Vector getLinkAncestors()
	{
		return linkAncestors;
	}

	/**
	 * @return Returns the linkComms.
	 */
	@Override
	public Vector getLinkComms()
	{
		return linkComms;
	}

	/**
	 * Decodes the results of getLinkedReport. 0 gives this communicator and n > 0 gives linkComms
	 * element n-1. A negative value gives linkAncestors element -idx-3, so -3 gives element 0,
	 * while -1 and -2 give null.
	 */
	@Override
	public Communicator getLinkedComm(int idx)
	{
		if (idx < 0)
		{
			int fIdx = (-idx) - 2 - 1;
			if (fIdx >= 0 && linkAncestors != null)
			{
				return (Communicator) linkAncestors.elementAt(fIdx);
			}
			return null;
		}
		if (--idx == -1)
			return this;
		else if (linkComms == null)
			return null;
		return (Communicator) linkComms.elementAt(idx);
	}

	/**
	 * A parameter of the sample engine with this name wins over the record cell; the cell value is
	 * cloned.
	 */
	private DbValue paramOrCellValue(String name, JRecord tmpRcd,
			JReportEngine sampleEng)
	{
		DbValue value = null;
		ParamDesc parameter = sampleEng.getParameter(name);
		if (parameter != null)
		{
		    value = parameter.getValue();
		}
		else
		{
		    value = (DbValue) tmpRcd.getCell(name).clone();
		}
		return value;
	}

	/**
	 * A parameter of the holder wins. Otherwise the value is that of the first target comparer
	 * whose column matches case-insensitively, or null.
	 */
	private DbValue linkValue(String col, Vector targets,
			JReportEngine holder)
	{
		DbValue value = null;
		ParamDesc parameter = holder.getParameter(col);
		if (parameter == null)
		{
			TargetDbValueComparer compare = null;
			for (int i = 0; i < targets.size(); i++)
			{
				compare = (TargetDbValueComparer) targets.get(i);
				if (compare.getColumnName().equalsIgnoreCase(col))
				{					
					return compare.getValue();
				}
			}
			return value;
		}
		else
		{
		    value = parameter.getValue();
		}
		return value;
	}

	/**
	 * Null when the parameter has no format pattern.
	 */
	private SimpleDateFormat dateFormatOf(ParamDesc param)
	{
		SimpleDateFormat sdf = null;
		String pattern = param.getFormat();
		if (pattern != null && !pattern.equals(""))
		{
			sdf = new SimpleDateFormat(pattern);
		}
		return sdf;
	}

	/**
	 * Picks the value the same way as linkParamValue, then formats it for the target parameter.
	 * DATE, TIME and TIMESTAMP parameters with a format pattern are formatted from the value's
	 * milliseconds; anything else uses toString.
	 */
	private String formatLinkValue(String mainCol, JRecord tmpRcd,
			JReportEngine sampleEng, JReportEngine holder,
			String targetParam, Vector targets)
	{
		DbValue value = null;
		ParamDesc parameter = null;
		if (targets != null)
		{
			TargetDbValueComparer compare = null;
			for (int i = 0; i < targets.size(); i++)
			{
				compare = (TargetDbValueComparer) targets.get(i);
				if (compare.getColumnName().equalsIgnoreCase(targetParam))
				{
					value = compare.getValue();
					break;
				}
			}
		}
		else
		{
			parameter = sampleEng.getParameter(mainCol);
			if (parameter != null)
			{
			    value = parameter.getValue();
			}
			else
			{
			    value = (DbValue) tmpRcd.getCell(mainCol).clone();
			}

		}
		parameter = holder.getParameter(targetParam);
		if (parameter != null && value != null)
		{
			int valueType = parameter.getColDesc().getSqlType();

			if (valueType == Types.DATE)
			{
				SimpleDateFormat sdf = dateFormatOf(parameter);
				if (sdf != null)
				{
					long millis = ((DbDate) value).get();
					return sdf.format(new Date(millis));
				}
			}
			else if (valueType == Types.TIME)
			{
				SimpleDateFormat sdf = dateFormatOf(parameter);
				if (sdf != null)
				{
					long millis = ((DbDateTime) value).get();
					return sdf.format(new Time(millis));
				}
			}
			else if (valueType == Types.TIMESTAMP)
			{
				SimpleDateFormat sdf = dateFormatOf(parameter);
				if (sdf != null)
				{
					long millis = ((DbDateTime) value).get();
					return sdf.format(new Timestamp(millis));
				}
			}
		}
		return value.toString();
	}

	/**
	 * Value for a target parameter. When targets are given it comes from the matching comparer, or
	 * is null if none matches; otherwise it comes from a sample-engine parameter or the record
	 * cell of the main column.
	 */
	private DbValue linkParamValue(String mainCol, JRecord tmpRcd,
			JReportEngine sampleEng, JReportEngine holder,
			String targetParam, Vector targets)
	{
		DbValue value = null;
		ParamDesc parameter = null;
		if (targets != null)
		{
			TargetDbValueComparer compare = null;
			for (int i = 0; i < targets.size(); i++)
			{
				compare = (TargetDbValueComparer) targets.get(i);
				if (compare.getColumnName().equalsIgnoreCase(targetParam))
				{
					value = compare.getValue();
					break;
				}
			}
	
		}	
		else
		{
			parameter = sampleEng.getParameter(mainCol);
			if (parameter != null)
			{
			    value = parameter.getValue();
			}
			else
			{
			    value = (DbValue) tmpRcd.getCell(mainCol).clone();
			}
		}
		return value;
	}

	/*
	 * @see jet.datastream.Communicator#getParameterBuffer()
	 */
	@Override
	public Hashtable getParameterBuffer()
	{
		return getReportEngine(0).getParameters();
	}

	/*
	 * @see jet.datastream.Communicator#getPhysicalTotalPageNum()
	 */
	@Override
	public int getPhysicalTotalPageNum()
	{
		// Own counted pages plus, recursively, those of each linked communicator: 5 own pages and
		// links with 3 and 2 give 10.
		int physicalTotal = getPageNum();
		if (linkComms != null)
		{
			for (int i = 0; i < linkComms.size(); i++)
			{
				physicalTotal += ((Communicator) linkComms.elementAt(i))
						.getPhysicalTotalPageNum();
			}
		}
		return physicalTotal;
	}

	/**
	 * Releases each linked communicator and forgets ancestors, link report sets, link targets,
	 * cached pages and column maps. Entries of allocatedComms that are this communicator or null
	 * are removed as the loop meets them, and the vector is dropped when it becomes empty.
	 */
	public void clearLink()
	{
		if (linkComms != null)
		{
			for (int i = 0; i < linkComms.size(); i++)
			{
				Communicator comm = (Communicator) linkComms.elementAt(i);
				try
				{
					comm.clearMem();
				}
				catch (jet.util.JRInterruptedException jee)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2,
								"get JRInterruptedException ", jee);
					}
					throw jee;
				}
				catch (Exception e)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, e);
					}
				}
			}
			linkComms.removeAllElements();
		}
		if (linkAncestors != null)
		{
			linkAncestors.removeAllElements();
			linkAncestors = null;
		}
		if (linkReportSets != null)
		{
			linkReportSets.clear();
			linkReportSets = null;
		}

		if (allocatedComms != null)
		{
			JCommunicator currComm = null;
			for (int i = 0; i < allocatedComms.size(); i++)
			{
				currComm = (JCommunicator) allocatedComms.elementAt(i);
				if (currComm == null || currComm == this)
					allocatedComms.removeElement(currComm);
			}
			if (allocatedComms.size() == 0)
			{
				allocatedComms = null;
			}
		}
		if (linkPageCache != null)
		{
			linkPageCache.clear();
		}

		if (linkTargets != null)
		{
			linkTargets.clear();
		}
		
		linkMainColNameMap.clear();
		linkSubColNameMap.clear();
	}

	/*
	 * @see jet.datastream.Communicator#getLocale()
	 */
	@Override
	public Locale getLocale()
	{
		return locale;
	}

	/*
	 * @see jet.datastream.Communicator#getEncoding()
	 */
	@Override
	public String getEncoding()
	{
		return encoding;
	}

	/*
	 * @see jet.datastream.Communicator#getTimeZone()
	 */
	@Override
	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * Marks the instance name dirty on the current page in both maps, without duplicates. Marking
	 * c1 on page 3 gives c1 -> [3] and 3 -> [c1].
	 */
	public void addDirtyInfo(String jetObjInstName)
	{
		int pageNum = getCurPageNum();
		IntVector pages = (IntVector) dirtyIntVectors.get(jetObjInstName);
		if (pages == null)
		{
			pages = new IntVector();
			pages.addElement(pageNum);
		}
		else if (pages.indexOf(pageNum) == -1)
		{
			pages.addElement(pageNum);
		}
		dirtyIntVectors.put(jetObjInstName, pages);
		Vector components = (Vector) dirtyPages.get(pageNum);
		if (components == null)
		{
			components = new Vector();
			components.addElement(jetObjInstName);
		}
		else if (!components.contains(jetObjInstName))
		{
			components.addElement(jetObjInstName);
		}
		dirtyPages.put(pageNum, components);
	}

	/*
	 * @see jet.datastream.Communicator#chartInDirtyPages(int)
	 */
	@Override
	public boolean chartInDirtyPages(int pageNum)
	{
		return dirtyPages.containsKey(pageNum);
	}

	/**
	 * Clears the name from each page it was marked on. A page left with no dirty names is removed
	 * from dirtyPages. Unless it is the page being built or is still flagged dirty, it is also
	 * announced to the refresh listeners, and reading it through getPage may block.
	 */
	public void removeDirtyInfo(String jetObjInstName)
			throws JRStopEngineException
	{
		IntVector pages = null;
		int i1 = -1;
		pages = (IntVector) dirtyIntVectors.remove(jetObjInstName);
		if (pages != null)
		{
			pages.trimToSize();
			int[] intElements = pages.getAllElements();
			i1 = intElements.length;
			while (--i1 >= 0)
			{
				int pageNum = intElements[i1];
				Vector components = (Vector) dirtyPages.get(pageNum);
				components.removeElement(jetObjInstName);
				if (components.size() == 0)
				{
					if (pageNum != getCurPageNum())
					{
						DSPage page = getPage(pageNum);
						if (notifyListeners && refreshListeners != null
								&& !page.isDirty())
						{
							Enumeration e = refreshListeners.elements();
							while (e.hasMoreElements())
							{
								EngineRefreshListener l = (EngineRefreshListener) e
										.nextElement();
								l.refresh(pageNum);
							}
						}
					}
					dirtyPages.remove(pageNum);
				}
			}
		}
	}

	/*
	 * @see jet.datastream.Communicator#getDSTOC()
	 */
	@Override
	public DSTOC getDSTOC()
	{
		return this.toc;
	}

	/**
	 * @param toc
	 *            The toc to set.
	 */
	public void setDSTOC(DSTOC toc)
	{
		this.toc = toc;
	}

	public void setAdHoc(boolean adHoc)
	{
		this.adHoc = adHoc;
	}

	public int getSubCount()
	{
		return subCount;
	}

	/*
	 * @see jet.datastream.Communicator#getNumberOfPages()
	 */
	@Override
	public int getNumberOfPages()
	{
		return this.getPhysicalTotalPageNum();
	}

	/*
	 * @see jet.datastream.Communicator#getPageFormat(int)
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException
	{
		// Page indexes are zero-based over this communicator's own pages followed by each linked
		// communicator's. With 5 own pages and a first link of 3 pages, index 6 is page 2 of that
		// link. The format uses the page's data-stream geometry and is landscape when wider than
		// tall, or reverse landscape on mac os with powerpc. An index beyond the physical total
		// throws.
		PageFormat pageFormat = new PageFormat();
		if (pageIndex < this.getPhysicalTotalPageNum())
		{
			Paper paper = new Paper();
			DataStream dataStream = null;
			int iTotalPage = this.getPageNum();
			int pageNumber = pageIndex;
			if (pageNumber < iTotalPage)
			{
				try
				{
					dataStream = getPage(pageNumber + 1)
							.getDataStream();
				}
				catch (JRStopEngineException e)
				{
					throw new IndexOutOfBoundsException(
							"The task has been cancelled.");
				}
			}
			else
			{
				if (linkComms != null)
				{
					int prevPageCount = iTotalPage;
					Communicator linkComm;
					for (int i = 0; i < linkComms.size(); i++)
					{
						linkComm = (Communicator) linkComms.elementAt(i);
						if (pageNumber - prevPageCount < linkComm.getPageNum())
						{
							try
							{
								dataStream = linkComm.getPage(
										pageNumber + 1 - prevPageCount).getDataStream();
								break;
							}
							catch (JRStopEngineException e)
							{
								throw new IndexOutOfBoundsException(
										"The task has been cancelled.");
							}
						}
						prevPageCount += linkComm.getPageNum();
					}
				}
			}
			Rectangle pageArea = dataStream.getPageArea();
			Rectangle printableArea = dataStream.getPrintableArea();
			int orientation = PageFormat.PORTRAIT;
			// a paper is measured in 1/72 inch, whatever the resolution of the pages
			paper.setSize(Unit.convertUnitToPixel(pageArea.width, 72),
					Unit.convertUnitToPixel(pageArea.height, 72));
			paper.setImageableArea(Unit.convertUnitToPixel(
					printableArea.x, 72), Unit.convertUnitToPixel(
					printableArea.y, 72), Unit.convertUnitToPixel(
					printableArea.width, 72), Unit.convertUnitToPixel(
					printableArea.height, 72));
			if (pageArea.width > pageArea.height)
			{
				String osName = System.getProperty("os.name");
				String pf = System.getProperty("os.arch");
				if (osName.toLowerCase().equals("mac os")
						&& pf.toLowerCase().equals("powerpc"))
				{
					orientation = PageFormat.REVERSE_LANDSCAPE;
				}
				else
				{
					orientation = PageFormat.LANDSCAPE;
				}
			}
			pageFormat.setPaper(paper);
			pageFormat.setOrientation(orientation);
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
		return pageFormat;
	}

	/*
	 * @see jet.datastream.Communicator#getPrintable(int)
	 */
	@Override
	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException
	{
		// Uses the same page lookup as getPageFormat. The returned page is flagged last when it is
		// the final page of the physical total.
		DSPage page = null;
		int iTotalPage = this.getPageNum();
		int pageNumber = pageIndex;
		if (pageNumber < iTotalPage)
		{
			try
			{
				page = getPage(pageNumber + 1);

			}
			catch (JRStopEngineException e)
			{
				throw new IndexOutOfBoundsException("The task has been cancelled");
			}
		}
		else
		{
			if (linkComms != null)
			{
				int prevPageCount = iTotalPage;
				Communicator linkComm;
				for (int i = 0; i < linkComms.size(); i++)
				{
					linkComm = (Communicator) linkComms.elementAt(i);
					if (pageNumber - prevPageCount < linkComm.getPageNum())
					{
						try
						{
							page = linkComm.getPage(pageNumber + 1 - prevPageCount);
							break;
						}
						catch (JRStopEngineException e)
						{
							throw new IndexOutOfBoundsException("The task has been cancelled");
						}
					}
					prevPageCount += linkComm.getPageNum();
				}
			}
		}
		page.setLastPage((pageIndex + 1) >= this.getPhysicalTotalPageNum());
		return page;
	}

	public Hashtable getparams()
	{
		return this.getReportEngine(0).getParameters();
	}

	/**
	 * params coding translate to String
	 */
	@Override
	public Hashtable getparamsSting()
	{
		// Keys are upper-cased. Multi-value parameters are joined with no separator, so a and b
		// give ab, and they keep their case; single values use their meaning upper-cased. Returns
		// null when there are no parameters.
		Hashtable params = this.getparams();
		if (params != null && params.size() != 0)
		{
			Hashtable conds = new Hashtable();
			Enumeration enu = params.keys();
			while (enu.hasMoreElements())
			{
				Object keyCold = enu.nextElement();
				ParamDesc param = (ParamDesc) params.get(keyCold);
				if (param.isMultipleValue())
				{
					String[] multivalue = param.getMultiStrValue();
					StringBuffer pvalue = new StringBuffer();

					for (int i = 0; i < multivalue.length; i++)
						pvalue.append(multivalue[i]);

					conds.put(((String) keyCold).toUpperCase(), pvalue.toString());
				}
				else

				{
					conds.put(((String) keyCold).toUpperCase(),
							((ParamDesc) params.get(keyCold))
									.getValueMeaning().toUpperCase());
				}
			}
			return conds;
		}
		return null;
	}


	/** 获得 Vector 类型的 Reports 变量 的值.
	 * @return 返回值为: Vector 类型的 Reports 变量.
	 */
	public Vector getReports() {
		// Reports of the registered engines, in index order.
		Vector reports = new Vector();
		for(int i=0; i<engines.size(); i++) {
			Object engine = engines.elementAt(i);
			if(engine instanceof JReportEngine)
				reports.addElement(((JReportEngine)engine).getReport());
		}
		return reports;
	}
	
	public Hashtable getSubReports()
	{
		return subReports;
	}

	public void setSubReports(Hashtable subReports)
	{
		this.subReports = subReports;
	}
	/*
	 * @see jet.datastream.Communicator#isMain(int)
	 */
	@Override
	public boolean isMain(int clientID)
	{
		// Client 0 is main, and so is every client inside the first parallel group when that group
		// starts at cursor 0: with position 0 and length 3, clients 0, 1 and 2 are main.
		if (clientID == 0)
		{
			return true;
		}
		else if (parallelPos[0] == 0 && clientID < parallelLength[0])
		{
			return true;
		}

		return false;
	}

	public int getParallelBufSize()
	{
		return parallelCount;
	}

	public int[] getParallelLength()
	{
		return parallelLength;
	}

	public int[] getParallelPos()
	{
		return parallelPos;
	}
	
	public Vector getAllLinkReports()
	{
		Vector reports = new Vector();
		if(linkReportSets!=null)
		{
			Enumeration enu = linkReportSets.elements();
			while(enu.hasMoreElements()){
				reports.addElement(enu.nextElement());
			}
		}
		return reports;
		
	}

	/**
	 * Creates a data buffer for the record model and keeps it in dataBuffers so the release
	 * methods close it. Returns a writable cursor on the buffer; a DSException is logged and
	 * yields null.
	 */
	private JDbBufferCursor createWriteCursor(RecordModelInfo recModelInfo,
			JDbBufferCursor buffer)
	{

		JDbBufferWriteAbleCursor cursor = null;
		try
		{
			JDbBufferData bufferData = (new DbBufferDataFactory())
					.createDbBufferData(recModelInfo, 10l, 4l);
			dataBuffers.add(bufferData);
			cursor = bufferData.createWriteAbleCursor();

		}
		catch (DSException e)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, e);
			}

		}
		return cursor;

	}

	/**
	 * Only the first record stored for a name is kept.
	 */
	public void addItemInRecMap(String nullGroupTempletInstName, Object xRec)
	{
		if (!recordMap.containsKey(nullGroupTempletInstName))
		{
			recordMap.put(nullGroupTempletInstName, xRec);
		}
	}

	public Object getRecord(String instname)
	{
		return recordMap.get(instname);
	}

	/**
	 * Returns the field's own record if it has one. Otherwise it returns the record of the nearest
	 * enclosing paragraph, text box, tabular or tabular cell that does not inherit data, or of an
	 * enclosing result of type 262177 read as a DSBody. The record is looked up in recordMap by
	 * that container's record id, and inheriting containers are passed through.
	 */
	public JRecord getRecord(DSDBField field)
	{
		JRecord record = field.getRecord();
		if (record == null)
		{
			DSContainer parent = (DSContainer) field.getParent();
			while (true)
			{
				if (parent instanceof DSParagraph
						|| parent instanceof DSTextBox
						|| parent instanceof DSTabular
						|| parent instanceof DSTabularCell)
				{
					parent.getTemplate();
					boolean inherit = ((Boolean) parent.getPropertyByName(
							"dataInherit").getObject()).booleanValue();
					if (!inherit)
					{
						if (parent instanceof DSParagraph)
						{
							return (JRecord) getRecord(((DSParagraph) parent)
									.getRecID());
						}
						else if (parent instanceof DSTextBox)
						{
							return (JRecord) getRecord(((DSTextBox) parent)
									.getRecID());
						}
						else if (parent instanceof DSTabular)
						{
							return (JRecord) getRecord(((DSTabular) parent)
									.getRecID());
						}
						else if (parent instanceof DSTabularCell)
						{
							return (JRecord) getRecord(((DSTabularCell) parent)
									.getRecID());
						}
					}
				}
				else if (parent.getObjectType() == 262177)
				{
					return (JRecord) getRecord(((DSBody) parent).getRecID());
				}
				parent = (DSContainer) parent.getParent();

			}
		}

		return record;
	}

	/**
	 * Null trees are ignored.
	 */
	public void addGroupTree(Group grptree)
	{
		if (null != grptree)
		{
			groupTrees.addElement(grptree);
		}
	}

	/**
	 * 获取按需分页page.
	 */
	public DSPage getOnDemandPage(int num) throws JRStopEngineException
	{
		// Page -1 asks for the last page; any other number below 1 throws. After waiting for the
		// stream, which throws if the engine finished without one, the stream is asked for the
		// page. While it has none, the stream engine is run toward the page; once the engine has
		// finished, the last counted page is returned. -1 is never read directly, so the loop
		// keeps calling runToPage until the engine finishes.
		if (num < 1 && num != -1)
		{
			JRLog
					.error(2,
							"illegal parameter of page number, page number must be -1, or. >0!  throw stopException to interrupt this getting page flow!");
			throw new JRStopEngineException();
		}
		synchronized (lock)
		{
			while (dataStream == null && !beStopping)
			{
				if (engineFinished && dataStream == null)
				{
					JRLog
							.error(2,
									"StreamEngine is finished, but dataStream is still null, please check involved logic: exists logic error, or dataStream is clear in advance by clearMem()!"
											+ " for avoid dead waiting in here, throw stopException to interrupt this getting page flow!");
					throw new JRStopEngineException();
				}
				try
				{
					lock.wait(WAIT_MS);
				}
				catch (InterruptedException ie)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2, ie);
					}
				}
			}
		}
		if (beStopping)
		{
			if (totalPages <= num)
			{
				throw new JRStopEngineException();
			}
		}
		DSPage page = null;
		do
		{
			try
			{
				if (num != -1)
				{
					page = dataStream.getPage(num);
				}
			}
			catch (IOException e)
			{
				// An IO error on a page before the current one triggers fault and yields an empty
				// page; on a later page the loop simply keeps running the stream engine.
				if (num < currentPage.getPageNum())
				{
					fault(e);
					page = new DSPage(dataStream, num);
				}
			}
			if (page == null)
			{
				if (engineFinished)
				{
					page = getPage(getPageNum());
				}
				else
				{
					streamEngine.runToPage(num);
				}
			}
		}
		while (page == null);
		return page;

	}

	public DSPage getOnDemandLastPage() throws JRStopEngineException
	{
		return getOnDemandPage(-1);
	}

	public void setStreamEngine(StreamEngine streamEngine)
	{
		this.streamEngine = streamEngine;
	}

	public StreamEngine getStreamEngine()
	{
		return streamEngine;
	}

	public Vector getSubEngines()
	{

		return engines;
	}

	/*
	 * @see jet.datastream.Communicator#isBeStopping()
	 */
	@Override
	public boolean isBeStopping()
	{
		return beStopping;
	}

	/*
	 * @see jet.datastream.Communicator#setBeStopping(boolean)
	 */
	@Override
	public void setBeStopping(boolean stopping)
	{
			beStopping = stopping;
			if (JRLog.isTrace(5))
			{
				JRLog.trace(5,
						"set beStopping as: (" + stopping + ") in communicator , the communicator is:" + this );
			}
	}

	private JFieldValueNLSManager fieldNlsManager;

	public void setFieldNLSManager(JFieldValueNLSManager manager)
	{
		this.fieldNlsManager = manager;
	}

	@Override
	public JFieldValueNLSManager getFieldNLSManager()
	{
		return this.fieldNlsManager;
	}

	/**
	 * @return Returns the engineFinished.
	 */
	@Override
	public boolean isFinish()
	{
		// Reads this communicator's own flag, which finish and fault set.
		return engineFinished;
	}

	/**
	 * @param finished
	 *            The engineFinished to set.
	 */
	public void setFinish(boolean finished)
	{
		this.engineFinished = finished;
	}

	/*
	 * 判断页面是否已经脏页
	 */
	private boolean isDirtyPage(int pageNum)
	{
		// A page is dirty if it was broken while dirty or still has dirty components.
		if (!afterNewTreePages.contains(pageNum)
				&& !dirtyPages.containsKey(pageNum))
		{
			return false;
		}
		return true;
	}

	public Vector getErrSubReport()
	{
		return this.errSubReports;
	}

	public void setErrSubReport(Vector errSub)
	{
		this.errSubReports = errSub;
	}

	private DirtyFieldInParagraphManager dirtyManager;

	@Override
	public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager()
	{
		return this.dirtyManager;
	}

	@Override
	public void setDirtyFieldInParagraphLayoutManager(
			DirtyFieldInParagraphManager mgr)
	{
		this.dirtyManager = mgr;
	}

	/**
	 * Last page number passed to getPage or getFastPassPage, reported through getExportEngineInfo.
	 */
	private int exportPageNumber = 0;

	public void getExportEngineInfo(ExportEngineInfo info)
	{
		info.setExportPageNumber(exportPageNumber);
	}
	
	/**
	 * Kept for createLinkEngine. It is a separate field from runTimeInfo, the layout info.
	 */
	private RuntimeInfo runtimeInfo = null;
	
	/**
	 * Stores the info and copies its layout type and precision into runTimeInfo, which must not be
	 * null at that point.
	 */
	public void setRuntimeInfo(RuntimeInfo info)
	{
		this.runtimeInfo = info;
		this.applyRuntimeInfo(info);
	}
	
	private void applyRuntimeInfo(RuntimeInfo info)
	{
		runTimeInfo.setLayoutType(info.getLayoutType());
		runTimeInfo.setHighPrecision(info.isHighPrecision());
	}	
	
	/**
	 * Must follow clearForReusing, which sets finder to null.
	 */
	public synchronized void prepareForReusing()
	{
		finder = new CommFinder();
		treeIterator.reset(null, false);
	}
	
	/**
	 * Returns the cursors that were registered as given.
	 */
	public Vector getBuffersFromDataEngine()
	{
		return writableCursors;
	}
	
	/**
	 * Resets for another run while keeping the collections. Streams, engines, registrations, link
	 * state, cursors and buffers are emptied; cursors outside writableCursors and the data buffers
	 * are closed. Counters and flags return to their start values, with stopping off and success
	 * on, and the stream engine is released. No engine is registered afterwards.
	 */
	public synchronized void clearForReusing()
	{
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5,
					"invoking clearForReusing(), this communicator is:" + this);
		}
		summaryCollected = false;
		
		if (dataStream != null)
		{
			dataStream.clearMem();
			dataStream = null;
		}
		
		picNames = null;
		currentPage = null;

		dataStreams.removeAllElements();

		engines.removeAllElements();

		subRoots.removeAllElements();
		errSubReports.removeAllElements();
		subCount = 0;

		dirtyIntVectors.clear();
		dirtyPages.clear();
		afterNewTreePages.removeAllElements();
		
		clearLink();
		objectCreaters.clear();

		formCreator = null;
		recordMap.clear();
		groupTrees.removeAllElements();

		tplIndexMap.clear();
		originalRecordModels.clear();
		refDbBufferMap.clear();
		pageIndexMaps.clear();
		dataSetMap.clear();

		headerInfos.removeAllElements();
		
		templateMaps.clear();
		templateIndexes.removeAllElements();
		subNameIndex.clear();
		if (subRootTable != null)
		{
			subRootTable.clear();
		}
		int size = cursors.size();
		for (int i = 0; i < size; i++)
		{
			JDbBufferCursor cursor = (JDbBufferCursor) cursors.elementAt(i);
			try
			{
				if (!writableCursors.contains(cursor))
					cursor.close();
			}
			catch (DSException e)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, e);
				}

			}
		}
		cursors.removeAllElements();
		writableCursors.removeAllElements();
		
		//清除动态buffer
		int dataBuffersize = dataBuffers.size();
		for (int i = 0; i < dataBuffersize; i++)
		{
			JDbBufferData cursor = (JDbBufferData) dataBuffers.elementAt(i);
			try
			{
				cursor.close();
			}
			catch (DSException e)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2, e);
				}
			}

		}
		dataBuffers.removeAllElements();

		totalPages = 1;
		pageSeq = 1;
		dataFinished = false;
		elementAdded = false;
		lastPageFlag = false;
		engineFinished = false;
		success = true;
		beStopping = false;
		parallelCount = 0;
		parallelLength = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		parallelPos = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		cacheSection = false;
		exportPageNumber = 0;
		toc = null;
		dirtyManager = null;
		finder = null;
		treeIterator.reset(null, false);
		pageAcl = null;
		if (streamEngine != null)
		{
			streamEngine.clearMem();
			streamEngine = null;
		}
		fromLC = false;
		withPage = false;
		// runTimeInfo is cleaned but kept.
		if (runTimeInfo != null)
			runTimeInfo.cleanInfo();
		
		layoutFinished = false;			
		if( null != exportTimeInfo )
		{
			exportTimeInfo.clear();
			exportTimeInfo = null;
		}
	}

	@Override
	public boolean isHighPrecision()
	{
		return runTimeInfo.isHighPrecision();
	}

	public NLSBundleInfo getNlsBundle()
	{
		return nlsBundle;
	}

	public void setNlsBundle(NLSBundleInfo nlsBundle)
	{
		this.nlsBundle = nlsBundle;
	}
	
	/**
	 * Registration counter for total-page slots. totalPageNumbers holds one slot per registration,
	 * each -1 until it is filled.
	 */
	private volatile int pageRegistryCount = 0;
	
	private IntVector totalPageNumbers = new IntVector();

	/**
	 * Returns the 1-based registration number of a new, unfilled slot.
	 */
	public int registIndex()
	{
		totalPageNumbers.addElement(-1);
		return ++pageRegistryCount;
	}

	public void putTPageNumber(int index, int iTotalP)
	{
		// index is the total page count, iTotalP the registration number; its slot is one less.
		totalPageNumbers.setElementAt(index, iTotalP - 1);
	}

	/**
	 * Returns the stored total, or the negated registration number when the number is out of range
	 * or its slot is not yet filled. Registration 1 gives -1 before putTPageNumber(12, 1) and 12
	 * after it.
	 */
	@Override
	public int getTotalPageNumber(int pageRegistryNumber)
	{
		if (pageRegistryNumber < 1
				|| pageRegistryNumber > totalPageNumbers.size())
		{
			return -pageRegistryNumber;
		}
		int tmp = totalPageNumbers.elementAt(pageRegistryNumber - 1);
		return tmp < 0 ? -pageRegistryNumber : tmp;
	}
	
	/**
	 * Both default to -1 until set.
	 */
	private int fromEncoding = -1;
	private int toEncoding = -1;
	
	@Override
	public int getFromEncoding()
	{
		return fromEncoding;
	}
	@Override
	public int getToEncoding()
	{
		return toEncoding;
	}	
	public void setFromEncoding(int fromEncoding) {
		this.fromEncoding = fromEncoding;
	}
	public void setToEncoding(int toEncoding) {
		this.toEncoding = toEncoding;
	}
	/**
	 * The key is the sub index followed by T or F, so sub 2 with parameters gives 2T. A later call
	 * for the same key replaces the count.
	 */
	public void storeTotalRecords(int subIndx, boolean hasParam, int currTotalRecords)
	{
		StringBuffer keyBuffer = null;		
		keyBuffer = new StringBuffer();
		keyBuffer.append( subIndx );
		if( hasParam )
		{
			keyBuffer.append( "T" );
		}
		else
		{
			keyBuffer.append( "F");
		}
		String keyStr = keyBuffer.toString();
		
		if( this.totalRecordsMap == null )
		{
			this.totalRecordsMap = new Hashtable();
			totalRecordsMap.put(keyStr, new Integer(currTotalRecords)  );
		}
		else
		{
			totalRecordsMap.put(keyStr, new Integer( currTotalRecords ) );
		}
	}
	
	/**
	 * Returns 0 when no total was ever stored, and -1 when none was stored for this key.
	 */
	@Override
	public int getTotalRecordsOfQuery(int subIndx ,boolean hasParam)
	{
		if( this.totalRecordsMap == null )
		{
			return 0; 
		}
		
		StringBuffer keyBuffer = null;		
		keyBuffer = new StringBuffer();
		keyBuffer.append( subIndx );
		if( hasParam )
		{
			keyBuffer.append( "T" );
		}
		else
		{
			keyBuffer.append( "F");
		}
		String keyStr = keyBuffer.toString();
		
		int result = -1;
		
		if( totalRecordsMap.get(keyStr ) != null)
		{			
		  result = ((Integer)totalRecordsMap.get(keyStr )).intValue() ;				
		}
		
		return result;		
	}
	
	@Override
	public boolean totalRecordsNull()
	{
		return this.totalRecordsMap == null;
	}
	
	//record summary field info
	private Hashtable fldSummaryQueue = null;
	/**
	 * The summary maps are collected once, on first use; the clear methods reset this flag so they
	 * are collected again.
	 */
	private boolean summaryCollected = false;// used for field and chart summary collector
	/**
	 * The key is <owner sub index>_<template index>. Section-object indexes map to the engine that
	 * owns their templates, so with antitheses 4 -> 1, a request for index 4 and template 7 reads
	 * 1_7.
	 */
	@Override
	public Hashtable getFldSummaryInfo(int totalPagesID, int compVal )
	{
		if( !summaryCollected )
			collectSummaryInfo();

		if( fldSummaryQueue == null )
			return null;
		int subIdx = mapSubIndex(totalPagesID);
		
		return (Hashtable)fldSummaryQueue.get( new Integer( subIdx ).toString() + "_" + new Integer( compVal ).toString() );
	}
	
	public Hashtable getFldSummaryInfoTable()
	{
		if( !summaryCollected )
			collectSummaryInfo();
		return fldSummaryQueue;
	}
		
	/**
	 * Gathers field and chart summary info from every engine except computing sub engines, keyed
	 * by engine index and the template index found in that engine's index map. Each key must be a
	 * template registered for that engine.
	 */
	private void collectSummaryInfo()
	{
		Hashtable finfoSrc,cinfoSrc, fieldMap;
		Enumeration enu;
		Object key;
		Short tplIdx;
		int len = engines.size();
		for( int i = 0; i < len; i++ )
		{
			JReportEngine eng = (JReportEngine)engines.elementAt( i );
			if( eng instanceof JSubReportEngine
		            && ( (JSubReportEngine) eng ).isCompEngine() )
			{
		      continue;
		    }
			finfoSrc = eng.getFldSummaryInfo();
			cinfoSrc = eng.getChartSummaryInfo();
			fieldMap = (Hashtable)templateIndexes.elementAt( i );
			//field values
			enu = finfoSrc.keys();
			while( enu.hasMoreElements() )
			{
				key = enu.nextElement();
				tplIdx = (Short) fieldMap.get( key );
				if( fldSummaryQueue == null )
					fldSummaryQueue = new Hashtable();
				fldSummaryQueue.put( new Integer( i ).toString() + "_" + tplIdx.toString(), finfoSrc.get( key ) );
			}
			//chart values
			enu = cinfoSrc.keys();
			while( enu.hasMoreElements() )
			{
				key = enu.nextElement();
				tplIdx = (Short)fieldMap.get( key );
				if( chartSummaryMap == null )
					chartSummaryMap = new Hashtable();
				chartSummaryMap.put( new Integer( i ).toString() + "_" + tplIdx.toString(), cinfoSrc.get( key ) );
			}
		}
		summaryCollected = true;
	}
	
	/**
	 * A section-object index is replaced by its owning engine's index; any other index is returned
	 * unchanged.
	 */
	private int mapSubIndex(int idx)
	{
		int rval = idx;
		Object anti = null;
		if(antitheses != null){
			anti=antitheses.get(new Short((short) idx));
		}
		if (anti != null)
		{
			rval = ((Short) anti).intValue();
		}
		return rval;
	}
	
	public boolean isCacheZip() {
		return cacheZip;
	}
	

	public void setCacheZip(boolean cacheZip) {
		this.cacheZip = cacheZip;
	}

	//chart summary info
	private Hashtable chartSummaryMap = null ;
	private PageACL pageAcl;
	/**
	 * Uses the same keying as getFldSummaryInfo, for chart summaries.
	 */
	@Override
	public Hashtable getChartSummaryInfo( int totalPagesID, int compVal )
	{
		if( !summaryCollected )
			collectSummaryInfo();
		if( chartSummaryMap == null )
			return null;
		int subIdx = mapSubIndex(totalPagesID);		
		return (Hashtable) chartSummaryMap.get( new Integer( subIdx ).toString() + "_" + new Integer( compVal ).toString() );
	}
	public Hashtable getAntithesesTable()
	{
		return antitheses;
	}
	public Hashtable getChartSummaryInfoTable()
	{
		if( !summaryCollected )
			collectSummaryInfo();
		return chartSummaryMap;
	}

	private FormCreator formCreator = null;

	/**
	 * Created on first use; clearMem and clearForReusing drop it.
	 */
	public FormCreator getFormCreator()
	{
		if(null == formCreator)
			formCreator = new FormCreator();
		return formCreator;
	}
	/**
	 * Repeats the x-grouped part of makeChartDataset without the finished check. It takes the
	 * group at the chart level, moves the start back for footers, then adds names, values, counts
	 * and 3D z rows per subgroup. Charts not grouped on x are left untouched.
	 */
	@Override
	public void makeChartStringValue(DSChartDataset chart)
	{
		Group group = (Group) ((LeafGroupList) chart.groupList)
				.getLeafGroups().elementAt(chart.leafIndex);
		int bid = group.getBranchIdx();
		int level = 0;
		Group current = group;
		while (current.getParent() != null)
		{
			current = current.getParent();
			level++;
		}

		Group subGroup = group;
		int depth = level - chart.groupLevel;
		for (int i = 0; i < depth; i++)
		{
			subGroup = subGroup.getParent();
		}
		int recIdx = chart.recordIndex;
		if (chart.isFooter())
		{
			if (bid != -1)
			{
				recIdx = recIdx - subGroup.sizeOfRecords(bid) + 1;
			}
			else
			{
				recIdx = recIdx - subGroup.sizeOfRecords() + 1;
			}
		}
		if (chart.xGroup)
		{
			Vector siblings = subGroup.getAvailSubgroups();
			chart.addXRecord(recIdx);
			int match = recIdx;
			int size = siblings == null ? 0 : siblings.size();
			int skipped = 0;
			for (int i = 0; i < size; i++)
			{
				Group child = (Group) siblings.elementAt(i);
				if (bid != -1)
				{
					child = child.get(bid);
					if (!((ParaGroupModel) child.getGroupModel())
							.isChildBranch(bid))
					{
						skipped++;
						continue;
					}
				}
				if (chart.xGroupIndex == -1)
				{
					chart.xGroupIndex = child.getGroupModel().getGroupIndex();
				}
				chart.addXValue(child.getGroupName());
				chart.addXGroupValue(child.getGroupValue());
				int count;
				if (bid != -1)
				{
					count = child.sizeOfRecords(bid);
				}
				else
				{
					count = child.sizeOfRecords();
				}
				if (chart.b3D)
				{
					if (chart.zGroup)
					{
						Vector zGroups = child.getAvailSubgroups();
						int zCount = zGroups == null ? 0 : zGroups.size();
						chart.addZRecord(i - skipped, match - 1);
						for (int m = 0; m < zCount - 1; m++)
						{
							child = (Group) zGroups.elementAt(m);
							if (bid != -1)
							{
								child = child.get(bid);
							}
							chart.addZValue(i - skipped, child
									.getGroupName(), child.getGroupValue());
							if (bid != -1)
							{
								chart.addZRecord(i - skipped,
										child.sizeOfRecords(bid));
							}
							else
							{
								chart.addZRecord(i - skipped,
										child.sizeOfRecords());
							}
						}
						Group lastGroup = zGroups == null ? child : (Group) zGroups
								.lastElement();
						if (bid != -1)
						{
							lastGroup = lastGroup.get(bid);
						}
						if (chart.zGroupIndex == -1)
						{
							chart.zGroupIndex = lastGroup.getGroupModel()
									.getGroupIndex();
						}
						chart.addZValue(i - skipped, lastGroup
								.getGroupName(), lastGroup.getGroupValue());
					}
					else
					{
						chart.addZRecord(i - skipped, match - 1);
						chart.addZRecord(i - skipped, count);
					}
				}

				match += count;
				if (i != size - 1)
				{
					chart.addXRecord(count);
				}
			}
		}
	}
	public Vector getVAllocatedComms()
	{
		return allocatedComms;
	}

	public void setPageACL(PageACL pageAcl)
	{
		this.pageAcl = pageAcl;
	}

	@Override
	public PageACL getPageACL() 
	{
		return this.pageAcl;
	}
	
	/**
	 * Current values of the named info from the engine at the client's index.
	 */
	@Override
	public List getListRunTimeInfo(int clientID, String infoName)
	{
		JReportEngine eng= (JReportEngine)engines.get( clientID );
		 return eng.getCurrValue(infoName);
	}
	
	private IntVector layerIndexes = new IntVector(0);
	/** the iterate info map for engine index as key. */
	private Hashtable iterateInfoMap = new Hashtable();
	/**the filtercontrol obj list return by parse to get valuelist are engine index as key. */
	private Hashtable filterValueMap = new Hashtable();
	/**
	 * register the iterate info.
	 * @param eng the current engine.
	 * @param object the current jet object.
	 * @param ifOnScreenFilter  if it is an on screen filter.
	 */
	public void registerIterateInfo(JReportEngine eng, JRObjectTemplate object, boolean ifOnScreenFilter)	
	{
		// Only on-screen filter iterations are recorded, and only for templates listed under the
		// resolved engine key. That key needs a list in filterValueMap, which preDealFilterControl
		// adds.
		if (!ifOnScreenFilter)
		{
			return;
		}
		short engineIndex = engineKey(eng);

		Short Index = new Short(engineIndex);		
		if (!containsTemplate(Index, object))
			return;
		List iterateInfo = null;
		if (iterateInfoMap.containsKey(Index))
		{
			iterateInfo = (List) iterateInfoMap.get(Index);
			iterateInfo.add(object);
		}
		else
		{
			iterateInfo = new ArrayList();
			iterateInfo.add(object);
			iterateInfoMap.put(Index, iterateInfo);
		}
	}
	
	/**
	 * return the engineKey, the key for the containers hashtable.
	 * @param eng  the current report engine.
	 * @return the current key value.
	 */
	private short engineKey(JReportEngine eng) 
	{
		// Climbs from the engine through its main engines until one whose index has a filter list
		// is found. A top-level engine without a list gives 0, and an unregistered engine's index
		// of -1 has no list, so climbing continues.
		JReportEngine currEngine = eng;
		short engineIndex = 0;
		while (true) 
		{
			engineIndex = (short) engines.indexOf(currEngine);
			
			Short Index = new Short(engineIndex);
			if (filterValueMap.containsKey(Index)) 
			{
				break;
			}
			
			if (!(currEngine instanceof JSubReportEngine)) 
			{
				engineIndex = (short) 0;
				break;
			}
			else 
				currEngine = ((JSubReportEngine) currEngine).getMainEngine();			
		}
		return engineIndex;
	}

	/**
	 * check if the template is among the filter value list.
	 * @param Index
	 * @param template
	 * @return
	 */
	private boolean containsTemplate(Short Index, JRObjectTemplate template) 
	{		
		
		// The index must have a list in filterValueMap.
		List list = (List)filterValueMap.get(Index); 
		if(list.contains(template))
			return true;		
		return false;			
	}
	
	/**
	 * Resolves the key the same way as engineKey, then collects the filtered containers below the
	 * data container.
	 */
	public Hashtable getContainers( JReportEngine eng, JetRptDataContainer dataContainer)
	{
		JReportEngine currentEngine = eng;
		short engineIndex = 0;
		while (true) {
			engineIndex = (short) engines.indexOf(currentEngine);
			Short Index = new Short(engineIndex);
			if (filterValueMap.containsKey(Index)) {
				break;
			} 			
			else {
				if (!(currentEngine instanceof JSubReportEngine)) {
					engineIndex = (short) 0;
					break;
				}
				currentEngine = ((JSubReportEngine) currentEngine)
						.getMainEngine();
			}
		}
		
		return collectLinkedContainers(new Short(engineIndex), dataContainer);
		
	}
	
	
	/**
	 * The result maps keys to lists. Under index go the containers below component that the
	 * index's filters apply to; under each registered subreport below component goes its full
	 * filter list, recursively.
	 */
	private Hashtable collectLinkedContainers(Short index,JetRptObject component)
	{		
		Hashtable containers = new Hashtable();
		
		ArrayList containersS = null;		
		
		if (filterValueMap.containsKey(index)) 
		{
			//get all filterControl.
			ArrayList values = (ArrayList) filterValueMap.get(index);
			containersS = filterContainers(values,component);
			containers.put(index,containersS);
		}		
		
		ArrayList subComponents = new ArrayList(); 
		ObjectLogicFactory.getBasicComponentLogic()
						  .getAllPosterityComponentByClass(component,
									JetRptSubReport.class,
									subComponents);
		collectSubReports(subComponents,containers);
		return containers;		
	}
	
	private void collectSubReports(List subComponents,Hashtable containers)
	{
		short subIndex = 0;		
		int size = subComponents.size();
		
		for(int i = 0; i < size; i++)
		{
		  JetRptSubReport subReport = (JetRptSubReport)subComponents.get(i);
		  // Unregistered subreports, which give -1, are skipped together with their own
		  // subreports.
		  subIndex =(short)subIndex(subReport.runTimeInstName.get());
		  
		  if(-1 == subIndex)
		     continue;
		 
		     putSubReportValues(subReport,new Short(subIndex),containers);
		}	
	}
	
	/**
	 * collect the sub reports.
	 * @param report2Process JetRptSubReport.
	 * @param index short. 
	 * @param containters Hashtable.
	 */
	private void putSubReportValues(JetRptSubReport report2Process,Short index,Hashtable containters)
	{
		// The subreport's whole filter list is stored, not only the containers below a component,
		// and its own subreports are visited next.
		JetRptReport subRpt = 
			ObjectLogicFactory.getReportLogic().getSubOrLinkReport(report2Process);		
			ArrayList values = null;
			
			if (filterValueMap.containsKey(index)) 
			{							
				values = (ArrayList) filterValueMap.get(index);
				containters.put(index,values);
			}			
			collectSubReports( ObjectLogicFactory.getReportLogic().getAllSubReport( subRpt ),
					           containters );
	}

	/**
	 * only return the component object which is included in component.
	 * @param dataContainer List.
	 * @param component JetRptObject.
	 * @return List.
	 */
	private ArrayList filterContainers(ArrayList dataContainer,
						   JetRptObject component)
	{
		ArrayList result = new ArrayList();	
		
		if(0 == dataContainer.size())
		{
			return result;
		}
		
		// Results are grouped by class in this order: chart platforms, crosstabs, tables, maps,
		// section objects.
		addContainersOfClass(result,dataContainer,component,JetRptChartPlatform.class);
		addContainersOfClass(result,dataContainer,component,JetRptCTCrossTab.class);
		addContainersOfClass(result,dataContainer,component,JetRptNewTable.class);
		addContainersOfClass(result,dataContainer,component,JetRptMap.class);
		addContainersOfClass(result,dataContainer,component,JetRptSectionObject.class);
		
		return result;
	}

	/**
	 * the same classs component.
	 * @param result ArrayList
	 * @param dataContainer List
	 * @param component JetRptObject
	 * @param clz Class
	 */
	private void addContainersOfClass(ArrayList result,
							   ArrayList dataContainer,
							   JetRptObject component,
							   Class clz)
	{
		ArrayList getByClass = new ArrayList();	
		ObjectLogicFactory.getBasicComponentLogic()
		                  .getAllPosterityComponentByClass(component,clz,getByClass);
		
		int size = getByClass.size();
		
		for(int i = 0; i< size;i++)
		{
			JetRptDataContainer rptObj = (JetRptDataContainer)getByClass.get(i);
			
			// A component is kept only if it is in the filter list.
			if(dataContainer.contains(rptObj))
				result.add(rptObj);			
		}
	}

	/**
	 * register component over info.for the posterity object of component.
	 */
	public void registerPosterityOverInfo( JReportEngine eng, JetRptDataContainer dataContainer )
	{
		// Marks the collected containers of every key as iterated, adding them to that key's list.
		Hashtable containers = getContainers(eng,dataContainer);
		List overInfo = null;
		Enumeration enu = containers.keys();
		while( enu.hasMoreElements() )
		{
			Short Index = (Short)enu.nextElement();
			List values = (List)containers.get(Index);
			if(iterateInfoMap.containsKey(Index))
				overInfo = (List)iterateInfoMap.get(Index);
			else
			{
				overInfo = new ArrayList();
				iterateInfoMap.put(Index,overInfo);
			}
			overInfo.addAll(values);
		}
	}	
	
	/**
	 * Collects everything the engine's filter controls apply to under index i, replacing any
	 * earlier list.
	 */
	public void preDealFilterControl(JReportEngine eng, int i)
	{
		List filterControls = eng.getAllFilterControl();
		int size = filterControls.size();
		
		List allValueList = new ArrayList();
		
		for(int j = 0; j < size; j++)
		{
			JetRptFilterControl filterControl = (JetRptFilterControl) filterControls.get(j);
			allValueList.addAll(ObjectLogicFactory.getControlObjectLogic()
					 .getOnScreenFilterAppliedTo(filterControl,
							 					 eng.getReport(),
							 					 true));
		}
		//put filtercontrol obj info into filterValueMap.
		Short Index = new Short((short)i);		
		filterValueMap.put(Index,allValueList);
	}
	
	/**
	 * true: the list for it's dependant column which follow it is getten.
	 * @param OnScreenFilter Filter.
	 * @return true or false.
	 */
	public boolean isValueListReady( JReportEngine eng, OnScreenFilter filter  )
	{		
		// Ready when the filter applies to nothing, or when every object it applies to has been
		// marked iterated for the engine's index.
		List value = ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterAppliedTo(filter,
				   															eng.getReport(),
				   															true);
		if(null == value || 0 == value.size())
		{
			return true;
		}
		return isIterateLastTime(new Short( (short) engines.indexOf(eng)),value );
	}
	
	public boolean isValueListReady( Short Index,OnScreenFilter filter ) 
	{
		// Index is an engine index into engines.
		JReportEngine engine = (JReportEngine)engines.get(Index.shortValue());
		List value = ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterAppliedTo(filter,
				   															engine.getReport(),
				   															true);
		if(null == value || 0 == value.size())
		{
			return true;
		}
		return isIterateLastTime( Index,value );
	}
	
	public boolean isValueListReady( DSFilterControl filter )
	{
		// Uses the stream engine's report and the sub index of the subreport that encloses the
		// filter.
		List value = ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterAppliedTo((OnScreenFilter)filter.getTemplate(),
				   															streamEngine.reportEngine.getReport(),
				   															true);		
		if( null == value || 0 == value.size() )
		{
			return true;
		}		
		return isIterateLastTime( new Short( (short) subIndexOf(filter) ), value ); 
		
	}
	
	/**
	 * Climbs from the filter until it reaches a result of type 262177 or the page. The first
	 * type-33 ancestor gives its sub index, read as a DSSubReport; otherwise the result is 0.
	 */
	private int subIndexOf( DSFilterControl filter )
	{
		JRObjectResult parent = (JRObjectResult) filter.getParent();	
		
		Containable cont = null;
		while (parent.getObjectType() != 262177) 
		{
			if (parent.getObjectType() == 33) 
			{
				return ((DSSubReport) parent).getSubIdx();
			}
			cont = parent.getParent();
			if (cont instanceof DSPage)
				break;			
			parent = (JRObjectResult) cont;
		}
		
		return 0;
		
	}
	
	public boolean isIterateLastTime(Short Index,List value)
	{	
		// Always ready once the engine has finished. Otherwise every value must be in the index's
		// iterated list, and a missing list means not ready.
		if(engineFinished)
			return true;
		
		List overInfo = (List)iterateInfoMap.get(Index);
		if(null == overInfo )
		{
			return false;
		}
		
		int size1 = value.size();	
		
		
		for(int j = 0; j < size1; j++)
		{				
			if(!overInfo.contains(value.get(j)))
			{
				return false;
			}
		}	
		
		return true;
	}
	
	public int subIndex(JReportEngine eng)
	{
		return engines.indexOf(eng);
	}
	
	/**
	 * True when the engine's filters apply to a container below dataContainer, or when any
	 * subreport below it, at any depth, has a filter control that applies to something.
	 */
	public boolean ifControlFilterInvolved( JReportEngine eng, JetRptDataContainer dataContainer )
	{
		short engineIndex = engineKey(eng);
		Short Index = new Short( engineIndex );
		if (filterValueMap.containsKey(Index)) 
		{
			ArrayList containers = filterContainers( (ArrayList) filterValueMap.get(Index),
												  dataContainer);
			if(null != containers && 0 != containers.size())
				return true;
		}
		List subReports = new ArrayList();
		ObjectLogicFactory.getBasicComponentLogic()
									.getAllPosterityComponentByClass(dataContainer,
																	 JetRptSubReport.class,
																	 subReports);
		return anySubReportHasDataSet(subReports);							
		
	}
	private boolean anySubReportHasDataSet(List reports)
	{
		if(null == reports)
			return false;
		
		int size = reports.size();
		
		for(int i = 0; i < size; i++)
		{
		  if(subReportHasFilter((JetRptSubReport)reports.get(i)))
			return true;
		}
		return false;
	}
	
	
	/**
	 * Scans the subreport's report tree for filter controls. One that applies to anything answers
	 * true; otherwise the subreport's own subreports are searched.
	 */
	private boolean subReportHasFilter( JetRptSubReport subReport )
	{
		 
		JetRptReport rpt = ObjectLogicFactory.getReportLogic().getSubOrLinkReport(subReport);
		List filterControls ;		
		TreeIterater iter = new TreeIterater(rpt, false);
		JetObject obj;
		filterControls = new ArrayList(0);
		while ((obj = (JetObject) iter.next()) != null) 
		{
			if (obj instanceof JetRptFilterControl) 
				filterControls.add((JetRptFilterControl)obj);
		}
		
		int size = filterControls.size();
		
		for(int j = 0; j < size; j++)
		{
			JetRptFilterControl filterControl = (JetRptFilterControl) filterControls.get(j);
			List value = ObjectLogicFactory.getControlObjectLogic()
										   .getOnScreenFilterAppliedTo(filterControl,
										   							rpt,
										   							true);
			if(null != value && 0 != value.size())
				return true;
		}
		return anySubReportHasDataSet( ObjectLogicFactory.getReportLogic().getAllSubReport( rpt ));
	}
	
	/**
	 * Always returns null here.
	 */
	@Override
	public JDbBufferData getFieldControlValueList( DSTemplatible control, String field )
	{
		return null;
	}
	
	private DSTextBox lcConfig = null;
	public void addLC_Config( DSTextBox text )
	{
		lcConfig = text;
	}
	
	public DSTextBox getLC_Config()
	{
		return lcConfig;
	}
	
	/**
	 * Reset by the clear methods.
	 */
	private boolean layoutFinished = false;
	public boolean isFinishLayoutInLC()
	{
		return layoutFinished;
	}	
	public void setFinishLayoutInLC( boolean _layoutFinished )
	{
		layoutFinished = _layoutFinished ;
	}
	
	/**
	 * Reads runTimeInfo directly, so runTimeInfo must be set.
	 */
	public int getLayoutType()
	{
		return runTimeInfo.getLayoutType();
	}
	public void setLayoutType( int type )
	{
		runTimeInfo.setLayoutType( type );
	}
	
	private boolean fromLC = false;
	/**
	 * 表示所有report是否为LC模式下输出的
	 * @param fromLC
	 */
	public void setRptFromLC( boolean fromLC )
	{
		this.fromLC = fromLC;
	}
	public boolean isRptFromLc()
	{
		return this.fromLC;
	}
	
	private boolean withPage = false;
	/**
	 * Set by initReportHeader when the report has a page panel, and cleared by clearForReusing.
	 */
	public void setWithPage( boolean withPage )
	{
		this.withPage = withPage;
	}
	public boolean isWithPage()
	{
		return this.withPage;
	}

	
	private DSTemplatible lcTitleBar = null;
	/**
	 * 记录LC标题条textbox
	 * @param textbox
	 */
	public void addLC_TitleBar( DSTemplatible textbox )
	{
		this.lcTitleBar = textbox;
	}
	public DSTemplatible getLC_TitleBar()
	{
		return this.lcTitleBar;
	}
	
	/**
	 * Layout info for the current run. getLayoutRunTimeInfo recreates it after clearMem has set it
	 * to null.
	 */
	private LayoutRunTimeInfo runTimeInfo = new LayoutRunTimeInfo(); 
	@Override
	public LayoutRunTimeInfo getLayoutRunTimeInfo()
	{
		if( this.runTimeInfo == null )
		{
			this.runTimeInfo = new LayoutRunTimeInfo();
		}
		return runTimeInfo;
	}
	@Override
	public void setLayoutRunTimeInfo(LayoutRunTimeInfo runTimeInfo)
	{
		this.runTimeInfo = runTimeInfo;
	}	
	/**
	 * Merges a chart's layout info into this run's.
	 */
	public void mergeChartRunTimeInfo( LayoutRunTimeInfo chartRunTimeInfo )
	{
		runTimeInfo.mergeChartInfo( chartRunTimeInfo );
	}	
	private ConditionalExportTimeInfo exportTimeInfo = null;
	/**
	 * clearMem and clearForReusing clear it and drop it.
	 */
	@Override
	public ConditionalExportTimeInfo getExportTimeInfo() 
	{
		if( null == exportTimeInfo )
		{
			//底层懒惰模式分配对象空间
			exportTimeInfo = new ConditionalExportTimeInfo();
		}
		return exportTimeInfo;
	}
	/**
	 * Only sub engines have their report view center cleared.
	 */
	public void clearViewCenter()
	{
		int size = engines.size();
		Object eng = null;
		for( int i = 0; i < size; i++ )
		{
			eng = engines.elementAt( i );
			if( eng instanceof JSubReportEngine )
			{
				((JSubReportEngine) eng).clearReportViewCenter();
			}
		}
	}
}
