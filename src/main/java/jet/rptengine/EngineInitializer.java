package jet.rptengine;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;

/**
 * What a report engine offers before it runs: its parameters and their values, the data
 * drivers and the where portions of its queries, and the preparing of the engine itself.
 */
public interface EngineInitializer {

    /** @return the parameter descriptions of the engine, by name */
    Hashtable getParamDescs();

    /** @return the parameters of the report, by name */
    Hashtable getParameters();

    /** Takes the values of the parameters from their text forms, by name. */
    void initParamsWithString(Hashtable paramString, Locale locale) throws InvalidParameterException;

    /** Takes the values of the parameters from the descriptions, by name. */
    void initParamsWithDesc(Hashtable paramDescs, Locale loc) throws InvalidParameterException;

    /** Prepares the engine to run: queries, formulas and group structures. */
    boolean preinitEngine() throws EngingPreinitException;

    /**
     * The drivers of the data source of the name.
     */
    Vector getDrivers(String ddsName);

    /**
     * Prepares the driver of the data source of the name before the engine runs.
     */
    void initDriver(String ddsName);

    /** @return the fields the report can group on */
    Vector getAvlGroupFields();

    /**
     * Picks a where portion of the queries by its name.
     */
    void setWherePortionName(String str);

    /**
     * Gives a where portion of the queries as its text.
     */
    void setWherePortionString(String str);
}
