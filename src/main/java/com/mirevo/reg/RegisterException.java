package com.mirevo.reg;

/**
 * A step of the registration failed. The code tells which: 1001-1003 and 1009-1010 reaching the
 * registration server, 1004 decoding, 1005-1008 and 1011-1012 reading or writing the
 * registration files, 1013 no registration code in the server's response.
 */
public class RegisterException extends Exception {
	private int code;

	public RegisterException(int code) {
		// The message carries only the number; callers branch on getCode.
		super("Registration error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
