package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetChangeBy;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetReferences;
import jet.naming.EnumerationConstant;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRpt2DGeometryObject;
import jet.report.JetRptArcShape;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTDBField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGTBox;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptLine;
import jet.report.JetRptMapAddTextField;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptOvalShape;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptPolyLine;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptRoundBoxShape;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.JetRptTitleTextField;
import jet.report.mode.JetRptMode;
import jet.reportLogic.objectInfo.AreaTextInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GeometryObjInfo;
import jet.reportset.DataSet;
import jet.universe.JetUFormula;
import jet.universe.JetUSummary;
import jet.util.ValueToUnit;

class SimpleComponentLogicImpl implements SimpleComponentLogic {

	public JetRptField createSimpleField(String descriptor, int fieldType,
			int renderType) {
		return createSimpleField(descriptor, null, fieldType, renderType);
	}

	/** Creates a component or field based on the specified component type */
	public JetRptField createSimpleField(String descriptor, int fieldType) {
		return createSimpleField(descriptor, null, fieldType, 0);
	}

	/** Creates a component or field based on the specified component type */
	public JetRptField createSimpleField(String descriptor, String blName,
			int fieldType) {
		return createSimpleField(descriptor, blName, fieldType, 0);
	}

	/**
	 * Creates a field from descriptor based on the specified component type.
	 * 
	 * @param descriptor
	 *            name of the field column or formula
	 * @param blName
	 *            business level name
	 * @param fieldType
	 *            The requested field (component) type
	 * @param renderType
	 *            The requested render type for the field
	 */
	public JetRptField createSimpleField(String descriptor, String blName,
			int fieldType, int renderType) {
		JetRptField newField = null;

		switch (fieldType) {
		case 10:
			newField = new JetRptDBField();
			newField.setEditable();
			((JetRptDBField) newField).columnName.set(descriptor);
			break;
		case 60:
			newField = new JetRptMapDBField();
			newField.setEditable();
			((JetRptMapDBField) newField).columnName.set(descriptor);
			break;
        case 343:
            fieldType = 343;
            newField = new JetRptTitleTextField();
            newField.setEditable();
            ((JetRptTitleTextField) newField).text.set(descriptor);
            break;
		case 9:
			fieldType = 9;
			newField = new JetRptTextField();
			newField.setEditable();
			((JetRptTextField) newField).text.set(descriptor);
			break;
		case 59:
			newField = new JetRptMapTextField();
			newField.setEditable();
			((JetRptMapTextField) newField).text.set(descriptor);
			break;
        case 323:
            newField = new JetRptMapAddTextField();
            newField.setEditable();
            ((JetRptMapAddTextField) newField).text.set(descriptor);
            break;
		case 45:
			newField = new JetRptParameterField();
			newField.setEditable();
			((JetRptParameterField) newField).param.set(descriptor);
			break;
		case 37:
			newField = new JetRptSystemField();
			newField.setEditable();
			((JetRptSystemField) newField).fieldType.set(descriptor);
			break;
		case 344:
			newField = new JetRptRefParameterField();
			newField.setEditable();
			((JetRptRefParameterField) newField).param.set(descriptor);
			((JetRptRefParameterField) newField).setDataSourceName(blName);
			break;
		default:
			// Unsupported field type
			JRLog.trace(5, 5210500,
					new String[]{"" + fieldType, "Simple/Map Field"});
			return null;
		}
		// Unknown types return null before reaching here, so applyDefaults always receives a
		// field.
		return applyDefaults(newField, blName, renderType);
	}

	/**
	 * Creates an empty field for the different classtypes of crosstable.
	 * 
	 * @param fieldType
	 *            field class types allowed for crosstable.
	 * @param blName
	 *            db field.
	 * @param renderType
	 *            The requested render type for the field
	 */
	public JetRptField createCrosstableField(int fieldType, String blName,
			int renderType) {
		Class newFieldClass = null;
		switch (fieldType) {
		case 20:
			newFieldClass = JetRptCTAggField.class;
			break;
		case 130:
			newFieldClass = JetRptCTAggSpecialField.class;
			break;
		case 22:
			newFieldClass = JetRptCTHdDBField.class;
			break;
		case 43:
			newFieldClass = JetRptCTHdTextField.class;
			break;
		case 131:
			newFieldClass = JetRptCTHdDBTitleField.class;
			break;
		case 129:
			newFieldClass = JetRptCTHdLabelField.class;
			break;
		default:
			// Unsupported crosstable field type
			JRLog.trace(5, 5210500,
					new String[]{"" + fieldType, "Crosstable Field"});
			return null;
		}

		return createField(newFieldClass, blName, renderType);
	}

	/**
	 * Creates an empty field with custom renderType for the specified field
	 * class
	 * 
	 * @param newFieldClass
	 *            Field class to create
	 * @param blName
	 *            db field
	 * @param renderType
	 *            The requested render type for the field
	 */
	public JetRptField createField(Class newFieldClass, String blName,
			int renderType) {
		JetRptField newField = null;

		try {
			// Any instantiation failure or a class that is not a JetRptField is logged and leads
			// to a null result.
			newField = (JetRptField) newFieldClass.newInstance();
		} catch (InstantiationException e) {
			JRLog.trace(5, 5210502, e.getMessage());
			// newField is still null at this point, so the caller gets null.
			return newField;
		} catch (IllegalAccessException e) {
			JRLog.trace(5, 5210503, e.getMessage());
			return newField;
		} catch (ClassCastException e) {
			JRLog.trace(5, 5210504, e.getMessage());
			return newField;
		}
		newField.setEditable();
		return applyDefaults(newField, blName, renderType);
	}

	/**
	 * This is shared setup for every newly created field. Callers that need different values, such
	 * as area texts, must set them after this call, because it overwrites alignment, padding and
	 * size.
	 */
	private JetRptField applyDefaults(JetRptField newField, String blName,
			int renderType) {
		if ((newField instanceof JetRptMapDBField)
				|| (newField instanceof JetRptMapTextField)) {
			// Map DB and map text fields get a numeric alignment value; all others get the first
			// named horizontal alignment.
			newField.HAlignment.set(new Integer(2));
		} else {
			newField.HAlignment.set(EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
		}

		newField.position.set(EnumerationConstant.FLOW_POSITION[0]);

		// Default to not be transferred to PDF
		newField.exportToPDF.set(false);

		// Render types 8 and 9 are only kept for parameter fields,
		// other fields fall back to render type 0
		if (!(newField instanceof JetRptParameterField)
				&& ((renderType == 8) || (renderType == 9))) {
			JRLog.trace(5, 5210501);
			renderType = 0;
		}

		// System fields of type 9 keep their detail hyperlink setting
		if (!(newField instanceof JetRptSystemField)
				|| ((JetRptSystemField) newField).getFieldType() != 9) {
			newField.gotoDetail.set(false);
		}

		// Attach the render mode to the field
		JetRptMode theMode = (JetRptMode) ObjectLogicFactory
				.getModeRendererLogic().createMode(renderType);
		newField.refMode.setObject(theMode);

		if (newField instanceof JetRptRefParameterField) {
			// Reference parameter fields get no padding at all.
			newField.topPadding.setUnitValue(0);
			newField.bottomPadding.setUnitValue(0);
			newField.leftPadding.setUnitValue(0);
			newField.rightPadding.setUnitValue(0);
			// Reference parameter fields are transferred to PDF
			newField.exportToPDF.set(true);
		} else {
			// The padding is 0.01 inch at the top and bottom and 0.03 inch at the sides, converted
			// into the unit of the property.
			newField.topPadding.setUnitValue(ValueToUnit
					.convertInchToUnit(0.01));
			newField.bottomPadding.setUnitValue(ValueToUnit
					.convertInchToUnit(0.01));
			newField.leftPadding.setUnitValue(ValueToUnit
					.convertInchToUnit(0.03));
			newField.rightPadding.setUnitValue(ValueToUnit
					.convertInchToUnit(0.03));
		}

		// Map DB and area DB fields are DB fields too, so they also receive the business level
		// name. Other field types ignore blName here.
		if (blName != null && newField instanceof JetRptDBField) {
			((JetRptDBField) newField).blColumnName.set(blName);
		}

		// Default field size
		newField.width
				.setUnitValue(6000);
		newField.height
				.setUnitValue(1037);

		newField.linkURLTargetFrame
				.set(new Integer(4));

		return newField;
	}

	/**
	 * This methods returns the corresponding JetRptSystemField for the system
	 * type field mentioned in the passed string.
	 * 
	 * @param systemType -
	 *            Type of the system field.
	 * @param renderType -
	 *            The requested render type for the field
	 * @see JetRptSystemField
	 * @see JetRptMode
	 *  
	 */
	public JetRptSystemField createSystemField(String systemType, int renderType) {
		return (JetRptSystemField) createSimpleField(systemType,
				37, renderType);
	}

	/**
	 * This methods returns the corresponding JetRptSystemField for the system
	 * type field mentioned.
	 * 
	 * @param systemType -
	 *            Type of the system field.
	 * @param renderType -
	 *            The requested render type for the field
	 * @see JetRptSystemField
	 * @see JetRptMode
	 *  
	 */
	public JetRptSystemField createSystemField(int systemType, int renderType) {
		// If the type has no presentation name, the failure is only logged and the field is
		// created from this initial value.
		String systemField = "";
		try {
			systemField = JetRptSystemField
					.getPresentationName(systemType);
		} catch (JRUnSupportedSpecialTypeException e) {
			JRLog.trace(2, e);
		}
		return (JetRptSystemField) createSimpleField(systemField, 37, renderType);
	}

	/** Creates a map text field (JetRptMapTextField) instance or null */
	public JetRptMapTextField createMapTextField(String value) {
		return (JetRptMapTextField) createSimpleField(value, 59, 0);
	}

	/** Creates a multi value container; only render types 8 and 9 are accepted */
	public JetRptMultiValueContainer createMultiValueContainer(int renderType) {

		// Any other render type yields null, so callers must handle a null result.
		if ((renderType != 8)
				&& (renderType != 9))
			return null;

		JetRptMultiValueContainer newMultiValueContainer = new JetRptMultiValueContainer();
		newMultiValueContainer.setEditable();

		// Attach the render mode to the container
		JetRptMode theMode = (JetRptMode) ObjectLogicFactory.getModeRendererLogic()
				.createMode(renderType);
		newMultiValueContainer.refMode.setObject(theMode);

		// Unlike fields, the container gets no alignment, padding or size defaults, only the mode
		// and this flag.
		newMultiValueContainer.exportToPDF.set(false);

		return newMultiValueContainer;
	}

	/**
	 * Returns the component type from a component field.
	 */
	public int getSimpleComponentType(JetRptField fieldRenderer) {

		// Subclasses are tested before their base classes, so the most specific type code wins.
		// Reordering these checks would report a base type such as 10 or 9 for a subclass.
		if (fieldRenderer instanceof JetRptDBField) {
			// Common base object for all database fields
			if (fieldRenderer instanceof JetRptCTDBField) {
				if (fieldRenderer instanceof JetRptCTAggField) {
					if (fieldRenderer instanceof JetRptCTAggSpecialField) {
						return 130;
					}
					return 20;
				} else if (fieldRenderer instanceof JetRptCTHdDBField) {
					return 22;
				} else {
					// A crosstab DB field that is neither an aggregate nor a header DB field has
					// no type code.
					return -1;
				}
			}

			else if (fieldRenderer instanceof JetRptMapDBField) {
				return 60;
			}

			else if (fieldRenderer instanceof JetRptAreaDBText) {
				return 321;
			}
			return 10;
		}

		else if (fieldRenderer instanceof JetRptTextField) {
			if (fieldRenderer instanceof JetRptCTHdTextField) {
				if (fieldRenderer instanceof JetRptCTHdDBTitleField) {
					return 131;
				} else if (fieldRenderer instanceof JetRptCTHdLabelField) {
					return 129;
				}
				return 43;
			} else if (fieldRenderer instanceof JetRptMapTextField) {
				return 59;
			} else if (fieldRenderer instanceof JetRptAreaText) {
				return 320;
			}
            else if (fieldRenderer instanceof JetRptMapAddTextField) {
                return 323;
            }
            else if (fieldRenderer instanceof JetRptTitleTextField) {
                return 343;
            }
			return 9;
		}

		else if (fieldRenderer instanceof JetRptParameterField) {
			return 45;
		}

		else if (fieldRenderer instanceof JetRptSystemField) {
			return 37;
		}
		else if (fieldRenderer instanceof JetRptRefParameterField) {
			return 344;
		}

		else {
			return -1;
		}
	}


	/**
	 * Creates a new FieldInfo object from the passed component field. 
	 * For summary fields it sets the group by on which summation is done.
	 * 
	 * @param field -
	 *            The component field for which the info is required. It can be
	 *            either a JetRptTextField, JetRptMapTextField,
	 *            JetRptDBField, JetRptSystemField, JetRptParameterField or
	 *            JetRptRefParameterField.
	 * @param dataSet -
	 *            The DataSet this field is associated with.
	 * @return The <CODE>FieldInfo</CODE> associated with the given
	 *         component-field, or null for other fields
	 * @see DisplayFieldInfo
	 */
	public DisplayFieldInfo createFieldInfo(JetRptField field, DataSet dataSet) {
		DisplayFieldInfo newFieldInfo = null;
		String blName = null;
		String fieldName = "";
		String dispName = "";

		// Area text classes are also text or DB fields (getSimpleComponentType finds them inside
		// those branches). They must be rejected before the generic branches below would accept
		// them; createAreaTextInfo handles them instead.
		if (field instanceof JetRptAreaText) {
			throw new IllegalArgumentException("JetRptAreaText");
		}
		if (field instanceof JetRptAreaDBText) {
			throw new IllegalArgumentException("JetRptAreaDBText");
		}
		
		// This branch takes every text-field subclass (map, map-add, title, crosstab header text),
		// and the exact type code comes from getSimpleComponentType.
		if (field instanceof JetRptTextField) { // includes Map field  

			newFieldInfo = new DisplayFieldInfo(blName, ((JetRptTextField) field).text.get(), field.getDisplayName(), null);
			newFieldInfo.setFieldType(getSimpleComponentType(field));

		} else if (field instanceof JetRptDBField) {
			blName = ((JetRptDBField) field).blColumnName.get();

			fieldName = ((JetRptDBField) field).columnName.getDispName(); 

			dispName = field.getDisplayName(); 
			
			newFieldInfo = new DisplayFieldInfo(blName, fieldName, dispName,null);

			newFieldInfo.setFieldType(getSimpleComponentType(field));

			// Without a data set the info carries no SQL type, summary or formula details.
			if (dataSet != null) {
				Object res = null;
				String sqlFieldName = ((JetRptDBField) field).columnName.get();
				// The raw column name, not the display name, is the key for both the resource
				// lookup and the SQL type lookup.
				res = dataSet.getResourceByName(sqlFieldName);
				int sqlType = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(),
						dataSet.getDataSourceName(),
						dataSet.getQueryName(),
						false,
						sqlFieldName);
				if (res instanceof JetUSummary) {
					JetUSummary ures = (JetUSummary) res;
					newFieldInfo.setSummaryInfo(true, ures.getFunction(), ures.getGroupByFld());
					newFieldInfo.setSumOnFieldName(ures.getFieldName());
					// For a summary, the reported SQL type is the result type of its function
					// applied to the column type, not the column type itself.
					sqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(ures.getFunction(), sqlType);
				} else if (res instanceof JetUFormula) { 
					newFieldInfo.setFormula(true);
				}

				newFieldInfo.setSqlType(sqlType);
			}

		} else if (field instanceof JetRptParameterField) {
			dispName = ((JetRptParameterField) field).param.getDispName();
			newFieldInfo = new DisplayFieldInfo(null, dispName, field.getDisplayName(), null);
            newFieldInfo.setFieldType(45);
		} else if (field instanceof JetRptSystemField) {
			int fieldType = ((JetRptSystemField) field).getFieldType();
			// The system field type indexes the name table directly, so a value outside the table
			// throws.
			dispName = EnumerationConstant.SYSTEM_FIELD_TYPE[fieldType];
			newFieldInfo = new DisplayFieldInfo(null, dispName, field.getDisplayName(), null);
            newFieldInfo.setFieldType(37);
			newFieldInfo.setSystemFieldType(fieldType);
		} else if (field instanceof JetRptRefParameterField) {
			dispName = ((JetRptRefParameterField) field).param.getDispName();
			newFieldInfo = new DisplayFieldInfo(null, dispName, field.getDisplayName(), null);
            newFieldInfo.setFieldType(344);
		}
		else {
            return null;
		}

		// The steps from here on run for every supported field type; unsupported ones have already
		// returned null.
		newFieldInfo.setInstName(field.getInstNameDirectly());
		newFieldInfo.setRenderType(ObjectLogicFactory.getModeRendererLogic()
				.getComponentCurrentRenderer(field).getRenderType());
		
		Hashtable props = new Hashtable(); // All properties to be stored to this
		// field infos map
		Hashtable propsMarks = new Hashtable();
		collectProperties(field, props, propsMarks);
		newFieldInfo.setProperties(props);
		newFieldInfo.setMarks(propsMarks);

		return newFieldInfo;
	}

	
	private void applyPropertyValues(JetObject jo, Hashtable props, Hashtable propMarks) {
		
		Iterator iter = props.entrySet().iterator();
		Map.Entry entry;
		Boolean changedByBoolean ; 
		String propValue;
		while(iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			propValue = (String) entry.getValue();
			changedByBoolean = (Boolean)propMarks .get(entry.getKey());
			JetProperty prop = jo.nameToProperty((String) entry.getKey());
			// Names the target object does not know, references, and properties with no value are
			// ignored rather than failing.
			if (isSkippedProperty(prop)) { // either an unknown property or one without a value
				continue;
			}
			if (changedByBoolean != null && changedByBoolean.booleanValue()) {
				// A property marked as changed-by-other keeps its reference value instead of a
				// plain unit value.
				prop.setChangeByObject(propValue);
			} else {
				// The unit value is set first and the change-by link cleared afterwards, so a
				// stale link cannot override the restored value.
				prop.setUnitValue(propValue);
				prop.setChangeByObject(null);
			}
				
		}
	}
		
	/**
	 * Collects the properties and the property-marks from a given JetObject
	 */
	private void collectProperties(JetObject jo, Hashtable props, Hashtable propsMarks) {
		Collection jfcProps = jo.getProperties().values();
		Iterator propsIterator = jfcProps.iterator();
		JetProperty jfcProperty;
		while (propsIterator.hasNext()) {
			jfcProperty = (JetProperty)propsIterator.next();
			if (isSkippedProperty(jfcProperty)) {
				continue;
			}
			if (jfcProperty.isChangeByOther()) {
				// Changed-by properties store their change-by object, and a matching TRUE mark
				// lets the restore side tell it apart from a unit string. Unmarked properties get
				// no entry in the marks table.
				props.put(jfcProperty.getName(),(String)jfcProperty.getChangeByObject());
				propsMarks.put(jfcProperty.getName(),Boolean.TRUE);				
			} else {
			props.put(jfcProperty.getName(),jfcProperty.toUnitString());
			}
		}
	}
	

	/**
	 * Allows to skip missing properties, references and properties which
	 * appear to have null Value 
	 * @param jfcProperty
	 * @return true if skipping property from collected properties, false otherwise.
	 */
	private boolean isSkippedProperty(JetProperty jfcProperty) {
		if (jfcProperty == null) {
			return true;
		}
		if (jfcProperty instanceof JetReference) {
			return true;
		}
		if (jfcProperty instanceof JetReferences) {
			return true;
		}
		if (jfcProperty instanceof JetChangeBy) {
			// Change-by properties are only skipped when their own unit string is null.
			return (((JetChangeBy)jfcProperty).toUnitString() == null);
		}
		
		// null values for any properties are not streamed out..
		return  (jfcProperty.toUnitString() == null);
	}

	/**
	 * Creates Field based on descriptor.
	 * 
	 * @param fieldInfo
	 *            The <CODE>FieldInfo</CODE> that stores the descriptor and
	 *            required information.
	 * @return The component field, or null for unsupported field types
	 *            
	 */
	public JetRptField createField(DisplayFieldInfo fieldInfo) {
		JetRptField newField = null;
		String blName = null;

		int renderType = fieldInfo.getRenderType();
		int fieldType = fieldInfo.getFieldType();
		switch (fieldType) {
		case 10:
		case 60:
		case 45:
		case 344:
			// For type 344, createSimpleField first stores the BL name as the data source. The
			// line below then replaces it with the data source name from the info.
			newField = createSimpleField(fieldInfo.getFieldName(), fieldInfo.getBLName(), fieldType, renderType);
			if (fieldType == 344) {
				((JetRptRefParameterField) newField).setDataSourceName(fieldInfo.getDataSourceName());
			}
			break;
		case 9:
		case 59:
        case 323:
        case 343:
			String textDescriptor = fieldInfo.getFieldName();
			// The text is taken from the field name, then the display name, then an empty string,
			// so createSimpleField never gets null text.
			if (textDescriptor == null) {
				textDescriptor = fieldInfo.getDisplayName();
			}
			if (textDescriptor == null) {
				textDescriptor = "";
			}
			newField = createSimpleField(textDescriptor, null, fieldType, renderType);
			break;
		case 37:
			String fieldDescriptor;
			try {
			    fieldDescriptor = JetRptSystemField.getPresentationName(fieldInfo.getSystemFieldType());
			    }
			    catch (JRUnSupportedSpecialTypeException e) {
			        // A system type with no presentation name yields null instead of a field.
			        return null;
			    }
						
			newField = createSimpleField(fieldDescriptor, null, fieldType, renderType);
			
			break;
		case 20:
		case 22:
		case 130:
			blName = fieldInfo.getBLName();
			// Types 20, 22 and 130 all build crosstab DB fields, so the cast below holds. The
			// column name is set after creation because createCrosstableField leaves it empty.
			newField = createCrosstableField(fieldType, blName, renderType);
			((JetRptDBField) newField).columnName.set(fieldInfo.getFieldName());
			break;
		case 43:
		case 129:
		case 131:
			// Header text and label types need no column, so no BL name is passed.
			newField = createCrosstableField(fieldType, null, renderType);
			break;
		default:
			return null;
		}
		
		// Only the display name and the stored properties are restored; other fields of the info
		// are not applied beyond this point.
		newField.setDisplayName(fieldInfo.getDisplayName());
		Hashtable props = fieldInfo.getProperties();
		Hashtable propsToMarks = fieldInfo.getMarks();
		JetProperty jp; 
		Map.Entry entry;
		Iterator iter = props.entrySet().iterator();
		
		//sets the properties of the new field, corresponding to the given field info.
		 
		Hashtable newJetProperties = newField.getProperties();
		while (iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			// Lookup is by property name on the new field, and names unknown to it are skipped.
			jp = (JetProperty) newJetProperties.get(entry.getKey());
			if (isSkippedProperty(jp)) { 
				continue;
			}
			if (propsToMarks != null) {
				Boolean markChangeBy = (Boolean)propsToMarks.get(entry.getKey());
				if (markChangeBy != null && markChangeBy.booleanValue()) {
					jp.setChangeByObject(entry.getValue());
				} else {
						jp.setUnitValue((String) entry.getValue());
				}
			}
		}


		
		// Only a summary with a non-blank break field gets the detail hyperlink. applyDefaults has
		// already turned it off for the rest.
		if (fieldInfo.isSummary()) {
			if(fieldInfo.getBreakFieldName() != null && fieldInfo.getBreakFieldName().trim().length() > 0) {
				newField.gotoDetail.set(true);
			}
		}
			

		return newField;
	}



	// ---------------------------------- Inner Area Fields ----------------------------------
	
	/**
	 * Creates an AreaText fields descriptor from corresponding
	 * Area field.
	 * 
	 * @param areaText -
	 *            The area text field for which the info is required.
	 * @return The <CODE>AreaTextInfo</CODE> associated with the given
	 *            areaText-field
	 * @see jet.reportLogic.objectInfo.AreaTextInfo
	 */
	public AreaTextInfo createAreaTextInfo(JetRptAreaText areaText) {
		// Plain area text has no DB column, hence the null.
		AreaTextInfo areaTextInfo = new AreaTextInfo(
				320, null);

		Hashtable props = new Hashtable(); // All properties to be stored to this
		// field infos map
		Hashtable propsMarks = new Hashtable();
		collectProperties(areaText, props, propsMarks);
		areaTextInfo.appendProperties(props, propsMarks);
		// based field
		JetRptMapTextField mapBasedField = (JetRptMapTextField)areaText.getBasedMapTextField();
		if(mapBasedField != null){
			DisplayFieldInfo mapFieldInfo = createFieldInfo(mapBasedField, null);
			areaTextInfo.setBasedDislayFieldInfo(mapFieldInfo);
		}

		areaTextInfo.setInstName(areaText.getInstNameDirectly());
		List children = areaText.getChildren();
		List geometryInfoList = new Vector();
		// Only 2D geometry children are recorded. Other children are dropped from the info and are
		// not recreated.
		for (int i=0; i < children.size(); i++){
			if (children.get(i) instanceof JetRpt2DGeometryObject){
				geometryInfoList.add(createGeometryInfo((JetRpt2DGeometryObject)children.get(i)));
			}
		}

		areaTextInfo.setGeometryInfos(geometryInfoList);
		return areaTextInfo;
	}

	/**
	 * Creates an AreaDBText fields descriptor from corresponding
	 * Area DB field.
	 * 
	 * @param areaDBText -
	 *            The area db text field for which the info is required.
	 * @param dataSet the dataSet in which to resolve names of the based field
	 * @return The <CODE>AreaTextInfo</CODE> associated with the given
	 *            areaDBText-field
	 */
	public AreaTextInfo createAreaTextInfo(JetRptAreaDBText areaDBText, DataSet dataSet) {
		AreaTextInfo areaTextInfo = new AreaTextInfo(
				321, areaDBText.getBasedDBColumn());

		Hashtable props = new Hashtable();
		Hashtable propsMarks = new Hashtable();
		collectProperties(areaDBText, props, propsMarks);
		areaTextInfo.appendProperties(props, propsMarks);
		// based field
		JetRptMapDBField mapBasedField = (JetRptMapDBField)areaDBText.getBasedMapDBField();
		if(mapBasedField != null){
			// The DB variant passes the data set on, so the based map field can get its summary
			// and SQL type details.
			DisplayFieldInfo mapFieldInfo = createFieldInfo(mapBasedField, dataSet);
			areaTextInfo.setBasedDislayFieldInfo(mapFieldInfo);
		}

		areaTextInfo.setInstName(areaDBText.getInstNameDirectly());
		List children = areaDBText.getChildren();
		List geometryInfoList = new Vector();
		for (int i=0; i < children.size(); i++){
			if (children.get(i) instanceof JetRpt2DGeometryObject){
				geometryInfoList.add(createGeometryInfo((JetRpt2DGeometryObject)children.get(i)));
			}
		}

		areaTextInfo.setGeometryInfos(geometryInfoList);
		return areaTextInfo;
	}
	
	/**
	 * Creates an AreaText field with the given text.
	 * 
	 * @param value - The text of the area text field
	 * @return The area text field
	 */
	public JetRptAreaText createAreaText(String value) {
		JetRptAreaText newAreaText = new JetRptAreaText();
		newAreaText.setEditable();
		newAreaText.text.set(value);
		// applyDefaults sets a named alignment, so the numeric alignment is set afterwards to
		// override it.
		applyDefaults(newAreaText, null, 0);
		newAreaText.HAlignment.set(new Integer(2));
		return newAreaText;
	}

	public JetRptAreaText createAreaText(AreaTextInfo areaTextInfo) {
		// Only infos built from plain area text (type 320) are accepted here; DB-based ones use
		// createAreaDBText.
		if (areaTextInfo.getTextInfoType() != 320) {
			throw new IllegalArgumentException();
		}
		JetRptAreaText areaText = new JetRptAreaText();
		areaText.setEditable();
		applyDefaults(areaText, null, 0);
		areaText.HAlignment.set(new Integer(2));
		Hashtable properties = areaTextInfo.getProperties();
		Hashtable marks = areaTextInfo.getMarks();
		
		// Stored properties are applied after the defaults, so saved values win over them.
		applyPropertyValues(areaText, properties, marks);

		//creates and adds geometry objects from geometryinfos
		List geometryInfoList = areaTextInfo.getGeometryInfos();
		for(int i = 0; i < geometryInfoList.size(); i++){
			JetRpt2DGeometryObject geometryObject = createGeometryObject((GeometryObjInfo)geometryInfoList.get(i));
			ObjectLogicFactory.getBasicComponentLogic().add(areaText, geometryObject);
		}
		return areaText;
	}
	
	/**
	 * Creates an AreaTextDBField object form given column name and business level name. 
	 * 
	 * @param columnName : The name of the column  
	 * @param blName	 : The business level name
	 * @return The area text db field
	 */
	public JetRptAreaDBText createAreaDBText(String columnName, String blName) {
		JetRptAreaDBText newAreaDBText = new JetRptAreaDBText();
		newAreaDBText.setEditable();
		newAreaDBText.columnName.set(columnName);
		applyDefaults(newAreaDBText, blName, 0);
		
		// This overrides the default width that applyDefaults set.
		newAreaDBText.width.setUnitValue(3000);
		
		newAreaDBText.HAlignment.set(new Integer(2));
		return newAreaDBText;
	}
	
	/**
	 * Creates an JetRptAreaDBText instance from supplied areaTextInfo
	 * @param areaTextInfo the area text descriptor
	 */
	public JetRptAreaDBText createAreaDBText(AreaTextInfo areaTextInfo) {
		if (areaTextInfo.getTextInfoType() != 321) {
			throw new IllegalArgumentException();
		}
		// The BL name is not kept in the info, so the recreated field has none.
		JetRptAreaDBText areaDBText = createAreaDBText(areaTextInfo.getDbColumnText(), null/*blName*/);
		Hashtable properties = areaTextInfo.getProperties();
		Hashtable marks = areaTextInfo.getMarks();
		
		applyPropertyValues(areaDBText, properties, marks);
		
		//creates and adds geometry objects from geometryinfos
		List geometryInfoList = areaTextInfo.getGeometryInfos();
		for(int i = 0; i < geometryInfoList.size(); i++){
			JetRpt2DGeometryObject geometryObject = createGeometryObject((GeometryObjInfo)geometryInfoList.get(i));
			ObjectLogicFactory.getBasicComponentLogic().add(areaDBText, geometryObject);
		}
		return areaDBText;
	}
	// ------------------------------ Inner Geometry Objects ------------------------------
	
	/* (non-Javadoc)
	 * @see jet.reportLogic.objectLogic.SimpleComponentLogic#createGeometryInfo(jet.report.JetRpt2DGeometryObject)
	 */
	public GeometryObjInfo createGeometryInfo(JetRpt2DGeometryObject geometryObj) {
		// The type is computed once and also decides below whether the object is stored as a
		// polyline or as two attach points.
		int type = getGeometryObjType(geometryObj);
		GeometryObjInfo geometryInfo = new GeometryObjInfo(type);
		Hashtable props = new Hashtable(); 
		Hashtable propsMarks = new Hashtable();
		collectProperties(geometryObj, props, propsMarks);
		geometryInfo.appendProperties(props, propsMarks);
		geometryInfo.setInstName(geometryObj.getInstNameDirectly());

		// All non-polyline types, including -1 for unknown objects, are treated as
		// JetRptGeometryObject, with exactly two attach entries: top then bottom.
		if(type != 322){
			// top attach
			geometryInfo.appendAttachPos(
					((JetRptGeometryObject)geometryObj).topAttach.getObject(),
					((JetRptGeometryObject)geometryObj).topAttachPosX.getUnit(), 
					((JetRptGeometryObject)geometryObj).topAttachPosY.getUnit());
			// bottom attach
			geometryInfo.appendAttachPos(
					((JetRptGeometryObject)geometryObj).bottomAttach.getObject(),
					((JetRptGeometryObject)geometryObj).bottomAttachPosX.getUnit(), 
					((JetRptGeometryObject)geometryObj).bottomAttachPosY.getUnit());
		}else{		
			// points are stored as x,y pairs
			int[] points = ((JetRptPolyLine)geometryObj).parsePointsInUnit();
			int i = 0;
			while (i < points.length) {
				// Java evaluates the two index increments left to right, so each call gets x then
				// y. An even-length array is expected here; an odd count would read past the end.
				geometryInfo.appendAttachPos(null, points[i++], points[i++]);
			}
		}
		return geometryInfo;
	}

	
	/**
	 * Arc, oval and round box are checked before the plain box code 4, because they are also
	 * JetRptGTBox instances.
	 */
	public int getGeometryObjType(JetRpt2DGeometryObject geometryObj){
		if(geometryObj instanceof JetRptLine){
			return 5;
		}else if (geometryObj instanceof JetRptGTBox){
			if(geometryObj instanceof JetRptArcShape){
				return 3;
			}else if(geometryObj instanceof JetRptOvalShape){
				return 6;
			}else if(geometryObj instanceof JetRptRoundBoxShape){
				return 7;
			}	
			
			return 4;
		}else if (geometryObj instanceof JetRptPolyLine) {
			return 322;
		}else{
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see jet.reportLogic.objectLogic.SimpleComponentLogic#createGeometryObject(jet.reportLogic.objectInfo.GeometryObjInfo)
	 */
	public JetRpt2DGeometryObject createGeometryObject(GeometryObjInfo geometryObjInfo){
		// An unknown type yields null; the reset below then does nothing and null is returned.
		JetRpt2DGeometryObject geometryObject = createGeometryObjectOfType(geometryObjInfo.getGeometryType());
		
		resetPropertiesToGeometryObj(geometryObject, geometryObjInfo);
		return geometryObject;
	}
	
	/**
	 * Creates the specific type of geometry object
	 * @param type : The type of the geometry object
	 * @return the new geometry object, or null for an unknown type
	 */
	private JetRpt2DGeometryObject createGeometryObjectOfType(int type){
		JetRpt2DGeometryObject geometryObj = null;
		// Any type without a case leaves the result null.
		switch (type){
			case 5:
				geometryObj = new JetRptLine();
				geometryObj.setEditable();
				break;
			case 3:
				geometryObj = new JetRptArcShape();
				geometryObj.setEditable();
				break;
			case 4:
				geometryObj = new JetRptGTBox();
				geometryObj.setEditable();
				break;
			case 6:
				geometryObj = new JetRptOvalShape();
				geometryObj.setEditable();
				break;
			case 7:
				geometryObj = new JetRptRoundBoxShape();
				geometryObj.setEditable();
				break;
			case 322:
				geometryObj = new JetRptPolyLine();
				geometryObj.setEditable();
				break;
		}
		return geometryObj;
	}
	
	/* (non-Javadoc)
	 * @see jet.reportLogic.objectLogic.SimpleComponentLogic#resetPropertiesToGeometryObj(jet.report.JetRpt2DGeometryObject, jet.reportLogic.objectInfo.GeometryObjInfo)
	 */
	public void resetPropertiesToGeometryObj(JetRpt2DGeometryObject geometryObj, GeometryObjInfo geometryInfo){
		// A null object comes from an unknown geometry type; the info is ignored in that case.
		if (geometryObj == null){
			return;
		}
		Hashtable props = geometryInfo.getProperties();
		Hashtable propsMarks = geometryInfo.getMarks();
		// Generic properties go first; the coordinates and attach points set below take precedence
		// over any stored values.
		applyPropertyValues(geometryObj, props, propsMarks);

		if(geometryInfo.getGeometryType()==322){
			GeometryObjInfo.GPointInfo pointInfo;
			int[] coords;
			StringBuffer polyLinePoints;
			int gPointsCount = geometryInfo.getGPointInfoCount();
			polyLinePoints = new StringBuffer();
			for (int k = 0; k < gPointsCount; k++) {
				
				pointInfo = geometryInfo.getGPointInfoAt(k);
				coords = pointInfo.getCoordinate();
				if (k > 0)
					polyLinePoints.append(",");
				// The coordinate string lists all x,y pairs flat, separated by commas. Points
				// (10,20) and (30,40) become "10,20,30,40", which is the same layout
				// parsePointsInUnit reads back in createGeometryInfo.
				polyLinePoints.append(coords[0]).append(",");
				polyLinePoints.append(coords[1]);
			}
			geometryObj.getPropertyByName("Coordinates").set(polyLinePoints.toString());
		} else {

			// At least one point is expected for non-polyline objects; it supplies the top attach.
			GeometryObjInfo.GPointInfo startPointInfo = geometryInfo.getGPointInfoAt(0);
			int topPointCoords[] = startPointInfo.getCoordinate();

			((JetRptGeometryObject)geometryObj).topAttach.setObject( startPointInfo.getAttachedObj());
			((JetRptGeometryObject)geometryObj).topAttachPosX.set(topPointCoords[0]);
			((JetRptGeometryObject)geometryObj).topAttachPosY.set(topPointCoords[1]);

			// the bottom attach point is the second recorded point, if present
			GeometryObjInfo.GPointInfo endPointInfo = geometryInfo.getGPointInfoAt(
					geometryInfo.getGPointInfoCount() > 1 ? 1 : 0);
			int bottomPointCoords[] = endPointInfo.getCoordinate();
			((JetRptGeometryObject)geometryObj).bottomAttach.setObject(endPointInfo.getAttachedObj()   );
			((JetRptGeometryObject)geometryObj).bottomAttachPosX.set(bottomPointCoords[0]);
			((JetRptGeometryObject)geometryObj).bottomAttachPosY.set(bottomPointCoords[1]);		
		}
	}
	
	/** Creates an JetRptTitleTextField instance */
	public JetRptTitleTextField createComponentTitleField(String value) {

		return (JetRptTitleTextField) createSimpleField(value, 343, 0);
	}

	/** Creates an empty field with the default render type */
	public JetRptField createCrosstableField(int fieldType) {
		return createCrosstableField(fieldType, null, 0);
	}

	/** Creates an empty field with the specified rendering state (see JetRptMode) */
	public JetRptField createCrosstableField(int fieldType, int renderType) {
		return createCrosstableField(fieldType, null, renderType);
	}

	/** Creates a JetRptSystemField instance with the default render type */
	public JetRptSystemField createSystemField(int systemField) {
		return createSystemField(systemField, 0);
	}

	/** Creates a JetRptSystemField instance with the default render type */
	public JetRptSystemField createSystemField(String type) {
		return createSystemField(type,  0);
	}

	/** Creates a JetRptDBField instance with the default render type */
	public JetRptDBField createDBField(String value) {
		return (JetRptDBField) createSimpleField(value, null, 10, 0);
	}

	/** Creates a JetRptDBField instance with the specified field state */
	public JetRptDBField createDBField(String value, int renderType) {
		return (JetRptDBField) createSimpleField(value, null, 10, renderType);
	}

	/**
	 * Creates a JetRptDBField instance with the default render type using
	 * the provided columnName and BLColumnName (blName)
	 */
	public JetRptDBField createDBField(String value, String blName) {
		return (JetRptDBField) createSimpleField(value, blName, 10, 0);
	}

	/**
	 * Creates a JetRptDBField instance using the provided columnName and
	 * BLColumnName (blName) with the provided render type (see JetRptMode)
	 */
	public JetRptDBField createDBField(String value, String blName,
			int renderType) {
		return (JetRptDBField) createSimpleField(value, blName, 10, renderType);
	}

	/**
	 * Creates a JetRptMapDBField instance with render type 3
	 */
	public JetRptMapDBField createMapDBField(String value) {
		// The map DB variants without an explicit render type default to render type 3, not 0.
		return (JetRptMapDBField) createSimpleField(value, null,
				60, 3);
	}

	public JetRptMapDBField createMapDBField(String value, int renderType) {
		return (JetRptMapDBField) createSimpleField(value, null, 60, renderType);
	}

	/** Creates an empty field of the given class with the specified render type */
	public JetRptField createField(Class newFieldClass, int renderType) {
		return createField(newFieldClass, null, renderType);
	}

	/**
	 * Creates a JetRptMapDBField instance with render type 3
	 */
	public JetRptMapDBField createMapDBField(String value, String blName) {
		return (JetRptMapDBField) createSimpleField(value, blName, 60, 3);
	}

	public JetRptMapDBField createMapDBField(String value, String blName, int renderType) {
		return (JetRptMapDBField) createSimpleField(value, blName, 60, renderType);
	}

	/**
	 * Creates a JetRptParameterField instance with the default render type.
	 */
	public JetRptParameterField createParameterField(String type) {
		return (JetRptParameterField) createSimpleField(type, 45, 0);
	}

	
	public JetRptParameterField createParameterField(String type, int renderType) {
		return (JetRptParameterField) createSimpleField(type, 45, renderType);
	}

	/**
	 * Creates a JetRptTextField instance with the default render type.
	 * The value of the field is initialized with the descriptor.
	 */
	public JetRptTextField createTextField(String descriptor) {
		return (JetRptTextField) createSimpleField(descriptor,
				9, 0);
	}

	public JetRptTextField createTextField(String descriptor, int renderType) {
		return (JetRptTextField) createSimpleField(descriptor, 9, renderType);
	}

	/**
	 * Creates a JetRptMapTextField instance with the specified renderType. The
	 * value of the instance is initialized with the descriptor.
	 */
	public JetRptMapTextField createMapTextField(String value, int renderType) {
		return (JetRptMapTextField) createSimpleField(value, null, 59, renderType);
	}

	/**
	 * Pumps in any given JetRptField into the passed JetContainable based on
	 * the index.
	 */
	public JetRptField insertField(JetContainable container, JetRptField newField,
			int index) {
		// The index decides the position inside the container; the field is returned cast from the
		// result of add.
		return (JetRptField) ObjectLogicFactory.getBasicComponentLogic().add(container,
				newField, index);
	}

	/** Removes the passed JetRptField from the owning JetContainer */
	public JetRptField removeField(JetRptField field) {
		ObjectLogicFactory.getBasicComponentLogic().remove(field);
		// The same instance is returned, now detached, so the caller can insert it elsewhere.
		return field;
	}

	/**
	 * Creates an Crosstable header database field with the default render type.
	 */
	public JetRptCTHdDBField createCTHdDBField() {
		return (JetRptCTHdDBField) createField(JetRptCTHdDBField.class, 0);
	}

	/**
	 * Creates an Crosstable header database field with the renderType
	 * 
	 * @param renderType
	 *            The requested render type for the field
	 */
	public JetRptCTHdDBField createCTHdDBField(int renderType) {
		return (JetRptCTHdDBField) createField(JetRptCTHdDBField.class, renderType);
	}

	/**
	 * Creates <CODE>JetRptPicture</CODE> with the given size.
	 */
	public JetRptPicture createSimplePicture(String fileName, int width,
			int height) {
		JetRptPicture newPicture = new JetRptPicture();
		newPicture.setEditable();
		newPicture.pictureName.set(fileName);
		// Pictures skip applyDefaults, so only the given size and name are set.
		newPicture.width.setUnitValue(width);
		newPicture.height.setUnitValue(height);
		return newPicture;
	}
	
	/**
	 * Creates <CODE>JetRptPicture</CODE> without any extra information.
	 */
	public JetRptPicture createSimplePicture(String fileName) {
		JetRptPicture newPicture = new JetRptPicture();
		newPicture.setEditable();
		newPicture.pictureName.set(fileName);
		return newPicture;
	}

	/* (non-Javadoc)
	 * @see jet.reportLogic.objectLogic.SimpleComponentLogic#createRefParameterField(java.lang.String, java.lang.String)
	 */
	public JetRptField createRefParameterField(String param,  String dataSourceName) {
		// Reference parameter fields use render type 15, and the data source name travels through
		// the blName argument.
		return (JetRptRefParameterField) createSimpleField(param, dataSourceName, 344, 15);
	}
}
