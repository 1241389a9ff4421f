package jet.upgrade.toolkit;

import java.io.File;
import java.io.FileFilter;

import jet.util.WildcardMatcher;

/** Accepts the folders whose names match a wildcard pattern; a null pattern accepts all folders. */
public class UpgradeDirFilter implements FileFilter {
	private WildcardMatcher matcher;

	public UpgradeDirFilter(String pattern) {
		// A null pattern leaves the matcher null, so accept() then takes every folder.
		if (pattern != null)
			matcher = new WildcardMatcher(pattern, true);
	}

	public boolean accept(File f) {
		// Plain files are turned away whatever their names.
		return f.isDirectory() && (matcher == null || matcher.matches(f.getName()));
	}
}
