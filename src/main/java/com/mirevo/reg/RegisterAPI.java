package com.mirevo.reg;

import com.mirevo.reg.util.QueryString;
import com.mirevo.reg.util.RegAlgorithm;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import jet.ReportEnv;
import jet.util.Base64;
import jet.util.KeyChecker;
import jet.util.rpRW;

/**
 * Registration client: sends user details to the registration server, stores the returned code and
 * tracks the grace period. It uses a data file under the install root and a REG FILE in a system
 * library directory. gracePeriod, installRoot, userId and password are static, so every instance
 * shares them.
 */
public final class RegisterAPI {

	/** Names of the products. */
	private static final String[] PRODUCT_NAMES = { "JReport Designer", "JReport Enterprise Server", "JReport Designer Bean", "JReport Designer Bean for Novell", "JReport Runtime", "JReport Server Engine", "JReport Designer API", "JReport Server Designer API", "JReport Team Designer" };

	/** Code types for the installed products. */
	private static final int[] PRODUCT_CODES = { 0x10, 0x60, 0x50, 0x00, 0x40, 0x61, 0x11, 0x62, 0x65 };

	/** Numbers of grace period days. */
	private static int gracePeriod = 60;
	/** The root path of an installation. */
	private static String installRoot;

	/** User ID. */
	private static String userId;

	/** Password. */
	private static String password;

	private String company;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String isv;
	private String ipAddresses;
	private String prdName;

	//////////////////////////////////////////////////////////////
	// Constructions
	//////////////////////////////////////////////////////////////
	public RegisterAPI() {
		// Addresses are collected once here and reused by every request.
		super();

		// Collect local IP addresses.
		collectLocalAddresses();
	}

	//////////////////////////////////////////////////////////////
	// Getters and Setters
	//////////////////////////////////////////////////////////////

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setISV(String isv) {
		this.isv = isv;
	}

	public String getISV() {
		return isv;
	}

	/** Last number of extended times of the running product. */
	private int extTimes = -1;

	public void setExtNum(int extTimes) {
		this.extTimes = extTimes;
	}

	public int getExtNum() {
		return this.extTimes;
	}

	public void setUserID(String userId) {
		// The field is static, so this sets the user ID for every instance.
		this.userId = userId;
	}

	public String getUserID() {
		return userId;
	}

	/** Last machine code of the running product. */
	private int machineCode = -1;

	public void setMacNum(int machineCode) {
		this.machineCode = machineCode;
	}

	public int getMacNum() throws FileNotFoundException, IOException {
		// -1 means not loaded yet. If the REG FILE has no macNum, it stays -1 and every call
		// reloads.
		if (this.machineCode == -1) {
			// Read files and populate the members.
			loadRegistration();
		}
		return this.machineCode;
	}

	/**
	 * A name not in the list is rejected, and the current one is kept.
	 */
	public boolean setPrdName(String prdName) {
		if (getPrdID(prdName) != -1) {
			this.prdName = prdName;
			return true;
		}
		return false;
	}

	public String getPrdName() {
		return prdName;
	}

	public void setInstallRoot(final String installRoot) {
		this.installRoot = installRoot;

		// Reads the user ID and password from the new root's data file unless they are already
		// loaded. A read failure is only logged.
		loadUserAndPassword();
	}

	public String getInstallRoot() {
		return installRoot;
	}

	public boolean setGracePeriod(int days) {
		// Only 1..60 is accepted. On false the current value is kept.
		if (days <= 0 || days > 60) {
			return false;
		}
		// The field is static, so the new value applies to every instance.
		this.gracePeriod = days;
		return true;
	}

	public int getGracePeriod() {
		return this.gracePeriod;
	}

	//////////////////////////////////////////////////////////////
	// Functions
	//////////////////////////////////////////////////////////////

	/**
	 * Send the registration request to the registration server to obtain the
	 * registration code. A response carrying a code starts with REGISTERCODE:
	 * and the code is terminated by ER56T78.
	 * 
	 * @return The response of the registration server to the request.
	 */
	public String doRegister() {
		String response = null;
		String url = PROTOCOL + "://" + HOST + ":" + PORT + "/" + REG_PATH + "/" + "config";
		try {
			response = requestRegistration(url); // 1st
			log("Try to register, 1st: " + response);
			// A reply without a code counts as a failure, so the backup host is tried.
			if (getRegCode(response) == null) {
				throw new RegisterException(1013);
			}
		} catch (RegisterException e) {
			log(e);
			// try the backups.
			try {
				String[] hostPort = fetchHostPort();
				response = requestRegistration(PROTOCOL + "://" + hostPort[0] + ":" + hostPort[1] + "/" + REG_PATH + "/" + "config");
				log("Try to register, 2nd: " + response);
				// The fallback text is used only after the backup request. If the backup throws,
				// the method returns the first reply, which is null when the first request also
				// threw.
				if (response == null) {
					response = "No response! Please contact " + SUPPORT_EMAIL + " for assistance!";
				}
			} catch (RegisterException e1) {
				log(e1);
			}
		}

		return response;
	} // end of doRegister()

	/**
	 * Get the value of registration code.
	 * 
	 * @return The value of registration code.
	 */
	public String getRegCode(final String response) {
		String code = null;
		// "REGISTERCODE: 1234ER56T78" yields "1234". Anything after the marker is ignored, and a
		// missing marker yields null.
		if (response != null && response.startsWith("REGISTERCODE:")) {
			String symbol = response.substring("REGISTERCODE:".length()).trim();
			int pos = symbol.indexOf("ER56T78");
			if (pos != -1) {
				code = symbol.substring(0, pos);
			}
		}
		return code;
	}

	/**
	 * Write the registration code to the data file.
	 * 
	 * @throws IOException
	 *             Happen while accessing the file.
	 */
	public void writeRegCode(String regCode) throws IOException {
		writeKeyValue(getDataFilePath(installRoot), "regCode", regCode);
	}

	/**
	 * Write the user ID and the password to the data file.
	 * 
	 * @param rootPath
	 *            The installation root path of the running product.
	 * @param userID
	 *            The user ID.
	 * @param userPassword
	 *            The password.
	 * @throws IOException
	 *             Happen while accessing the file.
	 */
	public static void writePrdKey(final String rootPath, String userID, String userPassword) throws IOException {
		Hashtable table = new Hashtable();
		table.put("uid", userID);
		table.put("password", userPassword);
		rpRW.write(getDataFilePath(rootPath), table);

		// Initial the installRoot and files.
		RegisterAPI.installRoot = rootPath;
		// The data file written above must exist first. When the user ID or password is still
		// unset, buildKeyName reads them through loadUserAndPassword from installRoot.
		ensureRegFile(rootPath);
	}

	/**
	 * See if the key in the data file is valid. Get the corresponding user ID if
	 * it is.
	 * 
	 * @return True if the key is valid, otherwise false.
	 */
	public boolean isValidKey() throws FileNotFoundException {
		boolean result = true;

		String fileName = getDataFilePath(installRoot);
		if (!new File(fileName).exists()) {
			throw new FileNotFoundException("Cannot find the data file '" + fileName + "'!");
		}

		result = KeyChecker.check(fileName);
		if (result) {
			// Stored in the shared static field.
			userId = KeyChecker.userID;
		}
		return result;
	} // end of isValidKey()

	/**
	 * See if the master key is installed.
	 * 
	 * @return True if master key is installed, otherwise false.
	 */
	public boolean isMasterKey() throws FileNotFoundException {
		boolean result = false;
		if (isValidKey()) {
			result = KeyChecker.isRegisterRequired();
		}
		return result;
	} // end of isMasterKey()

	/**
	 * See if it's run by end user for the first time.
	 * 
	 * @return True if the product is run by end user for the first time, otherwise
	 *         false.
	 */
	public boolean isFirstTry() throws FileNotFoundException, IOException {
		if (firstTry == -1) {
			// Read files and populate members.
			loadRegistration();
		}
		// True only within 60,000 ms of the recorded first try.
		return (System.currentTimeMillis() - firstTry < 1000 * 60);
	}

	/**
	 * Return the left days of the grace period.
	 * 
	 * @return The left days of the grace period.
	 */
	public int getLeftDays() throws FileNotFoundException, IOException {
		if (baseTime == -1) {
			// Read files and populate members.
			loadRegistration();
		}
		int result = -1;

		String regCode = readRegCode();
		if (regCode == null || regCode.length() == 0) {
			// Whole days elapsed are floored by the integer division. With 60 days of grace and
			// 10.5 days elapsed, this gives 60 - 10 = 50. A result of zero or less becomes -1, so
			// this branch never returns 0.
			result = gracePeriod - (int) ((System.currentTimeMillis() - baseTime) / (1000 * 3600 * 24));
			if (result <= 0) {
				result = -1;
			}
		} else {
			int extTimes = RegAlgorithm.getExtNum(regCode);
			// This is the only place 0 is returned, so callers can tell it apart from -1, which
			// marks an expired period.
			if (extTimes == 0) {
				result = 0;
			} else {
				// Each extension adds one more grace period. With 60 days and extTimes 2, the
				// allowance is 180 days minus the days elapsed since baseTime.
				result = gracePeriod * (extTimes + 1) - (int) ((System.currentTimeMillis() - baseTime) / (1000 * 3600 * 24));
				if (result <= 0) {
					result = -1;
				}
			}
		}
		return result;
	} // end of getLeftDays()

	/**
	 * See if the installed registration code is valid.
	 * 
	 * @return True if it is valid, otherwise false.
	 */
	public boolean isRegistrationValid() throws FileNotFoundException, IOException {
		return isRegCodeValid(readRegCode());
	}

	/**
	 * See if the proposed registration code is valid.
	 * 
	 * It is checked against the machine code and the ISV name.
	 * 
	 * @return True if it is valid, otherwise false.
	 */
	public boolean isRegCodeValid(final String regCode) throws FileNotFoundException, IOException {
		if (RegAlgorithm.getMacNum(regCode) != getMacNum()) {
			return false;
		}

		return RegAlgorithm.checkISV(regCode, getISV());
	}

	public static final String[] getPrdList() {
		return PRODUCT_NAMES;
	}

	public static final String getPrdName(int id) {
		// An index out of range gives null.
		if (id >= 0 && id < getPrdList().length) {
			return getPrdList()[id];
		}
		return null;
	}

	/**
	 * @param prdName -
	 *            name of the product
	 * @return product ID for JRProd# register file, -1 if not found
	 */
	public static final int getPrdID(String prdName) {
		for (int i = 0; i < getPrdList().length; i++) {
			// Comparison trims the name and ignores case.
			if (prdName.trim().equalsIgnoreCase(getPrdList()[i])) {
				return i;
			}
		}
		return -1;
	}

	//////////////////////////////////////////////////////////////
	// Local Fields
	//////////////////////////////////////////////////////////////
	/** Log stream. */
	private static PrintStream logStream = null;

	/** Initialize logStream. */
	public static void setLogFile(String logFile) throws FileNotFoundException, IOException {
		File file = new File(logFile);
		// An existing log is replaced, not appended to.
		if (file.exists()) {
			file.delete();
		}
		logStream = new PrintStream(new FileOutputStream(file));
	}

	public static void log(String message) {
		if (logStream != null) {
			logStream.println(message);
		}
	}

	public static void log(Throwable b) {
		if (logStream != null) {
			b.printStackTrace(logStream);
		}
	}

	/** Collect and building addresses of local machine. */
	private final void collectLocalAddresses() {
		String temp = "";
		try {
			InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			for (int i = 0; i < addresses.length; i++) {
				temp += addresses[i].toString() + ";";
			}
		} catch (UnknownHostException e) {
			log(new UnknownHostException(""));
		}

		// Each address is followed by ';'. If the host cannot be resolved, this is the empty
		// string.
		this.ipAddresses = temp;
	}

	/**
	 * Return the registration code read from the data file.
	 * 
	 * @return The registration code.
	 */
	private String readRegCode() throws FileNotFoundException, IOException {
		// A data file without regCode leaves the field null, so every call reloads.
		if (regCode == null) {
			// Read files and populate members.
			loadRegistration();
		}
		return regCode;
	}

	private String encodeBase64(final String data) {
		byte[] val = null;
		String result = null;
		try {
			val = Base64.encode(data);
			// ISO-8859-1 maps each byte to one char, so no byte is lost. The fallback uses the
			// default charset.
			result = new String(val, "8859_1");
		} catch (UnsupportedEncodingException e) {
			result = new String(val);
		}
		return result;
	}

	private String decodeBase64(final String data) {
		byte[] val = null;
		String result = null;
		try {
			val = Base64.decode(data);
			result = new String(val, "8859_1");
		} catch (UnsupportedEncodingException e) {
			result = new String(val);
		} catch (IOException e) {
			// On a decoding failure the method returns null.
			log(new RegisterException(1004));
		}
		return result;
	}

	/** Base time of this installation/product */
	private long baseTime = -1;

	/** Registration code read from the data file. */
	private String regCode = null;
	private long firstTry = -1;

	private final void loadRegistration() throws FileNotFoundException, IOException {
		int ver = 0;

		// Read the DATA FILE.
		DataInputStream dataInput = null;
		// A missing data file propagates as FileNotFoundException.
		dataInput = new DataInputStream(new FileInputStream(getDataFilePath(installRoot)));
		Hashtable table = rpRW.read(dataInput);

		String regVer = (String) table.get("regVer");
		// A missing or blank regVer counts as 0. A non-numeric value throws NumberFormatException.
		if (regVer == null || regVer.trim().length() == 0) {
			ver = 0;
		} else {
			ver = Integer.parseInt(regVer);
		}

		regCode = (String) table.get("regCode");
		String fTry = (String) table.get("firstTry");
		if (fTry == null || fTry.trim().length() == 0) {
			firstTry = -1;
		} else {
			firstTry = Long.parseLong(fTry);
		}

		loadTimes();

		// A data file without firstTry is rewritten with regVer "1", the current regCode (empty if
		// none) and the current time, so the next load finds firstTry set.
		if (firstTry == -1) {
			writeFirstTry();
		}
	}

	/**
	 * Read the machine code and the base time from REG FILE.
	 */
	private final void loadTimes() {
		Hashtable table = readTable(getRegFilePath());
		long value = 0;

		// Get machineCode
		String sVal = (String) table.get("macNum");
		if (sVal == null || sVal.trim().length() == 0) {
			machineCode = -1;
		} else {
			// Scales the low 16 bits of macNum to 0..10000. For example, 0xffff gives 10000 and
			// 0x8000 (32768) gives 32768 * 10000 / 65535 = 5000.
			machineCode = (int) ((Long.parseLong(sVal) & (long) 0xffff) * 10000 / 0xffff);
		}

		String prdKey = productKey();
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Only keys that start with this product's prefix are considered.
			if (key.indexOf(prdKey) != 0) {
				continue;
			}
			sVal = (String) table.get(buildKeyName());
			if (sVal == null || sVal.trim().length() == 0) {
				value = -1;
			} else {
				value = Long.parseLong(sVal);
			}

			// baseTime starts at -1, so the first stored time replaces it, and later keys can only
			// move it forward.
			if (value > baseTime) {
				baseTime = value; // Always use the latest base time.
			}
		}
	}

	/** Read the table from REG FILE. */
	private static final Hashtable readTable(final String regFile) {
		Hashtable table = null;
		try {
			// Returns null when the file cannot be opened or read. The failure is only logged.
			table = rpRW.read(new FileInputStream(regFile));
		} catch (FileNotFoundException e) {
			log(new RegisterException(1005));
		} catch (IOException e) {
			log(new RegisterException(1006));
		}
		return table;
	}

	private final void writeFirstTry() throws IOException {
		Hashtable table = new Hashtable();
		table.put("regVer", "1");
		table.put("regCode", regCode == null ? "" : regCode);

		firstTry = System.currentTimeMillis();
		table.put("firstTry", "" + firstTry);

		rpRW.write(getDataFilePath(installRoot), table);
	}

	private static final void ensureRegFile(String rootPath) {
		// Make sure that we have a regFile!
		if (!new File(getRegFilePath()).exists()) {
			long cur = System.currentTimeMillis();
			long value = (long) ((int) cur) * (((int) cur) >> 32);
			try {
				writeKeyValue(getRegFilePath(), "macNum", "" + value);
			} catch (IOException e) {
				log(new RegisterException(1007));
			}
		}

		// Make sure that we have first change time already.
		try {
			String lastKey = buildKeyName();
			// Create REG FILE entry of the current product if missing.
			Hashtable table = readTable(getRegFilePath());
			// The entry is written only when it is missing, so the time of the first run of this
			// build is kept and never reset.
			if (null == table.get(lastKey)) {
				long curTime = System.currentTimeMillis();
				writeKeyValue(getRegFilePath(), lastKey, "" + curTime);
			}
		} catch (IOException e) {
			log(new RegisterException(1008));
		}
	}

	//////////////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////////////
	private static final String WINDOWS_FILE_NAME = "mscpxw32dr.dll";
	private static final String LIB_FILE_NAME = "liblnm1.0.1.dev1.4.2.os";
	private static final String LIB_DIR = "/usr/lib";
	private static final String PRODUCT_PREFIX = "JRProd";

	/**
	 * Build the key name of a product based on the product ID, version and build
	 * number.
	 * 
	 * @return The key name.
	 */
	private static final String buildKeyName() {
		// Yields, for example, "JRProd#0_11.0.1_Build1101_Help800_Release(<releaseDate>)".
		// Changing any part orphans the time stored under the old key.
		StringBuffer keyName = new StringBuffer(productKey());
		keyName.append("_");
		keyName.append("11");
		keyName.append(".");
		keyName.append("0");
		keyName.append(".");
		keyName.append("1");
		keyName.append("_Build");
		keyName.append(1101);
		keyName.append("_Help");
		keyName.append(800);
		keyName.append("_Release");
		keyName.append("(" + ReportEnv.releaseDate + ")");
		return keyName.toString();
	}

	private static final String productKey() {
		loadUserAndPassword();

		// The product code sits in bits 52..59 of the license value. A code of 0x10 there maps to
		// index 0 and gives "JRProd#0". An unknown code gives "JRProd#-1".
		long prodID = ReportEnv.buildLicense(userId, password) >> 52;
		prodID = prodID & 0xFF;
		int index = getProductIndex((int) prodID);
		return (PRODUCT_PREFIX + "#" + index);
	}

	private static final void loadUserAndPassword() {
		// See if UID and PWD is loaded already.
		if (userId == null || userId.length() == 0 || password == null || password.length() == 0) {
			// If not, we need to load them from the data file.
			try {
				Hashtable table = rpRW.read(new FileInputStream(getDataFilePath(installRoot)));
				userId = (String) table.get("uid");
				password = (String) table.get("password");
			} catch (Exception e) {
				log(e);
			}
		}
	}

	private static final void writeKeyValue(final String file, final String key, final String value) throws IOException {
		Hashtable table = new Hashtable();
		table.put(key, value);
		rpRW.write(file, table);
	}

	private static final String getRegFilePath() {
		String filePath = null;

		Properties property = System.getProperties();
		// Matches "Windows" in os.name regardless of case.
		boolean isWin = property.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1;
		String libPath = property.getProperty("java.library.path");
		String pathSep = property.getProperty("path.separator");
		if (isWin) {
			int pos = -1;
			int start;
			int end;

			String path = libPath.toUpperCase();
			// Get root path under which shows "WINNT".
			if (path.indexOf("WINNT\\SYSTEM32") != -1) { // WINNT\SYSTEM32
				pos = path.indexOf("WINNT\\SYSTEM32");
			} else if (path.indexOf("WINDOWS\\SYSTEM32") != -1) { // WINDOWS\SYSTEM32
				pos = path.indexOf("WINDOWS\\SYSTEM32");
			} else if (path.indexOf("WINNT") != -1) { // WINNT
				pos = path.indexOf("WINNT");
			} else if (path.indexOf("WINDOWS") != -1) { // WINDOWS
				pos = path.indexOf("WINDOWS");
			} else {
				pos = 0;
			}

			// Cuts out the single path entry that holds pos. For
			// "C:\JAVA;C:\WINDOWS\SYSTEM32;D:\X" this is "C:\WINDOWS\SYSTEM32", in upper case
			// because path was upper-cased.
			start = path.lastIndexOf(pathSep, pos) + 1;
			if ((end = path.indexOf(pathSep, pos)) == -1) {
				end = path.length();
			}
			// Compose the path of REG FILE.
			filePath = path.substring(start, end) + File.separator + WINDOWS_FILE_NAME;
		} else { // UNIX systems.
			// See /usr/lib/ if it's a valid dir.
			File file = new File(LIB_DIR);
			// When /usr/lib exists, the REG FILE path is fixed there, whatever java.library.path
			// holds.
			if (file.exists()) { // OK, we got it.
				filePath = LIB_DIR + File.separator + LIB_FILE_NAME;
			} else {
				// Use the first part of library path.
				int end = libPath.indexOf(pathSep);
				filePath = libPath.substring(0, end) + File.separator + LIB_FILE_NAME;
			}
		}
		return filePath;
	} // end of getRegFilePath()

	/** Return the path of the data file under the given root path. */
	private static String getDataFilePath(String rootPath) {
		// "a" and "a/" resolve to the same data file.
		if (!rootPath.endsWith(File.separator)) {
			rootPath += File.separator;
		}
		return rootPath + rpRW.FILE_PATH;
	}

	//////////////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////////////
	private static final String PROTOCOL = "http";
	private static final String HOST = "www.vendor.example";
	private static final String PORT = "8080";
	private static final String REG_PATH = "servlets/jregister";
	private static final String SUPPORT_EMAIL = "support@vendor.example";

	private static final int DEFAULT_INDEX = 1;

	//////////////////////////////////////////////////////////////
	// Connect with the registration server and submit request.
	//////////////////////////////////////////////////////////////
	private String requestRegistration(String url) throws RegisterException {
		URL urlObj;
		URLConnection connection;
		BufferedReader reader = null;
		try {
			QueryString query = new QueryString();
			query.addQuery("COMPANY", company);
			query.addQuery("FIRSTNAME", firstName);
			query.addQuery("LASTNAME", lastName);
			query.addQuery("EMAIL", email);
			query.addQuery("PHONE", phone);
			if (isv == null) {
				isv = "";
			}
			query.addQuery("ISVNAME", isv);
			if (userId == null) {
				userId = "";
			}
			// The empty-string substitutions above persist in the fields after the request.
			query.addQuery("USERID", userId);
			query.addQuery("IPS", ipAddresses);
			query.addQuery("EXTTIMES", extTimes + "");
			query.addQuery("MACHINECODE", machineCode + "");
			// PRODUCTID is 1-based. A null prdName falls back to the first product and is stored
			// in the field. setPrdName admits only listed names, so the value sent is always 1..9.
			query.addQuery("PRODUCTID", getPrdID(prdName = (prdName == null ? getPrdList()[DEFAULT_INDEX - 1] : prdName)) + 1 + "");
			query.addQuery("GRACEPERIOD", this.gracePeriod + "");
			query.addQuery("ADDINFOS", buildAddInfos(installRoot));

			String queryStr = query.toString();
			if (queryStr.length() != 0) {
				url += "?" + queryStr;
			}
			urlObj = new URL(url);
			connection = urlObj.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Read the response
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only the first line of the reply is returned.
			return reader.readLine();
		} catch (MalformedURLException e) {
			throw new RegisterException(1001);
		} catch (IOException e) {
			throw new RegisterException(1002);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// A failure to close throws 1003, even after a line was read.
					throw new RegisterException(1003);
				}
			}
		}
	} // end of requestRegistration()

	/**
	 * Fetch the host name and the port from
	 * "http://www.vendor.example/reg/reghost.ini". The content format should be:
	 * 
	 * <pre>
	 *  host = &lt;host name&gt;
	 *  port = 8080
	 * </pre>
	 * 
	 * @return The host name and the port.
	 */
	private static final String CONFIG_FILE_URL = "http://www.vendor.example/reg/reghost.ini";

	private String[] fetchHostPort() throws RegisterException {
		String[] hostPort = new String[2];

		URL urlObj;
		URLConnection connection;
		BufferedReader reader = null;
		try {
			urlObj = new URL(CONFIG_FILE_URL);
			connection = urlObj.openConnection();
			connection.setDoOutput(false);
			connection.setDoInput(true);

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are matched by prefix, and the last match wins. A key absent from the file
				// leaves its slot null.
				if (line.startsWith("host")) {
					hostPort[0] = line.substring(line.indexOf("=") + 1).trim();
				} else if (line.startsWith("port")) {
					hostPort[1] = line.substring(line.indexOf("=") + 1).trim();
				}
			}
		} catch (MalformedURLException e) {
			throw new RegisterException(1009);
		} catch (IOException e) {
			throw new RegisterException(1010);
		}
		return hostPort;
	} // end of fetchHostPort()

	/**
	 * Seek a product ID in the list by the code of a product.
	 * 
	 * @param productCode
	 *            The code of a product.
	 * @return The product ID, or -1 if the product is unknown.
	 */
	private static final int getProductIndex(final int productCode) {
		// The first match wins, and an unknown code gives -1.
		int result = -1;
		for (int i = 0; i < PRODUCT_CODES.length; i++) {
			if (productCode == PRODUCT_CODES[i]) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Get additional information from REGFILE and build it to string.
	 * 
	 * @return The resultant string.
	 */
	private static final String buildAddInfos(String rootPath) {
		// Without a root there is nothing to read, so nothing is sent.
		if (rootPath == null) {
			return "";
		}

		Hashtable table = null;
		try {
			table = rpRW.read(new FileInputStream(getRegFilePath()));
		} catch (FileNotFoundException e) {
			log(new RegisterException(1011));
		} catch (IOException e) {
			log(new RegisterException(1012));
		}

		// Data-file entries overwrite REG FILE entries with the same key. Each pair is sent as
		// key=value followed by CRLF.
		try { // Join two tables.
			Hashtable temp = rpRW.read(new FileInputStream(getDataFilePath(rootPath)));
			for (Enumeration keys = temp.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				table.put(key, temp.get(key));
			}
		} catch (FileNotFoundException e) {
			log(e);
		} catch (IOException e) {
			log(e);
		}

		StringBuffer additional = new StringBuffer();
		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			additional.append(key.toString() + "=" + table.get(key).toString() + "\r\n");
		}

		return additional.toString();
	}
}
