/*
 * Exposes an XML data source as a relational connection whose metadata container, one transform
 * relation schema, support info and table views live as children in its object tree, each getter
 * scanning that child list for the first child of the matching type. Table names, column
 * descriptions and table views come from the transform relation models of the schema whose
 * resource name equals the requested schema or catalog name. After loading, InitAfterLoad restores
 * field joins into that schema and pre-reads tree nodes for pre-join mapping rules. getAllPrejoin
 * later turns the schema's field joins into prejoin objects, keeping only joins whose two tables
 * both have table views.
 */
package jet.universe;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JFieldJoin;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.TransformFieldJoin;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import jet.JRException;
import jet.connect.DbColDesc;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.FieldJoinLoader;
import jet.dataengine.xml.MetadataContainerImpl;
import jet.universe.exception.AddTableViewException;
import jet.util.HashVector;

import toolkit.db.TableInfo;

/** XML Connection 
 * */
public class JetUXMLConnection extends JetUConnection {
    

    
	/**
	 * Default patterns that initDefaultFormats applies to every newly constructed connection.
	 */
	public static final String defaultDateFormat		= "yyyy-MM-dd";
	public static final String defaultTimeFormat		= "HH:mm:ss";
	public static final String defaultTimestampFormat	= "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Values for isUseLongName; unknow marks a connection with no choice yet, which InitAfterLoad
	 * turns into useLongName.
	 */
	public static final int unknow						= 0;
	public static final int useLongName					= 1;
	public static final int useShortName                = 2;	
	
	/** use long name as identifer  or short name*/
	public JetNumber isUseLongName						= new JetNumber(this, "isUseLongName", unknow);
	
	
 
    /**
     * The inherited qualifiedNamePattern is replaced before initDefaultFormats runs, because that
     * method sets the pattern and would otherwise write to the old enumeration.
     */
    public JetUXMLConnection() {
        super();
        
        qualifiedNamePattern = new JetEnumeration(this, "QualifiedNamePattern", 83);
        initDefaultFormats();
    }
    
    /** create a new connection like copy*/
    @Override
    public JetUConnection createNew(){
        // Properties are copied first, then deepDup results of the metadata container and schema
        // are handed to the setters, which remove any existing child of that type before adding;
        // each is copied only if this connection has one.
        JetUXMLConnection cnn = new JetUXMLConnection();
        JetObject.copyProperties(cnn, this);
        
        MetadataContainerImpl xmlMetadataImpl = this.getXMLMetadata();
        if(xmlMetadataImpl != null){
            cnn.setXMLMetadata((MetadataContainerImpl)xmlMetadataImpl.deepDup());
        }
        
        JetUTransformRelationSchema transFormRs = this.getTransformRelationSchema();
        if(transFormRs!= null ){
            cnn.setTransformRelationSchema((JetUTransformRelationSchema)transFormRs.deepDup());
        }
        
        return cnn;
    }

    /**
     * qualifiedNamePattern is set to 1 and encodingPattern to 0, alongside the three date and time
     * defaults.
     */
    private void initDefaultFormats(){
        qualifiedNamePattern.set(new Integer(1));
        dateFormat.set(defaultDateFormat);
        timeFormat.set(defaultTimeFormat);
        timestampFormat.set(defaultTimestampFormat);
        encodingPattern.set(new Integer(0));
    }
    
    @Override
    public void InitAfterLoad(){
        // A connection loaded with isUseLongName still unknow is switched to useLongName.
        if(isUseLongName.get() == unknow ){
            isUseLongName.set(useLongName);
        }
        
        // Nothing further happens without a transform schema. A JRException from loading the field
        // joins or from the preload is logged and swallowed, so loading the connection continues.
        try{
            JetUTransformRelationSchema tfrs = getTransformRelationSchema();
            if(tfrs == null) return;
            TransformRelationSchema drs=tfrs.getTransformRelationSchema();
            
            MetadataContainerImpl impl = getXMLMetadata();
            FieldJoinLoader.loadFieldJoin(impl, drs);
            preloadTreeNodes(impl);
        }catch(JRException e){
            logger.error("load prejoin have error", e);
        }
      
    }

    //xml data source with prejoin. 
    private void preloadTreeNodes(MetadataContainerImpl meta) throws JRException{

        // For every relation model, the first transform rule is cast to XmlTransformToRelationRule
        // and its mapping rules are walked. For each pre-join rule, meta is asked for the tree
        // nodes at the rule's absolute XPath. The returned nodes are discarded and lookup failures
        // are ignored.
        JetUTransformRelationSchema jetUTrschema = getTransformRelationSchema();
        if(jetUTrschema == null) return;
              
        JRelationModel[] relationModels;
        // A DSException while reading the relation models ends the preload without error.
        try{
            relationModels = jetUTrschema.getTransformRelationSchema().getRelationModels();
        }catch(DSException e){
            return;
        }
    
    
        for (int i = 0; i < relationModels.length; i++){
            XmlTransformToRelationRule rule=(XmlTransformToRelationRule)((TransformRelationModel)relationModels[i])
                    .getTransformToRelation().getTransformRules()[0];
    
            IXmlMappingRule[] irules=rule.getXmlMappingRules();
            for(int j = 0; j < irules.length; j++){
                // type 4: pre-join mapping rule
                if(irules[j].getType()==4){
                    String absoluteXpath=((XmlMappingRule)irules[j]).getXmlTransformSource().getAbsoluteXpath();
                    try{
                        meta.getTreeNodes(absoluteXpath);
                    }catch(DSException e){}                 
                } 
            }
        }
    }
    
    /**
     * connect and disconnect do nothing for this connection type.
     */
    public void connect() throws Exception {
    	
    }
    
    public void disconnect() throws Exception{
    
    }

    /**
     *  use the schemaName to identify the recognized file
     */
    @Override
    public Vector getFieldsOfTable(String catolog,
            String schemaName, String tableName) throws SQLException {
        
        // One DbColDesc per transform data field of the table, in field order.
        // findTransformRelationSchema returns null unless schemaName equals the schema's resource
        // name exactly, so callers must pass that case-sensitive name.
        Vector vector = new Vector();
        JetUTransformDataField []fields = 
            findTransformRelationSchema(schemaName).getJetUTransformRelationModel(tableName).getJetUTransformDataFields();
        
        for(int i =0;i< fields.length; ++i){
            vector.add(toDbColDesc(fields[i]));
        }
        return vector;
    }

    private DbColDesc toDbColDesc(JetUTransformDataField transd) {
        
        // The field's data type is mapped to a JDBC type. When that is ARRAY, the descriptor is
        // marked as an array and its SQL type is replaced by the mapping of the base (element)
        // type, so isArray stays true while getSqlType reports the element type.
        int jdbcType = Types.typeToSQLType(transd.getDataType());
        DbColDesc dbDesc=new DbColDesc(transd.getFldName(),
		                       jdbcType,
		                       transd.getPrecision(),
		                       transd.getScale(),
		                       transd.getNullable());
        
        dbDesc.setCurrency(transd.isCurrency());
        dbDesc.setArray(dbDesc.getSqlType()==java.sql.Types.ARRAY);
        if(dbDesc.isArray())
          dbDesc.setSqlType(Types.typeToSQLType(transd.getBaseDataType()));
        // Ignore-case and encode are fixed to false for every XML column.
        dbDesc.setIgnoreCase(false);
        dbDesc.setEncode(false);
        
        return dbDesc;
    }

    /*
     *  The base class is XML, No suspend acitvity
     */
    public boolean isConnecting() {
      return false;
    }

    @Override
    public boolean cnntToSameDB(JetUConnection jcnn) {
        // Two XML connections count as the same database when their metadata URI strings match
        // ignoring case. A null argument or a connection of another kind gives false.
        if(jcnn == null || !(jcnn instanceof JetUXMLConnection) )
            return false;
        
        JetUXMLConnection other = (JetUXMLConnection)jcnn;
        return this.getXMLMetadata().uriStr.get().equalsIgnoreCase(other.getXMLMetadata().uriStr.get());
    }

    
    /**
     * Existing schema children are removed first, so getTransformRelationSchema, which returns the
     * first match, finds the new one.
     */
    public void setTransformRelationSchema(JetUTransformRelationSchema tfrs) {
        removeTransformRelationSchema();
        super.add(tfrs);
    }
    
    /**
     * Linear scan of the children that returns the first transform relation schema, or null if
     * there is none.
     */
    public JetUTransformRelationSchema getTransformRelationSchema() {
        Vector vs = getChildren();
        int length = vs.size();
        for(int i = 0; i < length; ++i){
            JetObject obj = (JetObject)vs.elementAt(i);
            if(obj instanceof JetUTransformRelationSchema){
                return (JetUTransformRelationSchema)obj;
            }
        }
        return null;
    }
    

    // returns the transform relation schema only if its resource name matches
    private JetUTransformRelationSchema findTransformRelationSchema(String schemaName){
        
        JetUTransformRelationSchema tfrs = getTransformRelationSchema();
        if(tfrs == null) return null;
        
        // Case-sensitive equals, so a name differing only in case finds no schema.
        if(tfrs.getResourceName().equals(schemaName)) 
            return tfrs;
        return null;
    }
    
    public void removeTransformRelationSchema() {
        Vector v = getChildren();
        int length = v.size();
        for(int i = 0; i < length; ++i){
            JetObject obj = (JetObject)v.elementAt(i);
            if(obj instanceof JetUTransformRelationSchema){
                remove(obj);
            }
        }        
    }
   
    
    /**
     * The resource name of the attached schema, or null when none is attached.
     */
    public String getSchemaName(){
        JetUTransformRelationSchema tfrs = getTransformRelationSchema();
        if(tfrs == null) return null;
        
        return tfrs.getResourceName();
    }

    /**
     * The catalog argument is matched against the schema's resource name. An unmatched name yields
     * an empty array rather than null; otherwise the models' resource names are returned in model
     * order.
     */
    public String[] getAllTableNames(String catalog)
            throws JRException {
        JetUTransformRelationSchema tfrs = findTransformRelationSchema(catalog);
        if(tfrs == null) return new String[0];
        
        JetUTransformRelationModel[] tfrms = tfrs.getJetUTransformRelationModels();
        String[] names = new String[tfrms.length];
        for(int i = 0; i < tfrms.length; ++i){
            names[i] = tfrms[i].getResourceName();
        }
        return names;
    }
    
    /**
     * Same replace-then-add rule as setTransformRelationSchema, keeping one metadata container as
     * the first match.
     */
    public void setXMLMetadata(MetadataContainerImpl metaDataContainerImpl){
        removeXMLMetadata();
        super.add(metaDataContainerImpl);
    }
    
    public MetadataContainerImpl getXMLMetadata(){
        Vector vs = getChildren();
        int length = vs.size();
        for(int i = 0; i < length; ++i){
            JetObject obj = (JetObject)vs.elementAt(i);
            if(obj instanceof MetadataContainerImpl){
                return (MetadataContainerImpl)obj;
            }
        }
        return null;        
    }
    
    public void removeXMLMetadata(){
        Vector v = getChildren();
        int length = v.size();
        for(int i = 0; i < length; ++i){
            JetObject obj = (JetObject)v.elementAt(i);
            if(obj instanceof MetadataContainerImpl){
                remove(obj);
            }
        }
        
    }

    @Override
    public TableInfo createTableInfo(String catalog,
            String schemaName, String tableName, int tableTyp)
            throws SQLException {
        // Columns come from getFieldsOfTable, so the same exact schema-name matching applies here.
        TableInfo ti=new TableInfo(catalog, schemaName, tableName, tableTyp);     
        //set columns
        ti.setColumns(getFieldsOfTable(catalog, schemaName, tableName));
        return ti;
    }

    @Override
    public JetUSupportInfo getSupportInfo() {
        // Returns the existing XML support info child, or creates and attaches one on the first
        // call so later calls return that same object.
        Vector children = getChildren();
        int si = children.size();
        for (int i = 0; i < si; i++) {
            JetObject obj = (JetObject) children.elementAt(i);
            if (obj instanceof JetUXMLSupportInfo) 
                return (JetUXMLSupportInfo) obj;
        }
        
        JetUXMLSupportInfo info = new JetUXMLSupportInfo();
        this.add(info);
        return info;
    }

    /**
     * No driver metadata is read; this only makes sure the support info child exists.
     */
    @Override
    public void fetchSupportInfo() throws SQLException, ClassNotFoundException {
        //XML Connection use custom support info
        getSupportInfo();
    }

    @Override
    public void updateSupportInfo() throws SQLException, ClassNotFoundException {
        fetchSupportInfo();
    }
    
    @Override
    public Vector addTableViews(String catalog, String schemaName,
            String tableNamePattern, int tableTyp) throws ClassNotFoundException,
            SQLException, AddTableViewException {
        
        // tableTyp 2 returns an empty vector at once. Otherwise each model gets a view name that
        // is free per isNameExist, with counters appended to the previous candidate: if "orders"
        // is taken the next try is "orders0", then "orders01". Names are added to the result even
        // when addTableView returns null. Those failures are collected and thrown together in one
        // AddTableViewException after every model is processed.
        Vector tableViews = new Vector();
        if (tableTyp == 2)
            return tableViews;
        
        StringBuffer error = new StringBuffer();
        
        JetUTransformRelationSchema tfrs = findTransformRelationSchema(schemaName);
        JetUTransformRelationModel[] tfrms = tfrs.getJetUTransformRelationModels();
        for(int i = 0; i < tfrms.length; ++i){
            JetUTransformRelationModel tfrm = tfrms[i];
            String name = tfrm.getResourceName();
            int j = 0;
            while (isNameExist(name)) {
                name += String.valueOf(j);
                ++j;
            }
            
            JetUTableView tv = addTableView(name, createTableInfo("", tfrs.getResourceName(),
                    tfrm.getResourceName(),tableTyp));
            
            if(tv == null)
                error.append("Catalog Name: " + " " + "\n" + "Schema Name: " + tfrs.getResourceName() 
                        + "\n" + "Table Name: " + tfrm.getResourceName());
            

            tableViews.add(name);
        }
        
        if (error.length() > 0)
            throw new AddTableViewException(0, error.toString());            
    
        return tableViews;
    }
    
    @Override
    public Vector getTypeInfo() {
        return getSupportInfo().getTypeInfo();
    }

    @Override
    protected boolean isSQLTypeCaseSensitive(int sqlType) {
        JetUJDBCTypeInfo info = getTypeInfo(sqlType);
        return info == null ? true : info.CaseSensitive.get();
    }
    
    /**
     * Shared empty result returned when no schema is attached.
     */
    private static final JetUPrejoin[] EMPTY_PREJOINS = new JetUPrejoin[0];
    public JetUPrejoin[] getAllPrejoin() throws JRException{

        
        JetUTransformRelationSchema jetUTrschema = getTransformRelationSchema();
        if(jetUTrschema == null) return EMPTY_PREJOINS;
        
        // Joins come from the schema's field joins. A join is kept only when both of its relation
        // model names are resource names of table view children. Each kept join carries table and
        // column names from its first and second sides plus its operator.
        TransformFieldJoin[] joins =  jetUTrschema.getTransformRelationSchema().getJoin();
        
        ArrayList ret = new ArrayList(joins.length);
        Set alltables = getTableViewNames();
        for(int i = 0, n = joins.length; i < n; ++i){
            JFieldJoin dsTfjoin = joins[i];

            String tablefrom = dsTfjoin.getFirstRelationModel().getName();
            String tableTo = dsTfjoin.getSecondRelationModel().getName();
            
            if(alltables.contains(tablefrom) && alltables.contains(tableTo)){
                JetUPrejoin j = new JetUPrejoin();
                j.tableFrom.set(tablefrom);
                j.columnFrom.set(dsTfjoin.getFirstDataField().getName());
                
                j.tableTo.set(tableTo);
                j.columnTo.set(dsTfjoin.getSecondDataField().getName());
                
                j.operator.set(dsTfjoin.getOperator());
                // Join kinds are tested in this order and coded as inner 0, full outer 2, left
                // outer 4, right outer 1, union 8; a join matching none stays 0. For example, a
                // left outer join between two viewed tables yields outerJoin 4.
                int outjoin = 0;
                if (dsTfjoin.isInnerJoin()) 
                    outjoin = 0;
                else if (dsTfjoin.isFullOuter()) 
                    outjoin = 2;
                else if (dsTfjoin.isLeftOuter()) 
                    outjoin = 4;
                else if (dsTfjoin.isRightOuter()) 
                    outjoin = 1;
                else if (dsTfjoin.isUnionJoin()) 
                    outjoin = 8;                
                
                j.outerJoin.set(outjoin);
                
                ret.add(j);
            }
        }
        return (JetUPrejoin[])ret.toArray(new JetUPrejoin[ret.size()]);
    }
    
    
    /**
     * Collects the resource names of table view children into a set for membership tests in
     * getAllPrejoin.
     */
    private Set getTableViewNames(){
        Vector vs = this.getChildren();
        Set sets = new HashSet(vs.size());
        int size =  vs.size();
        for(int i = 0; i < size; ++i){
            JetObject obj = (JetObject)vs.elementAt(i);
            if(obj instanceof JetUTableView){
                sets.add(((JetUTableView)obj).getResourceName());
            }
        }
        return sets;
    }
    
    @Override
    public String getInstancePrefix() {
        return "XMLConnection";
    }
    
    ///////////////////////////////////
    //inspector
    ///////////////////////////////////
    private static final HashMap indecialMap = new HashMap(8);
    /**
     * indecialMap assigns each inspector property an index. propertyGroups holds a single group
     * named "anonymous" listing the shown properties, a list that leaves out EncodingPattern
     * although it has an index.
     */
    private static final HashVector propertyGroups;
    static{
        indecialMap.put("Name",new Integer(0)  );
        indecialMap.put("TimestampFormat",new Integer(1)  );
        indecialMap.put("EncodingPattern",new Integer(2)  );
        indecialMap.put("Description",new Integer(3)  );
        indecialMap.put("Pre-join",new Integer(4)  );
        indecialMap.put("TimeFormat",new Integer(5)  );
        indecialMap.put("QualifiedNamePattern",new Integer(6)  );
        indecialMap.put("DateFormat",new Integer(7)  );

        propertyGroups = new HashVector(1);
        String groupName = "anonymous";
        Vector propNms0 = new Vector(9);
        propNms0.add("Name");
        propNms0.add("TimestampFormat");
        propNms0.add("Description");
        propNms0.add("Pre-join");
        propNms0.add("TimeFormat");
        propNms0.add("QualifiedNamePattern");
        propNms0.add("DateFormat");
        propertyGroups.put(groupName, propNms0);
    }
    
    
    @Override
    public HashMap getIndecialMap(){
        return indecialMap;
    }
    
    @Override
    public HashVector getPropGrpsDesc() {
        
        // Property groups are offered only while bEditable is set; otherwise null is returned.
        if(bEditable)
            return propertyGroups;
        else return null;
    }
    
    public String getStartPoint(){
     
        // Returns the relative XPath (getXpath) of the first transform rule of the first relation
        // model. DSException and JRException while reading the models, or an empty model array,
        // lead to null.
        JRelationModel[] models = null;
        try {
            models = getTransformRelationSchema().getTransformRelationSchema().getRelationModels();
        } catch (DSException e) {
        }catch (JRException e){
            
        }
        if(models != null && models.length > 0){
            return ((XmlTransformToRelationRule) ((TransformRelationModel) models[0]).getTransformToRelation()
                    .getTransformRules()[0]).getXmlTransformSource().getXpath();
        }
        
        return null;
        
    }
}
