package jet.universe;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class JetUUDSFieldTest {

    /** Each property of a user data source field has its own index. */
    @Test
    public void propertyIndexesAreDistinct() {
        HashMap map = new JetUUDSField().getIndecialMap();
        // Equal sizes mean no two properties of the field share an index value.
        assertEquals(map.size(), new HashSet(map.values()).size());
    }
}
