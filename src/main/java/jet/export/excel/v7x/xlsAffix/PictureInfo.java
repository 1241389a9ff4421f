package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.datastream.DSPicture;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LocInfo;

/**
 * A picture of the report, or an image, with its link and, once placed, the area of the sheet it
 * covers.
 */
public class PictureInfo {
	private DSPicture picture;
	private Image image;
	private HyperLink link;
	private LocInfo loc;

	/**
	 * Each constructor sets only one of picture and image, and the other stays null. link and loc
	 * also stay null until they are set.
	 */
	public PictureInfo(DSPicture picture) {
		this.picture = picture;
	}

	public PictureInfo(Image image) {
		this.image = image;
	}

	public DSPicture getPicture() {
		return picture;
	}

	public Image getImage() {
		return image;
	}

	public HyperLink getLink() {
		return link;
	}

	public void setLink(HyperLink link) {
		this.link = link;
	}

	public LocInfo getLoc() {
		return loc;
	}

	public void setLoc(LocInfo loc) {
		this.loc = loc;
	}
}
