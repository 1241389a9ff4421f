/*
 * Exposes values of a report set engine to code in this package; each getter reads the engine on
 * every call, so results follow its current state.
 */
package jet.rptservice.engine.infocenter;

import java.util.Date;

import jet.connect.DbSecurityContext;
import jet.rptservice.engine.JRptSetEngine;

/**
 * Package-private view of context values of a report set engine.
 */
public class JavaFormulaContext {

	private JRptSetEngine engine;

	JavaFormulaContext(JRptSetEngine engine) {
		this.engine = engine;
	}

	String getLocaleLanguage() {
		return  engine.getLocale().getLanguage();
	}

	DbSecurityContext getSecurityContext() {
		// Each call returns a new object, not the engine's own instance, after calling set on it
		// with the engine's context.
		DbSecurityContext sec = new DbSecurityContext();
		sec.set(engine.getSecurityContext());
		return sec;
	}

	String getInstName2() {
		return engine.getReportSet().getInstName();
	}

	String getUserName() {
		return engine.getUserName();
	}

	Date getModifyDate() {
		return engine.getModifyDate();
	}
	
	boolean isBurstingFunction() {
		return engine.isBurstingFunction();
	}
	
	String getCurrentBurstingSchemaName() {
		return engine.getCurrentBurstingSchemaName();
	}

}
