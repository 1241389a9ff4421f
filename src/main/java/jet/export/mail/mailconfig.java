package jet.export.mail;

/**
 * The settings of mailing a report.
 */
class mailconfig {

	/**
	 * The format a mail is made in when none is chosen: the report as the HTML body of the mail
	 * (format index 0).
	 */
	static final int DefaultFormat = 0;
}
