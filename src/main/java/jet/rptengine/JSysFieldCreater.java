/*
 * Builds DbValue results for report system fields, chosen by the field's integer type.
 * getSnapShotValue computes a value during the run from the engine, the execution environment and
 * the field's stored text property, and returns null for the types it leaves open.
 * getPreviousValue fills in provisional values for those open types: clock time, the current page
 * number, or the fixed page and record counts held in the two static fields. findDataContainer
 * climbs the layout tree from a field to the data container that supplies its rows; the fetch
 * date, fetch time, SQL and record-count types pass that container to the engine.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.sql.Time;
import java.util.Date;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbInteger;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSSystemField;
import jet.exception.NoRecordsFoundException;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptTableCell;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;

public class JSysFieldCreater
{
    /**
     * Used by getPreviousValue as the total page count for types 13 and 20, and as M for the page
     * N of M types 16 and 21; it is a mutable static shared by every call.
     */
    private static int defaultPageCount = 1000;

    /**
     * Returned by getPreviousValue as the record count for types 17 and 18.
     */
    private static int defaultRecordCount = 100000;

    /**
     * Computes the value of a system field while the report is running.
     * Returns null for field types that are resolved later.
     */
    public static DbValue getSnapShotValue(JReportEngine engine, ExecuteEnv env, JetRptSystemField systemField, JRecord record) throws NoRecordsFoundException, JRStopEngineException
    {
        // Stays null for the types listed as having no snapshot value and for unknown types; type
        // 8 and types 17/18 can also leave it null, as noted in their cases.
        DbValue value = null;
        int type = systemField.fieldType.intValue();

        switch(type)
        {
            // user name
            case 1:
                value = new DbChar(DbValue.CHAR_DESC);
                // A security context's user name wins; otherwise the system variable is used. If
                // that name is null the DbChar is returned with no value set.
                if(engine.secCxt != null)
                    value.setValue(engine.secCxt.getUserName());
                else
                {
                    String str = engine.getSystemVariable().getUserName();
                    if(str != null)
                    {
                        if((str.equals("")))
                        {
                            try
                            {
                                // An empty user name falls back to the field's text stored under
                                // property id 640. Any other failure, such as a missing property
                                // or a non-String object, is logged, and the empty string is then
                                // used.
                                str = (String)systemField.getPropertyByName(PropertyNameConstant.getNameByID(640)).getObject();
                            }
                            catch(JRInterruptedException ie)
                            {
                                if(JRLog.isError(2))
                                {
                                    JRLog.error(2, "get JRInterruptedException ", ie);
                                }
                                // An interruption is rethrown so cancelling the run is not
                                // swallowed by the general catch below.
                                throw ie;
                            }
                            catch(Exception ex)
                            {
                                if(JRLog.isError(2))
                                {
                                    JRLog.error(2, ex);
                                }
                            }
                        }
                        value.setValue(str);
                    }
                }
                break;

            // no snapshot value for these types
            case 2:
            // All eight of these types return null here, and getPreviousValue gives each of them a
            // provisional value.
            case 3:
            case 12:
            case 13:
            case 16:
            case 19:
            case 20:
            case 21:
                break;

            // fetch date
            case 4:
                value = new DbDate(DbValue.DATE_DESC);
                // The fetch date is asked of the engine for the container that supplies this
                // field's data.
                JetRptDataContainer dc = findDataContainer(systemField);
                Date d = null;
                try
                {
                    d = engine.getFetchDate(dc);
                }
                catch(JRScheduleException e)
                {
                    if(JRLog.isError(2))
                    {
                        JRLog.error(2, e);
                    }
                    // A schedule error is logged and passed to the listener with code 0; the
                    // DbDate is still returned, only without a date set.
                    if(env.getRptListener() != null)
                    {
                        env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
                    }
                }

                if(d != null)
                    ((DbDate)value).set(d.getTime());

                break;

            // fetch time
            case 5:
                value = new DbTime(DbValue.TIME_DESC);
                JetRptDataContainer dc2 = findDataContainer(systemField);
                Time s = null;
                try
                {
                    s = engine.getFetchTime(dc2);
                }
                catch(JRScheduleException e)
                {
                    if(JRLog.isError(2))
                    {
                        JRLog.error(2, e);
                    }
                    if(env.getRptListener() != null)
                    {
                        env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
                    }
                }

                if(s != null)
                    ((DbTime)value).set(s.getTime());
                break;

            // modified date
            case 6:
                value = new DbDate(DbValue.DATE_DESC);
                // With no modified date recorded, an empty DbDate is returned instead of null.
                if(engine.getSystemVariable().getModifiedDate() != null)
                    ((DbDate)value).set(engine.getSystemVariable().getModifiedDate().getTime());
                break;

            // modified time
            case 7:
                value = new DbTime(DbValue.TIME_DESC);
                if(engine.getSystemVariable().getModifiedDate() != null)
                    ((DbTime)value).set(engine.getSystemVariable().getModifiedDate().getTime());
                break;

            case 8:
                // Only the no-record case yields 0 here; otherwise null is returned and
                // getPreviousValue supplies 10 to the power of the format length.
                if(env.isNoRecord())
                {
                    value = new DbInteger(DbValue.INTEGER_DESC);
                    ((DbInteger)value).set(0);
                }
                break;

            // total records / total fetched records
            case 17:
            case 18:
            {
                JetRptDataContainer dc3 = findDataContainer(systemField);
                try
                {
                    // When the container supports a group query, only the query id is stored in
                    // env and null is returned; otherwise the count is 0. A schedule error is
                    // traced and also leaves null.
                    if(engine.canGetGroupQuery(dc3))
                    {
                        int queryId = engine.getQueryId(dc3);
                        env.setCurrentQueryID(queryId);
                    }
                    else
                    {
                        value = new DbInteger(DbValue.INTEGER_DESC);
                        ((DbInteger)value).set(0);
                    }
                }
                catch(JRScheduleException e)
                {
                    if(JRLog.isTrace(3))
                    {
                        JRLog.trace(3, "JSysFieldCreater getSnapShotValue of TOTAL_RECORDS or TOTAL_FETCHED_RECORDS error ", e);
                    }    
                }
                break;
            }

            // group name, falling back to the field's stored text
            case 9:
            {
                // With no records, the stored text is used. If the property is marked as changed
                // by another object, the break leaves the switch and null is returned.
                if(env.isNoRecord())
                {
                    value = new DbChar(DbValue.CHAR_DESC);
                    String storedText = "";
                    try
                    {
                        Propertiable property = systemField.getPropertyByName(PropertyNameConstant.getNameByID(640));
                        if(property != null)
                        {
                            if(property.isChangeByOther())
                            {
                                value = null;
                                break;
                            }
                        }
                        // If the property is null this throws, the general catch logs it, and the
                        // empty string is set.
                        storedText = (String)property.getObject();
                    }
                    catch(JRInterruptedException ie)
                    {
                        if(JRLog.isError(2))
                        {
                            JRLog.error(2, "get JRInterruptedException ", ie);
                        }
                        throw ie;
                    }
                    catch(Exception ex)
                    {
                        if(JRLog.isError(2))
                        {
                            JRLog.error(2, ex);
                        }
                    }
                    value.setValue(storedText);
                    break;
                }

                value = new DbChar(DbValue.CHAR_DESC);
                Object title = null;
                // The format is compared case-insensitively. Only a UTF8 prefix changes anything:
                // the column descriptor is cloned and the encoding is set on the clone. Every
                // other prefix leaves the descriptor unchanged.
                String str = systemField.format.get().toUpperCase();
                if(str.startsWith("UTF8"))
                {
                    value.setColDesc((DbColDesc)(value.getColDesc()).clone());
                    value.getColDesc().setEncodingName("UTF8");
                }
                else if(str.startsWith("X"))
                {
                }
                else if(str.startsWith("EUCJIS"))
                {
                }
                else if(str.startsWith("BIG5"))
                {
                }
                else if(str.startsWith("GBK"))
                {
                }
                else
                {
                }

                // A missing or SQL-null group name falls back to the stored text. Otherwise env's
                // own DbValue object is returned in place of the DbChar built above.
                DbValue groupValue = env.getGroupName(systemField);
                if((groupValue == null) || (groupValue.isNull()))
                {
                    String storedText = "";
                    try
                    {
                        Propertiable property = systemField.getPropertyByName(PropertyNameConstant.getNameByID(640));
                        if(property != null)
                        {
                            if(property.isChangeByOther())
                            {
                                // The break exits the switch, so null is returned, as in the
                                // no-record branch.
                                value = null;
                                break;
                            }
                        }
                        storedText = (String)(systemField.getPropertyByName(PropertyNameConstant.getNameByID(640))).getObject();
                    }
                    catch(JRInterruptedException ie)
                    {
                        if(JRLog.isError(2))
                        {
                            JRLog.error(2, "get JRInterruptedException ", ie);
                        }
                        throw ie;
                    }
                    catch(Exception ex)
                    {
                        if(JRLog.isError(2))
                        {
                            JRLog.error(2, ex);
                        }
                    }
                    value.setValue(storedText);
                }
                else
                {
                    value = groupValue;
                }
                break;
            }

            // SQL
            case 14:
                value = new DbChar(DbValue.CHAR_DESC);
                JetRptDataContainer dc5 = findDataContainer(systemField);
                String sqlStatement = null;
                try
                {
                    // A schedule error is logged and reported, and the SQL then counts as missing.
                    sqlStatement = engine.getSqlStatement(dc5);
                }
                catch(JRScheduleException e)
                {
                    if(JRLog.isError(2))
                    {
                        JRLog.error(2, e);
                    }
                    if(env.getRptListener() != null)
                    {
                        env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
                    }
                }
                // Both a null and an empty statement fall back to the stored text. Unlike the
                // other cases, a failure while reading that property is not caught here.
                if(sqlStatement == null)
                {
                    sqlStatement = (String)(systemField.getPropertyByName(PropertyNameConstant.getNameByID(640))).getObject();
                }
                else if(sqlStatement.length() == 0)
                {
                    sqlStatement = (String)(systemField.getPropertyByName(PropertyNameConstant.getNameByID(640))).getObject();
                }
                ((DbChar)value).set(sqlStatement);
                break;

            // Type 15 always gets an empty DbChar with no value set.
            case 15:
                value = new DbChar(DbValue.CHAR_DESC);
                break;

            // current group number
            case 10:
                if(env.isNoRecord())
                {
                    value = new DbInteger(DbValue.INTEGER_DESC);
                    ((DbInteger)value).set(0);
                }
                else
                {
                    value = new DbInteger(DbValue.INTEGER_DESC);
                    // The shown number is availGroupNumber plus one, so 4 is shown as 5. With no
                    // current group, the DbInteger is left unset.
                    Group gr = engine.getCurrentGroup();
                    if(gr != null)
                    {
                        int i = gr.availGroupNumber() + 1;
                        ((DbInteger)value).set(i);
                    }
                }
            
                break;

            // total group count
            case 11:
                if(env.isNoRecord())
                {
                    value = new DbInteger(DbValue.INTEGER_DESC);
                    ((DbInteger)value).set(0);
                }
                else
                {
                    value = new DbInteger(DbValue.INTEGER_DESC);
                    Group gr = engine.getCurrentGroup();
                    if(gr != null)
                    {
                        // The total is read only after waitWholeReady returns, and this call runs
                        // on the caller's thread.
                        gr.waitWholeReady();
                        int totalGroupCount = gr.totalGroupNumber();
                        ((DbInteger)value).set(totalGroupCount);
                    }
                }
                break;
                
            default:
                if(JRLog.isTrace(3))
                {
                    JRLog.trace(3, "The type is not supportted:" + type);
                }
                break;
        }
        return value;
    }

    /**
     * Walks up the parents of the system field to find the data container
     * that supplies its data.
     */
    private static JetRptDataContainer findDataContainer(JetRptSystemField object)
    {
        // The search starts at the field's parent and has no null exit. It ends only when one of
        // the branches below returns.
        JetObject obj = (JetObject)object.getParent();
        while(true)
        {
            if(obj instanceof JetRptPageHeaderPanel || obj instanceof JetRptFooterPanel)
            {
                // A page header or footer panel asks the data container logic for its container,
                // passing true.
                return ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject)obj, true);
            }
            else if(obj instanceof JetRptSection)
            {
                // Inside a section, the walk goes up to the enclosing JetRptSectionObject and
                // returns it as the container.
                while(!(obj instanceof JetRptSectionObject))
                {
                    obj = (JetObject)obj.getParent();
                }
                return (JetRptDataContainer)obj;
            }
            else if((obj instanceof JetRptParagraph) || (obj instanceof JetRptTextBox) || (obj instanceof JetRptTabular) || (obj instanceof JetRptTabularCell))
            {
                // A paragraph, text box, tabular or tabular cell supplies its own data unless
                // dataInherit is set, in which case the walk moves on to its parent.
                if(!((JetRptDataContainer)obj).dataInherit.get())
                    return (JetRptDataContainer)obj;
                obj = (JetRptDataContainer)obj.getParent();
            }
            else if(obj instanceof JetRptReportBody)
            {
                return (JetRptDataContainer)obj;
            }
            else if(obj instanceof JetRptTableCell)
            {
                // A table cell skips its parent and climbs from the grandparent to the nearest
                // data container.
                obj = (JetObject)((JetRptDataContainer)obj.getParent()).getParent();
                while(!(obj instanceof JetRptDataContainer))
                {
                    obj = (JetObject)obj.getParent();
                }
                return (JetRptDataContainer)obj;
            }
            else
            {
                // Any other object climbs one level and the loop repeats.
                obj = (JetRptDataContainer)obj.getParent();
            }
        }
    }

    /**
     * Computes a placeholder value of a system field used before the real
     * value is known.
     */
    public static DbValue getPreviousValue(JReportEngine engine, JetRptSystemField f, JRecord rs)
    {
        DbValue dv = null;
        // The empty default is kept when the Format property is marked as changed by another
        // object.
        String format = "";

        switch(f.fieldType.intValue())
        {
            case 2:
                dv = new DbDate(DbValue.DATE_DESC);
                ((DbDate)dv).set(System.currentTimeMillis());
                break;

            case 3:
                dv = new DbTime(DbValue.TIME_DESC);
                ((DbTime)dv).set(System.currentTimeMillis());
                break;

            // Record count: 10 raised to the format length, so a format of "#####" gives 100000
            // and an empty format gives 1. The cast to int caps results above Integer.MAX_VALUE
            // once the length reaches 10.
            case 8:
                {
                    dv = new DbInteger(DbValue.INTEGER_DESC);
                    Propertiable p = f.getPropertyByName("Format");
                    if(!p.isChangeByOther())
                        format = (String)((JetString)p).getObject();
                    int len = format.length();
                    int totalRecords = (int)java.lang.Math.pow(10, len);
                    ((DbInteger)dv).set(totalRecords);
                }
                break;

            // Types 12 and 19 take the page number of the communicator's current page.
            case 12:
            case 19:
                dv = new DbInteger(DbValue.INTEGER_DESC);
                ((DbInteger)dv).set(((JCommunicator)engine.getCommunicator()).getCurPage().getPageNum());
                break;

            // page N of M
            case 16:
            case 21:
                {
                    // The total is fixed at defaultPageCount, so on page 3 the text comes from
                    // parsePageNOfM(3, 1000, format).
                    int currPageNum = ((JCommunicator)engine.getCommunicator()).getCurPage().getPageNum();
                    int totalPage = JSysFieldCreater.defaultPageCount;
                    Propertiable p = f.getPropertyByName("Format");
                    if(!p.isChangeByOther())
                        format = (String)((JetString)p).getObject();
                    String formedStr = DSSystemField.parsePageNOfM(currPageNum, totalPage, format);
                    dv = new DbChar(DbValue.CHAR_DESC);
                    ((DbChar)dv).set(formedStr);
                    break;
                }
            // The total page count uses the fixed default of 1000.
            case 13:
            case 20:
                dv = new DbInteger(DbValue.INTEGER_DESC);
                ((DbInteger)dv).set(JSysFieldCreater.defaultPageCount);
                break;
                
            // Both record-count types get the fixed default of 100000.
            case 17:
            case 18:
                dv = new DbInteger(DbValue.INTEGER_DESC);
                ((DbInteger)dv).set(JSysFieldCreater.defaultRecordCount);
                break;

            // Any other type returns null.
            default:
                break;
        }

        return dv;
    }

}
