package jet.universe.psql;

import com.mirevo.api.datatypes.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbDateTime;
import jet.connect.DbValue;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SqlwNode;
import jet.formula.fArray;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUUniverse;
import jet.util.CharBinaryFormat;
import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.QueryIntf;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.ValueExpressionPrimary;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
    private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());
    private transient JetUUniverse universe = null;
    private transient JetUConnection connection = null;
    private transient Hashtable paramDescs = new Hashtable(5);
    private transient Hashtable formulaWheres = new Hashtable(5);
    private transient Hashtable mappingFormulas = new Hashtable(5);
    private transient CritNode critNode = null;
    private transient String stringValue = null;
    private String strExtraNameChar = DbTools.sExtraNameChar;
    private String strQuoteChar = DbTools.sQuoteChar;
    private String strExtraKeywords = DbTools.strExtraKeywords;
    String dataSourceName = "";
    private String rptUserName;
    private static final int format = 1;

    private void applyParameterValue(Object critNode, Object paramDesc, JetUParameter parm) {
        if (LOG.isDebugEnabled()) {
            String parmName = (parm == null) ? "" : parm.name.get();
            LOG.debug(toName() + "\tsetParameterValue... for parameter:" + parmName);
        }
        if (critNode != null) {
            if (critNode instanceof MappingName) {
                DbValue aValue = null;
                if ((paramDesc != null) && (paramDesc instanceof ParamDesc)) {
                    aValue = ((ParamDesc) paramDesc).getValue();
                } else {
                    aValue = parm.getValue();
                }

                if ((aValue instanceof fArray) && (((fArray) aValue).isAll())) {
                    ((MappingName) critNode).isAll4Parm = true;
                } else {
                    ((MappingName) critNode).paramVal = this.getValueOfRptParameter(parm.type.get(), aValue, this.universe, this.connection, ((MappingName) critNode).isSqlParam, this.getSupportInfo(), true);
                    ((MappingName) critNode).isAll4Parm = false;
                }
                if (((MappingName) critNode).paramVal != null) {
                    ((MappingName) critNode).localId = false;
                }
            } else if ((critNode instanceof ValueExpressionPrimary) && (paramDesc != null) && (paramDesc instanceof ParamDesc)) {
                ((ValueExpressionPrimary) critNode).paramValue = this.getValueOfRptParameter(((ParamDesc) paramDesc).type, ((ParamDesc) paramDesc).getValue(), this.universe, this.connection, ((MappingName) critNode).isSqlParam, this.getSupportInfo());

            }
        }
    }

    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection connection, JetUJdbcSupportInfo supportInfo) {
        return RptPsqlQuery.getSqlStringOfFormula(aFormula, parmList, universe, connection, false, supportInfo);
    }

    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection connection, boolean fromedp, JetUJdbcSupportInfo supportInfo) {
        return RptPsqlQuery.getSqlStringOfFormula(aFormula, parmList, universe, connection, fromedp, supportInfo, "", null);
    }

    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection connection, boolean fromedp, JetUJdbcSupportInfo supportInfo, String rptUserName, JavaFormula jfml) {
        String nodeSql = null;
        SqlwNode node = null;
        if (aFormula.isConstant()) {
            nodeSql = RptPsqlQuery.getSqlStringOfNode(aFormula, node, parmList, universe, connection, fromedp, supportInfo, rptUserName, jfml);
        } else {
            try {
                node = aFormula.getSqlWhere();
            } catch (Exception e) {
                if (RptPsqlQuery.LOG.isErrorEnabled()) {
                    RptPsqlQuery.LOG.error("", e);
                }
            }
            nodeSql = RptPsqlQuery.getSqlStringOfNode(aFormula, node, parmList, universe, connection, supportInfo);
        }

        if (nodeSql == null) {
            nodeSql = "@" + aFormula.getResourceName();
        }
        return nodeSql;
    }

    public void getSqlWhereOfFormula(Hashtable parmList, JavaFormula jfml) {
        SqlwNode node = null;
        String strFmla = null;
        Enumeration emu = this.formulaWheres.keys();
        while (emu.hasMoreElements()) {
            JetUFormula fml = (JetUFormula) emu.nextElement();
            if (fml != null) {
                if (fml.isConstant()) {
                    strFmla = RptPsqlQuery.getSqlStringOfNode(fml, node, parmList, this.universe, this.connection, (JetUJdbcSupportInfo) this.getSupportInfo(), this.rptUserName, jfml);
                    this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
                } else {
                    try {
                        node = fml.getSqlWhere();
                    } catch (Exception e) {
                        if (RptPsqlQuery.LOG.isErrorEnabled()) {
                            RptPsqlQuery.LOG.error("", e);
                        }
                        continue;
                    }
                    strFmla = RptPsqlQuery.getSqlStringOfNode(fml, node, parmList, this.universe, this.connection, (JetUJdbcSupportInfo) this.getSupportInfo(), this.rptUserName, jfml);
                    this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
                }
            }
        }
    }

    public void getSqlWhereOfFormula(JavaFormula jfml) {
        SqlwNode node = null;
        String strFmla = null;
        Enumeration emu = this.formulaWheres.keys();
        while (emu.hasMoreElements()) {
            JetUFormula fml = (JetUFormula) emu.nextElement();

            if (fml != null) {
                try {
                    node = fml.getSqlWhere();
                } catch (Exception e) {
                    if (RptPsqlQuery.LOG.isErrorEnabled()) {
                        RptPsqlQuery.LOG.error("", e);
                    }
                    continue;
                }
                strFmla = this.buildNodeSql(fml, node, jfml);
                this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
            }
        }
    }

    public void resolveFormulaWhere(JavaFormula jfml) {
        this.getSqlWhereOfFormula(jfml);
        String strWhere = null;

        Enumeration emu = this.mappingFormulas.keys();
        while (emu.hasMoreElements()) {
            MappingName critNode = (MappingName) emu.nextElement();
            JetUFormula aFormula = (JetUFormula) this.mappingFormulas.get(critNode);

            if ((aFormula != null) && (critNode != null)) {
                strWhere = (String) this.formulaWheres.get(aFormula);
                if ((strWhere != null) && (strWhere.length() > 0)) {
                    critNode.paramVal = strWhere;
                    critNode.localId = false;
                } else {
                    critNode.localId = true;
                }
            }
        }
    }

    public void resolveFormulaWhere(Hashtable parmList, JavaFormula jfml) {
        this.getSqlWhereOfFormula(parmList, jfml);
        String strWhere = null;

        Enumeration emu = this.mappingFormulas.keys();
        while (emu.hasMoreElements()) {
            MappingName critNode = (MappingName) emu.nextElement();
            JetUFormula aFormula = (JetUFormula) this.mappingFormulas.get(critNode);
            if ((aFormula != null) && (critNode != null)) {
                strWhere = (String) this.formulaWheres.get(aFormula);
                if ((strWhere != null) && (strWhere.length() > 0)) {
                    if (strWhere == "ALLVALUE") {
                        critNode.isAll4Parm = true;
                    } else {
                        critNode.paramVal = strWhere;
                        critNode.isAll4Parm = false;
                    }
                    critNode.localId = false;
                } else {
                    critNode.localId = true;
                }
            }
        }
    }

    private String strFormula;

    public String getFormulaString() {
        return this.strFormula;
    }

    public boolean getLocalId(JetUFormula aFormula) {
        if (this.isMirevoObjProtocal()) {
            return true;
        }

        boolean localId = false;
        if (aFormula != null) {
            if (aFormula.isConstant()) {
                JetUParameter aParm = null;
                Vector refParamFld = aFormula.getRefParamFld();
                for (int i = 0; i < refParamFld.size(); i++) {
                    String name = (String) refParamFld.elementAt(i);
                    aParm = (JetUParameter) this.universe.getResourceByName(this.dataSourceName,
                            this.mappingName, name);
                    this.paramDescs.put(aParm, aParm.getParamDesc());
                }
                return false;
            } else {
                SqlwNode node = null;
                try {
                    node = aFormula.getSqlWhere();
                } catch (Exception e) {
                    return true;
                }
                this.strFormula = RptPsqlQuery.getSqlStringOfNode(aFormula, node, null, this.universe,
                    this.connection, this.getSupportInfo(), this.rptUserName, null);
                if (this.strFormula == null) {
                    localId = true;
                }
            }
        }

        return localId;
    }

    public static String getValueOfRptParameter(String type, DbValue aValue, JetUUniverse universe,
            JetUConnection connection, boolean isSqlType, JetUSupportInfo supportInfo) {
        return RptPsqlQuery.getValueOfRptParameter(type, aValue, universe, connection, isSqlType, supportInfo,
                false);
    }

    public static String getValueOfRptParameter(String type, DbValue aValue, JetUUniverse universe,
            JetUConnection connection, boolean isSqlType, JetUSupportInfo supportInfo, boolean isEscape) {
        if (aValue.bNull) {
            if (aValue instanceof fArray) {
                return RptPsqlQuery.getMutiValueParameterNullStringValue(connection,
                        ((fArray) aValue).getSqlType(), universe, supportInfo);
            } else {
                return aValue.toString();
            }
        } else {
            if ((aValue instanceof fArray) && ((fArray) aValue).isAll()) {
                String dumbValue = RptPsqlQuery.getMutiValueParameterNullStringValue(connection,
                        ((fArray) aValue).getSqlType(), universe, supportInfo);
                return dumbValue + " or 1=1";
            } else if (type.equalsIgnoreCase("string")) {
                String escapeChars = null;
                String escapeReplaced = null;
                if (isEscape && connection instanceof JetUJDBCConnection) {
                    escapeChars = ((JetUJDBCConnection) connection).getEscapeCharacter();
                    escapeReplaced = ((JetUJDBCConnection) connection).getEscapeReplaced();
                }
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = new CharBinaryFormat("XX").format(temp[i]);
                        if ((escapeChars != null) && (strTmp != null)) {
                            String oriVal = strTmp;
                            strTmp = strTmp.replace(escapeChars, escapeReplaced);
                            if (RptPsqlQuery.LOG.isDebugEnabled()) {
                                RptPsqlQuery.LOG.debug(
                                        "\t###EscapeReplaceCharacters### RptPsqlQuery.getValueOfRptParameter()... replace string-type of multi parameter's value: oriVal =" + oriVal + ", newVal =" + strTmp + "; strEscapeCharacters =" + escapeChars + ", strEscapeReplaced=" + escapeReplaced);
                            }
                        }
                        buf.append(convertStringString(strTmp));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = new CharBinaryFormat("XX").format(aValue);
                    if (isSqlType) {
                        return strTmp;
                    }
                    if ((escapeChars != null) && (strTmp != null)) {
                        String oriVal = strTmp;
                        strTmp = strTmp.replace(escapeChars, escapeReplaced);
                        if (RptPsqlQuery.LOG.isDebugEnabled()) {
                            RptPsqlQuery.LOG.debug(
                                    "\t###EscapeReplaceCharacters### RptPsqlQuery.getValueOfRptParameter()... replace string-type of parameter's value: oriVal =" + oriVal + ", newVal =" + strTmp + "; strEscapeCharacters =" + escapeChars + ", strEscapeReplaced=" + escapeReplaced);
                        }
                    }
                    return convertStringString(strTmp);
                }
            } else if (type.equalsIgnoreCase("date")) {
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(connection.getDateFormat());
                        buf.append(convertDateString(strTmp, universe, connection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(connection.getDateFormat());
                    return convertDateString(strTmp, universe, connection, supportInfo);
                }
            } else if (type.equalsIgnoreCase("time")) {
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(connection.getTimeFormat());
                        buf.append(convertDateString(strTmp, universe, connection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(connection.getTimeFormat());
                    return convertDateString(strTmp, universe, connection, supportInfo);
                }
            } else if (type.equalsIgnoreCase("datetime")) {
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(connection.getTimestampFormat());
                        buf.append(convertDateString(strTmp, universe, connection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(connection.getTimestampFormat());
                    return convertDateString(strTmp, universe, connection, supportInfo);
                }
            } else if ((aValue instanceof fArray) && ((fArray) aValue).isAll()) {
                String strTmp = "ALLVALUE";
                return strTmp;
            } else if (aValue instanceof fArray) {
                DbValue[] temp = ((fArray) aValue).value;
                StringBuffer buf = new StringBuffer();
                buf.append("( ");
                for (int i = 0; i < temp.length; i++) {
                    buf.append(temp[i].toString());
                    buf.append(",");
                }
                buf.deleteCharAt(buf.length() - 1);
                buf.append(")");
                return buf.toString();
            } else {
                return aValue.toString();
            }
        }

    }

    public static String getMutiValueParameterNullStringValue(JetUConnection connection, int type,
            JetUUniverse universe, JetUSupportInfo supportInfo) {
        // Types.DATE, Time, Datetime
        if (Types.isNumeric(type)) {
            return "(1)";
        } else if (Types.isStringType(type)) {
            return "('')";
        } else if (Types.isTimeType(type)) {
            DateFormat df = null;
            String timeStr = null;
            String format = null;
            if (Types.isDate(type)) {
                format = connection.getDateFormat();
            } else if (Types.isTime(type)) {
                format = connection.getTimeFormat();
            } else if (Types.isTimestamp(type)) {
                format = connection.getTimestampFormat();
            }
            df = new SimpleDateFormat(format);
            timeStr = df.format(new Date());
            return "(" + convertDateString(timeStr, universe, connection, supportInfo) + ")";
        } else if (Types.isBoolean(type)) {
            return "(1)";
        } else {
            return "";
        }
    }

    public static String convertDateString(String date, JetUUniverse universe, JetUConnection connection,
            JetUSupportInfo supportInfo) {
        String answer = null;
        int db = RptPsqlQuery.isWhichDB(supportInfo);
        switch (db) {
            case 2:
            case 4:
                answer = "cdate('" + date + "')";
                break;
            default:
                answer = "'" + date + "'";
        }

        return answer;
    }

    public static String getConcatOP(JetUSupportInfo supportInfo) {
        int db = RptPsqlQuery.isWhichDB(supportInfo);
        String answer = " || ";
        switch (db) {
            case 1:
            case 2:
                answer = " + ";
                break;
            default:
        }

        return answer;
    }

    public String convertDateString(String date) {
        return RptPsqlQuery.convertDateString(date, this.universe, this.connection, this.getSupportInfo());
    }

    public static String convertStringString(String str) {
        return DbTools.makeSqlString(str);
    }

    /**
     * Builds the SQL expression of a formula node, or returns null when it cannot be expressed in SQL.
     */
    private String buildNodeSql(JetUFormula fml, SqlwNode node, JavaFormula jfml) {
        this.connection = this.getUConnection();
        JavaFormula jfml0 = jfml;
        if (this.connection != null) {
            this.strExtraNameChar = this.getSupportInfo().getExtraNameChar();
            this.strQuoteChar = this.getSupportInfo().getQuoteChar();
            this.strExtraKeywords = this.getSupportInfo().getExtraKeywords();
        }

        if ((fml != null) && (fml.isConstant())) {
            DbValue dbValue = null;
            String strDataType = null;
            JetRptFormula rptFml = fml.createNewJetRptFmlInstance();
            try {
                if (jfml0 == null) {
                    jfml0 = this.universe.loadJavaFormula(this.dataSourceName);
                }
                jfml0.__sys__USERNAME().set(this.rptUserName);
                Hashtable parmList = new Hashtable(this.paramDescs.size());

                Object value = null;
                Enumeration emu = this.paramDescs.elements();
                while (emu.hasMoreElements()) {
                    Object aParamDesc = emu.nextElement();
                    if (aParamDesc instanceof ParamDesc) {
                        value = ((ParamDesc) aParamDesc).getValue();
                        parmList.put(((ParamDesc) aParamDesc).getName().toUpperCase(), value);
                    }
                }
                jfml0.setParameters(parmList);

                try {
                    jfml0.setCurrentExecutingFormula(rptFml);
                    dbValue = rptFml.execConstFML(jfml0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                strDataType = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());
                if (strDataType.startsWith("'")) {
                    strDataType = strDataType.substring(1, strDataType.length());
                }
                if (strDataType.endsWith("'")) {
                    strDataType = strDataType.substring(0, strDataType.length() - 1);
                }

                return RptPsqlQuery.getValueOfRptParameter(strDataType, dbValue, this.universe, this.connection, false, this.getSupportInfo());
            } catch (Throwable e) {
                if (RptPsqlQuery.LOG.isErrorEnabled()) {
                    RptPsqlQuery.LOG.error("", e);
                }
            }

        }

        if ((node == null) || (this.universe == null)) {
            return null;
        }

        int type = fml.formulainfo.formulatype.getDataType();

        String strAttr = null;
        String tabName = null;
        String fldName = null;
        switch (node.getAttr()) {
            case 0:
                if (type == 5) {
                    strAttr = RptPsqlQuery.getConcatOP(this.getSupportInfo());
                } else {
                    strAttr = " + ";
                }
                break;
            case 1:
                strAttr = " - ";
                break;
            case 2:
                strAttr = " * ";
                break;
            case 3:
                strAttr = " / ";
                break;
            case 6:
                strAttr = " < ";
                break;
            case 7:
                strAttr = " > ";
                break;
            case 8:
                strAttr = " = ";
                break;
            case 9:
                strAttr = " <= ";
                break;
            case 10:
                strAttr = " >= ";
                break;
            case 11:
                strAttr = " <> ";
                break;
            case 12:
                strAttr = " AND ";
                break;
            case 13:
                strAttr = " OR ";
                break;
            case 14: {
                String leftSql = this.buildNodeSql(fml, node.getRchild(), jfml0);
                if (leftSql != null) {
                    return "( NOT " + "(" + leftSql + ")" + ")";
                }
                return null;
            }
            case 20:
                return node.getValue();
            case 21: {
                JetUResourceEntity obj = this.getDatabase().getResourceByName(node.getValue());
                if (obj != null) {
                    Object objDecs = null;
                    if (obj instanceof JetUFldQueryField) {
                        tabName = ((JetUFldQueryField) obj).getTable().getTableName();
                        fldName = ((JetUFldQueryField) obj).getFldName();
                    } else if (obj instanceof JetUField) {
                        tabName = ((JetUField) obj).getTable().getTableName();
                        fldName = ((JetUField) obj).getFldName();
                    } else if (obj instanceof JetUParameter) {
                        JetUParameter aParm = (JetUParameter) obj;
                        String parmName = aParm.getResourceName();

                        if (parmName != null) {
                            objDecs = this.paramDescs.get(aParm);
                            if ((objDecs != null) && (objDecs instanceof ParamDesc)) {
                                return RptPsqlQuery.getValueOfRptParameter(((ParamDesc) objDecs).type, ((ParamDesc) objDecs).getValue(), this.universe, this.connection, false, this.getSupportInfo());
                            } else {
                                return RptPsqlQuery.getValueOfRptParameter(aParm.type.get(), aParm.getValue(), this.universe, this.connection, false, this.getSupportInfo());
                            }
                        } else {
                            return "@" + DbTools.quotedWhenNeed(parmName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords);
                        }

                    } else if (obj instanceof JetUFormula) {
                        JetUFormula rf = (JetUFormula) obj;
                        SqlwNode node1 = null;
                        try {
                            node1 = rf.getSqlWhere();
                        } catch (Exception e) {
                            return null;
                        }
                        return this.buildNodeSql(rf, node1, jfml0);
                    }
                    if ((tabName != null) && (fldName != null)) {
                        return DbTools.quotedWhenNeed(tabName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords) + "." + DbTools.quotedWhenNeed(fldName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords);
                    }
                }
            }
            return null;
            default:
                return null;
        }
        String leftSql = this.buildNodeSql(fml, node.getLchild(), jfml0);
        String rightSql = this.buildNodeSql(fml, node.getRchild(), jfml0);
        if ((leftSql != null) && (rightSql != null)) {
            return "(" + rightSql + strAttr + leftSql + ")";
        } else {
            return null;
        }
    }
}
