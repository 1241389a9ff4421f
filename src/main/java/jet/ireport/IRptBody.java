package jet.ireport;

/**
 * The body of a report: the part of a page report that holds its data components.
 */
public interface IRptBody {
}
