package guitools.toolkit;

/**
 * The window a browsing view reports to (a component): its title, the texts of its status
 * fields, which of its commands are enabled, its progress and busy state, a tip window, and
 * the find command.
 */
public interface StdWindow {
	public void setTitle(String title);

	/** shows the text in the status field of the name */
	public void setText(String field, String text);

	/** enables or disables the command of the name */
	public void setEnabled(String command, boolean enabled);

	/**
	 * Whether the window is busy, as last set by setBusy.
	 */
	public boolean isBusy();

	public void setBusy(boolean busy);

	/**
	 * shows progress in the status field of the name
	 * @param interval how often the progress moves on, in milliseconds
	 */
	public void startProgress(String field, long interval);

	/** ends the progress shown in the status field of the name */
	public void stopProgress(String field);

	/** shows a tip at the point (x, y) of the screen */
	public void showTipWin(int x, int y, String message);

	/**
	 * Whether the tip of showTipWin is still shown.
	 */
	public boolean isVisibleTipWin();

	public void hideTipWin();

	/** asks for a text to find, and finds it */
	public void find();
}
