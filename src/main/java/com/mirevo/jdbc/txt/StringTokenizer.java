package com.mirevo.jdbc.txt;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string at any character of the delimiters. Unlike java.util.StringTokenizer, the text
 * between two adjacent delimiters is an empty token, so fields keep their positions.
 * 
 */
public class StringTokenizer implements Enumeration {
	private String text;
	private String delimiters;
	private int position;
	private boolean done;

	public StringTokenizer(String text, String delimiters) {
		this.text = text;
		this.delimiters = delimiters;
		this.done = text == null;
	}

	public boolean hasMoreTokens() {
		return !done;
	}

	public String nextToken() {
		if (done)
			throw new NoSuchElementException();
		int end = position;
		// Stop at the next delimiter or at the end of the text.
		while (end < text.length() && delimiters.indexOf(text.charAt(end)) == -1)
			end++;
		String token = text.substring(position, end);
		// Only the end of the text ends the tokens, so "a,b," gives "a", "b" and "", and an empty
		// text gives one empty token.
		if (end >= text.length())
			done = true;
		position = end + 1;
		return token;
	}

	public int countTokens() {
		if (done)
			return 0;
		// One more token than delimiters left, because the last token runs to the end of the text.
		int count = 1;
		for (int i = position; i < text.length(); i++)
			if (delimiters.indexOf(text.charAt(i)) != -1)
				count++;
		return count;
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}
}
