/*
 * Holds a hyperlink property whose value is a SubReportLinks object, and whose linkType picks one
 * of four kinds: a linked report, a URL, a filter on a report, or a mail link. toString and
 * toByteArray write it as a two-character type prefix followed by one of two payloads: a report
 * name with its encoded column links, or an encoded URL. set(String) and setByteArray parse that
 * form back into the same SubReportLinks in place. The URL setters rebuild urlValue from prefix,
 * column, BL column and postfix. getValue and getEditor hand out copies that have their own Vector
 * of links.
 */
package jet.report;

import com.mirevo.util.JRLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetColumnable;
import jet.controls.JetCustomerProperty;
import jet.controls.JetObject;
import jet.util.DbValueComparer;
import jet.util.JStringToolKit;
import jet.util.LinkPar;

public class JetLink extends JetCustomerProperty implements JetColumnable {
	
	public final static int LINK_TYPE_REPORT  = 0;
	public final static int LINK_TYPE_URL     = 1;
	public final static int LINK_TYPE_FILTER  = 2;
	public final static int LINK_TYPE_MAIL    = 3;
	
	public final static String RPTPREFIX   = "0:";
	public final static String URLPREFIX   = "1:";
	public final static String FLTPREFIX   = "2:";
	public final static String MAILPREFIX  = "3:";
	
	/**
	 * Defaults to a report link; set(String) switches it according to the serialized prefix.
	 */
	private int linkType = LINK_TYPE_REPORT; 

	public JetLink(){
		// The SubReportLinks gets a back-reference to this property; the other methods cast value
		// to SubReportLinks, so value is expected to hold one.
		value = new SubReportLinks();
		SubReportLinks links = (SubReportLinks)value;
		links.owner = this;
	}
	
	public JetLink(JetObject owner,String propName){
		super(owner,propName);
		value = new SubReportLinks();
		SubReportLinks links = (SubReportLinks)value;
		links.owner = this;
	}
	
	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public String toString(){
		return getString(linkType,(SubReportLinks)value);
	}
	
	/**
	 * Report and filter links show the report-name part of rptName. URL links show the prefix
	 * followed by the BL column name, or the plain column name when the BL column is empty. Mail
	 * links also get the postfix appended.
	 */
	public String getInspValue() {
		String result = "",sub = "";
		String column;
		switch(linkType){
		case LINK_TYPE_REPORT:
		case LINK_TYPE_FILTER:
			String reportName = getReportName();
			return (reportName == null?"":(JetRptField.parseRptName(reportName)[0]));
		case LINK_TYPE_URL:
			String url = "";
			column = getBLColumnName();
			if (column == null || column.length() <= 0)
				column = getColumnName();			
			return getURLPrefix() + column;
		case LINK_TYPE_MAIL:
			String mail = "";
			column = getBLColumnName();
			if (column == null || column.length() <= 0)
				column = getColumnName();			
			return getURLPrefix() + column +  getURLPostfix();
		}
		return "";
	}
	
	public String getURLValue(){
		String result = "";
		if ((linkType == LINK_TYPE_MAIL) || (linkType == LINK_TYPE_URL)){
			result = buildUrlValue((SubReportLinks)value);
		}
		return result;
	}

	private static String buildUrlValue(SubReportLinks sublinks){
		String prefix = sublinks.urlPrefix == null?"":sublinks.urlPrefix.trim();
		String postfix = sublinks.urlPostfix == null?"":sublinks.urlPostfix.trim();
		String column = sublinks.urlColumnName == null?"":sublinks.urlColumnName;
		String blColumn = sublinks.urlBLColumnName == null?"":sublinks.urlBLColumnName;
		int pos = -1;
		if (column != null && column.length() > 0){
			pos = prefix.length();
		}
		StringBuffer builder = new StringBuffer(prefix);
		builder.append(postfix); 

		String result = new StringBuilder().append("<").append(pos).append(">").
		append("<").append(column).append(LinkPar.BL_DELIM).append(blColumn).append(">").
		append(builder.toString()).toString(); 
		return result;		
	}

	public void setURLValue(String prefix,String column,String blColumn,String postfix){
		SubReportLinks sublinks = (SubReportLinks)value;
		sublinks.urlPrefix = prefix;
		sublinks.urlColumnName = column;
		sublinks.urlBLColumnName = blColumn;
		sublinks.urlPostfix = postfix;
		// getURLValue returns an empty string unless linkType is URL or mail, so report and filter
		// links store an empty urlValue here.
		sublinks.urlValue = getURLValue();
	}
	
	/**
	 * Parses a url value of the form &lt;prefixLength&gt;&lt;column BL_DELIM blColumn&gt;prefix+postfix.
	 * @param s
	 */
	public void setURLValue(String s){
		SubReportLinks sublinks = (SubReportLinks)value;
		// Null or blank input clears every URL part, so isEmpty then sees no URL.
		if (s == null || s.trim().length() == 0){
			sublinks.urlValue = "";
			sublinks.urlColumnName = "";
			sublinks.urlBLColumnName = "";
			sublinks.urlPrefix = "";
			sublinks.urlPostfix = "";
			return;
		} 
		sublinks.urlValue = s;
		int pos = s.indexOf("<");
		int pos1 = s.indexOf(">");
		// The number between the first '<' and '>' is the prefix length written by buildUrlValue;
		// a non-numeric value makes new Integer throw NumberFormatException.
		int start = new Integer(s.substring(pos + 1,pos1)).intValue();
		pos = s.indexOf("><") + 2;
		pos1 = s.indexOf(">",pos);
		// The second bracket pair holds the column and BL column joined by LinkPar.BL_DELIM; the
		// BL column is only assigned when the split yields a second part.
		String[] columns = JStringToolKit.splitString(s.substring(pos,pos1),LinkPar.BL_DELIM);
		sublinks.urlColumnName = columns[0];
		if (columns.length > 1)
			sublinks.urlBLColumnName = columns[1];
		if (start == -1){
			if (pos1 + 1 <= s.length()){
				sublinks.urlPrefix = s.substring(pos1 + 1);
				sublinks.urlPostfix = "";
			}
		}else{
			sublinks.urlPrefix = s.substring(pos1 + 1,pos1 + 1 + start);
			if (pos1 + start + 1 <= s.length()){
			 
				sublinks.urlPostfix = s.substring(pos1 + start + 1);
			}
		}
		// If all four parts are blank after parsing, urlValue is cleared so isEmpty reports the
		// link as empty.
		if ((sublinks.urlColumnName == null?0:sublinks.urlColumnName.trim().length())
			 + (sublinks.urlBLColumnName == null?0:sublinks.urlBLColumnName.trim().length())
		 	 + (sublinks.urlPrefix == null?0:sublinks.urlPrefix.trim().length())
		     + (sublinks.urlPostfix == null?0:sublinks.urlPostfix.trim().length()) == 0)
			sublinks.urlValue = "";
	}
	
	
	/**
	 * Each single-part setter rebuilds urlValue from all parts, so the parts and the encoded
	 * string stay in step.
	 */
	public void setURLColumnName(String columnName){
		((SubReportLinks)value).urlColumnName = columnName;
		((SubReportLinks)value).urlValue = getURLValue();
	}

	public void setURLBlColumnName(String columnName){
		((SubReportLinks)value).urlBLColumnName = columnName;
		((SubReportLinks)value).urlValue = getURLValue();
	}

	public void setURLPrefix(String prefix){
		((SubReportLinks)value).urlPrefix = prefix;
		((SubReportLinks)value).urlValue = getURLValue();
	}

	public void setURLPostfix(String postfix){
		((SubReportLinks)value).urlPostfix = postfix;
		((SubReportLinks)value).urlValue = getURLValue();
	}

	public String getURLPrefix(){
		return ((SubReportLinks)value).urlPrefix;
	}
	
	public String getURLPostfix(){
		return ((SubReportLinks)value).urlPostfix;
	}
	
	public String getColumnName(){
		return ((SubReportLinks)value).urlColumnName;
	}
	public String getBLColumnName(){
		return ((SubReportLinks)value).urlBLColumnName;
	}
	
	
	/**
	 * Writes the name, a ';', then each link's LinkPar string in order; a null name contributes
	 * nothing, not even the ';'.
	 */
	public final static String getString(String reportName,Vector links){
		String result = (reportName == null?"":reportName + ";");
		int size = links.size();
		for(int i = 0;i < size;i++){
			result += getString((JetRptSubLink)links.elementAt(i));
		}
		return result;
	}
	
	public final static String getString(JetRptSubLink sl){
		// Null BL columns are written as empty strings. The operator name is turned into LinkPar's
		// operator code, which parseSubLinks maps back through DbValueComparer.strOper.
		String fstBL = (sl.blMainColumn.get() == null?"":sl.blMainColumn.get());
		String sndBL = (sl.blSubColumn.get() == null?"":sl.blSubColumn.get());
		LinkPar lp = new LinkPar(sl.mainColumn.get(),fstBL,DbValueComparer.getOperatorForName(sl.operator.get()),sl.subColumn.get(),sndBL);
		return lp.toString();
	}
	
	public final static String getString(int linkType,SubReportLinks sublinks){
		switch(linkType){
		case LINK_TYPE_REPORT:
		    String linkString = getString(sublinks.rptName,sublinks.links);

			// A report link whose parsed name is empty serializes to an empty string rather than a
			// bare prefix; filter links keep their prefix in any case.
			if (linkString == null ||   
				JetRptField.parseRptName(linkString)[0].length() <= 0 )
				return "";
			return RPTPREFIX + linkString;

		case LINK_TYPE_URL:
			return URLPREFIX + buildUrlValue(sublinks);

		case LINK_TYPE_FILTER:
			return FLTPREFIX + getString(sublinks.rptName,sublinks.links);
		case LINK_TYPE_MAIL:
			return MAILPREFIX + buildUrlValue(sublinks);
		}
		return "";
	}
	
	public void set(SubReportLinks sublinks){
		value = sublinks;
	}
	
	public void set(String value){
		Object oldValue = this.value;
		SubReportLinks sublinks = (SubReportLinks)this.value;
		// Mail and URL strings keep the text after the prefix as urlValue and then parse it into
		// its parts; a URL string also drops any report name.
		if (value.startsWith(MAILPREFIX) || (value.startsWith(URLPREFIX))){
			if (value.startsWith(MAILPREFIX)){
				linkType = LINK_TYPE_MAIL;
				sublinks.urlValue = value.substring((MAILPREFIX).length());
			}
			else if (value.startsWith(URLPREFIX)){
				linkType = LINK_TYPE_URL;
				sublinks.urlValue = value.substring((URLPREFIX).length());
				sublinks.rptName = null;
			}
			setURLValue(sublinks.urlValue);
		}
		else if ((value.startsWith(RPTPREFIX)) || (value.startsWith(FLTPREFIX))){
			if (value.startsWith(RPTPREFIX))
				linkType = LINK_TYPE_REPORT;
			if (value.startsWith(FLTPREFIX))
				linkType = LINK_TYPE_FILTER;
			// Report and filter strings differ only in isFiltered and linkType. urlValue is
			// cleared, and parseSubLinks refills links and returns the report name.
			sublinks.isFiltered = value.startsWith(FLTPREFIX);
			boolean isRpt = value.startsWith(RPTPREFIX);
			value = value.substring((isRpt?RPTPREFIX:FLTPREFIX).length());
			sublinks.urlValue = null;
			sublinks.rptName = parseSubLinks(value,sublinks.links)[0];
		}else{
			// A string with no known prefix is read as report-style links, and linkType keeps its
			// current value.
			sublinks.urlValue = null;
			sublinks.rptName = parseSubLinks(value,sublinks.links)[0];
		}
		// Every branch ends by marking the property non-null and firing both change notifications.
		isnull = false;
		propertyChanged(new PropertyChangeEvent(this,getName(),oldValue,sublinks));
		propertyChanged();
	}
	
	private final static String[] parseSubLinks(String rptName,Vector links){
		// The first token, up to ';', is the report name. links is emptied before refilling, so
		// entries from an earlier parse never remain.
		StringTokenizer st = new StringTokenizer(rptName,";");
		String[] result = new String[1];
		links.removeAllElements();
		if (st.hasMoreElements())
			result[0] = st.nextToken();
		while(st.hasMoreElements()){
			// nextToken("}") switches the delimiters to '}' for the rest of the string, so each
			// later token is one link. The tokenizer still stands on the ';' that ended the name,
			// so the first link token starts with that ';'. The ';' is removed when the
			// java.version check passes.
			String name = st.nextToken("}");
			if (name.charAt(0) == ';'){
				String javaVer = System.getProperty("java.version");
				// Only the first three characters of java.version are parsed as the number
				// compared with 1.3.
				float ver = Float.parseFloat(javaVer.substring(0,Math.min(3,javaVer.length())));
				if (ver >= 1.3f)
					name = name.substring(1);
			}
			LinkPar lp = new LinkPar(name);
			
			JetRptParamLink sl = new JetRptParamLink();
			sl.mainColumn.set(lp.left);
			sl.subColumn.set(lp.right);

			// lp.oper indexes DbValueComparer.strOper to recover the operator name stored on the
			// link.
			sl.operator.set(DbValueComparer.strOper[lp.oper]);
			sl.blMainColumn.set(lp.blLeft);
			sl.blSubColumn.set(lp.blRight);
			links.addElement(sl);
		}
		return result;
	}
	
	/**
	 * Both this method and setByteArray use the platform default charset, so a round trip depends
	 * on the same default.
	 */
	public byte[] toByteArray(){
		return toString().getBytes();
	}

	public void setByteArray(byte[] buffer){
		set(new String(buffer));
	}
	
	public String getReportName(){
		return ((SubReportLinks)value).rptName;
	}
	
	public PropertyEditor getEditor(){

		PropertyEditor ed = null;

		try{
			// The editor class is loaded by name. Any failure in loading, instantiating or filling
			// it is logged and yields null.
			Class obj = Class.forName("jet.report.ide.dialog.LinkPanel");
			ed = (PropertyEditor)obj.newInstance();
			// The editor gets its own SubReportLinks with a cloned Vector, so adding or removing
			// links there leaves this property's list as it is. Vector.clone is shallow, so the
			// link objects themselves are shared.
			SubReportLinks sublinks = new SubReportLinks();
			SubReportLinks tmp = (SubReportLinks)value;
			sublinks.rptName = tmp.rptName;
			sublinks.owner = this;
			sublinks.links = (Vector)tmp.links.clone();
			sublinks.urlValue = tmp.urlValue;
			sublinks.isFiltered = tmp.isFiltered;
			sublinks.urlBLColumnName = tmp.urlBLColumnName;
			sublinks.urlColumnName = tmp.urlColumnName;
			sublinks.urlPostfix = tmp.urlPostfix;
			sublinks.urlPrefix = tmp.urlPrefix;
			ed.setValue(sublinks);
		}
		catch(Exception npe){
			JRLog.trace(6,6200000,npe);
			return null;
		}

		return ed;
	}
	
	public SubReportLinks getLink(){
		return (SubReportLinks)value;
	}	
	
	public Object getValue(){
		// Copies the same way as getEditor, so callers can add or remove links without changing
		// the list held here.
		SubReportLinks linksvalue = new SubReportLinks();
		SubReportLinks tmp = (SubReportLinks)value;
		linksvalue.rptName = tmp.rptName;
		linksvalue.owner = this;
		linksvalue.urlBLColumnName = tmp.urlBLColumnName;
		linksvalue.urlColumnName = tmp.urlColumnName;
		linksvalue.urlPostfix = tmp.urlPostfix;
		linksvalue.urlPrefix = tmp.urlPrefix;
		linksvalue.links = (Vector)tmp.links.clone();
		linksvalue.urlValue = tmp.urlValue;
		linksvalue.isFiltered = tmp.isFiltered;
		return linksvalue;
	}
	
	public Object getObject(){
		return getValue();
	}
	
	public boolean linkReport(){
		return (linkType == LINK_TYPE_REPORT) || (linkType == LINK_TYPE_FILTER); 
	}

	public boolean isEmpty(){
		SubReportLinks sublinks = (SubReportLinks)value;
		// A link counts as empty when the parsed report name is missing or blank and there is no
		// URL value; linkType is not consulted.
		return (sublinks.rptName == null || JetRptField.parseRptName(sublinks.rptName)[0].length() == 0) &&
			(sublinks.urlValue == null || sublinks.urlValue.length() == 0);
	}
	
	public boolean isFiltered(){
		// Depends on linkType alone, not on SubReportLinks.isFiltered.
		return linkType == LINK_TYPE_FILTER;
	}
	
	public int getPropType(){
		return 13;
	}
}
