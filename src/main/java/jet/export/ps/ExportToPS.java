/*
 * Exports the reports held by an array of Communicators as one PostScript document, written to a
 * file or to a caller's stream through a PSPrinter. exportToFile and exportToStream first fix the
 * target with setFile or setStream, each of which clears the other target. Both then use
 * buildReport, which starts the document and has a PSTransfer publish each non-null communicator
 * onto the same printer. buildReport closes the printer in a finally block and returns a list
 * holding the final file path.
 */
package jet.export.ps;

import com.mirevo.awt.ps.PSPrinter;
import com.mirevo.util.JRLog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jet.JRStopEngineException;
import jet.bean.PSParameter;
import jet.datastream.Communicator;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.util.ExportUtil;

public class ExportToPS extends AbstractExporter
{
    public static final String EXP = ".ps";
    private String m_sFilePath; /* where save the export result */
    private OutputStream m_os;
    private PSPrinter psPrinter;

    private PSParameter parameter;

    public ExportToPS(Communicator[] cs, PSParameter parameter)
    {
        super();
        _commuList = cs;
        this.parameter = parameter;
    }

    @Override
    public List exportToFile(String fileName) throws ExpException, JRStopEngineException
    {
        setFile(fileName);
        return buildReport(true);
    }

    private ArrayList buildReport(boolean toFile)
        throws ExpException, JRStopEngineException
    {
        JRLog.indent("Export to PS");
        if(JRLog.isTrace(4)) JRLog.trace(4, "Start build PS report...");

        ArrayList pnlList = new ArrayList(1);

        try
        {
            if(toFile)
            {
                this.psPrinter = new PSPrinter(new File(m_sFilePath), this.parameter.isNoMargin());
            }
            else {
                this.psPrinter = new PSPrinter(m_os, this.parameter.isNoMargin());
            }

            this.psPrinter.startDoc();
            for(int i = 0; i < _commuList.length ; ++i)
            {
                // Kept in the field so that the error handler sees the communicator being
                // published when a failure occurs.
                _commu = _commuList[i];
                if(_commu != null)
                {
                    PSTransfer tf = new PSTransfer(_commu, this.parameter);
                    tf.setPrinter(this.psPrinter);
                    tf.publish();
                }
            }
        } catch(Exception e)
        {
            if(JRLog.isError(2))
                JRLog.error(2, "Export report to PS format error!", e);
            // Runs before the error is wrapped, with the communicator that was active at the
            // failure.
            ExportUtil.checkStop(_commu);

            throw new ExpException(e);
        } finally {
            // Closing in finally releases the printer even when publishing fails.
            if(this.psPrinter != null) this.psPrinter.close();
        }

        if(JRLog.isTrace(4))
            JRLog.trace(4, "finshed build PS report...");

        if(JRLog.isAd())
            JRLog.print("Successed produce postscript");

        JRLog.deIndent("Export to PS");

        // For stream export this adds null, since setStream clears the path.
        pnlList.add(this.m_sFilePath);

        return pnlList;
    }

    @Override
    public void exportToStream(OutputStream os)
        throws ExpException, JRStopEngineException
    {
        setStream(os);
        buildReport(false);
    }

    private void setFile(String path)
        throws ExpException
    {
        File file = new File(path);

        // getParentFile returns null for a bare file name, which is written to the working directory.
        File dir = file.getParentFile();
        //上级目录不存在或不是目录时报错
        if(dir != null && (!dir.exists() || dir.isFile()))
        {
            if(JRLog.isError(2))
                JRLog.error(2, 4406004, path);
            throw new ExpException(406003);
        }

        // For example out/report becomes out/report.ps, while a name that already ends in .ps is
        // kept as given.
        if(!path.endsWith(EXP)) path += EXP;

        this.m_sFilePath = path;
        this.m_os = null;
    }

    private void setStream(OutputStream os) throws ExpException {
        // A null stream is refused before any printing starts.
        if(os == null) {
            throw new ExpException(406004);
        }

        this.m_os = os;
        this.m_sFilePath = null;
    }
}
