package jet.datastream;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class DSCrossTabTest {

	/** A stream of the templates by index, or a template of the type. */
	private static Object proxy(Class c, final Object[] templates, final int type) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("getTemplate"))
					return templates[((Short) args[0]).intValue()];
				if (m.getName().equals("getObjectType"))
					return Integer.valueOf(type);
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
	 * One cell of the older layout: its x, a y of 0, a type byte, two 1s, two flags, its
	 * rectangle, a flag and a closing 0. The order must match what read expects of a version
	 * 131100 stream.
	 */
	private static void grid(DataOutputStream out, int x, int type, Rectangle r) throws IOException {
		out.writeInt(x);
		out.writeInt(0);
		out.writeByte(type);
		out.writeInt(1);
		out.writeInt(1);
		out.writeBoolean(false);
		out.writeBoolean(true);
		out.writeInt(r.x);
		out.writeInt(r.y);
		out.writeInt(r.width);
		out.writeInt(r.height);
		out.writeBoolean(false);
		out.writeInt(0);
	}

	/**
	 * A crosstab of an older stream keeps its cells in one list: they are grouped into rows at
	 * each cell of column 0, a row header cell repeated with the same rectangle (a span) is kept
	 * once however often it repeats, and a corner cell over the row headers is put first in the
	 * first row.
	 */
	@Test
	public void olderCrosstabsAreGroupedIntoRowsWithoutRepeatedSpans() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0); // template index
		out.writeByte(0); // flag
		out.writeInt(0); // start Y
		out.writeByte(0); // no anchor
		out.writeShort(0); // no fields
		// Five cells follow.
		out.writeInt(5);
		grid(out, 0, 1, new Rectangle(0, 0, 100, 20));
		Rectangle span = new Rectangle(0, 20, 50, 40);
		grid(out, 0, 2, span);
		grid(out, 1, 2, span);
		grid(out, 2, 2, span);
		grid(out, 3, 3, new Rectangle(50, 20, 60, 20));

		DSCrossTab ct = new DSCrossTab();
		// Read as a stream of version 131100, which takes the older layout written above.
		ct.read(new VersionedDataInput(new ByteArrayInputStream(bytes.toByteArray()), 131100),
				(DSDataStreamable) proxy(DSDataStreamable.class, new Object[] { proxy(DSTemplatible.class, null, 34) }, 0));
		Vector rows = ct.getGridInfos();
		// Cells at x 0 open a row: the corner opens row 0, and the first span cell opens row 1.
		assertEquals(2, rows.size());
		Vector headers = (Vector) rows.get(1);
		assertEquals(2, headers.size());
		assertEquals(0, ((CTGridInfo) headers.get(0)).xCoord);
		// The span was written at x 0, 1 and 2. Only the cell at x 0 is kept, followed by the cell
		// at x 3.
		assertEquals(3, ((CTGridInfo) headers.get(1)).xCoord);
		CTGridInfo corner = (CTGridInfo) ((Vector) rows.get(0)).get(0);
		// The corner cell was written 100 wide. It is cut to 50, the width of the row header span,
		// and keeps spans of 1.
		assertEquals(new Rectangle(0, 0, 50, 20), corner.bgRect);
		assertEquals(1, corner.getRowSpan());
		assertEquals(1, corner.getColSpan());
	}

	private static CTGridInfo cell(int x, int y, int type, DSCTField field) {
		CTGridInfo g = new CTGridInfo();
		g.xCoord = x;
		g.yCoord = y;
		g.type = type;
		// The rectangle follows from the coordinates: for example, cell(2, 1) is at 200, 20 and is
		// 100 by 20.
		g.bgRect = new Rectangle(x * 100, y * 20, 100, 20);
		if (field != null) {
			field.xCoord = x;
			field.yCoord = y;
			g.add(field);
		} else
			g.setEmptyAggGrid(true);
		return g;
	}

	/**
	 * A crosstab is written with its fields inside their cells, in as many bytes as it counts
	 * (empty cells share one length, a fill colour adds to it), and read back row by row with its
	 * gaps and depth; the fields come back in their cells with their coordinates and values.
	 */
	@Test
	public void aCrosstabIsWrittenAndReadBackWithItsFields() throws Exception {
		Object[] templates = new Object[] { proxy(DSTemplatible.class, null, 34), proxy(DSTemplatible.class, null, 263) };
		DSCrossTab ct = new DSCrossTab();
		ct.setTemplate((DSTemplatible) templates[0]);
		ct.setXGap(5);
		ct.setRowDepth(2);
		DSCTField east = new DSCTField();
		east.setTemplate((DSTemplatible) templates[1]);
		east.setTemplateIndex((short) 1);
		jet.connect.DbChar value = new jet.connect.DbChar(jet.connect.DbValue.CHAR_DESC);
		value.set("East");
		east.setValue(value);
		Vector row1 = new Vector();
		row1.add(cell(0, 1, 2, east));
		row1.add(cell(1, 1, 3, null));
		CTGridInfo filled = cell(2, 1, 3, null);
		filled.fillColor = java.awt.Color.yellow;
		row1.add(filled);
		row1.add(cell(3, 1, 3, null));
		Vector rows = new Vector();
		rows.add(row1);
		ct.setGridInfos(rows);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ct.write(new DataOutputStream(bytes));
		// length() must count exactly the bytes that write puts out, including the shared length
		// of the empty cells and the extra bytes of the fill colour.
		assertEquals(bytes.size(), ct.length());

		VersionedDataInput in = new VersionedDataInput(new ByteArrayInputStream(bytes.toByteArray()), 0);
		// The first int written is the crosstab's object type.
		assertEquals(34, in.readInt());
		DSCrossTab back = new DSCrossTab();
		back.read(in, (DSDataStreamable) proxy(DSDataStreamable.class, templates, 0));
		assertEquals(0, in.available());
		// The gap set with setXGap is read back with getHGap.
		assertEquals(5, back.getHGap());
		assertEquals(2, back.getRowDepth());
		Vector row = (Vector) back.getGridInfos().get(0);
		assertEquals(4, row.size());
		// The colours are compared by RGB value.
		assertEquals(java.awt.Color.yellow.getRGB(), ((CTGridInfo) row.get(2)).fillColor.getRGB());
		DSCTField field = (DSCTField) back.getChildren().get(0);
		// The field comes back as the crosstab's only child, and its parent is the crosstab.
		assertEquals(1, back.getChildren().size());
		assertEquals(1, field.yCoord);
		assertEquals("East", field.getText());
		assertEquals(back, field.getParent());
	}
}
