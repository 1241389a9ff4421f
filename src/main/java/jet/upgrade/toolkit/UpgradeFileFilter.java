package jet.upgrade.toolkit;

import jet.util.WildcardMatcher;

/** Accepts the files (not folders) whose names match a wildcard pattern. */
public class UpgradeFileFilter extends WildcardMatcher {
	public UpgradeFileFilter(String pattern) {
		// Unlike UpgradeDirFilter, a null pattern is handed on as it is.
		super(pattern, true, FILES);
	}
}
