/*
 * Converts an in-memory object tree (a universe catalog, a report panel or set, prejoins, an ACL
 * or any other object) into an XML file and validates it against a schema. The constructor picks
 * the output extension and schema source by object type, loads that schema into the inherited
 * serializer, then calls init and setOutputFile before building the DOM. The recursive writeObject
 * builds that DOM, walking JetContainable children depth first. The written file's path, followed
 * by the path of any newly generated schema, is pushed onto outputFiles, which JetFileToXML
 * returns after reading a jet file from disk.
 */
package jet.export.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;
import jet.JResource;
import jet.ReportEnv;
import jet.acl.JetAcl;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSComplexType;
import jet.jetc.JetCReader;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.naming.ClassType;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUPrejoins;
import jet.universe.JetUUniverse;
import jet.xml.Validate;
import jet.xml.XMLWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ObjectToXML extends OutputControl {

	/**
	 * Taken from xmlTags.document just before the tree is written; writeObject appends the root
	 * element to it, and the whole document is then serialized.
	 */
	Document rootDocument = null;


    public ObjectToXML(JetObject jo, String starterXSDfullPath) throws WriteFailureException, LoadXSDException {
    	this(jo, starterXSDfullPath, null);
    }

    /**
     * The schema is chosen in this order: the object's own schemaLocation, if that file exists and
     * setExistXSFile accepts it; else an XSDLocate ending in .xsd; else the type's schema name
     * under XSDLocate, but only while no location is set; else the type's bundled resource. A
     * .wsld report drops any file location and uses the resource.
     */
    public ObjectToXML(JetObject jo, String starterXSDfullPath, String XSDLocate) throws WriteFailureException, LoadXSDException {

        templateDir = Env.templatePath;

        boolean needCreate = false;

		// Writing is allowed for a .wsld target (compared case-insensitively) or when
		// ReportEnv.getTextFile() is true; otherwise message 200060 is thrown before anything else
		// is done.
		if((!starterXSDfullPath.toLowerCase().endsWith(".wsld")) && (!ReportEnv.getTextFile())) //$NON-NLS-1$
		{
		    throw new WriteFailureException(200060, new String[]{JResource.getMessage("XMLSAVE_RESTRICT")}, null);//$NON-NLS-1$
		}

        // Written as the required Version and Serial attributes of the root element in
        // writeObject.
        this.version = "1.2"; //$NON-NLS-1$
        this.serial = 65600;

        String schema_location = jo.schemaLocation;
        if((schema_location != null)&&(schema_location.trim().length() >0)) {
            // A path that contains either separator is kept as written, whether relative or
            // absolute.
            int pos = schema_location.lastIndexOf('/');
            if(pos == -1) {
                pos = schema_location.lastIndexOf('\\');
            }
            // a bare file name is resolved against the template directory
            if(pos < 0) {
                schema_location = Env.templatePath + schema_location;
            }
            if ((new File(schema_location)).exists())
            {
                // When the object's own schema loads, the whole type dispatch below is skipped, so
                // this constructor sets no converterName or fileExt in that case.
                needCreate = setExistXSFile(schema_location);
            }
        }
        
		if(! needCreate) {
			boolean isUserXSD = false;
			String res = null;

            // An XSDLocate not ending in .xsd is treated as a directory: each branch below appends
            // File.separator and its type's schema name to it.
            if(XSDLocate != null && XSDLocate.length()>0) {
                if(XSDLocate.endsWith(".xsd")) { //$NON-NLS-1$
                    schema_location = XSDLocate;
                }
                isUserXSD = true;
			}


            if (jo instanceof JetUUniverse) {
                this.converterName = "CatalogToXML"; //$NON-NLS-1$
                res = "resource/images/XCatalog.gif"; //$NON-NLS-1$
				this.fileExt = ".cat.xml"; //$NON-NLS-1$
				if(schema_location == null) {
                    if(isUserXSD) {
		        	    schema_location = XSDLocate + File.separator + "Catalog.xsd"; //$NON-NLS-1$
                    }
				}
			} else if ((jo instanceof JetRptReportPanel) || (jo instanceof JetRptReportSet)) {
            	this.converterName = "ReportToXML"; //$NON-NLS-1$

                // A .wsld target clears the schema location, so the bundled resource is loaded
                // further down.
                if (starterXSDfullPath.toLowerCase().endsWith(".wsld")) //$NON-NLS-1$
					{
					    this.fileExt = ".wsld";
					    res = "resource/images/XReport.gif"; //$NON-NLS-1$
					    schema_location = null;
					}
					else
					{
					    this.fileExt = ".cls.xml"; //$NON-NLS-1$
					    res = "resource/images/XReport.gif"; //$NON-NLS-1$
					    if(schema_location == null) {
		                    if(isUserXSD) {
					            schema_location = XSDLocate + File.separator + "Report.xsd"; //$NON-NLS-1$
                            }
					    }
					}
			} else if (jo instanceof JetUPrejoins) {
				this.converterName = "PreJoinsToXML"; //$NON-NLS-1$
				this.fileExt = ".pre.xml"; //$NON-NLS-1$
				res = "resource/images/XJetUPrejoins.gif"; //$NON-NLS-1$
				if(schema_location == null) {
                    if(isUserXSD) {
                        schema_location = XSDLocate + File.separator + "JetUPrejoins.xsd";
                    }
				}
			} else if (jo instanceof JetAcl) {
        this.converterName = "ACLToXML";
        this.fileExt = ".acl.xml";
        res = "resource/images/xAcl.gif";
        if (schema_location == null) {
          if (isUserXSD) {
            schema_location = XSDLocate + File.separator + "Acl.xsd";
          }
        }
      } else {

				// Any other object type has no bundled resource, so it needs a schema path or the
				// constructor throws 200009; its output file is named after the instance.
				this.fileName = jo.getInstName();
				this.fileExt = ".xml"; //$NON-NLS-1$
			}

			// A blank path counts as none. A path that setExistXSFile rejects throws 200086
			// instead of falling back to the resource.
			if((schema_location != null) && (schema_location.trim().length()>0)) {
				if(! this.setExistXSFile(schema_location)) {
					throw new WriteFailureException(200086, new String[]{schema_location}, null);
				}
			}
			else
			{
				if(res == null) throw new WriteFailureException(200009);
				if(! setExistXSResource(res))
					{
				throw new WriteFailureException(200009);
					}
			}
		}

        // outputDir, fileName and encoding are read only after these two calls.
        this.init();
		this.setOutputFile(starterXSDfullPath);

		// The extension is added only when missing: fileName "sales" with fileExt ".cls.xml" gives
		// "sales.cls.xml", while "sales.cls.xml" is kept unchanged.
		File f = new File(
								this.outputDir,  
								(this.fileName.endsWith(this.fileExt))?
								this.fileName :
								(this.fileName + this.fileExt)
								);
		Writer w = null;
		try
		{
			// The writer uses the inherited encoding. An unknown encoding maps to 200063, and a
			// file that cannot be opened maps to 200064 with its path.
			w = new OutputStreamWriter(new FileOutputStream(f), this.encoding);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new WriteFailureException(200063, e);
		}
		catch(FileNotFoundException e)
		{
			throw new  WriteFailureException(200064, new String[]{f.getAbsolutePath()}, e);
		}

		this.rootDocument = this.xmlTags.document;
		this.writeObject(null, jo);

        XMLWriter writer = new XMLWriter();
        writer.setOutput(w);
        writer.setCanonical(true);
        // The complete DOM is written in canonical form, and the file is closed only after the
        // whole tree has been written.
        writer.writeNode(this.rootDocument);


		try {
			w.close();
		} catch (IOException e) {
            throw new WriteFailureException(200065, e);
		}

		this.outputFiles.push(f.getAbsolutePath());

		// A schema generated while writing, rather than loaded, is saved beside the XML, and its
		// path is pushed after the XML file's path.
		if(this.serializer.isNewXS())
        {
			try
			{
				this.outputFiles.push(this.writeSchemaFile());
			}
			catch(FileNotFoundException e)
			{
				throw new WriteFailureException(200066, new String[]{this.outputDir + this.fileName + this.schemaExt}, e);
			}
			catch(IOException e)
			{
				throw new WriteFailureException(200067, e);
			}
        }
        // Validation runs on the canonical path against the chosen location, which is null when
        // the schema came from a bundled resource.
        String path = null;
        try {
            path = f.getCanonicalPath();
			new Validate(path, schema_location);
		}
		catch(IOException e)
		{
			throw new WriteFailureException(200068, new String[]{path, schema_location}, e);
		}

		// vTag holds the names for which getTag found no tag mapping; they are only logged, and
		// the export still completes.
		if(this.xmlTags.vTag.size() > 0) {
    		if(LOG.isErrorEnabled())
	    	{
		    	LOG.error("Missing in JRXMLTag.properties\n" + this.xmlTags.vTag.toString()); //$NON-NLS-1$
		    }
		}
    }

    /**
     * Creates the element for one object under parentElement (null for the root), then adds its
     * properties, its Name attribute and, recursively and in order, its children. A JetRootable is
     * the only kind marked not required, and only a root JetRootable gets the namespace, schema
     * location, Version and Serial attributes.
     */
    private void writeObject(Element parentElement, JetObject jo)
    {
		String className = this.tagOf(jo);
		String instName = jo.getInstName();
        // The complex type is looked up by the mapped tag and the object's Java class; when none
        // comes back, the object's properties are not written.
        XSComplexType ct = this.xmlTags.getOrCreateComplexType(
										XMLToObject.getTag(className), jo.getClass().getName()
								   );

		Element dele = this.xmlTags.appendElement(
						parentElement,
						className,
						null,
						!(jo instanceof JetRootable),
						className
						);

		// appendElement returns null when an existing schema does not declare the tag under the
		// parent; the object and its whole subtree are then skipped, with an error log.
		if(dele != null) {
			// only the root object carries the namespace and schema declarations
			if((parentElement == null) && (jo instanceof JetRootable)) {
				dele.setAttribute(
								XSSerializer.XMLNS_PREFIX + XSSerializer.SEPARATOR + "xsi",  //$NON-NLS-1$
								SchemaSymbols.URI_XSI);

                // A generated schema is referenced by its bare file name, matching the file
                // written beside the XML; a loaded schema is referenced by its full path.
                String schemaLocation = this.serializer.isNewXS() ?
										(this.fileName + this.schemaExt):
										this.serializer.getExistFullPath();

				dele.setAttribute(
								"xsi" + XSSerializer.SEPARATOR + SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION, //$NON-NLS-1$
								schemaLocation);

				this.xmlTags.addAttributeChecked(
								dele,
								SchemaSymbols.ATT_VERSION,
								this.version,
								"decimal", //$NON-NLS-1$
								true);

				this.xmlTags.addAttributeChecked(
								dele,
								"Serial", //$NON-NLS-1$
								String.valueOf(this.serial),
								"int", //$NON-NLS-1$
								true);

				// appendElement does not attach a parentless node, so the root is placed in the
				// document here.
				this.rootDocument.appendChild(dele);
			}

		    if(ct != null) {
			    Hashtable hashtable = asProperties(jo.getProperties());
			    this.xmlTags.addProperties(dele, hashtable, jo, ct);
		    }

	    	this.xmlTags.addAttribute(dele, "Name", instName, "string"); //$NON-NLS-1$ //$NON-NLS-2$

			// Keeps the tag-to-class table used for reading XML in line with the classes written.
			// An unknown tag is printed as a mapping line on stderr and registered, and a tag
			// bound to another class is logged.
			String cn1 = (String) XMLToObject.mapping.get(XMLToObject.getTag(className));
			if(cn1 == null) {
				System.err.println("mapping.put(getTag(\""+className+"\"), \""+ jo.getClass().getName() +"\");");
				XMLToObject.mapping.put(className, jo.getClass().getName());
			} else if( ! cn1.equals(jo.getClass().getName()) ){
                if(LOG.isErrorEnabled())
                {
                    LOG.error("Internal Warning" + "\n" + jo.getClass().getName() + " => " + cn1 + " in xml!");
                }
			}

			if(jo instanceof JetContainable) {
				Vector v = ((JetContainable)jo).getChildren();
				for(int i=0; i<v.size(); i++) {
					JetObject child = (JetObject) v.elementAt(i);
					this.writeObject(dele, child);
				}
			}
		} else {
            if(LOG.isErrorEnabled()) {
                LOG.error("Object To XML" + "\n" + "Internal error, fail to create node of " + className + " to " + parentElement.getNodeName() + "!");
            }
        }
    }

	/**
	 * Returns the same table it is given.
	 */
	static Hashtable asProperties(Hashtable hashtable)
	{
	    return hashtable;
	}

	/**
	 * The subreport class is matched by its exact class name, so its subclasses go through
	 * ClassType like every other class.
	 */
	private String tagOf(JetObject obj)
	{
		String className = obj.getClass().getName();
		if(className.equals("jet.report.JetRptSubReport")) { 
			return "SubReport"; //$NON-NLS-1$
		}
		return ClassType.getClassTagByClassName(className);
    }


    public static Vector JetFileToXML(String jetFile, String schemaFile) throws WriteFailureException, LoadXSDException
    {
    	return JetFileToXML(jetFile, schemaFile, null);
    }

	/**
	 * Reads a jet file, builds its naming system and runs afterNewTree before exporting; a
	 * universe is also prepared for catalog XML. A read failure is only logged and yields null.
	 * Otherwise the result is outputFiles, holding the XML path and, for a generated schema, the
	 * schema path.
	 */
	public static Vector JetFileToXML(String jetFile, String schemaFile, String XSDLocate) throws WriteFailureException, LoadXSDException
	{
		JetObject jo = null;
		try
		{
			jo = (new JetCReader(
							jetFile
	    					)).read(jetFile);

			jo.createNamingSystem(true);
			JetObject.afterNewTree(jo);
		}
		catch(ReadFailureException e)
		{
		    if(LOG.isErrorEnabled()) {
	            LOG.error("", e);
		    }
        }

		if(jo != null) {
			if(jo instanceof JetUUniverse) {
				((JetUUniverse)jo).PrepareBeforeSaveForXMLCat();
			}

		    ObjectToXML otx = new ObjectToXML(
								jo,
								schemaFile,
                                XSDLocate);
            return otx.outputFiles;
		}
		return null;
	}

    /**
     * Stores the directory in URLRoot with a trailing separator, choosing a backslash when the
     * first backslash comes after the first slash. "C:\xsd" gets "\" (2 > -1), and "a/b" gets "/"
     * (-1 > 1 fails). A null or blank locate clears URLRoot, and the new value is returned.
     */
    public static String setXSDLocate(String locate){
        if((locate != null)&&(locate.trim().length() >0)){
            if(!locate.endsWith("\\") && !locate.endsWith("/")) {
                if(locate.indexOf("\\") > locate.indexOf("/")) {
                    locate += "\\";
                } else {
                    locate += "/";
                }
            }
            URLRoot = locate;
        } else {
            URLRoot = null;
        }
        return URLRoot;
    }

    /**
     * Set to Env.templatePath by each constructor call.
     */
    private static String templateDir;

    /**
     * templateDir has no value yet when this initializer runs, so URLRoot starts as null until
     * setXSDLocate sets it.
     */
    public static String URLRoot = templateDir;

	private static final String PrejoinsXSD = "JetUPrejoins.xsd"; //$NON-NLS-1$
  	public static final String ReportXSD = "Report.xsd";
    private static final String AclXSD="Acl.xsd";

    /**
     * Loads a schema bundled on the class path, falling back to the thread's context loader when
     * the class has no loader. A missing resource throws 200070, so the method either returns true
     * or throws.
     */
    private boolean setExistXSResource(String XSLocate) throws LoadXSDException
    {
    	ClassLoader loader = getClass().getClassLoader();
    	if(loader == null) loader = Thread.currentThread().getContextClassLoader();

    	InputStream is = loader.getResourceAsStream(XSLocate);
        if(is == null) {
    		throw new LoadXSDException(200070);
    	}

		this.setExistXSInputStream(is);

        return true;
    }

    public static final boolean bRun = true;

    private static JRLogger LOG = JRLogger.getLogger(ObjectToXML.class.getName());

}
