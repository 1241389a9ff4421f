package jet.swingviewer;

/**
 * One entry of a check list: its label and whether it is checked.
 */
public class CheckData {
	private String label;
	/**
	 * False until setSelected, so a new entry starts unchecked.
	 */
	private boolean selected;

	public CheckData(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The label, so any default rendering or lookup shows it.
	 */
	public String toString() {
		return label;
	}
}
