package jet.report.paragraph.com;

public interface ParaStyleNode extends ParaNode {
}
