/*
 * Stores format strings for user data source parameters as two parallel vector properties, names
 * and formats, kept at matching positions by addPair and emptied together by clear. Callers
 * exchange the pairs as a Hashtable: setNameFormatPair replaces every pair, and getNameFormatPair
 * rebuilds the table from the vectors.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetVector;
import jet.util.HashVector;

public class JetUUDSParamFormatInfo extends JetObject {
	private JetVector parameterNames = new JetVector(this,"paramterNames");
	private JetVector parameterFormats = new JetVector(this,"paramterFormats");
	
	public JetUUDSParamFormatInfo(){
		super();
	}

	private void addPair(String _name,String _format) {
		parameterNames.add(_name);		
		parameterFormats.add(_format);
	}
	
	/**
	 * Case-insensitive and first match wins, so names differing only in case share the first one's
	 * format; null when absent.
	 */
	private String formatFor(String name){
		Vector names = parameterNames.get();
		for(int i = 0; i < names.size(); i ++){
			if(((String)names.elementAt(i)).equalsIgnoreCase(name)){
				return (String)parameterFormats.get().elementAt(i);
			}
		}
		return null;
	}
	private void clear(){
		parameterNames.get().clear();
		parameterFormats.get().clear();
	}
	
	public Hashtable getNameFormatPair(){
		Hashtable ht = new Hashtable();
		Vector names = parameterNames.get();
		for(int i = 0; i < names.size();i ++){
			String name = (String)names.elementAt(i);
			// Hashtable rejects null values, so a stored null format makes put throw.
			String f = formatFor(name);
			ht.put(name,f);
		}
		return ht;
	}
	
	public void setNameFormatPair(Hashtable ht){
		this.clear();
		Enumeration keys = ht.keys();
		while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			addPair(key,(String)ht.get(key));
		}
	}

	public String getInstancePrefix() {
		return "UDSParamFormatInfo";
	}
	
	private static final HashMap indexMap = new HashMap(2);
	static{
		indexMap.put("paramterNames",new Integer(0));
		indexMap.put("paramterFormats",new Integer(1));
	}
	
	public HashMap getIndecialMap() {
		return indexMap;
	}
	/**
	 * Reports an empty set of groups as null rather than empty.
	 */
	public HashVector getPropertyGroups() {
		HashVector vector = super.getPropertyGroups();
		if(vector.size()==0)
			return null;
		return vector;
			
	}
}
