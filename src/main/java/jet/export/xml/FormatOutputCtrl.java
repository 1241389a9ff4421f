package jet.export.xml;

/**
 * What the readers and writers of format information documents (maps and their areas) share:
 * the schema of the documents, the notation it must have and the newest document version read.
 */
public abstract class FormatOutputCtrl
{
	protected XSSerializer schema;
	/** the notation of the schema of format information documents */
	protected String schemaNotation = "FormatInfoToXML";
	/** the newest version of document that can be read */
	protected String supportedVersion = "1.0";
}
