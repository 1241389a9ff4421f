/*
 * Renders report pages from a Communicator into RGB images at a settable DPI, serving them through
 * the JRImageProducer interface. The constructor blocks until the communicator finishes and
 * records its page count. Each getImage call builds a new viewer, temporarily switches the
 * communicator to the rendering DPI, paints the requested page onto a white image sized from the
 * page area, and restores the previous resolution. clear releases the memory of the most recent
 * viewer.
 */
package jet.report.fax;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.thinviewer.JReportViewer;

public class ExportToImage implements JRImageProducer {
	private Communicator communicator;
	private int pageNumber = -1;
	/**
	 * These defaults are replaced on each render by the page area converted to pixels.
	 */
	private int imageWidth = 1728;
	private int imageHeight = 2387;
	private int dpi = 72;
	int savedResolution;
	private JReportViewer viewer = null;
	/**
	 * Constructor
	 * 
	 * @param communicator
	 *            the communicator providing the report pages.
	 */
	public ExportToImage(Communicator communicator) {
		initialize(communicator);
	}

	/**
	 * Wait for the communicator to finish and record its page count.
	 */
	private void initialize(Communicator communicator) {
		this.communicator = communicator;
		// Blocks until the communicator has finished, so the page count read next is final.
		communicator.waitFinished();
		pageNumber = communicator.getNumberOfPages();
	}

	/**
	 * Render the page at the given index into an image.
	 */
	private Image renderPage(int index) {
		// The communicator's resolution is changed for rendering and set back afterwards, also
		// when the engine stops.
		savedResolution = communicator.getResolution();
		communicator.setResolution(dpi);
		// Each render replaces the previous viewer, so clear releases only the latest one.
		viewer = new JReportViewer(communicator);
		viewer.setUsingThread(false);
		// The page count is refreshed from the viewer on every render.
		pageNumber = viewer.getTotalPageNumber();
		Image layerImage = null;
		DSPage page = null;
		try {
			// The page index is zero-based while the communicator counts from one, so index 0
			// fetches page 1.
			page = communicator.getPage(index + 1);
		} catch (JRStopEngineException ex1) {
			communicator.setResolution(savedResolution);
			// On an engine stop, the resolution is restored and null is returned instead of an
			// image.
			return null;
		}
		Rectangle rect = page.getPageArea();
		imageWidth = Unit.convertUnitToPixel(
				rect.width, dpi);
		imageHeight = Unit.convertUnitToPixel(
				rect.height, dpi);
		layerImage = new BufferedImage(imageWidth, imageHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics layerGraphics = layerImage.getGraphics();
		if (layerGraphics instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) layerGraphics;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			layerGraphics = g2;
		}
		layerGraphics.setColor(Color.white);
		// The background is filled white because a new RGB image starts black.
		layerGraphics.fillRect(0, 0, imageWidth, imageHeight);
		layerGraphics.clipRect(0, 0, imageWidth, imageHeight);
		try {
			viewer.gotoPage(index + 1);
		} catch  (JRStopEngineException ex1) {
			communicator.setResolution(savedResolution);
			return null;
		}
		viewer.paint(layerGraphics);
		// Restoring here leaves the communicator at its earlier resolution after a successful
		// render.
		communicator.setResolution(savedResolution);
		layerGraphics.dispose();
		return layerImage;
	}

	/**
	 * Get the page number of the image producers.
	 */
	@Override
	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	public Image getImage(int pageIndex) {
		return renderPage(pageIndex);
	}

	public void clear() {
		if (viewer != null) {
			viewer.clearMem();
			viewer = null;
		}
	}

	/**
	 * Affects only later renders.
	 */
	public void setDPI(int dpi) {
		this.dpi = dpi;
	}
}
