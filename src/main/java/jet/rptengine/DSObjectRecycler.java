/*
 * Keeps a ring buffer of up to 100 laid-out sections so a detail panel's output can be reused on
 * later pages instead of built again, and creates fresh report result objects from numeric type
 * codes. recycleSections scans a finished page for type-519 children, decides once per panel
 * through setRecycleStatus whether the panel qualifies, and caches sections whose height equals
 * the panel's design height. recycleSection hands cached sections back in first-in, first-out
 * order, but only while the oldest one was built from the requested panel; otherwise it returns a
 * new JDSSection. writeIndex, readIndex, full and canBeRecycled together track which slots hold
 * cached sections.
 */
package jet.rptengine;

import java.util.Vector;

import jet.datastream.DSArea;
import jet.datastream.DSAreaDBField;
import jet.datastream.DSAreaLabel;
import jet.datastream.DSBarcode;
import jet.datastream.DSBody;
import jet.datastream.DSCTField;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSGroupControlImg;
import jet.datastream.DSInputControlObject;
import jet.datastream.DSLabel;
import jet.datastream.DSMapTextField;
import jet.datastream.DSMarker;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSNavigateControl;
import jet.datastream.DSOLEObj;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPolyLine;
import jet.datastream.DSSelectControlObject;
import jet.datastream.DSShape;
import jet.datastream.DSSlider;
import jet.datastream.DSSubBody;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTextBox;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemField;

/**
 * NOTE this is a object recycler for one detail panel!
 */
public class DSObjectRecycler {
	/**
	 * Fixed size of the buffer; the array below is allocated once with this length.
	 */
	private int capacity = 100;
	/**
	 * Slot the next cached section is written to.
	 */
	private int writeIndex = 0;
	/**
	 * Slot of the oldest cached section, the next one handed out.
	 */
	private int readIndex = 0;
	private boolean full = false;
	/**
	 * True while the buffer holds nothing to hand out; it starts true and is cleared by each cache
	 * and set again when the reader catches up.
	 */
	private boolean canBeRecycled = true;
	private boolean dirty = false;
	private JDSSection[] sections = new JDSSection[capacity];

	/**
	 * Set once any cached section has been handed out and never reset in this class.
	 */
	public boolean rec = false;
	
	/**
	 * recycle the sections in <code>page</code>
	 */
	void recycleSections(DSPage page){
		JRObjectResult objRes = null;
		JDSSection section = null;
		JetRptDetailPanel detailPanel = null;
		Vector children = page.getChildren();
		for(int i=0,length=children.size();i<length;i++){
			objRes = (JRObjectResult)children.elementAt(i);
			// Only children with object type 519 are treated as sections and considered for
			// caching.
			if(objRes.getObjectType() == 519){
				section = (JDSSection)objRes;
				detailPanel = (JetRptDetailPanel)section.getTemplate();
				
				int height = detailPanel.height.getUnit();
				// The refreshed flag makes the recyclability check run once per panel rather than
				// for every section of it.
				if(!detailPanel.isRefreshed()){
					setRecycleStatus(detailPanel);
					detailPanel.setRefreshed(true);
				}
				// A section whose height differs from the panel's height is not cached.
				if(section.getHeight() == height && detailPanel.canBeRecycled()){
					cacheSection(section);
				}
			}
		}
	}
	
	/**
	 * Marks the panel recyclable only if caching is on, its visibility is not driven by other
	 * objects, and no child is a subreport or crosstab, has driven position, size or visibility,
	 * or has text layout that can change; the first failing test marks it not recyclable and
	 * returns.
	 */
	public static void setRecycleStatus(JetRptDetailPanel dp){
		if(!dp.cache.booleanValue()){
			dp.setRecycled(false);
			return;
		}
		
		if(dp.invisible.isChangeByOther() || dp.suppressed.isChangeByOther()){
			dp.setRecycled(false);
			return;
		}
		
		Vector children = dp.getChildren();
		int length = children.size();
		JRObjectTemplate template = null;
		for(int i=0;i<length;i++){
			template = (JRObjectTemplate)children.elementAt(i);
			if(template instanceof JetRptSubReport || template instanceof JetRptCTCrossTab){
				dp.setRecycled(false);
				return;
			}
			
			if(template.x.isChangeByOther() || template.y.isChangeByOther() 
					|| template.width.isChangeByOther() 
					|| template.height.isChangeByOther()
					|| template.suppressed.isChangeByOther()
					|| template.invisible.isChangeByOther()){
				dp.setRecycled(false);
				return;
			}
			
			if(template instanceof JetRptDBField){
				JetRptDBField f = (JetRptDBField)template;
				// For database fields, suppress-if-null, word wrap or auto-fit disqualify the
				// panel whether they are switched on or driven by another object.
				if(f.suppressedIfNull.isChangeByOther() || f.suppressedIfNull.booleanValue()
						|| f.wordWrap.isChangeByOther() || f.wordWrap.booleanValue()
						|| f.autoFit.isChangeByOther() || f.autoFit.booleanValue()){
					dp.setRecycled(false);
					return;
				}
			}else if(template instanceof JetRptSystemField){
				JetRptSystemField f = (JetRptSystemField)template;
				int fieldType = f.fieldType.intValue();
				// Since && binds tighter than ||, driven wrap or auto-fit always disqualifies,
				// while wrap or auto-fit merely switched on disqualifies only for field types 12
				// and 8.
				if(f.wordWrap.isChangeByOther() || f.autoFit.isChangeByOther() 
						|| (fieldType == 12 || fieldType == 8)
							&& (f.wordWrap.booleanValue() || f.autoFit.booleanValue())){
					dp.setRecycled(false);
					return;
				}
			}else if(template instanceof JetRptField){
				JetRptField f = (JetRptField)template;
				// Fields not caught by the two branches above disqualify the panel only when wrap
				// or auto-fit is driven.
				if(f.wordWrap.isChangeByOther() || f.autoFit.isChangeByOther()){
					dp.setRecycled(false);
					return;
				}
			}
		}
		
		dp.setRecycled(true);
	}
	
	/**
	 * cache the <code>section</code>
	 */
	void cacheSection(JDSSection section){
		// Once full, further sections are dropped rather than overwriting ones not yet handed out.
		if(full){
			return;
		}
		
		//wherever the section come from, set its parent null
		section.setParent(null);
		sections[writeIndex++] = section;
		
		// Wraps around, e.g. after writing slot 99 the next write goes to slot 0.
		if(writeIndex >= capacity){
			writeIndex = 0;
		}
		// The writer catching up with the reader after a write means all 100 slots are occupied.
		if(writeIndex == readIndex){
			full = true;
		}
		canBeRecycled = false;
	}
	
	/**
	 * recylce a section
	 */
	public JDSSection recycleSection(JetRptDetailPanel template){
		// The oldest section is compared by identity with the requested panel; on a mismatch
		// nothing is removed and the cached sections stay for a later call.
		if(!canBeRecycled){
			JDSSection s = sections[readIndex];
			if(template == (JetRptDetailPanel)s.getTemplate()){
				if(++readIndex >= capacity){
					readIndex = 0;
				}
				// The reader catching up with the writer means the buffer is empty again.
				if(readIndex == writeIndex){
					canBeRecycled = true;
				}
				// Taking one section frees a slot, so caching can resume.
				full = false;
				this.rec = true;
				return s;
			}
		}
		return new JDSSection();
	}
	
	void dispose(){
		// After this, cacheSection throws NullPointerException unless the buffer was already full.
		sections = null;
	}
	
	//---------------------------------------------------------//
	
	public JRObjectResult recycleADSObject(int objType)
	{
		return createObject(objType);
	}
	
	/**
	 * Maps a type code to a new, empty result object; several codes share a class, for example
	 * both 2565 and 262181 give a DSTextBox, and any code not listed falls to default and returns
	 * null.
	 */
	private static final JRObjectResult createObject(int objType)
	{
		JRObjectResult object = null;

		switch (objType)
		{
			case 513:
			case 514:
			case 515:
			case 516:
			case 517:
			case 518:
			case 519:
			
			case 2561:
			case 2562:
			case 2563:
			case 2564:
			{
				// All eleven section codes above produce the same JDSSection class.
				JDSSection obj = new JDSSection();
				object = obj;
			}
			break;
			
			case 264:
			{
				DSBarcode obj = new DSBarcode();
				object = obj;
			}
			break;
			
			case 265:
			{
				DSLabel obj = new DSLabel();
				object = obj;
			}
			break;
			
			case 18:
			case 19:
			case 20:
			case 22:
			case 23:
			{
				DSShape obj = new DSShape();
				object = obj;
			}
			break;
			
			case 128:
			case 129:
			{
				JDSPicture obj = new JDSPicture();
				object = obj;
			}
			break;			
			//tab object and tabular cell object.
			case 46:
			{
				DSTabular obj = new DSTabular();
				object = obj;
			}
			break;
			case 47:
			{
				DSTabularCell obj = new DSTabularCell();
				object = obj;
			}
			break;
			
			case 40:
			{
				JDSMap obj = new JDSMap();
				object = obj;
			}
			break;
			
			case 34:
			{
				JDSCrossTab obj = new JDSCrossTab();
				object = obj;
			}
			break;
			
			case 36:
			{
				JDSTextObj obj = new JDSTextObj();
				object = obj;
			}
			break;
			
			case 257:
			{
				JDSField obj = new JDSField();
				object = obj;
			}
			break;
			
			case 258:
			{
				JDSDBField obj = new JDSDBField();
				object = obj;
			}
			break;
			
			case 261:
			{
				JDSParameterField obj = new JDSParameterField();
				object = obj;
			}
			break;

			case 260:
			{
				JDSSystemField obj = new JDSSystemField();
				object = obj;
			}
			break;
			
			case 266:
			{
				JDSOtherField obj = new JDSOtherField();
				object = obj;
			}
			break;
			
			case 71:	
			{
				DSChartPlatform obj = new DSChartPlatform();
				object = obj;
			}
			break;
			
			case 263:			
			{
				DSCTField obj = new DSCTField();
				object = obj;
			}
			break;
			
			case 33:
			case 45:
			{
				JDSSubReport obj = new JDSSubReport();
				object = obj;
			}
			break;
			case 393513:
			{
				DSAreaLabel obj = new DSAreaLabel();
				object = obj;
			}
			break;
			case 393514:
			{
				DSAreaDBField obj = new DSAreaDBField();
				object = obj;
			}
			break;
			case 393473:
			{
				DSMapTextField obj = new DSMapTextField();
				object = obj;
			}
			break;
			case 41:
			{
				DSArea area = new DSArea();
				object = area;
			}
			break;
			case 1048578:
			{
				DSOLEObj area = new DSOLEObj();
				object = area;
			}
			break;
			case 33554465:
			{
				DSGMap map = new DSGMap();
				object = map;
			}
			break;
			case 33554466:
			{
				DSMarker map = new DSMarker();
				object = map;
			}
			break;
			case 65537:
			{
				DSInputControlObject map = new DSInputControlObject();
				object = map;
			}
			break;
			case 65538:
			{
				DSSelectControlObject map = new DSSelectControlObject();
				object = map;
			}
			break;
			case 65539:
			{
				DSGroupControlImg map = new DSGroupControlImg();
				object = map;
			}
			break;
			case 65540:
			{
				DSFilterControl map = new DSFilterControl();
				object = map;
			}
			break;
			case 65541:
			{
				DSNavigateButton map = new DSNavigateButton();
				object = map;
			}
			break;
			case 65542:
			{
				DSSlider slider = new DSSlider();
				object = slider;
			}
			break;
			case 2565:
			{
				DSTextBox tb = new DSTextBox();
				object = tb;
			}
			break;
			case 262181:
			{
				DSTextBox tb = new DSTextBox();
				object = tb;
			}
			break;
			case 262178:
			{
				DSParagraph para = new DSParagraph();
				object = para;
			}
			break;
			case 262177:
			{
				DSBody body = new DSBody();
				object = body;
			}
			break;
			case 262182:
			{
				DSSubBody subBody = new DSSubBody();
				object = subBody;
			}
			 break;
			 
			case 393238:
			{
				DSPolyLine polyLine = new DSPolyLine();
				object = polyLine;
			}
			 break;
			 
			case 69:
			case 70:
			case 72:
			case 74:
			{
				// These four codes get a plain JRObjectResult rather than a subclass.
				object = new JRObjectResult();
			}
			 break;
			case 262184:
			{
				DSParameterForm pf = new DSParameterForm();
				object = pf;
			}
			break;
			case 262185:
			{
				DSNavigateControl navi = new DSNavigateControl();
				object = navi;
			}
			break;
		 
			case 262183:
			{
				DSMultiValueContainer mvc = new DSMultiValueContainer();
				object = mvc;
			}
			break;
			default:
				break;
		}
		return object;
	}
}
