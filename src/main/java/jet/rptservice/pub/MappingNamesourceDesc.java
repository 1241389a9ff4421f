package jet.rptservice.pub;

/**
 * Where a mapping name of a data container is used: the report object (by instance name), its
 * property that names it, and whether the name is one of a business view.
 */
public class MappingNamesourceDesc
{
	private String objInstName;
	private boolean bBL;
	private String propName;

	public MappingNamesourceDesc()
	{
	}

	public String getObjInstName()
	{
		return objInstName;
	}

	public void setObjInstName(String objInstName)
	{
		this.objInstName = objInstName;
	}

	public boolean isbBL()
	{
		return bBL;
	}

	public void setbBL(boolean bBL)
	{
		this.bBL = bBL;
	}

	public String getPropName()
	{
		return propName;
	}

	public void setPropName(String propName)
	{
		this.propName = propName;
	}

	@Override
	public String toString()
	{
		// Gives "obj.prop", with " (business view)" added when bBL is set; an unset name prints as
		// null.
		return objInstName + "." + propName + (bBL ? " (business view)" : "");
	}
}
