package jet.udo;

/**
 * A user defined object result that is a chart: the engine hands it the data of its chart once it
 * is created.
 */
public interface ChartInterface {
}
