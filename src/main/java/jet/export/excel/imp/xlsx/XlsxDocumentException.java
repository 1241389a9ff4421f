package jet.export.excel.imp.xlsx;

import jet.export.excel.api.DocumentException;

/**
 * Thrown when a part of an xlsx document cannot be built or written; it carries the cause.
 */
public class XlsxDocumentException extends DocumentException {
	public XlsxDocumentException(Throwable cause) {
		super(cause);
	}

	public XlsxDocumentException(String message) {
		// The message is wrapped in an Exception so that both constructors hand DocumentException
		// a cause.
		super(new Exception(message));
	}
}
