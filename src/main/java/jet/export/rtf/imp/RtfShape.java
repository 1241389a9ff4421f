/*
 * Produces one RTF drawing object: a \shp group built from stored bounds, a shape-type index, fill
 * and line settings, and a behind-document flag. Setters only store values. build assembles the
 * text once, in a fixed order: header with bounds, z-order and a new shape id from GlobalDoc, then
 * type, fill, border, behind-document, and an explicit unfilled marker when needed. The result is
 * cached until reset. render adds the closing braces.
 */
package jet.export.rtf.imp;

import java.awt.Color;
import java.io.IOException;

import jet.export.rtf.api.FillInfo;
import jet.export.rtf.api.GlobalDoc;
import jet.export.rtf.api.GradientInfo;
import jet.export.rtf.api.ImageInfo;
import jet.export.rtf.api.LineInfo;

/**
 * RTF中对象实现生成器
 *
 */
class RtfShape extends WriteTool{
	/**
	 * Filled by build; reset replaces it with an empty buffer.
	 */
	private StringBuffer body;
	private static final String SHAPE_START = "{\\shp{\\*\\shpinst";
	private static final String SHAPE_END = "}}";
	private GlobalDoc globalDoc;
	/**
	 * Cleared only by applyFill when a fill is actually used; build then skips the explicit
	 * fFilled 0.
	 */
	private boolean notFilled;
	/**
	 * Stops build from running twice, which would draw a second shape id and z-order from
	 * globalDoc.
	 */
	private boolean unbuilt;
	private boolean image;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int shapeType;
	private FillInfo fillInfo;
	private LineInfo lineInfo;
	private boolean behindDocument;

	/**
	 * 重设对象属性
	 *
	 */
	void reset(){ 
		this.body = new StringBuffer(420); //包含多数属性后AutoShape类型对象的容量
		notFilled = true;
		unbuilt = true;
		behindDocument = false;
		image = false; //初始状态默认为普通对象
		fillInfo = null;
		lineInfo = null;
	}
	
	/**
	 * 固定的图片对象标志
	 */
	private void appendHeaderFlag() {
		if(image){
			body.append("\\shpfhdr1");
		}else{
			body.append("\\shpfhdr0");
		}
	}
	
	/**
	 * 标志是否为图片对象
	 * @param image
	 */
	void setImage(boolean image){
		this.image = image;
	}
	
	/**
	 * 对象头部属性
	 */
	private void appendShapeHeader() {
		int id = 0;//已废弃
		// Every call takes a fresh z-order and shape id from globalDoc, so each emitted shape gets
		// its own values.
		body
				.append(SHAPE_START)
				.append("\\shpleft").append(left)
				.append("\\shptop").append(top)
				.append("\\shpbottom").append(bottom)
				.append("\\shpright").append(right)
				.append("\\shpfhdr0\\shpbxmargin\\shpbymargin")
				.append("\\shpwr1\\shpfblwtxt0\\shpz")
				.append(globalDoc.getZorder())
				.append("\\shplid").append(globalDoc.getNewShapeId());
	}
	
	/**
	 * 设置对象外接矩形的坐标
	 * @param left 左上角x坐标 
	 * @param top 左上角y坐标 
	 * @param right 右下角x坐标
	 * @param bottom 右下角y坐标
	 */
	void setBounds(int left, int top, int right, int bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * 设置对象形状
	 */
	private void appendShapeType(){
		// shapeType is an index into the ShapeType table; an index out of its range throws when
		// building.
		body.append("{\\sp{\\sn shapeType}{\\sv ")
		.append(ShapeType[shapeType])
		.append("}}");
	}
	
	/**
	 * 设置对象形状
	 * @param shapeType 形状类型在ShapeType中的下标
	 */
	void setShapeType(int shapeType){
		this.shapeType = shapeType;
	}
	
	/**
	 * 设置填充参数
	 * 
	 */
	private void applyFill() throws IOException {
		
		// Only the first of colour, image or gradient is used. If isFilled is true but all three
		// are null, nothing is written and no fFilled 0 is added either.
		if(fillInfo==null||fillInfo.isFilled()==false){ //若为null则不设置fillcolor，则为noFill
			return;			
		}
		
		notFilled = false;
		Color color = fillInfo.getColor();
		if (color != null) {
			body.append("{\\sp{\\sn fillColor}{\\sv ")
					.append(getColor(color)).append("}}")
					.append("{\\sp{\\sn fFilled}{\\sv 1}}");
		} else if (fillInfo.getImage() != null) {
			ImageInfo img = fillInfo.getImage();
			body.append("{\\sp{\\sn fillType}{\\sv 3}}"); //image
			body.append("{\\sp{\\sn fillBlip}{\\sv").append("{\\pict")
					.append("\\picscalex-1\\picscaley-1\\piccropl0")
					.append("\\piccropr0\\piccropt0\\piccropb0")
					.append("\\picw" + img.getImageWidth())
					.append("\\pich" + img.getImageHeight())
					.append("\\jpegblip\\bliptag1189660870{\\*\\blipuid 46e8c8c629798837d965a4b36bc28543}")
					.append((new String(img.getBytes()))).append("}}}");
		} else if(fillInfo.getGradient()!=null){ //渐变填充属性
			GradientInfo gradinfo = fillInfo.getGradient();
			Color endColor = gradinfo.getEndColor();
			Color startColor = gradinfo.getStartColor();
			// 不透明度为渐变透明度的补值
			int transparency = 100 - gradinfo.getTransparency();
			
			body.append("{\\sp{\\sn fFlipH}{\\sv 0}}").append("{\\sp{\\sn fFlipV}{\\sv 0}}");
			body.append("{\\sp{\\sn fillType}{\\sv 7}}");
			// The end colour becomes the fill colour and the start colour the back colour.
			body.append("{\\sp{\\sn fillColor}{\\sv ")
				.append(getColor(endColor)).append("}}")
				.append("{\\sp{\\sn fillOpacity}{\\sv ").append(getTradient(transparency)).append("}}");

			body.append("{\\sp{\\sn fillBackColor}{\\sv ")
 				.append(getColor(startColor)).append("}}")
				.append("{\\sp{\\sn fillBackOpacity}{\\sv ").append(getTradient(transparency)).append("}}");
 			
 			body.append("{\\sp{\\sn fillAngle}{\\sv -5898240}}");
		}
	}

	/**
	 * 设置对象的填充属性
	 * @param fillInfo
	 */
	void setFillInfo(FillInfo fillInfo){
		this.fillInfo = fillInfo;
	}
	
	/**
	 * 添加边框属性
	 * 
	 */
	private void applyBorder(){
		setBorderStyle(body, lineInfo);
	}
	
	/**
	 * 设置对象的边框属性
	 * @param lineInfo
	 * 
	 */
	void setLineInfo(LineInfo lineInfo){
		this.lineInfo = lineInfo;
	}
	
	/**
	 * SHAPE_END closes the \shpinst and \shp groups opened by SHAPE_START.
	 */
	String render() throws IOException{
		StringBuffer out = new StringBuffer();
		out.append(build());
		out.append(SHAPE_END);
		return out.toString();
	}
	
	/**
	 * 生成对象内容
	 * @return 对象内容
	 */
	String build() throws IOException{
		if(!unbuilt) return body.toString();
		
		//非直线对象按线宽的一半向内收缩外接矩形
		if(lineInfo!=null&&shapeType!=0){
			int dis = lineInfo.getTwipLineWidth()/2;
			left += dis;
			top += dis;
			right -= dis;
			bottom -= dis;
		}
		
		// The fill must run before the check below, because applyFill decides notFilled.
		appendShapeHeader();
		appendShapeType();
		applyFill();
		applyBorder();
		appendBehindDocument();
		//未填充时显式设置fFilled为0
		if(notFilled) body.append("{\\sp{\\sn fFilled}{\\sv 0}}"); 
		
		// After this, later setter calls do not change the output until reset is called.
		unbuilt = false;
		return body.toString();
	}
	
	private void appendBehindDocument(){
		if(behindDocument){
			body.append("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
		}
	}
	
	void setBehindDocument(boolean behindDocument){
		this.behindDocument = behindDocument;
	}
	
	/**
	 * reset sets the defaults: not filled, not behind the document, and no fill or line.
	 */
	RtfShape(GlobalDoc globalDoc){
		this.globalDoc = globalDoc;
		reset();
	}
}
