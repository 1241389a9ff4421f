package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.listener.CancelEvent;
import jet.rptservice.api.exception.JRScheduleException;

class GTManager {

    /**
     * contains pairs of DataContainerName and List(GroupQuery).
     */
    private GTWorkingTable workingTable; 

    /**
     * constructor
     */
    GTManager() {
        workingTable = new GTWorkingTable();         
    }

    /**
     * register the jquery associated with a data container
     * @param dataContainerInstName name of data container 
     * @param jquery JQuery instance
     * @return group cursor position index in stack
     */
    int registerDataContainer(String dataContainerInstName, JQuery jquery)
            throws DSException, JRScheduleException, JRStopEngineException {        
        int GroupQueryId = jquery.getQueryId();
        workingTable.registerGroupQuery(dataContainerInstName, GroupQueryId);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.registerDataContainer(..)" +
                "---dataContainer:" + dataContainerInstName +  "    GroupQueryId:"+GroupQueryId);            
        }
        try {
            // Registration above creates the container when missing, so this lookup cannot fail; a
            // failure is turned into an unchecked error.
            return workingTable.getCursorPosition(dataContainerInstName);
        } catch (JRScheduleException ex) {
            // should never reach here
            if (JRLog.isError(2)) {
                JRLog.error(2, "Should never reach here,unpredictable error happen!!");
            }
            throw new RuntimeException("Should never reach here,unpredictable error happen!!");
        }
    }
    
    /**
     * register the jquery with its groupQuery and compQuery associated with a data container
     * @param dataContainerInstName name of data container 
     * @param compQuery JQuery instance of compQuery
     * @param groupQuery JQuery instance of groupQuery
     * @return group cursor position index in stack
     */
    int registerDataContainerWithComponent(String dataContainerInstName, JQuery compQuery,
            JQuery groupQuery) throws DSException, JRScheduleException, JRStopEngineException {        
        int compQueryId = compQuery.getQueryId();
        int groupQueryId = groupQuery.getQueryId();
        workingTable.registerQuery(dataContainerInstName, compQueryId, groupQueryId);                  
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.registerDataContainer(..)" +
                "---dataContainer:" + dataContainerInstName + "    componentQueryId: " +
                compQueryId + "   GroupQueryId:" + groupQueryId);
        } 
        try {
            return workingTable.getCursorPosition(dataContainerInstName);
        } catch (JRScheduleException ex) {
            // should never reach here
            if (JRLog.isError(2)) {
                JRLog.error(2, "Should never reach here,unpredictable error happen!!");
            }
            throw new RuntimeException("Should never reach here,unpredictable error happen!!");
        }
    }

    /**
     * query the current group cursor position index from workingTable.
     * @param dataContainerInstName name of data container 
     * @return group cursor position index in stack
     * @exception JRScheduleException invalid dataContainerInstName
     */
    int getCursorPosition(String dataContainerInstName)
        throws JRScheduleException {
            
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.getCursorPosition(..)" +
                "---dataContainer:" + dataContainerInstName);
        }
        try {
            return workingTable.getCursorPosition(dataContainerInstName);
        } catch (JRScheduleException ex) {
            // should never reach here
            if (JRLog.isError(2)) {
                JRLog.error(2, "Should never reach here,unpredictable error happen!!");
            }
            throw new RuntimeException("Should never reach here,unpredictable error happen!!");
        }
    }
    
    /**
     * before preparing the groupTable, rewind all data containers.
     * @return an empty list
     */
    List prepareAll() {
        rewindAll();
        
        List expiredGroups = new ArrayList();
            
        return expiredGroups;
    }

    private List closeGroupQueries(String dataContainerInstName, List groupQueryList, 
        QueryManager queryManager) {
            
        List closedQueries = new ArrayList();
            
        if (groupQueryList == null || groupQueryList.isEmpty()) {
            return closedQueries;
        }
            
        // Walks the list from the end, so later-registered group queries are closed before earlier
        // ones.
        for (int j = groupQueryList.size(); j-- > 0; ) {
            Integer queryInt = (Integer) groupQueryList.get(j); 
                
            try {
                JQuery query = queryManager.getQuery(queryInt.intValue());
                if (query != null) {
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, "GTManager.closeGroupQuery(..)" +
                            "---dataContainer:" + dataContainerInstName + "    GroupQueryId:" + 
                            queryInt.intValue() + "    JQuery:" + query);
                    }
                    queryManager.closeQuery(queryInt.intValue());
                    closedQueries.add(queryInt);
                    // Works on a copy from getGroupQueryIds, so removing from the working table
                    // does not shift this loop's indices; an emptied container may be dropped from
                    // the table here.
                    workingTable.removeGroupQuery(dataContainerInstName, queryInt.intValue());
                }
            } catch (DSException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, e);
                }                    
            }
        }
            
        return closedQueries;
    }
    
    private List closeCompQueries(String dataContainerInstName, List compQueryList, 
        QueryManager queryManager) {
            
        List closedQueries = new ArrayList();
            
        if (compQueryList == null || compQueryList.isEmpty()) {
            return closedQueries;
        }
            
        for (int j = compQueryList.size(); j-- > 0; ) {
            Integer queryInt = (Integer) compQueryList.get(j); 

            try {
                JQuery query = queryManager.getQuery(queryInt.intValue());
                if (query != null) {
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, "GTManager.closeCompQuery(..)" +
                            "---dataContainer:" + dataContainerInstName + "    CompQueryId:" + 
                            queryInt.intValue() + "    JQuery:" + query);
                    }
                    // A component filter sits on a chain of iterative queries, each named by
                    // getBaseId; the loop closes the filter and then each iterative base in turn,
                    // stopping at the first base that is not iterative, which stays open.
                    if (query instanceof JComponentFilterQuery) {
                        JComponentFilterQuery compQuery = (JComponentFilterQuery) query;
                        int baseId = compQuery.getBaseId();
                        queryManager.closeQuery(compQuery.getQueryId());
                        JQuery sort = queryManager.getQuery(baseId);
                        while (sort instanceof JIterativeQuery) {
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6, "GTManager.closeCompQuery(..)" +
                                    "---dataContainer:" + dataContainerInstName + 
                                    ".. closing JIterativeQuery: " + baseId);
                            }
                            // The base id is read before closeQuery, since the query may no longer
                            // be usable once closed.
                            baseId = ((JIterativeQuery) sort).getBaseId();
                            queryManager.closeQuery(sort.getQueryId());
                            sort = queryManager.getQuery(baseId);
                        } 
                    } else {
                        queryManager.closeQuery(query.getQueryId());
                    }
                    closedQueries.add(queryInt);
                    workingTable.removeComponentQuery(dataContainerInstName, queryInt.intValue());
                }
            } catch (DSException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, e);
                }
            }
        }
            
        return closedQueries;
    }

    /**
     * rewind all data containers.
     */
    private void rewindAll() {
        // Iterates a snapshot of names, so rewinding cannot disturb the loop.
        List containers = workingTable.getContainerNames(); 
        int size = containers.size();
        for (int i = 0; i < size; i++) {
            String container = (String) containers.get(i);
            workingTable.rewind(container);
        }
    }      
        
    /**
     * get group instance of the group query at the given position.
     * @param dataContainerInstName name of data container
     * @return group instance that this query wants to construct
     * @exception DSException  
     */
    Group getGroup(String dataContainerInstName, int GroupQueryId, QueryManager queryManager)
        throws DSException, JRScheduleException, JRStopEngineException {

        int queryId = workingTable.getGroupQueryId(dataContainerInstName, GroupQueryId);
        return queryManager.getGroup(queryId);
    }

    /**
     * has next group existed currently
     * @param dataContainerInstName name of data container
     * @return true if has next group
     */
    boolean hasNext(String dataContainerInstName) {       
        return workingTable.hasNext(dataContainerInstName);        
    }

    /**
     * advance the group cursor point to next group
     * @param dataContainerInstName name of data container
     */
    void advance(String dataContainerInstName) {
        workingTable.advance(dataContainerInstName);
    }
                
    /**
     * When prepare is finished, reset the status of all pairs of working table. 
     */
    void submitWorkingTable() {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.submitGTWorkingTable()!");
        }
        workingTable.resetAllStatus();            
    }
    
    /**
     * query status on a group query
     * @param dataContainerInstName name of data container
     * @return status of the data container
     */
    int getStatus(String dataContainerInstName) {
        return workingTable.getStatus(dataContainerInstName);
    }

    /**
     * close all group querys' query except those querys the dataservice owns. 
     * @param queryManager one QueryManager instance, which the operate 
     *                     against when the query need to be removed
     */
    void closeAllGroups(QueryManager queryManager) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.closeAllGroup()..., param: " + queryManager);
        } 
        // Group queries of every container are closed first, then component queries;
        // closeWithGroupTree also unregisters each container and empties the table.
        closeAllGroupQueries(queryManager);        
        closeWithGroupTree(queryManager);
    }

    private void closeAllGroupQueries(QueryManager queryManager) {
        List containers = workingTable.getContainerNames();

        int size = containers.size();
        for (int i = 0; i < size; i++) {
            String dataContainer = (String) containers.get(i);  
            closeWithoutGroupTree(dataContainer, queryManager);
        }
    }

    private void closeWithGroupTree(QueryManager queryManager) {
        List containers = workingTable.getContainerNames();

        int size = containers.size();
        for (int i = 0; i < size; i++) {
            String dataContainer = (String) containers.get(i);  
            // Closes component queries and unregisters the container, whatever the outcome of each
            // close.
            closeComponentsAndUnregister(dataContainer, queryManager);
        }
                
        workingTable.clear();
    }

    private List closeWithoutGroupTree(String containerName, QueryManager queryManager) {
        List groupQueryList = workingTable.getGroupQueryIds(containerName);
        return closeGroupQueries(containerName, groupQueryList, queryManager);
    }

    private List closeComponentsAndUnregister(String containerName, QueryManager queryManager) {
        List compQueryList = workingTable.getComponentQueryIds(containerName);
        List closedQueries = closeCompQueries(containerName, compQueryList, queryManager);
        workingTable.unregister(containerName);
        return closedQueries;
    }
    
    /**
     * query the current group query id of a data container from workingTable.
     * @param dataContainerInstName name of data container 
     * @return group query id
     * @exception JRScheduleException invalid dataContainerInstName
     */
    int getCurrentGroupQueryId(String dataContainerInstName) throws JRScheduleException {
        return workingTable.getCurrentGroupQueryId(dataContainerInstName);
    }
    
    /**
     * query the group query index in GTWorkingTable, given the data container name 
     * and the group
     * @param dataContainerInstName name of data container 
     * @param group group instance whose group query is looked for
     * @return index of the query in GTWorkingTable query list.
     * @exception JRScheduleException 
     */
    int findGroupQueryIndex(String dataContainerInstName, Group group, QueryManager queryManager)
        throws DSException, JRScheduleException, JRStopEngineException {
        
        List groupIds = workingTable.getGroupQueryIds(dataContainerInstName);
        if (groupIds == null) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "GTWorkingTable error: data container :" + dataContainerInstName + 
                    " does not exist in workingTable!!,you must register it first!!!");
            }
            throw new JRScheduleException(220047, 
                new String[] {"error: data container :" + dataContainerInstName + 
                    " does not exist in workingTable!!,you must register it first!!!"}, null);
        }
        
        for (int i = 0; i < groupIds.size(); i++) {
            int queryId = ((Integer) groupIds.get(i)).intValue();
            try {
                Group instance = queryManager.getGroup(queryId);
                // Matching is by identity, so an equal but distinct Group is not found; queries
                // whose lookup throws are skipped.
                if (instance == group) {
                    return i;
                }
            } catch (DSException e) {
            }
        }
            
        throw new JRScheduleException(220048, 
            new String[] {"fail to find group query id of the specified group tree in workingTable."}, null);
    }

    /**
     * query the group query index in GTWorkingTable, given the data container name 
     * and groupQueryId
     * @param dataContainerInstName name of data container 
     * @param queryId query id of the query
     * @return index of the query in GTWorkingTable query list.
     * @exception JRScheduleException 
     */
    int findQueryIndex(String dataContainerInstName, int queryId) throws JRScheduleException, JRStopEngineException {
        List groupIds = workingTable.getGroupQueryIds(dataContainerInstName);
        if (groupIds == null) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "GTWorkingTable error: data container :" + dataContainerInstName + 
                    " does not exist in workingTable!!,you must register it first!!!");
            }
            throw new JRScheduleException(220047, 
                new String[] {"error: data container :" + dataContainerInstName + 
                    " does not exist in workingTable!!,you must register it first!!!"}, null);
        }
        
        // Searched from the end, so with a duplicate id the last position wins; addGroupQuery
        // rejects duplicates, so normally there is only one.
        for (int i = groupIds.size() - 1; i >= 0; i--) {
            int id = ((Integer) groupIds.get(i)).intValue();
            if (id == queryId) {
                return i;
            }
        }
        throw new JRScheduleException(220048, 
            new String[] {"fail to find query index of the specified query id in workingTable."}, null);
    }

    /**
     * Get the container query map. The ids of query which belongs to container is a list of integer.
     * @return HashMap containing the pairs
     */
    HashMap getContainerQueryMap() {
        HashMap map = new HashMap();
        List containers = workingTable.getContainerNames();
        for (int i = 0; i < containers.size(); i++) {
            String container = (String)containers.get(i); 
            map.put(container, workingTable.getGroupQueryIds(container));
        }
            
        return map;
    }

    /**
     * get group query ids associated with the container 
     * 
     * @param containerName name of data container
     * @return list of query ids
     */    
    List getGroupQueryIds(String containerName) {
        List queryList = workingTable.getGroupQueryIds(containerName);
        if (queryList == null) {
            return new ArrayList();
        }
        return queryList;
    }
    
    /**
     * get component query ids associated with the container 
     * 
     * @param containerName name of data container
     * @return list of query ids
     */    
    List getComponentQueryIds(String containerName) {
        List queryList = workingTable.getComponentQueryIds(containerName);
        if (queryList == null) {
            return new ArrayList();
        }
        return queryList;
    }
    
    List listGroupQueryIds(String containerName) {
        List queryList = workingTable.getGroupQueryIds(containerName);
        if (queryList == null) {
            return new ArrayList();
        }
        return queryList;
    }
    
    /**
     * stop all related group and component queries .
     */
    void stopAll(QueryManager queryManager) {
        stopGroupQueries(queryManager);  
        stopCompQueries(queryManager);
    }
    
    private void stopGroupQueries(QueryManager queryManager) {
        List containers = workingTable.getContainerNames();
        
        for (int i = 0, count = containers.size(); i < count; i++) {
            String containerName = (String) containers.get(i);
            stopQueries(containerName, workingTable.getGroupQueryIds(containerName), queryManager);
        }
    }
    
    private void stopCompQueries(QueryManager queryManager) {
        List containers = workingTable.getContainerNames();
        
        for (int i = 0, count = containers.size(); i < count; i++) {
            String containerName = (String) containers.get(i);
            stopQueries(containerName, workingTable.getComponentQueryIds(containerName), queryManager);
        }
    }
    
    private void stopQueries(String containerName, List queryList, QueryManager queryManager) {       
        if (queryList == null || queryList.isEmpty()) {
            return;
        }
            
        for (int j = 0, count = queryList.size(); j < count; j++) {
            int queryId = ((Integer) queryList.get(j)).intValue(); 
                
            try {
                JQuery query = queryManager.getQuery(queryId);
                if (query != null) {
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, "GTManager.stopGroupQuery(..)" +
                            "---dataContainer:" + containerName + "    GroupQueryId:" + 
                            queryId + "    JQuery:" + query);
                    }
                    // Only cancels; the query stays open and registered, so closing still needs
                    // closeAllGroups or closeGroup.
                    query.cancel(new CancelEvent("Stop query"));
                }
            } catch (DSException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, e);
                }
            }
        }
    }

    /**
     * close all group related query. 
     * 
     * @param queryManager one QueryManager instance, which the operate 
     *                     against when the query need to be removed.
     * @return List of query Ids which are closed
     */
    List closeGroup(String containerName, QueryManager queryManager) {
        return closeWithoutGroupTree(containerName, queryManager);
    }
    
    /**
     * close all component related query. 
     * 
     * @param queryManager one QueryManager instance, which the operate 
     *                     against when the query need to be removed.
     * @return List of query Ids which are closed
     */
    List closeComponents(String containerName, QueryManager queryManager) {
        return closeComponentsAndUnregister(containerName, queryManager);
    }
    
    /**
     * close the data buffer of the given query and its component query
     * @param dataContainerInstName name of data container 
     * @param queryIdToClose queryId  
     * @return queryId of its COMPONENT_FILTER 
     */
    int closeDataBuffer(String dataContainerInstName, int queryIdToClose, QueryManager queryManager) {

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "GTManager.closeDataBuffer()..  the Data Container: " 
                + dataContainerInstName + "  QueryIdToClose: " + queryIdToClose);
        }  

        int queryId = -1;

        List groupIds = workingTable.getGroupQueryIds(dataContainerInstName);
        List componentIds = workingTable.getComponentQueryIds(dataContainerInstName);
        if (groupIds == null) {
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, "GTManager.closeDataBuffer()..  the Data Container: " 
                    + dataContainerInstName + "  does not exist");
            }              
            return queryId;
        }

        int num = groupIds.size();
        for (int i = 0; i < num; i++) {
            int id = ((Integer)groupIds.get(i)).intValue();
            if (id == queryIdToClose) {
                try {
                    JQuery query = queryManager.getQuery(id);
                    if (query instanceof JGroupQuery) {
                        JGroupQuery sort = (JGroupQuery)query;
                        if (JRLog.isTrace(6)) {
                            JRLog.trace(6, "GTManager.closeDataBuffer(..).. " +
                                "closing GroupQuery: " + id);
                        }
                        // A JGroupQuery keeps its group tree on close while a JHDSQuery closes
                        // with it; any other query type is left open and stays registered.
                        sort.closeWithoutGroupTree();
                        workingTable.removeGroupQuery(dataContainerInstName, queryIdToClose);                    
                    } else if (query instanceof JHDSQuery) {
                        JHDSQuery sort = (JHDSQuery)query;
                        if (JRLog.isTrace(6)) {
                            JRLog.trace(6, "GTManager.closeDataBuffer(..).. " +
                                "closing HDSQuery: " + id);
                        }
                        sort.closeWithGroupTree();
                        workingTable.removeGroupQuery(dataContainerInstName, queryIdToClose);                    
                    }

                    // Relies on component and group lists staying aligned, so the component id at
                    // position i pairs with group query i; an unregistered component list or a
                    // shorter one throws here, outside the DSException catch.
                    queryId = ((Integer)componentIds.get(i)).intValue();
                    JQuery compQuery = queryManager.getQuery(queryId);
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, "GTManager.closeDataBuffer(..).. " +
                            "closing compQuery: " + queryId);
                    }                                
                    if (compQuery instanceof JComponentFilterQuery) {
                        JComponentFilterQuery compQuery2 = (JComponentFilterQuery)compQuery;
                        int baseId = compQuery2.getBaseId();
                        queryManager.closeQuery(compQuery2.getQueryId());
                        JQuery sort2 = queryManager.getQuery(baseId);

                        while (sort2 instanceof JIterativeQuery) {
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6, "GTManager.closeDataBuffer(..).. " +
                                    "closing JIterativeQuery: " + baseId);
                            }  
                            baseId = ((JIterativeQuery) sort2).getBaseId();
                            queryManager.closeQuery(sort2.getQueryId());
                            sort2 = queryManager.getQuery(baseId);
                        }
                    } else {
                        queryManager.closeQuery(compQuery.getQueryId());
                    }
                        
                    workingTable.removeComponentQuery(dataContainerInstName, queryId);
                        
                } catch (DSException ex) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, 
                            "Error occur in GTManager.closeDataBuffer(..)", ex);
                    }
                }
                // Only the first matching id is handled; the return is the closed component id, or
                // -1 when the container is unknown or the id is absent.
                break;
            }
        }
            
        return queryId;
    }


    /**
     * ready to re-create all queries corresponding to current group
     * @param dataContainerInstName name of data container 
     */
    void prepareReCreating(String dataContainerInstName) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 
                "GTManager.prepareReCreating(..).. the Data Container: " + dataContainerInstName);                        
        }  
        workingTable.prepareReCreating(dataContainerInstName);
    }

    boolean isIndexValid(String containerName) {
        return workingTable.isIndexValid(containerName);
    }
    
    /**
     * get the component query id at the current cursor of the container.
     * @param containerName name of data container
     * @return component query id, or -1 if the container is not registered
     */    
    int getComponentQueryId(String containerName) {
        return workingTable.getComponentQueryId(containerName);
    }    
    
    /**
     * Get the query associated with the current GT.
     * @param GroupQueryId position of the group query
     * @return the query
     * @exception DSException
     */    
    JGroupQuery getGroupQuery(String dataContainerInstName, int GroupQueryId, QueryManager queryManager) 
        throws DSException, JRScheduleException {
        JQuery query = queryManager.getQuery(workingTable.getGroupQueryId(
            dataContainerInstName, GroupQueryId));
        JGroupQuery groupQuery = null;
        // Returns null when the query is missing or is not a JGroupQuery, rather than throwing.
        if (query != null && query instanceof JGroupQuery) {
            groupQuery = (JGroupQuery) query;
        }
        return groupQuery;
    }
}
