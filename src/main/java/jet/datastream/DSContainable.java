package jet.datastream;

import java.util.Vector;

import jet.util.Containable;

/**
 * A result object that holds other result objects.
 */
public interface DSContainable extends Containable {

    public void add(JRObjectResult o);

    /**
     * DSChartPropertiesLoader casts every entry of this Vector to JRObjectResult.
     */
    public Vector getChildren();
}
