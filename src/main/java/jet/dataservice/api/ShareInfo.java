package jet.dataservice.api;

/**
 * Says which raw data may be shared between queries: those on the same business view for the same
 * report, session and user run on one shared base query.
 */
public class ShareInfo {

	private String bv;

	private String report;

	private String session;

	private String user;

	/**
	 * All four parts go into the share key; a null part is written there as the text "null", so
	 * two nulls still match.
	 */
	public ShareInfo(String bv, String report, String session, String user) {
		this.bv = bv;
		this.report = report;
		this.session = session;
		this.user = user;
	}

	/** The name of the business view. */
	public String getBV() {
		return bv;
	}

	public String getReport() {
		return report;
	}

	public String getSession() {
		return session;
	}

	public String getUser() {
		return user;
	}
}
