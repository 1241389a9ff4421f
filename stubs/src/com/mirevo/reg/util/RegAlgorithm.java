package com.mirevo.reg.util;

/**
 * STAND-IN for the vendor's registration code algorithm, which is not available. It reads no
 * registration code: every code is refused, so RegisterAPI keeps asking for registration once the
 * grace period is over. It makes and accepts no code.
 */
public class RegAlgorithm {
	/**
	 * The number of extensions a code grants; -1 as no code is readable, which leaves no days.
	 */
	public static int getExtNum(String regCode) {
		return -1;
	}

	/**
	 * The machine number a code was issued for; none, as machines are numbered 0 to 10000 and
	 * -1 stands for an unknown one.
	 */
	public static int getMacNum(String regCode) {
		return Integer.MIN_VALUE;
	}

	/**
	 * Whether a code was issued for the ISV; never.
	 */
	public static boolean checkISV(String regCode, String isv) {
		return false;
	}
}
