package jet.util;

/**
 * A property of a report object: a value that can be set from its text form, or that a
 * formula (change-by object), a formatting rule or a business-logic column gives at run time.
 */
public interface Propertiable {
	public String getName();

	/** @return the change-by name when the value is given by another object, else the value */
	public Object getObject();

	public void setObject(Object value);

	/**
	 * Sets the value from its text form; setObject takes the value itself.
	 */
	public void set(String value);

	public void setUnitValue(String value);

	public String toUnitString();

	public int getPropType();

	public boolean isImportant();

	/**
	 * Each way of giving the value (another object, a formatting rule, a business-logic column)
	 * has its own test, getter and setter; getUnifiedObject picks among them.
	 */
	public boolean isChangeByOther();

	public Object getChangeByObject();

	public void setChangeByObject(Object name);

	public boolean isChagneByFmtt();

	public Object getChangeByFmtt();

	public void setChangeByFmtt(Object name);

	public boolean isChangeByBL();

	public Object getChangeByBL();

	public void setChangeByBL(Object name);

	public boolean isSetRuntimeChgBy();

	public String getRuntimeChangeBy();

	public void setRuntimeChangeBy(String name);

	/** @return the value itself, whatever it is changed by */
	public Object getNormalObject();

	/** @return what the value is given by: the formatting, else the other object, else the business-logic name; the value when none */
	public Object getUnifiedObject();

	public String saveFullChangeBy();

	public void loadFullChangeBy(String full);
}
