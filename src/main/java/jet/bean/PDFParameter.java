/*
 * Holds the options of a PDF export as plain fields, each with one getter and one setter and no
 * checks, so any value set comes back unchanged. The defaults give an export with every flag off,
 * so no drill, table of contents, encryption or signature. Numeric limits start at -1, the
 * permissions and signature method at 0, and objects at null.
 */
package jet.bean;

import java.io.InputStream;

/**
 * Options of the export to PDF. A size or page limit of -1 means one file without limit;
 * an image compress ratio of -1 means images are not compressed.
 */
public class PDFParameter {

	private boolean simPrintMode = false;
	private int maxSizeOfOneFile = -1;
	private int maxPageOfOneFile = -1;
	private int imageCompressRatio = -1;
	private boolean drill = false;
	private boolean toc = false;
	private boolean noMargin = false;
	/**
	 * The page list and the page ranges are independent fields that both start null, and neither
	 * setter clears the other, so both can hold values at once.
	 */
	private int[] exportPages = null;
	private int[][] exportPageRange = null;
	/**
	 * The encryption and signing fields below keep whatever was set even while their flag is
	 * false, because no setter links a flag to its details.
	 */
	private boolean encryption = false;
	private int permissions = 0;
	private boolean strength128Bits = false;
	private boolean signature = false;
	/**
	 * The stream is stored as the given reference and is neither read nor copied here, so whatever
	 * later reads it consumes the caller's own stream.
	 */
	private InputStream digitalIDFileStream = null;
	private String digitalIDFilePassword = null;
	private int signatureMethod = 0;
	private String signingContact = null;
	private String signingLocation = null;
	private String signingReason = null;
	private boolean transparent = false;

	public PDFParameter() {
	}

	public boolean isSimPrintMode() {
		return simPrintMode;
	}

	public void setSimPrintMode(boolean simPrintMode) {
		this.simPrintMode = simPrintMode;
	}

	public int getMaxSizeOfOneFile() {
		return maxSizeOfOneFile;
	}

	public void setMaxSizeOfOneFile(int maxSizeOfOneFile) {
		this.maxSizeOfOneFile = maxSizeOfOneFile;
	}

	public int getMaxPageOfOneFile() {
		return maxPageOfOneFile;
	}

	public void setMaxPageOfOneFile(int maxPageOfOneFile) {
		this.maxPageOfOneFile = maxPageOfOneFile;
	}

	public int getImageCompressRatio() {
		return imageCompressRatio;
	}

	public void setImageCompressRatio(int imageCompressRatio) {
		this.imageCompressRatio = imageCompressRatio;
	}

	public boolean hasDrill() {
		return drill;
	}

	public void setDrill(boolean drill) {
		this.drill = drill;
	}

	public boolean hasToc() {
		return toc;
	}

	public void setToc(boolean toc) {
		this.toc = toc;
	}

	public boolean noMargin() {
		return noMargin;
	}

	public void setNoMargin(boolean noMargin) {
		this.noMargin = noMargin;
	}

	public int[] getExportPages() {
		return exportPages;
	}

	/**
	 * Keeps the caller's array itself, so later changes to its elements also show through
	 * getExportPages.
	 */
	public void setExportPages(int[] exportPages) {
		this.exportPages = exportPages;
	}

	public int[][] getExportPageRange() {
		return exportPageRange;
	}

	/**
	 * Only the outer array reference is stored, so changes to it or to any inner array later show
	 * through getExportPageRange.
	 */
	public void setExportPageRange(int[][] exportPageRange) {
		this.exportPageRange = exportPageRange;
	}

	public boolean hasEncryption() {
		return encryption;
	}

	public void setEncryption(boolean encryption) {
		this.encryption = encryption;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public boolean isStrength128Bits() {
		return strength128Bits;
	}

	public void setStrength128Bits(boolean strength128Bits) {
		this.strength128Bits = strength128Bits;
	}

	public boolean hasSignature() {
		return signature;
	}

	public void setSignature(boolean signature) {
		this.signature = signature;
	}

	public InputStream getDigitalIDFileStream() {
		return digitalIDFileStream;
	}

	public void setDigitalIDFileStream(InputStream digitalIDFileStream) {
		this.digitalIDFileStream = digitalIDFileStream;
	}

	public String getDigitalIDFilePassword() {
		return digitalIDFilePassword;
	}

	public void setDigitalIDFilePassword(String digitalIDFilePassword) {
		this.digitalIDFilePassword = digitalIDFilePassword;
	}

	public int getSignatureMethod() {
		return signatureMethod;
	}

	public void setSignatureMethod(int signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public String getSigningContact() {
		return signingContact;
	}

	public void setSigningContact(String signingContact) {
		this.signingContact = signingContact;
	}

	public String getSigningLocation() {
		return signingLocation;
	}

	public void setSigningLocation(String signingLocation) {
		this.signingLocation = signingLocation;
	}

	public String getSigningReason() {
		return signingReason;
	}

	public void setSigningReason(String signingReason) {
		this.signingReason = signingReason;
	}

	public boolean isTransparent() {
		return transparent;
	}

	/**
	 * Like every setter here, it replaces the default without validation or any effect on other
	 * fields.
	 */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}
}
