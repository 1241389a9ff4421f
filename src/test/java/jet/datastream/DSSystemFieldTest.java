package jet.datastream;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import jet.connect.DbInteger;
import jet.connect.DbValue;

import org.junit.Test;

public class DSSystemFieldTest {

	/** A proxy of the interface: named values for the named methods, else a zero, false or null. */
	private static Object proxy(Class c, final Hashtable values) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				String n = m.getName();
				if (n.equals("getPropertyByName")) {
					Hashtable prop = new Hashtable();
					if (values.get(args[0]) != null)
						prop.put("getObject", values.get(args[0]));
					// Only named properties get a property object; any other name gives null.
					return values.containsKey(args[0]) ? proxy(jet.util.Propertiable.class, prop) : null;
				}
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

	/**
	 * A system field of the field type and format, in the body of page 3 of a 10 page result run
	 * on 5 March 2024 at 14:30.
	 */
	private static DSSystemField field(int fieldType, String format, DbValue value) {
		return field(fieldType, format, value, null);
	}

	/** The same, placed in the container (a subreport or section tree) put in the body. */
	private static DSSystemField field(int fieldType, String format, DbValue value, DSContainer in) {
		Hashtable comm = new Hashtable();
		// The page count, 10, is the M of page N of M.
		comm.put("getPageNum", Integer.valueOf(10));
		comm.put("getFromEncoding", Integer.valueOf(-1));
		comm.put("getToEncoding", Integer.valueOf(-1));
		DataStream ds = new DataStream((Communicator) proxy(Communicator.class, comm), 0) {
			{
				// Calendar months count from 0, so 2 is March and the date is 5 March 2024 at
				// 14:30.
				printDate = new java.util.GregorianCalendar(2024, 2, 5, 14, 30).getTime();
			}

			public DSPage getPage(int pageNum) {
				return null;
			}
		};
		// The field's page is page 3.
		DSPage page = new DSPage(ds, 3);
		Hashtable bodyType = new Hashtable();
		bodyType.put("getObjectType", Integer.valueOf(262177));
		DSBody body = new DSBody();
		body.setTemplate((DSTemplatible) proxy(DSTemplatible.class, bodyType));
		body.setDataStream(ds);
		page.add(body);
		Hashtable props = new Hashtable();
		props.put("FieldType", Integer.valueOf(fieldType));
		props.put("Format", format);
		props.put("DisplayNull", "-");
		props.put("RecordLocation", Integer.valueOf(0));
		DSSystemField f = new DSSystemField(value);
		f.setTemplate((DSTemplatible) proxy(DSTemplatible.class, props));
		if (in == null)
			body.add(f);
		else {
			body.add(in);
			DSContainer c = in;
			// The field goes into the deepest first child, so a subreport holding a section puts
			// it in that section.
			while (c.getChildren().size() > 0)
				c = (DSContainer) c.getChildren().get(0);
			c.add(f);
		}
		return f;
	}

	/**
	 * A system field without a value takes its page number and page count from the page and
	 * result it is on (page N of M, the page number alone, the page count) and the print date
	 * from its stream, the record number from its section; a value the engine stored is shown
	 * instead.
	 */
	@Test
	public void pageFieldsShowThePageTheyAreOn() {
		assertEquals("Page 3 of 10", field(16, "Page @pageNumber of @totalPageNumber", null).getText());
		assertEquals("No. 3", field(12, "No. <N>", null).getText());
		assertEquals("10", field(13, "X", null).getText());
		assertEquals("2024-03-05", field(2, "yyyy-MM-dd", null).getText());
		// the record number counts from the first record of the subreport the section is in
		DSSubReport sub = new DSSubReport();
		sub.setBegRecord(10);
		DSSection section = new DSSection();
		section.setRecordIndex(12);
		sub.add(section);
		// The section's record 12 in a subreport that begins at record 10 is shown as 2, that is
		// 12 - 10.
		assertEquals("2", field(8, "X", null, sub).getText());
		// Placed in the body alone, the record number is 1.
		assertEquals("1", field(8, "X", null).getText());
		DbInteger stored = new DbInteger(DbValue.INTEGER_DESC);
		stored.set(7);
		// The stored 7 is shown in place of the page count of 10.
		assertEquals("7", field(13, "X", stored).getText());
	}

	/**
	 * The page N of M field fills its format's tags, @ tags in any case or <N> and <M>; an
	 * unknown count (-1) leaves its tag, and a lone @ stays as it is.
	 */
	@Test
	public void pageNOfMFillsTheTagsOfItsFormat() {
		assertEquals("Page 3 of 10", DSSystemField.parsePageNOfM(3, 10, "Page @pageNumber of @totalPageNumber"));
		assertEquals("3/10", DSSystemField.parsePageNOfM(3, 10, "@PAGENUMBER/@TotalPageNumber"));
		assertEquals("- 3 - of 10", DSSystemField.parsePageNOfM(3, 10, "- <N> - of <M>"));
		// With an unknown count of -1, the total's tag is left as it is.
		assertEquals("Page 3 of @totalPageNumber", DSSystemField.parsePageNOfM(3, -1, "Page @pageNumber of @totalPageNumber"));
		// An @ that starts no known tag stays in the text.
		assertEquals("a@b 2", DSSystemField.parsePageNOfM(2, 5, "a@b @pageNumber"));
	}
}
