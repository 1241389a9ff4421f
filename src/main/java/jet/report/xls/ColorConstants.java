package jet.report.xls;

/**
 * Palette indexes of the colours that are always present, and the system colour indexes.
 */
public interface ColorConstants
{
	int BLACK = 8;
	int WHITE = 9;
	int RED = 10;
	int GREEN = 11;
	int BLUE = 12;
	int YELLOW = 13;
	int MAGENTA = 14;
	int CYAN = 15;
	/** system window text colour, the default for fonts */
	int SYSTEMTEXT = 0x7FFF;
	/** system foreground and background colours of patterns */
	int SYSTEMFOREGROUND = 0x40;
	int SYSTEMBACKGROUND = 0x41;
}
