/*
 * Loads localized strings and images from classpath resources for the rest of the package, keeping
 * all its state in static fields shared by every caller. String lookups go through
 * getResourceString, which picks a text encoding for the locale, takes a cached bundle found by
 * findBundle's locale fallback, and re-decodes the value in that encoding. The message, error,
 * debug, label and dialog helpers build keys or format arguments on top of that path. Image
 * lookups map a tag to a file name through the same string path, load the file from
 * resource/images/, and keep it in a small most-recently-used cache that a daemon thread trims
 * over time.
 */
package jet;

import com.mirevo.util.JRLog;
import com.mirevo.util.JRLoggerReg;

import guitools.Encoding;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class Resource {
	/**
	 * Empty class whose class loader is used to locate resources.
	 */
	public static class ResourceLoader {}
	protected static final ResourceLoader resLoader = new ResourceLoader();
	/**
	 * Maps baseName + "*" + locale to a loaded bundle; failed lookups are not stored, so they are
	 * retried on every call.
	 */
	private static Hashtable bundleCache = new Hashtable();
	private static Hashtable productCache = new Hashtable();

	protected static final String strImgHome = "resource/images/";
	private static final String encodingBaseName = "resource/JEncoding";
	private static final String PROPERTIES_SUFFIX = ".properties";
	private static final int CACHE_SIZE = 30;
	private static final int DISCARD_INTERVAL_MS = 30000;
	// Most recently used images come first; the discard thread drops the oldest entry periodically
	private static Vector imageKeys = new Vector(CACHE_SIZE);
	/**
	 * Parallel to imageKeys: the image at each index belongs to the key at the same index, so
	 * every insert or remove must change both vectors under the Resource.class lock.
	 */
	private static Vector imageCache = new Vector(CACHE_SIZE);
	private static Image emptyImage = null;
	private static MediaTracker mediaTracker = null;
	/**
	 * Encoding for the default locale, set once by the static block and used when a lookup asks
	 * for the default locale.
	 */
	public static String ENCONDING = null;
	static String companyName = logoResource.CompanyName;
	static String productName = logoResource.ProductName;
	static String supportName = logoResource.SupportName;
	private static String supportMessage = "Please contact Examplesoft Support at " 
	+ supportName + ". You can continue to use " 
	+ productName + " as this is not a critical error.\n";
	private static Thread discardThread = null;
	private static boolean singleThread = false;

	static {
		// This block runs after resLoader and companyName are set, because findBundle reads both;
		// moving it above those fields would leave them null.
		try {
			ENCONDING = findBundle(encodingBaseName, Locale.getDefault()).getString("encoding");
		}
		catch (MissingResourceException e) {
			ENCONDING = Encoding.getEncoding();
		}
	}

	/**
	 * Setting true ends the discard thread, so cached images are then evicted only by the size
	 * limit in loadCachedImage.
	 */
	public static void setSingleThread(boolean b) {
		singleThread = b;
		if (singleThread) killDiscardThread();
	}

	private static void startDiscardThread() {
		// Runs while singleThread is false; every 30 seconds it removes the last, least recently
		// used entry, so an idle full cache of 30 images empties in about 15 minutes.
		discardThread = new Thread("Discard Image") {
			public void run() {
				while (!singleThread) {
					try {
						sleep(DISCARD_INTERVAL_MS);
						// Same lock as the static synchronized loadCachedImage, which keeps the
						// two vectors aligned.
						synchronized(Resource.class) {
							int count = imageKeys.size();
							if (count > 0) {
								imageKeys.removeElementAt(count - 1);
								imageCache.removeElementAt(count - 1);
							}
						}
					}
					catch (InterruptedException ie) {
					}
				}
			}
		};
		// A daemon thread does not keep the JVM alive.
		discardThread.setDaemon(true); 
		discardThread.start();
	}

	public static void killDiscardThread() {
		if (discardThread != null && discardThread.isAlive()) {
			// The interrupt wakes the sleep, and the loop then checks singleThread again.
			discardThread.interrupt();
			discardThread = null;
		}
	}

	// Tries the locale suffixes from the most to the least specific one
	private static PropertyResourceBundle findBundle(String baseName, Locale locale)
	throws MissingResourceException {
		String originalLocale = null;
		String locales = null;

		// A null locale falls back to the default locale; for base "resource/JEncoding" and en_US
		// the search tries _en_US, then _en, then the unsuffixed file.
		locales = locale == null ? Locale.getDefault().toString() :
			locale.toString();
		originalLocale = locales;
		ClassLoader loader =  resLoader.getClass().getClassLoader();
		PropertyResourceBundle p = null;
		while (true) {
			if (locales == null)
				break;
			String resourceName = baseName + (locales != "" ? "_" : "") + locales + PROPERTIES_SUFFIX;
			InputStream s = openResource(loader, resourceName);
			if (s != null) {
				BufferedInputStream b = new BufferedInputStream(s);
				// A read error while parsing counts as not found, so the search moves on to the
				// next shorter suffix; the stream is closed either way.
				try {
					p =  new PropertyResourceBundle(b);
				}
				catch (IOException e) {
					p = null;
				}
				finally {
					try {
						b.close();
					}
					catch (Exception err) {
					}
				}
				if (p != null)
					return p;
			}
			if (locales == "")
				break;
			// Drops the last "_" part: "en_US" becomes "en", and "en" becomes the empty string,
			// which selects the base file.
			int k = locales.lastIndexOf("_");
			locales = (k != -1) ? locales.substring(0, k) : "";
		}
		throw new MissingResourceException("Can't find resource for base name "
		+ baseName + ", locale " + originalLocale
		+ ". Please contact with " + companyName + ".", baseName + "_" + locale, "");
	}

	private static final ResourceBundle getCachedBundle (String baseName, Locale locale, boolean silence) {
		ResourceBundle p = (ResourceBundle) bundleCache.get(baseName + "*" + locale.toString());
		// load and cache the bundle on first use
		if (p == null)
			try {
				p =  findBundle(baseName, locale);
				bundleCache.put(baseName + "*" + locale.toString(), p);
			}
			catch (MissingResourceException e) {
				// Unless silent, the failure is logged when a logger is registered; otherwise only
				// a missing resource/JRDebug bundle is printed to standard output. The method
				// returns null on failure.
				if (!silence) {
					if (JRLoggerReg.hasReg()) {
						if (JRLog.isError(2))
							JRLog.error(2, "Missing Resource Error ", e);
					} else if (baseName.equalsIgnoreCase("resource/JRDebug")){
						System.out.println("Missing Resource Error :" + e.getMessage()); 
					}
				}
			}
			return p;
	}

	/**
	 * Not silent and with help messages shown, since the four-argument overload passes
	 * displayhelpmsg as true.
	 */
	protected static final String getResourceString(String baseName, String tag, Locale locale) {
		return getResourceString(baseName, tag, locale, false);
	}

	protected static final String getResourceString(String baseName, String tag, Locale locale, boolean silence,
			boolean displayhelpmsg) {
		String p = null;
		try {
			// For a non-default locale the encoding is read from that locale's JEncoding bundle on
			// each call, falling back to Encoding.getEncoding().
			if (!locale.equals(Locale.getDefault())) {
				String enc;
				try {
					enc = findBundle(encodingBaseName, locale).getString("encoding");
				}
				catch (MissingResourceException me) {
					enc = Encoding.getEncoding();
				}
				p = resolveString(baseName, tag, enc, locale, silence, displayhelpmsg);
			}
			else {
				p = resolveString(baseName, tag, ENCONDING, locale, silence, displayhelpmsg);
			}
		}
		catch (UnsupportedEncodingException e) {
			// If the encoding name is not supported, the raw bundle value is returned without
			// re-decoding, and a missing tag here yields null.
			ResourceBundle bundle = getCachedBundle(baseName, locale, silence);
			if (bundle != null) {
				try {
					p = bundle.getString(tag);
				}
				catch (MissingResourceException ee) {
					if (JRLog.isError(2))
						JRLog.error(2, "Missing Resource Error! " + supportMessage + tag
						+ " in " + baseName + ", locale " + locale.toString() +"\n", e);
					p = null;
				}
			}

		}
		return p;
	}

	protected static final String getResourceString(String baseName, String tag) {
		return getResourceString(baseName, tag, Locale.getDefault());
	}

	protected static final String getResourceString(String baseName, String tag, boolean silence) {
		return getResourceString(baseName, tag, Locale.getDefault(), silence);
	}

	protected static final String getResourceString(String baseName, String tag,
			boolean silence, boolean displayhelpmsg) {
		return getResourceString(baseName, tag, Locale.getDefault(), silence, displayhelpmsg);
	}

	protected static final String getResourceString(String baseName, String tag,
			Locale locale, boolean silence) {
		return getResourceString(baseName, tag, locale, silence, true);
	}

	private static final String resolveString(String baseName, String tag, String encoding,
			Locale locale, boolean silence, boolean displaymessage)
	throws UnsupportedEncodingException {
		// Returns null when the bundle is missing; when only the tag is missing it returns null if
		// silent and the tag itself otherwise.
		ResourceBundle p = getCachedBundle(baseName, locale, silence);
		String value = null;

		if (p != null) {
			try {
				value = p.getString(tag);
			}
			catch (MissingResourceException e) {
				value = silence ? null : tag;
				if (displaymessage && JRLoggerReg.hasReg()) {
					String msg;
					StackTraceElement[] stack = e.getStackTrace();
					// Reports the eighth frame of the exception's stack trace, or the last one
					// when the trace is shorter, as the place of the missing key.
					msg = "Missing Resource at " + (stack.length > 7? stack[7]: stack[stack.length - 1])
					+ "\t\"" + tag + "\" in " + baseName + ", locale " + locale.toString()
					+ ". " + supportMessage;
					if (JRLog.isError(2))
						JRLog.error(2, msg);
					else
						System.err.println(msg);
				}
			}
			// Properties files are read as ISO-8859-1, so the value's Latin-1 bytes are decoded
			// again in the chosen encoding; an unknown encoding name throws
			// UnsupportedEncodingException to the caller.
			if (value != null && encoding != null)
				value = new String(value.getBytes("8859_1"), encoding);
		}
		return value;
	}

	private static final String formatMessage(String value, Object [] args) {
		// When isJDK11 is true and any argument is null, the text is returned with its
		// placeholders unfilled; otherwise MessageFormat fills them, so "{0} files" with the
		// argument 3 gives "3 files".
		int nullArgs = 0;
		if (isJDK11()) 
			for (int i = 0; i < args.length; i++)
				if (args[i] == null) {
					nullArgs = 1;
					break;
				}

		if (value != null && nullArgs == 0)
			value = MessageFormat.format(value, args);

       return value;
	}

	protected static final String getMessage(String tag, String file) {
		return getResourceString(file, tag);
	}

	protected static final String getMessage(String tag, Object[] args, String file) {
		String p = getResourceString(file, tag, false, true);
		// p is null only when the bundle is missing, since a non-silent lookup returns the tag for
		// a missing key; the tag is returned then.
		return p == null? tag : formatMessage(p, args);
	}

	protected static final String getError(int tag, Object[] args, String file) {
		// The key is the decimal code left-padded with zeros to seven characters, so tag 42
		// becomes "0000042".
		String key = new Integer(tag).toString();
		for (; key.length() < 7;)
           key = '0' + key;
		String p = getResourceString(file, key, false, true);
        
		// Without arguments the looked-up text is returned as is, and it may be null.
		if (args != null)
			return p == null? key: formatMessage(p, args);
		else 
			return p;
	}

	protected static final String getDebug(int tag, Object[] args, String file) {
		// Debug keys are the plain decimal code with no padding.
		String p = getResourceString(file, "" + tag, false, true);
		return p == null? "" + tag : formatMessage(p, args);
	}
 
	protected static final String getDebug(int tag, String file) {
		return getResourceString(file, "" + tag);
	}

	public static final ResourceBundle getResourceBundle(String baseName) {
		return getCachedBundle(baseName, Locale.getDefault(), false);
	}

	protected static final Image getImage(String tag, String imgFile) {
		// A null tag or a failed load gives the shared blank image, so callers never receive null.
		Image p = tag == null ? null : loadCachedImage(tag, imgFile);
		return p == null ? getEmptyImage() : p;
	}

	private static final synchronized Image loadCachedImage(String tag, String imgFile) {
		Image p = null;
		String key = imgFile + "/" + tag;
		int k = imageKeys.indexOf(key);
		// A hit moves the entry to index 0, so it is the last to be discarded.
		if (k >= 0) {
			// move the cached image to the front
			p = (Image)imageCache.elementAt(k);
			imageKeys.removeElementAt(k);
			imageCache.removeElementAt(k);
			imageKeys.insertElementAt(key, 0);
			imageCache.insertElementAt(p, 0);
		}
		else {
			// The tag maps to a file name in imgFile's bundle, and that name is resolved under
			// resource/images/.
			String s = lookupImageFile(tag, imgFile);
			if (s != null) {
				URL url = null;
				ClassLoader loader =  resLoader.getClass().getClassLoader();
				if (loader != null)
					url = loader.getResource(strImgHome + s);
				else
					url = ClassLoader.getSystemResource(strImgHome + s);
				if (url != null) {
					p = Toolkit.getDefaultToolkit().getImage(url);
					// wait until the image is fully loaded
					if (mediaTracker == null) {
						// MediaTracker needs a component, and an empty anonymous one serves; each
						// load uses ID 0 and removes its image afterwards, so waitForID waits only
						// for this image.
						mediaTracker = new MediaTracker(new Component() {});
					}
					mediaTracker.addImage(p, 0);
					try {
						mediaTracker.waitForID(0);
					} catch (InterruptedException e) {}
					// A failed load is returned as null and not cached, so later calls try again.
					if (mediaTracker.isErrorID(0)) {
						mediaTracker.removeImage(p);
						p = null;
					} else {
						mediaTracker.removeImage(p);
						// At 30 entries the last one is dropped before the new image goes to index
						// 0.
						if (imageKeys.size() == CACHE_SIZE) {
							imageKeys.removeElementAt(CACHE_SIZE - 1);
							imageCache.removeElementAt(CACHE_SIZE - 1);
						}
						imageKeys.insertElementAt(key, 0);
						imageCache.insertElementAt(p, 0);
					}
				}
				else {
					if (JRLog.isError(2))
						JRLog.error(2, "Missing Resource Error \n" + supportMessage + tag
						+ ":" + strImgHome + s + " not found!");
				}
			}
		}
		// The discard thread is started lazily by the first image request.
		if (discardThread == null)
			startDiscardThread();
		return p;
	}

	private static final String lookupImageFile(String tag, String fileName) {
		// Silent, so a missing tag yields null instead of the tag, which would otherwise be taken
		// as a file name.
		return getResourceString(fileName, tag, true);
	}

	private static final Image getEmptyImage() {
		if (emptyImage == null)
			emptyImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, new int[16*16], 0, 16));
		return emptyImage;
	}

	private static final String lookupString(String tag, String fileName) {
		return getResourceString(fileName, tag);
	}

	protected static final String getLabel(String tag, String fileName) {
		return lookupString(tag, fileName);
	}

	protected static final String getLabel(String tag, String fileName, Object arg) {
		String p = getResourceString(fileName, tag, false, true);
		return p == null? tag : formatMessage(p, new Object[] {arg});
	}

	protected static final String[] getButtonInfo(String tag, String fileName) {
		// Splits on ':'; StringTokenizer skips empty tokens, so "a::b" gives {"a", "b"}, and a
		// null string gives null.
		return tokenize(lookupString(tag, fileName), ":");
	}

	private static final String[] tokenize(String string, String delimiter) {
		String[] ret = null;

		if (string != null) {
			StringTokenizer tokenizer;
			Vector buf = new Vector();

			tokenizer = new StringTokenizer(string, delimiter);
			while (tokenizer.hasMoreTokens())
				buf.addElement(tokenizer.nextToken());

			ret = new String[buf.size()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = (String)buf.elementAt(i);
		}

		return ret;
	}

	protected static final String getDlgText(String dlg, String type, String fileName) {
		// The key joins dlg, '.' and type, so "open" and "title" give "open.title"; a missing tag
		// comes back as that key, so "" is returned only when the lookup yields null, as when the
		// bundle is missing.
		String m = getResourceString(fileName, (dlg + keyDelim + type));
		if (m == null)
			return "";
		else
			return m;
	}

	private static InputStream openResource(ClassLoader loader, String name) {
		// Without a class loader the system class loader is used.
		if (loader == null)
			return ClassLoader.getSystemResourceAsStream(name);

		SecurityManager sc = System.getSecurityManager();
		// Under a security manager whose class name contains the substring checked below, names
		// ending in ".jdl" get ".txt" appended before loading.
		if (sc != null) {
			String s = sc.getClass().getName();
			if (s.indexOf("netscape") >= 0) {
				int dot = name.lastIndexOf('.');
				if ((dot >= 0) && (name.substring(dot).equals(".jdl"))) {
					name = name + ".txt";
				}
			}
		}

		return loader.getResourceAsStream(name);
	}

	protected static final char keyDelim = '.';

	public static final boolean isJDK11() {
		// Compares java.version as a string: the result is true for one specific version string
		// and for any value that sorts before "1.2", such as "1.1.8", and false for values like
		// "1.8.0" or "17".
		String runtime_version = System.getProperty("java.version");
		boolean lessThan = false;
		if (runtime_version.equals("JDK1.1.6_Borland")) {
			lessThan = false;
		}
		else {
			lessThan = runtime_version.compareTo("1.2") >= 0;
		}
		return lessThan ? false : true;
	}


}
