package com.mirevo.reg.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The query part of a URL, built from name and value pairs in the order they are added; names
 * and values are URL-encoded as UTF-8 and a null value is sent empty.
 */
public class QueryString {
	private StringBuffer query = new StringBuffer();

	public void addQuery(String name, String value) {
		// The '&' goes only between pairs, never before the first.
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(encode(name)).append('=').append(encode(value));
	}

	private static String encode(String text) {
		if (text == null) {
			// A null name gives "=value".
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch does not run in practice.
			return text;
		}
	}

	public String toString() {
		return query.toString();
	}
}
