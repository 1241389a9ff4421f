package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetImgProperty;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.Containable;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.PropertySetable;
import jet.util.VersionControlable;

public class JRObjectResult
        implements PropertySetable, RecordLocation,Cloneable{

    /*
     * the model index of the template which describes the obejct
     */
    protected short modelIndex;

    /*
     * flag to describe the current object.
     */
    protected byte flag;

    /*
     * each DSObject should has its template definition  
     */
    protected transient DSTemplatible template;
    
    /*
     * 添加对父对象的引用，为了方便取数据
     */
    transient Containable parent;

    //
    //connect index
    //
    protected int linkedCommIdx = -1;
    //
    //page index
    //
    protected int linkedPageIdx = -1;
    //
    // field, sheet
    //
    protected int linkedCondition = -1;

    /**
     * a flag for if node modified.
     *
     */
    protected boolean dirty;
    
    transient DSSection cachedSection = null;

    /**
     * get the model index
     */
    public short getTemplateIndex() {
        return modelIndex;
    }

    /**
     * set the model index
     */
    public void setTemplateIndex(short modelIndex) {
        this.modelIndex = modelIndex;
    }

    /**
     * return related template
     */
    public DSTemplatible getTemplate() {
        return template;
    }
    
    public String getJetObjInstName() {
        return getTemplate().getInstName();
    }

    /**
     * 
     * @param template
     */
    public void setTemplate(DSTemplatible template) {
        this.template = template;
    }
    
    
    /**
     * 设置父对象，为了方便取数据
     * @param obj
     */
    public void setParent(Containable obj){
        parent= obj;
    }
    
    public Containable getParent(){
        return parent;
    }

    /**
     * return object type which description the object 
     */
    public int getObjectType() {
        return template.getObjectType();
    }

  /**
   * return UDO extension name
   */
  public final String getUDOName() {
    return (String) template.getPropertyByName("UDOName").getObject();
  }

    /*
     * return properties of current object
     */
    @Override
    public final Hashtable getProperties() {
        return template.getProperties();
    }

    /*
     * return properties by specified name of current object
     */

    @Override
    public Propertiable getPropertyByName(String name) {
       return getPropertyByName(name,null);
    }

    public boolean isChangeByF(Propertiable jp) {
        boolean result = false;
        if (jp != null) {
            result = jp.isChangeByOther() || jp.isChagneByFmtt() || jp.isChangeByBL();

        }
        return result;

    }

    /*
     * return properties by specified name of current object
     */
    public Propertiable getPropertyByName(String name, Record rec) {
        Propertiable jp = this.template.getPropertyByName(name);

        //
        // When user creates the report, if the property setting is a field, 
        // the property will be set runtimeChgBy value, like: Format, Text, Name etc.
        //
        if (jp != null) {
            boolean isChgByFmtt = jp.isChagneByFmtt();
            boolean isChgByBL = jp.isChangeByBL();
            if (jp.isSetRuntimeChgBy()
                    || jp.getRuntimeChangeBy() != null) {
                Propertiable obj = null;
                boolean isPropValue = false;
                int propertyType = 0;
                Object obj1 = jp.getRuntimeChangeBy();
                try {
                    if (rec == null) {
                        if (Thread.currentThread().getName().indexOf("paging") != -1)
                            rec = getSynRecord();
                        else
                            rec = getRecord();
                    }
                    boolean isChgVal = !isChgByFmtt || (isChgByFmtt && rec != null);                    
                    if (isChgVal) {
                        DbValue dbval = null;
                        String fName = obj1.toString().toUpperCase();
                        int objType = 0;
                        if(cachedSection==null){
                          cachedSection = getSection();
                        }
                        if(cachedSection!=null){
                          objType = cachedSection.getObjectType();
                        }
                        // these section types take their value from the page level
                        if(objType==517
                              || objType==514
                              || objType==2564
                              || objType==2563){
                          dbval = getPagelevel(fName,objType);
                        }
                        if(dbval==null)
                          dbval = rec.getCell(fName);
                          
                        if (jp instanceof PropertyValue) {
                            isPropValue = true;
                            propertyType = ((PropertyValue) jp).
                                    getPropType();
                        }

                        obj = (Propertiable) jp.getClass().newInstance();
                        if (obj instanceof JetImgProperty) {
                            ((JetImgProperty) obj).setPath(((JetImgProperty) jp).
                                    getPath());
                        }

                        if (isPropValue)
                            ((PropertyValue) obj).resetPropertyType(propertyType);

                        // trace log for null field values
                        if (dbval.isNull() && JRLog.isAd()) {
                            JRLog.print("Trace info\nproperty " + name +
                                        ", value " +
                                        fName + " is null");
                        }
                        if (dbval.isNull() && !name.equals("Format")) {
                            obj.setObject(jp.getNormalObject());

                        } else {
                            if (dbval instanceof DbBinary) {
                                byte[] bytes = ((DbBinary) dbval).get();
                                Image img = null;
                                if (bytes != null) {
                                    Toolkit tk = Toolkit.getDefaultToolkit();
                                    img = tk.createImage(bytes);
                                }
                                Canvas canv = new Canvas();
                                MediaTracker tracker = new MediaTracker(canv);
                                tracker.addImage(img, 0);
                                try {
                                    tracker.waitForID(0);
                                } catch (InterruptedException ex) {
                                    if (JRLog.isError(2))
                                        JRLog.error(2, ex);
                                }
                                obj.setObject(img);
                            } else if (name.equals("X") || name.equals("Y") ||
                                       name.equals("Width") ||
                                       name.equals("Height")) {
                                obj.
                                        set(Integer.toString(Unit.
                                        convertInchToUnit(Double.valueOf(dbval.
                                        toString()).doubleValue())));
                            } else if (isChgByFmtt && name.equalsIgnoreCase("FontSize")) {
                                if (isPropValue) {
                                    obj.set(dbval.toString());
                                } else {
                                    ((JetUnitNumber) obj).
                                            setUnitValue(dbval.toString());
                                }
                            } else if (dbval instanceof DbChar &&
                                       (name.equals("DisplayNull") ||
                                        name.equals("Text"))) {
                                obj.set(get((DbChar) dbval));
                                
                            } else if (name.equals("TopLine") || name.equals("BottomLine") ||
                                       name.equals("LeftLine") ||
                                       name.equals("RightLine")) {
                                obj.setObject(new Integer(dbval.toString()));
                            } else {
                                obj.set(dbval.toString());
                            }
                        }
                        obj.setChangeByObject(obj.getObject());
                        if (isChgByFmtt) {
                            obj.setChangeByFmtt(obj.getObject());
                        } else if(isChgByBL){
                            obj.setChangeByBL(obj.getObject());                        	
                        }
                        return obj;
                    }
                } catch (JRInterruptedException ex) {
                    if (JRLog.isError(2))
                        JRLog.error(2,
                                "get JRInterruptedException ", ex);
                    throw ex;
                } catch (Exception exc) {
                    if (JRLog.isError(2))
                        JRLog.error(2, exc);
                    // once the new property has been created, it is returned even if filling it failed
                    if (obj != null)
                        return obj;
                }
            }
        }
        return jp;
    }

    protected DbValue getPagelevel(String fName, int objType) {
      
      Containable parent1 = this.parent;
          
      if(!(parent1 instanceof DSPage) && !(parent1 instanceof DSSubReport))
        parent1 = cachedSection.getParent();
      if(objType==514 || objType==2563){
        if(parent1 instanceof DSPage)
          return (DbValue)((DSPage)parent1).getHLevelValue(fName);
        else if(parent1 instanceof DSSubReport)
          return (DbValue)((DSSubReport)parent1).getHLevelValue(fName);
      }else if(objType==517 || objType==2564){
          if(parent1 instanceof DSPage)
            return (DbValue)((DSPage)parent1).getFLevelValue(fName);
          else if(parent1 instanceof DSSubReport)
            return (DbValue)((DSSubReport)parent1).getFLevelValue(fName);
        }
      
      return null;
    }
    
    protected  String get(DbChar dbval){
      return dbval.toString();
    }

    @Override
    public final Propertiable getProperty(short type) {
        return getPropertyByName(PropertyMapTable.getPropertyName(type));
    }

    //----------------------------------------------------------------------------
    //
    //	Implementations of RecordLocation
    //
    //----------------------------------------------------------------------------
    /*
     * 每一个上级对象持有效据对象的引用！
     */
    public Record getSynRecord() {

        JRObjectResult jobj = this;
        while (jobj != null) {
            int type = jobj.template.getObjectType();
            if(this instanceof DSGroup){
                return ((DSGroup)this).getSynRecord();
            }
            
            if ( ((  type & 0x200 ) ==
                    0x200) ||
                ( (type & 0xa00) ==
                    0xa00) ) {
                // types 517 and 514 use the page body's record, unless the stream version is older than 262145
                if((type==517 
                      || type==514)
                      && (version==0 || version>=262145)){
                    Containable pga = jobj.getParent();
                    if(pga instanceof DSPage)
                        return (JRecord)searchBodyInPage((DSPage)pga).getSynRecord();
                    else
                        return (JRecord)searchBodyInSubReport((DSSubReport)pga).getSynRecord();
                }else
                	return validateDSSection((DSSection)jobj).getSynRecord();
            } else if ( (type & 0x1000000) ==
                    0x1000000) {
                return ( (DSTableRow) jobj).getSynRecord();
            } else if (type == 262180) {
                return ( (DSTableCell) jobj).getSynRecord();
            } else if (type == 262177) {
                return ( (DSBody) jobj).getSynRecord();
            }
            
            Containable cnt= jobj.getParent();
            jobj=null;
            if(cnt instanceof JRObjectResult)
                jobj=(JRObjectResult)cnt;
        }
        return null;
    }

    public Record getSynRecord2() {
        JRObjectResult jobj = this;
        while (jobj != null) {
            int type = jobj.template.getObjectType();
            if(this instanceof DSGroup){
                return ((DSGroup)this).getSynRecord2();
            }
            
            if ( ((  type & 0x200 ) ==
                    0x200) ||
                ( (type & 0xa00) ==
                    0xa00) ) {
                if(type==517 
                      || type==514
                      ){
                    Containable pga = jobj.getParent();
                    if(pga instanceof DSPage)
                        return (JRecord)searchBodyInPage((DSPage)pga).getSynRecord2();
                    else
                        return (JRecord)searchBodyInSubReport((DSSubReport)pga).getSynRecord2();
                }else
                	return validateDSSection((DSSection)jobj).getSynRecord2();
            } else if (type == 262180) {
                return ( (DSTableCell) jobj).getSynRecord2();
            }else if ((type & 0x1000000)==
                    0x1000000){
                return ( (DSTableRow) jobj).getSynRecord2();
            } else if (type == 262177) {
                return ( (DSBody) jobj).getSynRecord2();
            }
            
            Containable cnt= jobj.getParent();
            jobj=null;
            if(cnt instanceof JRObjectResult)
                jobj=(JRObjectResult)cnt;
        }
        return null;
    }
    
    /**
     * 
     * @param pg
     * @return pageheader, pagefooter pga中应包含唯一的一个pagebody才是
     */
    protected DSBody searchBodyInPage(DSPage pg){
        
        int count = pg.children.size();
        JRObjectResult jr=null;
        for(int i=0;i<count;i++){
            jr = (JRObjectResult)pg.children.elementAt(i);
            if(jr.getObjectType()==262177)
                return (DSBody)jr;
        }
        return null;
    }

    public JRecord getCalculateRecord() {

        JRObjectResult jobj = this;
        while (jobj != null) {
            int type = jobj.template.getObjectType();
            if(this instanceof DSGroup){
                return ((DSGroup)this).getCalculateRecord();
            }
            if ( ( (type & 0x200) ==
                  0x200) ||
                ( (type & 0xa00) ==
                 0xa00)) {
                return validateDSSection((DSSection)jobj).getCalculateRecord();
            } else if ( (type & 0x1000000) ==
                       0x1000000) {
                return ( (DSTableRow) jobj).getCalculateRecord();
            } else if (type == 262177) {
                return (JRecord) ( (DSBody) jobj).getSynRecord();
            }
            Containable cnt= jobj.getParent();
            jobj=null;
            if(cnt instanceof JRObjectResult)
                jobj=(JRObjectResult)cnt;
        }

        return null;
    }

    public JRecord getRecord() {

        JRObjectResult jobj = this;
        while (jobj != null) {
            int type = jobj.template.getObjectType();
            if(this instanceof DSGroup){
                return ((DSGroup)this).getRecord();
            }
            if ( ( (type & 0x200) ==
                  0x200) ||
                ( (type & 0xa00) ==
                 0xa00)) {
                // types 517 and 514 use the page body's record, unless the stream version is older than 262145
                if((type==517 
                      || type==514)
                      && (version==0 || version>=262145)){
                    Containable pga = jobj.getParent();
                    if(pga instanceof DSPage)
                        return searchBodyInPage((DSPage)pga).getRecord();
                    else
                        return searchBodyInSubReport((DSSubReport)pga).getRecord();
                }else
                    return validateDSSection((DSSection)jobj).getRecord();
            } else if (type == 262180) {
                return ( (DSTableCell) jobj).getRecord();
            } else if ( (type & 0x1000000) ==
                       0x1000000) {
                return ( (DSTableRow) jobj).getRecord();
            } else if (type == 262177) {
                return ( (DSBody) jobj).getRecord();
            }
            
            Containable cnt= jobj.getParent();
            jobj=null;
            if(cnt instanceof JRObjectResult)
                jobj=(JRObjectResult)cnt;
        }
        return null;
    }

    protected DSSubBody searchBodyInSubReport(DSSubReport pg){
        
        Vector v_= pg.getChildren();
        
        int count = v_.size();
        JRObjectResult jr=null;
        for(int i=0;i<count;i++){
            jr = (JRObjectResult)v_.elementAt(i);
            if(jr.getObjectType()==262182)
                return (DSSubBody)jr;
        }
        return null;
    }

    public int getResolution() {
        JRObjectResult jobj = findBodyOrSection(this);
        if (jobj != null) {
            if( jobj instanceof DSSection){
              cachedSection = (DSSection)jobj;
              return cachedSection.getResolution();
            }else if(jobj.getObjectType() == 262177){
              return ((DSBody) jobj).getDataStream().getCommunicator().getResolution();
            }
        }

        return Unit.getResolution();
    }


    public Communicator getCommunicator() {
        JRObjectResult jobj = (JRObjectResult) getParent();

        return jobj.getCommunicator();
    }

    /*
     * walks up the parents to the nearest body or (validated) section
     */
    private JRObjectResult findBodyOrSection(JRObjectResult jobj) {
        while (jobj != null) {
            if (jobj.getObjectType() == 262177) {
                return jobj;
            }
            if (jobj instanceof DSSection) {
                return validateDSSection((DSSection)jobj);
            }
            if (jobj instanceof JRObjectResult) {
                jobj = (JRObjectResult) jobj.getParent();
            } else {
                jobj = null;
            }
        }

        return jobj;
    }

    /*
     * Picks the section whose record is used, according to the
     * RecordLocation property (0: the given section, 1: search forward, 2: search backward).
     */
    protected DSSection validateDSSection(DSSection section){

        int RecordLocation_ = 0;
        //check the validation of section
        try {
            RecordLocation_ = ( (Integer) getPropertyByName("RecordLocation").
                               getObject()).intValue();
        } catch (JRInterruptedException ex) {
            if (JRLog.isError(2))
                JRLog.error(2,
                        "get JRInterruptedException ", ex);
            throw ex;
        } catch (Exception exc) {
            if (JRLog.isError(2))
                JRLog.error(2, exc);
        }
        if ( RecordLocation_ != 0 ) {
            Containable cnts = section.getParent();
            if (cnts != null && (cnts instanceof DSPage || cnts instanceof DSSubReport)) {
                Vector v = cnts.getChildren();
                if(RecordLocation_==2){
                    for (int i=v.size()-1;i>=0;i--) {
                        JRObjectResult jret = (JRObjectResult) v.elementAt(i);
                        if (jret.getObjectType() == 517 ||
                            jret.getObjectType() == 2564) {
                            section = (DSSection) v.elementAt(i);
                            break;
                        }
                    }
                }else if (RecordLocation_ == 1) {

                    for (int i=0;i<v.size();i++){
                        JRObjectResult jret = (JRObjectResult) v.elementAt(i);
                        if (jret.getObjectType() == 514 ||
                            jret.getObjectType() == 2563) {
                            section = (DSSection) v.elementAt(i);
                            break;
                        }
                    }
                }
            }
        }
        
        return section;
    }

    public final DSSection getSection() {
    	DSSection result = null;
        JRObjectResult jobj = this;

        while (jobj != null) {
            if (jobj instanceof DSSection) {
            	 result = validateDSSection((DSSection)jobj);
                break;
            }
            Containable cnt = jobj.getParent();
            jobj = null;
            if (cnt instanceof JRObjectResult) {
                jobj = (JRObjectResult) cnt;
            }
        }

        return result;
    }

    public final DSTableRow getTableRow() {
        DSTableRow result = null;
        JRObjectResult jobj = this;

        while (jobj != null) {
            if (jobj instanceof DSTableRow) {
                result = (DSTableRow) jobj;
                break;
            }
            Containable cnt = jobj.getParent();
            jobj = null;
            if (cnt instanceof JRObjectResult) {
                jobj = (JRObjectResult) cnt;
            }
        }

        return result;
    }

    /**
     * ATTENTION: If format of serialized content changed
     * or new content added in future version
     * the version control code in serialization method should be modified
     * to make old version definition supported in new code
     */
    private int version=0;
    public final void read(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {

        if(in instanceof VersionControlable)
            version=((VersionControlable)in).getVersion();
        if(this instanceof DSReference){
            readProperties(in, dss);
            return;
        }
        modelIndex = in.readShort();
        template = dss.getTemplate(modelIndex);
        setNLSManager(dss.getNlsManager());
        flag = in.readByte();

        if (template.isLinkable()) {
            if(in instanceof VersionControlable){
                if(version>=131073|| version==0){
                    linkedCommIdx = in.readInt();
                    linkedPageIdx = in.readInt();
                }
                if(version>=131081|| version==0){
                    linkedCondition = in.readInt();
                }
            }
            
        } else if (template.getObjectType() == 41){
          if(version>=262416 || version==0){
                linkedCommIdx = in.readInt();
                linkedPageIdx = in.readInt();
                linkedCondition = in.readInt();
          }
        }

        readProperties(in, dss);
    }

    public void write(DataOutput out) throws IOException{
        beforeWrite();
        int type = this.getObjectType();
        out.writeInt(type);
        if(this instanceof DSReference){
            writeProperties(out);
            return;
        }
        out.writeShort(modelIndex);
        out.writeByte(flag);

        if (template.isLinkable()) {
            out.writeInt(linkedCommIdx);
            out.writeInt(linkedPageIdx);
            out.writeInt(linkedCondition);
        }else if(template.getObjectType() == 41){
            out.writeInt(linkedCommIdx);
            out.writeInt(linkedPageIdx);
            out.writeInt(linkedCondition);
        }

        // properties are written length-prefixed for these object types
        ByteArrayOutputStream baos=null;
        DataOutput tmp=null;
        if ((type & 0x1000) != 0) {
            baos = new ByteArrayOutputStream();
            tmp=out;
            out=new DataOutputStream(baos);
        }
        writeProperties(out);
        if(tmp!=null){
              byte[] barr =  baos.toByteArray() ;
              tmp.writeInt(barr.length);
              tmp.write(barr);
        } 
    }

    protected int propLength(){
        int len=0;
        if ( (getObjectType() & 0x1000) != 0) {
            len+=4;
            if(!(this instanceof JRVisiableResult)){
                try{
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream tmp = new DataOutputStream(baos);
                    writeProperties(tmp);
                    len+=baos.size();
                    baos.close();
                    tmp.close();
                }catch(IOException ex){
                    if (JRLog.isError(2))
                        JRLog.error(2, ex);
                }
            }
        }
        return len;
    }

    int length(){
        int len=4;
        
        if(this instanceof DSReference){
            len+=propLength();
            return len;
        }
        len+=3;
        if (template.isLinkable()) {
            len+=12;
        }else if (template.getObjectType() == 41){
            len+=12;
       }

        len+=propLength();
        return len;
    }

    protected void readProperties(DataInput in, DSDataStreamable dss) throws
            IOException, JRStopEngineException{
    }

    protected void writeProperties(DataOutput out) throws IOException{
    }

    protected void beforeWrite(){
    }

    public void dump(PrintStream ps) {
    }

    public void setLink(int commIdx, int pageIdx, int field) {
        this.linkedCommIdx = commIdx;
        this.linkedPageIdx = pageIdx;
        this.linkedCondition = field;
    }

    public int getLinkCondition() {
        return this.linkedCondition;
    }

    public int getLinkPage() {
        return this.linkedPageIdx;
    }

    public int getLinkComm() {
        return this.linkedCommIdx;
    }

    @Override
    public Object clone(){
        return this.dup(new JRObjectResult());
    }
    
    public JRObjectResult dup(JRObjectResult jr){
        jr.modelIndex=this.modelIndex;
        jr.flag=this.flag;
        jr.template=this.template;
        jr.parent=this.parent;
        jr.linkedCommIdx=this.linkedCommIdx;
        jr.linkedPageIdx=this.linkedPageIdx;
        jr.linkedCondition=this.linkedCondition;
        return jr;
    }

    public void setDirty(boolean dty){
        dirty=dty;
    }
    
    public boolean isDirty(){
        return dirty;
    }
    
    /**
     * According to the UTF-8 encoding specification, a character in the
     * range <code>'\u0001'</code> to <code>'\u007F'</code> is represented
     * by a single byte. This byte is exactly the value of the original
     * character.
     *
     * <p> A character in the range <code>'\u0080'</code> to
     * <code>'\u07FF'</code> is represented in UTF-8 by <em>two</em> bytes.
     * The first byte has the value <code>(inputChar&nbsp;&gt;&gt;&nbsp;6)
     * |&nbsp;0xC0</code> and the second has the value
     * <code>(inputChar&nbsp;&amp&nbsp;0x3F)&nbsp;|&nbsp;0x80</code>.
     *
     * <p> Any other character <code>inputChar</code> is represented in
     * UTF-8 by <em>three</em> bytes. The first byte has the value
     * <code>(inputChar&nbsp;&gt;&gt;&nbsp;12) | 0xE0</code>. The second
     * has the value <code>((inputChar&nbsp;&gt;&gt;&nbsp;6)&amp&nbsp;0x3F)
     * |&nbsp;0x80</code>. And, finally, the third has the value
     * <code>(inputChar&amp&nbsp;&nbsp;0x3F)&nbsp;|&nbsp;0x80</code>.
     *
     * @return The number of bytes of the string encoded this way. 
     */
    public static int UTFLength(String str) {
        int c,
                count = 0;
        int strlen = str.length();
        char[] strarr = new char[strlen];
        str.getChars(0, strlen, strarr, 0);

        for (int i = 0; i < strlen; i++) {
            c = strarr[i];

            if ( (c >= 0x0001) && (c <= 0x007F)) {
                count++;
            } else if (c > 0x07FF) {
                count += 3;
            } else {
                count += 2;
            }
        }

        return count;
    }
    
    public void setNLSManager(JFieldValueNLSManager nlsManager){
    }
    
    
    protected JRObjectResult findBody(JRObjectResult objResult) {
      JRObjectResult body = null;

      Containable parent = objResult.getParent();
      
      if (parent instanceof DSPage){
        return searchBodyInPage((DSPage)parent);
      }
      body = (JRObjectResult)parent;
      if (parent != null) {
        if (body.getObjectType() == 33) {
          return searchBodyInSubReport((DSSubReport)body);
        } else if (body.getObjectType() == 262177 || body.getObjectType() == 262182) {
          return body;
        } else {
          return findBody(body);
        }
      }
      
      return body;
    }
}
