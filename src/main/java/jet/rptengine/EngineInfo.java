package jet.rptengine;

/**
 * What a report engine tells about itself to the objects it creates while it runs.
 */
public interface EngineInfo {

    /** @return the name of the engine, used in its traces */
    String name();
}
