/*
 * Turns formula text into BIFF8 ptg bytes by recursive descent. compile resets the cursor and
 * output, then comparison calls concat, additive, multiplicative, power, unary and primary in
 * turn; each level handles one precedence tier and calls the tighter one for its operands. Every
 * level writes its operands before its operator, so the bytes come out in reverse Polish order.
 * pos into text and the out buffer are shared by all these methods, so one Script compiles one
 * formula at a time. Parse problems are thrown as IllegalArgumentException and caught once in
 * compile.
 */
package jet.export.excel.imp.xls;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Compiles the text of an Excel formula (without or with the leading '=') into the parsed tokens
 * (ptgs, in reverse Polish order) that a FORMULA record holds. It knows numbers, strings,
 * booleans, error values, cell and area references with '$' for absolute parts, references to
 * other sheets as SheetN!A1 (N-1 is the sheet's place in EXTERNSHEET), the operators with their
 * precedence, parentheses and the common worksheet functions. Problems are counted in
 * errorCount and described in getErrors; compile then returns null.
 */
public class Script
{
	/**
	 * Reset by each compile; a nonzero value after it means compile returned null.
	 */
	public int errorCount;
	private StringBuffer errors = new StringBuffer();
	private StringBuffer warnings = new StringBuffer();

	private String text;
	private int pos;
	/**
	 * Collects the token bytes of the formula being compiled; a new buffer is made by each
	 * compile.
	 */
	private ByteArrayOutputStream out;

	private static final int PTGADD = 0x03;
	private static final int PTGSUB = 0x04;
	private static final int PTGMUL = 0x05;
	private static final int PTGDIV = 0x06;
	private static final int PTGPOWER = 0x07;
	private static final int PTGCONCAT = 0x08;
	private static final int PTGLT = 0x09;
	private static final int PTGLE = 0x0A;
	private static final int PTGEQ = 0x0B;
	private static final int PTGGE = 0x0C;
	private static final int PTGGT = 0x0D;
	private static final int PTGNE = 0x0E;
	private static final int PTGUPLUS = 0x12;
	private static final int PTGUMINUS = 0x13;
	private static final int PTGPERCENT = 0x14;
	private static final int PTGPAREN = 0x15;
	private static final int PTGMISSARG = 0x16;
	private static final int PTGSTR = 0x17;
	private static final int PTGERR = 0x1C;
	private static final int PTGBOOL = 0x1D;
	private static final int PTGINT = 0x1E;
	private static final int PTGNUM = 0x1F;
	private static final int PTGFUNCV = 0x41;
	private static final int PTGFUNCVARV = 0x42;
	/** reference tokens; value class adds 0x20 to the reference class codes */
	private static final int PTGREF = 0x24;
	private static final int PTGAREA = 0x25;
	private static final int PTGREF3D = 0x3A;
	private static final int PTGAREA3D = 0x3B;
	/**
	 * Added to a reference code when the reference is read as a value outside function arguments,
	 * so PTGREF 0x24 becomes 0x44.
	 */
	private static final int VALUECLASS = 0x20;

	/** function name to { index, least arguments, most arguments (-1 for any) } */
	private static final Hashtable FUNCTIONS = new Hashtable();

	/**
	 * Each entry is {built-in function index, fewest arguments, most arguments}; call checks the
	 * count against the last two and picks the token form from whether they are equal.
	 */
	private static void function(String name, int index, int min, int max)
	{
		FUNCTIONS.put(name, new int[] { index, min, max });
	}

	static
	{
		function("COUNT", 0, 0, -1);
		function("IF", 1, 2, 3);
		function("ISNA", 2, 1, 1);
		function("ISERROR", 3, 1, 1);
		function("SUM", 4, 0, -1);
		function("AVERAGE", 5, 1, -1);
		function("MIN", 6, 1, -1);
		function("MAX", 7, 1, -1);
		function("ROW", 8, 0, 1);
		function("COLUMN", 9, 0, 1);
		function("NA", 10, 0, 0);
		function("NPV", 11, 2, -1);
		function("STDEV", 12, 1, -1);
		function("DOLLAR", 13, 1, 2);
		function("FIXED", 14, 1, 3);
		function("SIN", 15, 1, 1);
		function("COS", 16, 1, 1);
		function("TAN", 17, 1, 1);
		function("ATAN", 18, 1, 1);
		function("PI", 19, 0, 0);
		function("SQRT", 20, 1, 1);
		function("EXP", 21, 1, 1);
		function("LN", 22, 1, 1);
		function("LOG10", 23, 1, 1);
		function("ABS", 24, 1, 1);
		function("INT", 25, 1, 1);
		function("SIGN", 26, 1, 1);
		function("ROUND", 27, 2, 2);
		function("LOOKUP", 28, 2, 3);
		function("INDEX", 29, 2, 4);
		function("REPT", 30, 2, 2);
		function("MID", 31, 3, 3);
		function("LEN", 32, 1, 1);
		function("VALUE", 33, 1, 1);
		function("TRUE", 34, 0, 0);
		function("FALSE", 35, 0, 0);
		function("AND", 36, 1, -1);
		function("OR", 37, 1, -1);
		function("NOT", 38, 1, 1);
		function("MOD", 39, 2, 2);
		function("VAR", 46, 1, -1);
		function("TEXT", 48, 2, 2);
		function("RAND", 63, 0, 0);
		function("DATE", 65, 3, 3);
		function("TIME", 66, 3, 3);
		function("DAY", 67, 1, 1);
		function("MONTH", 68, 1, 1);
		function("YEAR", 69, 1, 1);
		function("WEEKDAY", 70, 1, 2);
		function("HOUR", 71, 1, 1);
		function("MINUTE", 72, 1, 1);
		function("SECOND", 73, 1, 1);
		function("NOW", 74, 0, 0);
		function("ROWS", 76, 1, 1);
		function("COLUMNS", 77, 1, 1);
		function("OFFSET", 78, 3, 5);
		function("SEARCH", 82, 2, 3);
		function("ATAN2", 97, 2, 2);
		function("ASIN", 98, 1, 1);
		function("ACOS", 99, 1, 1);
		function("CHOOSE", 100, 2, -1);
		function("HLOOKUP", 101, 3, 4);
		function("VLOOKUP", 102, 3, 4);
		function("LOG", 109, 1, 2);
		function("CHAR", 111, 1, 1);
		function("LOWER", 112, 1, 1);
		function("UPPER", 113, 1, 1);
		function("PROPER", 114, 1, 1);
		function("LEFT", 115, 1, 2);
		function("RIGHT", 116, 1, 2);
		function("EXACT", 117, 2, 2);
		function("TRIM", 118, 1, 1);
		function("REPLACE", 119, 4, 4);
		function("SUBSTITUTE", 120, 3, 4);
		function("CODE", 121, 1, 1);
		function("FIND", 124, 2, 3);
		function("ISTEXT", 127, 1, 1);
		function("ISNUMBER", 128, 1, 1);
		function("ISBLANK", 129, 1, 1);
		function("T", 130, 1, 1);
		function("N", 131, 1, 1);
		function("DATEVALUE", 140, 1, 1);
		function("TIMEVALUE", 141, 1, 1);
		function("COUNTA", 169, 0, -1);
		function("PRODUCT", 183, 0, -1);
		function("FACT", 184, 1, 1);
		function("TRUNC", 197, 1, 2);
		function("ROUNDUP", 212, 2, 2);
		function("ROUNDDOWN", 213, 2, 2);
		function("RANK", 216, 2, 3);
		function("ADDRESS", 219, 2, 5);
		function("TODAY", 221, 0, 0);
		function("MEDIAN", 227, 1, -1);
		function("SUMPRODUCT", 228, 1, -1);
		function("FLOOR", 285, 2, 2);
		function("CEILING", 288, 2, 2);
		function("CONCATENATE", 336, 1, -1);
		function("POWER", 337, 2, 2);
		function("RADIANS", 342, 1, 1);
		function("DEGREES", 343, 1, 1);
		function("SUBTOTAL", 344, 2, -1);
		function("SUMIF", 345, 2, 3);
		function("COUNTIF", 346, 2, 2);
		function("COUNTBLANK", 347, 1, 1);
	}

	/**
	 * ERRORS and ERRORCODES are parallel: the text at position i is written with the code at
	 * position i, so #DIV/0! becomes 0x07.
	 */
	private static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?",
		"#NUM!", "#N/A" };
	private static final int[] ERRORCODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

	/**
	 * Returns the tokens of formula, or null when it has errors. formula names the cell for the
	 * messages.
	 */
	public byte[] compile(String source, Formula formula)
	{
		errorCount = 0;
		// Surrounding spaces and one leading '=' are dropped, so "=A1+1" and "A1+1" compile the
		// same.
		text = source.trim();
		if (text.startsWith("="))
			text = text.substring(1);
		pos = 0;
		out = new ByteArrayOutputStream();
		try
		{
			// The whole formula is parsed outside any function call, so its bare references take
			// the value class.
			comparison(false);
			skipSpaces();
			// Parsing can stop before the end, as in "1 2", where the second number is never
			// consumed; the leftover is reported here.
			if (pos < text.length())
				error("unexpected '" + text.charAt(pos) + "' at " + (pos + 1));
		}
		catch (IllegalArgumentException e)
		{
			// Parsing stops at the first thrown problem, which lands here as a single error entry.
			error(e.getMessage());
		}
		if (out.size() == 0 && errorCount == 0)
			error("empty formula");
		return errorCount == 0 ? out.toByteArray() : null;
	}

	public StringBuffer getErrors()
	{
		return errors;
	}

	public StringBuffer getWarnnings()
	{
		return warnings;
	}

	private void error(String message)
	{
		errorCount++;
		if (errors.length() > 0)
			errors.append("; ");
		errors.append(message);
	}

	private void skipSpaces()
	{
		while (pos < text.length() && text.charAt(pos) == ' ')
			pos++;
	}

	/**
	 * Skips spaces before matching, so operators may be surrounded by blanks; pos moves past s
	 * only on a match.
	 */
	private boolean take(String s)
	{
		skipSpaces();
		if (text.startsWith(s, pos))
		{
			pos += s.length();
			return true;
		}
		return false;
	}

	private void emit(int b)
	{
		out.write(b & 0xFF);
	}

	/**
	 * Little-endian: the low byte first, so 0x0102 is written as 02 01.
	 */
	private void emitShort(int v)
	{
		emit(v);
		emit(v >> 8);
	}

	/** comparisons bind loosest: = <> < > <= >= */
	private void comparison(boolean inArgs)
	{
		concat(inArgs);
		while (true)
		{
			int op;
			// Two-character operators are tried before their one-character prefixes, else "<="
			// would be read as "<" followed by a stray "=".
			if (take("<>"))
				op = PTGNE;
			else if (take("<="))
				op = PTGLE;
			else if (take(">="))
				op = PTGGE;
			else if (take("<"))
				op = PTGLT;
			else if (take(">"))
				op = PTGGT;
			else if (take("="))
				op = PTGEQ;
			else
				return;
			// Right operand first, then the operator; the loop makes comparisons left-associative,
			// so "1<2=TRUE" emits 1 2 LT TRUE EQ.
			concat(inArgs);
			emit(op);
		}
	}

	private void concat(boolean inArgs)
	{
		// & binds looser than + and -, so "1+2&3" emits 1 2 ADD 3 CONCAT.
		additive(inArgs);
		while (take("&"))
		{
			additive(inArgs);
			emit(PTGCONCAT);
		}
	}

	private void additive(boolean inArgs)
	{
		// For "8-2-1" the loop emits 8 2 SUB 1 SUB, which is (8-2)-1.
		multiplicative(inArgs);
		while (true)
		{
			if (take("+"))
			{
				multiplicative(inArgs);
				emit(PTGADD);
			}
			else if (take("-"))
			{
				multiplicative(inArgs);
				emit(PTGSUB);
			}
			else
				return;
		}
	}

	private void multiplicative(boolean inArgs)
	{
		// For "1+2*3", additive holds 1 while this level reads 2*3, so the tokens are 1 2 3 MUL
		// ADD.
		power(inArgs);
		while (true)
		{
			if (take("*"))
			{
				power(inArgs);
				emit(PTGMUL);
			}
			else if (take("/"))
			{
				power(inArgs);
				emit(PTGDIV);
			}
			else
				return;
		}
	}

	private void power(boolean inArgs)
	{
		unary(inArgs);
		// Chained powers are left-associative: "2^3^2" emits 2 3 POWER 2 POWER, which is (2^3)^2.
		while (take("^"))
		{
			unary(inArgs);
			emit(PTGPOWER);
		}
	}

	private void unary(boolean inArgs)
	{
		// Unary signs sit below the power level, so "-2^2" emits 2 UMINUS 2 POWER, which is (-2)^2
		// = 4; number() therefore never sees a sign.
		if (take("-"))
		{
			unary(inArgs);
			emit(PTGUMINUS);
		}
		else if (take("+"))
		{
			unary(inArgs);
			emit(PTGUPLUS);
		}
		else
		{
			primary(inArgs);
			// Each trailing '%' adds one percent token, so "50%%" divides by 100 twice.
			while (take("%"))
				emit(PTGPERCENT);
		}
	}

	private void primary(boolean inArgs)
	{
		skipSpaces();
		// An operator with nothing after it, such as "1+", ends here.
		if (pos >= text.length())
			throw new IllegalArgumentException("formula ends too early");
		char c = text.charAt(pos);
		if (c == '(')
		{
			pos++;
			comparison(inArgs);
			if (!take(")"))
				throw new IllegalArgumentException("missing ')'");
			// The paren token follows the inner expression; inArgs is passed through, so
			// references in brackets inside arguments stay in the reference class.
			emit(PTGPAREN);
		}
		else if (c == '"')
			string();
		else if (c == '#')
			errorValue();
		else if (Character.isDigit(c) || c == '.')
			number();
		else if (c == '$' || c == '\'' || Character.isLetter(c) || c == '_')
			name(inArgs);
		else
			throw new IllegalArgumentException("unexpected '" + c + "' at " + (pos + 1));
	}

	private void string()
	{
		StringBuffer s = new StringBuffer();
		pos++;
		while (true)
		{
			if (pos >= text.length())
				throw new IllegalArgumentException("missing '\"'");
			char c = text.charAt(pos++);
			if (c == '"')
			{
				// A doubled quote is one literal quote: "a""b" yields the three characters a"b.
				if (pos < text.length() && text.charAt(pos) == '"')
				{
					s.append('"');
					pos++;
				}
				else
					break;
			}
			else
				s.append(c);
		}
		// The length goes into a single byte, hence the 255 limit.
		if (s.length() > 255)
			throw new IllegalArgumentException("string longer than 255 characters");
		emit(PTGSTR);
		emit(s.length());
		// Flag 1 marks the characters as 16-bit, each written low byte first.
		emit(1);
		for (int i = 0; i < s.length(); i++)
			emitShort(s.charAt(i));
	}

	private void errorValue()
	{
		for (int i = 0; i < ERRORS.length; i++)
		{
			// Matched case-insensitively, so "#n/a" is accepted; no entry is a prefix of another,
			// so at most one can match.
			if (text.regionMatches(true, pos, ERRORS[i], 0, ERRORS[i].length()))
			{
				pos += ERRORS[i].length();
				emit(PTGERR);
				emit(ERRORCODES[i]);
				return;
			}
		}
		throw new IllegalArgumentException("unknown error value at " + (pos + 1));
	}

	private void number()
	{
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e'))
		{
			// An 'E' counts as an exponent only when digits follow, with an optional sign;
			// otherwise pos returns to it, so "2E" stops after 2 and the E is reported as
			// unexpected.
			int mark = pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
				pos++;
			if (pos < text.length() && Character.isDigit(text.charAt(pos)))
				while (pos < text.length() && Character.isDigit(text.charAt(pos)))
					pos++;
			else
				pos = mark;
		}
		double value;
		try
		{
			// Several dots, as in "1.2.3", make this throw, which is reported as a bad number.
			value = Double.parseDouble(text.substring(start, pos));
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("bad number '" + text.substring(start, pos) + "'");
		}
		// Whole values from 0 to 65535 take the 3-byte integer token: 3 becomes 1E 03 00, while
		// 70000 or 0.5 become 1F and the eight bytes of the double, lowest first.
		if (value == Math.floor(value) && value >= 0 && value <= 0xFFFF)
		{
			emit(PTGINT);
			emitShort((int)value);
		}
		else
		{
			emit(PTGNUM);
			long bits = Double.doubleToLongBits(value);
			for (int i = 0; i < 8; i++)
				emit((int)(bits >> (i * 8)));
		}
	}

	/** a function call, a boolean, or a reference, maybe on another sheet */
	private void name(boolean inArgs)
	{
		int start = pos;
		int sheet = -1;
		// A quoted sheet name must be followed directly by '!': 'Sheet2'!A1 selects sheet index 1.
		if (text.charAt(pos) == '\'')
		{
			int end = text.indexOf('\'', pos + 1);
			if (end < 0 || end + 1 >= text.length() || text.charAt(end + 1) != '!')
				throw new IllegalArgumentException("bad sheet name at " + (pos + 1));
			sheet = sheetIndex(text.substring(pos + 1, end));
			pos = end + 2;
		}
		else
		{
			int end = pos;
			// The word may include '$' and '.', so "$A$1" is read whole and, holding '$', cannot
			// become a function name.
			while (end < text.length()
					&& (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
							|| text.charAt(end) == '.' || text.charAt(end) == '$'))
				end++;
			String word = text.substring(pos, end);
			int after = end;
			while (after < text.length() && text.charAt(after) == ' ')
				after++;
			// A '(' after the word, with spaces allowed, makes it a function call, even for TRUE
			// and FALSE, which are then looked up as functions.
			if (after < text.length() && text.charAt(after) == '(' && word.indexOf('$') < 0)
			{
				pos = after + 1;
				call(word.toUpperCase());
				return;
			}
			if (after < text.length() && text.charAt(after) == '!')
			{
				sheet = sheetIndex(word);
				pos = after + 1;
			}
			else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
			{
				// Bare TRUE or FALSE in any case becomes a boolean token with 1 or 0.
				pos = end;
				emit(PTGBOOL);
				emit(word.equalsIgnoreCase("TRUE") ? 1 : 0);
				return;
			}
		}
		// Reading resumes at pos, not at the end of the word, so cell() reads the reference
		// itself; a word such as "Total" that is no cell ends as an unknown name.
		int[] first = cell();
		if (first == null)
			throw new IllegalArgumentException("unknown name at " + (start + 1));
		int[] last = null;
		if (pos < text.length() && text.charAt(pos) == ':')
		{
			pos++;
			last = cell();
			if (last == null)
				throw new IllegalArgumentException("bad area at " + (start + 1));
		}
		// Outside function arguments a reference is read as a value, adding 0x20: a bare A1 emits
		// 0x44, but inside SUM(A1) it emits 0x24.
		int valueClass = inArgs ? 0 : VALUECLASS;
		if (sheet >= 0)
		{
			// Sheet references take the 3D codes, with the sheet's EXTERNSHEET index word placed
			// before the cell fields.
			emit((last == null ? PTGREF3D : PTGAREA3D) + valueClass);
			emitShort(sheet);
		}
		else
			emit((last == null ? PTGREF : PTGAREA) + valueClass);
		if (last == null)
		{
			emitShort(first[0]);
			emitShort(first[1]);
		}
		else
		{
			// Areas write both rows, then both column words: A1:B2 gives 0, 1, 0xC000, 0xC001.
			emitShort(first[0]);
			emitShort(last[0]);
			emitShort(first[1]);
			emitShort(last[1]);
		}
	}

	/** SheetN is the Nth sheet, which is entry N-1 of EXTERNSHEET */
	private int sheetIndex(String name)
	{
		// Only SheetN with N above 0 is understood, in any case: "sheet3" gives 2, while "Sheet0"
		// or "Data" is an error.
		if (name.regionMatches(true, 0, "Sheet", 0, 5))
		{
			try
			{
				int n = Integer.parseInt(name.substring(5));
				if (n > 0)
					return n - 1;
			}
			catch (NumberFormatException e)
			{
			}
		}
		throw new IllegalArgumentException("unknown sheet '" + name + "'");
	}

	/**
	 * Reads a cell such as $B$3 and returns the row and the column word, in which bit 15 marks a
	 * relative row and bit 14 a relative column; null when there is no cell here.
	 */
	private int[] cell()
	{
		int start = pos;
		boolean colAbsolute = pos < text.length() && text.charAt(pos) == '$';
		if (colAbsolute)
			pos++;
		int col = 0;
		int letters = 0;
		// At most three letters are read, in base 26 with A=1, so "AB" gives 28, which is column
		// index 27; anything past 256 is refused below.
		while (pos < text.length() && Character.isLetter(text.charAt(pos)) && letters < 3)
		{
			col = col * 26 + Character.toUpperCase(text.charAt(pos++)) - 'A' + 1;
			letters++;
		}
		boolean rowAbsolute = pos < text.length() && text.charAt(pos) == '$';
		if (rowAbsolute)
			pos++;
		int digits = pos;
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		// No cell without letters or digits, or when a letter or digit follows, as in "A1B"; pos
		// goes back so the caller reports the name.
		if (letters == 0 || digits == pos || col > 256
				|| (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))))
		{
			pos = start;
			return null;
		}
		int row = Integer.parseInt(text.substring(digits, pos)) - 1;
		if (row > 65535)
			throw new IllegalArgumentException("row out of range at " + (start + 1));
		// Bits 15 and 14 are set for relative parts: B3 gives {2, 0xC001}, $B$3 gives {2, 0x0001}.
		return new int[] { row, (col - 1) | (rowAbsolute ? 0 : 0x8000) | (colAbsolute ? 0 : 0x4000) };
	}

	private void call(String name)
	{
		int[] function = (int[])FUNCTIONS.get(name);
		if (function == null)
			throw new IllegalArgumentException("unknown function " + name);
		int count = 0;
		if (!take(")"))
		{
			do
			{
				skipSpaces();
				// An argument left empty, as the second in "IF(A1,,2)", becomes a missing-argument
				// token and still counts.
				if (pos < text.length() && (text.charAt(pos) == ',' || text.charAt(pos) == ')'))
					emit(PTGMISSARG);
				else
					comparison(true);
				count++;
			}
			while (take(","));
			if (!take(")"))
				throw new IllegalArgumentException("missing ')' after the arguments of " + name);
		}
		// The count is checked after the arguments are emitted; with a maximum of -1 only the
		// minimum applies.
		if (count < function[1] || (function[2] >= 0 && count > function[2]))
			throw new IllegalArgumentException(name + " does not take " + count + " arguments");
		// Functions with a fixed count use the short token with just the index; the others carry a
		// count byte, so SUM(A1,B1) ends with 42 02 04 00.
		if (function[1] == function[2])
		{
			emit(PTGFUNCV);
			emitShort(function[0]);
		}
		else
		{
			emit(PTGFUNCVARV);
			emit(count);
			emitShort(function[0]);
		}
	}
}
