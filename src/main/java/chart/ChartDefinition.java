/*
 * Holds the definition of a chart made of one or more named chart types, each on the primary (y1)
 * or secondary (y2) axis with a list of shown values. It also holds the category and series
 * fields, some display flags and a table of drill-down fields for each shown value. addType,
 * changeType and removeType keep datasetSequence, the two axis maps and the two coordinate kinds
 * in step, and they reject types whose coordinate kind clashes with what the axes already hold.
 * getCoordinateInfo hands the coordinate kinds to a ChartRenderInfo, and the getters flatten the
 * values in sequence order. writeToString and readFromString turn all of it into one
 * comma-separated string and back, and getCopyInstance builds its copy through that round trip.
 */
package chart;

import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;

import com.mirevo.jdbc.txt.StringTokenizer;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.util.JRInterruptedException;
import jet.util.JStringToolKit;
import jet.util.StringToolKit;

public class ChartDefinition
{
	/**
	 * Written as the first field of the serial string; readFromString skips that token without
	 * checking it.
	 */
	public static String Magic = "ChartDefinition";

	/**
	 * Serial format version 0x101 (257); readFromString reads shown values in the older name-only
	 * form when the stored version is below 257.
	 */
	public static int version = 0x101;

	/**
	 * Maps each primary-axis type name to its list of ShowValueInfo, or to null when the type was
	 * added without values.
	 */
	@SuppressWarnings("rawtypes")
	private Map y1Datasets;

	@SuppressWarnings("rawtypes")
	private Map y2Datasets;

	/**
	 * Type names in display order. Every method that walks it treats the first y1Datasets.size()
	 * entries as primary-axis types and the rest as secondary.
	 */
	@SuppressWarnings("rawtypes")
	private List datasetSequence;

	// coordinate kinds of a layer; COORD_3D is or-ed in for 3D effect types
	private static final int COORD_0 = 0;

	private static final int COORD_1 = 1;

	private static final int COORD_2 = 2;

	private static final int COORD_3 = 3;

	private static final int COORD_4 = 4;

	private static final int COORD_5 = 5;

	private static final int COORD_6 = 6;

	private static final int COORD_7 = 7;

	private static final int COORD_3D = 0x100;

	private static final int COORD_1_3D = COORD_1 | COORD_3D;

	private static final int COORD_2_3D = COORD_2 | COORD_3D;

	private static final int COORD_255 = 0xFF;

	/**
	 * Coordinate kind of each axis layer; COORD_0 means the axis holds no coordinate yet, and
	 * applyCoordinate is the main place that raises these values.
	 */
	private int primaryCoordinate = 0x00;

	private int secondaryCoordinate = 0x00;

	private static final String FIELD_SEP = ",";

	private static final String RECORD_SEP=";";

	/**
	 * Holds a backslash, "^" and the hex code of the comma ("2c"). As a regex the backslash makes
	 * "^" literal, and as a replaceAll replacement it yields the text "^2c".
	 */
	private static final String ESCAPED_FIELD_SEP = "\\^"
			+ Integer.toHexString(FIELD_SEP.charAt(0));


	/**
	 * Marker written in place of a null field ("^0"); unescapeField turns an exact match back into
	 * null.
	 */
	private static final String ESCAPED_NULL = "^" + Integer.toHexString(0);

	private boolean detail = false;
	
	private boolean bvData;
	
	/**
	 * Three integers joined by ";". changeType reads and resets it, and it is serialized only when
	 * a "Bullet 2-D" type is present.
	 */
	private String dataSplitSize;
	
	/**
	 * Set by addTypeWithValues and changeType from the type id, and set to true by readFromString
	 * for type names containing "donut".
	 */
	private boolean donut;

	
	private boolean realTimeChart;

	/**
	 * Serialized together with displayValueNumber only while realTimeChart is true.
	 */
	private int refreshInterval = 5;

	private int displayValueNumber = 20;

	/**
	 * A non-null value makes isMotionChart true; it is always the last serialized field.
	 */
	private String motionField;
	
	private String category;

	private String series;


	public ChartDefinition()
	{
		this(null, null);
	}

	/**
	 * Both names may be null. A non-null series makes checkValueCount reject primitive type 10.
	 */
	public ChartDefinition(String primaryLayerParamName, String secondLayerParamName)
	{
		this.category = primaryLayerParamName;
		this.series = secondLayerParamName;
		@SuppressWarnings("rawtypes")
		Map primaryMap = new HashMap();
		this.y1Datasets = primaryMap;
		@SuppressWarnings("rawtypes")
		Map secondMap = new HashMap();
		this.y2Datasets = secondMap;
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List sequence = new ArrayList();
		this.datasetSequence = sequence;
	}

	public void addType(String newType, boolean toY2)
	{
		addType(newType, toY2, -1);
	}

	/**
	 * Order matters: the duplicate check, the combinability check and the axis check all run
	 * before applyCoordinate changes a coordinate, and the lists change only after every check has
	 * passed. A toPos of -1 appends; any other value inserts at that index.
	 */
	public void addType(String newType, boolean toY2, int toPos)
	{
		if (toY2)
		{
			if (this.y2Datasets.containsKey(newType))
			{
				throw new IllegalArgumentException("The Chart type has been existed in secondary axis!");
			}
		}
		else
		{
			if (this.y1Datasets.containsKey(newType))
			{
				throw new IllegalArgumentException("The Chart type has been existed in primary axis!");
			}
		}
		// A second type is only allowed when the first type in the sequence is combinable; with an
		// empty sequence this never throws.
		checkPreviousType();
		int newTypeId = ChartPropertyValues.mapTypeFromStrToInt(newType);
		if (toY2)
		{
			canRelyAxisY2(newTypeId);
		}
		// Raises the axis coordinate or throws, so a clashing type never reaches the sequence or
		// the map.
		applyCoordinate(newTypeId, toY2);
		if (toPos == -1)
			this.datasetSequence.add(newType);
		else
			this.datasetSequence.add(toPos, newType);
		if (toY2)
		{
			this.y2Datasets.put(newType, null);
		}
		else
		{
			this.y1Datasets.put(newType, null);
		}

	}

	public void addType(String newType, List values, boolean toY2)
	{
		this.addType(newType, values, toY2, -1);
	}

	public void addType(String newType, List values, boolean toY2, int toPos)
	{
		addTypeWithValues(newType ,toShowValueInfos(values),toY2,toPos);
	}
	
	/**
	 * If the type already exists, its list is extended by values and nothing else changes.
	 */
	private void addTypeWithValues(String newType, List values, boolean toY2, int toPos)
	{
		// An existing type on the same axis only gets more values, so no count check, coordinate
		// check or sequence insert is done for it.
		if (toY2)
		{
			if (this.y2Datasets.containsKey(newType))
			{
				List existing = (List) this.y2Datasets.get(newType);
				if (existing == null) this.y2Datasets.put(newType, values); else existing.addAll(values);
				return;
			}
		}
		else
		{
			if (this.y1Datasets.containsKey(newType))
			{
				List existing = (List) this.y1Datasets.get(newType);
				if (existing == null) this.y1Datasets.put(newType, values); else existing.addAll(values);
				return;
			}
		}
		checkPreviousType();
		int newTypeId = ChartPropertyValues.mapTypeFromStrToInt(newType);
		// Sets donut from the new type alone, so the last type added decides the flag.
		if (newTypeId == ChartTypeInfo.BUILTINTYPES[4][2])
		{
			donut = true;
		}
		else
		{
			donut = false;
		}
		// values must be non-null, since its size is read; the count rules depend on the effect
		// and primitive type of the new type.
		checkValueCount(newTypeId, values);
		if (toY2)
		{
			canRelyAxisY2(newTypeId);
		}
		applyCoordinate(newTypeId, toY2);
		if (toPos == -1)
			this.datasetSequence.add(newType);
		else
			this.datasetSequence.add(toPos, newType);

		if (toY2)
		{
			this.y2Datasets.put(newType, values);
		}
		else
		{
			this.y1Datasets.put(newType, values);
		}
	}

	/**
	 * Replaces oldType with newType on the given axis, keeping its position in the sequence and,
	 * where possible, its values. Because the list is read before removeType, the same list object
	 * is passed on to the new type.
	 */
	public void changeType(String oldType, String newType, boolean toY2)
	{

		List list = null;
		if (toY2)
		{
			list = (List) this.y2Datasets.get(oldType);
		}
		else
		{
			list = (List) this.y1Datasets.get(oldType);
		}


		// With two or more types, prepareType checks the new type against the axis before anything
		// is removed, so an incompatible type throws while oldType is still in place.
		if (this.datasetSequence.size() >= 2)
		{
			prepareType(newType, toY2);
		}

		// Only a non-empty list is count-checked; a null or empty list is later re-added with
		// addType and no values.
		if (list != null && list.size() > 0)
		{
			int newTypeId = ChartPropertyValues.mapTypeFromStrToInt(newType);
			if (newTypeId == ChartTypeInfo.BUILTINTYPES[4][2])
			{
				donut = true;
			}
			else
			{
				donut = false;
			}
			checkValueCount(newTypeId, list);
		}

		// Primary types come first in the sequence, so indexOf finds the primary entry and
		// lastIndexOf finds the secondary one when the same name is on both axes.
		int toPos = -1;
		if (toY2)
		{
			toPos = this.datasetSequence.lastIndexOf(oldType);
		}
		else
		{
			toPos = this.datasetSequence.indexOf(oldType);
		}

		removeType(oldType, toY2);
		
		int newTypeId = ChartPropertyValues.mapTypeFromStrToInt(newType);
		int newTypeEffect = ChartTypeInfo.getEffect(newTypeId);
		// primitive type 11 uses the split data sizes
		if (ChartTypeInfo.getPrimType(newTypeId) == 11)
		{
			int oldTypePrim = ChartTypeInfo.getPrimType(ChartPropertyValues.mapTypeFromStrToInt(oldType));
			// Switching into primitive type 11 from another type keeps only the first value and
			// sets the split sizes to "0;0;1". For example, values [a,b,c] become [a].
			if (newTypeEffect != 4096 && oldTypePrim != 11
					&& list != null)
			{
				int valueSize = list.size();
				this.dataSplitSize = "0;0;1";
				for (int i = valueSize - 1; i > 0; i--)
					list.remove(i);
			}
		}
		else
		{
			int oldTypePrim = ChartTypeInfo.getPrimType(ChartPropertyValues.mapTypeFromStrToInt(oldType));
			if (newTypeEffect != 4096 && oldTypePrim == 11
					&& dataSplitSize != null)
			{
				String[] sizes = dataSplitSize.split(";");
				int length = sizes.length;
				int[] formerSizes = new int[length];
				for (int i = 0; i < length; i++)
					formerSizes[i] = Integer.parseInt(sizes[i]);
				// Drops the first two split groups from the front. For example, with "2;1;3" and
				// six values, indices 1 and 0 are removed, then index 0, leaving three values and
				// the split "0;0;3".
				for (int i = formerSizes[0] - 1; i >= 0; i--)
					list.remove(i);
				for (int i = formerSizes[1] - 1; i >= 0; i--)
					list.remove(i);
				this.dataSplitSize = "0;0;" + formerSizes[2];
			}
		}

		// An emptied or absent list goes through addType, so checkValueCount is skipped for it.
		if (list == null || list.size() == 0)
		{
			addType(newType, toY2, toPos);

		}
		else
		{
			addTypeWithValues(newType, list, toY2, toPos);
		}
	}

	/**
	 * Clears the axis coordinate when that axis holds a single type, which is taken to be the one
	 * being replaced, so the new type is checked as if the axis were empty.
	 */
	private void prepareType(String aType, boolean toY2)
	{
		int typeId = ChartPropertyValues.mapTypeFromStrToInt(aType);
		if (toY2)
		{
			if (this.y2Datasets.size() == 1)
			{
				this.secondaryCoordinate = COORD_0;
			}
		}
		else
		{
			if (this.y1Datasets.size() == 1)
			{
				this.primaryCoordinate = COORD_0;
			}
		}

		applyCoordinate(typeId, toY2);
	}

	/**
	 * Removing the last type from an axis resets its coordinate to COORD_0, so the next type on
	 * that axis may choose any compatible kind.
	 */
	public void removeType(String type, boolean isY2)
	{
		int seqPos = -1;
		if (isY2)
		{
			seqPos = this.datasetSequence.lastIndexOf(type);
			this.y2Datasets.remove(type);

			if (this.y2Datasets.size() == 0)
			{
				this.secondaryCoordinate = COORD_0;
			}
		}
		else
		{
			seqPos = this.datasetSequence.indexOf(type);
			this.y1Datasets.remove(type);

			if (this.y1Datasets.size() == 0)
			{
				this.primaryCoordinate = COORD_0;
			}
		}

		if (seqPos != -1)
		{
			this.datasetSequence.remove(seqPos);
		}
	}

	/**
	 * Only the first sequence entry is checked: it must be a 2-D type with primitive type 0, 1, 2,
	 * 3, 8, 9 or 10, or no type can be added after it.
	 */
	private void checkPreviousType()
	{
		if (this.datasetSequence.size() > 0)
		{
			int firstDataSetId = ChartPropertyValues
					.mapTypeFromStrToInt((String) this.datasetSequence.get(0));
			int effect = ChartTypeInfo.getEffect(firstDataSetId);
			int prim = ChartTypeInfo.getPrimType(firstDataSetId);

			boolean isCanCombineType = (effect == ChartTypeInfo.EFFECT_2D)
					&& (prim == 0 || prim == 1
							|| prim == 2
							|| prim == 3 || prim == 10
							|| prim == 8 || prim == 9);

			if (!isCanCombineType)
			{
				throw new IllegalArgumentException("The previous type can not be comb chart!");
			}
		}
	}

	/**
	 * Allows the secondary axis only for 2-D types whose primitive type is 0, 1, 2, 3, 8, 9 or 10,
	 * and throws otherwise.
	 */
	public void canRelyAxisY2(int newTypeId)
	{
		int effect = ChartTypeInfo.getEffect(newTypeId);
		int prim = ChartTypeInfo.getPrimType(newTypeId);
		boolean isCanBeY2 = (effect == ChartTypeInfo.EFFECT_2D)
				&& (prim == 0 || prim == 1
						|| prim == 2 || prim == 3
						|| prim == 8 || prim == 9 || prim == 10);

		if (!isCanBeY2)
		{
			throw new IllegalArgumentException("can not set current dataset to Y2 axis.");
		}
	}

	/**
	 * Replaces the value list of a type on one axis without count or coordinate checks and without
	 * touching the sequence; a null list is stored as null.
	 */
	public void changeDatasetOrder(String type, List values, boolean toY2)
	{
		if (values == null)
		{
			putDataset(type, null, toY2);
		}
		else
		{
			putDataset(type, toShowValueInfos(values), toY2);
		}
	}

	@SuppressWarnings("unchecked")
	private void putDataset(String type, List values, boolean toY2)
	{
		if (toY2)
		{
			this.y2Datasets.put(type, values);
		}
		else
		{
			this.y1Datasets.put(type, values);
		}
	}


	public void addValuesToExistType(String type, List values, boolean isY2)
	{
		addValuesToExistType2(type, toShowValueInfos(values), isY2);
	}

	/**
	 * Checks the count for the type and then puts values in place of any existing list. The
	 * sequence and the coordinates are not changed.
	 */
	@SuppressWarnings("unchecked")
	public void addValuesToExistType2(String type, List values, boolean isY2)
	{
		int typeId = ChartPropertyValues.mapTypeFromStrToInt(type);
		checkValueCount(typeId, values);
		if (isY2)
		{
			this.y2Datasets.put(type, values);
		}
		else
		{
			this.y1Datasets.put(type, values);
		}
	}

	/**
	 * Throws IllegalArgumentException with a message when the count does not fit. 3-D types need
	 * exactly one value, primitive 8 needs at least one and primitive 9 at least two. Primitive 10
	 * needs no series and, by subtype, 4 values (0), 3 values (256) or 2 values (512).
	 */
	private void checkValueCount(int typeId, List values)
	{
		int effect = ChartTypeInfo.getEffect(typeId);
		int prim = ChartTypeInfo.getPrimType(typeId);
		boolean isValueCountWell = false;

		String errMsg = null;

		int valueCount = values.size();
		if (effect == ChartTypeInfo.EFFECT_3D)
		{
			if (valueCount == 1)
			{
				isValueCountWell = true;
			}
			else
			{
				errMsg = "You must choose only 1 value for current effect 3d type.";
			}
		}
		else
		{
			switch (prim)
			{
			case 8:
				if (valueCount >= 1)
				{
					isValueCountWell = true;
				}
				else
				{
					errMsg = "You must choose 1 value at least for current type.";
				}
				break;
			case 9:
				if (valueCount >= 2)
				{
					isValueCountWell = true;
				}
				else
				{
					errMsg = "You must choose 2 values at least for current type";
				}
				break;
			case 10:
				if (series != null)
				{
					errMsg = "You can not add series group for current type";
				}
				else
				{
					// For example, subtype 256 with values [o,h,l] passes, but with four values it
					// throws "only 3 values".
					switch (ChartTypeInfo.getSubType(typeId))
					{
					case 0:
						if (valueCount == 4)
						{
							isValueCountWell = true;
						}
						else
						{
							errMsg = "You must choose only 4 values for current type";
						}
						break;
					case 256:
						if (valueCount == 3)
						{
							isValueCountWell = true;
						}
						else
						{
							errMsg = "You must choose only 3 values for current type";
						}
						break;
					case 512:
						if (valueCount == 2)
						{
							isValueCountWell = true;
						}
						else
						{
							errMsg = "You must choose only 2 values for current type";
						}
						break;
					}
				}
				break;
			default:
				if (valueCount >= 0)
				{
					isValueCountWell = true;
				}
				else
				{
					errMsg = "You must choose 1 value at least for current type";
				}
			}
		}

		if (!isValueCountWell)
		{
			throw new IllegalArgumentException(errMsg);
		}
	}

	/**
	 * Rules for the axis coordinates. Kinds 1 and 2 may go on an axis that is empty or already
	 * holds the same kind, but not while either axis holds kind 3. Kind 3 needs both axes empty or
	 * already kind 3. Kinds 4 to 7 and the two 3-D kinds need an empty primary axis, always land
	 * on the primary axis whatever isY2 says, and clear the secondary axis.
	 */
	private void applyCoordinate(int typeId, boolean isY2) throws IllegalArgumentException
	{

		int newCoordinate = coordinateOf(typeId);
		boolean applySuccess = false;
		switch (newCoordinate)
		{
		// For example, with primary kind 1 and secondary 0, adding kind 1 on Y2 sets secondary to
		// 1 and succeeds, while adding kind 2 on the primary axis fails.
		case COORD_1:
			if (this.primaryCoordinate == COORD_3 || this.secondaryCoordinate == COORD_3)
			{
				applySuccess = false;
			}
			else
			{
				if (isY2)
				{
					if (this.secondaryCoordinate == COORD_0 || this.secondaryCoordinate == COORD_1)
					{
						this.secondaryCoordinate = COORD_1;
						applySuccess = true;
					}
				}
				else
				{
					if (this.primaryCoordinate == COORD_0 || this.primaryCoordinate == COORD_1)
					{
						this.primaryCoordinate = COORD_1;
						applySuccess = true;
					}
				}
			}
			break;
		case COORD_2:
			if (this.primaryCoordinate == COORD_3 || this.secondaryCoordinate == COORD_3)
			{
				applySuccess = false;
			}
			else
			{
				if (isY2)
				{
					if (this.secondaryCoordinate == COORD_0 || this.secondaryCoordinate == COORD_2)
					{
						this.secondaryCoordinate = COORD_2;
						applySuccess = true;
					}
				}
				else
				{
					if (this.primaryCoordinate == COORD_0 || this.primaryCoordinate == COORD_2)
					{
						this.primaryCoordinate = COORD_2;
						applySuccess = true;
					}
					if (this.primaryCoordinate == COORD_2)
					{
						applySuccess = true;
					}
				}
			}
			break;
		// Kind 3 is shared: both axes must be empty or kind 3 before it is placed on the chosen
		// axis.
		case COORD_3:
			if ((this.primaryCoordinate == COORD_0 || this.primaryCoordinate == COORD_3)
					&& (this.secondaryCoordinate == COORD_0 || this.secondaryCoordinate == COORD_3))
			{
				if (isY2)
				{
					this.secondaryCoordinate = COORD_3;
				}
				else
				{
					this.primaryCoordinate = COORD_3;
				}
				applySuccess = true;
			}
			break;
		// Kinds 4 to 7 and the 3-D kinds take over the whole chart, so they fail once any
		// primary-axis type exists.
		case COORD_4:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_4;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;

		case COORD_5:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_5;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;

		case COORD_6:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_6;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;

		case COORD_7:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_7;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;			
		case COORD_1_3D:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_1_3D;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;
		case COORD_2_3D:
			if (this.primaryCoordinate == COORD_0)
			{
				this.primaryCoordinate = COORD_2_3D;
				this.secondaryCoordinate = COORD_0;
				applySuccess = true;
			}
			break;
		default:
			throw new IllegalArgumentException("unknown type, please check!");
		}

		if (!applySuccess)
		{
			throw new IllegalArgumentException("incompatible coordinate for this type.");
		}
	}

	// maps the primitive chart type to the coordinate kind it needs
	private int coordinateOf(int typeId)
	{
		// Primitive types that are not listed stay COORD_0, which applyCoordinate rejects as
		// unknown.
		int coord = COORD_0;

		int effect = ChartTypeInfo.getEffect(typeId);
		int prim = ChartTypeInfo.getPrimType(typeId);
		switch (prim)
		{
		case 0:
		case 2:
		case 3:
		case 7:
		case 10:
			coord = COORD_1;
			break;

		case 1:
			coord = COORD_2;
			break;
		case 4:
			coord = COORD_5;
			break;

		case 5:
			coord = COORD_4;
			break;
			
		case 11:
			coord = COORD_7;
			break;

		case 6:
			coord = COORD_6;
			break;

		case 8:
		case 9:
			coord = COORD_3;
			break;
		}

		// Only kinds 1 and 2 have a 3-D case in applyCoordinate. Any other kind with the 3-D bit
		// (0x103, for instance) falls to its default branch and throws.
		if (effect == ChartTypeInfo.EFFECT_3D)
		{
			coord |= COORD_3D;
		}

		return coord;
	}

	/**
	 * Creates a render layer only for an axis whose coordinate is not COORD_0. The 3-D flag is
	 * taken from the primary coordinate alone.
	 */
	public void getCoordinateInfo(ChartRenderInfo chartRenderInfo)
	{
		if (this.primaryCoordinate != COORD_0)
		{
			chartRenderInfo.createPrimaryLayer();

			applyLayerCoordinate(chartRenderInfo.primLayer, this.primaryCoordinate);

			chartRenderInfo.is3DEffect = is3DEffect();
		}

		if (this.secondaryCoordinate != COORD_0)
		{
			chartRenderInfo.createSecondLayer();

			applyLayerCoordinate(chartRenderInfo.secLayer, this.secondaryCoordinate);
		}
	}

	/**
	 * Converts internal coordinate kinds to render coordinate types. Kinds 1, 2 and 3 keep their
	 * numbers, 4 stays 4, 5 becomes 0, 6 becomes 5 and 7 becomes 6. The 3-D kinds use their 2-D
	 * numbers. Kinds 1, 2, 3, 7 and the 3-D kinds are category oriented.
	 */
	private void applyLayerCoordinate(ChartRenderInfo.ChartLayerRenderInfo chartLayerRenderInfo, int coordinate)
	{
		switch (coordinate)
		{
		case COORD_1:
			chartLayerRenderInfo.setCoordinateType(1);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;

		case COORD_2:
			chartLayerRenderInfo.setCoordinateType(2);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;

		case COORD_3:
			chartLayerRenderInfo.setCoordinateType(3);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;
			
		case COORD_4:
			chartLayerRenderInfo.setCoordinateType(4);
			break;

		case COORD_5:
			chartLayerRenderInfo.setCoordinateType(0);
			break;

		case COORD_6:
			chartLayerRenderInfo.setCoordinateType(5);
			break;

		case COORD_7:
			chartLayerRenderInfo.setCoordinateType(6);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;

		case COORD_1_3D:
			chartLayerRenderInfo.setCoordinateType(1);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;

		case COORD_2_3D:
			chartLayerRenderInfo.setCoordinateType(2);
			chartLayerRenderInfo.setCategoryOriented(true);
			break;
		}
	}





	/**
	 * True when the 0x100 bit is set in the primary coordinate, as it is for COORD_1_3D and
	 * COORD_2_3D.
	 */
	public boolean is3DEffect()
	{
		return (this.primaryCoordinate & COORD_3D) > 0;
	}

	/**
	 * Builds one info per sequence entry from its type id. Entries after the first
	 * y1Datasets.size() get axis info 1.
	 */
	public ChartDataSetInfo[] getChartDataSetInfos()
	{
		ChartDataSetInfo[] result = new ChartDataSetInfo[this.datasetSequence.size()];

		for (int i = 0; i < this.datasetSequence.size(); i++)
		{
			String type = (String) this.datasetSequence.get(i);

			result[i] = new ChartDataSetInfo(ChartPropertyValues.mapTypeFromStrToInt(type));
			if (i >= this.y1Datasets.size())
			{
				result[i].setAxisInfo(1);
			}
		}
		return result;
	}

	/**
	 * Returns the live list, so changes made by the caller change this definition.
	 */
	public List getChartDatasetSequence()
	{
		return this.datasetSequence;
	}

	/**
	 * Flattens all shown values in sequence order. Normal values give their valueName; the two
	 * average kinds give their value.
	 */
	@SuppressWarnings("unchecked")
	public String[] getFakeDataValueNames()
	{
		List valueNames = new ArrayList();
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; i++)
		{
			String aType = (String) this.datasetSequence.get(i);
			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List) this.y2Datasets.get(aType);
			if (values != null)
			{
				for (Iterator j = values.iterator(); j.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo) j.next();
					if (val.type == SHOWVALUE_NORMAL)
					{
						valueNames.add(val.valueName);
					}
					else if (val.type == SHOWVALUE_AVGFIELD)
					{
						valueNames.add(val.value);
					}
					else
					{
						valueNames.add(val.value);
					}
				}
			}
		}

		return (String[]) valueNames.toArray(new String[] {});
	}

	/**
	 * Returns the same names as getIndexedValueNames: the valueName of every entry that is not a
	 * constant average.
	 */
	@SuppressWarnings("unchecked")
	public String[] getIndexedFakeDataValueNames()
	{
		List valueNames = new ArrayList();
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; ++i)
		{
			String aType = (String) this.datasetSequence.get(i);
			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List) this.y2Datasets.get(aType);
			if (values != null)
			{
				for (Iterator iter = values.iterator(); iter.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo) iter.next();
					if (val.type != SHOWVALUE_AVGCONSTANT)
					{
						valueNames.add(val.valueName);
					}
				}
			}
		}

		return (String[]) valueNames.toArray(new String[] {});
	}

	/**
	 * Names in sequence order with constant averages skipped, so positions in this array do not
	 * always match getIndexedValueTypes.
	 */
	@SuppressWarnings("unchecked")
	public String[] getIndexedValueNames()
	{
		List result = new ArrayList();
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; i++)
		{
			String aType = (String) this.datasetSequence.get(i);
			List values = null;
			if (i < primaryCount)
			{
				values = (List) this.y1Datasets.get(aType);
			}
			else
			{
				values = (List) this.y2Datasets.get(aType);
			}

			if (values != null)
			{
				for (Iterator j = values.iterator(); j.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo) j.next();
					if (val.type != SHOWVALUE_AVGCONSTANT)
					{
						result.add(val.valueName);
					}

				}
			}
		}

		return (String[]) result.toArray(new String[] {});
	}

	/**
	 * Prefix sums of value counts per sequence entry, with a null list counting as zero. For
	 * example, [A with 2 values, B with none, C with 3] gives [0,2,2,5], so entry i covers indices
	 * result[i] up to but not including result[i+1].
	 */
	public int[] getSeparatingIndex()
	{
		int[] result = new int[this.datasetSequence.size() + 1];

		result[0] = 0;
		int primaryCount = this.y1Datasets.size();

		for (int i = 0; i < this.datasetSequence.size(); i++)
		{
			String aType = (String) this.datasetSequence.get(i);

			if (i < primaryCount)
			{
				result[i + 1] = result[i] + ((this.y1Datasets.get(aType) == null) ? 0 : ((List)this.y1Datasets.get(aType)).size()) ;
			}
			else
			{
				result[i + 1] = result[i] + ((this.y2Datasets.get(aType) == null) ? 0 : ((List)this.y2Datasets.get(aType)).size()) ;
			}

		}

		return result;
	}

	/**
	 * Field order: magic, version, category flag and category, series flag and series, sequence
	 * size and type names, primary count, then for each type a value count and serialized values.
	 * After that come both coordinates, detail, split sizes only with a bullet type, the real-time
	 * flag with its two numbers when set, and motionField. readFromString reads fields in exactly
	 * this order.
	 */
	@SuppressWarnings({ "rawtypes" })
	public String writeToString()
	{
		List parts = new ArrayList();

		boolean hasBullet = false;
		parts.add(Magic);
		parts.add(String.valueOf(version));
		parts.add((category == null) ? "0" : "1");
		parts.add(category);
		parts.add((series == null) ? "0" : "1");
		parts.add(series);
		parts.add("" + this.datasetSequence.size());
		parts.addAll(this.datasetSequence);

		int primaryCount = this.y1Datasets.size();
		int seqCount = this.datasetSequence.size();
		parts.add("" + primaryCount);

		for (int i = 0; i < seqCount; i++)
		{
			String aType = (String) this.datasetSequence.get(i);
			// The split sizes are only written when some type is named exactly "Bullet 2-D", and
			// readFromString makes the same test before reading them.
			if(aType.equals("Bullet 2-D"))
			{
				hasBullet = true;
			}

			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List) this.y2Datasets.get(aType);
			if (values == null)
			{
				parts.add("0");
			}
			else
			{
				parts.add("" + values.size());
				for (Iterator j = values.iterator(); j.hasNext();)
				{
					ShowValueInfo showInfo = (ShowValueInfo)j.next();
					String info = showInfo.serialize();
					parts.add(info);
				}
			}
		}
		// Coordinates are stored as decimal integers, so a 3-D kind is written as 257 or 258.
		parts.add("" + this.primaryCoordinate);
		parts.add("" + this.secondaryCoordinate);
		parts.add("" + this.detail);
		if(hasBullet)
		{
			parts.add("" + this.dataSplitSize);
		}
		
	

		// Writes "1" followed by interval and count when real time is on, and only "0" otherwise;
		// the reader expects the two extra numbers only after a "1".
		if(this.realTimeChart)
		{
			parts.add("1");
			parts.add("" + this.refreshInterval);
			parts.add("" + this.displayValueNumber);
		}
		else
		{
			parts.add("0");
		}
		parts.add(this.motionField);

		// Every field is escaped and then joined with commas. For example, category "a,b" is
		// written as "a^2cb", and a null series as "^0".
		String result = "";
		for (int i = 0; i < parts.size() - 1; i++)
		{
			result += (escapeField((String) parts.get(i)) + FIELD_SEP);

		}
		result += (escapeField((String) parts.get(parts.size() - 1)));
		return result;
	}

	/**
	 * Replaces the whole state from a string written by writeToString. Donut and the fields after
	 * detail are only set when present, so they keep their earlier values otherwise.
	 */
	@SuppressWarnings("unchecked")
	public void readFromString(String serialStr)
	{
		try
		{
			// The tokenizer keeps empty tokens, so an empty string field stays in its place.
			StringTokenizer st = new StringTokenizer(serialStr, FIELD_SEP);
			
			boolean hasBullet = false;

			// Skips the magic token; the two flag tokens skipped below are not needed because the
			// null marker restores null names directly.
			st.nextToken();

			int currentVersion = Integer.parseInt(st.nextToken());

			st.nextToken();

			this.category = unescapeField(st.nextToken());

			st.nextToken();

			this.series = unescapeField(st.nextToken());

			// The sequence is rebuilt from the string, and the next token is the primary count
			// that splits it between the two axes.
			int seqCount = Integer.parseInt(st.nextToken());
			this.datasetSequence = new ArrayList();

			for (int i = 0; i < seqCount; i++)
			{
				this.datasetSequence.add(unescapeField(st.nextToken()));
			}

			this.y1Datasets = new HashMap();
			this.y2Datasets = new HashMap();
			int primaryCount = Integer.parseInt(st.nextToken());
			for (int i = 0; i < seqCount; i++)
			{
				String aType = (String) this.datasetSequence.get(i);
				if(aType.equals("Bullet 2-D"))
				{
					hasBullet = true;
				}
				// donut is only ever set to true here and is never cleared, so a definition that
				// already had the flag keeps it.
				if (aType.toLowerCase().indexOf("donut") != -1)
				{
					donut = true;
				}

				List values = null;
				int fieldCount = Integer.parseInt(st.nextToken());
				if (fieldCount == 0)
				{
					values = null;
				}
				else
				{
					values = new ArrayList();
				}

				for (int j = 0; j < fieldCount; j++)
				{
					// A zero count stores a null list, which matches writeToString writing "0" for
					// a null list.
					ShowValueInfo valInfo = new ShowValueInfo();
					// older formats stored only the value name
					if (currentVersion < 257)
					{
						valInfo.type = SHOWVALUE_NORMAL;
						valInfo.value = valInfo.valueName = unescapeField(st.nextToken());
					}
					else
					{
						String infoStr = unescapeField(st.nextToken());
						valInfo.parse(infoStr);
					}
					values.add(valInfo);					
				}
				if (i < primaryCount)
					this.y1Datasets.put(aType, values);
				else
					this.y2Datasets.put(aType, values);
			}

			this.primaryCoordinate = Integer.parseInt(st.nextToken());
			this.secondaryCoordinate = Integer.parseInt(st.nextToken());
			this.detail = Boolean.valueOf(st.nextToken()).booleanValue();
			
			// Must mirror the writer's bullet test, or every later token would be read one place
			// off.
			if(hasBullet)
			{
				this.dataSplitSize = unescapeField(st.nextToken());
			}
			



			// Older strings may end after detail; hasMoreTokens keeps those readable, with real
			// time off and no motion field.
			if(st.hasMoreTokens() && Integer.parseInt(st.nextToken()) == 1)
			{
				this.realTimeChart = true;
				this.refreshInterval = Integer.parseInt(st.nextToken());
				this.displayValueNumber = Integer.parseInt(st.nextToken());
			}

			if( st.hasMoreTokens() )
			{
				this.motionField = unescapeField(st.nextToken());
			}
		}
		catch (JRInterruptedException e)
		{
			// An interruption is logged and rethrown as a new JRInterruptedException so the caller
			// still stops.
			if (JRLog.isError(2))
			{
				JRLog.error(2, "get JRInterruptedException ", e);
			}
			throw new JRInterruptedException();
		}
		catch (Exception ex)
		{
			// Any other failure is logged and not rethrown, so fields assigned before the failure
			// keep their new values.
			JRLog.error(2, ex);
		}

	}

	// escapes field separators and null so that fields survive tokenizing
	private static final String escapeField(String in)
	{
		// replaceAll treats FIELD_SEP as a regex, and a comma matches itself literally.
		return (in == null) ? ESCAPED_NULL : in.replaceAll(FIELD_SEP, ESCAPED_FIELD_SEP);
	}

	/**
	 * The escaped separator is used as a regex whose backslash matches a literal "^", giving
	 * commas back; a null argument would fail at equals.
	 */
	private static final String unescapeField(String in)
	{
		return (in.equals(ESCAPED_NULL)) ? null : in
				.replaceAll(ESCAPED_FIELD_SEP, FIELD_SEP);
	}

	public void setDetail(boolean detail)
	{
		this.detail = detail;
	}

	public boolean isDetail()
	{
		return this.detail;
	}

	public String[] getIndexedFieldNames()
	{
		return getIndexedValueNames();
	}

	/**
	 * Copies through a serialize and read round trip, then copies bvData and shallow clones of the
	 * drill-down tables, since neither is part of the serial string.
	 */
	public ChartDefinition getCopyInstance()
	{
		ChartDefinition result = new ChartDefinition();
		result.readFromString(writeToString());
		result.bvData = bvData;
		result.gotoDetailFieldsPrimary = (Hashtable) gotoDetailFieldsPrimary.clone();
		result.gotoDetailFieldsSecondary = (Hashtable) gotoDetailFieldsSecondary.clone();
		return result;
	}

	@SuppressWarnings("unchecked")
	public Map getY1Datasets()
	{
		return copyDatasets(y1Datasets);
	}

	@SuppressWarnings("unchecked")
	public Map getY2Datasets()
	{
		return copyDatasets(y2Datasets);
	}

	/**
	 * Returns each value list as a new Vector of String arrays from toStringArray, with a null
	 * list becoming an empty Vector, so callers never get the internal ShowValueInfo objects.
	 */
	@SuppressWarnings("unchecked")
	private Map copyDatasets(Map origin)
	{
		Map result = new HashMap(origin.size());
		for (Iterator itor = origin.entrySet().iterator(); itor.hasNext();)
		{
			Map.Entry item = (Map.Entry) itor.next();
			List vals = (List) item.getValue();
			if(vals == null)
			{
				result.put(item.getKey(), new Vector());
			}
			else
			{
				result.put(item.getKey(), copyShowValueInfos(vals));
			}
		}
		return result;
	}

	/**
	 * Replaces the maps and the sequence with empty ones; the coordinates, category, series and
	 * flags are left as they are.
	 */
	@SuppressWarnings({ "rawtypes" })
	public void clearDataSets()
	{
		Map primaryMap = new HashMap();
		this.y1Datasets = primaryMap;
		Map secondMap = new HashMap();
		this.y2Datasets = secondMap;
		List sequence = new ArrayList();
		this.datasetSequence = sequence;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	/**
	 * With toX2 the name is set as given. Otherwise only a null name has an effect: it is replaced
	 * by the first non-constant value name, and a non-null name is ignored.
	 */
	public void setCategory(String category, boolean toX2)
	{
		if (toX2)
		{
			setCategory(category);
		}
		else
		{
			if (category == null)
			{
				this.category = findCategoryName();
			}
		}
	}

	/**
	 * Returns the valueName of the first shown value, in sequence order, that is not a constant
	 * average, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	private String findCategoryName()
	{
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; ++i)
		{
			String aType = (String) this.datasetSequence.get(i);
			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List) this.y2Datasets.get(aType);
			if (values != null)
			{
				for (Iterator j = values.iterator(); j.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo)j.next();
					if (val.type == SHOWVALUE_AVGCONSTANT)
					{
						continue;
					}
					return val.valueName;
				}

			}
		}
		return null;
	}

	public String getSeries()
	{
		return series;
	}

	public void setSeries(String series)
	{
		this.series = series;
	}

	public boolean isBVData()
	{
		return bvData;
	}

	public void setBVData(boolean is)
	{
		this.bvData = is;
	}

	/**
	 * Renames, without regard to case, every normal shown value named oldName, and the category
	 * and series when they match. Average entries keep their names.
	 */
	@SuppressWarnings("unchecked")
	public void processReplaceChartDefinition(String oldName, String newName)
	{
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; ++i)
		{
			String aType = (String) this.datasetSequence.get(i);
			
			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List) this.y2Datasets.get(aType);

			if (values != null)
			{
				for (Iterator j = values.iterator(); j.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo)j.next();
					
					if (val != null && val.type == SHOWVALUE_NORMAL)
					{
						if (val.valueName.equalsIgnoreCase(oldName))
						{							
							val.valueName = newName;
						}
					}
				}
			}
		}
		if (category != null && category.equalsIgnoreCase(oldName))
		{
			category = newName;
		}
		if (series != null && series.equalsIgnoreCase(oldName))
		{
			series = newName;
		}
	}

	public String getDataSplitSize()
	{
		return this.dataSplitSize;
	}
	
	/**
	 * Expected as three ";"-separated integers, since changeType parses it that way.
	 */
	public void setDataSplitSize(String dataSize)
	{
		this.dataSplitSize = dataSize;
	}
	
	/**
	 * Separators of the drill-down string: records end with ";", fields with ",", the key and its
	 * fields are split by "=", type and value name by "@", and "^" separates the primary part from
	 * the secondary part.
	 */
	private static String gotoRecordSep = ";";
	private static String gotoFieldSep = ",";
	private static String gotoKeyValueSep = "=";
	private static String gotoKeySep = "@";
	private static String gotoLayerSep = "^";
	
	/**
	 * Keys are "TYPE@VALUENAME" in upper case; values are lists of field names.
	 */
	private Hashtable gotoDetailFieldsPrimary = new Hashtable();
	private Hashtable gotoDetailFieldsSecondary = new Hashtable();

	/**
	 * Kinds of a shown value: a plain field, a constant average and a field average.
	 */
	public static final int SHOWVALUE_NORMAL = 0;
	public static final int SHOWVALUE_AVGCONSTANT = 1;
	public static final int SHOWVALUE_AVGFIELD = 2;
	
	/**
	 * Stores the list under the upper-cased key without checking that the type or value exists.
	 */
	public void setShowValueGotoDetailFields(String type, String showValue, boolean toY2, List fieldInfos)
	{
		String key = (type+gotoKeySep+showValue).toUpperCase();
		
		
		if (toY2)
		{
			gotoDetailFieldsSecondary.put(key,fieldInfos);
		}
		else
		{
			gotoDetailFieldsPrimary.put(key, fieldInfos);
		}
	}
	/**
	 * Returns null when the type has no list on that axis or the name, ignoring case, is not a
	 * normal shown value in it. Otherwise it returns the stored list, first storing an empty
	 * Vector, so a caller can add fields to the returned list.
	 */
	public List getShowValueGotoDetailFields(String type, String showValue, boolean toY2)
	{
		List datasets = null;
		Hashtable gotoDetailFields = null;

		if (toY2)
		{
			datasets = (List) y2Datasets.get(type);
			gotoDetailFields = gotoDetailFieldsSecondary;
		}
		else
		{
			datasets = (List) y1Datasets.get(type);
			gotoDetailFields = gotoDetailFieldsPrimary;
		}
		if (datasets == null)
			return null;

		boolean found=false;
		for(Iterator itor=datasets.iterator();itor.hasNext();)
		{
			ShowValueInfo valueInfo = (ShowValueInfo) itor.next();
			if (valueInfo != null
					&& valueInfo.type == ChartDefinition.SHOWVALUE_NORMAL
					&& showValue.equalsIgnoreCase(valueInfo.valueName))
			{
				found=true;
				break;
			}
		}
		if(!found) return null;

		String key = (type+gotoKeySep+showValue).toUpperCase();
		
		if(!gotoDetailFields.containsKey(key))
		{
			gotoDetailFields.put(key,new Vector(0));
		}
		
		return (List)gotoDetailFields.get(key);
	}

	/**
	 * Parses the form written by toShowValuesGotoDetailFieldsString, adding to the existing tables
	 * without clearing them first; a null or empty string changes nothing.
	 */
	public void loadFromShowValuesGotoDetailFieldsString(String str)
	{
		try
		{
			if(str==null)
				return;

			if(str.length()==0)
				return;
			
			String primaryStr = null;
			String secondaryStr = null;
	
			// Text after "^" is the secondary part; a string without "^" only fills the primary
			// table.
			String[] layers = StringToolKit.splitString(str,gotoLayerSep);
			primaryStr = layers[0];
			
			if(layers.length==2)
				secondaryStr = layers[1];
			
			String[] primaryRecords = StringToolKit.splitString(primaryStr,gotoRecordSep);
			for (int i = 0; i < primaryRecords.length; i++)
			{
				// A blank record ends the loop, which also stops at the empty piece that may
				// follow the last ";".
				if(primaryRecords[i].trim().length()==0)
					break;

				String aRecord = primaryRecords[i];
				
				// For example, "T@V=x, y,;" gives the key "T@V" and the list [x, y], with field
				// names trimmed and blank ones dropped.
				String mapKey = aRecord.substring(0, aRecord
						.indexOf(gotoKeyValueSep)).toUpperCase();
				String[] mapValues = StringToolKit.splitString(aRecord
						.substring(aRecord.indexOf(gotoKeyValueSep) + 1),
						gotoFieldSep);
				
				List recordResult = new Vector();
				for (int j = 0; j < mapValues.length; j++)
				{
					String aFieldName = mapValues[j];
					if (aFieldName.trim().length() > 0)
					{
						recordResult.add(aFieldName.trim());
					}
				}

				
				this.gotoDetailFieldsPrimary.put(mapKey,recordResult);
			}
			
			if(secondaryStr==null)
				return;

			String[] secondaryRecords = StringToolKit.splitString(secondaryStr,gotoRecordSep);
			for (int i = 0; i < secondaryRecords.length; i++)
			{
				if (secondaryRecords[i].trim().length() == 0)
					break;

				String aRecord = secondaryRecords[i];
				
				String mapKey = aRecord.substring(0, aRecord
						.indexOf(gotoKeyValueSep)).toUpperCase();
				String[] mapValues = StringToolKit.splitString(aRecord
						.substring(aRecord.indexOf(gotoKeyValueSep) + 1),
						gotoFieldSep);
				
				List recordResult = new Vector();
				for (int j = 0; j < mapValues.length; j++)
				{
					String aFieldName = mapValues[j];
					if (aFieldName.trim().length() > 0)
					{
						recordResult.add(aFieldName.trim());
					}
				}

				
				this.gotoDetailFieldsSecondary.put(mapKey,recordResult);
			}
		}
		catch (JRInterruptedException e)
		{
			if (JRLog.isError(2))
			{
				JRLog.error(2, "get JRInterruptedException ", e);
			}
			throw new JRInterruptedException();
		}
		catch (Throwable th)
		{
			// Any other failure clears both tables, so a partly parsed string leaves no entries
			// behind.
			this.gotoDetailFieldsPrimary.clear();
			this.gotoDetailFieldsSecondary.clear();
			
			JRLog.trace(6, 
					"[ChartDefinition][FR53487] loadFromShowValuesGotoDetailFieldsString("+str+") error, "+th);
		}
	}
	
	/**
	 * Walks the types in sequence order and writes one record for each normal shown value, even
	 * when it has no fields. For example, one primary type T with value v and fields x,y gives
	 * "T@V=x,y,;".
	 */
	public String toShowValuesGotoDetailFieldsString()
	{
		String str="";
		
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; ++i)
		{
			String aType = (String) this.datasetSequence.get(i);
			if (i < primaryCount)
			{
				List datasets = (List) this.y1Datasets.get(aType);

				if (datasets != null)
				{
					for (int k = 0; k < datasets.size(); k++)
					{
						ShowValueInfo valueInfo=(ShowValueInfo) datasets.get(k);
						if (valueInfo == null)
							continue;
						
						if( valueInfo.type==ChartDefinition.SHOWVALUE_NORMAL)
						{
							String mapKey=(aType+gotoKeySep+valueInfo.valueName).toUpperCase();
							str+=mapKey+gotoKeyValueSep;
							
							List mapValue=(List)gotoDetailFieldsPrimary.get(mapKey);
							if(mapValue!=null)
							{
								for(Iterator itor=mapValue.iterator();itor.hasNext();)
								{
									String aFieldName=(String)itor.next();
									
									// Every field name is followed by ",", and the trailing empty
									// piece is dropped by the loader's blank check.
									str+=aFieldName+gotoFieldSep;
								}
							}
							str+=gotoRecordSep;
						}
					}
				}
			}
			else
			{
				// One "^" is written before the first secondary type only, giving the two-layer
				// form the loader expects.
				if (i == primaryCount) str=str+gotoLayerSep;
				
				List datasets = (List) this.y2Datasets.get(aType);
				if (datasets != null)
				{
					for (int k = 0; k < datasets.size(); k++)
					{
						ShowValueInfo valueInfo=(ShowValueInfo) datasets.get(k);
						if (valueInfo == null)
							continue;
						
						if( valueInfo.type==ChartDefinition.SHOWVALUE_NORMAL)
						{
							String mapKey=(aType+gotoKeySep+valueInfo.valueName).toUpperCase();
							str+=mapKey+gotoKeyValueSep;

							List mapValue=(List)this.gotoDetailFieldsSecondary.get(mapKey);
							if(mapValue!=null)
							{
								for(Iterator itor=mapValue.iterator();itor.hasNext();)
								{
									String aFieldName=(String)itor.next();
									
									str+=aFieldName+gotoFieldSep;
								}
							}
							str+=gotoRecordSep;
						}
					}
				}
			}
		}
		
		JRLog.trace(6, 
				"[ChartDefinition][FR53487] toShowValuesGotoDetailFieldsString() return:"+str);
		
		return str;
	}
	
	public boolean isDonutType()
	{
		return donut;
	}

	/**
	 * Each element must be a String array of type, value and valueName, with type in decimal text,
	 * or construction fails.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List toShowValueInfos(List datas)
	{
		List result = new Vector(datas.size());
		for (Iterator itor = datas.iterator(); itor.hasNext();)
		{
			result.add(new ShowValueInfo((String[]) itor.next()));
		}
		return result;
	}

	/**
	 * Inverse of toShowValueInfos: each value becomes a new array of its type text, value and
	 * valueName.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List copyShowValueInfos(List vals)
	{
		List result = new Vector(vals.size());
		for (Iterator itor = vals.iterator(); itor.hasNext();)
		{
			ShowValueInfo val = (ShowValueInfo) itor.next();
			result.add(val.toStringArray());
		}
		return result;
	}

	/**
	 * Reads the type back from each array with Integer.decode. Constant averages are included,
	 * unlike in getIndexedValueNames.
	 */
	@SuppressWarnings("unchecked")
	public int[] getIndexedValueTypes() 
	{
		List valueInfos = getAllShowValues();
		List valueTypes = new ArrayList(valueInfos.size());
		for (Iterator iterator = valueInfos.iterator(); iterator.hasNext();) 
		{
			String[] valueInfo = (String[])iterator.next();
			valueTypes.add(Integer.decode(valueInfo[0]));
		}
		Integer[] sourTypes = (Integer[])valueTypes.toArray(new Integer[] {});
		int[] valueTypeInts = new int[sourTypes.length];
		for (int i = 0; i < sourTypes.length; i++) 
		{
			valueTypeInts[i] = sourTypes[i].intValue();
		}
		return valueTypeInts;
	}
	
	/**
	 * Every shown value of every type in sequence order as a String array, with types that have
	 * null lists skipped.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getAllShowValues()
	{
		List result = new ArrayList();
		int typeCount = this.datasetSequence.size();
		int primaryCount = this.y1Datasets.size();
		for (int i = 0; i < typeCount; ++i)
		{
			String aType = (String) this.datasetSequence.get(i);
			List values = null;
			if (i < primaryCount)
				values = (List) this.y1Datasets.get(aType);
			else
				values = (List)this.y2Datasets.get(aType);
			if (values != null)
			{
				for (Iterator iter = values.iterator(); iter.hasNext();)
				{
					ShowValueInfo val = (ShowValueInfo) iter.next();
					result.add(val.toStringArray());
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the values only when the type is already on the primary axis; there is no count or
	 * coordinate check.
	 */
	@SuppressWarnings({ "unchecked" })
	public void resetY1Dataset(String type, List values)
	{
		boolean isPrimaryContained = this.y1Datasets.containsKey(type);
		if (isPrimaryContained)
		{
			this.y1Datasets.put(type, toShowValueInfos(values));
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void resetY2Dataset(String type, List values)
	{
		boolean isSecondaryContained = this.y2Datasets.containsKey(type);
		if (isSecondaryContained)
		{
			this.y2Datasets.put(type, toShowValueInfos(values));
		}
	}

	public void setIsRealTimeChart(boolean isRealTimeChart)
	{
		this.realTimeChart = isRealTimeChart;
	}

	public boolean getIsRealTimeChart()
	{
		return this.realTimeChart;
	}

	public void setRefreshInterval(int refreshInterval)
	{
		this.refreshInterval = refreshInterval;
	}

	public int getRefreshInterval()
	{
		return this.refreshInterval;
	}

	public void setDisplayValueNumber(int displayValueNumber)
	{
		this.displayValueNumber = displayValueNumber;
	}

	public int getDisplayValueNumber()
	{
		return this.displayValueNumber;
	}

	/**
	 * True for a real-time chart with no category field.
	 */
	public boolean isUsedSystemRefreshTimeForCategory()
	{
		if (realTimeChart && category == null)
		{
			return true;
		}
		return false;
	}

	public String getMotionField()
	{
		return this.motionField;
	}

	public void setMotionField(String fieldName)
	{
		this.motionField = fieldName;
	}

	public boolean isMotionChart()
	{
		if(this.motionField != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * One shown value: its kind (a SHOWVALUE_ constant), its value and its valueName.
	 */
	class ShowValueInfo
	{
		int type;
		String value;
		String valueName;

		String[] toStringArray()
		{
			return new String[] { String.valueOf(type), value, valueName };
		}
		
		/**
		 * Joins the three parts with ";", for example "0;sales;sales"; the whole string is then
		 * escaped as one serial field.
		 */
		String serialize()
		{
			StringBuffer buff = new StringBuffer();
			buff.append(type).append(";");
			buff.append(value).append(";");
			buff.append(valueName);
			return buff.toString();
		}
		
		/**
		 * Expects at least three ";"-separated parts and parses the first as an integer.
		 */
		void parse(String sourStr)
		{
			String[] parts = JStringToolKit.splitString(sourStr, ";");
			type = Integer.parseInt(parts[0]);
			value = parts[1];
			valueName = parts[2];
		}

		ShowValueInfo()
		{
		}

		ShowValueInfo(String[] sourceInfos)
		{
			super();
			type = Integer.parseInt(sourceInfos[0]);
			value = sourceInfos[1];
			valueName = sourceInfos[2];
		}
	}
	
	/**
	 * A chart is combined when any secondary type exists or the primary axis holds more than one
	 * type.
	 */
	public boolean isComboChart()
	{
		if (!(this.y2Datasets == null || this.y2Datasets.size() <= 0))
		{
			return true;
		}
		if( this.y1Datasets.size() > 1)
		{
			return true;
		}  
		return false;
	}
	
	public boolean isBenchCoordinateType()
	{
		if (this.primaryCoordinate == this.COORD_2)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a ChartShowValueInfo for every value, axis 0 for primary and axis 1 for secondary
	 * types. sumIndex goes through the sequence, taking as many entries for each axis as that
	 * axis's map holds.
	 */
	public List getShowValueInfoList()
	{
		ArrayList<ChartShowValueInfo> list = new ArrayList<ChartShowValueInfo>();
		int sumIndex = 0;
		if (y1Datasets != null) 
		{
			Set<Object> keys = y1Datasets.keySet();
			int count = keys.size();
			for (int i = 0; i < count; i++)
			{
				// Type names come from the sequence by position, not from the key set, so the
				// primary-first order decides which type each entry belongs to.
				Object searType = datasetSequence.get(sumIndex);
				List vals = (y1Datasets.get(searType) == null) ? new ArrayList() : (List)y1Datasets.get(searType);
				int type = ChartPropertyValues.mapTypeFromStrToInt((String) searType);
				int axis = 0;
				for (int j = 0; j < vals.size(); j++) 
				{
					ShowValueInfo svInfo = (ShowValueInfo)vals.get(j);
					int valInfoType = svInfo.type;
					ChartShowValueInfo csvInfo = new ChartShowValueInfo(valInfoType, type, axis, svInfo.value);
					csvInfo.setValueOrignName(svInfo.valueName);
					list.add(csvInfo);
				}
				sumIndex ++;
			}
		}
		
		if (y2Datasets != null) 
		{
			Set<Object> keys = y2Datasets.keySet();
			int count = keys.size();
			for (int i = 0; i < count; i++)
			{
				Object searType = datasetSequence.get(sumIndex);
				List vals = (y2Datasets.get(searType) == null) ? new ArrayList() : (List)y2Datasets.get(searType);
				int type = ChartPropertyValues.mapTypeFromStrToInt((String) searType);
				int axis = 1;
				for (int j = 0; j < vals.size(); j++) 
				{
					ShowValueInfo svInfo = (ShowValueInfo)vals.get(j);
					int valInfoType = svInfo.type;
					ChartShowValueInfo csvInfo = new ChartShowValueInfo(valInfoType, type, axis, svInfo.value);
					csvInfo.setValueOrignName(svInfo.valueName);
					list.add(csvInfo);
				}
				sumIndex ++;
			}
		}
		return list;
	}
	
	
	/**
	 * True only for a single-type real-time chart whose primary render coordinate type is 1 or 2,
	 * which are internal kinds 1, 2 and their 3-D forms.
	 */
	public boolean supportRealtimeChart()
	{
		boolean result = false;
				
		ChartRenderInfo info = new ChartRenderInfo();
		getCoordinateInfo(info);
			
		if ( (!isComboChart()) && (this.getIsRealTimeChart()) )
		{
			switch(info.primLayer.getCoordinateType())
			{
			case 1:
			case 2:
				result = true;
				break;
			}
		}
	
		return result;
	}
}
