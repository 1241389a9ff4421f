package jet.export.excel.v7x.xlsAffix;

/**
 * Thrown when a chart of the report can not be made into an Excel chart: a type or a count
 * the format does not support. The chart is then exported as a picture.
 */
public class ChartConvertingException extends Exception {

	public ChartConvertingException(String message) {
		// The exception carries only a message, with no cause.
		super(message);
	}
}
