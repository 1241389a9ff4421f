/*
 * Keeps an ordered list of child results, makes itself the parent of each one added, and carries
 * that list through the data stream. readProperties rebuilds the children after the superclass
 * properties, while writeProperties and propLength write and measure them in the same order. The
 * locale and time zone held here are handed to each child created while reading, so they must be
 * set before a read. Painting walks the children from last to first and fits each visible one into
 * this container's vertical range for the length of its paint.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.util.VersionControlable;

public class DSContainer extends JRVisiableResult implements DSContainable {
    Vector children = new Vector(10);
    Locale locale;
    TimeZone timeZone;

    /**
     * A null result is ignored, and nothing checks for duplicates, so adding a result that is
     * already present lists it twice.
     */
    public void add(JRObjectResult o) {
        if (o == null)return;
        children.addElement((Object)o);
        (o).setParent(this);
    }

    /**
     * Only the first occurrence is removed, and the parent is cleared only when the result was
     * found.
     */
    public void remove(JRObjectResult o) {
        int i = children.indexOf((Object)o);
        if (i >= 0) {
            children.removeElementAt(i);
            (o).setParent(null);
        }
    }

    public void removeAll() {
        JRObjectResult result;
        // Walking from the end keeps the indices of the elements still to visit unchanged as each
        // one is removed.
        for (int i = children.size() - 1; i >= 0; --i) {
            result = (JRObjectResult)children.elementAt(i);
            children.removeElementAt(i);
            (result).setParent(null);
        }
    }

    public Vector getChildren() {
        return children;
    }

    protected void readProperties(DataInput dataInput, DSDataStreamable dataStreamable) throws IOException, JRStopEngineException {
        super.readProperties(dataInput, dataStreamable);
        int version = ((VersionControlable)dataInput).getVersion();
        // Streams older than version 262160 store the child count as a short. Version 0 and newer
        // streams use an int, which is also what writeProperties always writes; for example,
        // version 200000 reads a short and 262160 reads an int.
        int count = version < 262160 && version != 0 ? (int)dataInput.readShort() : dataInput.readInt();
        for (int i = 0; i < count; ++i) {
            // The object type is a short before version 131097. With bit 4096 clear, the type
            // selects a built-in result that is created with this container's locale and time zone
            // and then reads itself; with the bit set, DSPage.readUDO reads the whole object.
            int objectType = version < 131097 && version != 0 ? (int)dataInput.readShort() : dataInput.readInt();
            JRObjectResult result;
            if ((objectType & 4096) == 0) {
                result = DSPage.createJRObjectResult(objectType, locale, timeZone);
                result.read(dataInput, dataStreamable);
            } else {
                result = DSPage.readUDO(dataInput, dataStreamable);
            }
            add(result);
        }
    }

    protected void writeProperties(DataOutput dataOutput) throws IOException {
        super.writeProperties(dataOutput);
        int size = children.size();
        // 32767 is the largest count a short can hold, so larger lists are traced when trace level
        // 5 is on; the count is still written as an int.
        if (size > 32767 && JRLog.isTrace(5)) {
            JRLog.trace(5, 5300028, new Object[]{this, new Integer(size)});
        }
        dataOutput.writeInt(size);
        for (int i = 0; i < size; ++i) {
            ((JRObjectResult)children.elementAt(i)).write(dataOutput);
        }
    }

    protected int propLength() {
        int length = super.propLength();
        int size = children.size();
        // Four bytes for the int count, plus each child's own length.
        length = 4 + length;
        for (int i = 0; i < size; ++i) {
            length += ((JRObjectResult)children.elementAt(i)).length();
        }
        return length;
    }

    public void dump(PrintStream printStream) {
        int size = children.size();
        for (int i = 0; i < size; ++i) {
            ((JRObjectResult)children.elementAt(i)).dump(printStream);
        }
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public Object clone() {
        DSContainer container = new DSContainer();
        return this.dup(container);
    }

    /**
     * Copies the superclass state first, then adds a clone of each child, so the copy owns its own
     * children and is their parent. The locale and time zone references are shared.
     */
    public DSContainer dup(DSContainer container) {
        super.dup((JRVisiableResult)container);
        for (int i = 0; i < this.children.size(); ++i) {
            JRObjectResult result = (JRObjectResult)this.children.elementAt(i);
            container.add((JRObjectResult)result.clone());
        }
        container.locale = this.locale;
        container.timeZone = this.timeZone;
        return container;
    }

    /**
     * Returns true as soon as any child reports dirty; an empty container gives false.
     */
    public boolean isDirty() {
        boolean dirty = false;
        Enumeration enumeration = this.children.elements();
        while (enumeration.hasMoreElements()) {
            if (((JRObjectResult)enumeration.nextElement()).isDirty()) {
                return true;
            }
        }
        return dirty;
    }

    public void paint(Graphics graphics) {
        int resolution = this.getResolution();
        int minOffset = -1;
        Unit.convertUnitToPixel(this.getStartYPos(), resolution);
        int index = this.children.size();
        while (--index >= 0) {
            JRVisiableResult target;
            JRObjectResult result = (JRObjectResult)this.children.elementAt(index);
            // Non-visual results, group marks and results with the Invisible property set are skipped.
            if (!(result instanceof JRVisiableResult) || result instanceof DSGroup || ((Boolean)((JRVisiableResult)result).getPropertyByName("Invisible").getObject()).booleanValue()) continue;
            int offset = 0;
            int height = 0;
            boolean direct = true;
            if (result instanceof DSReference) {
                // A reference is positioned through the object it refers to, but painting and the
                // visibility check above still use the reference itself.
                target = ((DSReference)result).getRefData();
                direct = false;
            } else {
                target = (JRVisiableResult)result;
            }
            int y = target.getY();
            // The place is the painting's own: the result keeps its laid out place for the outputs
            // that read the page after this paint.
            int laidY = target.y;
            int laidHeight = target.changedHeight;
            // Place results relative to this container
            if (target.isNeedAd()) {
                // In the embedded case, a section at y 300 inside an embedded subreport (object
                // type 33) starting at 250 gets offset 50. It paints at y 50 with its height
                // capped at this container's full height. Otherwise offset and y become 0.
                if (target.getStartYPos() != 0) {
                    int embeddedOffset = 0;
                    if (result instanceof DSSection) {
                        JRObjectResult parent = (JRObjectResult)((DSSection)target).getParent();
                        if (parent.getObjectType() == 33 && ((Boolean)((DSSubReport)parent).getPropertyByName("Embedded").getObject()).booleanValue()) {
                            embeddedOffset = Math.max(0, y - ((DSSubReport)parent).getStartYPos());
                        }
                    }
                    offset = Math.max(minOffset, embeddedOffset);
                    y = offset > 0 ? embeddedOffset : 0;
                } else {
                    // Results whose own start is 0 are shifted by this container's start. With a
                    // start of 100 and a height of 50, a result at y 120 with height 40 gets y 20
                    // and height min(50 - 20, 40) = 30, so it ends at the container's bottom.
                    y -= this.getStartYPos();
                }
                if (!direct || offset <= 0) {
                    if (direct) {
                        height = Math.min(this.getHeight() - y, target.getHeight());
                    }
                } else {
                    height = Math.min(this.getHeight(), target.getHeight());
                }
                target.setY(y);
                target.setHeight(height);
            }
            Rectangle bounds = ((JRVisiableResult)result).getBounds();
            // The child paints into a graphics clipped and translated to its bounds. The finally
            // block disposes that graphics and restores the laid out y and height even when
            // painting throws.
            Graphics childGraphics = graphics.create(bounds.x, bounds.y, bounds.width, bounds.height);
            try {
                ((JRVisiableResult)result).paint(childGraphics);
            }
            finally {
                childGraphics.dispose();
                target.y = laidY;
                target.changedHeight = laidHeight;
            }
        }
    }
}
