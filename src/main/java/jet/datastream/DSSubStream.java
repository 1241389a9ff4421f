package jet.datastream;

import com.mirevo.util.JRLog;

import java.util.Date;
import java.util.Hashtable;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.JFieldValueNLSManager;

/**
 * The stream of results of one report or subreport of a communicator: it
 * gives the templates of its objects, their records and the print date.
 */
public class DSSubStream implements DSDataStreamable {

    protected Communicator communicator;

    protected int subIndex;

    /**
     * The print date is fixed when the stream is created, so all print date and time fields of one
     * run show the same moment.
     */
    protected Date printDate = new Date();

    /**
     * This is only held for callers. Nothing in this class reads or sets it except the accessors.
     */
    protected JRecord lastRecord;

    public DSSubStream(Communicator communicator, int subIndex) {
        this.communicator = communicator;
        this.subIndex = subIndex;
    }

    @Override
    public Communicator getCommunicator() {
        return communicator;
    }

    @Override
    public int getSubIndex() {
        return subIndex;
    }

    @Override
    public JFieldValueNLSManager getNlsManager() {
        return communicator == null ? null : communicator.getFieldNLSManager();
    }

    /**
     * templates are registered by the communicator under their short index.
     */
    @Override
    public DSTemplatible getTemplate(short modelIndex) {
        if (communicator == null)
            return null;
        Hashtable map = communicator.getTemplates(subIndex);
        // The key must be a Short. A boxed int would not match an entry stored under a Short.
        return map == null ? null : (DSTemplatible) map.get(new Short(modelIndex));
    }

    /**
     * the date and time the report was run, for the print date and time
     * system fields.
     */
    public Date getPrintDate() {
        return printDate;
    }

    public void setLastRecord(JRecord rec) {
        lastRecord = rec;
    }

    public JRecord getLastRecord() {
        return lastRecord;
    }

    /**
     * a record of this stream's data buffer set to the given index, or null
     * when the stream has no buffer.
     */
    public JRecord createRecord(int recordIndex) {
        if (communicator == null)
            return null;
        try {
            JDbBufferCursor cursor = communicator.getDbBuffer(subIndex);
            if (cursor == null)
                return null;
            JRecord rec = cursor.createRecord();
            // The index is set before refresh, so refresh(false) loads the values at that index.
            rec.setRecordIndex(recordIndex);
            rec.refresh(false);
            return rec;
        } catch (Exception e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
            return null;
        }
    }
}
