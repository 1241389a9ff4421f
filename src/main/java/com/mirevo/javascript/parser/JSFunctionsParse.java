package com.mirevo.javascript.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import jet.Env;
import jet.exception.JSFileNotFoundException;
import jet.exception.JSIOException;
import jet.log.JRLogger;

/**
 * 解析js文件或js代码块中的函数数据
 */
public class JSFunctionsParse {
	/**
	 * FunctionDeclaration objects found during the current parse, in source order; emptied by each
	 * public getter after copying.
	 */
	private LinkedList declarationList = new LinkedList();

	/**
	 * Parameter names of the declaration being read, added as each one ends at ',' or ')'; cleared
	 * whenever the declaration is abandoned.
	 */
	private LinkedList params = new LinkedList();

	/**
	 * buffers for function name and its parameter
	 */
	private StringBuffer nameBuffer = new StringBuffer();

	/**
	 * Characters of the parameter currently being read; moved into params and emptied at each ','
	 * or ')'.
	 */
	private StringBuffer paramBuffer = new StringBuffer();

	/**
	 * BufferedReader to parse file stream
	 */
	private BufferedReader reader;

	/**
	 * <p>
	 * current represent the last read Char in the file stream;
	 * </p>
	 */
	private int current;

	/**
	 * hold the encoding of the file: 0 default, 1 utf-8, 4 utf-16 without bom
	 */
	private int encoding;

	/**
	 * hold the encoding detected for the parsed string
	 */
	private int stringEncoding;

	/**
	 * parser state
	 */
	private int state;

	/**
	 * buffer to hold the text of the last doc comment
	 */
	private StringBuffer bodyBuffer = new StringBuffer();

	private static JRLogger logger = JRLogger.getLogger(Env.class.getName());

	/**
	 * State 0 is the start state, and -1 in current means no character has been read yet.
	 */
	public JSFunctionsParse() {
		encoding = 0;
		stringEncoding = 0;
		state = 0;
		current = -1;
	}

	/**
	 * Only ASCII letters, '_' and '$' qualify, so a name or parameter starting with any other
	 * character makes the parser drop that declaration.
	 */
	private boolean isIdentifierStart(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'
				|| c == '$')
			return true;
		else
			return false;
	}

	private boolean isWhitespace(char c) {
		if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
			return true;
		else
			return false;
	}

	private boolean isDigit(char c) {
		if (c >= '0' && c <= '9')
			return true;
		return false;
	}

	/**
	 * 根据不同的编码打开不同的输入流
	 * 
	 * @param filePath
	 * @throws IOException
	 */
	private BufferedReader openReader(String filePath) throws IOException {
		// get file encoding
		encoding = FileEncoding.getFileEncoding(filePath);

		// The encoding is detected first, and the stream is then decoded with the matching
		// charset.
		FileInputStream fileInputStream = new FileInputStream(filePath);
		BufferedReader re;
		if (encoding == FileEncoding.UTF16) {
			InputStreamReader isr = new InputStreamReader(fileInputStream,
					"UTF-16");
			re = new BufferedReader(isr);
		} else if (encoding == FileEncoding.UTF8) {
			InputStreamReader isr = new InputStreamReader(fileInputStream,
					"UTF8");
			re = new BufferedReader(isr);
		} else {
			// Any other detected encoding falls back to the platform default charset.
			InputStreamReader isr = new InputStreamReader(fileInputStream);
			re = new BufferedReader(isr);
		}
		return re;
	}
	
	/**
	 * Clears everything tied to one parse so the next parse starts in state 0. declarationList is
	 * left alone, because the public getters still have to copy it out before clearing it.
	 */
	private void reset(){
		nameBuffer.delete(0, nameBuffer.length());
		paramBuffer.delete(0, paramBuffer.length());
		params.clear();
		bodyBuffer.setLength(0);
		
		state = 0;
		encoding = 0;	
		current = -1;
	}

	/**
	 * return next state with state and current
	 */
	private int nextState(char current) {
		// Advances the machine by one character and returns the new state. Along the way it
		// appends to or clears nameBuffer, paramBuffer, params and bodyBuffer, and in state 24 it
		// stores a finished declaration.
		switch (state) {
		// Only states 0 and 25 (whitespace or a finished comment) lead to state 5. So "function"
		// is recognised only at the very start or after whitespace or a comment.
		case 0: // initial
			switch (current) {
			case '/':
				state = 2;
				break;
			case '<':
				state = 3;
				break;
			case 'f':
			case 'F':
				state = 5;
				break;
			case '"':
				state = 29;
				break;
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 25;
				break;
			default:
				state = 1;
				break;
			}
			break;
		// State 1 has no 'f' case, so in text like "xfunction a()" the keyword is never matched.
		case 1: // any other character
			switch (current) {
			case '/':
				state = 2;
				break;
			case '<':
				state = 3;
				break;
			case '"':
				state = 29;
				break;
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 25;
				break;
			default:
				state = 1;
				break;
			}
			break;
		case 2: // '/'
			switch (current) {
			case '<':
				state = 3;
				break;
			case '/':
				state = 4;
				break;
			case '*':
				state = 35;
				break;
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 25;
				break;
			default:
				state = 1;
				break;
			}
			break;
		case 35: // "/*"
			if (current == '*') {
				state = 36;
			} else {
				state = 27;
			}
			break;
		case 36: // "/**"
			if (current == '/') {
				state = 25;
			} else if (current == '*') {
				state = 36;
			} else {
				// The first text character starts a fresh body, so an earlier doc comment that was
				// never used is discarded.
				bodyBuffer.setLength(0);

				bodyBuffer.append(current);
				state = 37;
			}
			break;
		case 37: // doc comment text
			if (current == '*')
				state = 38;
			else
				state = 37;

			bodyBuffer.append(current);
			break;
		case 27: // block comment
			if (current == '*')
				state = 28;
			else
				state = 27;
			break;
		case 28: // '*' inside a block comment
			if (current == '/')
				state = 25;
			else if (current == '*')
				state = 28;
			else
				state = 27;
			break;
		case 38: // '*' inside doc comment text
			if (current == '/') {
				bodyBuffer.deleteCharAt(bodyBuffer.length() - 1);
				state = 25;
				break;
			} else if (current == '*')
				state = 38;
			else
				state = 37;

			bodyBuffer.append(current);
			break;
		// '<' followed by "!--" enters an HTML comment, which is skipped until "-->".
		case 3: // '<'
			switch (current) {
			case '!':
				state = 30;
				break;
			case '<':
				state = 3;
				break;
			case '/':
				state = 2;
				break;
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 25;
				break;
			default:
				state = 1;
				break;
			}
			break;
		case 30: // "<!"
			if (current == '-')
				state = 31;
			else if (current == ' ' || current == '\r' || current == '\n'
					|| current == '\t')
				state = 25;
			else
				state = 1;
			break;
		case 31: // "<!-"
			if (current == '-')
				state = 32;
			else if (current == ' ' || current == '\r' || current == '\n'
					|| current == '\t')
				state = 25;
			else
				state = 1;
			break;
		case 32: // html comment
			if (current == '-')
				state = 33;
			else
				state = 32;
			break;
		case 33: // '-' inside an html comment
			if (current == '-')
				state = 34;
			else
				state = 32;
			break;
		case 34: // "--" inside an html comment
			if (current == '>')
				state = 25;
			else if (current == '-')
				state = 34;
			else
				state = 32;
			break;
		case 25: // whitespace
			switch (current) {
			case 'f':
			case 'F':
				state = 5;
				break;
			case '<':
				state = 3;
				bodyBuffer.setLength(0);
				break;
			case '"':
				state = 29;
				bodyBuffer.setLength(0);
				break;
			case '/':
				state = 2;
				bodyBuffer.setLength(0);
				break;
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 25;
				break;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		// States 5 to 12 match the rest of "function" one letter at a time, with the first letter
		// 'f' or 'F'. The first mismatch drops to state 1 and clears the pending doc comment.
		case 5: // "f"
			switch (current) {
			case 'u':
				state = 6;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 6: // "fu"
			switch (current) {
			case 'n':
				state = 7;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 7: // "fun"
			switch (current) {
			case 'c':
				state = 8;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 8: // "func"
			switch (current) {
			case 't':
				state = 9;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 9: // "funct"
			switch (current) {
			case 'i':
				state = 10;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 10: // "functi"
			switch (current) {
			case 'o':
				state = 11;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 11: // "functio"
			switch (current) {
			case 'n':
				state = 12;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;
			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 12: // "function"
			// The keyword must be followed by whitespace, so "function(" (an anonymous function)
			// is never recorded.
			switch (current) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				state = 13;
				break;
			case '/':
				state = 2;
			case '<':
				state = 3;

			default:
				state = 1;
				bodyBuffer.setLength(0);
				break;
			}
			break;
		case 13: // whitespace after "function"
			// Leading whitespace after the keyword is skipped, and the first name character must
			// be an identifier start.
			if (this.isIdentifierStart(current)) {
				nameBuffer.append(current);
				state = 14;
			} else if (this.isWhitespace(current))
				state = 13;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				bodyBuffer.setLength(0);
			}
			break;
		case 14: // function name
			// Digits are accepted after the first character, e.g. "f2".
			if (this.isIdentifierStart(current) || this.isDigit(current)) {
				nameBuffer.append(current);
				state = 14;
			} else if (this.isWhitespace(current))
				state = 15;
			else if (current == '(')
				state = 16;
			else if (current == '.') {
				// A dot is kept in the name, so "function a.b()" is recorded with the name "a.b";
				// the character after the dot must start an identifier.
				state = 26;
				nameBuffer.append(current);
			}else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
			}
			break;
		case 15: // whitespace after the function name
			if (current == '(')
				state = 16;
			else if (this.isWhitespace(current))
				state = 15;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
			}
			break;
		case 16: // '('
			// A ')' right after '(' leads to state 24 with params empty, giving a declaration with
			// zero parameters.
			if (this.isIdentifierStart(current)) {
				state = 18;
				paramBuffer.append(current);
			} else if (this.isWhitespace(current))
				state = 17;
			else if (current == ')')
				state = 24;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
			}
			break;
		case 17: // whitespace before the first parameter
			if (this.isIdentifierStart(current)) {
				state = 18;
				paramBuffer.append(current);
			} else if (this.isWhitespace(current))
				state = 17;
			else if (current == ')')
				state = 24;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
			}
			break;
		case 18: // first parameter
			if (this.isIdentifierStart(current) || this.isDigit(current)) 
				paramBuffer.append(current);
			else if (this.isWhitespace(current))
				state = 19;
			else if (current == ')') {
				state = 24;
				// Returning 24 here makes the caller pass this ')' in again, and state 24 then
				// stores the declaration.
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else if (current == ',') {
				state = 20;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				paramBuffer.delete(0, paramBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		case 19: // whitespace after the first parameter
			if (current == ',') {
				state = 20;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());

			} else if (this.isWhitespace(current))
				state = 19;

			else if (current == ')') {
				state = 24;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				paramBuffer.delete(0, paramBuffer.length());
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		case 20: // ',' between parameters
			if (this.isIdentifierStart(current)) {
				state = 22;
				paramBuffer.append(current);
			} else if (this.isWhitespace(current))
				state = 21;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;

				nameBuffer.delete(0, nameBuffer.length());
				paramBuffer.delete(0, paramBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		case 21: // whitespace after ','
			if (this.isIdentifierStart(current)) {
				state = 22;
				paramBuffer.append(current);
			} else if (this.isWhitespace(current))
				state = 21;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				paramBuffer.delete(0, paramBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		case 22: // next parameter
			if (this.isIdentifierStart(current) || this.isDigit(current)) 
				paramBuffer.append(current);
			else if (this.isWhitespace(current))
				state = 23;
			else if (current == ',') {
				state = 20;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else if (current == ')') {
				state = 24;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				paramBuffer.delete(0, paramBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		case 23: // whitespace after the next parameter
			if (current == ')') {
				state = 24;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else if (current == ',') {
				state = 20;
				params.add(paramBuffer.toString());
				paramBuffer.delete(0, paramBuffer.length());
			} else if (this.isWhitespace(current))
				state = 23;
			else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				nameBuffer.delete(0, nameBuffer.length());
				paramBuffer.delete(0, paramBuffer.length());
				bodyBuffer.setLength(0);
				params.clear();
			}
			break;
		// Builds and stores the declaration. For example, "function add(a, b)" gives the name
		// "add" and the parameters {"a", "b"}. The character passed here is ignored, and all
		// buffers are emptied for the next match.
		case 24: { // ')' ends a declaration, store it
			FunctionDeclaration functionDeclaration;
			String[] parameters = new String[params.size()];
			
			//get all function parameters
			for (int i = 0; i < params.size(); i++) {
				parameters[i] = (String) params.get(i);
			}

			// Turns the captured doc comment into the body text; it is empty if no doc comment
			// came just before.
			String body = cleanBody();
			functionDeclaration = new FunctionDeclaration(nameBuffer
					.toString(), parameters, body);
			declarationList.add(functionDeclaration);

			state = 1;

			nameBuffer.delete(0, nameBuffer.length());
			paramBuffer.delete(0, paramBuffer.length());
			bodyBuffer.setLength(0);
			params.clear();
			break;
		}
		case 26: // '.' inside the function name
			if (this.isIdentifierStart(current)) {
				nameBuffer.append(current);
				state = 14;
			} else {
				switch (current) {
				case '/':
					state = 2;
				case '<':
					state = 3;
					break;
				default:
					break;
				}
				state = 1;
				
				nameBuffer.delete(0, nameBuffer.length());
				bodyBuffer.setLength(0);
			}
			break;
		default:
			break;
		}
		return state;
	}

	/**
	 * 解析js文件中的数据
	 * 
	 * @param filePath
	 * @throws IOException
	 */
	private void parseFile(String filePath) throws IOException {
		// use different decode method to decode data
		try {
			// A missing file is logged and rethrown before any state changes, so the public getter
			// can wrap it.
			reader = openReader(filePath);
		} catch (FileNotFoundException fnfe) {
			logger.error("file not find", fnfe);
			System.err.println("[JSCP]file not find error occur ! ");
			throw fnfe;
		} catch (IOException ioe) {
			logger.error("IO error occur!!");
			throw ioe;
		}

		// read returns an int so that -1 can mark end of stream, which is why current is kept as
		// an int.
		current = reader.read();
		while (current != -1) {
			state = nextState((char) current);
			// on state 24 the same character is passed again so that nextState stores the declaration
			if (state != 24) {
				if (state == 4) {
					// "//" line comment
					nameBuffer.delete(0, nameBuffer.length());
					paramBuffer.delete(0, paramBuffer.length());
					bodyBuffer.setLength(0);
					params.clear();

					// Entered on the second '/'. The loop reads until the next '\r' or '\n' or end
					// of stream, and the read at the bottom of the loop then steps past that line
					// break.
					char comment = (char) current;
					while (
							current != -1 
							&& comment != '\r'
							&& comment != '\n'
					){
						current = reader.read();
						comment = (char)current;
					}
					
					// Treated as whitespace, so a "function" at the start of the next line is
					// still recognised.
					state = 25;
				} else if (state == 29) {
					// string literal
					nameBuffer.delete(0, nameBuffer.length());
					paramBuffer.delete(0, paramBuffer.length());
					bodyBuffer.setLength(0);
					params.clear();
					
					// Steps past the opening quote to the first character inside the string.
					current = reader.read();
					
					char quote = (char)current;		
					while (
							current != -1 && 
							quote != '"'
					){
						// A backslash consumes one extra character, so in "a\"b" the escaped quote
						// does not end the string.
						if(quote == '\\')//escape \" in javascript
							current = reader.read();
						
						current = reader.read();
						quote = (char)current;	
					}
					
					// The closing quote is skipped by the read below. State 1 means a "function"
					// that directly follows a string is not matched.
					state = 1;
				}
				
				current = reader.read();
			}
		}

		// Reached only at end of stream. Closing the reader and resetting leaves the instance
		// ready for another call.
		reader.close();
		
		reset();
	}
	
	/**
	 * decode string to ascii
	 * @param orignial
	 */
	private String decode(String orignial){
		// The detected string encoding decides whether the text is repacked before parsing.
		stringEncoding = FileEncoding.getStringEncoding(orignial);
		
		if (stringEncoding == 2)
		{			
			// In this case the characters at indexes 2, 4, 6 and so on are each narrowed to a byte
			// and decoded with the platform default charset. The branch below does the same from
			// index 3.
			byte[] ascii = new byte[orignial.length() / 2 + 2];

			int j = 2;
			for(int i = 0; j < orignial.length(); ++i){
				ascii[i] = (byte)orignial.charAt(j);
				j += 2;
			}
			
			return new String(ascii);
		}
		else if (stringEncoding == 3){			
			int length = orignial.length();
			byte[] ascii = new byte[length / 2 + 2];

			int j = 3;
			for(int i = 0; j < length; ++i){
				ascii[i] = (byte)orignial.charAt(j);
				j += 2;
			}
			
			return new String(ascii);
		}
			
		// Any other detected encoding leaves the string unchanged.
		return orignial;
	}
	
	/**
	 * parse string to get functiondeclaration list
	 * @param str
	 */
	private void parseString(String str){
		// Null or empty input adds nothing, so the getter returns an empty array.
		if (str == null || str.length() == 0)
			return ;
		
		int i = 0;
		char current = 0;
		
		int length = str.length();	
		// The length is read again because decode can return a string of a different length.
		str = decode(str);
		length = str.length();	
			
		while(i < length){			
			current = str.charAt(i);			
			state = nextState(current);

			// on state 24 the same character is passed again so that nextState stores the declaration
			if (state != 24) {
				if (state == 4) {
					// "//" line comment
					nameBuffer.delete(0, nameBuffer.length());
					paramBuffer.delete(0, paramBuffer.length());
					bodyBuffer.setLength(0);
					params.clear();

					// Mirrors the file version: i stops on the line break or on the last
					// character, and the ++i below moves past it.
					current = str.charAt(i);
					while (i < length - 1
							&& current != '\r'
							&& current != '\n'
					){
						++i;
						current = str.charAt(i);
					}
					
					state = 25;
				}else if (state == 29) {
					// string literal
					nameBuffer.delete(0, nameBuffer.length());
					paramBuffer.delete(0, paramBuffer.length());
					bodyBuffer.setLength(0);
					params.clear();
					
					// Moves from the opening quote to the first character inside the string.
					i++;
					current = str.charAt(i);
					while (i < length - 1 && 
							current != '"'
					){
						if(current == '\\')//escape \" in javascript
							i++;
						
						i++;
						current = str.charAt(i);
					}
					
					state = 1;
				}
				
				++i;
			}
		}
		
		// Restores the initial state, as parseFile does, so a later call starts from state 0.
		reset();
	}


	/**
	 * get functiondeclaration array from js file
	 * @param path
	 */
	public FunctionDeclaration[] getDeclarationListFromFile(String path)
			throws JSFileNotFoundException, JSIOException {
		try {
			// Fills declarationList through parseFile.
			this.parseFile(path);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it has to be caught first to
			// get its own exception type.
			String[] args = { "js file not found!", path };
			throw new JSFileNotFoundException(
					219020, args, e);
		} catch (IOException e) {
			String[] args = { "IO error occur!", path };
			throw new JSIOException(219021,
					args, e);
		}

		// Copies the raw LinkedList into a typed array in the order the declarations were found.
		FunctionDeclaration[] functionDeclarations = new FunctionDeclaration[declarationList
				.size()];

		for (int i = 0; i < declarationList.size(); i++) {
			functionDeclarations[i] = (FunctionDeclaration) declarationList
					.get(i);
		}

		// Emptying the list keeps results from piling up across calls on the same instance.
		declarationList.clear();
		return functionDeclarations;
	}

	/**
	 * get functiondeclaration array from js string
	 * @param jsString
	 */
	public FunctionDeclaration[] getDeclarationListFromString(
			String jsString)  {
		// Unlike the file variant, no checked exceptions are thrown, because the input is already
		// in memory.
		this.parseString(jsString);
		FunctionDeclaration[] functionDeclarations = new FunctionDeclaration[declarationList
				.size()];

		for (int i = 0; i < declarationList.size(); i++) {
			functionDeclarations[i] = (FunctionDeclaration) declarationList
					.get(i);
		}
		
		declarationList.clear();
		return functionDeclarations;
	}	
	
	/**
	 * 去除注释每行前面的空白和星号
	 */
	private String cleanBody(){
		String body = this.bodyBuffer.toString().trim();
		StringBuffer string = new StringBuffer(body.length());
		
		// bStart is true at the start of each line, while leading blanks and at most one '*' are
		// being stripped.
		boolean bStart = true;
		//a leading * was dropped from the current line
		boolean bStar = false;
		
		for(int i = 0; i < body.length(); ++i){
			char c = body.charAt(i);
			if(bStart){
				// Line breaks are kept, so the body keeps the comment's line layout.
				if (c == '\r' || c == '\n'){
					string.append(c);
				}
				else if(c == ' ' || c == '\t')
					continue;
				else {
					bStart = false;
					// Only one leading '*' per line is dropped; a second '*' is kept as text.
					if (c == '*')
						bStar = true;
					else
						string.append(c);
				}
			}
			else if(c == '\r' || c == '\n'){
				string.append(c);
				// The next line starts its own stripping of leading blanks and '*'.
				bStart = true;
			}
			else if(c == ' ' || c == '\t'){
				// skip the blanks that follow a leading *
				if(!bStar)
					string.append(c);
			}
			else{
				string.append(c);
				bStar = false;
			}
		}		
		
		// For example, the captured text "\n * Adds two.\n " becomes "Adds two.".
		return string.toString();	
	}

}
