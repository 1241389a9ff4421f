package jet.datastream;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import jet.connect.DbBinary;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;

import org.junit.Test;

public class DSDBFieldTest {

	/** A proxy of the interface: named values for the named methods (and properties), else a zero, false or null. */
	private static Object proxy(Class c, final Hashtable values) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				if (n.equals("getPropertyByName")) {
					if (!values.containsKey(args[0]))
						return null;
					Hashtable prop = new Hashtable();
					// The property's getObject gives the stored value.
					prop.put("getObject", values.get(args[0]));
					return proxy(jet.util.Propertiable.class, prop);
				}
				// The table is keyed by method names and property names alike, so one table
				// answers both.
				if (values.containsKey(n))
					return values.get(n);
				Class r = m.getReturnType();
				if (r == boolean.class)
					return Boolean.FALSE;
				if (r == int.class)
					return Integer.valueOf(0);
				if (r == short.class)
					return Short.valueOf((short) 0);
				return null;
			}
		});
	}

	private static DSTemplatible template() {
		Hashtable props = new Hashtable();
		props.put("getObjectType", Integer.valueOf(258));
		// In the US locale this format shows 1234.5 as "1,234.50".
		props.put("Format", "#,##0.00");
		props.put("DisplayNull", "n/a");
		return (DSTemplatible) proxy(DSTemplatible.class, props);
	}

	/** Reads a field of the bytes (its type first) written in the stream version, in a US result. */
	private static DSDBField read(byte[] bytes, int version) throws Exception {
		Hashtable comm = new Hashtable();
		comm.put("getLocale", Locale.US);
		// A fixed locale and time zone keep the shown text the same on any machine.
		comm.put("getTimeZone", TimeZone.getTimeZone("UTC"));
		Hashtable ds = new Hashtable();
		ds.put("getTemplate", template());
		ds.put("getCommunicator", proxy(Communicator.class, comm));
		VersionedDataInput in = new VersionedDataInput(new ByteArrayInputStream(bytes), version);
		assertEquals(258, in.readInt());
		DSDBField f = new DSDBField();
		f.read(in, (DSDataStreamable) proxy(DSDataStreamable.class, ds));
		// The field must take every byte written, no more and no fewer.
		assertEquals(0, in.available());
		return f;
	}

	/**
	 * A database field keeps its value in the result when the engine says so, and shows it in its
	 * format in the result's locale; a text the engine fixed is shown as it is; older streams
	 * carry that text behind a null flag and no value. No value shows the null text, a binary
	 * value nothing.
	 */
	@Test
	public void savedValuesAndFixedTextsAreWrittenAndShown() throws Exception {
		DSDBField f = new DSDBField();
		f.setTemplate(template());
		f.setValue(new DbDouble(new DbColDesc("", java.sql.Types.DOUBLE, 15, 2, 0), 1234.5));
		// Only with this set is the value written, so the reader can format it.
		f.setCanBeSaveDbValue(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		f.write(new DataOutputStream(bytes));
		assertEquals(bytes.size(), f.length());
		assertEquals("1,234.50", read(bytes.toByteArray(), 0).getText());

		DSDBField fixed = new DSDBField();
		fixed.setTemplate(template());
		fixed.setStringValue("see note");
		bytes.reset();
		fixed.write(new DataOutputStream(bytes));
		assertEquals(bytes.size(), fixed.length());
		assertEquals("see note", read(bytes.toByteArray(), 0).getText());

		bytes.reset();
		DataOutputStream out = new DataOutputStream(bytes);
		// The older layout written by hand is the type, the template index, a flag, the start Y
		// and the anchor. The null flag follows, and then the text with no value.
		out.writeInt(258);
		out.writeShort(0);
		out.writeByte(0); // flag
		out.writeInt(0); // start Y
		out.writeByte(0); // no anchor
		out.writeBoolean(false); // the text is not null
		out.writeUTF("old text");
		// This version reads the text behind the null flag.
		assertEquals("old text", read(bytes.toByteArray(), 0x30000).getText());

		// no value shows the field's null text, a binary value nothing
		assertEquals("n/a", DSDBField.formatValueToString(f, null));
		DbBinary binary = new DbBinary(new DbColDesc("", java.sql.Types.BINARY, 8, 0, 0));
		binary.set(new byte[] { 1, 2 });
		// A binary value is shown as an empty text and not as the null text.
		assertEquals("", DSDBField.formatValueToString(f, binary));
	}

	/** A text cleared after a write is not announced by the next write, which reads back whole. */
	@Test
	public void aTextClearedAfterAWriteIsLeftOutOfTheNextWrite() throws Exception {
		DSDBField f = new DSDBField();
		f.setTemplate(template());
		f.setStringValue("see note");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		f.write(new DataOutputStream(bytes));
		// The text is cleared after it has been written once.
		f.setStringValue(null);
		bytes.reset();
		f.write(new DataOutputStream(bytes));
		assertEquals(bytes.size(), f.length());
		// read checks that every byte is taken, so a text announced but left out of the write
		// would fail here.
		read(bytes.toByteArray(), 0);
	}
}
