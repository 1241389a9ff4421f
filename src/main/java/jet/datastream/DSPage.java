/*
 * Holds one page of a report result and moves it between memory, a print job and a data stream.
 * Top level result objects are appended in layout order by add, which also makes the page their
 * parent. print draws them, and write and read store them. When reading, the page calls
 * createJRObjectResult to make an empty object for each type code, or readUDO for a user defined
 * object, then adds it. Page area, printable area, locale and time zone come from the owning data
 * stream and its communicator when there is one. Page header and footer level values are kept by
 * upper-cased field name.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.util.VersionControlable;

/**
 * One page of a report result: the top level result objects (page header,
 * body, page footer ...) of the page, in the order they are laid out.
 */
public class DSPage implements DSContainable, Printable {

    /**
     * the data stream the page belongs to
     */
    DataStream owner;

    /**
     * -1 for a page that is not one of the stream's numbered pages (see the one-argument
     * constructor).
     */
    int pageNum;

    /**
     * Top level objects in the order add received them; print draws them in this order, so later
     * objects paint over earlier ones.
     */
    Vector children = new Vector(5);

    /**
     * Taken from the owner at construction when the owner is not null, else null until set.
     */
    Rectangle pageArea;
    Rectangle printableArea;

    /**
     * -1 means the engine has not set it.
     */
    int availableWidth = -1;
    int availableHeight = -1;

    boolean ignore;
    boolean lastPage;
    boolean beDirty;

    /*
     * page level values of the page header (H) and page footer (F), by field name
     */
    Hashtable pageHLevelValues = new Hashtable();
    /**
     * Keys are upper-cased on put and on get, so "Total" and "TOTAL" name the same value.
     */
    Hashtable pageFLevelValues = new Hashtable();

    public DSPage(DataStream owner, int pageNum) {
        this.owner = owner;
        this.pageNum = pageNum;
        // A page built without a data stream keeps null areas, and its locale and time zone fall
        // back to the JVM defaults.
        if (owner != null) {
            pageArea = owner.getPageArea();
            printableArea = owner.getPrintableArea();
        }
    }

    /**
     * a page of the stream that is not one of its numbered pages (a page
     * made up for drill down or search results).
     */
    public DSPage(DataStream owner) {
        this(owner, -1);
    }

    public DataStream getDataStream() {
        return owner;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void add(JRObjectResult o) {
        // A null object is ignored; adding the same object twice stores it twice.
        if (o == null)
            return;
        children.addElement(o);
        o.setParent(this);
    }

    public void remove(JRObjectResult o) {
        // Only the first occurrence is removed, and an object not on the page is left untouched,
        // parent included.
        int i = children.indexOf(o);
        if (i >= 0) {
            children.removeElementAt(i);
            o.setParent(null);
        }
    }

    public void removeAll() {
        // Removes from the end so that no index shifts while looping; each removed object is
        // detached from the page.
        for (int i = children.size() - 1; i >= 0; i--) {
            JRObjectResult o = (JRObjectResult) children.elementAt(i);
            children.removeElementAt(i);
            o.setParent(null);
        }
    }

    public Vector getChildren() {
        // The live vector itself; editing it directly skips the setParent calls made by add and
        // remove.
        return children;
    }

    public int size() {
        return children.size();
    }

    public JRObjectResult getObject(int i) {
        return (JRObjectResult) children.elementAt(i);
    }

    public Rectangle getPageArea() {
        return pageArea;
    }

    public void setPageArea(Rectangle r) {
        pageArea = r;
    }

    public Rectangle getPrintableArea() {
        return printableArea;
    }

    public void setPrintableArea(Rectangle r) {
        printableArea = r;
    }

    public void setAvailableWidth(int w) {
        availableWidth = w;
    }

    public void setAvailableHeight(int h) {
        availableHeight = h;
    }

    /**
     * the height the engine left for the page's objects (-1: not set).
     */
    public int getAvailableHeight() {
        return availableHeight;
    }

    public void setIgnore(boolean b) {
        ignore = b;
    }

    public void setLastPage(boolean b) {
        lastPage = b;
    }

    public void setBeDirty(boolean b) {
        beDirty = b;
    }

    /**
     * a page is dirty when it was marked so by the engine or one of its
     * objects was modified.
     */
    public boolean isDirty() {
        // Checks only the top level objects' own isDirty; the engine's mark wins without looking
        // at them.
        if (beDirty)
            return true;
        for (int i = 0; i < children.size(); i++) {
            if (((JRObjectResult) children.elementAt(i)).isDirty())
                return true;
        }
        return false;
    }

    public Locale getLocale() {
        // Uses the communicator's locale when the stream has one, else Locale.getDefault().
        if (owner != null && owner.getCommunicator() != null)
            return owner.getCommunicator().getLocale();
        return Locale.getDefault();
    }

    public TimeZone getTimeZone() {
        if (owner != null && owner.getCommunicator() != null)
            return owner.getCommunicator().getTimeZone();
        return TimeZone.getDefault();
    }

    public void addHLevelValue(String name, DbValue value) {
        // Upper-cases with the default locale, and a null name throws NullPointerException.
        pageHLevelValues.put(name.toUpperCase(), value);
    }

    public Object getHLevelValue(String name) {
        return pageHLevelValues.get(name.toUpperCase());
    }

    public void addFLevelValue(String name, DbValue value) {
        pageFLevelValues.put(name.toUpperCase(), value);
    }

    public Object getFLevelValue(String name) {
        return pageFLevelValues.get(name.toUpperCase());
    }

    /**
     * the first subreport of the page (searched depth first) made from the
     * given template for the given data stream, or null.
     */
    public DSSubReport searchFirstSubReport(short templateIndex, int subIdx) {
        // Collects every match and then takes the first, so the whole tree is walked even when the
        // first object matches.
        Vector found = new Vector();
        collectSubReports(children, templateIndex, subIdx, found);
        return found.size() == 0 ? null : (DSSubReport) found.firstElement();
    }

    /**
     * the last such subreport of the page, or null.
     */
    public DSSubReport searchLastSubReport(short templateIndex, int subIdx) {
        Vector found = new Vector();
        collectSubReports(children, templateIndex, subIdx, found);
        return found.size() == 0 ? null : (DSSubReport) found.lastElement();
    }

    private static void collectSubReports(Vector v, short templateIndex, int subIdx, Vector found) {
        // Walks depth first: each object is tested before its children, so a matching container
        // comes ahead of matches inside it.
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof DSSubReport && ((DSSubReport) o).getTemplateIndex() == templateIndex
                    && ((DSSubReport) o).getSubIdx() == subIdx)
                found.addElement(o);
            // A matching subreport that is also a container is searched inside too, so nested
            // matches also count.
            if (o instanceof DSContainer)
                collectSubReports(((DSContainer) o).getChildren(), templateIndex, subIdx, found);
        }
    }

    /**
     * Prints the page: its visible objects, each at its bounds in the
     * imageable area, scaled from the resolution of the result to the 72 dpi
     * of the printer graphics.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // Result coordinates are in the communicator's resolution, or the toolkit's default when
        // there is none; for 96 the scale is 72/96 = 0.75.
        int resolution = owner != null && owner.getCommunicator() != null
                ? owner.getCommunicator().getResolution() : guitools.toolkit.Unit.getResolution();
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(pf.getImageableX(), pf.getImageableY());
            // A resolution of zero or less leaves the graphics unscaled.
            if (resolution > 0)
                g2.scale(72.0 / resolution, 72.0 / resolution);
            for (int i = 0; i < children.size(); i++) {
                Object o = children.elementAt(i);
                // Only visible results are drawn; other objects on the page are skipped.
                if (!(o instanceof JRVisiableResult))
                    continue;
                JRVisiableResult r = (JRVisiableResult) o;
                // An object whose "Invisible" property holds Boolean.TRUE is not printed.
                jet.util.Propertiable inv = r.getPropertyByName("Invisible");
                if (inv != null && Boolean.TRUE.equals(inv.getObject()))
                    continue;
                Rectangle b = r.getBounds();
                // Each object gets its own graphics, translated to its bounds and clipped to them,
                // so it paints from its own origin at 0,0.
                Graphics cg = g2.create(b.x, b.y, b.width, b.height);
                try {
                    r.paint(cg);
                } finally {
                    cg.dispose();
                }
            }
        } finally {
            g2.dispose();
        }
        // The page answers PAGE_EXISTS for every index it is asked for.
        return PAGE_EXISTS;
    }

    /**
     * writes the objects of the page: their count, then each object
     * (its type first).
     */
    public void write(DataOutput out) throws IOException {
        // Count as an int, then each object in page order; read expects exactly this layout for
        // streams of the current version.
        int size = children.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++)
            ((JRObjectResult) children.elementAt(i)).write(out);
    }

    /**
     * reads back the objects written by write.
     */
    public void read(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        int version = 0;
        // A plain DataInput gives version 0, which is read as the current format.
        if (in instanceof VersionControlable)
            version = ((VersionControlable) in).getVersion();
        // Streams of a version below 262160 (other than 0) store the object count as a short,
        // others as an int.
        int count = version < 262160 && version != 0 ? in.readShort() : in.readInt();
        // Fetched once and passed to every object created in the loop.
        Locale locale = getLocale();
        TimeZone timeZone = getTimeZone();
        for (int i = 0; i < count; i++) {
            // The type code is a short in streams of a version below 131097 (other than 0), an int
            // otherwise.
            int type = version < 131097 && version != 0 ? in.readShort() : in.readInt();
            JRObjectResult obj;
            // Type codes with bit 0x1000 set are user defined objects, read by readUDO; any other
            // code is created empty by type and then reads itself.
            if ((type & 0x1000) == 0) {
                obj = createJRObjectResult(type, locale, timeZone);
                obj.read(in, dss);
            } else {
                obj = readUDO(in, dss);
            }
            // add also sets the page as each read object's parent.
            add(obj);
        }
    }

    /**
     * creates an empty result object of the given object type, for reading
     * it back from a stream.
     */
    public static JRObjectResult createJRObjectResult(int type, Locale locale, TimeZone timeZone) {
        JRObjectResult obj;
        // Only the object is created here; its contents are read afterwards by the caller.
        switch (type) {
        case 513: case 514: case 515: case 516: case 517: case 518: case 519:
        case 2561: case 2562: case 2563: case 2564:
            obj = new DSSection();
            break;
        case 264:
            obj = new DSBarcode();
            break;
        case 265:
            obj = new DSLabel();
            break;
        case 18: case 19: case 20: case 22: case 23:
            obj = new DSShape();
            break;
        case 128: case 129:
            obj = new DSPicture();
            break;
        case 44:
            obj = new DSGroup();
            break;
        case 46:
            obj = new DSTabular();
            break;
        case 47:
            obj = new DSTabularCell();
            break;
        case 40:
            obj = new DSMap();
            break;
        case 34:
            obj = new DSCrossTab();
            break;
        case 36:
            obj = new DSTextObj();
            break;
        case 257:
            obj = new DSField();
            break;
        case 258:
            obj = new DSDBField();
            break;
        case 260:
            obj = new DSSystemField();
            break;
        case 261:
            obj = new DSParameterField();
            break;
        case 266:
            obj = new DSOtherField();
            break;
        case 71:
            obj = new DSChartPlatform();
            break;
        case 72:
            obj = new DSChartCoordinatepaper();
            break;
        case 76:
            obj = new DSChartCoordinatePaperChild();
            break;
        case 69: case 70: case 73: case 74: case 75:
            obj = new DSChartPlatformChild();
            break;
        case 263:
            obj = new DSCTField();
            break;
        case 33: case 45:
            obj = new DSSubReport();
            break;
        case 393513:
            obj = new DSAreaLabel();
            break;
        case 393514:
            obj = new DSAreaDBField();
            break;
        case 393473:
            obj = new DSMapTextField();
            break;
        case 41:
            obj = new DSArea();
            break;
        case 1048578:
            obj = new DSOLEObj();
            break;
        case 33554465:
            obj = new DSGMap();
            break;
        case 33554466:
            obj = new DSMarker();
            break;
        case 65537:
            obj = new DSInputControlObject();
            break;
        case 65538:
            obj = new DSSelectControlObject();
            break;
        case 65539:
            obj = new DSGroupControlImg();
            break;
        case 65540:
            obj = new DSFilterControl();
            break;
        case 65541:
            obj = new DSNavigateButton();
            break;
        case 65542:
            obj = new DSSlider();
            break;
        case 2565: case 262181:
            obj = new DSTextBox();
            break;
        case 262178:
            obj = new DSParagraph();
            break;
        case 262177:
            obj = new DSBody();
            break;
        case 262182:
            obj = new DSSubBody();
            break;
        case 262179:
            obj = new DSTableObject();
            break;
        case 262180:
            obj = new DSTableCell();
            break;
        case 262183:
            obj = new DSMultiValueContainer();
            break;
        case 262184:
            obj = new DSParameterForm();
            break;
        case 262185:
            obj = new DSNavigateControl();
            break;
        case 393238:
            obj = new DSPolyLine();
            break;
        case DSReference.REFERENCE_TYPE:
            obj = new DSReference();
            break;
        default:
            // Codes with no case of their own go by bits: bit 0x1000000 gives a table row (for
            // example 0x1000005); otherwise a code with bit 0x200 set gives a section (for example
            // 640, which is 0x280); all others give a bare JRObjectResult.
            if ((type & 0x1000000) == 0x1000000)
                obj = new DSTableRow();
            else if ((type & 0xa00) == 0xa00 || (type & 0x200) == 0x200)
                obj = new DSSection();
            else
                obj = new JRObjectResult();
            break;
        }
        // Containers and fields get the page's locale and time zone before they read, so values
        // they read can use them.
        if (obj instanceof DSContainer) {
            ((DSContainer) obj).setLocale(locale);
            ((DSContainer) obj).setTimeZone(timeZone);
        } else if (obj instanceof DSField) {
            ((DSField) obj).setLocale(locale);
            ((DSField) obj).setTimeZone(timeZone);
        }
        return obj;
    }

    /**
     * reads a user defined object: its properties are preceded by their
     * length, so an object of unknown kind is kept as a plain visible result
     * and the properties it can't read are skipped.
     */
    public static JRObjectResult readUDO(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        JRVisiableResult obj = new JRVisiableResult();
        int version = 0;
        if (in instanceof VersionControlable)
            version = ((VersionControlable) in).getVersion();
        // Layout: model index (short), flag (byte), the link fields when the template is linkable,
        // then the property bytes preceded by their int length.
        obj.modelIndex = in.readShort();
        // The model index chooses the template from the data stream; the template decides whether
        // link fields follow.
        obj.template = dss.getTemplate(obj.modelIndex);
        obj.flag = in.readByte();
        if (obj.template.isLinkable()) {
            // Link page and object fields exist only from version 131073 and the link condition
            // only from 131081; version 0 counts as current.
            if (version >= 131073 || version == 0) {
                obj.linkedCommIdx = in.readInt();
                obj.linkedPageIdx = in.readInt();
            }
            if (version >= 131081 || version == 0)
                obj.linkedCondition = in.readInt();
        }
        int len = in.readInt();
        // The whole property block is read from the stream first, so the main stream ends up just
        // after this object even if parsing the block fails.
        byte[] props = new byte[len];
        in.readFully(props);
        // A failure inside the properties is logged and the object is still returned with whatever
        // it had read.
        try {
            // the properties are read in the version of the stream they come from
            java.io.DataInputStream pin = new VersionedDataInput(new java.io.ByteArrayInputStream(props), version);
            obj.readProperties(pin, dss);
        } catch (IOException e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
        }
        return obj;
    }
}
