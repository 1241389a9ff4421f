package jet.reportLogic.action;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.reportset.JetRptReport;
import jet.util.IntVector;

public class MultiObjsPropertyAction extends AtomicAction 
					implements Editable, UndoRedoable{
	public static final int VALUE_CHGBYOTHER = 0;
	public static final int VALUE_CHGBYFMTT = 1;
	public static final int VALUE_CHGBYBL = 2;
	public static final int VALUE_NORMAL = -1;
	private static final int MODE_NONE = 0;
	private static final int MODE_EDIT_FLAG = 1;
	private static final int MODE_FULL = 2;
	
	private JetRptObject rootObject;
	private List objects;
	private Hashtable propertyValues;
	private Hashtable changeTypes;
	private Hashtable editFlags;
	private Hashtable savedProperties;
	private Hashtable propertyLevels;
	
	public static int PROPERTY_LEVEL_DEFAULT = 0;
	public static int PROPERTY_LEVEL_USER = 1;

	private int actionType = MODE_NONE;
	private ViewLogic viewLogic;
	private boolean redoable;
	private boolean undoable;
	
	public MultiObjsPropertyAction(){
		super(VALUE_NORMAL);
		viewLogic = ObjectLogicFactory.getViewLogic();
	}
	
	private void initialize(JetRptObject root){
		rootObject = root;
		objects = new Vector();
		propertyValues = new Hashtable();
		changeTypes = new Hashtable();
		editFlags = new Hashtable();
		savedProperties = new Hashtable();
		propertyLevels = new Hashtable();
	}
	
	private void recordObjects(List objs){
		Iterator objIter = objs.listIterator();
		while(objIter.hasNext()){
			JetRptObject obj = (JetRptObject)objIter.next();
			objects.add(obj);
			
			int[] pos = checkPos(obj);
			savedProperties.put(positionKey(pos), new Vector());

			JetRptReport rpt = JetRptReport.getReport(obj);
			if(rpt != null){
				Hashtable viewComps = viewLogic.getViewCompProps(rpt, rpt.getCurViewName());
				if(viewComps.containsKey(obj)){
					Hashtable viewProps = (Hashtable)viewComps.get(obj);
					Iterator proNameIter = propertyValues.keySet().iterator();
					while(proNameIter.hasNext()){
						String propName = (String)proNameIter.next();
						JetProperty pro = obj.nameToProperty(propName);
						if(pro != null && viewProps.contains(pro.toUnitString()))
							propertyLevels.put(propertyKey(pos, propName), 
									new Integer(PROPERTY_LEVEL_USER));
					}
				}
			}
		}
	}
	
	public void prepareEditProperty(JetRptObject root, List objs, 
			Hashtable propertyValues, Hashtable changeTypes, Hashtable editFlags){
		initialize(root);
		this.propertyValues.putAll(propertyValues);
		this.changeTypes.putAll(changeTypes);
		this.editFlags.putAll(editFlags);
		recordObjects(objs);
	}
	
	public void prepareEditProperty(JetRptObject root, List objs, String proName, 
			String proValue, int valueType){
				prepareEditProperty(root, objs, proName, proValue, valueType, VALUE_NORMAL);
	}
	
	public void prepareEditProperty(JetRptObject root, List objs, String proName, 
			String proValue, int valueType, int editFlag){
		initialize(root);
		propertyValues.put(proName, proValue);
		if(valueType >= 0)
			changeTypes.put(proName, new Integer(valueType));
		if(editFlag > 0)
			editFlags.put(proName, new Integer(editFlag));
		recordObjects(objs);
	}
	
	public void prepareEditEditFlag(JetRptObject root, List objs, 
			List proNames, int editFlag){
		initialize(root);
		actionType = MODE_EDIT_FLAG;
		
		Iterator proIter = proNames.iterator();
		while(proIter.hasNext()){
			editFlags.put((String)proIter.next(), new Integer(editFlag));
		}
		recordObjects(objs);
	}
	
	public Object doAtomicAction(){
		edit();
		return objects;
	}
	
	public Object undo(){
		if(actionType == MODE_EDIT_FLAG)
			undoEditFlags();
		else
			undoProperties();
		return objects;
	}

	private void undoProperties(){
		Set entryViews = savedProperties.entrySet();
		Iterator entryIter = entryViews.iterator();
		while(entryIter.hasNext()){
			Map.Entry entry = (Map.Entry)entryIter.next();
			int[] pos = parsePositionKey((String)entry.getKey());
			JetRptObject obj = (JetRptObject)getObjAtPos(rootObject, pos);
			Iterator valueIter = ((List)entry.getValue()).listIterator();
			while(valueIter.hasNext()){
				String[] values = parseSaved((String)valueIter.next()); 
				JetProperty pro = obj.nameToProperty(values[0]);
				pro.setEditFlag(Integer.parseInt(values[1]));
				if(Boolean.valueOf(values[2]).booleanValue())
					pro.loadFullChangeBy(values[3]);
				else{
					if(pro.isChangeByOther())
						pro.setChangeByObject(null);
					if(pro.isChagneByFmtt())
						pro.setChangeByFmtt(null);
					if(pro.isChangeByBL())
						pro.setChangeByBL(null);
					pro.setUnitValue(values[3]);
				}
				Integer level = (Integer)propertyLevels.get(propertyKey(pos, values[0]));
				int levelInt = PROPERTY_LEVEL_DEFAULT;
				if(level != null) levelInt = level.intValue();
				if(levelInt == PROPERTY_LEVEL_USER)
					viewLogic.setProperty(obj, pro);
				else
					viewLogic.removeViewProperty(obj, pro);
			}
		}
		undoable = false;
		redoable = true;
	}
	
	private void undoEditFlags(){
		Set entryViews = savedProperties.entrySet();
		Iterator entryIter = entryViews.iterator();
		while(entryIter.hasNext()){
			Map.Entry entry = (Map.Entry)entryIter.next();
			int[] pos = parsePositionKey((String)entry.getKey());
			JetRptObject obj = (JetRptObject)getObjAtPos(rootObject, pos);
			Iterator valueIter = ((List)entry.getValue()).listIterator();
			while(valueIter.hasNext()){
				String[] values = parseSaved((String)valueIter.next()); 
				JetProperty pro = obj.nameToProperty(values[0]);
				pro.setEditFlag(Integer.parseInt(values[1]));
			}
		}
		undoable = false;
		redoable = true;
	}
	
	// Saved form: name, edit flag, change-by flag and value, separated by BEL characters
	private String saveProperty(JetProperty pro){
		StringBuffer str = new StringBuffer();
		str.append(pro.getName()).append("\u0007");
		str.append(pro.getEditFlag()).append("\u0007");
		if(pro.isChagneByFmtt() || pro.isChangeByBL() || pro.isChangeByOther()){
			str.append(new Boolean(true)).append("\u0007");
			String fulls = pro.saveFullChangeBy();
			str.append(fulls);
		}
		else{
			str.append(new Boolean(false)).append("\u0007");
			str.append(pro.toUnitString());
		}
		return str.toString();
	}
	
	private String[] parseSaved(String value){
		String[] returns = new String[4];
		int firstIndex = value.indexOf("\u0007");
		returns[0] = value.substring(0, firstIndex);
		
		String left = value.substring(firstIndex+"\u0007".length());
		int secondIndex = left.indexOf("\u0007");
		returns[1] = left.substring(0, secondIndex);
		
		String left2 = left.substring(secondIndex+"\u0007".length());
		int thirdIndex = left2.indexOf("\u0007");
		returns[2] = left2.substring(0, thirdIndex);
		
		String left3 = left2.substring(thirdIndex+"\u0007".length());
		returns[3] = left3;
		
		return returns;
	}
	
	protected int[] checkPos(JetRptObject _obj){
		JetRptObject parent = (JetRptObject)_obj.getParent();
		JetRptObject obj = _obj;
		IntVector v = new IntVector();
		while(parent != null){
			if(obj instanceof JetRptTabularCell)
				v.addElement(((JetRptTabularCell)obj).cellId.get());
			else
				v.addElement(obj.getIndexInChildren());
			obj = parent;
			if(parent == rootObject)
				break;
			parent = (JetRptObject)obj.getParent();
		}
		
		int[] pos = new int[v.size()];
		int end = pos.length - 1;
		for(int i=0;i<=end;i++,end--){
			pos[i] = v.elementAt(end);
			pos[end] = v.elementAt(i);
		}
		return pos;
	}
	
	private String propertyKey(int[] pos, String proName){
		StringBuffer posStr = new StringBuffer();
		for(int i=0;i<pos.length;i++){
			posStr.append(pos[i]).append(",");
		}
		posStr.append(proName);
		return posStr.toString();
	}
	
	private String positionKey(int[] pos){
		StringBuffer str = new StringBuffer();
		str.append(pos.length).append("\u0007");
		for(int i=0;i<pos.length;i++){
			str.append(pos[i]);
			if(i < pos.length-1)
				str.append(",");
		}
		return str.toString();
	}
	
	private int[] parsePositionKey(String key){
		int index = key.indexOf("\u0007");
		int length = Integer.parseInt(key.substring(0, index));
		int[] pos = new int[length];
		key = key.substring(index+"\u0007".length());
		StringTokenizer strToken = new StringTokenizer(key, ",");
		int i=0;
		while(strToken.hasMoreTokens()){
			pos[i] = Integer.parseInt(strToken.nextToken());
			i++;
		}
		return pos;
	}

	private void applyChange(JetProperty property, String value, int valueType, int editFlag){
		switch(valueType){
			case VALUE_CHGBYOTHER:
				property.setChangeByObject(value);
				break;
			case VALUE_CHGBYFMTT:
				property.setChangeByFmtt(value);
				break;
			case VALUE_CHGBYBL:
				property.setChangeByBL(value);
				break;
			default:
				property.setChangeByObject(null);
				property.setUnitValue(value);
		}

		if(editFlag != VALUE_NORMAL){
			property.setEditFlag(editFlag);
		}
	}

	public void edit(){
		if(actionType == MODE_EDIT_FLAG)
			applyEditFlags();
		else
			applyEdits();
	}
	
	private void applyEdits(){
		Iterator objIter = objects.listIterator();
		while(objIter.hasNext()){
			JetRptObject obj =(JetRptObject)objIter.next();
			List remainedFlags = new Vector(editFlags.keySet());
			Set set = propertyValues.entrySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String proName = (String)entry.getKey();
				
				if(editFlags.containsKey(proName))
					remainedFlags.remove(proName);
	
				JetProperty jetProperty = obj.nameToProperty(proName);
				if(jetProperty == null) continue;
				String value = (String)entry.getValue();
				String target = saveProperty(jetProperty);
				Vector changes = (Vector)savedProperties.get(positionKey(checkPos(obj)));
				changes.add(target);
				
				int changeType = VALUE_NORMAL;
				int editFlag = VALUE_NORMAL;
				if(changeTypes.containsKey(proName))
					changeType = ((Integer)changeTypes.get(proName)).intValue();
				if(editFlags.containsKey(proName))
					editFlag = ((Integer)editFlags.get(proName)).intValue();
	
				applyChange(jetProperty, value, changeType, editFlag);
				viewLogic.setProperty(obj, jetProperty);
			}
			Iterator remainedIter = remainedFlags.listIterator();
			while(remainedIter.hasNext()){
				String name = (String)remainedIter.next();
				JetProperty jetProperty = obj.nameToProperty(name);
				if(jetProperty == null) continue;
				String target = saveProperty(jetProperty);
				Vector changes = (Vector)savedProperties.get(positionKey(checkPos(obj)));
				changes.add(target);
				int editFlag = ((Integer)editFlags.get(name)).intValue();
				jetProperty.setEditFlag(editFlag);
			}
		}
		redoable = false;
		undoable = true;
	}

	private void applyEditFlags(){
		Iterator objIter = objects.listIterator();
		while(objIter.hasNext()){
			JetRptObject obj =(JetRptObject)objIter.next();
			Set set = editFlags.entrySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String proName = (String)entry.getKey();
	
				JetProperty jetProperty = obj.nameToProperty(proName);
				if(jetProperty == null) continue;
				String target = saveProperty(jetProperty);
				Vector changes = (Vector)savedProperties.get(positionKey(checkPos(obj)));
				changes.add(target);
				
				int editFlag = ((Integer)entry.getValue()).intValue();
				jetProperty.setEditFlag(editFlag);
			}
		}
		redoable = false;
		undoable = true;
	}
	
	public AtomicAction getConverse(){
		return null;
	}

	public boolean isRedoable(){
		return redoable;
	}
	
	public boolean isUndoable(){
		return undoable;
	}
	
	public Object redo(){
		return doAtomicAction();
	}
}
