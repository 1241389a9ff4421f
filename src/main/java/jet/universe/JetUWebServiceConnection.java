/*
 * Represents a SOAP web service, described by its WSDL, as a data-source connection in place of a
 * database. The constructor that takes a URI parses the WSDL and attaches children to this
 * connection: a WSDL 1.1 definitions wrapper or a WSDL 2.0 description wrapper, plus a policy map.
 * createOperationConnection reads those children for one service operation. It gathers port
 * addresses, binding styles and SOAP actions, builds an XML metadata model from the message
 * schemas, and turns that model's element tree into a relational schema. refreshConSchema later
 * switches an operation connection between a schema built from the WSDL message and one built from
 * a live SOAP response. The JDBC-style table and type overrides return null or false, or do
 * nothing.
 */
package jet.universe;

import com.mirevo.dataservice.api.wsdl20.Binding;
import com.mirevo.dataservice.api.wsdl20.BindingOperation;
import com.mirevo.dataservice.api.wsdl20.Description;
import com.mirevo.dataservice.api.wsdl20.Direction;
import com.mirevo.dataservice.api.wsdl20.Endpoint;
import com.mirevo.dataservice.api.wsdl20.InterfaceMessageReference;
import com.mirevo.dataservice.api.wsdl20.InterfaceOperation;
import com.mirevo.dataservice.api.wsdl20.Service;
import com.mirevo.dataservice.schema.relational.datasource.webservice.InterfaceImpl;
import com.mirevo.dataservice.schema.relational.datasource.webservice.SimpleXMLCreator;
import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParser;
import com.mirevo.webservice.policy.PolicyMap;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import jet.JRException;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetPassword;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.ElementTreeNode;
import jet.dataengine.api.datasource.xml.InstanceSOAPInfo;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.ModelCreatorFactory;
import jet.dataengine.api.datasource.xml.SchemaSOAPInfo;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.api.datasource.xml.XmlTransformationService;
import jet.dataengine.util.DSLog;
import jet.dataengine.xml.MetadataContainerImpl;
import jet.dataengine8.core.queryengine.transform.SoapRespondToolkit;
import jet.universe.exception.AddTableViewException;
import jet.universe.webservice.JetUDescription;
import jet.universe.webservice.JetUWSElement;
import jet.universe.webservice.policy.JetUPolicyMap;
import jet.universe.webservice.wsdl_1.JetUBinding11;
import jet.universe.webservice.wsdl_1.JetUBindingOperation11;
import jet.universe.webservice.wsdl_1.JetUDefinitions;
import jet.universe.webservice.wsdl_1.JetUMessage;
import jet.universe.webservice.wsdl_1.JetUOperation;
import jet.universe.webservice.wsdl_1.JetUPart;
import jet.universe.webservice.wsdl_1.JetUPort;
import jet.universe.webservice.wsdl_1.JetUPortTypeMessageReference;
import jet.universe.webservice.wsdl_1.JetUService11;
import jet.util.HashVector;

import toolkit.db.TableInfo;

public class JetUWebServiceConnection extends JetUConnection {
   /**
    * Copied into the inherited dateFormat, timeFormat and timestampFormat properties by
    * initDefaults; the patterns use SimpleDateFormat letters, where yyyy is the year and HH the
    * 24-hour hour.
    */
   public static final String defaultDateFormat = "yyyy-MM-dd";
   public static final String defaultTimeFormat = "HH:mm:ss";
   public static final String defaultTimestampFormat = "yyyy-MM-dd HH:mm:ss";

   public JetString uri = new JetString(this, "URI");
   /**
    * The default is 3 * 60 = 180; the URI constructor also falls back to 180 when it is given zero
    * or a negative timeout.
    */
   public JetNumber timeOut = new JetNumber(this, "TimeOut", 3 * 60);
   public JetString user = new JetString(this, "User");
   public JetPassword password = new JetPassword(this, "Password");

//Add Time zone   
   public JetString timeZone = new JetString(this, "TimeZone");
   /**
    * Together with country and variant this is one part of a Locale: getLocal builds a Locale from
    * the three parts and setLocal splits one into them.
    */
   public JetString language = new JetString(this, "Language");
   public JetString country = new JetString(this, "Country");
   public JetString variant = new JetString(this, "Variant");
   
   /**
    * Indexed as property 12 in propertyIndexMap but not listed in either property group built in
    * the static block.
    */
   public JetString WSSecurityPolicy = new JetString(this, "WSSecurityPolicy");
   
    
   /**
    * Indicate that the uri is the uri of a local WSDL file.
    */
   public static final int type_LocalFile = 1;
   
   /**
    * Indicate that the uri is the uri of an WSDL uri.
    */
   public static final int type_URI = 2;
   
   /**
    * The value of this field is type_LocalFile or type_URI.
    */
   public JetNumber uriType = new JetNumber(this, "URIType");
   
   /**
    * WS-Security credentials and key-store settings; each is listed in the SecurityConfiguration
    * property group, and initDefaults gives each edit flag 0.
    */
   public JetString securityUser = new JetString(this, "SecurityUser");
   public JetPassword securityPassword = new JetPassword(this, "SecurityPassword");
   /**
    * Holds 0 or 1, the only combo choices initDefaults offers; getStrKeyStoreType turns 0 into
    * "JKS" and 1 into "PKCS12".
    */
   public JetNumber keyStoreType = new JetNumber(this, "KeyStoreType", 0);
   
   private static final String keyStoreJksType = "JKS";
   private static final String keyStorePkcs12Type = "PKCS12";
   
   /**
    * Values that parseWsdl writes into wsdlVersion: "11" when only WSDL 1.1 definitions were
    * parsed, "20" otherwise.
    */
   public static final String WSDL_VERSION_11 = "11";
   public static final String WSDL_VERSION_20 = "20";
   
   /**
    * File path.
    */
   public JetString keyStoreFile = new JetString(this, "KeyStoreFile");
   public JetPassword keyStorePassword = new JetPassword(this, "KeyStorePassword");
   public JetString signatureAliasName = new JetString(this, "SignatureAliasName");
   public JetPassword signatureAliasPassword = new JetPassword(this, "SignatureAliasPassword");
   public JetString serverKeyAliasName = new JetString(this, "ServerKeyAliasName");
   public JetPassword serverKeyAliasPassword = new JetPassword(this, "ServerKeyAliasPassword");
   /**
    * Set only by parseWsdl or setWsdlVersion; a connection made with the default constructor keeps
    * whatever the property starts with.
    */
   public JetString wsdlVersion = new JetString(this, "WsdlVersion");
   
   /**
    * Used in the code shown only to report an unknown key-store type in getStrKeyStoreType.
    */
   private static DSLog logger = DSLog.getDSLog(JetUWebServiceConnection.class.getName());
   
         
	/**
	 * The default constructor.
	 */
	public JetUWebServiceConnection() {
		// Parses no WSDL, so no description, definitions or policy children exist until they are
		// added, as createNew does after calling this constructor.
		initDefaults();
	}
   public JetUWebServiceConnection(String theURI, int uriType, String user,
      String password, int timeOut) throws DSException {
      super(theURI, "");
      initDefaults();
      // The WSDL is parsed and its wrappers attached before the URI and credentials are stored; a
      // DSException from the parser ends construction.
      parseWsdl(theURI, uriType, user, password);
      setUri(theURI);
      setUser(user);
      setPassword(password);
      // A non-positive timeout becomes 180; for example 0 or -5 gives 180, while 30 stays 30.
      if(timeOut <= 0){
      	setTimeOut(3 * 60);
      }else{
      	setTimeOut(timeOut);
      }
   }
   /**
    * Sets inherited format and pattern properties to their defaults, limits keyStoreType to a
    * two-choice combo that no other source may change, and gives edit flag 0 to the URI and all
    * security properties.
    */
   private void initDefaults() {
	   	qualifiedNamePattern.set(new Integer(0));
	   	dateFormat.set(defaultDateFormat);
		timeFormat.set(defaultTimeFormat);
		timestampFormat.set(defaultTimestampFormat);
		encodingPattern.set(new Integer(0));
		//Key store type is set to uneditable
		keyStoreType.setCanChangeByBL(false);
		keyStoreType.setCanChangeByOthers(false);
		keyStoreType.setCanChangeByFmtt(false);
		keyStoreType.setEditorType(JetNumber.COMBO_EDITOR);
		// Choice 0 and choice 1 are the two types that getStrKeyStoreType can map to a name.
		Vector choices = new Vector(2);
		choices.add(new Integer(0));
		choices.add(new Integer(1));
		keyStoreType.setPropertyChoice(choices);
		
		keyStoreType.setEditFlag(0);
		keyStoreFile.setEditFlag(0);
		keyStorePassword.setEditFlag(0);
		securityUser.setEditFlag(0);
		securityPassword.setEditFlag(0);
		serverKeyAliasName.setEditFlag(0);
		serverKeyAliasPassword.setEditFlag(0);
		signatureAliasName.setEditFlag(0);
		signatureAliasPassword.setEditFlag(0);
		
		uri.setEditFlag(0);
   }

   /**
    * Get the uri
    * 
    * @return the uri
    */
   public String getUri() {
      return uri.get();
   }

   /**
    * Set the uri
    * 
    * @param uri
    *           the uri to set
    */
   public void setUri(String uri) {
      this.uri.set(uri);
   }

   /**
    * @return the timeOut
    */
   public int getTimeOut() {
      return timeOut.get();
   }

   /**
    * @param timeOut
    *           the timeOut to set
    */
   public void setTimeOut(int timeOut) {
      this.timeOut.set(timeOut);
   }

   /**
    * @return the user
    */
   public String getUser() {
      return user.get();
   }

   /**
    * @param user
    *           the user to set
    */
   public void setUser(String user) {
      this.user.set(user);
   }

   public String getWsdlVersion() {
	   return this.wsdlVersion.get();
   }
   
   public void setWsdlVersion(String wsdlVersion) {
	   this.wsdlVersion.set(wsdlVersion);
   }
   
   /**
    * @return the password
    */
   public String getPassword() {
      return password.get();
   }

   /**
    * @param password
    *           the password to set
    */
   public void setPassword(String password) {
      this.password.set(password);
   }

   public String getTimeZone() {
		return timeZone.get();
	}

   public void setTimeZone(String timeZone) {
		this.timeZone.set(timeZone);
   }
   
   public Locale getLocal() {
		// Builds a new Locale on each call from the three stored strings, the reverse of setLocal.
		return new Locale(language.get(), country.get(), variant.get());
	}
   
   public void setLocal(Locale locale) {
		// Passing a null locale throws a NullPointerException at this first call.
		language.set(locale.getLanguage());
		country.set(locale.getCountry());
		variant.set(locale.getVariant());
   }

   public String getWSSecurityPolicy() {
		return WSSecurityPolicy.get();
	}

   public void setWSSecurityPolicy(String WSSecurityPolicy) {
		this.WSSecurityPolicy.set(WSSecurityPolicy);
   }

   
   
   public int getUriType() {
	   return uriType.get();
   }
   
   public void setUriType(int uriType) {
	   this.uriType.set(uriType);
   }
   
   /**
    * Returns the property object itself rather than its string value, unlike getUser or getUri;
    * the other security getters below do the same.
    */
   public JetString getSecurityUser() {
	   return this.securityUser;
   }
   
   /**
    * Pattern shared by every boolean-flag setter below: with changeByObject true the value goes
    * only through setChangeByObject; with false, the change-by-object value is cleared to null
    * first and then the plain value is set.
    */
   public void setSecurityUser(boolean changeByObject, String securityUser) {
	   if (changeByObject) {
		   this.securityUser.setChangeByObject(securityUser);
	   } else {
		   this.securityUser.setChangeByObject(null);
		   this.securityUser.set(securityUser);
	   }
   }
   
   public JetString getSecurityPassword() {
	   return this.securityPassword;
   }
   
   public void setSecurityPassword(boolean changeByObject, String securityPassword) {
	   if (changeByObject) {
		   this.securityPassword.setChangeByObject(securityPassword);
	   } else {
		   this.securityPassword.setChangeByObject(null);
		   this.securityPassword.set(securityPassword);
	   }
   }
   
   public JetNumber getKeyStoreType() {
	   return this.keyStoreType;
   }
   
   /**
    * Writes through setInt, bypassing the combo editor; getStrKeyStoreType maps only 0 and 1 to a
    * store type.
    */
   public void setKeyStoreType(int keyStoreType) {
	   this.keyStoreType.setInt(keyStoreType);
   }
   
   public JetString getKeyStoreFile() {
	   return this.keyStoreFile;
   }
   
   public void setKeyStoreFile(boolean changeByObject, String keyStoreFile) {
	   if (changeByObject) {
		   this.keyStoreFile.setChangeByObject(keyStoreFile);
	   } else {
		   this.keyStoreFile.setChangeByObject(null);
		   this.keyStoreFile.set(keyStoreFile);
	   }
   }
   
   public JetString getKeyStorePassword() {
	   return this.keyStorePassword;
   }
   
   public void setKeyStorePassword(boolean changeByObject, String keyStorePassword) {
	   if (changeByObject) {
		   this.keyStorePassword.setChangeByObject(keyStorePassword);
	   } else {
		   this.keyStorePassword.setChangeByObject(null);
		   this.keyStorePassword.set(keyStorePassword);
	   }
   }
   
   public JetString getSignatureAliasName() {
	   return this.signatureAliasName;
   }
   
   public void setSignatureAliasName(boolean changeByObject, String signatureAliasName) {
	   if (changeByObject) {
		   this.signatureAliasName.setChangeByObject(signatureAliasName);
	   } else {
		   this.signatureAliasName.setChangeByObject(null);
		   this.signatureAliasName.set(signatureAliasName);
	   }
   }
   
   public JetString getSignatureAliasPassword() {
	   return this.signatureAliasPassword;
   }
   
   public void setSignatureAliasPassword(boolean changeByObject, String signatureAliasPassword) {
	   if (changeByObject) {
		   this.signatureAliasPassword.setChangeByObject(signatureAliasPassword);
	   } else {
		   this.signatureAliasPassword.setChangeByObject(null);
		   this.signatureAliasPassword.set(signatureAliasPassword);
	   }
   }
   
   public JetString getServerKeyAliasName() {
	   return this.serverKeyAliasName;
   }
   
   public void setServerKeyAliasName(boolean changeByObject, String serverKeyAliasName) {
	   if (changeByObject) {
		   this.serverKeyAliasName.setChangeByObject(serverKeyAliasName);
	   } else {
		   this.serverKeyAliasName.setChangeByObject(null);
		   this.serverKeyAliasName.set(serverKeyAliasName);
	   }
   }
   
   public JetString getServerKeyAliasPassword() {
	   return this.serverKeyAliasPassword;
   }
   
   public void setServerKeyAliasPassword(boolean changeByObject, String serverKeyAliasPassword) {
	   if (changeByObject) {
		   this.serverKeyAliasPassword.setChangeByObject(serverKeyAliasPassword);
	   } else {
		   this.serverKeyAliasPassword.setChangeByObject(null);
		   this.serverKeyAliasPassword.set(serverKeyAliasPassword);
	   }
   }
   
   /**
    * Maps a stored key-store type to its store name, for example 0 gives "JKS" and 1 gives
    * "PKCS12"; any other value, such as 2, is logged at debug level and returns null, which
    * callers must handle.
    */
   public static String getStrKeyStoreType(int type) {
	   if (type == 0) {
		   return keyStoreJksType;
	   } else if (type == 1) {
		   return keyStorePkcs12Type;
	   } else {
		   logger.debug("Unknow key store type " + type);
		   return null;
	   }
   }
   
   /**
    * Scans the children and returns the first JetUDescription, or null when none is attached, as
    * happens after parseWsdl chose WSDL 1.1.
    */
   public JetUDescription getDescription() {
	   Vector vec = getChildren();
	   JetUDescription desc = null;
	   
	   for (int i = 0; i < vec.size(); i++) {
		   if (vec.get(i) instanceof JetUDescription) {
			   desc = (JetUDescription)vec.get(i);
			   break;
		   }
	   }
	   
	   return desc;
   }
   
   /**
    * Removes any existing description before adding the new one, so replacing the description
    * through this method leaves a single description child; removal goes through this class's own
    * remove override.
    */
   public void setDescription(JetUDescription description) {
	   JetUDescription desc = getDescription();
	   
	   if (desc != null) {
		   remove(desc);
	   }
	   
	   add(description);
   }
   
   /**
    * Unwraps the parsed WSDL 2.0 Description, returning null when no description child exists.
    */
   public Description getMemDescription() {
	   JetUDescription desc = getDescription();
	   Description des = null;
	   
	   if (desc != null) {
		   des = desc.getDescription();
	   }
	   
	   return des;
   }
   
   /**
    * Returns the first JetUDefinitions child, which parseWsdl adds for a WSDL 1.1 document, or
    * null when none exists.
    */
   public JetUDefinitions getDefinition() {
	   Vector vec = getChildren();
	   JetUDefinitions def = null;
	   
	   for (int i = 0; i < vec.size(); i++) {
		   if (vec.get(i) instanceof JetUDefinitions) {
			   def = (JetUDefinitions)vec.get(i);
			   break;
		   }
	   }
	   
	   return def;
   }
   
   /**
    * Collects the operation-connection children in child order; the array is empty, never null,
    * when there are none.
    */
   public JetUWSOperationConnection[] getWSOperationConnections() {
		Vector vec = getChildren();
		
		Vector operationConns = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			if (vec.get(i) instanceof JetUWSOperationConnection) {
				operationConns.add((JetUWSOperationConnection)vec.get(i));
			}
		}
		
		JetUWSOperationConnection[] connections = new JetUWSOperationConnection[operationConns.size()];
		operationConns.toArray(connections);
		
		return connections;
   }

   /**
    * Adds the child without creating table views, unlike addOperationConnection; a null argument
    * is ignored.
    */
   public void addOperatiponConnectionWithoutTableView(JetUWSOperationConnection teConn) {
      if (teConn != null) {
         add(teConn);
      }
   }

	/**
	 * Linear search over the operation-connection children for the first one whose service and
	 * operation names both equal the arguments; returns null if none match.
	 */
	public JetUWSOperationConnection getWSOpConn(QName serviceName,
			QName operationName) {
		JetUWSOperationConnection[] wsOpConns = getWSOperationConnections();
		
		JetUWSOperationConnection wsOpConn = null;
		for (int i = 0; i < wsOpConns.length; i++) {
			JetUWSOperationConnection temp = wsOpConns[i];
			
			if (temp.getServiceName().equals(serviceName) && temp.getOperationName().equals(operationName)) {
				wsOpConn = temp;
                break;
			}
		}
		
		return wsOpConn;
   }
   
   /**
    * Same search, additionally matching the port type name; this is the duplicate check for the
    * WSDL 1.1 path.
    */
   public JetUWSOperationConnection getWSOpConn(QName serviceName,
		   QName portTypeName, QName operationName) {
		JetUWSOperationConnection[] wsOpConns = getWSOperationConnections();
		
		JetUWSOperationConnection wsOpConn = null;
		for (int i = 0; i < wsOpConns.length; i++) {
			JetUWSOperationConnection temp = wsOpConns[i];
			
			if (temp.getServiceName().equals(serviceName) && temp.getOperationName().equals(operationName)
					&& temp.getPortTypeName().equals(portTypeName)) {
				wsOpConn = temp;
                break;
			}
		}
		
		return wsOpConn;
   }
   
   /**
    * WSDLParser returns a ParseResult with desc, def and policy fields. WSDL 1.1 is chosen only
    * when desc is null and def is not; every other case, including both present, takes the 2.0
    * branch. For example, a result holding both a def and a desc is stored as version "20".
    */
   private void parseWsdl(String uri, int uriType, String user, String password) throws DSException {
	   WSDLParser.ParseResult parseResult = WSDLParser.parse(uri, user, password);
	   
	   if ((parseResult.desc == null) && (parseResult.def != null)) {
		   wsdlVersion.set(WSDL_VERSION_11);
		   Definition def = parseResult.def;
		   JetUDefinitions juDef = new JetUDefinitions(def);
		   add(juDef);
	   } else {
		   wsdlVersion.set(WSDL_VERSION_20);
		   Description desc = parseResult.desc;
		   JetUDescription juDesc = new JetUDescription();
		   juDesc.setDescription(desc);
		   add(juDesc);
	   }
	   
	   // The policy map is wrapped and added whichever WSDL version was chosen, so
	   // getJetUPolicyMap finds it afterwards.
	   PolicyMap policyMap = parseResult.policy;
	   JetUPolicyMap juPolicy = new JetUPolicyMap(policyMap);
	   
	   add(juPolicy);
	   
	   // The URI type is stored after parsing; WSDLParser.parse receives only the URI and
	   // credentials, not this type.
	   setUriType(uriType);
   }
   
   /**
    * WSDL 2.0 path: requires a description child and a service with this name. It returns null
    * when an operation connection with the same names is already a child. The result is not added
    * here, so the duplicate check only sees it once the caller adds it, for example through
    * addOperationConnection.
    */
   public JetUWSOperationConnection createOperationConnection(QName serviceName, QName operationName) 
   		throws JRException {
	   JetUWSOperationConnection wsOpConn = getWSOpConn(serviceName, operationName);
	   
	   if (wsOpConn != null) {
		   //Declines to import an existing operation again.
		   return null;
	   }
	   
	   JetUWSElement element = null;
	   Vector ports = new Vector();
	   JetUWSOperationConnection opConn = null;
	   Description desc = getMemDescription();
	   InterfaceOperation operation = desc.getService(serviceName).getInterface()
	   		.getInterfaceOperation(operationName);
   	   // Fills ports with endpoint QNames and returns the matching addresses, both in endpoint
   	   // order, so each address sits at the same index as its port.
   	   List addressList = collectEndpointAddresses(operation, ports);
   	   Vector address = new Vector(addressList);
   	   
   	   /*
   	    * create the input JetUWSElement.
   	    */
   	   InterfaceMessageReference[] refs = operation.getInterfaceMessageReferences();
   	   // The request element comes from the last IN reference that has an element declaration;
   	   // when no reference has one, element stays null.
   	   for (int i = 0; i < refs.length; i++) {
		   if (refs[i].getDirection().equals(Direction.IN)) {
			   if(refs[i].getElementDeclaration() != null){
		   			element = SimpleXMLCreator.deriveXMLFromXSD(desc.getXmlSchemas(), 
						refs[i].getElementDeclaration().getName());
			   }
		   }
	   }
   	   
      // Each OUT reference builds a fresh operation connection, so with several OUT references the
      // last one is returned; with none, opConn stays null and null is returned.
      for (int i = 0; i < refs.length; i++) {
		  if (refs[i].getDirection().equals(Direction.OUT)) {
			//response message element QName.
			  QName outputMessageQName = refs[i].getElementDeclaration().getName();
			   
			  SchemaSOAPInfo outputInfo = new SchemaSOAPInfo();
			  outputInfo.setXmlSchemas(desc.getXmlSchemas());
			  ModelCreator creator =
				  ModelCreatorFactory.create(new XMLModelSource(outputInfo));
          
			  creator.setRootDocs(outputMessageQName);
			  creator.process();
			  
			  opConn = new JetUWSOperationConnection();
			  // Called only for its side effect; the returned support info is discarded.
			  opConn.getSupportInfo();

			  MetadataContainer metameta = creator.getMetadataContainer();
			  InstanceSOAPInfo instInfo = new InstanceSOAPInfo(serviceName, operationName, ports, address);
				 
			  // The instance source records the service, operation, endpoint ports and addresses,
			  // and this connection's time zone as it is read at this moment.
			  metameta.setInstanceSource(new XMLInstanceSource(instInfo, timeZone.get()));
			  opConn.setXMLMetadata((MetadataContainerImpl)metameta);

			  // The resource name is set from the model's schema URI before
			  // XmlTransformationService is built on opConn.
			  opConn.setResourceName(metameta.getSchemaURI());
			  XmlTransformationService xts =
				  new XmlTransformationService(opConn);

			  //automaticTransfrom.
			  ElementTreeNode tree = null;
			  ElementTreeNode[] trees = metameta.getTreeList();
			  // Picks the tree whose name equals the response element's local part; for example,
			  // an element {ns}GetQuoteResponse selects the tree named "GetQuoteResponse". When no
			  // tree matches, tree stays null.
			  for (int j = 0; j < trees.length; j++) {
				if (trees[j].getName().equals(outputMessageQName.getLocalPart())) {
					tree = trees[j];
					break;
				}
			  }
			  // The model is automatically transformed into a relational schema named
			  // "TransformedSchema", which becomes the operation connection's tables.
			  opConn.setTransformRelationSchema(xts.automaticTransfrom(tree, "TransformedSchema"));
			  //Set WSElements
			  opConn.setWSElements(new JetUWSElement[] { element });
			  opConn.setServiceName(serviceName);
			  opConn.setOperationName(operationName);
		  }
   	   }

   	   return opConn;
   }

	/**
	 * WSDL 1.1 path: requires a definitions child containing this port type and operation. It
	 * returns null for a duplicate; otherwise it returns the new connection even when the
	 * operation has neither an "in" nor an "out" message. As with the two-name version, the result
	 * is not added as a child here.
	 */
	public JetUWSOperationConnection createOperationConnection(
			QName serviceName, QName portTypeName, QName operationName)
			throws JRException {
		JetUWSOperationConnection wsOpConn = getWSOpConn(serviceName, portTypeName, operationName);
		
		if (wsOpConn != null) {
			return null;
		}
		
	   JetUWSElement[] elements = null;
	   
	   JetUWSOperationConnection opConn = new JetUWSOperationConnection();
	   opConn.getSupportInfo();
	   JetUDefinitions def = getDefinition();
	   JetUOperation operation = def.getPortType(portTypeName).getOperation(operationName);
	   
	   opConn.setServiceName(serviceName);
	   opConn.setPortTypeName(portTypeName);
	   opConn.setOperationName(operationName);
	   
	   Vector ports = new Vector();
	   Vector portAddresses = new Vector();
	   Vector portStyles = new Vector();
	   Vector soapActions = new Vector();
	   // Fills the four vectors from every service port whose binding implements this port type.
	   this.collectPortInfo(portTypeName, operationName, ports, portAddresses, portStyles, soapActions);
	   
	   Vector vec = operation.getRelatedMessageRefs();
	   JetUPortTypeMessageReference[] msgRefs = new JetUPortTypeMessageReference[vec.size()];
	   vec.toArray(msgRefs);
	   
	   JetUMessage msg = null;
	   
	   for (int i = 0; i < msgRefs.length; i++) {
		   // Labels are compared exactly; a message reference labelled anything other than "in" or
		   // "out" is skipped.
		   if (msgRefs[i].getMessageLabel().equals("in")) {
			   msg = def.getMessage(msgRefs[i].getRefMessage());
			   elements = 
				   SimpleXMLCreator.deriveXMLFromXSD(def.getXmlSchemas(), msg);
			   opConn.setWSElements(elements);
			   // The recorded input message name is what useRequestSchema later looks up to
			   // rebuild the model.
			   opConn.setInputMessageName(msg.getQName());
		   } else if (msgRefs[i].getMessageLabel().equals("out")) {
			   msg = def.getMessage(msgRefs[i].getRefMessage());
			   SchemaSOAPInfo soapInfo = new SchemaSOAPInfo();
			   soapInfo.setXmlSchemas(def.getXmlSchemas());
			   soapInfo.setOperationQName(operationName);
			   
			   // Style choice: a single style is used as is; with several, the first non-empty one
			   // wins; with none, the style stays "". For example, ["document", "rpc"] gives
			   // "document".
			   String style = "";
			   if (portStyles.size() == 1) {
				   style = portStyles.elementAt(0).toString();
			   } else if (portStyles.size() > 0) {
				   for (int j = 0; j < portStyles.size(); j++) {
					   if (!"".equals(portStyles.elementAt(j).toString())) {
						   style = portStyles.elementAt(j).toString();
						   break;
					   }
				   }
			   }
			   
			   soapInfo.setStyle(style);
			   ModelCreator xmlCreator = 
				   ModelCreatorFactory.create(new XMLModelSource(soapInfo));
			   xmlCreator.setMessage(msg);
			   xmlCreator.process();
			   
			   MetadataContainer metameta = xmlCreator.getMetadataContainer();
			   // Unlike the WSDL 2.0 path, this instance info also carries the binding styles and
			   // the SOAP actions.
			   InstanceSOAPInfo instInfo = new InstanceSOAPInfo(serviceName,
					operationName, ports, portAddresses, portStyles,
					soapActions);
				 
			   metameta.setInstanceSource(new XMLInstanceSource(instInfo, timeZone.get()));
			   opConn.setXMLMetadata((MetadataContainerImpl)metameta);

			   opConn.setResourceName(metameta.getSchemaURI());
			   XmlTransformationService xts =
				  new XmlTransformationService(opConn);

			   //automaticTransfrom.
			   opConn.setTransformRelationSchema(xts.automaticTransfrom(this.findTreeNode(metameta.getTreeList(), 
					msg, operationName, style), "TransformedSchema"));
		   }
	   }

	   return opConn;
	}
	
	/**
	 * Acts only when the requested mode differs from the current one: true switches to a schema
	 * built from a live SOAP response, false switches back to one built from the WSDL message;
	 * asking for the current mode does nothing.
	 */
	public void refreshConSchema(JetUWSOperationConnection opConn, boolean isSOAPRespond) 
		throws JRException {
		if (isSOAPRespond != opConn.getUseResponseStatus()) {
			if (isSOAPRespond) {
				useResponseSchema(opConn);
			} else {
				useRequestSchema(opConn);
			}
		}
	}

	/**
	 * Calls the service through SoapRespondToolkit, using this universe, the database's resource
	 * name and opConn, then builds a metadata model from the returned response text instead of
	 * from the WSDL.
	 */
	private void useResponseSchema(JetUWSOperationConnection opConn) 
    	throws JRException {
		SoapRespondToolkit toolkit = new SoapRespondToolkit();
		
		String respond = toolkit.getSoapRespond(getUniverse(), getDatabase().getResourceName(), opConn);
		SchemaURIInfo xmlUri = new SchemaURIInfo(respond, 1, true);
		ModelCreator creator =
			ModelCreatorFactory.create(new XMLModelSource(xmlUri));
		creator.process();

		// The old transformed schema is removed before the new metadata is installed, so tables
		// from the previous model do not remain.
		opConn.removeTransformRelationSchema();
		MetadataContainer meta = creator.getMetadataContainer();
		// The instance source is read from the old metadata before setXMLMetadata replaces it,
		// which keeps the same service target for the new model.
		meta.setInstanceSource(opConn.getXMLMetadata().getInstSource());
		opConn.setXMLMetadata((MetadataContainerImpl)meta);
		opConn.setResourceName(meta.getSchemaURI());
		XmlTransformationService xts =
			new XmlTransformationService(opConn);

		//automaticTransfrom.
		ElementTreeNode[] treeNodes = meta.getTreeList();
		// Only the first tree is transformed; when the response yields no tree, no transformed
		// schema is set, yet the status below is still marked as response.
		if (treeNodes.length > 0) {
			opConn.setTransformRelationSchema(xts.automaticTransfrom(treeNodes[0], "TransformedSchema"));
		}
		opConn.setUseResponseStatus(true);
	}
	
	/**
	 * Rebuilds the model from the WSDL 1.1 input message recorded by the three-name
	 * createOperationConnection, so it needs a definitions child and a port type name on opConn.
	 */
	private void useRequestSchema(JetUWSOperationConnection opConn) 
    	throws JRException {
		QName portTypeName = opConn.getPortTypeName();		
		QName operation = opConn.getOperationName();
		JetUDefinitions def = getDefinition();

		// Collect the binding styles of the port type.
		Vector vecStyle = new Vector();
		// Binding styles are gathered with the same port-type filter as collectPortInfo, and the
		// same selection rule follows.
		this.collectBindingStyles(portTypeName, operation, vecStyle);
		def.getPortType(portTypeName).getOperation(operation);
		JetUMessage msg = def.getMessage(opConn.getInputMessageName());
			
		SchemaSOAPInfo soapInfo = new SchemaSOAPInfo();
		soapInfo.setXmlSchemas(def.getXmlSchemas());
		soapInfo.setOperationQName(operation);
		String style = "";
		if (vecStyle.size() == 1) {
			style = vecStyle.elementAt(0).toString();
		} else if (vecStyle.size() > 0) {
			for (int j = 0; j < vecStyle.size(); j++) {
				if (!"".equals(vecStyle.elementAt(j).toString())) {
					style = vecStyle.elementAt(j).toString();
					break;
				}
			}
		}
		soapInfo.setStyle(style);
			   
		ModelCreator xmlCreator =
			ModelCreatorFactory.create(new XMLModelSource(soapInfo));
		xmlCreator.setMessage(msg);
		xmlCreator.process();
	
		MetadataContainer metameta = xmlCreator.getMetadataContainer();
		// Keeps the previous instance source, so switching schema does not change the endpoint
		// that is called.
		metameta.setInstanceSource(opConn.getXMLMetadata().getInstSource());
		opConn.setXMLMetadata((MetadataContainerImpl)metameta);
	
		opConn.setResourceName(metameta.getSchemaURI());
		XmlTransformationService xts =
			new XmlTransformationService(opConn);
	
		//automaticTransfrom.
		ElementTreeNode tree = this.findTreeNode(metameta.getTreeList(), 
				msg, operation, style);
		opConn.setTransformRelationSchema(xts.automaticTransfrom(tree, "TransformedSchema"));
		opConn.setUseResponseStatus(false);
	}
	
	/**
	 * Chooses the root tree for the transformation. A single tree is returned whatever its name.
	 * For "rpc" the wanted name is the operation's local part, for "document" it is the local part
	 * of the first message part's element, and for other styles the name stays null. For example,
	 * rpc style with operation GetQuote selects the tree "GetQuote"; with no match, or with zero
	 * trees, the result is null.
	 */
	private ElementTreeNode findTreeNode(ElementTreeNode[] treeNodes, 
		JetUMessage msg, QName operation, String style) {
		ElementTreeNode tree = null;
		String name = null;
		int size = treeNodes.length;

		if (size == 1) {
			return treeNodes[0];
		}

		if ("rpc".equals(style)) {
			name = operation.getLocalPart();
		} else if ("document".equals(style)) {
			JetUPart[] parts = msg.getParts();

			if ((parts != null) && (parts.length > 0)) {
				name = parts[0].getRefQName().getLocalPart();
			}
		}
		for (int i = 0; i < size; i++) {
			if (treeNodes[i].getName().equals(name)) {
				tree = treeNodes[i];
				break;
			}
		}

		return tree;
	}
	
   /**
    * Scans every port of every service, skipping ports whose binding cannot be found. For bindings
    * of this port type it adds the style when it is non-empty, and adds the port address and QName
    * together. Because empty styles are skipped, portStyles can be shorter than ports and its
    * indexes need not line up with them.
    */
   private void collectPortInfo(QName portTypeName, QName operationName,
		   Vector ports, Vector portAddresses, Vector portStyles,
		   Vector soapActions) {
	   JetUDefinitions def = getDefinition();
	   Vector services = def.getServices();
	   JetUService11 service = null;

	   for (int i = 0; i < services.size(); i++) {
		   service = (JetUService11)services.elementAt(i);
		   Vector vec = service.getPorts();
		   JetUPort port = null;
            
		   for (int j = 0; j < vec.size(); j++) {
			   port = (JetUPort)vec.elementAt(j);
			   JetUBinding11 binding = def.getBinding(port.getRefBinding());

			   if (binding == null) {
				   continue;
			   }

			   if (binding.getRefPortType().equals(portTypeName)) {
				   if (!binding.getStyle().equals("")) {
					   portStyles.add(binding.getStyle());	
				   } 
				   
				   portAddresses.add(port.getUri().toString());
				   ports.add(port.getQName());

				   Vector operations = binding.getBindingOperations();	

				   for (int k = 0; k < operations.size(); k++) {
					   JetUBindingOperation11 bOper =
						   (JetUBindingOperation11)operations.elementAt(k);

					   // SOAP actions are added only for binding operations with a non-empty
					   // action whose name equals the operation's local part, and are gathered
					   // across all matching ports.
					   if (!"".equals(bOper.getSoapAction())) {					
						   if (bOper.getName().equals(operationName.getLocalPart())) {
							   soapActions.add(bOper.getSoapAction());	
						   }
					   }
				   }
			   }
		   }
	   }
   }

	/**
	 * Same scan as collectPortInfo, keeping only the non-empty binding styles of bindings that
	 * implement this port type.
	 */
	private void collectBindingStyles(QName portTypeName, QName operationName,
			Vector vecStyle) {
		JetUDefinitions def = getDefinition();
		Vector services = def.getServices();
		JetUService11 service = null;
	
		for (int i = 0; i < services.size(); i++) {
			service = (JetUService11)services.elementAt(i);
			Vector vec = service.getPorts();
	
			for (int j = 0; j < vec.size(); j++) {
				JetUPort port = (JetUPort)vec.elementAt(j);
				JetUBinding11 binding = def.getBinding(port.getRefBinding());
				
				if ((binding != null) && binding.getRefPortType().equals(portTypeName) &&
					!binding.getStyle().equals("")) {
                    vecStyle.add(binding.getStyle());					
                }
			}
			
		}
	}

   /**
    * WSDL 2.0 endpoint lookup. It first keeps bindings that have a non-empty SOAP version and one
    * of whose operations is this very operation object. In the first service implementing the
    * operation's interface, it then records each endpoint that uses a kept binding and has an
    * address. It returns that service's list at once, or null when no service implements the
    * interface.
    */
   private List collectEndpointAddresses(InterfaceOperation operation, Vector ports) {
      List addressList = new ArrayList();
	  // The interface is the operation's parent and the description is the interface's parent, so
	  // the operation must come from a parsed description tree.
	  InterfaceImpl in = (InterfaceImpl) operation.getParent();
	  QName inQName = in.getName();
      Description desc = (Description) in.getParent();
      Binding[] bindings = desc.getBindings();
      List l = new ArrayList();

      for (int i = 0; i < bindings.length; i++) {
         String soapVersion = bindings[i].getSoapVersion();

         if(soapVersion == null || soapVersion.equals("")){
         	continue;
         }

         BindingOperation[] bos = bindings[i].getBindingOperations();
         int length = bos.length;
         InterfaceOperation[] ios = new InterfaceOperation[length];

         for (int j = 0; j < length; j++) {
            ios[j] = bos[j].getInterfaceOperation();
         }

         if (containsSame(ios, operation)) {
            l.add(bindings[i]);
         }
      }

      Object[] operationBindings = l.toArray();
      Service[] services = desc.getServices();

      for (int i = 0; i < services.length; i++) {
         if (services[i].getInterface().getName().equals(inQName)) {
            Endpoint[] eps = services[i].getEndpoints();
            int length = eps.length;

            for (int j = 0; j < length; j++) {
               if (containsSame(operationBindings, eps[j].getBinding())) {
                  URI uri = null;
				  uri = eps[j].getAddress();

                  if (uri != null) {
                     addressList.add(uri.toString());
                     ports.add(eps[j].getQName());
                  }
               }
            }

            return addressList;
         }
      }

      return null;
   }

   /**
    * Compares by reference (==) rather than equals, which matches because the operations and
    * bindings come from the same parsed description objects.
    */
   private boolean containsSame(Object[] items, Object o) {
      for (Object item : items) {
         if (item == o) {
            return true;
         }
      }

      return false;
   }

   /**
    * The connection is added as a child first, then asked to build its table views.
    */
   public void addOperationConnection(JetUWSOperationConnection conn){
   	add(conn);
   	conn.addTableViewsDirectly();
   }

   /**
    * Returns the first policy-map child, or null when there is none.
    */
   public JetUPolicyMap getJetUPolicyMap() {
	   JetUPolicyMap juPolicy = null;
	   Vector vec = getChildren();
	   
	   for (int i = 0; i < vec.size(); i++) {
		   if (vec.get(i) instanceof JetUPolicyMap) {
			   return (JetUPolicyMap)vec.get(i);
		   }
	   }
	   
	   return juPolicy;
   }
   /**
	* @param object the object to remove
	* @see jet.controls.JetContainable#remove(jet.controls.JetObject)
	*/
   @Override
   public JetObject remove(JetObject object) {
	   // After removing the object from this connection, it is also removed from its own parent
	   // when it has one. When that parent is an operation connection, the object is a table view
	   // and no tables are left, the operation connection itself is removed by calling this method
	   // again.
	   JetObject removed = super.remove(object);
	   if(removed.getParent() != null){
		   JetContainable parent = removed.getParent();
		   parent.remove(object);
		   if(object instanceof JetUTableView){
		   	if(parent instanceof JetUWSOperationConnection){
		   		JetUWSOperationConnection opConn = (JetUWSOperationConnection) parent;
		   		if(opConn.getTableSize()==0){
		   			//If delete all tableViews
                	remove(opConn);
				 }
			}
	   }
   }
   return object;
 }

   @Override
   public Vector addTableViews(String catalog, String schema, String table,
      int termLevel) throws ClassNotFoundException, SQLException,
         AddTableViewException {

      // Returns null: catalog, schema and table lookups produce no tables here, since tables come
      // from operation connections.
      return null;
   }

   @Override
   public boolean cnntToSameDB(JetUConnection conn) {
      // Returns false for every argument.
      return false;
   }

   @Override
   public JetUConnection createNew() {
   	// The default constructor parses nothing, so the WSDL wrappers are copied below rather than
   	// fetched again.
   	JetUWebServiceConnection wscon = new JetUWebServiceConnection();
    wscon.setResourceName(getResourceName());
    JetObject.copyProperties(wscon, this);
    // Makes sure the copy has its own support info child, as getSupportInfo creates one when it is
    // missing.
    wscon.getSupportInfo();
	JetUDescription desc = this.getDescription();
	
	if(desc != null){
		// The description, definitions and policy map are deep-duplicated so the copy shares no
		// model objects; operation-connection children are not copied here.
		wscon.setDescription((JetUDescription)desc.deepDup());
	}
	JetUDefinitions def = this.getDefinition();
	if(def != null){
		wscon.add((JetUDefinitions)def.deepDup());
	}
	JetUPolicyMap policy = this.getJetUPolicyMap();
	if(policy != null){
		wscon.add((JetUPolicyMap)policy.deepDup());
	}

    return wscon;
   }

   @Override
   public TableInfo createTableInfo(String catalog, String sameName,
      String sameOwner, int tableType) throws SQLException,
         ClassNotFoundException {

      return null;
   }

   @Override
   public void fetchSupportInfo() throws SQLException, ClassNotFoundException {

   }

   @Override
   public Vector getFieldsOfTable(String catalog, String owner, String tableName)
      throws SQLException, ClassNotFoundException {

      return null;
   }

   @Override
   public JetUSupportInfo getSupportInfo() {
      // Returns the existing JetUXMLSupportInfo child or creates and adds one, so repeated calls
      // return the same object.
      Vector ch = getChildren();
      int n = ch.size();

      for (int i = 0; i < n; i++) {
         JetObject jo = (JetObject) ch.elementAt(i);

         if (jo instanceof JetUXMLSupportInfo) {
            return (JetUXMLSupportInfo) jo;
         }
      }

      JetUXMLSupportInfo si = new JetUXMLSupportInfo();
      add(si);
      return si;
   }

   @Override
   public Vector getTypeInfo() {

      return null;
   }

   @Override
   protected boolean isSQLTypeCaseSensitive(int type) {

      return false;
   }

   @Override
   public void updateSupportInfo() throws SQLException, ClassNotFoundException {

   }

   @Override
   public String getInstancePrefix() {

      return "WebServiceConnection";
   }

   /**
    * Maps each of 22 property names to an index from 0 to 21; the same static map is returned to
    * every instance by getIndecialMap.
    */
   private static final HashMap propertyIndexMap;
   private static final HashVector propertyGroups;

   static {
      propertyIndexMap = new HashMap(22);
      propertyIndexMap.put("Name", new Integer(0));
      propertyIndexMap.put("TimestampFormat", new Integer(1));
      propertyIndexMap.put("EncodingPattern", new Integer(2));
      propertyIndexMap.put("Description", new Integer(3));
      propertyIndexMap.put("Pre-join", new Integer(4));
      propertyIndexMap.put("TimeFormat", new Integer(5));
      propertyIndexMap.put("QualifiedNamePattern", new Integer(6));
      propertyIndexMap.put("DateFormat", new Integer(7));
      propertyIndexMap.put("URI", new Integer(8));
      propertyIndexMap.put("User", new Integer(9));
      propertyIndexMap.put("Password", new Integer(10));
      propertyIndexMap.put("TimeOut", new Integer(11));
      propertyIndexMap.put("WSSecurityPolicy", new Integer(12));
      
      
      propertyIndexMap.put("SecurityUser", new Integer(13));
      propertyIndexMap.put("SecurityPassword", new Integer(14));
      propertyIndexMap.put("KeyStoreType", new Integer(15));
      propertyIndexMap.put("KeyStoreFile", new Integer(16));
      propertyIndexMap.put("KeyStorePassword", new Integer(17));
      propertyIndexMap.put("SignatureAliasName", new Integer(18));
      propertyIndexMap.put("SignatureAliasPassword", new Integer(19));
      propertyIndexMap.put("ServerKeyAliasName", new Integer(20));
      propertyIndexMap.put("ServerKeyAliasPassword", new Integer(21));
      
      // Two groups: "General" with 11 names and "SecurityConfiguration" with the 9 security
      // properties; EncodingPattern and WSSecurityPolicy are indexed but belong to neither group.
      propertyGroups = new HashVector(1);

      Vector ver = null;

      String key = "General";
      ver = new Vector(12);
      ver.add("Name");
      ver.add("TimestampFormat");
      ver.add("Description");
      ver.add("Pre-join");
      ver.add("TimeFormat");
      ver.add("QualifiedNamePattern");
      ver.add("DateFormat");
      ver.add("URI");
      ver.add("User");
      ver.add("Password");
      ver.add("TimeOut");
      propertyGroups.put(key, ver);
      
      key = "SecurityConfiguration";
      ver = new Vector(9);
      ver.add("SecurityUser");
      ver.add("SecurityPassword");
      ver.add("KeyStoreType");
      ver.add("KeyStoreFile");
      ver.add("KeyStorePassword");
      ver.add("SignatureAliasName");
      ver.add("SignatureAliasPassword");
      ver.add("ServerKeyAliasName");
      ver.add("ServerKeyAliasPassword");
      propertyGroups.put(key, ver);
   }

   @Override
   public HashMap getIndecialMap() {

      return propertyIndexMap;
   }

   @Override
   public HashVector getPropGrpsDesc() {
      // Groups are exposed only when the inherited bEditable flag is set; otherwise null is
      // returned.
      if (bEditable) {
         return propertyGroups;
      } else {
         return null;
      }
   }
}
