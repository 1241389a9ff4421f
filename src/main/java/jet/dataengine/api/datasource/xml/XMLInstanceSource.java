package jet.dataengine.api.datasource.xml;

import jet.connect.DbValue;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.universe.JetUWSOperationConnection;
import jet.universe.webservice.JetUWSElement;
import jet.util.StringTools;

/**
 * Where the instance data of an XML source is read: a URI that may hold parameter references
 * (@name or @"name"), a stream the application gives, or a web service call. It is kept in the
 * catalog with the metadata tree; the parameter values and the stream are set per query run.
 */
public class XMLInstanceSource extends JetObject {
	public JetString instURI = new JetString(this, "InstanceURI");
	public JetString timeZone = new JetString(this, "TimeZone");

	/**
	 * These fields are transient, so Java serialization leaves them out; they are set per run,
	 * while instURI and timeZone are the stored settings.
	 */
	private transient InstanceSOAPInfo soapInfo;
	private transient ParameterValueList paramValueList;
	private transient InstanceStreamInfo streamInfo;

	public XMLInstanceSource() {
	}

	public XMLInstanceSource(String uri, String timeZoneId) {
		instURI.set(uri);
		timeZone.set(timeZoneId);
	}

	public XMLInstanceSource(InstanceSOAPInfo info, String timeZoneId) {
		soapInfo = info;
		timeZone.set(timeZoneId);
	}

	public InstanceSOAPInfo getSOAPInfo() {
		return soapInfo;
	}

	public String getTimeZone() {
		return timeZone.get();
	}

	/**
	 * The list is stored as given; the values are read only when getInstURI is called.
	 */
	public void setParamValueList(ParameterValueList list) throws DSException {
		paramValueList = list;
	}

	public ParameterValueList getParamValueList() {
		return paramValueList;
	}

	public void setStreamInfo(InstanceStreamInfo info) {
		streamInfo = info;
	}

	/** The stream to read in place of the URI, null when none was given. */
	public InstanceStreamInfo getStreamInfo() {
		return streamInfo;
	}

	/**
	 * The input elements of the web service operation whose metadata holds this source; null for a
	 * source that is not under an operation connection.
	 */
	public JetUWSElement[] getWSElement() {
		JetContainable node = getParent();
		// The walk stops at the first parent that is not a JetObject, so a source outside an
		// operation connection gives null.
		while (node instanceof JetObject && !(node instanceof JetUWSOperationConnection))
			node = ((JetObject) node).getParent();
		return node instanceof JetUWSOperationConnection ? ((JetUWSOperationConnection) node).getWSElements() : null;
	}

	/** The URI as written in the catalog, with its parameter references. */
	public String getRawURI() {
		return instURI.get();
	}

	/**
	 * The instance URI with each reference to a parameter that has a value replaced by the value;
	 * other references (an @ of a mail address or a user name) stay as written.
	 */
	public String getInstURI() throws DSException {
		String result = instURI.get();
		if (result == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		int index = StringTools.getReferenceIndex(result, 0, buffer);
		while (index >= 0) {
			String name = buffer.toString();
			// Index points just past the '@'; a quote there means the reference was written as
			// @"name", and it is matched in that form.
			String written = "@" + (result.startsWith("\"", index) ? "\"" + name + "\"" : name);
			DbValue value = paramValueList == null ? null : paramValueList.getValue(name);
			String text = value == null ? written : value.toString();
			// The replacement starts at index - 1, which is the '@'.
			result = StringTools.replace(result, written, text, index - 1);
			// The search resumes after the replaced text, so an '@' inside a value is never taken
			// as a new reference. For example, with p = 5, "x/@p/y" becomes "x/5/y" and the search
			// goes on after the "5".
			index = StringTools.getReferenceIndex(result, index - 1 + text.length(), buffer);
		}
		return result;
	}
}
