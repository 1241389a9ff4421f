package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.LabelCell;

/**
 * Excel中字符串单元格，继承Cell类。先用构造方法指定行号与列号，再用setValue方法设置字符串文本。
 */
public class LabelCellImp extends Cell implements LabelCell {
	/**
	 * 写到硬盘时的字符串位置。
	 */
	private int stringIndex = -1;

	/**
	 * 字符串文本。
	 */
	private String text;

	/**
	 * 构建具有指定的行号与列号的LabelCell对象。
	 * @param rowNum 行编号。
	 * @param colNum 列编号。
	 */
	public LabelCellImp(int rowNum, short colNum) {
		super(rowNum, colNum);
	}

	/**
	 * 将值写到硬盘文件。
	 */
	void dumpValue(DataOutput out) throws IOException {
		// Only the string index is stored, so the text must already be turned into an index; the
		// text itself is not written.
		out.writeInt(stringIndex);
	}

	/**
	 * 从硬盘文件读取。
	 */
	void loadValue(DataInput in) throws IOException {
		stringIndex = in.readInt();
	}

	void writeValue(XMLStreamWriter streamWriter) throws XMLStreamException {
		// A cell still at -1 has no shared string and gets neither the t attribute nor a value.
		if (stringIndex >= 0) {
			streamWriter.writeAttribute("t", "s");
			streamWriter.writeStartElement("v");
			streamWriter.writeCharacters(String.valueOf(stringIndex));
			streamWriter.writeEndElement();
		}
	}

	/**
	 * 置字符串文本。
	 * @param text 字符串文本。
	 */
	public void setValue(String text) {
		this.text = text;
	}

	/**
	 * 得到字符串文本。
	 * @return 字符串文本。
	 */
	String getText() {
		return this.text;
	}

	/**
	 * 置字符串位置，并清除字符串文本。
	 * @param stringIndex 字符串位置。
	 */
	void setStringIndex(int stringIndex) {
		this.stringIndex = stringIndex;
		// Once indexed, the text is dropped and the index is the only value.
		this.text = null;
	}

	/**
	 * 得到该Cell的类型。
	 * @return 字符串类型。
	 */
	public byte getCellType() {
		// Must match case 2 in InnerRow.load and InnerRow.skip.
		return 2;
	}

	/** 跳过字符串单元格的数据
	 *
	 * @param in 输入流
	 * @throws IOException
	 */
	static void skip(DataInput in) throws IOException{
		//读取字符串位置
		in.readInt();
		//读取格式id
		Cell.skip(in);
	}


}
