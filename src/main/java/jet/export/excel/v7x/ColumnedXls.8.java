package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSlider;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderList;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.LocInfo;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.ReadyTextCell;
import jet.thinviewer.JReportGoogleMap;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;

/**
 * Writes report sections into one sheet, one grid row per sheet row, with rowOffset carrying the
 * rows written by earlier sections.
 */
class ColumnedXls extends ExportToXls1 {

	/**
	 * rowNum is relative to the current section, and each branch adds rowOffset to get the sheet
	 * row. The exact type codes tested after the mask tests have none of the 0x100, 0x40 or 0x80
	 * bits, so the mask branches cannot catch them.
	 */
	private void addElements(JRObjectResult result, int rowNum, int colNum)
			throws IOException, JRStopEngineException,DocumentException{

		int type = result.getObjectType();
		if (type == 4096) {

			Color[] colors = new Color[3];

			// hyperlinks without a display image keep their own colors
			if (result instanceof JHyperLinkRslt) {

				Image img = getImagePropertyByName(result, "displayImage");
				
				if (img == null) {
				
					Color color = getColorPropertyByName(result,
							"foreground");
					Color back = getColorPropertyByName(result,
							"background");

					colors[0] = color;
					colors[1] = back;
				}
			}
			Column col = new Column(colNum, result.toString(), colors, result,_locale, imageEngine, isColumned,excelCache);
			Object e = col.getField(rowNum+rowOffset, factory);

			// addCellOrLink adds rowOffset itself, so it gets the section row here.
			addCellOrLink(e,result,rowNum,colNum);

		} else if ((type & 0x100) == 256) {

			addField((DSField) result, rowNum+rowOffset, colNum);

		} else if (type == 262183) {

			addMultiValue((DSMultiValueContainer) result, rowNum+rowOffset, colNum);

		} else if ((type & 0x40) == 64) {

			DSChartPlatform pf = (DSChartPlatform) result;
			
			String key = getChartInfoKey(pf);

			// The chart box runs from this cell to ColumnNumber columns right and RowNumber rows
			// down.
			int firstCol = colNum + columnNumberOf(result);
			int firstRow = rowNum+rowOffset + rowNumberOf(result);

			LocInfo info = factory.createLocInfo(colNum, rowNum+rowOffset,firstCol, firstRow);

			{
				Object img = null;

				// A cached chart image wins over a stored native chart. Either one is removed once
				// used, so each key is written at most once, and nothing is written when neither
				// exists.
				img = chartImages.get(key);	
				if (img != null) {

					if(deferred == null)deferred = new Stack();

					Image image = (Image) chartImages.remove(key);

					deferred.push(new ImageCell(info,image));

				} else {

					ChartInfoStore chartInfoStore = (ChartInfoStore)chartInfoStores.remove(key);

					if (chartInfoStore != null) {

						chartInfo = chartInfoStore.chartInfo;

						sheet.addChart(chartInfo, info);
					}
				}

			}

		} else if ((type & 0x80) == 128) {
			int endRow = rowNum + rowOffset;
			int endCol = columnNumberOf(result);
			// A picture with no column span takes one column, widened to the picture width. For
			// example, 1 inch gives 72*256/5 = 3686. Widths are only raised, and they are clamped
			// to fit the short array.
			if(endCol <= 0) {
				endCol = 1;
				if(columnWidths!=null) {
					int w = (int)(Unit.convertUnitToInch(((DSPicture)result).getWidth())*72.0*256.0/5.0);
					if(w>Short.MAX_VALUE) w = Short.MAX_VALUE;
					if(columnWidths[colNum]<w) columnWidths[colNum] = (short)w;
				}
			}
			endCol += colNum;
			int RowNumber = rowNumberOf(result);
			if(RowNumber<=0) {
				RowNumber = 1;
				// The height is in points times 20, so 1 inch gives 1440, clamped to short range.
				int h = (int)(Unit.convertUnitToInch(((DSPicture)result).getHeight())*72.0*20.0);
				if(h>Short.MAX_VALUE) h = Short.MAX_VALUE;
				setRowHeight(endRow, (short)h);
			}
			endRow += RowNumber;
			// The picture spans RowNumber rows, ending at endRow.
			LocInfo info = factory.createLocInfo(colNum, endRow-RowNumber,endCol, endRow);
			if(deferred == null)deferred = new Stack();
		
			Column column = new Column(0, "", null, result, curBaseComm, curBaseOption, imageEngine, isColumned,excelCache);
			PictureInfo cell = (PictureInfo)column.getField(0, factory);
			cell.setLoc(info);

			// Pictures are drawn only after all cells of the rows are written.
			deferred.push(cell);

		} else if (result instanceof DSTextObj) {

			String text = "";

			DSField field = null;

			Vector children = ((DSTextObj)result).getChildren();

			for (int i = 0; i < children.size(); i++) {

				JRObjectResult elements = (JRObjectResult) children.elementAt(i);

				int elementType = elements.getObjectType();

				if(isExport(result)){

					if ((elementType & 0x80) == 128) {
						rowNum+=rowOffset;
						int fRow = colNum + columnNumberOf(elements);
						int sRow = rowNum + rowNumberOf(elements);
						LocInfo info = factory.createLocInfo(colNum, rowNum, fRow, sRow);
						if(deferred == null)deferred = new Stack();
						DSPicture cell = (DSPicture)elements;
						deferred.push(new ImageCell(info,cell));
					}else if ((elementType & 0x100) == 256) {

						// Child field texts are joined into one cell.
						text += elements.toString() ;

						// The cell takes its field from the first child that is not a DSDBField.
						// It stays null when every child is a DSDBField.
						if(field == null && !(elements instanceof DSDBField)){
							field = (DSField)elements;
						}
					}
				}
			}

			fitTextWidth(colNum,text, result);

			addTextCell(field,text,rowNum + rowOffset,colNum,false);

		} else if (type == 262178) {

			DSParagraph value = (DSParagraph) result;

			String text = getParagraphValue(value);

			fitTextWidth(colNum,text,value);

			addParagraph(value, text, rowNum + rowOffset, colNum);

		}else if (type == 40){
        	
			int fRow = rowNum + rowOffset;
			int sCol = colNum;			
			LocInfo info =factory.createLocInfo(sCol,fRow,sCol+1,fRow+1);

			if(deferred == null)deferred = new Stack();
			
			DSMap map = (DSMap)result;
			Image img2 = new JReportMap().getMapImage(map);
			if(img2 != null){				
				int width = getIntPropertyByName(map,"Width");
				int height = getIntPropertyByName(map,"Height");
				
				// The map fills one cell. For example, 1 inch of width gives 3686, and divided by
				// 1.42 that is a column width of 2596. 1 inch of height gives 1440. Both are
				// clamped to short range.
				int height2 = (int)(Unit.convertUnitToInch(height)*72.0*100.0/5.0);
				int w = (int)(Unit.convertUnitToInch(width)*72.0*256.0/5.0);	
				int col_w = (int)(w/1.42);
				if(col_w>Short.MAX_VALUE)col_w=Short.MAX_VALUE;
				if(height2>Short.MAX_VALUE)height2=Short.MAX_VALUE;
				
				if(columnWidths!=null && columnWidths[sCol]<col_w)
					columnWidths[sCol] = (short)col_w;
				
				setRowHeight(fRow, (short)height2);
				deferred.push(new ImageCell(info, img2));
			}
		}else if(type == 33554465){
			int fRow = rowNum + rowOffset;
			int sCol = colNum;			
			LocInfo info =factory.createLocInfo(sCol,fRow,sCol+1,fRow+1);

			if(deferred == null)deferred = new Stack();

			DSGMap map = (DSGMap)result;
			Image img2 = new JReportGoogleMap().getMapImage(map);
			if(img2 != null){				
				int width = getIntPropertyByName(map,"Width");
				int height = getIntPropertyByName(map,"Height");

				int height2 = (int)(Unit.convertUnitToInch(height)*72.0*100.0/5.0);
				int w = (int)(Unit.convertUnitToInch(width)*72.0*256.0/5.0);	
				int col_w = (int)(w/1.42);
				if(col_w>Short.MAX_VALUE)col_w=Short.MAX_VALUE;
				if(height2>Short.MAX_VALUE)height2=Short.MAX_VALUE;

				if(columnWidths!=null && columnWidths[sCol]<col_w)
					columnWidths[sCol] = (short)col_w;

				setRowHeight(fRow, (short)height2);
				deferred.push(new ImageCell(info, img2));
			}
		}else if (type == 65540) {
			DSFilterControl control = (DSFilterControl) result;
			// Filter controls, buttons and sliders are exported through their render, like other
			// single cells.
			Column col = new Column(colNum, null, null, control.getRender(),_locale,  imageEngine, isColumned, excelCache);
			Object e = col.getField(rowNum+rowOffset, factory);
			addCellOrLink(e,control,rowNum,colNum);
		}else if (type == 65541) { 
			DSNavigateButton button = (DSNavigateButton)result;
			Column col = new Column(colNum, null, null, button.getRender(), _locale, imageEngine, isColumned,excelCache);
			Object e = col.getField(rowNum+rowOffset, factory);
			addCellOrLink(e,button,rowNum,colNum);
		}else if (type == 65542) {
			DSSlider slider = (DSSlider)result;
			Column col = new Column(colNum, null, null, slider.getRender(), _locale, imageEngine, isColumned, excelCache);
			Object e = col.getField(rowNum+rowOffset, factory);
			addCellOrLink(e,slider,rowNum,colNum);
		}else {			

			// Unknown types are skipped, and they are logged only in debug mode.
			if(JRLog.isAd()) JRLog.print("now can not treat this object : " + result + " when exporting line 1730 ");
		}
	}

	/**
	 * An ImageLink is deferred with its box, an ExcelCell is added at once, and anything else is
	 * dropped.
	 */
	private void addCellOrLink(Object e, JRObjectResult result,int rowNum, int colNum)throws DocumentException{

		if(e instanceof ImageLink){
			int fRow = rowNum + rowOffset;
			int sRow = fRow;
			int fCol = colNum;
			int sCol = 0;
			int colNumber = 0;
			int rowNumber = 0;
			Object p1 = result.getPropertyByName("ColumnNumber"),p2 = result.getPropertyByName("RowNumber");
			// A span value below 1 becomes 2, and it is used only when both span properties are
			// present.
			if(p1!=null && p2!=null){
				colNumber = columnNumberOf(result);
				rowNumber = rowNumberOf(result);
				if(colNumber<1)colNumber = 2;
				if(rowNumberOf(result)<1)rowNumber = 2;
				sCol = fCol + colNumber;
				sRow = fRow + rowNumber;
			}else{
				// Without span properties the image takes one cell, and its column is widened to
				// the image width.
				int width = ((ImageLink)e).width;
				int heigth = ((ImageLink)e).height;
				widenColumn(colNum,width);
			
				sCol = fCol + 1;
				sRow = fRow + 1;
			}			
			LocInfo info =factory.createLocInfo(colNum,fRow,sCol,sRow);
			
			((ImageLink)e).setLoc(info);
			if(deferred == null)deferred = new Stack();		
			deferred.push(e);			
		}else if(e instanceof ExcelCell){
			sheet.addCell((ExcelCell)e);
		}
	}
	
	private void addParagraph(DSParagraph paragraph,
			String text, int rowNum, int colNum)throws JRStopEngineException,DocumentException{

		Color[] colors = getParagraphColor(paragraph);
		Column col = new Column(colNum, text, colors, paragraph, curBaseComm, curBaseOption, true, imageEngine, isColumned,excelCache);
		Object f = col.getField(rowNum, factory);
		if (f instanceof ExcelCell) {
			sheet.addCell((ExcelCell) f);
		} else if (JRLog.isAd()) {
			JRLog.print("Produce the multivalue container value error");
		}
	}

	private void addMultiValue(DSMultiValueContainer mc, int rowNum, int colNum)
	throws JRStopEngineException,DocumentException{

		Render render = mc.getRender();

		Color[] colors = new Color[3];

		// A null render value writes no cell.
		String value = getRenderValue(render, null);

		if (value != null) {

			fitTextWidth(colNum, value, mc);

			Color back = getColorPropertyByName(mc, "Background");

			// The foreground is always black here; only the background comes from the object.
			colors[0]=Color.black;
			colors[1]=back;			

			Column col = null;
			if (render instanceof RenderList) {
				col = new Column(colNum, value ,colors, mc, curBaseComm,curBaseOption, true, imageEngine, isColumned,excelCache);
			}else {
				col = new Column(colNum, value, colors, mc, curBaseComm,curBaseOption, false, imageEngine, isColumned,excelCache);
			}
			Object f = col.getField(rowNum, factory);
			if (f instanceof ExcelCell) {
				sheet.addCell((ExcelCell) f);
			} else if (JRLog.isAd()) {
				JRLog.print("Produce the multivalue container value error");
			}
		}
	}

	private void addSection(DSSection section)throws IOException,
			JRStopEngineException,DocumentException{

		Object[][] tmp = toCellGrid(section);

		addRows(tmp);
	}

	/**
	 * Each row is cut to maxCols. Cell kinds not matched below are ignored.
	 */
	private void addRows(Object[][] newCells)throws IOException, JRStopEngineException,DocumentException{

		int rowLen = newCells.length;

		for (int i = 0; i < rowLen; i++) {

			int colLen = (newCells[i].length > maxCols) ? maxCols
					: newCells[i].length;

			// The widths array grows to the widest row seen and keeps earlier widths.
			if(columnWidths == null){
				columnWidths = new short[colLen];
			}else if(columnWidths.length<colLen){
				short[] addChart2 = new short[colLen];
				for(int k = 0;k<columnWidths.length;k++){
					addChart2[k] = columnWidths[k];
				}
				columnWidths = addChart2;
			}

			for (int colNum = 0; colNum < colLen; colNum++) {

				if (newCells[i][colNum] != null) {

					if (newCells[i][colNum] instanceof JRObjectResult) {

						addElements((JRObjectResult) newCells[i][colNum], i,
								colNum);

					} else if(newCells[i][colNum] instanceof FieldContainer ){

						addMergedField((FieldContainer)newCells[i][colNum], i,
								colNum);

					}else if (newCells[i][colNum] instanceof Vector) {

						List ve = (Vector) newCells[i][colNum];

						for (int j = 0; j < ve.size(); j++) {

							addElements((JRObjectResult) ve.get(j), i, colNum);
						}
					}else if (newCells[i][colNum] instanceof PargarphValue) {
						addPargarphValue((PargarphValue) newCells[i][colNum], i, colNum);

					}else if(newCells[i][colNum] instanceof ReadyTextCell){
						addFormula((ReadyTextCell) newCells[i][colNum], i, colNum);
					}
				}
			}
		}
		
		// images, pictures and image links are written after all cells of the rows
		if (deferred != null) {
			// Drains exactly the items pushed so far, newest first.
			int size = deferred.size();
			while(--size >= 0) {				
				Object obj = deferred.pop();	
				if(obj instanceof ImageCell){
					ImageCell ic = (ImageCell) obj;
					LocInfo picLoc = ic.picLoc;
					if(ic.isImage){
						writeImage((Image)ic.image, picLoc);
					}else {
						DSPicture pic = (DSPicture)ic.cell;
						int objectType = pic.getObjectType();
						// Only type 128 is written as a picture and 129 as media; other picture
						// types write nothing.
						if(objectType == 128)	writePicture(pic, picLoc);
						if(objectType == 129)  writeMediaField(pic,picLoc);
					}					
				}else if(obj instanceof PictureInfo){
					PictureInfo temp = (PictureInfo)obj;
					DSPicture picture = temp.getPicture();
					LocInfo loc = temp.getLoc();
					int objectType = picture.getObjectType();
					if(objectType == 128)	writePicture(picture, loc,temp.getLink());
					if(objectType == 129)  writeMediaField(picture,loc);
				}else if (obj instanceof ImageLink){	
					ImageLink ic = (ImageLink)obj;
					LocInfo loc = ic.getLoc();
					Image img = ic.img;		
					if(ic.getStyle()!=null)
						writeImageLinkBackgroud(loc,sheet,ic.getStyle());
					writeImageToSheet(img,loc,ic.getLink());
				}
			}
		}
		
		// This must come after all rows are added, because addElements reads rowOffset for every
		// cell of this section.
		rowOffset+=rowLen;
	}

	
	private void addFormula(ReadyTextCell p, int rowNum, int colNum)throws JRStopEngineException,DocumentException{
		
		Column col = new Column(colNum, 0, p, _locale, -1,imageEngine, isColumned,excelCache);
		Object f = col.getField(rowNum, factory);
		
		if (f instanceof ExcelCell) {
			sheet.addCell((ExcelCell) f);
		}
	}
	private void addPargarphValue(PargarphValue p,int rowNum, int colNum)
	throws JRStopEngineException, IOException,DocumentException{		
		if(p.hasObject){
			if(p.obj instanceof DSPicture){
				
				// A paragraph picture fills a single cell, sized from the paragraph width and
				// height.
				LocInfo info = factory.createLocInfo(colNum,rowNum,colNum+1,rowNum+1);
				Column column = new Column(0, "", null, p.obj, curBaseComm, curBaseOption, imageEngine, isColumned,excelCache);
				PictureInfo cell = (PictureInfo)column.getField(0, factory);
				cell.setLoc(info);
				if(columnWidths!=null){
					int w = p.w;
					// Same width rule as pictures: 1 inch gives 3686, clamped and only raised.
					int _w = (int)(Unit.convertUnitToInch(w)*72.0*256.0/5.0);
					if(_w>Short.MAX_VALUE) _w = Short.MAX_VALUE;
					if(columnWidths[colNum]<_w) columnWidths[colNum] = (short)_w;
				}
				int w = p.h;
				int h = (int)(Unit.convertUnitToInch(w)*72.0*20.0);
				if(h>Short.MAX_VALUE) h = Short.MAX_VALUE;
				setRowHeight(rowNum, (short)h);
				
				if(deferred == null)deferred = new Stack();
				deferred.push(cell);
			}else if(p.obj instanceof DSField){
				addField((DSField) p.obj, rowNum, colNum);
			}else if(p.obj instanceof DSChartPlatform){

				DSChartPlatform pf = (DSChartPlatform) p.obj;

				String key = getChartInfoKey(pf);
				
				int firstCol = colNum + columnNumberOf(pf);
				int firstRow = rowNum + rowNumberOf(pf);

				LocInfo info = factory.createLocInfo(colNum, rowNum,firstCol, firstRow);

				{
					Object img = null;

					// Same choice as for charts: a cached image first, otherwise the stored chart,
					// each removed once used.
					img = chartImages.get(key);	
					if (img != null) {

						if(deferred == null)deferred = new Stack();

						Image image = (Image) chartImages.remove(key);
						deferred.push(new ImageCell(info,image));

					} else {
						ChartInfoStore chartInfoStore = (ChartInfoStore) chartInfoStores.remove(key);

						chartInfo = chartInfoStore.chartInfo;

						sheet.addChart(chartInfo, info);
					}
				}
			}
		}else{
			// Text values are written with empty colors.
			Color[] colors = new Color[3];
			Object f = new Column(colNum, p.getValue(), colors, p.obj, curBaseComm, curBaseOption ,true, imageEngine, isColumned,excelCache)
			.getField(rowNum, factory);
			if(f instanceof ExcelCell){
				sheet.addCell((ExcelCell) f);
			}
		}
	}
	
	
	private void addMergedField(FieldContainer field, int rowNum, int colNum)
	throws JRStopEngineException,DocumentException{		
		MergeFieldInfor mf = field.getMergeInfor();
		
		// The column is fitted to the merged text at the field font size.
		fitColumnWidth(colNum, field.getString(), mf.getWidth(), getIntPropertyByName(mf.getField(),"FontSize"));
		
		Color[] colors = excelCache.getFieldColor(mf.getField());
		
		Column column = new Column(colNum, field.getString(), colors,mf, curBaseComm, curBaseOption, imageEngine, isColumned,excelCache);
		ExcelCell cell = (ExcelCell)column.getField(rowNum+rowOffset, factory);
		sheet.addCell(cell);		
	}
	/**
	 * Either a text value (hasObject false) or an object to place (text stays null, so getValue
	 * returns null).
	 */
	class PargarphValue{

		int x,y,w,h;
		StringBuffer text;
		boolean hasObject;
		Object obj;


		public PargarphValue(int x, int y, int w, int h, String value, Object obj) {
			set(x,y,w,h);
			text = new StringBuffer(value);
			this.obj = obj;
		}

		public PargarphValue(int x, int y, int w, int h, Object obj) {
			set(x,y,w,h);
			this.hasObject = true;
			this.obj = obj;
		}
		private void set(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public void addWidth(int width) {
		}

		public void addValue(String value) {
			text.append(value);
		}

		public String  getValue() {
			if(text!=null){
				return text.toString();
			}
			else return null;
		}

		/**
		 * Extends the width by length units.
		 */
		public void add(int length) {
			w+=length;
		}

	}	
	
	/**
	 * The object must carry a RowNumber property; its value is cut to short range.
	 */
	private int rowNumberOf(JRObjectResult result) {
		Number n = (Number)result.getPropertyByName("RowNumber").getObject();
		return n.shortValue();
	}
	
	/**
	 * The object must carry a ColumnNumber property; its value is cut to short range.
	 */
	private int columnNumberOf(JRObjectResult result) {
		Number n = (Number)result.getPropertyByName("ColumnNumber").getObject();
		return n.shortValue();
	}
	
	// rows already written by earlier sections
	private int rowOffset;


	/**
	 * One width per sheet column, only ever raised.
	 */
	private short[] columnWidths;
	private long processedCount = 0l;
	private boolean pending = false;

	private Hashtable cacheTable;

	private Hashtable lookupTable;

}
