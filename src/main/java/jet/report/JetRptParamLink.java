/*
 * A sub-report link with one extra numeric property, IsColumn, which starts at 0. Both
 * constructors create it after the parent constructor has run, and the index map places it after
 * the parent's entries.
 */
package jet.report;

import java.util.HashMap;

import jet.controls.JetNumber;

public class JetRptParamLink extends JetRptSubLink {
  
	//区分子报表的参数是列表还是单值
	public JetNumber isColumn;
	
	public JetRptParamLink() {
		
		super();
		initIsColumn();
		
	}
	
	public JetRptParamLink(String parentcol, String subreport, String param)
	{
		super(parentcol, subreport, param);
		initIsColumn();
	}
	
	public void setIsColumn(int flag)
	{
		this.isColumn.set(flag);
	}

	
	public int getIsColumn()
	{
		return this.isColumn.get();
	}
	
	@Override
	public String getInstancePrefix() {
		return "ParamSubLink";
	}

	private static HashMap indecialMapCache = null;

	@Override
	public HashMap getIndecialMap() {
		if(indecialMapCache == null)
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap indexs = new HashMap();
					HashMap pp = super.getIndecialMap();
					indexs.putAll(pp);
					// IsColumn is numbered with the parent map's size, so it gets 12 when the
					// parent holds 12 entries.
					int index = pp.size();
					
					indexs.put("IsColumn", new Integer(index++));
					indecialMapCache = indexs;
				}
			}
		return indecialMapCache;
	}
	
	private void initIsColumn()
	{
		this.isColumn = new JetNumber(this, "IsColumn", 0);
	}
}
