/*
 * Builds the RTF text of one page, which becomes one section, in two buffers. The constructor
 * writes the section preamble into headerText. On the first page that preamble also holds the
 * document stylesheet, paper size, margins and an optional background. On later pages it starts
 * with a section break instead. Drawing, table, paragraph, field, image and bookmark calls append
 * fragments to bodyText in call order. setPageHeader and setPageFooter add offsets to headerText
 * and keep their writers. getContents then joins preamble, header, footer and body.
 */
package jet.export.rtf.imp;

import java.awt.Color;
import java.io.IOException;

import jet.export.rtf.api.Field;
import jet.export.rtf.api.FillInfo;
import jet.export.rtf.api.GlobalDoc;
import jet.export.rtf.api.ImageInfo;
import jet.export.rtf.api.LineInfo;
import jet.export.rtf.api.PageFooter;
import jet.export.rtf.api.PageHeader;
import jet.export.rtf.api.PageInfo;
import jet.export.rtf.api.Paragraph;
import jet.export.rtf.api.Table;
import jet.export.rtf.api.TextBox;
import jet.export.rtf.api.flow.FlowObj;
import jet.export.rtf.api.writer.DocPageWriter;
import jet.export.rtf.api.writer.ImageFieldWriter;
import jet.export.rtf.api.writer.ParagraphWriter;
import jet.export.rtf.api.writer.TableWriter;
import jet.export.rtf.api.writer.TextBoxWriter;
import jet.export.rtf.api.writer.TextFieldWriter;

public class PageWriter extends WriteTool implements DocPageWriter {
	/**
	 * Collects page content in call order; getContents places it after the header and footer text.
	 */
	private StringBuffer bodyText = new StringBuffer();
	/**
	 * Holds the section preamble plus any header and footer offsets; getContents also uses it as
	 * the output buffer.
	 */
	private StringBuffer headerText = new StringBuffer();
	private int shapeZ = 0; //每写入一个图片对象加1，作为shp的z序
	private GlobalDoc globalDoc;
	/**
	 * Resets paragraph formatting before an image shape; \fs10 is a font size of 5 points, since
	 * RTF counts font size in half-points.
	 */
	private static final String PARAGRAPH_PREFIX = "\\pard\\plain \\dntblnsbdb\\nowidctlpar\\widctlpar\\adjustright \\fs10\\cgrid ";
	
	private FillInfo fillState = new FillInfo();
	
	private PageInfo pageInfo;
	private RtfPageHeaderWriter pageHeader;
	private RtfPageFooterWriter pageFooter;
	/**
	 * 构造器
	 * @param pageInfo 页面属性（纸张大小、边距、背景色）
	 * @param globalDoc 全局文档
	 * @param needStyleSheet 是否需要style表
	 */
	public PageWriter(PageInfo pageInfo, GlobalDoc globalDoc, 
			boolean needStyleSheet) {
		this.pageInfo = pageInfo;
		this.globalDoc = globalDoc;
		int width = pageInfo.getWidth();
		int height = pageInfo.getHeight();		
		
		StringBuffer tmpSelf;
		// When true, this is the first page, so document-wide settings are emitted; otherwise the
		// page opens with a section break that ends the previous page's section.
		if (needStyleSheet) {
			tmpSelf = new StringBuffer(128);
			tmpSelf.append("{\\stylesheet");			
			tmpSelf.append("\\viewkind1\\viewscale100}");
			// Width, height and margins go into the RTF controls unchanged, so PageInfo must
			// supply them in twips.
			tmpSelf.append("\\paperw").append(width).append("\\paperh")
					.append(height).append("\\margl").append(pageInfo.getLeftMargin()).append("\\margr").append(pageInfo.getRightMargin())
					.append("\\margt").append(pageInfo.getTopMargin()).append("\\margb").append(pageInfo.getBottomMargin());
			
			// Landscape only when width is strictly greater than height; for example 16838 x 11906
			// is landscape, and a square page stays portrait.
			if (width > height) {
				tmpSelf.append("\\landscape");
			}
		
			Color bkColor = pageInfo.getBackGround();
			// Compares full ARGB values, so a null or opaque-white background emits no background
			// shape.
			if (bkColor != null && bkColor.getRGB() != Color.WHITE.getRGB()) {
				// The page colour is written as a background shape that fills the page, and
				// \viewbksp1 turns background display on.
				tmpSelf.append("\\viewbksp1{\\*\\background {\\shp{\\*\\shpinst")
					.append("\\shpleft0\\shptop0\\shpright0\\shpbottom0")
					.append("\\shpfhdr0\\shpbxmargin\\shpbxignore\\shpbymargin\\shpbyignore")
					.append("\\shpwr0\\shpwrk0\\shpfblwtxt1");
				tmpSelf.append("{\\sp{\\sn shapeType}{\\sv 1}}{\\sp{\\sn fFlipH}{\\sv 0}}").append("{\\sp{\\sn fFlipV}{\\sv 0}}");
				tmpSelf.append("{\\sp{\\sn fillColor}{\\sv " + getColor(pageInfo.getBackGround()) + "}}");
				tmpSelf.append("{\\sp{\\sn fFilled}{\\sv 1}}{\\sp{\\sn lineWidth}{\\sv 0}}").append("{\\sp{\\sn fLine}{\\sv 0}}")
					.append("{\\sp{\\sn bWMode}{\\sv 9}}").append("{\\sp{\\sn fBackground}{\\sv 1}}")
					.append("{\\sp{\\sn fLayoutInCell}{\\sv 1}}}}}");
			}
			
			// Section-level copies of size and margins (the sxn controls) let each page section
			// carry its own paper size and orientation.
			tmpSelf.append("\\sectd");
			if (width > height) {
				tmpSelf.append("\\lndscpsxn");
			}
			
			tmpSelf.append("\\pgwsxn").append(width).append("\\pghsxn").append(height)
					.append("\\marglsxn").append(pageInfo.getLeftMargin()).append("\\margrsxn").append(pageInfo.getRightMargin())
					.append("\\margtsxn").append(pageInfo.getTopMargin()).append("\\margbsxn").append(pageInfo.getBottomMargin())
					.append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
		} else {
			tmpSelf = new StringBuffer(128);
			// The section break sits in a group with a 1-point font, so the paragraph that ends
			// the previous section takes almost no height.
			tmpSelf.append("{\\fs2 \\sect}\n");				
			
			tmpSelf.append("\\sectd");
			if (width > height) {
				tmpSelf.append("\\lndscpsxn");
			}
			
			tmpSelf.append("\\pgwsxn").append(width).append("\\pghsxn").append(height)
					.append("\\marglsxn").append(pageInfo.getLeftMargin()).append("\\margrsxn").append(pageInfo.getRightMargin())
					.append("\\margtsxn").append(pageInfo.getTopMargin()).append("\\margbsxn").append(pageInfo.getBottomMargin())
					.append("\\linex0\\endnhere\\sectdefaultcl\\sftnbj\n");
		}
		// Header and footer offsets added later append after this preamble.
		headerText.append(tmpSelf.toString());
		tmpSelf = null;
	}
	
	/**
	 * 在指定位置画直线
	 * @param x1 起始坐标
	 * @param y1
	 * @param x2 终止坐标
	 * @param y2
	 * @param lineInfo 直线属性
	 * @throws IOException 
	 */
	public void drawLine(int x1, int y1, int x2, int y2, LineInfo lineInfo) throws IOException {
		// Bounds here are the two endpoints. Shape type 0 is also the case RtfShape.build leaves
		// unshrunk, so the line keeps its exact ends.
		RtfShape line = new RtfShape(globalDoc);
		line.setBounds(x1, y1 , x2, y2);
		line.setShapeType(0);
		line.setLineInfo(lineInfo);
		bodyText.append(line.render());
		line = null;
	}
	
	/**
	 * 画某种形状
	 * @param x 左上角坐标
	 * @param y
	 * @param w 宽度
	 * @param h 高度
	 * @param fillInfo 填充属性
	 * @param lineInfo 线条属性
	 * @param shape 形状类型，见常量
	 */
	public void drawShape(int x,int y,int w,int h,FillInfo fillInfo,LineInfo lineInfo,int shape) throws IOException{
		RtfShape shp = new RtfShape(globalDoc);
		// Converts width and height to corner coordinates; for example x=100, w=50 gives a right
		// edge of 150.
		shp.setBounds(x, y, x+w, y+h);
		shp.setShapeType(shape);
		shp.setFillInfo(fillInfo);
		shp.setLineInfo(lineInfo);
		bodyText.append(shp.render());
		shp = null;
	}
	
	/**
	 * setPageHeader and setPageFooter must be called before this, because their offsets are
	 * appended to headerText, which is returned here.
	 */
	public String getContents() throws IOException {
		if (pageHeader != null) {
			headerText.append(pageHeader.getContents());
		}
		if (pageFooter != null) {
			headerText.append(pageFooter.getContents());
		}
		
		headerText.append(bodyText.toString());
		return headerText.toString();
	}
	
	/**
	 * 向页面中添加一个表格
	 * @param table
	 * @throws IOException 
	 */
	public void addTable(Table table) throws IOException {
		bodyText.append("\n");
		// Needs a TableWriter implementation, otherwise a ClassCastException is thrown. The
		// newline separates the table from earlier content.
		bodyText.append(((TableWriter)table).getContents());
		table = null;
	}
	
	/**
	 * 向页面中添加一个段落
	 * @param paragraph 段落
	 */
	public void addParagraph(Paragraph paragraph) {
		// Needs a ParagraphWriter implementation; any other Paragraph throws a ClassCastException.
		bodyText.append(((ParagraphWriter)paragraph).getContents());
	}
	
	/**
	 * 向页面添加一个文本框
	 */
	public void addTextBox(TextBox textBox) throws IOException{
		bodyText.append(((TextBoxWriter)textBox).getContents());
	}
	
	/**
	 * 填充背景色
	 * @param x 起始坐标
	 * @param y
	 * @param w 宽度
	 * @param h 高度
	 * @param backFill 填充属性
	 */
	public void fillBackGround(int x, int y, int w, int h, FillInfo backFill) throws IOException {
		// A null fill draws nothing.
		if (backFill == null) {
			return;
		}
		RtfShape line = new RtfShape(globalDoc);
		line.setBounds(x, y, x + w, y + h);
		line.setShapeType(1);
		line.setFillInfo(backFill);
		fillState.clear();
		// Placing the shape behind the document keeps text and table content drawn over the fill.
		line.setBehindDocument(true);
		bodyText.append(line.render());
	}
	
	/**
	 * 圆角矩形填充
	 */
	public void fillRoundBoxBackGround(int left, int top, int width, int height, FillInfo backFill) throws IOException{
		if(backFill==null)return;
		RtfShape line = new RtfShape(globalDoc);
		line.setBounds(left,top ,left+width,top+ height);
		line.setShapeType(2);
		// With no line info, build does not shrink the bounds, so the fill covers the full
		// rectangle.
		line.setLineInfo((LineInfo)null);
		line.setFillInfo(backFill);
		line.setBehindDocument(true);
		bodyText.append(line.render());
	}
	
	/**
	 * 添加单元格域
	 */
	public void addField(Field field) throws IOException {
		// Field type 0 is written as text; every other type is cast to ImageFieldWriter.
		if (field.getFieldType() == 0) {
			bodyText.append(((TextFieldWriter) field).getContents());
		} else {
			ImageFieldWriter imageField = (ImageFieldWriter)field;
			bodyText.append(imageField.getContents());
		}
	}
	
	/**
	 * 将图片写到指定的位置
	 * @param left 左上角x坐标
	 * @param top 左上角y坐标
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param image 图片对象
	 * @throws IOException 
	 */
	public void writeImage(int left, int top, int width, int height, ImageInfo image) throws IOException {
		// Writes the shape markup directly instead of through RtfShape. The z-order comes from
		// this page's own counter, and the shape id from globalDoc, which is shared across pages.
		StringBuffer tmp = new StringBuffer(512);
		tmp.append(PARAGRAPH_PREFIX)
		   .append("{\\shp{\\*\\shpinst")
		   .append("\\shpleft").append(left)
		   .append("\\shptop").append(top);
		tmp.append("\\shpright").append(width)
		   .append("\\shpbottom").append(height);
		tmp.append("\\shpfhdr").append(0)
		   .append("\\shpbxcolumn\\shpbxignore\\shpbypara\\shpbyignore\\shpwr1")
		   .append("\\shpwrk0\\shpfblwtxt0")
		   .append("\\shpz").append(shapeZ++)
		   .append("\\shplid").append(globalDoc.getNewShapeId())
		   .append("{\\sp{\\sn shapeType}{\\sv ")
				.append(ShapeType[5])
		   .append("}}");
		tmp.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}{\\sp{\\sn dyTextTop}{\\sv 0}}")
			 .append("{\\sp{\\sn dxTextRight}{\\sv 0}}{\\sp{\\sn dyTextBottom}{\\sv 0}}")
			 .append("{\\sp{\\sn lTxid}{\\sv 65536}}{\\sp{\\sn fLayoutInCell}{\\sv 1}}")
			 .append("{\\sp{\\sn fFilled}{\\sv ").append(0).append("}}");
		tmp.append("{\\sp{\\sn fLine}{\\sv 0}}")
			 .append("{\\shptxt ");
		// The picture goes inside the shape's text box (\shptxt) instead of as a fill.
		RtfImageObj imageObj = new RtfImageObj(false, image, globalDoc);
		tmp.append(imageObj.getContents());
		// Closes the \shptxt, \shpinst and \shp groups opened above.
		tmp.append("}}}");
		bodyText.append(tmp.toString());
		tmp = null;
		imageObj = null;
	}

	public void setPageHeader(PageHeader pageHeader) {
		this.pageHeader = (RtfPageHeaderWriter)pageHeader;
		// The header offset is the header position plus the top margin; for example a position of
		// 200 with a margin of 1440 gives \headery1640.
		headerText.append("\\headery")
				  .append(this.pageHeader.getPosition() + pageInfo.getTopMargin());
		this.pageHeader.setPageInfo(pageInfo);
	}		

	public int getPageWidth() {
		return pageInfo.getWidth();
	}
	
	public int getPageHeight() {
		return pageInfo.getHeight();
	}

	public void addFlowObject(FlowObj flowObj) {
		// A newline follows each flow object, so the next fragment starts on its own line.
		bodyText.append(flowObj.getContents());
		bodyText.append("\n");
	}

	public void setPageFooter(PageFooter pageFooter) {
		this.pageFooter = (RtfPageFooterWriter)pageFooter;
		// Mirrors setPageHeader, adding the bottom margin to the footer position.
		headerText.append("\\footery")
				  .append(this.pageFooter.getPosition() + pageInfo.getBottomMargin());
		this.pageFooter.setPageInfo(pageInfo);
	}	

	public void insertBookMark(String bookName) {
		// Start and end are written together, so the bookmark marks a position, not a span of
		// text.
		bodyText.append("{\\*\\bkmkstart ").append(bookName).append("}{\\*\\bkmkend ").append(bookName).append("}");
	}
}
