/*
 * Turns report links into DbValueComparer conditions that filter a sub report or a linked report
 * by values from the main report. In sub report mode (type 1), the initialSubLinks overloads
 * resolve each JetRptSubLink main column against engine parameters, then the current JRecord, and
 * collect the conditions in subLinks. Parameters mapped to the sub report's section are added to
 * subLinks as well. In link report mode (type 2), the LinkInfo constructor resolves values from a
 * provider list and parameter map per target name, and getIExpression later ANDs them into one
 * IBooleanExpression. paramLinks holds JetRptParamLink objects in type 1 but DbValueComparer
 * objects in type 2.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.formula.ParamDesc;
import jet.report.JetLink;
import jet.report.JetRptDataContainer;
import jet.report.JetRptParamLink;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.impl.DataElement;
import jet.util.DbValueComparer;

public class JSubLinkContainer {
   /**
    * DbValueComparer conditions for type 1; each initialSubLinks overload taking an engine clears
    * and refills it, while the single-link and JetLink overloads only append to it.
    */
   private ArrayList subLinks = new ArrayList();
   /**
    * Target data container names; this stays null after the JetRptSubReport constructor until an
    * initialSubLinks overload that takes a container assigns a new list.
    */
   private ArrayList dataContainerNames;
   private JetRptSubReport subReport;
   private JReportEngine reportEngine;
   /**
    * In type 1 this holds the JetRptParamLink instances seen by addSubLink; in type 2 the LinkInfo
    * constructor replaces it with DbValueComparer objects.
    */
   private ArrayList paramLinks = new ArrayList();
   private DataSet dataSet;
   public static final int TYPE_SUB_REPORT = 1;
   public static final int TYPE_LINK_REPORT = 2;

   public JSubLinkContainer() {
      this.dataContainerNames = new ArrayList();
   }

   /**
    * Only this constructor sets subReport, and that is what enables the section parameter
    * conditions in initialSubLinks.
    */
   public JSubLinkContainer(JetRptSubReport subReport) {
      this.subReport = subReport;
   }

   public JSubLinkContainer(JetRptDataContainer container) {
      this.dataContainerNames = new ArrayList();
      this.dataContainerNames.add(container.getInstName());
   }

   /**
    * Appends one condition without clearing earlier ones, so repeated calls accumulate.
    */
   public void initialSubLinks(JReportEngine reportEngine, JetRptSubLink link, JRecord record) {
      this.reportEngine = reportEngine;
      this.addSubLink(link, record);
   }

   /**
    * Takes the target names from the container, then hands its children to the three-argument
    * Vector overload, which clears both lists before refilling them.
    */
   public void initialSubLinks(JReportEngine reportEngine, JetRptSubLinkContainer container, JRecord record) {
      this.dataContainerNames = new ArrayList();
      Vector key = container.targetCompInst.get();
      this.dataContainerNames.addAll(key);
      this.initialSubLinks(reportEngine, container.getChildren(), record);
   }

   /**
    * With a null container, dataContainerNames is left as it was and only the formal links are
    * processed.
    */
   public void initialSubLinks(JReportEngine reportEngine, JetRptSubLinkContainer container, List formals, JRecord record) {
      Vector children = null;
      if(null != container) {
         this.dataContainerNames = new ArrayList();
         Vector key = container.targetCompInst.get();
         this.dataContainerNames.addAll(key);
         children = container.getChildren();
      }

      this.initialSubLinks(reportEngine, children, formals, record);
   }

   /**
    * Links from children are added first and cast without a type check; entries from container are
    * added after them, skipping anything that is not a JetRptSubLink or is a JetRptSubReturnValue.
    */
   public void initialSubLinks(JReportEngine reportEngine, Vector container, List children, JRecord record) {
      this.reportEngine = reportEngine;
      this.subLinks.clear();
      this.paramLinks.clear();
      if(null != children) {
         for (int i = 0; i<children.size(); i++) {
            this.addSubLink((JetRptSubLink)children.get(i), record);
         }
      }

      if(null != container) {
         Vector children2 = container;
         int size = container.size();

         for(int i = 0; i < size; ++i) {
            Object child = children2.get(i);
            if(child instanceof JetRptSubLink && !(child instanceof JetRptSubReturnValue)) {
               this.addSubLink((JetRptSubLink)child, record);
            }
         }
      }

      // parameters bound to this sub report's section become equality conditions
      if(null != this.subReport) {
         // paramInSubSec maps a parameter name to the section name it is bound to.
         Hashtable paramInSubSec = reportEngine.paramInSubSec;
         int paramSize = paramInSubSec.size();
         if(null == this.subLinks) {
            if(paramSize > 0) {
               this.subLinks = new ArrayList();
            }
         }

         if(paramSize > 0) {
            Enumeration enu = paramInSubSec.keys();

            while(enu.hasMoreElements()) {
               ParamDesc param = null;
               String name = (String)enu.nextElement();
               param = reportEngine.getParameter(name);
               String sectionName = (String)paramInSubSec.get(name);
               // A parameter becomes a condition only if its section equals this sub report's
               // source name and the engine returns a ParamDesc for it.
               if(this.subReport.sourceName.get().equals(sectionName) && null != param) {
                  DbValueComparer value = new DbValueComparer();
                  value.columnName = name;
                  value.value = param.getValue();
                  value.operator = 0;
                  this.subLinks.add(value);
               }
            }
         }
      }

   }

   /**
    * Same steps as the four-argument overload, without a separate list of formal links.
    */
   public void initialSubLinks(JReportEngine reportEngine, Vector container, JRecord record) {
      this.reportEngine = reportEngine;
      this.subLinks.clear();
      this.paramLinks.clear();
      Vector children = container;
      int paramSize = container.size();

      for(int name = 0; name < paramSize; ++name) {
         Object param = children.get(name);
         if(param instanceof JetRptSubLink && !(param instanceof JetRptSubReturnValue)) {
            this.addSubLink((JetRptSubLink)param, record);
         }
      }

      // parameters bound to this sub report's section become equality conditions
      if(null != this.subReport) {
         Hashtable paramInSubSec1 = reportEngine.paramInSubSec;
         int paramSize1 = paramInSubSec1.size();
         if(null == this.subLinks) {
            if(paramSize1 > 0) {
               this.subLinks = new ArrayList();
            }
         }

         if(paramSize1 > 0) {
            Enumeration enu = paramInSubSec1.keys();

            while(enu.hasMoreElements()) {
               ParamDesc param1 = null;
               String name1 = (String)enu.nextElement();
               param1 = reportEngine.getParameter(name1);
               String sectionName = (String)paramInSubSec1.get(name1);
               if(this.subReport.sourceName.get().equals(sectionName) && null != param1) {
                  DbValueComparer value = new DbValueComparer();
                  value.columnName = name1;
                  value.value = param1.getValue();
                  value.operator = 0;
                  this.subLinks.add(value);
               }
            }
         }
      }

   }

   /**
    * Unlike the other overloads, this one neither sets reportEngine nor clears subLinks, so
    * setReportEngine must be called first. getConditionValue reads parameters through that engine.
    * It also appends to dataContainerNames, so that list must already exist.
    */
   public void initialSubLinks(JetLink link, Vector container, JRecord record) {
      Vector children = link.getLink().links;
      this.dataContainerNames.addAll(container);
      int paramSize = children.size();

      for(int i = 0; i < paramSize; ++i) {
         Object o = children.get(i);
         if(o instanceof JetRptSubLink && !(o instanceof JetRptSubReturnValue)) {
            this.addSubLink((JetRptSubLink)o, record);
         }
      }

   }

   /**
    * The sub column is upper-cased, so a sub column of custId becomes the condition column CUSTID.
    * Its value comes from the main column, and the operator name is converted to DbValueComparer's
    * operator code.
    */
   private void addSubLink(JetRptSubLink subLink, JRecord rec) {
      DbValueComparer value = new DbValueComparer();
      value.columnName = subLink.subColumn.get().toUpperCase();
      value.value = this.getConditionValue(subLink.mainColumn.toString(), rec);
      value.operator = DbValueComparer.getOperatorForName(subLink.operator.toString());
      this.subLinks.add(value);
      if(subLink instanceof JetRptParamLink) {
         this.paramLinks.add(subLink);
      }

   }

   public List getSubLinks() {
      return this.subLinks;
   }

   public List getDataContainerNames() {
      return this.dataContainerNames;
   }

   /**
    * A parameter whose name equals the column name takes precedence over the record cell. A
    * parameter value is returned as it is, while a record cell is cloned first.
    */
   private DbValue getConditionValue(String columnName, JRecord rec) {
      DbValue value;
      ParamDesc param = this.reportEngine.getParameter(columnName);
      if(null != param) {
         value = param.getValue();
         if(JRLog.isTrace(6)) {
            JRLog.trace(6, "In JSubLinkContainer, get dbvalue of condition expression from parameter, the column is" + columnName + ", the dbvalue is:" + value);
         }
      } else {
         // The cell is looked up by its name in the record, so this branch depends on the main
         // column existing in rec.
         int colIndex = rec.indexOfCell(columnName);
         value = rec.getCell(colIndex);
         if(JRLog.isTrace(6)) {
            JRLog.trace(6, "In JSubLinkContainer, get dbvalue of condition expression from record, the column is" + columnName + ", the dbvalue is:" + value);
         }

         value = (DbValue)value.clone();
      }

      return value;
   }

   public void setReportEngine(JReportEngine reportEngine) {
      this.reportEngine = reportEngine;
   }

   public List getParamLinks() {
      return this.paramLinks;
   }

   public void setDataSet(DataSet dataSet) {
      this.dataSet = dataSet;
   }

   public DataSet getDataSet() {
      return this.dataSet;
   }

   /**
    * Searches the provider comparers first, comparing names case-insensitively, and returns the
    * first match. It then checks paramMap with an exact key. If neither has the column, it throws
    * error 220029 carrying the column name.
    */
   private DbValue findValue(List linkValues, Map paramMap, String columnName) throws JRScheduleException {
      for(int i = 0; i < linkValues.size(); ++i) {
         DbValueComparer link = (DbValueComparer)linkValues.get(i);
         if(columnName.equalsIgnoreCase(link.columnName)) {
            return link.value;
         }
      }

      if(paramMap != null && paramMap.containsKey(columnName)) {
         return ((ParamDesc)paramMap.get(columnName)).getValue();
      } else {
         throw new JRScheduleException(220029, new String[]{columnName}, null);
      }
   }

   // TYPE_SUB_REPORT or TYPE_LINK_REPORT
   private int type = 1;
   /**
    * Maps each target name to the LinkValue list built for it in the LinkInfo constructor.
    */
   private HashMap subColumnLinks;
   /**
    * When true, the LinkInfo constructor skips the parameter links entirely.
    */
   private boolean clear = false;
   private Map params;
   private LinkInfo linkInfo;

   public JSubLinkContainer(LinkInfo linkInfo, List provider, Map params, JetUUniverse universe) throws JRScheduleException {
      this(linkInfo, provider, params, universe, false);
   }

   /**
    * Sets type 2. A null or empty target name list leaves dataContainerNames and subColumnLinks
    * null, and getIExpression then returns null. Every target name gets an entry in
    * subColumnLinks, even when it has no links.
    */
   public JSubLinkContainer(LinkInfo linkInfo, List provider, Map params, JetUUniverse universe, boolean clear) throws JRScheduleException {
      this.type = 2;
      this.linkInfo = linkInfo;
      this.params = params;
      this.clear = clear;
      Vector names = linkInfo.getTargetName();
      if(null != names && !names.isEmpty()) {
         this.dataContainerNames = new ArrayList();
         this.dataContainerNames.addAll(names);
         this.subColumnLinks = new HashMap();

         for(int i = 0; i < names.size(); ++i) {
            String name = (String)names.get(i);
            ArrayList linkValues = new ArrayList();
            this.subColumnLinks.put(name, linkValues);
            List links = linkInfo.getSubLinks(name);
            if(null != links && !links.isEmpty()) {
               for(int j = 0; j < links.size(); ++j) {
                  JetRptSubLink link = (JetRptSubLink)links.get(j);
                  linkValues.add(this.createLinkValue(link, provider, linkInfo.getDataSet(), universe));
               }
            }
         }
      }

      if(!this.clear) {
         List paramLinkList = linkInfo.getParamLinks();
         if(null != paramLinkList && !paramLinkList.isEmpty()) {
            // Replaces the list created at field initialization, so paramLinks now holds
            // DbValueComparer objects built by toComparer.
            this.paramLinks = new ArrayList();

            for(int i = 0; i < paramLinkList.size(); ++i) {
               JetRptParamLink paramLink = (JetRptParamLink)paramLinkList.get(i);
               LinkValue linkValue = this.createLinkValue(paramLink, provider, linkInfo.getDataSet(), universe);
               DbValueComparer comparer = this.toComparer(linkValue);
               this.paramLinks.add(comparer);
            }
         }
      }

   }

   /**
    * ReportTools decides which column name to use. Index 0 keeps the upper-cased main column.
    * Index 1 resolves the business-layer column through the universe to its mapped name. Any other
    * result throws 220081. The value is then taken from the provider list or params.
    */
   private LinkValue createLinkValue(JetRptSubLink link, List provider, DataSet dataSet, JetUUniverse universe) throws JRScheduleException {
      String mainColumn = link.mainColumn.get().toUpperCase();
      String blColumn = link.blMainColumn.get().toUpperCase();
      int argumentIndex = ReportTools.getValidColumnUseArgumentIndex(dataSet, mainColumn, blColumn);
      if(argumentIndex == 1) {
         DataElement mappingName = (DataElement)ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(universe, null, dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), blColumn);
         mainColumn = mappingName.getRefMappingName();
      } else if(argumentIndex != 0) {
         throw new JRScheduleException(220081);
      }

      DbValue value = this.findValue(provider, this.params, mainColumn);
      return new LinkValue(link, value);
   }

   public int getType() {
      return this.type;
   }

   /**
    * columnName is used as a key of subColumnLinks, whose keys are target names. For an unknown
    * key or an empty list it returns null; otherwise each link's condition is ANDed with the
    * result so far.
    */
   public IBooleanExpression getIExpression(String columnName, DataSet dataSet, JetUUniverse universe) throws ConditionException, JRScheduleException {
      IBooleanExpression result = null;
      if(null == this.subColumnLinks || !this.subColumnLinks.containsKey(columnName)) {
         return result;
      } else {
         List links = (List)this.subColumnLinks.get(columnName);
         if(null != links && !links.isEmpty()) {
            for(int i = 0; i < links.size(); ++i) {
               LinkValue linkValue = (LinkValue)links.get(i);
               DbValueComparer comparer = this.toConditionComparer(linkValue, dataSet, universe);
               IBooleanExpression comdition = ReportTools.getExpression(comparer, universe, dataSet.getDataSourceName(), dataSet.getQueryName());
               // On the first pass, result is still null when it is passed to getAndExpression.
               result = (IBooleanExpression)ReportTools.getAndExpression(result, comdition);
            }

            return result;
         } else {
            return null;
         }
      }
   }

   /**
    * Keeps the raw upper-cased sub column with no business-layer mapping; the LinkInfo constructor
    * uses it for parameter links.
    */
   private DbValueComparer toComparer(LinkValue linkValue) throws JRScheduleException {
      DbValueComparer value = new DbValueComparer();
      String subColumn = linkValue.link.subColumn.get().toUpperCase();
      int operator = DbValueComparer.getOperatorForName(linkValue.link.operator.toString());
      value.columnName = subColumn;
      value.value = linkValue.value;
      value.operator = operator;
      return value;
   }

   /**
    * Resolves the sub column against dataSet the same way createLinkValue resolves the main
    * column. Index 0 keeps the name, 1 maps it through the universe, and any other result throws
    * 220081.
    */
   private DbValueComparer toConditionComparer(LinkValue linkValue, DataSet dataSet, JetUUniverse universe) throws JRScheduleException {
      DbValueComparer value = new DbValueComparer();
      String subColumn = linkValue.link.subColumn.get().toUpperCase();
      int operator = DbValueComparer.getOperatorForName(linkValue.link.operator.toString());
      String blSubColumn = linkValue.link.blSubColumn.get().toUpperCase();
      int argumentIndex = ReportTools.getValidColumnUseArgumentIndex(dataSet, subColumn, blSubColumn);
      if(ReportTools.getValidColumnUseArgumentIndex(dataSet, subColumn, blSubColumn) == 1) {
         DataElement element = (DataElement)ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(universe, null, dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), blSubColumn);
         subColumn = element.getRefMappingName();
      } else if(argumentIndex != 0) {
         throw new JRScheduleException(220081);
      }

      value.columnName = subColumn;
      value.value = linkValue.value;
      value.operator = operator;
      return value;
   }

   // a link paired with the value resolved for its main column
   private class LinkValue {
      private JetRptSubLink link;
      private DbValue value;

      private LinkValue(JetRptSubLink link, DbValue value) {
         this.link = link;
         this.value = value;
      }
   }
}
