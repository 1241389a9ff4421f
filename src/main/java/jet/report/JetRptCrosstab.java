/*
 * Declares no members, so implementing it adds no methods.
 */
package jet.report;

public interface JetRptCrosstab {
}
