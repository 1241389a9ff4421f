package jet.dataengine.api.datasource.xml;

/**
 * What a metadata model is made from: a schema or instance location, or a web service message.
 */
public class XMLModelSource {
	/**
	 * Exactly one of the two sources is set; the other stays null.
	 */
	private SchemaURIInfo uriInfo;
	private SchemaSOAPInfo soapInfo;

	/**
	 * The model is made from a schema or instance location.
	 */
	public XMLModelSource(SchemaURIInfo uriInfo) {
		this.uriInfo = uriInfo;
	}

	/**
	 * The model is made from a web service message.
	 */
	public XMLModelSource(SchemaSOAPInfo soapInfo) {
		this.soapInfo = soapInfo;
	}

	/** The location source, null for a web service message. */
	public SchemaURIInfo getURIInfo() {
		return uriInfo;
	}

	/** The web service message source, null for a location. */
	public SchemaSOAPInfo getSOAPInfo() {
		return soapInfo;
	}
}
