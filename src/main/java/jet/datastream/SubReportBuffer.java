package jet.datastream;

import com.mirevo.util.JRLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Keeps the pages of a subreport that goes on over several pages. The
 * pages beyond the given number are kept in a temporary file unless the
 * buffer is told to keep all of them in memory. Pages are numbered from 1.
 */
public class SubReportBuffer {

    private int memPages;
    private DSDataStreamable dataStream;
    private boolean inMemory;

    /**
     * pages and offsets run in step: at index i there is either the page itself, or null in pages
     * and its file position as a Long in offsets.
     */
    private Vector pages = new Vector();
    private Vector offsets = new Vector();
    /**
     * The number of pages not written to the file; a failed write leaves it unchanged, so the page
     * counts as in memory.
     */
    private int inMemoryCount;

    private File tempFile;
    private RandomAccessFile temp;

    /**
     * The number (from 1) of the page nextPage gives next.
     */
    private int cursor = 1;

    public SubReportBuffer(int memPages, DSDataStreamable dataStream, boolean inMemory) {
        this.memPages = memPages;
        this.dataStream = dataStream;
        this.inMemory = inMemory;
    }

    /**
     * Appends the page. When not all pages stay in memory and more than memPages are now held, the
     * earliest page still in memory is written to the temporary file. Only one page is written per
     * call, so after a successful write at most memPages stay in memory.
     */
    public synchronized void cachePage(DSSubReport page) {
        pages.addElement(page);
        offsets.addElement(null);
        inMemoryCount++;
        if (!inMemory && inMemoryCount > memPages) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.elementAt(i) != null) {
                    spill(i);
                    break;
                }
            }
        }
    }

    /**
     * Writes a record of a 4-byte length followed by the page's bytes, then frees the slot. The
     * file is created on the first write. On an IOException the page stays in memory and nothing
     * is changed.
     */
    private void spill(int i) {
        try {
            if (temp == null) {
                tempFile = File.createTempFile("subrpt", ".tmp");
                tempFile.deleteOnExit();
                temp = new RandomAccessFile(tempFile, "rw");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            ((DSSubReport) pages.elementAt(i)).write(dos);
            dos.flush();
            byte[] bytes = bos.toByteArray();
            // Each record is appended at the end; the seek is needed because getPage moves the
            // file pointer.
            long pos = temp.length();
            temp.seek(pos);
            temp.writeInt(bytes.length);
            temp.write(bytes);
            offsets.setElementAt(new Long(pos), i);
            pages.setElementAt(null, i);
            inMemoryCount--;
        } catch (IOException e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
        }
    }

    /**
     * the page of the given number (from 1), or null.
     */
    public synchronized DSSubReport getPage(int n) {
        if (n < 1 || n > pages.size())
            return null;
        DSSubReport page = (DSSubReport) pages.elementAt(n - 1);
        if (page != null)
            return page;
        try {
            // A null slot means the page was written to the file; its record is read back from the
            // kept position.
            long pos = ((Long) offsets.elementAt(n - 1)).longValue();
            temp.seek(pos);
            byte[] bytes = new byte[temp.readInt()];
            temp.readFully(bytes);
            VersionedDataInput in = new VersionedDataInput(new ByteArrayInputStream(bytes), 0);
            // The type was written first by the page itself; it picks the class to create before
            // the rest is read.
            int type = in.readInt();
            page = (DSSubReport) DSPage.createJRObjectResult(type, null, null);
            page.read(in, dataStream);
            return page;
        } catch (Exception e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
            return null;
        }
    }

    /**
     * the pages one after the other, null after the last.
     */
    public DSSubReport nextPage() {
        // A page that cannot be read back also gives null, though the cursor has moved past it.
        return cursor > pages.size() ? null : getPage(cursor++);
    }

    public int size() {
        return pages.size();
    }

    public boolean hasTemp() {
        return temp != null;
    }

    /**
     * all pages are cached. Reading goes on from where it is: the layout reads each page as it
     * breaks, so the pages read before the last break are not handed out again.
     */
    public void finish() {
    }

    /**
     * Drops every page, sets reading back to page 1 and closes and deletes the file; a later write
     * makes a new one.
     */
    public synchronized void clearMem() {
        pages.removeAllElements();
        offsets.removeAllElements();
        inMemoryCount = 0;
        cursor = 1;
        if (temp != null) {
            try {
                temp.close();
            } catch (IOException e) {
                if (JRLog.isError(2))
                    JRLog.error(2, e);
            }
            tempFile.delete();
            temp = null;
            tempFile = null;
        }
    }
}
