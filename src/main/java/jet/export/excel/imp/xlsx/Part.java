package jet.export.excel.imp.xlsx;

/**
 * A part of the package: a zip entry with its name in the package, the extension and content type
 * it is listed under, and whether it was written and freed.
 */
abstract class Part {
	protected OPCPackage pack;
	/**
	 * Only stored here; whoever writes and frees the parts sets and reads these flags.
	 */
	private boolean writen;
	private boolean freed;

	Part(OPCPackage pack) {
		this.pack = pack;
	}

	/** writes the content of the part into the package's current entry */
	abstract void write() throws XlsxDocumentException;

	/** the name of the part in the package, from its root ("/xl/workbook.xml") */
	abstract String getPartName();

	/** the name of the zip entry ("xl/workbook.xml") */
	abstract String getZipItemName();

	abstract String getExtension();

	abstract String getContentType();

	/** lets go of what the part holds */
	void release() {
	}

	boolean getIsWriten() {
		return writen;
	}

	void setIsWriten(boolean writen) {
		this.writen = writen;
	}

	boolean getIsFreed() {
		return freed;
	}

	void setIsFreed(boolean freed) {
		this.freed = freed;
	}
}
