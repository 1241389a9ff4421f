/*
 * Models one node of a web-service XML description, which is either an element or an attribute
 * depending on elementType. Each node carries a namespace prefix, a local part, a value with its
 * kind (constant, parameter or formula), an XSD type number, a minimum occurrence count and a null
 * flag. Each property is a Jet control bound to this container under a fixed property name. Child
 * nodes live in the inherited container. toString walks them recursively to render XML text, and
 * getElementChildren filters them down to element nodes.
 */
package jet.universe.webservice;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.universe.JetUResourceContainer;
import jet.util.HashVector;

/**
 * JetUWSElement is the element object describing webservise source.<br>
 * An element realtes to a XML node & can contain a list of attributes & sub elements <br>
 * <br>
 */
public class JetUWSElement extends JetUResourceContainer{
    
	/**
	 * definitions for value type
	 */
	public static final int valueType_constant = 0;
    public static final int valueType_parameter = 1;
    public static final int valueType_formula = 2;
	
    /**
     * definitions for element type
     */
    public static final int elementType_element = 10;
    public static final int elementType_Attribute = 11;
    
    
    /**
     * predfine properties
     */
    public JetNumber valueType= new JetNumber(this,"ValueType",JetUWSElement.valueType_constant);
	/**
	 * Text of the node; its meaning depends on valueType, and setValue changes both together.
	 */
	public JetString  value = new JetString(this,"Value");
	public JetString prefix = new JetString(this,"Prefix");
	public JetString localPart = new JetString(this,"LocalPart");
	/**
	 * Compared against elementType_element and elementType_Attribute by toString and
	 * getElementChildren to decide how a node is treated.
	 */
	public JetNumber elementType = new JetNumber(this,"ElementType");
	public JetNumber xsdType = new JetNumber(this,"XSDType");
	public JetNumber miniOccurs = new JetNumber(this,"MiniOccurs");
	public JetBoolean isNull = new JetBoolean(this,"IsNull",false);
	
	
	private static JRLogger logger = JRLogger.getLogger(JetUWSElement.class.getName());
    
    public JetUWSElement(){
    }
    
    public JetUWSElement(String localPart, String prefix){
    	setLocalPart(localPart);
    	setPrefix(prefix);
    }
    
    public JetNumber getValueType(){
        return valueType;
    }
    
    private void setValueType(int valueType){
        this.valueType.set(valueType);
    }
    
    public String getValue(){
        return value.get();
    }
    
    private void setValueText(String value){
        this.value.set(value);
    }
    
    /**
     * The type is set before the text. Both underlying setters are private, so this is the only
     * way for other classes to change either.
     */
    public void setValue(String value,int type){
    	setValueType(type);
    	setValueText(value);
    }
     
    @Override
    public String getPrefix(){
        return prefix.get();
    }
    
    public void setPrefix(String prefix){
        this.prefix.set(prefix);
    }
    
    public String getLocalpart(){
        return localPart.get();
    }
    
    public void setLocalPart(String localPart){
        this.localPart.set(localPart);
    }
    
    public int getElementType(){
        return elementType.get();
    }
    
    public void setElementType(int elementType){
    	this.elementType.set(elementType);
    }
    
    public int getXsdType(){
    	return xsdType.get();
    }
    
    public void setXsdType(int xsdType){
    	this.xsdType.set(xsdType);
    }
    
    public int getMiniOccurs(){
    	return miniOccurs.get();
    }
    
    public void setMiniOccurs(int miniOccurs){
    	this.miniOccurs.set(miniOccurs);
    }
    
    public boolean getIsNull(){
    	return isNull.get();
    }
    
    public void setIsNull(boolean isNull){
    	this.isNull.set(isNull);
    }
    
    @Override
    public String getInstancePrefix(){
    	return "WebServiceElement";
	}
    
    @Override
    public HashVector getPropertyGroups(){
		return new HashVector(0);
	}
    
    @Override
    public String toString(){
    	// a attribute
    	if (this.getElementType() == JetUWSElement.elementType_Attribute){
    		// Attribute rendering: prefix "ns", local part "id" and value "7" give ` ns:id="7" `
    		// with a space on each side. An empty prefix or an empty local part drops the colon
    		// and uses the other name alone.
    		String name ="";
    		if ( prefix.get().equals("")){
    			name = this.localPart.get();
    		}else if (this.localPart.get().equals("")){
    			name = prefix.get();
    		}else{
    			name = prefix.get() + ":" + this.localPart.get();
    		}
    		return " " + name + "=\"" + this.value.get() + "\" " ;
    	}

    	// an element
    	Vector childrens = this.getChildren();
    	String attrs = "";
    	String elements = "";
    	
    	for(int i = 0; i < childrens.size(); i++){
    		if (((JetUWSElement)childrens.get(i)).getElementType() == JetUWSElement.elementType_Attribute){
    			attrs += childrens.get(i).toString() + " ";
    		}else{
    			elements += childrens.get(i).toString();
    		}
    	}
    	
    	String name ="";
    	
    	// Unlike the attribute branch, an empty local part with a prefix still yields "prefix:".
    	if ( prefix.get().equals("")){
			name = this.localPart.get();
		}else{
			name = prefix.get() + ":" + this.localPart.get();
		}
    	
    	
		
    	// Example: element "a" with value "v" and one attribute child x="1" renders as `<a x="1"
    	// >` followed by a newline, then `v</a>`. The value text is inserted as stored.
    	return "<" + name + attrs + ">\n" + this.value.get() + elements + "</" + name + ">";
		
    }
    
    /**
     * Unlike toString, this tolerates a null child list and skips children that are not
     * JetUWSElement; attribute children are left out. Returns an empty array rather than null when
     * nothing matches.
     */
    public JetUWSElement[] getElementChildren(){
    	Vector children = this.getChildren();
        Vector ret = new Vector();
    	if (children != null) {
			for (int i = 0, cnt = children.size(); i < cnt; i++) {
				JetObject obj = (JetObject) children.elementAt(i);
				if (obj instanceof JetUWSElement){
					if (((JetUWSElement)obj).getElementType() == JetUWSElement.elementType_element) {
						ret.add((JetUWSElement)obj);
					}
				}
			}
		}
    	
    	JetUWSElement[] elements = new JetUWSElement[ret.size()];
    	ret.toArray(elements);
    	return elements;
    }
}
