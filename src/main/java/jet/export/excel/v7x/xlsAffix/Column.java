package jet.export.excel.v7x.xlsAffix;

import java.awt.Color;
import java.awt.Image;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import jet.connect.DbValue;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderText;
import jet.export.excel.ExcelCache;
import jet.export.excel.api.BasicCellStyle;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LabelCell;
import jet.export.excel.api.NumberCell;
import jet.export.util.ImageEngine;
import jet.export.util.ImageInfo;

/**
 * One column of a record: an object of the page placed at a column of the sheet, with the text
 * it shows and its colours (foreground, background, border). getField makes what the sheet gets
 * for it at a row: a label or number cell in the foreground and background for a text, a
 * PictureInfo for a picture, an ImageLink for a field or render drawn as an image (a text render
 * gives its text cell), and the chart or map itself, which the writer places later.
 */
public class Column {
	/** the column of the sheet */
	public int index;
	/** the text of the column */
	public String value;
	/** the object of the page, null for a text made by the export (a ReadyTextCell) */
	public Object field;
	/** the index of the report of a chart */
	public int chartComNum;
	/** times spent making formats, styles and reading values, in milliseconds */
	public long makeXf, makeFormat, getDbValue;

	private Color[] colors;
	private ReadyTextCell readyText;
	private Communicator comm;
	private Communicator linkComm;
	private Locale locale;
	private boolean multiValue;
	private ImageEngine imageEngine;
	private boolean columned;
	private ExcelCache cache;
	private int[] size;
	private int type = -1;
	private boolean textField = true;
	private boolean noBorderColor;

	public Column(int index, String value, Color[] colors, Object field, Locale locale,
			ImageEngine imageEngine, boolean columned, ExcelCache cache) {
		// This constructor passes no communicators, so getLink always gives null for such columns.
		// The locale is set after the call because the main constructor has no locale parameter.
		this(index, value, colors, field, null, null, false, imageEngine, columned, cache);
		this.locale = locale;
	}

	public Column(int index, String value, Color[] colors, Object field, Communicator comm,
			Communicator linkComm, ImageEngine imageEngine, boolean columned, ExcelCache cache) {
		this(index, value, colors, field, comm, linkComm, false, imageEngine, columned, cache);
	}

	public Column(int index, String value, Color[] colors, Object field, Communicator comm,
			Communicator linkComm, ImageEngine imageEngine, boolean columned, ExcelCache cache, int[] size) {
		this(index, value, colors, field, comm, linkComm, false, imageEngine, columned, cache);
		this.size = size;
	}

	/**
	 * @param multiValue whether the text is the joined values of a list render, given as text
	 */
	public Column(int index, String value, Color[] colors, Object field, Communicator comm,
			Communicator linkComm, boolean multiValue, ImageEngine imageEngine, boolean columned,
			ExcelCache cache) {
		this.index = index;
		this.value = value;
		this.colors = colors;
		this.field = field;
		this.comm = comm;
		this.linkComm = linkComm;
		this.multiValue = multiValue;
		this.imageEngine = imageEngine;
		this.columned = columned;
		this.cache = cache;
		// textField stays true unless the cache says otherwise; list values and columns without a
		// cache always export as text.
		if (field instanceof DSField && !multiValue && cache != null)
			textField = cache.isTextField((DSField) field);
	}

	/**
	 * An object of the grid by its cell type (1 chart, 2 picture, 3 shape, 5 title; -1 a text
	 * made by the export) of the report at commuIndex.
	 */
	public Column(int index, int commuIndex, Object obj, Locale locale, int type,
			ImageEngine imageEngine, boolean columned, ExcelCache cache) {
		this.index = index;
		this.chartComNum = commuIndex;
		this.locale = locale;
		this.type = type;
		this.imageEngine = imageEngine;
		this.columned = columned;
		this.cache = cache;
		// A ready text brings its own text and colours but no field, and has no border colour.
		if (obj instanceof ReadyTextCell) {
			readyText = (ReadyTextCell) obj;
			value = readyText.text;
			colors = new Color[] {readyText.foreground, readyText.background, null};
		} else {
			field = obj;
		}
	}

	/** whether the field is shown as its text (true) or drawn as an image */
	public void setIsTextField(boolean textField) {
		this.textField = textField;
	}

	/** whether the cell is written without its border colour */
	public void setNoBorderColor(boolean noBorderColor) {
		this.noBorderColor = noBorderColor;
	}

	public Color[] getColors() {
		return colors;
	}

	/**
	 * What the sheet gets for this column at the row, null when the object gives nothing.
	 */
	public Object getField(int row, ExcelFactory factory) {
		// Ready texts and fieldless columns always become labels; a null value gives an empty
		// label.
		if (field == null || readyText != null)
			return makeTextCell(row, factory, value == null ? "" : value, null);
		// Charts and maps go back as they are, for the writer to place.
		if (field instanceof DSChartPlatform || field instanceof DSMap || field instanceof DSGMap)
			return field;
		if (field instanceof DSPicture) {
			PictureInfo info = new PictureInfo((DSPicture) field);
			info.setLink(getLink((JRObjectResult) field, factory));
			return info;
		}
		// This must stay before the Render check so that a text render becomes a text cell rather
		// than an image.
		if (field instanceof RenderText)
			return makeTextCell(row, factory, ((Render) field).getText(), null);
		// Sizes of 0 make the image take the render's own size.
		if (field instanceof Render)
			return makeImageLink((Render) field, 0, 0, null);
		if (field instanceof MergeFieldInfor) {
			DSField first = ((MergeFieldInfor) field).getField();
			// A merged field shows the column's joined text and takes the link of its first field.
			return makeTextCell(row, factory, value == null ? "" : value, getLink(first, factory));
		}
		// Without an image engine the field falls through and is written as text.
		if (field instanceof DSField && !textField && imageEngine != null) {
			DSField f = (DSField) field;
			// A given size overrides the field's own: index 0 is the width, 1 the height.
			int w = size == null ? f.getWidth() : size[0];
			int h = size == null ? f.getHeight() : size[1];
			return makeImageLink(f.getRender(), w, h, getLink(f, factory));
		}
		HyperLink link = field instanceof JRObjectResult ? getLink((JRObjectResult) field, factory) : null;
		// List values never become number cells, because their text joins several values.
		if (field instanceof DSDBField && !multiValue) {
			long s = System.currentTimeMillis();
			DbValue dv = ((DSDBField) field).getValue();
			Object v = dv == null || dv.isNull() ? null : dv.getObject();
			getDbValue += System.currentTimeMillis() - s;
			// A number cell is made only when the shown text reads back as the same value. For
			// example, "1,234" in an English locale gives 1234 and a number cell. "$1,234" or
			// "12%" does not parse to the end, so it stays a label with its formatted text.
			if (v instanceof Number && isNumberText(value, (Number) v, ((DSDBField) field).getLocale())) {
				NumberCell cell = factory.createNumberCell(row, index);
				cell.setValue(((Number) v).doubleValue());
				cell.setCellStyle(getStyle());
				if (link != null)
					cell.setHyperLink(link);
				return cell;
			}
		}
		// A null value falls back to toString for visible results, otherwise to an empty string.
		String text = value;
		if (text == null)
			text = field instanceof JRVisiableResult ? field.toString() : "";
		return makeTextCell(row, factory, text, link);
	}

	/**
	 * whether the text shows the number itself, read in the locale the field was formatted in,
	 * with no more than grouping or a sign on it
	 */
	private static boolean isNumberText(String text, Number number, Locale locale) {
		if (text == null)
			return false;
		String s = text.trim();
		ParsePosition at = new ParsePosition(0);
		// Parsing with a ParsePosition does not throw; on failure it returns null and leaves the
		// index at 0. The trim stops surrounding blanks from blocking a full match.
		Number n = NumberFormat.getNumberInstance(locale).parse(s, at);
		return n != null && at.getIndex() == s.length() && n.doubleValue() == number.doubleValue();
	}

	/**
	 * the style of the cell: the foreground and background of the column and the wrap the export
	 * gives its field, null without colours
	 */
	private CellStyle getStyle() {
		// Without colours there is no style. Word wrap comes from the cache, and only for DSField.
		return colors == null ? null : new BasicCellStyle(colors[0], colors[1],
				field instanceof DSField && cache != null && cache.getWordWrap((DSField) field));
	}

	private ExcelCell makeTextCell(int row, ExcelFactory factory, String text, HyperLink link) {
		long s = System.currentTimeMillis();
		LabelCell cell = factory.createLabelCell(row, index);
		cell.setValue(text);
		cell.setCellStyle(getStyle());
		if (link != null)
			cell.setHyperLink(link);
		makeFormat += System.currentTimeMillis() - s;
		return cell;
	}

	/** the render drawn as an image, at the given size or the render's own */
	private ImageLink makeImageLink(Render render, int w, int h, HyperLink link) {
		// A null here becomes the column's result, so the sheet gets nothing for it.
		if (render == null || imageEngine == null)
			return null;
		ImageInfo info = imageEngine.getImage(true, false, render);
		if (info == null)
			return null;
		Image img = info.getImage();
		// A width or height of 0 or below uses the render's own.
		return new ImageLink(img, w > 0 ? w : render.getWidth(), h > 0 ? h : render.getHeight(), link);
	}

	/** the link the report gives the object, null when it has none */
	private HyperLink getLink(JRObjectResult result, ExcelFactory factory) {
		// Without a link communicator nothing links.
		if (linkComm == null || result == null)
			return null;
		String s = linkComm.getLinkedInfo(result.getLinkCondition());
		// Empty link info counts as no link.
		if (s == null || s.length() == 0)
			return null;
		return factory.createHyperLink(s, null, 3);
	}
}
