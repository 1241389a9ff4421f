package jet.report.specialFunc;

public interface SpecialFunction {
}
