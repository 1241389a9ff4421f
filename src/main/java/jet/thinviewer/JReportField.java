/*
 * Displays one report field in the viewer and turns mouse actions on it into sorting, drill-down
 * or link navigation. setProperty must run first, because every other method uses the DSField it
 * stores. Barcode elements copy their box, font, colour, pattern and decoration settings into the
 * component and are drawn by this class. All other elements get a Render and paint themselves.
 * Mouse handling and the sort popup find the enclosing JReportViewer by walking up the parent
 * chain. The popup's items call back into actionPerformed, which sorts the enclosing subreport and
 * reloads the viewer.
 */
package jet.thinviewer;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.swing.dialog.ShowMessageDialog;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JViewResource;
import jet.connect.DbValue;
import jet.datastream.DSAreaDBField;
import jet.datastream.DSAreaLabel;
import jet.datastream.DSBarcode;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSMapTextField;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderRank;
import jet.datastream.render.RenderText;
import jet.util.Containable;
import jet.util.FontSets;
import jet.util.JRInterruptedException;
import jet.util.PropertySetable;

public class JReportField extends JReportBox implements ActionListener  {

	/**
	 * Taken from the element's toString or the render's text; the component draws it only when
	 * non-null and non-empty.
	 */
	String text = null;
	private boolean strikeOut;
	private boolean underline;
	private boolean wordWrap;
	protected int align;
	private int patternStyle;
	private Color patternColor;

	/**
	 * Null until setProperty runs; paint and the mouse handlers dereference it without a check.
	 */
	private DSField element = null;
	/**
	 * Stays null for barcode elements, so the sort popup is never offered for them.
	 */
	private Render render = null;

	/**
	 * Handed to three field classes just before each paint; 1 means no scaling.
	 */
	private double zoomX = 1;
	private double zoomY = 1;

	public void setZoom(double zoomX, double zoomY) {
		this.zoomX = zoomX;
		this.zoomY = zoomY;
	}
	
	/**
	 * True for every non-barcode element; paint then delegates entirely to the element and skips
	 * box drawing.
	 */
	private boolean isTextField = false;

	public JReportField() {
		super();
		// Enabling mouse events lets processMouseEvent see presses, clicks and entries even when
		// no listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	
	@Override
	public void setProperty(PropertySetable ps){
		element = (DSField)ps;
		if (element instanceof DSBarcode) {
			// Only this branch passes the element to the box superclass, so borders and shadow are
			// configured only for barcodes.
			super.setProperty(ps);
			isTextField = false;
			patternStyle = getIntPropertyByName(element, "PatternStyle");
			patternColor = getColorPropertyByName(element, "PatternColor");
			this.setForeground(getColorPropertyByName(element, "Foreground"));
			String font_face	= getStringPropertyByName(element, "FontFace");
			int font_style	= Font.PLAIN;
			if(getBooleanPropertyByName(element, "Italic"))
			    font_style |= Font.ITALIC;
			if(getBooleanPropertyByName(element, "Bold"))
			    font_style |= Font.BOLD;
			int font_size	= getIntPropertyByName(element, "FontSize");
			this.setFont(FontSets.getFont(font_face,font_style,font_size,resolution));
			strikeOut = getBooleanPropertyByName(element, "StrikeOut");
			underline = getBooleanPropertyByName(element, "Underline");
			wordWrap = getBooleanPropertyByName(element, "WordWrap");
			align = getIntPropertyByName(element, "Alignment");
			try{
				text = ((DSField)ps).toString();
			}catch(JRInterruptedException jie){
				if(JRLog.isError(2))
					JRLog.error(2, "JRInterruptedException", jie);
				// Interruption is logged and rethrown so the caller stops; any other failure is
				// reported and text keeps its earlier value, null on a first call, so paint then
				// draws no text.
				throw jie;
			}catch(Exception e){
				ViewerTools.handleException(2401504, e);
				try{
					ShowMessageDialog.showMessageDialog(getParent(),e.getMessage());
				}catch(IllegalArgumentException ex){
					ViewerTools.handleException(2401505, ex);
				}
			}
		} else {
			isTextField = true;
			// A non-zero render type gets a render bound to this component; type 0 uses the
			// element's own render.
			if (element.getRenderType() != 0) {
				render = element.getRender(this);
			} else {
				render = element.getRender();
			}
			text = render.getText();
		}
	}




	@Override
	public void paint(Graphics g)  {


		// Fractional font metrics follow JReportViewer.highPrecision and are set before either
		// painting path.
		if (g instanceof Graphics2D) {
			if (JReportViewer.highPrecision)
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			else
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		}

		if (isTextField) {

			if (g instanceof Graphics2D) {
				Graphics2D g2 = (Graphics2D)g;

				// Three object types are cast to their own classes so the current zoom reaches
				// them before painting; any other type paints unscaled.
				if (element.getObjectType() == 393514) {
					((DSAreaDBField)element).setZoom(zoomX, zoomY);
					((DSAreaDBField)element).paint(g2);
				} else if (element.getObjectType() == 393513) {
					((DSAreaLabel)element).setZoom(zoomX, zoomY);
					((DSAreaLabel)element).paint(g2);
				} else if (element.getObjectType() == 393473) {	
					((DSMapTextField)element).setZoom(zoomX, zoomY);	
					((DSMapTextField)element).paint(g2);
				} else {					
					element.paint(g2);
				}
			} else {
				element.paint(g);
			}	
			// Returning here skips the box border and pattern drawn below.
			return;
		}

		super.paint(g);

		// draw text object or calculated table field
		if(text != null && text.length() > 0) {
				Dimension size=getSize();		
				Rectangle rec=new Rectangle(0,0,size.width,size.height);
				// A style-5 edge takes three border widths, any other non-zero style one; for
				// example borderWidth 2 and leftStyle 5 on a 100-pixel field give rec.x 6 and
				// rec.width 94.
				if (leftStyle != 0)
					{
						int w = (leftStyle == 5) ? 3*borderWidth : 1*borderWidth;	
						rec.x = rec.x + w;
						rec.width = rec.width - w;
					}
					if (topStyle != 0)
					{
						int w = (topStyle == 5) ? 3*borderWidth : 1*borderWidth;						
						rec.y = rec.y + w;
						rec.height = rec.height - w;
					}
					if (rightStyle != 0)
					{
						int w = (rightStyle == 5) ? 3*borderWidth : 1*borderWidth;						
						rec.width = rec.width - w;
					}
					if (bottomStyle != 0)
					{
						int w = (bottomStyle == 5) ? 3*borderWidth : 1*borderWidth;						
						rec.height = rec.height - w;
					}
					// The shadow strip on the right and bottom is excluded as well.
					rec.width -= drawShadow?shadowWidth:0;
					rec.height -= drawShadow?shadowWidth:0;
					
					Painter.drawPattern(g,rec,patternColor,patternStyle);
					
				// This path ignores rec and align: text starts at x 0 on the element's baseline,
				// and strike and underline bars span the full component width.
				if (element.isTextobjFieldable()) {
					
					g.setFont(getFont());
					g.setColor(getForeground());
					Painter.drawText(g, text, 0, element.getBaseline());
					if (strikeOut)
						g.fillRect(0, element.getStrikeline(), size.width, element.getStrikelineWidth());
					if (underline)
						g.fillRect(0, element.getBaseline(), size.width, element.getUnderlineWidth());
						
				} else {
					// draw returned value of a calculated table function
					int[][] pos=element.getLineBreakPos();
					// Only rows startLine to endLine are drawn; each pos row is an offset and a
					// length into the adjusted text.
					int st=element.getStartLine();
					int end=element.getEndLine();
					if (pos != null) {
						// A negative start line draws nothing at all.
						if (st >= 0) {	
							// Offsets in pos refer to the adjusted string, so adjustment must
							// happen before any substring is taken.
							text=Painter.adjustString(text);						
							Vector vec=new Vector(pos.length);
							// The end is clamped to the last row; with 3 rows, st 1 and end 5,
							// rows 1 and 2 are drawn, a row starting past the text end is skipped,
							// and a row running past it is cut at the text length.
							for (int i=st;i<=Math.min(pos.length-1,end);i++) {
								int endPos=pos[i][0]+pos[i][1];
								if (endPos > text.length()) endPos=text.length();
								if (pos[i][0] < text.length())
									vec.addElement(text.substring(pos[i][0],endPos));
							}								
							
							drawText(g,rec,vec,getFont(),getForeground(),underline,strikeOut,align);	
						}			
					}
					// draw normal field element
					else {
						// text object with input format
						if(element.getObjectType()==260 && getIntPropertyByName(element, "FieldType")==14)						
							Painter.drawText(g,rec,text,getFont(),getForeground(),wordWrap,underline,strikeOut,align,',');		
						else			
							Painter.drawText(g,rec,text,getFont(),getForeground(),wordWrap,underline,strikeOut,align);		
					}
				}		
			}
		}




	/**
	 * Draws pre-split lines into rec, or nothing when foregroundColor is null; alignment codes 4,
	 * 5, 6 and 11 centre vertically, 7, 8, 9 and 12 bottom-align, 2, 5 and 8 centre horizontally,
	 * 3, 6 and 9 right-align, and codes above 9 justify.
	 */
	private void drawText(Graphics g,Rectangle rec, Vector vec, Font font,Color foregroundColor,boolean underline,boolean strikeout,int alignment)
	{
		// Paint the foreground
		if(foregroundColor!=null)
		{
			g.setFont(font);
			FontMetrics fm=g.getFontMetrics();
			int leading=fm.getLeading();
			int height=fm.getHeight();
			int ascent=fm.getAscent();
			int rows=vec.size();
			int y=rec.y;
			int indLine=0;

			// vertical alignment: center or bottom
			switch(alignment)
			{
				case 4:
				case 5:	
				case 6:
				case 11:
					// For example rec.height 60, two rows of height 15 and leading 2 move y down
					// by (60-30)/2+2 = 17.
					y+=(rec.height-rows*height)/2+leading;
					break;
				case 7:
				case 8:
				case 9:
				case 12:
					y+=(rec.height-rows*height)+leading;
					break;
			}
			g.setColor(foregroundColor);

			// Drawing stops after the last row or once y passes the bottom of rec, so overflowing
			// rows are dropped.
			while (indLine < rows && y<rec.y+rec.height)
			{
				int ty = y + ascent;
				// A row whose baseline is at or above zero is not drawn, but y still advances past
				// it.
				if(ty>0)
				{
					String str = (String)vec.elementAt(indLine);
					
					int width=fm.stringWidth(str);
					int x=rec.x;

					// horizontal alignment: center, right, otherwise left
					switch(alignment)
					{
						case 2:
						case 5:
						case 8:
							x+=(rec.width-width)/2;
							break;
						case 3:
						case 6:
						case 9:
							// Right alignment leaves a one-pixel gap at the right edge.
							x+=rec.width-width-1;

							break;
						default:
							x+=leading;

							break;
					}

					// justify the line
					if(vec.size()>1&&alignment>9)
					{
						// Stays true only when every character is a space or newline, in which
						// case the line is left unjustified.
						boolean bWholeWord=true;
						char[] c=str.toCharArray();
						for(int i=0;bWholeWord&&i<c.length;i++)
						{
							bWholeWord=(c[i]==' '||c[i]=='\n');
						}

						//Indicates this is the last line of a rich text, we shouldn't adjust the text
						if(indLine==rows-1)
						{
							bWholeWord=true;
						}
						if(bWholeWord==false)
						{
							int length=0;
							// Trailing spaces are stripped; length ends as the trimmed length, and
							// justification needs a space that is neither the first nor the last
							// character.
							while((length=str.length())>0&&str.charAt(length-1)==' ')
								str=str.substring(0,str.length()-1);
							fm.stringWidth(str);
							int index=str.indexOf(' ');
							if(index>0&&index<length-1)
							{
								int w=0;
								int charWidth=fm.charWidth(' ');
								// Spaces are inserted, sized by how many space widths fit in the
								// leftover width, until the line reaches rec.width minus one space
								// width.
								while((w=fm.stringWidth(str))<rec.width-charWidth)
								{
									str=Painter.adjustJustifyString(str,(rec.width-w)/charWidth);
								}
							}
						}
					}
					Painter.drawText(g,str,x,ty);
					
					int sc = 10;			
					int fontSize = font.getSize();						
					// Bar thickness is a tenth of the font size, plus 2 for bold, at least 1; a
					// 12-point bold font gives 14/10 = 1 and a 24-point plain font gives 2.
					int thick	= Math.max((fontSize + (font.isBold() ? 2 : 0))  / sc,1);	
					int fontWidth=fm.stringWidth(str);	
					if(underline)
						g.fillRect(x,ty+2,fontWidth,thick);
					if(strikeout)
						g.fillRect(x,ty-fm.getAscent()/2+1,fontWidth,thick);
				}
				// The next top is this row's baseline plus the rest of the line height.
				y=ty+(height-ascent);
				indLine++;
			}
		}

	}
	
	@Override
	protected void processMouseEvent(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			// The sort menu opens on the press or the release, whichever the platform makes its
			// popup trigger. It is offered only for a type-258 field whose type-519 section sits
			// directly in a subreport, with a text or rank render.
			if(event.isPopupTrigger())
			{
				// show the sort menu for a field inside a sub report table
				Containable cont = element.getParent();
				if (cont != null && cont instanceof DSSection) {
					DSSection section = (DSSection)cont;
					if (element.getObjectType() == 258
						&& section.getObjectType() == 519
						&& section.getParent() instanceof DSSubReport
						&& render != null && (render instanceof RenderText
							|| render instanceof RenderRank)) {
						showSortMenu(event);
					}
				}
			}
		} else if (event.getID() == MouseEvent.MOUSE_CLICKED) {				
			// When the field has both a link and drill-down, a control-click drills down and a
			// plain single click follows the link.
			if (canDrillDownClick()) {		
				if (event.getClickCount() == 1 && event.isControlDown()) {
					JReportViewer viewer = getViewer();
					if(canDrillDown(viewer)) {
						DSSection dssection = element.getSection();
						if (dssection != null) {
							String group = getStringPropertyByName(dssection, "Group");
							// The wait cursor is set before drilling down and is not reset in this
							// method.
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							try {
								viewer.drillDown(group, dssection);		
							} catch (JRStopEngineException jse) {
								ViewerTools.handleException(131600, jse);
							}
						}
					}
				} else if (event.getClickCount() == 1) { // left click 
					boolean includeLink = true;
					JReportViewer viewer = getViewer();		
	                // On an LC view a field with a link command does not follow its link, but the
	                // click is still reported.
	                if((element.getLinkComm() != -1) && viewer.isLCView() ) {
	                	includeLink = false;
	                }
					if (includeLink && viewer.hasLink(element) && !(viewer instanceof JReportDrillDownViewer)) {													
							try {
								viewer.followLink(element);
							} catch (JRStopEngineException jse) {
								ViewerTools.handleException(131600, jse);
							}
					}										
					// The section's record is reported for every single click, whether or not a
					// link was followed.
					if (element.getSection() != null)
						viewer.clickOnField(element.getSection().getRecord());
				}
			} else if (!event.isMetaDown()) {				
				boolean includeLink = true;
				JReportViewer viewer = getViewer();
				if((element.getLinkComm() != -1) && viewer.isLCView() ) {
                	includeLink = false;
                }
				// A suppressed link also blocks drill-down, and the else branch then only reports
				// the click.
				if (includeLink && canDrillDown(viewer)) {
					DSSection dssection = element.getSection();
					if (dssection != null) {
						String group = getStringPropertyByName(dssection, "Group");
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						try {
							viewer.drillDown(group, dssection);		
						} catch (JRStopEngineException jse) {
							ViewerTools.handleException(131600, jse);
						}
					}
				} else {
					if (includeLink && viewer.hasLink(element) && !(viewer instanceof JReportDrillDownViewer)) {													
							try {
								viewer.followLink(element);
							} catch (JRStopEngineException jse) {
								ViewerTools.handleException(131600, jse);
							}
					}										
					if (element.getSection() != null)
						viewer.clickOnField(element.getSection().getRecord());
				}				
			}
		} else if(event.getID() == MouseEvent.MOUSE_ENTERED)	{
			JReportViewer viewer = getViewer();
			
			// Drill-down viewers keep their current cursor on entry.
			if (viewer instanceof JReportDrillDownViewer) {
				super.processMouseEvent(event);
				return;
			}
			
            boolean includeLink = true;
            if((element.getLinkComm() != -1) && viewer.isLCView() ) {            	            		
        		includeLink = false;
            }
            
			if (includeLink && (viewer.hasLink(element) || canDrillDown(viewer))) {			
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));// A Follow LinK or DrillDown is possible.
			} else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// Every event, handled here or not, still reaches the superclass so registered listeners
		// get it.
		super.processMouseEvent(event);
	}
	
	/**
	 * Builds ascending and descending items whose commands SORTASC and SORTDSC are handled by
	 * actionPerformed.
	 */
	private void showSortMenu(MouseEvent e) {
		PopupMenu menu=new PopupMenu();
		

		MenuItem item=new MenuItem(JViewResource.getLabel("POPMENU_SORTASC"));
		item.setActionCommand("SORTASC");
		item.addActionListener(this);
		menu.add(item);

		item=new MenuItem(JViewResource.getLabel("POPMENU_SORTDSC"));
		item.setActionCommand("SORTDSC");
		item.addActionListener(this);
		menu.add(item);


		// AWT requires the popup's origin to be inside its parent's hierarchy, so the menu is
		// attached to this field's parent before showing.
		getParent().add(menu);
		menu.show(this,e.getX(),e.getY());
	}

	// determine if the field can be drilled down or not when clicked
	private boolean canDrillDownClick() {
		boolean existHL = false;
		boolean inTable = false;
		boolean canDrillDown = false;
		JReportViewer viewer = getViewer(); 
		
		existHL = viewer.hasLink(element) && !(viewer instanceof JReportDrillDownViewer);
		canDrillDown = canDrillDown(viewer);
		
		return existHL && canDrillDown;
	}
	
	/**
	 * Drill-down needs a section of type 515 or 518, a sortable field in a drillable group, and a
	 * viewer that enables the section's Group value.
	 */
	private boolean canDrillDown(JReportViewer v)
	{
		boolean inTable = false;
		boolean canDrillDown = false;

		DSSection dssection = element.getSection();
		if (dssection != null && 
		   (dssection.getObjectType()==515 || dssection.getObjectType()==518))
		{
			inTable = true;
			String group = getStringPropertyByName(dssection, "Group");
			if (inTable && isSortable(dssection) && v.isEnabled(group)) {
				canDrillDown = true;
			}
		}
		return canDrillDown;
	}
	
	/**
	 * Casts the section's parent to DSSubReport and takes the last type-44 child before the
	 * section; with no such group the answer is false.
	 */
	private boolean isGroupDrillable(DSSection section) {

		boolean bRet = false;
		
		DSSubReport dssubreport = (DSSubReport)section.getParent();
		DSGroup dsgroup = null;
		Vector collection = dssubreport.getChildren();
		
		// the last group before this section
		for (int i = 0; i < collection.size() && collection.elementAt(i) != section; i++)
		{
			JRObjectResult child = (JRObjectResult)collection.elementAt(i);
			if (child.getObjectType() == 44)
				dsgroup = (DSGroup)collection.elementAt(i);
		}
		
		if (dsgroup != null)
		{
			// A group with empty Grant, Groups and Role values is open; otherwise its Cascade flag
			// decides.
			if (getStringPropertyByName(dsgroup, "Grant").equals("") && 
				getStringPropertyByName(dsgroup, "Groups").equals("") && 
				getStringPropertyByName(dsgroup, "Role").equals(""))
			{
				bRet = true;
			}
			else // either role secured or user secured, drilldownability depend on Cascade
				bRet = getBooleanPropertyByName(dsgroup, "Cascade");
		}							

		return bRet;
	
	}
	
	/**
	 * A field is sortable only if it is type 258 with GotoDetail set, its column is groupable, and
	 * its group is drillable.
	 */
	private boolean isSortable(DSSection section) {
		boolean sortable = false;
		if (element.getObjectType() == 258 && 
			getBooleanPropertyByName(element, "GotoDetail")) {
			sortable = ((DSDBField)element).getValue().getColDesc().isGroupable();
		}

		// the field's group must also be drillable
		sortable = sortable && isGroupDrillable(section);
		return sortable;
	}

	/**
	 * Requires this component to sit somewhere under a JReportViewer; the walk stops at the first
	 * one found.
	 */
	private JReportViewer getViewer() {
		Container parent = getParent();
		while (!(parent instanceof JReportViewer))
			parent = parent.getParent();
		return (JReportViewer)parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		 Containable parent = element.getParent();
		if(parent!=null&& parent instanceof DSSection) {
			DSSection section = (DSSection)parent;
			Containable subreport = section.getParent();
			// Climbs from the section to the nearest page or subreport; only a subreport leads to
			// a sort.
			while(!(subreport instanceof DSPage) && !(subreport instanceof DSSubReport))
				subreport = ((JRObjectResult)subreport).getParent();
					
			if((subreport instanceof DSSubReport)) {
				try {
					DSSubReport dssubreport = (DSSubReport)subreport;
					// The clicked field's value selects the column to sort on, ascending for
					// SORTASC and descending for SORTDSC.
					DbValue dbvalue = ((DSDBField)element).getValue();
					if(actionCommand.equals("SORTASC")) {
						dssubreport.sort(section,dssubreport, dbvalue,true);
					}			
					else if(actionCommand.equals("SORTDSC"))				
						dssubreport.sort(section,dssubreport, dbvalue,false);
										
				}catch (JRStopEngineException jse){
					ViewerTools.handleException(131600, jse);
				}
			}
		}
		
		// The viewer reloads even when no sort took place.
		getViewer().reload();
	}

}
