package jet.bean;
import java.util.*;
import jet.universe.*;
import jet.formula.ParamDesc;
import jet.universe.psql.*;
import org.junit.Test;
public class WhereScratch2Test {
  @Test public void t() throws Exception {
    JetUUniverse cat = ReportFixture.catalog("scratchw2", 4, " WHERE CUSTOMERS.CITY = @P_City");
    RptPsqlQuery q = cat.GetQueryByResourceName("Q1").getPsqlQuery();
    Hashtable all = new Hashtable();
    ParamDesc pd = cat.getDatabase("").getParameterByResourceName("P_City").getParamDesc();
    pd.setValue("Oslo", java.util.Locale.getDefault());
    all.put("P_CITY", pd);
    q.prepareWhereClauseString(all, false);
    System.out.println("SQLa: " + q.getSQL());
    System.out.println("pv: " + q.getParameterValuePairs()+" po: "+q.getParameterObjectPairs());
  }
}
