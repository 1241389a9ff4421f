/*
 * Holds a snapshot of a data set's state and tests whether an IDataSetCenter still matches it
 * after an action. equalsForRawData compares the center's current mapping names with the expected
 * names for each mapping type, then several data set properties. equalsForCube compares the
 * dimensions and measures of the saved and current cube models. Both reduce name arrays to sorted
 * order before testing them with sameNames, so the order within each array does not matter.
 */
package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jet.reportset.JetRptDataSet;
import jet.rptservice.api.infocenter.IDataSetCenter;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;
import jet.rptservice.util.Tools;

public class BackupDataSetInfo {
    /**
     * Snapshot whose paging limits and data source, query and catalog names are compared against
     * the center's current data set.
     */
    private JetRptDataSet savedDataSet;

    /**
     * Mapping types to query on the center, where expectedMappingNames[i] holds the names for
     * mappingTypes[i]. Those expected rows must already be sorted, because only the current names
     * are sorted here and sameNames compares element by element.
     */
    private int[] mappingTypes;
    String[][] expectedMappingNames;
    /**
     * Cube model read by equalsForCube; null means no model was saved, which matches only a center
     * that also has none.
     */
    CubeModel savedCubeModel;

    private boolean rawDataLoaded;
    private boolean catalogNameLoaded;
    private boolean cubeModelLoaded;
    private boolean dataSetLoaded;

    public boolean equalsForRawData( IDataSetCenter dsCenter ) {
        JRLog.trace( 6, "ActionExecutor.equalsForRawData()..., dataSet: " + dsCenter.getDataSet().getName() );
        String[][] afterDoActionMappings;
        // One row per mapping type; the loop stops at the first type whose names differ, after
        // logging both arrays.
        afterDoActionMappings = new String[ this.mappingTypes.length ][];
        for( int i = 0; i < afterDoActionMappings.length; i++ ) {
            afterDoActionMappings[i] = dsCenter.getMappingNames( this.mappingTypes[i] );
            // Sorting makes the check independent of the order the center returns names in, so {B,
            // A} becomes {A, B} and matches an expected {A, B}.
            Arrays.sort( afterDoActionMappings[i] );
            if( sameNames( afterDoActionMappings[i], this.expectedMappingNames[i] ) )
                continue;
            else {
                JRLog.trace( 6, "mapping names don't equal, type: " + this.mappingTypes[i] );
                JRLog.trace( 6, "before do action: " + Tools.toString( this.expectedMappingNames[i] ) );
                JRLog.trace( 6, "after do action: " + Tools.toString( afterDoActionMappings[i] ) );
                return false;
            }
        }

        JetRptDataSet afterDoActionDataSet = dsCenter.getDataSet();
        // After the mappings, the paging limits and then the source, query and catalog names must
        // all be unchanged; the first difference is logged and returns false.
        if( this.savedDataSet.maxRecords.get() != afterDoActionDataSet.maxRecords.get() ) {
            JRLog.trace( 6, "maxRecords don't equal, before do action: " + this.savedDataSet.maxRecords.get() + " after do action: " + afterDoActionDataSet.maxRecords.get() );
            return false;
        }
        if( this.savedDataSet.maxPageNumber.get() != afterDoActionDataSet.maxPageNumber.get() ) {
            JRLog.trace( 6, "maxPageNumber don't equal, before do action: " + this.savedDataSet.maxPageNumber.get() + " after do action: " + afterDoActionDataSet.maxPageNumber.get() );
            return false;
        }
        if( this.savedDataSet.recordsPerPage.get() != afterDoActionDataSet.recordsPerPage.get() ) {
            JRLog.trace( 6, "recordsPerPage don't equal, before do action: " + this.savedDataSet.recordsPerPage.get() + " after do action: " + afterDoActionDataSet.recordsPerPage.get() );
            return false;
        }
        // equals is called on the saved value, so a null saved data source, query or catalog name
        // throws NullPointerException instead of returning false.
        if( !this.savedDataSet.getDataSourceName().equals( afterDoActionDataSet.getDataSourceName() ) ) {
            JRLog.trace( 6, "dataSourceName don't equal, before do action: " + this.savedDataSet.getDataSourceName() + " after do action: " + afterDoActionDataSet.getDataSourceName() );
            return false;
        }
        if( !this.savedDataSet.getQueryName().equals( afterDoActionDataSet.getQueryName() ) ) {
            JRLog.trace( 6, "queryName don't equal, before do action: " + this.savedDataSet.getQueryName() + " after do action: " + afterDoActionDataSet.getQueryName() );
            return false;
        }
        if( !this.savedDataSet.getCatalogName().equals( afterDoActionDataSet.getCatalogName() ) ) {
            JRLog.trace( 6, "catalogName don't equal, before do action: " + this.savedDataSet.getCatalogName() + " after do action: " + afterDoActionDataSet.getCatalogName() );
            return false;
        }

        JRLog.trace( 6, "End of ActionExecutor.equalsForRawData()..., return true." );
        return true;
    }

    public boolean equalsForCube( IDataSetCenter dsCenter ) {
        CubeModel afterDoActionModel = dsCenter.getCubeModel();
        // Two null models count as equal and one null model as different; only when both exist are
        // dimensions and then measures compared.
        if ((this.savedCubeModel == null) && (afterDoActionModel != null)) {
            return false;
        } else {
            if ((this.savedCubeModel != null) && (afterDoActionModel == null)) {
                return false;
            } else {
                if ((this.savedCubeModel == null) && (afterDoActionModel == null)) {
                    return true;
                }
            }
        }
        if (!this.compareDimensions(this.savedCubeModel.getDimensions(), afterDoActionModel.getDimensions())) {
            return false;
        }
        if (!this.compareMeasures( this.savedCubeModel.getMeasures(), afterDoActionModel.getMeasures())) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same null rule as for the models, then requires equal lengths before any name is
     * read.
     */
    private boolean compareDimensions( RptDimension[] savedDimensions, RptDimension[] afterDoActionDims ) {
        if( ( savedDimensions == null ) && ( afterDoActionDims != null ) ) {
            return false;
        } else if ((savedDimensions != null) && (afterDoActionDims == null)) {
            return false;
        } else if ((savedDimensions == null) && (afterDoActionDims == null)) {
            return true;
        } else if (savedDimensions.length != afterDoActionDims.length) {
            return false;
        }
        // Names and mapping names are each sorted separately, so this compares the two collections
        // of values, not which name goes with which mapping name.
        if (!sameNames(dimensionNames(savedDimensions), dimensionNames(afterDoActionDims))) {
            return false;
        }
        if (!sameNames( dimensionMappingNames( savedDimensions ), dimensionMappingNames( afterDoActionDims ) )) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors compareDimensions for measures, with the same null, length and sorted-name checks.
     */
    private boolean compareMeasures( RptMeasure[] savedMeasures, RptMeasure[] afterDoActionMeasures ) {
        if( ( savedMeasures == null ) && ( afterDoActionMeasures != null ) ) {
            return false;
        } else if ((savedMeasures != null) && (afterDoActionMeasures == null)) {
            return false;
        } else if ((savedMeasures == null) && (afterDoActionMeasures == null)) {
            return true;
        } else if (savedMeasures.length != afterDoActionMeasures.length) {
            return false;
        }
        if (!sameNames(measureNames(savedMeasures), measureNames(afterDoActionMeasures))) {
            return false;
        }
        if (!sameNames( measureMappingNames( savedMeasures ), measureMappingNames( afterDoActionMeasures ) )) {
            return false;
        }
        return true;
    }

    /**
     * Copies each dimension's name into a new array and sorts it, so callers can compare without
     * regard to the original order.
     */
    private String[] dimensionNames( RptDimension[] dims ) {
        String[] result = new String[ dims.length ];
        for( int i = 0; i < result.length; i++ ) {
            result[i] = dims[i].getName();
        }
        Arrays.sort( result );
        return result;
    }

    private String[] dimensionMappingNames(RptDimension[] dims) {
        String[] result = new String[dims.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = dims[i].getmappingName();
        }
        Arrays.sort(result);
        return result;
    }

    private String[] measureNames( RptMeasure[] measures ) {
        String[] result = new String[ measures.length ];
        for( int i = 0; i < result.length; i++ ) {
            result[i] = measures[i].getName();
        }
        Arrays.sort( result );
        return result;
    }

    private String[] measureMappingNames( RptMeasure[] measures ) {
        String[] result = new String[ measures.length ];
        for( int i = 0; i < result.length; i++ ) {
            result[i] = measures[i].getmappingName();
        }
        Arrays.sort( result );
        return result;
    }

    /**
     * Compares position by position, so both arrays must already be sorted for an order-free
     * match. A length mismatch fails at once, and two empty arrays are equal.
     */
    private boolean sameNames( String [] names1, String [] names2 ) {
        if( names1.length != names2.length ) {
            return false;
        }

        if( names1.length == 0 ) {
            return true;
        }

        List list1 = toList( names1 );
        List list2 = toList( names2 );

        return list1.equals( list2 );
    }

    /**
     * Copies into a Vector so that List.equals compares the arrays element by element with
     * String.equals.
     */
    private List toList( String [] strs ) {
        Vector result = new Vector();
        for( int i = 0; i < strs.length; i++ ) {
            result.addElement( strs[i] );
        }
        return result;
    }

}
