package jet.rptservice.manager;

import com.mirevo.api.datatypes.Types;
import com.mirevo.util.JRLog;

import guitools.toolkit.JDebug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;

import jet.connect.DbDateTime;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.parameter.UserInput;
import jet.parameter.definition.BindColumn;
import jet.parameter.runtime.ParameterRuntime;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.impl.ParameterValueDescImpl;
import jet.rptservice.pub.KeyDataSourceQuery;
import jet.rptservice.pub.KeyReportView;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.ParameterAdapter;
import jet.rptservice.pub.SubParameterAdapter;
import jet.rptservice.util.ParameterSortor;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;
import jet.util.ParameterValueDesc;
import jet.util.ValueListFetcherContextImpl;

import toolkit.db.ConnectionInfo;
import toolkit.db.gui.ConnectionsBroker;

/**
 * 管理报表和子报表的参数.
 */
public class ParameterManager {

    /**
     * 表示选择全部值的参数值.
     */
    public static final String PARAM_ALL_VALUE = "\u0007";

    private static String[] SORT_ORDERS = {"ASCENDING", "DESCENDING"};

    /**
     * 报表集信息中心.
     */
    private ReportSetCenter reportSetCenter;
            
    private String paramValueText = null;
    
    private String paramFile = null;
    
    private Map paramValueDescs = null;
    
    private Hashtable paramCache = null;
    
    private Map validParamValues = null;
    
    private HashMap extParams = new HashMap();
    
    private ParameterAdapter paramAdapter;

    /**
     * constructor.
     * 
     * @param reportSetCenter 报表集信息中心.
     */
    public ParameterManager(ReportSetCenter reportSetCenter) {
        this.reportSetCenter = reportSetCenter;
    }
    
    /**
     * 设置真实参数值.
     * @param paramValues 参数名到参数值描述的映射.
     */
    public void setValidParamValues(Map paramValues) {
        this.validParamValues = paramValues;
    }
    
    public Map getValidParamValues() {
        return this.validParamValues;
    }
    
    public Hashtable getParamBuff() {
        return paramAdapter == null ? null : paramAdapter.getParamBuff();
    }
    
    /**
     * 设置参数值字符串.
     * @param value 参数值字符串.
     */
    private void setParamValueText(String value) {
        paramValueText = value;
    }
    
    /**
     * 设置参数属性文件.
     * @param paramFile 参数属性文件.
     */
    private void setParamFile(String paramFile) {
        this.paramFile = paramFile;
    }
    
    /**
     * 设置参数值描述表.
     * @param paramValueDescs 参数名到参数值描述的映射.
     */
    private void setParamValueDescs(Map paramValueDescs) {
        this.paramValueDescs = paramValueDescs;
    }
    
    /**
     * 得到指定报表的所有报表视图.
     * 
     * @param rptNames 报表名称集合.
     * @return KeyReportView[] 报表视图集合, 没有时返回null.
     */
    private KeyReportView[] getReportViews(String[] rptNames) {
        if(rptNames != null && rptNames.length != 0) {
            ArrayList rvList = new ArrayList();
            for(int i = 0; i < rptNames.length; i++) {
                ReportCenter rCenter = reportSetCenter.getReportCenter(rptNames[i]);
                if(rCenter == null) {
                    continue;
                }
                ReportViewCenter[] rvCenters = rCenter.getReportViewCenters();
                if(rvCenters == null || rvCenters.length == 0) {
                    continue;
                }
                for(int j = 0; j < rvCenters.length; j++) {
                    rvList.add(new KeyReportView(rptNames[i], rvCenters[j].getViewName()));
                }
            }
            return rvList.isEmpty() ? null : (KeyReportView[])rvList.toArray(new KeyReportView[0]);
        }
        return null;
    }
    
    /**
     * 由报表名和各报表的视图名生成报表视图集合.
     */
    private KeyReportView[] toReportViews(String[] rptNames, Vector[] viewNames) {
        ArrayList viewNamesList = new ArrayList();
        for(int i = 0; i < rptNames.length; i++) {
            for(int j = 0; j < viewNames[i].size(); j++) {
                viewNamesList.add(new KeyReportView(rptNames[i], (String)viewNames[i].get(j)));
            }
        }
        return (KeyReportView[])viewNamesList.toArray(new KeyReportView[0]);
    }
    
    /**
     * 得到报表集中所有报表的所有视图.
     */
    private KeyReportView[] collectReportViews(ReportSetCenter rptSetCenter) {
        ArrayList validRptViewNames = new ArrayList();
        String[] rptNames = rptSetCenter.getReportNames();
        if(rptNames != null && rptNames.length > 0) {
            for(int i = 0; i < rptNames.length; i++) {
                String[] viewNames = rptSetCenter.getReportCenter(rptNames[i]).getViewNames();
                for(int j = 0; j < viewNames.length; j++) {
                    validRptViewNames.add(new KeyReportView(rptNames[i], viewNames[j]));
                }
            }
        }
        return (KeyReportView[])validRptViewNames.toArray(new KeyReportView[0]);
    }
    
    private List getReportViewCenters(ReportSetCenter rptSetCenter, KeyReportView[] rptViewNames) {
        List rvCenters = new ArrayList();
        for(int i = 0; i < rptViewNames.length; i++) {
            rvCenters.add(rptSetCenter.getReportViewCenter(rptViewNames[i].getRptName(), rptViewNames[i].getViewName()));
        }
        return rvCenters;
    }
    
    /**
     * 收集提供组参数的所有参数名集合.
     * 
     * @return List 组参数名集合.
     */
    private List collectGroupParamNames(ReportSetCenter reportSetCenter, KeyReportView[] rptViewNames) {
        List distinctParamNames = new ArrayList();
        List rvCenters = getReportViewCenters(reportSetCenter, rptViewNames);
        for(Iterator itr = rvCenters.iterator(); itr.hasNext();) {
            ReportViewCenter rvCenter = (ReportViewCenter)itr.next();
            Map groupParamInfos = rvCenter.getRootDataContainer().getGroupParamInfos();
            if(groupParamInfos != null && !groupParamInfos.isEmpty()) {
                Set keys = groupParamInfos.keySet();
                distinctParamNames.removeAll(keys);
                distinctParamNames.addAll(keys);
            }
        }
        return distinctParamNames;
    }
    
    private Map collectGroupParamQueries(ReportSetCenter reportSetCenter, KeyReportView[] rptViewNames) {
        Map distinctMapping = new HashMap();
        List rptViewCenters = getReportViewCenters(reportSetCenter, rptViewNames);
        for(Iterator itr = rptViewCenters.iterator(); itr.hasNext();) {
            ReportViewCenter rvCenter = (ReportViewCenter)itr.next();
            Map groupParamInfos = rvCenter.getRootDataContainer().getGroupParamInfos();
            if(groupParamInfos != null) {
                for(Iterator itrKey = groupParamInfos.keySet().iterator(); itrKey.hasNext();) {
                    String key = (String)itrKey.next();
                    List queries = (List)groupParamInfos.get(key);
                    List existQueries = (List)distinctMapping.get(key);
                    if(existQueries == null) {
                        distinctMapping.put(key, new ArrayList(queries));
                    } else {
                        for(Iterator itrQypr = queries.iterator(); itrQypr.hasNext();) {
                            String query = (String)itrQypr.next();
                            if(!existQueries.contains(query)) {
                                existQueries.add(query);
                            }
                        }
                    }
                }
            }
        }
        return distinctMapping;
    }
    
    private String[] findValidValues(String paramName, Map groupQueries) {
        String[] validValues = null;
        if(groupQueries != null && groupQueries.containsKey(paramName)) {
            List queryList = (List)groupQueries.get(paramName);
            if(queryList != null && !queryList.isEmpty()) {
                validValues = (String[])queryList.toArray(new String[0]);
            }            
        }
        return validValues;
    }
    
    private SubRptParamInfo getSubRptParamInfo(ReportSetCenter reportSetCenter, KeyReportView[] rptViewNames) {
        List subRptParamInfos = new ArrayList();
        List rvCenters = getReportViewCenters(reportSetCenter, rptViewNames);
        for(Iterator itr = rvCenters.iterator(); itr.hasNext();) {
            ReportViewCenter rvCenter = (ReportViewCenter)itr.next();
            subRptParamInfos.add(rvCenter.getSubRptParamInfo());
        }
        return JReportEngine.mergeSubRptParamInfos(subRptParamInfos);
    }
    
    /**
     * 得到所有绑定了此报表视图的数据集名称.
     * 
     * @param reportSetCenter 报表集信息中心.
     * @param rptViewNames 报表视图名称的集合.
     * @return List 所有报表视图绑定的数据集名称, 没有时返回null.
     */
    private List getBindedDataSetNames(ReportSetCenter reportSetCenter, KeyReportView[] rptViewNames) {
        List distinctDataSetNames = new ArrayList();
        List rvCenters = getReportViewCenters(reportSetCenter, rptViewNames);
        for(Iterator itr = rvCenters.iterator(); itr.hasNext();) {
            ReportViewCenter rvCenter = (ReportViewCenter)itr.next();
            List bindedDataSets = rvCenter.getBindedDataSet();
            if(bindedDataSets != null && !bindedDataSets.isEmpty()) {
                distinctDataSetNames.removeAll(bindedDataSets);
                distinctDataSetNames.addAll(bindedDataSets);
            }
        }
        return distinctDataSetNames.isEmpty() ? null : distinctDataSetNames;
    }
        
    /**
     * 收集报表视图绑定的数据集所用的参数.
     * 
     * @param reportSetCenter 报表集信息中心.
     * @param rptViewNames 报表视图名称的集合.
     * @param htParamSourceName 记录参数所属的数据源名, 可为null.
     * @return List 参数名称.
     * @throws JRScheduleException 取数据集参数失败时抛出此异常.
     */
    private List getDataSetParamNames(ReportSetCenter reportSetCenter,
                                               KeyReportView[] rptViewNames,
                                               Hashtable htParamSourceName) throws JRScheduleException{
        List distinctParamNames = new ArrayList();
        List dsNames = getBindedDataSetNames(reportSetCenter, rptViewNames);
        if(dsNames != null && !dsNames.isEmpty()) {
            for(Iterator itr = dsNames.iterator(); itr.hasNext();) {
                String dsName = (String)itr.next();
                String sourceName = null;
                if(htParamSourceName != null) {
                    JetRptDataSet jRptDS = (JetRptDataSet)reportSetCenter.getRptSet().nameToObject(dsName);
                    if(jRptDS != null)
                        sourceName = jRptDS.getDataSourceName();
                }
                String[] dsParamNames = reportSetCenter.getDataSetParamsWithCache(dsName);
                if(dsParamNames != null && dsParamNames.length > 0) {
                    for(int i = 0; i < dsParamNames.length; i++) {
                        dsParamNames[i] = dsParamNames[i].toUpperCase();
                        if(!distinctParamNames.contains(dsParamNames[i])) {
                            distinctParamNames.add(dsParamNames[i]);
                        }
                        if(sourceName != null && htParamSourceName != null) {
                            if(!htParamSourceName.containsKey(dsParamNames[i])) {
                                htParamSourceName.put(dsParamNames[i], sourceName);
                            }
                        }
                    }
                }
            }
        }
        return distinctParamNames;
    }
    
    /**
     * 收集报表视图绑定的数据集所用查询的参数.
     * 
     * @param rptSetCenter 报表集信息中心.
     * @param rptViewNames 报表视图名称的集合.
     * @param htParamSourceName 记录参数所属的数据源名, 可为null.
     * @return List 参数名称.
     * @throws JRScheduleException 取查询参数失败时抛出此异常.
     */
    private List getQueryParamNames(ReportSetCenter rptSetCenter,
                                               KeyReportView[] rptViewNames,
                                               Hashtable htParamSourceName) throws JRScheduleException {
        List distinctParamNames = new ArrayList();
        List distinctQueries = new ArrayList();
        List dsNames = getBindedDataSetNames(rptSetCenter, rptViewNames);
        if(dsNames != null && !dsNames.isEmpty()) {
            JetRptReportSet jRptRS = rptSetCenter.getRptSet();
            for(Iterator itr = dsNames.iterator(); itr.hasNext();) {
                String dsName = (String)itr.next();
                JetRptDataSet jrptDS = (JetRptDataSet)jRptRS.nameToObject(dsName);
                String dataSource = jrptDS.getDataSourceName();
                String query = jrptDS.getQueryName();
                KeyDataSourceQuery keyDSQuery = new KeyDataSourceQuery(dataSource, query);
                if(!distinctQueries.contains(keyDSQuery)) {
                    distinctQueries.add(keyDSQuery);
                }
            }
        }
        if(!distinctQueries.isEmpty()) {
            for(Iterator itrKey = distinctQueries.iterator(); itrKey.hasNext();) {
                KeyDataSourceQuery keyDSQuery = (KeyDataSourceQuery)itrKey.next();
                String dataSource = keyDSQuery.getDataSourceName();
                String query = keyDSQuery.getQueryName();
                String[] dsParamNames = this.reportSetCenter.getQueryParamsWithCache(dataSource, query);
                if(dsParamNames != null && dsParamNames.length > 0) {
                    for(int i = 0; i < dsParamNames.length; i++) {
                        if(!distinctParamNames.contains(dsParamNames[i])) {
                            distinctParamNames.add(dsParamNames[i]);
                        }
                        if(htParamSourceName != null) {
                            if(!htParamSourceName.containsKey(dsParamNames[i])) {
                                htParamSourceName.put(dsParamNames[i], dataSource);
                            }
                        }
                    }
                }
            }
        }
        return distinctParamNames;
    }

    private boolean importValues(String[] dataServices, KeyReportView[] rptViewNames) throws JRScheduleException {
        long beginTime = 0;
        if(JRLog.isTrace(6)) {
            beginTime = System.currentTimeMillis();
            JRLog.trace(6, "ParameterManager.importParamValues()..., paramNames: " + Tools.toString(dataServices) + " rvs: " + Tools.toString(rptViewNames));
        }
        boolean result = paramAdapter.importParamValues(dataServices, rptViewNames);
        if(JRLog.isTrace(6)) {
            long endTime = System.currentTimeMillis();
            JRLog.trace(6, "End of ParameterManager.importParamValues(), return: " + result + " elapsed time: " + (endTime - beginTime));
        }
        return result;
    }
    
    /**
     * 为指定报表视图的参数导入参数值.
     * 
     * @param rptNames 完整的报表名称.
     * @param viewNames 各报表的视图名称.
     * @return boolean 导入结果.
     * @throws JRScheduleException 导入失败时抛出此异常.
     */
    public boolean importParamValues(String[] rptNames, Vector[] viewNames)
                    throws JRScheduleException{
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.importParamValues()..., rptNames: " + rptNames + " vViewNames: " + viewNames);
        }
        KeyReportView[] rptViewNames = toReportViews(rptNames, viewNames);
        boolean result = importValues(null, rptViewNames);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.importParamValues(), return: " + result);
        }
        return result;
    }
    
    /**
     * 为所有报表视图的参数导入参数值.
     * 
     * @return boolean 导入结果.
     * @throws JRScheduleException 导入失败时抛出此异常.
     */
    public boolean importParamValues() throws JRScheduleException{
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.importParamValues()...");
        }
        KeyReportView[] rptViewNames = collectReportViews(reportSetCenter);
        boolean result = importValues(null, rptViewNames);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.importParamValues(), return: " + result);
        }
        return result;
    }
    /**
     * 得到以指定参数为组参数的数据容器所用的查询名.
     * 
     * @param paramName 参数名.
     * @return String[] 查询名集合, 没有时返回null.
     */
    private String[] getQueryNamesForParam(String paramName) {
        ReportCenter[] rCenters = reportSetCenter.getReportCenters();
        Vector validQueries = new Vector();
        for(int i = 0; i < rCenters.length; i++) {
            ReportViewCenter[] rvCenters = rCenters[i].getReportViewCenters();
            if(rvCenters == null) {
                continue;
            }
            for(int j = 0; j < rvCenters.length; j++) {
                String[] containerNames = rvCenters[j].getAllDataContainerName();
                if(containerNames == null) {
                    continue;
                }
                for(int k = 0; k < containerNames.length; k++) {
                    MappingFieldContainer mfc = rvCenters[j].getMappingFieldContainer(containerNames[k]);
                    if(mfc != null && mfc.getParamBuff().containsKey(paramName)) {
                        ContainerInfo info = rvCenters[j].getContainerInfo(containerNames[k]);
                        if(info != null && info.getGroupParams() != null && info.getGroupParams().contains(paramName)) {
                            JetRptDataContainer container = (JetRptDataContainer)reportSetCenter.getRptSet().nameToObject(containerNames[k]);
                            DataSet ds = ReportTools.getDataSet(container);
                            if(ds == null)
                                continue;
                            String dataSourceName = ds.getName();
                            String dataSource = ds.getDataSourceName();
                            String query = ds.getQueryName();
                            if(!validQueries.contains(query)) {
                                validQueries.addElement(query);
                            }
                        }
                    }
                }
            }
        }
        return validQueries.isEmpty() ? null : (String[])validQueries.toArray(new String[validQueries.size()]);
    }
    
    /**
     * 当报表视图有部份参数没有设置值时使用此方法设置默认值.
     */
    private void setDefaultValues(Vector list, ParamDesc[] paramToProcess) throws InvalidParameterException {
        if(list != null) {
            int listSize = list.size();
            int paramSize = paramToProcess.length;
            while(paramSize-- > 0) {
                ParamDesc pDesc = paramToProcess[paramSize];
                if(isExtParameter(pDesc.getName().toUpperCase()))
                    continue;
                if(pDesc != null && pDesc.getBeColumn() == 1) {
                    try {
                        pDesc.setValues(list, null);
                        pDesc.setDefaultIndex(0);
                        pDesc.setBeColumn(2);
                    } catch (InvalidParameterException ex) {
                        throw ex;
                    }
                }
            }
        }
    }
    
    /**
     * 解析参数值字符串得到真实参数值.
     * 
     * @return boolean 调用结果.
     */
    private boolean parseParamValueText() {
        Tools.logTrace(6, "ParameterManager.prepareStrValues()..., paramValues = " + paramValueText);
        Map paramValueBuff = new HashMap();
        String paramNameStr = null;
        String paramValueStr = "";
        boolean containSpecialChar = false;
        String delim = "\\";
        String split = ",";
        StringTokenizer commaTokener = new StringTokenizer(paramValueText, split, true);
        String token;
        while(commaTokener.hasMoreTokens()) {
            token = commaTokener.nextToken();
            if (token.endsWith(delim)) {
                token = token.substring(0, token.length() - 1);
                paramValueStr += token;
                containSpecialChar = true;
            } else {
                if(token.equals(split)) {
                    if (containSpecialChar) {
                        containSpecialChar = false;
                        paramValueStr += split;
                        continue;
                    } else {
                        paramNameStr = paramValueStr;
                        containSpecialChar = false;
                        paramValueStr = "";
                    }
                } else {
                    paramValueStr += token;
                    containSpecialChar = false;
                    if(commaTokener.hasMoreTokens()) {
                        continue;
                    } else {
                        paramNameStr = paramValueStr;
                        containSpecialChar = false;
                        paramValueStr = "";
                    }
                }
                
                int equalIndex = paramNameStr.indexOf("=");
                if (equalIndex == -1) {                
                    JDebug.OUTMSG("Trace info", this.toString(), "not found '='.", 1);
                    return false;
                }
                // 得到参数名, 以反斜杠转义的等号属于参数名
                String paramName = paramNameStr.substring(0, equalIndex);
                while (paramName.endsWith(delim)) {
                    paramName = paramName.substring(0, paramName.length() - 1) + "=";
                    paramNameStr = paramNameStr.substring(equalIndex + 1, paramNameStr.length());
                    equalIndex = paramNameStr.indexOf("=");
                    paramName += paramNameStr.substring(0, equalIndex);
                }
                if (paramName.equals("")) {
                    JDebug.OUTMSG("Trace info", this.toString(), "not found parameter name.", 1);
                    return false;
                }
                String paramKey = paramName.trim();
                // 得到参数值
                String paramValue = paramNameStr.substring(equalIndex + 1, paramNameStr.length());
                // save params in buff
                List paramValues = (List)paramValueBuff.get(paramKey);
                if(paramValues == null) {
                    paramValues = new ArrayList();
                    paramValueBuff.put(paramKey, paramValues);
                }
                paramValues.add(paramValue);
            }
        }
        setValidValuesFromMap(paramValueBuff);
        return true;
    }
    
    /**
     * 从参数属性文件加载提供的真实参数.
     * 
     * @return boolean 调用结果.
     */
    private boolean readParamValueFile() {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.prepareFileValues()..., paramValueFile = " + paramFile);
        }
        BufferedReader br = null;
        String sLine = null;
        Map paramValueBuff = new HashMap();
        try {
            br = new BufferedReader(new FileReader(paramFile));
            StringBuffer sb = new StringBuffer();
            String endOfLine = "\\\\";
            StringBuffer sbToken = new StringBuffer();
            while ((sLine = br.readLine()) != null) {
                StringTokenizer tokens = null;
                try {
                    tokens = new StringTokenizer(sLine, "=", true);
                    List parts = new ArrayList();
                    while (tokens.hasMoreTokens()) {
                        parts.add(tokens.nextToken());
                    }
                    StringBuffer key = new StringBuffer();
                    int i = 0;
                    while (i < parts.size()) {
                        String part = (String)parts.get(i ++);
                        if (part.equals("=")) {
                            if(!sbToken.toString().equals("") && key.length() != 0) {
                                sbToken.append('=');
                            }
                            continue;
                        } else if (part.endsWith(endOfLine)) {
                            part = part.substring(0, part.length() - 2);
                            if (i == parts.size()) {
                                part += "=";
                            }
                            sbToken.append(part);
                            key.append(part);
                            continue;
                        }
                        sbToken.append(part);
                        String env = sbToken.toString();
                        sbToken.setLength(0);
                        sb.setLength(0);
                        if(++i < parts.size()) {
                            sb.append((String)parts.get(i ++));
                            while (i < parts.size()) {
                                sb.append((String)parts.get(i ++));
                            }
                            int currRecordLen = sb.length();
                            if (sb.charAt(currRecordLen - 1) == '\\' &&
                                sb.charAt(currRecordLen - 2) != '\\') {
                                sb.setLength(currRecordLen - 1);
                                while ((sLine = br.readLine()) != null) {
                                    sb.append('\n').append(sLine);
                                    currRecordLen = sb.length();
                                    if (sb.charAt(currRecordLen - 1) == '\\' &&
                                        sb.charAt(currRecordLen - 2) != '\\') {
                                        sb.setLength(currRecordLen - 1);
                                    } else if (sb.charAt(currRecordLen - 1) == '\\' &&
                                               sb.charAt(currRecordLen -2) == '\\') {
                                        sb.setLength(currRecordLen - 1);
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                            } else if (sb.charAt(currRecordLen - 1) == '\\' &&
                                       sb.charAt(currRecordLen -2) == '\\') {
                                sb.setLength(currRecordLen - 1);
                            }
                        }
                        String paramName = env.trim();
                        String paramValue = sb.toString();
                        // save params in buff
                        List paramValues = (List)paramValueBuff.get(paramName);
                        if(paramValues == null) {
                            paramValues = new ArrayList();
                            paramValueBuff.put(paramName, paramValues);
                        }
                        paramValues.add(paramValue);
                        break;
                    }
                } catch (NoSuchElementException me) {
                    continue;
                }
            }
            br.close();
        } catch (IOException ex) {
            JDebug.OUTMSG("Trace info", this.toString(), "Parameter file name:"+paramFile, 1);
            return false;
        }
        setValidValuesFromMap(paramValueBuff);
        return true;
    }
    
    /**
     * 从给定的参数值描述表加载真实参数.
     * 
     * @return boolean 调用结果.
     */
    private boolean loadParamValueDescs() {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.preparePropertyValues()..., paramValueDescs = " + paramValueDescs);
        }
        if(paramValueDescs == null || paramValueDescs.isEmpty()) {
            return true;
        }
        if(this.validParamValues == null) {
            this.validParamValues = new HashMap();
        } else {
            this.validParamValues.clear();
        }
        for(Iterator itr = paramValueDescs.keySet().iterator(); itr.hasNext();) {
            String key = (String)itr.next();
            ParameterValueDesc vDesc = (ParameterValueDesc)paramValueDescs.get(key);
            if(key != null && vDesc != null) {
                this.validParamValues.put(key.toUpperCase(), vDesc);
            }
        }
        return true;
    }
    
    /**
     * 将参数名到参数值列表的映射转为真实参数值.
     * 
     * @param paramValuesBuff 参数名到参数值列表的映射.
     */
    private void setValidValuesFromMap(Map paramValuesBuff) {
        if(paramValuesBuff == null || paramValuesBuff.isEmpty()) {
            return;
        }
        if(this.validParamValues == null) {
            this.validParamValues = new HashMap();
        } else {
            this.validParamValues.clear();
        }
        Iterator itr = paramValuesBuff.keySet().iterator();
        while(itr.hasNext()) {
            String paramName = (String)itr.next();
            List paramValues = (List)paramValuesBuff.get(paramName);
            if(paramValues == null || paramValues.isEmpty()) {
                continue;
            }
            ParameterValueDesc vDesc =
                new ParameterValueDescImpl((String[])paramValues.toArray(new String[0]));
            this.validParamValues.put(paramName.toUpperCase(), vDesc);
        }
    }
    
    /**
     * 从真实参数值设置参数并检测参数值是否有误.
     * 
     * @return boolean 调用结果.
     * @throws JRScheduleException 调用失败.
     */
    private boolean applyValidValues() throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.prepareValidParamValues()..., mParamValue = " + this.validParamValues);
        }
        Locale locale = this.reportSetCenter.getRptSetEngine().getLocale();
        List sortedParams = sortParameters();
        if(sortedParams == null) {
            if(JRLog.isTrace(6)) {
                Tools.logTrace(6, "End of ParameterManager.prepareValidParamValues()..., empty parameter buffer.");
            }
            return true;
        }
        Hashtable paramBuff = paramAdapter.getParamBuff();
        Iterator paramOrder = sortedParams.iterator();
        while (paramOrder.hasNext()) {
            String paramName = (String) paramOrder.next();
            if(isExtParameter(paramName))
                continue;
            ParameterValueDesc pvd = this.validParamValues == null ? null : (ParameterValueDesc)this.validParamValues.get(paramName);
            if(JRLog.isTrace(6)) {
                JRLog.trace(6, "paramName: " + paramName + " pvd: " + pvd);
            }
            ParamDesc paramDesc = (ParamDesc)paramBuff.get(paramName);
            if (paramDesc == null) {
                JDebug.OUTMSG("Trace info", this.toString(), "not found parameter name:"+paramName, 1);
                continue;
            }
            if(pvd == null) {
                if(paramDesc.getBeColumn() == 4) {
                    paramDesc.setDefaultValue(0);
                }
                continue;
            }
            String parName = paramName.toUpperCase();
            ParamValue paramValue = new ParamValue(pvd, paramDesc);
            KeyReportView[] rptViewNames = collectReportViews(reportSetCenter);
            String[] queryNames = findValidValues(parName, collectGroupParamQueries(reportSetCenter, rptViewNames));
            
            boolean isValidValue = false;
            try {
                isValidValue = setParamValue(paramDesc, paramValue, getGroupFields(parName, queryNames));
            } catch (InvalidParameterException ex) {
                throw new JRScheduleException(220034,
                                              new String[] {paramValue.valueText(), paramName}, ex);
            }
            if (!isValidValue) {
                if(JRLog.isError(2)) {
                    JRLog.error(2, "Error: The parameter " + paramName + " value " + paramValue.valueText() + " is error!");
                }
            }
        }
        return true;
    }
    
    /**
     * 改变传入的参数值(参数重设置).
     * 
     * @param mValues 需要更新的真实参数值.
     * @return boolean 调用结果.
     * @throws JRScheduleException 调用失败时抛出此异常.
     */
    public boolean changeParamValues(Map mValues) throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.changeParamValues()..., mValues = " + mValues);
        }
        // 参数值不存在.
        if(mValues == null || mValues.isEmpty()) {
            return true;
        }
        
        List sortedParams = sortParameters();
        
        Map paramValues = new HashMap();
        for(Iterator itr = mValues.keySet().iterator(); itr.hasNext();) {
            String key = (String)itr.next();
            paramValues.put(key.toUpperCase(), mValues.get(key));
        }
        Locale locale = this.reportSetCenter.getRptSetEngine().getLocale();
        Iterator paramOrder = sortedParams.iterator();
        while (paramOrder.hasNext()) {
            String paramName = (String) paramOrder.next();
            if (!paramValues.containsKey(paramName)) {
                continue;
            }
            ParameterValueDesc pvd = (ParameterValueDesc)paramValues.get(paramName);
            if(this.validParamValues != null && this.validParamValues.containsKey(paramName)) {
                this.validParamValues.put(paramName, pvd);
            }
            ParamDesc paramDesc = findParamDesc(paramName);
            if (paramDesc == null) {
                JDebug.OUTMSG("Trace info", this.toString(), "not found parameter name:"+paramName, 1);
                continue;
            }
            ParamValue paramValue = new ParamValue(pvd, paramDesc);
            KeyReportView[] rptViewNames = collectReportViews(reportSetCenter);
            String[] queryNames = findValidValues(paramName, collectGroupParamQueries(reportSetCenter, rptViewNames));
            boolean isValidValue = false;
            try {
                isValidValue = setParamValue(paramDesc, paramValue, getGroupFields(paramName, queryNames));
            } catch (InvalidParameterException ex) {
                throw new JRScheduleException(220034,
                                              new String[] {paramValue.valueText(), paramName}, ex);
            }
            if (!isValidValue) {
                JRLog.error(2, "Error: The parameter " + paramName + " value " + pvd + " is error!");
            }
        }
        return true;   
    }
    
    /**
     * 用给定的参数值设置参数.
     * 
     * @param paramValues 真实值.
     * @return boolean 设置结果.
     * @throws JRScheduleException 设置异常.
     */
    public boolean prepareParamValues(Map paramValues)
                      throws JRScheduleException        
    {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.prepareParameterValues()..., params = " + paramValues);
        }
        if (paramValues == null || paramValues.isEmpty()) {
            Tools.logTrace(6, "params is null or is empty.");
            return true;
        }
        for(Iterator itrKey = paramValues.keySet().iterator(); itrKey.hasNext();) {
            String key = (String)itrKey.next();
            if(this.validParamValues != null && !this.validParamValues.containsKey(key)) {
                continue;
            }
            if(this.validParamValues == null) {
                this.validParamValues = new HashMap();
            }
            this.validParamValues.put(key.toUpperCase(), paramValues.get(key));
        }
        List sortedParams = sortParameters();
        Map pValues = new HashMap();
        for(Iterator itr = paramValues.keySet().iterator(); itr.hasNext();) {
            String key = (String)itr.next();
            pValues.put(key.toUpperCase(), paramValues.get(key));
        }
        Locale locale = this.reportSetCenter.getRptSetEngine().getLocale();
        Iterator paramOrder = sortedParams.iterator();
        while (paramOrder.hasNext()) {
            String paramName = (String) paramOrder.next();
            if (!pValues.containsKey(paramName)) {
                continue;
            }
            ParameterValueDesc pvd = (ParameterValueDesc)pValues.get(paramName);
            ParamDesc paramDesc = findParamDesc(paramName);
            if (paramDesc == null) {
                if(JRLog.isTrace(6)) {
                    Tools.logTrace(6, "not found parameter name: " + paramName);
                }
                continue;
            }
            ParamValue paramValue = new ParamValue(pvd, paramDesc);
            String parName = paramName.toUpperCase();
            KeyReportView[] rptViewNames = collectReportViews(reportSetCenter);
            String[] queryNames = findValidValues(parName, collectGroupParamQueries(reportSetCenter, rptViewNames));
            boolean isValidValue = false;
            try {
                isValidValue = setParamValue(paramDesc, paramValue, getGroupFields(parName, queryNames));
            } catch (InvalidParameterException ex) {
                throw new JRScheduleException(220034,
                                              new String[] {paramValue.valueText(), paramName}, ex);
            }
            if (!isValidValue) {
                if(JRLog.isTrace(6)) {
                    Tools.logTrace(6, "Error: The parameter " + paramName + " error!");
                }
                return false;
            }
        }
        Tools.logTrace(6, "End of ParameterManager.prepareParameterValues().");
        return true;
    }
    
    private ParamDesc findParamDesc(String paramName) {
        Hashtable paramBuff = paramAdapter.getParamBuff();
        ParamDesc paramDesc = null;
        Enumeration paramNames = paramBuff.keys();
        while(paramNames.hasMoreElements()) {
            String key = (String)paramNames.nextElement();
            if(paramName.equalsIgnoreCase(key)) {
                paramDesc = (ParamDesc)paramBuff.get(key);
                break;
            }
        }
        return paramDesc;
    }
    
    /**
     * 为参数设置真实值.
     * 
     * @param pd 参数定义.
     * @param value 真实值.
     * @param groupFields 参数可用的组字段.
     * @return boolean 参数值设置结果.
     * @throws InvalidParameterException 非法参数.
     */
    private boolean setParamValue(ParamDesc pd, ParamValue value, Vector groupFields)
                         throws InvalidParameterException
    {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.setParamValue()..., paramDesc: " + pd +
                " value: " + value + " groupFields: " + groupFields);
            JRLog.trace(6, "beColumn: " + pd.getBeColumn());
        }
        boolean isValidValue = true;
        if (pd.isColumnCal()) {
            if (pd.isMultipleValue()) {
                setParamStrValue(pd, value);
                if(JRLog.isTrace(6)) {
                    JRLog.trace(6, "set parameter value, name: " + pd.getName() + " value: " + value);
                    JRLog.trace(6, "after set value, paramDesc: " + pd);
                }
                return true;
            }
            String paramStrValue = value.firstValueText();
            boolean isInGroup = false;
            if(groupFields != null) {
                for(int i = 0; i < groupFields.size(); i++) {
                    String key = (String)groupFields.elementAt(i);
                    if(key.equalsIgnoreCase(paramStrValue)) {
                        isInGroup = true;
                        break;
                    }
                }
            }
            //判断参数是否为提供组参数的参数
            KeyReportView[] views = collectReportViews(reportSetCenter);
            List groupParamNames = collectGroupParamNames(reportSetCenter, views);
            if(!isInGroup && groupParamNames != null && !groupParamNames.isEmpty() && groupParamNames.contains(pd.name.toUpperCase())) {
                JRLog.trace(6, "not set parameter value.");
                isValidValue = false;
            } else {
                setParamStrValue(pd, value);
                if(JRLog.isTrace(6)) {
                    Tools.logTrace(6, "Trace info \nset column parameter, name:" + pd.name + ",value:" + paramStrValue);
                }
            }
        } else {
            setParamStrValue(pd, value);
            if(JRLog.isTrace(6)) {
                Tools.logTrace(6, "Trace info \nset parameter, name:" + pd.name + ",value:" + value.valueText());
            }
        }
        return isValidValue;
    }
    
    /**
     * 克隆参数表.
     * 
     * @param paramDescs 参数表.
     * @return Hashtable 克隆后的参数表.
     */
    private Hashtable cloneParamDescs(Hashtable paramDescs) {
        if(paramDescs == null) {
            return null;
        }
        Hashtable clonedParamDescs = new Hashtable();
        if(!paramDescs.isEmpty()) {
            String[] paramNames = (String[])paramDescs.keySet().toArray(new String[0]);
            for(int i = 0; i < paramNames.length; i++) {
                clonedParamDescs.put(paramNames[i], ((ParamDesc)paramDescs.get(paramNames[i])).clone());
            }
        }
        return clonedParamDescs;
    }
    
    /**
     * 提取主查询组参数名.
     * 
     * @param datasourceName 参数的数据源名.
     * @param queryNames 主查询.
     * @return 主查询的组参数名.
     */
    private Vector getMainGroupFields(String datasourceName, List queryNames) {
        long startTime = 0;
        if(JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "ParameterManager.getMainGroupFields()..., dataSourceName: " + datasourceName + " queryNames: " + queryNames);
        }
        if(queryNames != null && !queryNames.isEmpty()) {
            Vector mainFields = null;
            for(Iterator itrQuery = queryNames.iterator(); itrQuery.hasNext();) {
                String queryName = (String)itrQuery.next();
                if(queryName == null) {
                    continue;
                }
                Vector groupFields =
                    reportSetCenter.getAvlGroupFields(datasourceName, queryName);
                if(mainFields == null) {
                    mainFields = groupFields;
                } else {
                    boolean isChanged = mainFields.retainAll(groupFields);
                    if(isChanged && mainFields.isEmpty()) {
                        break;
                    }
                }
            }
            if(JRLog.isTrace(6)) {
                long endTime = System.currentTimeMillis();
                Tools.logTrace(6, "get group fields, cost time: " + (endTime - startTime) + "[ms]");
                Tools.logTrace(6, "End of ParameterManager.getMainGroupFields(), return: " + mainFields);
            }
            return mainFields;
        } else {
            Tools.logTrace(6, "End of ParameterManager.getMainGroupFields(), return null.");
            return null;
        }
    }
    
    /**
     * 提取参数关联查询的组参数名.
     * 
     * @param paramName 参数名.
     * @param queryNames 参数关联的查询.
     * @return 返回查询中的组参数.
     */
    private Vector getGroupFields(String paramName, String[] queryNames) {
        long startTime = 0;
        if(JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            Tools.logTrace(6, "ParameterManager.getGroupFields()..., paramName: " + paramName + " queryNames: " + Tools.toString(queryNames));
        }

        KeyReportView[] rptViews = collectReportViews(reportSetCenter);
        
        Vector groupFields = null;
        SubRptParamInfo subRptParamInfo = getSubRptParamInfo(reportSetCenter, rptViews);
        if(subRptParamInfo.getParamToSubRpt().containsKey(paramName)) {
            Map subRptAvlGroups = subRptParamInfo.getSubRptAvlGrp();
            for(Iterator itrSubRpt = subRptAvlGroups.values().iterator(); itrSubRpt.hasNext();) {
                Map avlGroups = (Map)itrSubRpt.next();
                if(avlGroups.containsKey(paramName)) {
                    groupFields = (Vector)avlGroups.get(paramName);
                    break;
                }
            }
        } else {
            if(queryNames == null) {
                return null;
            }
            ParamDesc paramDesc = (ParamDesc)paramAdapter.getParamBuff().get(paramName);
            if(paramDesc == null) {
                Tools.logTrace(6, "End of ParameterManager.getGroupFields(), return null.");
                return null;
            }
            for(int i = 0; i < queryNames.length; i++) {
                if(queryNames[i] == null) {
                    continue;
                }
                Vector tempGroupFields =
                    reportSetCenter.getAvlGroupFields(paramDesc.getDataSource(), queryNames[i]);
                if(groupFields == null) {
                    groupFields = tempGroupFields;
                } else {
                    boolean isChanged = groupFields.retainAll(tempGroupFields);
                    if(isChanged && groupFields.isEmpty()) {
                        break;
                    }
                }
            }
        }
        if(JRLog.isTrace(6)) {
            long endTime = System.currentTimeMillis();
            Tools.logTrace(6, "get group fields, cost time: " + (endTime - startTime) + "[ms]");
            Tools.logTrace(6, "End of ParameterManager.getGroupFields(), return: " + groupFields);
        }
        return groupFields;
    }

    public boolean isExtParameter(String paramName) {
        return extParams != null && extParams.containsKey(paramName);
    }
    
    private ParamDesc generateParamDesc(String paramName, JetUUniverse universe) {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.generateParamDesc()..., paramName: " + paramName);
        }
        boolean isExtParam = isExtParameter(paramName);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "isExtParam: " + isExtParam);
        }
        ParamDesc newPD = null;
        if(isExtParam) {
            newPD = (ParamDesc)extParams.get(paramName);
        } else {
            newPD = UniverseTools.getParamDesc(paramName, universe, reportSetCenter.getRptSetEngine().isRsd());
        }
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.generateParamDesc(), return: " + newPD);
        }
        return newPD;
    }
    
    private ParamDesc generateParamDesc(String paramName, JetUUniverse universe, String dataSourceName, boolean isRsd) {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.generateParamDesc()..., paramName: " + paramName + " dataSourceName: " + dataSourceName);
        }
        boolean isExtParam = isExtParameter(paramName);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "isExtParam: " + isExtParam);
        }
        ParamDesc newPD = null;
        if(isExtParam) {
            newPD = (ParamDesc)extParams.get(paramName);
        } else {
            newPD = UniverseTools.getParamDesc(paramName, universe, dataSourceName, isRsd);
            if(newPD == null) {
                newPD = UniverseTools.getParamDesc(paramName, universe, isRsd);
            }
        }
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.generateParamDesc(), return: " + newPD);
        }
        return newPD;
    }
    
    /**
     * 初始化参数运行环境.
     * 
     * @param paramDesc 参数描述.
     */
    public void initParamRuntimeEnv(ParamDesc paramDesc) {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.initParamRuntimeEnv, pd: " + paramDesc);
        }
        paramAdapter.initParamRuntimeEnv(paramDesc, paramAdapter.getParamBuff());
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.initParamRuntimeEnv.");
        }
    }
    
    /**
     * 初始化参数运行环境.
     * 
     * @param htParamDesc 引用的参数表.
     */
    public void initParamRuntimeEnv(Hashtable htParamDesc) {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.initParamRuntimeEnv. ");
        }
        if(htParamDesc == null || htParamDesc.isEmpty()) {
            return;
        }
        Hashtable thisHtParamDesc = new Hashtable();
        thisHtParamDesc.putAll(htParamDesc);
        thisHtParamDesc.putAll(paramAdapter.getParamBuff());
        Collection paramDescs = thisHtParamDesc.values();
        Iterator itr = paramDescs.iterator();
        while(itr.hasNext()) {
            ParamDesc pd = (ParamDesc)itr.next();
            paramAdapter.initParamRuntimeEnv(pd, thisHtParamDesc);
        }
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.initParamRuntimeEnv.");
        }
    }
    
    private void setDynamicQueryConnection(String queryName, ValueListFetcherContextImpl contextImpl) {
        IDynamicQueryInfoProvider mIDynamicQueryInfoProvider = reportSetCenter.getRptSetEngine().getEngineEnv().getDynamicQueryInfoProvider();
        IDynamicQueryInfo mIDynamicQueryInfo = null;
        if(mIDynamicQueryInfoProvider != null){
            mIDynamicQueryInfo = mIDynamicQueryInfoProvider.getDynamicQueryInfo(queryName);
        }
        if(mIDynamicQueryInfo != null){
            int queryType = mIDynamicQueryInfo.getQueryType();
            Properties properties = new Properties();
            switch (queryType) {
                case 3:
                    contextImpl.setConnection(mIDynamicQueryInfo.getConnection());
                    break;
                case 4:
                    JetUUniverse universe = reportSetCenter.getRptSetEngine().getUniverse();
                    
                    String jdbcDriver = mIDynamicQueryInfo.getJdbcDriver();
                    String url = mIDynamicQueryInfo.getUrl();
                    
                    JetUJDBCConnection conn = null;
                    if(jdbcDriver == null || url == null){
                        conn = (JetUJDBCConnection) universe.getDatabase(queryName).getConnection();
                    }
                    jdbcDriver = (jdbcDriver == null) ? conn.getJdbcDriver() : jdbcDriver;
                    url = (url == null) ? conn.getURL() : url;
                    
                    properties.put("jrs.catalog_connection_type", "JDBC");
                    if (url != null) {
                        properties.put("jrs.jdbc_url", url);
                    }
                    if (jdbcDriver != null) {
                        properties.put("jrs.jdbc_driver", jdbcDriver);
                    }
                    
                    if(mIDynamicQueryInfo.getUserId() != null){
                        properties.put("jrs.ds_user", mIDynamicQueryInfo.getUserId());
                    }
                    if(mIDynamicQueryInfo.getPassword() != null){
                        properties.put("jrs.ds_pswd", mIDynamicQueryInfo.getPassword());
                    }
                    
                    ConnectionInfo ci = new ConnectionInfo(url, mIDynamicQueryInfo.getUserId(), mIDynamicQueryInfo.getPassword());
                    if (jdbcDriver != null){
                        ci.setDriver(jdbcDriver);
                    }
                    contextImpl.setConnectionInfo(properties);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 登记外部参数.
     * 
     * @param extParams 外部参数描述.
     */
    public void setExtParams(ParamDesc[] extParams) {
        if(extParams != null && extParams.length > 0) {
            for(int i = 0; i < extParams.length; i ++)
                this.extParams.put(extParams[i].getName().toUpperCase(), extParams[i]);
        }
    }
    
    /**
     * 初始化参数表.
     * 
     * @param rptNames 加载报表名.
     * @param viewNames 加载报表视图名.
     * @throws JRScheduleException 初始化错误时抛出此异常.
     */
    public void initParamBuff(String[] rptNames, Vector[] viewNames) throws JRScheduleException {
        Tools.logTrace(6, "ParameterManager.initParamBuff()..., rptNames: " + Tools.toString(rptNames) + " viewNames: " + Tools.toString(viewNames));
        initParamBuff(null, rptNames, viewNames);
        Tools.logTrace(6, "End of ParameterManager.initParamBuff().");
    }
    
    /**
     * 初始化参数表.
     * 
     * @param extParams 外部参数.
     * @param rptNames 加载报表名.
     * @param viewNames 加载报表视图名.
     * @throws JRScheduleException 初始化错误时抛出此异常.
     */
    public void initParamBuff(ParamDesc[] extParams, String[] rptNames, Vector[] viewNames) throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.initParamBuff()..., extParams: " + Tools.toString(extParams) + " rptNames: " + Tools.toString(rptNames) + " viewNames: " + Tools.toString(viewNames));
        }
        Hashtable backupedParamBuff = new Hashtable();
        KeyReportView[] rptViewNames = toReportViews(rptNames, viewNames);
        if(paramAdapter != null) {
            Hashtable paramBuff = paramAdapter.getParamBuff();
            if(paramBuff != null && !paramBuff.isEmpty()) {
                backupedParamBuff.putAll(paramBuff);
            }
            paramAdapter.free();
        }
        this.paramAdapter = new ParameterAdapter(rptViewNames);
        JRptSetEngine rptSetEngine = this.reportSetCenter.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();
        this.paramAdapter.setUniverse(universe);
        this.paramAdapter.setUserName(rptSetEngine.getUserName());
        this.paramAdapter.setSecurityContext(rptSetEngine.getSecurityContext());
        this.paramAdapter.setSecurityData(rptSetEngine.getSecurityData());
        this.paramAdapter.setLimitedRecNum(rptSetEngine.getLimitedRecNum());
        this.paramAdapter.setLocale(rptSetEngine.getLocale());
        this.paramAdapter.setDataService(rptSetEngine.getDataService());
        this.paramAdapter.setCatalogKey(rptSetEngine.getCatalogKey());
        this.paramAdapter.setDynamicQueryInfo(rptSetEngine);
        this.paramAdapter.setExtParams(extParams);
        if(this.extParams == null)
            this.extParams = new HashMap();
        else
            this.extParams.clear();
        setExtParams(extParams);
        fillParamAdapter(paramAdapter, rptSetEngine);
        JSubRptSetEngine[] subRptEngines = this.reportSetCenter.getAllSubRptSetEngines();
        if(subRptEngines != null && subRptEngines.length > 0) {
            for(int i = 0; i < subRptEngines.length; i++) {
                paramAdapter.addSubParamAdapter(createSubParamAdapter(subRptEngines[i], paramAdapter));
            }
        }
        Hashtable htParamDesc = this.paramAdapter.getOriBuff();
        putReferencedParameters(htParamDesc, htParamDesc);
        String[] paramNames = (String[])htParamDesc.keySet().toArray(new String[0]);
        if(!htParamDesc.isEmpty()) {
            initQueryParams(paramNames, htParamDesc);
        }
        applyPromptNLS(paramNames, htParamDesc);
        Hashtable paramBuff = paramAdapter.getParamBuff();
        for(Iterator itrOriBuff = htParamDesc.keySet().iterator(); itrOriBuff.hasNext();) {
            String paramName = (String)itrOriBuff.next();
            paramBuff.put(paramName, ((ParamDesc)htParamDesc.get(paramName)).clone());
        }
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "before restore backuped parameter buffer, buff: " + paramBuff);
        }
        if(!backupedParamBuff.isEmpty()) {
            paramAdapter.restoreBackupedParameters(backupedParamBuff);
            backupedParamBuff.clear();
        }
        paramAdapter.buildRuntimeReference(paramBuff);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.initParamBuff(), buff: " + paramAdapter.getParamBuff());
        }
    }
        
    private SubParameterAdapter createSubParamAdapter(JSubRptSetEngine subRptEngine, ParameterAdapter parentParamAdapter) throws JRScheduleException {
        KeyReportView[] viewNames = collectReportViews(subRptEngine.getReportSetCenter());
        SubParameterAdapter subParamAdapter = new SubParameterAdapter(viewNames, parentParamAdapter);
        fillParamAdapter(subParamAdapter, subRptEngine);
        return subParamAdapter;
    }

    /**
     * 收集报表集引擎中各报表视图的参数信息并设置到参数适配器.
     */
    private void fillParamAdapter(ParameterAdapter paramAdapter, JRptSetEngine rptEngine) throws JRScheduleException {
        JetRptReportSet jRptSet = rptEngine.getReportSet();
        boolean isParaListAuto = jRptSet.paraListAuto.get();
        paramAdapter.setParaListAuto(isParaListAuto);
        if(!isParaListAuto)
            paramAdapter.setImportParamValuesClass(jRptSet.importParamValues.get());
        Hashtable htParamDesc = paramAdapter.getOriBuff();
        ArrayList dataSetNames = new ArrayList();
        ArrayList queryNames = new ArrayList();
        ReportSetCenter reportSetCenter = rptEngine.getReportSetCenter();
        KeyReportView[] viewNames = paramAdapter.getAllReportViews();
        for(int j = 0; j < viewNames.length; j ++) {
            Hashtable htParamDataSourceName = new Hashtable();
            String[] dataServices = collectParamNames(reportSetCenter, new KeyReportView[]{viewNames[j]}, htParamDataSourceName);
            if(dataServices != null && dataServices.length > 0) {
                List paramList = new ArrayList(Arrays.asList(dataServices));
                paramAdapter.setRptViewParam(viewNames[j], paramList);
                for(int k = 0; k < dataServices.length; k++) {
                    if(htParamDesc.containsKey(dataServices[k])) {
                        continue;
                    }
                    ParamDesc newPD = null;
                    if(htParamDataSourceName.containsKey(dataServices[k])) {
                        String dataSourceName = (String)htParamDataSourceName.get(dataServices[k]);
                        newPD = generateParamDesc(dataServices[k], rptEngine.getUniverse(), dataSourceName, rptEngine.isRsd());
                    } else {
                        newPD = generateParamDesc(dataServices[k], rptEngine.getUniverse());
                    }
                    if(newPD != null) {
                        htParamDesc.put(dataServices[k], newPD);
                    }
                }
            }
            ReportViewCenter reportViewCenter = reportSetCenter.getReportViewCenter(viewNames[j].getRptName(), viewNames[j].getViewName());
            DataContainerNode dataContainerNode = reportViewCenter.getRootDataContainer();
            List allUsedParamName = dataContainerNode.getAllUsedParamName();
            if(allUsedParamName != null && !allUsedParamName.isEmpty()) {
                paramAdapter.setAllParam(viewNames[j], allUsedParamName);
            }
            List noDataSourceParams = dataContainerNode.getNoDataSourceParameters();
            if(noDataSourceParams != null && !noDataSourceParams.isEmpty()) {
                paramAdapter.setParamWithoutDataSource(viewNames[j], noDataSourceParams);
            }
            Vector dataSetNamesVector = reportViewCenter.getBindedDataSet();
            Vector queryNamesVector = new Vector();
            if(dataSetNamesVector != null && !dataSetNamesVector.isEmpty()) {
                for(Iterator itr = dataSetNamesVector.iterator(); itr.hasNext();) {
                    JetRptDataSet jRptDS = null;
                    String dsName = (String)itr.next();
                    jRptDS = (JetRptDataSet)rptEngine.getReportSet().nameToObject(dsName);
                    if(jRptDS == null)
                        continue;
                    if(!dataSetNames.contains(dsName)) {
                        dataSetNames.add(dsName);
                    }
                    String dataSourceName = jRptDS.getDataSourceName();
                    String queryName = jRptDS.getQueryName();
                    KeyDataSourceQuery keyDSQuery = new KeyDataSourceQuery(dataSourceName, queryName);
                    if(!queryNamesVector.contains(keyDSQuery)) {
                        queryNamesVector.add(keyDSQuery);
                    }
                    if(!queryNames.contains(keyDSQuery)) {
                        queryNames.add(keyDSQuery);
                    }
                }
            }
            paramAdapter.setDataSetName(viewNames[j], dataSetNamesVector);
            paramAdapter.setQueryName(viewNames[j], queryNamesVector);
            SubRptParamInfo subRptParamInfo = getSubRptParamInfo(reportSetCenter, new KeyReportView[]{viewNames[j]});
            if(subRptParamInfo != null) {
                paramAdapter.setSubRptParamInfo(viewNames[j], subRptParamInfo);
            }
            // 得到主查询提供组参数的信息, 以便于在设置参数值的时候用到.
            Map groupParamQueries = collectGroupParamQueries(reportSetCenter, new KeyReportView[]{viewNames[j]});
            if(groupParamQueries != null) {
                paramAdapter.setGroupParamQueries(viewNames[j], groupParamQueries);
            }
        }
        for(Iterator itr = dataSetNames.iterator(); itr.hasNext();) {
            String dsName = (String)itr.next();
            String[] dsParams = reportSetCenter.getDataSetParamsWithCache(dsName);
            if(dsParams != null && dsParams.length > 0) {
                ArrayList newDSParams = new ArrayList();
                newDSParams.addAll(Arrays.asList(dsParams));
                paramAdapter.setDataSetParam(dsName, newDSParams);
            }
        }
        for(Iterator itr = queryNames.iterator(); itr.hasNext();) {
            KeyDataSourceQuery keyDSQuery = (KeyDataSourceQuery)itr.next();
            String[] queryParams = reportSetCenter.getQueryParamsWithCache(keyDSQuery.getDataSourceName(), keyDSQuery.getQueryName());
            if(queryParams != null && queryParams.length > 0) {
                ArrayList newQueryParams = new ArrayList();
                newQueryParams.addAll(Arrays.asList(queryParams));
                paramAdapter.setQueryParam(keyDSQuery, newQueryParams);
            }
        }
        Map queryParamsMap = collectGroupParamQueries(reportSetCenter, viewNames);
        if(queryParamsMap != null && !queryParamsMap.isEmpty()) {
            List keyDSQueries = new ArrayList();
            for(Iterator itr = queryParamsMap.keySet().iterator(); itr.hasNext();) {
                String paramName = (String)itr.next();
                ParamDesc paramDesc = (ParamDesc)htParamDesc.get(paramName);
                String dataSourceName = paramDesc.getDataSource();
                List queryNamesOfPD = (List)queryParamsMap.get(paramName);
                if(queryNamesOfPD == null || queryNamesOfPD.isEmpty()) {
                    continue;
                }
                for(Iterator itr1 = queryNamesOfPD.iterator(); itr1.hasNext();) {
                    String queryName = (String)itr1.next();
                    KeyDataSourceQuery keyDSQuery = new KeyDataSourceQuery(dataSourceName, queryName);
                    if(!keyDSQueries.contains(keyDSQuery)) {
                        keyDSQueries.add(keyDSQuery);
                    }
                }
            }
            for(Iterator itr = keyDSQueries.iterator(); itr.hasNext();) {
                KeyDataSourceQuery keyDSQuery = (KeyDataSourceQuery)itr.next();
                Vector fields = this.reportSetCenter.getAvlGroupFields(keyDSQuery.getDataSourceName(), keyDSQuery.getQueryName());
                if(fields == null || fields.isEmpty()) {
                    continue;
                }
                List newFields = new ArrayList(fields);
                this.paramAdapter.setAvailableGroupFields(keyDSQuery, newFields);
            }
        }
    }
        
    /**
     * 将源参数表中参数所引用的参数放入目标参数表.
     * 
     * @param parentHtParamDesc 目标参数表.
     * @param htParamDesc 源参数表.
     * @return boolean 所有引用的参数都存在时返回true.
     */
    private boolean putReferencedParameters(Hashtable parentHtParamDesc, Hashtable htParamDesc) {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.putReferencedParameters()..., dest: " + parentHtParamDesc + " src: " + htParamDesc);
        }
        boolean result = true;
        if(htParamDesc != null && !htParamDesc.isEmpty()) {
            Hashtable htParamDescClone = new Hashtable(htParamDesc);
            for(Iterator itrParamDesc = htParamDescClone.values().iterator(); itrParamDesc.hasNext();) {
                ParamDesc pD = (ParamDesc)itrParamDesc.next();
                result = result && putParameter(parentHtParamDesc, pD);
            }
        }
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "End of ParameterManager.putReferencedParameters()..., return: " + result);
        }
        return result;
    }
    
    /**
     * 将参数及其引用的参数放入参数表.
     * 
     * @param htParamDesc 目标参数表.
     * @param pD 参数描述.
     * @return boolean 所有引用的参数都存在时返回true.
     */
    private boolean putParameter(Hashtable htParamDesc, ParamDesc pD) {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.putParameter()..., dest: " + htParamDesc + " pd: " + pD);
        }
        String key = pD.getName().toUpperCase();
        if(!htParamDesc.containsKey(key))
        {
            if(JRLog.isTrace(6)) {
                Tools.logTrace(6, "put referenced parameter: " + pD);
            }
            htParamDesc.put(key, pD);
        }
        
        JetUUniverse universe = reportSetCenter.getRptSetEngine().getUniverse();
        boolean result = true;
        String paramRelaName = pD.getBinding();
        if(paramRelaName != null && !paramRelaName.equals(""))
        {
            String upperParamRelaName = paramRelaName.toUpperCase();
            if(!htParamDesc.containsKey(upperParamRelaName))
            {
                ParamDesc newPD = generateParamDesc(upperParamRelaName, reportSetCenter.getRptSetEngine().getUniverse());
                if(newPD == null) {
                    newPD = UniverseTools.getParamDesc(upperParamRelaName, universe, reportSetCenter.getRptSetEngine().isRsd());
                }
                if(newPD == null) {
                    result = false;
                    if(JRLog.isTrace(5)) {
                        JRLog.trace(5, "parameter: " + upperParamRelaName + " don't exist!");
                    }
                } else {
                    htParamDesc.put(upperParamRelaName, newPD);
                }
            }
        }
        //得到导入参数值的参数名称
        Vector importParamNames = pD.getImportParams();
        if(importParamNames != null && !importParamNames.isEmpty())
        {
            for(int idx = 0; idx < importParamNames.size(); idx++) {
                key = ((String)importParamNames.elementAt(idx)).toUpperCase();
                if(htParamDesc.containsKey(key)) {
                    continue;
                }
                ParamDesc newPD = generateParamDesc(key, reportSetCenter.getRptSetEngine().getUniverse());
                if(newPD == null) {
                    newPD = UniverseTools.getParamDesc(key, universe, reportSetCenter.getRptSetEngine().isRsd());
                }
                if(newPD == null) {
                    result = false;
                    if(JRLog.isTrace(5)) {
                        JRLog.trace(5, "parameter: " + key + " don't exist!");
                    }
                    continue;
                }
                result = result && putParameter(htParamDesc, newPD);
            }
        }
        BindColumn bindCol = pD.getDefinition().getBindColumn();
        if(bindCol != null && bindCol.getBindType() == 0) {
            String sName = pD.getDataSource();
            String qName = bindCol.getQueryName();
            String[] qParams = null;
            
            try {
                qParams = reportSetCenter.getQueryParamsWithCache(sName, qName);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
            if(qParams != null && qParams.length > 0) {
                for(int i = 0; i < qParams.length; i++) {
                    if(htParamDesc.containsKey(qParams[i])) {
                        continue;
                    }
                    ParamDesc newPD = generateParamDesc(qParams[i], reportSetCenter.getRptSetEngine().getUniverse());
                    if(newPD == null) {
                        newPD = UniverseTools.getParamDesc(qParams[i], universe, reportSetCenter.getRptSetEngine().isRsd());
                    }
                    if(newPD == null) {
                        result = false;
                        if(JRLog.isTrace(5)) {
                            JRLog.trace(5, "parameter: " + qParams[i] + " don't exist!");
                        }
                        continue;
                    }
                    result = result && putParameter(htParamDesc, newPD);
                }
            }
        }
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "End of ParameterManager.putParameter()..., return: " + result);
        }
        return result;
    }
    
    /**
     * 从参数表中得到报表视图中的参数内容
     * 
     * @param paramNames 取出的参数名.
     * @return Vector ParamDesc集合.
     */
    public Vector getParameters(String[] paramNames) {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.getParameters(), paramNames: " + Tools.toString(paramNames));
        }
        Vector infoParams = new Vector();
        if(paramNames == null || paramNames.length == 0)
            return infoParams;
        Hashtable paramBuff = paramAdapter.getParamBuff();
        String[] selectedParams = getRelatedParamNames(paramNames);
        Hashtable reportParams = new Hashtable();
        for(int i = 0; i < selectedParams.length; i++)
        {
            ParamDesc paramDesc = (ParamDesc)paramBuff.get(selectedParams[i]);
            if(paramDesc != null) {
                reportParams.put(selectedParams[i], paramDesc);
            }
        }
        infoParams.addAll(reportParams.values());
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "End of ParameterManager.getParameters(), return: " + infoParams);
        }
        return infoParams;
    }
    
    /**
     * 得到所有报表参数的参数名称集合.
     * 
     * @return List 参数名称集合.
     * @throws JRScheduleException 取参数失败时抛出此异常.
     */
    public List getReportParameters() throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.getReportParameters()...");
        }
        KeyReportView[] views = collectReportViews(reportSetCenter);
        List avlGroupFields = collectReportParameters(views);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.getReportParameters(), return: " + avlGroupFields);
        }
        return avlGroupFields;
    }
    
    /**
     * 得到选定报表及此报表所有视图的参数名称集合.
     * 
     * @param rptNames 报表名称集合.
     * @return List 参数名称集合.
     * @throws JRScheduleException 取参数失败时抛出此异常.
     */
    public List getReportParameters(String[] rptNames) throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.getReportParameters()..., rptNames: " + Tools.toString(rptNames));
        }
        KeyReportView[] views = getReportViews(rptNames);
        if((views == null || views.length == 0) && JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.getReportParameters(), no such report, return null");
        }
        List avlGroupFields = collectReportParameters(views);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.getReportParameters(), return: " + avlGroupFields);
        }
        return avlGroupFields;
    }
    
    /**
     * @param rptViewNames 报表视图集合.
     * @return List 报表视图的参数名称集合, 参数适配器未初始化时返回null.
     * @throws JRScheduleException 取参数失败时抛出此异常.
     */
    private List collectReportParameters(KeyReportView[] rptViewNames) throws JRScheduleException {
        return this.paramAdapter == null ? null : this.paramAdapter.getReportParameters(rptViewNames);
    }
    
    /**
     * 传入参数名(包含列参数), 返回与其相关的选择列/数据参数.
     * 
     * @param paramNames 传入的参数名.
     * @return 返回相关的选择列/数据参数.
     */
    private String[] getRelatedParamNames(String[] paramNames) {
        if(paramNames == null || paramNames.length == 0) {
            return paramNames;
        }
        Hashtable paramBuff = paramAdapter.getParamBuff();
        ArrayList params = new ArrayList();
        for(int i = 0; i < paramNames.length; i++) {
            ParamDesc pD = lookupParamDesc(paramNames[i]);
            if(pD == null)
                continue;
            collectRelatedParams(params, pD);
        }
        return (String[])params.toArray(new String[params.size()]);
    }
    
    /**
     * 得到参数绑定的列参数/选择列参数.
     * 
     * @param params 结果参数集合.
     * @param pDesc 遍历到的参数.
     */
    private void collectRelatedParams(List params, ParamDesc pDesc) {
        String paramName = pDesc.getName().toUpperCase();
        Hashtable paramBuff = paramAdapter.getParamBuff();
        if(!params.contains(paramName)) {
            params.add(paramName);
            String relaParamName = pDesc.getBinding();
            if(relaParamName != null && !relaParamName.equals("")) {
                String upperRelaName = relaParamName.toUpperCase();
                if(!params.contains(upperRelaName)) {
                    ParamDesc _pDesc = lookupParamDesc(upperRelaName);
                    if(_pDesc != null) {
                        params.add(_pDesc.getName().toUpperCase());
                    }
                }
            }
            Vector importParamNames = pDesc.getImportParams();
            if(importParamNames != null && !importParamNames.isEmpty()){
                for(int idx = 0; idx < importParamNames.size(); idx++) {
                    String key = ((String)importParamNames.elementAt(idx)).toUpperCase();
                    if(params.contains(key)) {
                        continue;
                    }
                    ParamDesc _pDesc = lookupParamDesc(key);
                    if(_pDesc != null) {
                        collectRelatedParams(params, _pDesc);
                    }                    
                }
            }
            BindColumn bindCol = pDesc.getDefinition().getBindColumn();
            if(bindCol != null && bindCol.getBindType() == 0) {
                String sName = pDesc.getDataSource();
                String qName = bindCol.getQueryName();
                String[] qParams = null;
                
                try {
                    qParams = reportSetCenter.getQueryParamsWithCache(sName, qName);
                } catch (JRScheduleException e) {
                    JRLog.trace(5, e);
                }
                if(qParams != null && qParams.length > 0) {
                    for(int i = 0; i < qParams.length; i++) {
                        if(params.contains(qParams[i])) {
                            continue;
                        }
                        ParamDesc newPD = lookupParamDesc(qParams[i]);
                        if(newPD != null) {
                            collectRelatedParams(params, newPD);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 从参数表中取参数定义, 参数表中没有时生成新的参数定义.
     * 
     * @param paramName 参数名.
     * @return ParamDesc 参数定义.
     */
    private ParamDesc lookupParamDesc(String paramName) {
        ParamDesc pD = (ParamDesc)paramAdapter.getParamBuff().get(paramName);
        if(pD == null) {
            pD = generateParamDesc(paramName, reportSetCenter.getRptSetEngine().getUniverse());
        }
        return pD;
    }
    
    /**
     * @return Locale 当前Engine设置的Locale.
     */
    private Locale getLocale() {
        return reportSetCenter.getRptSetEngine().getLocale();
    }
        
    /**
     * 由参数值描述表、参数值字符串或参数属性文件得到真实参数值.
     * 
     * @return boolean 调用结果.
     */
    public boolean genValidValues(String paramValuesText, String paramFile,
                                  Map paramValueDescs)
    {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.genValidValues()..., paramValues: " + paramValuesText +
                    " paramFile: " + paramFile + " pParamValue: " + paramValueDescs);
        }
        setParamValueText(paramValuesText);
        setParamFile(paramFile);
        setParamValueDescs(paramValueDescs);
        
        boolean canLoadValue = true;
        // 直接给定了ParamValueDesc属性表.
        if(this.paramValueDescs != null && !this.paramValueDescs.isEmpty()) {
            canLoadValue = loadParamValueDescs();
        }
        // 直接给定了paramValue字符串.
        else if(paramValuesText != null && paramValuesText.length() > 0) {
            canLoadValue = parseParamValueText();
        }
        // 从参数属性文件加载属性.
        else if(this.paramFile != null && this.paramFile.length() > 0) {
            canLoadValue = readParamValueFile();
        }
        if(JRLog.isTrace(5)) {
            Tools.logTrace(5, "valid parameter buffer: " + this.validParamValues);
        }
        Tools.logTrace(6, "End of ParameterManager.genValidValues().");
        return canLoadValue;
    }
    
    /**
     * 设置DB参数的真实参数.
     * 
     * @throws JRScheduleException 设置参数失败时抛出.
     * @return boolean 设置结果.
     */
    public boolean setValidValues() throws JRScheduleException {
        Tools.logTrace(6, "ParameterManager.setValidValues()...");
        boolean canSet = applyValidValues();
        Tools.logTrace(6, "End of ParameterManager.setValidValues().");
        return canSet;
    }
    
    /**
     * 为指定参数设置真实参数值.
     * 
     * @param paramValues 真实参数值.
     * @return String[] 值被改变的参数名.
     * @throws JRScheduleException 设置参数值有误时抛出.
     */
    public String[] setParamValues(Map paramValues)
                    throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.setParamValues()..., mParamValue: " + paramValues);
        }
        if(paramValues.isEmpty()) {
            return new String[0];
        }
        
        String[] formalParaNames;
        DbValue[] paramValueOfFP;
        ParamDesc[] paramToProcess;
        Hashtable paramBuff = paramAdapter.getParamBuff();
        int paraSize = paramValues.size();
        paramToProcess = new ParamDesc[paraSize];
        formalParaNames = new String[paraSize];
        paramValueOfFP = new DbValue[paraSize];
        
        int i = 0;
        for(Iterator itr = paramValues.keySet().iterator(); itr.hasNext(); i ++) {
            String key = (String)itr.next();
            if (!paramBuff.containsKey(key.toUpperCase())) {
                throw new JRScheduleException(220037,
                                              new String[] { key }, null);
            }
            formalParaNames[i] = key;
            paramToProcess[i] = (ParamDesc) paramBuff.get(key.toUpperCase());
            paramValueOfFP[i] = (DbValue)paramValues.get(key);
        }
        Vector paramtersSetted = new Vector();
        for (int j = 0; j < paraSize; j++) {
            if (paramValueOfFP[j].equals(paramToProcess[j].getValue())) {
                continue;
            }
            ParamValue paramValue = new ParamValue(paramValueOfFP[j], paramToProcess[j], reportSetCenter.getRptSetEngine().getLocale());
            String parName = paramToProcess[j].getName().toUpperCase();
            KeyReportView[] rptViewNames = collectReportViews(reportSetCenter);
            String[] queryNames = findValidValues(parName, collectGroupParamQueries(reportSetCenter, rptViewNames));
            boolean isValidValue = false;
            try {
                isValidValue = setParamValue(paramToProcess[j], paramValue, getGroupFields(parName, queryNames));
            } catch (InvalidParameterException ex) {
                throw new JRScheduleException(220034,
                                              new String[] {paramValueOfFP[j].toString(),
                                              formalParaNames[j]}, ex);
            }
            if (isValidValue) {
                paramtersSetted.addElement(formalParaNames[j].toUpperCase());
            } else {
                throw new JRScheduleException(220034,
                                              new String[] {paramValueOfFP[j].toString(),formalParaNames[j]}, null);
            }
        }
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "End of ParameterManager.setParamValues()., success: " + paramtersSetted);
        }
        return (String[]) paramtersSetted.toArray(new String[paramtersSetted.size()]);
    }
    
    public void reset() {
        
    }
    
    /**
     * 清除此对象中的数据.
     */
    public void clearMem() {
        this.reportSetCenter = null;
        if(this.paramCache != null) {
            if(!this.paramCache.isEmpty()) {
                this.paramCache.clear();
            }
            paramCache = null;
        }
        if(this.validParamValues != null) {
            if(!this.validParamValues.isEmpty()) {
                this.validParamValues.clear();
            }
            this.validParamValues = null;
        }
    }

    /**
     * 为指定报表视图中尚未加入参数表的参数生成参数定义并导入参数值.
     * 
     * @param htReportViews 报表名到视图名集合的映射.
     * @return Map 有新参数时返回空表, 否则返回null.
     * @throws JRScheduleException 处理参数失败时抛出此异常.
     */
    public Map prepareParamBuff(Hashtable htReportViews) throws JRScheduleException {
        if(htReportViews == null || htReportViews.isEmpty()) {
            return null;
        }
        Hashtable oriBuff = paramAdapter.getOriBuff();
        Hashtable paramBuff = paramAdapter.getParamBuff();
        ArrayList rvList = new ArrayList();
        for(Iterator itr = htReportViews.keySet().iterator(); itr.hasNext();) {
            String rptName = (String)itr.next();
            Vector viewNames = (Vector)htReportViews.get(rptName);
            for(int i = 0; i < viewNames.size(); i++) {
                String viewName = (String)viewNames.elementAt(i);
                rvList.add(new KeyReportView(rptName, viewName));
            }
        }
        KeyReportView[] rptViews = (KeyReportView[])rvList.toArray(new KeyReportView[0]);
        Hashtable paramBeColumnBuff = new Hashtable();
        Hashtable htParamDataSourceName = new Hashtable();
        String[] beColumns = getRelatedParamNames(collectParamNames(reportSetCenter, rptViews, htParamDataSourceName));
        if(beColumns == null || beColumns.length == 0) {
            return null;
        }
        
        ArrayList existParams = new ArrayList();
        JetUUniverse universe = reportSetCenter.getRptSetEngine().getUniverse();
        for(int i = 0; i < beColumns.length; i++) {
            if(!paramBuff.containsKey(beColumns[i])) {
                ParamDesc newPD = null;
                if(htParamDataSourceName.containsKey(beColumns[i])) {
                    String dataSourceName = (String)htParamDataSourceName.get(beColumns[i]);
                    newPD = generateParamDesc(beColumns[i], universe, dataSourceName, reportSetCenter.getRptSetEngine().isRsd());
                } else {
                    newPD = generateParamDesc(beColumns[i], universe);
                }
                if(newPD != null) {
                    existParams.add(beColumns[i]);
                    oriBuff.put(beColumns[i], newPD);
                }
            }
            
        }
        if(existParams.isEmpty())
            return null;
        String[] paramNames = (String[])existParams.toArray(new String[0]);
        initQueryParams(paramNames, oriBuff);
        applyPromptNLS(paramNames, oriBuff);
        
        for(Iterator itr = existParams.iterator(); itr.hasNext();) {
            String paramName = (String)itr.next();
            ParamDesc newParamDesc = (ParamDesc)oriBuff.get(paramName);
            paramBuff.put(paramName, (ParamDesc)(newParamDesc.clone()));
        }
        
        importValues(paramNames, rptViews);
        return paramBeColumnBuff;
    }
    
    public void refreshParameters(Hashtable paramDescs) {
        if(paramDescs == null || paramDescs.isEmpty()) {
            return;
        }
        Hashtable paramBuff = this.paramAdapter.getParamBuff();
        for(Iterator itr = paramDescs.keySet().iterator(); itr.hasNext();) {
            String name = (String)itr.next();
            String upperName = name.toUpperCase();
            if(paramBuff.containsKey(upperName)) {
                continue;
            }
            paramBuff.put(upperName, (ParamDesc)paramDescs.get(name));
        }
    }
    
    /**
	 * 解析参数表中的参数并得到参数顺序.
	 * 
	 * @return List 排序后的参数名, 参数表为空时返回null.
	 */
	private List sortParameters() {
        if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "ParameterManager.sortParameters()...");
            Tools.logTrace(6, "paramBuff: " + paramAdapter.getParamBuff());
        }

        Hashtable paramBuff = paramAdapter.getParamBuff();
        if(paramBuff == null || paramBuff.isEmpty()) {
            if(JRLog.isTrace(6)) {
                Tools.logTrace(6, "End of ParameterManager.sortParameters(), paramBuff is null or empty, return.");
            }
            return null;
        }
		String[] allParams = new String[paramBuff.size()];
		int i = 0;
		for(Iterator itr = paramBuff.keySet().iterator(); itr.hasNext();) {
			allParams[i ++] = (String)itr.next();
		}
        List sortedParams = new ArrayList();
		ParameterSortor ppSortor = new ParameterSortor(allParams, paramBuff);
		String[] tempBinding = ppSortor.sort();
		for(int j = 0; j < tempBinding.length; j++) {
		    sortedParams.add(tempBinding[j]);
		}
		if(JRLog.isTrace(6)) {
            Tools.logTrace(6, "End of ParameterManager.sortParameters(), return: " + sortedParams);
        }
		return sortedParams;
	}
    
    /**
     * 对指定参数的提示信息做本地化处理.
     */
    private void applyPromptNLS(String[] paramNames, Hashtable oriBuff) {
        if(paramNames == null || paramNames.length == 0 || oriBuff == null || oriBuff.isEmpty())
            return;
        Hashtable htParamDesc = new Hashtable();
        for(int i = 0; i < paramNames.length; i ++)
            if(oriBuff.containsKey(paramNames[i]))
                htParamDesc.put(paramNames[i], oriBuff.get(paramNames[i]));

        if(!htParamDesc.isEmpty())
            ObjectLogicFactory.getNLSLogic().doParameterPromptNLS(reportSetCenter.getRptSetEngine().getNLSParam()
                    , htParamDesc, new Hashtable());
    }
    
    /**
     * 连接相关信息取连接.
     * 
     * @param connInfo 连接信息.
     * @return Connection java.sql.Connection.
     */
    public Connection getConnection(Properties connInfo) {
        Connection sqlConnection = null;
        if (connInfo == null) {
            return null;
        }

        try {
            if ("JDBC".equalsIgnoreCase(
                connInfo.getProperty("jrs.catalog_connection_type"))) {
                sqlConnection = ConnectionsBroker.getConnection( (String)
                    connInfo.get("jrs.jdbc_url"),
                    (String)connInfo.get("jrs.ds_user"),
                    (String)connInfo.get("jrs.ds_pswd"),
                    (String)connInfo.get("jrs.jdbc_driver"));
            } else if ("JNDI".equalsIgnoreCase(
                       connInfo.getProperty("jrs.catalog_connection_type"))) {
                sqlConnection = ConnectionsBroker.getJNDIConnection( (String)
                    connInfo.get("jrs.jndi_datasource"),
                    (String)connInfo.get("jrs.ds_user"),
                    (String)connInfo.get("jrs.ds_pswd"));
            }
        } catch (ClassNotFoundException ex) {
            JRLog.trace(5, ex);
        } catch (SQLException ex) {
            JRLog.trace(5, ex);
        } catch (NamingException ex) {
            JRLog.trace(5, ex);
        }

        return sqlConnection;
    }
    
    /**
     * 将参数值设置到参数定义.
     * 
     * @param pd 参数定义.
     * @param value 参数值.
     * @return boolean 单值/多值类型不匹配时返回false.
     * @throws InvalidParameterException 非法参数.
     */
    private boolean setParamStrValue(ParamDesc pd, ParamValue value) throws InvalidParameterException {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParmaeterManager.setParamStrValue()..., pd: " + pd + " pv: " + value);
        }
        if(pd.isMultipleValue() != value.multipleValue) {
            if(JRLog.isTrace(5)) {
                JRLog.trace(5, "multiple value type of ParamDesc and ParamValue don't match, pd: " + pd.isMultipleValue()
                        + " pv: " + value.multipleValue);
            }
            return false;
        }
        if(pd.isMultipleValue()) {
            if(JRLog.isTrace(6)) {
                JRLog.trace(6, "isAllowAll: " + pd.isAllowAll());
            }
            String firstValue = value.firstValueText();
            if(pd.isAllowAll() && PARAM_ALL_VALUE.equals(firstValue)) {
                pd.setAllSelected(true);
            } else if(value.valueDesc == null) {
                pd.set(value.dbValue);
                pd.setAllSelected(false);
            } else {
                pd.setValue(value.valueDesc.getUserInputValue(), value.valueDesc.getTimeBaseline(), getLocale());
                pd.setAllSelected(false);
            }
        } else if(value.valueDesc != null) {
            pd.setValue(value.valueDesc.getUserInputValue()[0], value.valueDesc.getTimeBaseline(), getLocale());
        } else {
            pd.set(value.dbValue);
        }
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParmaeterManager.setParamStrValue(), return true.");
        }
        return true;
    }
    
    /**
     * 未选择全部值时设置参数的默认值索引.
     */
    private void setDefaultIndex(ParamDesc pd, int index) {
        if(!pd.isMultipleValue() || !pd.isAllSelected()) {
            pd.setDefaultIndex(index);
        }
    }
    
    private class ParamValue {
        
        private boolean multipleValue;
        private ParameterValueDesc valueDesc;
        private DbValue dbValue;
        
        /**
         * 
         * @param userValue 参数或参数值转化为的UserInput和ConstraintPair的描述.
         * @param paramDesc 参数描述.
         */
        private ParamValue(ParameterValueDesc userValue, ParamDesc paramDesc) {
            this.valueDesc = userValue;
            this.multipleValue = paramDesc.isMultipleValue();
        }
        
        /**
         * 通过DbValue构造ParamValue, 通过ParamDesc中的索引列的数据类型, 进行DbValue的数据转化.
         * 只对DbValue为DbDateTime进行转化.
         * 
         * @param value 参数真实值.
         * @param paramDesc 参数描述.
         * @param locale Locale.
         */
        private ParamValue(DbValue value, ParamDesc paramDesc, Locale locale) {
            this(null, value, paramDesc, locale);
        }
        
        /**
         * 
         * @param userValue 参数或参数值转化为的UserInput和ConstraintPair的描述.
         * @param paramValue 参数真实值.
         * @param paramDesc 参数描述.
         * @param locale Locale.
         */
        private ParamValue(ParameterValueDesc userValue, DbValue paramValue, ParamDesc paramDesc, Locale locale) {
            this.multipleValue = paramDesc.isMultipleValue();
            this.dbValue = paramValue;
            if(userValue != null)
                this.valueDesc = userValue;
            else
                this.valueDesc = toValueDesc(paramValue, paramDesc, locale);
        }
        
        private ParameterValueDesc toValueDesc(DbValue paramValue, ParamDesc paramDesc, Locale locale) {
            ParameterValueDesc user = null;
            ArrayList paramValueList = new ArrayList();
            if(paramValue instanceof fArray) {
                DbValue[] values = ((fArray)paramValue).value;
                for(int i = 0; i < values.length; i++) {
                    if(values[i] == null) {
                        paramValueList.clear();
                        break;
                    }
                    String value = formatValue(values[i], paramDesc, locale);
                    if(value == null) {
                        paramValueList.clear();
                        break;
                    }
                    paramValueList.add(value);
                }
            } else {
                String value = formatValue(paramValue, paramDesc, locale);
                if(value != null) {
                    paramValueList.add(value);
                }
            }
            if(!paramValueList.isEmpty()) {
                user = new ParameterValueDescImpl((String[])paramValueList.toArray(new String[0]));
            }
            return user;
        }
        
        private String firstValueText() {
            if(this.valueDesc == null) {
                return "null";
            }
            UserInput[] userValue = this.valueDesc.getUserInputValue();
            if(userValue == null) {
                return "null";
            }
            if(userValue.length == 0) {
                return "";
            }
            return userValue[0].getUserInput();
        }
        
        private String valueText() {
            if(this.valueDesc == null) {
                return "null";
            }
            UserInput[] userValue = this.valueDesc.getUserInputValue();
            if(userValue == null) {
                return "null";
            }
            if(userValue.length == 0) {
                return "";
            }
            ArrayList alValue = new ArrayList();
            for(int i = 0; i < userValue.length; i++) {
                alValue.add(userValue[i].getUserInput());
            }
            return String.valueOf(alValue);
        }
        
        /**
         * 根据参数定义格式化参数.
         * 
         * @param value 参数真实值.
         * @param paramDesc 参数描述.
         * @param locale Locale.
         * 
         * @return 格式化后的参数或<code>null</code>.
         */
        private String formatValue(DbValue value, ParamDesc paramDesc, Locale locale) {
            DbValue dbValue = value;
            if(dbValue != null) {
                int columnType = paramDesc.getColDesc().getSqlType();
                int _valueJRType = dbValue.getColDesc().getSqlType();
                if(Types.isTimeType(columnType)) {
                    String format = paramDesc.getDefaultDateFormat(locale);
                    if(Types.isTimeType(_valueJRType)) {
                        Date date = ((DbDateTime)dbValue).toUtilDate();
                        return new SimpleDateFormat(format).format(date);
                    }
                }
            }
            return null;
        }
        
        public String toString() {
            return new StringBuffer().append("isMultiValue: ").append(multipleValue).append("\nparamValue: ").append(Tools.toString(dbValue)).append("\npvd: ").append(this.valueDesc).toString();
        }
    }
        
    /**
     * 取报表视图的参数以及子报表中的链接参数.
     * 
     * @param rptSetCenter 报表集信息中心.
     * @param rptViewNames 报表视图名称集合.
     * @param htParamDataSourceName 记录参数所属的数据源名.
     * @return String[] 参数集合, 没有时返回null.
     * @throws JRScheduleException 取参数失败时抛出此异常.
     */
    private String[] collectParamNames(ReportSetCenter rptSetCenter,
                                               KeyReportView[] rptViewNames, Hashtable htParamDataSourceName)
                    throws JRScheduleException {
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "ParameterManager.collectParamNames()...,, rptViewNames: " + Tools.toString(rptViewNames) +" htParamDataSourceName: " + htParamDataSourceName);
        }
        ArrayList paramList = new ArrayList();
        ArrayList subRptParamInfos = new ArrayList();
        List rvCenters = getReportViewCenters(rptSetCenter, rptViewNames);
        for(Iterator itr = rvCenters.iterator(); itr.hasNext();) {
            ReportViewCenter rvCenter = (ReportViewCenter)itr.next();
            subRptParamInfos.add(rvCenter.getSubRptParamInfo());
            Hashtable htReportViewParams = rvCenter.getParameters();
            if(htReportViewParams != null && !htReportViewParams.isEmpty()) {
                ArrayList alParamNames = new ArrayList(Arrays.asList(htReportViewParams.keySet().toArray(new String[0])));
                alParamNames.removeAll(paramList);
                paramList.addAll(alParamNames);
            }
        }
        SubRptParamInfo subRptParamInfo = JReportEngine.mergeSubRptParamInfos(subRptParamInfos);
        
        List linkParamNames = subRptParamInfo.getSubRptLinkParams();
        if(linkParamNames != null && !linkParamNames.isEmpty()) {
            for(Iterator itr = linkParamNames.iterator(); itr.hasNext();) {
                String paramName = (String)itr.next();
                if(!paramList.contains(paramName))
                    paramList.add(paramName);
            }
        }
        String[][] paramNames = new String[2][];
        List dataSetParamNames = getDataSetParamNames(rptSetCenter, rptViewNames, htParamDataSourceName);
        paramNames[0] = dataSetParamNames == null || dataSetParamNames.isEmpty() ? null : (String[])dataSetParamNames.toArray(new String[0]);
        
        List queryParamNames = getQueryParamNames(rptSetCenter, rptViewNames, htParamDataSourceName);
        paramNames[1] = queryParamNames == null || queryParamNames.isEmpty() ? null : (String[])queryParamNames.toArray(new String[0]);
        
        for(int i = 0; i < paramNames.length; i++) {
            if(paramNames[i] != null && paramNames[i].length > 0) {
                for(int j = 0; j < paramNames[i].length; j++) {
                    if(!paramList.contains(paramNames[i][j])) {
                        paramList.add(paramNames[i][j]);
                    }
                }
            }
        }
        String[] paraNames = paramList.isEmpty() ? null : (String[])paramList.toArray(new String[0]);
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, "End of ParameterManager.collectParamNames()...,, htParamDataSourceName: " + htParamDataSourceName + " return: " + Tools.toString(paraNames));
        }
        return paraNames;
    }
    
    public ParameterAdapter getParamAdapter() {
        return this.paramAdapter == null ? null : this.paramAdapter.cloneIt();
    }
    
    /**
     * 为绑定到查询的参数记录查询中用到的参数.
     */
    private void initQueryParams(String[] paramNames, Hashtable oriBuff) {
        if(paramNames == null || paramNames.length == 0)
            return;
        for(int i = 0; i < paramNames.length; i++) {
            ParamDesc newParamDesc = (ParamDesc)oriBuff.get(paramNames[i]);
            ParameterRuntime paramRuntime = newParamDesc.getParameterRuntime();
            if(paramRuntime != null) {
                BindColumn bindCol = newParamDesc.getDefinition().getBindColumn();
                if(bindCol != null && bindCol.getBindType() == 0) {
                    String sName = newParamDesc.getDataSource();
                    String qName = bindCol.getQueryName();
                    String[] qParams = null;
                    try {
                        qParams = reportSetCenter.getQueryParamsWithCache(sName, qName);
                    } catch (JRScheduleException e) {
                        JRLog.trace(5, e);
                    }
                    if(qParams != null && qParams.length > 0) {
                        paramRuntime.setParamsUsedInQuery(new Vector(Arrays.asList(qParams)));
                    }
                }
            }
        }
    }
    
    /**
     * 由类名和排序后的参数名集合组成的键.
     */
    private class KeyImportParamValues {
        private String className;
        private ArrayList paramNames = null;

        private KeyImportParamValues(String className, String[] paramNames) {
            this.className = className;
            if(paramNames != null && paramNames.length > 0) {
                this.paramNames = new ArrayList(Arrays.asList(paramNames));
                Collections.sort(this.paramNames);
            }
        }

        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof KeyImportParamValues)) {
                return false;
            }
            KeyImportParamValues other = (KeyImportParamValues)o;
            return (className == null ? other.className == null : className.equals(other.className))
                    && (paramNames == null ? other.paramNames == null : paramNames.equals(other.paramNames));
        }

        public int hashCode() {
            return 31 * (className == null ? 0 : className.hashCode()) + (paramNames == null ? 0 : paramNames.hashCode());
        }

        public String toString() {
            return "className: " + className + " alParamName: " + paramNames;
        }
    }
}
