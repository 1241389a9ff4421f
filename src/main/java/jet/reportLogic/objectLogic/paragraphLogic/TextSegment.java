package jet.reportLogic.objectLogic.paragraphLogic;

/**
 * A run of plain text in a paragraph tree.
 */
public interface TextSegment {
}
