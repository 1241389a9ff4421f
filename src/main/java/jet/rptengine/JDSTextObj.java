package jet.rptengine;

import jet.datastream.DSTextObj;

/**
 * A text object laid out by the engine, with the document and paragraph formats of its rich
 * text. It is not cut across pages: it goes to the next page whole.
 */
public class JDSTextObj extends DSTextObj
{
	@Override
	public Object clone()
	{
		// The copy is a JDSTextObj, so it stays of the engine's kind.
		return dup(new JDSTextObj());
	}
}
