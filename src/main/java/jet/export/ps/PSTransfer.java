package jet.export.ps;

import com.mirevo.awt.ps.PSPrinter;
import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.bean.PSParameter;
import jet.datastream.Communicator;
import jet.export.util.ExportUtil;

/**
 * Hands the pages of one report (with its linked reports) to the PostScript printer, each page
 * with its own page format, once the engine has laid them all out.
 */
class PSTransfer {
	private Communicator commu;
	private PSParameter parameter;
	private PSPrinter printer;

	PSTransfer(Communicator commu, PSParameter parameter) {
		this.commu = commu;
		this.parameter = parameter;
	}

	void setPrinter(PSPrinter printer) {
		this.printer = printer;
	}

	void publish() throws JRStopEngineException {
		// Blocks until every page is laid out, so the count below is final.
		commu.waitFinished();
		int count = commu.getNumberOfPages();
		// The guard keeps the message from being built when tracing is off.
		if (JRLog.isTrace(4))
			JRLog.trace(4, "PS pages: " + count);
		for (int i = 0; i < count; i++) {
			// Checked before each page, so a stop can end printing between pages.
			ExportUtil.checkStop(commu);
			printer.printPage(commu.getPrintable(i), commu.getPageFormat(i));
		}
	}
}
