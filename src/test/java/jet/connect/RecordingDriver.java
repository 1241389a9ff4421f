package jet.connect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The JDBC driver of the URLs jdbc:recording:X, which are the HSQLDB databases jdbc:hsqldb:X; it
 * notes the text of each statement prepared on its connections, so a test sees which values a
 * statement takes as parameters and which are written into it.
 */
public class RecordingDriver implements Driver {
	private static final String PREFIX = "jdbc:recording:";

	/** The statements prepared, in their order. */
	public static final Vector prepared = new Vector();

	static {
		try {
			// Registering in the static block means that loading the class is enough for
			// DriverManager to hand jdbc:recording: URLs to this driver.
			DriverManager.registerDriver(new RecordingDriver());
		} catch (SQLException e) {
			// A failed registration makes the class fail to load instead of leaving the driver
			// absent.
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// DriverManager asks every driver; null says the URL belongs to another.
		if (!acceptsURL(url))
			return null;
		// jdbc:recording:mem:x becomes jdbc:hsqldb:mem:x.
		final Connection db = DriverManager.getConnection("jdbc:hsqldb:" + url.substring(PREFIX.length()), info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("prepareStatement"))
							prepared.add(args[0]);
						try {
							return m.invoke(db, args);
						} catch (InvocationTargetException e) {
							// The cause is thrown as it is, so callers get the SQLException itself
							// rather than a reflection wrapper.
							throw e.getCause();
						}
					}
				});
	}

	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
