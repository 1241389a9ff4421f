package jet.rptengine;

import jet.datastream.DSMap;

/**
 * A map laid out by the engine. It is not cut across pages: a map that does not fit goes to the
 * next page whole.
 */
public class JDSMap extends DSMap
{
}
