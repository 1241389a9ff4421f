/*
 * Builds table results by hand and checks what VisibleRowTable hands out. The group added to the
 * table comes back as a LogicGroup holding it. Rows of zero height or marked Invisible are
 * dropped, and within a row a zero-width cell is skipped while the others keep their children.
 * Templates and their properties are dynamic proxies backed by a map, so each test sets only what
 * it needs. A second test checks that a Tool made for Excel leaves out an object whose ExportToXLS
 * is false, while text output keeps it.
 */
package jet.export.relayout.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.ExportCache;
import jet.util.Propertiable;

public class VisibleRowTableTest {

	/** a template of the type whose properties are those of the map */
	static DSTemplatible template(final int type, final Map props) {
		return (DSTemplatible) Proxy.newProxyInstance(VisibleRowTableTest.class.getClassLoader(),
				new Class[] {DSTemplatible.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("getObjectType"))
							return new Integer(type);
						if (m.getName().equals("getPropertyByName"))
							return props.containsKey(a[0]) ? property(props.get(a[0])) : null;
						return defaultValue(m.getReturnType());
					}
				});
	}

	static Propertiable property(final Object value) {
		return (Propertiable) Proxy.newProxyInstance(VisibleRowTableTest.class.getClassLoader(),
				new Class[] {Propertiable.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("getObject"))
							return value;
						return defaultValue(m.getReturnType());
					}
				});
	}

	/**
	 * Gives false or zero for the primitive return types handled here and null otherwise, since a
	 * proxy that returns null for a primitive return type throws when called.
	 */
	static Object defaultValue(Class c) {
		if (c == boolean.class)
			return Boolean.FALSE;
		if (c == int.class)
			return new Integer(0);
		if (c == short.class)
			return new Short((short) 0);
		return null;
	}

	/**
	 * Gives the result a template of the given type whose only property is Invisible, and sets its
	 * bounds.
	 */
	static JRVisiableResult place(JRVisiableResult r, int type, int x, int y, int w, int h, boolean invisible) {
		Map props = new HashMap();
		props.put("Invisible", Boolean.valueOf(invisible));
		r.setTemplate(template(type, props));
		r.setX(x);
		r.setY(y);
		r.setWidth(w);
		r.setHeight(h);
		return r;
	}

	static DSTableCell cell(int gridX, int x, int w, JRObjectResult child) {
		// Every cell spans the full row height of 100 from y 0; gridX records its column.
		DSTableCell c = (DSTableCell) place(new DSTableCell(), 34, x, 0, w, 100, false);
		c.setGridX(gridX);
		if (child != null)
			c.add(child);
		return c;
	}

	@Test
	public void keepsVisibleRowsAndCellsAndMarksGroups() {
		DSTableObject table = (DSTableObject) place(new DSTableObject(), 36, 0, 0, 1000, 400, false);
		DSGroup group = (DSGroup) place(new DSGroup(), 35, 0, 0, 0, 0, false);
		table.add(group);
		DSTableRow row = (DSTableRow) place(new DSTableRow(), 38, 0, 10, 1000, 100, false);
		DSField field = (DSField) place(new DSField(), 256, 5, 5, 50, 20, false);
		row.add(cell(0, 0, 300, field));
		row.add(cell(1, 300, 0, null)); // a hidden column
		row.add(cell(2, 300, 700, null));
		table.add(row);
		table.add(place(new DSTableRow(), 38, 0, 110, 1000, 0, false)); // a row of no height
		table.add(place(new DSTableRow(), 38, 0, 110, 1000, 100, true)); // an invisible row

		VisibleRowTable t = VisibleRowTable.getInstance(table, new ExportCache(null, "txt"), Tool.TEXT);
		LogicObj first = t.nextChild();
		assertEquals(LogicObj.GROUP, first.getType());
		assertSame(group, ((LogicGroup) first).getGroup());
		// Only the first row comes back, with its y of 10; the zero-height row and the invisible
		// row are skipped.
		LogicRow r = (LogicRow) t.nextChild();
		assertEquals(10, r.getY());
		assertFalse(t.hasMoreChild());

		TableCellWrap c0 = r.nextChild();
		assertEquals(1, c0.getChildren().size());
		assertSame(field, c0.getChildren().get(0));
		// The zero-width cell at grid 1 is skipped, so the next cell is the one at grid 2, which
		// has no children.
		TableCellWrap c2 = r.nextChild();
		assertEquals(2, c2.getDSCell().getGridX());
		assertTrue(c2.getChildren().isEmpty());
		assertFalse(r.hasMoreChild());
	}

	@Test
	public void excelLeavesOutObjectsNotExportedToXls() {
		Map props = new HashMap();
		props.put("ExportToXLS", Boolean.FALSE);
		DSField field = new DSField();
		field.setTemplate(template(256, props));
		// The same field is left out for Excel but kept for text.
		assertFalse(new Tool(Tool.EXCEL).isExport(field));
		assertTrue(new Tool(Tool.TEXT).isExport(field));
	}
}
