package jet.bean;

/**
 * Options of the export to XML: the file the report data is written to.
 */
public class XmlParameter {

	/**
	 * Null until set; nothing here checks the name.
	 */
	private String xmlFileName = null;

	public XmlParameter() {
	}

	public String getXmlFileName() {
		return xmlFileName;
	}

	public void setXmlFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}
}
