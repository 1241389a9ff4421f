package com.mirevo.webservice.policy;

import java.util.Hashtable;

/**
 * The policies of a web service description by the string form of their URI (Policy values),
 * as the Normalizer looks up policy references in it.
 */
public class PolicyMap extends Hashtable {
}
