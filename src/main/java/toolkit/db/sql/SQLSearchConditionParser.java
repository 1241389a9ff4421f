package toolkit.db.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;

/**
 * Reads a search condition (the text after WHERE) from a stream and parses it into a tree.
 */
public class SQLSearchConditionParser {

	private String text;

	public SQLSearchConditionParser(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			// Reads until read returns -1 at the end of the stream; the stream is not closed here,
			// so the caller still owns it.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} catch (IOException e) {
		}
		// Decoded with the platform's default charset.
		text = new String(out.toByteArray());
	}

	public ASTSearchCondition parse() throws ParseException {
		return QueryParser.parseSearchCondition(text);
	}
}
