package jet.report.paragraph.com;

public interface ParaRootNode extends ParaNode {
}
