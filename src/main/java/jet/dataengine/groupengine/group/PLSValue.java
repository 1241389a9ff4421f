package jet.dataengine.groupengine.group;

/**
 * <p>Description: Used for group PLS tool.</p>
 */
class PLSValue
{
	private String value = null;
	private boolean flagged = false;
	/**
	 * Group model index the value came from; stack entries at this level or deeper get popped when
	 * a sibling at the same level is reached.
	 */
	private int level = -1;
	
	PLSValue(String value, boolean flagged, int level) {
		this.value = value;
		this.flagged = flagged;
		this.level = level;
	}
		
	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	String getValue() {
		return this.value;
	}
	
	/**
	 * Returns if the flagged boolean value is true.
	 * 
	 * @return the ture or false
	 */
	boolean isFlagged() {
		return this.flagged;
	}
	
	/**
	 * Gets the level number.
	 * 
	 * @return the level number
	 */
	int getLevel() {
		return this.level;
	}
	
}
