package jet.util;

import java.io.FileInputStream;
import java.util.Hashtable;

import jet.ReportEnv;

/**
 * Checks the user ID and key recorded in a product data file with the verification of
 * ReportEnv.
 */
public class KeyChecker {
	/** the user ID of the last key that checked out, null if none did */
	public static String userID;

	/**
	 * @return true if the file holds a user ID and a key that ReportEnv accepts
	 */
	public static boolean check(String fileName) {
		// Cleared first, so a failed check never leaves the user ID of an earlier success.
		userID = null;
		Hashtable table;
		try {
			table = rpRW.read(new FileInputStream(fileName));
		} catch (java.io.IOException e) {
			return false;
		}
		String uid = (String) table.get("uid");
		String password = (String) table.get("password");
		// A file without both entries is rejected before ReportEnv is asked.
		if (uid == null || password == null) {
			return false;
		}
		Object[] result = ReportEnv.check(new KeyChecker(), uid, password, ReportEnv.ENGINE_API);
		// A non-null second element of the result counts as a rejection.
		if (result[1] != null) {
			return false;
		}
		userID = uid;
		return true;
	}

	/**
	 * @return whether the key last checked asks for registration
	 */
	public static boolean isRegisterRequired() {
		return ReportEnv.isRegisterRequired();
	}
}
