/*
 * Holds the settings of one chart and turns them into ordered lists of chart record objects. The
 * chart has one or two chart types in a primary group and possibly one or two in a secondary
 * group, together with titles, axis settings, a legend and area settings. Setters store the
 * caller's info objects cast to their implementation classes. readyWrite must run before the
 * record getters: it moves secondary settings into the primary slots when no primary type exists,
 * prepares each type and hands every type the total series count. The getters each build a fresh
 * list whose nested groups are framed by Begin/End records, and they use the shared worksheet to
 * look up font and number-format indexes. The axisUnknownAdded flag is shared by the axis
 * builders, so newRectRecord is added only once until getSecondAxisRecords clears the flag.
 */
package jet.export.excel.imp.xls.chartInfo;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jet.export.excel.api.chart.CatAxisInfo;
import jet.export.excel.api.chart.ChartAreaInfo;
import jet.export.excel.api.chart.ChartPlotAreaInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.LegendInfo;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.Series1VType;
import jet.export.excel.api.chart.Series2VInfo;
import jet.export.excel.api.chart.Series3VInfo;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.excel.imp.xls.BLabel;
import jet.export.excel.imp.xls.BNumber;
import jet.export.excel.imp.xls.BorderInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Ai;
import jet.export.excel.imp.xls.chart.AreaFormat;
import jet.export.excel.imp.xls.chart.AttachedLabel;
import jet.export.excel.imp.xls.chart.Axcext;
import jet.export.excel.imp.xls.chart.Axis;
import jet.export.excel.imp.xls.chart.AxisLineFormat;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.CaterRange;
import jet.export.excel.imp.xls.chart.ChartFormat;
import jet.export.excel.imp.xls.chart.DataFormat1;
import jet.export.excel.imp.xls.chart.End;
import jet.export.excel.imp.xls.chart.Fontx;
import jet.export.excel.imp.xls.chart.Ifmt;
import jet.export.excel.imp.xls.chart.LineFormat;
import jet.export.excel.imp.xls.chart.MarkerFormat;
import jet.export.excel.imp.xls.chart.ObjectLink;
import jet.export.excel.imp.xls.chart.PieFormat;
import jet.export.excel.imp.xls.chart.Pos;
import jet.export.excel.imp.xls.chart.SerFormat;
import jet.export.excel.imp.xls.chart.SeriesText;
import jet.export.excel.imp.xls.chart.SiIndex;
import jet.export.excel.imp.xls.chart.Text;
import jet.export.excel.imp.xls.chart.Tick;
import jet.export.excel.imp.xls.chart.Unknown1;
import jet.export.excel.imp.xls.chart.Unknown2;
import jet.export.excel.imp.xls.chart.Unknown3;
import jet.export.excel.imp.xls.chart.Unknown4;
import jet.export.excel.imp.xls.chart.Unknown5;
import jet.export.excel.imp.xls.chart.Unknown6;
import jet.export.excel.imp.xls.chart.Unknown7;
import jet.export.excel.imp.xls.chart.Unknown8;
import jet.export.excel.imp.xls.chart.Unknown9;
import jet.export.excel.imp.xls.chart.ValueRange;

public class ChartInfoImp implements ComboChartInfo
{
	/**
	 * The constructor creates one of these arrays with length 1, and addChartType may grow it to
	 * length 2. An array stays null while its group has no type.
	 */
	private 			BaseChartType[] primaryTypes;
    private 			BaseChartType[] secondaryTypes;

    /**
     * chartArea and plotArea are cast to AreaInfo by their setters. An argument of another
     * ChartAreaInfo or ChartPlotAreaInfo implementation fails there with a ClassCastException.
     */
    private 			AreaInfo chartArea;
    private 			LegendInfoImp legendInfo;
    private 			AreaInfo plotArea;

    private 			TitleInfoImp chartTitle;
    private 			TitleInfoImp valueAxisTitle;
    private 			TitleInfoImp xAxisTitle;

    /**
     * These titles belong to the secondary group. If there is no primary group, readyWrite moves
     * them into valueAxisTitle and xAxisTitle.
     */
    private 			TitleInfoImp secondValAxisTitle;
    private 			TitleInfoImp secondXAxisTitle;

    private 			boolean isShowDataTable;

    private 			ValAxisInfoImp valAxisInfo;
    /**
     * The x axis is kept in two forms. xAxisInfo returns the category form when the primary type
     * is a Series1VType and the value form otherwise.
     */
    private 			CatAxisInfoImp  xCatAxisInfo;
    private 			ValAxisInfoImp xValAxisInfo;

    /**
     * These are the secondary-group counterparts of the three fields above. secondAxisInfo and
     * secondValAxisInfo read them only when seriesType is not null.
     */
    private 			ValAxisInfoImp secondValAxisInfo;
    private 			CatAxisInfoImp  secondXCatAxisInfo;
    private 			ValAxisInfoImp secondXValAxisInfo;
    
    /**
     * Supplies the font and number-format indexes, and is passed to the ChartFont and AreaFormat
     * objects built here.
     */
    private				GlobalWorksheet worksheet;

    /**
     * Puts the first type into the primary or the secondary group. The other group stays null
     * until addChartType fills it.
     */
    ChartInfoImp(TypeInfo type,GlobalWorksheet worksheet, boolean isFirst)
    {
    	if(isFirst)
            primaryTypes = new BaseChartType[]{(BaseChartType)type};
        else
            secondaryTypes = new BaseChartType[]{(BaseChartType)type};
        this.worksheet = worksheet;
    }

    public TypeInfo[] getTypeList() {
    	// The result length is the sum of both group sizes, with null counting as 0. For example,
    	// two primary types and one secondary type give an array of length 3.
    	BaseChartType[] newList = new BaseChartType[(primaryTypes != null? primaryTypes.length : 0) + (secondaryTypes != null? secondaryTypes.length : 0)];
        int index = 0;
        // Primary types come first. produceDataRecords numbers its rows in this order and takes
        // the series arity from element 0.
        if(primaryTypes != null)
            for(int i = 0; i < primaryTypes.length; i++)
                newList[index++] = primaryTypes[i];
        if(secondaryTypes != null)
            for(int i = 0; i < secondaryTypes.length; i++)
                newList[index++] = secondaryTypes[i];
        return newList;
    }

    public boolean isComboChart() {
        // && binds tighter than ||, so the result is true when both groups exist or when either
        // group holds two types. A single type gives false.
        return primaryTypes != null && secondaryTypes != null || (primaryTypes != null && primaryTypes.length > 1)
            || (secondaryTypes != null && secondaryTypes.length > 1);
    }

    public void setChartAreaInfo(ChartAreaInfo areaInfo) {
        this.chartArea = (AreaInfo)areaInfo;
    }
    
    public AreaInfo getAreaInfo()
    {
    	return chartArea;
    }

    public void setChartLegend(LegendInfo legendInfo) {
        this.legendInfo = (LegendInfoImp)legendInfo;
    }

    public void setChartPlotInfo(ChartPlotAreaInfo plotInfo) {
        this.plotArea = (AreaInfo)plotInfo;
    }
    
    public AreaInfo getPlotArea()
    {
    	return plotArea;
    }

    public void setChartTitle(TitleInfo title) {
        this.chartTitle = (TitleInfoImp)title;
    }

    public void setIsShowDataTable(boolean isShowDataTable) {
        this.isShowDataTable = isShowDataTable;
    }

    public void setValAxisInfo(ValAxisInfo axisInfo) {
        this.valAxisInfo = (ValAxisInfoImp)axisInfo;
    }

    private void appendAxisFormats(List records, AxisInfoImp impInfo)
    {
    	ChartFont font = null;
        String cellformat = null;
        Tick tick = null;
        BorderInfo mainAxisLine = null;
        BorderInfo majorGridLine = null;
        BorderInfo minorGridLine = null;
        if(impInfo != null)
        {
            font = impInfo.labelFont();
            cellformat = impInfo.labelFormat();
            tick = impInfo.tick();
            // Only category axes get tlt set to 1. This runs only when impInfo is non-null, and it
            // assumes tick() returned a Tick for a category axis.
            if(impInfo instanceof CatAxisInfoImp)
                tick.setTlt((byte)1);
            mainAxisLine = impInfo.axisLine();
            majorGridLine = impInfo.majorGridLines();
            minorGridLine = impInfo.minorGridLines();
        }
        
        if(cellformat != null)
            records.add(new Ifmt(worksheet.getFormatIndex(cellformat)));
        
        
        // The value -1 marks that there is no label font, so the Fontx record is skipped.
        short fontnumber = -1;
        if(font != null)
        {
            // The tick color is copied from the label font before the tick is added to the list.
            if(tick != null)
                tick.setColor(font.getColor());
            // readyWrite is called before getFontIndex, in the same order as in appendTitle.
            font.readyWrite();
            fontnumber = (short)worksheet.getFontIndex(font);
        }

        if(tick != null)
            records.add(tick);

        if(fontnumber != -1)
            records.add(new Fontx(fontnumber));

        if(mainAxisLine != null)
        {
            records.add(new AxisLineFormat((short)0));
            records.add(mainAxisLine.getFormat());
        } else
        {
            // With no axis-line info, a default LineFormat is written. AxisLineFormat 0 is
            // therefore always followed by a line format.
            records.add(new AxisLineFormat((short)0));
            records.add(new LineFormat(0, (short)5, (short)-1, (short)8, (short)77));
        }
        if(majorGridLine != null)
        {
            records.add(new AxisLineFormat((short)1));
            records.add(majorGridLine.getFormat());
        }
        if(minorGridLine != null)
        {
            // The minor grid line is tagged with identifier 2.
            records.add(new AxisLineFormat((short)2));
            records.add(minorGridLine.getFormat());
        }
    }

    private void appendTypeFormats(List flist, BaseChartType type, AxisInfoImp impInfo)
    {
    	appendAxisFormats(flist, impInfo);

        if(type.is3D())
        {
        	Type3D type3D = (Type3D)type;
            flist.add(new AxisLineFormat((short)3));
            AreaInfo wallinfo = type3D.getWall();
            if(wallinfo != null)
            {
                flist.add( wallinfo.borderFormat());
                flist.addAll(wallinfo.fillFormats());
            } else
            {
                // With no wall info, the code writes a default line format and an auto-formatted
                // white/black area format.
                flist.add(new LineFormat(0, (short)0, (short)-1, (short)8, (short)77));
                AreaFormat areafmt = new AreaFormat(Color.white, Color.black, (short)1,worksheet);
                areafmt.setAutoFormat(true);
                flist.add(areafmt);
            }
        }
    }

    private Unknown3 newRectRecord(boolean isAxis)
    {
    	byte data[] = {
            82, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        return new Unknown3(data);
    }

    /**
     * Writes one axis block (Axis 0 ... End). Category axes get range, extension and fixed
     * records. Value axes get label records when unit() is not -1, then a ValueRange. Whenever label
     * or fixed records were opened, the closing Unknown4 record must follow the format records.
     */
    private void appendAxis(List flist, BaseChartType type, AxisInfoImp impInfo, boolean isFirst)
    {
        // Axis 0 opens the block, and the matching End is added last.
        flist.add(new Axis((short)0));
        flist.add(new Begin());
        // needsemi records whether label or fixed records were opened. If so, the closing Unknown4
        // is written after the format records.
        boolean needsemi = false;
        if(impInfo instanceof CatAxisInfoImp)
        {
        	CatAxisInfoImp caxinfo = (CatAxisInfoImp)impInfo;
            flist.add(new CaterRange(caxinfo.crossCategory(), caxinfo.labelInterval(), caxinfo.tickMarkInterval(), caxinfo.options()));
            flist.add(new Axcext((short)0, (short)0, (short)1, (short)0, (short)1, (short)0, (short)0, (short)0, (short)239));
            // Only the first axis block written since the flag was last cleared gets the rect
            // record.
            if(!axisUnknownAdded)
            {
                axisUnknownAdded = true;
                flist.add(newRectRecord(isFirst));
            }
            // Every category axis gets this Unknown3/Unknown5 pair, whether or not the rect record
            // was just added.
            byte unknow3[] = {
                82, 8, 0, 0, 4, 0, 0, 0, 0, 0, 
                0, 0
            };
            flist.add(new Unknown3(unknow3));
            byte unknow5[] = {
                86, 8, 0, 0, 100, 0, 2, 0, 120, -65
            };
            flist.add(new Unknown5(unknow5));
            needsemi = true;
        } else
        if(impInfo instanceof ValAxisInfoImp)
        {
        	ValAxisInfoImp vainfo = (ValAxisInfoImp)impInfo;
            // A unit of -1 means no label records are written. For any other unit the records are
            // written with add_3 set to true.
            if(vainfo.unit() != -1)
            {
                appendLabelRecords(flist, vainfo.unit(), vainfo.showsUnitLabel(), isFirst, true);
                needsemi = true;
            }
            flist.add(new ValueRange(vainfo.minValue, vainfo.maxValue, vainfo.majorStep, vainfo.minorStep, vainfo.crossValue, vainfo.options()));
        }
        // The format records come after the range records and before the closing Unknown4 and End.
        appendTypeFormats(flist, type,  impInfo);
        if(needsemi)
        {
            byte axcextds[] = {
                83, 8, 0, 0, 4, 0
            };
            flist.add(new Unknown4(axcextds));
        }
        flist.add(new End());
    }

    private void appendLabelRecords(List flist, byte showunits, boolean showUnitsLabel, boolean isFirst, boolean add_3)
    {
    	if(!axisUnknownAdded) {
            axisUnknownAdded = true;
            flist.add(newRectRecord(isFirst));
        }
        byte unknow3[] = {
            82, 8, 0, 0, 4, 0, 0, 0, 1, 0, 
            0, 0
        };
        // Byte 8 is 1 when called from appendValueAxis (add_3 false) and 3 when called from
        // appendAxis (add_3 true).
        if(add_3)
            unknow3[8] = 3;
        flist.add(new Unknown3(unknow3));
        // The caller's unit value goes into byte 4. The other bytes are fixed.
        byte unknow9[] = {
            87, 8, 0, 0, showunits, 0, 0, 0, 0, 0, 
            0, 0, 89, 64, 1, 0
        };

        flist.add(new Unknown9(unknow9));
        byte tkobj[] = {
            84, 8, 0, 0, 16, 0, 0, 0, 0, 0, 
            0, 0
        };
        flist.add(new Unknown7(tkobj));
        Text ttext = new Text((byte)2, (byte)2, (short)1, 0, -21, -32, 0, 0, (short)208, (short)77, (short)16, (short)0);
        flist.add(new Unknown6(ttext));
        Begin begin = new Begin();
        flist.add(new Unknown6(begin));
        Pos pos = new Pos((short)2, (short)2, 0, 0, 0, 0);
        flist.add(new Unknown6(pos));
        // If the Ai constructor throws IOException, the exception is dropped and no Ai wrapper is
        // added to the list.
        try
        {
            Ai tarea = new Ai((byte)0, (byte)1, (short)0, (short)0, null);
            flist.add(new Unknown6(tarea));
        } catch(IOException exception) { }
        ObjectLink objlink = new ObjectLink((short)12, (short)0, (short)0);
        flist.add(new Unknown6(objlink));
        End end = new End();
        flist.add(new Unknown6(end));
        byte tkobjend[] = {
            85, 8, 0, 0, 16, 0
        };
        flist.add(new Unknown8(tkobjend));

    }

    /**
     * Set by appendAxis, appendLabelRecords and getSecondAxisRecords once a rect record has been
     * written. getAxisRecords does not reset it, and hasAxisUnknown exposes it to callers.
     */
    private boolean axisUnknownAdded = false;

    public List getAxisRecords() {
    	// The result depends on the primary type. Type numbers 1, 2 and 3 produce an empty list.
    	// Any other number produces a category/x axis block, a value axis block, a series axis
    	// block for 3D types, and then the axis titles. primaryTypes must be set.
    	List flist = new ArrayList();
        BaseChartType type = primaryType();
        byte typenum = type.getType();
        if(typenum == 1 || typenum == 2 || typenum == 3)
        {
            return flist;
        } else
        {
        	TitleInfoImp xTitleinfo = xAxisTitleInfo();
        	TitleInfoImp valTitleinfo = valueAxisTitleInfo();
        	TitleInfoImp sAxisTitle = null;
            // The x axis is written before the value axis, and the series axis comes last.
            appendAxis(flist, type, xAxisInfo(), true);
            
            appendValueAxis(flist, type, valAxisInfo(), true);
            if(type.is3D())
            {
            	Type3D type3D = (Type3D)type;
                sAxisTitle = type3D.getSeriesAxisTitle();
                appendSeriesAxis(flist, (Type3D)type);
            }
            // For type number 12 the axis blocks are still written but every axis title is left
            // out.
            if(type.getType() != 12)
            {
                // The number passed to each ObjectLink sets the title's target: 3 for the x axis,
                // 2 for the value axis and 7 for the series axis. getTitleRecords uses 1 for the
                // chart title.
                if(xTitleinfo != null)
                    appendTitle(flist, xTitleinfo, (short)3);
                if(valTitleinfo != null)
                    appendTitle(flist, valTitleinfo, (short)2);
                if(sAxisTitle != null)
                    appendTitle(flist, sAxisTitle, (short)7);
            }
            return flist;
        }
    }

    public boolean hasAxisUnknown()
    {
        return axisUnknownAdded;
    }

    private void appendTitle(List flist, TitleInfoImp title, short type)
    {
    	Text ttext = title.textRecord();
        ChartFont titleFont = title.getFont();
        // A title without a font gets a new black Arial font of height 400. The new font is
        // registered through getFontIndex like any other font.
        if(titleFont == null)
        {
            titleFont = new ChartFont(worksheet);
            titleFont.setFontColor(Color.black);
            titleFont.setFontHeight((short)400);
            titleFont.setFontName("Arial");
        }
        titleFont.readyWrite();
        int fontcount = worksheet.getFontIndex(titleFont);

        // Every alignment and direction field of Pos is written as 0.
        int lineAlignment = 0;
        int autoTextAlign = 0;
        int orientation = 0;
        int autoDirection = 0;
        flist.add(ttext);
        flist.add(new Begin());
        flist.add(new Pos((short)2, (short)2, lineAlignment, autoTextAlign, orientation, autoDirection));
        flist.add(new Fontx((short)fontcount));
        try
        {
            Ai tarea = new Ai((byte)0, (byte)1, (short)0, (short)0, null);
            flist.add(tarea);
        } catch(IOException exception) { }
        SeriesText srieText = new SeriesText((short)0, title.getTitle());
        flist.add(srieText);
        // The title's rect records are copied in their list order between SeriesText and
        // ObjectLink.
        List rectinfo = title.getRectInfo();
        for(int j = 0; j < rectinfo.size(); j++)
            flist.add(rectinfo.get(j));

        ObjectLink objectLink = new ObjectLink(type, (short)0, (short)0);
        flist.add(objectLink);
        flist.add(new End());
    }

    private TitleInfoImp valueAxisTitleInfo()
    {
        return valueAxisTitle;
    }

    private  TitleInfoImp xAxisTitleInfo()
    {
        return xAxisTitle;
    }

    private TitleInfoImp secondValAxisTitleInfo()
    {
        return secondValAxisTitle;
    }

    private TitleInfoImp secondXAxisTitleInfo()
    {
        return secondXAxisTitle;
    }

    private void appendSeriesAxis(List flist, Type3D type)
    {
        flist.add(new Axis((short)2));
        flist.add(new Begin());
        SeriesAxisInfoImp sinfo = type.getSeriesAxis();
        if(sinfo != null)
        {
            // The CaterRange here always has a crossing value of 0. The label and tick-mark
            // intervals come from the series-axis info.
            flist.add(new CaterRange((short)0, sinfo.labelInterval(), sinfo.tickMarkInterval(), sinfo.options()));
            appendAxisFormats(flist, sinfo);
        }
        flist.add(new End());
    }

    private void appendValueAxis(List flist, BaseChartType type, ValAxisInfoImp impInfo, boolean isFirst)
    {
        flist.add(new Axis((short)1));
        flist.add(new Begin());
        boolean addunknown1 = false;
        if(impInfo == null)
        {
            flist.add(new ValueRange(0.0, 0.0, 0.0, 0.0, 0.0, (short)31));
        } else
        {
            if(impInfo.unit() != -1)
            {

                appendLabelRecords(flist, impInfo.unit(), impInfo.showsUnitLabel(), isFirst, false);
                addunknown1 = true;
            }
            flist.add(new ValueRange(impInfo.minValue, impInfo.maxValue, impInfo.majorStep, impInfo.minorStep, impInfo.crossValue, impInfo.options()));
        }
        appendTypeFormats(flist, type,  impInfo);
        // The closing Unknown4 is written only when label records were opened above, the same rule
        // as needsemi in appendAxis.
        if(addunknown1)
        {
            byte strs[] = {
                83, 8, 0, 0, 4, 0
            };
            flist.add(new Unknown4(strs));
        }
        flist.add(new End());
    }

    /**
     * The choice depends on the class of the primary type, not on which setXAxisInfo overload was
     * called. The field that does not match stays unused.
     */
    private AxisInfoImp xAxisInfo() {
    	BaseChartType type = primaryType();
        if(is1VSeries(type))
            return xCatAxisInfo;
        else
            return xValAxisInfo;
    }

    private AxisInfoImp secondAxisInfo()
    {
    	BaseChartType type = seriesType();
        if(type == null)
            return null;
        
        if(is1VSeries(type))
            return secondXCatAxisInfo;
        else
            return secondXValAxisInfo;
    }

    private ValAxisInfoImp valAxisInfo()
    {
        return valAxisInfo;
    }

    private ValAxisInfoImp secondValAxisInfo()
    {
        BaseChartType btype = seriesType();
        if(btype == null)
            return null;
        else
            return secondValAxisInfo;
    }

    private boolean is1VSeries(BaseChartType type)
    {
        return type instanceof Series1VType;
    }

    public List getSecondAxisRecords() {
    	// Clearing the flag lets the second axis group write its own rect record.
    	axisUnknownAdded = false;
    	List flist = new ArrayList();
        // A chart with a single type gets an empty list.
        if(!isComboChart())
            return flist;
        BaseChartType type = seriesType();
        AxisInfoImp ainfo = secondAxisInfo();
        ValAxisInfoImp vinfo = secondValAxisInfo();
        // Only when both second-axis infos exist are they given their cross-max flags. These calls
        // change the caller's info objects.
        if(ainfo != null && vinfo != null)
        {
            vinfo.setIsXAxisCrossMax(true);
            if(ainfo instanceof CatAxisInfoImp)
                ((CatAxisInfoImp)ainfo).setIsYAxisCrossMax(true);
            else
                ((ValAxisInfoImp)ainfo).setIsXAxisCrossMax(true);
        }
        if(ainfo != null)
        {
            appendAxis(flist, type, ainfo, false);
        } else
        {
            // With no second x-axis info, a fixed default category axis block is written. It
            // always contains the rect record and ends with Unknown4 and End.
            flist.add(new Axis((short)0));
            flist.add(new Begin());
            flist.add(new CaterRange((short)1, (short)1, (short)1, (short)3));
            flist.add(new Axcext((short)0, (short)0, (short)1, (short)0, (short)1, (short)0, (short)0, (short)0, (short)111));
            axisUnknownAdded = true;
            flist.add(newRectRecord(false));
            byte uknow3[] = {
                82, 8, 0, 0, 4, 0, 0, 0, 0, 0, 
                0, 0
            };
            flist.add(new Unknown3(uknow3));
            byte uknow5[] = {
                86, 8, 0, 0, 100, 0, 2, 0, 120, -65
            };
            flist.add(new Unknown5(uknow5));
            flist.add(new AxisLineFormat((short)0));
            flist.add(new LineFormat(0, (short)5, (short)-1, (short)8, (short)77));
            byte uknow4[] = {
                83, 8, 0, 0, 4, 0
            };
            flist.add(new Unknown4(uknow4));
            flist.add(new End());
        }
        // A null vinfo leads appendValueAxis to write its default all-zero ValueRange.
        appendValueAxis(flist, type, vinfo, false);
        TitleInfoImp xAxisTitle = secondXAxisTitleInfo();
        TitleInfoImp valAxisTitle = secondValAxisTitleInfo();
        if(xAxisTitle != null)
            appendTitle(flist, xAxisTitle, (short)3);
        if(valAxisTitle != null)
            appendTitle(flist, valAxisTitle, (short)2);
        // After the axes and titles comes a ChartFormat group that holds the second type's chart
        // type record.
        ChartFormat fmt = new ChartFormat((short)0, (short)1);
        flist.add(fmt);
        flist.add(new Begin());
        flist.add(type.getChartType());
        flist.add(new End());
        return flist;
    }

    public List getTitleRecords() {
    	// Writes the stored title with ObjectLink 1. Without a title it writes a placeholder: a
    	// fixed-position Text with auto color and auto text off, an empty SeriesText and
    	// ObjectLink 1.
    	List flist = new ArrayList();
        TitleInfoImp title = chartTitleInfo();
        if(title != null)
        {
            appendTitle(flist, title, (short)1);
        } else
        {
            Text ttext = new Text((byte)2, (byte)2, (short)1, 0, 1707, 84, 586, 274, (short)177, (short)77, (short)0, (short)0);
            ttext.setAutoColor(true);
            ttext.setAutoText(false);
            flist.add(ttext);
            flist.add(new Begin());
            flist.add(new Pos((short)2, (short)2, 0, 0, 0, 0));
            try
            {
                Ai tarea = new Ai((byte)0, (byte)1, (short)0, (short)0, null);
                flist.add(tarea);
            } catch(IOException exception) { }
            SeriesText strs = new SeriesText((short)0, "");
            flist.add(strs);
            ObjectLink objlink = new ObjectLink((short)1, (short)0, (short)0);
            flist.add(objlink);
            flist.add(new End());
        }
        return flist;
    }

    private TitleInfoImp chartTitleInfo() {
        return chartTitle;
    }

    public void setValueAxisTitle(TitleInfo axisTitle) {
        valueAxisTitle = (TitleInfoImp)axisTitle;
    }

    public void setXAxisInfo(CatAxisInfo axisInfo) {
        this.xCatAxisInfo = (CatAxisInfoImp)axisInfo;
    }

    public void setXAxisInfo(ValAxisInfo axisInfo) {
        this.xValAxisInfo = (ValAxisInfoImp)axisInfo;
    }

    public void setXAxisTitle(TitleInfo axisTitle) {
        this.xAxisTitle = (TitleInfoImp)axisTitle;
    }

    public boolean addChartType(TypeInfo type, boolean isFirst) {
        // A rejected type leaves both groups unchanged. Because conflicts rejects any addition
        // once two types exist, the chart never holds more than two types in total.
        if(conflicts((BaseChartType)type))
            return false;
        if(isFirst)
        {
            if(primaryTypes == null)
            {
                primaryTypes = new BaseChartType[]{(BaseChartType)type};
            } else
            {
                // Only index 0 is copied because conflicts guarantees the group has exactly one
                // element here.
                BaseChartType newList[] = new BaseChartType[2];
                newList[0] = primaryTypes[0];
                newList[1] = (BaseChartType)type;
                primaryTypes = newList;
            }
        } else
        if(secondaryTypes == null)
        {
            secondaryTypes = new BaseChartType[]{(BaseChartType)type};
        } else
        {
            BaseChartType newList[] = new BaseChartType[2];
            newList[0] = secondaryTypes[0];
            newList[1] = (BaseChartType)type;
            secondaryTypes = newList;
        }
        return true;
    }

    private boolean conflicts(BaseChartType type)
    {
        if(primaryTypes != null && secondaryTypes != null)
            return true;
        if(primaryTypes != null)
        {
            if(primaryTypes.length > 1)
                return true;
            else
                return incompatible(primaryTypes[0], type);
        }
        if(secondaryTypes.length > 1)
            return true;
        else
            return incompatible(secondaryTypes[0], type);
    }

    /**
     * Types combine only when neither is 3D, both are combinable(), and both share a series arity (1V, 2V
     * or 3V). When type1 is neither 1V nor 2V it is treated as 3V.
     */
    private boolean incompatible(BaseChartType type1, BaseChartType type2)
    {
        if(type1.is3D() || type2.is3D() || !type1.combinable() || !type2.combinable())
            return true;
        // For example, two combinable, non-3D 1V types are compatible, while a 1V type and a 2V
        // type are not.
        if(type1.is1VSeriesChartType())
        {
            if(type2.is1VSeriesChartType())
                return false;
            else
                return true;
        }
        if(type1.is2VSeriesChartType())
        {
            if(type2.is2VSeriesChartType())
                return false;
            else
                return true;
        }
        if(type2.is3VSeriesChartType())
            return false;
        else
            return true;
    }

    public void setSecondValAxis(ValAxisInfo axisInfo) {
        secondValAxisInfo = (ValAxisInfoImp)axisInfo;
    }

    public void setSecondValAxisTitle(TitleInfo axisTitle) {
        secondValAxisTitle = (TitleInfoImp)axisTitle;
    }

    public void setSecondXAxis(CatAxisInfo axisInfo) {
        secondXCatAxisInfo = (CatAxisInfoImp)axisInfo;
    }

    public void setSecondXAxis(ValAxisInfo axisInfo) {
        secondXValAxisInfo = (ValAxisInfoImp)axisInfo;
    }

    public void setSecondXAxisTitle(TitleInfo axisTitle)    {
        secondXAxisTitle = (TitleInfoImp)axisTitle;
    }

    public int getSeriesTotalNumber()
    {
    	TypeInfo typelist[] = getTypeList();
        int seriesnum = 0;
        for(int i = 0; i < typelist.length; i++)
            seriesnum += typelist[i].getSeriesNum();

        return seriesnum;
    }

    public void readyWrite()
    {
        if(primaryTypes == null)
        {
            primaryTypes = secondaryTypes;
            secondaryTypes = null;
            if(secondValAxisTitle != null)
            {
                valueAxisTitle = secondValAxisTitle;
                secondValAxisTitle = null;
            }
            if(secondXAxisTitle != null)
            {
                xAxisTitle = secondXAxisTitle;
                secondXAxisTitle = null;
            }
            if(secondValAxisInfo != null)
            {
                valAxisInfo = secondValAxisInfo;
                secondValAxisInfo = null;
            }
            if(secondXValAxisInfo != null)
            {
                xValAxisInfo = secondXValAxisInfo;
                // A promoted value x axis gets its x-axis cross-max flag set, and a promoted
                // category x axis gets its y-axis cross-max flag set.
                xValAxisInfo.setIsXAxisCrossMax(true);
                secondXValAxisInfo = null;
            }
            if(secondXCatAxisInfo != null)
            {
                xCatAxisInfo = secondXCatAxisInfo;
                xCatAxisInfo.setIsYAxisCrossMax(true);
                secondXCatAxisInfo = null;
            }
        }
        if(primaryTypes != null)
        {
            for(int i = 0; i < primaryTypes.length; i++)
                primaryTypes[i].prepare();

        }
        if(secondaryTypes != null)
        {
            for(int i = 0; i < secondaryTypes.length; i++)
                secondaryTypes[i].prepare();

        }
        // The total is taken after the prepare calls, so it reflects the series counts as they
        // stand after preparation.
        int seriesnum = getSeriesTotalNumber();
        TypeInfo typelist[] = getTypeList();
        for(int i = 0; i < typelist.length; i++)
        {
        BaseChartType type = (BaseChartType)typelist[i];
        type.setTotalSeries(seriesnum);
        }

    }

    public boolean hasRef() {
        // Returns true at the first series of any type whose hasRef is true. It returns false when
        // no series has a reference, including when there are no series.
        TypeInfo typelist[] = getTypeList();
        for(int i = 0; i < typelist.length; i++)
        {
        BaseChartType type = (BaseChartType)typelist[i];
            int seriesCount = type.getSeriesNum();
            for(int j = 0; j < seriesCount; j++)
            {
                SeriesInfoImp impInfo = type.getSeriesImp(j);
                if(impInfo.hasRef())
                    return true;
            }

        }

        return false;
    }

    public List getFirstChart()
    {
    	List flist = new ArrayList();
        BaseChartType type = primaryType();
        
        ChartFormat chartFormat = new ChartFormat(type.getColorFormat(), (short)0);
        flist.add(chartFormat);
        Begin begin = new Begin();
        flist.add(begin);

        flist.add(type.getChartType());
        if(type.is3D())
        {
            Type3D type3D = (Type3D)type;
            flist.add(type3D.get3DInfo());
        }
        if(legendInfo != null)
        {
        	List legendL = legendInfo.getLegend();
            for(int i = 0; i < legendL.size(); i++)
                flist.add(legendL.get(i));
        }
        DataFormat1 format = new DataFormat1((short)0, (short)0, (short)-3, (short)0);
        flist.add(format);
        flist.add(new Begin());
        flist.add(new Unknown1((short)0));
        flist.add(new LineFormat(0, (short)0, (short)2, (short)9, (short)77));
        flist.add(new AreaFormat(0xffffff, 0, (short)1, (short)1, (short)78, (short)77));
        flist.add(new PieFormat((short)0));
        flist.add(new SerFormat());
        MarkerFormat markerFormat = new MarkerFormat(0, 0, (short)2, (short)1, (short)77, (short)77, 60);
        markerFormat.setAutoColor(true);
        flist.add(markerFormat);
        flist.add(new AttachedLabel((short)0));
        // The first End closes the DataFormat1 group and the second closes the ChartFormat group.
        flist.add(new End());
        flist.add(new End());
        return flist;
    }

    private BaseChartType primaryType()
    {
        return primaryTypes[0];
    }

    private BaseChartType seriesType()
    {
        if(primaryTypes.length > 1)
            return primaryTypes[1];
        if(secondaryTypes != null)
            return secondaryTypes[0];
        else
            return null;
    }

    public boolean isSecondCatXAxisNeededShown()
    {
        // The secondary category x axis is shown only when the first secondary type is a 1V type.
        if(secondaryTypes != null)
            return secondaryTypes[0].is1VSeriesChartType();
        else
            return false;
    }

    public boolean isSecondValAxisNeededShown()
    {
        return secondaryTypes != null;
    }

    public boolean isSecondValXAxisNeededShown()
    {
        if(secondaryTypes != null)
            return !isSecondCatXAxisNeededShown();
        else
            return false;
    }

    public boolean isCatXAxisNeededShown()
    {
        if(primaryTypes != null)
        {
            // For primary type number 6, neither the category x axis nor the value x axis is
            // shown.
            if(primaryTypes[0].getType() == 6)
                return false;
            else
                return primaryTypes[0].is1VSeriesChartType();
        } else
        {
            return false;
        }
    }

    public boolean isValAxisNeededShown()
    {
        return primaryTypes != null;
    }

    public boolean isValXAxisNeededShown()
    {
        if(primaryTypes != null)
        {
            if(primaryTypes[0].getType() == 6)
                return false;
            else
                return !isCatXAxisNeededShown();
        } else
        {
            return false;
        }
    }

    public List getFirstAxisFormatRecords()
    {
        return null;
    }

    public List getSecondAxisFormatRecords()
    {
        return null;
    }

    private void getSeriesNum(int index, GlobalWorksheet worksheet)
        throws IOException
    {
    }

    /**
     * produceDataRecords adds to these counts and getDataRowNumber/getDataColumnNumber read them.
     * They hold meaningful values only after produceDataRecords has run.
     */
    private int dataRowCount = 0;
    private int dataColumnCount = 0;

    public List produceDataRecords() {
    	// Writes up to three cell sections, each preceded by an SiIndex record: 2 for categories
    	// or x values, 1 for values, and 3 for third values. Each series is one row, numbered
    	// across all types in getTypeList order, and each point is one column. The kind of series
    	// is taken from the first type only.
    	List flist = new ArrayList();
    	TypeInfo typeinfos[] = getTypeList();
        SiIndex sindex = new SiIndex((short)2);
        flist.add(sindex);
        int row = -1;

        boolean is1VSeries = false;
        boolean is3VSeries = false;
        for(int i = 0; i < typeinfos.length; i++)
        {
        BaseChartType type = (BaseChartType)typeinfos[i];
            int seriesnum = type.getSeriesNum();
            if(i == 0)
            {
                // Every series is cast according to the first type's arity, which relies on
                // addChartType having accepted only types of the same arity.
                is1VSeries = type.is1VSeriesChartType();
                is3VSeries = type.is3VSeriesChartType();
            }
            // dataRowCount grows only in this first pass. For example, two types with 2 and 1
            // series add 3.
            dataRowCount += seriesnum;
            for(int j = 0; j < seriesnum; j++)
            {
                SeriesInfoImp impinfo = type.getSeriesImp(j);
                row++;
                int col = -1;
                if(is1VSeries)
                {
                    // 1V series write their category strings as BLabel cells. Other series write
                    // their x values as BNumber cells.
                    String svalues[] = ((Series1VInfo)impinfo).getCategories();
                    if(svalues != null)
                    {
                        for(int k = 0; k < svalues.length; k++)
                        {
                            col++;
                            BLabel blabel = new BLabel(col, row, svalues[k]);
                            flist.add(blabel);
                        }

                    }
                } else
                {
                    int xtype = 0;
                    double x[] = ((Series2VInfo)impinfo).getValue();
                    if(x != null)
                    {
                        for(int k = 0; k < x.length; k++)
                        {
                            col++;
                            BNumber bnumber = new BNumber(col, row, (short)xtype);
                            bnumber.setValue(x[k]);
                            flist.add(bnumber);
                        }

                    }
                }
                // col ends at the last column index written, or -1 when a series has no values.
                // Four points give col 3, so dataColumnCount holds the highest index, not the
                // count.
                if(dataColumnCount < col)
                    dataColumnCount = col;
            }

        }

        sindex = new SiIndex((short)1);
        flist.add(sindex);
        row = -1;
        for(int i = 0; i < typeinfos.length; i++)
        {
        	BaseChartType type = (BaseChartType)typeinfos[i];
            int seriesnum = type.getSeriesNum();
            for(int j = 0; j < seriesnum; j++)
            {
                SeriesInfoImp impinfo = type.getSeriesImp(j);
                row++;
                int col = -1;
                double x[];
                // The value source depends on the arity: 1V series use getValue, others use
                // get2DValue.
                if(is1VSeries)
                    x = ((Series1VInfo)impinfo).getValue();
                else
                    x = ((Series2VInfo)impinfo).get2DValue();
                if(x != null)
                {
                    int xtype = 0;
                    for(int k = 0; k < x.length; k++)
                    {
                        col++;
                        BNumber bnumber = new BNumber(col, row, (short)xtype);
                        bnumber.setValue(x[k]);
                        flist.add(bnumber);
                    }

                }
                if(dataColumnCount < col)
                    dataColumnCount = col;
            }

        }

        // The SiIndex 3 marker is always written, but cells follow it only for 3V charts.
        sindex = new SiIndex((short)3);
        flist.add(sindex);
        row = -1;
        if(is3VSeries)
        {
			for(int i = 0; i < typeinfos.length; i++)
			{
				BaseChartType type = (BaseChartType)typeinfos[i];
				int seriesnum = type.getSeriesNum();
				for(int j = 0; j < seriesnum; j++)
				{
					SeriesInfoImp impinfo = type.getSeriesImp(j);
					row++;
					int col = -1;
					double x[] = ((Series3VInfo)impinfo).get3VValue();
					if(x != null)
					{
						int xtype = 0;
						for(int k = 0; k < x.length; k++)
						{
							col++;
							BNumber bnumber = new BNumber(col, row, (short)xtype);
							bnumber.setValue(x[k]);
							flist.add(bnumber);
						}
	
					}
					if(dataColumnCount < col)
						dataColumnCount = col;
				}
	
			}
        }
        return flist;
    }

    public int getDataRowNumber() {
        return dataRowCount;
    }

    public short getDataColumnNumber() {
        return (short)dataColumnCount;
    }

    public List getDataLabelRecords()
    {
    	BaseChartType type1 = primaryType();
    	BaseChartType type2 = seriesType();
        List flist = new ArrayList();
        if(type1 != null)
            flist.addAll(type1.labelTexts());
        if(type2 != null)
            flist.addAll(type2.labelTexts());
        return flist;
    }

    public TitleInfo getSecondValAxisTitle()
    {
        return secondValAxisTitleInfo();
    }

    public TitleInfo getSecondXAxisTitle()
    {
        return secondXAxisTitleInfo();
    }

    public TitleInfo getChartTitle()
    {
        return chartTitleInfo();
    }

    public TitleInfo getValueAxisTitle()
    {
        return valueAxisTitleInfo();
    }

    public TitleInfo getXAxisTitle()
    {
        return xAxisTitleInfo();
    }

    public List getUnknownBegin()
    {
    	List flist = new ArrayList();
        byte uknow2[] = {
            80, 8, 0, 0, 9, 9, 1, 0, 80, 8, 
            90, 8
        };
        flist.add(new Unknown2(uknow2));
        byte uknow3[] = {
            82, 8, 0, 0, 13, 0, 0, 0, 0, 0, 
            0, 0
        };
        flist.add(new Unknown3(uknow3));
        return flist;
    }

    public List getUnknownEnd()
    {
    	List flist = new ArrayList();
        byte uknow4[] = {
            83, 8, 0, 0, 13, 0
        };
        flist.add(new Unknown4(uknow4));
        return flist;
    }
}
