/*
 * Represents one visible column of a DSTable and records which DSField objects belong to it.
 * Membership is given by reference, a list of qualified names separated by DELIM. reference is
 * read from newer streams or else taken from the Reference property when first needed. getDSFields
 * fills the field list lazily from the parent table by matching each name against the fields'
 * QualifyName. paint fills the background and can draw a right border line.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.util.Containable;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class DSColumn extends jet.datastream.JRVisiableResult
 {
    
    /**
     * addDSField skips fields already present, while addMatchingFields appends without that check.
     */
    Vector dsFields = new Vector();
    String reference;
    public static String DELIM = "\007";

    /**
     * Uses the owning table's resolution when there is one, and otherwise the toolkit default.
     */
    public int getResolution(){
        jet.util.Containable parent = getParent();
        if (parent instanceof DSTable) {
            return ((DSTable)parent).getResolution();
        }else{
            return Unit.getResolution();
        }
    }

	public void addDSField(Vector newDSFields){
		if(newDSFields!=null){
			Enumeration enumeration = newDSFields.elements();
			while(enumeration.hasMoreElements()){
				Object obj = enumeration.nextElement();
				if(obj instanceof DSField)
					addDSField((DSField)obj);
			}
		}
	}
	
	public void addDSField(DSField newDSField){
		if(!dsFields.contains(newDSField))
			dsFields.addElement(newDSField);
	}

    public void setDSFields(Vector newDsFields){
		dsFields = newDsFields;
	}

	public Vector getDSFields(){
		// An empty list starts a lookup in the parent table, so a column whose names match nothing
		// repeats the lookup on every call.
		if(dsFields.size()==0)
            addFieldsFromTable();
        return dsFields;
	}

    // clone, duplicate, read, write, getLen.
    public Object clone() {
        DSColumn tempObj=new DSColumn();
        return dup(tempObj);
    }

    public DSColumn dup(DSColumn tempObj){
        super.dup(tempObj);
        tempObj.reference = reference;
        // Vector.clone is shallow, so the copy can add or drop fields on its own while sharing the
        // field objects.
        tempObj.dsFields = (Vector)dsFields.clone();
        return tempObj;
    }

    protected void readProperties(DataInput input, DSDataStreamable finder) throws IOException, JRStopEngineException {
        super.readProperties(input,finder);
        if (input instanceof VersionControlable) {
            int version = ((VersionControlable)input).getVersion();
            // reference exists only in streams from version 131083 on, or version 0.
            if ((version >= 131083) || (version==0)) {
                reference=input.readUTF();
            }
        }
        
    }

    protected void writeProperties(DataOutput output) throws IOException {
        super.writeProperties(output);
        // Falls back to the Reference property so that the written string and propLength agree.
        if(reference == null)
            reference = getPropertyByName("Reference").toString();
        output.writeUTF(reference);
    }

    protected int propLength(){
    	int len = super.propLength();
    	if(reference == null)
            reference = getPropertyByName("Reference").toString();
    	// writeUTF writes a 2-byte length followed by the encoded bytes.
    	len += 2 + UTFLength(reference);
    	return len;
    }
	
    public Vector getNames(){
		Vector vec = new Vector();
		if(reference == null)
            reference = getPropertyByName("Reference").toString();
		StringTokenizer st = new StringTokenizer(reference, DELIM);
		while(st.hasMoreTokens()){
			vec.addElement(st.nextToken());
		}
		return vec;
	}

	private void addFieldsFromTable(){
		Containable parent = getParent();
		if(parent instanceof DSTable){
			Vector fields = ((DSTable)parent).getFields();
			if(reference == null)
				reference = getPropertyByName("Reference").toString();
			StringTokenizer st = new StringTokenizer(reference, DELIM);
			try{
				// Tokens are read until nextToken throws NoSuchElementException, which ends the
				// loop and is logged.
				while(true){
					String fieldName = st.nextToken();
					addMatchingFields(fieldName, fields);
				}
			}catch(NoSuchElementException pe){
                JRLog.error(2,pe);
            }
		}
	}

	private void addMatchingFields(String name, Vector fields){
		int size = fields.size();
		for(int i=0; i<size; i++){
			DSField field = (DSField)fields.elementAt(i);
			Propertiable qn = field.getPropertyByName("QualifyName");
			if(qn!=null){
				if(qn.toString().equals(name))
					dsFields.addElement(field);
			}
		}
	}
	
	public void paint(Graphics g){
        // ShowBorder must exist and hold a Boolean. The border is drawn one pixel inside the right
        // edge, so width 100 draws at x 99 from y 0 to height-1.
        boolean bShow = ((Boolean)(getPropertyByName("ShowBorder").getObject())).booleanValue();
        Propertiable p = getPropertyByName("Background");
        Color bgColor = (p==null)?null:(Color)p.getObject();
        int nWidth= getBounds().width, nHeight= getBounds().height;
        if(bgColor!=null){
            g.setColor(bgColor);
            g.fillRect(0,0,nWidth,nHeight);
        }
        if (bShow) {
            nWidth--;
            g.setColor(Color.black);
            g.drawLine(nWidth,0,nWidth,nHeight-1);
        }
    }
}
