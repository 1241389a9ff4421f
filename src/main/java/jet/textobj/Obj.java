/*
 * Stores and serializes the properties of RTF text objects. Each obj has a table of Props keyed by
 * name, and each Prop's dataType code (1 toggle, 2 flag, 4 int value, 8 sub obj, 16 chars) decides
 * which storage array and which bit positions hold its value and its "is set" marker. Public
 * name-based accessors resolve dotted paths with getProp and getOwner, then call typed
 * package-level getters and setters; the getters fall back to the prop's default or throw
 * NullPointerException. Setters mark the prop set and call setModified, which spreads the modified
 * flag up the owner chain, and toRTF writes only props that are set. Objs are also doubly linked
 * siblings inside DLLBufable containers, and getPropValue/setPropValue convert between stored
 * numbers and display strings using the fonts and colors of an RtfDest.
 */
package jet.textobj;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.log.JRLogger;
import jet.textobj.rtf.KwdToken;
import jet.textobj.rtf.Pcdata;
import jet.util.Assertion;
import jet.util.CharBuf;
import jet.util.HashVector;
import jet.util.IntKeyHashtable;
import jet.util.MiscTools;

public class Obj implements DblLinkable
{
	// instance variables:
	HashVector props;
	String name = "noname";
	String mappingName = "noname";

	// values of the props
	// the use depends on the prop Datatype
	int[] bits;
	/**
	 * Indexed by prop.index for value props and by prop.flagIndex for the numeric parameter of
	 * flag props.
	 */
	int[] values;
	/**
	 * Indexed by prop.index of obj props; an entry can be null even while a default exists, see
	 * getObjValue.
	 */
	Obj[] objValues;
	CharBuf[] charsValues;

	// the ObjTmpl that describes this obj
	ObjTmpl template;

	// owner obj if any
	Obj owner = null;

	// the fielddest which owns the obj
	FieldDest fldOwner = null;

	/** The obj this one is attached to, as a copy made for the inspector. */
	public Obj attached = null;

	// the rtf of an obj out of any document, see bindRtf()
	RtfDest boundRtf = null;

	boolean pending;

	// set when this obj still has to be set as ObjProp value of its owner
	// once one of its props is set (see setPropValue()).
	// setObjAt() resets it to false.
	boolean addProp = false;

	// the modified flag, see isModified() and setModified()
	boolean addToOwner = false;

	// system global logger
	private static JRLogger logger = JRLogger.getLogger(Obj.class.getName());

	Obj()
	{
	}

	public final HashVector getProps()
	{
		return props;
	}

	public final FieldDest getFldOwner()
	{
		return fldOwner;
	}

	public final void setFldOwner(FieldDest dest)
	{
		fldOwner = dest;
	}

	public final boolean isObj(String name)
	{
		return this.name.equals(name);
	}

	public static boolean isTab(Obj xObj)
	{
		return (xObj != null) && xObj.isObj("kwd")
				&& ((KwdObj) xObj).isKwd(895);
	}

	public static boolean isPar(Obj xObj)
	{
		return (xObj != null) && xObj.isObj("kwd")
				&& ((KwdObj) xObj).isKwd(630);
	}

	/**
	 * Extracts size bits starting at lsb; with bits[slot] 0xF4, lsb 2 and size 3: (0xF4 >> 2) & 7
	 * = 0x3D & 7 = 5.
	 */
	final int getBits(int slot, int lsb, short size)
	{
		int mask = bitMask(size);
		return (bits[slot] >> lsb) & mask;
	}

	/**
	 * Clears the field, then ORs in the value masked to size, so excess high bits of value cannot
	 * spill into neighbouring fields. With 0xF0, lsb 2, size 3 and value 5: 0xF0 & ~0x1C = 0xE0,
	 * then 0xE0 | 0x14 = 0xF4.
	 */
	final void setBits(short slot, byte lsb, short size, int value)
	{
		// clear mask bits before set
		int mask = bitMask(size);
		int nextValue = bits[slot];
		nextValue &= ~(mask << lsb);

		// set new value
		mask = bitMask(size);
		nextValue |= (value & mask) << lsb;
		bits[slot] = nextValue;
	}

	final boolean isBitSet(int num, int lsb)
	{
		return getBits(num, lsb, (short) 1) != 0;
	}

	final void setBit(short num, byte lsb, boolean set)
	{
		int value = set ? 1 : 0;
		setBits(num, lsb, (short) 1, value);
	}

	final int getValue(int num)
	{
		return (values[num]);
	}

	// set all the bits by value
	final void setValue(short num, int value)
	{
		values[num] = value;
	}

	final Obj getObjAt(int num)
	{
		return objValues[num];
	}

	/**
	 * Setting the owner first makes the stored obj point back to this one. A null value just
	 * empties the slot; this method does not touch the set marker.
	 */
	final void setObjAt(short num, Obj value)
	{
		if (value != null)
			value.setOwner(this);
		objValues[num] = value;
		// reset the flag to false if it is originally true
		if (value != null)
			value.addProp = false;
	}

	final CharBuf getCharsAt(int num)
	{
		return charsValues[num];
	}

	final void setCharsAt(short num, CharBuf value)
	{
		charsValues[num] = value;
	}

	/**
	 * Builds a mask of size low one-bits, e.g. size 3 gives 7 and size 0 gives 0; for size 32 or
	 * more the mask is all ones.
	 */
	final int bitMask(short size)
	{
		int val = 0x0001;
		int mask = 0;
		for (short i = 0; i < size; i++)
		{
			mask |= val;
			val <<= 1;
		}
		return mask;
	}

	// marks the prop as set in this obj
	final void applyCharMetrics(Prop prop)
	{
		switch (prop.dataType)
		{
		case 1:
			setBit(prop.bitSlot, (byte) (prop.bitPos + 1), true);
			break;
		case 2:
			setBit(prop.bitSlot, (byte) (prop.bitPos + prop.index), true);
			break;
		case 4:
		case 8:
		case 16:
			setBit(prop.bitSlot, prop.bitPos, true);
			break;
		}
	}

	/**
	 * Clearing the marker makes the getters fall back to the prop's default.
	 */
	protected final void resetToDef(Prop prop)
	{
		switch (prop.dataType)
		{
		case 1:
			setBit(prop.bitSlot, (byte) (prop.bitPos + 1), false);
			break;
		case 2:
			setBit(prop.bitSlot, (byte) (prop.bitPos + prop.index), false);
			break;
		case 4:
			setBit(prop.bitSlot, prop.bitPos, false);
			break;
		case 8:
			// setObj(null) empties the slot but also sets the marker and calls setModified, so the
			// marker must be cleared after it, not before.
			setObj(prop, (Obj) null);
			setBit(prop.bitSlot, prop.bitPos, false);

			break;
		case 16:
			setBit(prop.bitSlot, prop.bitPos, false);
			break;
		}
	}

	// whether a value of the prop is set in this obj
	final boolean isSet(Prop prop)
	{
		switch (prop.dataType)
		{
		case 1:
			return isBitSet(prop.bitSlot, (prop.bitPos + 1));
		case 2:
			return isBitSet(prop.bitSlot, (prop.bitPos + prop.index));
		case 4:
		case 8:
		case 16:
			return isBitSet(prop.bitSlot, prop.bitPos);

		default:
			return false;
		}
	}

	final boolean hasValueOrDefault(Prop prop)
	{
		return isSet(prop) || hasDefault(prop);
	}

	final boolean hasDefault(Prop prop)
	{
		return prop.hasDefval();
	}

	/**
	 * For a flag, index is the bit width of the value. If the prop is unset and has no default
	 * this throws NullPointerException, which getPropValue(Prop) turns into null. Defaults must be
	 * Integer.
	 */
	final int getInt(Prop prop)
	{
		switch (prop.dataType)
		{
		case 2:
			if (isSet(prop))
				return getBits(prop.bitSlot, prop.bitPos, prop.index);
			else if (hasDefault(prop))
				return ((Integer) prop.defval).intValue();
			break;
		case 4:
			if (isSet(prop))
				return getValue(prop.index);
			else if (hasDefault(prop))
				return ((Integer) prop.defval).intValue();
			break;
		default:
			throw new IllegalArgumentException(
					"cannot getIntValue of prop " + prop.propName + " in " + name);
		}

		throw new NullPointerException();
	}

	/**
	 * Returns the flag parameter from values[flagIndex]; when unset it falls back to the same
	 * defval that getInt uses.
	 */
	final int getFlag(Prop prop)
	{
		switch (prop.dataType)
		{
		case 2:
			if (isSet(prop))
				return getValue(prop.flagIndex);
			else if (hasDefault(prop))
				return ((Integer) prop.defval).intValue();
			break;
		default:
			throw new IllegalArgumentException(
					"cannot getFlagValue of prop " + prop.propName + " in " + name);
		}

		throw new NullPointerException();
	}

	/**
	 * The value bit is at bitPos, while isSet checks the marker at bitPos+1.
	 */
	final boolean getBoolean(Prop prop)
	{
		switch (prop.dataType)
		{
		case 1:
			if (isSet(prop))
				return isBitSet(prop.bitSlot, prop.bitPos);
			else if (hasDefault(prop))
				return ((Boolean) prop.defval).booleanValue();
			break;
		default:
			throw new IllegalArgumentException(
					"cannot getBooleanValue of prop " + prop.propName + " in " + name);
		}

		throw new NullPointerException();
	}

	// return the values of ObjProp
	// if no value is stored in the value array, but the prop has a default
	// value, then a shallow clone of the default value is set as value of the
	// prop and returned
	public final Obj getObjValue(Prop prop)
	{
		switch (prop.dataType)
		{
		case 8:
			// Unlike the other getters this tests the slot for null, not the marker, so a reset
			// prop that has a default gets a fresh copy on its next read.
			Obj obj = getObjAt(prop.index);
			if (obj == null)
			{
				if (prop.hasDefval())
				{
					Obj defObj = (Obj) prop.defval;
					// make a shallow clone
					obj = defObj.shallowClone();
					// Storing the copy makes later reads return the same instance with this obj as
					// owner; setObjAt leaves the marker clear, so isSet stays false.
					setObjAt(prop.index, obj);
					return obj;
				}

				else
					throw new NullPointerException();
			}
			else
				return obj;
		default:
			throw new IllegalArgumentException(
					"cannot getObjValue of prop " + prop.propName + " in " + name);
		}
	}

	/**
	 * Returns the stored or default CharBuf instance itself; rtfEscape and copyPropsTo clone it
	 * before changing or copying.
	 */
	final CharBuf getChars(Prop prop)
	{
		switch (prop.dataType)
		{
		case 16:
			if (isSet(prop))
				return getCharsAt(prop.index);
			else if (hasDefault(prop))
				return (CharBuf) prop.defval;
			break;
		default:
			throw new IllegalArgumentException(
					"cannot getCharsValue of prop " + prop.propName + " in " + name);
		}

		throw new NullPointerException();
	}

	final void setInt(Prop prop, int val)
	{
		switch (prop.dataType)
		{
		case 1:
			// Any nonzero int turns a toggle on.
			setBit(prop.bitSlot, prop.bitPos, (val == 0) ? false : true);
			applyCharMetrics(prop);
			break;
		case 2:
			FlagProp flagProp = (FlagProp) prop;
			// With a template, the value must be an id the template knows, or
			// IllegalArgumentException is thrown. Without one it collapses to 0 or 1, e.g. setInt
			// with 5 stores 1.
			if (flagProp.flagTmpl != null)
			{
				// flagtmpl could be null
				if (flagProp.flagTmpl.getKwd(val) != null)
					setBits(prop.bitSlot, prop.bitPos, prop.index, val);
				else
					throw new IllegalArgumentException(
							"unknown value " + val + " of FlagProp " + prop.propName
									+ " in " + name);
			}
			else
				setBits(prop.bitSlot, prop.bitPos, prop.index,
						(val == 0) ? 0x0000 : 0x0001);
			applyCharMetrics(prop);
			break;
		case 4:
			setValue(prop.index, val);
			applyCharMetrics(prop);
			break;
		default:
			throw new IllegalArgumentException(
					"cannot set intValue on prop " + prop.propName + " in Obj " + name);
		}
		// Every successful branch ends here, so setting an int always marks this obj and its
		// holders modified.
		this.setModified();
	}

	/**
	 * Writes only the parameter and does not set the marker or the modified flag, so callers pair
	 * it with setInt, as copyPropsTo and addProp do.
	 */
	final void setFlag(Prop prop, int flagval)
	{
		switch (prop.dataType)
		{
		case 2:
			setValue(prop.flagIndex, flagval);
			break;
		default:
			throw new IllegalArgumentException(
					"cannot set FlagValue on prop " + prop.propName + " in Obj " + name);
		}
	}

	final void setBoolean(Prop prop, boolean val)
	{
		switch (prop.dataType)
		{
		case 1:
			setBit(prop.bitSlot, prop.bitPos, val);
			applyCharMetrics(prop);
			this.setModified();
			break;
		default:
			throw new IllegalArgumentException(
					"cannot set BooleanValue on prop " + prop.propName + " in Obj " + name);
		}
	}

	/**
	 * A value prop takes the int of val stored under val's own name, and a chars prop takes its
	 * chars. An obj prop stores val itself, which then has this obj as owner.
	 */
	final void setObj(Prop prop, Obj val)
	{
		// with val == null, the prop's value will be reset.
		if (val != null && !prop.propName.equals(val.name))
			throw new IllegalArgumentException(
					"prop " + prop.propName + " must equal with " + val.name + " in " + name);

		switch (prop.dataType)
		{
		case 4:
			setValue(prop.index, val.getIntValue(val.name));
			applyCharMetrics(prop);
			break;
		case 8:
			setObjAt(prop.index, val);
			applyCharMetrics(prop);
			break;
		case 16:
			setCharsAt(prop.index, val.getCharsValue(val.name));
			applyCharMetrics(prop);
			break;
		default:
			throw new IllegalArgumentException(
					"cannot add Obj " + val.name + " to Obj " + name);
		}

		this.setModified();
	}

	final void setChars(Prop prop, CharBuf val)
	{
		switch (prop.dataType)
		{
		case 16:
			setCharsAt(prop.index, val);
			applyCharMetrics(prop);
			this.setModified();
			break;
		default:
			throw new IllegalArgumentException(
					"cannot add CharBuf " + val + " to Obj " + name);
		}
	}

	public final boolean hasProp(String propName)
	{
		return (getProp(propName) != null);
	}

	/**
	 * If from has not set the prop, this obj's prop is reset to default instead of copied. An
	 * unknown name throws from from.isModified.
	 */
	public void copyPropValue(Obj from, String propName)
	{
		Prop prop = from.getProp(propName);
		if (!from.isModified(propName))
		{
			resetToDef(propName);
			return;
		}
		switch (prop.dataType)
		{
		case 1:
			setBooleanValue(propName, from.getBooleanValue(propName));
			break;
		case 2:
			this.setIntValue(propName, from.getIntValue(propName));
			// A flag needs both its value and its parameter copied.
			this.setFlagValue(propName,
					from.getFlagValue(propName));
			break;
		case 4:
			this.setIntValue(propName, from.getIntValue(propName));
			break;
		case 8:
			this.setObjValue(propName, from.getObjValue(propName));
			break;
		case 16:
			this.setCharsValue(propName, from.getCharsValue(propName));
			break;
		default:
		}
	}

	// supports dotted prop paths through sub objs
	public final Prop getProp(String propName)
	{
		if (props == null)
			return null;

		Prop prop;
		int id;
		String token;
		StringTokenizer st = new StringTokenizer(propName, ".");
		Obj xObj = this;
		for (;;)
		{
			token = st.nextToken();
			// a trailing number addresses a sub obj of a Vect
			id = -1;
			// Reads trailing digits right to left, weighting each by its position: "colortbl12"
			// gives 2 + 1*10 = 12.
			int j = token.length() - 1;
			char c = token.charAt(j);
			while (Character.isDigit(c))
			{
				if (id == -1) id = 0;
				id += Character.digit(c, 10) * (int) Math.pow(10, token.length() - 1 - j);
				j--;
				c = token.charAt(j);
			}
			if (id > -1)
			{
				// get the prop name without subobj id
				token = token.substring(0, j);
				// The number selects a sub obj of the current obj, which must be a Vect, and
				// another token must follow it. In "colortbl.colortbl3.red" the first token steps
				// into the obj prop colortbl, the second takes its sub obj 3, and "red" is looked
				// up there.
				if (xObj instanceof Vect)
				{
					xObj = ((Vect) xObj).getSubProp(id);
					if (st.hasMoreTokens())
						continue;
					else
						throw new IllegalArgumentException(
								"cannot identify the prop " + propName + " in " + name);
				}
				else
					throw new IllegalArgumentException(
							"cannot identify the prop " + propName + " in " + name);
			}
			else
			{

				// An unknown name yields null instead of an exception. An obj prop in the middle
				// of the path is entered through getObjValue, which may create a default copy or
				// throw NullPointerException.
				prop = (Prop) xObj.props.get(token);
				if (prop == null)
					return null;
				if (st.hasMoreTokens())
				{
					if (prop.dataType == 8)
						xObj = xObj.getObjValue(prop);
					else
						throw new IllegalArgumentException(
								"cannot identify the prop " + propName + " in " + name);
				}
				else
					break;
			}
		}
		return prop;
	}

	/**
	 * Climbs the owners and prepends each step to rela in the form getProp accepts, e.g. a color
	 * sub obj gives "colortbl.colortbl3." below the obj holding colortbl. It stops at an owner
	 * that holds the obj neither as a prop nor as a Vect sub obj, and returns that obj.
	 */
	public Obj getRoot(StringBuffer rela)
	{
		Obj xObj = this;
		Obj owner = null;
		while (xObj.getOwner() != null)
		{
			owner = xObj.getOwner();
			if (owner.getProp(xObj.getName()) != null)
			{
				rela.insert(0, xObj.getName() + ".");
				xObj = owner;
			}
			else if ((owner instanceof Vect) && (xObj.getName().equals(((Vect) owner).getSubObjName())))
			{
				rela.insert(0, owner.getName() + ((Vect) owner).getSubObjs().indexOf(xObj) + ".");
				xObj = owner;
			}
			else
				break;
		}
		return xObj;
	}

	// return the obj which owns the props
	public final Obj getOwner(String prop)
	{
		// Walks every token but the last and returns the obj directly holding the final prop, e.g.
		// the chrfmt obj for "chrfmt.fs". Unknown names throw here rather than yielding null.
		StringTokenizer st = new StringTokenizer(prop, ".");
		Obj xObj = this;
		Prop xProp;
		String token;
		for (;;)
		{
			token = st.nextToken();
			xProp = (Prop) xObj.props.get(token);
			if (xProp == null)
				throw new IllegalArgumentException(
						"unknown prop " + token + " in " + xObj.name);
			if (st.hasMoreTokens())
			{
				if (xProp.dataType == 8)
				{
					xObj = xObj.getObjValue(xProp);
				}
				else
					throw new IllegalArgumentException(
							"cannot identify the prop " + prop + " in " + name);
			}
			else
				break;
		}
		return xObj;
	}

	public final boolean isModified(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in Obj " + name);
		// Only the marker counts, so a prop with just a default is not modified; hasValue also
		// accepts defaults.
		return getOwner(prop).isSet(xProp);
	}

	public final boolean hasDefval(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in Obj " + name);

		return xProp.hasDefval();
	}

	public final boolean hasValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in Obj " + name);

		return getOwner(prop).hasValueOrDefault(xProp);
	}

	public final void resetToDef(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in Obj " + name);
		getOwner(prop).resetToDef(xProp);
	}

	/**
	 * Clears the set marker of every prop; obj props lose their sub obj through resetToDef.
	 */
	public final void resetAllToDef()
	{
		addToOwner = false;
		Enumeration e = props.keys();
		while (e.hasMoreElements())
		{
			String propName = (String) e.nextElement();
			resetToDef((Prop) props.get(propName));

		}
	}

	/**
	 * The name-based accessors below all follow this pattern: getProp resolves the Prop through
	 * the whole path, then getOwner walks the path again to find the obj that stores it.
	 */
	public final int getIntValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		return getOwner(prop).getInt(xProp);
	}

	public final int getFlagValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		return getOwner(prop).getFlag(xProp);
	}

	public final void setObjValue(String prop, Obj value)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);
		getOwner(prop).setObj(xProp, value);
	}

	public final void setCharsValue(String prop, CharBuf value)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);
		getOwner(prop).setChars(xProp, value);
	}

	public final void setCharsValue(String prop, String value)
	{
		setCharsValue(prop, new CharBuf(value));
	}

	public final boolean getBooleanValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		return getOwner(prop).getBoolean(xProp);
	}

	public final Obj getObjValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		return getOwner(prop).getObjValue(xProp);
	}

	public final CharBuf getCharsValue(String prop)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		return getOwner(prop).getChars(xProp);
	}

	public final void setIntValue(String prop, int value)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		getOwner(prop).setInt(xProp, value);
	}

	public final void setFlagValue(String prop, int value)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);

		getOwner(prop).setFlag(xProp, value);
	}

	public final void setBooleanValue(String prop, String strVal)
	{
		// Boolean.valueOf yields true only for "true" ignoring case; anything else, null included,
		// gives false.
		setBooleanValue(prop, Boolean.valueOf(strVal).booleanValue());
	}

	public final void setBooleanValue(String prop, boolean value)
	{
		Prop xProp = getProp(prop);
		if (xProp == null)
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + name);
		getOwner(prop).setBoolean(xProp, value);
	}

	/**
	 * The copy comes from the template and receives this obj's values through copyPropsTo, so
	 * nested obj props are deep-cloned as well; it has no owner and no sibling links.
	 */
	public Obj shallowClone()
	{
		Obj x = template.makeInst();
		copyPropsTo(x);
		return x;
	}

	public void addToOwner()
	{
		// If the owner has a prop named after this obj, the obj becomes that prop's value.
		// Otherwise a DLLBufable owner appends it as an element, and any other owner throws from
		// addProp(Obj).
		Obj owner = this.getOwner();

		if (owner == null)
			return;

		if (owner instanceof DLLBufable)
		{
			if (owner.getProp(this.getName()) != null)
				owner.addProp(this);
			else
				((DLLBufable) owner).add(this);
		}
		else
			owner.addProp(this);
	}

	/**
	 * After attaching to the owner the props are copied a second time; with the owner now set,
	 * each setter's setModified call reaches up through the new owner chain.
	 */
	public Obj deepClone(DLLBufable owner, boolean add)
	{
		Obj x = shallowClone();
		x.setOwner((Obj) owner);
		x.addToOwner();
		copyPropsTo(x);
		return x;
	}

	public final Obj deepClone(DLLBufable owner)
	{
		return this.deepClone(owner, false);
	}

	public final Obj deepClone()
	{
		return this.deepClone(null);
	}

	// copy its children props value to another Obj
	public void copyPropsTo(Obj x)
	{
		Prop prop;

		Vector propKeys = getProps();

		for (int i = 0, size = propKeys.size(); i < size; i++)
		{
			prop = getProp((String) propKeys.elementAt(i));

			switch (prop.dataType)
			{
			case 1:
				if (isSet(prop))
				{
					x.setBoolean(prop, getBoolean(prop));
				}
				else
				{
					x.resetToDef(prop);
				}

				break;
			case 2:
				if (isSet(prop))
				{
					x.setInt(prop, getInt(prop));
					FlagProp flagProp = (FlagProp) prop;
					if (flagProp.flagTmpl != null)
						x.setFlag(prop, getFlag(prop));
				}
				else
					x.resetToDef(prop);

				break;
			case 4:
				if (isSet(prop))
				{
					x.setInt(prop, getInt(prop));
				}
				else
				{
					x.resetToDef(prop);
				}

				break;
			case 8:
				if (isSet(prop))
				{
					x.setObj(prop, getObjValue(prop).deepClone());
				}
				else
					x.resetToDef(prop);
				break;
			case 16:
				if (isSet(prop))
					x.setChars(prop, (CharBuf) getChars(prop).clone());
				else
					x.resetToDef(prop);
				break;
			default:
			}
		}
		// The setters above marked x modified; this replaces that with the source's own flag.
		x.addToOwner = addToOwner;
	}

	/**
	 * Applies an RTF keyword. A toggle without parameter means on, and parameter 0 means off. A
	 * flag's value is the template id of the keyword image, or 1 without a template, and any
	 * parameter becomes the flag parameter. A value prop takes the parameter. Obj and chars props,
	 * and unknown names, throw IllegalArgumentException.
	 */
	public void addProp(KwdToken kwdToken)
	{
		Prop prop = getProp(kwdToken.getName());
		if (prop != null)
		{
			switch (prop.dataType)
			{
			case 1:
				if (kwdToken.hasParam)
					setBoolean(prop, kwdToken.param != 0);
				else // no param
					setBoolean(prop, true);

				applyCharMetrics(prop);
				break;
			case 2:
				FlagProp flagProp = (FlagProp) prop;
				if (flagProp.flagTmpl != null)
				{
					setInt(prop,
							flagProp.flagTmpl.getId(kwdToken.getImg()));
				}
				else
				{
					setInt(prop, 1);
				}
				if (kwdToken.hasParam)
				{
					setFlag(prop, kwdToken.param);
				}

				applyCharMetrics(prop);
				break;
			case 4:
				setInt(prop, kwdToken.param);
				applyCharMetrics(prop);
				break;
			default:
				throw new IllegalArgumentException(
						"cannot add KwdToken " + kwdToken.image + " to Obj " + name);
			}
		}
		else
			{
				throw new IllegalArgumentException(
					"add unknown KwdToken " + kwdToken.image + " to Obj " + name);
			}
	}

	/**
	 * Sets the value of the prop named like the given obj from that obj.
	 */
	public void addProp(Obj obj)
	{
		Prop prop = getProp(obj.name);
		if (prop != null)
		{
			// throws exception if the prop does not match with the datatype of
			// the obj to be added
			switch (prop.dataType)
			{
			case 4:
				// The added obj carries its value under a prop of its own name.
				setInt(prop, obj.getIntValue(obj.name));
				break;
			case 8:
				setObj(prop, obj);
				break;
			case 16:
				setChars(prop, obj.getCharsValue(obj.name));
				break;
			default:
				throw new IllegalArgumentException(
						"cannot add Obj " + obj.name + " to Obj " + name);
			}
		}
		else
			{
			throw new IllegalArgumentException(
					"unknown Obj prop " + obj.name + " in " + name);
			}
	}

	/**
	 * Sets the text of the Pcdata to the chars prop of the template.
	 */
	public void addProp(Pcdata pcdata)
	{
		if (template.charsProp == null)
			throw new IllegalArgumentException(
					"cannot add chars " + pcdata + " to Obj " + name);
		setChars(template.charsProp, pcdata.toCharBuf());
	}

	/**
	 * @param xObj the owner Obj of this obj.
	 */
	public void setOwner(Obj xObj)
	{
		owner = xObj;
	}

	/** return the owner of this obj. */
	public Obj getOwner()
	{
		return owner;
	}

	/** return the name part of the current obj. */
	public final String getName()
	{
		return name;
	}

	/**
	 * return the mapping name of the current obj which is used in a text or html
	 * file.
	 */
	public final String getMappingName()
	{
		return mappingName;
	}

	public final boolean isModified()
	{
		return addToOwner;
	}

	/**
	 * Marks this obj and its owners as modified, up to an owner which is a
	 * DLLBufable not holding the obj as a prop.
	 */
	public final void setModified()
	{
		addToOwner = true;

		Obj xObj = this;
		while (true)
		{
			Obj owner = xObj.getOwner();
			if (owner == null)
				break;
			// Stops at a container that holds the obj only as a list element, so element changes
			// do not mark the container.
			if ((owner instanceof DLLBufable) && !owner.hasProp(xObj.getName()))
				break;

			owner.addToOwner = true;

			// Marking the holding prop set is what lets writeProp emit the sub obj later.
			if (owner.getProp(xObj.getName()) != null)
				owner.applyCharMetrics(owner.getProp(xObj.getName()));

			xObj = owner;
		}
	}

	/**
	 * reset the modify flag to false and all the props to their defaults.
	 */
	public void resetToDef()
	{
		addToOwner = false;

		Prop xProp;
		Enumeration e = props.keys();
		while (e.hasMoreElements())
		{
			xProp = (Prop) props.get(e.nextElement());
			resetToDef(xProp);
		}
	}

	/**
	 * The base class has no text and returns a new empty buffer.
	 */
	public CharBuf getText()
	{
		return new CharBuf();
	}

	/** To get rtf byte stream. */
	public void toRTF(DataOutputStream out) throws IOException
	{
		// colordef entries are followed by SEMICOLON after their props, fontinfo entries are
		// wrapped in braces, and all others write just their props.
		if (isObj("colordef"))
		{
			writeProps(out);
			final byte SEMICOLON = 59;
			out.write(SEMICOLON);
		}
		else if (isObj("fontinfo"))
		{
			final byte L_BRACE = 123, R_BRACE = 125;
			out.write(L_BRACE);
			writeProps(out);
			out.write(R_BRACE);
		}
		else
			writeProps(out);
	}

	public void writeHTML(PrintWriter out)
	{
	}

	/**
	 * Escapes a copy of the chars for RTF, leaving the stored value intact.
	 */
	final CharBuf rtfEscape(Prop prop)
	{
		CharBuf text = (CharBuf) getChars(prop).clone();

		char c;
		// Walks backwards so text inserted before position i never shifts characters not yet
		// visited.
		for (int i = text.size() - 1; i >= 0; i--)
		{
			c = text.charAt(i);

			// rtf escape
			if (c == '{' || c == '}' || c == '\\')
			{
				// Braces and backslash get a leading backslash, e.g. "{" becomes "\{".
				text.insert('\\', i);
			}
			else if ((c) > 0x00ff)
			{

				text.replace(' ', i);
				text.insert("\\u" + (int) c, i);
			}
			else if (!isPrintable(c))
			{
				text.replace(' ', i);
				text.insert("\\uc0\\u" + (int) c, i);
			}

		}

		return text;
	}

	/**
	 * Props are written in key enumeration order; writeProp skips the unset ones.
	 */
	void writeProps(DataOutputStream out) throws IOException
	{
		Prop prop;

		Enumeration elems = props.keys();
		String name;
		while (elems.hasMoreElements())
		{
			name = (String) elems.nextElement();
			prop = (Prop) props.get(name);
			writeProp(prop, out);
		}
	}

	/**
	 * Writes one set prop as an RTF control word ended by a space. For a toggle named X: "\X "
	 * when true, "\X0 " when false; for a value prop X holding 24: "\X24 ".
	 */
	void writeProp(Prop prop, DataOutputStream out)
			throws IOException
			{

		if (!isSet(prop))
			return;

		int wVal;
		FlagProp flagProp;
		ValueProp valProp;

		switch (prop.dataType)
		{
		case 2:

			out.write('\\');
			wVal = 0;
			flagProp = (FlagProp) prop;
			wVal = getFlag(flagProp);

			// A flag with a template writes the keyword the template gives for the stored value;
			// without one it writes the prop name. The parameter is appended only when nonzero.
			if (flagProp.flagTmpl != null)
			{
				String flagProps = flagProp.flagTmpl.getKwd(getInt(flagProp));
				out.writeBytes(flagProps);
			}
			else
				out.writeBytes(flagProp.getName());

			if (wVal != 0)
				out.writeBytes("" + wVal);
			out.write(' ');
			break;

		case 1:
			out.write('\\');
			String name = ((ToggleProp) prop).getName();
			out.writeBytes(name);
			if (!getBoolean(prop))
				out.writeBytes("0");
			out.write(' ');
			break;

		case 4:
			out.write('\\');
			wVal = 0;
			valProp = (ValueProp) prop;
			wVal = getInt(valProp);
			out.writeBytes(valProp.getName());
			out.writeBytes("" + wVal);
			out.write(' ');

			break;

		case 8:
			ObjProp objProp = (ObjProp) prop;
			writeObjProp(objProp, out);
			break;

		case 16:

			out.write(rtfEscape((CharsProp) prop).toByteArray());
			break;

		default:
			throw new IllegalArgumentException(
					"unknown prop " + prop + " in " + getName());
		}
			}

	/**
	 * A sub obj is written only if it has been added to a list or is modified, even when the
	 * holding prop is marked set.
	 */
	void writeObjProp(ObjProp objProp, DataOutputStream out)
			throws IOException
			{
		Obj xObj = getObjValue(objProp);

		if (xObj == null)
			return;

		if (((xObj instanceof DLLBufable) && ((DLLBufable) xObj).isAdded())
				|| xObj.isModified())
			xObj.toRTF(out);
			}

	// --------------------For Dynamic Debugging---
	public void dump(int indentLevel)
	{
		dump(indentLevel, false);
	}

	public void dump(int indentLevel, boolean recursive)
	{
	}

	public void dumpProp(int indentLevel)
	{
	}

	public static void outIndent(int indentLevel)
	{
	}

	/**
	 * Sibling links inside the containing DLLBufable list; null at either end, which isHead and
	 * isTail test.
	 */
	DblLinkable next = null;

	DblLinkable prev = null;

	@Override
	public DblLinkable getNext()
	{
		return next;
	}

	@Override
	public DblLinkable getPrev()
	{
		return prev;
	}

	@Override
	public void setNext(DblLinkable d)
	{
		next = d;
	}

	@Override
	public void setPrev(DblLinkable d)
	{
		prev = d;
	}

	@Override
	public boolean isTail()
	{
		return (next == null);
	}

	@Override
	public boolean isHead()
	{
		return (prev == null);
	}

	/** The first element of the obj; a leaf has none. */
	public DblLinkable getHead()
	{
		return null;
	}

	/**
	 * get the next leaf of the current obj. Note: the current obj must be a leaf
	 * node.
	 */
	public Obj getNextLeaf()
	{
		// Leaves are the objs named "kwd" or "chr".
		if (!isObj("kwd") && !isObj("chr"))
			throw new IllegalArgumentException("Not a leaf node");

		Obj xObj = this;

		if (xObj.getNext() != null)
			return (Obj) xObj.getNext();

		// Climbs to the nearest ancestor that has a next sibling; reaching the top means this is
		// the last leaf.
		while ((xObj = xObj.getOwner()) != null && xObj.getNext() == null)
			;
		// to the end of the doc
		if (xObj == null)
			return null;

		xObj = (Obj) xObj.getNext();

		// get deepest node of the subtree
		while (!xObj.isObj("chr")
				&& !xObj.isObj("kwd"))
		{
			xObj = (Obj) ((DLLBufable) xObj).getHead();
		}

		return xObj;

	}

	/**
	 * get the prev leaf of the current obj. Note: the curr obj must be a leaf node.
	 */
	public Obj getPrevLeaf()
	{
		// Mirror of getNextLeaf: previous siblings, then descent through last elements.
		if (!isObj("kwd") && !isObj("chr"))
			throw new IllegalArgumentException("Not a leaf node");

		Obj xObj = this;

		if (xObj.getPrev() != null)
			return (Obj) xObj.getPrev();

		while ((xObj = xObj.getOwner()) != null && xObj.getPrev() == null)
			;

		// to the start of the doc
		if (xObj == null)
			return null;

		xObj = (Obj) xObj.getPrev();

		// get deepest node of the subtree
		while (!xObj.isObj("chr")
				&& !xObj.isObj("kwd"))
		{
			xObj = (Obj) ((DLLBufable) xObj).getTail();
		}

		return xObj;
	}

	/** return the size of the rtfChrs of the current obj. */
	public int getTextSize()
	{
		// The base class has no text size; only subclasses that support it answer.
		throw new Assertion("cannot support method in obj:" + getName());
	}

	/**
	 * Turns a stored value into its display string. Props with neither value nor default give "",
	 * except f, cb and docbk (alone or at the end of a path), which are resolved anyway through
	 * their fallbacks below.
	 */
	public String getPropValue(String str, RtfDest source)
	{
		if (!hasValue(str) && !str.equals("f") && !str.endsWith(".f")
			&& !str.equals("cb") && !str.endsWith(".cb")
			&& !str.equals("docbk") && !str.endsWith(".docbk"))
			return "";

		Prop prop = getProp(str);
		switch (prop.dataType)
		{
		case 1:
			// Gives "true" or "false".
			return "" + getBooleanValue(str);
		case 2:
			if (((FlagProp) prop).flagTmpl != null)
				return ((FlagProp) prop).flagTmpl.getMappingName(getIntValue(str));
			else
			{
				// A flag without template shows 0 as "off" and 1 as "on".
				int intValue = getIntValue(str);
				if (intValue == 0)
					return "off";
				else if (intValue == 1)
					return "on";
				else
					return "";
			}
		case 4:

			switch (prop.getInspType())
			{
			// Font ids map to names through the source's font table; with no value the document
			// default font deff is used.
			case 1002:
				int fontIndex = (hasValue(str)) ? getIntValue(str)
						: source.getIntValue("deff");
				return source.chrMtrcTmpl.getFontName(fontIndex);
			case 1003:
				Vect colors = (Vect) source.getObjValue("colortbl");
				int colorId = 0;
				// With no value the color id stays 0; -1 has no color table entry and maps to no
				// color.
				if (hasValue(str))
					colorId = getIntValue(str);
				if (colorId == -1)
					return MiscTools.mapColorToString(null);
				else
				{
					Obj color = colors.getSubProp(colorId);
					return MiscTools
							.mapColorToString(new Color(
								color.getIntValue("red"),
								color.getIntValue("green"),
								color.getIntValue("blue")));
				}

			// Line spacing in units of 240 per line, rounded to two decimals when the value
			// template has no name for it: sl 360 gives 360/240*100 = 150, which is 1.5, and sl
			// 300 gives 1.25.
			case 7873:
				int sl = getIntValue(str);
				int slmult = getIntValue("slmult");
				if (slmult == 1)
				{
					String mapping = ((ValueProp) prop).valueTmpl
							.getMappingName(getIntValue(str));
					if (mapping != null)
						return mapping;
					else
						return "" + (Math.round(sl / 240F * 100) / 100F);
				}
				else
				{
					// Only slmult 1 is handled; any other value is logged and shown as "Single".
					logger.error("wrong value of slmult: " + slmult,
						new IllegalArgumentException(
							"wrong value of slmult: " + slmult));
					return "Single";
				}
			case 1004:
				return "";
			default:
				// Otherwise the value template's name is used, or the raw int divided by the
				// adjustment factor, which is integer division because setPropValue shows the
				// factor is an int.
				if (((ValueProp) prop).valueTmpl != null)
					return ((ValueProp) prop).valueTmpl
							.getMappingName(getIntValue(str));
				else
					return "" + getIntValue(str)
							/ ((ValueProp) prop).getAdjFactor();
			}

		case 8:
			return "";
		case 16:
			return getCharsValue(str).toString();

		}
		return null;
	}

	/**
	 * Returns the nearest "rtf" obj among this obj and its owners; a detached copy falls back to
	 * the rtf given to bindRtf.
	 */
	RtfDest findRtfDest()
	{
		Obj xObj = this;
		while (xObj != null)
		{
			if (xObj.isObj("rtf"))
				return (RtfDest) xObj;
			xObj = xObj.getOwner();
		}
		return boundRtf;
	}

	/** Binds an obj out of any document (a copy) to the rtf, whose tables its values refer to. */
	public void bindRtf(RtfDest rtf)
	{
		boundRtf = rtf;
	}

	/**
	 * Merges the props of another obj of the same template into this one: a prop whose value
	 * differs between the two goes back to its default.
	 */
	public void mergeProps(Obj other)
	{
		Vector propKeys = getProps();
		for (int i = 0; i < propKeys.size(); i++)
		{
			String propName = (String) propKeys.elementAt(i);
			Object v1 = getPropValue(propName), v2 = other.getPropValue(propName);
			// Null-safe comparison: two props that both lack value and default count as equal, and
			// obj values are compared with equals.
			if (v1 == null ? v2 != null : !v1.equals(v2))
				resetToDef(propName);
		}
	}

	/**
	 * Sets the prop from its displayed value; returns false if the value
	 * cannot be resolved.
	 */
	public boolean setPropValue(String propName, String propValue,
			RtfDest owner)
	{
		Prop prop = getProp(propName);
		int intVal = prop.getOrgValue(propValue);

		switch (prop.dataType)
		{
		case 1:
			switch (intVal)
			{
			case 0: // false
				setBooleanValue(propName, false);
				break;
			case 1: // true
				setBooleanValue(propName, true);
				break;
			default: // not found
				return false;
			}
			break;

		case 2:
			// A flag accepts a known display name, or else the literal "0" or "1".
			if (intVal > -1)
			{
				setIntValue(propName, intVal);
			}
			else
				{
				try
				{
					int flag = Integer.parseInt(propValue);
					if (flag != 0 && flag != 1)
						return false;
					setIntValue(propName, flag);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				}

			break;
		case 4:
			switch (prop.getInspType())
			{
			case 1002:
				try
				{
					// Font names turn into ids through the owner rtf's font table.
					int fontId = owner.chrMtrcTmpl.getFontNum(
							propValue, 8);
					setIntValue(propName, fontId);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				break;
			case 1003:
				try
				{
					Color mappedColor = MiscTools
							.mapStringToColor(propValue);
					int i = 0;
					// With no color, "cb" and "docbk" get -1 and all other color props get black's
					// index.
					if (mappedColor == null)
					{
						// no color: "cb" and "docbk" props get -1 (transparent),
						// the others get black
						if (propName.endsWith("cb") || propName.endsWith("docbk"))
							i = -1;
						else /*set it to black*/
							i = owner.chrMtrcTmpl
									.getColorIndex(Color.black);
					}
					else i = owner.chrMtrcTmpl
							.getColorIndex(mappedColor);
					setIntValue(propName, i);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				break;
			case 1004:
				break;
			default:
				if (intVal > -1)
				{
					setIntValue(propName, intVal);
				}
				else
				{
					try
					{
						// Display values are scaled back by the adjustment factor: with factor 20,
						// "12" stores 240, which getPropValue shows as 12 again.
						setIntValue(propName,
								Integer.parseInt(propValue)
										* ((ValueProp) prop).getAdjFactor());
					}
					catch (NumberFormatException e)
					{
						return false;
					}
				}
				break;
			}
			break;
		case 8:
		case 16:
			// The display string is stored as is.
			setCharsValue(propName, propValue);
			break;
		}
		Obj xObj = this;
		// See addProp: a new obj waiting to be registered is stored in its owner under its own
		// name, which also clears the flag through setObjAt.
		if (xObj.addProp)
		{
			Obj owner1 = xObj.getOwner();
			owner1.setObjValue(xObj.getName(), xObj);
			xObj = owner1;
		}
		return true;
	}

	// sets all props without value or default to initial values
	void applyDefaults(RtfDest source)
	{
		Prop prop;
		Vector propKeys = getProps();
		String propName;
		for (int i = 0; i < propKeys.size(); i++)
		{
			propName = (String) propKeys.elementAt(i);
			prop = getProp(propName);
			if (!hasValueOrDefault(prop))
			{
				switch (prop.dataType)
				{
				case 1:
					setBoolean(prop, false);
					break;
				case 2:
					FlagProp flagProp = (FlagProp) prop;
					// A flag with a template gets 0 when the template has a keyword for 0 and 1
					// otherwise; flags without a template stay unset.
					if (flagProp.flagTmpl != null)
						if (flagProp.flagTmpl.getKwd(0) == null)
							setInt(prop, 1);
						else
							setInt(prop, 0);
					break;
				case 4:
					// Font size gets 18, the font gets the document's deff, and all other value
					// props get 0.
					if (propName.equals("fs"))
						setInt(prop, 18);
					else if (propName.equals("f"))
						setInt(prop, source.getIntValue("deff"));
					else
					{
						setInt(prop, 0);
					}
					break;
				case 8:
					if (hasValueOrDefault(prop))
						getObjValue(prop).applyDefaults(source);
					break;
				case 16:
					// set to nothing
					setChars(prop, new CharBuf(""));
					break;
				default:
					throw new IllegalArgumentException(
							"unknown prop " + prop + " in " + getName());
				}
			}
		} // for
	}

	// resets the set props whose values differ from those of basis
	void resetDifferences(Obj basis)
	{
		Prop prop;
		Vector propKeys = getProps();
		String propName;
		for (int i = 0; i < propKeys.size(); i++)
		{
			propName = (String) propKeys.elementAt(i);
			prop = getProp(propName);

			if (isSet(prop))
			{
				if (!basis.hasValueOrDefault(prop))
				{
					resetToDef(prop);
					continue;
				}
				switch (prop.dataType)
				{
				case 1:
					if (getBoolean(prop) != basis.getBoolean(prop))
						resetToDef(prop);
					break;
				case 2:
					if (getInt(prop) != basis.getInt(prop))
						resetToDef(prop);
					break;
				case 4:
					if (getInt(prop) != basis.getInt(prop))
						resetToDef(prop);
					break;
				case 8:
					if (!getObjValue(prop).equals(basis.getObjValue(prop)))
					{
						resetToDef(prop);
					}
					break;
				case 16:
					CharBuf chars = getChars(prop);
					CharBuf basisChars = basis.getChars(prop);
					if (!chars.equals(basisChars))
						resetToDef(prop);
					break;
				default:
					throw new IllegalArgumentException(
							"unknown prop " + prop + " in " + getName());
				}
			}
		} // for
	}

	@Override
	public String toString()
	{
		return getHashName();
	}

	/**
	 * Gives the obj name and identity hash, e.g. "kwd@12345".
	 */
	public String getHashName()
	{
		String className = this.getClass().getName();
		int index = className.lastIndexOf('.');
		className = className.substring(index + 1);
		StringBuilder sb = new StringBuilder();
		sb.append(name).append('@');
		sb.append(hashCode());
		return sb.toString();
	}

	/**
	 * Collects prop values keyed by prop.key; props with neither value nor default are left out
	 * because getPropValue returns null for them.
	 */
	public HashVector getTextObjProps()
	{
		HashVector propKeys = this.getProps();
		int size = propKeys.size();
		HashVector tmp = new HashVector(size);
		for (int i = 0; i < size; i++)
		{
			String propName = (String) propKeys.get(i);
			Prop prop = (Prop) propKeys.get(propName);
			Object propValue = getPropValue(prop);
			if (propValue != null)
			{
				tmp.put(prop.key, propValue);
			}
		}
		return tmp;
	}

	/**
	 * Boxes the value for its dataType; reading an obj prop can store a default copy as a side
	 * effect.
	 */
	protected Object getPropValue(Prop prop)
	{
		Object propObj = null;
		try
		{
			if (prop != null)
			{
				switch (prop.dataType)
				{
				case 1:
					propObj = new Boolean(getBoolean(prop));
					break;

				case 2:
					int propValue = getInt(prop);
					propObj = new Integer(propValue);
					break;

				case 4:
					propObj = new Integer(getInt(prop));
					break;

				case 8:
					propObj = getObjValue(prop);
					break;

				case 16:
					propObj = getChars(prop);
					break;
				}
			}
		}
		// a prop without value and default gives null
		catch (NullPointerException e)
		{
		}
		return propObj;
	}

	public Object getPropValue(String propName)
	{
		getProps();
		Prop prop = getProp(propName);

		if (prop == null)
		{
			return null;
		}
		else
			return getPropValue(prop);
	}

	private boolean isPrintable(char c)
	{
		// Printable means ASCII 0x20 through 0x7E.
		if (c >= (byte) 0x20 && c <= (byte) 0x7e) return true;
		return false;
	}

	/**
	* maps the font and color ids of the chrfmt
	*/
	public void mapFontsAndColors(
			int[] colorMap, IntKeyHashtable fontMap, int defaultF)
	{
		Obj xObj = getObjValue("chrfmt");
		if (xObj == null) return;
		if (xObj.hasValue("f"))
		{
			xObj.setIntValue("f",
					((Integer) fontMap.get(xObj.getIntValue("f"))).intValue());
		}
		else if (defaultF != -1)
			xObj.setIntValue("f", defaultF);

		// Colors of -1 mean none and are not remapped.
		if (xObj.hasValue("cf") && xObj.getIntValue("cf") > -1)
		{
			xObj.setIntValue("cf", colorMap[xObj.getIntValue("cf")]);
		}

		if (xObj.hasValue("cb") && xObj.getIntValue("cb") > -1)
		{
			xObj.setIntValue("cb", colorMap[xObj.getIntValue("cb")]);
		}
	}

}
