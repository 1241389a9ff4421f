package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;

/**
 * The result of a subreport on a page: its sections, the data stream
 * (sub index) they come from, and its own paging (page N of M within the
 * subreport, the records it shows).
 */
public class DSSubReport extends DSContainer {

    protected int subIdx;

    /**
     * The page number within the subreport starts at 1. -1 for the total or the record range means
     * it is not known yet.
     */
    private int pageNumber = 1;
    private int totalPageNumber = -1;

    private int begRecord = -1;
    private int endRecord = -1;

    /**
     * These fields and the ones below are not serialized. They survive only through dup.
     */
    private int parameterKey = -1;
    private int gRootIdx = -1;
    private int startLocation;
    private boolean firstPart;
    private boolean error;

    private int totalBlockNum = -1;
    private String blockedInstName;

    /* key of the sub report engine that laid this result out; kept at run time only */
    private String engineKeyWord;

    /*
     * page level values of the subreport's page header (H) and footer (F)
     */
    public Hashtable pageHLevelValues;
    public Hashtable pageFLevelValues;

    public void setSubIdx(int idx) {
        subIdx = idx;
    }

    public int getSubIdx() {
        return subIdx;
    }

    public void setPageNumber(int n) {
        pageNumber = n;
    }

    public int getPageNum() {
        return pageNumber;
    }

    public void setTotalPageNumber(int n) {
        totalPageNumber = n;
    }

    public int getTotalPageNum() {
        return totalPageNumber;
    }

    /**
     * the total of the subreport's own pages: a result saved before its
     * total was known (-1) takes it from the communicator once the engine
     * has finished. Returns the total, -1 while it is not known.
     */
    public int checkTotalPageNum(Communicator comm) {
        // The total is fetched at most once. After that the stored value is returned even if comm
        // is null.
        if (totalPageNumber == -1 && comm != null && comm.isEngineFinished())
            totalPageNumber = comm.getTotalPageNumber(subIdx);
        return totalPageNumber;
    }

    public void setBegRecord(int r) {
        begRecord = r;
    }

    public int getBegRecord() {
        return begRecord;
    }

    public void setEndRecord(int r) {
        endRecord = r;
    }

    public int getEndRecord() {
        return endRecord;
    }

    public void setParameterKey(int key) {
        parameterKey = key;
    }

    public int getParameterKey() {
        return parameterKey;
    }

    public void setGRootIdx(int idx) {
        gRootIdx = idx;
    }

    public int getGRootIdx() {
        return gRootIdx;
    }

    public void setStartLocation(int loc) {
        startLocation = loc;
    }

    public int getStartLocation() {
        return startLocation;
    }

    public void setFirstPart(boolean b) {
        firstPart = b;
    }

    public boolean isFirstPart() {
        return firstPart;
    }

    public void setError(boolean b) {
        error = b;
    }

    /**
     * whether the subreport failed to run.
     */
    public boolean isError() {
        return error;
    }

    public void setTotalBlockNum(int n) {
        totalBlockNum = n;
    }

    public int getTotalBlockNum() {
        return totalBlockNum;
    }

    public void setBlockedInstName(String name) {
        blockedInstName = name;
    }

    public String getBlockedInstName() {
        return blockedInstName;
    }

    public void setEngineKeyWord(String key) {
        engineKeyWord = key;
    }

    public String getEngineKeyWord() {
        return engineKeyWord;
    }

    public void addHLevelValue(String name, DbValue value) {
        if (pageHLevelValues == null)
            pageHLevelValues = new Hashtable();
        pageHLevelValues.put(name, value);
    }

    public void addFLevelValue(String name, DbValue value) {
        if (pageFLevelValues == null)
            pageFLevelValues = new Hashtable();
        pageFLevelValues.put(name, value);
    }

    public Object getHLevelValue(String name) {
        return pageHLevelValues == null ? null : pageHLevelValues.get(name);
    }

    public Object getFLevelValue(String name) {
        return pageFLevelValues == null ? null : pageFLevelValues.get(name);
    }

    /**
     * sorts the sections of the subreport made from the same template as
     * the given section by the value they show in the column of the given
     * value (ascending or descending), each sorted section taking the place
     * (y) of the one it replaces; the other children keep their places.
     */
    public void sort(DSSection section, DSSubReport subReport, DbValue value, boolean ascending)
            throws JRStopEngineException {
        // Missing input, or a value without a column description, leaves the order untouched.
        if (section == null || subReport == null || value == null || value.getColDesc() == null)
            return;
        String column = value.getColDesc().getColName();
        // The sections are taken from the children of the given subReport, and that vector is
        // changed in place.
        Vector kids = subReport.getChildren();
        Vector slots = new Vector();
        Vector sections = new Vector();
        Vector keys = new Vector();
        Vector ys = new Vector();
        for (int i = 0; i < kids.size(); i++) {
            Object o = kids.elementAt(i);
            // Only sections with the same template index as the given section take part. Their
            // child positions (slots) and y values are recorded in their original order.
            if (o instanceof DSSection && ((DSSection) o).getTemplateIndex() == section.getTemplateIndex()) {
                slots.addElement(new Integer(i));
                ys.addElement(new Integer(((DSSection) o).getY()));
                sections.addElement(o);
                jet.connect.Record rec = ((DSSection) o).getRecord();
                // A section without a record gets a null key, which before() treats like a null
                // value.
                keys.addElement(rec == null ? null : rec.getCell(column));
            }
        }
        // insertion sort keeps equal values in their order
        for (int i = 1; i < sections.size(); i++) {
            Object s = sections.elementAt(i);
            DbValue k = (DbValue) keys.elementAt(i);
            int j = i - 1;
            // A strict comparison is used, so sections with equal keys never move past each other.
            while (j >= 0 && before(k, (DbValue) keys.elementAt(j), ascending)) {
                sections.setElementAt(sections.elementAt(j), j + 1);
                keys.setElementAt(keys.elementAt(j), j + 1);
                j--;
            }
            sections.setElementAt(s, j + 1);
            keys.setElementAt(k, j + 1);
        }
        for (int i = 0; i < slots.size(); i++) {
            ((DSSection) sections.elementAt(i)).setY(((Integer) ys.elementAt(i)).intValue());
            kids.setElementAt(sections.elementAt(i), ((Integer) slots.elementAt(i)).intValue());
        }
    }

    /*
     * nulls come first in ascending order
     */
    private static boolean before(DbValue a, DbValue b, boolean ascending) {
        boolean an = a == null || a.isNull();
        boolean bn = b == null || b.isNull();
        int c;
        // Null keys sort before non-null keys, and two nulls compare as equal. When descending,
        // the comparison is reversed, so nulls come last.
        if (an || bn)
            c = an == bn ? 0 : (an ? -1 : 1);
        else
            c = a.compareTo(b);
        // With equal keys this returns false for both orders, which keeps the sort stable.
        return ascending ? c < 0 : c > 0;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        subIdx = in.readInt();
        pageNumber = in.readInt();
        totalPageNumber = in.readInt();
        begRecord = in.readInt();
        // These five ints account for the 20 bytes in propLength and must mirror writeProperties.
        endRecord = in.readInt();
        // the contents are the subreport's: their templates are those of its own stream, where
        // the communicator has one (a result file keeps the report's templates only)
        Communicator comm = dss.getCommunicator();
        // A subIdx of -1, or a missing communicator, falls back to the page's stream.
        // getDataStream may stop the engine with JRStopEngineException.
        DSDataStreamable own = subIdx == -1 || comm == null ? null : comm.getDataStream(subIdx);
        super.readProperties(in, own == null ? dss : own);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(subIdx);
        out.writeInt(pageNumber);
        out.writeInt(totalPageNumber);
        out.writeInt(begRecord);
        out.writeInt(endRecord);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        return super.propLength() + 20;
    }

    @Override
    public Object clone() {
        return dup(new DSSubReport());
    }

    public DSSubReport dup(DSSubReport s) {
        super.dup((DSContainer) s);
        s.subIdx = subIdx;
        s.pageNumber = pageNumber;
        s.totalPageNumber = totalPageNumber;
        s.begRecord = begRecord;
        s.endRecord = endRecord;
        s.parameterKey = parameterKey;
        s.gRootIdx = gRootIdx;
        s.startLocation = startLocation;
        s.firstPart = firstPart;
        s.error = error;
        s.totalBlockNum = totalBlockNum;
        s.blockedInstName = blockedInstName;
        // The level-value tables are shallow copies. The clone can add or remove entries without
        // affecting the original, but it shares the DbValue objects.
        if (pageHLevelValues != null)
            s.pageHLevelValues = (Hashtable) pageHLevelValues.clone();
        if (pageFLevelValues != null)
            s.pageFLevelValues = (Hashtable) pageFLevelValues.clone();
        return s;
    }
}
