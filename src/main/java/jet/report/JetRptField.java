/*
 * Base report field that holds the text-format and hyperlink/drill-down properties its concrete
 * subclasses inherit, and bridges them to rich-text field objects. The constructor creates the
 * link properties, then the format properties. getInst and getRslt lazily build an instruction
 * object and a result object. Their formatting is copied from eight report properties through the
 * two-way name maps filled in the static block, and propsUpdated keeps both objects in step and
 * notifies the FieldDest owner. getIndecialMap appends this class's property names after the
 * parent's indices, while getPropGrpsDesc takes a class-wide cached group description and trims or
 * extends it by parent object type and current renderer.
 */
package jet.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetMappingTable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.DSTemplatible;
import jet.datastream.TextobjFieldable;
import jet.lc.LCConfiguration;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.textobj.ChrObj;
import jet.textobj.ExtGraphics;
import jet.textobj.Field;
import jet.textobj.FieldDest;
import jet.textobj.Obj;
import jet.textobj.RtfDest;
import jet.util.CharBuf;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.JStringToolKit;
import jet.util.LinkPar;

public abstract class JetRptField extends JetRptBox
    implements Renderable, Field, TextobjFieldable {
    /**
     * Read through isTextobjFieldable and changed only through setTextobjFieldable; every new
     * field starts with false.
     */
    boolean textobjFieldable = false;

    // operators
    public static final String[] JOINOP = {
        "=",
        ">",
        ">=",
        "<",
        "<=",
        "<>"
    };

    public static final String[] LOGIC = {
        "AND",
        "OR",
        "END"
    };

    public static final int REPORTDES_REPORSET = 0;
    public static final int REPORTDES_REPORT = 1;
    public static final int REPORTDES_VIEW = 2;

    public static final int FILTEROPTIONS_ALL = 0;
    public static final int FILTEROPTIONS_TOPN = 1;
    public static final int FILTEROPTIONS_BOTTOMN = 2;
    public static final int FILTEROPTIONS_MORE = 3;
    public static final int FILTEROPTIONS_DEFAULT = 4;

    public JetColor patternColor;
    public JetColor fontColor;
    public JetFont fontName;
    public JetUnitNumber fontSize;
    public JetBoolean bold;
    public JetBoolean italic;
    public JetBoolean strikeout;
    public JetBoolean underline;
    public JetEnumeration align;
    public JetEnumeration patternStyle;
    public JetStringList format;
    public JetUnitNumber maxWidth;
    public JetBoolean autoFit;
    public JetBoolean wordWrap;
    public JetBoolean transWhileToHtml;
    public JetBoolean enableHyperlinkOnPDF;
    public JetBoolean enableHyperlinkOnExcel;
    public JetBoolean enableHyperlinkOnHTML;

    /**
     * Transient; it is the only property isLinkable checks, and clearLinkToReportRelative clears
     * it only for link type 0.
     */
    protected JetLink link;
    public JetString detailRpt;
    public JetString detailJoin;
    public JetString joinOp;
    public JetColumnName masterJoin;
    
    public JetVector detailCols;
    public JetVector ops;
    public JetVector logics;
    public JetVector paraInDetail;
    public JetColumnVector masterCols;
    public JetColumnVector paraValInMaster;
    public JetBoolean sameEnc;

    private JetString linkCatalog;

    public JetBoolean gotoDetail;
    /**
     * Its edit flag is chosen in afterInit from GotoDetail; its choices, default and change locks
     * are set in initLinkProperties.
     */
    private JetStringList detailTargetFrame;

    public JetBLColumnName blDetailJoin;
    public JetBLColumnName blMasterJoin;
    public JetBLColumnVector blDetailCols;
    public JetBLColumnVector blMasterCols;
    
    public JetEnumeration HAlignment;     //水平对齐方式 
    public JetEnumeration VAlignment;     //垂直对齐方式 

    /**
     * Each element is a ';'-separated string of target component instance names; the element at
     * position i pairs with the conditions stored in linkTargetCondition under the key
     * String.valueOf(i).
     */
    protected JetVector linkTargetCompInst;
    public JetVector detailTargetCompInst;
    public JetEnumeration linkURLTargetFrame;
    public JetString cusTargetFrame;
    private JetEnumeration popUpNewWindow;
    public JetBoolean transferStyle;
    
    /**
     * Keys are target positions as strings ("0", "1", ...) and values are lists of condition
     * strings that addSubLinks parses with LinkPar.
     */
    private JetMappingTable linkTargetCondition;      // 此表用于保存链接隐含参数以及条件
    private JetString linkDefTargetCompInst;         // 此表用于保存链接的默认目标组件
    private JetString hrefLang;
    // access property
    private JetString externalAccessKey;
    private JetString externalDir;
    private JetNumber externalTabIndex;
    private JetString longDesc;
    private JetString externalTitle;
    private Color foreColor;
    private String formatText;
    private Font font;
    private boolean fontByOther;
    private boolean foreByOther;
    private boolean formatByOther;
    public JetBoolean exportToPDF;
    private JetNumber logicColumn;
    
    /**
     * Runs after the JetRptBox constructor, so inherited properties such as the paddings,
     * top/bottom/left/right and x/y/width/height already exist when the two init methods set them;
     * the object type is fixed at 256.
     */
    public JetRptField() {
        initLinkProperties();
        initFormatProperties();
        setObjectType(256);

    }

    /**
     * DetailTargetFrame gets edit flag 0 only when GotoDetail is false and was not changed by
     * another object; in every other case, including a false value set by others, it gets flag 2.
     */
    public void afterInit() {
        super.afterInit();
        if(!gotoDetail.isChangeByOther() && !gotoDetail.booleanValue()){
            detailTargetFrame.setEditFlag(0);
        }else{
            detailTargetFrame.setEditFlag(2);
        }
    }
    
    public boolean isFixedField() {
        return fixedField;
    }
    
    public void paint(ExtGraphics g) {
    }
    
    public Dimension getSize() {
        return null;
    }
    
    public void setSize(Dimension d) {
    }
    
    /**
     * Reads the number between the "JetField_" header (9 characters, hence the +9) and the first "
     * \*" marker; e.g. "JetField_7 \* " yields 7, the inverse of the text buildInstObj writes. The
     * string must contain both parts with a valid integer between them, otherwise substring or
     * Integer.valueOf throws.
     */
    public static int getJetRtfId(String s) {
        int j = s.indexOf(" \\*");
        return (Integer.valueOf(s.substring(s.indexOf(JET_FIELD_INST_HEADER) + 
                                            9, j)).intValue());
    }

    /**
     * The owner set here is the only receiver of change notifications; propsUpdated does nothing
     * while it is null, and refreshField requires it to be set.
     */
    public void setTxtOwner(FieldDest fieldupdated) {
        fieldUpdated = fieldupdated;
    }
    
    public FieldDest getTxtOwner() {
        return fieldUpdated;
    }

    public void setRtf(RtfDest rtfdest) {
        rtfDest = rtfdest;
    }
    public RtfDest getRtf() {
        return rtfDest;
    }

    public void ownerUpdated() {
    }

    private FieldDest fieldUpdated;
    private boolean fixedField = false;
    private RtfDest rtfDest;
    private ChrObj instObj;
    private ChrObj rsltObj;
    public static final String JET_FIELD_INST_HEADER = "JetField_";
    /**
     * Built on first use and then cached. On that first build an existing "chrfmt.fs" value is
     * halved and rewritten as a decimal string: a FontSize unit of 1920 is copied as "24" by
     * copyJetPropToTxt and becomes "12.0" here.
     */
    public ChrObj getInst() {
        if (instObj == null) {
            buildInstObj();
            if (instObj.hasProp("chrfmt.fs")) {
                String t = "" + instObj.getIntValue("chrfmt.fs") / 2.0;
                instObj.setPropValue("chrfmt.fs", t, rtfDest);
            }
        }
        return instObj;
    }

    /**
     * Writes the instruction text "JetField_<rtfId> \* " that getJetRtfId parses back, then copies
     * all eight mapped format properties onto it, replacing any previous instObj.
     */
    void buildInstObj() {
        instObj = ChrObj.newChrObj(null, 
                                   new CharBuf(JET_FIELD_INST_HEADER +
                                               rtfId.get() + 
                                               " \\* "));
        copyJetPropsToTxt(this, instObj, rtfDest);
    }

    /**
     * Same lazy build and first-time font-size halving as getInst, applied to the result object
     * that carries the field's format text.
     */
    public ChrObj getRslt() {
        if (rsltObj == null) {
            buildRsltObj();
            if (rsltObj.hasProp("chrfmt.fs")) {
                String t = "" + rsltObj.getIntValue("chrfmt.fs") / 2.0;
                rsltObj.setPropValue("chrfmt.fs", t, rtfDest);
            }
        }
        return rsltObj;
    }

    /**
     * The result text is the current Format value, or the placeholder "[Null Field]" when Format
     * is null or empty, so the result text is never empty.
     */
    void buildRsltObj() {
        String t = format.get();
        if (t == null || 
            t.length() == 0) {
            t = "[Null Field]";
        }

        rsltObj = ChrObj.newChrObj(null, new CharBuf(t));
        copyJetPropsToTxt(this, rsltObj, rtfDest);
    }

    /**
     * Handles a list of changed property names. A mapped format property is copied into both text
     * objects; "Format" rebuilds the result and "RTFID" rebuilds the instruction, both matched
     * case-insensitively, unlike the exact map keys. The owner is told once at the end, with true
     * only when Format was among the names, and not at all when no relevant name appeared.
     */
    public void propsUpdated(java.util.Vector vector) {
        if (fieldUpdated == null) {
            return;
        }
        boolean updated = false;
        boolean update = false;
        for (int index = 0; index < vector.size(); index++) {
            String name = (String) vector.elementAt(index);
            if (jetToTxtMap.get(name) != null) {
                update = true;

                // An object not yet built is built whole, which already includes this property, so
                // only an existing object needs the single-property copy.
                if (instObj == null) {
                    buildInstObj();
                } else {
                    copyJetPropToTxt(this, name, instObj, rtfDest);
                }

                if (rsltObj == null) {
                    buildRsltObj();
                } else {
                    copyJetPropToTxt(this, name, rsltObj, rtfDest);
                }

            } else if (name.equalsIgnoreCase("Format")) {
                updated = true;
                buildRsltObj();
                update = true;
            } else if (name.equalsIgnoreCase("RTFID")) {
                buildInstObj();
                update = true;
            }
        }
        if (update) {
            fieldUpdated.fieldUpdated(updated);
        }
    }

    /**
     * Unconditionally rebuilds both text objects and notifies the owner with false; setTxtOwner
     * must have been called first.
     */
    public void refreshField() {
        buildInstObj();
        buildRsltObj();
        fieldUpdated.fieldUpdated(false);
    }

    /**
     * propName must be one of the eight keys of jetToTxtMap, otherwise the lookup yields null and
     * the equals call throws. FontSize is converted by integer division of its unit by 80 (960 and
     * 1000 both become "12"); every other property uses its toString. The value is written only
     * when the target already has that rich-text property.
     */
    public static final void copyJetPropToTxt(DSTemplatible src, 
                                              String propName, Obj target,
                                              RtfDest rtfDest) {

        String propName0 = (String) jetToTxtMap.get(propName);

        String txtValue;
        if (propName0.equals("chrfmt.fs")) {
            txtValue = 
                    Integer.toString(((JetUnitNumber) src.getPropertyByName(propName)).getUnit() / 
                                     80);
        } else {
            txtValue = src.getPropertyByName(propName).toString();
        }

        if (txtValue != null && 
            target.hasProp(propName0)) {
            target.setPropValue(propName0, txtValue, rtfDest);
        }
    }

    /**
     * Copies only if both the report property and the text property exist. A font size that parses
     * as an integer is multiplied by 80 ("12" gives unit 960); anything else, such as "12.0",
     * falls back to a plain set. An empty or absent value is ignored except for names ending in
     * "cb" (among the mapped names only "chrfmt.cb", the Background pair), which are set to
     * "Transparent".
     */
    public static final void copyTxtPropToJet(Obj target, String propName0, 
                                              JetObject src, 
                                              RtfDest rtfDest) {
        String propName = (String) txtToJetMap.get(propName0);
        JetProperty prop = src.nameToProperty(propName);
        if (prop != null && 
            target.hasProp(propName0)) {
            String txtValue = target.getPropValue(propName0, rtfDest);

            if (txtValue != null && 
                txtValue.length() > 0) {

                if (propName0.equals("chrfmt.fs")) {
                    try {
                        int unit = Integer.parseInt(txtValue);
                        ((JetUnitNumber) prop).setUnitValue(unit * 80);
                    } catch (NumberFormatException ozx) {
                        prop.set(txtValue);
                    }
                } else {
                    prop.set(txtValue);
                }
            } else if (propName0.endsWith("cb")) {
                prop.set("Transparent");
            }
        }
    }

    /**
     * Walks the keys in Hashtable order, which is unspecified; each property is copied
     * independently, so the order does not change the result.
     */
    public static void copyJetPropsToTxt(DSTemplatible src, Obj target, 
                                         RtfDest rtfDest) {
        Enumeration e = jetToTxtMap.keys();
        while (e.hasMoreElements()) {
            copyJetPropToTxt(src, (String) e.nextElement(), target, rtfDest);
        }
    }

    /**
     * Properties the target object lacks, or text properties the source lacks, are skipped inside
     * copyTxtPropToJet.
     */
    public static void copyTxtPropsToJet(Obj src, JetObject target, 
                                         RtfDest rtfDest) {
        Enumeration e = txtToJetMap.keys();
        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            copyTxtPropToJet(src, s, target, rtfDest);
        }
    }

    // report property name <-> rich text property name

    static Hashtable jetToTxtMap = new Hashtable();

    /**
     * Inverse of jetToTxtMap. Both maps are initialised before the static block because static
     * initialisers run in text order, and putPropPair would otherwise see null maps.
     */
    static Hashtable txtToJetMap = new Hashtable();

    /**
     * Adds each pair in both directions so the maps stay exact inverses; reusing a name on either
     * side would overwrite one direction and leave a stale entry in the other.
     */
    static void putPropPair(String jetPropName, String txtPropName) {
        jetToTxtMap.put(jetPropName, txtPropName);
        txtToJetMap.put(txtPropName, jetPropName);
    }

    static {
        // These eight pairs are the only properties that propsUpdated and the copy helpers handle;
        // FontSize is the only pair that gets a unit conversion.
        putPropPair("Background", "chrfmt.cb");
        putPropPair("Foreground", "chrfmt.cf");
        putPropPair("FontFace", "chrfmt.f");
        putPropPair("FontSize", "chrfmt.fs");
        putPropPair("Bold", "chrfmt.b");
        putPropPair("Italic", "chrfmt.i");
        putPropPair("StrikeOut", "chrfmt.strike");
        putPropPair("Underline", "chrfmt.ul");
    }

    /**
     * Both lookups return null for names outside the eight mapped pairs.
     */
    public static String getJetPropName(String txtPropName) {
        return (String) txtToJetMap.get(txtPropName);
    }

    public static String getTxtPropName(String jetPropName) {
        return (String) jetToTxtMap.get(jetPropName);
    }
    
    public Object clone() {
        return dup();
    }   
    
    public boolean isTextobjFieldable() {
        return textobjFieldable;
    }

    public void setTextobjFieldable(boolean value) {
        textobjFieldable = value;
    }
 	
    public boolean isLinkable() {
        return !link.isEmpty();
    }

    public JetLink getLinkProperty() {
        return link;
    }
    
    public Color getForeColor() {
        return foreColor;
    }
    public String getFormat() {
        return formatText;
    }
    public Font getFont() {
        return font;
    }
    public boolean getForeByOther() {
        return foreByOther;
    }
    public boolean getFormatByOther() {
        return formatByOther;
    }
    public boolean getFontByOther() {
        return fontByOther;
    }

    /**
     * Separator between the three parts of a compact report name; assembleRptName writes it and
     * parseRptName splits on it.
     */
    private static final String RPT_NAME_SEPARATOR = "~'@~";

    /**
     * Always returns a three-element array: pieces beyond the third are dropped and slots with no
     * piece stay null.
     */
    public static final String[] parseRptName(String compactRptName) {
        String temp[] = new String[3];
        String reportName[] = JStringToolKit.splitString(compactRptName, 
                                                         RPT_NAME_SEPARATOR);
        for (int i = 0; i < reportName.length; i++) {
            if (i == 3) {
                break;
            }
            temp[i] = reportName[i];
        }
        return temp;
    }

    /**
     * Null parts become empty strings, so the result always contains the two separators; e.g.
     * ("d", null, "b") gives "d~'@~~'@~b".
     */
    public static final String assembleRptName(String date, 
                                               String level1, String level2) {
        String result = "";
        if (date == null) {
            date = "";
        }

        result += date;

        if (level1 == null) {
            level1 = "";
        }

        result += RPT_NAME_SEPARATOR + level1 + RPT_NAME_SEPARATOR;

        if (level2 == null) {
            level2 = "";
        }

        result += level2;
        return result;
    }

    /**
     * The int values follow the indices of EnumerationConstant.POPUP_WINDOW used for the key
     * strings, so value n pairs with POPUP_WINDOW[n].
     */
    public static final int POPUP_WINDOW_VALUE_DEFAULT = 0;
    public static final int POPUP_WINDOW_VALUE_TRUE = 1;
    public static final int POPUP_WINDOW_VALUE_FALSE = 2;
    public static final String POPUP_WINDOW_KEY_DEFAULT = 
        EnumerationConstant.POPUP_WINDOW[0];
    public static final String POPUP_WINDOW_KEY_TRUE = 
        EnumerationConstant.POPUP_WINDOW[1];
    public static final String POPUP_WINDOW_KEY_FALSE = 
        EnumerationConstant.POPUP_WINDOW[2];

    /**
     * Static, so one map is shared by every instance and subclass once getIndecialMap has built
     * it.
     */
    static private HashMap propIndexMap = null;

    /**
     * Starts from a copy of the parent's name-to-index map and gives this class's 55 property
     * names consecutive indices right after it. With a parent map of 40 entries,
     * EnableHyperlinkOnPDF gets 40 and LinkDefTargetCompInst gets 94.
     */
    public HashMap getIndecialMap() {
        if (propIndexMap == null) {
            synchronized (this.getClass()) {
                if (propIndexMap == null) {
                    HashMap index = new HashMap();
                    HashMap temp = super.getIndecialMap();
                    index.putAll(temp);
                    // Numbering starts at the parent's entry count, so the new indices follow
                    // without gaps only while the parent's indices run from 0 to size-1.
                    int position = temp.size();

                    index.put("EnableHyperlinkOnPDF", position++);
                    index.put("EnableHyperlinkOnExcel", position++);
                    index.put("EnableHyperlinkOnHTML", position++);
                    index.put("Link", position++);
                    index.put("DetailReport", position++);
                    index.put("DetailJoin", position++);
                    index.put("JoinOP", position++);
                    index.put("MasterJoin", position++);
                    index.put("DetailCols", position++);
                    index.put("Operators", position++);
                    index.put("MasterCols", position++);
                    index.put("Logics", position++);
                    index.put("SameEncode", position++);
                    index.put("ParaInDetail", position++);
                    index.put("ParaValueInMaster", position++);
                    index.put("LinkCatalog", position++);
                    index.put("GotoDetail", position++);
                    index.put("BLDetailJoin", position++);
                    index.put("BLMasterJoin", position++);
                    index.put("BLDetailCols", position++);
                    index.put("BLMasterCols", position++);
                    index.put("HorizontalAlignment", position++);
                    index.put("VerticalAlignment", position++);
                    index.put("LinkTargetComponent", position++);
                    index.put("DetailTargetComponent", position++);
                    index.put("LinkURLTargetFrame", position++);
                    index.put("PopUpNewWindow", position++);
                    index.put("TransferStyle", position++);
                    index.put("HrefLang", position++);
                    index.put("ExternalAccessKey", position++);
                    index.put("ExternalDir", position++);
                    index.put("ExternalTabIndex", position++);
                    index.put("LongDesc", position++);
                    index.put("ExternalTitle", position++);
                    index.put("ExportToPDF", position++);
                    
                    index.put("PatternColor", position++);
                    index.put("Foreground", position++);
                    index.put("FontFace", position++);
                    index.put("FontSize", position++);
                    index.put("Bold", position++);
                    index.put("Italic", position++);
                    index.put("StrikeOut", position++);
                    index.put("Underline", position++);
                    index.put("Alignment", position++);
                    index.put("PatternStyle", position++);
                    index.put("Format", position++);
                    index.put("MaxWidth", position++);
                    index.put("AutoFit", position++);
                    index.put("WordWrap", position++);
                    index.put("TransWhileToHtml", position++);
                    index.put("CusTargetFrame", position++);
                    index.put("DetailTargetFrame", position++);
                    index.put("LogicColumn", position++);
                    
                    index.put("LinkTargetCompCondition", new Integer(position++));
                    index.put("LinkDefTargetCompInst", new Integer(position++));
                    propIndexMap = index;
                }
            }
        }
        return propIndexMap;
    }

    private void initLinkProperties() {
        enableHyperlinkOnPDF = new JetBoolean(this, "EnableHyperlinkOnPDF", true);
        enableHyperlinkOnExcel = new JetBoolean(this, "EnableHyperlinkOnExcel", true);
        enableHyperlinkOnHTML = new JetBoolean(this, "EnableHyperlinkOnHTML", true);
        link = new JetLink(this, "Link");
        detailRpt = new JetString(this, "DetailReport");
        detailJoin = new JetString(this, "DetailJoin");
        joinOp = new JetString(this, "JoinOP");
        masterJoin = new JetColumnName(this, "MasterJoin");
        detailCols = new JetVector(this, "DetailCols");
        ops = new JetVector(this, "Operators");
        masterCols = new JetColumnVector(this, "MasterCols");
        logics = new JetVector(this, "Logics");
        sameEnc = new JetBoolean(this, "SameEncode", true);
        paraInDetail = new JetVector(this, "ParaInDetail");
        paraValInMaster = new JetColumnVector(this, "ParaValueInMaster");
        linkCatalog = new JetString(this, "LinkCatalog");
        gotoDetail = new JetBoolean(this, "GotoDetail", true);
        detailTargetFrame = new JetStringList(this, "DetailTargetFrame", "");
        blDetailJoin = new JetBLColumnName(this, "BLDetailJoin");
        blMasterJoin = new JetBLColumnName(this, "BLMasterJoin");
        blDetailCols = new JetBLColumnVector(this, "BLDetailCols");
        blMasterCols = new JetBLColumnVector(this, "BLMasterCols");
        // Both alignment property names come from PropertyNameConstant ids; the same ids are used
        // when these names are listed in the TextFormat group.
        HAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(979), 2);
        VAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(1760), 6);
        linkTargetCompInst = new JetVector(this, "LinkTargetComponent");
        detailTargetCompInst = new JetVector(this, "DetailTargetComponent");
        linkURLTargetFrame = new JetEnumeration(this, "LinkURLTargetFrame", 65);
        cusTargetFrame = new JetString(this, "CusTargetFrame");
        popUpNewWindow = new JetEnumeration(this, "PopUpNewWindow", 79);
        transferStyle = new JetBoolean(this, "TransferStyle");
        detailRpt.setEditorType(JetProperty.DETAIL_REPORT_EDITOR);
        link.setTransient(true);
        linkTargetCondition = new JetMappingTable(this, "LinkTargetCompCondition");
        linkDefTargetCompInst = new JetString(this, "LinkDefTargetCompInst");
        // These set calls rely on JetRptBox having created the padding properties before this
        // constructor body runs.
        topPadding.set(2);
        bottomPadding.set(2);
        leftPadding.set(2);
        rightPadding.set(2);
        linkURLTargetFrame.set(new Integer(0));
        popUpNewWindow.set(new Integer(0));
        HAlignment.set(new Integer(2));
        VAlignment.set(new Integer(0));
        hrefLang = new JetString(this, "HrefLang");
        externalAccessKey = new JetString(this, "ExternalAccessKey");
        externalDir = new JetString(this, "ExternalDir");
        externalTabIndex = new JetNumber(this, "ExternalTabIndex");
        longDesc = new JetString(this, "LongDesc");
        externalTitle = new JetString(this, "ExternalTitle");
        exportToPDF = new JetBoolean(this, "ExportToPDF", true);
        // The empty string is the first choice of DetailTargetFrame. The value is then set to
        // "_self", and the setCanChangeByOthers, setCanChangeByBL and setCanChangeByFmtt calls all
        // pass false, so none of those three channels may change it.
        Vector frames = new Vector();
        frames.add("");
        frames.add("_self");
        frames.add("_top");
        frames.add("_blank");
        frames.add("_parent");
        detailTargetFrame.setList(frames);
        detailTargetFrame.setCanChangeByOthers(false);
        detailTargetFrame.setCanChangeByBL(false);
        detailTargetFrame.setCanChangeByFmtt(false);
        detailTargetFrame.set("_self");
        // LogicColumn is limited to the choices "1" and "2" through a choice editor and is locked
        // against others, BL and Fmtt; adjustPropGroups adds it to Others for fields under a table
        // cell.
        logicColumn = new JetNumber(this, "LogicColumn", 1);
        logicColumn.setEditorType(JetNumber.CHOICE_EDITOR);
        Vector choices = new Vector();
        choices.add(String.valueOf(1));
        choices.add(String.valueOf(2));
        logicColumn.setPropertyChoice(choices);
        logicColumn.setCanChangeByBL(false);
        logicColumn.setCanChangeByFmtt(false);
        logicColumn.setCanChangeByOthers(false);
    }

    /**
     * Creates the text-format properties and resets the inherited top, bottom, left and right to
     * 0. AutoFit and MaxWidth are transient, and x, y, width and height may be changed by other
     * objects.
     */
    private void initFormatProperties() {
        patternColor = new JetColor(this, "PatternColor", Color.black, false);
        fontColor = new JetColor(this, "Foreground", Color.black);
        fontName = new JetFont(this, "FontFace");
        fontSize = new JetUnitNumber(this, "FontSize");
        bold = new JetBoolean(this, "Bold", false);
        italic = new JetBoolean(this, "Italic", false);
        strikeout = new JetBoolean(this, "StrikeOut", false);
        underline = new JetBoolean(this, "Underline", false);
        align = new JetEnumeration(this, "Alignment", 0);
        patternStyle = new JetEnumeration(this, "PatternStyle", 78);
        format = new JetStringList(this, "Format");
        maxWidth = new JetUnitNumber(this, "MaxWidth", 0);
        autoFit = new JetBoolean(this, "AutoFit", false);
        wordWrap = new JetBoolean(this, "WordWrap", false);
        transWhileToHtml = new JetBoolean(this, "TransWhileToHtml", true);
        patternStyle.set(new Integer(0));
        top.set(new Integer(0));
        bottom.set(new Integer(0));
        left.set(new Integer(0));
        right.set(new Integer(0));
        // Stored as a unit value; copyJetPropToTxt divides it by 80 when writing it to the text
        // objects.
        fontSize.setUnitValue(DEFAULT_FONTSIZE);
        align.set(new Integer(5));
        autoFit.setTransient(true);
        maxWidth.setTransient(true);
        x.setCanChangeByOthers(true);
        y.setCanChangeByOthers(true);
        width.setCanChangeByOthers(true);
        height.setCanChangeByOthers(true);
    }

    /**
     * Class-wide cache built on the first editable call and returned as the same object
     * afterwards; the adjust methods copy it with duplicatePropGrpsDesc before removing entries.
     */
    static private HashVector propGrpsCache = null;

    /**
     * Returns null for non-editable fields without building the cache. Otherwise it duplicates the
     * parent's groups, adds Pattern and TextFormat, and extends Others, Color, CSS and
     * Accessibility. Those four groups must already exist, and CSS must contain "class", because
     * "id" is inserted at its index and List.add with index -1 throws.
     */
    public HashVector getPropGrpsDescDirectly() {
        if (!bEditable) {
            return null;
        }
        if (propGrpsCache != null) {
            return propGrpsCache;
        }
        propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
        if (propGrpsCache == null) {
            propGrpsCache = new HashVector();
        }
        Vector pairs = new Vector();

        String size4 = "Pattern";
        List pattern = new Vector(2);
        pattern.add("PatternColor");
        pattern.add("PatternStyle");
        propGrpsCache.put(size4, pattern);

        String size12 = "TextFormat";
        List format = new Vector(13);
        format.add("FontFace");
        format.add("FontSize");
        format.add("Bold");
        format.add("Italic");
        format.add("StrikeOut");
        format.add("Underline");
        format.add("Format");
        format.add("AutoFit");
        format.add("MaxWidth");
        format.add("WordWrap");
        format.add("TransWhileToHtml");
        format.add(PropertyNameConstant.getNameByID(1760));
        format.add(PropertyNameConstant.getNameByID(979));
        propGrpsCache.put(size12, format);

        String others = "Others";
        List other = (List) propGrpsCache.get(others);
        other.add("Link");

        other.add("EnableHyperlinkOnPDF");
        other.add("EnableHyperlinkOnExcel");
        other.add("EnableHyperlinkOnHTML");

        other.add("DetailReport");
        other.add("TransferStyle");
        other.add("GotoDetail");
        other.add("DetailTargetFrame");       
        other.add("ExportToPDF");
        propGrpsCache.remove(others);
        propGrpsCache.put(others, other);

        List color = (List)propGrpsCache.get("Color");
        color.add("Foreground");
        
        List css = (List)propGrpsCache.get("CSS");
        css.add(css.indexOf("class"), "id");
        
        String access = "Accessibility";
        List access_list = (List) propGrpsCache.get(access);
        access_list.add("ExternalAccessKey");
        access_list.add("ExternalDir");
        access_list.add("ExternalTabIndex");
        access_list.add("ExternalTitle");
        access_list.add("LongDesc");
        access_list.add("HrefLang");
        propGrpsCache.remove(access);
        propGrpsCache.put(access, access_list);

        return propGrpsCache;
    }

    /**
     * Always passes through adjustPropGroups, so the result depends on the current parent and
     * renderer even though the base description is cached.
     */
    public HashVector getPropGrpsDesc() {
        HashVector hashvector = getPropGrpsDescDirectly();
        hashvector = adjustPropGroups(hashvector);
        return hashvector;
    }

    /**
     * Returns null for non-editable fields and the input unchanged when there is no
     * JRObjectTemplate parent. Otherwise it chooses by the parent's object type: 262180 and 262183
     * go to the helpers, 524293 gets the nested handling below, and any other type gets the
     * render-type trimming at the end. The local propGrpsCache hides the static field, so
     * assignments here never replace the shared cache.
     */
    private HashVector adjustPropGroups(HashVector oldPropGrpsDesc) {
        if (!bEditable) {
            return null;
        }
        HashVector propGrpsCache;
        JetObject parent = (JetObject) getParent();
        //以下操作屏蔽一些不需要改变的属性：
        if (parent != null && 
            parent instanceof JRObjectTemplate) {
            JRObjectTemplate parentObject = (JRObjectTemplate) parent;
            if (parentObject.getObjectType() == 262180) { // table cell
                return adjustForTableCell(oldPropGrpsDesc, 
                                          parentObject);
            } else if (parentObject.getObjectType() == 262183) {
                return adjustForHidden(oldPropGrpsDesc);
            } else if (parentObject.getObjectType() == 524293) {
                // Works on a copy and inspects the object two levels above the parent to decide
                // what to add or remove.
                propGrpsCache = duplicatePropGrpsDesc(oldPropGrpsDesc);
                JetObject tocParent = 
                    (JetObject) parentObject.getParent();
                JetObject grandParent = 
                    tocParent == null ? null : 
                    (JetObject) tocParent.getParent();
                if (grandParent != null) {
                    if (grandParent instanceof JRObjectTemplate) {
                        JRObjectTemplate ancestorObject = 
                            (JRObjectTemplate) grandParent;
                        // That ancestor, when of type 262180, is treated as a JetRptTableCell.
                        // LogicColumn is always added, and a JetRptSystemField with fieldType 9
                        // also gets Repeat, plus DataEvaluationSetting when the enclosing table's
                        // column at the cell's x index has column type 3.
                        if (ancestorObject.getObjectType() == 262180) {
                            if (this 
                                      instanceof 
                                      JetRptSystemField && 
                                ((JetRptSystemField) this).fieldType.intValue() == 9) {
                                ((List)propGrpsCache.get("Others")).add("Repeat");
                                
                                int column = 
                                    ((JetRptTableCell) grandParent).getXIndex();
                                // Climbs from the cell: the first ancestor of type 262179 is taken
                                // as the JetRptNewTable; a null parent ends the search, and then
                                // DataEvaluationSetting is not added.
                                JetObject ancestor = grandParent;
                                JetRptNewTable table = null;
                                // walk up to the enclosing table
                                while (table == null) {
                                    ancestor = 
                                            (JetObject) ancestor.getParent();
                                    if (ancestor == null) {
                                        break;
                                    }
                                    if (ancestor instanceof JRObjectTemplate && 
                                        ((JRObjectTemplate) ancestor).getObjectType() == 262179) {
                                        table =  (JetRptNewTable) ancestor;
                                    }

                                }
                                if (table != null) {
                                    if (((JetRptTableColumn) table.getColumn(column)).getTableColumnType() == 3) {
                                        ((List)propGrpsCache.get("Others")).add("DataEvaluationSetting");
                                    }
                                }
                            }
                            ((List)propGrpsCache.get("Others")).add("LogicColumn");
                        }
                    } else if (grandParent instanceof LCConfiguration) {
                        // Under an LCConfiguration ancestor, only render type 11 with a nonzero
                        // SpecialID removes the listed binding, filter, sort, link and suppression
                        // entries; List.remove skips names that are absent.
                        RptRenderer currentRenderer = getCurrentUsedRenderer();
                        if (currentRenderer != null && 
                            currentRenderer.getRenderType() == 11) {
                            Object obj = 
                                currentRenderer.getRenderPropertyByName("SpecialID");
                            if (obj != null && ((JetNumber)obj).intValue() != 0) {
                                List oths=((List)propGrpsCache.get("Others"));
                                oths.remove("BindColumn");
                                oths.remove("DetailReport");
                                oths.remove("FilterOptions");
                                oths.remove("Filterable");
                                oths.remove("Sortable");
                                oths.remove("Invisible");
                                oths.remove("Link");
                                oths.remove("RecordLocation");
                                oths.remove("Suppressed");
                                oths.remove("Suppressed");
                                oths.remove("SuppressedIfNoRecords");
                            }
                        }
                    }
                }

                // position and display are inherited properties. Position 0 drops X, Y and the TOC
                // group; render type 0 also drops Width, Height and the two alignment names;
                // display 1 drops Border and Padding. WordWrap always goes, and AutoFit stays only
                // for render type 3 or when there is no mode.
                if (position.intValue() == 0) {
                    List list1=(List)propGrpsCache.get("Geometry");
                    list1.remove("X");
                    list1.remove("Y");
                    propGrpsCache.remove("TOC");

                    if (getJetRptMode()!=null && getJetRptMode().getCurrentRender().getRenderType() 
                        == 0) {
                        list1.remove("Width");
                        list1.remove("Height");
                        list1=(List)propGrpsCache.get("TextFormat");
                        list1.remove("HorizontalAlignment");
                        list1.remove("VerticalAlignment");
                    }

                    if (display.intValue() == 1) {
                        propGrpsCache.remove("Border");
                        propGrpsCache.remove("Padding");
                    }
                    list1=(List)propGrpsCache.get("TextFormat");
                    list1.remove("WordWrap");
                    if (getJetRptMode()!=null && getJetRptMode().getCurrentRender().getRenderType() != 
                        3) {
                        list1.remove("AutoFit");
                    }
                } else {
                    // Other positions drop TOC, and Padding when a mode exists with a render type
                    // other than 0. WordWrap and AutoFit stay only for position 2 with a mode of
                    // render type 0.
                    propGrpsCache.remove("TOC");

                    if (getJetRptMode()!=null && getJetRptMode().getCurrentRender().getRenderType() != 
                        0) {
                        propGrpsCache.remove("Padding");
                    }

                    if (position.intValue() == 2) {
                        if (getJetRptMode()==null||getJetRptMode().getCurrentRender().getRenderType() != 
                            0) {
                            ((List)propGrpsCache.get("TextFormat")).remove("WordWrap");
                            ((List)propGrpsCache.get("TextFormat")).remove("AutoFit");
                        }
                    } else {
                        ((List)propGrpsCache.get("TextFormat")).remove("WordWrap");
                        ((List)propGrpsCache.get("TextFormat")).remove("AutoFit");
                    }
                }
                
                // Without a mode the ExportToPDF step is skipped, so that entry stays.
                if (getJetRptMode()==null) return propGrpsCache;
                
                // ExportToPDF is kept only for render types outside 0 to 3; e.g. type 11 keeps it
                // while type 2 loses it.
                int rendertypes = getCurrentUsedRenderer().getRenderType();
                if ( rendertypes == 0 
                       || rendertypes == 2
                       || rendertypes == 3 
                       || rendertypes == 1 
                    ) {
                    ((List)propGrpsCache.get("Others")).remove("ExportToPDF");
                }
                
                
                return propGrpsCache;
            }
            // Any other JRObjectTemplate parent. Without a mode, only system fields get a trimmed
            // copy, with Repeat and DataEvaluationSetting removed; every other field gets the
            // input object itself.
            propGrpsCache = oldPropGrpsDesc;
            if (getJetRptMode()==null){
                if(this instanceof JetRptSystemField){
                    propGrpsCache = duplicatePropGrpsDesc(oldPropGrpsDesc);
                    ((List)propGrpsCache.get("Others")).remove("Repeat");
                    ((List)propGrpsCache.get("Others")).remove("DataEvaluationSetting");
                }
                
                return propGrpsCache;
            }else{
                propGrpsCache = duplicatePropGrpsDesc(oldPropGrpsDesc);
                if(this instanceof JetRptSystemField){
                    ((List)propGrpsCache.get("Others")).remove("Repeat");
                    ((List)propGrpsCache.get("Others")).remove("DataEvaluationSetting");
                }
                // Render type 3 removes Padding, WordWrap and ExportToPDF but keeps AutoFit; type
                // 0 removes only ExportToPDF; type 11 removes Padding, WordWrap and AutoFit but
                // keeps ExportToPDF.
                int rndertype =  getJetRptMode().getCurrentRender().getRenderType();
                if (rndertype!= 0) {
                    propGrpsCache.remove("Padding");
                    ((List)propGrpsCache.get("TextFormat")).remove("WordWrap");
                    if (rndertype!= 3) 
                        ((List)propGrpsCache.get("TextFormat")).remove("AutoFit");
                    
                    if (rndertype == 2
                            || rndertype == 3 
                            || rndertype == 1 
                        ) {
                            ((List)propGrpsCache.get("Others")).remove("ExportToPDF");
                        }
                }else{
                    ((List)propGrpsCache.get("Others")).remove("ExportToPDF");
                }
                
                return propGrpsCache;
            }
        }
        return oldPropGrpsDesc;
    }

    /**
     * Used when the parent has type 262180. It works on a copy, drops TOC and adds LogicColumn for
     * every field, and gives a JetRptSystemField with fieldType 9 Repeat and possibly
     * DataEvaluationSetting.
     */
    private HashVector adjustForTableCell(HashVector oldPropGrpsDesc, JRObjectTemplate parentObject) {
        HashVector propGrpsCache = duplicatePropGrpsDesc(oldPropGrpsDesc);

        propGrpsCache.remove("TOC");
        ((List)propGrpsCache.get("Others")).add("LogicColumn");
        
        if (this instanceof JetRptSystemField && 
            ((JetRptSystemField) this).fieldType.intValue() == 9) {
            ((List)propGrpsCache.get("Others")).add("Repeat");
            
            // Climbs from the cell itself; the first ancestor of type 262179 is the table, and a
            // null parent stops the search without one, so DataEvaluationSetting is added only
            // when a table is found and its column at the cell's x index has column type 3.
            JetObject ancestor = parentObject;
            int column = 
                ((JetRptTableCell) parentObject).getXIndex();
            JetRptNewTable table = null;
            // walk up to the enclosing table
            while (table == null) {
                ancestor = (JetObject) ancestor.getParent();
                if (ancestor == null) {
                    break;
                }
                if (ancestor instanceof JRObjectTemplate ) {
                    JRObjectTemplate objT = (JRObjectTemplate)ancestor;
                    if( objT.getObjectType() == 262179) {
                        table = (JetRptNewTable) objT;
                    }
                }

            }
            if (table != null) {
                if (((JetRptTableColumn) table.getColumn(column)).getTableColumnType() == 3) {
                    ((List)propGrpsCache.get("Others")).add("DataEvaluationSetting");
                }
            }
        }
        
        // Same ExportToPDF rule as the nested case: with no mode it stays, and render types 0 to 3
        // remove it.
        if (getJetRptMode()==null)
            return propGrpsCache;
        
        int renderType = getJetRptMode().getCurrentRender().getRenderType();
        if (renderType == 0 
            || renderType == 2
            || renderType == 3 
            || renderType == 1 
        ) {
            ((List)propGrpsCache.get("Others")).remove("ExportToPDF");
        }
        
        return propGrpsCache;
    }
    // 与View相关的属性去掉.
    private HashVector adjustForHidden(HashVector oldPropGrpsDesc) {
        // Used for parent type 262183; works on a copy and drops six whole groups, while
        // TextFormat and Others are trimmed rather than removed.
        HashVector propGrpsCache = duplicatePropGrpsDesc(oldPropGrpsDesc);
        propGrpsCache.remove("Border");
        propGrpsCache.remove("Color");
        propGrpsCache.remove("Pattern");
        propGrpsCache.remove("Geometry");
        propGrpsCache.remove("Excel");
        propGrpsCache.remove("TOC");
        
        List format=(List)propGrpsCache.get("TextFormat");
        
        // A JetRptTextField whose isMVSpecial is true loses every TextFormat entry; other fields
        // keep only entries not listed below, such as Format.
        if(this instanceof JetRptTextField&&((JetRptTextField)this).isMVSpecial.booleanValue()){
            format.clear();
        } else {
            format.remove("AutoFit");
            format.remove("Bold");
            format.remove("FontFace");
            format.remove("FontSize");
            format.remove("Italic");
            format.remove("MaxWidth");
            format.remove("StrikeOut");
            format.remove("Underline");
            format.remove("WordWrap");
            format.remove("TransWhileToHtml");
            
        }
        // Layout, id/class and visibility entries are taken out of Others; names that are absent
        // are skipped by List.remove.
        List others=(List)propGrpsCache.get("Others");
        others.remove("clear");
        others.remove("display");
        others.remove("float");
        others.remove("position");
        others.remove("id");
        others.remove("class");
        others.remove("SuppressedIfNull");
        others.remove("Invisible");
        others.remove("ExportToPDF");
        return propGrpsCache;
    }

    /**
     * Returns a new array on each call, so callers may change it; render types 8 and 9 are not in
     * the list.
     */
    public int[] getCanUsedRenderTypes() {
        int[] temp={0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            10,
            11,
            12,
            13,
            14
        };
        return temp;
    }

    
    public RptRenderer getCurrentUsedRenderer(){
        JetRptMode jetRptMode = getJetRptMode();
        if(jetRptMode==null){
            return null;
        }else{
            return jetRptMode.getCurrentRender();
        }
    }
    
    /**
     * Bit mask of how FontFace was changed: 1 for isChangeByOther, 2 for isChagneByFmtt, 4 for
     * isChangeByBL, combined with OR. For example, changed by other and by BL gives 5, unchanged
     * gives 0, and -1 means the property is null.
     */
    public short getFontFaceChangeByType(){
        if(fontName==null)return -1;
        
        short type = 0;
        if(fontName.isChangeByOther()){
            type =1;
        }
        if(fontName.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(fontName.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }
    
    /**
     * Same 1/2/4 mask as getFontFaceChangeByType, for FontSize.
     */
    public short getFontSizeChangeByType(){
        if(fontSize==null)return -1;
        
        short type = 0;
        if(fontSize.isChangeByOther()){
            type =1;
        }
        if(fontSize.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(fontSize.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }
    
    /**
     * Same 1/2/4 mask, for Bold.
     */
    public short getBoldChangeByType(){
        if(bold==null)return -1;
        
        short type = 0;
        if(bold.isChangeByOther()){
            type =1;
        }
        if(bold.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(bold.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }
    
    /**
     * Same 1/2/4 mask, for Italic.
     */
    public short getItalicChangeByType(){
        if(italic==null)return -1;
        
        short type = 0;
        if(italic.isChangeByOther()){
            type =1;
        }
        if(italic.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(italic.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }
    
    /**
     * Same 1/2/4 mask, for Underline.
     */
    public short getUnderlineChangeByType(){
        if(underline==null)return -1;
        
        short type = 0;
        if(underline.isChangeByOther()){
            type =1;
        }
        if(underline.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(underline.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }
    
    /**
     * Same 1/2/4 mask, for the Foreground colour.
     */
    public short getForegroundChangeByType(){
        if(fontColor==null)return -1;
        
        short type = 0;
        if(fontColor.isChangeByOther()){
            type =1;
        }
        if(fontColor.isChagneByFmtt()){
            type =(short) (type|2);
        }
        if(fontColor.isChangeByBL()){
            type =(short) (type|4);
        }
        return type;
    }

    public List getParameterLinks() {
        return link.getLink().links;
    }

    /**
     * Builds one editable container per entry of LinkTargetComponent, in order. The container at
     * position i gets the names split from that entry and the conditions mapped under key
     * String.valueOf(i), so the second target reads key "1". A target with no mapped conditions
     * gets a container with names only.
     */
    public List getSubLinkContainers() {
        List targets = linkTargetCompInst.get();
        Map mappingHash = linkTargetCondition.getMappingHash();
        List containers = new Vector();
        for (int i = 0; i < targets.size(); i++) {
            JetRptSubLinkContainer container = new JetRptSubLinkContainer();
            container.setEditable();
            addTargetCompInstNames(container, (String) targets.get(i));
            addSubLinks(container, (List) mappingHash.get(String.valueOf(i)));
            containers.add(container);
        }
        return containers;
    }

    // target component instance names are separated by ';'
    private void addTargetCompInstNames(JetRptSubLinkContainer container, String names) {
        String[] parts = JStringToolKit.splitString(names, String.valueOf(";"));
        for (int i = 0; i < parts.length; i++) {
            container.addTargetComponetInstName(parts[i]);
        }
    }

    /**
     * Null or blank condition strings are skipped. Every other one is parsed by LinkPar into BL
     * and plain main/sub columns and an operator index, which DbValueComparer.strOper turns into
     * its text.
     */
    private void addSubLinks(JetRptSubLinkContainer container, List conditions) {
        if (conditions == null) {
            return;
        }
        Iterator iterator = conditions.listIterator();
        while (iterator.hasNext()) {
            String s = (String) iterator.next();
            if (s != null && s.trim().length() != 0) {
                LinkPar par = new LinkPar(s);
                JetRptSubLink subLink = new JetRptSubLink();
                subLink.blMainColumn.set(par.blLeft);
                subLink.blSubColumn.set(par.blRight);
                subLink.mainColumn.set(par.left);
                subLink.subColumn.set(par.right);
                subLink.operator.set(DbValueComparer.strOper[par.oper]);
                container.add(subLink);
            }
        }
    }

    public String getDefaultTargetCompInst() {
        return linkDefTargetCompInst.get();
    }

    /**
     * The Link value is cleared only when its link type is 0; the condition mapping, the target
     * component list and the default target are cleared in every case.
     */
    public void clearLinkToReportRelative() {
        if (link.getLinkType() == 0) {
            link.set("");
        }
        linkTargetCondition.clearMapping();
        linkTargetCompInst.clear();
        linkDefTargetCompInst.set("");
    }
}
