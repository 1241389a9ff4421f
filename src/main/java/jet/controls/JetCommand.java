package jet.controls;

/** A text property edited by its own editor in the designer. */
public class JetCommand extends JetString {
	/**
	 * Shared by all commands; the synchronized allocation gives each caller a distinct id.
	 */
	private static int nextCommand = 1;

	/** the command the designer runs when the property is edited */
	private int command;

	/** @return a command id not given out before */
	public static synchronized int allocCommand() {
		// Starts at 1, so the default command 0 is never handed out.
		return nextCommand++;
	}

	public JetCommand() {
	}

	public JetCommand(JetObject owner, String name) {
		super(owner, name);
	}

	public JetCommand(JetObject owner, String name, String def) {
		super(owner, name, def);
	}

	public void set(int command) {
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
