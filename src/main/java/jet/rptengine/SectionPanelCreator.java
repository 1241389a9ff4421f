/*
 * Builds the result object for one report section and one record. It decides whether the section
 * is suppressed and sorts the section's child templates into two groups: one placed directly, and
 * one handed to a nested flow layout. It then creates result objects for the directly placed
 * children, runs the flow layout, and sizes the section from the children's bounds plus borders.
 * Callers use the six-argument init first, which runs init(LayoutManager) unless the result was
 * recycled, then doLayout; doLayout can run again as a follow-up pass. Results from both paths
 * collect in engineResults and fieldResults until loadSequese merges them by template index.
 */
package jet.rptengine;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptObject;
import jet.report.JetRptRectangle;
import jet.report.JetRptSection;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.creator.FlowContainerCreator;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SectionABSCompManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.Propertiable;

public class SectionPanelCreator extends FlowContainerCreator
{
	/**
	 * The same object as template, typed as a section. It supplies the size, border and fallback
	 * values used when sizing the result.
	 */
	private JetRptSection section = null;
	private int sectionType;
	/**
	 * Either reused from the engine's recycler or newly built in the six-argument init; clear()
	 * drops it.
	 */
	private JDSSection sectionResult = null;

	/**
	 * When true and the parent is a JSectionObjectFLM, init registers the result as the parent's
	 * current section and passes on its Invisible flag.
	 */
	private boolean addMaySuppressedObj;
	private JReportEngine reportEngine = null;
	/**
	 * The container the result is placed into; a JDSSubReport with a new page size overrides one
	 * section dimension.
	 */
	private DSContainable cache = null;
	private LayoutManager parentLayout = null;
	private JSectionObjectFLM sectionFLM = null;

	private BasicFlowLayoutManager flowLayout = null;

	/**
	 * Starts as UNKNOWN; this class only stores and returns it through setControlByPage and
	 * isControlByPage.
	 */
	private short controlByPage = -1;
	public static final short UNKNOWN = -1;
	public static final short NOT_CONTROLBYPAGE = 0;
	public static final short CONTROLBYPAGE = 1;

	public SectionPanelCreator()
	{
	}

	/**
	 * Both casts require the template to be a JetRptSection, otherwise a ClassCastException is
	 * thrown.
	 */
	public SectionPanelCreator(JRObjectTemplate objt, ExecuteEnv env)
	{
		this.env = env;
		this.template = (JetRptRectangle) objt;
		section = (JetRptSection) objt;
	}

	/**
	 * This constructor takes no environment argument, so setEnv must supply env before init uses
	 * it.
	 */
	public SectionPanelCreator(JRObjectTemplate objt)
	{
		this.env = env;
		this.template = (JetRptRectangle) objt;
		section = (JetRptSection) objt;
	}

	public void setEnv(ExecuteEnv env)
	{
		this.env = env;
	}

	public BasicFlowLayoutManager getCurFLM()
	{
		return flowLayout;
	}

	/**
	 * Only suppressableChildren are checked, against the current record, and the ones suppressed
	 * now are removed from the given list. Callers pass a clone, so the cached visibleChildren
	 * list keeps every entry for later records.
	 */
	public void removeSuppressedFObj(ArrayList children)
	{
		for (int i = 0; i < suppressableChildren.size(); i++)
		{
			JRObjectTemplate objt = (JRObjectTemplate) suppressableChildren.get(i);
			if (env.isSuppressed((JetRptObject) objt, (JRecord) currentRecord))
			{
				children.remove(objt);
			}
		}
	}

	/**
	 * Children placed directly by this creator. They are collected once, reused while
	 * childrenCollected is true, and rebuilt only after a suppressed pass resets the flag.
	 */
	private ArrayList normalChildren = new ArrayList();
	/**
	 * Children handed to the nested flow layout; this includes the formula-suppressable ones.
	 */
	private ArrayList visibleChildren = new ArrayList();
	/**
	 * Subset of visibleChildren whose suppression is driven by another value, so it is
	 * re-evaluated for each record.
	 */
	private ArrayList suppressableChildren = new ArrayList();
	boolean childrenCollected = false;
	/**
	 * Set by init(LayoutManager); when true the six-argument init skips child creation, sizing and
	 * the flow layout.
	 */
	boolean suppressed = false;

	public boolean sectionIsSuppressed()
	{

		// Uses a local result and does not store it; the section counts as suppressed by its own
		// condition, or, when the environment has no records, by its suppress-if-no-record
		// setting.
		boolean suppressed = env.isSuppressed((JetRptObject) template, (JRecord) currentRecord);
		if (!suppressed)
		{
			if (env.isNoRecord())
			{
				suppressed = env.isSuppressIfNoRecord((JetRptObject) template, (JRecord) currentRecord);
			}
		}
		return suppressed;
	}

	public void init(LayoutManager parent)
	{

		suppressed = sectionIsSuppressed();
		// The child lists are replaced and childrenCollected is cleared, so the next unsuppressed
		// call collects the children again.
		if (suppressed)
		{
			normalChildren = new ArrayList();
			visibleChildren = new ArrayList();
			suppressableChildren = new ArrayList();
			childrenCollected = false;
			return;
		}

		if(!childrenCollected)
		{
			int count = template.getChildren().size();
			for (int i = 0; i < count; i++)
			{
				JetRptObject so = (JetRptObject) template.getChildren().get(i);
				if (!(so instanceof JRObjectTemplate))
					continue;
				JRObjectTemplate objt = (JRObjectTemplate) so;
				int type = objt.getObjectType();
				// This filter runs only while collecting, so it reflects the no-record state at
				// the first unsuppressed call.
				if (env.isNoRecord())
				{
					if (env.isSuppressIfNoRecord((JetRptObject) objt, (JRecord) currentRecord))
						continue;
				}
				if (isSuppressedForExportType(objt))
					continue;
				//这些类型的对象交给section内部的flow layout处理
				if (type == 33554465 || type == 71
						|| type == 40 || type == 46
						|| type == 262179 || type == 45
						|| type == 33 || type == 34
						|| type == 262181)
				{
					// A formula-driven child stays visible for now and is also queued for
					// per-record checks. A child whose suppression is fixed to true is dropped.
					// Every other child is visible.
					if (objt.suppressed.isChangeByOther())
					{
						suppressableChildren.add(objt);
						visibleChildren.add(objt);
					} else if (!objt.suppressed.get())
					{
						visibleChildren.add(objt);
					}
				} else
				{
					normalChildren.add(objt);
				}
			}
			childrenCollected = true;
		}
		// With no flow children no flow layout is built; flowLayout stays null and doLayout skips
		// all flow setup.
		if (visibleChildren.size() <= 0)
			return;
		ArrayList children1 = (ArrayList) visibleChildren.clone();
		// On the first call the flow layout is built with a recycled container of the section's
		// type and a fresh SectionABSCompManager. Later calls reuse it and only refresh the
		// record, node and pending children.
		if (flowLayout == null)
		{
			flowLayout = new BasicFlowLayoutManager();
			flowLayout.setEnv(env);
			flowLayout.setCurrentRecord((JRecord) currentRecord);
			flowLayout.currentNode = parent.getCurrentNode(template);
			flowLayout.init(section, env);
			flowLayout.currentResult = (DSContainer) env.engine.getRecycler().recycleADSObject(
					section.getObjectType());
			flowLayout.currentResult.setTemplate(section);

			layoutManager = flowLayout;
			layoutManager.absManager = new SectionABSCompManager();
			layoutManager.absManager.setLayoutManager(flowLayout);
			//去掉suppressed函数条件已经为true了的对象
			removeSuppressedFObj(children1);
			layoutManager.absManager.init();
			layoutManager.absManager.setUnprocessedChildren(children1);
		} else
		{
			flowLayout.setCurrentRecord((JRecord) currentRecord);
			flowLayout.currentNode = parent.getCurrentNode(template);
			flowLayout.init(section, env);
			//去掉suppressed函数条件已经为true了的对象
			removeSuppressedFObj(children1);
			layoutManager.absManager.init();
			layoutManager.absManager.setUnprocessedChildren(children1);
		}

		// Passes the parent's last-iteration flag to the nested layout.
		if (parent instanceof JSectionObjectFLM)
		{
			//把lastRepeatTimes传给下层执行
			layoutManager.absManager.setIterateLastTime(((JSectionObjectFLM) parent).isCurSecIterateLastTime());
		}
	}

	public void init(JReportEngine engine, JRecord record, DSContainable s,
			LayoutManager parentLayout, int sectionType, boolean maySuppressObjs) throws UserException,
			DSException, JRStopEngineException, JRScheduleException
	{
		// needLayout true marks the next doLayout as the first pass; updateArea false makes init
		// merge results right away unless the flow layout is unfinished.
		this.updateArea = false;
		this.needLayout = true;

		this.reportEngine = engine;
		this.parentLayout = parentLayout;
		this.currentRecord = record;
		this.cache = s;
		this.sectionType = sectionType;
		this.addMaySuppressedObj = maySuppressObjs;
		boolean b = false; //是否水平排列

		// When the parent is not a JSectionObjectFLM, sectionFLM keeps its previous value until
		// clear().
		if (parentLayout instanceof JSectionObjectFLM)
		{
			sectionFLM = (JSectionObjectFLM) parentLayout;
			sectionFLM.setSecInvisible(false);
		}

		if (sectionFLM != null)
		{
			// b true means horizontal flow. In the sizing code below, sectionWidth is the extent
			// along the flow (width if horizontal, height if vertical) and sectionHeight is the
			// cross extent.
			b = sectionFLM.isHorizontal();
		}
		boolean recycler = false; //是否使用从module中复用的对象
		// A cached detail panel in vertical flow is taken from the recycler's section cache. When
		// the recycler's rec flag is set, the object is a reused one: the flag is reset and both
		// init(LayoutManager) and child creation are skipped. Uncached or horizontal panels get a
		// new JDSSection, and other section types are recycled by type code.
		if (sectionType == 519 && this.section instanceof JetRptDetailPanel)
		{
			boolean needRemoveFO = false;
			JetRptDetailPanel detailSec = (JetRptDetailPanel) this.section;
			if (detailSec.cache.booleanValue() && !b)
			{
				this.sectionResult = reportEngine.getRecycler().recycleSection((JetRptDetailPanel) this.section);
				if (engine.getRecycler().rec)
				{
					recycler = true;
					engine.getRecycler().rec = false;
				}
			} else
				this.sectionResult = new JDSSection();
		} else
		{
			this.sectionResult = (JDSSection) reportEngine.getRecycler().recycleADSObject(sectionType);
		}
		// A reused result keeps old state, so its record position, parent, calculated flag,
		// may-suppressed list, template and creator are all reset here.
		this.sectionResult.setRecordIndex(record.getPosition());
		this.sectionResult.setParent(s);
		this.sectionResult.setCalculated(false);
		this.sectionResult.clearMaySuppressedObjs();
		this.sectionResult.setTemplate(this.section);
		this.sectionResult.isDHTML = engine.isDHTML;
		this.sectionResult.setCreator(this);

		// Fresh per call; loadSequese merges and then nulls them.
		this.engineResults = new ArrayList();
		this.fieldResults = new ArrayList();

		//复用的模块对象不再重新初始化
		if (!recycler)
		{
			this.init(parentLayout);
		}

		boolean needFelid = false;

		// When the parent reports getBEmpty() equal to 1, page-level formulas are calculated. The
		// parent layout stands in if no flow layout exists, and the record is replaced by that
		// layout's current record. needFelid then makes prepareFormulaValue run after sizing.
		if ((parentLayout instanceof JSectionObjectFLM)
				&& ((JSectionObjectFLM) parentLayout).getBEmpty() == 1)
		{
			if(layoutManager==null)
				layoutManager=this.parentLayout;

			env.calculatePLFormula(layoutManager,  (JetRptObject)section, this);
			record = layoutManager.getCurrentRecord();
			env.initialFormulaValueStorage(this, this.parentLayout);
			needFelid = true;
			if(record instanceof RecordWithoutBuffer)
            	env.engine.setCurrentRecord(record);
		}



		// A page supplies its own data stream. A subreport uses getDataStream(subIdx), falling
		// back to index 0 when subIdx is -1. For subreport type 45 the parent's curSubDS wins when
		// set; that branch needs sectionFLM to be non-null.
		if (s instanceof DSPage)
		{
			sectionResult.setDataStream(((DSPage) s).getDataStream());
		} else if (s instanceof DSSubReport)
		{
			if (((DSSubReport) s).getObjectType() == 45)
			{
				if (sectionFLM.curSubDS == null)
				{
					int subIdx = ((DSSubReport) s).getSubIdx();
					if (subIdx != -1)
					{
						sectionResult.setDataStream(engine.communicator.getDataStream(subIdx));
					} else
					{
						sectionResult.setDataStream(engine.communicator.getDataStream(0));
					}
				} else
					sectionResult.setDataStream(sectionFLM.curSubDS);
			} else
			{
				int subIdx = ((DSSubReport) s).getSubIdx();
				if (subIdx != -1)
				{
					sectionResult.setDataStream(engine.communicator.getDataStream(subIdx));
				} else
				{
					sectionResult.setDataStream(engine.communicator.getDataStream(0));
				}
			}
		}

		if (sectionFLM != null && addMaySuppressedObj)
		{
			sectionFLM.setCurrentDSSection(this.sectionResult);

			// The parent is told that the section may be hidden, so it adds nothing into it.
			if (((JetBoolean) sectionResult.getPropertyByName("Invisible")).get())
			{
				/**
				 * 如果panel可能被suppressed住，层次层就不能往panel中加东西了。
				 */
				sectionFLM.setSecInvisible(true);
			} else
			{
				sectionFLM.setSecInvisible(false);
			}
		}

		int sectionWidth = -1;
		int sectionHeight = -1;
		if (!suppressed)
		{
			sectionWidth = b ? sectionResult.getInnerWidth() : sectionResult.getInnerHeight();
			sectionHeight = b ? sectionResult.getInnerHeight() : sectionResult.getInnerWidth();
	
			// An inner size of -1 means the result has no size yet, so the template's unit size is
			// used.
			sectionWidth = sectionWidth != -1 ? sectionWidth
					: (b ? section.width.getUnit() : section.height.getUnit());
			sectionHeight = sectionHeight != -1 ? sectionHeight
					: (b ? section.height.getUnit() : section.width.getUnit());
	
			if (!recycler)
			{
				for (int i = 0; i < normalChildren.size(); i++)
				{
					Object fieldObj = normalChildren.get(i);
					if (fieldObj instanceof JRObjectTemplate)
					{
						JRObjectTemplate fieldObject = (JRObjectTemplate) fieldObj;
						// Defaults to Integer.MIN_VALUE when fldToX has no entry. Only an explicit
						// -1 skips creating the child, and the creator may also return null.
						int x = Integer.MIN_VALUE;
						if (engine.fldToX != null)
						{
							Integer in = (Integer) engine.fldToX.get(fieldObject);
							if (in != null)
								x = in.intValue();
						}

						JRVisiableResult obj = null;
						if (x != -1)
							obj = (JRVisiableResult) JRObjectResultCreater.createJRObjectResult(engine,
									fieldObject, record, this.sectionResult, parentLayout, x);

						if (obj != null)
						{
							// Widths overridden inside a table are looked up by the template's
							// hashCode.
							Object width = engine.getWidthFldInTable().get(
									Integer.valueOf(fieldObject.hashCode()));
							if (width != null)
							{
								int sigleWidth = ((Integer) width).intValue();
								obj.setWidth(sigleWidth);
								
							}
							//如果表达式可能会suppress住，将来再考虑他们
							if (fieldObject.suppressed.isChangeByOther()
									|| isSuppressedByFormulaForExportType(fieldObject))
							{
								this.sectionResult.addMaySuppressedObj(obj);
								engineResults.add(obj);
							} else
							{
								//如果suppressed函数条件已经为true了，不计入宽高，同时section的SuppressedSet
								//就不用添加了 
								if (!fieldObject.suppressed.get())
								{
									if (!isSuppressedForExportType(fieldObject))
										engineResults.add(obj);
									else
										continue;
								} else
									continue;
							}

							int x1 = sectionWidth, y1 = sectionHeight, x2 = sectionWidth, y2 = sectionHeight;

							Rectangle rec = obj.getInnerBounds();
							// Each -1 in the inner bounds falls back to the template value. For
							// example, in vertical flow with sectionWidth 100 and a child at y 80
							// of height 40, y2 is 120, so sectionWidth becomes max(100, 120) =
							// 120.
							Rectangle rec0 = new Rectangle(rec.x == -1 ? fieldObject.x.getUnit() : rec.x,
									rec.y == -1 ? fieldObject.y.getUnit() : rec.y, rec.width == -1 ? fieldObject.width
											.getUnit()
											: rec.width, rec.height == -1 ? fieldObject.height.getUnit()
											: rec.height);
							x2 = rec0.x + rec0.width;
							y2 = rec0.y + rec0.height;

							sectionWidth = Math.max(x1, b ? x2 : y2);
							sectionHeight = Math.max(y1, b ? y2 : x2);
						}
					}
				}
			}
	
			// The extent along the flow is always written; the cross extent is written only in
			// logic-page mode.
			if (b)
				sectionResult.setWidth(sectionWidth);
			else
				sectionResult.setHeight(sectionWidth);
				
			if(this.cache instanceof JDSSubReport)
			{
				JDSSubReport subCache = (JDSSubReport)this.cache;
				// A subreport's new page size, when not -1, replaces the cross dimension.
				if(subCache.getNewPageSize()!=-1)
				{
					if(b)
						sectionResult.setHeight(subCache.getNewPageSize());
					else
						sectionResult.setWidth(subCache.getNewPageSize());
				}
			}
	
			if (env.isLogicPage())
			{
				if (!b)
					sectionResult.setWidth(sectionHeight);
				else
					sectionResult.setHeight(sectionHeight);
			}
		}

		if(needFelid)
			env.prepareFormulaValue(this , this.sectionResult, record);

		// A shared update-area flag comes only from sectionFLM, because the nested flow layout
		// sits in a different layer.
		if (flowLayout != null && !suppressed)
		{
			//由于FL是在section中新生成的，而不是在section外属于同一层次，
			//无法从FL层确认是否需要layout，所以只能仍旧从sectionFLM中得到是否需要layout的信息
			if (sectionFLM != null)
				doLayout(sectionFLM.isExistUpdateArea());
			else
				doLayout(false);
		}

		// Results are merged now if the flow layout finished or there is no update area. Otherwise
		// the lists stay until a doLayout follow-up pass with p true merges them.
		if (this.canFinish() || !this.updateArea)
		{
			loadSequese();
			engineResults = null;
			fieldResults = null;
		}
	}

	public JReportEngine getEngine()
	{
		return env.engine;
	}

	public Record getCurrentRecord()
	{
		return currentRecord;
	}

	public void absManagerInit()
	{
		if (flowLayout != null)
		{
			layoutManager.absManager.init();
		}
	}

	boolean needLayout = true;
	boolean updateArea = false;

	public boolean isExistUpdateArea()
	{
		return updateArea;
	}

	public JRVisiableResult doLayout(boolean parentUpdateArea) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		// p is the updateArea from the previous call; when it is true, this call is a follow-up
		// pass.
		boolean p = this.updateArea;
		this.updateArea = parentUpdateArea;

		// On the first pass without a parent update area, the parent decides whether this section
		// is updateable.
		if (needLayout && !this.updateArea)
		{
			if (sectionFLM != null)
			{
				this.updateArea = sectionFLM.isUpdateable(section);
			}
		}

		if (flowLayout != null)
		{
			// Old flow children are cleared so that a repeated pass does not duplicate them.
			if (flowLayout.currentResult != null)
				flowLayout.currentResult.getChildren().clear();

			// The available space comes from the parent's position for this section and shrinks by
			// the borders when a border width is set.
			int[] position = parentLayout.getContainerPosition(this.sectionResult);
			if (borderWidth() > 0)
				position = adjustPosition(p, position);
			flowLayout.setAvailableSpace(position[0], position[1], position[2], position[3]);

			if (flowLayout.currentNode != null)
			{
				flowLayout.currentNode.setTempXY(position[0], position[1]);
			}

			flowLayout.absManager.setMoveDownWholly(p);
		}

		DSContainer flowResult = null;
		try
		{
			// The layout is updateable only on the first pass with an update area. A scheduling
			// failure is rethrown as UserException 300015 with the original cause.
			flowResult = (DSContainer) super.doLayout(this.needLayout && this.updateArea);
		} catch (JRScheduleException e)
		{
			UserException e1 = new UserException(300015);
			e1.initCause(e);
			throw e1;
		}

		boolean b = false; //是否水平排列
		if (sectionFLM != null)
		{
			b = sectionFLM.isHorizontal();
		}

		int sectionWidth = -1;
		int sectionHeight = -1;

		sectionWidth = b ? sectionResult.getInnerWidth() : sectionResult.getInnerHeight();
		sectionHeight = b ? sectionResult.getInnerHeight() : sectionResult.getInnerWidth();

		sectionWidth = sectionWidth != -1 ? sectionWidth
				: (b ? section.width.getUnit() : section.height.getUnit());
		sectionHeight = sectionHeight != -1 ? sectionHeight
				: (b ? section.height.getUnit() : section.width.getUnit());

		Vector fks = flowResult == null ? null : flowResult.getChildren();
		int size = fks == null ? 0 : fks.size();
		// On a pass that continues across pages, each flow child is shifted by the previous end Y.
		// For example, an end Y of 200 and a child y of 15 give 215.
		int startY = sectionResult.getEndYOfLastPage();
		for (int i = 0; i < size; i++)
		{
			JRVisiableResult fk = (JRVisiableResult) fks.elementAt(i);
			JRObjectTemplate objt = (JRObjectTemplate) fk.getTemplate();
			if (fk != null)
			{
				Object width = this.reportEngine.getWidthFldInTable().get(Integer.valueOf(objt.hashCode()));
				if (width != null)
				{
					int sigleWidth = ((Integer) width).intValue();
					fk.setWidth(sigleWidth);
				}
				// Children join fieldResults only on the first or a follow-up pass; on other
				// passes they are used only for sizing.
				if (needLayout || p)
				{
					if (objt.suppressed.isChangeByOther() || isSuppressedByFormulaForExportType(objt))
					{
						this.sectionResult.addMaySuppressedObj(fk);
						this.fieldResults.add(fk);
					} else
					{
						if (!objt.suppressed.get())
						{
							if (!isSuppressedForExportType(objt))
								this.fieldResults.add(fk);
							else
								continue;
						} else
							continue;
					}
				}

				//如果sectionFL在跨页，第二次doLayout时，flFK需要加上第一次得到的endYOfLastPage
				if (startY > 0)
				{
					fk.setY(startY + fk.getY());
				}

				int x1 = sectionWidth, y1 = sectionHeight, x2 = sectionWidth, y2 = sectionHeight;

				Rectangle rec = fk.getInnerBounds();
				Rectangle rec0 = new Rectangle(rec.x == -1 ? objt.x.getUnit() : rec.x,
						rec.y == -1 ? objt.y.getUnit() : rec.y,
						rec.width == -1 ? objt.width.getUnit() : rec.width,
						rec.height == -1 ? objt.height.getUnit() : rec.height);
				x2 = rec0.x + rec0.width;
				y2 = rec0.y + rec0.height;

				sectionWidth = Math.max(x1, b ? x2 : y2);
				sectionHeight = Math.max(y1, b ? y2 : x2);

				// The border offset is added only to children shifted by startY.
				if (borderWidth() > 0)
				{
					if (startY > 0)
					{
						addBorderOffset(fk);
					}
				}
			}
		}

		if (borderWidth() > 0)
		{
			// Border space is added along the flow when no layout is pending or the content
			// already exceeds the template size. In logic-page mode it is also added across the
			// flow.
			if (!needLayout || exceedsSection(sectionWidth, b))
				sectionWidth = addSuppressedBorder(sectionWidth);
			if (env.isLogicPage())
				sectionHeight = addBorders(sectionHeight);
		}

		if (b)
			sectionResult.setWidth(sectionWidth);
		else
			sectionResult.setHeight(sectionWidth);

		if (env.isLogicPage())
		{
			if (!b)
				sectionResult.setWidth(sectionHeight);
			else
				sectionResult.setHeight(sectionHeight);
		}

		// Later calls are treated as repeat passes. When this was a follow-up pass, the lists are
		// merged and released.
		needLayout = false;
		if (p)
		{
			loadSequese();
			engineResults = null;
			fieldResults = null;
		}

		return sectionResult;
	}

	public JRObjectTemplate getTemplate()
	{
		return section;
	}

	public JDSSection getResult()
	{
		return sectionResult;
	}

	private boolean canFinish()
	{
		// Unfinished only when a flow layout exists and its state code is nonzero; finish() resets
		// the code to 0.
		if (flowLayout != null && getStateCode() != 0)
		{
			return false;
		}
		return true;
	}

	public void finish()
	{
		this.stateCode = 0;
	}

	public void clear()
	{
		// Drops the references to the result and layouts; a following six-argument init assigns
		// the result again.
		this.sectionResult = null;
		this.parentLayout = null;
		this.cache = null;
		this.sectionFLM = null;
		this.flowLayout = null;
		this.layoutManager = null;
	}

	private List engineResults = null;
	private List fieldResults = null;

	//按模板顺序合并两组结果到sectionResult中
	public void loadSequese()
	{
		// Both lists must be non-null, so the method cannot run twice without init recreating
		// them. Each list is taken to be in ascending template index, and on a tie the field
		// result goes first. For example, engine [1,4] and field [2,3] merge as 1,2,3,4.
		int eRow = 0;
		int fRow = 0;

		int eSize = this.engineResults.size();
		int fSize = this.fieldResults.size();
		JRVisiableResult eCell = null;
		JRVisiableResult fCell = null;
		while (eRow < eSize && fRow < fSize)
		{
			eCell = (JRVisiableResult) this.engineResults.get(eRow);
			fCell = (JRVisiableResult) this.fieldResults.get(fRow);
			if (eCell.getTemplateIndex() < fCell.getTemplateIndex())
			{
				this.sectionResult.add(eCell);
				eRow++;
			} else
			{
				this.sectionResult.add(fCell);
				fRow++;
			}
		}
		while (eRow < eSize)
		{
			this.sectionResult.add((JRVisiableResult) this.engineResults.get(eRow));
			eRow++;
		}
		while (fRow < fSize)
		{
			this.sectionResult.add((JRVisiableResult) this.fieldResults.get(fRow));
			fRow++;
		}
		if (eSize > 0 || fSize > 0)
		{
			this.sectionResult.setHasChild(true);
		}
	}

	/**
	 * 判断对象在导出DHTML时是否被隐藏
	 */
	protected boolean isSuppressedForExportType(JRObjectTemplate objt)
	{
		// A formula-driven ExportToDHTML returns false here and is handled by
		// isSuppressedByFormulaForExportType. Otherwise the object is hidden only when the
		// property is false and the engine exports DHTML.
		Propertiable pro = objt.getPropertyByName("ExportToDHTML");
		if(pro.isChangeByOther())
			return false;
        else
        {
        	return !((Boolean)pro.getObject()).booleanValue()&&reportEngine.isDHTML();
        }
	}
	
	/**
	* 判断对象是否在当前导出格式下被条件屏蔽，使用公式设置模板属性值时需要
	*/

	protected boolean isSuppressedByFormulaForExportType(JRObjectTemplate template)
	{
		//如果该对象还没计算出其ExportToDHTML属性值，说明该属性需要根据公式计算，需要二次查找

		boolean not_ready = false;

		// True only in DHTML mode while ExportToDHTML is still formula-driven; callers then treat
		// the child as may-suppressed.
		if (this.reportEngine.isDHTML)
		{
			if (template.getPropertyByName("ExportToDHTML").isChangeByOther())
				not_ready = true;
		}

		return not_ready;
	}

	public short isControlByPage()
	{
		return controlByPage;
	}

	public void setControlByPage(short control)
	{
		controlByPage = control;
	}

	private int[] adjustPosition(boolean p, int[] position)
	{
		// The array is changed in place, so the caller's array is modified too.
		int[] p0 = position;
		if (sectionFLM != null)
		{
			// The trailing border is always removed. In horizontal flow the left border is removed
			// once needLayout is false; in vertical flow the top border is removed only when
			// needLayout is false and p is false.
			if (sectionFLM.isHorizontal())
			{
				if (!needLayout)
					p0[2] -= leftBorder();
				p0[2] -= rightBorder();
			} else
			{
				if (!this.needLayout && !p)
					p0[3] -= topBorder();
				p0[3] -= bottomBorder();
			}
		}
		else
		{
			p0[3] -= bottomBorder();
		}
		return p0;
	}

	/**
	 * 加上了panel的边框，使之更接近真实的宽度
	 * @param b 水平排列时为高度
	 * @return
	 */
	private int addBorders(int b)
	{
		// Adds the cross-direction border: the bottom in horizontal flow, otherwise the right.
		if (sectionFLM != null)
		{
			if (sectionFLM.isHorizontal())
			{
				b += bottomBorder();
			} else
			{
				b += rightBorder();
			}
		} else
		{
			b += rightBorder();
		}
		return b;
	}

	/**
	 * 计算含边框的section高或宽
	 * @param b 水平排列时为宽度
	 * @return
	 */
	private int addSuppressedBorder(int b)
	{
		if (sectionFLM != null)
		{
			// Horizontal flow adds the right border only while needLayout is true. Vertical flow
			// always adds the bottom border and adds the top border once needLayout is false.
			// Without a parent flow manager only the bottom border is added.
			if (sectionFLM.isHorizontal())
			{
				if (this.needLayout)
					b += rightBorder();
			} else
			{
				if (!this.needLayout)
					b += topBorder();
				b += bottomBorder();
			}
		} else
		{
			b += bottomBorder();
		}
		return b;
	}

	/**
	 * 计算组含section边框的宽/高是否超过原定义的宽/高
	 * @param width
	 * @param b 是否水平
	 * @return
	 */
	private boolean exceedsSection(int width, boolean b)
	{
		// Compares against the template's extent along the flow: its width if horizontal, its
		// height if vertical.
		return width > (b ? section.width.getUnit() : section.height.getUnit()) ? true : false;
	}

	/**
	 * 加上panel的左边或是上边border宽度
	 * @param result
	 */
	private void addBorderOffset(JRVisiableResult result)
	{
		// Nothing is shifted without a parent flow manager.
		if (sectionFLM == null)
			return;
		if (sectionFLM.isHorizontal())
		{
			result.setX(result.getX() + leftBorder());
		} else
		{
			result.setY(result.getY() + topBorder());
		}
	}

	private int borderWidth()
	{
		return ((Integer) section.borderWidth.getObject()).intValue();
	}

	private int scaledBorder(int lineStyle)
	{
		int b = borderWidth();
		// Style 5 triples the border width, so a width of 2 counts as 6; any other nonzero style
		// counts it once.
		if (lineStyle == 5)
		{
			return 3 * b;
		} else
		{
			return b;
		}
	}

	private int topBorder()
	{
		// Style 0 means no top border, so it adds nothing.
		int style = ((Integer) section.top.getObject()).intValue();
		if (style != 0)
		{
			return scaledBorder(style);
		} else
		{
			return 0;
		}
	}

	private int leftBorder()
	{
		int style = ((Integer) section.left.getObject()).intValue();
		if (style != 0)
		{
			return scaledBorder(style);
		} else
			return 0;
	}

	private int rightBorder()
	{
		int style = ((Integer) section.right.getObject()).intValue();
		if (style != 0)
		{
			return scaledBorder(style);
		} else
			return 0;
	}

	private int bottomBorder()
	{
		int style = ((Integer) section.bottom.getObject()).intValue();
		if (style != 0)
		{
			return scaledBorder(style);
		} else
			return 0;
	}

}
