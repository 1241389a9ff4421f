/*
 * Declares no members, so JetRptNavigation gains nothing by implementing it.
 */
package jet.report.navigation;

public interface NavigationConstant {
}
