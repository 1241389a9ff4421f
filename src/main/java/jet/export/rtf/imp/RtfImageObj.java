package jet.export.rtf.imp;

import jet.export.rtf.api.GlobalDoc;
import jet.export.rtf.api.ImageInfo;

/**
 * A picture as RTF text: a pict group of its JPEG data at its size in the document, in a
 * paragraph of its own unless it is inline.
 */
class RtfImageObj {
	private boolean inline;
	private ImageInfo image;
	private GlobalDoc globalDoc;

	RtfImageObj(boolean inline, ImageInfo image, GlobalDoc globalDoc) {
		this.inline = inline;
		this.image = image;
		this.globalDoc = globalDoc;
	}

	String getContents() {
		StringBuffer sb = new StringBuffer(image.getJpeg().length * 2 + 128);
		// A picture that is not inline starts a fresh paragraph with default formatting and ends
		// it with \par, so it stands on a line of its own.
		if (!inline)
			sb.append("\\pard\\plain ");
		// picw and pich are the picture's own size; picwgoal and pichgoal are the size it is shown
		// at in the document.
		sb.append("{\\pict\\jpegblip")
				.append("\\picw").append(image.getImageWidth())
				.append("\\pich").append(image.getImageHeight())
				.append("\\picwgoal").append(image.getWidth())
				.append("\\pichgoal").append(image.getHeight())
				.append('\n')
				.append(new String(image.getBytes()))
				.append('}');
		if (!inline)
			sb.append("\\par");
		return sb.toString();
	}
}
