package jet.export.pdf;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.IntHashtable;

import guitools.toolkit.Offset;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.CommEnumeration;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.export.AbstractExporter;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;

public class ExportToPDF extends AbstractExporter implements PDFConstants {
    private String ConvertProperties;
    private CommEnumeration FILL_COLOR;
    private Vector SEDU;
    private Vector add;
    private Stack addPropsChangedBy;
    private Rectangle bgRect;
    private int black;
    private int booleanValue;
    private boolean checkOutputStream;
    private int checkStop;
    private int clear = -1;
    private float clearCacheRender = -1;
    private IntHashtable convertPixelToUnit;
    private ArabicShaping convertTwoRes;
    private PDFWriter convertUnitToPixel;

    /**
     * 为所有括号建哈希表
     */
    private void ConvertProperties() {
        // The table is built only once per instance, on the first call. convertTwoRes is created
        // inside the same null check, so it is also set only on that first call.
        if (convertPixelToUnit == null) {
            convertPixelToUnit = new IntHashtable();
            // Keys and values are int code points. Most entries are stored in both directions, so
            // looking up the result of a lookup returns the starting value.
            convertPixelToUnit.put(40, 41);
            convertPixelToUnit.put(41, 40);
            convertPixelToUnit.put(60, 62);
            convertPixelToUnit.put(62, 60);
            convertPixelToUnit.put(91, 93);
            convertPixelToUnit.put(93, 91);
            convertPixelToUnit.put(123, 125);
            convertPixelToUnit.put(125, 123);
            convertPixelToUnit.put(171, 187);
            convertPixelToUnit.put(187, 171);
            convertPixelToUnit.put(8249, 8250);
            convertPixelToUnit.put(8250, 8249);
            convertPixelToUnit.put(8261, 8262);
            convertPixelToUnit.put(8262, 8261);
            convertPixelToUnit.put(8317, 8318);
            convertPixelToUnit.put(8318, 8317);
            convertPixelToUnit.put(8333, 8334);
            convertPixelToUnit.put(8334, 8333);
            convertPixelToUnit.put(8712, 8715);
            convertPixelToUnit.put(8713, 8716);
            convertPixelToUnit.put(8714, 8717);
            convertPixelToUnit.put(8715, 8712);
            convertPixelToUnit.put(8716, 8713);
            convertPixelToUnit.put(8717, 8714);
            convertPixelToUnit.put(8725, 10741);
            convertPixelToUnit.put(8764, 8765);
            convertPixelToUnit.put(8765, 8764);
            convertPixelToUnit.put(8771, 8909);
            convertPixelToUnit.put(8786, 8787);
            convertPixelToUnit.put(8787, 8786);
            convertPixelToUnit.put(8788, 8789);
            convertPixelToUnit.put(8789, 8788);
            convertPixelToUnit.put(8804, 8805);
            convertPixelToUnit.put(8805, 8804);
            convertPixelToUnit.put(8806, 8807);
            convertPixelToUnit.put(8807, 8806);
            convertPixelToUnit.put(8808, 8809);
            convertPixelToUnit.put(8809, 8808);
            convertPixelToUnit.put(8810, 8811);
            convertPixelToUnit.put(8811, 8810);
            convertPixelToUnit.put(8814, 8815);
            convertPixelToUnit.put(8815, 8814);
            convertPixelToUnit.put(8816, 8817);
            convertPixelToUnit.put(8817, 8816);
            convertPixelToUnit.put(8818, 8819);
            convertPixelToUnit.put(8819, 8818);
            convertPixelToUnit.put(8820, 8821);
            convertPixelToUnit.put(8821, 8820);
            convertPixelToUnit.put(8822, 8823);
            convertPixelToUnit.put(8823, 8822);
            convertPixelToUnit.put(8824, 8825);
            convertPixelToUnit.put(8825, 8824);
            convertPixelToUnit.put(8826, 8827);
            convertPixelToUnit.put(8827, 8826);
            convertPixelToUnit.put(8828, 8829);
            convertPixelToUnit.put(8829, 8828);
            convertPixelToUnit.put(8830, 8831);
            convertPixelToUnit.put(8831, 8830);
            convertPixelToUnit.put(8832, 8833);
            convertPixelToUnit.put(8833, 8832);
            convertPixelToUnit.put(8834, 8835);
            convertPixelToUnit.put(8835, 8834);
            convertPixelToUnit.put(8836, 8837);
            convertPixelToUnit.put(8837, 8836);
            convertPixelToUnit.put(8838, 8839);
            convertPixelToUnit.put(8839, 8838);
            convertPixelToUnit.put(8840, 8841);
            convertPixelToUnit.put(8841, 8840);
            convertPixelToUnit.put(8842, 8843);
            convertPixelToUnit.put(8843, 8842);
            convertPixelToUnit.put(8847, 8848);
            convertPixelToUnit.put(8848, 8847);
            convertPixelToUnit.put(8849, 8850);
            convertPixelToUnit.put(8850, 8849);
            convertPixelToUnit.put(8856, 10680);
            convertPixelToUnit.put(8866, 8867);
            convertPixelToUnit.put(8867, 8866);
            convertPixelToUnit.put(8870, 10974);
            convertPixelToUnit.put(8872, 10980);
            convertPixelToUnit.put(8873, 10979);
            convertPixelToUnit.put(8875, 10981);
            convertPixelToUnit.put(8880, 8881);
            convertPixelToUnit.put(8881, 8880);
            convertPixelToUnit.put(8882, 8883);
            convertPixelToUnit.put(8883, 8882);
            convertPixelToUnit.put(8884, 8885);
            convertPixelToUnit.put(8885, 8884);
            convertPixelToUnit.put(8886, 8887);
            convertPixelToUnit.put(8887, 8886);
            convertPixelToUnit.put(8905, 8906);
            convertPixelToUnit.put(8906, 8905);
            convertPixelToUnit.put(8907, 8908);
            convertPixelToUnit.put(8908, 8907);
            convertPixelToUnit.put(8909, 8771);
            convertPixelToUnit.put(8912, 8913);
            convertPixelToUnit.put(8913, 8912);
            convertPixelToUnit.put(8918, 8919);
            convertPixelToUnit.put(8919, 8918);
            convertPixelToUnit.put(8920, 8921);
            convertPixelToUnit.put(8921, 8920);
            convertPixelToUnit.put(8922, 8923);
            convertPixelToUnit.put(8923, 8922);
            convertPixelToUnit.put(8924, 8925);
            convertPixelToUnit.put(8925, 8924);
            convertPixelToUnit.put(8926, 8927);
            convertPixelToUnit.put(8927, 8926);
            convertPixelToUnit.put(8928, 8929);
            convertPixelToUnit.put(8929, 8928);
            convertPixelToUnit.put(8930, 8931);
            convertPixelToUnit.put(8931, 8930);
            convertPixelToUnit.put(8932, 8933);
            convertPixelToUnit.put(8933, 8932);
            convertPixelToUnit.put(8934, 8935);
            convertPixelToUnit.put(8935, 8934);
            convertPixelToUnit.put(8936, 8937);
            convertPixelToUnit.put(8937, 8936);
            convertPixelToUnit.put(8938, 8939);
            convertPixelToUnit.put(8939, 8938);
            convertPixelToUnit.put(8940, 8941);
            convertPixelToUnit.put(8941, 8940);
            convertPixelToUnit.put(8944, 8945);
            convertPixelToUnit.put(8945, 8944);
            convertPixelToUnit.put(8946, 8954);
            convertPixelToUnit.put(8947, 8955);
            convertPixelToUnit.put(8948, 8956);
            convertPixelToUnit.put(8950, 8957);
            convertPixelToUnit.put(8951, 8958);
            convertPixelToUnit.put(8954, 8946);
            convertPixelToUnit.put(8955, 8947);
            convertPixelToUnit.put(8956, 8948);
            convertPixelToUnit.put(8957, 8950);
            convertPixelToUnit.put(8958, 8951);
            convertPixelToUnit.put(8968, 8969);
            convertPixelToUnit.put(8969, 8968);
            convertPixelToUnit.put(8970, 8971);
            convertPixelToUnit.put(8971, 8970);
            convertPixelToUnit.put(9001, 9002);
            convertPixelToUnit.put(9002, 9001);
            convertPixelToUnit.put(10088, 10089);
            convertPixelToUnit.put(10089, 10088);
            convertPixelToUnit.put(10090, 10091);
            convertPixelToUnit.put(10091, 10090);
            convertPixelToUnit.put(10092, 10093);
            convertPixelToUnit.put(10093, 10092);
            convertPixelToUnit.put(10094, 10095);
            convertPixelToUnit.put(10095, 10094);
            convertPixelToUnit.put(10096, 10097);
            convertPixelToUnit.put(10097, 10096);
            convertPixelToUnit.put(10098, 10099);
            convertPixelToUnit.put(10099, 10098);
            convertPixelToUnit.put(10100, 10101);
            convertPixelToUnit.put(10101, 10100);
            convertPixelToUnit.put(10197, 10198);
            convertPixelToUnit.put(10198, 10197);
            convertPixelToUnit.put(10205, 10206);
            convertPixelToUnit.put(10206, 10205);
            convertPixelToUnit.put(10210, 10211);
            convertPixelToUnit.put(10211, 10210);
            convertPixelToUnit.put(10212, 10213);
            convertPixelToUnit.put(10213, 10212);
            convertPixelToUnit.put(10214, 10215);
            convertPixelToUnit.put(10215, 10214);
            convertPixelToUnit.put(10216, 10217);
            convertPixelToUnit.put(10217, 10216);
            convertPixelToUnit.put(10218, 10219);
            convertPixelToUnit.put(10219, 10218);
            convertPixelToUnit.put(10627, 10628);
            convertPixelToUnit.put(10628, 10627);
            convertPixelToUnit.put(10629, 10630);
            convertPixelToUnit.put(10630, 10629);
            convertPixelToUnit.put(10631, 10632);
            convertPixelToUnit.put(10632, 10631);
            convertPixelToUnit.put(10633, 10634);
            convertPixelToUnit.put(10634, 10633);
            convertPixelToUnit.put(10635, 10636);
            convertPixelToUnit.put(10636, 10635);
            convertPixelToUnit.put(10637, 10640);
            convertPixelToUnit.put(10638, 10639);
            convertPixelToUnit.put(10639, 10638);
            convertPixelToUnit.put(10640, 10637);
            convertPixelToUnit.put(10641, 10642);
            convertPixelToUnit.put(10642, 10641);
            convertPixelToUnit.put(10643, 10644);
            convertPixelToUnit.put(10644, 10643);
            convertPixelToUnit.put(10645, 10646);
            convertPixelToUnit.put(10646, 10645);
            convertPixelToUnit.put(10647, 10648);
            convertPixelToUnit.put(10648, 10647);
            convertPixelToUnit.put(10680, 8856);
            convertPixelToUnit.put(10688, 10689);
            convertPixelToUnit.put(10689, 10688);
            convertPixelToUnit.put(10692, 10693);
            convertPixelToUnit.put(10693, 10692);
            convertPixelToUnit.put(10703, 10704);
            convertPixelToUnit.put(10704, 10703);
            convertPixelToUnit.put(10705, 10706);
            convertPixelToUnit.put(10706, 10705);
            convertPixelToUnit.put(10708, 10709);
            convertPixelToUnit.put(10709, 10708);
            convertPixelToUnit.put(10712, 10713);
            convertPixelToUnit.put(10713, 10712);
            convertPixelToUnit.put(10714, 10715);
            convertPixelToUnit.put(10715, 10714);
            convertPixelToUnit.put(10741, 8725);
            convertPixelToUnit.put(10744, 10745);
            convertPixelToUnit.put(10745, 10744);
            convertPixelToUnit.put(10748, 10749);
            convertPixelToUnit.put(10749, 10748);
            convertPixelToUnit.put(10795, 10796);
            convertPixelToUnit.put(10796, 10795);
            convertPixelToUnit.put(10797, 10796);
            convertPixelToUnit.put(10798, 10797);
            convertPixelToUnit.put(10804, 10805);
            convertPixelToUnit.put(10805, 10804);
            convertPixelToUnit.put(10812, 10813);
            convertPixelToUnit.put(10813, 10812);
            convertPixelToUnit.put(10852, 10853);
            convertPixelToUnit.put(10853, 10852);
            convertPixelToUnit.put(10873, 10874);
            convertPixelToUnit.put(10874, 10873);
            convertPixelToUnit.put(10877, 10878);
            convertPixelToUnit.put(10878, 10877);
            convertPixelToUnit.put(10879, 10880);
            convertPixelToUnit.put(10880, 10879);
            convertPixelToUnit.put(10881, 10882);
            convertPixelToUnit.put(10882, 10881);
            convertPixelToUnit.put(10883, 10884);
            convertPixelToUnit.put(10884, 10883);
            convertPixelToUnit.put(10891, 10892);
            convertPixelToUnit.put(10892, 10891);
            convertPixelToUnit.put(10897, 10898);
            convertPixelToUnit.put(10898, 10897);
            convertPixelToUnit.put(10899, 10900);
            convertPixelToUnit.put(10900, 10899);
            convertPixelToUnit.put(10901, 10902);
            convertPixelToUnit.put(10902, 10901);
            convertPixelToUnit.put(10903, 10904);
            convertPixelToUnit.put(10904, 10903);
            convertPixelToUnit.put(10905, 10906);
            convertPixelToUnit.put(10906, 10905);
            convertPixelToUnit.put(10907, 10908);
            convertPixelToUnit.put(10908, 10907);
            convertPixelToUnit.put(10913, 10914);
            convertPixelToUnit.put(10914, 10913);
            convertPixelToUnit.put(10918, 10919);
            convertPixelToUnit.put(10919, 10918);
            convertPixelToUnit.put(10920, 10921);
            convertPixelToUnit.put(10921, 10920);
            convertPixelToUnit.put(10922, 10923);
            convertPixelToUnit.put(10923, 10922);
            convertPixelToUnit.put(10924, 10925);
            convertPixelToUnit.put(10925, 10924);
            convertPixelToUnit.put(10927, 10928);
            convertPixelToUnit.put(10928, 10927);
            convertPixelToUnit.put(10931, 10932);
            convertPixelToUnit.put(10932, 10931);
            convertPixelToUnit.put(10939, 10940);
            convertPixelToUnit.put(10940, 10939);
            convertPixelToUnit.put(10941, 10942);
            convertPixelToUnit.put(10942, 10941);
            convertPixelToUnit.put(10943, 10944);
            convertPixelToUnit.put(10944, 10943);
            convertPixelToUnit.put(10945, 10946);
            convertPixelToUnit.put(10946, 10945);
            convertPixelToUnit.put(10947, 10948);
            convertPixelToUnit.put(10948, 10947);
            convertPixelToUnit.put(10949, 10950);
            convertPixelToUnit.put(10950, 10949);
            convertPixelToUnit.put(10957, 10958);
            convertPixelToUnit.put(10958, 10957);
            convertPixelToUnit.put(10959, 10960);
            convertPixelToUnit.put(10960, 10959);
            convertPixelToUnit.put(10961, 10962);
            convertPixelToUnit.put(10962, 10961);
            convertPixelToUnit.put(10963, 10964);
            convertPixelToUnit.put(10964, 10963);
            convertPixelToUnit.put(10965, 10966);
            convertPixelToUnit.put(10966, 10965);
            convertPixelToUnit.put(10974, 8870);
            convertPixelToUnit.put(10979, 8873);
            convertPixelToUnit.put(10980, 8872);
            convertPixelToUnit.put(10981, 8875);
            convertPixelToUnit.put(10988, 10989);
            convertPixelToUnit.put(10989, 10988);
            convertPixelToUnit.put(10999, 11000);
            convertPixelToUnit.put(11000, 10999);
            convertPixelToUnit.put(11001, 11002);
            convertPixelToUnit.put(11002, 11001);
            convertPixelToUnit.put(12296, 12297);
            convertPixelToUnit.put(12297, 12296);
            convertPixelToUnit.put(12298, 12299);
            convertPixelToUnit.put(12299, 12298);
            convertPixelToUnit.put(12300, 12301);
            convertPixelToUnit.put(12301, 12300);
            convertPixelToUnit.put(12302, 12303);
            convertPixelToUnit.put(12303, 12302);
            convertPixelToUnit.put(12304, 12305);
            convertPixelToUnit.put(12305, 12304);
            convertPixelToUnit.put(12308, 12309);
            convertPixelToUnit.put(12309, 12308);
            convertPixelToUnit.put(12310, 12311);
            convertPixelToUnit.put(12311, 12310);
            convertPixelToUnit.put(12312, 12313);
            convertPixelToUnit.put(12313, 12312);
            convertPixelToUnit.put(12314, 12315);
            convertPixelToUnit.put(12315, 12314);
            convertPixelToUnit.put(65288, 65289);
            convertPixelToUnit.put(65289, 65288);
            convertPixelToUnit.put(65308, 65310);
            convertPixelToUnit.put(65310, 65308);
            convertPixelToUnit.put(65339, 65341);
            convertPixelToUnit.put(65341, 65339);
            convertPixelToUnit.put(65371, 65373);
            convertPixelToUnit.put(65373, 65371);
            convertPixelToUnit.put(65375, 65376);
            convertPixelToUnit.put(65376, 65375);
            convertPixelToUnit.put(65378, 65379);
            convertPixelToUnit.put(65379, 65378);
            // convertTwoRes must be assigned here, together with the table. A caller that checks
            // only convertPixelToUnit for null would otherwise find the table present while
            // convertTwoRes is still unset.
            convertTwoRes = new ArabicShaping(127);
        }
    }

    /**
     * Writes one page. beginPage must come before setPageBounds, and endPage must come last. All
     * output from FB lands between these two calls.
     */
    private void DEF_COLOR(DSPage page) throws IOException, DocumentException, JRStopEngineException {
        convertUnitToPixel.beginPage();
        // The page size comes from bgRect, not from the page object. Every page therefore gets the
        // same width and height, taken from bgRect as it stands when this runs.
        float width = convertUnitToPoint(bgRect.width);
        float height = convertUnitToPoint(bgRect.height);
        convertUnitToPixel.setPageBounds(black, booleanValue, width, height);
        checkStop = page.getPageNum();
        // SEDU is replaced for each page. Entries gathered in FB for this page are not carried
        // over into the next one.
        SEDU = new Vector();
        FB(ExportUtil.getContainerChildren(page), 0, 0);
        // getEncoding runs only when checkOutputStream is set, and only after all children have
        // been written, before the page is closed.
        if (checkOutputStream) {
            getEncoding();
        }

        convertUnitToPixel.endPage();
    }

    /**
     * Sorts one container's children by type and writes them in a fixed order. First section
     * rectangles are measured, then table cells are written, then shapes, then sections and other
     * objects, then the SEDU entries. Moving a step changes what is drawn over what.
     */
    private void FB(List dsChildren, int X, int Y) throws IOException, DocumentException, JRStopEngineException {
        List sectionList = new ArrayList();
        List shapeList = new ArrayList();
        // 各段落对应的导出矩形
        HashMap skipRectangles = new HashMap();
        DSTable table = null;
        Vector cellsVector = null;
        Box tableBox = null;

        // 倒序遍历子元素；设置了clear时不跳过不可见元素
        int len = dsChildren.size();
        while (--len >= 0) {
            JRObjectResult tmpUret = getBooleanPropertyByName((JRObjectResult) dsChildren.get(len));
            // An element marked Invisible is skipped only while clear is -1. Any other value of
            // clear keeps invisible elements in the output.
            if (CCUtil.getBooleanPropertyByName(tmpUret, "Invisible") && clear == -1) {
                continue;
            }
            if (tmpUret instanceof DSShape) {
                shapeList.add(tmpUret);
            } else if (tmpUret instanceof DSTable) {
                // Only one table is kept. Because the walk is reversed, if there are several
                // tables the one left is the one nearest the start of dsChildren.
                table = ((DSTable) tmpUret);
            } else if (!(tmpUret instanceof DSGroup)) {
                sectionList.add(tmpUret);
            }
        }
        if (table != null) {
            // peek needs addPropsChangedBy to be non-empty; an empty Stack throws
            // EmptyStackException. The stack is read but not changed here.
            tableBox = convertTwoRes(table, X, Y, (Offset) addPropsChangedBy.peek());
            cellsVector = table.getChildren();
            // clearCacheRender holds the table's width for the rest of this call and is set back
            // to -1 at the end. A value of -1 means no table width is cached.
            clearCacheRender = tableBox.width;
        }
        ListIterator iter = sectionList.listIterator();
        // Every section's rectangle is computed and recorded before anything else is written. The
        // output loop below reads the rectangle from skipRectangles, so it must run after this
        // one.
        while (iter.hasNext()) {
            JRObjectResult tmpSection = (JRObjectResult) iter.next();
            if (tmpSection instanceof DSSection) {
                ExportRectangle rect = _commuList((DSSection) tmpSection, X, Y);
                skipRectangles.put((DSSection) tmpSection, rect);
                getFontMetrics(rect);
            }
        }

        // cellsVector is non-null only when a table was found. Cells are written using the
        // tableBox computed above.
        if (cellsVector != null) {
            convertUnitToPixel(cellsVector, X, tableBox);
        }

        iter = shapeList.listIterator();
        while (iter.hasNext()) {
            DSShape tmpShape = (DSShape) iter.next();
            fillPattern(tmpShape, X);
        }

        // 输出过程，按前面的分割处理

        for (int i = 0; i < sectionList.size(); i++) {
            JRObjectResult uRet = (JRObjectResult) sectionList.get(i);
            if (uRet instanceof DSSection) {
                // The get cannot miss for a DSSection, because the loop above put every DSSection
                // from the same sectionList into the map.
                ExportRectangle rect2 = (ExportRectangle) skipRectangles.get((DSSection) uRet);
                add((DSSection) uRet, rect2, X);

            } else {
                FILL_COLOR(uRet, X, Y);
            }

        }
        // SEDU is not cleared in this method. It holds every entry collected since DEF_COLOR reset
        // it for the page, not only those added during this call.
        Enumeration em = SEDU.elements();
        while (em.hasMoreElements()) {
            getEmbFonts((GeoBdrInfo) em.nextElement());
        }

        // 清除缓存
        clearCacheRender = -1;
    }

}
