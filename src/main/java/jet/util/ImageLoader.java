/*
 * Loads AWT images from local files, URLs or byte arrays, picking a decoder by sniffed format:
 * ImageIO for JPEG and PNG, BitmapReader for BMP, and Toolkit with a MediaTracker wait for
 * anything else. Static helpers resolve an image reference against a directory, and instances hold
 * a directory/reference pair that looks first in loadedChgMappings, then in the pluggable
 * ImageCacher, then loads directly. saveChgByMapping writes a zip of a serialized name-to-index
 * header plus one entry per distinct file; loadChgByMapping decodes it into loadedChgMappings with
 * use counts that releaseChgByMapping lowers. Good loads record their type in imageTypeCache under
 * a digest key so getImageType(Image) can recover it, and the shared observer canvas both serves
 * MediaTracker and guards cacheCounter.
 */
package jet.util;

import com.mirevo.util.JRLog;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ImageLoader
{
    /**
     * Three characters either way ("../" or "..\\" depending on the platform), so getFilePath can
     * strip "../".length() for both forms.
     */
    static final String PARENT_DIR_PREFIX = ".." + File.separator;
    static final String FILE_SEPARATOR = File.separator;
    public static final int LOADIMAGE_RETURN_VALUE_IMAGE = 0;
    public static final int LOADIMAGE_RETURN_VALUE_URL = 1;
    /**
     * Zip entry names: loadChgByMapping refuses an archive whose first entry is fileHeaderTag,
     * requires chgHeaderTag otherwise, and image entries are named imageDataPrefix plus their
     * index, e.g. IMAGEDATA0.
     */
    private static final String fileHeaderTag = "FILEHEADER";
    private static final String chgHeaderTag = "IMGCHGBY_HEADER";
    private static final String imageDataPrefix = "IMAGEDATA";
    
    /**
     * Source of MediaTracker ids; each loader takes the current value while holding the observer
     * lock and advances it, wrapping from Integer.MAX_VALUE back to 0 instead of overflowing.
     */
    private static int cacheCounter = 0;
    /**
     * Component handed to every MediaTracker and ImageObserver for width/height queries; its
     * monitor also serializes updates to cacheCounter.
     */
    private static Canvas observer = new Canvas();
    /**
     * Resolves imagePath as a file under directory or opens it as a URL, with no mapping lookup,
     * cacher or type backup; a missing image or one whose size is still unknown is logged with the
     * load error and yields null.
     */
    public static Image loadImage(String directory, String imagePath) 
    {
    	ImageLoadResult res;
        File file;
        if(isFileFormat(imagePath)){
            String fileName = getFilePath(directory, imagePath);
            file = new File(fileName);
            res = loadImageFromFile(file, false);
        }else{
            res = loadFromUrl(imagePath);
        }
        // getWidth/getHeight return -1 while a dimension is unknown; the loaders have already
        // waited, so -1 here means the load failed.
        if (res.image == null || res.image.getWidth(observer) == -1 || res.image.getHeight(observer) == -1) {
            JRLog.error(2, 2200013, new Object[]{directory, imagePath}, res.error);
            return null;
        }
        else {
            return res.image;
        }
    }
    
    /**
     * Resolves a file reference: a URL or any string with a colon is returned as is; "../x" goes
     * under directory's parent, "/x" under getRootPath(directory), anything else under directory.
     * Example with directory "/d/r": "../img/a.gif" gives "/d/img/a.gif", "img/a.gif" gives
     * "/d/r/img/a.gif".
     */
    public static String getFilePath(String directory, String imagePath)
    {
        if(!isFileFormat(imagePath)){
            return imagePath;
        }
        // A null directory is treated as the empty path.
        File f = new File(directory==null?"":directory);
        
        String path, subPath = "";
        if(imagePath.indexOf(":")!=-1){ /* if the path has drive like "c:" */
        	return imagePath;
        }else if(imagePath.indexOf("../")==0 || imagePath.indexOf(PARENT_DIR_PREFIX)==0){
            subPath = imagePath.substring("../".length(), imagePath.length());
            path = f.getParent()+File.separator+subPath;
        }else if(imagePath.indexOf("/")==0 || imagePath.indexOf(FILE_SEPARATOR)==0){
            subPath = imagePath.substring("/".length(), imagePath.length());
            path = getRootPath(directory)+subPath;
        }else{
            path = directory+File.separator+imagePath;
        }
        f = new File(path);
        return f.getAbsolutePath();
    }
    
    public static boolean isFileFormat(String urlOrFile){
        if(urlOrFile.trim().length()==0){
            return false;
        }
        boolean ret = new File(urlOrFile).isFile();
        if(urlOrFile.indexOf(":")==-1)
        	ret = true;
        else if(urlOrFile.indexOf(":")==1) /* windows use drive like "c:" */
        	ret = true;
        else if(urlOrFile.indexOf("root")==0)
        	ret = true;
        else if(urlOrFile.indexOf("ROOT")==0)
        	ret = true;
        return ret;
    }
    
    /**
     * Climbs parents while both the current file and its parent exist, returning the topmost
     * existing ancestor's absolute path, e.g. "/" for an existing "/d/r" on Unix; a directory that
     * does not exist gives null.
     */
    public static String getRootPath(String directory)
    {
        File f = new File(directory);
        while(f.exists() && f.getParentFile()!=null && f.getParentFile().exists()){
            f = f.getParentFile();
        }
        
        if(f.exists()){
            return f.getAbsolutePath();
        }
        
        return null;
    }
    
    /**
     * Decodes a whole image file held in memory; an unusable image gives null, a usable one has
     * its type recorded via backupImageType so getImageType(Image) can answer for it later.
     */
    public static Image loadImage(byte[] data) {
        try {
            Object[] ret = loadImageFromBytes(data);
            if (ret[0] == null || ((Image)ret[0]).getWidth(observer) == -1 || ((Image)ret[0]).getHeight(observer) == -1) {
                ret[0] = null;
                ret[1] = new Integer(MediaType.UNKNOWN);
            }
            else {
                backupImageType((Image)ret[0], (Integer)ret[1]);
            }
            return (Image)ret[0];
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Toolkit.createImage only starts loading, so the tracker wait blocks until loading ends; an
     * interrupt ends the wait early and the caller's -1 size checks then see an incomplete image.
     */
    private static Image loadWithMediaTracker(URL url) {
        MediaTracker tracker = new MediaTracker(observer);
        Image image = Toolkit.getDefaultToolkit().createImage(url);

        int id = 0;
        // Ids are taken under the observer lock so concurrent loads never read and advance
        // cacheCounter at the same time.
        synchronized (observer) {
            id = cacheCounter;
            if (cacheCounter == Integer.MAX_VALUE)
                cacheCounter = 0;
            else
                cacheCounter++;
        }
        tracker.addImage(image, id);

        try {
            tracker.waitForID(id);
        }
        catch (InterruptedException e) {
        }
        finally {
            // Removal in finally runs even after an interrupt, so the tracker drops its reference
            // to the image.
            tracker.removeImage(image, id);
            tracker = null;
        }
        return image;

    }

    /**
     * Outcome of one load: the image (null on failure), its MediaType code, and the Throwable that
     * callers pass to JRLog.
     */
    static class ImageLoadResult
    {
        Image image;
        int imageType;
        Throwable error;
        ImageLoadResult(Image image, int imageType)
        {
            this.image = image;
            this.imageType = imageType;
            this.error = null;
        }

        ImageLoadResult(Image image, int imageType, Throwable error)
        {
            this.image = image;
            this.imageType = imageType;
            this.error = error;
        }
    }
    /**
     * A malformed URL becomes an UNKNOWN result carrying the exception; otherwise the type is
     * sniffed by opening the URL once and the chosen decoder opens it again.
     */
    private static ImageLoadResult loadFromUrl(String urlPath) {
        URL url;
        String urlStr = urlPath;

        try {
            url = new URL(urlStr);
        }
        catch (MalformedURLException e) {
            return new ImageLoadResult(null, MediaType.UNKNOWN,  e);
        }

        int imageType = getImageType(urlStr, url);
        switch (imageType)
        {
            case MediaType.JPEG:
            case MediaType.PNG:
            {
                BufferedImage image = null;
                try
                {
                    // ImageIO.read returns null when no installed reader accepts the stream, which
                    // leaves a null image with no error.
                    image = ImageIO.read(url);
                    return new ImageLoadResult(image, imageType);
                }
                catch (IOException e)
                {
                    return new ImageLoadResult(image, imageType, e);
                }
            }
            case MediaType.BMP:
            {
                // BMP goes through BitmapReader rather than ImageIO.
                return loadBmpFromUrl(url);
            }
            default:
            {
                //Use MediaTracker to wait for the image to be ready.
                return new ImageLoadResult(loadWithMediaTracker(url), imageType);
            }
        }
    }

    /**
     * Opens the file and parses it with BitmapReader; the catch covers failure to open the file,
     * and both streams are closed in finally with close errors ignored.
     */
    private static ImageLoadResult loadBmpFromFile(File file) {
        InputStream bis = null;
        DataInputStream dis = null;
        Image returnImg = null;
        try {
            bis = new FileInputStream(file);
            dis = new DataInputStream(bis);
            returnImg = readBmpImage(dis);
        } catch (IOException e) {
            return new ImageLoadResult(null, MediaType.BMP, e);
        }
        finally {
            if (bis != null)
                try {
                    bis.close();
                } catch (IOException e) {
                }
            bis = null;
            if (dis != null)
                try {
                    dis.close();
                } catch (IOException e) {
                }
            dis = null;
        }

        return new ImageLoadResult(returnImg, MediaType.BMP);

    }

    /**
     * Catches every Exception so any failure opening the URL or parsing the bitmap comes back as a
     * BMP result carrying that error.
     */
    private static ImageLoadResult loadBmpFromUrl(URL url)
    {
        DataInputStream dis = null;
        Image image = null;
        try
        {
            dis = new DataInputStream(url.openStream());
            image = readBmpImage(dis);
        }
        catch (Exception ex)
        {
            return new ImageLoadResult(null, MediaType.BMP, ex);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e)
                {
                    dis = null;
                }
            }
            dis = null;
        }
        return new ImageLoadResult(image, MediaType.BMP);
    }

    /**
     * A null reader from BitmapReader.loadFromBMP gives a null image; otherwise the image built
     * from its memory source is waited for with a tracker so it is complete before callers check
     * its size.
     */
    private static Image readBmpImage(DataInputStream dis)
    {
        Image returnImg = null;
        BitmapReader bmpReader = BitmapReader.loadFromBMP(dis);
        if (bmpReader != null) {
            returnImg = Toolkit.getDefaultToolkit().createImage(
                bmpReader.getMemImgSrc());

            // Wait for the Image ready
            MediaTracker mt = new MediaTracker(observer);
            int id = 0;
            synchronized (observer) {
                id = cacheCounter;
                if (cacheCounter == Integer.MAX_VALUE)
                    cacheCounter = 0;
                else
                    cacheCounter++;
            }
            mt.addImage(returnImg, id);

            try {
                mt.waitForID(id);
            } catch (InterruptedException e) {
            } finally {
                mt.removeImage(returnImg, id);
                mt = null;
            }
        }
        return returnImg;
    }

    /**
     * Uses Toolkit.createImage on the absolute file name and waits for it; silence only adds a
     * one-millisecond sleep after the wait, and imageType is passed through unchanged.
     */
    private static ImageLoadResult loadWithTracker(File file, boolean silence, int imageType)
    {
        Image image = Toolkit.getDefaultToolkit().createImage(file.getAbsolutePath());

        int id = 0;
        synchronized (observer) {
            id = cacheCounter;
            if (cacheCounter == Integer.MAX_VALUE)
                cacheCounter = 0;
            else
                cacheCounter++;
        }

        MediaTracker tracker = new MediaTracker(observer);
        tracker.addImage(image, id);

        try
        {
            tracker.waitForID(id);
            if (silence)
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (InterruptedException e) {
        }
        finally
        {
            tracker.removeImage(image, id);
            tracker = null;
        }
        return new ImageLoadResult(image, imageType);
    }

    /**
     * Anything that is not a regular file, including directories and missing paths, gives a
     * FileNotFoundException result; JPEG and PNG keep any read error beside a possibly null image.
     */
    protected static ImageLoadResult loadImageFromFile(File file, boolean silence) {
        if (file.isFile())
        {
            // GIF and other types are loaded by loadWithTracker.
            int imageType = getImageType(file);
            switch (imageType)
            {
                case MediaType.JPEG:
                case MediaType.PNG:
                {
                    BufferedImage image = null;
                    IOException error = null;
                    try
                    {
                        image = ImageIO.read(file);
                    }
                    catch (IOException e)
                    {
                        error = e;
                    }
                    return new ImageLoadResult(image, imageType, error);
                }
                case MediaType.BMP:
                {
                    // Use own BMP implemention.
                    return loadBmpFromFile(file);
                }
                default:
                {
                    // Covers GIF and UNKNOWN, which the platform Toolkit decodes.
                    return loadWithTracker(file, silence, imageType);
                }
            }
        }
        else {
            return new ImageLoadResult(null, MediaType.UNKNOWN, new FileNotFoundException(file.getAbsolutePath()));
        }
    }
    /**
     * The extension gives a first guess (".jpg", ".bmp", ".gif", ".png" only), then up to the
     * first 10 bytes go to PictureFileFormatDetector, whose answer wins unless it is AUTO or
     * UNKNOWN. So "a.gif" whose header the detector reports as PNG is typed PNG, and a file that
     * cannot be read keeps its extension guess.
     */
    public static int getImageType(File file)
    {
        // Set initial type.
        String name = file.getName().toLowerCase();
        int imageType = MediaType.UNKNOWN;
        if (name.endsWith(".jpg"))
            imageType = MediaType.JPEG;
        else if (name.endsWith(".bmp"))
            imageType = MediaType.BMP;
        else if (name.endsWith(".gif"))
            imageType = MediaType.GIF;
        else if (name.endsWith(".png"))
            imageType = MediaType.PNG;

        // Judge image type from bytes heads.
        InputStream is = null;
        try
        {
            byte[] bs = new byte[10];
            is = new FileInputStream(file);
            is.read(bs);
            // Closed here on success; the catch closes it when reading fails.
            is.close();

            int intern_type = PictureFileFormatDetector.getPictureFileType(bs);
            if (intern_type != MediaType.AUTO && intern_type != MediaType.UNKNOWN)
                imageType = intern_type;
        }
        catch (Exception ex)
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (Exception ex1)
                {
                }
        }

        return imageType;
    }
    /**
     * Same two-step typing as the File overload but over a URL; the extension test runs on the
     * full URL string, so a query string after ".png" defeats it and only the byte sniff can type
     * it.
     */
    protected static int getImageType(String urlStr, URL url)
    {
        // Set initial image type.
        String lstr = urlStr.toLowerCase();
        int imageType = MediaType.UNKNOWN;
        if (lstr.endsWith(".jpg"))
            imageType = MediaType.JPEG;
        else if (lstr.endsWith(".bmp"))
            imageType = MediaType.BMP;
        else if (lstr.endsWith(".gif"))
            imageType = MediaType.GIF;
        else if (lstr.endsWith(".png"))
            imageType = MediaType.PNG;

        // Judge image type from bytes heads.
        InputStream is = null;
        try
        {
            is = url.openStream();
            byte[] bs = new byte[10];
            is.read(bs);
            is.close();
            int intern_type = PictureFileFormatDetector.getPictureFileType(bs);
            if (intern_type != MediaType.AUTO && intern_type != MediaType.UNKNOWN)
                imageType = intern_type;
        }
        catch (Exception ex)
        {
        }

        return imageType;
    }
    
    /**
     * Sniffs the type from the whole array and returns {Image, Integer type}; the image may be
     * null. Only ImageIO.read can throw the declared IOException, and the BMP and default paths
     * rely on readBmpImage and a tracker wait respectively.
     */
    public static Object[] loadImageFromBytes(byte[] data) throws IOException{
        int pictureFileType = PictureFileFormatDetector.getPictureFileType(data);
        Image cachedImage = null;
        
        switch (pictureFileType)
        {
            case MediaType.JPEG:
            case MediaType.PNG:
            {
                ByteArrayInputStream  dis = new ByteArrayInputStream(data);
                try
                {
                    cachedImage = ImageIO.read(dis);
                }
                finally{
                    try
                    {
                        dis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                break;
            }
            case MediaType.BMP:
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                try{
                    cachedImage = readBmpImage(dis);
                }
                finally{
                    try
                    {
                        bis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                
                break;
            }
            default:
            {
                //Use MediaTracker to wait for the image to be ready.
                MediaTracker tracker;
                tracker = new MediaTracker(observer);
                // createImage over the byte array starts asynchronous decoding, hence the tracker
                // wait that follows.
                cachedImage = Toolkit.getDefaultToolkit().createImage(data);

                int id = 0;
                synchronized (observer)
                {
                    id = cacheCounter;
                    if (cacheCounter == Integer.MAX_VALUE)
                        cacheCounter = 0;
                    else
                        cacheCounter++;
                }
                tracker.addImage(cachedImage, id);

                try
                {
                    tracker.waitForID(id);
                }
                catch (InterruptedException e)
                {
                }
                finally
                {
                    tracker.removeImage(cachedImage, id);
                    tracker = null;
                }
            }
        }

        return new Object[]{cachedImage, new Integer(pictureFileType)};
    }
    
    /**
     * Writes the archive loadChgByMapping reads: each reference that names an existing regular
     * file maps to the index of its resolved absolute path, and each distinct path is stored once.
     * With directory "/d/r", both "a.gif" and "../r/a.gif" resolve to "/d/r/a.gif" and map to
     * index 0. Map keys are the references as given, not resolved paths.
     */
    public static void saveChgByMapping(final OutputStream outputStream, String chgDirectory, List fileList) throws IOException {
        JRLog.trace(5, "Save changeByImageMapping by catalog : "
            + chgDirectory
            + ", fileList:"
            + fileList);
        if (chgDirectory == null)
            chgDirectory = "";
        if (fileList == null)
            fileList = new Vector();
        List fileNameList = new Vector(fileList.size());
        Map file_map = new Hashtable(fileList.size());
        for (int i = 0; i < fileList.size(); i++) {
            String chgFile = (String) fileList.get(i);
            if (ImageLoader.isFileFormat(chgFile)) {
                String fileName = ImageLoader.getFilePath(chgDirectory, chgFile);
                if (new File(fileName).exists() && new File(fileName).isFile()) {
                    int exitIndex = fileNameList.indexOf(fileName);
                    if (exitIndex >= 0)
                        file_map.put(chgFile, new Integer(exitIndex));
                    else {
                        file_map.put(chgFile, new Integer(fileNameList.size()));
                        fileNameList.add(fileName);
                    }
                }
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The count and map are serialized into a byte array first so the whole header can be
        // written as one zip entry.
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeInt(fileNameList.size());
        oos.writeObject(file_map);
        oos.flush();
        oos.close();
        byte[] headByteData = bos.toByteArray();

        ZipOutputStream zos = new ZipOutputStream(outputStream);
        zos.putNextEntry(new ZipEntry(chgHeaderTag));
        zos.write(headByteData);
        zos.flush();
        zos.closeEntry();
        for (int i = 0; i < fileNameList.size(); i++) {
            String fullFileName = (String) fileNameList.get(i);
            zos.putNextEntry(new ZipEntry(imageDataPrefix + i));
            // A copy failure is swallowed, leaving that entry empty or partial, but entry i is
            // still written, so indices in the header stay aligned with entry order.
            try {
                copyFileToStream(zos, new File(fullFileName));
            }
            catch (IOException e) {
            }
            zos.flush();
            zos.closeEntry();
        }
        // finish writes the zip directory without closing the caller's stream.
        zos.finish();
    }

    /**
     * Copies the file in 1 KB chunks into the current zip entry, stopping when read returns 0 or
     * -1, and always closes the file.
     */
    private static void copyFileToStream(ZipOutputStream outputStream, File file)
    throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            byte b[] = new byte[1024];
            int length = 0;
            while ((length = fis.read(b)) > 0) {
                outputStream.write(b, 0, length);
                outputStream.flush();
            }
        }
        finally {
            fis.close();
        }
    }

    /**
     * Reads until the current zip entry ends, when ZipInputStream.read returns -1.
     */
    private static byte[] readZipEntryBytes(ZipInputStream dis) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int size = 1024;
        byte[] bytes = new byte[size];
        int count;
        while ((count = dis.read(bytes, 0, size)) >= 0) {
            bos.write(bytes, 0, count);
        }
        bos.flush();
        return bos.toByteArray();
    }

    /**
     * One table for two kinds of entries: a catalog name maps to Object[]{Vector of reference
     * names, Integer load count}, and a reference name maps to Vector[Image, Integer type, Integer
     * use count].
     */
    private static Hashtable loadedChgMappings = new Hashtable();
    /**
     * Synchronized on the class, as is releaseChgByMapping, so catalog and reference counts change
     * together. A header count of 0 returns before the catalog is registered; an unreadable map
     * becomes empty, so the images are decoded but nothing is registered. Image entries are read
     * in order and assumed to be IMAGEDATA0 onward.
     */
    public static synchronized void loadChgByMapping(InputStream inputStream, String cat) throws IOException {
        if (inputStream == null || cat == null)
            throw new IllegalArgumentException("Error parameter inputted");
        JRLog.trace(5, "Load changeByImageMapping of " + cat);
        final ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry zis_Entry = zis.getNextEntry();
        if (!zis_Entry.getName().equals(fileHeaderTag)) {
                if(!zis_Entry.getName().equals(chgHeaderTag))
                    throw new UnsupportedOperationException("Read ImageCaher error.");
        }
        else
            throw new UnsupportedOperationException("Can not open inner-test rsd/rst structure.");
        byte[] bytes = readZipEntryBytes(zis);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        int fileCount = ois.readInt();
        Map fileMapping = null;
        try {
            fileMapping = (Map) ois.readObject();
        }
        catch (Exception ex) {
            //Fall back to an empty mapping
            fileMapping = new Hashtable();
        }
        ois.close();
        bis.close();
        
        if (fileCount == 0) {
            return;
        }

        List imageList = new Vector(fileCount);
        for (int i = 0; i < fileCount; i++) {
            zis.getNextEntry();
            try {
                imageList.add(loadImageFromBytes(readZipEntryBytes(zis)));
            }
            catch (IOException e) {
                // A failed decode still occupies its slot so the header's indices keep pointing at
                // the right images.
                imageList.add(new Object[]{null, new Integer(MediaType.UNKNOWN)});
            }
        }

        Object[] catObj = (Object[]) loadedChgMappings.get(cat);
        // Each load of the same catalog adds one to its count; the first creates the entry with an
        // empty name list and count 1.
        if (catObj == null) {
            catObj = new Object[]{new Vector(), new Integer(1)};
            loadedChgMappings.put(cat, catObj);
        } else {
            catObj[1] = new Integer(((Integer) catObj[1]).intValue() + 1);
        }

        for (Iterator it = fileMapping.entrySet().iterator(); it.hasNext();) {
            Map.Entry fent = (Map.Entry) it.next();
            String fileName = (String) fent.getKey();
            Object[] imageObjSrc = (Object[]) imageList.get(((Integer) fent.getValue()).intValue());
            // Unusable images are skipped before the catalog lists them, so releaseChgByMapping
            // never touches their names.
            if (imageObjSrc[0] == null || ((Image)imageObjSrc[0]).getWidth(null) == -1 || ((Image)imageObjSrc[0]).getHeight(null) == -1) {
                continue;
            }
            if (!((Vector) catObj[0]).contains(fileName)) //add filename to catalog set
                ((Vector) catObj[0]).add(fileName);
            Vector imgObjVec = (Vector) loadedChgMappings.get(fileName);
            if (imgObjVec == null) {
                imgObjVec = new Vector();
                imgObjVec.add(imageObjSrc[0]);
                imgObjVec.add(imageObjSrc[1]);
                imgObjVec.add(new Integer(1));
            } else {
                // A new vector holds the image from this archive, replacing any earlier one, while
                // the reference's use count carries over plus one.
                int useCount = ((Integer) imgObjVec.get(2)).intValue();
                imgObjVec = new Vector();
                imgObjVec.add(imageObjSrc[0]);
                imgObjVec.add(imageObjSrc[1]);
                imgObjVec.add(new Integer(useCount + 1));
            }
            loadedChgMappings.put(fileName, imgObjVec);
        }
    }

    /**
     * An unknown catalog is ignored and a count above 1 is just lowered. At 1 the catalog is
     * removed and each listed reference loses one use, disappearing at 1. Example: catalogs c1 and
     * c2 both list "a.gif" (use count 2); releasing c1 leaves it at 1 and releasing c2 removes it.
     */
    public static synchronized void releaseChgByMapping(String cat)
    throws IOException {
        if (cat == null)
            throw new IllegalArgumentException("Error parameter inputted");
        JRLog.trace(5, "release changeByImageMapping of " + cat);
        Object[] catObj = (Object[]) loadedChgMappings.get(cat);
        if (catObj == null)
            return;

        int useCount = ((Integer) catObj[1]).intValue();
        if (useCount == 1) {
            Vector catFileSet = (Vector) catObj[0];
            loadedChgMappings.remove(cat);
            for (int i = 0; i < catFileSet.size(); i++) {
                Vector imgObjVec = (Vector) loadedChgMappings.get(catFileSet.get(i));
                int iuseCount = ((Integer) imgObjVec.get(2)).intValue();
                if (iuseCount == 1)
                    loadedChgMappings.remove(catFileSet.get(i));
                else {
                    // Replaces the count in the existing vector so the image and type stay in
                    // place.
                    imgObjVec.remove(2);
                    imgObjVec.add(2, new Integer(iuseCount - 1));
                }
            }
        }
        else
            catObj[1] = new Integer(useCount - 1);
    }
    
    /**
     * generate turns an Image into the Integer key for imageTypeCache, whose values are
     * Object[]{Integer type, Integer extra lookups allowed}.
     */
    private static MessageDigestMaker digestMaker = new MessageDigestMaker();
    private static Hashtable imageTypeCache = new Hashtable();

    protected static ImageCacher cacher = null;
    static {
        // The default cacher is switched on with a cache size of 3 * 1024 * 1024, that is 3145728.
        cacher = new ImageCacherImpl();
        cacher.setEnableStatus(true);
        cacher.setCacheSize(3 * 1024 * 1024);
    }
    
    /**
     * A null image is UNKNOWN; an enabled cacher that knows the type answers first. Otherwise
     * every successful lookup spends one record: after three backups of one image the counter is
     * 2, lookups take it to 1, 0, then remove it, and a fourth lookup returns UNKNOWN.
     */
    public static int getImageType(Image image){
        if(image==null){
            return MediaType.UNKNOWN;
        }
        if (cacher != null && cacher.isEnable()) {
            int imageType = cacher.getCachedImageType(image);
            if (imageType != MediaType.UNKNOWN)
                return imageType;
        }

        Integer key = digestMaker.generate(image);
        synchronized (imageTypeCache) {
            Object[] objs = (Object[]) imageTypeCache.get(key);
            if (objs == null)
                return MediaType.UNKNOWN;
            Integer needInc = (Integer) objs[1];
            Integer imageType = (Integer) objs[0];
            if (needInc.intValue() == 0) {
                imageTypeCache.remove(key);
            }
            else {
                imageTypeCache.put(key, new Object[]{imageType, new Integer(needInc.intValue() - 1)});
            }
            return imageType.intValue();
        }
    }
    
    /**
     * The first backup stores counter 0 and each later one adds 1, so lookups succeed as many
     * times as backups were made; the newest type replaces the stored one.
     */
    public static void backupImageType(Image image, Integer type) {
        Integer key = digestMaker.generate(image);
        synchronized (imageTypeCache) {
            Object[] objs = (Object[]) imageTypeCache.get(key);
            Object[] newObjs;
            if (objs == null) {
                newObjs = new Object[]{type, new Integer(0)};
            }
            else {
                int needInc = ((Integer) objs[1]).intValue();
                newObjs = new Object[]{type, new Integer(needInc + 1)};
            }
            imageTypeCache.put(key, newObjs);
        }
    }
    /**
     * The old cacher's images are dropped before the swap; a null cacher makes loadWithCacher load
     * directly.
     */
    public static void setImageCacher(ImageCacher ic) {
        if (cacher != null) {
            cacher.removeAllImages();
        }
        cacher = ic;
    }
    private String directory;
    private String imagePath;   
    /**
     * Set only when the constructor was given an existing file; loadWithCacher then keys the
     * cacher by that file instead of by directory.
     */
    private String catalog; //Original directory inputted,maybe a file
    

    /**
     * An existing file sets catalog to it and directory to its parent, e.g. "/x/r.rpt" gives
     * directory "/x"; an existing directory is used as is. Anything else, null included, uses its
     * parent (false for isDirectory since it does not exist), falling back to "".
     */
    public ImageLoader(String dir, String path) {
        imagePath = path;
        File orgFile = new File(dir==null?"":dir);
        if (orgFile.exists()) {
            if (orgFile.isFile()) { //The path inputted is a file
                catalog = dir;
                directory = orgFile.getParent();
            } else {
                directory = dir;
            }
        } else {
            if (orgFile.isDirectory())
                directory = dir;
            else
                directory = orgFile.getParent();
            if (directory == null)
                directory = "";
        }
    }

    /**
     * Tries loadedChgMappings first, then loads directly, bypassing the ImageCacher.
     */
    public Image loadNoCache() {
        Object[] objs = findCachedEntry(false);
        if (objs == null) {
            return (Image) loadUncached(false)[0];
        }
        else
            return (Image) objs[0];
    }

    /**
     * Tries loadedChgMappings first, then the ImageCacher, or a direct load when there is no
     * enabled cacher.
     */
    public Image loadImage() {
        Object[] objs = findCachedEntry(false);
        if (objs == null) {
            objs = loadWithCacher(false);
        }
        if (objs == null)
        	return null;
        return (Image) objs[0];
    }

    /**
     * Only file references are looked up, keyed by imagePath exactly as given, which matches the
     * unresolved keys saveChgByMapping stores. The result is a fresh {Image, type} pair; each
     * usable hit backs up its type again, and silence only suppresses the error log.
     */
    private Object[] findCachedEntry(boolean silence) {
        if (loadedChgMappings.size() == 0)
            return null;
        if (isFileFormat(imagePath)) {
            Vector vector = (Vector) loadedChgMappings.get(imagePath);
            if (vector == null)
                return null;
            Object[] result = new Object[]{vector.get(0), vector.get(1)};
            if (result[0] == null || ((Image)result[0]).getWidth(observer) == -1 || ((Image)result[0]).getHeight(observer) == -1) {
                if(!silence){
                    JRLog.error(2, 2200013, new Object[]{directory, imagePath}, null);
                }
                result[0] = null;
                result[1] = new Integer(MediaType.UNKNOWN);
            }
            else {
                backupImageType((Image)result[0], (Integer)result[1]);
            }
            return result;
        }
        return null;
    }
    /**
     * Returns {Image, Integer type, error}; silence only suppresses logging, since the file load
     * itself always runs with silence false.
     */
    private Object[] loadUncached(boolean silence)
    {
        ImageLoadResult res;
        File file;
        if (isFileFormat(imagePath))
        {
            String fileName = getFilePath(directory, imagePath);
            file = new File(fileName);
            res = loadImageFromFile(file, false);
        }
        else
        {
            res = loadFromUrl(imagePath);
        }

        if (res.image == null || res.image.getWidth(observer) == -1
            || res.image.getHeight(observer) == -1) {
            if (!silence)
            {
                JRLog.error(2, 2200013, new Object[]{directory, imagePath}, res.error);
            }
            // A failed image is reported as null with type UNKNOWN, keeping the error in slot 2.
            res.image = null;
            res.imageType = MediaType.UNKNOWN;
        }
        else
        	backupImageType(res.image, res.imageType);

        return new Object[]{res.image, Integer.valueOf(res.imageType), res.error};
    }

    /**
     * File references go through cacher.loadAnImage keyed by catalog when set, else directory, and
     * the returned array is cleared in place when its image is unusable; URL references bypass the
     * cacher but still back up the type of a usable image.
     */
    private Object[] loadWithCacher(boolean silence) {
        Object[] ret = null;
        if ((cacher == null) || !cacher.isEnable()) {
        	ret = loadUncached(silence);
        }
        else {
	        if (isFileFormat(imagePath)) {
	            String fileName = getFilePath(directory, imagePath);
	            File file = new File(fileName);
	            if (catalog != null) { //loadByMapping
	                ret = cacher.loadAnImage(catalog, file);
	            }
	            else
	                ret = cacher.loadAnImage(directory, file);
	            if (ret[0] == null || ((Image)ret[0]).getWidth(observer) == -1 || ((Image)ret[0]).getHeight(observer) == -1) {
	                if (!silence) {
	                    JRLog.error(2, 2200013, new Object[]{directory, imagePath}, null);
	                }
	                ret[0] = null;
	                ret[1] = new Integer(MediaType.UNKNOWN);
	            }
	        }
	        else {
	            ImageLoadResult res = loadFromUrl(imagePath);
	            if (res.image == null || res.image.getWidth(observer) == -1 || res.image.getHeight(observer) == -1) {
	                if (!silence) {
	                    JRLog.error(2, 2200013, new Object[]{directory, imagePath}, res.error);
	                }
	                res.image = null;
	                res.imageType = MediaType.UNKNOWN;
	            }
	            ret = new Object[]{res.image, Integer.valueOf(res.imageType), res.error};
	            if(ret[0]!=null){
	                backupImageType((Image)ret[0], (Integer)ret[1]);
	            }
	        }
	    }
        return ret;
    }

    /**
     * Returns the descriptor rather than just the image: slot 0 the Image, slot 1 its Integer
     * type, and for direct and URL loads slot 2 the load error; mapping hits have only two slots.
     */
    public Object[] loadImageDesc() {
        Object[] objs = findCachedEntry(false);
        if (objs != null)
            return objs;
        else
            return loadWithCacher(false);
    }
}
