package jet.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;

/** Facts about the Java graphics the engine draws on. */
public class JavaEnv {
	/** @return whether the graphics draw on a printer */
	public static boolean isPrinter(Graphics g) {
		// Graphics that are not Graphics2D never count as printers.
		return g instanceof Graphics2D && ((Graphics2D) g).getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_PRINTER;
	}
}
