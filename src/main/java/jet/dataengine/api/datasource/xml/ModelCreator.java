package jet.dataengine.api.datasource.xml;

import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.universe.webservice.wsdl_1.JetUMessage;

/**
 * Builds the metadata tree of an XML data source from a schema, an instance document or a WSDL
 * message. A root is chosen from getNameList() with setRootDocs (or a message is given) before
 * process() is called.
 */
public interface ModelCreator {
	/**
	 * Holds the tree that process() builds from the chosen root or message.
	 */
	public MetadataContainer getMetadataContainer();

	public QName[] getNameList() throws DSException;

	/**
	 * The name should be one of those given by getNameList.
	 */
	public void setRootDocs(QName rootName) throws DSException;

	public void setMessage(JetUMessage message) throws DSException;

	public void process() throws DSException;
}
