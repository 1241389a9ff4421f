package com.mirevo.jdbc.xml;

/**
 * A named part of the ruler of XMLReader.
 * 
 */
abstract class Rule {
	/**
	 * Package-private, so code in this package sets the name directly.
	 */
	String name;
}
