package jet;

import java.util.Date;
import java.util.GregorianCalendar;

/** The build label and release date of this build. */
public class BuildEnv {
	public static final String internalBuildLable = "11.0.1101";
	/**
	 * GregorianCalendar months count from zero.
	 */
	public static final Date releaseDate = new GregorianCalendar(2026, 0, 1).getTime();
}
