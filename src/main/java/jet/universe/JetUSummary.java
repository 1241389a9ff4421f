/*
 * Models a summary formula built from an aggregate function name, a field, an optional group-by
 * field and an optional special function, and keeps its expression text in step with them. Each
 * setter and constructor calls BuildExpression, which reads getSpecFuncKey; when a
 * JetUSpecFuncInfo child exists, that key comes from the first such child, and otherwise from the
 * plain SpecialFunction string. InitAfterLoad normalizes the loaded special function and may add a
 * default date/time child. The class also duplicates itself, compares itself with other summaries,
 * fills a JetRptSummary for reporting, and exposes static tables of property indices and property
 * groups.
 */
package jet.universe;

import com.mirevo.util.JRLog;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.DSException;
import jet.dataengine.api.SumrySpecKeyTool;
import jet.formula.Functions;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.universe.summary.JetUSpecFuncDateTime;
import jet.universe.summary.JetUSpecFuncInfo;
import jet.util.HashVector;

public class JetUSummary extends JetUFormula implements JetContainable
{
    public JetUSummary(){}

    /**
     * The inherited expression starts empty and is then rebuilt from the three parts; with no
     * children yet, any special function is absent from the expression.
     */
    public JetUSummary(String resourceName,String description,
                       String function,String fieldName,String groupByFld)
    {
      super(resourceName,description,"");

       
       this.function.set(function);
       this.fldName.set(fieldName);
       this.groupbyFld.set(groupByFld);

       
       BuildExpression();
    }

    /**
     * Same as the five-argument constructor, but the special function name is stored before the
     * expression is built. With no children yet, the raw name becomes the fourth argument of the
     * expression.
     */
    public JetUSummary(String resourceName,String description,
                      String function,String fieldName,String groupByFld,
                      String specFunction)
    {
      super(resourceName,description,"");

       
       this.function.set(function);
       this.fldName.set(fieldName);
       this.groupbyFld.set(groupByFld);
       specFunc.set(specFunction);
       BuildExpression();
    }

    @Override
    void initFields(){
        super.initFields();        
        function     = new JetString(this,"Function");
        fldName      = new JetString(this,"FieldName");
        groupbyFld   = new JetString(this,"GroupByField");
        specFunc     = new JetString(this,"SpecialFunction");
        specFunc.setEditFlag(0);
    }

     
    @Override
    public JetUFormula createNew()
    {
      JetUSummary formula = new JetUSummary(getResourceName(),getDesc(),
                                            getFunction(),
                                            getFieldName(),
                                            getGroupByFld());
      
      formula.rptFormula = this.getRptFormula();
      formula.HandleRptFormula();

      JetObject.copyProperties(formula, this);

      for(int i = 0; i < children.size(); i++)
      {
          if (children.elementAt(i) instanceof JetUSpecFuncInfo)
          {
              formula.add(((JetUSpecFuncInfo)children.elementAt(i)).dup());
          }
      }
      return formula;
    }

    @Override
    public void InitAfterLoad()
    {
        if(this.getSpecFunc().equalsIgnoreCase("none")){
            this.setSpecFunc("");
        }
        // Runs before the default child exists, so the expression uses the raw specFunc string
        // (getSpecFuncKey returns it when there are no children); add does not rebuild the
        // expression afterwards.
        BuildExpression ();

        super.InitAfterLoad();
        // A default child is made only when a special function is named and nothing was loaded as
        // a child, so a saved JetUSpecFuncInfo is never replaced.
        if(!this.specFunc.get().equals("")  && children .size() == 0)
	{
            createDefaultSpecFuncInfo();
	}
    }

    @Override
    public void FormulaModified(){
    }


    public String getFunction()
    {
       return function.get();
    }

    /**
     * Each setter writes its property and then rebuilds the expression, so the expression never
     * lags behind the parts it is made from.
     */
    public void setFunction(String function)
    {
       this.function.set(function);
       BuildExpression();
    }


    public String getFieldName()
    {
       return fldName.get();
    }

    public void setFieldName(String fieldName)
    {
       fldName.set(fieldName);
       BuildExpression();
    }

    public String getGroupByFld()
    {
       return groupbyFld.get();
    }
    
    public void setSpecFunc(String specFuncName)
    {
        specFunc.set(specFuncName);
        BuildExpression();
    }

    public String getSpecFunc()
    {
        return specFunc.get();
    }

    // Builds a date/time special function child from the plain specFunc property value.
    private void createDefaultSpecFuncInfo()
    {
	    JetUSpecFuncDateTime specFuncInfo = null;
	    switch(Functions.getSpecFuncByName(specFunc.get()))
	    {
	    case 0 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(13);
		    break;

	    case 1 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(12);
		    break;

	    case 2 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(10);
		    break;

	    case 10 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(5);
		    break;

	    case 11 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(24);
		    break;

	    case 12 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(21);
		    break;

	    case 13 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(2);
		    break;

	    case 14 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(22);
		    break;

	    case 15 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(20);
		    break;

	    case 16 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(1);
		    break;

	    case 17 :
	            specFuncInfo = new JetUSpecFuncDateTime();
		    specFuncInfo.setInterNum(String.valueOf(1));
		    specFuncInfo.setUnit(23);
		    break;
            default: 
	            break;
	    }

      if(specFuncInfo != null)
      {
	specFuncInfo.setBenchPoint(String.valueOf(0));
        // add sets this summary as the child's parent and marks the object modified.
        this.add(specFuncInfo);
      }
      else
      {
        if(JRLog.isTrace(6))
        {
          JRLog.trace(6,"Can not create JetUSpecFuncInfo for JetUSummary :" + getResourceName() +
                        " specFunc property value is :" + specFunc.get());
        }
      }
    }

    /**
     * Returns the raw specFunc string when there are no children or no child is a
     * JetUSpecFuncInfo. Otherwise the key comes from the first JetUSpecFuncInfo child through
     * SumrySpecKeyTool, so any later spec children are ignored.
     */
    public String getSpecFuncKey()
    {
      if(children .size() == 0){
          return specFunc.get();
      }
      
      String key = null;
      JetUSpecFuncInfo specFuncInfo = null;

      for(int i = 0; i < children .size(); i++){
          if(children .elementAt(i) instanceof JetUSpecFuncInfo){
              specFuncInfo = (JetUSpecFuncInfo)children .elementAt(i);
              break;
          }
      }

      if(specFuncInfo != null){
	  key = SumrySpecKeyTool.getSpecKey(specFuncInfo.toSpecFormulaInfo());
      }
      else {
          key = specFunc.get();
      }
      return key;
    }    
    
    /**
     * Follows the same selection as getSpecFuncKey but returns the child's short description, and
     * may throw DSException.
     */
    public String getSpecFuncDesc() throws DSException
    {
      if(children .size() == 0){
          return specFunc.get();
      }
      
      String desc = null;
      JetUSpecFuncInfo specFuncInfo = null;

      for(int i = 0; i < children .size(); i++){
          if(children .elementAt(i) instanceof JetUSpecFuncInfo){
              specFuncInfo = (JetUSpecFuncInfo)children .elementAt(i);
              break;
          }
      }

      if(specFuncInfo != null){
	  desc = specFuncInfo.getSimpleDesc();
      }
      else {
          desc = specFunc.get();
      }
      return desc;
    }    


    public void setGroupByFld(String groupByFld)
    {
       groupbyFld.set(groupByFld);
       BuildExpression();
    }

    /**
     * Produces function(@"field"[,"groupBy"][,"specKey"]), dropping each optional argument that is
     * null or empty. For example, Sum with field Amount and group Region gives
     * Sum(@"Amount","Region"). With an empty group-by and a key K it gives Sum(@"Amount","K"), so
     * the key then sits in the second argument position.
     */
    protected void BuildExpression()
    {
       String specFuncKey = getSpecFuncKey();
 
       String expr = function.get() +
                "(@\"" +  fldName.get() + "\"" +
                (((groupbyFld.get() == null) || groupbyFld.get().equals("")) ? "" : ",\"" + groupbyFld.get() + "\"") +
                ((specFuncKey == null || specFuncKey.equals("")) ? "" : ",\"" +
			specFuncKey + "\"") +
                ")";
       setExpression(expr);
    }

    @Override
    public JetRptFormula createRptFormula()
    {
       if (rptFormula == null)
           rptFormula = new JetRptSummary();

       rptFormula.setDataSource(getDatabase());
       rptFormula.setName(getResourceName());
       ((JetRptSummary)rptFormula).setExpression(
           getFunction(),this.getFieldName(), this.getGroupByFld(), getSpecFuncKey());
       return rptFormula;
    }


    @Override
    public String  getInstancePrefix(){
        return "Summary";
    }


    @Override
    public JetUDBTreeNode copy()
    {
      JetUDatabase db = getDatabase();
      String oldName = getResourceName();
      String newName = "Copy of " + oldName;

      int index = 1;
      while (db.IsMappingNameExist(newName))
      {
        newName = "Copy (" + ++index + ") of " + oldName;
      }
      JetUSummary item = createCopy(newName);

      JetObject.copyProperties(item, this);
      // The name is set again after copyProperties so that the unique name computed above is the
      // one the copy keeps.
      item.setResourceName(newName);
      return item;
    }

    /**
     * Unlike createNew, this path calls createProperties on the new object before children are
     * copied; copy() then transfers the properties. Special function children are copied with
     * dup().
     */
    private JetUSummary createCopy(String formulaName)
    {
      JetUSummary formula = new JetUSummary(formulaName,getDesc(),
                                            getFunction(),
                                            getFieldName(),
                                            getGroupByFld());
      formula.rptFormula = this.getRptFormula();
      formula.HandleRptFormula();

    
      formula.createProperties();

      //just copy the function SpecialFunction to the new Summary
      for(int i = 0; i < children.size(); i++)
      {
          if (children.elementAt(i) instanceof JetUSpecFuncInfo)
          {
              formula.add(((JetUSpecFuncInfo)children.elementAt(i)).dup());
          }
      }
      return formula;
    }

    @Override
    public boolean isSimilar(JetUResourceEntity resource)
    {
        boolean result = super.isSimilar(resource);
        result = result && function.equal(((JetUSummary)resource).function);
        result = result && fldName.equal(((JetUSummary)resource).fldName);
        result = result && groupbyFld.equal(((JetUSummary)resource).groupbyFld);

        JetUSpecFuncInfo specInfo = null;
        // The loop does not break, so the last JetUSpecFuncInfo child is the one compared, while
        // getSpecFuncKey uses the first.
        for(int i = 0;i<this.children.size();i++){
            if(this.children.get(i) instanceof JetUSpecFuncInfo){
                specInfo = (JetUSpecFuncInfo)this.children.get(i);    
            }
        }

        //get child's property

        JetUSpecFuncInfo otherSpecInfo = null;
        Vector c = ((JetUSummary)resource).getChildren();
        for(int i = 0; i < c.size(); i++){
            if(c.get(i) instanceof JetUSpecFuncInfo){
                otherSpecInfo = (JetUSpecFuncInfo)(c.get(i));
            }
        }

        // Both sides must have a spec child, or neither must. One without the other always gives
        // false, whatever the other properties are.
        if(specInfo != null && otherSpecInfo != null){
            return(specInfo.isSimilar(otherSpecInfo) && result);
        }
        else if (specInfo == null && otherSpecInfo == null){
            return result;      
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isSimilarExceptName(JetUResourceEntity resource)
    {
        boolean result = super.isSimilarExceptName(resource);
        result = result && function.equal(((JetUSummary)resource).function);
        result = result && fldName.equal(((JetUSummary)resource).fldName);
        result = result && groupbyFld.equal(((JetUSummary)resource).groupbyFld);

        JetUSpecFuncInfo specInfo = null;
        for(int i = 0;i<this.children.size();i++){
            if(this.children.get(i) instanceof JetUSpecFuncInfo){
                specInfo = (JetUSpecFuncInfo)this.children.get(i);
            }
        }

        //get child's property
        JetUSpecFuncInfo otherSpecInfo = null;
        Vector c = ((JetUSummary)resource).getChildren();
        for(int i = 0; i < c.size(); i++){
            if(c.get(i) instanceof JetUSpecFuncInfo){
                otherSpecInfo = (JetUSpecFuncInfo)(c.get(i));
            }
        }

        if(specInfo != null && otherSpecInfo != null){
            return(specInfo.isSimilar(otherSpecInfo) && result);
        }
        else if (specInfo == null && otherSpecInfo == null){
            return result;      
        }
        else {
            return false;
        }
    }

    @Override
    public JetObject add(JetObject child)
    {
        if (child != null){
            JetContainable otherParent = child.getParent();
            if (otherParent != null){
                if (otherParent == this) return child;
                otherParent.remove(child);
            }
            children .addElement(child);
            child.setParent(this);
            this.objectModified();
        }
	return child;
    }

    @Override
    public JetObject remove(JetObject child)
    {
        this.objectModified();
	if (children .contains(child)){
            children .removeElement(child);
            child.setParent(null);
	}
	return child;
    }

    @Override
    public void broadcast(JetObject sender, int operation){
    }


    @Override
    public Vector getChildren(){
        return children ;
    }


    /**
     * Shared by all instances: maps each of 45 property names to an index from 0 to 44. The
     * property group tables below list 43 of these names; "formulainfo" and "Alignment" are
     * indexed but placed in no group.
     */
    private static final HashMap indecialMap = new HashMap(45);
    /**
     * Seven named groups, each an ordered list of property names, built once in the static block.
     */
    private static final HashVector propGrpsDesc = new HashVector(7);
    static {


               indecialMap.put("SQLType",new Integer(0));

               indecialMap.put("padding-right",new Integer(1));
               indecialMap.put("RightLine",new Integer(2));
               indecialMap.put("HorizontalAlignment",new Integer(3));
               indecialMap.put("Expression",new Integer(4));
               indecialMap.put("PatternStyle",new Integer(5));
               indecialMap.put("Format",new Integer(6));
               indecialMap.put("Precision",new Integer(7));
               indecialMap.put("Length",new Integer(8));
               indecialMap.put("Bold",new Integer(9));
               indecialMap.put("AutoFit",new Integer(10));
               indecialMap.put("Width",new Integer(11));
               indecialMap.put("formulainfo",new Integer(12));
               indecialMap.put("GUIField",new Integer(13));
               indecialMap.put("Height",new Integer(14));
               indecialMap.put("Radix",new Integer(15));
               indecialMap.put("Function",new Integer(16));
               indecialMap.put("padding-bottom",new Integer(17));
               indecialMap.put("Name",new Integer(18));
               indecialMap.put("ShadowColor",new Integer(19));
               indecialMap.put("BottomLine",new Integer(20));
               indecialMap.put("padding-top",new Integer(21));
               indecialMap.put("Description",new Integer(22));
               indecialMap.put("BorderWidth",new Integer(23));
               indecialMap.put("Background",new Integer(24));
               indecialMap.put("Scale",new Integer(25));
               indecialMap.put("FieldName",new Integer(26));
               indecialMap.put("DisplayWidth",new Integer(27));
               indecialMap.put("VerticalAlignment",new Integer(28));
               indecialMap.put("PatternColor",new Integer(29));
               indecialMap.put("TopLine",new Integer(30));
               indecialMap.put("FontSize",new Integer(31));
               indecialMap.put("Underline",new Integer(32));
               indecialMap.put("LeftLine",new Integer(33));
               indecialMap.put("FontFace",new Integer(34));
               indecialMap.put("Alignment",new Integer(35));
               indecialMap.put("padding-left",new Integer(36));
               indecialMap.put("WordWrap",new Integer(37));
               indecialMap.put("Italic",new Integer(38));
               indecialMap.put("SpecialFunction",new Integer(39));
               indecialMap.put("StrikeOut",new Integer(40));
               indecialMap.put("BorderColor",new Integer(41));
               indecialMap.put("GroupByField",new Integer(42));
               indecialMap.put("Foreground",new Integer(43));
               indecialMap.put("Shadow",new Integer(44));

               Vector general = new Vector(15);
               general.add("Name");
               general.add("Description");
               general.add("GUIField");
               general.add("DisplayWidth");
               general.add("SQLType");
               general.add("Precision");
               general.add("Scale");
               general.add("Length");
               general.add("Radix");
               general.add("Expression");
               general.add("Function");
               general.add("FieldName");
               general.add("GroupByField");
               general.add("SpecialFunction");
               propGrpsDesc.put("General",general);

               Vector textFormat = new Vector(11);
               textFormat.add("FontFace");
               textFormat.add("FontSize");
               textFormat.add("Bold");
               textFormat.add("Italic");
               textFormat.add("StrikeOut");
               textFormat.add("Underline");
               textFormat.add("Format");
               textFormat.add("AutoFit");
               textFormat.add("WordWrap");
               textFormat.add("VerticalAlignment");
               textFormat.add("HorizontalAlignment");
               propGrpsDesc.put("TextFormat",textFormat);

               Vector padding = new Vector(4);
               padding.add("padding-top");
               padding.add("padding-bottom");
               padding.add("padding-left");
               padding.add("padding-right");
               propGrpsDesc.put("Padding",padding);

               Vector geometry = new Vector(2);
               geometry.add("Width");
               geometry.add("Height");
               propGrpsDesc.put("Geometry",geometry);

               Vector color = new Vector(2);
               color.add("Background");
               color.add("Foreground");
               propGrpsDesc.put("Color",color);

               Vector border = new Vector(8);
               border.add("BorderWidth");
               border.add("TopLine");
               border.add("BottomLine");
               border.add("LeftLine");
               border.add("RightLine");
               border.add("Shadow");
               border.add("BorderColor");
               border.add("ShadowColor");
               propGrpsDesc.put("Border",border);

               Vector pattern = new Vector(2);
               pattern.add("PatternColor");
               pattern.add("PatternStyle");
               propGrpsDesc.put("Pattern",pattern);


   }

    @Override
    public HashMap getIndecialMap(){
        return indecialMap;
    }

    @Override
    public HashVector getPropGrpsDesc(){
        return propGrpsDesc;
    }

   /**
    * These four public properties are created in initFields and hold the parts that
    * BuildExpression and createRptFormula read.
    */
   public JetString function;
   public JetString fldName;
   public JetString groupbyFld;
   public JetString specFunc;
   /**
    * Holds the child objects, chiefly JetUSpecFuncInfo entries. Whether the first or the last spec
    * child is read depends on the method: getSpecFuncKey and getSpecFuncDesc use the first,
    * isSimilar and isSimilarExceptName the last.
    */
   private Vector children = new Vector();

}
