/*
 * Splits a picture vertically into per-page pieces for paged output. Each non-peek split creates a
 * JDSPicture for the next slice, running from where the previous slice ended down by at most the
 * height left on the page. It stores the piece by page number relative to the first split page,
 * and getSplittedComponentInPage returns that piece. endYOfLastPage, firstSplitPage and
 * splitPictures carry this progress between calls, and dup copies them to another instance.
 */
package jet.rptengine;

import java.util.Vector;

import jet.controls.JetUnitNumber;
import jet.datastream.DSPicture;
import jet.datastream.DSTemplatible;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;

/**
 * 分页打印的引擎dataStream
 */
class JDSPicture extends DSPicture implements SplittableDSComponent {

	@Override
	public void setTemplate(DSTemplatible template) {
		super.setTemplate(template);
		// The stretch height comes from the template's Height property, in units.
		setStretchHeight(((JetUnitNumber)
			template.getPropertyByName("Height")).getUnit());
	}

	/**
	 * first page for this picture segment.
	 */
	private int firstSplitPage = -1;

	/**
	 * endYOfLastPage
	 *
	 * @return int  截止目前所分割的深度
	 */
	@Override
	public int getEndYOfLastPage()
	{
		return endYOfLastPage;
	}

	/**
	 * depth of splitted for last page.
	 */
	private int endYOfLastPage = -1;

	/**
	 * splitPictures
	 */
	private Vector splitPictures = null;

	/**
	 * getSplittedComponentInPage
	 *
	 * @param pageNo int  the page NO to get this picutre segment
	 * @return JRVisiableResult
	 */
	@Override
	public JRVisiableResult getSplittedComponentInPage(int pageNo) {
		// A picture that was never split stands for itself on every page.
		return (firstSplitPage == -1)? this : (JRVisiableResult) splitPictures.
				elementAt(pageNo - firstSplitPage);
	}

	/**
	 * 按剩余高度进行分页
	 */
	@Override
	public int split(int pageNo, int leftedHeight, boolean peek) throws UserException {
		JDSPicture newDSPic = new JDSPicture();
		newDSPic.setTextObjParaFmtNO(getTextObjParaFmtNO());
		newDSPic.setTemplate(getTemplate());
		newDSPic.setTemplateIndex((short)
			( ( (JRObjectTemplate) getTemplate()).getTemplateIndex()));

		int startY = this.endYOfLastPage;

		// On the first split the slice starts at the top. A peek does not record the first page.
		if (startY == -1) { //按第一种处理
			if (!peek)
				firstSplitPage = pageNo;
			startY = 0;
			splitPictures = new Vector();
		}

		newDSPic.setStartYPos(startY);
		newDSPic.setStretchHeight(getStretchHeight());
		// Each slice takes what is left of the picture, up to the page's remaining space; e.g.
		// height 300 with 120 left gives 0 to 120, then with 500 left on the next page, 120 to
		// 300.
		newDSPic.setHeight( Math.min(getHeight() - startY, leftedHeight));
		int endY = startY + newDSPic.getHeight();

		// A peek only measures, so it keeps no piece.
		if(peek) return endY;
		this.endYOfLastPage = endY;
		// If this page already has a piece as the last element, splitting it again replaces that
		// piece instead of appending.
		if (splitPictures.size() == pageNo - firstSplitPage + 1) {
			splitPictures.setElementAt(newDSPic, pageNo - firstSplitPage);
		}
		else {
			splitPictures.addElement(newDSPic);
		}

		return endY;
	}

	@Override
	public Object clone() {
		return dup(new JDSPicture());
	}

	/**
	 * for multiple thread.
	 */
	public JDSPicture dup(JDSPicture newPic) {
		super.dup(newPic);
		newPic.firstSplitPage = firstSplitPage;
		newPic.endYOfLastPage = endYOfLastPage;
		// The piece list is cloned shallowly, so both pictures share the same piece objects.
		newPic.splitPictures = (splitPictures == null) ? null :
			(Vector) splitPictures.clone();
		return newPic;
	}
}
