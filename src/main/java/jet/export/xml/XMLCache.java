package jet.export.xml;

import java.util.Hashtable;

import jet.connect.DbValue;
import jet.datastream.DSDBField;
import jet.datastream.JRObjectResult;
import jet.util.Propertiable;

/**
 * What writing the results of a report as XML looks up and keeps: the format and SQL type of a
 * column's fields, whether a result is suppressed, and per template the values of its properties
 * already worked out.
 */
public class XMLCache
{
	private Hashtable propObjects = new Hashtable();

	/** the format of the field, null when it has none */
	public String getFormat(DSDBField field)
	{
		// Null when the field has no format, as the field itself reports it.
		return field.getFormat();
	}

	/** the SQL type of the field's value, -1 when it has none */
	public int getSqlType(DSDBField field)
	{
		DbValue v = field.getValue();
		// -1 when there is no value or no column description, so getSqlType is never asked without
		// one.
		return v == null || v.getColDesc() == null ? -1 : v.getSqlType();
	}

	/** whether the result is suppressed (its "Suppressed" property) */
	public boolean getIsSuppressed(JRObjectResult result)
	{
		Propertiable p = result.getPropertyByName("Suppressed");
		// True only for a property holding Boolean.TRUE; a missing property means not suppressed.
		return p != null && Boolean.TRUE.equals(p.getObject());
	}

	/** the property values kept for the template, null when none */
	public Hashtable getPropObject(Object template)
	{
		return template == null ? null : (Hashtable) propObjects.get(template);
	}

	public void putPropObject(Object template, Hashtable values)
	{
		// Hashtable rejects null keys and values, so those pairs are skipped rather than stored.
		if (template != null && values != null)
			propObjects.put(template, values);
	}
}
