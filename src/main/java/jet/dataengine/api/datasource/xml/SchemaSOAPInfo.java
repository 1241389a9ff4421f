package jet.dataengine.api.datasource.xml;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;

/**
 * The metadata source of a web service message: the schemas of the service description, the
 * binding style ("rpc" or "document") and the operation.
 */
public class SchemaSOAPInfo {
	/**
	 * All fields start null.
	 */
	private XmlSchema[] xmlSchemas;
	/**
	 * Nothing here checks that the style is "rpc" or "document".
	 */
	private String style;
	private QName operationQName;

	public XmlSchema[] getXmlSchemas() {
		return xmlSchemas;
	}

	public void setXmlSchemas(XmlSchema[] xmlSchemas) {
		this.xmlSchemas = xmlSchemas;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public QName getOperationQName() {
		return operationQName;
	}

	public void setOperationQName(QName operationQName) {
		this.operationQName = operationQName;
	}
}
