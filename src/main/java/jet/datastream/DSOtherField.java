package jet.datastream;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.ie.RecordDataTool;

/**
 * A field that shows a value of its own (system, parameter, formula ...
 * fields): the value is kept in the result and written with it.
 */
public class DSOtherField extends DSField {

    protected DbValue value;

    protected DbValue previousValue;

    /*
     * the record the value was worked out from
     */
    protected transient jet.dataengine.api.dbbuffer.JRecord cacheRecord;

    public DbValue getValue() {
        return value;
    }

    public void setValue(DbValue value) {
        this.value = value;
    }

    public DbValue getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(DbValue value) {
        previousValue = value;
    }

    /**
     * forgets the records cached while the value was worked out.
     */
    public void clearCacheRecord() {
        cacheRecord = null;
        // This also clears the section references inherited from the field.
        section = null;
        cachedSection = null;
    }

    public void setCacheRecord(jet.dataengine.api.dbbuffer.JRecord rec) {
        cacheRecord = rec;
    }

    public jet.dataengine.api.dbbuffer.JRecord getCacheRecord() {
        return cacheRecord;
    }

    /**
     * reads the properties as the version 262145 streams of parameter
     * fields have them: the field's properties, then the value without
     * its presence flag.
     */
    protected void readPorpertiesForV8ParameterField(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        super.readProperties(in, dss);
        // These streams have no presence flag before the value, so a value is always read and it
        // is never null.
        value = readValue(in);
    }

    @Override
    public String getText() {
        // A null value, or one holding SQL NULL, falls back to the field's own text.
        if (value == null || value.isNull())
            return super.getText();
        return value.toString();
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        super.readProperties(in, dss);
        // The order must match writeProperties: first the inherited properties, then the flag,
        // then the value only when the flag is true.
        if (in.readBoolean())
            value = readDbValue(in);
        else
            value = null;
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        out.writeBoolean(value != null);
        if (value != null)
            writeDbValue(out, value);
    }

    @Override
    protected int propLength() {
        // The 1 is the presence flag that writeProperties always writes.
        int len = super.propLength() + 1;
        if (value != null)
            len += getDbValueLength(value);
        return len;
    }

    @Override
    public Object clone() {
        return dup(new DSOtherField());
    }

    public DSOtherField dup(DSOtherField f) {
        super.dup((DSField) f);
        // The value is cloned but previousValue is shared, so the copy and the original hold the
        // same previous value object.
        f.value = value == null ? null : (DbValue) value.clone();
        f.previousValue = previousValue;
        return f;
    }

    /**
     * writes a value with its type: SQL type, precision and scale, then
     * the value as the record cache writes it.
     */
    public static void writeDbValue(DataOutput out, DbValue v) throws IOException {
        DbColDesc desc = v.getColDesc();
        out.writeInt(desc.getSqlType());
        out.writeInt(desc.getPrecision());
        out.writeInt(desc.getScale());
        RecordDataTool.writeDbValue(v, out);
    }

    /**
     * reads a value written by writeDbValue.
     */
    public static DbValue readDbValue(DataInput in) throws IOException {
        int sqlType = in.readInt();
        int precision = in.readInt();
        int scale = in.readInt();
        // Only the SQL type, precision and scale come from the stream; the column name is not
        // stored.
        DbValue v = DbValue.makeDbValue(new DbColDesc("", sqlType, precision, scale, 0));
        RecordDataTool.readDbValue(v, in, 0);
        return v;
    }

    /**
     * reads a value of the older streams, kept there in the same form.
     */
    public static DbValue readValue(DataInput in) throws IOException {
        return readDbValue(in);
    }

    /**
     * number of bytes writeDbValue writes for the value.
     */
    public static int getDbValueLength(DbValue v) {
        try {
            // The length is measured by really writing the value to memory, so it always agrees
            // with writeDbValue.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            writeDbValue(dos, v);
            dos.flush();
            return bos.size();
        } catch (IOException e) {
            // An IOException gives 0 here, not an exception.
            return 0;
        }
    }

    /**
     * a value as the parameter field shows it (its format, locale and
     * time zone).
     */
    public static String formatValueToString(DSParameterField field, DbValue v) {
        String s = field.getFormatValer(v);
        // A null from the format becomes an empty string.
        return s == null ? "" : s;
    }
}
