package jet.dataengine.api.query;

import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;

/**
 * The values of the special fields a query may refer to by name (@UserName, @ModifiedDate ...):
 * the user running the report, when the report was modified and printed, and when its data was
 * fetched.
 */
public class SpecialFields {
	/**
	 * Every field starts null until set. The getters return the stored objects, not copies.
	 */
	private DbChar userName;
	/**
	 * Date and time are kept as separate DbDate and DbTime values for modified, print and fetch
	 * alike.
	 */
	private DbDate modifiedDate;
	private DbTime modifiedTime;
	private DbDate printDate;
	private DbTime printTime;
	private DbDate fetchDate;
	private DbTime fetchTime;

	public DbChar getUserName() {
		return userName;
	}

	public void setUserName(DbChar userName) {
		this.userName = userName;
	}

	public DbDate getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(DbDate modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public DbTime getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(DbTime modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public DbDate getPrintDate() {
		return printDate;
	}

	public void setPrintDate(DbDate printDate) {
		this.printDate = printDate;
	}

	public DbTime getPrintTime() {
		return printTime;
	}

	public void setPrintTime(DbTime printTime) {
		this.printTime = printTime;
	}

	public DbDate getFetchDate() {
		return fetchDate;
	}

	public void setFetchDate(DbDate fetchDate) {
		this.fetchDate = fetchDate;
	}

	public DbTime getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(DbTime fetchTime) {
		this.fetchTime = fetchTime;
	}
}
