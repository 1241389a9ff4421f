/*
 * Reads report and catalog objects from files or streams and writes them back in binary, text or
 * XML form. The format is chosen by the file extension or by an explicit stream-type constant.
 * Path-based loads open the file and hand the stream to a stream overload. Names ending in .rpt go
 * to the text parser instead, and .csd, .cls.xml, .cat.xml and .wsld names go to the XML
 * converters. When isCacheable is set and the static cacheManager exists, stream loads are
 * delegated to that manager, which every instance shares. After a load, rootable results get a
 * naming system and, when init is requested, the tree-initialization hook; the version field keeps
 * the format version seen by the latest binary or text read.
 */
package jet.jetc;

import com.mirevo.util.JRLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

import jet.JResource;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.convertrpt.CrystalConverter;
import jet.universe.JetUUniverse;
import jet.util.EnginePerformance;

/**
 * Utility class for loading a JetObject from a file.
 * @see ReportLoader
 */
public class LoaderNoCache {
    /** Whether this loader hands loading over to the cache manager. */
    protected boolean isCacheable = false;

    /**
     * Used for extension checks and for opening the file; when it is empty there is nothing to
     * load, so the path loaders return null.
     */
    String path = "";
    /**
     * Built from path; it stays null with the no-argument constructor and is reset to null by the
     * typed-stream loader, which also turns off the cache branch of later stream loads on this
     * instance.
     */
    File file = null;

    /**
     * Shared by every loader instance and subclass and set through the subclass's static methods;
     * while it is null no load is cached.
     */
    static EnginePerformance cacheManager;

    String directory = "";

    /**
     * Set by loadFromFile, loadFromStream and the binary branch of the extension-based stream
     * loaders; the XML branches and the typed binary case leave it unchanged.
     */
    int version = 0;

    public LoaderNoCache() {};
    public LoaderNoCache(String pathStr) {
        this.path = pathStr;
        file = new File(path);
    }
    /**
     * Joins directory and file name with exactly one separator: with "/" as separator, ("reports",
     * "a.cls") and ("reports/", "a.cls") both give "reports/a.cls". A null or empty directory, or
     * one that is only the separator, leaves the file name as it is, so ("/", "a.cls") gives
     * "a.cls".
     */
    public LoaderNoCache(String dirStr, String fileStr) {
        this.directory = dirStr;
        this.path = fileStr;
        if ( this.directory != null && this.directory.length() != 0 && !this.directory.equals(File.separator) ) {
            this.path = this.directory + (this.directory.endsWith(File.separator)? "" : File.separator) + this.path;
        }
        file = new File(path);
    }

    // whether objects read from a stream are made editable
    boolean canWrite = true;

    /**
     * Type codes accepted by loadObject(InputStream, boolean, int); 4, 5 and 8 are not assigned,
     * so passing them raises IllegalArgumentException.
     */
    public static final int INPUTSTREAM_CAT = 1, INPUTSTREAM_CATXML = 2, INPUTSTREAM_CATXSD = 3,
    INPUTSTREAM_CLS = 6, INPUTSTREAM_RPT = 7, INPUTSTREAM_CLSXML = 9, INPUTSTREAM_WLSD = 10;

    /**
     * The flag only matters for the binary CAT and CLS cases of the typed-stream loader, where it
     * makes the reader editable.
     */
    public boolean getEditable() {
        return canWrite;
    }

    public void setEditable(boolean w) {
        this.canWrite = w;
    }

    public String getFileName() {
        return path;
    }

    /**
     * Returns the version kept by the last read that set it, or 0 before any; for a text file
     * whose first line starts with "class" this is 65540.
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Matches the two suffixes case-insensitively, so "Sales.RPT" and "a.cls" pass while
     * "a.cls.xml" does not.
     */
    public static boolean isReportName(String name){
        String low = name.toLowerCase();
        return low.endsWith(".cls".toLowerCase()) ||
                 low.endsWith(".rpt".toLowerCase());
    }

    public JetObject loadObject() throws ReadFailureException {
        return loadObject(false);
    }

    /**
     * Loads without running the initialization hook, giving the same result as loadObject().
     */
    public JetObject loadNoInit() throws ReadFailureException {
        return loadObject(false);
    }

    public JetObject loadNoInit(Locale loc) throws ReadFailureException {
        return loadObject(false, loc);
    }

    public JetObject loadNoInit(Locale loc, String enc) throws ReadFailureException {
        return loadObject(false, loc, enc);
    }

    /**
     * The only no-argument entry point that passes init as true, so afterNewTree runs on the
     * loaded tree.
     */
    public JetObject load() throws ReadFailureException {
        return loadObject(true);
    }

    /** load root object from the current file, initializing it if requested
     */
    public JetObject loadObject(boolean init) throws ReadFailureException   {
        // Because of this check, the empty path left by the no-argument constructor yields null
        // rather than an exception.
        if (path.equals(""))
        {
            return null;
        }

        // Text reports are parsed straight from the path, so they skip both the cache manager and
        // the naming-system step that the stream route applies.
        if (path.toLowerCase().endsWith(".rpt"))
        {
            JetObject newObject = loadFromFile(path);
            if (init) {
                JetObject.afterNewTree(newObject);
            }
            return newObject;
        } else {

            FileInputStream fin = null;

            try {
                // Every other extension is opened as a stream and passed to the extension-based
                // stream loader, which chooses between XML and binary.
                fin = new FileInputStream(path);
                return loadObject(fin, init);
            }
            catch (FileNotFoundException e)
            {
                // A missing file becomes error 200049 with the path in its message.
                throw new ReadFailureException( 200049, new String[] {JResource.getMessage("JET_1", path)}, e);
            }
            finally {
                // Runs in finally, so the stream is closed even after a successful return; a close
                // failure raises 200050 in place of the returned object or an earlier exception.
                if (fin != null) {
                    try {
                        fin.close();
                    }
                    catch (java.io.IOException ioe) {
                        throw new ReadFailureException( 200050, new String[] {JResource.getMessage("JET_8", path)}, ioe);
                    }
                }
            }
        }
    }

    public JetObject loadObject(boolean init, Locale loc) throws ReadFailureException {
        return loadObject(init, loc, "");
    }

    /**
     * Same flow as loadObject(boolean) but passes the locale and encoding on to the stream loader;
     * loadObject(boolean, Locale) supplies an empty encoding.
     */
    public JetObject loadObject(boolean init, Locale loc, String encoding) throws ReadFailureException {
        if (path.equals(""))
        {
            return null;
        }

        // The locale and encoding are not used for .rpt files.
        if (path.toLowerCase().endsWith(".rpt"))
        {
            JetObject newObject = loadFromFile(path);
            if (init) {
                JetObject.afterNewTree(newObject);
            }
            return newObject;
        } else {

            FileInputStream fin = null;

            try {
                fin = new FileInputStream(path);
                return loadObject(fin, init, loc, encoding);
            }
            catch (FileNotFoundException e)
            {
                throw new ReadFailureException( 200049, new String[] {JResource.getMessage("JET_1", path)}, e);
            }
            finally {
                if (fin != null) {
                    try {
                        fin.close();
                    }
                    catch (java.io.IOException ioe) {
                        throw new ReadFailureException( 200050, new String[] {JResource.getMessage("JET_8", path)}, ioe);
                    }
                }
            }
        }
    }

    public JetObject loadObject(InputStream fin, boolean init) throws ReadFailureException {
        // The cache is skipped when file is null or its name ends in .lc; otherwise the shared
        // manager does the whole load and none of the steps below run.
        if (isCacheable && cacheManager != null && file != null && !file.getName().toLowerCase().endsWith(".lc")) {
            return cacheManager.loadObject(file, fin, init);
        }

        JetObject newObject = null;
        JetCReader r = null;

        if (path != null && (
                            (path.toLowerCase().endsWith(".csd"))     // .csd
                            ||
                            (path.toLowerCase().endsWith(".cls.xml"))    // xml
                            ||
                            (path.toLowerCase().endsWith(".cat.xml"))    // xml
                            ||
                            (path.toLowerCase().endsWith(".wsld"))
                            )) {

            // These converters read from path, so fin is left unread on this branch; a
            // LoadXSDException becomes error 200022.
            try {
                if (path.toLowerCase().endsWith(".csd"))
                    newObject = jet.export.xml.XSDToObject.toObject(path);
                else
                    newObject = jet.export.xml.XMLToObject.toObject(path);
            }
            catch (jet.export.xml.LoadXSDException ex) {
                throw new ReadFailureException( 200022, new String[] {ex.getMessage()}, ex);
            }
        } else {
            // Binary branch: the reader is built from the file's name, so this route relies on a
            // constructor that set a path. The version the reader saw is kept in the field.
            r = new JetCReader(file.toString());
            newObject = r.read(new DataInputStream(fin));
            version = r.getVersion();
        }

        // Only JetRootable results are finished; null or other results are returned as read. XML
        // results have r null and so always get createNamingSystem(true), while a binary version
        // such as 65540, below 65600, gets the legacy system.
        if (newObject != null && newObject instanceof JetRootable) {
            ((JetRootable)newObject).refer();

            // older binary versions use the legacy naming system
            if (r != null && r.getVersion() < 65600)
                newObject.createNamingSystemB();
            else
                newObject.createNamingSystem(true);

            // With init set, a JetUUniverse first receives this.file as its full file name, and
            // then afterNewTree runs on the tree.
            if (init)
            {
                if (newObject instanceof JetUUniverse)
                    ((JetUUniverse)newObject).setFullFileName(this.file);
                JetObject.afterNewTree(newObject);
            }
        }
        return newObject;
    }

    public JetObject loadObject(InputStream fin, boolean init, Locale loc) throws ReadFailureException {
        return loadObject(fin, init, loc, "");
    }

    /**
     * Mirrors loadObject(InputStream, boolean) step for step, except that the cache manager also
     * receives loc and encoding; neither is used on the uncached route.
     */
    public JetObject loadObject(InputStream fin, boolean init, Locale loc, String encoding) throws ReadFailureException {
        if (isCacheable && cacheManager != null && file != null && !file.getName().toLowerCase().endsWith(".lc")) {
            return cacheManager.loadObject(file, fin, init, loc, encoding);
        }

        JetObject newObject = null;
        JetCReader r = null;

        if (path != null && (
                            (path.toLowerCase().endsWith(".csd"))     // .csd
                            ||
                            (path.toLowerCase().endsWith(".cls.xml"))    // xml
                            ||
                            (path.toLowerCase().endsWith(".cat.xml"))    // xml
                            ||
                            (path.toLowerCase().endsWith(".wsld"))
                            )) {

            try {
                if (path.toLowerCase().endsWith(".csd"))
                    newObject = jet.export.xml.XSDToObject.toObject(path);
                else
                    newObject = jet.export.xml.XMLToObject.toObject(path);
            }
            catch (jet.export.xml.LoadXSDException ex) {
                throw new ReadFailureException( 200022, new String[] {ex.getMessage()}, ex);
            }
        } else {
            r = new JetCReader(file.toString());
            newObject = r.read(new DataInputStream(fin));
            version = r.getVersion();
        }

        if (newObject != null && newObject instanceof JetRootable) {
            ((JetRootable)newObject).refer();

            // older binary versions use the legacy naming system
            if (r != null && r.getVersion() < 65600)
                newObject.createNamingSystemB();
            else
                newObject.createNamingSystem(true);

            if (init)
            {
                if (newObject instanceof JetUUniverse)
                    ((JetUUniverse)newObject).setFullFileName(this.file);
                JetObject.afterNewTree(newObject);
            }
        }
        return newObject;
    }


    /**
     * Loads a text report. The first line is read once through a character reader to learn the
     * version, then the file is reopened as a byte stream from the start for the parser.
     */
    public JetObject loadFromFile(String pfile) throws ReadFailureException  {
        BufferedReader f = null;
        JetObject rslt = null;
        DataInputStream fBin = null;

        try
        {
            // Default kept when the first line starts with "class", meaning the file has no
            // version line.
            version = 65540;

            f = new BufferedReader(new FileReader(pfile));
            // An empty file gives a null line; the trim below then throws NullPointerException,
            // which ends as error 200085.
            String s = f.readLine();
            s = s.trim();
            f.close();

            f = null;

            // Any other first line must be an integer version such as "65600"; text that does not
            // parse is classified through CrystalConverter.isCrystalRpt.
            if (!s.startsWith("class"))
            {
                try
                {
                    version = Integer.parseInt(s);
                }
                catch(NumberFormatException ne)
                {
                    StringBuffer cause = new StringBuffer();
                    // Three outcomes: not recognized with a cause gives 200051 carrying the cause,
                    // not recognized without one gives 200052, and recognized gives 200053.
                    if (!CrystalConverter.isCrystalRpt(pfile, cause))
                    {
                        if (cause.length() > 0)
                            throw new ReadFailureException(200051, new String [] { cause + "" }, ne);

                        throw new ReadFailureException(200052, new String [] { JResource.getMessage("RPT_23", new Object[] {pfile}) }, ne);
                    }
                    throw new ReadFailureException(200053, new String [] { JResource.getMessage("RPT_CRY", new Object[] {pfile}) }, ne);
                }
            }
            // Reopened so the parser starts at byte zero, independent of the character reader
            // closed above.
            fBin = new DataInputStream(new FileInputStream(pfile));

            // The version is reported as its upper and lower 16 bits, so 65540 gives 1 and 4. The
            // error is logged when JRLog.isError(1) holds and is then thrown wrapped as 200034.
            if (!BinaryJetC.isCompatibleJetC(version))
            {
                Exception ex = new InvalidJetCVersionException(200040,
                                                               new String[] {String.valueOf(version >> 16), String.valueOf(version & 0xFFFF)},
                                                               null);
                if(JRLog.isError(1)) {
                    JRLog.error(1, pfile, ex);
                }
                throw new ReadFailureException( 200034, new String[] { pfile, ex.getClass().getName(), ex.getMessage() }, ex);
            }

            // skip the version line
            if (version > 65540)
            {
                // The first line is dropped only when the parsed version is above 65540, for
                // example 65600. With the default taken from a "class" line, the parser starts at
                // that line.
                fBin.readLine();
            }

            JetCParser parser = null;

            parser = new JetCParser(fBin);
            rslt = parser.parse(version);

            // Closed and nulled here so the finally block does not close it again.
            fBin.close();
            fBin = null;
        }
        catch (ParseException e)
        {
            // Each failure type maps to its own code, and every message starts with the file name.
            throw new ReadFailureException( 200054, new String[] { pfile,  e.getMessage() }, e);
        }
        catch (IOException e)
        {
            throw new ReadFailureException( 200055, new String[] { pfile,  e.getMessage() }, e);
        }
        catch (ClassNotFoundException e)
        {
            throw new ReadFailureException( 200056, new String[] { pfile + JResource.getMessage("JET_10") + " " + e.getMessage() }, e);
        }
        catch (InstantiationException e)
        {
            throw new ReadFailureException( 200057, new String[] { pfile + JResource.getMessage("JET_11") + " " + e.getMessage() }, e);
        }
        catch (IllegalAccessException e)
        {
            throw new ReadFailureException( 200058, new String[] { pfile + JResource.getMessage("JET_12") + " " + e.getMessage() }, e);
        }
        catch (NullPointerException npe)
        {
            throw new ReadFailureException( 200085, new String[] { pfile }, npe);
        }
        finally
        {
            // Closes whichever reader is still open after a failure; a close failure here becomes
            // 200055 and replaces the exception already in flight.
            try
            {
                if (f != null)
                {
                    f.close();
                    f = null;
                }
                if (fBin != null)
                {
                    fBin.close();
                    fBin = null;
                }
            }
            catch (IOException e)
            {
                throw new ReadFailureException( 200055, new String[] { pfile,  e.getMessage() }, e);
            }
        }

        return rslt;
    }

    /**
     * With caching, the manager gets the locale but no encoding; without caching, the locale is
     * not passed on at all.
     */
    public JetObject loadReport(InputStream fin, boolean init, Locale loc) throws ReadFailureException {
        if (isCacheable && cacheManager != null && file != null && !file.getName().toLowerCase().endsWith(".lc")) {
            return cacheManager.loadObject(file, fin, init, loc);
        } else {
            return loadObject(fin, init);
        }
    }

    /**
     * Typed-stream load that always runs the initialization hook.
     */
    public JetObject loadObject(InputStream fin, int inputType) throws ReadFailureException {
        return loadObject(fin, true, inputType);
    }

    public JetObject loadObject(InputStream fin, boolean init, int inputType) throws ReadFailureException {
        // With file cleared, finishLoad never sets a universe file name on this route, and later
        // cacheable stream loads on this instance skip the cache.
        file = null;
        JetObject newObject = null;
        JetCReader r = null;

        // The caller's type code, not a name, picks the format, and the cache manager is never
        // consulted here.
        switch(inputType) {
        case INPUTSTREAM_CAT:
        case INPUTSTREAM_CLS:
            // Binary catalogs and reports: this reader has no name, and editing is turned on when
            // canWrite is set. The version field is not updated here.
            r = new JetCReader();
            if (canWrite)
                r.setEditable();
            newObject = r.read(new DataInputStream(fin));
            break;
        case INPUTSTREAM_CATXML:
        case INPUTSTREAM_CLSXML:
        case INPUTSTREAM_WLSD:
            try {
                // The three XML kinds share one converter, which receives inputType to tell them
                // apart; failures become 200087.
                newObject = jet.export.xml.XMLToObject.toObject(fin, inputType);
            }
            catch (jet.export.xml.LoadXSDException ex) {
                throw new ReadFailureException( 200087, new String[] {ex.getMessage()}, ex);
            }
            break;
        case INPUTSTREAM_CATXSD:
            try {
                // XSD catalogs are read from the stream; failures become 200088.
                newObject = jet.export.xml.XSDToObject.toObject(fin);
            }
            catch (jet.export.xml.LoadXSDException ex) {
                throw new ReadFailureException( 200088, new String[] {ex.getMessage()}, ex);
            }
            break;
        case INPUTSTREAM_RPT:
            // Text reports go through loadFromStream, which also sets the version field.
            newObject = loadFromStream(fin);
            break;
        default:
            throw new IllegalArgumentException("illegal input stream type : " + inputType);
        }
        // The legacy naming flag can only be true for the binary cases, since r stays null for
        // XML, XSD and text input.
        return finishLoad(newObject, init, (r != null && r.getVersion() < 65600));
    }

    /**
     * Parses a text report through a single BufferedReader over the stream, using a mark to step
     * back to the first line when that line carries no version.
     */
    private JetObject loadFromStream(InputStream stream) throws ReadFailureException  {
        JetObject rslt = null;

        try {
            // Same default as loadFromFile: a first line starting with "class" keeps 65540.
            version = 65540;
            BufferedReader bf = new BufferedReader(new InputStreamReader(stream));
            try {
                // read the first line to find the version
                bf.mark(1);
                // An empty stream gives a null line, and the resulting NullPointerException
                // becomes error 200094.
                String s = bf.readLine().trim();
                if (!s.startsWith("class")) {
                    try {
                        version = Integer.parseInt(s);
                    } catch(NumberFormatException ne) {
                        StringBuffer cause = new StringBuffer();
                        // A line that neither starts with "class" nor parses as an integer is
                        // checked against the header byte table. No match with a cause gives
                        // 200095, no match without one gives 200096, and a match gives 200097.
                        if (!hasBinaryHeader(s, cause)) {
                            if (cause.length() > 0) {
                                throw new ReadFailureException(200095, new String [] { cause + "" }, ne);
                            }
                            else {
                                throw new ReadFailureException(200096, ne);
                            }
                        } else {
                            throw new ReadFailureException(200097, ne);
                        }
                    }
                }

                // Same check as in loadFromFile, but the log and the message carry an empty name
                // because a stream has none.
                if (!BinaryJetC.isCompatibleJetC(version)) {
                    Exception ex = new InvalidJetCVersionException(200040,
                                                                   new String[] {String.valueOf(version >> 16), String.valueOf(version & 0xFFFF)},
                                                                   null);
                    if(JRLog.isError(1)) {
                        JRLog.error(1, "", ex);
                    }
                    throw new ReadFailureException(200034, new String[] {"", ex.getClass().getName(), ex.getMessage() }, ex);
                }
                // Readjust to the mark of header
                if (version <= 65540)
                    bf.reset();

                // After the reset for a version of 65540 or less, the parser starts at the first
                // line again; for higher versions it starts just after the version line.
                bf.mark(0);
                rslt = new JetCParser(bf).parse(version);
            } finally {
                // Closing the BufferedReader also closes the caller's stream beneath it.
                bf.close();
            }
        } catch (ParseException e) {
            // Codes 200089 to 200093 carry only the exception message, since there is no file
            // name.
            throw new ReadFailureException( 200089, new String[] { e.getMessage() }, e);
        } catch (IOException e) {
            throw new ReadFailureException( 200090, new String[] { e.getMessage() }, e);
        } catch (ClassNotFoundException e) {
            throw new ReadFailureException( 200091, new String[] { e.getMessage() }, e);
        } catch (InstantiationException e) {
            throw new ReadFailureException( 200092, new String[] { e.getMessage() }, e);
        } catch (IllegalAccessException e) {
            throw new ReadFailureException( 200093, new String[] { e.getMessage() }, e);
        } catch (NullPointerException npe) {
            throw new ReadFailureException( 200094, npe);
        }

        return rslt;
    }

    /**
     * Shared tail of the typed-stream loader. Rootable results get refer and a naming system, and
     * with init a universe receives the file name when one is set, before afterNewTree runs.
     */
    private JetObject finishLoad(JetObject newObject, boolean init, boolean fromJetC6) {
        if (newObject != null && newObject instanceof JetRootable) {
            ((JetRootable)newObject).refer();
            // older binary versions use the legacy naming system
            if (fromJetC6) {
                newObject.createNamingSystemB();
            } else {
                newObject.createNamingSystem(true);
            }

            if (init) {
                if (file != null && newObject instanceof JetUUniverse)
                    ((JetUUniverse)newObject).setFullFileName(file);
                JetObject.afterNewTree(newObject);
            }
        }

        return newObject;
    }

    /**
     * Tests whether the first line begins with the bytes in mark; whenever the result is false, it
     * leaves a reason in cause.
     */
    private boolean hasBinaryHeader(String firstLine, StringBuffer cause) {
        // checks whether the line starts with the bytes 0xd0 0xcf 0x11 0xe0 0xa1 0xb1 0x1a 0xe1 0x00
        byte [] data = null;
        boolean rslt = false;
        try {
            // ISO-8859-1 maps each character to one byte, so character positions line up with byte
            // positions. An unsupported-encoding error puts its message in cause.
            data = firstLine.getBytes("8859_1");
            byte [] mark = new byte [] {(byte)0xd0, (byte)0xcf, (byte)0x11, (byte)0xe0, (byte)0xa1, (byte)0xb1, (byte)0x1a, (byte)0xe1, (byte)0x00};
            // A line shorter than the table has no header.
            rslt = data.length >= mark.length;
            // Stops comparing at the first mismatch; a line whose first nine bytes equal mark
            // passes.
            for (int ii = 0; rslt && ii < mark.length; ii++) {
                if (mark[ii] != data[ii])
                    rslt = false;
            }
        } catch (IOException ie) {
            cause.append(ie.getMessage());
        }
        // A plain mismatch gets a resource message, so callers see a non-empty cause whenever the
        // result is false.
        if (!rslt && cause.length() == 0) {
            cause.append(JResource.getMessage("CONVERTCRY_14"));
        }

        return rslt;
    }

    /** writer of the text form */
    static JetCTextWriter b2t = new JetCTextWriter();

    /** to text */
    public static void saveToText(JetObject obj, String encoding, String path)
    throws WriteFailureException{
        // Writes the text form and is used by save for .rpt paths; the static writer is shared by
        // all callers.
        b2t.save(obj, encoding, path);
    }

    public static void saveToText(JetObject obj, String encoding, OutputStream fos) throws WriteFailureException {
        b2t.save(obj, fos, encoding);
    }

    /**
     * Binary form, with codeInfo passed on to the writer.
     */
    public static void save(JetObject obj, OutputStream out, String encoding,
                            byte[] codeInfo) throws WriteFailureException
    {
        JetCWriter w = new JetCWriter();
        w.write(obj, out, encoding, codeInfo);
    }

    /** save an object to the stream
     */
    public static void save(JetObject obj, OutputStream out, String encoding) throws WriteFailureException
    {
        JetCWriter w = new JetCWriter();
        w.write(obj, out, encoding);
    }

    public static void save(JetObject obj, String encoding, String path, byte[] codeInfo)
    throws WriteFailureException
    {
        JetCWriter w = new JetCWriter();
        w.write(obj, path, encoding, codeInfo);
    }

    /**
     * saves the object to the given path, replacing an existing file; returns the path
     */
    public static String save(JetObject obj, String encoding, String pPath)
    throws WriteFailureException {
        // An existing file is deleted first; if it cannot be written, 200023 is thrown and nothing
        // is deleted or saved.
        File f = new File(pPath);
        if (f.exists())
        {
            if (!f.canWrite())
            {
                throw new WriteFailureException(200023, new String[] {pPath}, null);
            }
            f.delete();
        }

        // The extension picks the writer: .rpt gives text; .cls.xml, .cat.xml and .wsld give XML;
        // anything else, .csd included, gives binary.
        if (pPath.toLowerCase().endsWith(".rpt")) {

            saveToText(obj, encoding, pPath);

        } else if (pPath.toLowerCase().endsWith(".cls.xml") || pPath.toLowerCase().endsWith(".cat.xml") ||
                   pPath.toLowerCase().endsWith(".wsld"))
        {

            try {
                // The converter writes during construction, so the new object is not kept.
                new jet.export.xml.ObjectToXML(obj, pPath, null);
            }
            catch (jet.export.xml.LoadXSDException ex) {
                throw new WriteFailureException(200024, new String[] {ex.getMessage()}, ex);
            }

        } else {

            JetCWriter w = new JetCWriter();
            w.write(obj, pPath, encoding);

        }
        // Returns the path exactly as it was given.
        return pPath;
    }

    /**
     * Does nothing when no cache manager is set.
     */
    public static void clearMem() {
        if (cacheManager != null)
            cacheManager.clearMem();
    }

    /**
     * Returns the directory of path with a trailing separator: "reports/a.cls" gives "reports/",
     * and a bare "a.cls" gives "".
     */
    public String getFilePath() {
        // getParent returns null for a bare file name, which gives an empty directory.
        String tmp = new File(this.path).getParent();
        if (tmp == null)
            return "";
        // A non-empty result always ends with a separator, so a file name can be added directly.
        if (!tmp.endsWith(File.separator))
            tmp = tmp + File.separator;
        return tmp;
    }
}
