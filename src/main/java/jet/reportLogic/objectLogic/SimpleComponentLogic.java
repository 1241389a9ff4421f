/*
 * Declares the factories for single report fields and other simple components: text, database,
 * map, parameter, system, cross-table and title fields, area texts, pictures and 2D geometry
 * objects. It also declares conversions between these objects and their info descriptions, plus
 * inserting a field into a container and removing it. Most factories come as overloads that add an
 * int renderType, a String blName, or both, to a shorter form.
 */
package jet.reportLogic.objectLogic;

import jet.controls.JetContainable;
import jet.report.JetRpt2DGeometryObject;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.JetRptTitleTextField;
import jet.reportLogic.objectInfo.AreaTextInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GeometryObjInfo;
import jet.reportset.DataSet;

/**
 * Logic of the fields and other simple components.
 */
public interface SimpleComponentLogic {

	/**
	 * The four createSimpleField overloads are (descriptor, fieldType), the same with renderType,
	 * and both of those with blName placed before fieldType.
	 */
	JetRptField createSimpleField(String descriptor, int fieldType, int renderType);

	JetRptField createSimpleField(String descriptor, int fieldType);

	JetRptField createSimpleField(String descriptor, String blName, int fieldType);

	JetRptField createSimpleField(String descriptor, String blName, int fieldType, int renderType);

	JetRptField createCrosstableField(int fieldType, String blName, int renderType);

	/**
	 * Takes the field class as a raw Class argument rather than as a type parameter; a shorter
	 * overload without blName is declared further down.
	 */
	JetRptField createField(Class newFieldClass, String blName, int renderType);

	/**
	 * The system type can be given as either a String or an int; further down, each form also has
	 * an overload without renderType.
	 */
	JetRptSystemField createSystemField(String systemType, int renderType);

	JetRptSystemField createSystemField(int systemType, int renderType);

	JetRptMapTextField createMapTextField(String value);

	JetRptMultiValueContainer createMultiValueContainer(int renderType);

	int getSimpleComponentType(JetRptField fieldRenderer);

	/**
	 * createFieldInfo and createField(DisplayFieldInfo) go in opposite directions between a field
	 * and its DisplayFieldInfo; only the field-to-info direction also needs a DataSet.
	 */
	DisplayFieldInfo createFieldInfo(JetRptField field, DataSet dataSet);

	JetRptField createField(DisplayFieldInfo fieldInfo);

	/**
	 * The same pairing holds for area texts: the JetRptAreaDBText form needs a DataSet, and the
	 * JetRptAreaText form does not.
	 */
	AreaTextInfo createAreaTextInfo(JetRptAreaText areaText);

	AreaTextInfo createAreaTextInfo(JetRptAreaDBText areaDBText, DataSet dataSet);

	JetRptAreaText createAreaText(String value);

	JetRptAreaText createAreaText(AreaTextInfo areaTextInfo);

	JetRptAreaDBText createAreaDBText(String columnName, String blName);

	JetRptAreaDBText createAreaDBText(AreaTextInfo areaTextInfo);

	/**
	 * createGeometryInfo and createGeometryObject convert between a JetRpt2DGeometryObject and a
	 * GeometryObjInfo; resetPropertiesToGeometryObj applies an info to an existing object instead
	 * of building a new one.
	 */
	GeometryObjInfo createGeometryInfo(JetRpt2DGeometryObject geometryObj);

	int getGeometryObjType(JetRpt2DGeometryObject geometryObj);

	JetRpt2DGeometryObject createGeometryObject(GeometryObjInfo geometryObjInfo);

	void resetPropertiesToGeometryObj(JetRpt2DGeometryObject geometryObj, GeometryObjInfo geometryInfo);

	JetRptTitleTextField createComponentTitleField(String value);

	JetRptField createCrosstableField(int fieldType);

	JetRptField createCrosstableField(int fieldType, int renderType);

	JetRptSystemField createSystemField(int systemField);

	JetRptSystemField createSystemField(String type);

	/**
	 * createDBField and createMapDBField each have four overloads: value alone, plus renderType,
	 * plus blName, and plus both.
	 */
	JetRptDBField createDBField(String value);

	JetRptDBField createDBField(String value, int renderType);

	JetRptDBField createDBField(String value, String blName);

	JetRptDBField createDBField(String value, String blName, int renderType);

	JetRptMapDBField createMapDBField(String value);

	JetRptMapDBField createMapDBField(String value, int renderType);

	JetRptField createField(Class newFieldClass, int renderType);

	JetRptMapDBField createMapDBField(String value, String blName);

	JetRptMapDBField createMapDBField(String value, String blName, int renderType);

	JetRptParameterField createParameterField(String type);

	JetRptParameterField createParameterField(String type, int renderType);

	JetRptTextField createTextField(String descriptor);

	JetRptTextField createTextField(String descriptor, int renderType);

	JetRptMapTextField createMapTextField(String value, int renderType);

	/**
	 * Takes the target as a JetContainable together with an int index, and returns a JetRptField.
	 */
	JetRptField insertField(JetContainable container, JetRptField newField, int index);

	JetRptField removeField(JetRptField field);

	JetRptCTHdDBField createCTHdDBField();

	JetRptCTHdDBField createCTHdDBField(int renderType);

	/**
	 * The second overload drops the width and height, leaving only the file name.
	 */
	JetRptPicture createSimplePicture(String fileName, int width, int height);

	JetRptPicture createSimplePicture(String fileName);

	/**
	 * Unlike createParameterField, this returns the general JetRptField type and takes a data
	 * source name.
	 */
	JetRptField createRefParameterField(String param, String dataSourceName);
}

