/*
 * Refers to a report file by path and file name, loading it on first request into a cached report
 * set and saving that set back to path plus file name. Loading reads from the universe's file path
 * plus file name, accepts a report set or a report panel, upgrades it through UpgradeUtil and
 * binds the result to the universe. Saving derives the report name by stripping a supported type
 * suffix from the file name.
 */
package jet.universe;

import jet.controls.JetObject;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.report.JetRptObject;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReportSet;
import jet.upgrade.JUpgradeNotSupportedException;
import jet.upgrade.UpgradeUtil;

public class RefReport extends JetObject{
  private String fileName;
  private String path;
  
  public RefReport(String path, String fileName) {
    this.path     = path;
    this.fileName = fileName;
  }
  
  public String getFileName() {
    return fileName;
  }
  
  /**
   * Plain concatenation, so path needs its own trailing separator: "dir/" and "r1" give "dir/r1".
   */
  public String getFullName(){
    return path+fileName;
  }
  
  public String getPath() {
    return path;
  }
  
  @Override
  public String toString(){
    return fileName;
  }
  
  private JetRptReportSet report = null;
  /**
   * The result is cached after the first successful load, and later calls return it regardless of
   * uni. Read failures, objects of another type and unsupported upgrades all become
   * RefResourceException.
   */
  public JetRptReportSet loadReport(JetUUniverse uni) throws RefResourceException{
    if(report == null){
      String reportFileName = uni.getFilePath() + fileName;
      ReportLoader  load = new ReportLoader(reportFileName);
      JetObject jo=null; 
      try {
        jo = load.load();
      } catch (ReadFailureException e) {
        throw new RefResourceException("Load report failed: " + reportFileName, e);
      }
      
      if(!(jo instanceof JetRptReportSet) && !(jo instanceof JetRptReportPanel)){
        throw new RefResourceException("Load report failed: " + reportFileName + "is not a report set file");
      }
      
      try {
        jo = UpgradeUtil.upgradeRpt((JetRptObject)jo, uni);
      } catch (JUpgradeNotSupportedException e) {
        throw new RefResourceException("Load report failed: " + reportFileName + " can't be upgrade to report set", e);
      }
      
      report = (JetRptReportSet)jo;
      report.setUniverse(uni);
    }
    return report;
  }
  
  public void setReport(JetRptReportSet report){
    this.report = report;
  }
  
  public JetRptReportSet getReport(){
    return report;
  }

  public void save() throws RefResourceException{
    if(report == null)
      throw new RefResourceException("report set is null, can not save: " + fileName);
    // The suffix is matched case-insensitively against ReferTool.supportReportType, the first
    // match wins, and a file name with no supported suffix throws.
    String reportName = removeReportTypeSuffix(fileName);
    try {
      ReportLoader.save(report, reportName, getFullName());
    } catch (WriteFailureException e) {
      throw new RefResourceException("Save report failed:" + path + " " + fileName);
    }
  }

  private String removeReportTypeSuffix(String reportName) throws RefResourceException {
    String[] supportType = ReferTool.supportReportType;
    for(int i = 0; i < supportType.length; i++){
      String type = supportType[i];
      if(reportName.toLowerCase().endsWith(type.toLowerCase()))
        return ReferTool.getInstance().cutStringTail(reportName, type);
    }
    throw new RefResourceException("Can not get ReportName: " + reportName);
  }

}
