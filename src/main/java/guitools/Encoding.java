package guitools;

import java.util.Locale;

/** The character encoding that the resource files of a locale are written in. */
public class Encoding {
	public static String getEncoding() {
		return getEncoding(Locale.getDefault());
	}

	public static String getEncoding(Locale locale) {
		String lang = locale.getLanguage();
		if (lang.equals("zh"))
			return locale.getCountry().equals("TW") || locale.getCountry().equals("HK") ? "Big5" : "GBK";
		if (lang.equals("ja"))
			return "SJIS";
		if (lang.equals("ko"))
			return "EUC-KR";
		// Every other language falls back to ISO-8859-1.
		return "8859_1";
	}
}
