package jet.util;

import com.mirevo.awt.JFont;
import com.mirevo.awt.font.JMFont;
import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jet.Env;

import sun.security.action.GetPropertyAction;

/**
 * 폰트의 생성, 삭제, 등록 등의 동작을 제공한다<br>
 */
public class FontSets {

    // 글씨의 폭을 잴 때 사용하는 문자열
    public static final String ALL_STRING =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
    private static volatile boolean userFontsLoaded = false;

    // 사용자 글씨 이름을 Key로, 글씨 파일의 경로를 Value로 가지는 HashMap이다
    private static HashMap userFontFiles = new HashMap();

    private static String[] allFontNames;
    static private ReadWriteLock fontsLock = new ReentrantReadWriteLock(true);
    static private ReadWriteLock fontsNameLock = new ReentrantReadWriteLock(true);

    // 대응되는 글씨 이름과 그 글씨의 사용자 글씨 이름들("*" + 이름)을 ';'로 이은 문자열들의 목록
    private static Vector mapFontNames = new Vector();

    /**
     * @param fontName font이름
     * @return ttf이면 참
     */
    public static boolean isTrueType(String fontName) throws JRInterruptedException {
        // A "*" prefix marks a user font name; it is loaded on first query so the type check sees
        // it registered in FontSet.
        if (fontName.startsWith("*") && !FontSet.userFonts.containsKey(fontName)) {
            FontSet.loadUserFont(fontName);
        }

        return FontSet.isTrueTypeName(fontName);
    }

    public static void assembleFontFiles(String[] fontFiles) throws JRInterruptedException {
        FontSet.assembleFontFiles(fontFiles);
    }

    /**
     * @param font font객체
     * @return ttf이면 참
     */
    public static boolean isTrueType(Font font) throws JRInterruptedException {
        return FontSet.isTrueTypeFont(font);
    }

    /**
     * @param font font객체
     * @return 사용자만이 아는 Font이름
     */
    public static String getUserFontName(Font font) throws JRInterruptedException {
        return FontSet.getUserFontNameOfFont(font);
    }

    public static String getBaseName(Font font) throws JRInterruptedException {
        String name = FontSet.getUserFontNameOfFont(font);

        // 앞의 '*'를 제거
        return (name != null) ? name.substring(1) : name;
    }

    /**
     * @param fontName font이름
     * @return 사용자만이 아는 Font이름
     */
    public static String getUserFontName(String fontName) throws JRInterruptedException {
        return FontSet.getUserFontName(fontName);
    }

    /**
     * True Type Font 정보를 추가한다.<br>
     *
     * @param name         폰트이름
     * @param absolutePath 접근시 사용할 절대경로
     */
    public static void addFont(String name, String absolutePath) throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on hfontsLock.write in FontSets");
            }

            // The fontsLock write lock guards userFontFiles and userFontsLoaded; the wait can be
            // interrupted and is turned into JRInterruptedException.
            fontsLock.writeLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on hfontsLock.write in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on hfontsLock.write in FontSets");
            }

            // The first path registered under a name wins; a later call with the same name leaves
            // the entry unchanged.
            if (userFontFiles.get(name) == null) {
                userFontFiles.put(name, absolutePath);
                // When the list is already built, setting this flag makes getAllFonts(boolean)
                // return the cached allFontNames without rebuilding it, even though the new name
                // is not in that list.
                if (allFontNames != null) {
                    userFontsLoaded = true;
                }
            }
        } finally {
            fontsLock.writeLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on hfontsLock.write in FontSets");
            }
        }
    }

    public static String getFontPath(String fontName) throws JRInterruptedException {
        return FontSet.getFontPath(fontName);
    }

    /**
     * @return 사용자 글씨가 한개라도 존재하면 참
     */
    public static boolean hasUserFonts() throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on hfontsLock.read in FontSets");
            }

            fontsLock.readLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on hfontsLock.read in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on hfontsLock.read in FontSets");
            }

            // True when at least one user font file is registered, whether it came from addFont or
            // from loadFonts.
            return userFontFiles.size() != 0;
        } finally {
            fontsLock.readLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on hfontsLock.read in FontSets");
            }
        }
    }

    public static void unloadAllFonts() throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on hfontsLock.write in FontSets");
            }

            fontsLock.writeLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on hfontsLock.write in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on hfontsLock.write in FontSets");
            }

            // Fonts are unloaded and the flag is cleared under the write lock, so the next
            // getAllFonts call rebuilds the name list.
            JMFont.unloadAllFonts();
            userFontFiles.clear();
            userFontsLoaded = false;
        } finally {
            fontsLock.writeLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on hfontsLock.write in FontSets");
            }
        }

        // Runs after the lock is released; files are only marked deleteOnExit, because loaded
        // fonts may still hold them open.
        deleteTempFiles("font", "ttf");
        deleteTempFiles("+~JF", "tmp");
    }

    static void deleteTempFiles(String prefix, String suffix) {
        File[] files = listTempFiles(new File(tempDir()), prefix, suffix);
        // listFiles returns null when the directory cannot be read, and that case is treated as an
        // empty list.
        int size = (files != null) ? files.length : 0;

        for (int i = 0; i < size; i++) {
            files[i].deleteOnExit();
        }
    }

    private static File[] listTempFiles(File dir, String prefix, String sufix) {
        return dir.listFiles(new FileListFilter(prefix, sufix));
    }

    private static String tempDir() {
        // Reads java.io.tmpdir inside a privileged block so that a caller under a security manager
        // can still get the value.
        return AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir"));
    }

    /**
     * Java에서 사용할 수 있는 모든 폰트들의 이름들을 가져온다.<br>
     *
     * @return 폰트가 하나도 없어도 zero lenth String[]객체
     */
    public static String[] getAllFonts() throws JRInterruptedException {
        try {
            return getAllFonts(false);
        } catch (JRInterruptedException ie) {
            // An interrupt is passed on to the caller; any other failure is logged and an empty
            // array is returned, never null.
            throw ie;
        } catch (Throwable t) {
            if (JRLog.isError(2)) {
                JRLog.error(2, t);
            }

            return new String[0];
        }
    }

    /**
     * Font 정보를 미리 읽어 둔다<br>
     */
    public static void preLoadAllFonts() throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on fontsNameLock.write in FontSets");
            }

            // Lock order is fontsNameLock first, then fontsLock. Every method that takes both uses
            // this order, which prevents deadlock between them.
            fontsNameLock.writeLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on fontsNameLock.write in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on fontsNameLock.write in FontSets");
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "REQ on hfontsLock.write in FontSets");
                }

                fontsLock.writeLock().lockInterruptibly();
            } catch (InterruptedException ie) {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "InterruptedException on hfontsLock.write in FontSets");
                }

                throw new JRInterruptedException();
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "DOING on hfontsLock.write in FontSets");
                }

                // Runs only if no load has happened yet. preLoad=true makes loadFonts fully load
                // each file instead of only reading its name.
                if (!userFontsLoaded) {
                    loadFonts(true);
                }
            } finally {
                fontsLock.writeLock().unlock();
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "RELEASE on hfontsLock.write in FontSets");
                }
            }
        } finally {
            fontsNameLock.writeLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on fontsNameLock.write in FontSets");
            }
        }
    }

    /**
     * Tag 이름에 지정된 글씨를 찾아서 그곳에 있는 글씨 파일의 경로를 리턴한다.
     *
     * @param refPath 글씨를 찾으려는 디렉토리 경로
     * @param tag     글씨 태그 값
     * @return 글지의 경로
     */
    public static String getUserFontPath(String refPath, String tag) {
        // A trailing separator is added so that refPath + file name forms a valid path.
        if (!refPath.endsWith(File.separator)) {
            refPath = refPath + File.separator;
        }

        String ret = null;
        // The "*.ttf" pattern is matched by WildcardMatcher, with false and 2 passed as given.
        String[] imgFiles = (new File(refPath)).list(new WildcardMatcher("*.ttf", false, 2));

        if (imgFiles != null) {
            for (int i = 0; i < imgFiles.length; i++) {
                JFont jfont = JMFont.prepareName(refPath + imgFiles[i]);

                if (jfont != null) {
                    String name = jfont.getBaseName();

                    if (name != null) {
                        if (name.equalsIgnoreCase(tag)) {
                            return refPath + imgFiles[i];
                        } else {
                            // If the exact match fails, the tag is tried again in both
                            // full-to-half-width conversions. The first file whose base name
                            // matches wins; null is returned when none match.
                            if (name.equalsIgnoreCase(FontSet.fullToHalfChar(tag)) ||
                                    name.equalsIgnoreCase(FontSet.fullToHalfCharAgain(tag))) {
                                return refPath + imgFiles[i];
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 사용자 글씨와 시스템 글씨의 이름 목록을 새로 만든다<br>
     *
     * @param preLoad 초기화시 Font정보를 읽을때 참
     */
    private static void loadFonts(boolean preLoad) {
        // The map and the name list are reset before the rebuild. mapFontNames is not cleared
        // here, so entries accumulate across reloads.
        userFontFiles.clear();
        allFontNames = null;

        // Load User Font
        String name = null;
        String[] fonts = null;
        String fontPath = Env.getFontPath();

        if (fontPath != null) {
            fonts = (new File(fontPath)).list(new WildcardMatcher("*.ttf", false));
        }

        int nFont = 0;

        if (fonts != null) {
            for (int i = 0; i < fonts.length; i++) {
                // A file that cannot be loaded counts toward nFont and is left out of the final
                // list.
                JFont font = (preLoad) ?
                        JMFont.loadFont(fontPath + fonts[i]) : JMFont.prepareName(fontPath + fonts[i]);

                if (font == null) {
                    nFont++;

                    continue;
                }

                name = font.getBaseName();

                String defaultName = font.getMapFontName();

                int nSize = mapFontNames.size();

                String entry = null;

                String names;

                if (nSize > 0) {
                    boolean found = false;

                    for (int j = 0; j < nSize; j++) {
                        entry = (String) mapFontNames.get(j);

                        // find == 0 means the entry starts with "defaultName;", so the entry
                        // already belongs to this map font. For example, with "Arial;*A" and a new
                        // font B, the entry becomes "Arial;*A;*B".
                        int find = entry.indexOf(defaultName + ";");

                        if (find == 0) {
                            names = (String) mapFontNames.get(j) + ";" + "*" + name;
                            // The entry is removed and the longer one is appended, so it moves to
                            // the end of the vector.
                            mapFontNames.remove(j);
                            mapFontNames.add(names);

                            //검색이 되면 이전에 같은 용어가 저장된 것이므로 새로 write되면 안된다.
                            found = true;

                            break;
                        }
                    }

                    if (!found) {
                        names = defaultName + ";" + "*" + name;
                        mapFontNames.add(names);
                    }
                } else {
                    names = defaultName + ";" + "*" + name;
                    mapFontNames.add(names);
                }

                if ((name != null) && (userFontFiles.get(name) == null)) {
                    userFontFiles.put(name, fontPath + fonts[i]);
                    // Accepted names are packed toward the front of the array. For example, with
                    // i=3 and nFont=1, the name "*X" goes into slot 2. Skipped entries, counted by
                    // nFont, leave a tail that is not copied.
                    fonts[i - nFont] = "*" + name;
                } else {
                    nFont++;
                }
            }
        } else {
            fonts = new String[0];
        }

        // Load System Font
        String[] sysFonts = null;

        try {
            // Checks whether java.awt.GraphicsEnvironment is available. If it is missing, or if
            // anything else fails, the older Toolkit font list is used instead.
            Class.forName("java.awt.GraphicsEnvironment");

            sysFonts = FontSets2D.getAllFonts();
        } catch (Throwable t) {
            sysFonts = Toolkit.getDefaultToolkit().getFontList();
        }

        // System fonts come first, followed by the fonts.length - nFont user names, each with a
        // '*' prefix. For example, 40 system fonts, 5 files and 1 skipped give 44 names.
        allFontNames = new String[fonts.length + sysFonts.length - nFont];

        System.arraycopy(sysFonts, 0, allFontNames, 0, sysFonts.length);

        System.arraycopy(fonts, 0, allFontNames, sysFonts.length, fonts.length - nFont);

        userFontsLoaded = true;
    }

    /**
     * Font이름을 다시 읽어서 모두 가져온다.<br>
     *
     * @return 폰트가 하나도 없어도 zero lenth String[]객체
     */
    public static String[] reGetAllFonts() throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on fontsNameLock.write in FontSets");
            }

            fontsNameLock.writeLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on fontsNameLock.write in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on fontsNameLock.write in FontSets");
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "REQ on hfontsLock.write in FontSets");
                }

                fontsLock.writeLock().lockInterruptibly();
            } catch (InterruptedException ie) {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "InterruptedException on hfontsLock.write in FontSets");
                }

                throw new JRInterruptedException();
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "DOING on hfontsLock.write in FontSets");
                }

                // Always rebuilds the list, even if it was already loaded, while holding both
                // write locks.
                loadFonts(false);

                return allFontNames;
            } finally {
                fontsLock.writeLock().unlock();
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "RELEASE on hfontsLock.write in FontSets");
                }
            }
        } finally {
            fontsNameLock.writeLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on fontsNameLock.write in FontSets");
            }
        }
    }

    /**
     * Font이름을 모두 가져온다.<br>
     *
     * @return 폰트가 하나도 없어도 zero lenth String[]객체
     */
    public static String[] getAllFonts(boolean immediately) throws JRInterruptedException {
        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "REQ on fontsNameLock.read in FontSets");
            }

            fontsNameLock.readLock().lockInterruptibly();
        } catch (InterruptedException ie) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, "InterruptedException on fontsNameLock.read in FontSets");
            }

            throw new JRInterruptedException();
        }

        try {
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "DOING on fontsNameLock.read in FontSets");
            }

            // Read를 동시에하면 이 함수는 두번실행될 수 있다.
            if (userFontsLoaded) {
                // Several readers can reach this point together. Each one that finds no load in
                // place takes the fontsLock write lock in turn and rebuilds the list, so the load
                // can run more than once.
                return allFontNames;
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "REQ on hfontsLock.write in FontSets");
                }

                // The write lock on fontsLock is taken while holding the read lock on
                // fontsNameLock. A ReentrantReadWriteLock cannot upgrade a read lock, but these
                // are two separate locks.
                fontsLock.writeLock().lockInterruptibly();
            } catch (InterruptedException ie) {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "InterruptedException on hfontsLock.write in FontSets");
                }

                throw new JRInterruptedException();
            }

            try {
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "DOING on hfontsLock.write in FontSets");
                }

                loadFonts(false);

                return allFontNames;
            } finally {
                fontsLock.writeLock().unlock();
                if (JRLog.isTrace(7)) {
                    JRLog.trace(7, "RELEASE on hfontsLock.write in FontSets");
                }
            }
        } finally {
            fontsNameLock.readLock().unlock();
            if (JRLog.isTrace(7)) {
                JRLog.trace(7, "RELEASE on fontsNameLock.read in FontSets");
            }
        }
    }

    public static int getTrueTypeFontStyle(String name) {
        return FontSet.getTrueTypeFontStyle(name);
    }

    /**
     * AWT Font객체를 만든다<br>
     *
     * @param name  폰트이름
     * @param style font style
     * @param size  font size
     * @return AWT Font객체, 만들 수 없으면 기본 Font객체를 반납한다
     */
    public static Font getFont(String name, int style, int size) throws JRInterruptedException {
        // The int size is turned into a float by way of its text form, so the same float path is
        // used.
        return getFont(name, style, Float.parseFloat(String.valueOf(size)));
    }

    /**
     * AWT Font객체를 만든다<br>
     *
     * @param name  폰트이름
     * @param style font style
     * @param size  font size
     * @return AWT Font객체, 만들 수 없으면 기본 Font객체를 반납한다
     */
    public static Font getFont(String name, int style, float size) throws JRInterruptedException {
        return getFont(name, style, size, 0);
    }

    /**
     * AWT Font객체를 만든다<br>
     * 이때 unit을 지정하면 size가 가지는 단위를 알수 있게한다.<br>
     *
     * @param name  폰트이름
     * @param style font style
     * @param size  font size
     * @return AWT Font객체, 만들 수 없으면 기본 Font객체를 반납한다
     */
    public static Font getFont(String name, int style, int size, int unit) throws JRInterruptedException {
        return getFont(name, style, Float.parseFloat(String.valueOf(size)), unit);
    }

    /**
     * AWT Font객체를 만든다<br>
     * 이때 unit을 지정하면 size가 가지는 단위를 알수 있게한다.<br>
     *
     * @param name  폰트이름
     * @param style font style
     * @param size  font size
     * @return AWT Font객체, 만들 수 없으면 기본 Font객체를 반납한다
     */
    public static Font getFont(String name, int style, float size, int unit) throws JRInterruptedException {
        // Font를 Loading한다.
        getAllFonts();

        Font font = DEFAULT_FONT;
        // A unit of 0 means size is already in pixels; any other unit is converted to pixels
        // first.
        float fsize = (unit != 0) ? Unit.convertUnitToPixel(size, unit) : size;

        try {
            // If FontSet.createFont fails with a format or IO error, the method returns
            // DEFAULT_FONT, Dialog PLAIN 12.
            font = FontSet.createFont(name, style, fsize);
        } catch (FontFormatException ffe) {
            if (JRLog.isError(2)) {
                JRLog.error(2, ffe);
            }
        } catch (IOException ioe) {
            if (JRLog.isError(2)) {
                JRLog.error(2, ioe);
            }
        }

        return font;
    }

    // info는 사용하지 않는다.
    public static Font getFont(String name, int style, int size, int unit,
                               int[] info) throws JRInterruptedException {
        return getFont(name, style, size, unit);
    }

    // <Font, int[]> : 글씨별 ALL_STRING의 폭과 글씨 높이
    private static HashMap fontParamsCache = new HashMap();

    public static int[] getFontParams(String name, int style, int size)
            throws JRInterruptedException {
        Font awtFont = getFont(name, style, size, 0);
        // The cache is keyed by the Font that getFont returns, so every request that falls back to
        // the default font shares one entry.
        int[] params = (int[]) fontParamsCache.get(awtFont);

        if (params == null) {
            params = new int[2];

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(awtFont);
            // params[0] is the width of ALL_STRING and params[1] is the line height, both
            // converted from pixels to units.
            params[0] = Unit.convertPixelToUnit(fm.stringWidth(ALL_STRING));
            params[1] = Unit.convertPixelToUnit(fm.getHeight());
            fontParamsCache.put(awtFont, params);
        }

        return params;
    }

    public static void putFont(String name, Font font) throws JRInterruptedException {
        FontSet.putFont(name, font);
    }

    public static boolean exists(String familyName) throws JRInterruptedException {
        return FontSet.exists(familyName);
    }

    /**
     * Font 경로를 지정한다<br>
     */
    public static void setFontPath(String path) {
        FontSet.setFontPath(path);
    }

    /**
     * FontName을 브라우저에서 사용하는 이름으로 바꾼다
     */
    public static String getFontNameForBrowser(String name) throws JRInterruptedException {
        return FontSet.getFontNameForBrowser(name);
    }

    /**
     * 사용자가 선언한 글씨를 매칭시켜서 다시 리턴한다
     *
     * @param tagName 사용자가 저장한 글지의 태그 이름
     * @param style   글지의 스타일
     * @return 실제 사용될 글지를 사용자가 선언해 놓은것과 매칭시켜서 리턴한다
     */
    public static String getMapFontNameForUser(String tagName, int style) {
        //서버가 사용하는 글씨가 아닌 경우는 에러를 발생시키지 않고 그대로 둔다
        if (tagName.indexOf('*') != 0) {
            return tagName;
        }

        boolean bUser = false;

        int nSize = mapFontNames.size();

        String entry = null;

        String name = null;

        int find = -1;

        for (int j = 0; j < nSize; j++) {
            entry = (String) mapFontNames.get(j);
            // Looks for tagName anywhere in the entry, not only at its start. The first entry that
            // contains it is used.
            find = entry.indexOf(tagName);

            if (find != -1) {
                name = (String) mapFontNames.get(j);
                bUser = true;

                break;
            }
        }

        //찾지 못하면 전각 문자를 반각으로 바꾼 이름으로 다시 찾는다
        if (name == null) {
            String tempName = '*' + FontSet.fullToHalfChar(tagName.substring(1));
            String tempName2 = '*' + FontSet.fullToHalfCharAgain(tagName.substring(1));

            for (int j = 0; j < nSize; j++) {
                find = ((String) mapFontNames.get(j)).indexOf(tempName);

                if (find == -1) {
                    find = ((String) mapFontNames.get(j)).indexOf(tempName2);
                }

                if (find != -1) {
                    name = (String) mapFontNames.get(j);
                    bUser = true;

                    break;
                }
            }

            if (name == null) {
                // If the name is still not found after both half-width retries, the method returns
                // null, not tagName.
                return null;
            }
        }

        String[] datas = name.split(";");

        if (!bUser) {
            return datas[0];
        }

        int tempStyle = getNameStyle(tagName);

        //스타일을 가져온다.
        if (tempStyle != style) {
            // The style implied by the name is combined with the requested style. For example, a
            // "Bold" name (BOLD) with ITALIC requested gives BOLD|ITALIC.
            tempStyle = tempStyle | style;
        }

        for (int j = 1; j < datas.length; j++) {
            // Returns the first user name in the entry whose name implies exactly the combined
            // style. If none matches, it falls back to the map font name in datas[0].
            if (getNameStyle(datas[j]) == tempStyle) {
                return datas[j];
            }
        }

        return datas[0];
    }

    /**
     * 유저가 지정한 스타일을 적용한다.
     *
     * @param name  글지 이름
     * @param style 글지 스타일
     * @return 적용할 스타일
     */
    public static int getTrueFontStyleForUser(String name, int style) {
        //서버가 사용하는 글씨가 아닌 경우는 에러를 발생시키지 않고 그대로 둔다
        if (name.indexOf("*") != 0) {
            return style;
        }

        int tempStyle = getNameStyle(name);

        //스타일을 가져온다.
        if (tempStyle != style) {
            tempStyle = tempStyle | style;
        }

        return tempStyle;
    }

    /**
     * 유저가 지정한 스타일을 적용한다.
     *
     * @param name  글지 이름
     * @param style 글지 스타일
     * @return 늘릴수 있는 스타일
     */
    public static int getAddedFontStyleForUser(String name, int style) {
        //서버가 사용하는 글씨가 아닌 경우는 에러를 발생시키지 않고 그대로 둔다
        if (name.indexOf("*") != 0) {
            return style;
        }

        int trueTypeFontStyle = getNameStyle(name);

        if (trueTypeFontStyle != style) {
            // Returns only the style bits that the font name does not already supply. For example,
            // a name style of BOLD and a requested style of BOLD|ITALIC give ITALIC.
            return (trueTypeFontStyle | style) - trueTypeFontStyle;
        }

        return 0;
    }

    /**
     * 사용자가 선언한 글씨를 매칭시켜서 그 스타일을 리턴한다<br>
     *
     * @param tagName 사용자가 저장한 글씨의 태그 이름
     * @param style   글씨의 스타일
     * @return 사용자가 선언해 놓은것과 매칭시킨 스타일
     */
    public static int getMapFontStyleForUser(String tagName, int style) {
        boolean bUser = false;

        int nSize = mapFontNames.size();

        String entry = null;

        String name = null;

        int find = -1;

        for (int j = 0; j < nSize; j++) {
            entry = (String) mapFontNames.get(j);
            // Unlike getMapFontNameForUser, there is no check for a '*' prefix and no half-width
            // retry. When nothing is found, the requested style is returned unchanged.
            find = entry.indexOf(tagName);

            if (find != -1) {
                name = (String) mapFontNames.get(j);
                bUser = true;

                break;
            }
        }

        if (name == null) {
            return style;
        }

        String[] datas = name.split(";");

        if (!bUser) {
            return style;
        }

        int tempStyle = getNameStyle(tagName);

        //스타일을 가져온다.
        if (tempStyle != style) {
            tempStyle = tempStyle | style;
        }

        for (int j = 1; j < datas.length; j++) {
            int tempStyle1 = getNameStyle(datas[j]);

            if (tempStyle1 == tempStyle) {
                return tempStyle1;
            }
        }

        return style;
    }

    /**
     * 스타일을 가져온다
     *
     * @param name 글씨 이름
     * @return 글씨 이름에서 가져온 스타일
     */
    public static int getNameStyle(String name) {
        int style = Font.PLAIN;

        String upperName = name.toUpperCase();

        // Bold and italic are detected by substring, case-insensitively, except "Negreta", which
        // is matched case-sensitively. A name containing both sets both bits.
        if ((upperName.lastIndexOf("BOLD") != -1) || (name.lastIndexOf("Negreta") != -1)) {
            style |= Font.BOLD;
        }

        if ((upperName.lastIndexOf("ITALIC") != -1) || (upperName.lastIndexOf("CURSIVA") != -1) ||
                (upperName.lastIndexOf("OBLIQUE") != -1)) {
            style |= Font.ITALIC;
        }

        return style;
    }
}
