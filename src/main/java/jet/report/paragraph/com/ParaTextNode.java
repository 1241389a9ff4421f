package jet.report.paragraph.com;

public interface ParaTextNode extends ParaNode {
}
