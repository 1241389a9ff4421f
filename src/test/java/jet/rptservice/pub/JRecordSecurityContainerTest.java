/*
 * Tests how a data set's record security sets a JRecordSecurityContainer's category for a user.
 * amy is listed with the filter REGION = East, and bob is listed with no filter. An unlisted user
 * gets CATEGORY_RECORD and no records. A listed user without filters gets CATEGORY_NONE and no
 * condition. amy's filter is refused when no query with a REGION column is given. A last test
 * covers ParameterAdapter building cascading references on a parameter buffer.
 */
package jet.rptservice.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.Hashtable;

import jet.formula.ParamDesc;
import jet.rcdsecurity.JetRecordSecurity;
import jet.rcdsecurity.JetSecuFilterInfo;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;

import org.junit.Test;

public class JRecordSecurityContainerTest {

	private static JetRptDataSet dataSetWithSecurity() {
		JetRptDataSet ds = new JetRptQueryDataSet();
		JetRecordSecurity sec = new JetRecordSecurity();
		sec.addUserSecu("amy", new JetSecuFilterInfo("REGION", "=", "East"));
		sec.addUser("bob");
		ds.add(sec);
		return ds;
	}

	@Test
	public void unlistedUserSeesNoRecordAndUserWithoutFiltersSeesAll() throws Exception {
		JRecordSecurityContainer carl = new JRecordSecurityContainer(null, dataSetWithSecurity(), "carl", null, null);
		// carl is not among the security's users, so the whole data set is withheld rather than
		// filtered.
		assertEquals(JRecordSecurityContainer.CATEGORY_RECORD, carl.getCategory());
		assertTrue(carl.isNoRecordForSecurity());

		JRecordSecurityContainer bob = new JRecordSecurityContainer(null, dataSetWithSecurity(), "bob", null, null);
		// Being listed with no filters gives no restriction at all.
		assertEquals(JRecordSecurityContainer.CATEGORY_NONE, bob.getCategory());
		assertFalse(bob.isNoRecordForSecurity());
		assertNull(bob.getConditionForRecord());
	}

	@Test(expected = ParseException.class)
	public void conditionOnAColumnTheQueryLacksIsRefused() throws Exception {
		new JRecordSecurityContainer(null, dataSetWithSecurity(), "amy", null, null);
	}

	@Test
	public void ignoredSecurityAndDataSetWithoutSecurityApplyNone() throws Exception {
		// The boolean constructor given true ignores security and reports category 0. A data set
		// with no security object also gives category 0 and no ACL where string.
		assertEquals(0, new JRecordSecurityContainer(true).getCategory());
		JRecordSecurityContainer none = new JRecordSecurityContainer(null, new JetRptQueryDataSet(), "amy", null, null);
		assertEquals(0, none.getCategory());
		assertNull(none.getWhereStringForAcl());
	}

	/** A parameter importing one the buffer lacks leaves only descriptions in the buffer. */
	@Test
	public void cascadingKeepsOnlyDescriptionsInTheBuffer() {
		ParamDesc city = new ParamDesc("City", ParamDesc.TYPE_STRING, "City", null, null, "", 0, 0);
		// City imports Region, but the buffer holds only the CITY entry.
		city.getImportParams().add("Region");
		Hashtable buff = new Hashtable();
		buff.put("CITY", city);
		// No report views are given, so building references has no view to add parameters from.
		new ParameterAdapter(new KeyReportView[0]).buildRuntimeReference(buff);
		assertNull(buff.get("REGION"));
	}
}
