package jet.export.rtf.api;

import java.io.IOException;

import jet.export.rtf.api.flow.FlowObj;

/**
 * A page of an RTF document; places and sizes are in twips from the top left corner of the
 * page's printable area.
 */
public interface DocPage {
	/**
	 * In twips; 1440 is one inch.
	 */
	int getPageWidth();

	int getPageHeight();

	void drawLine(int x1, int y1, int x2, int y2, LineInfo lineInfo) throws IOException;

	/** @param shape the index of the shape type: 0 line, 1 rectangle, 2 round rectangle, 3 ellipse, 4 arc, 5 text box */
	void drawShape(int x, int y, int w, int h, FillInfo fillInfo, LineInfo lineInfo, int shape) throws IOException;

	void fillBackGround(int x, int y, int w, int h, FillInfo backFill) throws IOException;

	void fillRoundBoxBackGround(int left, int top, int width, int height, FillInfo backFill) throws IOException;

	/**
	 * left and top are in twips, like every place on the page.
	 */
	void writeImage(int left, int top, int width, int height, ImageInfo image) throws IOException;

	void addTable(Table table) throws IOException;

	void addParagraph(Paragraph paragraph);

	void addTextBox(TextBox textBox) throws IOException;

	void addField(Field field) throws IOException;

	void addFlowObject(FlowObj flowObj);

	void setPageHeader(PageHeader pageHeader);

	void setPageFooter(PageFooter pageFooter);

	/** marks the current place as the target of links to the name */
	void insertBookMark(String bookName);
}
