package jet.bean;

/**
 * Options of the export to text. A normal text file keeps the page layout; the other form
 * is the delimited data form. A resolution or character size of -1 lets the exporter take
 * it from the report.
 */
public class TextParameter {

	private boolean normalTextFile = true;
	private boolean forMail = false;
	private boolean forWinExport = false;
	private boolean hasHeadFoot = true;
	private int resolution = -1;
	private int UDCHWidth = -1;
	private int UDCHHeight = -1;
	private boolean compress = false;

	public TextParameter() {
	}

	public boolean isNormalTextFile() {
		return normalTextFile;
	}

	public void setNormalTextFile(boolean normalTextFile) {
		this.normalTextFile = normalTextFile;
	}

	public boolean IsForMail() {
		return forMail;
	}

	public void setForMail(boolean forMail) {
		this.forMail = forMail;
	}

	public boolean isForWinExport() {
		return forWinExport;
	}

	public void setForWinExport(boolean forWinExport) {
		this.forWinExport = forWinExport;
	}

	public boolean isHasHeadFoot() {
		return hasHeadFoot;
	}

	public void setHasHeadFoot(boolean hasHeadFoot) {
		this.hasHeadFoot = hasHeadFoot;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getUDCHWidth() {
		return UDCHWidth;
	}

	public void setUDCHWidth(int UDCHWidth) {
		this.UDCHWidth = UDCHWidth;
	}

	public int getUDCHHeight() {
		return UDCHHeight;
	}

	public void setUDCHHeight(int UDCHHeight) {
		this.UDCHHeight = UDCHHeight;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}
}
