package jet.datastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import jet.connect.DbChar;
import jet.connect.DbValue;

import org.junit.Test;

public class JRVisiableResultTest {

	/** A proxy of the interface: named values for the named methods, else a zero, false or null. */
	private static Object proxy(Class c, final Hashtable values) {
		// Every method of the interface is answered by this handler, so the stub needs no class of
		// its own.
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				// A template property is looked up with its name as the key and comes back inside
				// a Propertiable whose getObject gives the value, or null when the key is absent.
				if (n.equals("getPropertyByName")) {
					Hashtable prop = new Hashtable();
					prop.put("getObject", values.get(args[0]));
					return proxy(jet.util.Propertiable.class, prop);
				}
				if (values.containsKey(n))
					return values.get(n);
				// Returning null for a primitive return type would make the proxy throw a
				// NullPointerException on unboxing, so boolean, int and short get a zero value;
				// other primitive return types get no default.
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

	/** A label template at (10, 20), 1000 by 300 units. */
	private static DSTemplatible template() {
		Hashtable props = new Hashtable();
		props.put("getObjectType", Integer.valueOf(0x100));
		props.put("X", Integer.valueOf(10));
		props.put("Y", Integer.valueOf(20));
		props.put("Width", Integer.valueOf(1000));
		props.put("Height", Integer.valueOf(300));
		return (DSTemplatible) proxy(DSTemplatible.class, props);
	}

	private static DSLabel read(byte[] bytes, int version) throws Exception {
		Hashtable ds = new Hashtable();
		ds.put("getTemplate", template());
		VersionedDataInput in = new VersionedDataInput(new ByteArrayInputStream(bytes), version);
		// The caller reads the object type ahead of the label, so the label's own read starts just
		// after it.
		assertEquals(0x100, in.readInt());
		DSLabel l = new DSLabel();
		l.read(in, (DSDataStreamable) proxy(DSDataStreamable.class, ds));
		// Nothing may be left over: the label must consume exactly the bytes it was given.
		assertEquals(0, in.available());
		return l;
	}

	/**
	 * A label laid out away from its template is written with its own place, size, start Y and
	 * component level values, in as many bytes as it counts, and read back the same; a place or
	 * size equal to the template's is left out and comes back from the template.
	 */
	@Test
	public void aLabelIsWrittenAndReadBack() throws Exception {
		DSLabel l = new DSLabel();
		l.setTemplate(template());
		// X equals the template's 10 and the height is left at the template's 300, so neither is
		// written; Y and width differ, so both are written.
		l.setX(10);
		l.setY(500);
		l.setWidth(1200);
		l.setStartYPos(40);
		DbChar region = new DbChar(DbValue.CHAR_DESC);
		region.set("East");
		l.addCompLevelValue("REGION", region);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		l.write(new DataOutputStream(bytes));
		// length() must count exactly the bytes that write produced.
		assertEquals(bytes.size(), l.length());

		DSLabel back = read(bytes.toByteArray(), 0);
		assertEquals(new java.awt.Rectangle(10, 500, 1200, 300), back.getUnitBounds());
		assertEquals(40, back.getStartYPos());
		assertEquals("East", back.getCompLevelValue("REGION").toString());
	}

	/**
	 * Streams of older versions: before 131087 places are in 65535ths of an inch and are scaled
	 * to 5760ths, up to 262160 the start Y is always there, and from 131092 to 262160 an anchor
	 * block follows the place; a user defined object on a page is read in its page's version.
	 */
	@Test
	public void olderStreamsAreReadByTheirVersion() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x100);
		out.writeShort(0);
		out.writeByte(1 | 4); // x and width
		out.writeInt(65535); // start Y
		out.writeInt(32768);
		out.writeInt(131070);
		// At 131080 every value is scaled by 5760/65535, so 65535 gives 5760, 32768 gives 2880 and
		// 131070 gives 11520; y and height are not in the mask and come from the template.
		DSLabel old = read(bytes.toByteArray(), 131080);
		assertEquals(5760, old.getStartYPos());
		assertEquals(new java.awt.Rectangle(2880, 20, 11520, 300), old.getUnitBounds());

		// The anchor block is appended to the same bytes; at 131095 places are no longer scaled,
		// but the start Y is still read.
		out.writeByte(1);
		out.writeUTF("top");
		DSLabel anchored = read(bytes.toByteArray(), 131095);
		assertEquals(65535, anchored.getStartYPos());
		assertEquals(32768, anchored.getX());
		assertEquals("top", anchored.getAnchor());

		// a user defined object of a page keeps its properties behind their length, read in the
		// same version
		bytes.reset();
		out.writeShort(1); // objects on the page
		out.writeShort(0x1100);
		out.writeShort(0);
		out.writeByte(1); // x
		// 8 is the byte count of the start Y and x that follow.
		out.writeInt(8);
		out.writeInt(65535); // start Y
		out.writeInt(32768);
		Hashtable ds = new Hashtable();
		ds.put("getTemplate", template());
		DSPage page = new DSPage(null, 1);
		page.read(new VersionedDataInput(new ByteArrayInputStream(bytes.toByteArray()), 131080),
				(DSDataStreamable) proxy(DSDataStreamable.class, ds));
		// Because it is read in the page's version 131080, both values are scaled just as the
		// label's are.
		JRVisiableResult udo = (JRVisiableResult) page.getObject(0);
		assertEquals(5760, udo.getStartYPos());
		assertEquals(2880, udo.getX());

		bytes.reset();
		out.writeInt(0x100);
		out.writeShort(0);
		out.writeByte(2); // y alone, no start Y in the newer layout
		out.writeInt(77);
		// Past 262160 no start Y is read and no anchor block follows, so the start Y stays 0 and
		// the anchor stays null.
		DSLabel current = read(bytes.toByteArray(), 262417);
		assertEquals(0, current.getStartYPos());
		assertEquals(77, current.getY());
		assertNull(current.getAnchor());
	}

	/** A place given at run time in inches is kept in units, as the template's own place is. */
	@Test
	public void aPlaceGivenAtRunTimeInInchesIsKeptInUnits() {
		final jet.controls.JetUnitNumber x = new jet.controls.JetUnitNumber();
		x.setRuntimeChangeBy("left");
		DSLabel l = new DSLabel();
		l.setTemplate((DSTemplatible) Proxy.newProxyInstance(DSTemplatible.class.getClassLoader(),
				new Class[] { DSTemplatible.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						// The template answers every property with the run-time number and every
						// int method with 0x100.
						if (m.getName().equals("getPropertyByName"))
							return x;
						return m.getReturnType() == int.class ? (Object) Integer.valueOf(0x100) : null;
					}
				}));
		l.addCompLevelValue("LEFT", new jet.connect.DbDouble(new jet.connect.DbColDesc("", java.sql.Types.DOUBLE, 15, 2, 0), 1.5));
		// 1.5 inches at 5760 units an inch gives 8640.
		assertEquals(8640, l.getX());
	}
}
