package jet.report;

import com.mirevo.util.JRLog;
import com.mirevo.web.beans.LinkDef;
import com.mirevo.web.util.json.JSONException;

import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.Env;
import jet.ReportEnv;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetFont;
import jet.controls.JetImgProperty;
import jet.controls.JetImgVector;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetVector;
import jet.exception.InvalidParameterException;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.naming.PropertyNameConstant;
import jet.report.chart.JetRptChartPlatform;
import jet.report.gmap.JetRptGMap;
import jet.report.mode.common.RptRenderer;
import jet.report.ole.JetRptOLEObject;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.reportset.DataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;
import jet.util.FileUtil;
import jet.util.FontSets;
import jet.util.ImageLoader;
import jet.util.NLSResourceBundle;
import jet.util.TreeIterater;
import jet.util.WildcardMatcher;

/**
 * JReportUtil
 * This class contains JReport tool methods.
 */
public class JReportUtil {
    /**
     * Each resource-type constant takes the next value of this counter, so the IRT_* values run 0
     * to 7 in declaration order and NUMOFIRT ends at 8. Inserting or reordering a constant
     * renumbers every later one and changes the slots of the Vector[] arrays built from NUMOFIRT.
     */
    private static int _idx_ = 0;

    /**
     * Resource type: subreports
     */
    public static final int IRT_SUBREPORT = _idx_++;
    /**
     * Resource type: images
     */
    public static final int IRT_IMAGE = _idx_++;
    /**
     * Resource type: fonts
     */
    public static final int IRT_FONT = _idx_++;
    /**
     * Resource type: styles
     */
    public static final int IRT_STYLEGROUP = _idx_++;
    /**
     * Resource type: native language properties file
     */
    public static final int IRT_NLSPROP = _idx_++;
    /**
     * Slot for .xsd files named directly by a path given to collectPath; only the file name is
     * stored, not its folder.
     */
    public static final int IRT_XSDRES = _idx_++;

    /**
     * Slot for reports named by "DetailReport" properties. It is kept apart from IRT_SUBREPORT, so
     * deep searches never follow these names.
     */
    public static final int IRT_DETAILREPORT = _idx_++;
    /**
     * Slot for geographic data files of maps, stored as absolute paths and only when the file
     * exists.
     */
    public static final int IRT_GMAPGEO = _idx_++;

    /**
     * Number of resource types
     */
    public static final int NUMOFIRT = _idx_;

    /**
     * Constant for whether enable Native Language Support
     */
    public static final int IRP_BOOL_NLSSUPPORT = 0;
    /**
     * Constant for LiveReport
     */
    public static final int IRP_BOOL_LIVEREPORT = 1;

    /**
     * Scans the given object model for links to external resources which must be made available in order to render the
     * the report properly.
     *
     * @param root The object model to scan.
     *
     * @return A vector-set (array) of external resources (one vector per type). The type for a particular class of
     * objects is defined by the static integer indexes defined in this class.
     */
    public static Vector[] getInternalResource(JetRptReportPanel root, String... param) {
        // Scans with no report folder and with the environment paths in use.
        return getInternalResource(root, null, true, param);
    }

    public static Vector[] getInternalResource(JetRptReportSet root, String... param) {
        return getInternalResource(root, null, true, param);
    }

    /**
     * True when the top of the object tree is a report set, or the report is a view of a report
     * that a report set handed out. Sub-report and link names are then read through the
     * set-specific fields or parsed with JetRptField.parseRptName.
     */
    private static synchronized boolean isReportSet(JetRptReportPanel root) {
        Object top = JetObject.getRoot(root);
        return top instanceof JetRptReportSet
                || (top instanceof JetRptReport && ((JetRptReport) top).getReportset() != null);
    }

    /**
     * Enumerates all the objects in the report /report set to be run through the <code>walkPanel</code> method.
     *
     * @param root -  The object model to scan.
     * @param rptFolder - For example, the folder in which the report named <code>root</code> is located.
     * @param useEnv -  If <code>true</code>, directs <code>getReportResource</code> to make certain assumptions
     * about where to find report resources specified in the report.
     */
    private static final synchronized void scanPanel(JetRptReportPanel root, String rptFolder, boolean useEnv, Vector[] ret, String... param) {
        // Lists the properties files once, so walkPanel can match data-mapping names against them.
        // With a null folder the list is empty and that matching is skipped.
        walkPanel(root, rptFolder, useEnv, ret, listPropsFiles(rptFolder), param);
    }

    /**
     * Walks every report of the set into the same result array. The properties-file list is built
     * once and shared by all the reports.
     */
    private static final synchronized void scanSet(JetRptReportSet set, String rptFolder, boolean useEnv, Vector[] ret, String... param) {
        String[] funs = set.getAllReportsName();
        String[] propsFiles = listPropsFiles(rptFolder);
        for (int i = 0; i < funs.length; i++) {
            JetRptReportPanel rpt = set.getReport(funs[i]);
            walkPanel(rpt, rptFolder, useEnv, ret, propsFiles, param);
        }
    }

    /**
     * All relevant misc. properties used by the report are added to the
     * <code>Vector</code>s of the passed <code>ret</code> array at the appropriate element index, depending on the
     * type of the property. See the static <code>IRT_*</code> members of this class for more information on these
     * type catagorizations.
     */
    private static final synchronized void walkPanel(JetRptReportPanel root, String rptFolder, boolean useEnv, Vector[] ret, String[] propsFiles, String... param) {
        // The optional paths are positional: param[0] default font path, param[1] default style
        // path, param[2] custom font path. A missing or null array leaves each of them null.
        String defaultFontPath = (param == null) || (param.length < 1) ? null : param[0];
        String defaultStylePath = (param == null) || (param.length < 2) ? null : param[1];
        String customFontPath = (param == null) || (param.length < 3) ? null : param[2];

        boolean isSet = isReportSet(root);
        // Without the environment paths, names are later joined to rptFolder by plain
        // concatenation, so the folder must end with a separator. With useEnv the folder is left
        // as given.
        if (!useEnv) {
            if (rptFolder != null && rptFolder.endsWith(File.separator) == false) {
                rptFolder += File.separator;
            }
        }

        // With false the iterator walks the object tree; skipBranch below stops it from entering
        // an OLE object's children.
        TreeIterater f = new TreeIterater(root, false);
        JetObject obj = null;
        boolean hasPropsFiles = !(propsFiles == null || propsFiles.length <= 0);
        JetProperty prop;
        while ((obj = (JetObject) f.next()) != null) {
            // Sub-reports, OLE objects and maps are handled here and then skip the general
            // property scan through continue, so their own properties never add fonts, images or
            // styles.
            if (obj instanceof JetRptSubReport) {
                String name;
                if (ret[IRT_SUBREPORT] == null)
                    ret[IRT_SUBREPORT] = new Vector(1);

                if (isSet) {
                    name = ((JetRptSubReport) obj).reportSet.get();
                } else {
                    name = ((JetRptSubReport) obj).report.get();
                }
                // add to ret
                if (name != null && name.trim().length() > 0 && !ret[IRT_SUBREPORT].contains(name)) {
                    ret[IRT_SUBREPORT].addElement(name);
                }
                // no need continue
                continue;
            } else if (obj instanceof JetRptOLEObject) {
                if (ret[IRT_IMAGE] == null)
                    ret[IRT_IMAGE] = new Vector();
                collectOle((JetRptOLEObject) obj, ret[IRT_IMAGE]);
                // The OLE object's children are not visited; collectOle has already taken its
                // archive and file-like parameters.
                f.skipBranch();
                continue;
            } else if (obj instanceof JetRptGMap) {
                if (ret[IRT_GMAPGEO] == null)
                    ret[IRT_GMAPGEO] = new Vector();

                // The base folder is picked in this order: the environment GIS path, then the
                // custom font path (param[2]), then the report folder. A missing or non-file
                // result is silently skipped.
                File file = new File(useEnv ? Env.gisinfoPath : (customFontPath != null) ? customFontPath : rptFolder, ((JetRptGMap) obj).getGeographicdata());
                if (file.exists() && file.isFile() && (!ret[IRT_GMAPGEO].contains(file.getAbsolutePath()))) {
                    ret[IRT_GMAPGEO].add(file.getAbsolutePath());
                }
                continue;
            }
            {
                Hashtable tmpPropTable = obj.getProperties();

                // deal with properties file
                if (hasPropsFiles) {
                    if (obj instanceof JetRptDBField) {
                        JetString fldName = ((JetRptDBField) obj).dataMappingFile;
                        addMatchingNames(fldName.get(), propsFiles, ret);
                    } else if (obj instanceof JetRptParameterField) {
                        JetString fldName = ((JetRptParameterField) obj).dataMappingFile;
                        addMatchingNames(fldName.get(), propsFiles, ret);
                    }
                }

                // Chart links are JSON link definitions; the reports they name are added as
                // sub-reports, so a deep search follows them as well.
                if (obj instanceof JetRptChartPlatform) {

                    if (ret[IRT_SUBREPORT] == null) {
                        ret[IRT_SUBREPORT] = new Vector(1);
                    }

                    collectLinkedReport(((JetRptChartPlatform) obj).hyperlink.get(), ret[IRT_SUBREPORT]);
                    collectLinkedReport(((JetRptChartPlatform) obj).xhyperlink.get(), ret[IRT_SUBREPORT]);
                }

                // scan the current element
                for (Enumeration enum1 = tmpPropTable.keys(); enum1.hasMoreElements();) {
                    prop = (JetProperty) tmpPropTable.get(enum1.nextElement());
                    // Properties bound to another object (changed by other) have no fixed value of
                    // their own and are never collected.
                    if (prop.isChangeByOther()) {
                        continue;
                    }

                    // Backgroud Image
                    if (prop instanceof JetImgProperty) {
                        // Embedded images travel inside the report, so only image references need
                        // deploying.
                        if (!((JetImgProperty) prop).isImageEmbed()) {
                            if (ret[IRT_IMAGE] == null) {
                                ret[IRT_IMAGE] = new Vector(1);
                            }
                            addFileResource(((JetImgProperty) prop).get(), ret[IRT_IMAGE]);
                        }
                    }

                    // font file
                    else if (prop instanceof JetFont) {
                        if (ret[IRT_FONT] == null) {
                            ret[IRT_FONT] = new Vector(1);
                        }

                        // The style is built from the sibling Bold and Italic properties of the
                        // same object. For example, Bold and Italic both true give format =
                        // Font.BOLD | Font.ITALIC = 3. A flag bound to another object counts as
                        // false.
                        int format = 0;
                        JetBoolean fontParam = (JetBoolean) tmpPropTable.get("Bold");

                        if (fontParam != null && !fontParam.isChangeByOther() && fontParam.booleanValue()) {
                            format |= Font.BOLD;
                        }

                        fontParam = (JetBoolean) tmpPropTable.get("Italic");

                        if (fontParam != null && !fontParam.isChangeByOther() && fontParam.booleanValue()) {
                            format |= Font.ITALIC;
                        }

                        addFontResource(((JetFont) prop).get(), format, useEnv, rptFolder, defaultFontPath, ret[IRT_FONT]);
                    }

                    // Subreport
                    else if (prop instanceof JetLink &&
                        (((JetLink) prop).getLinkType() == 0 || ((JetLink) prop).getLinkType() == 2)) {

                        // get report name
                        String name = ((JetLink) prop).getReportName();

                        if (ret[IRT_SUBREPORT] == null) {
                            ret[IRT_SUBREPORT] = new Vector(1);
                        }

                        if (name != null && name.trim().length() > 0) {
                            if (isSet) {
                                // In a report set the link value holds more than a report name;
                                // element 0 of the parsed result is the report name. It is checked
                                // for blankness again, because parsing can leave it empty.
                                name = JetRptField.parseRptName(name)[0];
                            }
                            if (name.trim().length() > 0 && !ret[IRT_SUBREPORT].contains(name)) {
                                ret[IRT_SUBREPORT].addElement(name);
                            }
                        }
                    } else if (prop instanceof JetImgVector) {
                        //multi-backgroud
                        if (!((JetImgVector) prop).isEmbed()) {
                            Vector imgNames = ((JetImgVector) prop).getImgNameList();
                            if (ret[IRT_IMAGE] == null) {
                                ret[IRT_IMAGE] = new Vector(1);
                            }
                            for (int m = 0; m < imgNames.size(); m++) {
                                addFileResource((String) imgNames.elementAt(m), ret[IRT_IMAGE]);
                            }
                        }
                    }
                    else if (prop.getName().equals("StyleFile")) {
                        if (ret[IRT_STYLEGROUP] == null) {
                            ret[IRT_STYLEGROUP] = new Vector(1);
                        }

                        String name = ((JetString) prop).get();
                        // A name ending in "*.css" is treated as set programmatically at run time
                        // and is not collected. Any other non-blank name is resolved to a path.
                        boolean notProgrammablyChanged = name != null && name.trim().length() > 0 && name.toLowerCase().endsWith("*.css") == false;
                        if (notProgrammablyChanged) {
                            name = ((JetString) prop).get();
                            name = (useEnv ? ReportEnv.stylePath : rptFolder) + name;
                            // The style is looked up first in the style path or report folder. If
                            // no file exists there and a default style path is given, the default
                            // path is used instead. With no default, the missing first path is
                            // still recorded.
                            if (!new File(name).exists() && defaultStylePath != null && defaultStylePath.length() > 0) {
                                if (defaultStylePath.endsWith(File.separator)) {
                                    name = defaultStylePath.concat(((JetString) prop).get());
                                } else {
                                    name = defaultStylePath.concat(File.separator).concat(((JetString) prop).get());
                                }
                            }
                            if (ret[IRT_STYLEGROUP].contains(name) == false) {
                                ret[IRT_STYLEGROUP].addElement(name);
                            }
                        }
                    } else if (prop.getName().equals("StyleList")) {
                        if (ret[IRT_STYLEGROUP] == null) {
                            ret[IRT_STYLEGROUP] = new Vector(1);
                        }
                        Vector styleList = ((JetVector) prop).get();
                        // The base folder gets a trailing separator here because each list entry
                        // is joined to it by concatenation.
                        String defaultDir = (useEnv ? ReportEnv.stylePath : rptFolder);
                        if (defaultDir != null && !defaultDir.endsWith(File.separator)) {
                            defaultDir = defaultDir.concat(File.separator);
                        }
                        for (int n = 0; n < styleList.size(); n++) {
                            String name = defaultDir + styleList.get(n);
                            // Unlike "StyleFile", a list entry that exists in neither place is
                            // left out completely.
                            if (new File(name).exists()) {
                                if (!ret[IRT_STYLEGROUP].contains(name)) {
                                    ret[IRT_STYLEGROUP].addElement(name);
                                }
                            } else {//check defaultStylePath
                                if (defaultStylePath != null && defaultStylePath.length() > 0) {
                                    if (defaultStylePath.endsWith(File.separator)) {
                                        name = defaultStylePath.concat((String) styleList.get(n));
                                    } else {
                                        name = defaultStylePath.concat(File.separator).concat((String) styleList.get(n));
                                    }
                                    if (!ret[IRT_STYLEGROUP].contains(name)) {
                                        ret[IRT_STYLEGROUP].addElement(name);
                                    }
                                }
                            }
                        }
                    } else if (prop.getName().equals("DetailReport")) {
                        String name = ((JetString) prop).get();
                        if (name != null && name.trim().length() > 0) {
                            if (isSet)
                                name = JetRptField.parseRptName(name)[0].trim();
                            if (ret[IRT_DETAILREPORT] == null) {
                                ret[IRT_DETAILREPORT] = new Vector(1);
                            }
                            if (name != null && name.length() > 0) {
                                if (ret[IRT_DETAILREPORT].contains(name) == false) {
                                    ret[IRT_DETAILREPORT].addElement(name);
                                }
                            }
                        }
                    } else if (prop.getName().equals("FontFace") &&
                        obj instanceof JetRptParaTextSegment) {
                        if (ret[IRT_FONT] == null) {
                            ret[IRT_FONT] = new Vector(1);
                        }

                        int format = 0;
                        JetBoolean fontParam = (JetBoolean) tmpPropTable.get("Bold");

                        if (fontParam != null && !fontParam.isChangeByOther() && fontParam.booleanValue()) {
                            format |= java.awt.Font.BOLD;
                        }

                        fontParam = (JetBoolean) tmpPropTable.get("Italic");

                        if (fontParam != null && !fontParam.isChangeByOther() && fontParam.booleanValue()) {
                            format |= java.awt.Font.ITALIC;
                        }

                        addFontResource(((JetString) prop).get(), format, useEnv, rptFolder, defaultFontPath, ret[IRT_FONT]);
                    }
                }
            }
        }
        {
            // Style groups chosen on the report and its per-format variants are added after the
            // walk, for every report, even if the tree had no style properties.
            if (ret[IRT_STYLEGROUP] == null) {
                ret[IRT_STYLEGROUP] = new Vector(1);
            }
            collectStlGroups(root, useEnv, rptFolder, defaultStylePath, ret[IRT_STYLEGROUP]);
        }
        // The trace lists every slot of the accumulated array, including results from earlier
        // reports that share it.
        JRLog.trace(6, "getReportResource\n   Report [" + root.getInstName() + "] at [" + rptFolder + "] base Enviroment " + useEnv + ":" + JRLogger.ary("Internal Resource", ret));
    }

    private static JetObject loadObject2(String path) throws ReadFailureException {
        // Loads through a non-caching loader; callers call clearMem on the result when they are
        // done with it.
        LoaderNoCache ol = new LoaderNoCache(path);
        return ol.loadObject(false);
    }

    /**
     * Fetches the external resources associated with the report specified by a file path.
     * @param rptFullPath The report file path.
     * @param useEnv If <code>true</code>, directs the method to make certain assumptions
     * about where to find report resources specified in the report. In particular, images and style sheets.
     * @param deepSearch If <code>true</code>, sub-reports will be scanned for their resources as well.
     * @return A vector-set (array) of external resources (one vector per type). The type for a particular class of
     * objects is defined by the static integer indexes defined in this class.
     *
     * @exception ReadFailureException Thrown when the report or report-set file cannot be read (or deserialized).
     */
    private static final Vector[] collectResources(String rptFullPath, boolean useEnv, boolean deepSearch, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        long cur = System.currentTimeMillis(); //for trace
        // A fresh array per call; collectPath fills it and may recurse into sub-reports.
        Vector[] ret = new Vector[NUMOFIRT];
        collectPath(rptFullPath, useEnv, deepSearch, ret, param);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JReportUtil: return from method: getReportResource(String rptFullPath,boolean useEnv, boolean deepSearch), " + "cost: " + (System.currentTimeMillis() - cur));
            for (int i = 0; i < ret.length; i++) {
                JRLog.trace(6, ret[i]);
            }
        }
        return ret;
    }

    private static final void collectPath(String ctpath, boolean useEnv, boolean deepSearch, Vector[] ret, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        long cur = System.currentTimeMillis();//for trace
        File fs = new File(ctpath);
        // A single file is either an .xsd, which is recorded by name only, or a report or report
        // set that gets loaded and walked. A path that is neither a file nor a directory leaves
        // the result empty.
        if (fs.isFile()) {
            String tmp = fs.getName();
            if (tmp.endsWith(".xsd")) {
                if (ret[IRT_XSDRES] == null)
                    ret[IRT_XSDRES] = new Vector();
                ret[IRT_XSDRES].add(tmp);
            } else {
                collectFile(fs, deepSearch, ret, useEnv, param);
            }
        } else if (fs.isDirectory()) {
            if (!ctpath.endsWith(File.separator)) {
                ctpath += File.separator;
            }
            // In a directory only .cls, .rpt and .clx files are scanned; other files and
            // subfolders are ignored.
            String[] names = fs.list(new WildcardMatcher("*.cls;*.rpt;*.clx", true, 2));
            for (int i = 0; i < names.length; i++) {
                fs = new File(ctpath, names[i]);
                collectFile(fs, deepSearch, ret, useEnv, param);
            }
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JReportUtil: return from method: getReportResource(String rptFullPath,"
                + "\tboolean useEnv, boolean deepSearch, Vector[] ret), " + "cost: " + (System.currentTimeMillis() - cur));
        }
    }

    /**
     * Gather all the external resources required by the designated report set.
     *
     * @param set      A JetRptReportSet object.
     * @param setFile           The report-set file. Permitted to be <code>null</code>.
     * @param useEnv        If <code>true</code>, directs the method to make certain assumptions about where to find
     * certain resources specified in the report. In particular, images and style sheets.
     *
     * @return A vector-set (array) of external resources (one vector per type). The type for a particular class of
     * objects is defined by the static integer indexes defined in this class.
     *
     * @exception ReadFailureException Thrown when the report set file cannot be read and deserialized.
     */
    public static final synchronized Vector[] getReportResource(JetRptReportSet set, File setFile, boolean useEnv) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        // Without a file there is no folder to resolve against, so the set is only scanned in
        // memory with no folder.
        if (setFile == null) {
            return getInternalResource(set, null, useEnv);
        }

        String rptFolder = setFile.getParent();
        String[] propsFiles = listPropsFiles(rptFolder);
        Vector[] ret = new Vector[NUMOFIRT];

        Vector subrpt = ret[IRT_SUBREPORT];
        if (subrpt == null) {
            subrpt = new Vector(1);
        }
        // Fills ret from the set file. The sub-reports it finds are then each loaded from the
        // set's folder with a deep search.
        collectSetFile(set, setFile, ret, useEnv, propsFiles);
        Vector newSubrpt = ret[IRT_SUBREPORT];

        // subrport
        if (newSubrpt != null && newSubrpt.size() > 0) {
            for (int j = 0; j < newSubrpt.size(); j++) {
                if (!subrpt.contains(newSubrpt.get(j))) {
                    File subFile = new File(rptFolder, (String) newSubrpt.get(j));
                    // The three nulls fill the optional path array, so sub-reports are scanned
                    // with no default or custom font and style paths.
                    collectFile(subFile, true, ret, useEnv, null, null, null);
                }
            }
        }
        return ret;
    }

    private static final void collectPanelFile(JetRptReportPanel rpt, File rptFile, Vector[] ret, boolean useEnv, String[] propsFiles, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        // A directory cannot be a report file, so it contributes nothing.
        if (rptFile.isDirectory()) {
            return;
        }
        String rptFolder = rptFile.getAbsoluteFile().getParent();
        String filename = rptFile.getName();
        Vector subrpt = ret[IRT_SUBREPORT];
        if (subrpt == null) {
            subrpt = new Vector(1);
        }

        // Reports with language support get their own properties files matched by report name, for
        // example "Sales" from "Sales.cls". Older reports only get the plain scan.
        boolean newVersion = JReportUtil.usesNls(rpt);
        if (newVersion) {
            // walk report
            walkPanel(rpt, rptFolder, useEnv, ret, propsFiles, param);
            // walk properties files
            filename = stripExt(filename);
            addMatchingNames(filename, propsFiles, ret);
        } else {
            scanPanel(rpt, rptFolder, useEnv, ret, param);
        }
    }

    private static final void collectSetFile(JetRptReportSet rptSet, File rptFile, Vector[] ret, boolean useEnv, String[] propsFiles, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        if (rptFile.isDirectory()) {
            return;
        }
        String rptFolder = rptFile.getAbsoluteFile().getParent();
        String filename = rptFile.getName();

        // properties files of reportset
        filename = stripExt(filename);
        // walk reportset related properties files
        addMatchingNames(filename, propsFiles, ret);

        String[] tmp = rptSet.getAllReportsName();
        for (int i = 0; i < tmp.length; i++) {
            // Report names the set lists but cannot produce a view for are skipped.
            JetRptReport subRpt = rptSet.getReportView(tmp[i], null);
            if (subRpt == null) {
                continue;
            }

            boolean newVersion = JReportUtil.usesNls(subRpt);
            if (newVersion) {
                walkPanel(subRpt, rptFolder, useEnv, ret, propsFiles, param);
            } else {
                scanPanel(subRpt, rptFolder, useEnv, ret, param);
            }
        }
    }

    private static final void collectFile(File rptFile, boolean deepSearch, Vector[] ret, boolean useEnv, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        String rptFolder = rptFile.getAbsoluteFile().getParent();

        String[] propsFiles = JReportUtil.listPropsFiles(rptFolder);

        // Each call lists the folder's properties files again and loads the report from disk.
        JetObject obj = loadObject2(rptFile.getAbsolutePath());

        if (obj != null) {
            // Snapshot of the sub-reports known before this file is walked. Only names added by
            // this file are followed, which keeps already-seen reports from being loaded again.
            Vector subrpt = ret[IRT_SUBREPORT];
            if (subrpt == null) {
                subrpt = new Vector(1);
            }
            if (obj instanceof JetRptReportSet) {
                collectSetFile((JetRptReportSet) obj, rptFile, ret, useEnv, propsFiles, param);
            } else if (obj instanceof JetRptReportPanel) {
                collectPanelFile((JetRptReportPanel) obj, rptFile, ret, useEnv, propsFiles, param);
            }

            //dealwith reports
            if (deepSearch) {
                // subrport
                Vector newSubrpt = ret[IRT_SUBREPORT];
                // The size is read on every pass because recursive calls can grow the same vector
                // while it is being walked.
                if (newSubrpt != null && newSubrpt.size() > 0) {
                    for (int j = 0; j < newSubrpt.size(); j++) {
                        if (!subrpt.contains(newSubrpt.get(j))) {
                            File subFile = new File(rptFolder, (String) newSubrpt.get(j));
                            collectFile(subFile, true, ret, useEnv, param);
                        }
                    }
                }
            }

            ((JetRootable) obj).clearMem();
            obj = null;
        }
    }

    private static boolean isNewVersion(JetRptReportSet rptSet) {
        // Packs the version fields as ((major << 4) | minor) << 1 | dot3. For example major 72,
        // minor 8, dot3 0 gives (1152 | 8) << 1 = 2320, the threshold. The fields only stay apart
        // when minor is below 16 and dot3 is 0 or 1.
        int wholeVersion = (rptSet.major.intValue() << 4 | rptSet.minor.intValue()) << 1 | rptSet.dot3.intValue();
        return wholeVersion >= 2320;
    }

    private static final boolean usesNls(JetRptReportPanel rpt) {
        boolean newVersion = false;
        if (rpt instanceof JetRptReport) {
            JetRptReportSet set = ((JetRptReport) rpt).getReportset();
            if (set != null) {
                newVersion = JReportUtil.isNewVersion(set);
            }
        }
        // Language support counts as on when the owning set is new enough or when the report's own
        // "nationalLanguageSupport" flag is set.
        newVersion = newVersion || ((JetBoolean) rpt.nameToProperty("nationalLanguageSupport")).get();
        return newVersion;
    }

    /**
     * Lists the properties files in a folder.
     * @param dir the folder
     * @return String[] if folder is null return new String[]{}
     */
    private static final String[] listPropsFiles(String dir) {
        // A null folder gives an empty list. A folder that cannot be listed makes File.list return
        // null.
        if (dir == null) {
            return new String[0];
        }

        File f = new File(dir);
        return f.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean passed = true;
                File f2 = new File(dir, name);
                if (f2.isDirectory()) {
                    passed = false;
                } else {
                    // Only plain files ending in the properties extension are kept; the test is
                    // case-sensitive.
                    passed = name.endsWith(NLSResourceBundle.PROPS_FILE_EXTENSION);
                }
                return passed;
            }
        });
    }

    /**
     * Only .cls and .rpt are stripped; any other name comes back unchanged.
     */
    private static final String stripExt(String filename) {
        if (filename.endsWith(".cls")) {
            filename = filename.substring(0, filename.length() - ".cls".length());
        } else if (filename.endsWith(".rpt")) {
            filename = filename.substring(0, filename.length() - ".rpt".length());
        }
        return filename;
    }

    private static final void addMatchingNames(final String orignName, String[] propsFiles, Vector[] ret) {
        // A blank name would prefix-match every file, so it matches nothing.
        if (orignName.trim().length() == 0) {
            return;
        }

        for (int i = 0; i < propsFiles.length; i++) {
            String fname = propsFiles[i];
            String suffix;

            // check if name has same prefix with given name and
            // only differs in suffix
            if (fname.startsWith(orignName)) {
                String sep = NLSResourceBundle.FILENAME_CONCAT_CHAR;
                // The suffix is what lies between the base name and the extension. For "Rpt" and
                // "Rpt<sep>de<sep>DE.properties" it is "<sep>de<sep>DE", and the language taken
                // from it is "de".
                suffix = fname.substring(orignName.length(), fname.length() - NLSResourceBundle.PROPS_FILE_EXTENSION.length());
                // An exact name match is the default bundle and is always accepted.
                if (suffix.length() == 0) { // match if remaining suffix is empty
                    if (ret[IRT_NLSPROP] == null) {
                        ret[JReportUtil.IRT_NLSPROP] = new Vector(1);
                    }
                    if (ret[JReportUtil.IRT_NLSPROP].contains(fname) == false) {
                        ret[JReportUtil.IRT_NLSPROP].addElement(fname);
                    }
                } else if (suffix.startsWith(sep)) {
                    String region = "";
                    int idx2 = suffix.indexOf(sep, 1);

                    String language = idx2 > 0 ? suffix.substring(1, idx2) : suffix.substring(1);
                    // Only a real ISO 639 language code qualifies, so a file such as
                    // "Rpt<sep>old.properties" is not taken as a translation of "Rpt".
                    if (JReportUtil.isIsoLanguage(language)) {
                        if (ret[IRT_NLSPROP] == null) {
                            ret[IRT_NLSPROP] = new Vector(1);
                        }
                        if (ret[IRT_NLSPROP].contains(fname) == false) {
                            ret[IRT_NLSPROP].addElement(fname);
                        }
                    }
                }
            }
        }
    }

    private static boolean isIsoLanguage(String language) {
        // Compared without regard to case, so "DE" and "de" both match.
        String[] isoLanguages = Locale.getISOLanguages();
        for (int i = 0; i < isoLanguages.length; i++) {
            if (isoLanguages[i].equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    private static final void collectStlGroups(final JetRptReportPanel rpt, final boolean useEnv, final String rptFolder, final String defaultStylePath, final Vector rtn) {
        // The general style group comes first, followed by the per-output-format groups, which
        // only JetRptReport has.
        JReportUtil.collectStlFile(rpt.stlGroup, useEnv, rptFolder, defaultStylePath, rtn);

        if (rpt instanceof JetRptReport) {
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfDHTML, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfHTML, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfExcel, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfPDF, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfText, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfRTF, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfXML, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfPS, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfFax, useEnv, rptFolder, defaultStylePath, rtn);
            JReportUtil.collectStlFile(((JetRptReport) rpt).stlGrpOfRST, useEnv, rptFolder, defaultStylePath, rtn);
        }
    }

    private static final void collectStlFile(JetStringList l, final boolean useEnv, final String rptFolder, final String defaultStylePath, final Vector rtn) {
        String tmp = l.get();
        String name;
        // Blank values and "None" (any case) mean no style group is chosen.
        boolean r = tmp != null && tmp.trim().length() > 0 && !tmp.trim().equalsIgnoreCase("None");
        if (r) {
            // A group name maps to the file "<name>_stl.xsd".
            String stlFile = l.get() + "_stl.xsd";
            name = (useEnv ? ReportEnv.stylePath : rptFolder) + stlFile;
            // Falls back to the default style path only when the first location has no such file.
            // Otherwise the first path is kept even if it does not exist.
            if (!new File(name).exists() && defaultStylePath != null && defaultStylePath.length() > 0) {
                String name2;
                if (defaultStylePath.endsWith(File.separator)) {
                    name2 = defaultStylePath.concat(stlFile);
                } else {
                    name2 = defaultStylePath.concat(File.separator).concat(stlFile);
                }
                name = name2;
            }
            if (rtn.contains(name) == false) {
                rtn.addElement(name);
            }
        }
    }

    private static final void collectOle(JetRptOLEObject ole, Vector rtn) {
        // For this class id the applet's archive, or its Code value when there is no archive, is
        // added directly, without the URL and absolute-path filtering of addFileResource.
        if (ole.classid.get().equals("CAFEEFAC-0014-0001-0000-ABCDEFFEDCBA")) {
            String code = ((JetString) ole.nameToProperty("Code")).get();
            String archive = ole.archive.get();
            if (archive != null && archive.length() > 0) {
                rtn.add(archive);
            } else {
                rtn.add(code);
            }
        } else {
            JReportUtil.addFileResource(ole.archive.get(), rtn);
            JetString el;
            String s;
            int len;
            int n = ole.getExtraParamSize();
            for (int i = 0; i < n; i++) {
                el = ole.getExtraParamToJetString(i);
                if (el.isChangeByOther()) {
                    continue;
                }
                s = el.get();
                // Only parameters whose last dot comes after the last separator, that is, ones
                // with an extension in the final segment, are taken as files.
                len = s.lastIndexOf('.');
                if (len > s.lastIndexOf(File.separator)) {
                    JReportUtil.addFileResource(s, rtn);
                }
            }
        }
    }

    private static void addFileResource(String name, Vector rtn) {
        if (name != null && name.trim().length() != 0) {
            try {
                // A value that parses as a URL is only logged and never collected.
                new URL(name);
                JRLog.trace(5, "Deploy " + name + " Failed, it is a URL.");
            } catch (MalformedURLException e) {
                File file = new File(name.trim());

                // if absolute, skip it
                // also, if it is a dir, skip it
                if (file.isAbsolute() || file.isDirectory()) {
                    JRLog.trace(5, "Deploy " + name + " Failed, it is a absolute.");
                } else if (rtn.contains(name) == false) {
                    rtn.add(name);
                }
            }
        }
    }

    private static void addFontResource(String inspval, int format, boolean useEnv, String rptFolder, String defaultFontPath, Vector rtn) {
        // Both the mapped font for the given style and the font file itself are added, each only
        // once.
        String tmp = JReportUtil.resolveMappedFont(inspval, format, useEnv, rptFolder, defaultFontPath);
        if (tmp != null && tmp.trim().length() > 0 && rtn.contains(tmp) == false) {
            rtn.addElement(tmp);
        }
        tmp = JReportUtil.resolveFontPath(inspval, useEnv, rptFolder, defaultFontPath);
        if (tmp != null && tmp.trim().length() > 0 && rtn.contains(tmp) == false) {
            rtn.addElement(tmp);
        }
    }

    /**
     * Return the font path of programmable font name.
     * @param inpvalName Font name value
     * @param useEnv If use env value
     * @param rptFolder Report file path folder
     * @param defaultFontPath Default font path
     * @return return font path, or null if the font name is not programmable
     */
    private static String resolveFontPath(String inpvalName, boolean useEnv, String rptFolder, String defaultFontPath) {
        String tmp = null;
        // Only names starting with "*" are resolved. The environment lookup gets the full name,
        // while the folder lookups get it without the "*".
        if (inpvalName != null && inpvalName.startsWith("*")) {
            // Check programmably selected font in report home first
            if (useEnv) {
                tmp = FontSets.getFontPath(inpvalName);
            } else if (rptFolder != null) {
                tmp = FontSets.getUserFontPath(rptFolder, inpvalName.substring(1));
            }
            // Check programmably selected font in RFV folder second
            if ((tmp == null || tmp.length() == 0) && defaultFontPath != null) {
                tmp = FontSets.getUserFontPath(defaultFontPath, inpvalName.substring(1));
            }
        }

        return tmp;
    }

    /**
     * Return the path of the mapped font. If the font name is not programmable return null
     * @param inpvalName Font name value
     * @param format Font style
     * @param useEnv If use env value
     * @param rptFolder Report file path folder
     * @param defaultFontPath Default font path
     * @return Return the mapped font path
     */
    private static String resolveMappedFont(String inpvalName, int format, boolean useEnv, String rptFolder, String defaultFontPath) {
        String mapFont = null;
        // Finds the mapped name for the style, then resolves it like any other font. This returns
        // null when the mapped name does not start with "*".
        if (inpvalName != null && inpvalName.startsWith("*")) {
            mapFont = FontSets.getMapFontNameForUser(inpvalName, format);
            mapFont = resolveFontPath(mapFont, useEnv, rptFolder, defaultFontPath);
        }
        return mapFont;
    }

    private static void collectLinkedReport(String linkDef, Vector rptLst) {
        // Only JSON link definitions are parsed; other text and JSON that fails to parse add
        // nothing.
        if (linkDef.startsWith("{")) {
            try {
                LinkDef ld = LinkDef.parse(linkDef);
                String rptName = ld.getLinkedReportName();
                if (rptName != null && rptName.trim().length() > 0 && !rptLst.contains(rptName)) {
                    rptLst.add(rptName);
                }
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * Public entry: scans one report in memory against an optional folder. The optional paths
     * follow the order described at walkPanel.
     */
    public static synchronized Vector[] getInternalResource(JetRptReportPanel root, String rptFolder, boolean useEnv, String... param) {
        long cur = System.currentTimeMillis();
        Vector[] ret = new Vector[NUMOFIRT];
        scanPanel(root, rptFolder, useEnv, ret, param);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JReportUtil: return from method: getInternalResource(JetRptReportPanel root, String rptFolder, boolean useEnv), cost: " + (System.currentTimeMillis() - cur));
            JRLog.trace(6, ret);
        }
        return ret;
    }

    /**
     * Gather all internal resources, including external resources, used by the designated report set.
     * @param set A JetRptReportSet object.
     * @param rptFolder The directory holding the current report set and its files. Set to null if the containing directory does not
     * need to be prepended to external resources.
     * @param useEnv                If <code>true</code>, directs the method to make certain assumptions about where to find
     * certain resources specified in the report. In particular, images and style sheets.
     *
     * @return A vector-set (array) of resources. The type for a particular class of objects is defined by the
     * static integer indexes defined in this class.
     * @param param Optional paths, for example: String[3] system font path, system style path, user font path.
     */
    public static synchronized Vector[] getInternalResource(JetRptReportSet set, String rptFolder, boolean useEnv, String... param) {
        long cur = System.currentTimeMillis();
        Vector[] ret = new Vector[NUMOFIRT];
        scanSet(set, rptFolder, useEnv, ret, param);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JReportUtil: return from method: getInternalResource(JetRptReportPanel root, String rptFolder, boolean useEnv), cost: " + (System.currentTimeMillis() - cur));
            JRLog.trace(6, ret);
        }
        return ret;
    }

    /**
     * <code>getReportResource</code> fetches the external resources associated with the report specified by a
     * file path.
     *
     * @param rptFullPath        The report file path.
     * @param useEnv        If <code>true</code>, directs <code>getReportResource</code> to make certain assumptions
     * about where to find report resources specified in the report. In particular, images and style sheets.
     *
     * @return A vector-set (array) of external resources (one vector per type). The type for a particular class of
     * objects is defined by the static integer indexes defined in this class.
     *
     * @exception ReadFailureException Thrown when the report or report-set file cannot be read (or deserialized).
     */
    public static Vector[] getReportResource(String rptFullPath, boolean useEnv, String... param) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        return collectResources(rptFullPath, useEnv, false, param);
    }

    /**
     * <code>getReportResource</code> fetches the external resources associated with the report specified by a
     * file path.  In this case, <code>useEnv</code> in <code>getReportResource</code> is set to <code>true</code>.
     *
     * @param rptFullPath               The report file path.
     * @param searchAllReportSubfolder  Optional paths passed on to <code>getReportResource</code>.
     * @return  Return array.
     * @see #getReportResource(String, boolean, String[])
     * @throws ReadFailureException e
     * @throws IOException e
     * @throws NoSuchFieldException e
     * @throws IllegalAccessException e
     * @throws InstantiationException e
     */
    public static final Vector[] getReportResource(String rptFullPath, String... searchAllReportSubfolder) throws ReadFailureException, IOException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        // Always uses the environment paths; the varargs are forwarded as the optional font and
        // style paths.
        return getReportResource(rptFullPath, true, searchAllReportSubfolder);
    }

    /**
     * Return a hash map of image names about image objects and image types.
     * @param root JetRootable object
     * @return A Hash map with image names as keys and image objects with image types as values.
     */
    public static Hashtable getImgMappingTable(JetRootable root) {
        Hashtable imgTable = new Hashtable();
        JReportUtil.collectImages(imgTable, root);
        return imgTable;
    }

    /**
     * Return a hash map of image names about image objects and image types.
     * @param roots JetRootable array
     * @return A Hash map with image names as keys and image objects with image types as values.
     */
    public static Hashtable getImgMappingTable(JetRootable[] roots) {
        Hashtable imgTable = new Hashtable();
        for (int i = 0; i < roots.length; i++) {
            JReportUtil.collectImages(imgTable, roots[i]);
        }
        return imgTable;
    }

    /**
     * Walks the naming table of one root. An entry already in imgTable is kept, so with several
     * roots the first occurrence wins.
     */
    private static void collectImages(Hashtable imgTable, JetRootable root) {
        Hashtable nameTable = root.getNamingTable();
        Iterator children = nameTable.entrySet().iterator();

        while (children.hasNext()) {
            Map.Entry node = (Map.Entry) children.next();
            JetObject child = (JetObject) node.getValue();

            if (child instanceof JetRptPicture) {
                //Normal Picture
                JetRptPicture currentPic = (JetRptPicture) child;

                if (currentPic.bEmbed.get()) {
                    continue;
                }
                putImage(currentPic.pictureName, imgTable);

            } else if (child instanceof JetRptMap) {
                //Map background
                JetRptMap currentMap = (JetRptMap) child;

                // Data-bound maps and embedded map images have no file to collect.
                if (currentMap.isData.get()) {
                    continue;
                }
                if (currentMap.bEmbed.get()) {
                    continue;
                }
                putImage(currentMap.src, imgTable);

            } else if (child instanceof JetRptField) {
                //Embed image or picture background
                JetRptField curJetField = (JetRptField) child;

                // Fields without a mode have no renderer and are skipped.
                if (curJetField.getJetRptMode() == null) {
                    continue;
                }

                RptRenderer curRenderer = curJetField.getJetRptMode().getCurrentRender();

                // backgroud of embed image
                if (curRenderer.getRenderType() == 1) {
                    JetImgVector vec = (JetImgVector) curRenderer.getRenderPropertyByName(PropertyNameConstant.getNameByID(1061));
                    // if is embed image or image list has been set, then no need to collect image.
                    if (vec.isEmbed()) {
                        continue;
                    }
                    List videoFileIndex = vec.getImgNameList();
                    List videoFileIndexObj = (List) vec.getObject();
                    List videoFileIndexObjType = vec.getImageTypeVec();
                    for (int index = 0; index < videoFileIndex.size(); index++) {
                        // The lists are matched by index. A name is added only when it is new and
                        // already has a loaded object, paired with that object's type.
                        if (!imgTable.containsKey(videoFileIndex.get(index)) && videoFileIndexObj.get(index) != null) {
                            Vector imgProp = new Vector();
                            imgProp.add(videoFileIndexObj.get(index));
                            imgProp.add(videoFileIndexObjType.get(index));
                            imgTable.put(videoFileIndex.get(index), imgProp);
                        }
                    }
                    // if is embed image or image list has been set, then no need to collect image.
                    JetImgProperty imgLow = (JetImgProperty) curRenderer
                        .getRenderPropertyByName(PropertyNameConstant
                            .getNameByID(622));
                    if (!imgLow.isImageEmbed()) {
                        JReportUtil.putImage((JetImgProperty) curRenderer
                            .getRenderPropertyByName(PropertyNameConstant
                                .getNameByID(622)), imgTable);
                    }
                }
                // backgroud of picture
                else if (curRenderer.getRenderType() == 3 ||
                    curRenderer.getRenderType() == 10) {
                    JetBoolean canUseUserImg = (JetBoolean) curRenderer
                        .getRenderPropertyByName(PropertyNameConstant.getNameByID(813));
                    if (canUseUserImg.get()) {
                        JReportUtil.putImage((JetImgProperty) curRenderer
                            .getRenderPropertyByName(PropertyNameConstant
                                .getNameByID(1581)), imgTable);
                    }
                }
            } else {
                Hashtable prop = child.getProperties();
                Iterator attrIter = prop.values().iterator();

                // get image properties
                while (attrIter.hasNext()) {
                    JetProperty curProp = (JetProperty) attrIter.next();
                    if (curProp instanceof JetImgProperty) {
                        JReportUtil.putImage((JetImgProperty) curProp, imgTable);
                    }
                }
            }
        }
    }

    /*
     * Add the images that are not embed images to the hash table.
     */
    private static void putImage(JetImgProperty jimg, Hashtable imgTable) {

        // skip images changed by other objects
        if (jimg.isChangeByOther()) {
            return;
        }

        //if is embed image then do not put into change vector
        if (jimg.isImageEmbed()) {
            return;
        }

        Vector value = new Vector();
        String key = jimg.get();
        String imgName = "";

        // For file-format values, the key is the property value while the path is built from its
        // URL or value. For anything else, the URL or value itself becomes the key.
        if (ImageLoader.isFileFormat(key)) {
            imgName = jimg.getURL();
            if (imgName == null) {
                imgName = key;
            }

            if (imgName == null || imgName.length() == 0) {
                return;
            }

            File file = new File(imgName);
            if (file.isDirectory()) {
                return;
            }

            // Absolute paths are used as they are; relative ones are resolved against the
            // property's own path.
            if (file.isAbsolute()) { //if is absolute path then save image file
                if (imgTable.containsKey(key)) {
                    //if this image file is already saved then return
                    return;
                }
                Object curPicSrc = jimg.getObject();
                Integer type = new Integer(jimg.getImageType());
                // Without a loaded image the value holds the path string. setImgMappingtable then
                // leaves such entries unapplied, because it only accepts Image objects.
                if (curPicSrc == null) {
                    curPicSrc = imgName;
                }
                value.add(curPicSrc);
                value.add(type);
            } else { //other form will compose new image path
                if (imgTable.containsKey(key)) {
                    //if this image is already saved then return
                    return;
                }

                imgName = ImageLoader.getFilePath(jimg.getPath(), imgName);

                //get image object
                Object curPicSrc = jimg.getObject();

                //get image type
                Integer type = new Integer(jimg.getImageType());
                if (curPicSrc == null) {
                    curPicSrc = imgName;
                }
                value.add(curPicSrc);
                value.add(type);

            }
        } else {
            imgName = jimg.getURL();
            if (imgName == null) {
                imgName = key;
            }

            if (imgName == null || imgName.length() == 0) {
                return;
            }

            key = imgName;

            if (imgTable.containsKey(key)) {
                // if this image file is already saved and then return
                return;
            }

            //get image object
            Object curPicSrc = jimg.getObject();

            //get image type
            Integer type = new Integer(jimg.getImageType());
            if (curPicSrc == null) {
                curPicSrc = imgName;
            }

            value.add(curPicSrc);
            value.add(type);
        }

        // Each value is a two-element Vector: [image or path, Integer image type].
        imgTable.put(key, value);
    }

    /**
     * Apply the hash map of image names about image objects and image types into JetRootable.
     * @param root  JetRootable object
     * @param imgTable A Hash map with image names as keys and image objects with image types as values.
     */
    public static void setImgMappingtable(JetRootable root, Hashtable imgTable) {
        Hashtable nameTable = root.getNamingTable();
        Iterator children = nameTable.entrySet().iterator();

        while (children.hasNext()) {
            Map.Entry node = (Map.Entry) children.next();
            JetObject child = (JetObject) node.getValue();

            if (child instanceof JetRptPicture) {
                // Normal Picture
                JetRptPicture currentPic = (JetRptPicture) child;

                if (currentPic.bEmbed.get()) {
                    // If use embed image then do not set from the hash table
                    continue;
                }
                if (currentPic.pictureName.isChangeByOther()) {
                    continue;
                }
                // If set into embed image
                if (currentPic.pictureName.isImageEmbed()) {
                    continue;
                }
                // Get key as hash table entry
                String key = currentPic.pictureName.getURL();
                if (key == null) {
                    key = currentPic.pictureName.get();
                }
                if (key == null) {
                    continue;
                }

                // Get image info from Hashtable
                List value = (List) imgTable.get(key);

                // not found take previous setting
                if (value == null) {
                    continue;
                }

                // no item if is bad image also was read in
                if (value.get(0) instanceof Image) {
                    // store the image as bytes
                    currentPic.setEmbedImage(imageToByte((Image) value.get(0), ((Integer) value.get(1)).intValue()));
                }
            } else if (child instanceof JetRptMap) {
                // Map background
                // Get key as hash table entry
                JetRptMap currentMap = (JetRptMap) child;

                if (currentMap.isData.get()) {
                    continue;
                }

                if (currentMap.bEmbed.get()) {
                    continue;
                }

                if (currentMap.src.isChangeByOther()) {
                    continue;
                }

                if (currentMap.src.isImageEmbed()) {
                    continue;
                }

                String key = currentMap.src.get();
                if (key == null) {
                    continue;
                }

                // Get image info from Hashtable
                List value = (List) imgTable.get(key);

                // not found take previous setting
                if (value == null) {
                    continue;
                }

                // no item if is bad image also was read in
                if (value.get(0) instanceof Image) {
                    currentMap.setEmbedImage(imageToByte((Image) value.get(0), ((Integer) value.get(1)).intValue()));
                }
            } else if (child instanceof JetRptField) {
                //Embed image or picture background
                JetRptField curJetField = (JetRptField) child;

                if (curJetField.getJetRptMode() == null) {
                    continue;
                }

                // Set back the embed image
                RptRenderer curRenderer = curJetField.getJetRptMode().getCurrentRender();
                String key;
                List value;
                // Backgroud of embed image
                if (curRenderer.getRenderType() == 1) {
                    // Get the vector with file name or embed image
                    JetImgVector vec = (JetImgVector) curRenderer.getRenderPropertyByName(PropertyNameConstant.getNameByID(1061));
                    // If is embed image then do not set from the hash table
                    if (vec.isEmbed()) {
                        continue;
                    }
                    List videoFileIndex = vec.getImgNameList();
                    // The object lists are rebuilt in step with the name list. Names with no
                    // loaded image get null and type -100, so the indexes stay aligned.
                    List videoFileIndexObj = new Vector(videoFileIndex.size());
                    List videoFileIndexObjType = new Vector(videoFileIndex.size());
                    for (int index = 0; index < videoFileIndex.size(); index++) {
                        key = (String) videoFileIndex.get(index);
                        // Get image info from Hashtable
                        value = (List) imgTable.get(key);
                        // Not found take previous setting
                        if (value != null) {
                            // No item if is bad image also was read in
                            if (value.get(0) instanceof Image) {
                                videoFileIndexObj.add(value.get(0));
                                videoFileIndexObjType.add(value.get(1));
                            } else {
                                videoFileIndexObj.add(null);
                                videoFileIndexObjType.add(new Integer(-100));
                            }
                        } else {
                            videoFileIndexObj.add(null);
                            videoFileIndexObjType.add(new Integer(-100));
                        }
                    }
                    vec.setObject(videoFileIndexObj, videoFileIndexObjType);

                    // Get key as hash table entry
                    JetImgProperty lowImg = (JetImgProperty) curRenderer
                        .getRenderPropertyByName(PropertyNameConstant
                            .getNameByID(622));
                    if (lowImg.isChangeByOther()) {
                        continue;
                    }
                    if (lowImg.isImageEmbed()) {
                        continue;
                    }

                    // Get key as hash table entry
                    key = lowImg.getURL();
                    if (key == null) {
                        key = lowImg.get();
                    }
                    if (key == null) {
                        continue;
                    }

                    // Get image info from Hashtable
                    value = (List) imgTable.get(key);

                    // not found take previous setting
                    if (value == null) {
                        continue;
                    }

                    // no item if is bad image also was read in
                    if (value.get(0) instanceof Image) {
                        lowImg.setEmbedImage((Image) value.get(0));
                        lowImg.setEmbedImageType((Integer) value.get(1));
                    }
                }
                // backgroud of picture
                else if (curRenderer.getRenderType() == 3 ||
                    curRenderer.getRenderType() == 10) {
                    JetBoolean canUseUserImg = (JetBoolean) curRenderer
                        .getRenderPropertyByName(PropertyNameConstant.getNameByID(813));
                    // if using the default picture background as background
                    if (canUseUserImg.get()) {
                        // Get key as hash table entry
                        JetImgProperty imgBkg = (JetImgProperty) curRenderer
                            .getRenderPropertyByName(PropertyNameConstant
                                .getNameByID(1581));
                        if (imgBkg.isChangeByOther()) {
                            continue;
                        }
                        if (imgBkg.isImageEmbed()) {
                            continue;
                        }
                        // Get key as hash table entry
                        key = imgBkg.getURL();
                        if (key == null) {
                            key = imgBkg.get();
                        }
                        if (key == null) {
                            continue;
                        }

                        // Get image info from Hashtable
                        value = (List) imgTable.get(key);

                        // not found take previous setting
                        if (value == null) {
                            continue;
                        }

                        // no item if is bad image also was read in
                        if (value.get(0) instanceof Image) {
                            // set object and type of image
                            imgBkg.setEmbedImage((Image) value.get(0));
                            imgBkg.setEmbedImageType((Integer) value.get(1));
                        }
                    }
                }
            } else {
                Hashtable prop = child.getProperties();
                Iterator attrIter = prop.values().iterator();
                String key;

                // Get image properties
                while (attrIter.hasNext()) {
                    JetProperty curProp = (JetProperty) attrIter.next();
                    if (!(curProp instanceof JetImgProperty)) {
                        continue;
                    }
                    JetImgProperty curPic = (JetImgProperty) curProp;
                    if (curPic.isChangeByOther()) {
                        continue;
                    }

                    if (curPic.isImageEmbed()) {
                        continue;
                    }

                    key = curPic.getURL();
                    if (key == null) {
                        key = curPic.get();
                    }
                    if (key == null) {
                        continue;
                    }

                    // Get Image info from Hastable
                    List value = (List) imgTable.get(key);

                    // not found
                    if (value == null) {
                        continue;
                    }

                    if (value.get(0) instanceof Image) {
                        // set object and type of image
                        curPic.setEmbedImage((Image) value.get(0));
                        curPic.setEmbedImageType((Integer) value.get(1));
                    }
                }
            }
        }
    }

    /**
     * Apply the hash map of image names about image objects and image types into JetRootable[].
     * @param roots  JetRootable array
     * @param imgTable A Hash map with image names as keys and image objects with image types as values.
     */
    public static void setImgMappingtable(JetRootable[] roots, Hashtable imgTable) {
        for (int i = 0; i < roots.length; i++) {
            JReportUtil.setImgMappingtable(roots[i], imgTable);
        }
    }

    /**
     * Convert the image object to a byte array.
     * @param  curPicSrc image object
     * @param  type      the type of the image
     * @return A byte array, which is the changed image object.
     */
    public static byte[] imageToByte(Image curPicSrc, int type) {
        return JetImgProperty.imageToByte(curPicSrc, type);
    }

    /**
     * Judge the type of image and convert the image object to a byte array.
     * @param iObj an object
     * @return a byte array, which is the changed image object
     */
    public static byte[] imageToByte(Image iObj) {
        return JetImgProperty.imageToByte(iObj);
    }

    /**
     * Replace query names or additional names between report objects.
     * @param root JetRptReportPanel object.
     * @param additionalNameTable A Hash map with keys is original additional name and values is new additional name.
     * @param queryNameTable A Hash map with keys is original query name and values is new query name.
     */
    public static final void replaceMappingName(JetRptReportPanel root,
        Hashtable additionalNameTable, Hashtable queryNameTable) {
        // The iterator is created before the data-set names are renamed; the tree walk below runs
        // after that.
        TreeIterater f = new TreeIterater(root, false);
        //get dataset
        if (root instanceof JetRptReport) {
            List dataSets = ((JetRptReport) root).getReportset().getDataSets().getChildren();
            DataSet dsChild;
            int size = dataSets.size();
            for (int i = 0; i < size; i++) {
                Object child = dataSets.get(i);
                if (child instanceof DataSet) {
                    dsChild = (DataSet) child;
                    if (queryNameTable != null) {
                        String queryName = dsChild.getQueryName();
                        if (queryName != null) {
                            // Keys are looked up in upper case, so the tables must be keyed by
                            // upper-case original names.
                            String tName = (String) queryNameTable.get(queryName.toUpperCase());
                            if (tName != null) {
                                dsChild.setQueryName(tName);
                            }
                        }
                    }

                    if (additionalNameTable != null) {
                        List additionals = dsChild.getAdditionalNames();
                        String tmpName = null;
                        int size2 = additionals.size();
                        for (int j = 0; j < size2; j++) {
                            tmpName = (String) additionals.get(j);
                            if (tmpName != null) {
                                tmpName = (String) additionalNameTable.get(tmpName.toUpperCase());
                                if (tmpName != null) {
                                    // Replaces element j in place: the new name is inserted at j
                                    // and the old one, now at j + 1, is removed, so the list size
                                    // and order stay the same.
                                    additionals.add(j, tmpName);
                                    additionals.remove(j + 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        JetObject obj = null;
        boolean isSet = isReportSet(root);
        while ((obj = (JetObject) f.next()) != null) {
            // for JetRptDataSource
            if (!isSet) {
                if (obj instanceof JetRptDataSource) {
                    if (queryNameTable != null) {
                        String qName = ((JetRptDataSource) obj).uQueryName.getInspValue();
                        qName = qName.toUpperCase();
                        String tName = (String) queryNameTable.get(qName);
                        if (tName != null) {
                            ((JetRptDataSource) obj).uQueryName.set(tName);
                        }
                    }
                }
            }
            // for JetRptQueryDataSet
            if (isSet) {
                if (obj instanceof JetRptQueryDataSet) {
                    if (queryNameTable != null) {
                        String qName = ((JetRptQueryDataSet) obj).getQueryName();
                        qName = qName.toUpperCase();
                        String tName = (String) queryNameTable.get(qName);
                        if (tName != null) {
                            ((JetRptQueryDataSet) obj).setQueryName(tName);
                        }
                    }
                }
            }

            if (additionalNameTable != null) {
                // Get key as hash table entry
                Hashtable prop = obj.getProperties();
                Iterator attrIter = prop.values().iterator();
                String key;

                // Replace columnable properties, such as index, percent etc.
                while (attrIter.hasNext()) {
                    JetProperty curPic = (JetProperty) attrIter.next();
                    // For a bound property, the name of the object it is bound to is renamed
                    // rather than its value.
                    if (curPic.isChangeByOther()) {
                        key = (String) curPic.getChangeByObject();
                        key = key.toUpperCase();
                        String tmpV = (String) additionalNameTable.get(key);
                        if (tmpV != null) {
                            curPic.setChangeByObject(tmpV);
                        }
                    } else if (curPic instanceof JetColumnable) {
                        // replace name
                        if (curPic instanceof JetColumnName) {
                            key = curPic.getInspValue();
                            key = key.toUpperCase();
                            String tmpV = (String) additionalNameTable.get(key);
                            if (tmpV != null) {
                                curPic.set(tmpV);
                            }
                        } else {

                            if (curPic instanceof JetVector) {
                                Vector valueVec = ((JetVector) curPic).get();
                                String tmpV;
                                for (int i = 0; i < valueVec.size(); i++) {
                                    key = valueVec.elementAt(i).toString();
                                    key = key.toUpperCase();
                                    tmpV = (String) additionalNameTable.get(key);
                                    if (tmpV != null) {
                                        valueVec.setElementAt(tmpV, i);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Replace query names or additional names in all reports of a report set.
     * @param root JetRptReportSet object.
     * @param additionalNameTable A Hash map with keys is original additional name and values is new additional name.
     * @param queryNameTable A Hash map with keys is original query name and values is new query name.
     */
    public static final void replaceMappingName(JetRptReportSet root,
        Hashtable additionalNameTable, Hashtable queryNameTable) {
        String[] names = root.getAllReportsName();
        for (int i = 0; i < names.length; i++) {
            JetRptReportPanel reportView = root.getReport(names[i]);
            replaceMappingName(reportView, additionalNameTable, queryNameTable);
        }
    }

    /**
     * Collects the names of the external resources related the given report(rfv)/report set(rfvs)
     * @param reportPath The folder holding the report file
     * @param rptFile The report file name, for example, Test.rfv
     * @return Vector contains the names of the relative files, such as .rpt, .xsd, .txt.
     * @throws InvalidParameterException thrown if reportPath is not a directory
     * @throws ReadFailureException thrown if find problems when read the report file
     * @throws IOException thrown if find problems with I/O
     */
    private static Vector collectRelatedFiles(String reportPath, String rptFile)
        throws InvalidParameterException, ReadFailureException, IOException {
        Vector ret = new Vector(3);

        File f = new File(reportPath);
        if (!f.isDirectory()) {
            throw new InvalidParameterException(reportPath + " is invalid file path!");
        }

        // The catalog path is canonicalized before the report file name is appended.
        JetObject rpt = JReportUtil.loadObject2(f.getCanonicalPath() + File.separator + rptFile);
        boolean isSet = rpt instanceof JetRptReportSet || (rpt instanceof JetRptReportPanel && isReportSet((JetRptReportPanel) rpt));
        if (rpt != null) {
            TreeIterater f2 = new TreeIterater(rpt, false);
            JetObject obj;
            JetProperty prop;
            String name;
            Hashtable rptNames = new Hashtable(6);

            while ((obj = (JetObject) f2.next()) != null) {

                if (obj instanceof JetRptSubReport) {
                    if (isSet) {
                        name = ((JetRptSubReport) obj).reportSet.get();
                    } else {
                        name = ((JetRptSubReport) obj).report.get();
                    }

                    if (name != null && name.trim().length() > 0 && !rptNames.contains(name)) {
                        // Sub-report names are keyed by lower-case base name, with the original
                        // name as the value, so they match folder files regardless of case and
                        // extension.
                        rptNames.put(baseName(name).toLowerCase(), name);
                    }

                }

                Hashtable tmpPropTable = obj.getProperties();

                for (Enumeration enum1 = tmpPropTable.keys(); enum1.hasMoreElements();) {
                    prop = (JetProperty) tmpPropTable.get(enum1.nextElement());

                    if (prop instanceof JetLink &&
                        (((JetLink) prop).getLinkType() == 0 ||
                        ((JetLink) prop).getLinkType() == 2)) {

                        // get report name
                        name = ((JetLink) prop).getReportName();
                        if (isSet) {
                            name = JetRptField.parseRptName(name)[0];
                        }
                        if (name != null && name.trim().length() > 0 && !rptNames.contains(name)) {
                            rptNames.put(baseName(name).toLowerCase(), name);
                        }
                    }

                }
            }

            // when find a rpt file, check whether if it is the sub report
            // and the subreport is in the <name> element of the report.
            // otherwise, add it to the vector.

            String[] fileNames = f.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    boolean passed = true;
                    File f2 = new File(dir, name);
                    if (f2.isDirectory()) {
                        passed = false;
                    } else {
                        // Accepts files Env recognizes for kind 6, plus properties files matched
                        // without regard to case.
                        passed = Env.getFileName(name, 6) != null ||
                            name.toLowerCase().endsWith(NLSResourceBundle.PROPS_FILE_EXTENSION);
                    }
                    return passed;
                }
            });

            String rptfileRaw = JReportUtil.baseName(rptFile);
            String rptExt = JReportUtil.extOf(rptFile);
            String name2;

            for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                name2 = JReportUtil.baseName(fileNames[i]);

                // Files sharing the report's base name are kept when they have the report's
                // extension or are properties files.
                if (name2.equalsIgnoreCase(rptfileRaw)) { // .rfv or .clx
                    // check extension name
                    if (fileNames[i].toLowerCase().endsWith(rptExt.toLowerCase())) {
                        ret.add(fileNames[i]);
                    } // .properties
                    else if (JReportUtil.extOf(fileNames[i]).equalsIgnoreCase(NLSResourceBundle.PROPS_FILE_EXTENSION)) {
                        ret.add(fileNames[i]);
                    }
                } else if (rptNames.containsKey(name2.toLowerCase())) {
                    // if it is properties file of sub report
                    if (JReportUtil.extOf(fileNames[i]).equalsIgnoreCase(NLSResourceBundle.PROPS_FILE_EXTENSION)) {
                        ret.add(fileNames[i]);
                    } else {
                        // check name
                        File sub = new File(fileNames[i]);

                        // Other files matching a sub-report's base name must equal the referenced
                        // name exactly, ignoring case, so similarly named files with another
                        // extension are left out.
                        if (sub.getName().equalsIgnoreCase((String) rptNames.get(name2.toLowerCase()))) {
                            ret.add(fileNames[i]);
                        }
                    }
                }
            }

            ((JetRootable) rpt).clearMem();
            rpt = null;
        }

        return ret;
    }

    /**
     * Lists the files under a catalog folder that are not reports, properties files or .lc files
     * @param rfvPath the full path of a catalog folder
     * @return Vector contains the names of the files.
     * @throws InvalidParameterException thrown if find problems with a incorrect parameter
     */
    public static Vector getRelaCatalFiles(String rfvPath)
        throws InvalidParameterException {
        return listCatalogFiles(rfvPath, false);
    }

    /**
     * List the files under a catalog folder
     * @param rfvPath The full path of a catalog folder
     * @param dirOnly - if equals to true, list all the files; otherwise only list the
     * files that are not reports, properties files or .lc files.
     * @return Vector contains required names
     * @throws InvalidParameterException thrown if rfvPath is not a directory
     */
    private static Vector listCatalogFiles(String rfvPath, final boolean dirOnly)
        throws InvalidParameterException {
        File f = new File(rfvPath);
        if (!f.isDirectory()) {
            throw new InvalidParameterException(rfvPath + " is invalid file path!");
        }
        String[] fileNames;
        if (!dirOnly) {
            // return the files that are not reports, properties or .lc files
            fileNames = f.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    boolean passed = true;
                    File f2 = new File(dir, name);
                    if (f2.isDirectory()) {
                        passed = false;
                    } else {
                        // Excludes report files, properties files and ".lc" files; only other
                        // plain files remain.
                        passed = Env.getFileName(name, 6) == null &&
                            !name.endsWith(NLSResourceBundle.PROPS_FILE_EXTENSION) &&
                            !name.endsWith(".lc");
                    }
                    return passed;
                }
            });
        } else { // return all the files
            fileNames = f.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File f2 = new File(dir, name);
                    return f2.isFile();
                }
            });
        }
        int len = fileNames.length;
        Vector ret = new Vector(len);
        for (int i = 0; i < len; i++) {
            ret.addElement(fileNames[i]);
        }
        return ret;
    }

    public static Vector getHdsFiles(JetUUniverse unv, JetRptReportPanel rpt) {
        long cur = System.currentTimeMillis();
        Vector ret = new Vector(1);
        JetRptQueryDataSet dataSet = null;
        boolean isSet = isReportSet(rpt);

        try {
            if (rpt != null) {
                if (isSet) {
                    DataSet ds = ReportTools.getDataSet(rpt);
                    if (ds != null && ds instanceof JetRptQueryDataSet) {
                        dataSet = (JetRptQueryDataSet) (ds);
                        JetUHierDataSource ids = unv.getDatabase(dataSet.getDsName()).getHierDataSourceByResourceName(dataSet.getQueryName());

                        if (ids != null) {
                            String uri = ids.getURIValue();
                            // Only plain local file names are kept: not blank, with no separator
                            // and no "://".
                            if (uri.trim().length() > 0 && uri.indexOf(File.separator) <= -1 && !ret.contains(uri) && uri.indexOf("://") <= -1) {
                                ret.add(uri);
                            }

                            String xsd = ids.getXSDValue();
                            if (xsd.trim().length() > 0 && xsd.indexOf(File.separator) <= -1 && !ret.contains(xsd) && xsd.indexOf("://") <= -1) {
                                ret.add(xsd);
                            }
                        }
                    }
                } else {
                    JetRptDataSource ds = rpt.getDataSource();
                    if (ds != null) {
                        JetUHierDataSource ids = unv.getDatabase(ds.sourceName.get()).getHierDataSourceByResourceName(ds.uQueryName.get());
                        if (ids != null) {
                            String uri = ids.getURIValue();
                            if (uri.trim().length() > 0 && uri.indexOf(File.separator) <= -1 && !ret.contains(uri) && uri.indexOf("://") <= -1) {
                                ret.add(uri);
                            }

                            String xsd = ids.getXSDValue();
                            if (xsd.trim().length() > 0 && xsd.indexOf(File.separator) <= -1 && !ret.contains(xsd) && xsd.indexOf("://") <= -1) {
                                ret.add(xsd);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            JRLog.error(3, e);
        }
        JRLog.trace(6, "JReportUtil: return from method: getHdsFiles(JetUUniverse unv, JetRptReportPanel rpt), cost: " + (System.currentTimeMillis() - cur));
        JRLog.trace(6, ret);
        return ret;
    }

    public static Vector getHdsFiles(JetUUniverse unv, JetRptReportSet rpt) {
        long cur = System.currentTimeMillis();
        Vector ret = new Vector(1);
        JetRptQueryDataSet dataSet = null;

        try {
            if (rpt != null) {
                DataSet ds = ReportTools.getDataSet(rpt);
                if (ds != null && ds instanceof JetRptQueryDataSet) {
                    dataSet = (JetRptQueryDataSet) (ds);
                    JetUHierDataSource ids = unv.getDatabase(dataSet.getDsName()).getHierDataSourceByResourceName(dataSet.getQueryName());

                    if (ids != null) {
                        String uri = ids.getURIValue();
                        if (uri.trim().length() > 0 && uri.indexOf(File.separator) <= -1 && !ret.contains(uri) && uri.indexOf("://") <= -1) {
                            ret.add(uri);
                        }

                        String xsd = ids.getXSDValue();
                        if (xsd.trim().length() > 0 && xsd.indexOf(File.separator) <= -1 && !ret.contains(xsd) && xsd.indexOf("://") <= -1) {
                            ret.add(xsd);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JRLog.error(3, e);
        }

        JRLog.trace(6, "JReportUtil: return from method: getHdsFiles(JetUUniverse unv, JetRptReportSet rpt), cost: " + (System.currentTimeMillis() - cur));
        JRLog.trace(6, ret);
        return ret;
    }

    private static String baseName(String filename) {
        String name = Env.delXMLExt(new File(filename).getName());
        int extPos = name.lastIndexOf('.');
        if (extPos > -1) {
            String ext = name.substring(extPos);
            if (ext.equalsIgnoreCase(NLSResourceBundle.PROPS_FILE_EXTENSION)) {
                name = name.substring(0, extPos);
                int endPos = name.lastIndexOf(NLSResourceBundle.FILENAME_CONCAT_CHAR);
                // After the properties extension is removed, up to two trailing segments of one or
                // two characters after the separator are dropped, such as a language and a region
                // code. A longer final segment is kept as part of the name.
                if (endPos > -1 && name.length() - endPos < 4) {
                    name = name.substring(0, endPos);
                    endPos = name.lastIndexOf(NLSResourceBundle.FILENAME_CONCAT_CHAR);
                    if (endPos > -1 && name.length() - endPos < 4) {
                        name = name.substring(0, endPos);
                    }
                }
            } else {
                name = name.substring(0, extPos);
            }
        }

        return name;
    }

    private static String extOf(String filename) {
        // Strips the XML extension first, so the extension returned is the one underneath it. A
        // name with no dot gives "".
        String ext = Env.delXMLExt(filename);
        int extPos = ext.lastIndexOf(".");
        if (extPos > -1) {
            ext = ext.substring(extPos);
        } else {
            ext = "";
        }
        return ext;
    }

    public static Object[] getReportLogicProperties(String rptName) {
        Boolean OUTVAL_I18NENABLED = Boolean.FALSE;
        Boolean OUTVAL_PARAMREQUIRED = Boolean.FALSE;

        // Element 0 tells whether language support is used and element 1 whether a data source is
        // required. Both start false and stay false when the file is missing.
        Boolean[] ret = new Boolean[]{OUTVAL_I18NENABLED, OUTVAL_PARAMREQUIRED};

        File fs = new File(rptName);
        if (!fs.exists()) {
            return ret;
        }

        String fileName = fs.getName().toLowerCase();

        JetObject jobj = null;
        try {
            jobj = loadObject2(rptName);
            ret[0] = checkObjectNls(jobj);
            ret[1] = needsDataSource(fileName, jobj);
        } catch (ReadFailureException e) {
            JRLog.error(2, "read failture:", e);
            // If loading fails, only the file-name rule can still apply, so ".wls" files still
            // report that a data source is needed.
            ret[1] = needsDataSource(fileName, null);
        } finally {
            if (jobj instanceof JetRootable) {
                ((JetRootable) jobj).clearMem();
                jobj = null;
            }
        }

        return ret;
    }

    private static boolean checkObjectNls(JetObject obj) {
        boolean newVersion = false;
        if (obj instanceof JetRptReportPanel) {
            newVersion = usesNls((JetRptReportPanel) obj);
        } else if (obj instanceof JetRptReportSet) {
            newVersion = isNewVersion(((JetRptReportSet) obj));

            //check sub report if need
            String[] childs = ((JetRptReportSet) obj).getAllReportsName();
            int i = 0;
            // The set's sub-reports are checked only until one uses language support.
            while (!newVersion && i < childs.length) {
                newVersion = newVersion || usesNls(((JetRptReportSet) obj).getReport(childs[i]));
                i++;
            }
        }
        return newVersion;
    }

    private static boolean needsDataSource(String rptName, JetObject reportset) {
        if (rptName.endsWith(".wls")) {
            return true;
        } else if (reportset instanceof JetRptReportSet) {
            DataSet[] ds = ((JetRptReportSet) reportset).getUsedDataSet();
            for (DataSet tmp : ds) {
                int type = tmp.getDataResourceType();
                // Data-resource types 1 and 2 count as needing a data source.
                if (type == 1 ||
                    type == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final void printUsage() {
        System.out.println("Usage:  java <-Dreporthome=reporthome> jet.report.JReportUtil [reportfile] [destFolder]");
        System.out.println("Copy all the relative files of the report to the destination folder.");
    }

    /**
     * Copies all the files related to a report to a destination folder.
     * param[0] is the report file, param[1] the destination folder.
     */
    public static void main(String[] param) {
        if (param.length == 2) {
            Env.checkEnv(null);
            Vector[] reses = null;
            try {
                // The environment paths are used and sub-reports are searched deeply.
                reses = JReportUtil.collectResources(param[0], true, true); // deep scan to get all the subreport
                // copy related files to destination folder
                String destFolder = param[1];
                if (new File(destFolder).isDirectory()) {
                    if (!destFolder.endsWith(File.separator)) {
                        destFolder += File.separator;
                    }

                    File rptFullName = new File(param[0]).getCanonicalFile();
                    boolean isCatalog = rptFullName.isDirectory();

                    String rptFolder = isCatalog ? rptFullName.getPath() : rptFullName.getParent();
                    String rptName = isCatalog ? null : rptFullName.getName();

                    if (reses != null) {
                        for (int i = 0; i < JReportUtil.NUMOFIRT; i++) {
                            Vector v = reses[i];
                            if (v == null) {
                                continue;
                            }
                            try {
                                // Font and style entries hold full paths and are copied as they
                                // are; the other types are names relative to the report folder.
                                if (i == JReportUtil.IRT_FONT || i == JReportUtil.IRT_STYLEGROUP) {
                                    FileUtil.copyFiles(v, destFolder);
                                } else {
                                    FileUtil.copyFiles(rptFolder, destFolder, v);
                                }

                            } catch (IOException e) {
                                JRLog.error(2, "zipRptFile\n" + e.getMessage(), e);
                            }
                        }
                    }
                    // copy related reports
                    if (!isCatalog) {
                        // For a single report, same-named files and sub-report files are copied as
                        // well. For a catalog folder every plain file is copied.
                        FileUtil.copyFiles(rptFolder, destFolder, collectRelatedFiles(rptFolder, rptName));
                    }
                    // copy catalog files
                    FileUtil.copyFiles(rptFolder, destFolder, listCatalogFiles(rptFolder, isCatalog));
                } else {
                    printUsage();
                }
            } catch (Exception e) {
                JRLog.error(2, "", e);
            }
        } else {
            printUsage();
        }
        // Always exits, including after an error or a usage message.
        System.exit(0);
    }

    public static int[] buildKeyRect(String licEcrypt, boolean para, String platform) {
        int[] key2 = new int[3];
        key2[0] = key2[1] = key2[2] = 0;
        int rv1 = para ? 1234567890 : 987654321;
        int rv3 = 237523281;
        String market2 = "SALT_PLACEHOLDER";

        // All sums use int arithmetic and wrap on overflow, so the result depends on every
        // character and its position. A null licEcrypt throws, and an empty one returns {0, 0, 0}.
        for (int i = 0; i < licEcrypt.length(); i++) {
            key2[0] += (licEcrypt.charAt(i)) * rv1;
            int fxv = licEcrypt.charAt(i);
            if (platform != null) {
                for (int j = 0; j < platform.length(); j++) {
                    int sxv = platform.charAt(j);
                    // The slot feeds back into itself, so the result depends on the order of the
                    // platform characters. With a null platform key2[1] stays 0.
                    key2[1] += (key2[1] + fxv + sxv) * fxv * sxv * rv3;
                }
            }

            for (int j = 0; j < market2.length(); j++) {
                int sxv = market2.charAt(j);
                key2[2] += (key2[2] + fxv + sxv) * fxv * sxv * rv3;
            }
        }

        return key2;
    }

}
