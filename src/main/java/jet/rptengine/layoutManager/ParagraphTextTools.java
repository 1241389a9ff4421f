package jet.rptengine.layoutManager;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.Image;
import java.util.Vector;

import jet.datastream.DSPicture;
import jet.datastream.JRVisiableResult;
import jet.report.JetRptField;
import jet.util.TextBreaker;

/**
 * Measures and line layout used for the content of paragraphs.
 */
public class ParagraphTextTools
{
	/**
	 * Lays the elements out in lines from y down, each line as many elements as fit the width
	 * (one at least), aligned by the paragraph's horizontal alignment: 0 left, 1 center, 2 right,
	 * 3 justified (the last line stays left).
	 */
	public static void layoutMultiLineElements(Vector elements, int y, int width, int halign)
	{
		// A null list lays nothing out.
		if (elements == null)
			return;
		int first = 0;
		while (first < elements.size())
		{
			int lineWidth = 0;
			int lineHeight = 0;
			int last = first;
			while (last < elements.size())
			{
				JRVisiableResult e = (JRVisiableResult) elements.get(last);
				// The first element of a line is always taken, even if wider than width. Each line
				// therefore takes at least one element.
				if (last > first && lineWidth + e.getWidth() > width)
					break;
				lineWidth += e.getWidth();
				lineHeight = Math.max(lineHeight, e.getHeight());
				last++;
			}
			int free = Math.max(0, width - lineWidth);
			// x starts at 0, the left edge of the width. Alignment values other than 1 and 2 start
			// lines at the left.
			int x = halign == 2 ? free : halign == 1 ? free / 2 : 0;
			int gaps = last - first - 1;
			// last equals the size only on the final line, so that line is never justified.
			boolean justify = halign == 3 && last < elements.size() && gaps > 0;
			for (int i = first; i < last; i++)
			{
				JRVisiableResult e = (JRVisiableResult) elements.get(i);
				e.setX(x);
				// elements sit on the bottom of their line
				e.setY(y + lineHeight - e.getHeight());
				x += e.getWidth();
				if (justify)
					x += free / gaps + (i - first < free % gaps ? 1 : 0);
			}
			y += lineHeight;
			first = last;
		}
	}

	/**
	 * True for a field whose value is known only when the report is laid out to its end (the
	 * group and page totals), so its text in a paragraph is made again later.
	 */
	public static boolean isDirtyField(JetRptField field)
	{
		// A null field, or one without a FieldType property, is not dirty.
		if (field == null || field.getPropertyByName("FieldType") == null)
			return false;
		String type = field.getPropertyByName("FieldType").toString();
		return type.equals("TotalGroupNumber") || type.equals("TotalPageNumber")
				|| type.equals("PageNofM");
	}

	/**
	 * The width of a picture sized from its own image, in units; its given width when it has
	 * no image.
	 */
	public static int getPictureW(DSPicture picture)
	{
		Image image = picture.getImage();
		// Image.getWidth returns -1 while the width is not yet known. The given width is used
		// then.
		if (image == null || image.getWidth(null) < 0)
			return picture.getWidth();
		return Unit.convertPixelToUnit(image.getWidth(null));
	}

	/**
	 * The height of a line of the font, in pixels.
	 */
	public static int textHeight(Font font)
	{
		// The height is rounded up so a fractional line height never cuts text.
		return (int) Math.ceil(TextBreaker.charsHeight("", font, false));
	}
}
