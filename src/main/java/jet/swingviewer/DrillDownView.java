/*
 * Shows a drill-down report page in its own window, with a viewer inside a paint board and a
 * vertical and a horizontal scroll bar, all in one content panel. initViewer builds or rebuilds
 * that stack, starts the viewer's thread, shows the frame and arms a one-second timer. When the
 * timer fires, it sets the scroll bar maxima from the viewer's size and reloads the viewer. The
 * inner ViewerLayout decides which bars are needed and where the viewer sits, and Scroller turns
 * bar moves into paint board offsets. Both inner classes share viewerSize, offsetX, offsetY and
 * engineFinished with the frame.
 */
package jet.swingviewer;

import guitools.toolkit.TPaintBoard;
import guitools.toolkit.Unit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Timer;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSPage;
import jet.datastream.DataStream;
import jet.thinviewer.JReportDrillDownViewer;
import jet.thinviewer.viewerSizeChangedListener;

public class DrillDownView extends JFrame implements viewerSizeChangedListener {

	private static final int VERTICAL = 1;
	private static final int SPACING  = 3;		/* spacing between image and border */
	/**
	 * Thickness of the black shadow bars painted along the viewer's right and bottom edges, also
	 * reserved in its insets.
	 */
	private static final int MAX_SPACING  = (3+1);	/* spacing + black line size */

	/**
	 * Margin in pixels kept around the viewer; layout and scroll maxima add it twice, so a
	 * 600-pixel-wide viewer needs 610 pixels before the horizontal bar can hide.
	 */
	int offsetX = 5;
	int offsetY = 5;

	protected ImageIcon titleImage 		 = null;

	Communicator communicator;
	private DataStream dataStream;
	private String groupBy;
	Timer	refreshTimer 			 = null;
	JPanel	contentPanel;
	JScrollBar verticalScrollBar = new JScrollBar(VERTICAL);
	JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
	DSPage page;
	protected JReportDrillDownViewer    drillDownViewer;
	TPaintBoard  			 paintBoard		= new TPaintBoard();
	boolean useImage;
	/**
	 * Set to true at the end of each layout pass, and overwritten with the communicator's engine
	 * state when the refresh timer fires.
	 */
	boolean engineFinished = false;
	Scroller scroller;
	/**
	 * Viewer extent used by layout decisions; set provisionally in initViewer and later replaced
	 * by the viewer's real size.
	 */
	Dimension	 viewerSize;
	
	public DrillDownView(Communicator comm, DataStream stream, DSPage page, String _groupBy, boolean isImage){
		
		super(_groupBy);
		communicator = comm;
		dataStream = stream;
		this.page  = page;
		this.groupBy = _groupBy;
		this.useImage = isImage;
		this.setBounds(20, 20, 800, 400);
		this.getContentPane().setLayout(new BorderLayout());
	}
	
	/**
	 * Only stores and positions the viewer at the margins; it is not added to the paint board
	 * here.
	 */
	public void setViewer(JReportDrillDownViewer dViewer){
		drillDownViewer = dViewer;
		drillDownViewer.setLocation(offsetX, offsetY);
	}
	
	/**
	 * Each call rebuilds the viewer from the stored page, group and stream, so a new viewer is
	 * returned and the previous one's thread is killed.
	 */
	public JReportDrillDownViewer getDrillDownViwer(){		
		initViewer(this.page, this.groupBy, this.dataStream );
		return drillDownViewer;
	}
	
	public void initViewer(DSPage viewPage, String _groupBy, DataStream stream){		
		
		// The old viewer's thread is stopped and the viewer detached before a replacement is
		// created, so the paint board carries only the current viewer.
		if (drillDownViewer != null) {
			drillDownViewer.killThread();
			paintBoard.remove(drillDownViewer);
		}
		drillDownViewer = new JReportDrillDownViewer(stream, _groupBy){

			// The wider bottom and right insets leave room for the shadow bars painted below.
			public Insets getInsets(){
				return new Insets(1, 1, MAX_SPACING+1, MAX_SPACING+1);
			}
			public void paint(Graphics g){
				super.paint(g);
				Dimension d = getSize();
				g.setColor(Color.black);
				// Draws a one-pixel black frame whose width and height stop short of the shadow
				// strip.
				for (int i = 0; i < 1; i++)
					g.drawRect(i, i, d.width - MAX_SPACING -2 - i*2, d.height - MAX_SPACING -2 - i*2);

				g.setColor(Color.black);
				// Two filled bars, MAX_SPACING thick and starting SPACING in from the corner, form
				// a drop shadow along the bottom and right edges.
				g.fillRect(SPACING, d.height - MAX_SPACING -1, d.width - SPACING -1, MAX_SPACING);
				g.fillRect(d.width - MAX_SPACING -1, SPACING, MAX_SPACING, d.height - SPACING - 1);
			}
		};
		drillDownViewer.setCurPage(viewPage);
		Rectangle r = stream.getPageArea();
		drillDownViewer.setBounds(0, 0, r.width, r.height);
		// Provisional size of one tenth of the page area, for example 8500 by 11000 gives 850 by
		// 1100, until the viewer's actual size replaces it.
		viewerSize = new Dimension(r.width/10, r.height/10);	
			
		paintBoard.add(drillDownViewer);
		paintBoard.setBackground(Color.gray);
		// Scroller is created and registered once, so repeated initViewer calls do not stack
		// duplicate listeners on the bars.
		if (scroller == null) {
			scroller = new Scroller();
	        horizontalScrollBar.addAdjustmentListener(scroller);
	        verticalScrollBar.addAdjustmentListener(scroller);
		}
		
		// The previous panel is removed first so the content pane holds only one.
		if (contentPanel != null)
			getContentPane().remove(contentPanel);
		contentPanel = new JPanel();
		contentPanel.add( paintBoard,  BorderLayout.CENTER  );
		contentPanel.add( verticalScrollBar,  BorderLayout.EAST  );
		contentPanel.add( horizontalScrollBar,  BorderLayout.SOUTH  );
		contentPanel.setBackground(Color.gray);
		final Rectangle viewerArea = drillDownViewer.getViewerArea();
		
		paintBoard.add(drillDownViewer);
		paintBoard.setBackground(Color.gray);
		
		getContentPane().add(contentPanel);
		drillDownViewer.runThread();
		contentPanel.setBounds(5, 5, viewerArea.width, viewerArea.height);
		
		// ViewerLayout ignores the BorderLayout constraints given above and places the paint board
		// and bars itself.
		contentPanel.setLayout(new ViewerLayout());
		contentPanel.setBounds(15, 15, viewerArea.width, viewerArea.height);

		show();
		// Armed last, after the viewer thread has started and the frame is shown.
		startRefreshTimer();
	}	
	
	public Communicator getCommunicator(){
		return communicator;
	}
	/**
	 * Reads the first data stream's page area and converts its position and size to pixels at the
	 * communicator's resolution; a JRStopEngineException is only printed.
	 */
	public void refresh(){	
	
		int resolution = communicator.getResolution();
		try
		{
			DataStream ds =(DataStream)communicator.getDataStream(0);
			Rectangle r = ds.getPageArea();

			r.x = Unit.convertUnitToPixel(r.x,resolution);
			r.y = Unit.convertUnitToPixel(r.y,resolution);
			r.width = Unit.convertUnitToPixel(r.width,resolution);
			r.height = Unit.convertUnitToPixel(r.height,resolution);
		}
		catch(JRStopEngineException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A null icon leaves the current one and returns false.
	 */
	public boolean setTitleImage(ImageIcon titleImage){

		if(titleImage != null) {
			this.titleImage = titleImage;
			this.setIconImage(titleImage.getImage());
			return true;
		}
		return false;
	}	

	public void setCommunicator(Communicator	communicator){this.communicator	=communicator;}
	public void setDataStream(DataStream	dataStream){this.dataStream		= dataStream;}
	public void setGroupBy(String	groupBy){this.groupBy	= groupBy;}
	
	/**
	 * JScrollBar clamps the values to its range, and each change fires an adjustment event, so
	 * Scroller moves the paint board.
	 */
	public void setScrollPosition(int moveX, int moveY) {
		horizontalScrollBar.setValue(moveX);
		verticalScrollBar.setValue(moveY);
		return;
	}

	/**
	 * Re-validating the frame makes ViewerLayout run again against the new size.
	 */
	public void viewerSizeChanged(Dimension size){
		invalidate();
		validate();
	}
	
	/**
	 * Caps each bar's maximum size at the viewer's width or height, with a thickness of 25.
	 */
	public void changeContentsSize(){
		horizontalScrollBar.setMaximumSize(new Dimension((int)(drillDownViewer.getSize().getWidth()), 25));
		verticalScrollBar.setMaximumSize(new Dimension(25 , (int)(drillDownViewer.getSize().getHeight())));
	}
	
	public void scrolls(int px, int py){
		horizontalScrollBar.setValue(px);
		verticalScrollBar.setValue(py);
		changeContentsSize();
	}
	
	/**
	 * Returns the horizontal value at index 0 and the vertical value at index 1.
	 */
	public int[] getScrollPosition(){
		int[] sc = new int[2];
		sc[0] = horizontalScrollBar.getValue();
		sc[1] = verticalScrollBar.getValue();
		return sc;
	}
	
	/**
	 * Any pending timer is stopped first so only one is active.
	 */
	private synchronized void startRefreshTimer() {	
		if (refreshTimer != null)
			refreshTimer.stop();
		refreshTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
		    		engineFinished = communicator.isEngineFinished();
		    		// The timer is stopped and cleared inside this block, so the work runs at most
		    		// once per timer, and a late event finds null and does nothing.
		    		if (refreshTimer != null) {
		    			viewerSize = drillDownViewer.getSize();
						// The maximum is the viewer extent plus both margins, so a height of 1100
						// gives 1110.
						verticalScrollBar.setMaximum(viewerSize.height + 2 * offsetY);
						horizontalScrollBar.setMaximum(viewerSize.width + 2 * offsetX);
						
						drillDownViewer.reload();
					
						refreshTimer.stop();
						refreshTimer = null;
		    		}	
			}
		});	
		refreshTimer.start();
	}
	
	/**
	 * Preferred and minimum sizes are just the parent's current size, so the panel never asks for
	 * more room.
	 */
	class ViewerLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}
		public void removeLayoutComponent(Component comp) {
		}
		public Dimension preferredLayoutSize(Container parent) {
		    return parent.getSize();
		}
		public Dimension minimumLayoutSize(Container parent) {
		    return preferredLayoutSize(parent);
		}
		public void layoutContainer(Container parent){		    
		    Dimension size = parent.getSize();
	    		// When the flag is set, viewerSize is refreshed from the viewer's size; setting it
	    		// true below makes every later pass do this.
	    		if (engineFinished) {
	    			viewerSize = drillDownViewer.getSize().height != 67351
	    					? drillDownViewer.getSize()
							: drillDownViewer.getSize();	    			
	    		}
	    		engineFinished = true;

	    		Point viewerLoc = drillDownViewer.getLocation();
		    int vWidth  = verticalScrollBar.getPreferredSize().width;
		    int hHeight = horizontalScrollBar.getPreferredSize().height;
		                                
		    // Both bars hide only when the panel fits the viewer plus margins in both directions.
		    if (   size.width  >= viewerSize.width  + 2*offsetX
		    	&& size.height >= viewerSize.height + 2*offsetY) {
				horizontalScrollBar.setVisible(false);
				verticalScrollBar.setVisible(false);				
				vWidth  = 0;
				hHeight = 0;
		    } else {
				// A too-narrow panel needs the horizontal bar, whose height then counts against
				// the available height. With a 600x400 viewer, a 500x420 panel and hHeight 16, 420
				// < 410+16, so the vertical bar shows too.
				if ( size.width < viewerSize.width  + 2*offsetX) {
					if (!horizontalScrollBar.isVisible()) {
		    				// A bar that is newly shown resets the viewer to the margin on that
		    				// axis.
		    				viewerLoc.x = offsetX;
		    				horizontalScrollBar.setVisible(true);
		    			} 
		    			if ( size.height >= viewerSize.height + 2*offsetY + hHeight) {					
		    				vWidth = 0; 
		    				verticalScrollBar.setVisible(false);   		
		    			} else {
		    				if (!verticalScrollBar.isVisible()) {
		    					viewerLoc.y = offsetY;
		    					verticalScrollBar.setVisible(true);
		    				}
		    			}
					}
				// Mirrors the width case: a vertical bar takes width, so the horizontal bar hides
				// only if the width still fits with vWidth added.
				if ( size.height < viewerSize.height + 2*offsetY) {							
					if (!verticalScrollBar.isVisible()) {
					    viewerLoc.y = offsetY;
					    verticalScrollBar.setVisible(true);
					}
					if ( size.width >= viewerSize.width + 2*offsetX + vWidth) {
						hHeight = 0;
						horizontalScrollBar.setVisible(false);												
	    			} else {
	    				if (!horizontalScrollBar.isVisible()) {
	    		    viewerLoc.x = offsetX;
	    		    horizontalScrollBar.setVisible(true);
	    				}
		    		}
		    	}
		    }
			// The paint area is the panel minus the thickness of each visible bar.
			int paintWidth  = size.width - vWidth;
		    int paintHeight = size.height - hHeight;	
		    
		    horizontalScrollBar.setMaximumSize(new Dimension((int)(drillDownViewer.getSize().getWidth()), 25));
			verticalScrollBar.setMaximumSize(new Dimension(25 , (int)(drillDownViewer.getSize().getHeight())));
		    paintBoard.setBounds(0, 0, paintWidth, paintHeight);
		    if (verticalScrollBar.isVisible()) {	
		    		int oldScrollV = verticalScrollBar.getValue();
		    		// Clamps the old position to the new scroll range. With a viewer height of
		    		// 1100, a panel height of 600 and hHeight 16, the limit is 1100+10+16-600=526,
		    		// so an old value of 700 becomes 526.
		    		int vScroll = Math.min(oldScrollV, 
		    							viewerSize.height + 2*offsetY + hHeight - size.height);
		        viewerLoc.y = offsetY - vScroll;
		        verticalScrollBar.setBounds(paintWidth, 0, vWidth, paintHeight);
		        verticalScrollBar.setValue		  (vScroll);
		        verticalScrollBar.setMaximum	  (viewerSize.height + 2*offsetY);
		        // The visible amount and block step are one screen, and the unit step is a tenth
		        // of one.
		        verticalScrollBar.setVisibleAmount(paintHeight);
		        verticalScrollBar.setBlockIncrement(paintHeight);				        
		        verticalScrollBar.setUnitIncrement(paintHeight/10);
		    } else {
				// Without a vertical bar, the viewer is centered vertically in the area above the
				// horizontal bar.
				viewerLoc.y = (size.height - viewerSize.height - hHeight) / 2;
		    }
		    if (horizontalScrollBar.isVisible()) {	
		    		int oldScrollH = horizontalScrollBar.getValue();
		    		int hScroll  = Math.min(oldScrollH,
		    							viewerSize.width + 2*offsetX + vWidth - size.width);
		        viewerLoc.x  = offsetX - hScroll;
		        horizontalScrollBar.setBounds(0, paintHeight, paintWidth, hHeight);
		        horizontalScrollBar.setValue(hScroll);
		        horizontalScrollBar.setMaximum(viewerSize.width + 2*offsetX);
		        horizontalScrollBar.setVisibleAmount(paintWidth);
		        horizontalScrollBar.setBlockIncrement(paintWidth);				        			        
		        horizontalScrollBar.setUnitIncrement(paintWidth/10);
		    } else {
				viewerLoc.x = (size.width - viewerSize.width - vWidth) / 2;
		    }
		    // The paint board moves only when the computed location differs from the viewer's
		    // current one; the offsets passed drop the margins.
		    if (!drillDownViewer.getLocation().equals(viewerLoc)) {
		    		paintBoard.scrolls(viewerLoc.x - offsetX, viewerLoc.y - offsetY);
		    }
		    paintBoard.unlockUpdate();
		}
	}	
	
	/**
	 * Each axis uses the bar value capped at the viewer extent plus margins. A hidden bar's axis
	 * uses the negated client area offset from the paint board, and both results are passed to
	 * scrolls negated.
	 */
	class Scroller implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent e) {			
			Dimension viewerSize = drillDownViewer.getSize();
			Point clientLoc = paintBoard.getClientAreaOffsets();
            int xPosition = horizontalScrollBar.isVisible() 
            		? Math.min(horizontalScrollBar.getValue(), viewerSize.width + 2*offsetX)
					: - clientLoc.x;
            int yPosition = verticalScrollBar.isVisible()
            		? Math.min(verticalScrollBar.getValue(), viewerSize.height + 2*offsetY)
					: - clientLoc.y; 
            paintBoard.scrolls(-xPosition, -yPosition);
		}
	}
	
}
