/*
 * Reads a small XOR-masked key/value data file from the installation's bin directory, takes the
 * uid and password from it, and verifies that pair as a product key, keeping the decoded license
 * fields in static state. checkEnv and checkEnvWithoutExpired load the file and then call check or
 * checkWithoutExpired, which turn the password into bytes and pass it to verifyKey or
 * verifyKeyAlt. Those decoders fill licenseBits, keyValue, checkBytes and several flags, and the
 * accessors such as ltype, getUsers, getCPU and isWebAdHoc read these fields afterwards. All of
 * this state is static and shared, so the accessors describe only the most recent decode, and
 * buildLicense or any later verify call replaces it. getp, setp and clear read and rewrite the
 * same data file through dataTable.
 */
package jet;

import com.mirevo.reg.RegisterAPI;
import com.mirevo.util.JRLog;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import jet.util.BaseX;
import jet.util.SystemTools;

public class ReportEnv extends Env {
    public static String internalBuildLable=BuildEnv.internalBuildLable;

    /**
     * Java's alias for ISO-8859-1, which maps every char below 256 to exactly one byte, so the
     * string and byte conversions in this class give one byte per character and can be reversed.
     */
    protected static String ENCODING1 = "8859_1";
    private static final String KEY_FIRST_CAT = "firstCat";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_UID = "uid";
    private static final String KEY_APP_NAME = "appname";
    /**
     * getVersion and the permanent-license report print major and minor, and checkLicenseLevel
     * compares the key's licensed minor against minor.
     */
    public static final int major = 11;
    public static final int minor = 0;
    
    public static final int dot3 =1;
    public static final int BuildNumber =1101;
    public static final int HelpVersion=800;
    /**
     * maintainExpired measures maintenance dates against this release date, not against the
     * current day.
     */
    public static final Date releaseDate=BuildEnv.releaseDate;
    /**
     * updates and servicepack are mutable and are added to the version strings only when nonzero.
     */
    public static int updates = 1;
    public static int servicepack = 0;
    public static final String PROID = "Pasdf56q890weB2s5fC43fDE";
    public static final String SERVID = "89Sfdswer470eGs190dfew324C";
    /**
     * check builds its success code as owner.hashCode() % _cm + _cp. Because _cp is larger than
     * _cm, the smallest possible result is _cp - _cm + 1 = 2453, so a success code is always
     * positive and can never be confused with the -1 failure code.
     */
    public static final int _cm = 126342217;
    public static final int _cp = 126344669;
    /**
     * productid picks the display name in getProductionName and decides which product numbers
     * verifyKey accepts for DESIGNER and SERVER checks; it is public and mutable, with a default
     * of 1.
     */
    public static int productid=1;
    /**
     * The decoders reset altKeyFormat, keyValue and serverKey and then set them again;
     * checkLicense reads them later without decoding anything.
     */
    private static boolean altKeyFormat = false;
    private static long keyValue = 0;
    private static boolean serverKey = false;
    private static boolean dashBoard = false;
    public static String app;
    private static String dataFilePath;
    /**
     * Holds the decoded string pairs of the data file, or null until a read succeeds; several
     * loaders first set it to null so that a failed read can be detected.
     */
    private static Hashtable dataTable;
    private static String userId;
    private static String password;
    /**
     * Key bytes kept by check for checkpassword; verifyKey works on a copy, so these bytes stay as
     * they were stored.
     */
    private static byte[] keyBytes;
    /**
     * The 64-bit field word, read big-endian from key bytes 8 to 15. The accessors read these
     * fields from it: bits 60-63 format, 52-59 product number, 48-51 major, 44-47 minor, 28-43
     * reports, 20-27 users, 16-19 license type, 7-14 CPUs, plus single flag bits lower down.
     */
    private static long licenseBits;
    /**
     * Filled only from long keys: index 0 is the check byte, and indexes 1 to 4 are un-chained by
     * XOR while decoding. Short keys leave whatever the previous decode stored here.
     */
    private static byte[] checkBytes = new byte[5];
    /**
     * Set to null for licenses without an expiry; ltype uses that null to tell Permanent apart
     * from Temporary.
     */
    private static Date expiryDate;
    private static long maintainTime;
    public static Frame frame;
    /**
     * checkRegistration is the only code that assigns errId, so once NEED_REGISTER is set it stays
     * set for as long as the class is loaded.
     */
    private static int errId = 0;
    public static final int NEED_REGISTER = 1;
    /**
     * Product-key codes passed to check and verifyKey. verifyKey also compares productid against
     * some of these values, so their numbers count, not just their names.
     */
    public static final int DESIGNER=0;
    public static final int SERVER=1;
    public static final int DESIGNER_API =2;
    public static final int SERV_DESIGNER_API=3;

    public static final int ENGINE_API=4;
    public static final int SERV_ENGINE_API=5;
    public static final int DESIGNBEAN=6;
    /**
     * This has the same value as DESIGNBEAN, so the two codes cannot be told apart.
     */
    public static final int NOVELL_DESINGER_BEAN=6;
    public static final int NOVELL_ENGINE_BEAN=7;
    static {
        System.runFinalization();
    }

    /**
     * Scramble key.
     */
    private static byte[] scrambleKey = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * verifyKey and buildLicense use the bytes of this int, lowest byte first, to mask the
     * space-padded user id before comparing it with key bytes 0 to 7.
     */
    private static int xorKey = 0xf3a729bc;
    /**
     * read and write check this value as the file header, and its low byte is also XORed into
     * every stored byte of a string.
     */
    private static int fileMagic = 0xac0facc0;
    private static final int FILE_VERSION = 1;
    private static final int RESERVED_FLAG = 0;
    public static String FORMULACLASS = "jet/jaridentifier/JREngineJARIdentifier.class";

    /**
     * Check the environment.
     * @see jet.Env#checkEnv
     */
    public static Object[] checkEnv(Object owner, String homePath, int
            productKey) {
        // A non-null result from Env.checkEnv is an error message, and it is returned as a
        // failure.
        String v = Env.checkEnv(homePath);
        if (v != null)
            return new Object[]{new Integer(-1), v};
        // dataTable is cleared first so that a failed open or read leaves it null for the test in
        // the finally block.
        dataTable = null;
        // The path is built from Env.homePath, not from the homePath argument.
        dataFilePath = Env.homePath + "bin" + File.separator + "jslc.dat";
        try {
            FileInputStream in = new FileInputStream(dataFilePath);
            // read returns null when the magic number or the file version does not match, and
            // throws an IOException on a truncated file; both cases end up as a null table.
            dataTable = read(in);
            in.close();
        }
        catch (IOException ex) {
        }
        finally {
            // Any IOException was swallowed above, so a missing file and a corrupted file produce
            // the same message.
            if (dataTable == null)
                return new Object[]{new Integer(-1), "The " + dataFilePath +
                                    " is missing or corrupted and the system initialization is failed."};
        }

        // Missing entries come back as null; check turns a null uid or password into a failure
        // with a message.
        firstCat = (String)dataTable.get(KEY_FIRST_CAT);
        app = (String)dataTable.get(KEY_APP_NAME);
        userId = (String)dataTable.get(KEY_UID);
        password = (String)dataTable.get(KEY_PASSWORD);

        return check(owner, userId, password, productKey);
    }
    public static final boolean isJDK12Compatible() {
        // The version strings are compared as text. For example, "1.4.2" compared with "1.2" is
        // greater at the third character ('4' > '2'), so it counts as compatible.
        String jdkver = System.getProperty("java.version");
        if (jdkver.equals("JDK1.1.6_Borland")) {
            return false;
        }
        return jdkver.compareTo("1.2") >= 0;
    }

    /**
     * Verify product key.
     * @return the result code and, on failure, the error message.
     */
    public static Object[] check(Object owner, String user, String password,
                                 int productKey) {
        // Gives the product name and documentation link used in the API error messages below.
        String[] proInfo = productInfo(productKey);
        // Only the two designer API product keys require a non-blank uid and key up front; other
        // products fall through to the plain null test at the end.
        if (productKey == DESIGNER_API || productKey == SERV_DESIGNER_API) {
            if (user == null || user.trim().length() == 0) {
                return new Object[]{new Integer( -1), "Beginning with Version 4.5, users must have a valid UID and installation key in order to call " + proInfo[0] + ".  Contact " + getResourceText("Sale") + " for assistance."};
            }
            if (password == null || password.trim().length() == 0) {
                return new Object[]{new Integer( -1), "Set valid key for " + proInfo[0] + ". Further information, refer to " + proInfo[1] +" document, " + "or contact " + getResourceText("Sale") + " for assistance."};
            }
        }
        if (user != null && password != null) {
            // A 48-character hex string becomes 24 raw bytes. Anything else is kept as its Latin-1
            // bytes, so a 47-character key takes the BaseX path inside verifyKey.
            byte[] bytes = hexToBytes(password);
            if (bytes == null) {
                try {
                    bytes = password.getBytes(ENCODING1);
                } catch (UnsupportedEncodingException ex) {
                    bytes = password.getBytes();
                }
            }

            // Designer and server checks always store these credentials, but API checks store them
            // only when nothing is stored yet, so an earlier designer login is not overwritten for
            // checkpassword, getuid and gp.
            if (productKey == DESIGNER || productKey == SERVER || keyBytes == null) {
                ReportEnv.userId = user;
                ReportEnv.password = password;
                keyBytes = bytes;
            }
            if (verifyKey(user, bytes,productKey)) {
                // Server-type product keys also have to pass the CPU limit before they get a
                // success code.
                if (productKey != SERVER && productKey != SERV_DESIGNER_API &&
                    productKey != SERV_ENGINE_API) {
                    // For example, an owner whose hashCode is 10 gets 10 % 126342217 + 126344669 =
                    // 126344679.
                    return new Object[]{new Integer(
                        owner.hashCode() % _cm + _cp), null};
                }
                else {
                    String err = checkCpuLimit();
                    if (err == null) {
                        return new Object[]{new Integer(
                            owner.hashCode() % _cm + _cp), null};
                    }
                    else {
                        return new Object[]{new Integer( -1), err};
                    }
                }
            }
            else {
                // Any failure inside verifyKey, whether a bad checksum, wrong user, wrong product
                // or expiry, is reported with the same RPT_0 message.
                return new Object[]{new Integer( -1), getErrorMessage("RPT_0")};
            }
        }
        // This is reached when uid or password is null for a product key that is not an API key.
        return new Object[]{new Integer( -1),
            "Neither uid nor password can be null."};
    }

    /**
     * Removes the firstCat entry and rewrites the whole data file; the firstCat field itself keeps
     * its value, and write failures are only logged.
     */
    public static void clear() {
        if (firstCat != null && dataTable != null) {
            dataTable.remove(KEY_FIRST_CAT);
            try {
                write(dataFilePath, dataTable);
            }
            catch (IOException ex1) {
                if (JRLog.isError(2))
                    JRLog.error(2, ex1);
            }
        }
    }

    /**
     * Verify product password.
     * @return the result code and, on failure, the error message.
     */
    public static Object[] checkpassword(Object owner, int productKey) {
        // Verifies again using the credentials stored by an earlier check, so check must have run
        // first.
        if (verifyKey(userId, keyBytes,productKey)) {
            return new Object[]{new Integer(
                    owner.hashCode() % _cm + _cp), null};
        }
        else {
            return new Object[]{new Integer( -1), getErrorMessage("RPT_0")};
        }
    }

    /**
     * Return whether is evaluation version.
     */
    public static boolean ie() {
        // The license type is the nibble at bits 16-19, and 0 means evaluation. When nothing has
        // been decoded, licenseBits is 0, so this also answers true.
        if(((licenseBits >> 16) & 0xf) == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Return whether is evaluation version.
     */
    public static boolean isEvaluation() {
        return ie();
    }

    /**
     * Type nibble 4 marks a virtual license.
     */
    public static boolean isVirtualLicence(){
          if(((licenseBits >> 16) & 0xf) == 4) {
              return true;
          }
          else {
              return false;
          }
    }


    /**
     * Return the string copy of the product license type.
     */
    public static String ltype() {
        // The type nibble is checked first. For example, nibble 12 gives "USER", and only nibbles
        // other than 0, 14, 12 and 4 reach the expiryDate test below.
        if(((licenseBits >> 16) & 0xf) == 0) {
            return "Evaluation";
        }
        if(((licenseBits >> 16) & 0xf) == 14) {
            return "MAINTAIN";
        }
        if(((licenseBits >> 16) & 0xf) == 12) {
            return "USER";
        }
        if(((licenseBits >> 16) & 0xf) == 4) {
            return "Virtual";
        }
        // Once the nibble cases are ruled out, a stored expiry date is all that separates
        // Temporary from Permanent.
        if(expiryDate!=null){
          return "Temporary";
      }

        return "Permanent";
    }

    /**
     * Reads the same nibble as getMN; the value 15 is the one that getProductLicense prints as "x"
     * for every minor version.
     */
    public static boolean isMt() {

        return (((int) (licenseBits >> 44)) & 0xf) == 15;
    }

    /**
     * For example, if the top sixteen bits are 0x1110, shifting right by 52 gives 0x111 and the
     * mask keeps 0x11, so bits 60-63 are never part of the product number.
     */
    public static int getPN() {
        return ((int) (licenseBits >> 52)) & 0xFF;
    }

    /**
     * With the same top bits 0x1110, shifting right by 48 and masking with 0xF gives a major of 0.
     */
    public static int getMJ() {
        return ((int) (licenseBits >> 48)) & 0xF;
    }

    public static int getMN() {
        return ((int) (licenseBits >> 44)) & 0xF;
    }

    /**
     * Concurrent users come from bits 20-27. With no decoded license the method returns 1;
     * getProductLicense shows 0 as unlimited.
     */
    public static int getUsers() {
        if(licenseBits != 0) {
            return ((int) (licenseBits >> 20)) & 0xff;
        }
        else {
            return 1;
        }
    }

    /**
     * Concurrent reports come from the 16 bits 28-43. The default without a decoded license is 9,
     * and 0 is shown as unlimited.
     */
    public static int getR() {
        if(licenseBits != 0) {
            return ((int) (licenseBits >> 28)) & 0xffff;
        }
        else {
            return 9;
        }
    }

    /**
     * A signed shift turns top nibbles 8-15 into negative numbers, so only top nibbles 4 to 7 read
     * the CPU field at bits 7-14; every other case keeps the default of 1.
     */
    public static int getCPU() {
        int cpu=1;
        if(licenseBits != 0 && (licenseBits >> 60) >= 4){
           cpu= ((int) (licenseBits >> 7)) & 0xff;
        }

        return cpu;
    }

    /**
     * Read as unsigned, so a stored byte of 0xFF gives 255, which isUnlimitedForWebDesigner treats
     * as unlimited.
     */
    public static int getWebDesignerUses() {
        return checkBytes[2] & 0xff;
    }

    /**
     * Only the exact value 1 turns clustering on, and it is reported as 255 servers; any other
     * byte gives 0.
     */
    public static int getClusteringServers() {
        if( (checkBytes[3] & 0xff) == 1){
            return 255;
        } else {
            return 0;
        }
    }

    public static boolean isUnlimitedForWebDesigner() {

        if(((checkBytes[2] & 0xff) == 255)){
             return true;
        }
        else{
             return false;
        }
    }

    /**
     * Bit 6 (value 64). Like the flag tests below, it answers false when nothing has been decoded.
     */
    public static boolean bQueueID() {
        if(licenseBits != 0) {
            return ((licenseBits & 64) != 0);
        }
        else {
            return false;
        }
    }

    /**
     * Bit 5 (value 32); when it is set, checkCpuLimit skips the CPU count comparison.
     */
    public static boolean isFlexCPU() {
        if(licenseBits != 0) {
            return ((licenseBits & 32) != 0);
        }
        else {
            return false;
        }
    }

    /**
     * Bit 4 (value 16) decides whether checkRegistration calls RegisterAPI.
     */
    public static boolean isRegisterRequired() {
        if(licenseBits != 0) {
            return ((licenseBits & 16) != 0);
        }
        else {
            return false;
        }
    }

    public static boolean isDashBoard() {
        return dashBoard;
    }

    /**
     * Bit 1 (value 2); isLive tests the same bit.
     */
    public static boolean isWebAdHoc() {
        if(licenseBits != 0) {
            return ((licenseBits & 2) != 0);
        }
        else {
            return false;
        }
    }

    public static boolean isLive() {
        if(licenseBits != 0) {
            return (licenseBits & 2) != 0;
        }
        return false;
    }

    /**
     * The upper seven bits come from checkBytes[1], whose bit 0 verifyKey requires to be clear,
     * and bit 0 is filled from bit 3 of licenseBits. For example, 0x0A with bit 3 set gives 0x0B,
     * which is 11.
     */
    public static int getAdHocUser() {
        int temp = checkBytes[1] & 0xfe;
        temp |= ((int)licenseBits & 0x08) >> 3;
        return temp;
    }

    /**
     * No license field is read; the answer is always true.
     */
    public static boolean getTextFile() {
        return true;
    }

    /**
     * Bit 15 (0x8000) restricts the license to one user id; with no decoded license the method
     * answers true.
     */
    public static boolean rid() {
    if( licenseBits == 0){
        return true;
    }
        return (licenseBits & 0x8000) != 0;
    }

    /**
     * Formats the expiry as yyyy-mm-dd through java.sql.Date.toString for the three license kinds
     * that expire.
     */
    public static String expire() {
        if(ltype().equals("Evaluation") ||
               ltype().equals("Temporary") ||
               ltype().equals("Virtual") ) {
            return new java.sql.Date(expiryDate.getTime()).toString();
        }
        else {
            return "Never";
        }
    }

    /**
     * maintainTime is in epoch milliseconds, and 0 formats as the epoch day in the default time
     * zone.
     */
    public static String maintain() {
        return new java.sql.Date(maintainTime).toString();
    }

    public static String getuid() {
        return userId;
    }

    public static String gp() {
        return password;
    }

    /**
     * Product id 2 is the one getProductionName shows with the server suffix.
     */
    public static boolean iss(){
        return productid==2;
    }
    /**
     * Verify the product key.
     * @return true if it is correct. Or false is returned.
     */
    private static synchronized boolean verifyKey(String user, byte[] bytes,int productKey) {
        // The input is copied because the unscrambling below changes the buffer in place.
        byte[] key = new byte[bytes.length];
        System.arraycopy(bytes, 0, key, 0, bytes.length);
        byte[] keybuf = key;

        // Only two lengths are accepted: 24 bytes from a 48-character hex key, or 47 characters
        // given as raw text.
        if (keybuf == null || (keybuf.length != 24 && keybuf.length != 47)) {
            return false;
        }

        long sum;
        byte ch;
        // The user id is cut or padded with spaces to exactly 8 bytes. For example, "abc" becomes
        // 'a','b','c' followed by five spaces, so the key is bound only to the first eight
        // characters.
        byte[] userBytes = new byte[8];
        int idx, i, k, l;
        for (idx = 0; idx < 8; idx++) {
            userBytes[idx] = 32;
        }
        byte[] userbuf = null;
        try {
            userbuf = user.getBytes(ENCODING1);
        } catch (UnsupportedEncodingException ex) {
            userbuf = user.getBytes();
        }
        System.arraycopy(userbuf, 0, userBytes, 0,
                         (userbuf.length > 8) ? 8 : userbuf.length);

        // The 24-byte form goes through 17 rounds. Each round rotates the whole 192-bit buffer
        // right by 3 bits, with the low 3 bits of the last byte wrapping into the top of byte 0,
        // and then calls scramble.
        if (keybuf.length == 24) {
            for (idx = 0; idx < 17; idx++) {
                // The last byte is saved first because the shift loop overwrites it before its low
                // bits can wrap around to byte 0.
                ch = keybuf[23];
                for (i = 23; i > 0; i--) {
                    keybuf[i] = (byte) ((keybuf[i] & 0xff) >> 3);
                    keybuf[i] |= (keybuf[i - 1] & 0xff) << 5;
                }
                keybuf[0] = (byte) ((keybuf[0] & 0xff) >> 3);
                keybuf[0] |= (ch & 0xff) << 5;
                keybuf = scramble(keybuf);
            }
        }
        else if (keybuf.length >= 47) {
            // The 47-byte text form is decoded by BaseX instead; a null result rejects the key.
            keybuf = BaseX.decode(keybuf);
            if (keybuf == null) {
                return false;
            }
        }

        // mask the user id bytes with the xor key, lowest byte first
        for (k = 0, l = xorKey; k < userBytes.length; k++) {
            ch = (byte) ( (byte) l & 0xff);
            // xorKey is negative, so the arithmetic shift fills with ones: after four shifts l is
            // -1, and user bytes 4 to 7 are XORed with 0xFF.
            l >>= 8;
            userBytes[k] ^= ch;
        }

        // These statics are reset at the start of every decode, so the accessors always reflect
        // the latest key, even one that is rejected further down.
        altKeyFormat = false;
        keyValue = 0;
        licenseBits = 0;
        int offset = 8;
        // Decoded layout: bytes 0-7 hold the masked user id, 8-15 licenseBits, 16-23 keyValue, and
        // in long keys 24 holds the check byte and 25-28 the chained check bytes.
        for (i = 0; i < 8; i++) {
            licenseBits <<= 8;
            licenseBits |= (keybuf[offset++] & 0xff);
        }
        // The checksum starts with bytes 1 to 7 of licenseBits. Byte 0 is left out because short
        // keys keep their check byte there.
        sum = 0;
        for (i = 1; i < 8; i++) {
            sum += (long) (licenseBits >> 8 * i) & 0xff;
        }
        for (i = 0; i < 8; i++) {
            keyValue <<= 8;
            keyValue |= (keybuf[offset++] & 0xff);
        }

        long check = 0;
        // Buffers of at least 29 bytes carry a separate check byte and four more license bytes.
        if (keybuf.length >= 29) {
            checkBytes[0] = keybuf[offset++];
            check |= checkBytes[0] & 0xff;
            checkBytes[1] = keybuf[offset++];
            checkBytes[2] = keybuf[offset++];
            checkBytes[3] = keybuf[offset++];
            checkBytes[4] = keybuf[offset++];
            // This undoes the chaining from the last byte to the first, so each byte is XORed with
            // its still-encoded predecessor, and the check byte comes before index 1. For example,
            // encoded 0x10 then 0x12 decodes the second byte to 0x02.
            checkBytes[4] ^= checkBytes[3];
            checkBytes[3] ^= checkBytes[2];
            checkBytes[2] ^= checkBytes[1];
            checkBytes[1] ^= (byte)check;
            // Bit 0 of the first decoded byte must be clear, or the key is rejected.
            if ( (checkBytes[1] & 1) != 0) {
                return false;
            }
            // Bit 0 of the last check byte alone sets the dashboard flag.
            if( (checkBytes[4] & 1) ==0 ){
                dashBoard = false;                    
            }
            if( (checkBytes[4] & 1) ==1 ){
                dashBoard = true;
            }
            // These signed bytes may add negative amounts, but the 8-bit mask below keeps the
            // result equal, modulo 256, to summing them as unsigned.
            sum += checkBytes[1];
            sum += checkBytes[2];
            sum += checkBytes[3];
            sum += checkBytes[4];
        }
        else {
            // Short keys keep their check byte in the low byte of licenseBits.
            check = licenseBits & 0xff;
        }
        // Only the low eight bits of the sum are compared.
        sum &= 0xff;
        serverKey = false;
        // The plain format needs the sum to match the check byte and a top nibble of 1. Any other
        // key must be in the alternate, masked format.
        if (sum != check || ((licenseBits >> 60) & 0xf) != 1) {
            long next = (sum + 1) & 0xff;
            if (next == check) {
                return false;
            }
            // The alternate format needs the check byte to be exactly sum + 2 modulo 256; sum + 1
            // was rejected just above. For example, a sum of 0xFE needs a check byte of 0x00.
            if (((next + 1) & 0xff) != check) {
                return false;
            }
            // The mask is the low byte of keyValue plus one, modulo 256, repeated across all eight
            // bytes. For example, a low byte of 0x41 gives a mask of 0x42 and a fill of
            // 0x4242424242424242.
            long mask = ( (keyValue & 0xff) + 1) & 0xff;
            long fill = mask;
            for (i = 0; i < 7; i++) {
                fill <<= 8;
                fill |= mask;
            }
            // After unmasking, the top nibble must be 3 or 4.
            licenseBits ^= fill;
            if ( ( ( (licenseBits >> 60) & 0xf) != 3) &&
                ( ( (licenseBits >> 60) & 0xf) != 4)) {
                return false;
            }
            // The low byte was the source of the mask, so after unmasking it is cleared and set
            // back to mask - 1, its stored value.
            keyValue ^= fill;
            keyValue >>= 8;
            keyValue <<= 8;
            keyValue |= ( (mask - 1) & 0xff);
            altKeyFormat = true;
            sum = 0;
            // The top byte of keyValue is a checksum: it must equal the sum of bytes 1 to 6 plus
            // one, modulo 256, and the unsigned shift reads it without sign.
            for (i = 1; i < 7; i++) {
                sum += (long) (keyValue >> 8 * i) & 0xff;
            }
            if (keyValue >>> 56 != ( (sum + 1) & 0xff)) {
                return false;
            }
            // Shifting left and then signed-right by 8 drops that checksum byte and sign-extends
            // from bit 55.
            keyValue <<= 8;
            keyValue >>= 8;
            // When byte 6 equals the complement of the low byte, the lower 48 bits must lie inside
            // the fixed bounds, and the key counts as a server key.
            if ( ( (keyValue << 8) >>> 56) == ( ~(keyValue & 0xff) & 0xff)) {
                keyValue &= 0xffffffffffffL;
                if (keyValue < 911112652470L ||
                    keyValue > 2541304720216L) {
                    return false;
                }
                serverKey = true;
            }
            // The user-id bytes in the key are unmasked with the same mask before the comparison.
            for (i = 0; i < 8; i++) {
                keybuf[i] ^= (byte)mask;
            }
        }
        // The masked user bytes must match key bytes 0 to 7 one by one.
        for (i = 0; i < 8; i++) {
            if (i >= userBytes.length) {
                if (keybuf[i] != 32) {
                    return false;
                }
            }
            else if (keybuf[i] != userBytes[i]) {
                return false;
            }
        }
        // Designer and server checks also limit which product numbers are allowed for the current
        // productid. For example, productid 2 requires product number 0x30.
        if (productKey == DESIGNER || productKey == SERVER) {
            int pn = ( (int) (licenseBits >> 52)) & 0xFF;
            if (productid == 2 && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x30) {
                return false;
            }
            if (productid == 1) {
                // The pair is the one being checked (check records it), with or without a data file.
                if (pn == 0x10 && "jbuilder".equals(user) &&
                    "D17AF639762A6D482D4A821271BF0FCEB537D9F2C9DF37E2".equals
                    (password)) {
                    return false; /* reject this jbuilder uid/password pair */
                }
                // For productid 1, the other product numbers reject the key.
                if (pn == 0x10 || pn == 0x11 || pn == 0x40) {
                    // allowed
                }
                else {
                    return false;
                }
            }

            // These tests compare productid against productKey constants, so they apply to
            // productid values 3, 6, 7 and, below, 11 and 9.
            if(productid == SERV_DESIGNER_API && (((int)(licenseBits >> 52)) & 0xFF)!=0x40){
                return false;
            }
            if(productid == NOVELL_DESINGER_BEAN && (((int)(licenseBits >> 52)) & 0xFF)!=0x50){
                return false;
            }

            if(productid ==NOVELL_ENGINE_BEAN && (((int)(licenseBits >> 52)) & 0xFF)!=0x60){
                return false;
            }

            if(productid == 11 && (((int)(licenseBits >> 52)) & 0xFF) !=0x65){
                return false;
            }
            // These productid 9 tests read the pair from dataTable rather than from the arguments,
            // so they need a loaded table.
            if (productid == 9 && ( ( (int) (licenseBits >> 52)) & 0xFF) == 0x10 &&
                      ( (String) dataTable.get(KEY_UID)).equals("jbuilder") &&
                      ( (String) dataTable.get(KEY_PASSWORD)).equals
                      ("D17AF639762A6D482D4A821271BF0FCEB537D9F2C9DF37E2")) {
                               return false; /* reject this jbuilder uid/password pair */
           }
             if (productid == 9 && ( ( (int) (licenseBits >> 52)) & 0xFF) ==0x70 &&
                           ( (String) dataTable.get(KEY_UID)).equals("jbuilder") &&
                           ( (String) dataTable.get(KEY_PASSWORD)).equals
                           ("C63BE628673BC4593E5B930262AE1E99AB2600F0D8AE26F3")) {
                                    return false; /* reject this jbuilder uid/password pair */
                }
                // Apart from the pairs above, productid 9 accepts only product number 0x70.
                if (productid == 9 &&  ( ( (int) (licenseBits >> 52)) & 0xFF) !=0x70){
                   return false;
                }
        }
        // Only the side effects of this call matter here; its result is discarded.
        productInfo(productKey);
        // The API product keys need their own product numbers: 0x11 for DESIGNER_API and 0x62 for
        // SERV_DESIGNER_API.
        if (productKey == DESIGNER_API && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x11) {
            return false;
        }
        if (productKey == SERV_DESIGNER_API && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x62) {
            return false;
        }
        // A pending registration counts as a failure even when everything else in the key is
        // valid.
        if (checkRegistration() != null) {
            return false;
        }
        // For type 14, keyValue is a maintenance date in milliseconds. It must be in range and not
        // before the release date; maintainTime records it for maintain() and getProductLicense.
        if(((licenseBits >> 16) & 0xf) == 14) {
            if( isOutOfRange(keyValue) ) {
                return false;
            }
            else {
                expiryDate = new Date(keyValue);
                maintainTime = keyValue;
                return !maintainExpired(keyValue);
            }
        }

        // In the alternate format, type 12 is handled like type 14, and a non-evaluation server
        // key has no expiry and only needs to pass the version level check.
        if (altKeyFormat) {
            if(((licenseBits >> 16) & 0xf) == 12) {
                if( isOutOfRange(keyValue) ) {
                    return false;
                }
                else {
                    expiryDate = new Date(keyValue);
                    maintainTime = keyValue;
                    return !maintainExpired(keyValue);
                }

            }
            if( ((licenseBits >> 16) & 0xf) > 0 && serverKey) {
                expiryDate = null;
                return checkLicenseLevel();
            }
        }
        else if (keyValue == 1311768467294899695L) {
            expiryDate = null;
            return checkLicenseLevel();
        }
        // In every other case keyValue is an expiry date in milliseconds, and it must be in range
        // and not yet past.
        expiryDate = new Date(keyValue);
        if( isOutOfRange(keyValue) ) {
            return false;
        }
        return !expired(keyValue);
    }

    /**
     * Returns true when the date is before the lower bound or after the upper bound; the bounds
     * themselves count as in range.
     */
    private static boolean isOutOfRange( long keyValue ) {
        Date keyDate = new Date(keyValue);
        Calendar kDate = new GregorianCalendar();
        Calendar limit =  new GregorianCalendar();

        // Calendar months start at zero here, and set() keeps the current time of day, so the
        // bounds carry the current hour and minute.
        kDate.set(1998, 6, 13);
        limit.set(3000, 0, 1);
        // Date compares the full millisecond values, including time of day.
        if( !keyDate.after(limit.getTime()) && !keyDate.before(kDate.getTime()) ) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Compares two dates by year, month and day.
     * @return ">", "==" or "<"
     */
    private static String compareDates(Calendar givenDate, Calendar keyDate) {
        // Compares year, then month, then day, ignoring the time of day. For example, the 5th of a
        // month against the 4th of the same month and year gives ">", and the same day gives "==".
        if(givenDate.get(Calendar.YEAR) > keyDate.get(Calendar.YEAR)) {
            return (">");
        }
        else if(givenDate.get(Calendar.YEAR) == keyDate.get(Calendar.YEAR)) {
            if(givenDate.get(Calendar.MONTH) > keyDate.get(Calendar.MONTH)) {
                return (">");
            }
            else if(givenDate.get(Calendar.MONTH) == keyDate.get(Calendar.MONTH)) {
                if(givenDate.get(Calendar.DATE) > keyDate.get(Calendar.DATE)) {
                    return (">");
                }
                else if(givenDate.get(Calendar.DATE) == keyDate.get(Calendar.DATE)) {
                    return ("==");
                }
                else {
                    return ("<");
                }
            }
            else {
                return ("<");
            }
        }
        else {
            return ("<");
        }
    }

    /**
     * Requires a licensed version of at least major.minor of this product; a licensed minor of 15
     * covers every minor release.
     */
    private static boolean checkLicenseLevel() {
        // These locals hide the static major and minor, which is why the class minor is referred
        // to as ReportEnv.minor.
        int major = ( (int) (licenseBits >> 48)) & 0xF;
        int minor = ( (int) (licenseBits >> 44)) & 0xF;

        // The major version is compared with the fixed number 11, not with the static major.
        if (major < 11) {
            return false;
        }

        // For example, major 11 with minor 15 passes, major 11 with minor 0 passes against a class
        // minor of 0, and major 10 fails.
        if (major == 11 && minor != 15 && minor < ReportEnv.minor) {
            return false;
        }

        return true;
    }

    /**
     * Check if given date is expired.
     */
    public static boolean expired(long date) {
        // Counts as expired only when today is a later calendar day than the key date, so a key
        // dated today still works.
        Date givenDate = new Date(date);
        Calendar currentDate = new GregorianCalendar();
        Calendar keyDate = new GregorianCalendar();
        keyDate.setTime(givenDate);
        if(ReportEnv.compareDates(currentDate, keyDate).equals(">")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Counts as expired when the release date falls on a later calendar day than the maintenance
     * date, so the answer does not change as time passes.
     */
    public static boolean maintainExpired(long date) {
        Date givenDate = new Date(date);
        Calendar keyDate =  new GregorianCalendar();
        keyDate.setTime(givenDate);

        Calendar currentDate = new GregorianCalendar();
        currentDate.setTime(releaseDate); // compared against the release date

        if(ReportEnv.compareDates(currentDate, keyDate).equals(">")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static long getMaintainTime() {
        return maintainTime;
    }

    /**
     * Works in place on the first 24 bytes and returns the same array, so the input must have at
     * least 24 bytes.
     */
    private static byte[] scramble(byte[] input) {
        int i, j, k, l;
        int idx, rot;
        long curr, next;
        byte c;
        // The first pass XORs each byte with scrambleKey in reverse order, from index 7 down to 0.
        for (i = 0; i < 24; i++) {
            input[i] ^= scrambleKey[7 - (i % 8)];
        }
        // Reads three bytes starting at idx as a 24-bit value and rotates it right by 5 bits
        // inside 24 bits. For example, 0x00001F becomes 0xF80000.
        for (i = 0, idx = 0; i < 8; i++) {
            for (curr = 0, k = idx, j = 0; j < 3; j++, k++) {
                curr = (curr | ( (long) input[k] & 0xff));
                curr <<= 8;
            }
            curr >>= 8;
            rot = 5;
            next = curr >> rot | ( ( (curr & 0x1f) << (24 - rot)));
            for (k = idx, j = 2; j >= 0; j--, k++) {
                input[k] = (byte) (next >> (j * 8));
            }
        }
        // Swaps pairs of bytes whose positions come from the high and low nibbles of each key
        // byte, multiplied by i, modulo 24.
        for (i = 7; i >= 0; i--) {
            j = ( ( (scrambleKey[i] & 0xff) >> 4) * i) % 24;
            k = ( (scrambleKey[i] & 0xff & 0x0f) * i) % 24;

            c = input[j];
            input[j] = input[k];
            input[k] = c;
        }
        // The last pass XORs with scrambleKey in forward order.
        for (i = 0; i < 24; i++) {
            input[i] = (byte) ( (input[i] & 0xff) ^ (scrambleKey[i % 8] & 0xff));
        }
        return input;
    }

    /**
     * Writes two uppercase hex digits per byte. For example, 0x3C becomes "3C".
     */
    private static String toHex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        byte bb;
        int i = 0, n = b.length;
        for (; i < n; i++) {
            bb = (byte) ( ((int) b[i] & 0xff) >> 4);
            buf.append( (char) (bb > 9 ? bb - 10 + 'A' : bb + '0'));
            bb = (byte) ( (b[i] & 0x0f));
            buf.append( (char) (bb > 9 ? bb - 10 + 'A' : bb + '0'));
        }
        return buf.toString();
    }

    /**
     * Only strings of exactly 48 characters are decoded, giving 24 bytes; any other length returns
     * null, and the callers then use the raw text instead.
     */
    private static byte[] hexToBytes(String s) {
        byte[] b = null;
        try {
            b = s.getBytes(ENCODING1);
        } catch (UnsupportedEncodingException ex) {
            b = s.getBytes();
        }

        if (b.length != 48) {
            return null;
        }

        int i, j, n = b.length;
        byte[] rb = new byte[n / 2];
        // Each pair of characters forms one byte, and any character above '9' is read as a letter
        // counted from 'A' = 10. For example, "3C" gives 0x3C.
        for (i = 0, j = 0; i < n; i++) {
            int k = ( (b[i] > '9') ? (byte) (b[i] - 'A' + 10) :
                     (byte) (b[i] - '0')) << 4;
            k |= ( (b[++i] > '9') ? (byte) (b[i] - 'A' + 10) :
                  (byte) (b[i] - '0'));
            rb[j++] = (byte) k;
        }
        return rb;
    }

    /**
     * File layout: int magic, int version, int entry count, then for each entry a length-prefixed
     * key and a length-prefixed value.
     */
    private static Hashtable read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int magic = din.readInt();
        if (magic != fileMagic) {
            return null;
        }
        int ver = din.readInt();
        if (ver != FILE_VERSION) {
            return null;
        }

        byte[][] bytes;
        // A file that ends early makes readFully or readInt throw EOFException, which is an
        // IOException.
        int n = din.readInt();
        int length;
        Hashtable table = new Hashtable();
        for (int i = 0; i < n; i++) {
            bytes = new byte[2][];
            for (int j = 0; j < 2; j++) {
                length = din.readInt();
                byte[] data = new byte[length];
                din.readFully(data);
                // The compound assignment narrows the result to a byte, so only the low byte of
                // fileMagic takes effect.
                for (int k = 0; k < data.length; k++) {
                    data[k] ^= fileMagic;
                }
                bytes[j] = data;
            }
            table.put(new String(bytes[0], ENCODING1), new String(bytes[1],
                    ENCODING1));
        }
        return table;
    }

    /**
     * Needs a loaded dataTable; the result is null when the key is missing.
     */
    public static String getp(String key) {
        return (String) dataTable.get(key);
    }

    /**
     * Every change rewrites the whole file at dataFilePath, and a failed write is only logged,
     * leaving the table changed in memory.
     */
    public static void setp(String key, String value) {
        dataTable.put(key, value);
        try {
            write(dataFilePath, dataTable);
        }
        catch (IOException ex) {
            if (JRLog.isError(2))
                JRLog.error(2, ex);
        }
    }

    /**
     * Writes the same layout that read expects, so a file written here can be loaded by read.
     */
    private static void write(String file, Hashtable table) throws IOException {
        Enumeration keys;
        String key;
        int j = 0;
        // The keys and values are copied into a flat array first, alternating key then value, and
        // then written in that order.
        int length = table.size();
        String[] pair = new String[length * 2];
        keys = table.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            pair[j++] = key;
            pair[j++] = (String) table.get(key);
        }

        // DataOutputStream writes straight through to out without buffering, so writing the
        // lengths through dout and the data through out keeps them in order.
        FileOutputStream out = new FileOutputStream(file);
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeInt(fileMagic);
        dout.writeInt(FILE_VERSION);
        dout.writeInt(length);
        for (int i = 0; i < pair.length; i++) {
            byte[] data = pair[i].getBytes(ENCODING1);
            dout.writeInt(data.length);
            // This uses the same low-byte XOR as read, so applying it twice gives the original
            // bytes back.
            for (int j2 = 0; j2 < data.length; j2++) {
                data[j2] ^= fileMagic;
            }
            out.write(data);
        }

        // Closing dout already closes out; the second close has no further effect.
        dout.close();
        out.close();
    }

    public static void setFrame(Frame frm) {
        frame = frm;
    }

    /**
     * Display application version.
     */
    public static String getVersion() {
        // With major 11, no service pack, updates 1 and build 1101, this gives the product name
        // followed by " V11 Update 1 1101.".
        return getProductionName()+" V" + major +""+ (servicepack != 0 ?" Service Pack " + servicepack : "") + ( updates != 0 ? " Update "+updates + " " :"" ) + BuildNumber + '.';
    }
   /**
    * With the same values, the part after the fixed prefix is "11 Update 1".
    */
   public static String getVersionNumber() {
        return "JReport " + major + (servicepack != 0 ?" Service Pack " + servicepack : "") +( updates != 0 ? " Update " + updates :"" )  ;
    }

    /**
     * Gives "11 Update 1" for the current values, with no product name.
     */
    public static String getVerWithoutProducteInfo(){
    	return "" + major +  (servicepack != 0 ?" Service Pack " + servicepack : "") +( updates != 0 ? " Update " + updates :"" ) ;
    }
    public static String getProductionName() {
        return getProductionName(productid);
    }

    /**
     * Ids 2 and 7 get the same server suffix, and id 1 comes from resources rather than from the
     * base name.
     */
    public static String getProductionName(int proId) {
        String s = logoResource.ProductName;
        switch (proId) {
            case 1:
                return getResourceText("PROName");
            case 2:
                return s+" " + JRProductConstants.PRODUCTNAMEFORSERVER;
            case 3:
                return s+" " + JRProductConstants.PRODUCTNAMEFORRUNTIME;
            case 4:
                return s+" " + JRProductConstants.PRODUCTNAMEFORQUICKVIEWER;
            case 5:
                return s+" " + JRProductConstants.PRODUCTNAMEFORCLIENTVIEWER;
            case 6:
                return s+" " + JRProductConstants.PRODUCTNAMEFORDESIGNERBEAN;
            case 7:
                return s+" " + JRProductConstants.PRODUCTNAMEFORSERVER;
            case 8:
                return s+" " + JRProductConstants.PRODUCTNAMEFORVIEWER;
            case 9:
                return s+" "+JRProductConstants.PRODUCTNAMEFOREXPRESS;
            case 10:
                return s+" "+JRProductConstants.PRODUCTNAMEFORCATALOGBEAN;
            case 11:
                return s+" "+JRProductConstants.PRODUCTNAMEFORTEAMDESIGNER;
        }
        // Any id outside 1 to 11 throws an Error instead of returning a name.
        throw new Error("Internal error.");
    }
    /**
     * Product ids 1, 10 and 11 count as designer-type products.
     */
    public static boolean isD(){
    	return productid==1||productid==11||productid==10;
    	
    }

    /**
     * Get production name by the license information in the supplied Key.
     */
    public static String getProdNameFromKey() {
        // The product name is based on the product number from the last decoded key.
        int pn = getPN();
        String s = logoResource.ProductName;
        String prod = "Invalid Product Name";

        // 0x10 is matched by its own if statement; the else-if chain below then matches nothing
        // for it, so "Designer" remains.
        if (pn == 0x10) {
            prod = s+" Designer";
        }
        // Both 0x30 and 0x60 map to "Server", and unknown numbers keep the "Invalid Product Name"
        // text.
        if (pn == 0x11) {
            prod = s+" Designer API";
        }
        else if (pn == 0x30) {
            prod = s+" Server";
        }
        else if (pn == 0x60) {
            prod = s+" Server";
        }
        else if (pn == 0x61) {
            prod = s+" Server Engine";
        }

        else if (pn == 0x62) {
            prod = s+" Server Designer API";
        }
        else if (pn == 0x65){
        	prod = s+" Team Designer";
        }
        else if (pn == 0x50) {
            prod = s+" Designer Bean";
        }
        else if (pn == 0x70) {
            prod = s+" Express";
        }
        else if (pn == 0x40) {
            prod = s+" Runtime";
        }
        return prod;
    }

    /**
     * Points dataTable and dataFilePath at the given install directory, so later getp, setp and
     * clear calls use this file.
     */
    public static String readAppName(String installDir) {
        dataTable = null;
        dataFilePath = installDir + "bin" + File.separator + "jslc.dat";
        try {
            FileInputStream in = new FileInputStream(dataFilePath);
            dataTable = read(in);
            in.close();
        }
        catch (IOException ex) {
        }
        finally {
            // On failure the error text is returned in place of the app name, so callers can tell
            // the two apart only by the content.
            if (dataTable == null)
                return "The " + dataFilePath +
                    " is missing or corrupted and the system initialization is failed.";
        }
        app=(String)dataTable.get(KEY_APP_NAME);
        return app;

    }

    /**
     * Returns the uid and password from the file, either of which may be null, or null when the
     * file cannot be loaded.
     */
    public static String[] getKey(String installDir) {
        dataTable = null;
        dataFilePath = installDir + "bin" + File.separator + "jslc.dat";
        String[] key = new String[2];
        try {
            FileInputStream in = new FileInputStream(dataFilePath);
            dataTable = read(in);
            in.close();
        }
        catch (IOException ex) {
        }
        finally {
            if (dataTable == null)
                return null;
        }
        key[0] = (String)dataTable.get(KEY_UID);
        key[1] = (String)dataTable.get(KEY_PASSWORD);
        return key;
    }

    /**
     * Returns null when no registration is needed or days are left, and an error text otherwise.
     */
    private static String checkRegistration() {
        String err = null;
        // RegisterAPI is asked only when license bit 4 is set; it works from homePath and the
        // stored userId.
        if (isRegisterRequired()) { // need register
            RegisterAPI api = new RegisterAPI();
            api.setInstallRoot(homePath);
            api.setISV(userId);

            try {
                int leftDays = api.getLeftDays();

                // A negative day count means registration is required, and errId records that.
                if (leftDays < 0) {
                    err = "You need to register before using it!";
                    errId = NEED_REGISTER;
                }
            }
            catch (IOException e) {
                // An I/O failure returns the exception message.
                return e.getMessage();
            }
        }
        return err;
    }

    /**
     * Returns null when the machine's CPU count fits the license, and an error text otherwise.
     */
    private static String checkCpuLimit() {
        String err = null;
        boolean isFlexCPU = isFlexCPU();
        int cpuCount = getCPU();
        int physicalCPUs = SystemTools.getCPUs();

        // A flexible-CPU license or a CPU count of 0 skips the limit. For example, a 2-CPU license
        // on a 4-CPU machine produces the error.
        if (!isFlexCPU && cpuCount != 0 && physicalCPUs > cpuCount) {

                err = "The license you have acquired for "+getProdNameFromKey()
                    +" supports up to "
                    + cpuCount + " CPU(s). You cannot run the product in your computer "
                    + "which has " + physicalCPUs + " CPU(s).";
        }
        return err;
    }

    public static int getErrID() {
        return errId;
    }

    /**
     * Looks the code up in resources first; only RPT_0 and RPT_1 have built-in fallback texts, and
     * any other missing code returns null.
     */
    private static String getErrorMessage(String errCode) {
        String msg = JResource.getMessage(errCode);

        if (msg == null) {
            if (errCode.equalsIgnoreCase("RPT_0")) {
                msg="Sorry, your evaluation copy of JReport has expired.  \n"+
                             "Contact Example Vendor at sales@vendor.example to extend your evaluation.";
            }
            else if (errCode.equalsIgnoreCase("RPT_1")){
            	msg="Sorry, your UID or Password is wrong.  \n"+
                "Please check them,or Contact Example Vendor at support@vendor.example.";
            }
        }
        return msg;
    }

    /**
     * Only the keyword "Sale" has a built-in fallback; other missing keywords return null.
     */
    private static String getResourceText(String keyword) {
        String msg = JResource.getMessage(keyword);
        if (msg == null && keyword.equalsIgnoreCase("Sale")) {
            msg="sales@vendor.example";
        }
        return msg;
    }

    /**
     * Returns the product name and documentation address; product keys other than the two designer
     * APIs get the plain name and the site root.
     */
    private static String[] productInfo(int productKey)
    {
        String proInfo = logoResource.ProductName;
        String webSite = "http://www.vendor.example";
        if (productKey == DESIGNER_API) {
            proInfo = proInfo +" Designer API";
            webSite = webSite + "/manualpro/userguide/designapi.htm";

        }
        else if (productKey == SERV_DESIGNER_API) {
            proInfo =proInfo+" Server Designer API";
            webSite = webSite + "/manualsrv/en/userguide/srvapi.htm";
        }
        return new String[]{proInfo, webSite};
    }

    /**
     * Decodes the license bits from a user id and product key.
     * @return the license bits, or 0 if the key cannot be decoded.
     */
    public static long buildLicense(String UID, String ProductKey) {
        // Decodes a key the same way verifyKey does, but skips the user, product and expiry checks
        // and returns licenseBits; it also overwrites the shared static fields.
        if (UID == null || ProductKey == null) {
            return 0;
        }

        byte[] bytes = hexToBytes(ProductKey);
        if (bytes == null) {
            try {
                bytes = ProductKey.getBytes(ENCODING1);
            } catch (UnsupportedEncodingException ex) {
                bytes = ProductKey.getBytes();
            }
        }
        // As in verifyKey, the copy protects ProductKey's byte array from the in-place
        // unscrambling.
        byte[] key = new byte[bytes.length];
        System.arraycopy(bytes, 0, key, 0, bytes.length);
        byte[] keybuf = key;

        if (keybuf == null || (keybuf.length != 24 && keybuf.length != 47)) {
            return 0;
        }

        long sum;
        byte ch;
        byte[] userBytes = new byte[8];
        int idx, i, k, l;
        for (idx = 0; idx < 8; idx++) {
            userBytes[idx] = 32;
        }
        byte[] userbuf = null;
        try {
            userbuf = UID.getBytes(ENCODING1);
        } catch (UnsupportedEncodingException ex) {
            userbuf = UID.getBytes();
        }
        System.arraycopy(userbuf, 0, userBytes, 0,
                         (userbuf.length > 8) ? 8 : userbuf.length);

        if (keybuf.length == 24) {
            for (idx = 0; idx < 17; idx++) {
                ch = keybuf[23];
                for (i = 23; i > 0; i--) {
                    keybuf[i] = (byte) ((keybuf[i] & 0xff) >> 3);
                    keybuf[i] |= (keybuf[i - 1] & 0xff) << 5;
                }
                keybuf[0] = (byte) ((keybuf[0] & 0xff) >> 3);
                keybuf[0] |= (ch & 0xff) << 5;
                keybuf = scramble(keybuf);
            }
        }
        else if (keybuf.length >= 47) {
            keybuf = BaseX.decode(keybuf);
            if (keybuf == null) {
                return 0;
            }
        }
        for (k = 0, l = xorKey; k < userBytes.length; k++) {
            ch = (byte) ( (byte) l & 0xff);
            l >>= 8;
            userBytes[k] ^= ch;
        }

        altKeyFormat = false;
        keyValue = 0;
        licenseBits = 0;
        int offset = 8;
        for (i = 0; i < 8; i++) {
            licenseBits <<= 8;
            licenseBits |= (keybuf[offset++] & 0xff);
        }
        sum = 0;
        for (i = 1; i < 8; i++) {
            sum += (long) (licenseBits >> 8 * i) & 0xff;
        }
        for (i = 0; i < 8; i++) {
            keyValue <<= 8;
            keyValue |= (keybuf[offset++] & 0xff);
        }

        long check = 0;
        if (keybuf.length >= 29) {
            checkBytes[0] = keybuf[offset++];
            check |= checkBytes[0] & 0xff;
            checkBytes[1] = keybuf[offset++];
            checkBytes[2] = keybuf[offset++];
            checkBytes[3] = keybuf[offset++];
            checkBytes[4] = keybuf[offset++];
            checkBytes[4] ^= checkBytes[3];
            checkBytes[3] ^= checkBytes[2];
            checkBytes[2] ^= checkBytes[1];
            checkBytes[1] ^= (byte)check;
            if ( (checkBytes[1] & 1) != 0) {
                return 0;
            }
            if( (checkBytes[4] & 1) ==0 ){
                dashBoard = false;
            }
            if( (checkBytes[4] & 1) ==1 ){
                dashBoard = true;
            }
            sum += checkBytes[1];
            sum += checkBytes[2];
            sum += checkBytes[3];
            sum += checkBytes[4];
        }
        else {
            check = licenseBits & 0xff;
        }
        sum &= 0xff;
        serverKey = false;
        // Unlike verifyKey, a key that matches neither checksum form is not rejected here: when
        // the check byte is neither sum + 1 nor sum + 2, the bits are returned as read.
        if (sum != check || ((licenseBits >> 60) & 0xf) != 1) {
            long next = (sum + 1) & 0xff;
            if (next == check) {
                return 0;
            }
            // Only a sum + 2 check byte triggers the unmasking, and the top nibble is not checked
            // afterwards.
            if (((next + 1) & 0xff) == check) {
                long mask = ( (keyValue & 0xff) + 1) & 0xff;
                long fill = mask;
                for (i = 0; i < 7; i++) {
                    fill <<= 8;
                    fill |= mask;
                }
                licenseBits ^= fill;
            }
        }
        // A valid key whose bits happen to be 0 cannot be told apart from the failure result.
        return licenseBits;
    }

    /**
     * Uses HTML line breaks between entries.
     */
    public static String getProductLicense() {
        return getProductLicense("<br>");
    }

    /**
     * Builds the report from the last decoded license and the stored uid; each entry ends with the
     * given newline text.
     */
    public static String getProductLicense(String newline) {
        StringBuffer lic = new StringBuffer();
        String tmp = getuid();
        lic.append("UserID : ").append( (tmp == null) ? "" : tmp).append(
            newline);
        lic.append("RestrictID : ").append(rid() ? "Yes " : "No ").
            append("(i.e. ");
        lic.append(JResource.getMessage("Proudcts")).append(rid() ?
            " Server must be licensed to the same User ID.)" :
            " Server can be licensed to the different User ID.)").append(newline);
        lic.append("Expiration : ").append(expire()).append(newline);
        // The per-server limits are listed only when productid is 7.
        if (productid == 7) {
            if (getUsers() == 0) {
                lic.append("Concurrent Users : ").append("Unlimited Users").
                    append(newline);
            }
            else {
                lic.append("Concurrent Users : ").append(getUsers()).append(newline);
            }

            if (getR() == 0) {
                lic.append("Concurrent Reports : ").append("Unlimited Reports").
                    append(newline);
            }
            else {
                lic.append("Concurrent Reports : ").append(getR()).append(newline);
            }
            // Only the call is made; its result does not appear in the report.
            getAdHocUser();

            if (getClusteringServers() == 0) {
                lic.append("Clustering : ").append("Disable").append(newline);
            }
            else {
                lic.append("Clustering : ").append("Enable").append(newline);
            }

            if (getCPU() == 0) {
                lic.append("Max CPUs : ").append("Unlimited CPUs").append(newline);
            }
            else {
                lic.append("Max CPUs : ").append(getCPU()).append(newline);
            }

            if (isWebAdHoc()) {
                lic.append("Web Adhoc(Live Server) : ").append("Enabled").
                    append(newline);
            }
            else {
                lic.append("Web Adhoc(Live Server) : ").append("Disabled").
                    append(newline);
            }

            if (isDashBoard()) {
                lic.append("DashBoard : ").append("Enabled").append(newline);
            }
            else {
                lic.append("DashBoard : ").append("Disabled").append(newline);
            }

            if (bQueueID()) {
                lic.append("Queue Overflow Reports : ").append("Yes").append(newline);
            }
            else {
                lic.append("Queue Overflow Reports : ").append("No").append(newline);
            }
        }

        // The license type chooses which maintenance and version lines follow, reusing the strings
        // returned by ltype.
        if (ltype().equals("MAINTAIN")) {
            if (expired(getMaintainTime())) {
                lic.append("Maintenance : ").append("expired on ").append(
                    maintain()).append(newline);
            }
            else {
                lic.append("Maintenance : ").append("expires on ").
                    append(maintain()).append(newline);
            }
            lic.append("Free Upgrades : ").append("prior to ").append(
                maintain()).append(newline);
            lic.append("License Type : ").append("User").append(newline);
        }
        else if (ltype().equals("USER")) {
            lic.append("Maintenance : ").append("None").append(newline);
            lic.append("Free Upgrades : ").append("prior to ").append(maintain()).
                append(newline);
            lic.append("License Type : ").append("User").append(newline);
        }
        else if (ltype().equals("Evaluation")) {
            lic.append("License Type : ").append("Evaluation").append(newline);
        }
        else if (ltype().equals("Temporary")) {
            lic.append("License Type : ").append("Temporary").append(newline);
        }
        else if (ltype().equals("Virtual")) {
            lic.append("License Type : ").append("Virtual").append(newline);
        }
        else { // Permanent license
            lic.append("License Type : ").append(ltype()).append(newline);
            // This prints the class's major and minor constants, not the version stored in the
            // key.
            lic.append("Version  Licensed : ").append(major).append(".").append(
                minor).append(newline);
            // For example, key major 11 with minor 15 prints "Version 11.x", and minor 2 prints
            // "Version 11.2".
            lic.append("Free Update to : ").append("Version ")
            .append(getMN() == 15 ? "" + getMJ() + ".x" :
                    "" + getMJ() + '.' + getMN()).append(newline);
        }
        return lic.toString();
    }

    /**
     * Loads the data file the same way checkEnv does, then verifies without the expiry date
     * checks.
     */
    public static Object[] checkEnvWithoutExpired(Object owner, String homePath, int
            productKey) {
        String v = Env.checkEnv(homePath);
        if (v != null)
            return new Object[]{new Integer(-1), v};
        dataTable = null;
        dataFilePath = Env.homePath + "bin" + File.separator + "jslc.dat";
        try {
            FileInputStream in = new FileInputStream(dataFilePath);
            dataTable = read(in);
            in.close();
        }
        catch (IOException ex) {
        }
        finally {
            if (dataTable == null)
                return new Object[]{new Integer(-1), "The " + dataFilePath +
                                    " is missing or corrupted and the system initialization is failed."};
        }

        firstCat = (String)dataTable.get(KEY_FIRST_CAT);
        app = (String)dataTable.get(KEY_APP_NAME);
        userId = (String)dataTable.get(KEY_UID);
        password = (String)dataTable.get(KEY_PASSWORD);

        // Only the verification step differs from checkEnv.
        return checkWithoutExpired(owner, userId, password, productKey);
    }

  /**
  * Verify product key.
  * @return the result code and, on failure, the error message.
  */
  public static Object[] checkWithoutExpired(Object owner, String user, String password,
                                int productKey) {
      // Same flow as check, but it uses verifyKeyAlt and reports failures with the RPT_1 message.
      String[] proInfo = productInfo(productKey);
      if (productKey == DESIGNER_API || productKey == SERV_DESIGNER_API) {
          if (user == null || user.trim().length() == 0) {
              return new Object[]{new Integer( -1), "Beginning with Version 4.5, users must have a valid UID and installation key in order to call " + proInfo[0] +
                                  ".  Contact " + getResourceText("Sale") +
                                  " for assistance."};
          }
          if (password == null || password.trim().length() == 0) {
              return new Object[]{new Integer( -1), "Set valid key for " + proInfo[0] +
                                  ". Further information, refer to " +
                                  proInfo[1] +
                                  " document, " + "or contact " +
                                  getResourceText("Sale") +
                                  " for assistance."};
          }
      }
      if (user != null && password != null) {
          byte[] bytes = hexToBytes(password);
          if (bytes == null) {
              try {
                  bytes = password.getBytes(ENCODING1);
              } catch (UnsupportedEncodingException ex) {
                  bytes = password.getBytes();
              }
          }

          if (productKey == DESIGNER || productKey == SERVER ||
              keyBytes == null) {
              ReportEnv.userId = user;
              ReportEnv.password = password;
              keyBytes = bytes;
          }
          // verifyKeyAlt still checks format, checksum, user, product, registration and date
          // range, but it does not compare dates with today or with the release date.
          if (verifyKeyAlt(user, bytes, productKey)) {
              if (productKey != SERVER && productKey != SERV_DESIGNER_API &&
                  productKey != SERV_ENGINE_API) {
                  return new Object[]{new Integer(
                      owner.hashCode() % _cm + _cp), null};
              }
              else {
                  String err = checkCpuLimit();

                  if (err == null) {
                      return new Object[]{new Integer(
                          owner.hashCode() % _cm + _cp), null};
                  }
                  else {
                      return new Object[]{new Integer( -1), err};
                  }
              }
          }
          else {
              return new Object[]{new Integer( -1), getErrorMessage("RPT_1")};
          }
      }

      return new Object[]{new Integer( -1),
          "Neither uid nor password can be null."};
  }

    /**
     * Same key verification as verifyKey, without the expiry checks.
     */
    private static synchronized boolean verifyKeyAlt(String user, byte[] bytes,int productKey) {
        // Decodes exactly like verifyKey; the differences are in the product checks and the date
        // checks further down.
        byte[] key = new byte[bytes.length];
        System.arraycopy(bytes, 0, key, 0, bytes.length);
        byte[] keybuf = key;

        if (keybuf == null || (keybuf.length != 24 && keybuf.length != 47)) {
            return false;
        }

        long sum;
        byte ch;
        byte[] userBytes = new byte[8];
        int idx, i, k, l;
        for (idx = 0; idx < 8; idx++) {
            userBytes[idx] = 32;
        }
        byte[] userbuf = null;
        try {
            userbuf = user.getBytes(ENCODING1);
        } catch (UnsupportedEncodingException ex) {
            userbuf = user.getBytes();
        }
        System.arraycopy(userbuf, 0, userBytes, 0,
                         (userbuf.length > 8) ? 8 : userbuf.length);

        if (keybuf.length == 24) {
            for (idx = 0; idx < 17; idx++) {
                ch = keybuf[23];
                for (i = 23; i > 0; i--) {
                    keybuf[i] = (byte) ((keybuf[i] & 0xff) >> 3);
                    keybuf[i] |= (keybuf[i - 1] & 0xff) << 5;
                }
                keybuf[0] = (byte) ((keybuf[0] & 0xff) >> 3);
                keybuf[0] |= (ch & 0xff) << 5;
                keybuf = scramble(keybuf);
            }
        }
        else if (keybuf.length >= 47) {
            keybuf = BaseX.decode(keybuf);
            if (keybuf == null) {
                return false;
            }
        }

        // mask the user id bytes with the xor key, lowest byte first
        for (k = 0, l = xorKey; k < userBytes.length; k++) {
            ch = (byte) ( (byte) l & 0xff);
            l >>= 8;
            userBytes[k] ^= ch;
        }

        altKeyFormat = false;
        keyValue = 0;
        licenseBits = 0;
        int offset = 8;
        for (i = 0; i < 8; i++) {
            licenseBits <<= 8;
            licenseBits |= (keybuf[offset++] & 0xff);
        }
        sum = 0;
        for (i = 1; i < 8; i++) {
            sum += (long) (licenseBits >> 8 * i) & 0xff;
        }
        for (i = 0; i < 8; i++) {
            keyValue <<= 8;
            keyValue |= (keybuf[offset++] & 0xff);
        }

        long check = 0;
        if (keybuf.length >= 29) {
            checkBytes[0] = keybuf[offset++];
            check |= checkBytes[0] & 0xff;
            checkBytes[1] = keybuf[offset++];
            checkBytes[2] = keybuf[offset++];
            checkBytes[3] = keybuf[offset++];
            checkBytes[4] = keybuf[offset++];
            checkBytes[4] ^= checkBytes[3];
            checkBytes[3] ^= checkBytes[2];
            checkBytes[2] ^= checkBytes[1];
            checkBytes[1] ^= (byte)check;
            if ( (checkBytes[1] & 1) != 0) {
                return false;
            }
            if( (checkBytes[4] & 1) ==0 ){
                dashBoard = false;
            }
            if( (checkBytes[4] & 1) ==1 ){
                dashBoard = true;
            }
            sum += checkBytes[1];
            sum += checkBytes[2];
            sum += checkBytes[3];
            sum += checkBytes[4];
        }
        else {
            check = licenseBits & 0xff;
        }
        sum &= 0xff;
        serverKey = false;
        if (sum != check || ((licenseBits >> 60) & 0xf) != 1) {
            long next = (sum + 1) & 0xff;
            if (next == check) {
                return false;
            }
            if (((next + 1) & 0xff) != check) {
                return false;
            }
            long mask = ( (keyValue & 0xff) + 1) & 0xff;
            long fill = mask;
            for (i = 0; i < 7; i++) {
                fill <<= 8;
                fill |= mask;
            }
            licenseBits ^= fill;
            if ( ( ( (licenseBits >> 60) & 0xf) != 3) &&
                ( ( (licenseBits >> 60) & 0xf) != 4)) {
                return false;
            }
            keyValue ^= fill;
            keyValue >>= 8;
            keyValue <<= 8;
            keyValue |= ( (mask - 1) & 0xff);
            altKeyFormat = true;
            sum = 0;
            for (i = 1; i < 7; i++) {
                sum += (long) (keyValue >> 8 * i) & 0xff;
            }
            if (keyValue >>> 56 != ( (sum + 1) & 0xff)) {
                return false;
            }
            keyValue <<= 8;
            keyValue >>= 8;
            if ( ( (keyValue << 8) >>> 56) == ( ~(keyValue & 0xff) & 0xff)) {
                keyValue &= 0xffffffffffffL;
                if (keyValue < 911112652470L ||
                    keyValue > 2541304720216L) {
                    return false;
                }
                serverKey = true;
            }
            for (i = 0; i < 8; i++) {
                keybuf[i] ^= (byte)mask;
            }
        }
        for (i = 0; i < 8; i++) {
            if (i >= userBytes.length) {
                if (keybuf[i] != 32) {
                    return false;
                }
            }
            else if (keybuf[i] != userBytes[i]) {
                return false;
            }
        }
        if (productKey == DESIGNER || productKey == SERVER) {
            int pn = ( (int) (licenseBits >> 52)) & 0xFF;
            if (productid == 2 && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x30) {
                return false;
            }
            // Here the blocked pair is looked up in dataTable, not in the arguments, so a loaded
            // table is required.
            if (productid == 1) {
                if (pn == 0x10 && ( (String) dataTable.get(KEY_UID)).equals("jbuilder") &&
                    ( (String) dataTable.get(KEY_PASSWORD)).equals
                    ("D17AF639762A6D482D4A821271BF0FCEB537D9F2C9DF37E2")) {
                    return false; /* reject this jbuilder uid/password pair */
                }
                if (pn == 0x10 || pn == 0x11 || pn == 0x40) {
                    // allowed
                }
                else {
                    return false;
                }
            }
            if(productid == SERV_DESIGNER_API && (((int)(licenseBits >> 52)) & 0xFF)!=0x40){
                return false;
            }
            if(productid == NOVELL_DESINGER_BEAN && (((int)(licenseBits >> 52)) & 0xFF)!=0x50){
                return false;
            }

            if(productid ==NOVELL_ENGINE_BEAN && (((int)(licenseBits >> 52)) & 0xFF)!=0x60){
                return false;
            }

            if(productid == 11 && (((int)(licenseBits >> 52)) & 0xFF) !=0x65){
                return false;
            }
            // The productid 9 checks are nested, but they allow and reject the same combinations
            // as in verifyKey.
            if(productid == 9 && (((int)(licenseBits >> 52)) & 0xFF) ==0x10){
                if (pn == 0x10 && ( (String) dataTable.get(KEY_UID)).equals("jbuilder") &&
                                    ( (String) dataTable.get(KEY_PASSWORD)).equals
                                    ("D17AF639762A6D482D4A821271BF0FCEB537D9F2C9DF37E2")) {
                                    return false; /* reject this jbuilder uid/password pair */
                }
            }
             if(productid == 9 && (((int)(licenseBits >> 52)) & 0xFF) ==0x70){
                  if (pn == 0x70 && ( (String) dataTable.get(KEY_UID)).equals("jbuilder") &&
                                              ( (String) dataTable.get(KEY_PASSWORD)).equals
                                              ("C63BE628673BC4593E5B930262AE1E99AB2600F0D8AE26F3")) {
                                              return false; /* reject this jbuilder uid/password pair */
                }
             }
             if(productid == 9 && (((int)(licenseBits >> 52)) & 0xFF) !=0x70){
                return false;
             }

        }
        productInfo(productKey);
        if (productKey == DESIGNER_API && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x11) {
            return false;
        }
        if (productKey == SERV_DESIGNER_API && ( ( (int) (licenseBits >> 52)) & 0xFF) != 0x62) {
            return false;
        }

        if (checkRegistration() != null) {
            return false;
        }
        // Maintenance dates only have to be in range; there is no comparison with the release
        // date.
        if(((licenseBits >> 16) & 0xf) == 14) {
            if( isOutOfRange(keyValue) ) {
                return false;
            }
            else {
                expiryDate = new Date(keyValue);
                maintainTime = keyValue;
                return true;
            }
        }

        if (altKeyFormat) {
            if(((licenseBits >> 16) & 0xf) == 12) {
                if( isOutOfRange(keyValue) ) {
                    return false;
                }
                else {
                    expiryDate = new Date(keyValue);
                    maintainTime = keyValue;
                    return true;
                }
            }
            if( ((licenseBits >> 16) & 0xf) > 0 && serverKey) {
                expiryDate = null;
                return checkLicenseLevel();
            }
        }
        else if (keyValue == 1311768467294899695L) {
            expiryDate = null;
            return checkLicenseLevel();
        }
        // The expiry date is stored and range-checked, but a date that has already passed is still
        // accepted.
        expiryDate = new Date(keyValue);
        if( isOutOfRange(keyValue) ) {
            return false;
        }
        return true;
    }


    /**
     * Returns the RPT_0 message when the last decoded license has expired, and null otherwise.
     */
    public static String checkExpired() {
        if(!checkLicense()){
            return getErrorMessage("RPT_0");
        }
        return null;
    }
     /**
      * Repeats the date rules that end verifyKey, using the statics left by the last decode and
      * without decoding the key again; before any decode, keyValue 0 falls outside the range and
      * the check fails.
      */
     private static boolean checkLicense() {
        if(((licenseBits >> 16) & 0xf) == 14) {
            if( isOutOfRange(keyValue) ) {
                return false;
            }
            else {
                expiryDate = new Date(keyValue);
                maintainTime = keyValue;
                return !maintainExpired(keyValue);
            }
        }

        if (altKeyFormat) {
            if(((licenseBits >> 16) & 0xf) == 12) {
                if( isOutOfRange(keyValue) ) {
                    return false;
                }
                else {
                    expiryDate = new Date(keyValue);
                    maintainTime = keyValue;
                    return !maintainExpired(keyValue);
                }

            }
            if( ((licenseBits >> 16) & 0xf) > 0 && serverKey) {
                expiryDate = null;
                return checkLicenseLevel();
            }
        }
        else if (keyValue == 1311768467294899695L) {
            expiryDate = null;
            return checkLicenseLevel();
        }
        expiryDate = new Date(keyValue);
        if( isOutOfRange(keyValue) ) {
            return false;
        }
        return !expired(keyValue);
     }
 /**
  * Replaces the table but not dataFilePath, so a later setp writes this table to the current path.
  */
 protected static void setDataFileHash(Hashtable hash){
     ReportEnv.dataTable=hash;
 }
    /**
     * A plain holder with an empty default; the setter's parameter is the new path, whatever its
     * name.
     */
    private static String enginePath="";
     public static void setEnginePath( String expire) {
         ReportEnv.enginePath = expire;
     }
     public static String getEnginePath(){
         return ReportEnv.enginePath;
     }
}
