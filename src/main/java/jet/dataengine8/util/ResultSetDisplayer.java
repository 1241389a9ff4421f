/*
 * Renders a JDBC ResultSet as an HTML page: five header rows of column metadata (catalog, schema,
 * table, column name, label), then one row per record, each led by a running count from 1.
 * printTable reads the metadata, stores each column's JDBC type, then advances the cursor with
 * next(), so it consumes every remaining row of the result set passed in. getColumnValue turns
 * each cell into text by its type. layoutResultSet wraps the table in html and body tags, writing
 * either to a given stream or to a file it opens.
 */
package jet.dataengine8.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jet.dataengine.api.DSException;

public class ResultSetDisplayer
{
	static NumberFormat GROUPED_FORMAT = new DecimalFormat("###,###,###,###");
	static NumberFormat DECIMAL3_FORMAT = new DecimalFormat("#########0.000");
	static NumberFormat INTEGER_FORMAT = new DecimalFormat("#########");
	/**
	 * Every integer and floating type in getColumnValue goes through this pattern, so 12 prints as
	 * 12.0000 and 3.14159 as 3.1416.
	 */
	static NumberFormat FOUR_DECIMAL_FORMAT = new DecimalFormat("#########.0000");
	static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Returns the text for one cell at a 1-based JDBC position, choosing the getter from the type
	 * code stored in printTable. Object getters turn SQL NULL into the word null, while primitive
	 * getters yield 0 or false; printTable replaces both through its wasNull check.
	 */
	private static String getColumnValue(int position, int columnType, ResultSet resultSet) throws SQLException
	{
		String result = "";
		
		switch (columnType)
		{
		
			// Type code -10 is read with getString, together with the string and binary codes
			// below.
			case -10 :
			case Types.NVARCHAR :
			case Types.ROWID :
			case Types.VARBINARY :
			case Types.CHAR :	
			case Types.VARCHAR :
				result = resultSet.getString(position);
				result = result == null ? "null" : result;
				break;
				
			case Types.BOOLEAN : 
			case Types.BIT : result = resultSet.getBoolean(position) ? "true" : "false"; break;
			case Types.TINYINT : 
				result = FOUR_DECIMAL_FORMAT.format((double) resultSet.getByte(position));
				break;
				
			case Types.DECIMAL :
			case Types.NUMERIC :
				BigDecimal objNumber = resultSet.getBigDecimal(position);
				result = objNumber == null ? "null" : FOUR_DECIMAL_FORMAT.format(objNumber);
				break;				
				
			case Types.BIGINT : 	
				result = FOUR_DECIMAL_FORMAT.format((double) resultSet.getLong(position)); 		
				break;
				
			case Types.SMALLINT : 
				result = FOUR_DECIMAL_FORMAT.format((double) resultSet.getShort(position)); break;
				
			case Types.INTEGER : 
				result = FOUR_DECIMAL_FORMAT.format((double) resultSet.getInt(position)); 			
				break;
				
			case Types.FLOAT :	
			case Types.DOUBLE : 
				
				result = FOUR_DECIMAL_FORMAT.format(resultSet.getDouble(position)); 		
				break;
				
			case Types.DATE :
				Date objDate = resultSet.getDate(position);
				if (objDate == null)
				{
					result = "null";
				}
				else
				{
					// The SQL date is copied into a java.util.Date with the same milliseconds
					// before being formatted as yyyy-MM-dd.
					Date newDate = new Date(objDate.getTime());
					result = DATE_FORMAT.format(newDate);
				}
				
				break;				
			
			case Types.TIME : 
				Time objTime = resultSet.getTime(position);
				if ( objTime == null)
					result = "null";
				else
					result = TIME_FORMAT.format(objTime);
				break;
				
			case Types.TIMESTAMP : 
				Timestamp objTimestamp = resultSet.getTimestamp(position);
				if (objTimestamp == null)
					result = "null";
				else
					result = DATE_TIME_FORMAT.format(objTimestamp);
				break;
				
			case Types.CLOB :
				Clob objClob = resultSet.getClob(position);
				if (objClob!=null && !resultSet.wasNull())
				{
					// Clob positions start at 1, so this reads the whole value; the length is cast
					// to int, which bounds how much can be read.
					result = objClob.getSubString(1, (int)objClob.length());
				}
				else
				{
					result = resultSet.getString(position);
					result = result == null ? "null" : result;
				}
				break;
			default:						
				result = resultSet.getString(position);
				result = result == null ? "null" : result;
		}
		
		return result;
	}
	
	/**
	 * Creates or truncates the named file and writes the page to it. FileNotFoundException and
	 * SQLException are printed and not rethrown, so the caller receives no exception; the stream
	 * is closed only on the path where writing completes.
	 */
	public static void layoutResultSet(ResultSet resultSet, String outFileName) throws DSException
	{
		FileOutputStream out = null;
		PrintStream ps = null;
		
		try
		{
			out = new FileOutputStream(outFileName);
			ps = new PrintStream(out);
			
			layoutResultSet(resultSet, ps);
			
			ps.close();
			
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void layoutResultSet(ResultSet resultSet, PrintStream ps) throws SQLException
	{

			ps.println("<html>");
			ps.println("<body>");	
            printTable(resultSet, ps);
            ps.println("</body>");
            ps.println("</html>");
	}
	
	private static void printTable(ResultSet resultSet, PrintStream ps) throws SQLException
	{
		ResultSetMetaData rsMetaData = resultSet.getMetaData();
		
		int columns = rsMetaData.getColumnCount();
		
		// Sized one past the column count so the 1-based JDBC positions index it directly; slot 0
		// stays unused.
		int[] columnTypes = new int[columns + 1];
		
		ps.println("<table border='1'>");
		
		ps.println("<tr>");
		// This row-number header cell spans all five metadata rows.
		ps.println("<td rowspan='5'>position</td>");
		for (int position = 1; position <= columns; position ++)
		{
			columnTypes[position] = rsMetaData.getColumnType(position);

			ps.println("<td>" + rsMetaData.getCatalogName(position) + "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int position = 1; position <= columns; position ++)
		{
			columnTypes[position] = rsMetaData.getColumnType(position);
			
			ps.println("<td>" + rsMetaData.getSchemaName(position) + "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int position = 1; position <= columns; position ++)
		{
			columnTypes[position] = rsMetaData.getColumnType(position);
			
			ps.println("<td>" + rsMetaData.getTableName(position) + "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int position = 1; position <= columns; position ++)
		{
			columnTypes[position] = rsMetaData.getColumnType(position);
			
			ps.println("<td>" + rsMetaData.getColumnName(position) + "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int position = 1; position <= columns; position ++)
		{
			ps.println("<td>" + rsMetaData.getColumnLabel(position) + "</td>");
		}
		ps.println("</tr>");
		
		int count = 0;
		// Walks forward from the cursor's current position; count numbers only the rows printed
		// here.
		while (resultSet.next())
		{
			++ count;
			
			ps.println("<tr>");
			
			ps.println("<td>" + count + "</td>");
			
			for (int position = 1; position <= columns; position ++)
			{
				String columnValue = getColumnValue(position, columnTypes[position], resultSet);
				
				// wasNull reports on the last ResultSet getter that getColumnValue called for this
				// column, so SQL NULL shows as a teal NULL marker whatever the type, including the
				// 0 returned by numeric getters.
				if (resultSet.wasNull())
				{
					columnValue = "<font color=Teal>NULL</font>";
				}
				ps.println("<td valign='top' align='center'>" + columnValue + "</td>");
			}
			
			ps.println("</tr>");
		}
		
		ps.println("</table>");
	}
}
