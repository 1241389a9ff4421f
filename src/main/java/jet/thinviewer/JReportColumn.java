package jet.thinviewer;

/**
 * The viewer component of a column of a table.
 */
public class JReportColumn extends JReportBox {
}
