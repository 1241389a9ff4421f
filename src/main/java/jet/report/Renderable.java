package jet.report;

public interface Renderable {
}
