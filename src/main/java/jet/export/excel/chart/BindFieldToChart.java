/*
 * Turns bound report fields into Excel chart series references: it matches each field's values
 * against the chart's category and series data, then writes sheet ranges such as Sheet1!$A$1:$C$5
 * into the chart type entries of the chart info. getChartInfo picks one of two paths. Detail
 * fields go through getDetailInfo, which puts categories and series in chart order and hands off
 * to bindCategory. Grouped fields go through bindSeries, which splits fields into series with
 * collectSeries before ordering and binding them. Both paths compare values with valuesMatch and
 * build range text with toRangeString, rangeRef and columnName; a mismatch is logged by error code
 * and stops binding.
 */
package jet.export.excel.chart;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.datastream.DSChartDataLoader;
import jet.datastream.DSDBField;
import jet.datastream.DSObjectTool;
import jet.export.excel.ExcelChartInfo;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.Series1VType;
import jet.export.excel.api.chart.Series2VInfo;
import jet.export.excel.api.chart.Series2VType;
import jet.export.excel.api.chart.Series3VInfo;
import jet.export.excel.api.chart.Series3VType;
import jet.export.excel.api.chart.TypeInfo;
import jet.util.CharBinaryFormat;

final public class BindFieldToChart
{
   
   /**
    * Module id passed to every JRLog call in this class.
    */
   private static int MODULE = 2;
   
   /**
    * Read once when the class loads, so a later change to the log level is not seen; error
    * messages are built only when it is true, though groupValues logs its exception without
    * checking it.
    */
   private static boolean errorEnabled = JRLog.isError(MODULE);
   
   /**
    * Series key used by collectSeries when no series index is given (serIdx of -1), which puts
    * every field of a list into a single group.
    */
   private static String EMPTY = "";
   
   /**
    * Formatter reused by encodeChar across calls; it is replaced whenever a call asks for a
    * different pattern, so it holds whatever pattern the last call used.
    */
   private CharBinaryFormat charFormat;
   
   /**
    * Detail bindings carry their own category fields, while grouped bindings carry group indexes
    * and a placeholder for missing cells; both paths return the same chartInfo object that was
    * passed in.
    */
   public ExcelChartInfo getChartInfo(BindFieldInfo bindField, BindChartInfo chartInfo)
   {
      if(bindField.isDetail())
      {
         return getDetailInfo(bindField.getCat(), bindField.getY1(), bindField.getY2(),chartInfo);
      }
      else
      {
         return bindSeries(bindField.getMissDataPostion(), bindField.getY1(), bindField.getY2(), bindField.getCatIndex(), bindField.getSerIndex(),chartInfo);
      }  
   }
   
   /**
    * Binds grouped fields. Each y entry is a list of FieldInfo that collectSeries splits into
    * series by group value. The groups are put in the order of the chart's series value rows, or,
    * when swapped, the lone group's series are put in category order. Each series' cells then
    * become one range reference on a one-value chart type. Every return path clears the chart data
    * on chartInfo, whether binding worked or not.
    */
   private ExcelChartInfo bindSeries(String missPosition, Object[] y1, Object[] y2, short catIndex, short serIndex, BindChartInfo chartInfo)
   {
      ChartDataInfo chartData = chartInfo.getChartData();
      
      List catList = null;
      // Swapping needs both indexes; with a negative index the roles stay as given. When swapped,
      // the series names serve as the category list and the two indexes trade places, so
      // collectSeries keys series by the value at the old category index.
      if(!chartData.isSwap()||(serIndex<0||catIndex<0))
      {
         catList = chartData.getCategory();
      }
      else
      {
         short tempIndex = catIndex;
         catIndex = serIndex;
         serIndex = tempIndex;
         catList = chartData.getSeriesName();
      }
      
      // The number of field lists across y1 and y2 must equal the number of series value rows; 2
      // lists in y1 and 1 in y2 need 3 rows.
      int serCount = 0;
      if(y1!=null)
      {
         serCount = y1.length;
      }
      if(y2!=null)
      {
         serCount += y2.length;
      }
      
      List serValueList = chartData.getSeriesValue();
      if(serCount != serValueList.size())
      {
         chartInfo.setChartData(null);
         if(errorEnabled)
         {
            JRLog.error(MODULE, 2402315,"("+serValueList.size()+")*("+serCount+")");
         }
         return chartInfo;
      }
      
      // A and B carry the category encoding and C the series value encoding. collectSeries uses
      // them for the series key, the category value and the cell value respectively.
      String catEncodeA = chartData.getCatEncode();
      String catEncodeB = chartData.getCatEncode();
      String catEncodeC = chartData.getSerValueEncode();
      
      // Holds one Hashtable per field list, each mapping an encoded series key to that series'
      // cells indexed by category position.
      List groupList = new ArrayList();
      
      if(y1!=null)
      {
         for(int i=0;i<y1.length;i++)
         {
            // collectSeries returns true on failure and has already logged it.
            if(collectSeries((List)y1[i], groupList,catIndex,serIndex,catList,catEncodeA,catEncodeB,catEncodeC))
            {
               chartInfo.setChartData(null);
               return chartInfo;
            }
         }
      }
      
      if(y2!=null)
      {
         for(int i=0;i<y2.length;i++)
         {
            if(collectSeries((List)y2[i], groupList,catIndex,serIndex,catList,catEncodeA,catEncodeB,catEncodeC))
            {
               chartInfo.setChartData(null);
               return chartInfo;
            }
         }
      }

      // Hashtable key order is not defined, so the Series built here stay in arbitrary order until
      // the matching below orders them.
      List allSeries = new ArrayList(groupList.size());
      for(int i=0;i<groupList.size();i++)
      {
         Hashtable htbl = (Hashtable)groupList.get(i);
         Enumeration enumer = htbl.keys();
         List seriesList = new ArrayList();
         while(enumer.hasMoreElements())
         {
            Object key = enumer.nextElement();
            seriesList.add(new Series(key,(FieldInfo[])htbl.get(key)));
         }
         allSeries.add(seriesList);
      }
      
      // j1st2scd[r] will hold the index of the group that belongs at series value row r;
      // j1st2scd_valid marks rows already claimed, so two groups cannot take the same row.
      int[] j1st2scd = new int[allSeries.size()];
      boolean[] j1st2scd_valid = new boolean[allSeries.size()];
      // In swapped mode only one group may exist, and it must hold one series per chart category.
      if(chartData.isSwap())
      {
         if(allSeries.size()!=1)
         {
            chartInfo.setChartData(null);
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402341);
            }
            
            return chartInfo;
         }
         List categoryList = chartData.getCategory();
         List series = (List)allSeries.get(0);
         int catCount = categoryList.size();
      
         if(series.size()!= catCount)
         {
            chartInfo.setChartData(null);
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402340);
            }
            return chartInfo;
         }
         
         int[] j2scd = new int[catCount];
         // For each series, the first category equal to its key decides its slot: j2scd[j] = i
         // means series i belongs at category j. Categories [East, West] with series keys in order
         // [West, East] give j2scd = [1, 0].
         for(int i=0;i<catCount;i++)
         {
            boolean flag = true;
            for(int j=0;j<catCount;j++)
            {
               Object cate = categoryList.get(j);
               if(valuesMatch(cate,((Series)series.get(i)).key))
               {
                  flag = false;
                  j2scd[j] = i;
                  break;
               }
            }
            if(flag)
            {
               chartInfo.setChartData(null);
               if(errorEnabled)
               {
                  JRLog.error(MODULE, 2402339,((Series)series.get(i)).key);
               }
               return chartInfo;
            }
         }
         
         // Rebuilds the lone group in category order; j1st2scd stays all zeros, which selects this
         // group below.
         List tempList = new ArrayList();
         for(int n=0;n<catCount;n++)
         {
            tempList.add(series.get(j2scd[n]));
         }
         series = tempList;
         tempList = null;
         allSeries.set(0,series);
      }
      else
      {
         // Each group takes the first unclaimed series value row that matchGroup can pair with all
         // its series; matchGroup also returns the group's series in that row's order.
         for(int i=0;i<allSeries.size();i++)
         {
            List series = (List)allSeries.get(i);
            boolean flag = true;
            for(int j=0;j<allSeries.size();j++)
            {
               if(j1st2scd_valid[j])
                  continue;
            
               List serNames = (List)serValueList.get(j);
               List ordered = matchGroup(serNames,series);
            
               if(ordered!=null)
               {
                  flag = false;
               
                  j1st2scd_valid[j] = true;
               
                  allSeries.set(i, ordered);
                  j1st2scd[j] = i;
                  break;
               }
            }
            if(flag)
            {
               chartInfo.setChartData(null);
               if(errorEnabled)
               {
                  JRLog.error(MODULE, 2402318);
               }
               return chartInfo;
            }
         }
         j1st2scd_valid = null;
      }

      // Puts the groups in series value row order: position r receives allSeries[j1st2scd[r]].
      List orderSeries = new ArrayList(allSeries.size());
      for(int i=0;i<j1st2scd.length;i++)
      {
         orderSeries.add(allSeries.get(j1st2scd[i]));
      }
      j1st2scd = null;
      allSeries = orderSeries;
      orderSeries = null;
      
      // Only the first chart type's kind is checked; two- and three-value types are not bound on
      // this path, which logs and falls through to the final return.
      TypeInfo[] typeInfo = chartInfo.getChartInfo().getTypeList();

      TypeInfo tInfo = typeInfo[0];

      if(tInfo.is2VSeriesChartType()||tInfo.is3VSeriesChartType())
      {
         if(errorEnabled)
         {
            JRLog.error(MODULE, 2402319);
         }
      }
      else
      {
         int index = 0;

         // Each series' cells must be on one sheet to form a range.
         if(!checkCatIndexes(allSeries))
         {
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402352);
            }
            chartInfo.setChartData(null);
            return chartInfo;
         }

         int typeNum = 0;
         TypeInfo type = null;

         int num = 0;

         for(int i=0;i<allSeries.size();i++)
         {
            List series = (List)allSeries.get(i);
            for(int j=0;j<series.size();j++)
            {
               Series s = (Series)series.get(j);
         
               // A null result means the series splits into 20 or more pieces; missing cells are
               // written as missPosition.
               String ref = toRangeString(s.infos, missPosition);

               if(ref==null)
               {
                  chartInfo.setChartData(null);
                  if(errorEnabled)
                  {
                     JRLog.error(MODULE, 2402342);
                  }
                  return chartInfo;
               }

               // move on to the next chart type once its series are filled
               while(num == typeNum)
               {
                  // num and typeNum both start at 0, so the first series loads typeInfo[0], and a
                  // type reporting zero series is passed over by another turn of the loop. With
                  // types of 2 and 1 series, the third series goes to slot 0 of the second type.
                  // The types together must offer at least as many slots as there are series, and
                  // each is cast to Series1VType.
                  type = typeInfo[index++];
                  typeNum = type.getSeriesNum();
                  num = 0;
               }

               Series1VInfo s1vInfo = ((Series1VType)type).getSeries(num++);

               // The new reference is passed together with the length of the series' current value
               // array.
               s1vInfo.setValue(ref, s1vInfo.getValue().length);
            }
         }
      }
      
      allSeries.clear();
      allSeries = null;

      // Chart data is cleared on success too.
      chartInfo.setChartData(null);

      return chartInfo;

   }

   /**
    * Checks sheets, not category values: true when every series in every group keeps its non-null
    * cells on one sheet, compared ignoring case.
    */
   private boolean checkCatIndexes(List groups)
   {
      for(int i = 0;i<groups.size();i++)
      {
         List group = (List)groups.get(i);

         for(int j = 0;j<group.size();j++)
         {
            Series s = (Series)group.get(j);

            if(!sameCategory(s.infos))
               return false;
         }
      }

      return true;
   }

   /**
    * Pairs each series of group with a distinct row of categories whose values match its cells
    * position by position. It returns the series reordered so that result[j] matches row j, or
    * null when the sizes differ or a series finds no free matching row. Rows are claimed greedily
    * and the first free match wins; because the counts are equal, a full pass pairs every row.
    */
   private List matchGroup(List categories, List group)
   {
      int length = categories.size();

      if(length != group.size())
      {
         return null;
      }

      int[] j2scd = new int[length];
      boolean[] memo = new boolean[length];

      for(int i=0;i<length;i++)
      {
         Series s = (Series)group.get(i);

         boolean flag = true;

         for(int j=0;j<length;j++)
         {
            if(memo[j]) continue;

            if(matchRow((List)categories.get(j),s))
            {
               memo[j] = true;

               j2scd[j] = i;

               flag =false;

               break;
            }
         }

         if(flag)
         {
            return null;
         }
      }

      List result = new ArrayList(length);

      for(int i = 0;i<length;i++)
      {
         result.add(group.get(j2scd[i]));
      }

      return result;
   }

   /**
    * A row matches when it has one entry per cell and each entry equals that cell's value under
    * valuesMatch; a null cell counts as a null value, so it matches only a null entry.
    */
   private boolean matchRow(List row, Series s)
   {
      int length = row.size();

      if(length != s.infos.length)
      {
         return false;
      }

      FieldInfo[] infos = s.infos;

      for(int i = 0;i<length;i++)
      {
         Object r = row.get(i);
         Object x = null;

         if(infos[i] != null)
         {
            x = infos[i].getValue();
         }

         if(!valuesMatch(r, x))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Turns a series' cells into comma-separated range references, folding consecutive cells into
    * one RowColRange whenever merge accepts them. A null cell ends the current range, so the next
    * cell starts a new one. Returns null once 20 pieces are counted, placeholders included.
    */
   private String toRangeString(FieldInfo[] informations, String missPosition)
   {
      StringBuffer sb = new StringBuffer();

      int length = informations.length;
      RowColRange[] ranges = new RowColRange[length];

      RowColRange range = null;

      for(int i=0; i<length; i++)
      {
         FieldInfo info = informations[i];

         if(info == null)
         {
            ranges[i] = EMPTY_RANGE;

            range = null;

         }
         else
         {
            // Slots absorbed by merge stay null in ranges; only the slot that started each range,
            // or a null cell's placeholder, is filled. With cells A1, A2, null, A4 on one sheet,
            // and merge accepting A2, ranges becomes [A1..A2, null, EMPTY_RANGE, A4].
            if(range == null)
            {
               range = new RowColRange(info.sheetName, info.row, info.col);

               ranges[i] = range;

            }
            else
            {
               if(!range.merge(info.sheetName, info.row, info.col))
               {
                  range = null;

                  range = new RowColRange(info.sheetName, info.row, info.col);

                  ranges[i] = range;

               }
            }
         }
      }

      int index = 0;

      for(int i=0; i<ranges.length; i++)
      {
         RowColRange rg = ranges[i];

         if(rg != null)
         {
            index++;

            // So at most 19 pieces are allowed.
            if(index == 20)
               return null;

            // A range with null text (the shared EMPTY_RANGE, placed for null entries) is
            // written as missPosition, and left out when there is none, as from rangeOf.
            if(rg.isTextNull() && missPosition == null)
               continue;

            // Commas separate the pieces written.
            if(sb.length() > 0)
               sb.append(",");

            if(rg.isTextNull())
            {
               sb.append(missPosition);
            }
            else
            {
               sb.append(rangeRef(rg));
            }

         }
      }

      return sb.toString();

   }
   
   /**
    * Groups one field list into series. Each field's group values give a series key (at serIdx)
    * and a category value (at catypeIdx), both encoded, and the field goes into its series' array
    * at the first matching category, with its value converted using cateCode. Returns true after
    * logging when a field has no group values or no matching category; otherwise adds the table to
    * seriesList and returns false. A later field with the same key and category replaces the
    * earlier one.
    */
   private boolean collectSeries(List list, List seriesList, int catypeIdx,int serIdx, List categories,String catypeCode, String serEncode, String cateCode)
   {
      Hashtable htbl = new Hashtable();
      
      for(int k=0;k<list.size();k++)
      {
         FieldInfo fd = (FieldInfo)list.get(k);
         
         Object[] vs = groupValues(fd.field);
         if(vs==null)
         {
            
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402316);
            }
            return true;
         }
         
         String keyValue = (String)(serIdx==-1?EMPTY:vs[serIdx]);
         DbChar dbChar = this.encodeChar(keyValue, serEncode);
         keyValue = dbChar.toString();
         
         FieldInfo[] infos = null;
         // Arrays are sized to the category count, so categories with no field stay null.
         if(htbl.containsKey(keyValue))
            infos = (FieldInfo[])htbl.get(keyValue);
         else
            infos = new FieldInfo[categories.size()];
         
         String catValue = (String)vs[catypeIdx];
         dbChar = this.encodeChar(catValue, catypeCode);
         catValue = dbChar.toString();
         
         int j=0;
         for(j=0;j<categories.size();j++)
         {
            // Categories are compared by their string form, ignoring case.
            if(this.valuesMatch(categories.get(j).toString(), catValue))
            {
               // The field's own value is replaced by its chart form, so the FieldInfo objects
               // passed in are changed.
               fd.setValue(this.toChartValue(fd.field.getValue(),cateCode));
               infos[j] = fd;
               break;
               
            }
         }
         
         if(j==categories.size())
         {
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402317,fd.field);
            }
            return true;
         }
          
         // Stored even when the key is already present, which is how a new array gets in the first
         // time a key is seen.
         htbl.put(keyValue,infos);
      }
      
      seriesList.add(htbl);
      
      return false;
      
   }
   
   /**
    * One series: its group key and its cells, one slot per category position.
    */
   private class Series
   {
      Object key;
      
      FieldInfo[] infos;

      Series(Object key, FieldInfo[] infos)
      {
         this.key = key;
         this.infos = infos;
      }

   }
   
   /**
    * Copies the field's group names into an Object array; returns null when there are none or the
    * lookup throws, and the exception is logged regardless of errorEnabled.
    */
   private Object[] groupValues(DSDBField field)
   {
      Object[] group;
      try
      {
         String[] fs = DSObjectTool.getGroupNamesFromSectionOrTable(field);

         if(fs == null)
            return null;

         group = new Object[fs.length];

         for(int i = 0;i<fs.length;i++)
         {
            group[i] = fs[i];
         }
         return group;
      }
      catch(DSException e)
      {
         JRLog.error(MODULE, e);
         return null;
      }
      
   }
   
   /**
    * The cached formatter is kept when its pattern equals encode ignoring case; otherwise it is
    * replaced before formatting.
    */
   private DbChar encodeChar(String str, String encode)
   {
      if(charFormat==null)
         charFormat = new CharBinaryFormat(encode);
      else if(!charFormat.getPattern().equalsIgnoreCase(encode))
         charFormat = new CharBinaryFormat(encode);
      
      return new DbChar(charFormat.format(str));
   }
   
   /**
    * Text values are re-encoded first, then every value goes through
    * DSChartDataLoader.getChartData to get the form compared against the chart data.
    */
   private Object toChartValue(DbValue v, String encode)
   {
      if(v instanceof DbChar)
      {
         v = this.encodeChar(v.toString(), encode);
      }
      return DSChartDataLoader.getChartData(v);
   }
   
   
   /**
    * Null equals only null, and a String equals only another String, ignoring case; any other pair
    * is compared with the first argument's equals.
    */
   private boolean valuesMatch(Object uvalue, Object ovalue)
   {
      if(uvalue==null)
      {
         return ovalue==null?true:false;
      }
      if(ovalue==null)
         return false;
      
      if(uvalue instanceof String)
      {
         if(ovalue instanceof String)
            return ((String)uvalue).equalsIgnoreCase((String)ovalue);
         else
            return false;
         
      }

      return uvalue.equals(ovalue);
   }
   
   /**
    * Binds detail fields: catypes holds one field per category, and y1 and y2 hold one field list
    * per series. Categories are matched to the chart's category list and series to the chart's
    * series value rows, then the reordered arrays go to bindCategory. Failures before that point
    * clear the chart data and return; after bindCategory the chart data is left set.
    */
   private ExcelChartInfo getDetailInfo(List catypes, Object[] y1, Object[] y2, BindChartInfo chartInfo)
   {
      
      int serCount = 0;
      if(y1!=null)
      {
         serCount = y1.length;
      }
      if(y2!=null)
      {
         serCount += y2.length;
      }
      
      ChartDataInfo chartData = chartInfo.getChartData();
      String catEncode = chartData.getCatEncode();
      String serEncode = chartData.getSerValueEncode();
      
      List serValueList = chartData.getSeriesValue();
      // Besides the counts, the expected names and the fields' contents are logged to help find
      // the difference.
      if(serCount != serValueList.size())
      {
         if(errorEnabled)
         {
            JRLog.error(MODULE, 2402320,"("+serValueList.size()+")*("+serCount+")");
            JRLog.error(MODULE, 2402335,describeCatEncode(serValueList));
            JRLog.error(MODULE, 2402336,describeCategories(y1, y2));
         }
         chartInfo.setChartData(null);
         return chartInfo;
      }
            
      List category = chartData.getCategory();
      if(category.size() != catypes.size())
      {
         if(errorEnabled)
         {
            JRLog.error(MODULE, 2402321,"("+category.size()+")*("+catypes.size()+")");
            JRLog.error(MODULE, 2402337,describeValues(category));
            JRLog.error(MODULE, 2402338,describeFields(catypes));
         }
         chartInfo.setChartData(null);
         
         return chartInfo;
      }
      
      // Category fields that have a data field get their value converted with the category
      // encoding before matching.
      int catLen = category.size();
      for(int i=0;i<catLen;i++)
      {
         FieldInfo fd = (FieldInfo)catypes.get(i);
         if(fd.field!=null)
            fd.setValue(this.toChartValue(fd.field.getValue(),catEncode));
      }

      // order2chart[i] is the index of the field whose value equals chart category i;
      // order2chart_against marks fields already used, so duplicate category values map to
      // distinct fields. Chart categories [Q1, Q2] with fields valued [Q2, Q1] give order2chart =
      // [1, 0].
      int[] order2chart = new int[catLen];
      boolean[] order2chart_against = new boolean[catLen];
      
      for(int i=0;i<catLen;i++)
      {
         Object cg = category.get(i);
         int j=0;
         for(j=0;j<catLen;j++)
         {
            if(valuesMatch(cg, ((FieldInfo)catypes.get(j)).getValue())&&!order2chart_against[j])
            {
               order2chart[i]=j;
               order2chart_against[j]=true;
               break;
            }
         }

         if(j==catLen)
         {
            chartInfo.setChartData(null);
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402322, 
                     new Object[]{describeValues(category),describeFields(catypes)},null);
            }
            return chartInfo;
         }
      }
      
      // Lists the category fields in chart category order.
      FieldInfo[] cateInfos = new FieldInfo[catLen];
      for(int i=0;i<catLen;i++)
      {
         cateInfos[i] = (FieldInfo)catypes.get(order2chart[i]);
      }
     
      int index = 0;
                  
      Object[] series = new Object[serValueList.size()];
      
      if(y1!=null)
      {
         
         // index runs through y1 and is left at y1.length, which is where y2's series start.
         for(;index<y1.length;index++)
         {
            List serie = (List)y1[index];
            int j=0;
   
            FieldInfo[] infos = new FieldInfo[serie.size()];
         
            int cat_LENTH = serie.size();
            // Field j is stored at slot order2chart[j], and order2chart has one entry per
            // category, so each series list may hold no more fields than there are categories.
            for(;j<cat_LENTH;j++)
            {
               int idx = order2chart[j];
               FieldInfo fd = (FieldInfo)serie.get(j);
               if(fd.field!=null)
                  fd.setValue(this.toChartValue(fd.field.getValue(),serEncode));
               infos[idx] = fd;
            }
         
            series[index]=infos;
         }
      }
      
      
      // y2 series are placed after y1's, at index + m.
      if(y2!=null)
      {
         for(int m = 0;m<y2.length;m++)
         {
            List serie = (List)y2[m];

            int j=0;
   
            FieldInfo[] infos = new FieldInfo[serie.size()];
         
            int cat_LENTH = serie.size();
            for(;j<cat_LENTH;j++)
            {
               int idx = order2chart[j];
               FieldInfo fd = (FieldInfo)serie.get(j);
               if(fd.field!=null)
                  fd.setValue(this.toChartValue(fd.field.getValue(),serEncode));
               infos[idx] = fd;
            }
         
            series[index+m] = infos;
         }
      }
      
      // With a single series there is nothing to order.
      if(series.length!=1)
      {
         int[] ji = new int[series.length];
         boolean[] ju = new boolean[series.length];
                     
         // For each series value row, takes its first name list and finds the first unclaimed
         // series whose leading cell values match it entry by entry; ji[i] records that series for
         // row i.
         for(int i = 0;i<series.length;i++)
         {
            List singleValue = ((List)serValueList.get(i));
            List serNames = (List)singleValue.get(0);
         
            for(int j=0;j<series.length;j++)
            {
               if(ju[j])
                  continue;

               FieldInfo[] infos = (FieldInfo[])series[j];

               int m =0;
               for(;m<serNames.size();m++)
               {
                  Object pvValue = serNames.get(m);
                  
                  if(!valuesMatch(pvValue,infos[m].getValue()))
                  {
                     break;
                  }
               }
               // The first matching series is claimed and the search stops, so each row claims
               // one series. The check below only confirms that every series was claimed.
               if(m==serNames.size())
               {
                  ju[j] = true;
                  ji[i]=j;
                  break;
               }
            }
         }
         
         // Every series must be claimed by some row; the scan stops at the first unclaimed one.
         index = 0;
         for(;index<ju.length;index++)
         {
            if(!ju[index])
            {
               break;
            }
         }
         
         if(index!=ju.length)
         {
            chartInfo.setChartData(null);
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402323);
            }
            return chartInfo;
         }
         
         // A separate array is needed because permuting series in place would overwrite entries
         // not yet read.
         Object[] os = new Object[series.length];
         for(int i=0;i<series.length;i++)
         {
            os[i] = series[ji[i]];
         }
         System.arraycopy(os,0,series,0,series.length);
      }
      
      order2chart = null;
      order2chart_against = null;
      
      catypes=null;
      y1 = null;
      y2 = null;

      // Setting the locals to null above only drops this method's own references.
      return bindCategory(cateInfos,series, chartInfo);
   }
   
   /**
    * Builds log text: each field shown as (field), or as (value) when it has no data field.
    */
   private String describeFields(List infos)
   {
       StringBuffer buffer = new StringBuffer();
       
       for(int i=0;i<infos.size(); i++)
       {
           FieldInfo info = (FieldInfo)infos.get(i);
           
           buffer.append("(");
           
           if(info.field!=null)
           {
               buffer.append(info.field.toString());
           }
           else
           {
               buffer.append(info.getValue());
           }
           
           buffer.append(")");
       }
       
       return buffer.toString();
   } 
   
   /**
    * Builds log text: each value's string form in parentheses.
    */
   private String describeValues(List infos)
   {
       StringBuffer buffer = new StringBuffer();
       
       for(int i=0;i<infos.size(); i++)
       {
           Object o = infos.get(i);
           
           buffer.append("(").append(o.toString()).append(")");
           
       }
       
       return buffer.toString();
       
   }
   
   /**
    * Builds log text: one line per series, y1 first and then y2, with lines separated by CRLF and
    * each cell shown as in describeFields.
    */
   private String describeCategories(Object[] y1,final Object[] y2)
   {
       StringBuffer buffer = new StringBuffer();
                      
       if(y1!=null)
       {
           for(int i=0;i<y1.length; i++)
           {
               List serie = (List)y1[i];
            
               if(i!=0)
                   buffer.append("\r\n");
               
               for(int j=0;j<serie.size();j++)
               {
                   FieldInfo info = (FieldInfo)serie.get(j);
                   
                   if(info.field!=null)
                   {
                       buffer.append("(").append(info.field.toString()).append(")");
                   }
                   else
                   {
                       buffer.append("(").append(info.getValue()).append(")");
                   }
               }
           }
       }
       
       if(y2!=null)
       {
           if(y1!=null)
               buffer.append("\r\n");
           
           for(int i=0;i<y2.length; i++)
           {
               List serie = (List)y2[i];
           
               if(i!=0)
                   buffer.append("\r\n");
               
               for(int j=0;j<serie.size();j++)
               {
                   FieldInfo info = (FieldInfo)serie.get(j);
                   buffer.append("(").append(info.field!=null?info.field.toString():info.getValue()).append(")");
                   
               }
           }
       }
       
       return buffer.toString();
       
   }
 
   /**
    * Builds log text: the first name list of each series value row, one row per line.
    */
   private String describeCatEncode(List catEncode)
   {
       StringBuffer buffer = new StringBuffer();
       
       for(int i=0;i<catEncode.size(); i++)
       {
           List serie= (List)catEncode.get(i);
           
           serie = (List)serie.get(0);
           
           if(i!=0)
           {
               buffer.append("\r\n");
           }
           for(int j=0;j<serie.size();j++)
            {
                 Object o = serie.get(j);
                 
                 buffer.append("(").append(o.toString()).append(")");
                     
            }
       }
       
       return buffer.toString();
   }
   
   /**
    * True when every non-null entry is on the same sheet as the first non-null one, ignoring case;
    * an empty or all-null array passes. The first loop leaves k one past that entry, so the second
    * loop starts with the next one.
    */
   private boolean sameCategory(FieldInfo[] infos)
   {
      String sheet = null;

      int k = 0;

      for(;sheet==null&&k<infos.length;k++)
      {
         if(infos[k] != null)
            sheet = infos[k].sheetName;
      }

      for(;k<infos.length;k++)
      {
         if(infos[k]!=null)
         {
            if(!sheet.equalsIgnoreCase(infos[k].sheetName))
               return false;
         }
      }
      return true;
   }
   
   /**
    * True when each series array keeps its cells on one sheet.
    */
   private boolean allCategoriesMatch(Object[] infos)
   {
      for(int i = 0;i<infos.length;i++)
      {
         if(!sameCategory((FieldInfo[])infos[i]))
            return false;
      }

      return true;
   }
   
   /**
    * Writes detail ranges into the chart types. Category fields must share a sheet, and their
    * range becomes the category reference for one-value types or the first value for two- and
    * three-value types. Only the first type's kind picks the branch, and every type is then cast
    * to that kind. Chart data is not cleared here.
    */
   private ExcelChartInfo bindCategory(FieldInfo[] names,Object[] series, BindChartInfo chartInfo)
   {
      FieldInfo[] cates = names;
      int catLen = cates.length;
      
      TypeInfo[] types = chartInfo.getChartInfo().getTypeList(); 
      
      if(sameCategory(cates))
      {
         // A null address means 20 or more pieces; empty category cells are left out because
         // rangeOf passes no placeholder.
         String addr = rangeOf(cates);
         if(addr==null)
         {
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402343);
            }
            return chartInfo;
         }
         
         if(!allCategoriesMatch(series))
         {
            if(errorEnabled)
            {
               JRLog.error(MODULE, 2402352);
            }
            return chartInfo;
         }
               
         // Total series slots across all types; one-value charts are bound only when this equals
         // the number of series arrays.
         int senNum = 0;

         int j = 0;

         for(;j<types.length;j++)
         {
            TypeInfo typeInfo = types[j];
            senNum+=typeInfo.getSeriesNum();
         }
         
         if(types[0].is1VSeriesChartType()&&senNum == series.length) 
         {                
            // j runs across types, so with types of 2 and 3 series, series[0..1] fill the first
            // type and series[2..4] the second.
            j = 0;
            for(int i=0;i<types.length;i++)
            {
               TypeInfo typeInfo = types[i];
               Series1VType info = (Series1VType)types[i];
               int num = typeInfo.getSeriesNum();
               
               for(int k=0;k<num;k++,j++)
               {
                  String refer = rangeOf((FieldInfo[])series[j]);
                  if(refer==null)
                  {
                     if(errorEnabled)
                     {
                        JRLog.error(MODULE, 2402342);
                     }
                     return chartInfo;
                  }
                  
                  Series1VInfo s1vinfo = info.getSeries(k);

                  if(addr!=null)
                     s1vinfo.setCategoriesRef(addr, s1vinfo.getCategories().length);

                  s1vinfo.setValue(refer, s1vinfo.getValue().length);

               }
            }
         }
         else if(types[0].is3VSeriesChartType())
         {
            // Each three-value slot uses two arrays, series[j] for the second value and
            // series[j+1] for the third, so j moves by two per slot; a type with 2 series reads
            // series[0] to series[3].
            j = 0;
            for(int i=0;i<types.length;i++)
            {
               TypeInfo typeInfo = types[i];
               Series3VType info = (Series3VType)types[i];
               int num = typeInfo.getSeriesNum();
               
               for(int k=0;k<num;k++,j++)
               {
                  String refer = rangeOf((FieldInfo[])series[j]);
                  if(refer==null)
                  {
                     if(errorEnabled)
                     {
                        JRLog.error(MODULE, 2402342);
                     }
                     return chartInfo;
                  }
                  
                  String refer3v = rangeOf((FieldInfo[])series[j+1]);
                  j++;
                  if(refer3v==null)
                  {
                     if(errorEnabled)
                     {
                        JRLog.error(MODULE, 2402342);
                     }
                     return chartInfo;
                  }

                  Series3VInfo s3vinfo = info.getSeries(k);
                  // The category range serves as the first value.
                  s3vinfo.setValue(addr, s3vinfo.getValue().length);
                  s3vinfo.set2VValue(refer, s3vinfo.get2DValue().length);
                  s3vinfo.set3VValue(refer3v, s3vinfo.get3VValue().length);

               }
            }
         }
         else if(types[0].is2VSeriesChartType())
         {
            // Each two-value slot takes the category range as its first value and one series array
            // as its second.
            j = 0;
            for(int i=0;i<types.length;i++)
            {
               TypeInfo typeInfo = types[i];
               Series2VType info = (Series2VType)types[i];
               int num = typeInfo.getSeriesNum();
               
               for(int k=0;k<num;k++,j++)
               {
                  String refer = rangeOf((FieldInfo[])series[j]);
                  if(refer==null)
                  {
                     if(errorEnabled)
                     {
                        JRLog.error(MODULE, 2402342);
                     }
                     return chartInfo;
                  }
                  
                  Series2VInfo s2vinfo = info.getSeries(k);
                  
                  s2vinfo.setValue(addr, s2vinfo.getValue().length);
                  
                  s2vinfo.set2VValue(refer, s2vinfo.get2DValue().length);
               }
            }
         }
         else if(errorEnabled)
         {
            // Reached for a one-value type whose slot total differs from the series count, or for
            // any other kind of first type.
            JRLog.error(MODULE, 2402324);
         }
         

      }
      else if(errorEnabled)
      {
         // Category fields are spread over more than one sheet.
         JRLog.error(MODULE, 2402351);
      }
      
      cates=null;
      return chartInfo;
   }
   
   /**
    * Builds range text with no placeholder for empty cells.
    */
   private String rangeOf(FieldInfo[] names)
   {
      return toRangeString(names, null);
   }
   
   /**
    * Formats an absolute reference with the sheet name as is and rows made one-based: column 1,
    * row 2 gives Sheet1!$B$3, and a block from column 0, row 0 to column 2, row 4 gives
    * Sheet1!$A$1:$C$5.
    */
   private String rangeRef(RowColRange range)
   {
      if(range.getFirstCol() == range.getLastCol()&&range.getFirstRow()==range.getLastRow())
      {
         StringBuffer sb = new StringBuffer();
         sb.append(range.getText()).append("!$");
         sb.append(columnName(range.getFirstCol())).append("$");
         sb.append(range.getFirstRow()+1);
         return sb.toString();
      }
      else
      {
         StringBuffer sb = new StringBuffer();
         sb.append(range.getText()).append("!$");
         sb.append(columnName(range.getFirstCol())).append("$");
         sb.append(range.getFirstRow()+1);
         sb.append(":$");
         sb.append(columnName(range.getLastCol())).append("$");
         sb.append(range.getLastRow()+1);
         
         return sb.toString();
      }
   }
   
   /**
    * Shared placeholder that toRangeString stores in the slot of each null cell; its row and
    * column are -1.
    */
   private static RowColRange EMPTY_RANGE = new RowColRange(null, -1, -1);
   
   // Excel column letters for a zero-based column index
   private String columnName(int col)
   {
      // Gives at most two letters: 0 gives A, 25 gives Z, 26 gives AA (val 1, mod 0), and 701
      // gives ZZ (val 26, mod 25), so indexes must stay within 0 to 701.
      int val = (col / 26);
      int mod = (col % 26);
      
      String colName = "";
      
      if(val>0)
      {
         val--;
         
         colName +=LETTERS[val];
         
      }
      
      colName +=LETTERS[mod];
      
      return colName;
   }
   
   /**
    * Indexed by both the leading digit and the remainder in columnName.
    */
   private static char[] LETTERS = new char[]
              {
                 'A','B','C','D','E','F','G','H','I','J','K','L','M',
                 'N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
              };
}
