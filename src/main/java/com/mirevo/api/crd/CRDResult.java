package com.mirevo.api.crd;

import jet.dataservice.api.JParameterCRD;

/**
 * A cached result data entry as the manager hands it out: either the rows of a query or the
 * values of a parameter. Each entry handed out is released when the caller is done with it.
 */
public interface CRDResult {
	/** QueryInformation.QUERY_TYPE_QUEYR or QueryInformation.QUERY_TYPE_PARAMETER. */
	int getType();

	/** The rows of the entry. */
	DataResult generateDataResult();

	/** The parameter values of an entry of the parameter type. */
	JParameterCRD getPrameterCRD();

	/** Tells the manager the caller no longer reads the entry. */
	void releaseDataResult();
}
