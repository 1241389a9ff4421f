package jet.util;

/** The program that runs reports through an engine; it is handed to the calls a report makes. */
public interface EngineExecuter {
}
