package jet.export.xml;

import jet.util.LinkPar;

/**
 * The tags of format information documents and the reading back of values written into them:
 * the separators of a list and of link parameters, written as OutputReport's stand-in strings,
 * become the separators again.
 */
public class OutputFormatInfo extends XMLTags
{
	/** the value as written before it went into the document, "" for none */
	public String resolveValue(String value)
	{
		if (value == null)
			return "";
		if (value.indexOf(OutputReport.JETVECTOR_DIM_REPLACE) >= 0)
			value = value.replace(OutputReport.JETVECTOR_DIM_REPLACE, "\u0007");
		if (value.indexOf(OutputReport.LINKPAR_DIM_REPLACE) >= 0)
			value = value.replace(OutputReport.LINKPAR_DIM_REPLACE, String.valueOf(LinkPar.DELIM));
		return value;
	}
}
