package jet.report.paragraph.com;

public interface ParaNode {
}
