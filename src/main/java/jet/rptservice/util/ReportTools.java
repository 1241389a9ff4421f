package jet.rptservice.util;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.connect.DbArray;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.controls.ColumnableMapping;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IIn;
import jet.dataengine.api.expression.tuple.op.IMultiLogicOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataservice.api.JDataService;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.UserException;
import jet.formula.Aggregation;
import jet.formula.FormulaContainer;
import jet.formula.FormulaInfo;
import jet.formula.FormulaQueue;
import jet.formula.FormulatoJava;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.formula.ParamDesc;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptColAttr;
import jet.report.JetRptCrosstab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParamLink;
import jet.report.JetRptPicture;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValueContainer;
import jet.report.JetRptView;
import jet.report.JetRptViews;
import jet.report.chart.JetRptChartPlatform;
import jet.report.conditionalFormatting.JetRptReportFormulaClass;
import jet.report.conditionalFormatting.JetRptReportFormulaClassSet;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.gmap.JetRptGMap;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyFormulaClass;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectInfo.BusinessEntityInfo;
import jet.reportLogic.objectInfo.FlyFormulaInfo;
import jet.reportLogic.objectInfo.FlyMeasureInfo;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SubReportLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptExtendsDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JEngineInitializer;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.RptFormulaContainer;
import jet.rptservice.api.DrillFilterInfo;
import jet.rptservice.api.FlyResourceScope;
import jet.rptservice.api.IDrillFilter;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.RptSetStatus;
import jet.rptservice.design.util.GetValueTools;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.rptservice.pub.JDetailContainer;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.JBusinessView;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.businesslogic.impl.DataElement;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.exception.UniverseFileException;
import jet.universe.tools.UniverseTools;
import jet.upgrade.JUpgradeNotSupportedException;
import jet.upgrade.UpgradeUtil;
import jet.util.DbValueComparer;
import jet.util.EngineRuntimeInfo;
import jet.util.HashVector;
import jet.util.JStringToolKit;
import jet.util.RuntimeInfo;
import jet.util.TreeIterater;

/**
 * <p>Title: ReportTools </p>
 * <p>Description: 为Web Report相关应用提供静态方法的工具类</p>
 */
public final class ReportTools
{
    /**
     * 公用动态数据容器（CrossTable，Table，ReportBody去除）
     */
    public static final int DATA_CONTAINER_COMMON = 0;
    /**
     * 一般SectionObject动态数据容器（CTCrossTable去除）
     */
    public static final int DATA_CONTAINER_SECTION_OBJECT = 1;
    /**
     * CrossTable动态数据容器
     */
    public static final int DATA_CONTAINER_CROSSTABLE = 2;
    /**
     * Table（含普通表不含Crosstab）动态数据容器
     */
    public static final int DATA_CONTAINER_TABLE = 3;
    /**
     * ReportBody动态数据容器
     */
    public static final int DATA_CONTAINER_REPORT_BODY = 4;
    
    /**
     * Paragraph动态数据容器
     */
    public static final int DATA_CONTAINER_PARAGRAPH = 5;
    
    /**
     * Tabular动态数据容器
     */
    public static final int DATA_CONTAINER_TABULAR = 6;
    
    /**
     * TabularCell动态数据容器
     */
    public static final int DATA_CONTAINER_TABULAR_CELL = 7;
    
    /**
     * MultiValueContainer动态数据容器
     */
    public static final int DATA_CONTAINER_MULTIVALUE_CONTAINER = 8;


    /**
     * 常量公式
     */
    public static final int FORMULA_TYPE_CONSTANT_LEVER = 100;
    /**
     * 页级计算公式
     */
    public static final int FORMULA_TYPE_PAGE_LEVER = 101;
    /**
     * 全局计算公式
     */
    public static final int FORMULA_TYPE_GLOBAL_LEVER = 102;
    /**
     * 分组计算公式
     */
    public static final int FORMULA_TYPE_GROUP_LEVER = 103;
    /**
     * 行级计算公式 第一次执行
     */
    public static final int FORMULA_TYPE_RECORD_LEVER_PASS1 = 104;
    /**
     * 行级计算公式 第二次执行
     */
    public static final int FORMULA_TYPE_RECORD_LEVER_PASS2 = 105;

	//
	// Mapping type of mapping name
	//
	public static final int MAPPING_TYPE_DBFIELD = 0;
	public static final int MAPPING_TYPE_PARAMETER = 1;
	public static final int MAPPING_TYPE_FORMULA = 2;


    //DataContainerLogic 的缓存。
    private static Hashtable dataContainerLogicCache =
        new Hashtable();

    /**
     * 通过容器类型取出DataContainerLogic对象,因为DataContainerLogic对象为无状态的,
     * 所以这里通过HashTable cache起来,如果已有对应此containerType的DataContainerLogic对象,
     * 直接返回此cache中的对象,否则先创造新的DataContainerLogic对象再添加到cache中。
     * @param containerType int
     * @return DataContainerLogic
     */
    public static DataContainerLogic getDataContainerLogic(int containerType)
    {
        //得到对应containerType的DataContainerLogic对象。
        DataContainerLogic dataContainerLogic = null;

        //创造HashTable中的key值。
        String typeString = String.valueOf(containerType);

        //如果已有对应此containerType的DataContainerLogic对象，
        //直接返回此cache中的对象。
        if(dataContainerLogicCache.containsKey(typeString))
        {
            return (DataContainerLogic)dataContainerLogicCache.get(typeString);
        }
        switch (containerType)
        {
          //CT crosstable之外所有基本数据展示控件的逻辑。
        case DATA_CONTAINER_SECTION_OBJECT:
            dataContainerLogic = ObjectLogicFactory.getSectionObjectLogic();
            break;
          //CT crosstable的逻辑。
        case DATA_CONTAINER_CROSSTABLE:
            dataContainerLogic = ObjectLogicFactory.getCrosstabLogic();
            break;
          //ReportBody的逻辑。
        case DATA_CONTAINER_REPORT_BODY:
            dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
            break;
          //普通table的逻辑。
        case DATA_CONTAINER_TABLE:
            dataContainerLogic = ObjectLogicFactory.getTableLogic();
            break;
            
        case DATA_CONTAINER_PARAGRAPH:
        	dataContainerLogic = ObjectLogicFactory.getParagraphLogic();
        	break;
        	
        case DATA_CONTAINER_TABULAR:
        	dataContainerLogic =  ObjectLogicFactory.getTabularLogic();
        	break;
        	
        case DATA_CONTAINER_TABULAR_CELL:
        	dataContainerLogic =  ObjectLogicFactory.getMultiValueContainerLogic();
        	break;

        	
        case DATA_CONTAINER_MULTIVALUE_CONTAINER:
        	dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
        	break;
        	//所有control的数据逻辑都作为DataContainerLogic的缺省值。
        case DATA_CONTAINER_COMMON:
        default:
            dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
            break;

        }

        //将数据逻辑对象加入HashTable。
        dataContainerLogicCache.put(typeString,
                                    dataContainerLogic);

        //返回数据逻辑对象。
        return dataContainerLogic;
    }

    /**
     * 通过数据容器对象，得到其类型。
     * @param dataContainer JetRptDataContainer
     * @return int
     */
    private static int getContainerType(JetRptDataContainer dataContainer)
    {
        int containerType = -1;

        //一般数据容器
        if(dataContainer instanceof JetRptSectionObject)
        {
            containerType = DATA_CONTAINER_SECTION_OBJECT;

        }
        else if(dataContainer instanceof JetRptCrosstab)
        {
        //既有CT crosstable也有普通crosstable
            containerType = DATA_CONTAINER_CROSSTABLE;

        }
        else if(dataContainer instanceof JetRptReportBody)
        {
            containerType = DATA_CONTAINER_REPORT_BODY;

        }
        else if(dataContainer instanceof JetRptNewTable)
        {
        	containerType = DATA_CONTAINER_TABLE;
        	
        }
        else if(dataContainer instanceof JetRptParagraph)
        {
        	containerType = DATA_CONTAINER_PARAGRAPH;
        	
        }
        else if(dataContainer instanceof JetRptTabular)
        {
        	containerType = DATA_CONTAINER_TABULAR;
        	
        }else if(dataContainer instanceof JetRptTabularCell)
        {
        	containerType = DATA_CONTAINER_TABULAR_CELL;
        	
        }else if(dataContainer instanceof JetRptMultiValueContainer)
        {
        	containerType = DATA_CONTAINER_MULTIVALUE_CONTAINER;
        	
        }
        

        return containerType;
    }

    /**
     * 通过数据容器对象，得到其对应的DataContainerLogic对象。
     * @param dataContainer JetRptDataContainer
     * @return DataContainerLogic
     */
    public static DataContainerLogic getDataContainerLogic(JetRptDataContainer dataContainer)
    {
        return getDataContainerLogic(getContainerType(dataContainer));
    }

    /**
     * 获得指定控件的数据集.
     * @param object Object
     * @return DataSet
     */
    public static DataSet getDataSet(JetRptObject object)
    {
        //指定的对象为空直接返回null。
        if(object==null)
        {
            return null;
        }

        //数据容器,由对象得到。
        JetRptDataContainer dataContainer = null;

        //指定的对象本身时一个数据容器，直接返回。
        if(object instanceof JetRptDataContainer)
        {
            dataContainer = (JetRptDataContainer)object;
        }
        //否则从对象得到它所在的数据容器。
        else
        {
            dataContainer = getDataContainerLogic(ReportTools.DATA_CONTAINER_COMMON).getDataContainer(object,
                true);
        }

        //如果无法得到数据容器，返回null。
        if(dataContainer==null)
        {
            return null;
        }

        //得到和数据容器相关的数据逻辑。并返回此数据容器控件使用的数据集。
        return getDataContainerLogic(dataContainer).getUsedDataSet(dataContainer);
    }

    /**
     * 得到数据控件的数据集
     * @param dataContainer JetRptDataContainer
     * @return DataSet
     */
    public static DataSet getDataSet(JetRptDataContainer dataContainer)
    {
        return getDataContainerLogic(dataContainer).getUsedDataSet(dataContainer);
    }

    /**
     * 得到指定数据容器控件。
     * @param control JetRptObject
     * @param acceptSelf boolean
     * @return JetRptDataContainer
     */
    public static JetRptDataContainer getDataContainer(JetRptObject control, boolean acceptSelf)
    {
        if (acceptSelf && control instanceof JetRptDataContainer)
        {
            return (JetRptDataContainer) control;
        }
        return getDataContainerLogic(DATA_CONTAINER_COMMON).getDataContainer(control,
            true);
    }

    /**
     * 得到控件的动态数据源名称.
     * @param container DataContainer
     * @return String
     */
    public static String getDataSourceName(JetRptDataContainer container)
    {
        return getDataContainerLogic(container).getUsedDatasourceName(container);
    }


    /**
     * 根据catName加载universe.
     * @param catName 文件路径
     * @return JetUUniverse
     * @throws ReadFailureException
     * @throws UniverseFileException 当Universe模型文件不存在时抛出此异常
     */
    public static JetUUniverse loadUniverse(String catName)
    throws ReadFailureException, UniverseFileException
    {
        if (JRLog.isTrace(6))
        {
            JRLog.trace(6,
                        "ReportTools.loadUniverse()... catName=" +
                        catName);
        }
        JetUUniverse universe = JetUUniverse.LoadUniverse(catName);

        if (JRLog.isTrace(6))
        {
            JRLog.trace(6,
                        "End of ReportTools.loadUniverse()... catName = " +
                        catName + " universe = " + universe);
        }

        return universe;
    }

    /**
     * 加载rpt文件.
     * @param rptSetName 文件路径
     * @param styleGroupName 样式组名称
     * @return JetRptReportSet
     * @throws ReadFailureException
     */
    public static JetRptReportSet loadReportSet(String rptSetName,
                                                String styleGroupName,
                                                boolean bCache,
                                                JetUUniverse universe)
        throws ReadFailureException
    {
        long start = System.currentTimeMillis();

        if (JRLog.isTrace(6))
        {
            JRLog.trace(6,
                        "ReportTools.loadReportSet()... rptSetName=" +
                        rptSetName + " styleGroupName = " +
                        styleGroupName + " bCache: " + bCache +
                        " universe: " + universe);
        }

        JetObject loadedObject = null;
        JetRptReportSet oldReportSet = null;
        JetRptReportSet rptset = null;
        String rptPath = null;

        try
        {
            ReportLoader rptloader = null;
            LoaderNoCache anotherLoader = null;
            if (bCache)
            {
                rptloader = new ReportLoader(rptSetName);
                rptloader.setEditable(true);
                loadedObject = loadObject(rptloader, universe);
                rptPath = rptloader.getFilePath();
            }
            else
            {
                anotherLoader = new LoaderNoCache(rptSetName);
                loadedObject = loadObject(anotherLoader, universe);
                rptPath = anotherLoader.getFilePath();

            }

            if (loadedObject instanceof JetRptReportSet)
            {
            	Tools.logTrace(6, "convert reportset to current reportset.");
                oldReportSet = (JetRptReportSet) loadedObject;
                if(universe==null && (!oldReportSet.isBoundled()) )
                {
                	rptset = oldReportSet;
                }
                else
                {
                    rptset = upgradeToReportSet(universe, oldReportSet, oldReportSet.isBoundled());
                }
                rptset.setPath(rptPath);
            }
            else if (loadedObject instanceof JetRptReportPanel)
            {
            	Tools.logTrace(6, "convert report panel to report set.");
                JetRptReportPanel rptPanel =  (JetRptReportPanel) loadedObject;

                bCache = rptPanel.isBundled();

                rptset = upgradeToReportSet(universe, (JetRptObject) loadedObject, bCache);
            }
            else
            {
                throw new ReadFailureException();
            }
        }
        catch (ReadFailureException ex)
        {
            JRLog.error(1,ex);
            throw ex;
        }
        
        rptset.setFullFileName(rptSetName);
        if(rptset.isBoundled())
        	rptset.getBindUniverse().setFullFileName(new File(rptSetName));

		if (JRLog.isTrace(6))
		{
			long costtime = System.currentTimeMillis() - start;
			JRLog.trace(6,
					"ReportTools.loadReportSet()#######! cost time =" + costtime);
			JRLog.trace(6,
					"End of ReportTools.loadReportSet()! rptSet=" + rptset);
		}

        return rptset;
    }

    /**
     * 将装载成功的jetRptReportPanel或者jetRptReportSet升级到JetRptReportSet
     * @param jetUniverse 传入的universe
     * @param jetObject 需要升级的对象, 这个对象必须是jetRptReportPanel或者jetRptReportSet
     * @param bundled 传入的对象是否绑定了universe
     * @return 返回升级之后的JetRptReportSet的对象
     * @throws ReadFailureException 未绑定universe且没有提供universe，或升级失败
     */
    private static JetRptReportSet upgradeToReportSet(JetUUniverse jetUniverse,
                                                          JetRptObject jetObject,
                                                          boolean bundled)
        throws ReadFailureException
    {
        JetRptReportSet reportSet = null;
        try
        {
            if (bundled)
            {
                reportSet = (JetRptReportSet) UpgradeUtil.upgradeRpt(jetObject);
            }
            else
            {
                if(jetUniverse==null)
                {
                	JUpgradeNotSupportedException jUpgradeEx = new JUpgradeNotSupportedException(215003);
                	throw new ReadFailureException(jUpgradeEx);
                }
                reportSet = (JetRptReportSet) UpgradeUtil.upgradeRpt(jetObject,
                    jetUniverse);
            }
        }
        catch(JUpgradeNotSupportedException e)
        {
           throw new ReadFailureException(e);
        }
        return reportSet;
    }

    /**
     * 装载报表模版
     */
    private synchronized static JetObject loadObject(LoaderNoCache loader,
        JetUUniverse universe)
        throws ReadFailureException
    {
        JetUUniverse oldUniverse = JetUUniverse.GetCurrentUniverse();
        JetUUniverse.setUniverse(universe);
        JetObject theobject = loader.load();
        JetUUniverse.setUniverse(oldUniverse);
        return theobject;


    }


    /**
     * 得到指定ReportSet的当前ReportName，ViewName. 若返回值非空, 长度为2，first value为ReportName, 第2个为ViewName.
     * @param rptSet JetRptReportSet
     * @return String[]
     */
    public static String[] getCurrentReportName(JetRptReportSet rptSet)
    {
        String[] result = new String[2];
        String currentReportName = rptSet.getCurReportId();
        String viewName = rptSet.getReport(currentReportName).getCurViewName();
        result[0] = currentReportName;
        result[1] = viewName;

        return result;
    }

    /**
     * 打开所有Report和所有view
     * @param rptSet JetRptReportSet
     */
    public static void openAllReportView(JetRptReportSet rptSet)
    {
    	synchronized(rptSet)
    	{
    		String[] rptNames = rptSet.getAllReportsName(); //得到所有report 名称
    		
    		if((rptNames==null)||(rptNames.length==0))
    		{
    			return;
    		}
    		
    		//所有可用状态(非强制状态)的报表
    		JetRptReport rpt = null;
    		for (int i = 0; i < rptNames.length; i++)
    		{
    			rpt = rptSet.getReport(rptNames[i]);
    			rpt.setStatus(0);
    			
    			JetRptViews views = rpt.getViews();
    			String[] viewNames = views.getAllViewNames();
    			JetRptView view = null;
    			if(viewNames!=null)
    			for (int j = 0; j < viewNames.length; j++)
    			{
    				view = views.getRptView(viewNames[j]);
    				view.setStatus(0);
    			}
    		}
    	}

    }

    /**
     *
     * @param rptSet JetRptReportSet
     * @param rptNames String[]
     * @return Vector[]
     */
    public static Vector[] getOpenReportViews(JetRptReportSet rptSet,
                                              String[] rptNames)
    {
        if (rptSet == null)
        {
            Tools.logTrace(6,
                           "ReportTools.getOperReportViews()..., Error: rptSet can't be null.");
            return null;
        }

        if (rptNames == null)
        {
            return null;
        }

        Vector[] result = new Vector[rptNames.length];

        for (int i = 0; i < rptNames.length; i++)
        {
            result[i] = new Vector();

            String[] views = rptSet.getReport(rptNames[i]).getOpenedViewNames();
            if (views == null || views.length == 0)
            {
                continue;
            }

            for (int j = 0; j < views.length; j++)
            {
                result[i].addElement(views[j]);
            }
        }

        return result;
    }


    /**
     * 将对应的rptNames.rptNames中Report以及该Report下所有View全部打开。
     * @param rptSet JetRptReportSet
     * @param rptNames String[]
     */
    public static void openReports(JetRptReportSet rptSet, String[] rptNames)
    {
        if ( (rptSet == null) || (rptNames == null) )
        {
            if (JRLog.isTrace(6))
            {
                JRLog.trace(6,
                            "ReportTools." + "openReports(), rptSet = " +
                            rptSet + " rptNames = " + rptNames);
            }

            return;
        }

        for (int i = 0; i < rptNames.length; i++)
        {
            JetRptReport report = rptSet.getReport(rptNames[i]);

            report.setStatus(0);
            String[] viewNames = report.getAllViewName();
            for (int j = 0; j < viewNames.length; j++)
            {
            	report.getViewObject(viewNames[j]).setStatus(0);
            }
        }
    }

    /**
     * 将对应的rptNames[i]中views[i]全部打开。
     * @param rptSet JetRptReportSet
     * @param rptNames String[]
     * @param vRptViews Vector[]
     */
    public static void openReportViews(JetRptReportSet rptSet,
                                       String[] rptNames,
                                       Vector[] vRptViews)
    {
        if ( (rptSet == null) || (rptNames == null))
        {
            if (JRLog.isTrace(6))
            {
                JRLog.trace(6,
                            "ReportTools." + "openReports(), rptSet = " +
                            rptSet + " rptNames = " + rptNames +
                            " vRptViews = " + vRptViews);
            }

            return;
        }

        if (rptNames.length != vRptViews.length)
        {
            if (JRLog.isTrace(6))
            {
                JRLog.trace(6,
                            "ReportTools." + "openReports(), rptNames.length = " +
                            rptNames.length + " vRptViews.length = " +
                            vRptViews.length);
            }

            return;
        }

        for (int i = 0; i < rptNames.length; i++)
        {
            JetRptReport report = rptSet.getReport(rptNames[i]);

            report.setStatus(0);

            String[] viewNames = (String[])vRptViews[i].toArray(new String[0]);
            for (int j = 0; j < viewNames.length; j++)
            {
                report.getViewObject(viewNames[j]).setStatus(0);
            }
        }
    }

    /**
     * Set the current ReportName,ViewName
     * @param rptSet JetRptReportSet
     * @param rptName String
     * @param viewName String
     */
    public static void setCurrentReportView(JetRptReportSet rptSet,
                                            String rptName,
                                            String viewName)
    {
        rptSet.setCurReportId(rptName);
        JetRptReport currentrpt = rptSet.getReport(rptName);
        if(currentrpt.getStatus() != 0)
            currentrpt.setStatus(0);

        currentrpt.setCurViewName(viewName);
        JetRptView currentview = currentrpt.getViewObject(viewName);
        if(currentview.getStatus() != 0)
            currentview.setStatus(0);
    }

    /**
     * 得到IBooleanExpression
     * @param detailContainer JDetailContainer
     * @param universe JetUUniverse
     * @return IBooleanExpression
     * @throws JRScheduleException
     * @throws ConditionException
     */
    public static IBooleanExpression getExpression(JDetailContainer detailContainer,
                                                   JetUUniverse universe) throws JRScheduleException, ConditionException
    {
        IBooleanExpression result = null;
        IBooleanExpression tmp = null;

        DataSet dataSet = detailContainer.getDataSet();
        String dataSourceName = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();

        DbValueComparer join = detailContainer.getJoin();

        if(join != null)
        {
            result = getExpression(join,
                         universe, dataSourceName, queryName);
        }
        Vector condition = detailContainer.getCondition();
        int[] logics = detailContainer.getLogics();

        tmp = buildConditionExpression(condition, logics, universe,
            dataSourceName, queryName);

        if(tmp == null)
        {
            return result;
        }
        else
        {
          return (IBooleanExpression)ExpressionToolKit.buildAndExpression(result, tmp);
        }
    }

    private static IBooleanExpression buildConditionExpression(Vector condition,
        int[] logics, JetUUniverse universe, String dataSourceName,
        String queryName)
        throws JRScheduleException, ConditionException
    {
        if(condition == null || condition.size() == 0)
        {
            return null;
        }

        IBooleanExpression andExpression = null;    //包含and的表达式或表达式树
        Vector orExpression = new Vector();    //多个包含and的表达式树用or连接
        IBooleanExpression unary = null;

        //将DbValueComparer转化为IBooleanExpression,并根据logic生成
        //另一棵or连接的表达式树
        for (int i = 0; i < condition.size(); i++)
        {
            unary = getExpression( (DbValueComparer) condition.
                                   elementAt(i), universe, dataSourceName,
                                  queryName);
            andExpression = andExpression ==
                            null ? unary : combineAnd(
                andExpression, unary);
            if (logics[i] == 1 || logics[i] == 2)    //or and
            {
                orExpression.addElement(andExpression);
                andExpression = null;
            }
        }

        //将包含and的所有独立的表达式或表达式树用or连接在一起，组成最终表达式树
        IBooleanExpression result = null; //返回的表达式
        for (int i = 0; i < orExpression.size(); i++)
        {
            andExpression = (IBooleanExpression) orExpression.elementAt(i);
            result = result == null ? andExpression :
                     combineOr(result, andExpression);
        }

        return result;

    }

    public static IBooleanExpression getExpression(JSubLinkContainer container,
                                                   JetUUniverse universe) throws JRScheduleException, ConditionException
    {
    	Tools.logTrace(6, "ReportTools.getExpression(JSubLinkContainer,JetUUniverse)...");
        List subLinks = container.getSubLinks();

        if(subLinks == null || subLinks.size() == 0)
        {
        	Tools.logTrace(6, "return: null.");

        	Tools.logTrace(6, "End of ReportTools.getExpression(JSubLinkContainer,JetUUniverse).");
        	return null;
        }

        DataSet dataSet = container.getDataSet();
        String dataSourceName = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();

        IBooleanExpression result = null;
        DbValueComparer comparer = null;

        for (int i = 0; i < subLinks.size(); i++)
        {
            comparer = (DbValueComparer)subLinks.get(i);

            result = combineAnd(result, getExpression(comparer,
                universe, dataSourceName, queryName));
        }
        
        if(JRLog.isTrace(6))
        {
        	JRLog.trace(6, "return: " + result.toString());
        	JRLog.trace(6, "End of ReportTools.getExpression(JSubLinkContainer,JetUUniverse).");
        }

        return result;
    }


    public static IExpression getExpression(IExpression expression, JSubLinkContainer container,
                                            JetUUniverse universe) throws JRScheduleException, ConditionException
    {
        IBooleanExpression newExp= getExpression(container, universe);

        return getAndExpression(expression,newExp);
    }



    public static IExpression getExpression(IBooleanExpression expression, List subLinks,
								                JetUUniverse universe, String dataSourceName,
								                String queryName)
		throws JRScheduleException, ConditionException
    {
        return getExpression(expression, subLinks, universe, dataSourceName,
            queryName, -1);
}

    public static IExpression getExpression(IBooleanExpression expression, List subLinks,
                                    JetUUniverse universe, String dataSourceName,
                                            String queryName, int scopeType)
        throws JRScheduleException, ConditionException
    {
        if(subLinks == null || subLinks.size() == 0)
        {
            return expression;
        }

        DbValueComparer comparer = null;
        IBooleanExpression result = expression;
        IBooleanExpression eComparer = null;

        for (int i = 0; i < subLinks.size(); i++)
        {
            comparer = (DbValueComparer)subLinks.get(i);

            eComparer = getExpression(comparer, universe, dataSourceName,
                                      queryName, scopeType);
            if(result==null)
            {
                result = eComparer;
            }
            else
            {
                result = combineAnd(result, eComparer);
            }
        }

        return result;
    }

    public static IExpression getOrExpression(IBooleanExpression expression, List dynamicSubLink,
							                  JetUUniverse universe, String dataSourceName,
							                  String queryName)
		throws JRScheduleException, ConditionException
    {
		if(dynamicSubLink == null || dynamicSubLink.size() == 0)
		{
			return expression;
		}

		IBooleanExpression eComparer = null;

		DbValueComparer comparer = null;
		IBooleanExpression result = expression;

		for (int i = 0; i < dynamicSubLink.size(); i++)
		{
			comparer = (DbValueComparer)dynamicSubLink.get(i);

			eComparer = getExpression(comparer, universe, dataSourceName,
									  queryName);

			if(result==null)
			{
				result = eComparer;
			}
			else
			{
				result = combineOr(result, eComparer);
			}
		}

		return result;
    }

    /**
     * 得到 container 中子链接条件转换后的字符串形式，各条件之间用 and 连接。
     * 如果 container 不包含子链接条件，将返回 null。
     * @param container JSubLinkContainer
     * @return String
     */
    public static String getWhereString(JSubLinkContainer container)
    {
    	List subLinks = container.getSubLinks();

    	String whereStr = null;

    	if(subLinks!=null && subLinks.size()!=0)
    	{
    		StringBuffer sb =new StringBuffer();
    		DbValueComparer dvc = null;

    		int size = subLinks.size();

    		for (int i = 0 ; i < subLinks.size(); i++)
    		{
    			dvc = (DbValueComparer) subLinks.get(i);
    			sb.append(dvc.getColumnName() + " ");
    			sb.append(dvc.getOperString() +" ");
    			sb.append(dvc.getValueString() + " ");

    			if(i!=size-1) sb.append("and ");
    		}

    		whereStr =  sb.toString();
    	}

    	return whereStr;
    }


    private static IBooleanExpression combineAnd(IBooleanExpression expression1,
                                          IBooleanExpression expression2) throws
        ConditionException
    {
        if (expression1 == null)
        {
            return expression2;
        }

        if (expression2 == null)
        {
            return expression1;
        }

        return (IBooleanExpression)ExpressionToolKit.buildAndExpression(expression1, expression2);
    }

    private static IBooleanExpression combineOr(IBooleanExpression expression1,
                                         IBooleanExpression expression2) throws
        ConditionException
    {
        if (expression1 == null)
        {
            return expression2;
        }

        if (expression2 == null)
        {
            return expression1;
        }

        return (IBooleanExpression)ExpressionToolKit.buildOrExpression(expression1, expression2);
    }

    public static IExpression getAndExpression(IExpression expression, IBooleanExpression appendExpression) throws
        ConditionException
    {
    	IExpression result = expression;

    	if(expression ==  null)
    	{
    		result = appendExpression;
    	}
        else if(appendExpression != null)
        {
            int type = result.expressionType();
            if(ExpressionToolKit.isBooleanExp(type))
            {
            	result = ExpressionToolKit.buildAndExpression((IBooleanExpression)result, appendExpression);
            }
            else
            {
            	ISetExpression setExpression = null;
            	if(ExpressionToolKit.isSetExp(type))
            	{
            		setExpression = lastSetExpression(result);
            	}
            	IBooleanExpression booleanExpression = findTupleExpression(result);

                if(booleanExpression == null)
                {
                    setExpression.setExpression(appendExpression);
                }
                else
                    setExpression.setExpression(ExpressionToolKit.buildAndExpression(booleanExpression,
                        appendExpression));
            }

        }

        return result;
    }

    private static ISetExpression lastSetExpression(IExpression sExpression)
    {
    	if(! (ExpressionToolKit.isSetExp(sExpression.expressionType())))
    	{
    		return null;
    	}

    	IExpression childExpression = ((ISetExpression)sExpression).getExpression();

    	IExpression lastExpression = sExpression;
    	while((childExpression != null) && (!ExpressionToolKit.isTupleExp(childExpression.expressionType())))
    	{
    		lastExpression = childExpression;
    		childExpression = ((ISetExpression)childExpression).getExpression();
    	}

    	return (ISetExpression)lastExpression;
    }

    private static IBooleanExpression findTupleExpression(IExpression expression)
    {
    	IExpression sExpression = expression;

    	if(sExpression == null)
    	{
    		return null;
    	}

    	while((sExpression != null) && (! ExpressionToolKit.isTupleExp(sExpression.expressionType())))
    	{
    		if(! ExpressionToolKit.isSetExp(sExpression.expressionType()))
    		{
    			throw new RuntimeException();
    		}
    		sExpression = ((ISetExpression)sExpression).getExpression();
    	}

    	return (IBooleanExpression)sExpression;

    }

    public static IBooleanExpression getExpression(DbValueComparer dvc,
                                                   JetUUniverse universe,
                                                   String dataSourceName,
                                                   String queryName)
        throws ConditionException, JRScheduleException
    {
        return getExpression(dvc, universe, dataSourceName, queryName, -1);
    }

    public static IBooleanExpression getExpression(DbValueComparer dvc,
                                                   JetUUniverse universe,
                                              String dataSourceName,
                                              String queryName, int scopeType)
        throws ConditionException, JRScheduleException
    {
    	if (JRLog.isTrace(6))
         {
             JRLog.trace(6,
                         "ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String)...");
             DbValue dv = dvc.getValue();
             List list = null;
             if(dv.bNull)
             {
            	 list = new ArrayList();
             }
             else if((dv instanceof DbArray))
             {
            	 list = new ArrayList();
            	 DbArray dba = (DbArray)dv;
            	 int jdbcType = dba.getColDesc().sqlType;
            	 switch(jdbcType)
            	 {
            	 case Types.SMALLINT:
            	 {
                    	 short[] svs = (short[])dba.getValue();
                    	 for (int i = 0; i < svs.length; i++)
                    	 {
                            list.add(String.valueOf(svs[i]));
                    	 }
            	 }
            	 break;
            	 case Types.INTEGER:
            	 {
                    	 int[] ivs = (int[])dba.getValue();
                    	 for (int i = 0; i < ivs.length; i++)
                    	 {
                            list.add(String.valueOf(ivs[i]));
                    	 }
            	 }
            	 break;
            	 case Types.BIGINT:
            	 {
                    	 long[] lvs = (long[])dba.getValue();
                    	 for (int i = 0; i < lvs.length; i++)
                    	 {
                            list.add(String.valueOf(lvs[i]));
                    	 }
            	 }
            	 break;
            	 case Types.REAL:
            	 case Types.FLOAT:
            	 {
                 	 float[] fvs = (float[])dba.getValue();
                 	 for (int i = 0; i < fvs.length; i++)
                 	 {
                        list.add(String.valueOf(fvs[i]));
                 	 }
            	 }
            	 break;
            	 case Types.DOUBLE:
            	 {
            		 double[] dvs = (double[])dba.getValue();
            		 for (int i = 0; i < dvs.length; i++)
            		 {
            			 list.add(String.valueOf(dvs[i]));
            		 }
            	 }
            	 break;
            	 case Types.TINYINT:
            	 {
                    	 byte[] bvs = (byte[])dba.getValue();
                    	 for (int i = 0; i < bvs.length; i++)
                    	 {
                            list.add(String.valueOf(bvs[i]));
                    	 }
            	 }
            	 break;
            	 case Types.BIT:
            	 {
                    	 boolean[] bvs = (boolean[])dba.getValue();
                    	 for (int i = 0; i < bvs.length; i++)
                    	 {
                            list.add(String.valueOf(bvs[i]));
                    	 }
            	 }
            	 break;
            	 
            	 case Types.NUMERIC:
            	 case Types.DECIMAL:
            	 {
            		 BigDecimal[] numData = (BigDecimal[])dba.getValue();
            		 int rowCount = numData.length;
            		 for(int i=0; i<rowCount; i++)
            		 {
            			 list.add(String.valueOf(numData[i]));
            		 }
            	 }
            	 break;
            	  	 
            	 case Types.CHAR:
            	 case Types.VARCHAR:
            	 case Types.LONGVARCHAR:
            	 {
            		 String[] svs = (String[])dba.getValue();
            		 for (int i = 0; i < svs.length; i++)
            		 {
            			 list.add(svs[i]);
            		 }
            	 }
            	 break;
                 case Types.DATE:
                 case Types.TIME:
                 case Types.TIMESTAMP:
                 {
            		 long[] dvs = (long[])dba.getValue();
            		 SimpleDateFormat sf = null;
            		 int[] nanos = null;
            		 if(jdbcType==Types.DATE)
            		 {
            			 sf = new SimpleDateFormat("yyyy-MM-dd");
            		 }
            		 else if(jdbcType==Types.TIME)
            		 {
            			 sf = new SimpleDateFormat("HH:mm:ss");
            		 }
            		 else
            		 {
            			 sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			 nanos = dba.getNanos();
            		 }
            		 
            		 if(jdbcType==Types.TIMESTAMP)
            		 {
            			 if((nanos!=null))
            			 {
                        	 for (int i = 0; i < dvs.length; i++)
                        	 {
                        		long millis = dvs[i] + nanos[i] / 1000000;
                            	Date date = new Date(millis);
                            	list.add(sf.format(date));
                        	 }
            			 }
            			 else
            			 {
                        	 for (int i = 0; i < dvs.length; i++)
                        	 {
                        		 Date date = new Date(dvs[i]);
                                 list.add(sf.format(date));
                        	 }
            			 }
            		 }
            		 else
            		 {
            			 for (int i = 0; i < dvs.length; i++)
            			 {
            				 Date date = new Date(dvs[i]);
            				 list.add(sf.format(date));
            			 }
            		 }
                 }
                 break;
                 case Types.BOOLEAN:
                 default:
                	 if(JRLog.isTrace(6))
                	 {
                		 JRLog.trace(6, "invalid sql type: " + jdbcType);
                	 }
                	 break;
            	 }
             }
             else
             {
            	 list = new ArrayList();
         		 String value = null;
            	 if(dv instanceof DbDateTime)
            	 {
            		 String fmtstr = null;
            		 if(dv instanceof DbDate)
            		 {
            		  fmtstr = "yyyy-MM-dd";
            		 }
            		 else if(dv instanceof DbTime)
            		 {
            		  fmtstr = "HH:mm:ss";
            		 }
            		 else
            		 {
            		  fmtstr = "yyyy-MM-dd HH:mm:ss.SSS";
            		 }
            		 
            		 value = ((DbDateTime)dv).toFormatString(fmtstr);
            	 }
            	 else
            	 {
            		value = dv.toString();
            	 }
            	 list.add(value);
             }
             JRLog.trace(6,
                         "colName: " + dvc.getColumnName() +
                         " op: " + dvc.getOperString() +
                         " value: " + Tools.toString(list.toArray()) +
                         " dataSourceName: " + dataSourceName +
                         " queryName: " + queryName);
         }

        //是否是通过直接引用列名的方式得到表达式。
        //如果是则不需要再判断是DBFiled,公式还是Parameter了
        boolean accessByDirectColName = (scopeType == 0 ||
            scopeType == 1);


        IExpressionFactory expressionFactory = null;
        if(!accessByDirectColName)
        {
                  expressionFactory = ExpressionFactoryCreator.getIExpressionFactory(universe,
                      dataSourceName);
        }
        else
        {
                  expressionFactory = ExpressionFactoryCreator.getIExpressionFactory(universe,
                      dataSourceName, queryName, scopeType);
        }
        IOperatorFactory operatorFactory = ExpressionFactoryCreator.getIOperatorFactory();
        ExpressionFactoryCreator.getIOperatorInforFactory();


        IBinaryConditionExpression tripleExpression = null;

        String colName = dvc.getColumnName();
        int oper = toOperatorCode(dvc.operator);

        //左表达式。
        IVariableExpression leftExpression = null;

        //判断是DBFiled,公式还是Parameter,构造左表达式。
        if (accessByDirectColName)
        {
            leftExpression = (IVariableExpression)
                expressionFactory.createReference(colName,
                                                  accessByDirectColName);
        }
        else
        {
            switch (getMappingNameType(universe,
                                       dataSourceName, queryName, colName))
            {
                case MAPPING_TYPE_DBFIELD:
                    leftExpression = (IVariableExpression)
                        expressionFactory.createReference(colName,
                            accessByDirectColName);
                    break;
                case MAPPING_TYPE_PARAMETER:
                    leftExpression = (IVariableExpression)
                        expressionFactory.createParameter(colName, false);
                    break;

                case MAPPING_TYPE_FORMULA:
                    leftExpression = (IVariableExpression)
                        expressionFactory.createFormula(colName);
                    break;

                default:
                    Tools.logTrace(6, "invalid type of mapping type, return null.");
                    Tools.logTrace(6, "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
                    return null;
            }
        }

        DbValue dv = dvc.getValue();
        if(dv == null)
        {
        	Tools.logTrace(6, "value is null, return null.");
        	Tools.logTrace(6, "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
        	return null;
        }
        //值为null时生成 is null 条件
        if(dv.isNull())
        {
          ISingleConditionExpression nullBooleanExpression= expressionFactory.createSingleConditionExp(
              operatorFactory.createSingleConsitionOp(288358401),leftExpression);

          if(JRLog.isTrace(6))
          {
              JRLog.trace(6, "value.isNull()=ture, return: " + nullBooleanExpression.toExpString());
              JRLog.trace(6, "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
          }
          return nullBooleanExpression;
        }
        
        
        List list = null;  
        if(dv.bNull)
        {
            list = new ArrayList();
        }
        else if((dv instanceof DbArray))
        {
            list = new ArrayList();
            DbArray dba = (DbArray)dv;
            int jdbcType = dba.getColDesc().sqlType;
            switch(jdbcType)
            {
            case Types.SMALLINT:
            {
                 short[] svs = (short[])dba.getValue();
                 for (int i = 0; i < svs.length; i++)
                 {
                    list.add(String.valueOf(svs[i]));
                 }
            }
            break;
            case Types.INTEGER:
            {
                 int[] ivs = (int[])dba.getValue();
                 for (int i = 0; i < ivs.length; i++)
                 {
                    list.add(String.valueOf(ivs[i]));
                 }
            }
            break;
            case Types.BIGINT:
            {
                 long[] lvs = (long[])dba.getValue();
                 for (int i = 0; i < lvs.length; i++)
                 {
                    list.add(String.valueOf(lvs[i]));
                 }
            }
            break;
            case Types.REAL:
            case Types.FLOAT:
            {
          	  float[] fvs = (float[])dba.getValue();
          	  for (int i = 0; i < fvs.length; i++)
          	  {
                  list.add(String.valueOf(fvs[i]));
          	  }
            }
            break;
            case Types.DOUBLE:
            {
         	   double[] dvs = (double[])dba.getValue();
         	   for (int i = 0; i < dvs.length; i++)
         	   {
                 list.add(String.valueOf(dvs[i]));
         	   }
            }
            break;
            case Types.TINYINT:
            {
                 byte[] bvs = (byte[])dba.getValue();
                 for (int i = 0; i < bvs.length; i++)
                 {
                    list.add(String.valueOf(bvs[i]));
                 }
            }
            break;
            case Types.BIT:
            {
                 boolean[] bvs = (boolean[])dba.getValue();
                 for (int i = 0; i < bvs.length; i++)
                 {
                    list.add(String.valueOf(bvs[i]));
                 }
            }
            break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            {
            	BigDecimal[] numData = (BigDecimal[])dba.getValue();
            	int rowCount = numData.length;
            	for(int i=0; i<rowCount; i++)
            	{
            		list.add(String.valueOf(numData[i]));
            	}
            }
            break;
     	  	 
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            {
                 String[] svs = (String[])dba.getValue();
                 for (int i = 0; i < svs.length; i++)
                 {
                    list.add(svs[i]);
                 }
            }
            break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            {
               long[] dvs = (long[])dba.getValue();
               SimpleDateFormat sf = null;
               int[] nanos = null;
               if(jdbcType==Types.DATE)
               {
                  sf = new SimpleDateFormat("yyyy-MM-dd");
               }
               else if(jdbcType==Types.TIME)
               {
                  sf = new SimpleDateFormat("HH:mm:ss");
               }
               else
               {
                  sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  nanos = dba.getNanos();
               }
               
               if(jdbcType==Types.TIMESTAMP)
               {
                  if((nanos!=null))
                  {
                      for (int i = 0; i < dvs.length; i++)
                      {
                         long millis = dvs[i] + nanos[i] / 1000000;
                         Date date = new Date(millis);
                         list.add(sf.format(date));
                      }
                  }
                  else
                  {
                      for (int i = 0; i < dvs.length; i++)
                      {
                         Date date = new Date(dvs[i]);
                         list.add(sf.format(date));
                      }
                  }
               }
               else
               {
                  for (int i = 0; i < dvs.length; i++)
                  {
                     Date date = new Date(dvs[i]);
                     list.add(sf.format(date));
                  }
               }
            }
            break;
            case Types.BOOLEAN:
            default:
            	  if(JRLog.isTrace(6))
            	  {
                    JRLog.trace(6, "invalid sql type: " + jdbcType);
            	  }
            	  break;
            }
        }
        else
        {
            list = new ArrayList();
            String value = null;
            if(dv instanceof DbDateTime)
            {
                String fmtstr = null;
                if(dv instanceof DbDate)
                {
                   fmtstr = "yyyy-MM-dd";
                }
                else if(dv instanceof DbTime)
                {
                   fmtstr = "HH:mm:ss";
                }
                else
                {
                   fmtstr = "yyyy-MM-dd HH:mm:ss.SSS";
                }
                
                value = ((DbDateTime)dv).toFormatString(fmtstr);
            }
            else
            {
               value = dv.toString();
            }
            list.add(value);
        }

        
        if (list == null || list.size()==0)
        {
            Tools.logTrace(6, "value list is null or blank, return null.");
            Tools.logTrace(6, "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
            return null;
        }
        else if (oper == 556793857)
        {
            //in 运算
            IIn inOperator = operatorFactory.createInOp();
            IVariableList values = expressionFactory.createVariableList("");
            for(int i = 0; i < list.size(); i++)
            {
                values.addConstant(expressionFactory.createConstant( (String)list.get(i)));
            }

             tripleExpression =  expressionFactory.createBinaryInExp(inOperator, leftExpression,
                  values);
        }
        else
        {
          tripleExpression = expressionFactory.createBinaryConditionExp(
                  operatorFactory.createBinaryConditionOp(oper), leftExpression,
                  expressionFactory.createConstant( (String) list.get(0)));

        }

          if (JRLog.isTrace(6))
          {
            JRLog.trace(6,
                        "return: " + tripleExpression.toExpString());
            JRLog.trace(6,
                        "End of ReportTools.getExpression(DbValueComparer,JetUUniverse,String,String).");
          }

          return tripleExpression;

    }


    /**
     * 将DbValueComparer的运算符转换为表达式运算符的编码。
     */
    private static int toOperatorCode(int operator)
        throws JRScheduleException
    {
        switch(operator)
        {
             case 0:
                 return 556793872;
             case 1:
                 return 556793888;
             case 2:
                 return 556794112;
             case 3:
                 return 556793920;
             case 4:
                 return 556794368;
             case 5:
                 return 556793984;
             case 6:
                 return 556793857;
                     
             default:
                 throw new JRScheduleException(220004, new String[]{String.valueOf(operator)}, null);

         }
    }

    /**
     * 将报表模板序列化为xml文件
     * @param o JetObject
     * @param filePath String
     * @throws WriteFailureException
     */
    public static void saveToXml(JetRptObject o, String filePath) throws WriteFailureException
    {
        if (JRLog.isTrace(6))
        {
            JRLog.trace(6,
                        "saveToXml.saveToXml()..., o: " + o + " file: " +
                        filePath);
        }

        try
        {
            ReportLoader.save(o, "", filePath);
        }
        catch (WriteFailureException ex)
        {
           JRLog.error(2,ex);
           throw ex;

        }

        Tools.logTrace(6, "save sucessfully!");
    }


    /**
     * 根据SubReportObject，找到要联动关联的目标。当前始终返回null。
     * @param subRptObject JRObjectTemplate
     * @return Vector
     */
    public static Vector getLinkedTargetComp(JRObjectTemplate subRptObject)
    {
    	return null;
    }
    public static JetRptReportSet shrinkReportSet(JetRptReportSet originalSet, Vector subReportObjectList, boolean isClone)
    {
    	ReportSetLogic reportSetLogic = ObjectLogicFactory.getReportSetLogic();

    	JetRptReportSet tmpOriginalSet;
    	
        if(isClone)
        {
        	tmpOriginalSet = (JetRptReportSet)originalSet.deepDupWithName();
        }
        else
        {
        	tmpOriginalSet = originalSet;
        }

    	return reportSetLogic.shrinkReportSet(tmpOriginalSet, subReportObjectList);

    }
    
	public static boolean hasSubLink(JetRptSubReport subReport)
	{
		return hasSubLink(subReport, null);
	}
    public static boolean hasSubLink(JetRptSubReport subReport, JetRptDataContainer dc)
    {
    	boolean hasSubLink = false;
    	List subLinkContainer = subReport.getSubLinkContainers();
    	int containerSize = 0;
    	String dataSetName = null;
    	
    	if(dc != null)
    	{
    		dataSetName = dc.getInstName();
    	}
    	if(subLinkContainer != null)
    	{
    		containerSize = subLinkContainer.size();
    		
    		JetRptSubLinkContainer container = null;
    		for (int i = 0; i < containerSize; i++) 
    		{
    			container = (JetRptSubLinkContainer)subLinkContainer.get(i);
    			if(dataSetName != null)
    			{
    				if(container.targetCompInst != null && container.targetCompInst.get().contains(dataSetName))
    				{
	    				hasSubLink = true;
	    				break;
    				}	
    			}
    			else
    			{
	    			List dbCom = container.getSubLinks();
	    			if((dbCom != null) && (dbCom.size() > 0))
					{
	    				hasSubLink = true;
	    				break;
					}
    			}
    		}
    	}
    	
    	if(!hasSubLink && dataSetName == null)
    	{
	    	List paramList = subReport.getParameterLinks();
	    	
	    	if((paramList != null) && (paramList.size() > 0))
	    	{
	    		hasSubLink = true;
	    	}
    	}
    	
    	if(!hasSubLink)
    	{
	    	List returnValueList = subReport.getSubReturnValueContainers();
	    	
	    	if(returnValueList != null)
	    	{
		    	JetRptSubReturnValueContainer value = null;
		    	
		    	for(int i = 0; i < returnValueList.size(); i++)
		    	{
		    		value = (JetRptSubReturnValueContainer)returnValueList.get(i);
		    		
	    			if(dataSetName != null)
	    			{
	    				if(value.returnValueComponent != null && value.returnValueComponent.get().equals(dataSetName))
		    			{
		    				hasSubLink = true;
		    				break;
		    			}
	    			}
	    			else
	    			{
	    				List returnValue = value.getReturnVlaues();
	    				
	    				if(returnValue != null && returnValue.size() > 0)
	    				{
	    					hasSubLink = true;
	    					break;
	    				}
	    			}  		
		    	}
	    	}
    	}
    	
    	return hasSubLink;
    }

    public static List getDBFieldNameList(JetUUniverse universe, String dataSourceName,
                                          JetUFormulaInterface jrFormula)
    {
        Vector resultVector = new Vector();
        collectDbFieldNames(universe, dataSourceName, jrFormula, resultVector);
        return resultVector;
    }


    private static void collectDbFieldNames(JetUUniverse universe, String dataSourceName,
                                  JetUFormulaInterface jrFormula, Vector vtResult)
    {
        FormulaInfo fInfo = jrFormula.getFormulaInfo();
        Vector vtFields = fInfo.refDBfield;
        Vector vtFmls = fInfo.refFormula;

        for (int i = 0; i < vtFields.size(); i++)
        {
            String fieldName = ((String) vtFields.elementAt(i)).toUpperCase();
            if (vtResult.contains(fieldName) == false)
            {
                vtResult.addElement(fieldName);
            }
        }

        JetUResourceEntity jrEntity = null;
        int nSize = vtFmls.size();
        for (int i = 0; i < nSize; i++)
        {
            jrEntity = universe.getMaterialByName(dataSourceName,
                (String) vtFmls.elementAt(i));
            if ( (jrEntity == null) || (jrEntity instanceof JetUFormulaInterface == false))
            {
                continue;
            }
            collectDbFieldNames(universe, dataSourceName, (JetUFormulaInterface) jrEntity, vtResult);

        }
    }

    public static List getParamNameList(JetUUniverse universe, String dataSourceName,
                                        JetUFormulaInterface jrFormula)
    {
        Vector resultVector = new Vector();
        collectParamNames(universe, dataSourceName, jrFormula, resultVector);
        return resultVector;
    }


    private static void collectParamNames(JetUUniverse universe, String dataSourceName,
                                           JetUFormulaInterface jrFormula, Vector vtResult)
    {
        FormulaInfo fInfo = jrFormula.getFormulaInfo();
        Vector vtParams = fInfo.refParameter;
        Vector vtFmls = fInfo.refFormula;

        for (int i = 0; i < vtParams.size(); i++)
        {
            String fieldName = ((String) vtParams.elementAt(i)).toUpperCase();
            if (vtResult.contains(fieldName) == false)
            {
                vtResult.addElement(fieldName);
            }
        }

        JetUResourceEntity jrEntity = null;
        int nSize = vtFmls.size();
        for (int i = 0; i < nSize; i++)
        {
            jrEntity = universe.getMaterialByName(dataSourceName,
                (String) vtFmls.elementAt(i));
            if ( (jrEntity == null) || (jrEntity instanceof JetUFormulaInterface == false))
            {
                continue;
            }
            collectParamNames(universe, dataSourceName, (JetUFormulaInterface) jrEntity, vtResult);

        }
    }

    public static HashVector getRefUFmls(JetUUniverse universe, String dataSourceName,
                                JetUFormula jrFormula)
    {
        HashVector refHashVector = new HashVector();
        collectFormulas(universe, dataSourceName, jrFormula, refHashVector);
        return refHashVector;

    }


    private static void collectFormulas(JetUUniverse universe, String dataSourceName,
                              JetUFormula jrFormula, HashVector vtRef)
    {
        String key = jrFormula.getResourceName().toUpperCase();

        if (vtRef.contains(key))
        {
            return;
        }

        vtRef.put(key, jrFormula);

        FormulaInfo fInfo = jrFormula.getFormulaInfo();
        Vector refFmls = fInfo.refFormula;

        JetUResourceEntity jrEntity = null;
        int nSize = refFmls.size();
        String fmlName = "";
        for (int i = 0; i < nSize; i++)
        {
            fmlName = (String) refFmls.elementAt(i);
            jrEntity = universe.getMaterialByName(dataSourceName, fmlName);
            if ( (jrEntity == null) || (jrEntity instanceof JetUFormula == false))
            {
                continue;
            }
            collectFormulas(universe, dataSourceName, (JetUFormula) jrEntity, vtRef);
        }
    }
    
	/**
	 * 根据公式的属性来确定当前公式所属的公式级别，参照{@link #FORMULA_TYPE_CONSTANT_LEVER},
	 * {@link #FORMULA_TYPE_PAGE_LEVER}, {@link #FORMULA_TYPE_GLOBAL_LEVER},
	 * {@link #FORMULA_TYPE_GROUP_LEVER},{@link #FORMULA_TYPE_RECORD_LEVER_PASS1 },
	 * {@link #FORMULA_TYPE_RECORD_LEVER_PASS2}
	 * @param formula  JetUFormula
	 * @return int 返回的公式级别，公式未解析成功时返回-1
	 */
	public static int getFormulaType(JetUUniverse universe, String queryName , JetUFormula formula) 
	{
		int formulaLevel = -1;		

		if(!formula.isParsedOK())
		{
			return formulaLevel;
		}

		FormulaInfo finfo = formula.formulainfo;
		//常量公式类型
		if(finfo.formulatype.getAttr() == 9)
		{
			formulaLevel = FORMULA_TYPE_CONSTANT_LEVER;
		}
		else if((finfo.isUsePageVar()) || finfo.isNextPrev()
			|| finfo.isNoRecordCalled())
		{
		    
			formulaLevel = FORMULA_TYPE_PAGE_LEVER;
		}
		else
		{
			if(finfo.formulatype.IsSum())
			{				
				formulaLevel = FORMULA_TYPE_GROUP_LEVER;
			}
			else if(finfo.isGlobal && !finfo.isSysVar() && (finfo.refDBfield.size()<1) && (finfo.refFormula.size()<1))
			{				
				formulaLevel = FORMULA_TYPE_GLOBAL_LEVER;
			}
			else if(finfo.isGroupby)
			{
				formulaLevel = FORMULA_TYPE_RECORD_LEVER_PASS2;
			}
			else
			{
				formulaLevel = FORMULA_TYPE_RECORD_LEVER_PASS1;
			}
		}
		return formulaLevel;
	}
	
	
	/**
	 * 通过dataSet中链接信息组装成IExpression返回，如果返回为null表示无链接条件。
	 * @param masterContainer JetRptDataContainer
	 * @param subLinkContainer JSubLinkContainer
	 * @param processor SubLinkProcessor
	 * @param universe JetUUniverse
	 * @return IExpression
	 */
	public static IExpression getIExpression(JetRptDataContainer masterContainer, 
					  JSubLinkContainer subLinkContainer, SubLinkProcessor processor,
					  JetUUniverse universe) throws JRScheduleException
	{
		IExpression iExpression = null;
		String dataContainerName = masterContainer.getInstName();
		
		if(subLinkContainer != null)
		{
			if(subLinkContainer.getType() == 2)
			{
				DataSet dataSet = getDataSet(masterContainer);
				
				if(dataSet == null)
				{
					return null;
				}
				
				String masterName = masterContainer.getInstName();

				try
				{
					iExpression = subLinkContainer.getIExpression(masterName, dataSet, universe);
				}
				catch(ConditionException ce)
				{
					throw new JRScheduleException(225002, 
					    new String[]{" DataContainer [" + masterContainer.getInstName() + "]"}, ce);
				}
			}
			else
			{
				List masterList = subLinkContainer.getDataContainerNames();
				if(masterList != null && masterList.contains(dataContainerName))
				{
					try
					{
						iExpression = processor.getExpression(subLinkContainer, universe);
					}
					catch(ConditionException ce)
					{
						throw new JRScheduleException(225002, 
							new String[]{" DataContainer [" + masterContainer.getInstName() + "]"}, ce);
					}
				}
			}
		}
		
		return iExpression;
	}

	
	/**
	 * 从业务逻辑模型中取得指定字段的映射名称的类型，有三种
	 * 直接字段映射，参数字段映射和公式字段映射
	 * @param universe JetUUniverse
	 * @param dataSourceName String
	 * @param queryName String
	 * @param fieldName String
	 * @return int
	 */
	public static int getMappingNameType(
		JetUUniverse universe,
		String dataSourceName,
		String queryName,
		String fieldName)
		throws JRScheduleException
	{
		JetUQueriable queriable =
		universe.getQueriableByResourceName(dataSourceName, queryName);
		if (null != queriable && null != queriable.getFieldByResourceName(fieldName))
		{
			return MAPPING_TYPE_DBFIELD;
		}
		JetUDatabase database = universe.getDatabase(dataSourceName);
		if (null == database)
		{
			// 因为数据源的原因，所以不能确定此列的类型
			throw new JRScheduleException(220021,
				new String[] { fieldName, dataSourceName, queryName} , null);
		}
		JetUResourceEntity entity = database.getResourceByName(fieldName);
		if (null != entity)
		{
			if (entity instanceof JetUParameter)
			{
				// 参数类型
				return MAPPING_TYPE_PARAMETER;
			}
			if (entity instanceof JetUFormula)
			{
				// 公式类型
				return MAPPING_TYPE_FORMULA;
			}
		}
		throw new JRScheduleException(220021,
			new String[] { fieldName, dataSourceName, queryName} , null);
	}
	
	/**
	 * 添加mappingName到Vector中，要去掉相同的mappingName和空串。
	 * @param names Vector
	 * @param name String
	 */
	public static void addMappingNames(Vector names, String name)
	{
		if((name != null)&&(name.trim().length()>0)&&(!names.contains(name)))
		{
			names.add(name);
		}
	}
	
	
	/**
	 * 返回按照分支分的公式列表的Hashtable.
	 * @param allFormulas Vector
	 * @param ret Hashtable 以公式名称为key，value为分支名称
	 * @param returnFormulaName int 为0时返回公式的名称，否则返回公式的列描述
	 * @return Hashtable 以分支名称为key，value为Vector。
	 */
	public static Hashtable getBranchToFmls(Vector allFormulas, Hashtable ret, int returnFormulaName)
	{	
		Hashtable binding = new Hashtable();
		
		if(allFormulas != null)
		{			
			for(int i=0; i<allFormulas.size(); i++)
			{
				JetRptFormula formula = (JetRptFormula)allFormulas.elementAt(i);
				
				String fmlName = formula.getName();
				String branchName = fmlName;
				
				if(ret!=null && ret.containsKey(fmlName))
				{
					branchName = (String)ret.get(fmlName);
				}
				else
				{
					branchName = "";
				}
				
				
				Vector vf = (Vector)binding.get(branchName);
				if(vf == null)
				{
		      vf = new Vector();
				  binding.put(branchName, vf);
				}
				if (returnFormulaName == 0)
				{
					vf.addElement(formula.name.get());
				}
				else
				{
					vf.addElement(formula.getColDesc());
				}
			}	
		}
	
		return binding;
	}
	
	/**
	 * 为每个分支的数据集按照要求绑定查询条件。
	 * @param containerName String
	 * @param fieldInBranch Hashtable
	 * @param filterFml Hashtable
	 * @param subLinkContainer JSubLinkContainer
	 * @param binding Hashtable 为更新的Hashtable，是一个分支名称为key，为Vector为value。
	 * @param parameterNames Hashtable
	 * @param universe JetUUniverse
	 */	
	public static void getBranchToFilter(String containerName, 
			Hashtable fieldInBranch,
			Hashtable filterFml,
			JSubLinkContainer subLinkContainer, 
			Hashtable binding, 
			Hashtable parameterNames,
			JetUUniverse universe)
	{
		if(subLinkContainer != null)
		{
			boolean isMatch = false;
			List scNames = subLinkContainer.getDataContainerNames();
			if(scNames != null && scNames.contains(containerName))
			{
				isMatch = true;
			}
			
			if(isMatch)
			{
				List subLinks = subLinkContainer.getSubLinks();
				
				getBranchToDbValueComparer(fieldInBranch, filterFml, 
							    subLinks, binding, parameterNames);						
				
			}
			
		}
	}
	
	/**
	 * 将DbValueComparer根据其列名放入对应分支的Vector中。
	 * @param fieldInBranch Hashtable 以列名称为key，value是一个分支名称 
	 * @param filterFml Hashtable 以列名称为key，value是一个分支名称，在fieldInBranch中找不到时使用
	 * @param dvcs List 需要处理的DbValueComparer
	 * @param branches Hashtable 需要更新的以分支名称为key，value为存放DbValueComparer的Vector。
	 * @param parameterNames Hashtable 以大写参数名称为key，value为ParamDesc
	 */
	public static void getBranchToDbValueComparer(Hashtable fieldInBranch,
												  Hashtable filterFml,
												  List dvcs,
												  Hashtable branches,
												  Hashtable parameterNames)
	{
		if(dvcs != null && dvcs.size()>0)
		{
			for (int i = 0; i < dvcs.size(); i++)
			{
				DbValueComparer dvc = (DbValueComparer)dvcs.get(i);
				String columnName = dvc.columnName;
				
				//过滤条件的列是查询参数时，直接设置参数值。
				if(parameterNames.containsKey(columnName.toUpperCase())) 
				{
					 
					ParamDesc paramDesc = (ParamDesc) parameterNames.get(columnName.toUpperCase());
					paramDesc.set(dvc.getValue());

				}
				else
				{
				String branchName = getAvailableBranch(columnName, fieldInBranch, filterFml);
				
				Vector vbranch = (Vector)branches.get(branchName);
				if(vbranch == null)
				{
					vbranch = new Vector();
					branches.put(branchName, vbranch);
				}
				
				//dvc为引用，深度拷贝出一个来
				DbValueComparer localDvc = new DbValueComparer();
				localDvc.columnName = dvc.columnName;
				localDvc.value = (DbValue)dvc.value.clone();
				localDvc.operator = dvc.operator;
				
				vbranch.addElement(localDvc);
				}
			}
		}
	}
	
	/**
	 * 分析出列columnName所属的分支，如果找不到关系放到缺省的分支中。
	 * @param columnName String
	 * @param fieldInBranch Hashtable
	 * @param filterFml Hashtable
	 * @return String
	 */
	public static String getAvailableBranch(String columnName, 
			  Hashtable fieldInBranch,
			  Hashtable filterFml)
	{
		String branchName = ""; //default
		
		if(fieldInBranch!=null)
		{
			String db = (String)fieldInBranch.get(columnName);
			if(db != null)
			{
				branchName = db;
			}
			else if(filterFml!=null)
			{
				String fml = (String)filterFml.get(columnName);
				if(fml != null)
				{
					branchName = fml;
				}
			}
		}
		
		return branchName;
	}
	
	/**
	 * 合并filter到all中，all的Hashtable以分支名称为key，value为Vector。
	 * @param all Hashtable
	 * @param filter Hashtable
	 * @return Hashtable
	 */
	public static Hashtable mergeBranchToFilter(Hashtable all, Hashtable filter)
	{
		Hashtable binding = new Hashtable();
		
		if(all != null && all.size() > 0)
		{
			Enumeration ekey = all.keys();
			while(ekey.hasMoreElements())
			{
				String key = (String)ekey.nextElement();
				Vector o = (Vector)all.get(key);
				Vector v = new Vector();
				for(int i=0; i<o.size(); i++)
				{
					v.addElement(o.elementAt(i));
				}
				binding.put(key, v);
			}
		}
		
		if(filter != null && filter.size() > 0)
		{
			Enumeration ekey = filter.keys();
			while(ekey.hasMoreElements())
			{
				String key = (String)ekey.nextElement();
				Vector f = (Vector)filter.get(key);
				Vector v = (Vector)binding.get(key);
				if(v == null)
				{
					v = new Vector();
					binding.put(key, v);
				}
				
				for(int i=0; i<f.size(); i++)
				{
					v.addElement(f.elementAt(i));
				}
			}
		}
		
		return binding;
	}
	
	/**
	 * 将一个IExpression按照公式的使用分支返回。
	 * @param iParent IExpression
	 * @param branchToFmls Map
	 * @return Hashtable，分支名称为key,值为对应的IExpression所经过分支的合并。
	 */
	public static Map divideIExpressionByBranch(ITupleExpression iParent, 
												Map branchToFmls)
		throws UserException, ConditionException
	{	
		Hashtable result = new Hashtable(branchToFmls.size());
		
		for(Iterator it=branchToFmls.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)it.next();
			Object name = entry.getKey();
			List fmls = (List)entry.getValue();
			
			ITupleExpression exp = checkITupleExpression(iParent, fmls);
			if(exp != null)
			{
				result.put(name, exp);
			}		
			
		}
		
		return result;
	}
	
	/*
	 * 二元条件表达式
	 */
	private static IBinaryConditionExpression checkBinaryCondition(IBinaryConditionExpression e, List fmls)
		throws UserException, ConditionException
	{
		int type = e.getExpression2().expressionType();
		if(!(ExpressionToolKit.isConstant(type) || ExpressionToolKit.isVariableList(type)))
		{
			throw new UserException(210509);
		}
		
		IExpression vExp = e.getExpression1();
		type = vExp.expressionType();
		if(!(ExpressionToolKit.isReference(type) || ExpressionToolKit.isFormula(type)))
		{
			if(ExpressionToolKit.isParameter(type))
			{
				return e;
			}
			else
			{
				throw new UserException(210508);
			}
		}
		String name = variableName((IVariableExpression)vExp);
		if(fmls.contains(name))
		{
			return e;
		}
		else
		{
			return null;
		}
	}
	
	/*
	 * 一元条件表达式
	 */
	private static ISingleConditionExpression checkSingleCondition(ISingleConditionExpression e, List fmls)
		throws UserException, ConditionException
	{
		int operatorType = e.getOperator().operatorType();
		if(!(OperatorToolKit.isNotNull(operatorType) || OperatorToolKit.isNull(operatorType)))
		{
			throw new UserException(210505);
		}
		
		IExpression vExp = e.getExpression();
		int type = vExp.expressionType();
		if(!(ExpressionToolKit.isReference(type) || ExpressionToolKit.isFormula(type)))
		{
			if(ExpressionToolKit.isParameter(type))
			{
				return e;
			}
			else
			{
				throw new UserException(210508);
			}
		}
		
		String name = variableName((IVariableExpression)vExp);
		if(fmls.contains(name))
		{
			return e;
		}
		else
		{
			return null;
		}
		
	}
	
	/*
	 * 条件表达式单表达式的逻辑运算，目前只有not op
	 */
	private static ITupleExpression checkSingleLogic(ISingleLogicExpression e, List fmls)
		throws UserException, ConditionException
	{
		int operatorType = e.getOperator().operatorType();
		if(!OperatorToolKit.isNot(operatorType))
		{
			throw new UserException(210505);
		}
		
		IExpression exp = e.getExpression();
		int type = exp.expressionType();
		if(!ExpressionToolKit.isBooleanExp(type))
		{
			throw new UserException(210505);
		}

		ITupleExpression ce = checkITupleExpression((ITupleExpression)exp, fmls);
		if(ce == null)
		{
			return null;
		}
		else if(ce == exp)
		{
			return e;
		}
		else
		{
			IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
			return (ITupleExpression)ef.createSingleLogicExp((ISingleLogicOperator)e.getOperator(),
							(IBooleanExpression)ce);
		}

	}
	
	/*
	 * 三元条件表达式
	 */
	private static ITripleConditionExpression checkTripleCondition(ITripleConditionExpression e, List fmls) 
		throws UserException, ConditionException
	{
		int operatorType = e.getOperator().operatorType();
		if(!(OperatorToolKit.isBetween(operatorType) || OperatorToolKit.isNotBetween(operatorType)))
		{
			throw new UserException(210505);
		}
		
		IExpression vExp = e.getExpression2();
		int type2 = vExp.expressionType();
		if((ExpressionToolKit.isConstant(type2) || ExpressionToolKit.isVariableList(type2)))
		{
			vExp = e.getExpression3();
			type2 = vExp.expressionType();
			if(!(ExpressionToolKit.isConstant(type2) || ExpressionToolKit.isVariableList(type2)))
			{
				throw new UserException(210509);
			}
		}
		else
		{
			throw new UserException(210509);
		}
		
		vExp = e.getExpression1();
		int type = vExp.expressionType();
		if(!(ExpressionToolKit.isReference(type) || ExpressionToolKit.isFormula(type)))
		{
			if(ExpressionToolKit.isParameter(type))
			{
				return e;
			}
			else
			{
				throw new UserException(210508);
			}
		}
		String name = variableName((IVariableExpression)vExp);
		if(fmls.contains(name))
		{
			return e;
		}
		else
		{
			return null;
		}
	}

	/*
	 * 条件表达式多表达式的逻辑运算
	 */
	private static ITupleExpression checkMultiLogic(IMultiLogicExpression e, List fmls)
		throws UserException, ConditionException
	{
		IExpression[] exps = e.getExpressions();
		IExpression[] rtnExp = new IExpression[exps.length];
		
		for(int i = 0; i < exps.length; i++)
		{
			int type = exps[i].expressionType();
			if(!ExpressionToolKit.isTupleExp(type))
			{
				throw new UserException(210505);
			}
			rtnExp[i] = checkITupleExpression((ITupleExpression)exps[i], fmls);
		}
		
		boolean replace = false;
		List list = new Vector();
		for(int i = 0; i < exps.length; i++)
		{
			if(rtnExp[i] != null)
			{
				if(!replace)
				{
					replace = (exps[i] != rtnExp[i]);
				}
				list.add(rtnExp[i]);
			}
		}
		
		if(list.size() == 0)
		{
			return null;
		}
		else if(list.size() == 1)
		{
			return (ITupleExpression)list.get(0);
		}
		else if((list.size() < rtnExp.length) || ((list.size() == rtnExp.length) && replace))
		{
			IExpression[] newExp = new IExpression[list.size()];
			for(int i = 0; i < list.size(); i++)
			{
				newExp[i] = (IExpression)list.get(i);
			}
			IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
			return (ITupleExpression)ef.createMultiLogicExp((IMultiLogicOperator)e.getOperator(),
					newExp);
		}
		else
		{
			return e;
		}
	}
	
	/*
	 * 两个条件表达式的逻辑运算，目前只有 and 和 or
	 */
	private static ITupleExpression checkBinaryLogic(IBinaryLogicExpression e, List fmls) 
		throws UserException, ConditionException
	{
		ITupleExpression exp1, exp2;
		IExpression vExp = e.getExpression1();
		IExpression vExp2 = e.getExpression2();
		
		if(ExpressionToolKit.isTupleExp(vExp.expressionType()))
		{
			exp1 = checkITupleExpression((ITupleExpression)vExp, fmls);
		}
		else
		{
			throw new UserException(210506);
		}
		
		if(ExpressionToolKit.isTupleExp(vExp2.expressionType()))
		{
			exp2 = checkITupleExpression((ITupleExpression)vExp2, fmls);
		}
		else
		{
			throw new UserException(210507);
		}
		
		if((exp1 == null) && (exp2 == null))
		{
			return null;
		}
		else if((exp1 == null) || (exp2 == null))
		{
			if(exp1 == null)
			{
				return exp2;
			}
			else
			{
				return exp1;
			}
		}
		else
		{
			if((exp1 == vExp) && (exp2 == vExp2))
			{
				return e;
			}
			else
			{
				IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
				return (ITupleExpression)ef.createBinaryLogicExp((IBinaryLogicOperator)e.getOperator(),
						(IBooleanExpression)exp1, 
						(IBooleanExpression)exp2);
			}
		}
	}
	
	/*
	 * 分析出合法的用于计算目标fmls中公式的条件表达式
	 * 
	 */
	public static ITupleExpression checkITupleExpression(ITupleExpression iTuple, List fmls)
		throws ConditionException, UserException
	{
		int type = iTuple.expressionType();
		if(ExpressionToolKit.isBinaryTupleExp(type))
		{
			if(ExpressionToolKit.isBinaryConditionExp(type))
			{
				return checkBinaryCondition((IBinaryConditionExpression)iTuple, fmls);
			}
			else if(ExpressionToolKit.isBinaryLogicExp(type))
			{
				return checkBinaryLogic((IBinaryLogicExpression)iTuple, fmls);
			}
		}
		else if(ExpressionToolKit.isTripleTupleExp(type))
		{
			if(ExpressionToolKit.isTripleConditonExp(type))
			{
				return checkTripleCondition((ITripleConditionExpression)iTuple, fmls);
			}
		}
		else if(ExpressionToolKit.isSingleTupleExp(type))
		{
			if(ExpressionToolKit.isSingleConditionExp(type))
			{
				return checkSingleCondition((ISingleConditionExpression)iTuple, fmls);
			}
			else if(ExpressionToolKit.isSingleLogicExp(type))
			{
				return checkSingleLogic((ISingleLogicExpression)iTuple, fmls);
			}
		}
		else if(ExpressionToolKit.isMultiExp(type)
				&& ExpressionToolKit.isMultiLogicExp(type))
		{
			return checkMultiLogic((IMultiLogicExpression)iTuple, fmls);
		}
		
		throw new UserException(210505);
	}
	
	/*
	 * 获得expression的名称
	 * 
	 */
	private static String variableName(IVariableExpression e)
		throws ConditionException, UserException
	{
		int type = e.expressionType();
		
		if(ExpressionToolKit.isConstant(type))
		{
			return ((IConstant)e).getValue();
		}
		else
		{
			if(ExpressionToolKit.isFormula(type))
			{
				return ((IFormula)e).getName();
			}
			else if(ExpressionToolKit.isParameter(type))
			{
				return ((IParameter)e).getName();
			}
			else if(ExpressionToolKit.isReference(type))
			{
				return ((IReference)e).getAttributeName();
			}
			else if(ExpressionToolKit.isVariableList(type))
			{
				int size = ((IVariableList)e).size();
				if(size == 0)
				{
					throw new UserException(210510);
				}
				StringBuffer sb = new StringBuffer(size * 4);
				final char NAME_SEPARATOR = (char)7;
				int i = 0;
				while(i < size-1)
				{	
					sb.append(variableName(((IVariableList)e).getVariableExp(i)));
					sb.append(String.valueOf(NAME_SEPARATOR));
					i++;
				}
				sb.append(variableName(((IVariableList)e).getVariableExp(size-1)));
				return sb.toString();
			}
			else
			{
				throw new UserException(210511);
			}
		}
	}
	
	/**
	 * 根据MeasureInfo的定义生成JetRptSummary
	 * @param summary MeasureInfo
	 * @return JetRptSummary
	 */
	public static JetRptSummary buildRptFormula(String name, MeasureInfo summary, FormulaContainer dataSource) throws FormulaSyntaxErrorException
	{
		return buildRptFormula(name, summary, dataSource, false, null);
	}

	/**
	 * 根据MeasureInfo的定义生成JetRptSummary
	 * @return JetRptSummary
	 */
	public static JetRptSummary buildRptFormula(String name, MeasureInfo summary, FormulaContainer dataSource,
		boolean caseByBla, Vector allColAttrs)
	throws FormulaSyntaxErrorException
	{
		String upperName = name.toUpperCase();
		JetRptSummary jrSummary = new JetRptSummary();
		jrSummary.setName(upperName);
		jrSummary.setDataSource(dataSource);

		String specFuncKey = null;
		String func = summary.getAggFunction();
		String groupKey = "0";

		String fieldName = summary.getRefMappingName().toUpperCase();
		if(func == null || func == "") func = "NONE";

		if(caseByBla && allColAttrs != null)
		{
			String flyMeasurePara = name.substring(name.indexOf("@_@") + 3);
			String value =fieldName;

			for (int i = 0; i < allColAttrs.size(); i++)
			{
				String columnName = (String) allColAttrs.get(i);
				if(columnName.startsWith(value) && columnName.endsWith(flyMeasurePara))
				{
					fieldName = columnName;
					break;
				}
			}
		}

		if(specFuncKey != null && specFuncKey.length() > 0)
		{
			jrSummary.setExpression(func, fieldName, groupKey, specFuncKey);
		}
		else
		{
			jrSummary.setExpression(func, fieldName, groupKey);
		}

		FormulatoJava fj = new FormulatoJava("", null);

		jrSummary.parseFormula(fj);

		return jrSummary;
	}
	/**
	 * 根据UserFormula的定义生成JetRptFormula
	 * @param measure JetUFormulaInterface
	 * @param dataSource FormulaContainer
	 * @return JetRptFormula
	 */
	public static JetRptFormula buildRptFormula(String name, JetUFormulaInterface measure, FormulaContainer dataSource)
											throws FormulaSyntaxErrorException
	{
		JetRptFormula jrSummary = null;
    boolean isDynamicSummary = isUseDynamicSummary(measure);

		if(measure instanceof JetUSummary)
		{
			JetUSummary funcMeasure = (JetUSummary)measure;
			jrSummary = new JetRptSummary();
			jrSummary.setDataSource(dataSource);
			jrSummary.setName(name);
			String specFuncKey = funcMeasure.getSpecFuncKey();
			String groupKey = funcMeasure.getGroupByFld();
      if(isDynamicSummary)
      {
        int group = -1;
        try
        {
          group = Integer.parseInt(groupKey);
          if(group > 0)
          {
            group = 0;
          }
          groupKey = (new Integer(group)).toString();
        }
        catch(NumberFormatException nfe)
        {
          throw new FormulaSyntaxErrorException(name,
            " Group by value error. It is not integer value for dynamic summary!");
        }

      }

			if(specFuncKey != null && specFuncKey.length() > 0)
			{
			  ((JetRptSummary)jrSummary).setExpression(funcMeasure.getFunction(), funcMeasure.getFieldName(), groupKey, specFuncKey);
			}
			else
			{
			  ((JetRptSummary)jrSummary).setExpression(funcMeasure.getFunction(), funcMeasure.getFieldName(), groupKey);
			}

			FormulatoJava fj = new FormulatoJava("", null);

			jrSummary.parseFormula(fj);

		}
		else
		{
			jrSummary = new JetRptFormula(name,measure.getExpression(),dataSource);
			jrSummary.formulainfo = (FormulaInfo)measure.getFormulaInfo().clone();
			jrSummary.formulainfo.formulatype.setSymName(name);

			DbColDesc desc = (DbColDesc)((JetUResourceEntity)measure).getColDesc().clone();
			desc.setColName(name);
			jrSummary.setColDesc(desc);
		}


		return jrSummary;
	}

	/**
	 * 判断公式是否使用了动态统计函数
	 * @param jetUFormulaInterface JetUFormulaInterface
	 * @return boolean
	 */
	public static boolean isUseDynamicSummary(JetUFormulaInterface jetUFormulaInterface)
	{
		boolean yesOrNo = false;
		if(jetUFormulaInterface!=null)
		{
			Vector refAggregation = jetUFormulaInterface.getFormulaInfo().refAggregation;
			int size = refAggregation.size();

			for (int i = 0; i < size; i++)
			{
				Aggregation aggregation = (Aggregation) refAggregation.elementAt(i);
				if(aggregation.getAggDesc().isDynamicSummary())
				{
					yesOrNo = true;
					break;
				}
			}
		}
		return yesOrNo;
	}

	public static JetProperty getBLPropertyUseColumnName(JetObject control,
														 String columnName)
	{
		JetProperty property = null;
		//从列名称得到业务逻辑名称，目地算法为：ColumnableMapping.getBLColumnNameByColumnName
		String blName = ColumnableMapping.getBLColumnNameByColumnName(control, columnName);

		if(blName != null)
		{
			JetProperty property2 = control.nameToProperty(blName);

			/*
			 * 如果得到的property不是JetBLColumnable类型， 表示这个property
			 * 无法用来标识这个业务逻辑引用列。 同时也检测此property的值是否有意义。
			 */
			if (property2 instanceof JetBLColumnable)
			{
				if (useProperty(property2))
				{
					property = property2;
				}
			}
		}

		return property;
	}

	/**
	 * 提供被指定property当前设定的是否是一个有意义的值。
	 * @param property : The property.
	 * @return boolean
	 */
	public static boolean useProperty(JetProperty property)
	{
		boolean radical = false;
		if(property != null)
		{
			String value = null;
			boolean checkData = false;
			if(property instanceof JetBLColumnName || property instanceof JetColumnName)
			{
				value = property.toString();
				checkData = true;
			}
			else if(property instanceof JetVector)
			{
				Vector dataValue = ((JetVector)property).get();
				if (dataValue != null && dataValue.size() > 0)
				{
					value = (String) dataValue.firstElement();
					checkData = true;
				}
			}
			
			if(checkData)
			{
				if ((value != null) && !value.equals(""))
				{
					radical = true;
				}
			}
		}
		return radical;
	}
	
	/**
	 * 得到指定数据源dataSourceName, queryName下提供给blName的RuntimeResourceEntity资源
	 * @param universe JetUUniverse
	 * @param dataSourceName String
	 * @param queryName String
	 * @param blName String
	 * @param mappingName String
	 * @param useBL boolean
	 * @return Object
	 */
	public static Object getResourceEntity(JetUUniverse universe, String dataSourceName, 
										   String queryName, String blName, String mappingName, boolean useBL)
	{
		return getResourceEntity(universe, dataSourceName, queryName, blName, mappingName, 1, useBL);
	}
	
	/**
	 * 得到dataSourceName, queryName下提供给blName的RuntimeResourceEntity资源
	 * @param universe JetUUniverse
	 * @param dataSourceName String
	 * @param queryName String
	 * @param fieldName String 
	 * @param blName String
	 * @param dataResourceType int 
	 * @param useBL boolean 当useUseBL为false的时候用来取得列定义的java.sql.Types类型。
	 * @return Object 如果没有找到entity，返回null。
	 */
	public static Object getResourceEntity(JetUUniverse universe, String dataSourceName, 
								 				String queryName, String fieldName, String blName, int dataResourceType, boolean useBL)
	{
	      Object resourceEntity = null;
	      if(universe != null)
	      {
			if(useBL == false)
			{
				resourceEntity = universe.getResourceByName(dataSourceName, queryName, fieldName);
			}
			else
			{
			   JBusinessLogic businessLogic = null;
			   if (dataResourceType == 1)
			   {
			      businessLogic = getBL(universe,dataSourceName,queryName,blName);
			    }
		      if (dataResourceType == 2)
		       {
		         businessLogic = getBV(universe,dataSourceName,queryName,blName);
		       }
	     	
		       if(businessLogic != null)
		       {
		         resourceEntity = businessLogic.get(fieldName);
		       }
		       else
		       {//如果没有取得资源，转换为直接资源物化列来取得资源定义。
		         resourceEntity = getResourceEntity(universe, dataSourceName, queryName, fieldName, blName, false);
		       }
		         
		       if(resourceEntity == null)
		       {
			     Object obj = getResourceEntity(universe, dataSourceName, queryName, fieldName, blName, false);
			     if(obj instanceof JetUParameter)
			     {
  			        resourceEntity = obj;
			     }
		       }
		   	}
	      }

		return resourceEntity;
	}
	
   /**
  * 取得业务视图对象
  * @param universe JetUUniverse
  * @param dataSourceName String
  * @param queryName String
  * @param blName String
  * @return JBusinessView
  */
 	public static JBusinessView getBV(final JetUUniverse universe, final String dataSourceName, final String queryName, final String blName)
 	{
   		JBusinessView businessView = null;
   		JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName,queryName);
   		if(queriable instanceof JetUQuery)
   		{
      		businessView = ((JetUQuery)queriable).getBV();
   		}
   		else if(queriable instanceof JetUFileQuery)
   		{
      		businessView = ((JetUFileQuery)queriable).getBV();
   		}
   		else if(queriable instanceof JetUProcedure)
   		{
      		businessView = ((JetUProcedure)queriable).getBV();
   		}
   		else if(queriable instanceof JetUUserDataSource)
   		{
      		businessView = ((JetUUserDataSource)queriable).getBV();
   		}
   		return businessView;
 	}
 	
    /**
  * 取得业务逻辑模型。
  * @param universe JetUUniverse
  * @param dataSourceName String
  * @param queryName String
  * @param blName String
  * @return JBusinessLogic
  */
 public static JBusinessLogic getBL(final JetUUniverse universe, final String dataSourceName, final String queryName, final String blName)
 {
   JBusinessLogic businessLogic = null;
   JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName,queryName);
   if(queriable instanceof JetUQuery)
   {
      businessLogic = ((JetUQuery)queriable).getBL();
   }
   else if(queriable instanceof JetUFileQuery)
   {
      businessLogic = ((JetUFileQuery)queriable).getBL();
   }
   else if(queriable instanceof JetUProcedure)
   {
      businessLogic = ((JetUProcedure)queriable).getBL();
   }
   else if(queriable instanceof JetUUserDataSource)
   {
      businessLogic = ((JetUUserDataSource)queriable).getBL();
   }
   return businessLogic;
 }
 /**
  * 在单模型下取得BLNode。
  */
public static BLNode getBLNode(final JetRptReport report, final JetUUniverse universe,final String dataSourceName, final String queryName, final String blName , final int scaopeType , final String nodeName)
{
	Scope scope = new Scope(report,universe,dataSourceName,queryName,blName,scaopeType);
	return scope.getBLNodeByBLQualifyName(nodeName);
}

/**
 * 根据groupIndex返回GroupModel
 * @param gm GroupModel
 * @param gmIndex int
 * @return GroupModel
 */
public static GroupModel getGroupModelByGMIndex(GroupModel gm, int gmIndex)
{
	GroupModel res = null;
	
	if ( (gmIndex >= 0)  )
	{
		GroupModel gmTemp = gm;
		while(gmTemp != null)
		{
			if(gmTemp.getGroupIndex() == gmIndex)
			{
				res = gmTemp;
				break;
			}
			else
			{
				gmTemp = gmTemp.nextToMe();
			}
		}
	}
	
	return res;

}


	/**
	 * 得到给定数据集的给定的字段的显示名字.
	 * 显示名字的定义参见DataSet定义。
	 * @param ds DataSet
	 * @return String
	 */
	public static String getDisplayName(DataSet ds, String fieldName, boolean usebla,
			ReportViewCenter reportViewCenter) throws JRScheduleException
	{
		if (fieldName == null)
		{
			return null;
		}

		String upcaseName = fieldName.toUpperCase();
		String value = "";
		if (usebla)
		{
			BLNode node = ObjectLogicFactory.getDataSetLogic().getRefDataElement(ds, fieldName);

			if (node != null && node instanceof DataElementInfo)
			{
				DataElementInfo dataElement = (DataElementInfo) node;
				if (dataElement != null)
				{
					value = dataElement.getDisplayName();
					dataElement.getRefMappingName();
				}
			}
		}
		else
		{
			if (ds.hasDisplayName())
			{
				value = resolveDisplayName(ds, upcaseName, reportViewCenter);
			}
			else
				value = upcaseName;

			if (value == null || value.equals(""))
				value = upcaseName;
		}
		return value;
	}
	
	private static String resolveDisplayName(DataSet dataSet, String fieldName,
			ReportViewCenter reportViewCenter) throws JRScheduleException
	{
		Vector resourceAttrs = dataSet.getResourceAttrs();

		for (int i = 0; i < resourceAttrs.size(); i++)
		{
			JetRptColAttr attr = (JetRptColAttr) resourceAttrs.elementAt(i);
			if (fieldName.compareToIgnoreCase(attr.resourceName.get()) != 0)
			{
				continue;
			}

			String value = "";
			// 显示名称由其他对象（公式）决定时，取公式的值
			if (attr.displayName.isChangeByOther())
			{
				JRptSetEngine rptSetEngine = reportViewCenter.getReportViewEngine().getRptSetEngine();
				List res = null;
				try
				{
					res = GetValueTools.getFormulaValueList(
							rptSetEngine,
							dataSet, attr.displayName.getChangeByObjectName()
									.toUpperCase(), 0, 1);
				}
				catch (DSException ex)
				{
					throw new JRScheduleException(ex);
				}
				catch (JRScheduleException ex1)
				{
					throw ex1;
				}
				if (res != null && res.size() > 0)
				{
					value = res.get(res.size() - 1).toString();
				}
			}
			else
			{
				value = attr.displayName.get();
			}
			return value;
		}

		return null;
	}
	
    /**
     * 判断数据列是否能得到钻透数据
     * @param dc JetRptDataContainer
     * @return boolean
     */
    public static boolean isDrillPathComponent(JetRptDataContainer dc)
    {
        if(dc == null)
        {
            return false;
        }

        if(!(dc instanceof JetRptSectionObject) && !(dc instanceof JetRptNewTable))
        {
            return false;
        }

        DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();

        if(logic.isParallel(dc))
        {
           return false;
        }

        return true;
    }

    public static IExpression cloneIExpression(IExpression expression) throws ConditionException
    {
        return ExpressionToolKit.cloneExpression(expression);
    }
    
    /**
     * 支持browse的change filter动作的类
     */
    private static Vector browseActionClasses = new Vector();
    static
    {
    	browseActionClasses.addElement(JetRptSectionObject.class.getName());
    	browseActionClasses.addElement(JetRptNewTable.class.getName());
    	browseActionClasses.addElement(JetRptCTCrossTab.class.getName());
    	browseActionClasses.addElement(JetRptChartPlatform.class.getName());
        browseActionClasses.addElement(JetRptGMap.class.getName());
    }
    
    /**
     * 支持browse的change sort动作的类
     */
    private static Vector browseSortClasses = new Vector();
    static
    {
    	browseSortClasses.addElement(JetRptSectionObject.class.getName());
    	browseSortClasses.addElement(JetRptNewTable.class.getName());
    	browseSortClasses.addElement(JetRptChartPlatform.class.getName());
    	browseSortClasses.addElement(JetRptGMap.class.getName());
    }
    
    /**
     * 运行时列名中的分隔符
     */
    public static String RuntimeColName_DELIMITER = "@_@";
    
    /**
     * 判断一个JetObject是否支持browse的change filter动作
     * @param jrObject JetObject
     * @return boolean
     */
    public static boolean supportBrowseAction(JetObject jrObject)
    {
    	return browseActionClasses.contains(jrObject.getClass().getName());
    }
    
    /**
     * 判断一个JetObject是否支持browse的change sort动作
     * @param jrObject JetObject
     * @return boolean
     */
    public static boolean supportBrowseSort(JetObject jrObject)
    {
    	return browseSortClasses.contains(jrObject.getClass().getName());
    }
    
   /**
    * 得到指定级别下的公式名称。
    * @param queue FormulaQueue
    * @param level int
    * @return Vector
    */
    public static Vector getGroupLevelValue(FormulaQueue queue, int level)
    {
    	Vector result = new Vector();
    	
    	if(queue != null)
    	{
    		for (int i = level; i < queue.getGroupSize(); i++)
    		{
    			Vector v1 = queue.getSumFmlQueue(1, i);
    			Vector v2 = queue.getGlobalHSumQueue(i);
    			Vector v3 = queue.getGlobalFSumQueue(i);
    			
    			addFormulaNames(result, v1);
    			addFormulaNames(result, v2);
    			addFormulaNames(result, v3);
    		}
    	}
    	return result;
    }
    private static void addFormulaNames(Vector vo, Vector added)
    {
    	
    	int size = added == null ? 0 : added.size();
    	for (int i = 0; i < size; i++)
    	{
    		 JetRptFormula f = (JetRptFormula)added.elementAt(i);
    		 if(!vo.contains(f.getName()))
    		 {
    			 vo.addElement(f.getName());
    		 }
    	}
    }
    
  /**
    * 返回真实的ExportStyleGroup值。
    * 实际保存中有一个特殊的存储记录，若以"defined"开头，则表示
    * 不是实际的stylegroup名，而是一个代表一种取值，那种取值的分析
    * 应该在运行时进行。
    * @param rawStyleGroup String
    * @param rpt JetRptReport
    * @return String
    */
   public static final String getActualExportStyleGroup(String rawStyleGroup,
                                                        JetRptReport rpt){
     String styleGroup = rawStyleGroup;

     String[] def = new String[]{"defined\u0007dhtml\u0007export\u0007style",
                                 "defined\u0007rst\u0007export\u0007style",
                                 "defined\u0007html\u0007export\u0007style",
                                 "defined\u0007excel\u0007export\u0007style",
                                 "defined\u0007pdf\u0007export\u0007style",
                                 "defined\u0007text\u0007export\u0007style",
                                 "defined\u0007rtf\u0007export\u0007style",
                                 "defined\u0007xml\u0007export\u0007style",
                                 "defined\u0007ps\u0007export\u0007style",
                                 "defined\u0007fax\u0007export\u0007style"
     };
     Vector vt = new Vector();
     for (int i = 0; i < def.length; i++){
         vt.addElement(def[i]);
     }
     int pos = vt.indexOf(styleGroup);
     if(pos != -1){
       if(rpt != null){
         switch(pos){
         case 0:
           styleGroup = rpt.stlGrpOfDHTML.get();
           break;
         case 1:
           styleGroup = rpt.stlGrpOfRST.get();
           break;
         case 2:
           styleGroup = rpt.stlGrpOfHTML.get();
           break;
         case 3:
           styleGroup = rpt.stlGrpOfExcel.get();
           break;
         case 4:
           styleGroup = rpt.stlGrpOfPDF.get();
           break;
         case 5:
           styleGroup = rpt.stlGrpOfText.get();
           break;
         case 6:
           styleGroup = rpt.stlGrpOfRTF.get();
           break;
         case 7:
           styleGroup = rpt.stlGrpOfXML.get();
           break;
         case 8:
           styleGroup = rpt.stlGrpOfPS.get();
           break;
         case 9:
           styleGroup = rpt.stlGrpOfFax.get();
           break;
         }
       }
       else{
         throw new UnsupportedOperationException("report view is null.");
       }
     }

     return "".equals(styleGroup) ? null : styleGroup;
   }
   
 /**
   * 比较两个RuntimeInfo，相同或者precision和实际styleGroup都相同时返回true。
   * @param info RuntimeInfo
   * @param anotherInfo RuntimeInfo
   * @param rptView JetRptReport
   * @return boolean
   */
  public static final boolean equals(RuntimeInfo info, RuntimeInfo anotherInfo,
                                     JetRptReport rptView){
    if(rptView == null){
      throw new NullPointerException();
    }

    RuntimeInfo modifiedInf = info;
    if(!rptView.precisionSense.get() && info.isHighPrecision() != anotherInfo.isHighPrecision()){
      modifiedInf = EngineRuntimeInfo.createEngineRuntimeInfo(info);
      modifiedInf.setHighPrecision(anotherInfo.isHighPrecision());
    }
    if(Tools.equals(modifiedInf, anotherInfo)){
      return true;
    }
    if(modifiedInf.isHighPrecision() != anotherInfo.isHighPrecision()){
      return false;
    }
    else{
      String actualStyle1 = getActualExportStyleGroup(
          modifiedInf.getExportStyleGroup(), rptView);
      String actualStyle2 = getActualExportStyleGroup(
          anotherInfo.getExportStyleGroup(), rptView);

      return Tools.equals(actualStyle1, actualStyle2);
    }
  }

/**
 * 根据所要的exportStyle和lib背景色。得到真实的styleGroup。
 * 获得的规则为：info >> userInfo >> mainView.
 * @param info RuntimeInfo
 * @param userDefinedStyleGroup String
 * @param view JetRptReport
 * @return String
 */
public static final String getStyleGroup(RuntimeInfo info,
                                         String userDefinedStyleGroup, JetRptReport view){
                                         	return getStyleGroup(info, userDefinedStyleGroup, view, view);
                                         }

  /**
   * 根据所要的exportStyle和lib背景色。得到真实的styleGroup。
   * 获得的规则为：info >> userInfo >> mainView.
   * @param info RuntimeInfo
   * @param userDefinedStyleGroup String
   * @param view JetRptReport
   * @param mainView JetRptReport
   * @return String
   */
  public static final String getStyleGroup(RuntimeInfo info,
      String userDefinedStyleGroup, JetRptReport view, JetRptReport mainView)
  {

	  
    JRLog.trace(6, "ReportTools.getStyleGroup()..., info: " + info
                + " userStyleGroup: " + userDefinedStyleGroup
                + " view: " + view + " mainView: " + mainView);

    String subRptStyleGroup = "";
        if(view!=null)
    	  subRptStyleGroup = view.stlGroup.get();
    if(view != mainView &&(subRptStyleGroup==null || subRptStyleGroup.equals("") || subRptStyleGroup.equals("None")))
    {
    	JRLog.trace(6, "sub report: " + (view != mainView));
    	JRLog.trace(6, "subStyle: " + subRptStyleGroup);
    	JRLog.trace(6, "return: " + "None");
    	return "None";    	
    }

    String actual = null;

    if(info != null)
    {
	    actual = info.getExportStyleGroup();
	
    }
    
    JRLog.trace(6, "style group get from runtimeInfo is: " + actual);

    if(actual != null && !actual.equals(""))
    {
    	//如果设置为None，表示不使用样式组。
    	if(actual.equals("None") )
    	{
    		return "None";
    	}
    	actual = getActualExportStyleGroup(actual, mainView);
    }

    if(actual == null || actual.equals(""))
    {
      actual = userDefinedStyleGroup;
      //如果设置为None，表示不使用样式组。无视主报表中样式组。
      if("None".equals(actual)){
      	return "None";
      }
    }
    if(actual == null||actual.equals(""))
    {
    	if(mainView == null)
    	{
    		throw new UnsupportedOperationException("main report view is null.");
    	}

    	actual = mainView.stlGroup.get();
    	JRLog.trace(6, "style group get from main report is: " + actual);
    }

    JRLog.trace(6, "End of ReportTools.getStyleGroup()..., return: " + actual);
    return actual;
  }
  
  /**
   * 为一个报表的部分内容建立独立的报表文档对象。
   * @param universe JetUUniverse
   * @param containerReportSet JetRptReportSet 提供文件名的已有报表文档
   * @param baseReport JetRptReport 取得模板的报表
   * @param containerInstName String 要复制的数据容器控件名称
   * @param removeTargetCtrlNames String[] 要从新模板中删除的控件名称，为null时不删除
   * @return JetRptReportSet
   */
  public static final JetRptReportSet createReportSet(final JetUUniverse universe, final JetRptReportSet containerReportSet,
      final JetRptReport baseReport, final String containerInstName, final String[] removeTargetCtrlNames)
  {
      BasicComponentLogic bl = ObjectLogicFactory.getBasicComponentLogic();
      JetRptReportSet newReportSet = ObjectLogicFactory.getReportSetLogic().createReportSet(universe);
      JetRptReport newReport = (JetRptReport)baseReport.deepDupWithName();

      Vector v = newReport.getRptBody().getChildren();

      if(v!=null)
      {
          int size = v.size();
          while(size-- > 0)
          {
              bl.remove((JetObject)v.elementAt(size));
          }
      }
      newReport.getRptBody().dataSet.set((String) null);
      newReport.getRptBody().suppressed.set(false);
      newReport.getRptBody().invisible.set(false);

      // 原始的容器控件  	
      JetRptDataContainer oldobject = (JetRptDataContainer)baseReport.nameToObject(containerInstName); 
      JetRptDataSet oldDataSet = (JetRptDataSet)ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(oldobject);
      
      JetRptDataSet dataSet = (JetRptDataSet)oldDataSet.deepDupWithName(); 
      
      try
      {
          dataSet.setIExpression(null);
          dataSet.setPreIExpression(null);
      }
      catch (ConditionException e)
      {
          Tools.logTrace(5, e);
      }
		
      dataSet.setMappingListType(1);

      JetRptDataContainer cloneDataContainer = (JetRptDataContainer)oldobject.deepDupWithName();
      removeSubLinks(cloneDataContainer);
      
      TreeIterater cit = new TreeIterater(cloneDataContainer,false);
      Vector objs = new Vector();
      
      for(JetObject obj = null; (obj = (JetObject)cit.next()) != null;)
      {
          if(obj instanceof JetRptSubReport)
          {
              objs.add(obj);
          }
          else
          {
              clearLinks(obj);
          }
      }
      
      for (int i = 0; i < objs.size(); i++)
      {
          bl.remove((JetRptSubReport)objs.get(i));
      }
      
      if(removeTargetCtrlNames != null && removeTargetCtrlNames.length > 0)
      {
          for (int i = 0; i < removeTargetCtrlNames.length; i++)
          {
              JetObject remObj = findObjectByName(cloneDataContainer,removeTargetCtrlNames[i]);
		
              if(remObj != null)
              {
                  bl.remove(remObj);
              }
          }
      }
      
      final DataContainerLogic dcl = ObjectLogicFactory.getDataContainerLogic();
      dcl.clearBrowserIExpression(cloneDataContainer, 4098);
      dcl.clearDrillIExpression(cloneDataContainer);
      dcl.clearIExpression(cloneDataContainer);
      cloneDataContainer.dataSet.setObject(dataSet);
      cloneDataContainer.dataInherit.set(false);

      resetContainerProperties(cloneDataContainer);
          
      newReportSet.addReport(newReport);
         
      JetRptPagePanel pagePanel = ObjectLogicFactory.getPageLogic().getPage(oldobject);

      if(pagePanel != null)
      {
          JetRptPagePanel pp = new JetRptPagePanel();
          pp.setEditable();
          ObjectLogicFactory.getBasicComponentLogic().add(newReport, pp);
          JetRptPageStart ps = new JetRptPageStart();
          ps.setPagePanel(pp);
          ObjectLogicFactory.getBasicComponentLogic().add(newReport.getRptBody(), ps);
          ObjectLogicFactory.getBasicComponentLogic().add(newReport.getRptBody(), cloneDataContainer);
          JetRptPageEnd pe = new JetRptPageEnd();
          pe.setPagePanel(pp);
          ObjectLogicFactory.getBasicComponentLogic().add(newReport.getRptBody(), pe);

          String oldPageMode = newReport.getCurrentViewObject().getPageMode();
          newReport.getCurrentViewObject().setPageMode(JetRptView.LOGIC_PAGE);

          if(!oldPageMode.equals(JetRptView.LOGIC_PAGE))
          {
              resetPanelIndexes(cloneDataContainer);
          }

          copyPageProperties(pp, pagePanel.getProperties());
      }

      newReportSet.addDataSet(dataSet);
      
      newReportSet.setFullFileName(containerReportSet.getFullFileName());

      return newReportSet;
  }

  /**
   * 重新设定一些控件属性为缺省值
   * @param dataContainer JetRptDataContainer
   */
  private static final void resetContainerProperties(final JetRptDataContainer dataContainer)
  {
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(504)), "Transparent", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1085)), "false", true);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1628)), "false", true);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1629)), "false", true);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1637)), "false", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(663)), "true", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(665)), "true", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(10)), dataContainer.getInstancePrefix(), false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(522)), "0x000000", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1498)), "1", false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1436)), EnumerationConstant.RECORDLOCATION_STR_NAMES[0], false);
      applyDefault(dataContainer.nameToProperty(PropertyNameConstant.getNameByID(1624)), "false", true); 
      
      dataContainer.x.setUnitValue(0);
      dataContainer.y.setUnitValue(0);

  }
  
  /**
   * 清除属性的关联对象；若属性曾被关联或force为true，则设为缺省值。
   */
  private static void applyDefault(JetProperty prop, String defaultValue, boolean force)
  {
	  if(prop == null) return;
	  
	  boolean changed = prop.isChagneByFmtt() || prop.isChangeByBL() || prop.isChangeByOther();
	  if(prop.isChagneByFmtt()) 
	  {
	      prop.setChangeByFmtt(null);
	  }
      if(prop.isChangeByBL())
      {
          prop.setChangeByBL(null);
      }
      if(prop.isChangeByOther())
      {
	      prop.setChangeByObject(null);
      }

	  if(force || changed)
	  {		  
		  prop.setUnitValue(defaultValue);
	  }
  }
  
  /**
   * 重新设定panel的显示索引
   * @param container JetRptDataContainer
   */
  private static final void resetPanelIndexes(final JetRptDataContainer container)
  {
      TreeIterater tree = new TreeIterater(container, true);
      
      JetObject tempCtrl = null;
      while((tempCtrl = (JetObject)tree.next()) != null)
      {
          if(tempCtrl instanceof JetRptGroupPanel)
          {
              ((JetRptGroupPanel)tempCtrl).currentBlockIndex.set(0);
              ((JetRptGroupPanel)tempCtrl).itemsPerBlock.set(-1);
          }
          else if(tempCtrl instanceof JetRptDetailPanel)
          {
              ((JetRptDetailPanel)tempCtrl).currentBlockIndex.set(0);
              ((JetRptDetailPanel)tempCtrl).itemsPerBlock.set(-1);
          }
          else if(tempCtrl instanceof JetRptTableDetail)
          {
              ((JetRptTableDetail)tempCtrl).currentBlockIndex.set(0);
              ((JetRptTableDetail)tempCtrl).itemsPerBlock.set(-1);
          }
      }
  }

  /**
   * 复制hashtable中未被其他对象关联的属性值到pagePanel中
   * @param pagePanel JetRptPagePanel
   * @param hashtable Hashtable
   */
  private static final void copyPageProperties(JetRptPagePanel pagePanel, Hashtable hashtable)
  {
      Enumeration enu = hashtable.keys();
      JetProperty pp = null;
      JetProperty tcp = null;

      while(enu.hasMoreElements())
      {
          String key = (String)enu.nextElement();

          pp = (JetProperty)hashtable.get(key);
          
          if(pp.isChangeByOther())
          {
              continue;
          }

          tcp = pagePanel.nameToProperty(key);
       
          if (tcp != null)
          {
		  	tcp.setUnitValue(pp.toUnitString());
          }
      }

  }
  
  public static final void doGoToDetail(final JetRptReport cloneReport, final String rptObjectInstName)
  {
      GoToComponentInfo tools = new GoToComponentInfo(cloneReport, rptObjectInstName);
      
      JetObject jrObj = null;
      
      while((jrObj = (JetObject)tools.iterator.next()) != null)
      {
          if(jrObj instanceof JetRptSection)
          {
              if(tools.sections.contains(jrObj))
              {
                  setSectionFlags((JetRptSection)jrObj, false, false);
              }
              else
              {
                  setSectionFlags((JetRptSection)jrObj, true, true);
              }
          }
      }
  }
  
  public static final void doGoTo(final JetRptReport cloneReport, final String rptObjectInstName)
  {
      GoToComponentInfo tools = new GoToComponentInfo(cloneReport, rptObjectInstName);
      
      JetObject jrObj = null;
      
      while((jrObj = (JetObject)tools.iterator.next()) != null)
      {
          if(jrObj instanceof JetRptSection)
          {
              if(tools.sections.contains(jrObj))
              {
                  if(tools.startObject.getChildren().contains(jrObj))
                  {
                      setSectionFlags((JetRptSection)jrObj, false, false);
                  }
              }
              else
              {
                  setSectionFlags((JetRptSection)jrObj, true, true);
              }
          }
      }
  }
  
  public static final void doGoUp(final JetRptReport cloneReport, final String rptObjectInstName)
  {
      GoToComponentInfo tools = new GoToComponentInfo(cloneReport, rptObjectInstName);
      
      JetObject jrObj = null;
      
      while((jrObj = (JetObject)tools.iterator.next()) != null)
      {
          if(jrObj instanceof JetRptSection)
          {
              if(tools.sections.contains(jrObj))
              {
                  if(tools.startObject.getChildren().contains(jrObj))
                  {
                      setSectionFlags((JetRptSection)jrObj, false, false);
                  }
              }
              else
              {
                  setSectionFlags((JetRptSection)jrObj, true, true);
              }
          }
      }
  }
  
  public static final void doGoDown(final JetRptReport cloneReport, final String rptObjectInstName)
  {
      GoToComponentInfo tools = new GoToComponentInfo(cloneReport, rptObjectInstName);
      
      JetObject jrObj = null;
  
      while((jrObj = (JetObject)tools.iterator.next()) != null)
      {
          if(jrObj instanceof JetRptSection)
          {
              if(tools.sections.contains(jrObj))
              {
                  if(tools.startObject.getChildren().contains(jrObj))
                  {
                      setSectionFlags((JetRptSection)jrObj, false, false);
                  }
              }
              else
              {
                  setSectionFlags((JetRptSection)jrObj, true, true);
              }
          }
      }
  }
  
  private static final JetObject findObjectByName(final JetObject parent, final String name)
  {
      TreeIterater iterator = new TreeIterater(parent, false);
      
      JetObject retObj = null;
      JetObject tmpObj = null;
      
      while((tmpObj = (JetObject)iterator.next()) != null)
      {
          if(tmpObj.getInstName().equals(name))
          {
              retObj = tmpObj;
              break;
          }
      }
      
      return retObj;
  }
  
  private static final void setSectionFlags(final JetRptSection section, 
          final boolean fp, final boolean fv)
  {
      section.suppressed.set(fp);
      section.invisible.set(fv);
  }
  
  private static final void clearLinks(final JetObject obj)
  {
  	  if(obj == null) return;
  	  
      if(obj instanceof JetRptField)
      {	
        JetRptField field = (JetRptField)obj;
      	
      	(field).getLinkProperty().set("");
      	
      	field.clearLinkToReportRelative();
      	(field).detailRpt.set("");
      	(field).masterJoin.set("");
      	(field).joinOp.set("");
      	(field).detailJoin.set("");
      	(field).masterCols.set("");
      	(field).ops.set("");
      	(field).detailCols.set("");
      	(field).logics.set("");
      	(field).detailTargetCompInst.set("");
      	(field).sameEnc.set("");
      	(field).paraValInMaster.set("");
      	(field).paraInDetail.set("");
      }
      else if(obj instanceof JetRptPicture)
      {	
        JetRptPicture field = (JetRptPicture)obj;
        
        (field).getLinkProperty().set("");
        
        field.clearLinkToReportRelative();
        (field).detailRpt.set("");
        (field).masterJoin.set("");
        (field).joinOp.set("");
        (field).detailJoin.set("");
        (field).masterCols.set("");
        (field).ops.set("");
        (field).detailCols.set("");
        (field).logics.set("");
        (field).detailTargetCompInst.set("");
        (field).sameEnc.set("");
        (field).paraValInMaster.set("");
        (field).paraInDetail.set("");
      }
  }
  
  /**
   * 删除数据容器下直接包含的子链接及子链接容器。
   * @param container JetRptDataContainer
   */
  private static void removeSubLinks(JetRptDataContainer container)
  {
      List children = container.getChildren();
      int size = children.size();
      int i = 0;
      while(i < size)
      {
          Object child = children.get(i);
          //删除后后续元素前移，所以索引不变
          if(child instanceof JetRptSubLink)
          {
              ObjectLogicFactory.getBasicComponentLogic().remove((JetRptSubLink)child);
              size--;
              continue;
          }
          if(child instanceof JetRptSubLinkContainer)
          {
              ObjectLogicFactory.getBasicComponentLogic().remove((JetRptSubLinkContainer)child);
              size--;
              continue;
          }
          i++;
      }
  }
  
  public static int getGroupPanelType(JetRptGroupPanel panel)
  {
      return panel.groupType.get();
  }
  
  private static final class GoToComponentInfo
  {
      private JetRptObject startObject = null;
      private Vector sections = null;
      private TreeIterater iterator = null;

      private GoToComponentInfo(JetRptReport cloneReport, String rptObjectInstName)
      {
          sections = new Vector();

          startObject = (JetRptObject)ReportTools.findObjectByName(cloneReport, rptObjectInstName);

          JetObject sectionObject = (JetObject)startObject;

          if(!(sectionObject instanceof JetRptSectionObject) && !(sectionObject instanceof JetRptNewTable))
          {
              while(sectionObject != null)
              {
                  if((sectionObject = (JetObject)sectionObject.getParent()) instanceof JetRptSectionObject)
                  {
                      if(!(sectionObject instanceof JetRptNewTable))
                      {
                          break;
                      }
                  }
              }
          }

          collectSections(sections, startObject);

          iterator = new TreeIterater(sectionObject, false);
      }

      private void collectSections(final Vector sections, final JetObject parentObj)
      {
          ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(parentObj,
                  JetRptSection.class, sections);
      }
  }
  
  /**
   * 一个公式是否被一个summary所引用
   * @param jrFormula JetRptFormula
   * @return boolean
   */
  public static boolean isSummaryRefernced(JetRptFormula jrFormula, JetUUniverse universe, String dataSourceName, String queryName)
  {
  	  FormulaInfo formulaInfo =  jrFormula.formulainfo;
  	  Vector aggregations = formulaInfo.refAggregation;
  	  if(aggregations.size() > 0)
	  {
	  	  return true;
	  }
  	  Vector refFormulas = formulaInfo.refFormula;
  	  for (int i = 0; i < refFormulas.size(); i++)
  	  {
  	  	  String refName = (String)refFormulas.elementAt(i);
		  JetUResourceEntity entity = universe.getResourceByName(dataSourceName, queryName, refName);
		  if(entity != null && entity instanceof JetUFormula)
		  {		  	  
			  if(entity instanceof JetUSummary)
			  {			  	  
				  return true;
			  }
			  if(isSummaryRefernced(((JetUFormula)entity).getRptFormula(), universe, dataSourceName, queryName))
			  {
				  return true;
			  }
			 
		  }
  	  }
  	  
  	  return false;
  	  
  }
  
  /**
   * 返回查询在缺省情况下是否可以进行cache.
   * @param universe JetUUniverse
   * @param dataSourceName String
   * @param queryName String
   * @return boolean
   */
  public static boolean canCacheQueryForDefault(final JetUUniverse universe, final String dataSourceName, final String queryName)
  {
  	  boolean canCache = true;
  	  JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName,queryName);
  	  if(queriable instanceof JetUQuery)
  	  {	   
  	  	  if(((JetUQuery)queriable).enableSQLStmtCreator.get())
  	  	  {
  	  	  	  canCache = false;
  	  	  }
  	  }
  	  else if(queriable instanceof JetUHDSTable && queriable instanceof JetUHierDataSource)
  	  {
  	  	  canCache = false;
  	  }

  	  return canCache;
    }
  
  public static boolean isRealDataInherit(JetRptDataContainer dc)
  {
  	  boolean realDataInherit = false;
  	  if(dc.dataInherit.get())
  	  {
  	  	  realDataInherit = true;
  	  }
  	  else
  	  {
  	  	  JetRptDataSet ds = (JetRptDataSet)getDataSet(dc);
  	  	  if(ds != null && ds.isExtends() && ((JetRptExtendsDataSet)ds).getExtendsType() == 1)
  	  	  {
  	  	  	  realDataInherit = true;
  	  	  }  	  	  
  	  }
  	  
  	  return realDataInherit;
  }
  
  /**
   * 返回id在service中对应的JRawDataQuery的根引用。
   * @param queryId int
   * @param service JDataService
   * @return JRawDataQuery
   */
  public static JRawDataQuery getRootRawQuery(int queryId, JDataService service)
  throws DSException
  {
  	final int id = queryId;
  	JRawDataQuery query = (JRawDataQuery)service.getQuery(id);
  	while(query instanceof JIterativeQuery)
  	{
  		query = (JRawDataQuery)service.getQuery(((JIterativeQuery)query).getBaseId());	  		
  	}
  	
  	return query;
  }

 
  /**
   * 加载javaformula
   * @param clssName String
   * @param universe JetUUniverse
   * @return JavaFormula
   * @throws JRScheduleException
   */
  public static JavaFormula loadJavaFormula(String clssName,JetUUniverse universe)
      throws JRScheduleException
  {
  	  JavaFormula jf = null;
  	  Throwable t = null;
  	  try{
  	  	 jf = universe.loadJavaFormula(clssName);
  	  }
  	  catch(GenerateFormulasCodeException ex){
  	  	t = ex;
  	  }
  	  catch(ReadFailureException ex){
  	  	t = ex;
  	  }
  	  catch(ClassNotFoundException ex){
  	  	t = ex;
  	  }
  	  catch(FileNotFoundException ex){
  	  	t = ex;
  	  }
  	  catch(IOException ex){
  	  	t = ex;
  	  }
  	  catch(InstantiationException ex){
  	  	t = ex;
  	  }
  	  catch(IllegalAccessException ex){
  	  	t = ex;
  	  }
  	  catch(LoadJavaFormulaException ex){
  	  	t = ex;
  	  }
  	  catch(Throwable ex){
  	  	t = ex;
  	  }
  	  finally
  	  {
  	  	  if(jf == null){
  	  	  	throw new JRScheduleException(225010,
  	  	  		new String[]{clssName}, t);
  	  	  }
  	  }
  
  	  return jf;
  }
  
  
  /**
   * 动态加载OnTheflyMeasureClass
   * @param scope Scope
   * @return Class
   * @throws JRScheduleException
   */
  public static Class loadOnTheFlyJavaFormulaClass(Scope scope)
      throws JRScheduleException
  {
  	  Class cls = null;
  	  
      JetRptFlyFormulaClass jrOnTheflyFormula = 
        ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getJetRptFlyFormulaClass(scope);

      Throwable t = null;  	  

      if (jrOnTheflyFormula != null)
      {
          try
          {
              String clsName = jrOnTheflyFormula.getClassName();
              byte[] clsBytes = jrOnTheflyFormula.getClassBytes();

              DynamicClassManager dcManager = DynamicClassManager.getInstance();
              cls = dcManager.bytesToClass(clsName, clsBytes);
          }
          catch (Throwable e)
          {
              t = e;
          }
          finally
          {
              if (cls == null)
              {
                  String scopeName = scope.toString();
                  throw new JRScheduleException(225030,
                                                new String[]
                                                {scopeName}, t);
              }
          }
      }

      return cls;
      
  }
  
  /**
   * 根据数据源名和报表得到公式类
   * @param dataSourceName String
   * @param rpt JetRptReport
   * @return Class
   * @throws JRScheduleException
   */
  public static Class loadRptFormulaClass(String dataSourceName,JetRptReport rpt)
      throws JRScheduleException
  {
  	  Class cls = null;
  	  
      JetRptReportFormulaClass rptFmlClass = null;     

      JetRptReportFormulaClassSet rptFmlClassSet = rpt.getConditionalFormatClassSet(); 
      
      if(rptFmlClassSet != null)
      {
      	  Vector childrens = rptFmlClassSet.getChildren();      	  
      	  for (int i = 0; i < childrens.size(); i++)
		  {
		  	  if(((JetRptReportFormulaClass)childrens.get(i)).getdataSourceName().equals(dataSourceName))
		  	  {		  	  	  
		  	  	  rptFmlClass = (JetRptReportFormulaClass)childrens.get(i);
		  	  	  break;
		  	  }
		  }      	  
      }
      
      Throwable t = null;  	  

      if (rptFmlClass != null)
      {
          try
          {
              String clsName = rptFmlClass.getClassName();
              byte[] clsBytes = rptFmlClass.getClassBytes();

              DynamicClassManager dcManager = DynamicClassManager.getInstance();
              cls = dcManager.bytesToClass(clsName, clsBytes);
          }
          catch (Throwable e)
          {
              t = e;
          }
          finally
          {
              if (cls == null)
              {                
                  throw new JRScheduleException(225010,
                                                new String[]
                                                {dataSourceName}, t);
              }
          }
      }

      return cls;
      
  }
  
  /**
   * 动态加载On The Fly 公式
   * @param scope Scope
   * @return Hashtable
   */
  public static Hashtable getHtJetRptFlyFormulaCollection(Scope scope)
  {
  	  Hashtable onTheflyFormulaHt = new Hashtable();
  	  
      Vector jrFormulas = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getJetRptFlyFormulaList(scope);

      JetRptFlyFormula formula = null;  	  

      for(int i = 0 ; i <  jrFormulas.size() ; i++)
      {
          formula = (JetRptFlyFormula)jrFormulas.elementAt(i);
          
          JetUFormula jetUFormula = formula.getJetUFormula();
          onTheflyFormulaHt.put(formula.getMappingName().toUpperCase(),  jetUFormula);
       }
      
      if(JRLog.isTrace(5))
      {
          JRLog.trace(5, " ReportTools.getHtJetRptFlyFormulaCollection is " + onTheflyFormulaHt
              + ",  for scope: "
              + " dataSourceName = " + scope.getDataSourceName()
              + " , queryName = " +  scope.getQueryName()
              + " , blName = " +  scope.getRCName()
              + " , dataResourceType = " +  scope.getScopeType());
      }
      
      return onTheflyFormulaHt;
  }
  
  
  
  
  /**
   * 返回columnName在dataSourceName，queryName中的列定义
   * @param universe JetUUniverse
   * @param dataSourceName String
   * @param queryName String
   * @param columnName String
   * @return DbColDesc
   */
  public static DbColDesc getSQLType(JetUUniverse universe, 
      String dataSourceName, 
      String queryName, 
      String columnName)
  {
      return universe.getSQLType(dataSourceName, queryName, columnName);
  }
  
  /**
   * 取得colName的DbColDesc
   * @param universe JetUUniverse
   * @param colName String
   * @return DbColDesc
   */
  public static DbColDesc getSQLType(JetUUniverse universe,String dataSourceName,
                                     String queryName,String blName,int dataResourceType,
                                     JetRptReport rpt,String colName,boolean bUseBL,Hashtable englishCol)
  {
  	  DbColDesc type = null;
      String newColName = colName;
      Object Entity = ReportTools.getResourceEntity(universe, dataSourceName, queryName, blName, dataResourceType,colName,bUseBL,rpt,englishCol);
      if(Entity instanceof JetUResourceEntity)
      {
          type = ((JetUResourceEntity)Entity).getColDesc();
      }

      else if(Entity instanceof BLNode)
      {
          BLNode blNode = (BLNode)Entity;
          switch(blNode.getElementType())
          {
              case 4:
                  newColName = ((Dimension)blNode).getRefMappingName();
                  type = getSQLType(universe,dataSourceName,queryName,newColName);
                  break;
              case 5:
                  type = getMeasureSQLType(rpt,universe,dataSourceName,queryName,blName,dataResourceType,colName);
                  if (type != null)                  
                      newColName = type.getColName();
                  break;
              case 7:
              {
                  if (blNode instanceof JetRptFlyFormula)
                  {
                      JetRptFlyFormula flyFormula = (JetRptFlyFormula)Entity;
                      JetUFormula jetUFormula = flyFormula.getJetUFormula();
                      newColName = flyFormula.getMappingName();
                      if ( (jetUFormula!=null)){
                     	 type = jetUFormula.getColDesc();
                      }
                  }
                  else
                  {
                      newColName = ((DetailInfo)blNode).getRefMappingName();
                      type = getSQLType(universe,dataSourceName,queryName,newColName);
                  }
            }
            break;
            default:
            break;
          }          
      }


      if (type == null)
      {
          if (JRLog.isError(2))
          {
              JRLog.error(2,
                          "Can not find SQLType for: " +
                          "colName = " + colName +
                          "  , dataSource = " + dataSourceName +
                          ", queryName = " + queryName +
                          ", blName = " + blName +
                          ", scopeType = " + dataResourceType, null);              
          }
      }
      else
      {
          type.setColName(newColName);
      }
      return type;
  }
  
  /**
   * 取得数据类型信息。
   * @param universe JetUUniverse
   * @param dataSourceName String
   * @param queryName String
   * @param blName String
   * @param dataResourceType int
   * @param colName String
   * @param bUseBL boolean
   * @param rpt JetRptReport
   * @param englishCol Hashtable
   * @return Object 如果没有找到entity，返回null。
   */
  public static Object getResourceEntity(JetUUniverse universe,String dataSourceName,
                          String queryName,String blName,int dataResourceType,
                          String colName,boolean bUseBL,JetRptReport rpt,Hashtable englishCol)
  {  
  	Object Entity = ReportTools.getResourceEntity(universe, dataSourceName, queryName, colName, blName, dataResourceType, bUseBL);
    
  	//直接资源上没有找到列，从缓存及报表的公式中查找
    if(Entity == null)
    {
        Object tmpEntity = null;
        if(englishCol!=null)
        	tmpEntity = englishCol.get(colName.toUpperCase());
        
        if(tmpEntity!=null)
        	Entity = tmpEntity;
        else
        {
	        JetRptReportUFormulaSet ufs = rpt.getUFormulaSet(dataSourceName);
	        if(ufs!=null)
	        {
		        Vector vector = ufs.getChildren();
		        Object object = null;
		
		        for(int i=0; i<vector.size(); i++)
		        {
		            object = vector.get(i);
		            if(object instanceof JetUFormula)
		            {
		                if(((JetUFormula)object).getResourceName().equalsIgnoreCase(colName))
		                {
		                	if(englishCol!=null)
		                		englishCol.put(((JetUFormula)object).getResourceName().toUpperCase(), object);
		                	
		                	Entity = object;
		                    break;
		                }
		            }
		        }
	        }
        }
    }
    
    if(Entity == null && bUseBL)
    {
        Entity = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getBLNodeByBLQualifyName(new Scope(rpt,universe,dataSourceName,queryName,blName,dataResourceType),colName);
    }
  
  	return Entity;
  }
  
  /**
   * 使用动态统计的公式，其运行时列名为原列名加分隔符和附加名称，全部大写。
   * @param columnName String
   * @param formula JetUFormulaInterface
   * @param appendName String
   * @return String
   */
  public static String getRuntimeColumnName(String columnName, JetUFormulaInterface formula, String appendName)
  {
      String runtimeName = columnName;
      if(formula != null && isUseDynamicSummary(formula))
      {
          runtimeName = (runtimeName + RuntimeColName_DELIMITER + appendName.toUpperCase()).toUpperCase();
      }
      return runtimeName;
  }
  
  /**
   * 取得度量的列定义。
   * @return DbColDesc 公式语法错误时返回null
   */
  public static DbColDesc getMeasureSQLType(JetRptReport rpt, JetUUniverse universe, String dataSourceName, String queryName,
                                            String blName, int dataResourceType, String colName)
  {
      DbColDesc type = null;
      MeasureInfo measure = (MeasureInfo)getBLNode(rpt, universe, dataSourceName, queryName, blName, dataResourceType, colName);
      JetRptFormula formula = null;
      try
      {
          RptFormulaContainer container = null;
          if(dataSourceName == null)
          {
              container = new RptFormulaContainer(universe, queryName);
          }
          else
          {
              container = new RptFormulaContainer(universe, dataSourceName, queryName);
          }
          formula = buildRptFormula(colName, measure, container);
      }
      catch(FormulaSyntaxErrorException ex)
      {
          if(JRLog.isError(2))
          {
              JRLog.error(2, ex);
          }
          return null;
      }
      
      if(formula != null && formula.formulainfo.parseOK)
      {
          type = formula.getColDesc();
      }
      if(type != null)
      {
          type.setColName(colName);
      }
      return type;
  }

  /**
   * 取得是否有总记录数参加计算的补充方法
   * @param betterHashVector HashVector
   * @return boolean
   */
  public static boolean hasTotalRecordInFormulas(HashVector betterHashVector)
  {
      boolean boolRefTotal = false;
      int size = betterHashVector.size();
      JetRptFormula jrFormula = null;
      String key = "";
      Vector vtTemp = null;

      String totalRecords1 = EnumerationConstant.SYSTEM_FIELD_TYPE[17].toUpperCase();
      String totalRecords2 = EnumerationConstant.SYSTEM_FIELD_TYPE[18].toUpperCase();

      for (int i = 0; i < size; i++)
      {
          key = (String)betterHashVector.elementAt(i);
          jrFormula = (JetRptFormula)betterHashVector.get(key);
          vtTemp = jrFormula.formulainfo.getRefSysVars();
          if (vtTemp.contains(totalRecords1) || vtTemp.contains(totalRecords2))
          {
              boolRefTotal = true;
              break;
          }
      }

      return boolRefTotal;
  }
  
  public static DrillFilterInfo getDrillFilterInfo(final JetUUniverse universe, final JetRptReportSet reportSet, 
  									  				final String reportName, final String instName) throws ConditionException
  {
  	  JetRptReport report = reportSet.getReport(reportName);
  	  if(report == null)
  	  {
  	  	  return null;
  	  }
  	  
  	  JetRptDataContainer dc = (JetRptDataContainer)report.nameToObject(instName);
  	  if(dc == null)
  	  {
  	  	  return null;
  	  }
  	  
  	  DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();  	  
      DataSet dataSet = logic.getUsedDataSet(dc);
  	  if(dataSet == null)
  	  {
  	  	  return null;
  	  }
  	  
  	  IExpression iExpression = logic.getDrillIExpression(dc);
  	  if(iExpression == null)
  	  {
  	  	  return null;
  	  } 	  
  	  
  	  List drillFilters = new ArrayList();
  	  int expressionType = iExpression.expressionType();
  	  if(ExpressionToolKit.isBinaryConditionExp(expressionType))
  	  {
  	  	  IBinaryConditionExpression e = (IBinaryConditionExpression)iExpression;
  	  	  drillFilters.add(new DrillFilterImpl(e, universe, dataSet));
  	  }
  	  else if(ExpressionToolKit.isBinaryLogicExp(expressionType))
  	  {
  	  	  IBinaryLogicExpression e = (IBinaryLogicExpression)iExpression;
  	  	  IExpression[] cons = e.getExpressions();
  	  	  for (int i = 0; i < cons.length; i++)
		  {
  	  	  	  drillFilters.add(new DrillFilterImpl((IBinaryConditionExpression)cons[i], universe, dataSet));
		  }  	  	  
  	  }
  	  else if(ExpressionToolKit.isMultiExp(expressionType))
  	  {
  	  	  IMultiLogicExpression e = (IMultiLogicExpression)iExpression;
  	  	  IExpression[] cons = e.getExpressions();
  	  	  for (int i = 0; i < cons.length; i++)
		  {
  	  	  	  drillFilters.add(new DrillFilterImpl((IBinaryConditionExpression)cons[i], universe, dataSet));
		  } 
  	  }
  	  
  	  DrillFilterInfo info = new DrillFilterInfo();
  	  for (int i = 0; i < drillFilters.size(); i++) 
  	  {
	  	  IDrillFilter drillFilter = (IDrillFilter)drillFilters.get(i);
	  	  info.addDrillFilter(drillFilter);
	  	  
	  	  BusinessEntityInfo b = buildBusinessEntityInfo(universe, dataSet, drillFilter.getResourceName());
	  	  info.setBusinessEntityInfo(drillFilter.getResourceName(), b);
	  }

  	  return info;
  }
  
  private static BusinessEntityInfo buildBusinessEntityInfo(JetUUniverse universe, DataSet ds, String resourceName)
  {
  	  if((ds.getDataResourceType() != 1) && (ds.getDataResourceType() != 2))
  	  {
  	  	  return null;
  	  }
  	  
  	  JBusinessLogic bl = null;
  	  if(ds.getDataResourceType() == 1)
  	  {
  	  	  bl = UniverseTools.getBusinessLogic(universe, ds.getDataSourceName(), ds.getQueryName());  	  	  
  	  }
  	  else if(ds.getDataResourceType() == 2)
  	  {
  	      bl = UniverseTools.getBusinessView(universe, ds.getDataSourceName(), ds.getQueryName());
  	  }
  	  
  	  BLNode node = bl == null ? null : bl.get(resourceName);
  	  BusinessEntityInfo info = null;
  	  if(node != null)
  	  {  	  	  
  	  	  int type = ds.getDataResourceType() == 1 ? 1 : 2;
  	  	  info = new BusinessEntityInfo(node.getBLQualifyName(), type, resourceName, node.getDisplayName());
  	  	  info.setBusinessQualifyDisplayName(node.getQualifyDisplayName());  	  	  
  	  }
  	  
  	  return info;
  	  
  }
  
  private static class DrillFilterImpl implements IDrillFilter
  {
  	  private String resourceName;
  	  private String value;
  	  
  	  private DrillFilterImpl(String resourceName, String value)
  	  {
  	  	  this.resourceName = resourceName;
  	  	  this.value = value;  	  	  
  	  }
  	  
  	  private DrillFilterImpl(IBinaryConditionExpression e, JetUUniverse universe, DataSet ds) throws ConditionException
  	  {
  	  	  IExpression left = e.getExpression1();
  	  	  IExpression right = e.getExpression2();
  	      
  	  	  //保证左边为引用，右边为常量
  	  	  if(!ExpressionToolKit.isReference(left.expressionType()))
  	  	  {
  	  	  	  IExpression temp = left;
  	  	  	  left = right;
  	  	  	  right =temp;
  	  	  }
  	  	  
  	  	  left.expressionType();
  	  	  
  	  	  IReference ref = (IReference)left;
  	  	  
  	  	  if(ref.isQualifyName())
  	  	  {
  	  	  	  this.resourceName = ref.getName();
  	  	  }
  	  	  else
	  	  {
	  	  	  String name = ref.getName();
	  	  	  this.resourceName = findQualifyName(name, universe, ds);
	  	  	  if(resourceName == null)
	  	  	  {
	  	  	  	  throw new ConditionException(103020, new String[]{name});
	  	  	  }
  	  	  }
  	  	  
  	  	  this.value = ((IConstant)right).getValue();
  	  }
  	  
  	  @Override
  	  public String getResourceName()
  	  {
  	  	  return resourceName;
  	  }
  	  
  	  @Override
  	  public String getValue()
  	  {
  	  	  return value;
  	  }
  	  
  	  private String findQualifyName(String name, JetUUniverse universe, DataSet ds)
  	  {
  	  	  if((ds.getDataResourceType() != 1) && (ds.getDataResourceType() != 2))
  	  	  {
  	  	  	  return null;
  	  	  }
  	  	  
  	  	  JBusinessLogic bl = null;
  	  	  if(ds.getDataResourceType() == 1)
  	  	  {
  	  	  	  bl = UniverseTools.getBusinessLogic(universe, ds.getDataSourceName(), ds.getQueryName());
  	  	  }
  	  	  else if(ds.getDataResourceType() == 2)
  	  	  {
  	  	      bl = UniverseTools.getBusinessView(universe, ds.getDataSourceName(), ds.getQueryName());
  	  	  }
  	  	  
  	  	  if(bl != null)
  	  	  {
  	  	  	  
  	  	  	  DimensionInfo[] dis = bl.getDimensions();
  	  	  	  //按映射的源列名称查找维度
  	  	  	  if((dis == null) || (dis.length == 0))
  	  	  	  {
  	  	  	  	  return null;
  	  	  	  }
  	  	  	  else
  	  	  	  {  	
  	  	  	      for (int i = 0; i < dis.length; i++) 
  	  	  	      {
	  	  	  	  	  String refName = dis[i].getRefMappingName();
	  	  	  	  	  if(name.equalsIgnoreCase(refName))
	  	  	  	  	  {
	  	  	  	  	  	  return dis[i].getBLQualifyName();
	  	  	  	      }
				  }
  	  	  	  	  return null;
  	  	  	  }
  	  	 }
  	  	 
  	  	 return null;
  	  }
  	  
  	  
  }
  
  /**
   * 从现有的几个ReportSet中,抽取出需要参数的报表作为子报表,创建一个报表模板。
   * @param universe JetUUniverse
   * @param dataSources List 这些ReportSet中的报表都将被抽取出来，形成新的rptSet。
   * @return JetRptReportSet
   */
  public static JetRptReportSet createReportsetWithSubs(JetUUniverse universe, List dataSources)
  {
  	  ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
  	  SubReportLogic logic = ObjectLogicFactory.getSubReportLogic();
      ReportLogic viewLogic = ObjectLogicFactory.getReportLogic();
      BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
      JetRptReportSet newSet = setLogic.createReportSet(universe);
      
      JetRptReport rpt = setLogic.createReport();
      
      setLogic.addReport(newSet, rpt);
      
      JetRptReportBody body = rpt.getRptBody();
      
      
      for (Iterator iterator = dataSources.iterator();iterator.hasNext();)
      {
      	  JetRptReportSet originalSet = (JetRptReportSet)iterator.next();
      	  

		  //从RptSet中找出子报表
  	  	  if(originalSet == null)
  	  	  {
  	  	  	  continue;
  	  	  }
  	  	  
  	  	  String rptSetName = new File(originalSet.getFullFileName()).getName();
  	  	  
  	  	  JetRptReport[] reports = (JetRptReport[])originalSet.getReports().getChildren().toArray(new JetRptReport[0]);
  	  	  
  	  	  for (int j = 0; j < reports.length; j++) 
  	  	  {
  	  	  	  if(reports[j].getStatus() != 0)
  	  	  	  {	
  	  	  	  	  continue;
  	  	  	  }
	  	  	  
  	  	  	  Map parameters = viewLogic.getParameters(reports[j], true, false);
  	  	  	  
  	  	  	  if(parameters.size() > 0)
  	  	  	  {
  	  	  	  	  //为子报表联动增加参数链接
	  	  	  	  Iterator it = parameters.keySet().iterator();
	  	  	  	  
	  	  	  	  Vector paramLinks = new Vector();
	  	  	  	  while(it.hasNext())
	  	  	  	  {
	  	  	  	  	  String parameterName = (String)it.next();
	  	  	  	  	  
	  	  	  	  	  JetRptParamLink link = new JetRptParamLink();
	  	  	  	      link.setEditable();
	  	  	  	      link.mainColumn.set(parameterName);
	  	  	  	      link.operator.set(DbValueComparer.strOper[0]);
	  	  	  	      link.subColumn.set(parameterName);
	  	  	  	      paramLinks.add(link);
				  }
	  	  	  	  
  	  	  	  	  basicComponentLogic.add(body, logic.createSubReport(rptSetName, reports[j].getInstNameDirectly(), "", 
  	  	  	  						reports[j].getDisplayName(), new Vector(), paramLinks, new Vector()));
  	  	  	  }
  	  	  }
      }
      

      return newSet; 
  	  
  }
  
  public static SubRptParamInfo mergeSubRptParamInfos(List infos)
  {
      return JEngineInitializer.mergeSubRptParamInfos(infos);
  }

    /**
     * 得到FlyFormula实际上的业务逻辑名称，用于底层统一找On The Fly业务逻辑模型
     * @param scope FlyResourceScope
     * @return String[]
     * @throws JRScheduleException
     */
   public static String[] getDataPara(FlyResourceScope scope)
        throws JRScheduleException
    {
        String rcName = scope.getBLName();
        String fields[] = JStringToolKit.splitString(rcName, ".");
        if(fields.length < 2)
        {
            throw new JRSInvalidParameterException(250004, new String[]{rcName}, null);
        }

        String dsName="";
        try
        {
            dsName = scope.getDataSourceName();
        }
        catch(UnsupportedOperationException ex)
        {
            dsName = fields[0];
        }
        String qName="";


        try
        {
            qName = scope.getQueryName();
        }
        catch(UnsupportedOperationException ex)
        {
            qName = fields[1];

        }
        String[] dataPara = new String[4];
        dataPara[0] = dsName;
        dataPara[1] = qName;
        dataPara[2] = fields[2];
        dataPara[3] = String.valueOf(scope.getResourceType());

        return dataPara;
    }
  
    /**
     * 得到FlyResourceScope底层对应的Scope
     * @param scope FlyResourceScope
     * @return Scope
     */
    public static Scope generateScope(JetRptReport rpt,JetUUniverse universe,FlyResourceScope scope)
        throws JRScheduleException
    {
        String[] dataPara = getDataPara(scope);

        return new Scope(rpt,universe,dataPara[0],dataPara[1],dataPara[2],Integer.parseInt(dataPara[3]));
    }
    
    /**
     * 得到开发人员使用的FlyFormulaInfo
     * @param rpt JetRptFlyFormula
     * @param scope Scope
     * @return FlyFormulaInfo
     */
    public static FlyFormulaInfo getFlyFormulaInfo(JetRptFlyFormula rpt,Scope scope)
    {
    	 FlyFormulaInfo rptInfo =
                       new FlyFormulaInfo(scope.getRCName(), 2,
                                          rpt.getBLQualifyName(),rpt.getDisplayName(),
                                          rpt.getFormulaExpression());
          rptInfo.setBusinessQualifyDisplayName(rpt.getQualifiedDisplayName());
          rptInfo.setSqlType(rpt.getJetUFormula().getSqlType());
          rptInfo.setCanBeUsedInDynamicMeasure(scope.isReferenceDynamicResource(rpt));
          rptInfo.setMappingName(rpt.getRefMappingName());

          return rptInfo;
    }
    
    /**
     * 得到开发人员使用的FlyMeasureInfo
     * @param rpt JetRptFlyMeasure
     * @param scope Scope
     * @return FlyMeasureInfo
     */
    public static FlyMeasureInfo getFlyMeasureInfo(JetRptFlyMeasure rpt, Scope scope)
    {
          FlyMeasureInfo rptInfo =
                       new FlyMeasureInfo(scope.getRCName(), 2,
                                          rpt.getBLQualifyName(),rpt.getDisplayName(),
                                          rpt.getAggFunction());

          rptInfo.setBusinessQualifyDisplayName(rpt.getQualifiedDisplayName());
          rptInfo.setBasedQualifyDisplayName(rpt.getBasedFieldName());
          rptInfo.setMappingName(rpt.getRefMappingName());

          return rptInfo;
    }
    
    public static List getColNameResouceInfoByIExpression(IExpression expression)
    {
        List mappingNameList =     new Vector(0);
        if(expression == null){
            return mappingNameList;
        }
        
        Vector refChild = ExpressionToolKit.getRefChildren(expression);         //直接资源
        Vector formulaChild = ExpressionToolKit.getFormulaChildren(expression); //普通公式
        Vector parameterChild = ExpressionToolKit.getParameterChildren(expression);//非复杂参数

        Vector vector = new Vector();
        if(refChild!=null)
        {
            vector.addAll(refChild);
        }

        if(formulaChild!=null){
            vector.addAll(formulaChild);
        }

        if(parameterChild!=null){
            vector.addAll(parameterChild);
        }

        Object tempObj = null;
        String colName = null;
        int resourceType=0;
        for (int i = 0; i < vector.size(); i++){
            tempObj = vector.get(i);
            colName = null;
            resourceType = 0;
            try{
                if (tempObj instanceof IReference){//直接资源
                    IReference reference = (IReference) tempObj;
                    colName = reference.getName().trim();
                    if(reference.isQualifyName()){
                        //业务名称
                        resourceType = 1;
                    }
                }
                else if (tempObj instanceof IFormula) {//普通公式
                    colName = ( (IFormula) tempObj).getName().trim();
                }
                else if (tempObj instanceof IParameter) {//非复杂参数
                    colName = ( (IParameter) tempObj).getName().trim();
                }
            }
            catch(ConditionException ex){

                if(JRLog.isError(3))
                {
                    JRLog.error(3, "get mappingName information from Exception: " + tempObj + "  error ! " + ex.getMessage());
                }
            }

            ColumnNameDataResourceTypeInfo info = new ColumnNameDataResourceTypeInfo(colName,resourceType);

            mappingNameList.add(info);
        }

        return mappingNameList;

    }   

   /**
    * 根据整个IExpression的表达式来获得其中包含的所有mappingName的vector。
    * 注意：这里所返回的是mappingName的名字，而不是其对象本身的名字。
    * @param expression IExpression
    * @return Vector
    */
    public static Vector getMappingNameByIExpression(IExpression expression, JetRptReport rpt, JetUUniverse universe
    		, String dsName, String qName, int useType, String blName)
    {
        Vector mappingNameList = new Vector();//务求结果的顺序保持，而用vector。
        if(expression==null)
        	return mappingNameList;

        List infoList =     getColNameResouceInfoByIExpression(expression);
        ColumnNameDataResourceTypeInfo info = null;

        Scope scope = new Scope(rpt,universe,dsName,qName,blName,useType);
        for (int i = 0; i < infoList.size(); i++)
        {
        	info = (ColumnNameDataResourceTypeInfo) infoList.get(i);
        	String colName = info.getColumnName();
            BLNode blNode=null;
            if(info.getDataResourceType() != 0){
                blNode = scope.getBLNodeByBLQualifyName(colName);

                if(blNode instanceof JetRptFlyFormula){
                	((JetRptFlyFormula)blNode).getJetUFormula();

                    mappingNameList.add(((JetRptFlyFormula)blNode).getMappingName());
                }
                else if(blNode instanceof DataElement){
                    mappingNameList.add(((DataElement)blNode).getRefMappingName());
                }
            }
            else{
            mappingNameList.add(colName);
            }
        }
        return mappingNameList;
    }


   public static boolean isCrosstabQualifyName(String name){
       if(name.startsWith("[")){
           return true;
       }
       return false;
   }
   
   public static void restoreRptSetStatus(JetRptReportSet rptSet, RptSetStatus status)
   {
       if(rptSet != null && status != null)
       {
           return;
       }
   }

    /**
     * 返回该列名指定的动态参数在模板中一个参数列的序号。
     * @param ds DataSet
     * @return int
     */
  public static int getValidColumnUseArgumentIndex(DataSet ds,
      String resourceName, String pnName)
  {
  	  if(ds == null)
  	  {
  	  	  return -1;
  	  }
  	  
  	  if(ds.getDataResourceType() == 0)
  	  {
  	  	  return 0;
  	  }
  	  
  	  if((resourceName != null && resourceName.startsWith("[") && resourceName.endsWith("]") && resourceName.indexOf("][") > 0))
  	  {
  	  	  return 0;
  	  }
  	  
      
      if(pnName == null || pnName.trim().length() == 0)
      {
          return 0;
      }
      
      return 1;
  }
}
