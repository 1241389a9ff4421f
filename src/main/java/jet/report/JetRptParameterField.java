/*
 * A report field whose main property, Parameter, is a column name edited with the parameter-column
 * editor, plus properties for null handling, data source, BLParameter, data mapping file and value
 * delimiter. The constructor sets the object type and then creates the data properties and the
 * parameter properties; the instance prefix comes from the parameter's display name. The index map
 * appends seven keys after the parent's. The editable property-group description lists several of
 * these keys under "Others", adds a TOC group and trims the Accessibility group. Both the index
 * map and the description are cached statically for all instances.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetString;
import jet.naming.PropertyNameConstant;
import jet.util.HashVector;

public class JetRptParameterField extends JetRptField {

	public JetBoolean         suppressedIfNull;
	public JetColumnName      param;
	public JetString          displayNull;
	public JetRptDataSourceProperty dataSource;
	public JetBLColumnName          blParam;
	public JetString                dataMappingFile;
	public JetString                valueDelimiter;

	public JetRptParameterField() {
		setObjectType(261);
		
		initDataFields();
		initParamFields();		
	}
	
	@Override
	public String getInstancePrefix() {
		// Falls back to "ParameterField" when the parameter's display name is null or empty.
		String name = getDspFldName();
		if( ( name == null ) || ( name.length() == 0 ) )
			name = "ParameterField";
		return name;		
	}
	
	public String getDspFldName()
	{
		return this.param.getDispName();
	}
	
	@Override
	public String getPrefix(){
		return JResource.getMessage("ParameterField");
	}
	
	private static HashMap indecialMapCache = null;

	@Override
	public HashMap getIndecialMap() {
		if(indecialMapCache == null)
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap indexs = new HashMap();
					HashMap pp = super.getIndecialMap();
					indexs.putAll(pp);
					// The seven keys take consecutive indices starting at the parent's size, so
					// with 50 parent entries DataSource is 50 and DisplayNull is 56.
					int index = pp.size();
					
					indexs.put("DataSource", new Integer(index++));
					indexs.put("BLParameter", new Integer(index++));
					indexs.put("DataMappingFile", new Integer(index++));
					indexs.put("ValueDelimiter", new Integer(index++));
					
					indexs.put("SuppressedIfNull", new Integer(index++));
					indexs.put("Parameter", new Integer(index++));
					indexs.put("DisplayNull", new Integer(index++));
					indecialMapCache = indexs;
				}
			}
		return indecialMapCache;
	}


	private void initDataFields() {
		dataSource = new JetRptDataSourceProperty(this, "DataSource");
		this.blParam = new JetBLColumnName(this, "BLParameter");
		this.dataMappingFile = new JetString(this, "DataMappingFile");
		dataSource.setTransient(true);
		
		// Makes PARAMETERFIELD_STL the default style and ensures it is offered. A missing list is
		// created holding only this style, and an existing list without it gets it inserted at the
		// front; a list that already contains it is left unchanged.
		style.setDefault(PARAMETERFIELD_STL);
		// 保证参数字段的样式出现在可选列表中
		if(style.getList() == null){	
			Vector list = new Vector();
			list.add(PARAMETERFIELD_STL);
			style.setList(list);
		}else if(!style.getList().contains(PARAMETERFIELD_STL)){
			style.getList().insertElementAt(PARAMETERFIELD_STL, 0);
		}
		
		dataMappingFile.setEditorType(JetString.COMBO_EDITOR);
		this.valueDelimiter = new JetString(this, "ValueDelimiter",
				" LF");
	}

	private void initParamFields()
	{
		this.suppressedIfNull = new JetBoolean(this, "SuppressedIfNull", false);
		this.param = new JetColumnName(this, "Parameter");
		this.displayNull = new JetString(this, "DisplayNull");
		suppressedIfNull.setTransient(true);
		param.setEditorType(JetColumnName.PARAMCOL_EDITOR);
		param.setEditFlag(2);
		// The initial null display text is an empty string, not null.
		displayNull.set("");
		
	}
	
	@Override
	public int[] getCanUsedRenderTypes()
	{
		 return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
	}
	
	private static HashVector propGrpsDescDirectlyCache = null;
	
	@Override
	public HashVector getPropGrpsDescDirectly() {
		// Only the first editable call builds the description; later calls return the same cached
		// object, so the list edits below happen once.
		if(bEditable)
		{
			if(propGrpsDescDirectlyCache != null)
				return propGrpsDescDirectlyCache;
			else
			{
				HashVector hv = super.getPropGrpsDescDirectly();
				
				propGrpsDescDirectlyCache = duplicatePropGrpsDesc(hv);
				
				if (propGrpsDescDirectlyCache == null)
					propGrpsDescDirectlyCache = new HashVector();
//				把新增的属性设置到（其它）分组中
				List others = (List)propGrpsDescDirectlyCache.get("Others");

				others.add("Parameter");
				others.add("SuppressedIfNull");			
				others.add("DisplayNull");
				others.add(PropertyNameConstant.getNameByID(616));
				others.add("ValueDelimiter");
				
				String nameTOC = "TOC";
				List listTOC = new Vector(2);
				listTOC.add("TOCAnchor");
				listTOC.add("AnchorDispValue");

				propGrpsDescDirectlyCache.put(nameTOC, listTOC);
				
				// 从可访问性分组中去掉参数字段不用的属性
				String nameAccessibility = "Accessibility";
				// The Accessibility group keeps its other entries but drops ExternalTitle and
				// LongDesc, and is then removed and put back under the same key with the trimmed
				// list.
				List listAccessibility = (List)propGrpsDescDirectlyCache.get(nameAccessibility);
				listAccessibility.remove("ExternalTitle");
				listAccessibility.remove("LongDesc");
				propGrpsDescDirectlyCache.remove(nameAccessibility);
				propGrpsDescDirectlyCache.put(nameAccessibility, listAccessibility);

				
				
				return propGrpsDescDirectlyCache;
			}
		}
		else
			return null;
	}
}
