package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * 
 * contains 
 *
 *  <String containerName, StatusQueue queue>
 */
 class GTWorkingTable {

    /**
     * Per-container record: parallel lists of component and group query ids plus a cursor shared
     * by both. Status 0 and 3 read the newest entry, any other status reads the entry at the
     * cursor.
     */
    private class StatusQueue {
            
        // name of DataContainer
        String containerName;

        // status of this StatusQueue (0 by default, 1 after submit, 3 while re-creating)
        private int status; 
            
        // QueryIds of component for a certain container
        private List componentQueryList; 

        // QueryIds of group queries for a certain container
        private List groupQueryList;
            
        // cursor of group handle
        private int index = -1;
            
        /**
         * constructor , register dataContainerName into the working Table.
         */
        StatusQueue(String containerName) {
            this.containerName = containerName;
            componentQueryList = new ArrayList();
            groupQueryList = new ArrayList();
            status = 0;
        }
            
        // *******************************All get Function *****************************************/
        /**
         * set status of current working list
         *
         * @param status the execution status of this StatusQueue.
         */
        void setStatus(int status) {
            this.status = status;
        }
            
        /**
         * get status of current working list
         *
         * @return the execution status of this StatusQueue.
         */
        int getStatus() {
            return status;
        }
            
            
        /**
         * get current group Querys'Query id
         * @return int the group query id currently being used
         */
        int getGroupQueryId() {
            // With status 0 or 3 the last id is used, e.g. list [4, 7, 9] gives 9; otherwise with
            // index 1 it gives 7. An empty list or an out-of-range index throws
            // IndexOutOfBoundsException.
            int GroupQueryId = -1;
            if (status == 0 || status == 3) {
                GroupQueryId = ((Integer) groupQueryList.get(groupQueryList.size() - 1)).intValue();
            }  else {
                GroupQueryId = ((Integer) groupQueryList.get(index)).intValue();
            }
            return GroupQueryId;
        }
            
        /**
         * add a groupQueryId into its queue
         * Notice:GroupQueryId is ordered on the same level
         */
        void addGroupQuery(int GroupQueryId) throws JRScheduleException {
            Integer groupQueryIdInt = new Integer(GroupQueryId);
            if (groupQueryList.contains(groupQueryIdInt)) {
                throw new JRScheduleException(220046,
                    new String[] {"error : " + containerName + " : duplicate group query id in workingTable!!!"}, null);
            }
            groupQueryList.add(groupQueryIdInt);
            // move the cursor to the newly added query
            index++;
        }
            
        /**
         * add a componentQueryId into its queue
         * Notice:componentQueryId is ordered on the same level
         */
        void addComponentQuery(int compQueryId) throws JRScheduleException {
            Integer componentQueryIdInt = new Integer(compQueryId);
            if (componentQueryList.contains(componentQueryIdInt)) {
                throw new JRScheduleException(220046,
                    new String[] {"error : " + containerName + " : duplicate component query id in workingTable!!!"}, null);
            }

            componentQueryList.add(componentQueryIdInt);
        }
            
        /**
         * remove a groupQueryId from its queue.
         */
        // remove in pairing with add
        void removeGroupQuery(int GroupQueryId){
            Integer groupQueryIdInt = new Integer(GroupQueryId);
            for (int i = 0; i < groupQueryList.size(); i++) {
                if (((Integer)groupQueryList.get(i)).equals(groupQueryIdInt)) {
                    // No index step back after removal, so an adjacent duplicate would be skipped;
                    // addGroupQuery keeps ids unique.
                    groupQueryList.remove(i);
                }
            }
        }
            
        /**
         * remove a componentQueryId from its queue.
         */
        // remove in pairing with add
        void removeComponentQuery(int componentQueryId){
            Integer componentQIdInt = new Integer(componentQueryId);      
            for (int i = 0; i < componentQueryList.size(); i++) {
                if (((Integer)componentQueryList.get(i)).equals(componentQIdInt))
                    componentQueryList.remove(i);                    
            }
        }
            

        /**
         * Whether or not groupQueryList and componentQueryList all empty which belongs to
         * corresponding data container
         * @return boolean true if all is empty
         */
        boolean isEmpty(){
            return groupQueryList.isEmpty() && componentQueryList.isEmpty();
        }


        boolean isGroupIndexValid() {
            return (index >= 0 && index <= groupQueryList.size() - 1) ? true : false;
        }
        
            
        int getComponentQueryId() {
            int cId = -1;
            if (status == 0 || status == 3) {
                cId = ((Integer) componentQueryList.get(componentQueryList.size() - 1)).intValue();
            }  else {
                cId = ((Integer) componentQueryList.get(index)).intValue();
            }
            return cId;
        }
           
            
        // **************************** All get Function of Cursor . *****************************************/
        /**
         * Check group cursor for indicating next row of group
         * @return boolean the next group is exist or not
         */
        boolean hasNext() {
            // False only when the cursor is past the end of both lists; e.g. 2 groups and 3
            // components with index 2 is still true.
            return (index > groupQueryList.size() - 1 ) && 
                    (index > componentQueryList.size() - 1) ? false : true;
        }
            
    
        /**
         * Advance groupCursor without checking has_next() first
         * in case to skip to next row which beyonds hasNext() of groupCursor
         */
        void advance() {
            // The same bound as hasNext, so the cursor stops one past the longer list and never
            // runs further.
            if (!(index > groupQueryList.size() - 1 ) || !(index > componentQueryList.size() - 1)) {
                index++;
            }      
        }

        void rewind() {
            // Moves to the first entry even when the lists are empty, after which hasNext is
            // false.
            index = 0;
        }

        // ******************************   For GTManager usage. *********************************************/
        /**
         * get QueryList.
         */
        List getGroupQueryList () {
            return groupQueryList;
        }
            
        // ******************************   For GTManager usage. *********************************************/
        /**
         * get ComponentQueryList.
         */
        List getComponentQueryList () {
            return componentQueryList;
        }
    }

    /**
     * <String container, StatusQueue queue>
     */
    private HashMap queues = new HashMap();

    /**
     * return StatusQueue according to its container name 
     * @param container
     * @return StatusQueue, or null if the container is not registered
     */
    private StatusQueue getQueue(String container) {
        return (StatusQueue) queues.get(container);
    }


    /**
     * query the current group cursor position index from workingTable.
     * @param dataContainerName name of data container 
     * @return group cursor position index in stack
     * @exception JRScheduleException invalid dataContainerName
     */
    int getCursorPosition(String dataContainerName) throws JRScheduleException {
        StatusQueue queue = getQueue(dataContainerName);
        if (queue != null) {
            return queue.index;
        }
        if (JRLog.isError(2)) {
            JRLog.error(2, "GTWorkingTable error: data container :" + dataContainerName + 
                    " does not exist in workingTable!!,you must register it first!!!");
        }
        throw new JRScheduleException(220047, 
                new String[] {"error: data container :" + dataContainerName +
                        " does not exist in workingTable!!,you must register it first!!!"}, null);
    }

    int getStatus(String container) {
        StatusQueue sq = getQueue(container);
        if (sq != null) {
            return sq.getStatus();
        }
        // 2 marks an unregistered container, distinct from the stored statuses 0, 1 and 3.
        return 2;
    }

    /**
     *  register a dataContainerName  for group query
     * @param containerName
     * @param groupQueryId
     */
    void registerGroupQuery(String containerName, int groupQueryId)
        throws JRScheduleException {
            
        if (containerName == null) {
            throw new NullPointerException("error : data container instance name is null");
        }
            
        StatusQueue sq = null;
        if (queues.containsKey(containerName)) {
            sq = getQueue(containerName);
        } else {
            sq = new StatusQueue(containerName);
            queues.put(containerName, sq);
        }
        sq.addGroupQuery(groupQueryId);
    }

    /**
     *  register a dataContainerName  for both group query and component query. called by 
     * GTManager.registerDataContainerWithComponent(..)
     * @param containerName      
     */
    void registerQuery(String containerName, int compQueryId, int groupQueryId)
        throws JRScheduleException {
            
        if (containerName == null) {
            throw new NullPointerException("error : data container instance name is null");
        }
            
        StatusQueue sq = null;
        if (queues.containsKey(containerName)) {
            sq = getQueue(containerName);
        } else {
            sq = new StatusQueue(containerName);
            queues.put(containerName, sq);
        }
        // The component id is added before the group id, so a duplicate component id fails before
        // anything is added; a duplicate group id leaves the component id added.
        sq.addComponentQuery(compQueryId);
        sq.addGroupQuery(groupQueryId);
        
    }

    void unregister(String containerName) {
        queues.remove(containerName);
    }

    int getCurrentGroupQueryId(String dataContainerName) throws JRScheduleException {
        StatusQueue sq = getQueue(dataContainerName);
        if (sq != null) {
            return sq.getGroupQueryId();
        }
        if (JRLog.isError(2)) {
            JRLog.error(2, "GTWorkingTable error: data container :" + dataContainerName + 
                    " does not exist in workingTable!!,you must register it first!!!");
        }
        throw new JRScheduleException(220047, 
                new String[] {"error: data container :" + dataContainerName + 
                        " does not exist in workingTable!!,you must register it first!!!"}, null);
    }

    /**
     * get the group query id at the given position of the container.
     * @param containerName name of data container
     * @param sortPosition position in the group query list
     * @return group query id
     */
    int getGroupQueryId(String containerName, int sortPosition) throws JRScheduleException {
        StatusQueue sq = getQueue(containerName);
      
        if (sq != null) {
            return ((Integer)sq.groupQueryList.get(sortPosition)).intValue();
        }
        if (JRLog.isError(2)) {
            JRLog.error(2, "GTWorkingTable error: data container :" + containerName + 
                    " does not exist in workingTable!!,you must register it first!!!");
        }
        throw new JRScheduleException(220047, 
                new String[] {"error: data container :" + containerName + 
                        " does not exist in workingTable!!,you must register it first!!!"}, null);
    }

    // *************************** StatusQueue operation. ***************************************/
    boolean hasNext(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            return sq.hasNext();
        }
        return false;
    }
        
    void advance(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            sq.advance();
        }
    }


    void resetAllStatus() {
        Set set = queues.keySet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            String containerName = (String) iter.next(); 
            StatusQueue sq = getQueue(containerName);
            // Status 1 makes both id getters read at the cursor instead of the newest entry.
            sq.setStatus(1); 
        }
    }

    List getContainerNames() {        
        Set keys = queues.keySet();
        List containers = new ArrayList();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            containers.add(iter.next());
        }
        return containers;
    }

    /**
     * Returns a copy, so callers may remove from the table while looping over it; null means the
     * container is unregistered.
     */
    List getGroupQueryIds(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            List groupIds = sq.getGroupQueryList();
            if (groupIds != null) {
                List list = new ArrayList();
                for (int i = 0; i < groupIds.size(); i++) {
                    list.add(groupIds.get(i));
                }
                return list;
            }
            return null;    
        }        
        return null;
    }

    List getComponentQueryIds(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            List componentIds = sq.getComponentQueryList();
            if (componentIds != null) {
                List list = new ArrayList();
                for (int i = 0; i < componentIds.size(); i++) {
                    list.add(componentIds.get(i));
                }
                return list;
            }
            return null;    
        }        
        return null;
    }

    /**
     * rewind cursor position for group
     */
    void rewind(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            sq.rewind();
        }
    } 

    
    /**
     * clear queues
     */
    void clear() {
        queues.clear();        
    }

    
    void removeGroupQuery(String containerName, int queryToClose) {
        if (queues.containsKey(containerName)) {
            StatusQueue sq = getQueue(containerName);
            sq.removeGroupQuery(queryToClose);
            // A container whose lists both become empty is dropped, so later lookups treat it as
            // unregistered.
            if (sq.isEmpty()) {
                queues.remove(containerName);
            }
        }        
    }

    
    void removeComponentQuery(String containerName, int queryToClose) {
        if (queues.containsKey(containerName)) {
            StatusQueue sq = getQueue(containerName);
            sq.removeComponentQuery(queryToClose);
            if (sq.isEmpty()) {
                queues.remove(containerName);
            }
        }       
    }

    public void prepareReCreating(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            sq.setStatus(3);
            // Points the cursor at the newest group query, e.g. 3 ids gives index 2, while status
            // 3 makes the getters read the last entry.
            sq.index = sq.groupQueryList.size() - 1;
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, 
                    "GTWorkingTable.prepareReCreating(..).. the Data Container: " + 
                    containerName + ", adjust status is RECREATING, and current index is " + sq.index);                        
            }  
        }
    }

    boolean isIndexValid(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            return sq.isGroupIndexValid();
        }
        return false;
    }
    
    /**
     * get the component query id at the current cursor of the container.
     * @param containerName name of data container
     * @return component query id, or -1 if the container is not registered
     */    
    int getComponentQueryId(String containerName) {
        StatusQueue sq = getQueue(containerName);
        if (sq != null) {
            return sq.getComponentQueryId();
        }
        return -1;
    }
}
