package jet.report;

import java.util.Date;

/**
 * The values the system fields of a report show that come from the run: the user running
 * it, when its data were fetched and when the report was last modified.
 */
public class JetRptSystemVariable {

    /**
     * Each value is null until set. Dates are kept as passed, not copied, so a caller changing one
     * changes it here.
     */
    private String userName;
    private Date fetchDate;
    private Date modifiedDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getFetchDate() {
        return fetchDate;
    }

    public void setFetchDate(Date fetchDate) {
        this.fetchDate = fetchDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
