package jet.util;

/** String helpers of the chart and export code; the same as JStringToolKit. */
public class StringToolKit extends JStringToolKit {
}
