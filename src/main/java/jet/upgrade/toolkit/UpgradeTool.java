/*
 * Command-line tool that upgrades report files (.cls, .cls.xml, .rpt, .clx) using a catalog found
 * in the source directory, and writes the results to a target location. main parses options and up
 * to two bare arguments into fields. initEnvironment then splits the source and target names into
 * directory, base name and extension and resolves both paths. upgrade takes one of two routes: a
 * single named file, or every matching file in the source directory and, with -deepupgrade, in its
 * subdirectories. Each report is loaded without cache, passed with the catalog to
 * UpgradeUtil.upgradeRpt and saved. Argument errors print a message and end the process, while
 * per-file load or upgrade failures are printed and skipped.
 */
package jet.upgrade.toolkit;

import com.mirevo.util.JRLog;

import java.io.File;

import jet.JException;
import jet.ReportEnv;
import jet.controls.JetObject;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.report.JetRptObject;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.upgrade.JUpgradeException;
import jet.upgrade.JUpgradeNotSupportedException;
import jet.upgrade.UpgradeUtil;

public class UpgradeTool {
	
	//define environment key words
	public static final String OPTION_PREFIX = "-";
	public static final String ARG_FILE_PREFIX = "@";
	public static final String CLS_FILE_SUFFIX = ".cls";
	public static final String RPT_FILE_SUFFIX = ".rpt";
	public static final String XML_FILE_SUFFIX = ".cls.xml";
	public static final String CLX_FILE_SUFFIX = ".clx";
	public static final String CAT_FILE_SUFFIX = ".cat";
	
	//options
	public static final String OPTION_SOURCE_PATH = "sourcepath";
	public static final String OPTION_TARGET_PATH = "d";
	public static final String OPTION_HELP  = "help";
	public static final String OPTION_CATALOG_FILE  = "catalog";
	
	public static final String OPTION_DEEP_UPGRADE= "deepupgrade";
	public static final String OPTION_LOG_FILE="debugInfo";
	
	private String sourcePath=null;
	private String targetPath=null;
	private String catalogFile=null;
	private String sourceFile=null;
	private String sourceFileExt=null;
	private String targetFile=null;
	private String targetFileExt=null;
	private boolean deepUpgrade=false;
	private String debugInfoFile=null;
	
	private String usage="Usage: UpgradeTool [ options ] [ sourcefiles ] [ targetfiles] [ @argfiles ]\n" +
			"where possible options include:\n" +
			"   -sourcepath <path>              Specify where to find input source files\n" +
			"   -d <directory>                  Specify where to place generated class files\n"+
			"   -deepupgrade                    Specify if upgrade the subDirectories of sourcepath, default is false\n"+
			"   -debugInfo < file name>          Specify debug log file, must be absolute path file\n"+
			"   -help                           Print a help of standard options";  

	static {
		// Runs once at class load and supplies a default reporthome only when the JVM was started
		// without one.
		if(System.getProperty("reporthome")==null) 
			 System.setProperty("reporthome", "c:\\jreport");
	}

	public static void main(String[] args) throws JException 
	{
		UpgradeTool tool = new UpgradeTool();
		int len=0;
        if(args.length>0){
        	len=args.length;
        	for(int i=0; i< len; i++){
        		if ( args[i].startsWith(OPTION_PREFIX)){
        			String opt = args[i].substring(1);
        			if (opt.equals(OPTION_HELP)){
		        		tool.printUsage();
		        	}else if(opt.equals(OPTION_DEEP_UPGRADE)){
		        		tool.setDeepUpgrade(true);
		        	}else{
		        		if (i+1 < len ){
		        			tool.setOption(opt,args[i+1]);
			        		// Steps past the value just consumed so that it is not read as a
			        		// source or target argument.
			        		i++;
		        		}else{
		        			tool.error("\tFETAL ERROR: NO VALUE FOR OPTION ["+args[i]+"]");
		        		}
		        	}
        		}else if ( args[i].startsWith(ARG_FILE_PREFIX)){
        			tool.addArgumentFile(args[i].substring(1));
        		}else{
        			tool.addArgument(args[i]);
        		}
        	}
        }else{
        	// printUsage exits, so with no arguments initEnvironment and upgrade are never
        	// reached.
        	tool.printUsage();
        }
        
        // initEnvironment must run first because it fills sourcePath, sourceFileExt and
        // targetPath, which upgrade reads.
        tool.initEnvironment();
        tool.upgrade();
        
        System.exit(0);
	}
	
	
	/**
	 * Upgrades the files in dir matching sourceFile plus fileExt, then, when deepUpgrade is set,
	 * recurses into each subdirectory with a target of the same name under targetDir. dir must be
	 * an existing absolute directory and fileExt one of the four report suffixes, or a JException
	 * is thrown.
	 */
	private void upgradeDirectory(File dir, File targetDir, String fileExt, String targetFileExt, boolean deepUpgrade) throws JException{
		if (!dir.isDirectory() || !dir.isAbsolute() || !dir.exists() ){
			throw new JException(" source directory does not exist: " + dir.getAbsolutePath());
		}
		
		//check file ext
		if ( fileExt ==null ||  !(fileExt.equals(CLS_FILE_SUFFIX) 
				|| fileExt.equals(XML_FILE_SUFFIX) 
				|| fileExt.equals(RPT_FILE_SUFFIX)
				|| fileExt.equals(CLX_FILE_SUFFIX))){
			throw new JException(" source file extension can't be null and must be ["+CLS_FILE_SUFFIX+"] or ["+XML_FILE_SUFFIX+"] or ["+RPT_FILE_SUFFIX+"]" +
								"or ["+CLX_FILE_SUFFIX+"]");
		}
		
		// Extension checks and the same-directory guard run only when the target already exists as
		// a directory; a missing target directory is made by upgradeFiles.
		if (targetDir.isDirectory()){
			// A relative target is resolved against dir before the equality check below.
			if(!targetDir.isAbsolute()) targetDir = new File(dir,targetDir.getName());
			// Writing into the same directory with the same extension would overwrite the sources,
			// so it is refused. The same directory with a different target extension is allowed.
			if(dir.equals(targetDir) && ( targetFileExt == null || targetFileExt.equals(fileExt) ) ){
				throw new JException(" can't support overwrite mode now. ");
			}
			
			if (targetFileExt == null) targetFileExt = fileExt;
			else if (!targetFileExt.equals(CLS_FILE_SUFFIX) && !targetFileExt.equals(XML_FILE_SUFFIX) 
					&& !targetFileExt.equals(RPT_FILE_SUFFIX) && !targetFileExt.equals(CLX_FILE_SUFFIX)){
				throw new JException(" target file extension can't be null and must be ["+CLS_FILE_SUFFIX+"] or ["+XML_FILE_SUFFIX+"] or ["+RPT_FILE_SUFFIX+"]or ["+CLX_FILE_SUFFIX+"]");
			}
		}
		// Repeated here because the block above runs only when the target directory already
		// exists.
		if (targetFileExt == null) targetFileExt = fileExt;
		String cat = null;
		try{
			// With no .cat file, getCatalogFile throws and the catch below skips every file in
			// this directory. The recursion into subdirectories still runs afterwards.
			cat = getCatalogFile(dir);
			String[] files = listFileNames(dir,getSourceFile() + fileExt);
			// The catalog path joins dir and the first .cat name found with "/".
			upgradeFiles(dir.getAbsolutePath(), files, targetDir.getAbsolutePath(), targetFileExt, dir.getAbsolutePath() + "/" + cat);
		}catch (JException e){
			JRLog.trace(6,e.getMessage()+"\n    no catalog, skip all schema files in the directory...");
		}
		
		
		if (deepUpgrade){
			File[] subDirs = listSubDirectories(dir.getAbsolutePath());
			for(int i=0; i<subDirs.length; i++){
				// Skips the target directory when it lies inside the source tree, so output is not
				// read back as input.
				if(subDirs[i].equals(targetDir))
					continue;
				File newTargetDir = new File(targetDir,subDirs[i].getName());
				upgradeDirectory(subDirs[i], newTargetDir, fileExt, targetFileExt, deepUpgrade);
			}
		}
	}
	/**
	 * Upgrades one report with the catalog at catalogPath and saves it to targetFilePath; if the
	 * catalog cannot be loaded, nothing is read or written. clearMem and close are reached only
	 * when loading and upgrading both succeed, because saveToFile handles its own failures.
	 */
	private void upgradeFile(String sourceFilePath,String targetFilePath, String catalogPath){
		Object tmpRpt = null;
		System.out.println(">>> upgrade file from: " + sourceFilePath + " to " + targetFilePath);
		try {
			JetUUniverse tmpCat = 
				(JetUUniverse)initCatalog(catalogPath);
			if (tmpCat == null) return;
			tmpRpt = (JetRptObject) loadReport(sourceFilePath,true);
			tmpRpt = UpgradeUtil.upgradeRpt((JetRptObject)tmpRpt,tmpCat);
			saveToFile((JetRptObject)tmpRpt, targetFilePath);
			tmpCat.clearMem();
			tmpCat.close();
		} catch (ReadFailureException e) {
			e.printStackTrace();
		} catch (JUpgradeNotSupportedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads one catalog for the whole list and reuses it for every file, clearing and closing it
	 * after the loop. A missing target directory is created with its parents. A failure on one
	 * file prints its trace, and the loop moves on to the next file.
	 */
	private void upgradeFiles(String dir , String[] files, String targetDir, String targetExt, String catalogPath){
		System.out.println("+++ upgrade files in directory: " + dir);
		Object tmpRpt = null;
		JetUUniverse tmpCat;
		try{
			tmpCat = initCatalog(catalogPath);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		if (targetExt == null || tmpCat == null) return;
		
		
		File targetDirFile = new File(targetDir);
		if (!targetDirFile.exists()){
			targetDirFile.mkdirs();
		}
		
		String targetFile;
		int idx;
		for(int i=0; i<files.length; i++){
			// Finds where the first matching suffix starts, trying .cls.xml, .cls, .rpt and .clx
			// in turn. Files with none of them are skipped. Example: "a.cls.xml" with targetExt
			// ".rpt" is cut at index 1 and becomes "a.rpt".
			if ((idx = files[i].lastIndexOf(XML_FILE_SUFFIX)) == -1
					&& (idx = files[i].lastIndexOf(CLS_FILE_SUFFIX)) == -1
					&& (idx = files[i].lastIndexOf(RPT_FILE_SUFFIX)) ==-1
					&& (idx = files[i].lastIndexOf(CLX_FILE_SUFFIX)) ==-1)
				continue;
			targetFile = files[i].substring(0,idx)+targetExt;
			System.out.println("    --- upgrade file from: " + files[i] + " to " + targetFile);
			tmpRpt = null;
			
			try {
				tmpRpt = (JetRptObject)loadReport(dir+"/"+files[i],true);
				tmpRpt = UpgradeUtil.upgradeRpt((JetRptObject)tmpRpt,tmpCat);
				saveToFile((JetRptObject)tmpRpt, targetDir + "/" +targetFile);
			} catch (ReadFailureException e) {
				e.printStackTrace();
			} catch (JUpgradeNotSupportedException e) {
				e.printStackTrace();
			}
		}
		tmpCat.clearMem();
		tmpCat.close();
	}
		
	
	/**
	 * A sourceFile without '*' selects single-file mode, where the target name and extension
	 * default to the source's and the catalog is the first .cat file in the source path. Otherwise
	 * the whole source directory is processed.
	 */
	private void upgrade() throws JException{
		if ( getSourceFile() !=null && getSourceFile().indexOf('*') == -1){
			// An empty, blank or "*" target name keeps the source base name. Example: source
			// "a.rpt" with "-d out" writes <sourcepath>/out/a.rpt.
			if (targetFile == null || targetFile.equals("*") || targetFile.trim().equals("")){
				targetFile = sourceFile;
			}
			if (targetFileExt == null) targetFileExt = sourceFileExt;
			new File(getTargetPath()).mkdirs();
			// getCatalogFile throws JException when no .cat file exists, and that exception
			// propagates out of main.
			upgradeFile(getSourcePath() + "/" + getSourceFile() + getSourceFileExt(),getTargetPath() + "/" + targetFile + getTargetFileExt(), sourcePath + "/" + getCatalogFile(new File(getSourcePath())));
		}else{
			upgradeDirectory(new File(sourcePath), new File(targetPath), sourceFileExt, targetFileExt, deepUpgrade);
		}
	}

	private void upgradeSources(){
		if ( getSourceFile() != null &&  (getSourceFile().indexOf("*") == -1)) {
			try {
				JetRptObject tmpRpt = (JetRptObject) loadReport(sourceFile+sourceFileExt,true);
				tmpRpt = UpgradeUtil.upgradeRpt(tmpRpt);
				if (tmpRpt != null) {
					if (targetFile == null || targetFile.equals("*")) {
						saveToFile(tmpRpt, targetPath + "/" + sourceFile
								+ targetFileExt);
					} else
						saveToFile(tmpRpt, targetPath + "/" + targetFile
								+ targetFileExt);
				}
			} catch (ReadFailureException e) {
				e.printStackTrace();
			} catch (JUpgradeException e) {
				e.printStackTrace();
			}
		} else {
			String[] matchingFiles = listMatchingFiles(getSourcePath(),
					getSourceFile() + getSourceFileExt());
			String[] tmp;
			int count = matchingFiles.length;
			
			while (count-- > 0) {
				System.err.println("++++++++++++++++++++" + matchingFiles[count]);
				try {
					JetRptObject tmpRpt = (JetRptObject) loadReport(matchingFiles[count],true);
					tmpRpt = UpgradeUtil.upgradeRpt(tmpRpt);
					if (tmpRpt == null)
						continue;
					if (targetFile == null || targetFile.equals("*")) {
						tmp = splitFileExt(matchingFiles[count]);
						saveToFile(tmpRpt, targetPath + "/"+ tmp[1] + targetFileExt);
					} else
						saveToFile(tmpRpt, targetPath + "/" + targetFile + targetFileExt);
				} catch (ReadFailureException e) {
					e.printStackTrace();
				} catch (JUpgradeException e) {
					e.printStackTrace();
				}
			}

		}

		if (deepUpgrade) {
			File[] subDirs = listSubDirectories(sourcePath);
		}
	}
	
	/**
	 * Filtering is delegated to UpgradeDirFilter. File.listFiles returns null when the path cannot
	 * be listed as a directory.
	 */
	private File[] listSubDirectories(String pathName){
		File dir = new File(pathName);
		UpgradeDirFilter filter = new UpgradeDirFilter(null);
		return dir.listFiles(filter);
	}
	/**
	 * Order matters: parseSourceFile may set sourcePath from a directory inside the source
	 * argument, so it runs before resolveSourcePath. resolveTargetPath needs the final sourcePath.
	 */
	private void initEnvironment(){
		ReportEnv.checkEnv(new Object(), null,0);
		parseSourceFile();
		resolveSourcePath();
		parseTargetFile();
		resolveTargetPath();
		
		validateOptions();
	}
	private void validateOptions(){

	}
	
	/**
	 * A target path that is not absolute is taken as relative to the source path; a null target means
	 * writing next to the sources.
	 */
	private void resolveTargetPath(){
		if ( targetPath == null ) targetPath = sourcePath;
		else if ( !new File(targetPath).isAbsolute()){
			// Example: sourcePath "/r" and "-d out" give "/r/out".
			targetPath = sourcePath + "/" + targetPath;
		}
		
	}
	
	private void parseTargetFile(){
		if ( targetFile == null ) return;
		// The target argument may not carry a directory part; if it does, error ends the process.
		String[] tmp = splitFileExt(targetFile);
		if (tmp[0] != null) error(" ERROR TARGET FILE ");
		else{
			targetFile = tmp[1];
			targetFileExt = tmp[2];
		}
		// A wildcard target name is dropped, so upgrade falls back to the source base name while
		// keeping the parsed target extension.
		if ( targetFile != null && targetFile.indexOf('*') != -1) {
			targetFile = null;
		}
	}
	
	private void resolveSourcePath(){
		if ( sourcePath == null ){
			sourcePath = new File(".").getAbsolutePath();
			// Drops the trailing separator and "." that getAbsolutePath leaves on ".", using the
			// platform separator.
			sourcePath = sourcePath.substring(0,sourcePath.lastIndexOf(File.separator));
		}else if ( !new File(sourcePath).isAbsolute()){
			// A relative -sourcepath ends the process instead of being resolved against the
			// working directory.
			error(" PATH ERROR : ");
		}
	}
	
	private void parseSourceFile(){
		if ( sourceFile == null ) return;
		String[] tmp = splitFileExt(sourceFile);
		// A directory part in the source argument overrides or extends -sourcepath, depending on
		// whether it is absolute.
		if ( tmp[0] != null){
			// full path already
			if (new File(tmp[0]).isAbsolute()){
				// Example: "/r/sub/a.rpt" gives sourcePath "/r/sub", sourceFile "a" and extension
				// ".rpt". With -sourcepath "/r", "sub/a.rpt" gives "/r/sub".
				sourcePath = tmp[0];
			}else{
				if (sourcePath == null) error(" ERROR SOURCE PATH ");
				sourcePath = sourcePath + "/" + tmp[0];
			}
		}
		sourceFile = tmp[1];
		sourceFileExt = tmp[2];
	}
	
	/**
	 * isNoCache chooses LoaderNoCache over ReportLoader; every call in this class passes true.
	 */
	private Object loadReport(String sourceFile,boolean isNoCache) throws ReadFailureException{
		if (isNoCache){
			return loadReportNoCache(sourceFile);
		}else{
			return loadReportFromFile(sourceFile);
		}
	}
	
	private Object loadReportFromFile(String path)  throws ReadFailureException
	{
		ReportLoader rLoader = new ReportLoader(path);
		return rLoader.load();
	}
	
	private Object loadReportNoCache(String path)  throws ReadFailureException
	{
		LoaderNoCache noCacheLoader =  new LoaderNoCache(path);
		return noCacheLoader.load();
	}
	/**
	 * Saves under the object's instance name. Any exception is printed and swallowed, so callers
	 * carry on as if the save succeeded.
	 */
	public void saveToFile(JetObject tmpJetRptObj, String afileName) {
		try {
			ReportLoader.save(tmpJetRptObj, tmpJetRptObj.getInstName(), afileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String[] listMatchingFiles(String path,String fileName){
		File dir = new File(path);
		fileName = "*" + fileName;
		return listFileNames(dir,fileName);
	}
	/**
	 * Hands "*" plus the name to UpgradeFileFilter, for example "*.cat" for catalog lookup.
	 * File.list returns null when dir cannot be listed, a case getCatalogFile checks for.
	 */
	private String[] listFileNames(File dir, String fileName){
		UpgradeFileFilter filter = new UpgradeFileFilter("*" + fileName);
		String[] matches = dir.list(filter);
		return matches;
	}
	
	//put the string arg to the sourcefile or targetfile.
	private void addArgument(String arg){
		// A third or later bare argument is ignored.
		if (sourceFile == null) sourceFile = arg;
		else if ( targetFile == null ) targetFile = arg;
	}
	
	/**
	 * Returns {directory or null, base name, suffix constant}, cutting the directory at the last
	 * separator. An empty base name becomes "*", so "/r/.rpt" gives {"/r", "*", ".rpt"}. An
	 * unknown suffix ends the process through error.
	 */
	private String[] splitFileExt(String file){
		String[] ret = {null,null,null};
		String tmp = null;
		int idx = 0;

		if (file.endsWith(".cls")){
			tmp = file.substring(0,file.lastIndexOf(".cls"));
			// The backslash is tried first, so the mixed path "a\b/c.rpt" gives directory "a" and
			// base name "b/c".
			idx = tmp.lastIndexOf('\\');
			if (idx == -1) idx = tmp.lastIndexOf('/');
			if (idx != -1){
				ret[0] = tmp.substring(0,idx);
				ret[1] = tmp.substring(idx+1);
			}else{
				ret[1] = tmp;
			}
			ret[2] = CLS_FILE_SUFFIX;
		}else if (file.endsWith(".cls.xml")){
			tmp = file.substring(0,file.lastIndexOf(".cls.xml"));
			idx = tmp.lastIndexOf('\\');
			if (idx == -1) idx = tmp.lastIndexOf('/');
			if (idx != -1){
				ret[0] = tmp.substring(0,idx);
				ret[1] = tmp.substring(idx+1);
			}else{
				ret[1] = tmp;
			}
			ret[2] = XML_FILE_SUFFIX;
		}else if (file.endsWith(".rpt")){
			tmp = file.substring(0,file.lastIndexOf(".rpt"));
			idx = tmp.lastIndexOf('\\');
			if (idx == -1) idx = tmp.lastIndexOf('/');
			if (idx != -1){
				ret[0] = tmp.substring(0,idx);
				ret[1] = tmp.substring(idx+1);
			}else{
				ret[1] = tmp;
			}
			ret[2] = RPT_FILE_SUFFIX;
		}else if (file.endsWith(".clx")){
			tmp = file.substring(0,file.lastIndexOf(".clx"));
			idx = tmp.lastIndexOf('\\');
			if (idx == -1) idx = tmp.lastIndexOf('/');
			if (idx != -1){
				ret[0] = tmp.substring(0,idx);
				ret[1] = tmp.substring(idx+1);
			}else{
				ret[1] = tmp;
			}
			ret[2] = CLX_FILE_SUFFIX;
		}else{
			error(" FETAL ERROR FILE EXT: " + file);
		}
		if(ret[1].equals("")) ret[1]="*";
		return ret;
	}
	
	private void addArgumentFile(String filename){
		// argument files are not processed
	}

	/**
	 * Exits with status 0 after printing, so callers never see this return.
	 */
	private void printUsage(){
		System.out.println(this.usage);
		System.exit(0);
	}
	//print out the message
	private void error(String msg){
		// Prints to standard output and exits with status 0; callers never continue after it.
		System.out.println(msg);
		System.exit(0);
	}
	
	/**
	 * Any option name not matched here ends the process through error, as does an empty option
	 * name.
	 */
	private void setOption(String option, String value){
		String opt = option;
		if ("".equals(opt)) error(" FETAL ERROR : NULL OPTION ");
		else if (opt.equals(OPTION_SOURCE_PATH)) sourcePath = value;
		else if (opt.equals(OPTION_TARGET_PATH)) targetPath = value;
		else if (opt.equals(OPTION_CATALOG_FILE)) catalogFile = value;
		else if (opt.equals(OPTION_HELP)) printUsage();
		else if (opt.equals(OPTION_LOG_FILE)) debugInfoFile = value;
		else error(" FETAL ERROR OPTION: [" + opt + "]");
		
	}
	
    /**
     * Returns null when the catalog cannot be read; upgradeFile and upgradeFiles then skip their
     * reports.
     */
    public JetUUniverse initCatalog(String path)
    {
        JetUUniverse universeResult = null;
	    
	    try
	    {
	        universeResult = JetUUniverse.LoadUniverse(path);
	        System.out.println("Catalog " + universeResult);
	    }
	    catch(ReadFailureException readException)
	    {
	        readException.printStackTrace();
	    }
	    catch(UniverseFileException universeException)
	    {
	        universeException.printStackTrace();
	    }
	    
	    return universeResult;
    }
    
    public String getCatalogFile(){
    	return this.catalogFile;
    }
    
    /**
     * Returns the first name in the listing. With several .cat files, which one is chosen depends
     * on File.list order, which is unspecified.
     */
    public String getCatalogFile(File dir)throws JException{
    	String[] cats = listFileNames(dir,CAT_FILE_SUFFIX);
    	if (cats == null || cats.length == 0) throw new JException(" catalog file does not exist in directory: "+ dir.getAbsolutePath());
    	return cats[0];
    }
    
    public void setCatalogFile(String file){
    	this.catalogFile = file;
    }
    
	public String getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(String file) {
		sourceFile = file;
	}
	public String getSourceFileExt() {
		return sourceFileExt;
	}
	public void setSourceFileExt(String string) {
		sourceFileExt = string;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String string) {
		sourcePath = string;
	}
	public String getTargetFile() {
		return targetFile;
	}
	public void setTargetFile(String targetFile) {
		this.targetFile = targetFile;
	}
	public String getTargetFileExt() {
		return targetFileExt;
	}
	public void setTargetFileExt(String targetFileExt) {
		this.targetFileExt = targetFileExt;
	}
	public String getTargetPath() {
		return targetPath;
	}
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
	public boolean isDeepUpgrade() {
		return deepUpgrade;
	}
	public void setDeepUpgrade(boolean deepUpgrade) {
		this.deepUpgrade = deepUpgrade;
	}
}
