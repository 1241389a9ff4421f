package jet.util;

/** A stream or object that knows the version of the format it reads or writes. */
public interface VersionControlable {
	public int getVersion();
}
