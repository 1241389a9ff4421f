/*
 * Keeps a map from container name to a private Queue holding a list of items, with a lookup by
 * name and a clear that empties the whole map.
 */
package jet.rptservice.engine.accessor.group;

import java.util.HashMap;
import java.util.List;

class GTExpiredTable {

    //  <String container, Queue queue>
    private HashMap queues = new HashMap();

    private Queue getQueue(String container) {
        // Gives null when no queue was stored under the name, as HashMap.get does for a missing
        // key.
        return (Queue) queues.get(container);
    }
    
    void clear() {
        queues.clear();        
    }
    
    private class Queue {
        private List items;        
    }
}
