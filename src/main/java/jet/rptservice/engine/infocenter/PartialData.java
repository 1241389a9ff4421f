package jet.rptservice.engine.infocenter;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import jet.report.JetRptObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.util.ReportTools;

/**
 * A PartialData identifies the data of a data set used by a subreport through
 * its data source name, query name, data set name and the sorted sub-link
 * column names that map to that data set.
 */
public class PartialData {
    private String dataSourceName;
    private String queryName;
    private String dataSetName;
    private Vector mappingNames = new Vector();

    public PartialData(String dataSetName,
            JetRptReport jetReport, JetRptSubReport jetSubReport) {
        init(dataSetName, jetReport, jetSubReport);
    }

    private void init(String dataSetName,
            JetRptReport jetReport, JetRptSubReport jetSubReport) {
        // The name must resolve to a data set in the report set; a null result fails here on the
        // next line.
        DataSet dataSet = (JetRptDataSet) jetReport.getReportset().nameToObject(dataSetName);
        setNames(dataSet.getDataSourceName(), dataSet.getQueryName(), dataSetName);
        collectMappingNames(jetSubReport, dataSetName, jetReport);            
    }
    
    /**
     * Collect all mapping column names used in the sublink containers, and the mapping column names
     * are sorted in the alphabetical order.
     * 
     * @param jetSubReport the jet sub report
     * @param dataSetName the target data set
     * @param jetReport the report
     */
    private void collectMappingNames(
            JetRptSubReport jetSubReport, String dataSetName,
            JetRptReport jetReport) {
        List links = jetSubReport.getSubLinkContainers();
        Vector tempMappingNames = new Vector();
        for (int i = 0; links != null && i < links.size(); i++) {
            JetRptSubLinkContainer container = (JetRptSubLinkContainer) links.get(i);
            Vector targetNames = container.targetCompInst.get();
            if (targetNames != null && !targetNames.isEmpty()) {
                // Only the first target name in the container decides which data set the links
                // belong to; containers with no target are skipped.
                JetRptObject target = (JetRptObject) jetReport.nameToObject((String) targetNames.elementAt(0));
                DataSet tempDataSet = ReportTools.getDataSet(target);
                // Links whose target resolves to another data set, or to none, add no mapping
                // names.
                if (tempDataSet != null && tempDataSet.getName().equals(dataSetName)) {
                    List tempSubLinks = container.getSubLinks();
                    if (tempSubLinks == null || tempSubLinks.isEmpty()) {
                        continue;
                    }
                    for (int j = 0; j < tempSubLinks.size(); j++) {
                        JetRptSubLink subLink = (JetRptSubLink) tempSubLinks.get(j);
                        String name = subLink.subColumn.get();
                        // Names are upper-cased before the duplicate check, so columns differing
                        // only in case count as one mapping name.
                        if (!tempMappingNames.contains(name.toUpperCase())) {
                            tempMappingNames.addElement(name.toUpperCase());
                        }
                    }
                }
            }
        }
        
        // Sorting makes the list independent of sub-link order, so equals and hashCode match for
        // the same set of columns however they were linked.
        Collections.sort(tempMappingNames);
        for (int i = 0; i < tempMappingNames.size(); i++) {
            mappingNames.addElement(tempMappingNames.elementAt(i));
        }
    }

    private void setNames(String dataSourceName, String queryName, String dataSetName) {
        this.dataSourceName = dataSourceName;
        this.queryName = queryName;
        this.dataSetName = dataSetName;
    }

    /**
     * Get the data source name.
     */
    String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Get the query name.
     */
    String getQueryName() {
        return queryName;
    }
    
    /**
     * Get the data set name.
     */
    String getDataSetName() {
        return dataSetName;
    }

    /**
     * Get the mapping names.
     */
    List getMappingNames() {
        // Returns the internal list itself, so changes by callers alter equality and hash.
        return mappingNames;
    }
    
    /**
     * @param s1 
     * @param s2 
     * @return true if two strings are equal or both null.
     */
    private boolean equalsNullSafe(String s1, String s2) {
        return s1 != null ? s1.equals(s2) : s2 == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PartialData)) {
            return false;
        }
        PartialData o = (PartialData) obj;
        
        if (!equalsNullSafe(dataSourceName, o.getDataSourceName())) {
            return false;
        }
        
        if (!equalsNullSafe(queryName, o.getQueryName())) {
            return false;
        }
        
        if (!equalsNullSafe(dataSetName, o.getDataSetName())) {
            return false;
        }
        
        // Vector equality is ordered, which is why the names are kept sorted.
        return mappingNames.equals(o.getMappingNames());
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal objects hash alike.
        return (dataSourceName == null ? 0 : dataSourceName.hashCode()) ^
            (queryName == null ? 0 : queryName.hashCode()) ^
            (dataSetName == null ? 0 : dataSetName.hashCode()) ^
            (mappingNames == null ? 0 : mappingNames.hashCode());
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("dataSourceName: " + dataSourceName + " \n");
        sb.append("queryName: " + queryName + "\n");
        sb.append("dataSetName: " + dataSetName + "\n");
        sb.append("mappingNames: " + mappingNames);
        return sb.toString();
    }
}
