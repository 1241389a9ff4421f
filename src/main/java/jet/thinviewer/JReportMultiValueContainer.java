/*
 * Shows a multi-value element as a single Swing list or combo box instead of child components.
 * setProperty stores the element and its render and, when a render exists, builds the control.
 * buildControl converts the render's unit geometry to pixels at the component's resolution. It
 * takes the background from this component or, failing that, from the nearest ancestor that
 * defines one, ending at the page header. It preselects the render's selected text or texts. paint
 * adds an optional frame on top.
 */
package jet.thinviewer;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

import jet.datastream.DSContainable;
import jet.datastream.DSContainer;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;
import jet.export.util.CCUtil;
import jet.util.PropertySetable;

public class JReportMultiValueContainer extends JReportNewContainer {

	private Render render = null;
	private DSMultiValueContainer multiValue = null;

	@Override
	public void setProperty(PropertySetable ps)
	{
		// The superclass runs first so resolution and frame settings are ready before the control
		// is built.
		super.setProperty(ps);

		multiValue = (DSMultiValueContainer)ps;

		render = multiValue.getRender();

		// With no render the container stays empty.
		if(render!=null)
			buildControl();
	}

	// do not create children
	@Override
	public void createChildren(DSContainer container) {
	}

	private void buildControl()
	{
		Color globalBack = this.getBackground();
		// Without its own background the control inherits one from the element's ancestors.
		if (globalBack == null) {
			globalBack = findBackground((DSContainable)multiValue.getParent());
		}

		boolean isMultiSelect = CCUtil.getBooleanPropertyByName(multiValue, "Multiple");		
		Color foreColor =  CCUtil.getColorPropertyByName(multiValue, "Foreground");
		
		int x = Unit.convertUnitToPixel(render.getX(),resolution);
		int y = Unit.convertUnitToPixel(render.getY(),resolution);
		int width = Unit.convertUnitToPixel(render.getWidth(),resolution);
		int height = Unit.convertUnitToPixel(render.getHeight(),resolution);

		if(render instanceof RenderList)	{
			RenderList list = (RenderList)render;
			JList jlist = new JList(list.getTexts());
			jlist.setBackground(globalBack);
			jlist.setForeground(foreColor);
			jlist.setFont(list.getFont());
			
			List texts = new Vector(list.getTexts());
			Vector tempTexts = list.getSelectedText();
			// Each selected text maps to its index, or -1 if absent; a single-select list uses the
			// last one, so texts [A,B,C] with selection [C,A] select index 0.
			if (!texts.isEmpty() && tempTexts != null && !(tempTexts.size() == 0)) {
				int[] selectedTexts = new int[tempTexts.size()];
				for (int j = 0 ; j < tempTexts.size() ; j++) {
					int num = texts.indexOf(tempTexts.get(j));
					selectedTexts[j] = num;
				}
				if (isMultiSelect)
					jlist.setSelectedIndices(selectedTexts);
				else
					jlist.setSelectedIndex(selectedTexts[selectedTexts.length - 1]);
			}
			
			JScrollPane scrollPane = new JScrollPane(jlist);
			scrollPane.setBounds(x,y,width,height);
			this.add(scrollPane);
		}
		else if(render instanceof RenderDropDownList)
		{
			RenderDropDownList list = (RenderDropDownList)render;

			Vector vEl = new Vector(list.getTexts());

			JComboBox jcombo = new JComboBox(vEl);

			jcombo.setSelectedIndex(selectedIndex(list));
			jcombo.setBackground(globalBack);
			jcombo.setForeground(foreColor);
			jcombo.setBounds(x, y, width, height);
			jcombo.setFont(list.getFont());
			this.add(jcombo);
		}
	}

	/**
	 * Recurses up the parent chain, returning the first non-null Background value or, at a page,
	 * the background of header 0.
	 */
	private Color findBackground(DSContainable dsc) {
		if (dsc instanceof DSPage) {
			DSPage page = (DSPage)dsc;
			return page.getDataStream().getCommunicator().getHeaderInfo(0).background;
		} else {
			Color color = getColorPropertyByName((JRObjectResult)dsc, "Background");
			if (color != null) {
				return color;
			} else {
					return findBackground((DSContainable)((JRObjectResult)dsc).getParent());
			}					
		}
	}
	

	/**
	 * Returns a copy with the selected text moved to the front, so [A,B,C] with B gives [B,A,C];
	 * an absent text leaves the order unchanged.
	 */
	private List selectedFirst(RenderDropDownList list) {
		List texts = new Vector(list.getTexts());
		String selectedText = list.getSelectedTexts();
		if (!texts.isEmpty()) {
			int index = texts.indexOf(selectedText);
			if (index != -1) {
				texts.remove(index);
				texts.add(0, selectedText);				
			}
		}
		return texts;
	}
	
	/**
	 * Returns -1 for an empty list or an absent text, which leaves the combo box with no
	 * selection.
	 */
	private int selectedIndex(RenderDropDownList list) {
		List texts = new Vector(list.getTexts());
		String selectedText = list.getSelectedTexts();
		int retIndex = -1;
		if (!texts.isEmpty()) {
			retIndex = texts.indexOf(selectedText);			
		}
		return retIndex;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);	
		// The frame is drawn after the superclass paint so it lies over the content; the eraser
		// colour is the background only when hasEraser is true.
		if (drawFrame) {ViewerTools.paintFrame(g, getSize(),hasEraser()?getBackground():null,frameColor ,frameThickness, frameMode ,frameStyle,frameStyle,frameStyle,frameStyle,frameShadow,frameShadowWidth);}
	}

}
