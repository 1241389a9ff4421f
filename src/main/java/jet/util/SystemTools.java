package jet.util;

/** Facts about the machine the engine runs on. */
public class SystemTools {
	public static final boolean isWinNT;

	static {
		String os = System.getProperty("os.name", "");
		// True for NT-based Windows, such as "Windows 10"; false for Windows 95, 98, Me and other
		// systems.
		isWinNT = os.startsWith("Windows") && !os.startsWith("Windows 9") && !os.startsWith("Windows Me");
	}

	/** the number of processors available to the virtual machine */
	public static int getCPUs() {
		return Runtime.getRuntime().availableProcessors();
	}
}
