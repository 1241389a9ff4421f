package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;
import jet.export.relayout.table.exp.ExcelTable;
import jet.export.relayout.table.exp.ExportLayoutFactory;
import jet.util.Propertiable;

class ColumnedXls extends ExportToXls1 {
    private boolean pending;
    private int add;
    private int[] addCell;
    private short[] addChart;
    private int addValue = -1;
    private int addWidth = Integer.MAX_VALUE;
	private ExportColumnedTool adjustString=null;
	private ExcelTable append;
    private boolean cell = false;
    private Hashtable checkStop;
    private Hashtable clear;

    class PargarphValue {
        int x;
        int y;
        int w;
        int h;
        StringBuffer value;
        boolean hasObject;
        Object obj;
        
        public PargarphValue( int x, int y, int w, int h, String v, Object o ){
            set( x, y, w, h );
            value = new StringBuffer( v );
            obj = o;
        }
        
        /**
         * This form leaves value null, so getValue returns null and addValue must not be called.
         */
        public PargarphValue( int x, int y, int w, int h , Object o ){
            set( x, y, w, h );
            hasObject = true;
            obj = o;
        }
        
        private void set( int x, int y, int w, int h ){
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
        
        public void addWidth( int v ) {
        }
        
        public void addValue( String v ) {
            value.append( v );
        }
        
        public String getValue() {
            return value != null ? value.toString() : null;
        }
        
        /**
         * Widens the paragraph by v.
         */
        public void add( int v ){
            w += v;
        }
    }
    class PargarphValuePositionOb{
        int row;
        int column;
        int rowSpan;
        int colSpan;
        Object obj;
        boolean hasValue;
        PargarphValuePositionOb(int row, int column, int rowSpan, int colSpan, Object l, boolean hasValue) {
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
            this.obj = l;
            this.hasValue = hasValue;
        }
    }
    
    class FieldContainer{
        private Vector fields;
        private String label;
        private boolean needsSort = true;
        private boolean fixed = false;
        private Vector lines;
        private DSField first;
        private int width;
        
        public FieldContainer( DSField field1, DSField field2 ) {
            fields = new Vector( 2 );
            addObject( field1 );
            addObject( field2 );
        }
        
        /**
         * Builds an already resolved container, so sort() is never run for it and addObject
         * throws.
         */
        public FieldContainer( DSField f, String s, int w ) {
            label = f.toString() + " " + s;
            first = f;
            width = getIntPropertyByName( f, "Width" ) + w;
            needsSort = false;
            fixed = true;
        }
        
        public int getWidth() {
            if( needsSort ){
                sort();
            }
            return width;
        }

        public void addObject( DSField f ) {
            if( fixed ){
                throw new RuntimeException( "Can not invoke this method if Create this object with Constructor \"FieldContainer( DSField field, String v, int towW )\"" );
            }
            fields.add( f );
        }
        
        
        /**
         * Calls getString() first so that a pending sort fills label and width before they are
         * extended.
         */
        public void addValue( String s, int w ) {
            label = getString() + " " + s;
            width += w;
        }
        
        public MergeFieldInfor getMergeInfor(){
            if( needsSort ){
                sort();
            }
            MergeFieldInfor m = new MergeFieldInfor( first );
            m.setWidth( width );
            return m;
        }
        
        public String getString() {
            if( needsSort ){
                sort();
            }
            return label;
        }
        
        /**
         * Groups the fields into lines by vertical position, then orders each line left to right,
         * and rebuilds first, label and width from that order. Each field is compared only against
         * the first field of each line. It runs once: fields and lines are emptied and needsSort
         * is cleared at the end.
         */
        private void sort() {
            lines = new Vector();
            Vector one = new Vector();
            lines.add( one );
            for( int i = 0; i < fields.size(); i++ ){
                DSField field1 = ( DSField )fields.get( i );
                int index1 = field1.getY();
                int end1 = field1.getHeight() + index1;
                
                boolean hasPut = true;
                for( int j = 0; j < lines.size(); j++ ){
                    Vector v = ( Vector )lines.get( j );

                    if( v.isEmpty() ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                    DSField field2 = ( DSField )v.get( 0 );
                    int index2 = field2.getY();
                    int end2 = field2.getHeight() + index2;
                    
                    if( index1 == index2 ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                    // One field's vertical span encloses the other's, so they belong on the same
                    // line.
                    if( ( index1 < index2 && end1 >= end2 ) || ( index2 < index1 && end2 >= end1 ) ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    } 
                    // The spans do not touch, so the next line is tried.
                    if( end2 <= index1 || end1 <= index2 ){
                        continue;
                    }
                    int c = 0;
                    int d = 0;
                    if( index1 < index2 ){
                        c = end1 - index2;
                        d = end2 - index1;
                    }else{
                        c = end2 - index1;
                        d = end1 - index2;
                    }
                    // Partial overlap joins the line only when the shared extent c is over 70% of
                    // the combined extent d (c > d - c + 0.4d, i.e. 2c > 1.4d). For y 0..10
                    // against y 1..11, c = 9 and d = 11, so 9 > 6.4 and they join; for y 0..10
                    // against y 6..16, c = 4 and d = 16, so 4 > 18.4 fails.
                    if( c > d - c + d * 0.4 ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                }
                // hasPut stays true only when no existing line took the field. The new line is
                // inserted before the first line whose first field starts lower, which keeps lines
                // ordered by y.
                if( hasPut ) {
                    Vector v = new Vector( 1 );
                    v.add( field1 );
                    
                    int k = 0;
                    int w = lines.size();
                    for(; k < w; k++ ){
                        Vector v1 = ( Vector )lines.get( k );
                        int g = ( ( DSField )v1.get( 0 ) ).getY();
                        if( index1 < g ){
                            lines.insertElementAt( v, k );
                            break;
                        }
                    }
                    if( k == w ){
                        lines.add( v );
                    }
                }
            }
            
            // Insertion sort of each line by x. On equal x the narrower field goes first, and
            // fields equal in both keep their arrival order.
            for( int i = 0; i < lines.size(); i++ ){
                Vector v1 = ( Vector )lines.get( i );
                int size = v1.size();
                Vector v2 = new Vector( size );
                for( int j = 0; j < size; j++ ){
                    if( !v2.isEmpty() ){
                        DSField f1 = ( DSField )v1.get( j );
                        int k = 0;
                        int g = v2.size();
                        for(; k < g; k++ ){
                            DSField f2 = ( DSField )v2.get( k );
                            if( f1.getX() < f2.getX() ){
                                v2.insertElementAt( f1, k );
                                break;
                            }else if( f1.getX() == f2.getX() ){
                                if( f1.getWidth() < f2.getWidth() ){
                                    v2.insertElementAt( f1, k );
                                    break;
                                }
                            }
                        }
                        if( k == g ){
                            v2.add( f1 );
                        }
                    }else{
                        v2.add( v1.get( j ) );
                    }
                }
                lines.set( i, v2 );
            }
            // The top line is never empty, because the first field always lands in the empty
            // vector created at the start.
            first = ( DSField )( ( Vector )lines.get( 0 ) ).get( 0 );
            label = "";
            width = 0;
            for( int i = 0; i < lines.size(); i++ ){
                Vector v = ( Vector )lines.get( i );
                for( int j = 0; j < v.size(); j++ ){
                    if( i == 0 && j == 0 ){
                        label = ( ( DSField )v.get( j ) ).toString();
                    }else{
                        label += " " + ( ( DSField )v.get( j ) ).toString();
                    }
                    // The total width is the sum of every field's Width property, whatever line it
                    // is on.
                    width += getIntPropertyByName( ( JRObjectResult )v.get( j ), "Width" );
                }
            }
            fields.clear();
            lines.clear();
            needsSort = false;
        }
    }
    
    private boolean col = true;
    /**
     * The tool is loaded at most once. col is cleared even when loading fails, so a failure is not
     * retried and adjustString stays null.
     */
    private void getHyperLink(){
        if ( col) {
    		adjustString = (ExportColumnedTool)new ClassLoad().loadTool();
    		col=false;
		}   
    }
    private class ClassLoad extends ClassLoader{
    	/**
    	 * Returns null and logs the error when the class cannot be loaded or instantiated.
    	 */
    	Object loadTool(){
    		Object o = null;
    		try {
				Class c = loadClass("jet.export.excel.ColumnedRptTool");
				o=c.newInstance();
            }catch( Exception e ) {
                if( JRLog.isError( 2 ) ) {
                    JRLog.error( 2, 2402110 );
                }
            }
		    return o;
    	}
    }
    /**
     * Dispatches on the object type bit groups. Only the container cases that break (33, 37, 45)
     * reach getDbValue below, and all of them are cast to DSSubReport. Every other container case
     * returns early.
     */
    private void getCurrentCommunicator( JRObjectResult obj ){
        int type = obj.getObjectType();
        if( ( type & 0x20 ) == 32 ){
            switch( type ){
                case 33:
                    getHyperLink();
                    if( adjustString != null ) {
                        adjustString.setSubCor( ( DSSubReport )obj );
                    }
                    break;
                case 36:
                    getExcelBufSize( ( DSTextObj )obj );
                    return;
                case 37:
                case 45:
                    break;
                case 40:
                case 33554465:
                    return;
                case 262178:
                    registParagrphColor( ( DSParagraph )obj );
                    return;
                case 262179:
                    getEndLine( ( DSTableObject )obj );
                    return;
                default:
                    getExcelBufSize( ( DSContainer )obj );
                    return;
            }
            getDbValue( ( DSSubReport )obj );
        }else if( ( type & 0x40 ) == 64 ) {
            if( type == 71 ) {
                getExcelSheetName( ( DSChartPlatform )obj );
            }
        }else if( ( type & 0x80 ) == 128 ){
            if( type == 129 ) {
                getMediaField( ( DSPicture )obj );
            }
        }else if( ( type & 0x100 ) == 256 && ( ( DSField )obj ).getStartLine() != -1 ){
            registerFieldColor( ( DSField )obj );
        }else if( ( type & 0x200 ) == 512 ) {
            getExcelBufSize( ( DSSection )obj );
        }else if( type == 4096 ) {
            getDB( ( JRVisiableResult )obj );
        }else if( JRLog.isAd() ) {
            JRLog.print( "Now, Can not treat this object : " + obj + " type is : "+ type + " When export to excel" );
        }
    }
    private void getDB( JRVisiableResult obj ) {
        registerUDOColor( obj );
    }
    private void getDbValue( DSSubReport subReport ) {
        List subList = subReport.getChildren();
		for( int i = 0; i < subList.size(); i++ ){
            JRObjectResult subResult = ( JRObjectResult )subList.get( i );
            subResult = getRealObject( subResult );
            int type = subResult.getObjectType();
            if( ( type & 0x200 ) == 512 ) {
                if( isExport( subResult ) ) {
                    getExcelBufSize( ( DSSection )subResult );
                }else if( subResult.getObjectType() == 2563 && visible( subResult ) ) {
                    Propertiable p = subResult.getPropertyByName( "RepeatInDetailPanel" );
                    boolean repeat = false;
                    if( p != null ){
                        // The property must hold a Boolean, or the cast fails.
                        repeat = ( ( Boolean) p.getObject() ).booleanValue();
                    }
                    if( repeat ) {
                        getExcelBufSize( ( DSSection )subResult );
                    }
                }
            }else if( isExport( subResult ) ){
			    if( ( type &  0x10 ) == 16 ) {
			        Color c1 = null;
			        Color c0 = null;
			        // Type 22 takes its color from LineColor and has no background, so c0 stays
			        // null.
			        if( type != 22 ) {
			            c1 = getColorPropertyByName( subResult, "BorderColor" );
			            c0 = getColorPropertyByName( subResult, "Background" );
			        }else{
			            c1 = getColorPropertyByName( subResult, "LineColor" );
			        }
			        if( c0 != null ) {
			            workBook.registerColor( c0 );
			        }
			        if( c1 != null ) {
			            workBook.registerColor( c1 );
			        }
			    }else if( type == 262177 ){
				    getExcelBufSize( ( DSBody )subResult );
			    }else{
				    getCurrentCommunicator( subResult );
			    }
		    }
		}
    }
    
    
    private void getEndLine( DSTableObject to ){
	    if( true ){
	        // The table layout helper is created once and reused for every table. setCurrentInfo
	        // runs before each register call so that the current page and chart state are passed
	        // in.
	        if( append == null ) {
	            append = ExportLayoutFactory.getInstance( excelFormular, workBook, factory.getChartFactory(), exportShape, excelCache );
	        }
	        append.setCurrentInfo( pageNumber, commuIndex, chartKeyCounts, chartImages, chartInfoStores );
	        append.register( to );
	        return;
	    }
		List children = to.getChildren();
        DSTemplatible tl = to.getTemplate();
        
        if( checkStop == null ){
            checkStop = new Hashtable();
            clear = new Hashtable();
        }
        Hashtable h;
        ArrayList a;
        if( checkStop.containsKey( tl ) ){
            h = ( Hashtable )checkStop.get( tl );
            a = ( ArrayList )clear.get( tl );
        }else{
            h = new Hashtable();
            a = new ArrayList();
        }
        
        int size = children.size();
        for(int i = 0; i < size; i++){
            JRObjectResult result = ( JRObjectResult )children.get( i );
			if( isGroup( result ) ){
				continue;
            }
            DSTableRow row = ( DSTableRow )result;
            DSTemplatible tl1 = row.getTemplate();
            List l = row.getChildren();
			if( !a.contains( tl1 ) ){
            	a.add( tl1 );
	            if( l.size() == 1 ){
	                DSTableCell cell = ( DSTableCell )l.get( 0 );
	                h.put( new PDI( cell.getX(), cell.getWidth() ), new Short( ( short )0 ) );
	            }else{
	                short yAbs = 0;
	                for(int j = 0; j < l.size(); j++){
	                    DSTableCell cell = ( DSTableCell )l.get( j );
	                    PDI pd = new PDI( cell.getX(), cell.getWidth() );
	                    if( h.containsKey( pd ) ){
	                        short height = ( ( Short )h.get( pd ) ).shortValue();
	                        if( height > yAbs ){
	                            yAbs = height;
	                        }else{
	                            h.put( pd, new Short( yAbs ) );
	                        }
	                    }else{
	                        h.put( pd, new Short( yAbs ) );
	                    }
	                    yAbs += getErrorImage( cell );
	                }
	            }
			}
			for(int j=0; j < l.size(); j++ ) {
				JRObjectResult obj = getRealObject( ( JRObjectResult )l.get( j ) );
				if( isExport( obj ) ) {
				    getCurrentCommunicator( obj );
				}
			}
        }
        checkStop.put( tl, h );
        clear.put( tl, a );         
    }

    // Largest column extent taken by the fields, pictures and charts of a table cell.
    private short getErrorImage( DSTableCell cell ){
        List children = cell.getChildren();
        short maxSpan = 0;
        for( short i = 0; i < children.size(); i++ ){
            JRObjectResult result = ( JRObjectResult )children.get( i );
            int type = result.getObjectType();
            int span = 0;
            if( ( type & 0x100 ) == 256 ){
                // ColumnIndex is 1-based, so a field ending at zero-based index n spans n + 1
                // columns.
                span = getHeaderInfo( result ) + 1;
            }else if( ( type & 0x80 ) == 128 || type == 71 ){
                span = getHeaderInfo( result ) + get( result );
            }
            maxSpan = ( short )( span > maxSpan ? span : maxSpan );
        }
        return maxSpan;
    }
    
    class PDI{
        int position;
        int dimension;
        
        public PDI( int pos, int dim){
            position  = pos;
            dimension = dim;
        }
        
        @Override
        public boolean equals( Object obj ) {
            if( obj instanceof PDI ) {
                PDI pd = ( PDI )obj;
                if( pd.position == position && pd.dimension == dimension ) {
                    return true;
                }else {
                    return false;
                }
            }else {
                return false;
            }
        }
        
        /**
         * A constant hash keeps hashing consistent with equals, at the cost of putting every PDI
         * key in the same bucket.
         */
        @Override
        public int hashCode(){
            return 0;
        }
    }
    
    /**
     * extra is not part of equals, so a ColExp equals any PDI with the same position and
     * dimension.
     */
    class ColExp extends PDI{
        int extra;
        
        public ColExp( int pos, int dim, int extra ){
            super( pos, dim );
            this.extra = extra;
        }
    }    
    
    /**
     * A set of ints without duplicates, with -2 marking unused slots. When the array is full it
     * doubles in size.
     */
    class IntegerContainer{
        private int[] values;
        private int count = 0;
        
        private IntegerContainer(){
        }
        
        public IntegerContainer( int max ){
            this();
            values = new int[max];
            values = fill( values, max );
        }
        
        /**
         * The private constructor leaves values unset, so copy assigns a cloned array.
         */
        IntegerContainer copy(){
            IntegerContainer ic = new IntegerContainer();
            ic.count = count;
            ic.values = ( int[] )values.clone();
            return ic;
        }
        
        public void add( int value ){
            if( contains( value )){
                return;                
            }
            
            if( count < values.length ){
                values[count] = value;
            }else{
                int[] temp = new int[values.length * 2];
                temp = fill( temp, temp.length );
                System.arraycopy( values, 0, temp, 0, count );
                values = temp;
                values[count] = value;                
            }
            count++;
        }
        
        public boolean contains( int v ){
            for( int i = 0; i < count; i++ ){
                if( values[i] == v ){
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Only the first count slots are reset. Slots beyond them were never written after the
         * last fill.
         */
        void clear(){
            values = fill( values, count );
            count = 0;
        }
        
        // Marks the first max slots as empty (-2).
        private int[] fill( int[] a, int max ){
            for( int i = 0; i < max; i++ ){
                a[i] = -2;
            }
            return a;
        }
        
    }    
	/**
	 * Children are handled in z-order, and each is replaced by its real object before the export
	 * check.
	 */
	private void getExcelBufSize( DSContainer cont ) {
	    List children = cont.getChildren();
	    List listChildren = zOrder( children );
	    children = null;
	    int childreCount = listChildren.size();
	    if( cont instanceof DSParameterForm ) {
	        DSParameterForm form = ( DSParameterForm )cont;
	        if( getNewBoolean( form, "IsShowTitle" ) ) {
	            Color titleBack = getNewColorProperty( form, "TitleBackground" );
	            Color titleColor = getNewColorProperty( form, "TitleForeground" );
	            // Parameter form title colors are registered only during the layout pass.
	            if( layoutPass ) {
		            if( titleBack != null ) {
		                workBook.registerColor( titleBack );
		            }
		            workBook.registerColor( titleColor );
	        }
	    }    }
		for( int l = 0; l < childreCount; l++ ){
			JRObjectResult child = ( JRObjectResult )listChildren.get( l );
			child = getRealObject( child );
			if( isExport( child ) ) {
			    getCurrentCommunicator( child );
			}
		}
	}
	
	/**
	 * A chart is stored under its key either as an error image or as chart info, never both.
	 */
	private void getExcelSheetName( DSChartPlatform chPlatform ){
		ExcelChartWriter chartWriter = new ExcelChartWriter( factory.getChartFactory(), excelCache  );
        String key = getChartInfoKey( chPlatform );
        chartWriter.createChartInfo( chPlatform );
        
        if( chartWriter.isError() ) {
            chartImages.put( key, chartWriter.getErrorImage() );
        }else{
            ChartInfoStore store = new ChartInfoStore();
            store.chartInfo = chartWriter.getChartInfo();
            chartInfoStores.put( key, store );
        }
	}		
	
    /**
     * The base class is freed first. Fields are set to null afterwards so a second call skips
     * them.
     */
    @Override
    protected void free() throws java.io.IOException,
            DocumentException {
        super.free();
        addCell = null;
        addChart = null;
        if( excelFormular != null ) {
            excelFormular.free();
            excelFormular = null;
        }
        if( append != null ) {
            append.free();
            append = null;
        }
    }
    /**
     * Moves into a new column every cell whose x lies between cel.x and cel's horizontal midpoint,
     * keeping them ordered by y. For x = 100 and width = 50, cells with x from 100 to 125 move. i
     * is stepped back after each delete so the shifted element is not skipped.
     */
    private CellCol getField( CellCol col, Cell cel ){
        int dividLine = cel.width;
        int div = dividLine / 2;
        dividLine = cel.x + div;
        CellCol colN = new CellCol( 1024 );
        colN.add( cel );
        for( int i = 0; i < col.length; i++ ){
            Cell c = col.col[i];
            if( c.x >= cel.x && c.x <= dividLine ){
                col.delete( i -- );
                int k = 0;
                for(; k < colN.length; k++ ){
                    Cell c1 = colN.col[k];
                    if( c1.y > c.y ){
                        break;
                    }
                }
                colN.insert( c, k );
                colN.updateWidth( c.width );
            }
        }
        return colN;
    }
    
    /**
     * Negative entries leave that column's width unchanged. The return value tells whether any
     * width was set.
     */
    private boolean getFieldColor( ExcelWorkSheet sheet, int[] w ) {
        boolean needSet = false;
        if( w != null ) {
            for( short i = 0; i < w.length; i++ ) {
                if( w[i] >= 0 ) {
                    needSet = true;
                    sheet.setColWidth( i, getFlag( w[i] ) );
                }
            }
        }
        return needSet;
    }
    
    /**
     * Worked value: f = 100 gives (25600 + 182) / 48.75 ≈ 528.86.
     */
    private double getFlag( int f ){
        return ( f * 256 + 182 ) / 48.75;
    }

    /**
     * Converts the 1-based ColumnIndex to 0-based. The property must exist and hold an Integer.
     */
    private int getHeaderInfo( JRObjectResult field ){
        return ( ( Integer )field.getPropertyByName( "ColumnIndex" ).getObject() ).intValue() - 1;
    }
    /**
     * Converts the 1-based RowIndex to 0-based, under the same requirement as ColumnIndex.
     */
    private int getHeight( JRObjectResult field ) {
        return ( (Integer)field.getPropertyByName( "RowIndex" ).getObject() ).intValue() -1;
    }

    class CRInfor{
        int maxLevel;
        ArrayList levelItems;
        Hashtable levels;
        boolean newLevel;
        ArrayList current;
        
        /**
         * Reaching a new maximum level restarts levelItems with this item and opens it to further
         * addToCurrent calls until reset. levels must already be set. current becomes the list for
         * this level.
         */
        void addToLevel( PDI pd, int level ){
            if( level > maxLevel ){
                maxLevel = level;
                levelItems = new ArrayList();
                levelItems.add( pd );
                newLevel = true;
            }
            
            Integer iL = new Integer( level );
            current = ( ArrayList )levels.get( iL );
            if( current == null ){
                current = new ArrayList( 4 );
                levels.put( iL, current );
            }
            
            if( !current.contains( pd ) ){
                current.add( pd );
            }
        }
        
        /**
         * Requires an earlier addToLevel, because it appends to that call's level list.
         */
        void addToCurrent( PDI pd ){
            if( newLevel ){
                levelItems.add( pd );
            }
            if( !current.contains( pd ) ){
                current.add( pd );
            }
        }
        
        void reset(){
            newLevel = false;
        }
    }
}
